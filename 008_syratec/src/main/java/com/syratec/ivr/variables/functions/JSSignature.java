package com.syratec.ivr.variables.functions;

import com.syratec.ivr.variables.Signature;
import com.syratec.ivr.variables.Type;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

/**
 * Signature of a script's own JavaScript function: it has a free-form name instead of a built-in
 * function name, and passes every argument by value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@EqualsAndHashCode(callSuper = true)
public class JSSignature extends Signature {

    private static final long serialVersionUID = 1L;

    private String stringName;

    // This constructor MUST exist for JAXB binding
    protected JSSignature() {
    }

    public JSSignature(Type returnType, String name, List<Type> arguments) {
        // The built-in name stays null; the free-form name is kept in stringName and is part of
        // equals.
        super(returnType, null, arguments);
        this.stringName = name;
    }

    public String getStringName() {
        return stringName;
    }

    @Override
    public boolean isReference(int argIndex) {
        // Overridden, so the built-in name lookup in Signature.isReference is never made for a
        // signature without a built-in name.
        return false;
    }

    @Override
    public String toString() {
        // Uses stringName, as the built-in name is null.
        return getReturnType() + " " + stringName + getArguments();
    }
}
