package com.syratec.verint.asi.xsd;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 *       &lt;sequence>
 *         &lt;element ref="{}ContactType"/>
 *         &lt;element ref="{}Value" minOccurs="0"/>
 *         &lt;element ref="{}Location" minOccurs="0"/>
 *         &lt;element ref="{}Description" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"contactType", "value", "location", "description"})
@XmlRootElement(name = "PersonContact")
public class PersonContact {

	// ContactType is the only required element; JAXB does not enforce required on its own, so a
	// null here marshals with no ContactType element unless schema validation is switched on.
	@XmlElement(name = "ContactType", required = true)
	protected ContactType contactType;
	// Value, Location and Description are optional, so null means the element is left out on
	// marshal and stays null after unmarshal when absent.
	@XmlElement(name = "Value")
	protected String value;
	@XmlElement(name = "Location")
	protected String location;
	@XmlElement(name = "Description")
	protected String description;

	/**
	 * Gets the value of the contactType property.
	 *
	 * @return possible object is
	 * {@link ContactType }
	 */
	public ContactType getContactType() {
		// Returns the stored reference as is; changes to the returned object show up in this
		// contact.
		return contactType;
	}

	/**
	 * Sets the value of the contactType property.
	 *
	 * @param value allowed object is
	 *              {@link ContactType }
	 */
	public void setContactType(ContactType value) {
		this.contactType = value;
	}

	/**
	 * Gets the value of the value property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the location property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Sets the value of the location property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setLocation(String value) {
		this.location = value;
	}

	/**
	 * Gets the value of the description property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setDescription(String value) {
		this.description = value;
	}

}
