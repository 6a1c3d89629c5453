package com.syratec.verint.asi.xsd;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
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
 *       &lt;choice minOccurs="0">
 *         &lt;element ref="{}CD2"/>
 *         &lt;element ref="{}ANI"/>
 *         &lt;element ref="{}CD1"/>
 *         &lt;element ref="{}CD3"/>
 *         &lt;element ref="{}DNIS"/>
 *         &lt;element ref="{}EXTENSION"/>
 *         &lt;element ref="{}CHANNEL"/>
 *         &lt;element ref="{}PBXID"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cd1OrCD2OrCD3"
})
@XmlRootElement(name = "EmployeeFilterType")
public class EmployeeFilterType {

    // The schema allows at most one of these eight elements (an optional choice). The JAXBElement
    // name tells which one was present, and its value is a Boolean.
    @XmlElementRefs({
        // Element references are resolved through the registered element declarations, so each
        // name listed here needs a matching JAXBElement factory in the JAXB context. The order of
        // the choices does not matter for unmarshalling.
        @XmlElementRef(name = "CD2", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "ANI", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "CD1", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "CD3", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "DNIS", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "EXTENSION", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "CHANNEL", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "PBXID", type = JAXBElement.class, required = false)
    })
    protected JAXBElement<Boolean> cd1OrCD2OrCD3;

    /**
     * Gets the value of the cd1OrCD2OrCD3 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     
     */
    public JAXBElement<Boolean> getCD1OrCD2OrCD3() {
        // Returns null when none of the choice elements was present. Use getName() on the result
        // to tell which element it was.
        return cd1OrCD2OrCD3;
    }

    /**
     * Sets the value of the cd1OrCD2OrCD3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     
     */
    public void setCD1OrCD2OrCD3(JAXBElement<Boolean> value) {
        this.cd1OrCD2OrCD3 = value;
    }

}
