package com.syratec.verint.asi.xsd;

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
 *         &lt;element ref="{}ExternalEmpIdent" minOccurs="0"/>
 *         &lt;element ref="{}ExtensionIdent" minOccurs="0"/>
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
    "externalEmpIdent",
    "extensionIdent"
})
@XmlRootElement(name = "EmployeeDataSourceInfo")
public class EmployeeDataSourceInfo {

    // Both identifiers are optional, so an entry may carry neither of them.
    @XmlElement(name = "ExternalEmpIdent")
    protected String externalEmpIdent;
    @XmlElement(name = "ExtensionIdent")
    protected String extensionIdent;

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

}
