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
 *         &lt;element ref="{}WorkPattern"/>
 *         &lt;element ref="{}EffectiveDate" minOccurs="0"/>
 *         &lt;element ref="{}StartTime"/>
 *         &lt;element ref="{}EndTime" minOccurs="0"/>
 *         &lt;element ref="{}Preference"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"workPattern", "effectiveDate", "startTime", "endTime", "preference"})
@XmlRootElement(name = "WorkPatternAssignment")
public class WorkPatternAssignment {

	@XmlElement(name = "WorkPattern", required = true)
	protected String workPattern;
	// EffectiveDate is optional and uses the same EffectiveDate type as SkillAssignment.
	@XmlElement(name = "EffectiveDate")
	protected EffectiveDate effectiveDate;
	// Unlike in SkillAssignment, StartTime here is required, while EndTime stays optional.
	@XmlElement(name = "StartTime", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar startTime;
	@XmlElement(name = "EndTime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar endTime;
	// Preference is required and kept as BigInteger for the full xs:integer range; a null value
	// means the element is left out on marshal.
	@XmlElement(name = "Preference", required = true)
	protected BigInteger preference;

	/**
	 * Gets the value of the workPattern property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getWorkPattern() {
		return workPattern;
	}

	/**
	 * Sets the value of the workPattern property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setWorkPattern(String value) {
		this.workPattern = value;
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
	 * Gets the value of the preference property.
	 *
	 * @return possible object is
	 * {@link BigInteger }
	 */
	public BigInteger getPreference() {
		return preference;
	}

	/**
	 * Sets the value of the preference property.
	 *
	 * @param value allowed object is
	 *              {@link BigInteger }
	 */
	public void setPreference(BigInteger value) {
		this.preference = value;
	}

}
