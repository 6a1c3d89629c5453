package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "person",
    "employeeDataSource",
    "employeeDataSourceList",
    "employeeTimeOff",
    "employeeUserProperty",
    "employeeUserPropertyNameValue",
    "employeeJobTitle",
    "employeeWage",
    "employeeSupervisor",
    "employeeRole",
    "skillAssignment",
    "workPatternAssignment",
    "employeeQM",
    "employeeGroup",
    "employeeGroupList",
    "employeeEffectiveDateInfo"
})
@XmlRootElement(name = "AdditionalInfo")
public class AdditionalInfo {

    // Single optional element; null means it is absent from the XML.
    @XmlElement(name = "Person")
    protected Person person;
    // Repeating element held as a list, created lazily by its getter.
    @XmlElement(name = "EmployeeDataSource")
    protected List<EmployeeDataSource> employeeDataSource;
    @XmlElement(name = "EmployeeDataSourceList")
    protected List<EmployeeDataSourceList> employeeDataSourceList;
    @XmlElement(name = "EmployeeTimeOff")
    protected List<EmployeeTimeOff> employeeTimeOff;
    @XmlElement(name = "EmployeeUserProperty")
    protected EmployeeUserProperty employeeUserProperty;
    @XmlElement(name = "EmployeeUserPropertyNameValue")
    protected EmployeeUserPropertyNameValue employeeUserPropertyNameValue;
    @XmlElement(name = "EmployeeJobTitle")
    protected EmployeeJobTitle employeeJobTitle;
    @XmlElement(name = "EmployeeWage")
    protected EmployeeWage employeeWage;
    @XmlElement(name = "EmployeeSupervisor")
    protected EmployeeSupervisor employeeSupervisor;
    @XmlElement(name = "EmployeeRole")
    protected EmployeeRole employeeRole;
    @XmlElement(name = "SkillAssignment")
    protected List<SkillAssignment> skillAssignment;
    @XmlElement(name = "WorkPatternAssignment")
    protected List<WorkPatternAssignment> workPatternAssignment;
    @XmlElement(name = "EmployeeQM")
    protected EmployeeQM employeeQM;
    @XmlElement(name = "EmployeeGroup")
    protected List<EmployeeGroup> employeeGroup;
    @XmlElement(name = "EmployeeGroupList")
    protected EmployeeGroupList employeeGroupList;
    @XmlElement(name = "EmployeeEffectiveDateInfo")
    protected EmployeeEffectiveDateInfo employeeEffectiveDateInfo;

    /**
     * Gets the value of the person property.
     * 
     * @return
     *     possible object is
     *     {@link Person }
     *     
     */
    public Person getPerson() {
        return person;
    }

    /**
     * Sets the value of the person property.
     * 
     * @param value
     *     allowed object is
     *     {@link Person }
     *     
     */
    public void setPerson(Person value) {
        this.person = value;
    }

    /**
     * Gets the value of the employeeDataSource property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the employeeDataSource property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEmployeeDataSource().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EmployeeDataSource }
     * 
     * 
     */
    public List<EmployeeDataSource> getEmployeeDataSource() {
        // Created on first access, so the getter never returns null, while an untouched property
        // stays null in the field.
        if (employeeDataSource == null) {
            employeeDataSource = new ArrayList<>();
        }
        return this.employeeDataSource;
    }

    /**
     * Gets the value of the employeeDataSourceList property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the employeeDataSourceList property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEmployeeDataSourceList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EmployeeDataSourceList }
     * 
     * 
     */
    public List<EmployeeDataSourceList> getEmployeeDataSourceList() {
        // Lazily created; changes to the returned list change this object.
        if (employeeDataSourceList == null) {
            employeeDataSourceList = new ArrayList<>();
        }
        return this.employeeDataSourceList;
    }

    /**
     * Gets the value of the employeeTimeOff property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the employeeTimeOff property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEmployeeTimeOff().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EmployeeTimeOff }
     * 
     * 
     */
    public List<EmployeeTimeOff> getEmployeeTimeOff() {
        // Lazily created; add items through the returned list since there is no setter.
        if (employeeTimeOff == null) {
            employeeTimeOff = new ArrayList<>();
        }
        return this.employeeTimeOff;
    }

