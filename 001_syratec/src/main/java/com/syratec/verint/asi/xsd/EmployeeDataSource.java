package com.syratec.verint.asi.xsd;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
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
 *         &lt;element ref="{}DataSourceName" minOccurs="0"/>
 *         &lt;element ref="{}ExternalEmpIdent" minOccurs="0"/>
 *         &lt;element ref="{}ExtensionIdent" minOccurs="0"/>
 *         &lt;element ref="{}IDMap" minOccurs="0"/>
 *         &lt;element ref="{}StatusCode" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="snapshot" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dataSourceName",
    "externalEmpIdent",
    "extensionIdent",
    "idMap",
    "statusCode"
})
@XmlRootElement(name = "EmployeeDataSource")
public class EmployeeDataSource {

    @XmlElement(name = "DataSourceName")
    protected String dataSourceName;
    @XmlElement(name = "ExternalEmpIdent")
    protected String externalEmpIdent;
    @XmlElement(name = "ExtensionIdent")
    protected String extensionIdent;
    // IDMap appears here as a single optional element. Its position in propOrder (fourth) sets its
    // position when the element is written out.
    @XmlElement(name = "IDMap")
    protected IDMap idMap;
    @XmlElement(name = "StatusCode")
    protected String statusCode;
    // snapshot is an XML attribute, not an element, so it is not listed in propOrder. It is typed
    // anySimpleType, so it is held as an unparsed String.
    @XmlAttribute(name = "snapshot")
    @XmlSchemaType(name = "anySimpleType")
    protected String snapshot;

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
     * Gets the value of the externalEmpIdent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExternalEmpIdent() {
        return externalEmpIdent;
    }

    /**
     * Sets the value of the externalEmpIdent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExternalEmpIdent(String value) {
        this.externalEmpIdent = value;
    }

    /**
     * Gets the value of the extensionIdent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExtensionIdent() {
        return extensionIdent;
    }

    /**
     * Sets the value of the extensionIdent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExtensionIdent(String value) {
        this.extensionIdent = value;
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
     * Gets the value of the statusCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Sets the value of the statusCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatusCode(String value) {
        this.statusCode = value;
    }

    /**
     * Gets the value of the snapshot property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSnapshot() {
        return snapshot;
    }

    /**
     * Sets the value of the snapshot property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSnapshot(String value) {
        this.snapshot = value;
    }

}
