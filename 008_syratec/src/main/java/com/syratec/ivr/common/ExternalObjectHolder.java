package com.syratec.ivr.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An external object chosen either directly or, at run time, by the value of a script variable
 * (its name).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ExternalObjectHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private ExternalObject extrnalObj;
    private String variableName;
    /**
     * Decides which of the two fields is used; the setters never clear the other one, so both may
     * hold values.
     */
    private boolean varSelected;

    public ExternalObjectHolder() {
    }

    public ExternalObjectHolder(ExternalObject extrnalObj) {
        this.extrnalObj = extrnalObj;
    }

    public ExternalObjectHolder(String variableName) {
        this.variableName = variableName;
        // Only this constructor turns varSelected on; the object constructor leaves it false.
        this.varSelected = true;
    }

    /**
     * A copy with its own external object, so changing one holder does not change the other.
     */
    public ExternalObjectHolder(ExternalObjectHolder other) {
        // Throws NullPointerException when other is null; a null object in other stays null.
        this.extrnalObj = other.extrnalObj == null ? null : new ExternalObject(other.extrnalObj);
        this.variableName = other.variableName;
        this.varSelected = other.varSelected;
    }

    public ExternalObject getExtrnalObj() {
        return extrnalObj;
    }

    public void setExtrnalObj(ExternalObject extrnalObj) {
        this.extrnalObj = extrnalObj;
    }

    /**
     * The id of the directly chosen object; null when there is none.
     */
    public Long getId() {
        // Returns the object's id even when a variable is selected; callers check isVarSelected
        // first.
        return extrnalObj == null ? null : extrnalObj.getId();
    }

    /**
     * The name of the directly chosen object; null when there is none.
     */
    public String getName() {
        return extrnalObj == null ? null : extrnalObj.getName();
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public boolean isVarSelected() {
        return varSelected;
    }

    public void setVarSelected(boolean varSelected) {
        this.varSelected = varSelected;
    }

    @Override
    public String toString() {
        // For example "var:accountPrompt" for a variable choice, or "Sales(12)" or "null"
        // otherwise.
        return varSelected ? "var:" + variableName : String.valueOf(extrnalObj);
    }
}
