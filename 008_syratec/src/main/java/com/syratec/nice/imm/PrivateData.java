/*
 * Binds a PrivateData element with JAXB field access, so the fields themselves, not the accessors,
 * are read and written.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for PrivateData complex type: a named, base64 encoded value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PrivateData", propOrder = {"data"})
public class PrivateData {

    @XmlValue
    protected byte[] data;
    @XmlAttribute(name = "name", required = true)
    protected String name;

    public byte[] getData() {
        return data;
    }

    // Stores the caller's array itself, so later changes to that array show through this object.
    public void setData(byte[] value) {
        this.data = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
