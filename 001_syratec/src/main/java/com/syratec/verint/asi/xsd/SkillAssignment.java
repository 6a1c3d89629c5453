package com.syratec.verint.asi.xsd;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
 *         &lt;element ref="{}Skill"/>
 *         &lt;element ref="{}EffectiveDate" minOccurs="0"/>
 *         &lt;element ref="{}StartTime" minOccurs="0"/>
 *         &lt;element ref="{}EndTime" minOccurs="0"/>
 *         &lt;element ref="{}Proficiency" minOccurs="0"/>
 *         &lt;element ref="{}Priority"/>
 *         &lt;element ref="{}Reserve" minOccurs="0"/>
 *         &lt;element ref="{}SkillClassification"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"skill", "effectiveDate", "startTime", "endTime", "proficiency", "priority", "reserve", "skillClassification"})
@XmlRootElement(name = "SkillAssignment")
public class SkillAssignment {

	// Skill, Priority and SkillClassification are required by the schema; nothing here checks that
	// they are non-null.
	@XmlElement(name = "Skill", required = true)
	protected String skill;
	@XmlElement(name = "EffectiveDate")
	protected EffectiveDate effectiveDate;
	// StartTime and EndTime are xs:dateTime; the timezone is kept as given, and the two are not
	// compared to each other.
	@XmlElement(name = "StartTime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar startTime;
	@XmlElement(name = "EndTime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar endTime;
	// Proficiency is optional, but a primitive float cannot be null, so if it is absent it reads
	// as 0.0 and the element is still written on marshal.
	@XmlElement(name = "Proficiency")
	protected float proficiency;
	// BigInteger keeps the full xs:integer range, so large values do not overflow.
	@XmlElement(name = "Priority", required = true)
	protected BigInteger priority;
	// Reserve is optional but primitive, so if it is missing it reads as false, and false is
	// always written on marshal.
	@XmlElement(name = "Reserve")
	protected boolean reserve;
	@XmlElement(name = "SkillClassification", required = true)
	protected SkillClassification skillClassification;

	/**
	 * Gets the value of the skill property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getSkill() {
		return skill;
	}

	/**
	 * Sets the value of the skill property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setSkill(String value) {
		this.skill = value;
	}

	/**
	 * Gets the value of the effectiveDate property.
	 *
	 * @return possible object is
	 * {@link EffectiveDate }
	 */
	public EffectiveDate getEffectiveDate() {
		return effectiveDate;
	}

	/**
	 * Sets the value of the effectiveDate property.
	 *
	 * @param value allowed object is
	 *              {@link EffectiveDate }
	 */
	public void setEffectiveDate(EffectiveDate value) {
		this.effectiveDate = value;
	}

	/**
	 * Gets the value of the startTime property.
	 *
	 * @return possible object is
	 * {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getStartTime() {
		return startTime;
	}

	/**
	 * Sets the value of the startTime property.
	 *
	 * @param value allowed object is
	 *              {@link XMLGregorianCalendar }
	 */
	public void setStartTime(XMLGregorianCalendar value) {
		this.startTime = value;
	}

	/**
	 * Gets the value of the endTime property.
	 *
	 * @return possible object is
	 * {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getEndTime() {
		return endTime;
	}

	/**
	 * Sets the value of the endTime property.
	 *
	 * @param value allowed object is
	 *              {@link XMLGregorianCalendar }
	 */
	public void setEndTime(XMLGregorianCalendar value) {
		this.endTime = value;
	}

	/**
	 * Gets the value of the proficiency property.
	 */
	public float getProficiency() {
		return proficiency;
	}

	/**
	 * Sets the value of the proficiency property.
	 */
	public void setProficiency(float value) {
		this.proficiency = value;
	}

	/**
	 * Gets the value of the priority property.
	 *
	 * @return possible object is
	 * {@link BigInteger }
	 */
	public BigInteger getPriority() {
		return priority;
	}

	/**
	 * Sets the value of the priority property.
	 *
	 * @param value allowed object is
	 *              {@link BigInteger }
	 */
	public void setPriority(BigInteger value) {
		this.priority = value;
	}

	/**
	 * Gets the value of the reserve property.
	 */
	public boolean isReserve() {
		return reserve;
	}

	/**
	 * Sets the value of the reserve property.
	 */
	public void setReserve(boolean value) {
		this.reserve = value;
	}

	/**
	 * Gets the value of the skillClassification property.
	 *
	 * @return possible object is
	 * {@link SkillClassification }
	 */
	public SkillClassification getSkillClassification() {
		return skillClassification;
	}

	/**
	 * Sets the value of the skillClassification property.
	 *
	 * @param value allowed object is
	 *              {@link SkillClassification }
	 */
	public void setSkillClassification(SkillClassification value) {
		this.skillClassification = value;
	}

}
