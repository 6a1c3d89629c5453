package com.syratec.verint.asi.xsd;

import java.math.BigInteger;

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
    "idMap",
    "name",
    "timeZoneName",
    "isActive",
    "parentIDMap",
    "parentName",
    "dataSourceType"
})
@XmlRootElement(name = "DataSource")
public class DataSource {

    // Optional identifier mapping; only Name is required in the schema.
    @XmlElement(name = "IDMap")
    protected IDMap idMap;
    // Required by the schema, but nothing here stops it from staying null before marshalling.
    @XmlElement(name = "Name", required = true)
    protected String name;
    @XmlElement(name = "TimeZoneName")
    protected String timeZoneName;
    // No element name given, so it maps to the element "isActive", unlike its capitalized
    // neighbours.
    protected Boolean isActive;
    @XmlElement(name = "ParentIDMap")
    protected ParentIDMap parentIDMap;
    @XmlElement(name = "ParentName")
    protected String parentName;
    // BigInteger allows integers of any size; null means absent.
    @XmlElement(name = "DataSourceType")
    protected BigInteger dataSourceType;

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
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the timeZoneName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimeZoneName() {
        return timeZoneName;
    }

    /**
     * Sets the value of the timeZoneName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimeZoneName(String value) {
        this.timeZoneName = value;
    }

    /**
     * Gets the value of the isActive property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsActive() {
        // Returns a Boolean object, so callers must handle null before unboxing.
        return isActive;
    }

    /**
     * Sets the value of the isActive property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsActive(Boolean value) {
        this.isActive = value;
    }

    /**
     * Gets the value of the parentIDMap property.
     * 
     * @return
     *     possible object is
     *     {@link ParentIDMap }
     *     
     */
    public ParentIDMap getParentIDMap() {
        return parentIDMap;
    }

    /**
     * Sets the value of the parentIDMap property.
     * 
     * @param value
     *     allowed object is
     *     {@link ParentIDMap }
     *     
     */
    public void setParentIDMap(ParentIDMap value) {
        this.parentIDMap = value;
    }

    /**
     * Gets the value of the parentName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParentName() {
        return parentName;
    }

    /**
     * Sets the value of the parentName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParentName(String value) {
        this.parentName = value;
    }

    /**
     * Gets the value of the dataSourceType property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getDataSourceType() {
        return dataSourceType;
    }

    /**
     * Sets the value of the dataSourceType property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setDataSourceType(BigInteger value) {
        this.dataSourceType = value;
    }

}
