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
 *         &lt;element ref="{}DataSourceName"/>
 *         &lt;element ref="{}EmployeeDataSourceInfo" maxOccurs="unbounded" minOccurs="0"/>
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
    "dataSourceName",
    "employeeDataSourceInfo"
})
@XmlRootElement(name = "EmployeeDataSourceList")
public class EmployeeDataSourceList {

    // SyncMethod and DataSourceName are required by the schema and come before the repeating info
    // entries. The propOrder keeps that order when the XML is written.
    @XmlElement(name = "SyncMethod", required = true)
    protected SyncMethod syncMethod;
    @XmlElement(name = "DataSourceName", required = true)
    protected String dataSourceName;
    @XmlElement(name = "EmployeeDataSourceInfo")
    protected List<EmployeeDataSourceInfo> employeeDataSourceInfo;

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
     * Gets the value of the dataSourceName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * Sets the value of the dataSourceName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataSourceName(String value) {
        this.dataSourceName = value;
    }

    /**
     * Gets the value of the employeeDataSourceInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the employeeDataSourceInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEmployeeDataSourceInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EmployeeDataSourceInfo }
     * 
     * 
     */
    public List<EmployeeDataSourceInfo> getEmployeeDataSourceInfo() {
        // Lazily allocated, so the result is never null. Zero info entries are allowed by the
        // schema (minOccurs 0).
        if (employeeDataSourceInfo == null) {
            employeeDataSourceInfo = new ArrayList<EmployeeDataSourceInfo>();
        }
        return this.employeeDataSourceInfo;
    }

}
