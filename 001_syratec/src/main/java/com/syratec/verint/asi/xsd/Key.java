package com.syratec.verint.asi.xsd;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * This object represents a name and value key pair.
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"name", "nameQualifier", "value", "idMap"})
@XmlRootElement(name = "key")
public class Key {

    /**
     * Specifies a key element's name.
     */
    @XmlElement(required = true)
    protected String name;

    /**
     * Specifies a key element's name qualifier.
     */
    protected String nameQualifier;

    /**
     * Specifies a key element's value.
     */
    protected String value;

    /**
     * Specifies the unique ID marker for the key.
     */
    @XmlElement(name = "IDMap")
    protected IDMap idMap;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        // The name element has no explicit name, so it uses the lowercase field name, unlike
        // IDMap.
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        // Null leaves out the required name element.
        name = value;
    }

    /**
     * Gets the value of the nameQualifier property.
     *
     * @return possible object is {@link String }
     */
    public String getNameQualifier() {
        // Null when the nameQualifier element was absent.
        return nameQualifier;
    }

    /**
     * Sets the value of the nameQualifier property.
     *
     * @param value allowed object is {@link String }
     */
    public void setNameQualifier(String value) {
        // Null omits the nameQualifier element.
        nameQualifier = value;
    }

    /**
     * Gets the value of the value property.
     *
     * @return possible object is {@link String }
     */
    public String getValue() {
        // Null when the value element was absent.
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is {@link String }
     */
    public void setValue(String value) {
        // Written as this.value because the parameter shadows the field of the same name.
        this.value = value;
    }

    /**
     * Gets the value of the idMap property.
     *
     * @return possible object is {@link IDMap }
     */
    public IDMap getIDMap() {
        // Null when the key carries no IDMap element.
        return idMap;
    }

    /**
     * Sets the value of the idMap property.
     *
     * @param value allowed object is {@link IDMap }
     */
    public void setIDMap(IDMap value) {
        // Null omits the IDMap element.
        idMap = value;
    }

}
