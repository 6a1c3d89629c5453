package com.syratec.ivr.variables;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A system string variable that scripts read but cannot assign; the engine sets it with init.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ConstantStringVariable extends Variable {

    private static final long serialVersionUID = 1L;

    // This constructor MUST exist for JAXB binding
    protected ConstantStringVariable() {
    }

    public ConstantStringVariable(String name, String description, String value) {
        super(name, description, Type.STRING, 1);
        // The constructor uses init, not assign, because assign is refused for this class.
        init(value);
    }

    /**
     * Sets the value; null makes the variable NULL.
     */
    public void init(String newValue) {
        // This writes the field directly and so bypasses the read-only assign. The value is never
        // marked secure.
        this.value = newValue == null ? null : new StringValue(false, newValue);
    }

    @Override
    public void assign(Value newValue) throws VariableException {
        throw new VariableException("Variable " + getName() + " is read-only");
    }

    @Override
    public void assignNull() {
        throw new IllegalStateException("Variable " + getName() + " is read-only");
    }
}
