package com.syratec.verint.asi.xsd;

import java.math.BigInteger;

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
 *         &lt;element ref="{}From"/>
 *         &lt;element ref="{}To"/>
 *         &lt;element ref="{}CDID" minOccurs="0"/>
 *         &lt;element ref="{}IDMap" minOccurs="0"/>
 *         &lt;element ref="{}DataSourceName" minOccurs="0"/>
 *         &lt;element ref="{}EmployeeFilterType"/>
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
    "from",
    "to",
    "cdid",
    "idMap",
    "dataSourceName",
    "employeeFilterType"
})
@XmlRootElement(name = "EmployeeFilter")
public class EmployeeFilter {

    // From and To are required and held as plain Strings. They are never parsed or compared here,
    // so their format and order are not checked.
    @XmlElement(name = "From", required = true)
    protected String from;
    @XmlElement(name = "To", required = true)
    protected String to;
    @XmlElement(name = "CDID")
    protected BigInteger cdid;
    @XmlElement(name = "IDMap")
    protected IDMap idMap;
    // DataSourceName is mapped as a BigInteger in this filter, while the other classes here hold
    // it as a String. Values that are not integers cannot be stored in this field.
    @XmlElement(name = "DataSourceName")
    protected BigInteger dataSourceName;
    // EmployeeFilterType is required and comes last in propOrder.
    @XmlElement(name = "EmployeeFilterType", required = true)
    protected EmployeeFilterType employeeFilterType;

    /**
     * Gets the value of the from property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFrom() {
        return from;
    }

    /**
     * Sets the value of the from property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFrom(String value) {
        this.from = value;
    }

    /**
     * Gets the value of the to property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTo() {
        return to;
    }

    /**
     * Sets the value of the to property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTo(String value) {
        this.to = value;
    }

    /**
     * Gets the value of the cdid property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCDID() {
        return cdid;
    }

    /**
     * Sets the value of the cdid property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCDID(BigInteger value) {
        this.cdid = value;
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
     * Gets the value of the dataSourceName property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getDataSourceName() {
        return dataSourceName;
    }

    /**
     * Sets the value of the dataSourceName property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setDataSourceName(BigInteger value) {
        this.dataSourceName = value;
    }

    /**
     * Gets the value of the employeeFilterType property.
     * 
     * @return
     *     possible object is
     *     {@link EmployeeFilterType }
     *     
     */
    public EmployeeFilterType getEmployeeFilterType() {
        return employeeFilterType;
    }

    /**
     * Sets the value of the employeeFilterType property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmployeeFilterType }
     *     
     */
    public void setEmployeeFilterType(EmployeeFilterType value) {
        this.employeeFilterType = value;
    }

}
