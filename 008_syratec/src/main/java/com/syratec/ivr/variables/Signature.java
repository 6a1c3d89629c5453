package com.syratec.ivr.variables;

import com.syratec.ivr.variables.FunctionUtils.FunctionName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

/**
 * Signature of a function used in an expression: its name, result type and argument types in
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@EqualsAndHashCode
public class Signature implements Serializable {

    private static final long serialVersionUID = 1L;

    private Type returnType;
    private FunctionName name;
    /**
     * Starts empty, so an unmarshalled signature with no arguments element has an empty list
     * rather than null.
     */
    @XmlElementWrapper
    private List<Type> arguments = new ArrayList<Type>();

    // This constructor MUST exist for JAXB binding
    protected Signature() {
    }

    public Signature(Type returnType, FunctionName name, List<Type> arguments) {
        this.returnType = returnType;
        this.name = name;
        // The list is stored as passed, not copied, so later changes to it by the caller change
        // this signature and its equals and hashCode.
        this.arguments = arguments;
    }

    public Type getReturnType() {
        return returnType;
    }

    public FunctionName getName() {
        return name;
    }

    public List<Type> getArguments() {
        return arguments;
    }

    /**
     * @return true when the argument at the index is passed as the variable itself rather than as
     *         a copy of its value, so the function changes the variable (KVListPut, KVListRemove)
     */
    public boolean isReference(int argIndex) {
        // Every call looks the unique name up again from this signature.
        return FunctionUtils.getUniqueName(this).isReference(argIndex);
    }

    @Override
    public String toString() {
        // The return type, a space, the name, then the argument list in brackets.
        return returnType + " " + name + arguments;
    }
}
