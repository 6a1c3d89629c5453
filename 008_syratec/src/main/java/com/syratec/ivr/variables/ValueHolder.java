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
public class ValueHolder implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Writes and reads the concrete value subclass, not just the Value base type.
     */
    @XmlElementRef
    private Value constantValue;
    /**
     * Both fields may be set at once, and variableSelected decides which one counts.
     */
    private String variableName;
    private boolean variableSelected;

    // This constructor MUST exist for JAXB binding
    public ValueHolder() {
    }

    /**
     * A constant operand.
     */
    public ValueHolder(Value constantValue) {
        // A constant holder has no variable name and is not variable-selected.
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

    /**
     * A copy with its own constant value, so changing the copy's value leaves this holder as it
     * is.
     */
    @Override
    public Object clone() {
        try {
            ValueHolder copy = (ValueHolder) super.clone();
            // super.clone copies fields shallowly; the String name can be shared because it cannot
            // change, and a null constant stays null.
            copy.constantValue = constantValue == null ? null : (Value) constantValue.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Not reached, as this class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Only the selected operand is shown, although equals compares all three fields.
        return variableSelected ? "var:" + variableName : "const:" + constantValue;
    }
}
