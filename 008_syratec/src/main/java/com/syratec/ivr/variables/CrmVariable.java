package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.CRMFieldDataType;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The variable of a contact (CRM) field, named "Contact." and the field name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CrmVariable extends CrmDataTypeVariable {

    private static final long serialVersionUID = 1L;

    /**
     * This is put before the field name: the field Email gives the variable Contact.Email.
     */
    public static final String PREFIX = "Contact.";

    // This constructor MUST exist for JAXB binding
    protected CrmVariable() {
    }

    public CrmVariable(String fieldName, String description, CRMFieldDataType crmDataType,
            Collection<CRMFieldRestrictionValue> restrictions, int attributes, PhoneUtils.NumberFormat numberFormat) {
        super(PREFIX + fieldName, description, crmDataType, restrictions, attributes, numberFormat);
    }

    @Override
    public boolean isCrm() {
        return true;
    }

    /**
     * @return true when the field has the REQUIRED restriction set to true
     */
    public boolean isRequired() {
        // Boolean.parseBoolean is true only for "true" in any letter case. Any other text, and
        // null, count as not required.
        return Boolean.parseBoolean(CRMFieldRestrictionValue.getValueByType(getRestrictions(),
                CRMFieldRestrictionType.REQUIRED));
    }
}
