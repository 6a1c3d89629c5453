/*
 * Lists agent states for XML binding, where each constant's XML text equals its Java name.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AgentStatusType.
 * 
 */
@XmlType(name = "AgentStatusType")
@XmlEnum
public enum AgentStatusType {

    UNKNOWN,
    LOGIN,
    LOGOUT,
    NOTREADY,
    READY,
    TALKING,
    WORKNOTREADY,
    WORKREADY;

    public String value() {
        return name();
    }

    /**
     * Case-sensitive; an unmatched string throws IllegalArgumentException.
     */
    public static AgentStatusType fromValue(String v) {
        return valueOf(v);
    }

}
