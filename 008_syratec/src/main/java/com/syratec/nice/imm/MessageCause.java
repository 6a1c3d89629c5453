/*
 * Lists the causes a message can report. The XML text is the constant name, and fromValue throws
 * for an unknown or null string.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MessageCause")
@XmlEnum
public enum MessageCause {
    DIALING,
    RINGING,
    CONNECTED,
    HOLD,
    REDIRECTION,
    CONFERENCE,
    QUEUED,
    UNKNOWN;

    public String value() {
        return name();
    }

    public static MessageCause fromValue(String v) {
        return valueOf(v);
    }

}
