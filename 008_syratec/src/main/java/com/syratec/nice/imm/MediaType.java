/*
 * Binds the XML MediaType enumeration with JAXB; each constant's XML text is its own name.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MediaType.
 */
@XmlType(name = "MediaType")
@XmlEnum
public enum MediaType {

    AUDIO,
    VIDEO;

    public String value() {
        return name();
    }

    /**
     * Unknown text throws IllegalArgumentException.
     */
    public static MediaType fromValue(String v) {
        return valueOf(v);
    }
}
