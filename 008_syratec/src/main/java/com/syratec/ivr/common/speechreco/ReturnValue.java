package com.syratec.ivr.common.speechreco;

import com.syratec.ivr.variables.Type;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A value a grammar gives back (its meaning, the words recognized, the confidence...) and the
 * script variable it is stored in; a value without a variable is not stored.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ReturnValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Type type;
    private String varName;

    /**
     * JAXB needs a no-argument constructor to build the object when reading XML.
     */
    public ReturnValue() {
    }

    /**
     * The variable stays null, so the value is not stored until setVarName is called.
     */
    public ReturnValue(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    /**
     * All three fields are taken over, the variable name included, so the copy is stored in the
     * same variable.
     */
    public ReturnValue(ReturnValue other) {
        this.name = other.name;
        this.type = other.type;
        this.varName = other.varName;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    @Override
    public String toString() {
        return name + "(" + type + ")->" + varName;
    }
}
