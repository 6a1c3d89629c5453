package com.syratec.verint.asi.xsd;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The type of a group, given as exactly one of the elements eLearning, unknown or qm.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"unknownOrQmOrELearning"})
@XmlRootElement(name = "GroupType")
public class GroupType {

    // One field holds all three choices; the element name of the JAXBElement tells which one it
    // is, and the Boolean is only its content.
    @XmlElementRefs({
            @XmlElementRef(name = "eLearning", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "unknown", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "qm", type = JAXBElement.class, required = false)})
    protected JAXBElement<Boolean> unknownOrQmOrELearning;

    /**
     * Gets the value of the unknownOrQmOrELearning property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link Boolean }{@code >} {@link JAXBElement }{@code <}{@link Boolean }
     * {@code >} {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     */
    public JAXBElement<Boolean> getUnknownOrQmOrELearning() {
        // Null when none of the three elements was present.
        return unknownOrQmOrELearning;
    }

    /**
     * Sets the value of the unknownOrQmOrELearning property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link Boolean }{@code >} {@link JAXBElement }{@code <}{@link Boolean }
     * {@code >} {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     */
    public void setUnknownOrQmOrELearning(JAXBElement<Boolean> value) {
        // The JAXBElement's name decides which element is written, so it must be one of eLearning,
        // unknown or qm.
        unknownOrQmOrELearning = value;
    }

}
