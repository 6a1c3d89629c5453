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
 *       &lt;sequence>
 *         &lt;element ref="{}OrganizationName" minOccurs="0"/>
 *         &lt;element ref="{}SyncMethod"/>
 *         &lt;element ref="{}Skill" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"organizationName", "syncMethod", "skill"})
@XmlRootElement(name = "SkillList")
public class SkillList {

	// The schema needs at least one Skill element, but an empty list still marshals with none and
	// is not rejected here.
	@XmlElement(name = "OrganizationName")
	protected String organizationName;
	// SyncMethod is required and occurs once per list, so it applies to every Skill in this list.
	@XmlElement(name = "SyncMethod", required = true)
	protected SyncMethod syncMethod;
	@XmlElement(name = "Skill", required = true)
	protected List<Skill> skill;

	/**
	 * Gets the value of the organizationName property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getOrganizationName() {
		return organizationName;
	}

	/**
	 * Sets the value of the organizationName property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setOrganizationName(String value) {
		this.organizationName = value;
	}

	/**
	 * Gets the value of the syncMethod property.
	 *
	 * @return possible object is
	 * {@link SyncMethod }
	 */
	public SyncMethod getSyncMethod() {
		return syncMethod;
	}

	/**
	 * Sets the value of the syncMethod property.
	 *
	 * @param value allowed object is
	 *              {@link SyncMethod }
	 */
	public void setSyncMethod(SyncMethod value) {
		this.syncMethod = value;
	}

	/**
	 * Gets the value of the skill property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the skill property.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getSkill().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Skill }
	 */
	public List<Skill> getSkill() {
		// Lazily created, so the getter never returns null; the list may still be empty.
		if (skill == null) {
			skill = new ArrayList<>();
		}
		// A live list that is changed in place; there is no setter.
		return this.skill;
	}

}
