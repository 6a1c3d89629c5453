package com.syratec.ivr.variables;

import com.syratec.inf.SecureValue;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A named, typed IVR variable. A null value means the variable is NULL. Assigned values are
 * converted to the variable's type.
 * <p>
 * Attributes are bit flags: 1 system, 2 CRM field, 16 buffer, 32 TTS enumeration, 64 input,
 * 128 output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Variable implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Bit 64 and bit 128 of the attributes; a variable may be both input and output.
     */
    public static final int ATTR_INPUT = 0x40;
    public static final int ATTR_OUTPUT = 0x80;

    private String name;
    private String description;
    private Type type;
    private int attributes;
    /**
     * Writes and reads the concrete value subclass. A null value is a NULL variable.
     */
    @XmlElementRef
    protected Value value;

    // This constructor MUST exist for JAXB binding
    protected Variable() {
    }

    /**
     * A NULL variable of the given type.
     */
    public Variable(String name, String description, Type type, int attributes) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.attributes = attributes;
    }

    /**
     * A variable of the initial value's type, holding that value.
     */
    public Variable(String name, String description, Value initialValue, int attributes) {
        // initialValue must not be null, because its type fixes the variable's type.
        this(name, description, initialValue.getType(), attributes);
        // The given object itself is stored, not a copy.
        this.value = initialValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public Type getType() {
        return type;
    }

    public int getAttributes() {
        return attributes;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }

    public boolean isInput() {
        return (attributes & ATTR_INPUT) != 0;
    }

    public boolean isOutput() {
        return (attributes & ATTR_OUTPUT) != 0;
    }

    public boolean isCav() {
        return false;
    }

    public boolean isCrm() {
        return false;
    }

    public boolean isSecure() {
        // isSecure, isNull and getValue all go through getValueRef, so an override of it applies
        // to all three.
        Value v = getValueRef();
        return v != null && v.isSecure();
    }

    public boolean isNull() {
        return getValueRef() == null;
    }

    /**
     * @return a copy of the value, or null when the variable is NULL
     */
    public Value getValue() {
        Value v = getValueRef();
        // A copy, so the caller cannot change the stored value through it.
        return v == null ? null : (Value) v.clone();
    }

    /**
     * @return the value object the variable holds itself, so a change to it stays in the
     *         variable
     */
    public Value getValueRef() {
        return value;
    }

    /**
     * Stores the new value converted to this variable's type.
     *
     * @throws TypeCastException when the value does not convert
     */
    public void assign(Value newValue) throws VariableException {
        if (newValue == null) {
            assignNull();
            return;
        }
        // The value is assigned into a fresh value of this variable's type. If assign throws, the
        // old value stays in place.
        setValueInternal(type.createEmptyValue().assign(newValue));
    }

    /**
     * Makes the variable NULL.
     */
    public void assignNull() {
        // Sets the field directly, not through setValueInternal.
        this.value = null;
    }

    /**
     * Parses the text into this variable's type. No text, or empty text for a type other than
     * string, makes the variable NULL.
     */
    public void convertFromSecureValue(SecureValue newValue) throws VariableException {
        String text = SecureValue.extract(newValue);
        // Empty text makes an INTEGER variable NULL but gives a STRING variable an empty string.
        if (text == null || (text.isEmpty() && type != Type.STRING)) {
            assignNull();
            return;
        }
        // The secure flag of the source is carried into the new value.
        setValueInternal(type.createEmptyValue().assign(SecureValue.isSecure(newValue), text));
    }

    /**
     * Every non-null assignment passes through here; assignNull does not.
     */
    protected void setValueInternal(Value newValue) throws VariableException {
        this.value = newValue;
    }

    @Override
    public Object clone() {
        try {
            Variable copy = (Variable) super.clone();
            // A deep copy, so the clone and this variable never share a value object.
            copy.value = value == null ? null : (Value) value.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Variable{name=" + name + ", type=" + type + ", attributes=" + attributes + ", value="
                + value + "}";
    }
}
