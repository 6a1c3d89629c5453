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
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "workphoneOrMobilephoneOrHomephone"
})
@XmlRootElement(name = "ContactType")
public class ContactType {

    // One field holds whichever of these six elements appears; the JAXBElement's name says which
    // one it is.
    @XmlElementRefs({
        @XmlElementRef(name = "workphone", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "popupaddress", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "mobilephone", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "phone", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "email", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "homephone", type = JAXBElement.class, required = false)
    })
    protected JAXBElement<Boolean> workphoneOrMobilephoneOrHomephone;

    /**
     * Gets the value of the workphoneOrMobilephoneOrHomephone property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     
     */
    public JAXBElement<Boolean> getWorkphoneOrMobilephoneOrHomephone() {
        // Check the element name on the returned JAXBElement before reading its value.
        return workphoneOrMobilephoneOrHomephone;
    }

    /**
     * Sets the value of the workphoneOrMobilephoneOrHomephone property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     
     */
    public void setWorkphoneOrMobilephoneOrHomephone(JAXBElement<Boolean> value) {
        this.workphoneOrMobilephoneOrHomephone = value;
    }

}
