/*
 * A named variable in a visual IVR page, bound by JAXB to a variable element whose name attribute
 * identifies it.
 */
package com.syratec.vivr.elements;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A variable of a visual IVR page, shown as its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "variable")
public class VariableElement extends Element {

    private static final long serialVersionUID = 1L;

    /**
     * There is no setter, so only unmarshalling or serialization fills this; null when the
     * attribute is missing.
     */
    @XmlAttribute(name = "name")
    private String variableName;

    /**
     * Used by JAXB when unmarshalling.
     */
    public VariableElement() {
    }

    public String getVariableName() {
        return variableName;
    }

    @Override
    public String toString() {
        return "Variable[" + variableName + "]";
    }
}
