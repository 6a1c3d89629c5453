/*
 * Two-value device presence state for XML binding, written and read as the constant's name.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DevicePresenceType.
 * 
 */
@XmlType(name = "DevicePresenceType")
@XmlEnum
public enum DevicePresenceType {

    INSERVICE,
    OFFSERVICE;

    public String value() {
        return name();
    }

    /**
     * Matching is exact, so lowercase input such as "inservice" fails.
     */
    public static DevicePresenceType fromValue(String v) {
        return valueOf(v);
    }

}
