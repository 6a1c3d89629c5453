package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}StartDate"/>
 *         &lt;element ref="{}EndDate" minOccurs="0"/>
 *         &lt;element ref="{}OrganizationName"/>
 *         &lt;element ref="{}EmployeeSupervisor" minOccurs="0"/>
 *         &lt;element ref="{}EmployeeJobTitle" minOccurs="0"/>
 *         &lt;element ref="{}SkillAssignment" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "startDate",
    "endDate",
    "organizationName",
    "employeeSupervisor",
    "employeeJobTitle",
    "skillAssignment"
})
@XmlRootElement(name = "EmployeeEffectiveDateInfo")
public class EmployeeEffectiveDateInfo {

    // StartDate and OrganizationName are required, while EndDate is optional. A null EndDate is
    // allowed, and nothing here checks that EndDate is after StartDate.
    @XmlElement(name = "StartDate", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDate;
    @XmlElement(name = "EndDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endDate;
    @XmlElement(name = "OrganizationName", required = true)
    protected String organizationName;
    @XmlElement(name = "EmployeeSupervisor")
    protected EmployeeSupervisor employeeSupervisor;
    @XmlElement(name = "EmployeeJobTitle")
    protected EmployeeJobTitle employeeJobTitle;
    // SkillAssignment may repeat any number of times. It is exposed only through the live list
    // that getSkillAssignment returns.
    @XmlElement(name = "SkillAssignment")
    protected List<SkillAssignment> skillAssignment;

    /**
     * Gets the value of the startDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartDate() {
        return startDate;
    }

    /**
     * Sets the value of the startDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStartDate(XMLGregorianCalendar value) {
        this.startDate = value;
    }

    /**
     * Gets the value of the endDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    /**
     * Sets the value of the endDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEndDate(XMLGregorianCalendar value) {
        this.endDate = value;
    }

    /**
     * Gets the value of the organizationName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrganizationName() {
        return organizationName;
    }

    /**
     * Sets the value of the organizationName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrganizationName(String value) {
        this.organizationName = value;
    }

    /**
     * Gets the value of the employeeSupervisor property.
     * 
     * @return
     *     possible object is
     *     {@link EmployeeSupervisor }
     *     
     */
    public EmployeeSupervisor getEmployeeSupervisor() {
        return employeeSupervisor;
    }

    /**
     * Sets the value of the employeeSupervisor property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmployeeSupervisor }
     *     
     */
    public void setEmployeeSupervisor(EmployeeSupervisor value) {
        this.employeeSupervisor = value;
    }

    /**
     * Gets the value of the employeeJobTitle property.
     * 
     * @return
     *     possible object is
     *     {@link EmployeeJobTitle }
     *     
     */
    public EmployeeJobTitle getEmployeeJobTitle() {
        return employeeJobTitle;
    }

    /**
     * Sets the value of the employeeJobTitle property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmployeeJobTitle }
     *     
     */
    public void setEmployeeJobTitle(EmployeeJobTitle value) {
        this.employeeJobTitle = value;
    }

    /**
     * Gets the value of the skillAssignment property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the skillAssignment property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSkillAssignment().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SkillAssignment }
     * 
     * 
     */
    public List<SkillAssignment> getSkillAssignment() {
        // Allocated on first access. The returned list is the field itself, so adding to it
        // changes this object.
        if (skillAssignment == null) {
            skillAssignment = new ArrayList<SkillAssignment>();
        }
        return this.skillAssignment;
    }

}
