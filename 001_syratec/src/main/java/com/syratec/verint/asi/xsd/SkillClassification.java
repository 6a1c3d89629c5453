package com.syratec.verint.asi.xsd;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.</p>
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice>
 *         &lt;element name="primary" type="{http://www.w3.org/2001/XMLSchema}boolean" form="unqualified"/>
 *         &lt;element name="reserve2" type="{http://www.w3.org/2001/XMLSchema}boolean" form="unqualified"/>
 *         &lt;element name="reserve1" type="{http://www.w3.org/2001/XMLSchema}boolean" form="unqualified"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"primaryOrReserve1OrReserve2"})
@XmlRootElement(name = "SkillClassification")
public class SkillClassification {

	// A single slot for whichever of primary, reserve1 or reserve2 is present; the Boolean is the
	// element's value, and which flag it is comes only from the element name.
	@XmlElementRefs({
			// The names are unqualified, so the JAXBElement must have a QName with no namespace or
			// it will not match.
			@XmlElementRef(name = "primary", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "reserve2", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "reserve1", type = JAXBElement.class, required = false)
	})
	protected JAXBElement<Boolean> primaryOrReserve1OrReserve2;

	/**
	 * Gets the value of the primaryOrReserve1OrReserve2 property.
	 *
	 * @return possible object is
	 * {@link JAXBElement }{@code <}{@link Boolean }{@code >}
	 * {@link JAXBElement }{@code <}{@link Boolean }{@code >}
	 * {@link JAXBElement }{@code <}{@link Boolean }{@code >}
	 */
	public JAXBElement<Boolean> getPrimaryOrReserve1OrReserve2() {
		// Returns null when no classification element is present; otherwise use getName() to tell
		// which one it is.
		return primaryOrReserve1OrReserve2;
	}

	/**
	 * Sets the value of the primaryOrReserve1OrReserve2 property.
	 *
	 * @param value allowed object is
	 *              {@link JAXBElement }{@code <}{@link Boolean }{@code >}
	 *              {@link JAXBElement }{@code <}{@link Boolean }{@code >}
	 *              {@link JAXBElement }{@code <}{@link Boolean }{@code >}
	 */
	public void setPrimaryOrReserve1OrReserve2(JAXBElement<Boolean> value) {
		this.primaryOrReserve1OrReserve2 = value;
	}

}
