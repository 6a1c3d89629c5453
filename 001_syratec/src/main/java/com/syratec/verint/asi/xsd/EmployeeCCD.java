package com.syratec.verint.asi.xsd;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}CCD"/>
 *         &lt;element ref="{}CCDValue" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ccd",
    "ccdValue"
})
@XmlRootElement(name = "EmployeeCCD")
public class EmployeeCCD {

    // CCD is required by the schema while CCDValue is optional. Marshalling does not stop a null
    // CCD, so output with a null CCD can break the schema.
    @XmlElement(name = "CCD", required = true)
    protected String ccd;
    @XmlElement(name = "CCDValue")
    protected String ccdValue;

    /**
     * Gets the value of the ccd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCCD() {
        return ccd;
    }

    /**
     * Sets the value of the ccd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCCD(String value) {
        this.ccd = value;
    }

    /**
     * Gets the value of the ccdValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCCDValue() {
        return ccdValue;
    }

    /**
     * Sets the value of the ccdValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCCDValue(String value) {
        this.ccdValue = value;
    }

}
