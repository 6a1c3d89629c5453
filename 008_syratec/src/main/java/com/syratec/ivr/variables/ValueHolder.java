package com.syratec.ivr.variables;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

/**
 * An operand of a module: either a constant value or the name of a variable, as selected.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@EqualsAndHashCode
public class ValueHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElementRef
    private Value constantValue;
    private String variableName;
    private boolean variableSelected;

    // This constructor MUST exist for JAXB binding
    public ValueHolder() {
    }

    /**
     * A constant operand.
     */
    public ValueHolder(Value constantValue) {
        this(constantValue, null, false);
    }

    public ValueHolder(Value constantValue, String variableName, boolean variableSelected) {
        this.constantValue = constantValue;
        this.variableName = variableName;
        this.variableSelected = variableSelected;
    }

    public Value getConstantValue() {
        return constantValue;
    }

    public String getVariableName() {
        return variableName;
    }

    public boolean isVariableSelected() {
        return variableSelected;
    }

    @Override
    public String toString() {
        return variableSelected ? "var:" + variableName : "const:" + constantValue;
    }
}
