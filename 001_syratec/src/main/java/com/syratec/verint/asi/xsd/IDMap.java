package com.syratec.verint.asi.xsd;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Maps the external identifier of an object to its internal identifier.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"id", "internalID"})
@XmlRootElement(name = "IDMap")
public class IDMap {

    /**
     * Specifies the external identification number of this object.
     */
    @XmlElement(name = "ID", required = true)
    protected BigInteger id;

    /**
     * Specifies the internal identification number of this object.
     */
    @XmlElement(name = "InternalID")
    protected BigInteger internalID;

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getID() {
        // Required element, but it is null until set.
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setID(BigInteger value) {
        // Null leaves out the required ID element.
        id = value;
    }

    /**
     * Gets the value of the internalID property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getInternalID() {
        // Null when the InternalID element was absent.
        return internalID;
    }

    /**
     * Sets the value of the internalID property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setInternalID(BigInteger value) {
        // Null omits the InternalID element.
        internalID = value;
    }

}
