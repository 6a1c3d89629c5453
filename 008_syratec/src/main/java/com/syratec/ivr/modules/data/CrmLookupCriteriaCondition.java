package com.syratec.ivr.modules.data;

import com.syratec.cc.interfaces.LegacyCrmCriteriaCondition;
import com.syratec.ivr.variables.ValueHolder;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A condition on a contact field whose value, a constant or a variable, is read when the module
 * runs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CrmLookupCriteriaCondition extends LegacyCrmCriteriaCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * When set, this holder gives the constant or the variable the condition compares with.
     */
    private ValueHolder valueHolder;

    public CrmLookupCriteriaCondition() {
    }

    public CrmLookupCriteriaCondition(CrmLookupCriteriaCondition other) {
        // Field, operator and value go through the superclass constructor. The value holder is the
        // same instance, not a copy.
        super(other.crmField, other.operator, other.value);
        this.valueHolder = other.valueHolder;
    }

    public ValueHolder getValueHolder() {
        return valueHolder;
    }

    public void setValueHolder(ValueHolder valueHolder) {
        this.valueHolder = valueHolder;
    }
}
