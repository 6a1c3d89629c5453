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
 *         &lt;element name="update" type="{http://www.w3.org/2001/XMLSchema}string" form="unqualified"/>
 *         &lt;element name="snapshot_without_delete" type="{http://www.w3.org/2001/XMLSchema}string" form="unqualified"/>
 *         &lt;element name="create" type="{http://www.w3.org/2001/XMLSchema}string" form="unqualified"/>
 *         &lt;element name="delete" type="{http://www.w3.org/2001/XMLSchema}string" form="unqualified"/>
 *         &lt;element name="snapshot" type="{http://www.w3.org/2001/XMLSchema}string" form="unqualified"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"createOrUpdateOrDelete"})
@XmlRootElement(name = "SyncMethod")
public class SyncMethod {

	// Holds one of five sync modes as a JAXBElement. The field name lists only three, but snapshot
	// and snapshot_without_delete are valid here too.
	@XmlElementRefs({
			// The element names are unqualified; the mode is read from the element's local name
			// and the String content is kept as it is.
			@XmlElementRef(name = "update", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "snapshot_without_delete", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "create", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "delete", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "snapshot", type = JAXBElement.class, required = false)
	})
	protected JAXBElement<String> createOrUpdateOrDelete;

	/**
	 * Gets the value of the createOrUpdateOrDelete property.
	 *
	 * @return possible object is
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 * {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	public JAXBElement<String> getCreateOrUpdateOrDelete() {
		// Returns null when no mode element is present; otherwise use getName().getLocalPart() to
		// tell the modes apart.
		return createOrUpdateOrDelete;
	}

	/**
	 * Sets the value of the createOrUpdateOrDelete property.
	 *
	 * @param value allowed object is
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 *              {@link JAXBElement }{@code <}{@link String }{@code >}
	 */
	public void setCreateOrUpdateOrDelete(JAXBElement<String> value) {
		this.createOrUpdateOrDelete = value;
	}

}
