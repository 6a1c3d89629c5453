package com.syratec.ivr.variables;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

/**
 * Integer value of the IVR error code system variable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@EqualsAndHashCode(callSuper = true)
public class ErrorCodeValue extends IntegerValue {

    private static final long serialVersionUID = 1L;

    // This constructor MUST exist for JAXB binding
    ErrorCodeValue() {
        this(false, 0);
    }

    public ErrorCodeValue(boolean secure, long value) {
        super(secure, value);
    }

    @Override
    public void accept(ValueVisitor visitor) {
        // Overriding resolves visit with ErrorCodeValue as the argument type, so an overload for
        // it is picked when the visitor has one.
        visitor.visit(this);
    }

    @Override
    public Type getType() {
        // The type is ERROR, not INTEGER, although the class extends IntegerValue.
        return Type.ERROR;
    }
}
