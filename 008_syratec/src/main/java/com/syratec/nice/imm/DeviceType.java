/*
 * Lists device kinds for XML binding, each written as its exact constant name.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DeviceType.
 * 
 */
@XmlType(name = "DeviceType")
@XmlEnum
public enum DeviceType {

    UNKNOWN,
    EXTERNAL,
    GENARAL_INTERNAL,
    STATION,
    IVR,
    QUEUE,
    GETAWAY,
    CONFERENCEBRIDGE,
    OPERATOR,
    MOBILE;

    public String value() {
        return name();
    }

    /**
     * Input must match a constant exactly, e.g. "IVR"; other strings throw
     * IllegalArgumentException.
     */
    public static DeviceType fromValue(String v) {
        return valueOf(v);
    }

}
