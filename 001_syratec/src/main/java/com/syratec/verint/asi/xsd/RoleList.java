package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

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
 *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}RoleInfo"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"roleInfo"})
@XmlRootElement(name = "RoleList")
public class RoleList {

	// Because the field starts out null, a RoleList read from XML with no RoleInfo children and a
	// newly built one look the same through the getter.
	@XmlElement(name = "RoleInfo")
	protected List<RoleInfo> roleInfo;

	/**
	 * Gets the value of the roleInfo property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the roleInfo property.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getRoleInfo().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link RoleInfo }
	 */
	public List<RoleInfo> getRoleInfo() {
		// Creating the list lazily means callers never get null; an empty list means no RoleInfo
		// elements, so marshal writes an empty RoleList element.
		if (roleInfo == null) {
			roleInfo = new ArrayList<>();
		}
		// Returns the live list, so adds and removes made by the caller change what gets
		// marshalled.
		return this.roleInfo;
	}

}