    /**
     * Gets the value of the employeeUserProperty property.
     * 
     * @return
     *     possible object is
     *     {@link EmployeeUserProperty }
     *     
     */
    public EmployeeUserProperty getEmployeeUserProperty() {
        return employeeUserProperty;
    }

    /**
     * Sets the value of the employeeUserProperty property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmployeeUserProperty }
     *     
     */
    public void setEmployeeUserProperty(EmployeeUserProperty value) {
        this.employeeUserProperty = value;
    }

    /**
     * Gets the value of the employeeUserPropertyNameValue property.
     * 
     * @return
     *     possible object is
     *     {@link EmployeeUserPropertyNameValue }
     *     
     */
    public EmployeeUserPropertyNameValue getEmployeeUserPropertyNameValue() {
        return employeeUserPropertyNameValue;
    }

    /**
     * Sets the value of the employeeUserPropertyNameValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmployeeUserPropertyNameValue }
     *     
     */
    public void setEmployeeUserPropertyNameValue(EmployeeUserPropertyNameValue value) {
        this.employeeUserPropertyNameValue = value;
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
     * Gets the value of the employeeWage property.
     * 
     * @return
     *     possible object is
     *     {@link EmployeeWage }
     *     
     */
    public EmployeeWage getEmployeeWage() {
        return employeeWage;
    }

    /**
     * Sets the value of the employeeWage property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmployeeWage }
     *     
     */
    public void setEmployeeWage(EmployeeWage value) {
        this.employeeWage = value;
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
     * Gets the value of the employeeRole property.
     * 
     * @return
     *     possible object is
     *     {@link EmployeeRole }
     *     
     */
    public EmployeeRole getEmployeeRole() {
        return employeeRole;
    }

    /**
     * Sets the value of the employeeRole property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmployeeRole }
     *     
     */
    public void setEmployeeRole(EmployeeRole value) {
        this.employeeRole = value;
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
        // Lazily created on first access; the getter never returns null.
        if (skillAssignment == null) {
            skillAssignment = new ArrayList<>();
        }
        return this.skillAssignment;
    }

    /**
     * Gets the value of the workPatternAssignment property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the workPatternAssignment property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getWorkPatternAssignment().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link WorkPatternAssignment }
     * 
     * 
     */
    public List<WorkPatternAssignment> getWorkPatternAssignment() {
        // Lazily created; the returned list is the live field.
        if (workPatternAssignment == null) {
            workPatternAssignment = new ArrayList<>();
        }
        return this.workPatternAssignment;
    }

    /**
     * Gets the value of the employeeQM property.
     * 
     * @return
     *     possible object is
     *     {@link EmployeeQM }
     *     
     */
    public EmployeeQM getEmployeeQM() {
        return employeeQM;
    }

    /**
     * Sets the value of the employeeQM property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmployeeQM }
     *     
     */
    public void setEmployeeQM(EmployeeQM value) {
        this.employeeQM = value;
    }

    /**
     * Gets the value of the employeeGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the employeeGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEmployeeGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EmployeeGroup }
     * 
     * 
     */
    public List<EmployeeGroup> getEmployeeGroup() {
        // Lazily created; modify through the returned list.
        if (employeeGroup == null) {
            employeeGroup = new ArrayList<>();
        }
        return this.employeeGroup;
    }

    /**
     * Gets the value of the employeeGroupList property.
     * 
     * @return
     *     possible object is
     *     {@link EmployeeGroupList }
     *     
     */
    public EmployeeGroupList getEmployeeGroupList() {
        // Single wrapper element, distinct from the repeating employeeGroup list.
        return employeeGroupList;
    }

    /**
     * Sets the value of the employeeGroupList property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmployeeGroupList }
     *     
     */
    public void setEmployeeGroupList(EmployeeGroupList value) {
        this.employeeGroupList = value;
    }

    /**
     * Gets the value of the employeeEffectiveDateInfo property.
     * 
     * @return
     *     possible object is
     *     {@link EmployeeEffectiveDateInfo }
     *     
     */
    public EmployeeEffectiveDateInfo getEmployeeEffectiveDateInfo() {
        return employeeEffectiveDateInfo;
    }

    /**
     * Sets the value of the employeeEffectiveDateInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmployeeEffectiveDateInfo }
     *     
     */
    public void setEmployeeEffectiveDateInfo(EmployeeEffectiveDateInfo value) {
        this.employeeEffectiveDateInfo = value;
    }

}
