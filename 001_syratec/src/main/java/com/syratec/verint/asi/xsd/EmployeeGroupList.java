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
 *         &lt;element ref="{}SyncMethod"/>
 *         &lt;element ref="{}EmployeeGroup" maxOccurs="unbounded" minOccurs="0"/>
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
    "syncMethod",
    "employeeGroup"
})
@XmlRootElement(name = "EmployeeGroupList")
public class EmployeeGroupList {

    // SyncMethod is required, and the group list may be empty (minOccurs 0).
    @XmlElement(name = "SyncMethod", required = true)
    protected SyncMethod syncMethod;
    @XmlElement(name = "EmployeeGroup")
    protected List<EmployeeGroup> employeeGroup;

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
        // This is the live list. Modifications show up in the marshalled EmployeeGroupList.
        if (employeeGroup == null) {
            employeeGroup = new ArrayList<EmployeeGroup>();
        }
        return this.employeeGroup;
    }

}
