package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.CRMFieldDataType;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A variable typed by a CRM data type and its restrictions (a CRM field or a call attached
 * variable); values in the database format are converted to and from the IVR type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CrmDataTypeVariable extends Variable {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps a variable's values of one type other than the one the data type gives.
     */
    public interface TypePreserver {

        Value convertValue(Value val);

        Type getType();
    }

    private CRMFieldDataType crmDataType;
    private ArrayList<CRMFieldRestrictionValue> restrictions;
    @XmlTransient
    private PhoneUtils.NumberFormat numberFormat;
    @XmlTransient
    protected transient CDRSession cdrSession;
    @XmlTransient
    private transient TypePreserver typePreserver;

    // This constructor MUST exist for JAXB binding
    protected CrmDataTypeVariable() {
    }

    protected CrmDataTypeVariable(String name, String description, CRMFieldDataType crmDataType,
            Collection<CRMFieldRestrictionValue> restrictions, int attributes, PhoneUtils.NumberFormat numberFormat) {
        // The IVR type comes from the data type and its restrictions together.
        super(name, description, TypeUtils.getRelativeIvrDataType(crmDataType, restrictions), attributes);
        this.crmDataType = crmDataType;
        // This is a copy of the caller's collection; null gives an empty list.
        this.restrictions = restrictions == null ? new ArrayList<CRMFieldRestrictionValue>()
                : new ArrayList<CRMFieldRestrictionValue>(restrictions);
        this.numberFormat = numberFormat;
    }

    public CRMFieldDataType getCrmDataType() {
        return crmDataType;
    }

    protected Collection<CRMFieldRestrictionValue> getRestrictions() {
        return restrictions;
    }

    public PhoneUtils.NumberFormat getNumberFormat() {
        return numberFormat;
    }

    /**
     * The number format phone values of the variable are read and written in.
     */
    public void setNumberFormat(PhoneUtils.NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public void setCdrSession(CDRSession cdrSession) {
        this.cdrSession = cdrSession;
    }

    public void setTypePreserver(TypePreserver typePreserver) {
        this.typePreserver = typePreserver;
    }

    @Override
    public Type getType() {
        return typePreserver != null ? typePreserver.getType() : super.getType();
    }

    /**
     * With a type preserver the value is kept as it converts it; otherwise it is converted to the
     * data type's IVR type.
     */
    @Override
    public void assign(Value newValue) throws VariableException {
        // Null skips the preserver and goes to the plain assign.
        if (newValue != null && typePreserver != null) {
            setValueInternal(typePreserver.convertValue(newValue));
            return;
        }
        super.assign(newValue);
    }

    /**
     * Assigns a value in the database format of the data type; null or an empty value makes the
     * variable NULL.
     */
    public void assignCrmDbValue(String dbValue) throws VariableException {
        // The text is wrapped as secure when the field is secure.
        assign(toIvrValue(SecureValue.create(isSecureField(), dbValue)));
    }

    protected Value toIvrValue(SecureValue dbValue) throws VariableException {
        if (SecureValue.isEmpty(dbValue)) {
            return null;
        }
        return TypeUtils.convertCrmDbDataToIvrData(crmDataType, restrictions, dbValue, numberFormat);
    }

    protected String toDbValue(Value value) throws VariableException {
        return TypeUtils.convertIvrDataToCrmDbData(crmDataType, restrictions, value, numberFormat);
    }

    /**
     * @return true when the field's values are secure whatever value is assigned
     */
    protected boolean isSecureField() {
        return false;
    }

    @Override
    public boolean isSecure() {
        // A secure field keeps every value secure, whatever the value's own flag says.
        return isSecureField() || super.isSecure();
    }

    @Override
    public Object clone() {
        CrmDataTypeVariable copy = (CrmDataTypeVariable) super.clone();
        // The copy gets its own restrictions list, so neither variable's list changes with the
        // other's.
        copy.restrictions = new ArrayList<CRMFieldRestrictionValue>(restrictions);
        return copy;
    }
}
