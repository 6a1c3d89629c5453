package com.syratec.verint.asi.xsd;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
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
 *         &lt;element name="Organization" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Campaign" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Group" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/choice>
 *       &lt;attribute name="userCurrentOrg" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"organizationOrCampaignOrGroup"})
@XmlRootElement(name = "Scope")
public class Scope {

	// Only one of Organization, Campaign or Group is held; which one it is comes from the
	// JAXBElement's name, not the field, so callers must build the element with the right QName.
	@XmlElementRefs({
			// The refs resolve through element factory methods registered for these names; without
			// them this choice cannot be marshalled.
			@XmlElementRef(name = "Group", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "Campaign", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "Organization", type = JAXBElement.class, required = false)
	})
	protected JAXBElement<String> organizationOrCampaignOrGroup;
	// Optional attribute typed as anySimpleType and kept as a raw string with no conversion.
	@XmlAttribute(name = "userCurrentOrg")
	@XmlSchemaType(name = "anySimpleType")
	protected String userCurrentOrg;

	/**
	 * Gets the value of the organizationOrCampaignOrGroup property.
	 *
	 * @return possible object is
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	public JAXBElement<String> getOrganizationOrCampaignOrGroup() {
		// Check getName() on the result to tell which choice is present; null means none of the
		// three is present.
		return organizationOrCampaignOrGroup;
	}

	/**
	 * Sets the value of the organizationOrCampaignOrGroup property.
	 *
	 * @param value allowed object is
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	public void setOrganizationOrCampaignOrGroup(JAXBElement<String> value) {
		// Setting a new value replaces any earlier choice, because the field holds only one
		// element.
		this.organizationOrCampaignOrGroup = value;
	}

	/**
	 * Gets the value of the userCurrentOrg property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getUserCurrentOrg() {
		return userCurrentOrg;
	}

	/**
	 * Sets the value of the userCurrentOrg property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setUserCurrentOrg(String value) {
		this.userCurrentOrg = value;
	}

}
