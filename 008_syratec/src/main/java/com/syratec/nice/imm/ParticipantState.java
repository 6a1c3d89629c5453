/*
 * Lists participant call states. Each is serialized as its constant name, and fromValue throws for
 * an unmatched or null string.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ParticipantState")
@XmlEnum
public enum ParticipantState {
    UNKNOWN,
    INITIATED,
    PROVISIONAL,
    CONNECTED,
    HELD,
    FAILURE,
    IDLE;

    public String value() {
        return name();
    }

    public static ParticipantState fromValue(String v) {
        return valueOf(v);
    }

}
