/*
 * Lists call kinds bound to XML by constant name; value() and fromValue() round-trip that name.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CallType.
 * 
 */
@XmlType(name = "CallType")
@XmlEnum
public enum CallType {

    NORMALCALL,
    PRIVATECALL,
    SERVICEREQUEST;

    public String value() {
        return name();
    }

    /**
     * Null throws NullPointerException.
     */
    public static CallType fromValue(String v) {
        return valueOf(v);
    }

}
