package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.SecureValue;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The variable of a call attached variable (CAV). While the variable is bound to a call (a CDR
 * session is set) its value lives in the call's CAV: reads take the call's current value and
 * assignments are written to the call.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CavVariable extends CrmDataTypeVariable {

    private static final long serialVersionUID = 1L;

    private Long cavId;
    private boolean secureCav;
    /** database form of the value last read from or written to the call */
    private transient String lastDbValue;

    // This constructor MUST exist for JAXB binding
    protected CavVariable() {
    }

    public CavVariable(String name, String description, CAVFullValue cav, int attributes,
            PhoneUtils.NumberFormat numberFormat) {
        // a CAV without restrictions of its own (the system CAVs) is formatted by the general ones
        super(name, description, cav.getType(), cav.getFieldRestrictions().isEmpty()
                ? CRMFieldRestrictionValue.createGeneralRestrictionsForAnyType() : cav.getFieldRestrictions(),
                attributes, numberFormat);
        this.cavId = cav.getId();
        this.secureCav = cav.isSecure();
    }

    @Override
    public boolean isCav() {
        return true;
    }

    @Override
    protected boolean isSecureField() {
        return secureCav;
    }

    @Override
    public Value getValueRef() {
        // Without a call or without an id, the held value is returned as it is.
        if (cdrSession != null && cavId != null) {
            SecureValue sv = cdrSession.getCallAttachedVariable(cavId);
            String dbValue = SecureValue.extract(sv);
            // a value changed on the call since it was last seen here is read again
            if (dbValue != null ? !dbValue.equals(lastDbValue) : lastDbValue != null) {
                // lastDbValue moves only after a successful conversion, so a bad value on the call
                // fails again on every read. getValueRef cannot throw VariableException, hence the
                // unchecked wrapper.
                try {
                    value = toIvrValue(sv);
                    lastDbValue = dbValue;
                } catch (VariableException e) {
                    throw new IllegalStateException("CAV " + getName() + " holds an invalid value", e);
                }
            }
        }
        return value;
    }

    @Override
    protected void setValueInternal(Value newValue) throws VariableException {
        if (cdrSession != null && cavId != null) {
            // The value is converted before anything is written, so a VariableException here
            // leaves both the call and the held value unchanged.
            String dbValue = newValue == null ? null : toDbValue(newValue);
            cdrSession.setCallAttachedVariable(cavId,
                    SecureValue.create(secureCav || (newValue != null && newValue.isSecure()), dbValue));
            lastDbValue = dbValue;
        }
        super.setValueInternal(newValue);
    }
}
