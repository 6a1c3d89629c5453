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
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}OrganizationName" minOccurs="0"/>
 *         &lt;element ref="{}IDMap" minOccurs="0"/>
 *         &lt;element ref="{}SyncMethod"/>
 *         &lt;element ref="{}LookupKey"/>
 *         &lt;element ref="{}Employee" maxOccurs="unbounded"/>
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
    "organizationName",
    "idMap",
    "syncMethod",
    "lookupKey",
    "employee"
})
@XmlRootElement(name = "EmployeeList")
public class EmployeeList {

    @XmlElement(name = "OrganizationName")
    protected String organizationName;
    @XmlElement(name = "IDMap")
    protected IDMap idMap;
    @XmlElement(name = "SyncMethod", required = true)
    protected SyncMethod syncMethod;
    // LookupKey is required, and so is at least one Employee (maxOccurs unbounded, with no
    // minOccurs 0).
    @XmlElement(name = "LookupKey", required = true)
    protected LookupKey lookupKey;
    // required = true marks the list as needing at least one element. The empty list from
    // getEmployee still marshals with no Employee entries, which breaks the schema.
    @XmlElement(name = "Employee", required = true)
    protected List<Employee> employee;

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
     * Gets the value of the idMap property.
     * 
     * @return
     *     possible object is
     *     {@link IDMap }
     *     
     */
    public IDMap getIDMap() {
        return idMap;
    }

    /**
     * Sets the value of the idMap property.
     * 
     * @param value
     *     allowed object is
     *     {@link IDMap }
     *     
     */
    public void setIDMap(IDMap value) {
        this.idMap = value;
    }

    /**
     * Gets the value of the syncMethod property.
     * 
     * @return
     *     possible object is
     *     {@link SyncMethod }
     *     
     */
    public SyncMethod getSyncMethod() {
        return syncMethod;
    }

    /**
     * Sets the value of the syncMethod property.
     * 
     * @param value
     *     allowed object is
     *     {@link SyncMethod }
     *     
     */
    public void setSyncMethod(SyncMethod value) {
        this.syncMethod = value;
    }

    /**
     * Gets the value of the lookupKey property.
     * 
     * @return
     *     possible object is
     *     {@link LookupKey }
     *     
     */
    public LookupKey getLookupKey() {
        return lookupKey;
    }

    /**
     * Sets the value of the lookupKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link LookupKey }
     *     
     */
    public void setLookupKey(LookupKey value) {
        this.lookupKey = value;
    }

    /**
     * Gets the value of the employee property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the employee property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEmployee().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Employee }
     * 
     * 
     */
    public List<Employee> getEmployee() {
        // Created on demand, so the result is never null. Callers must add at least one Employee
        // before marshalling.
        if (employee == null) {
            employee = new ArrayList<Employee>();
        }
        return this.employee;
    }

}
