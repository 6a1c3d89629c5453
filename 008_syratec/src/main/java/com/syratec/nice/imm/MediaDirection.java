/*
 * Maps the three media directions to and from their XML strings, storing each constant's wire text
 * in a field so that NONE can be written as lowercase "none".
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MediaDirection")
@XmlEnum
public enum MediaDirection {
    RX("RX"),
    TX("TX"),
    @XmlEnumValue("none")
    NONE("none");
    private final String value;

    MediaDirection(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "rx" or null reaches the throw.
     */
    public static MediaDirection fromValue(String v) {
        for (MediaDirection c: MediaDirection.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
