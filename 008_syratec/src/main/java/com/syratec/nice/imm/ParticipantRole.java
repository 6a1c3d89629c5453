/*
 * Lists the roles a participant can take in a call. The XML text is the constant name, and
 * fromValue accepts only exact names and throws for anything else.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ParticipantRole")
@XmlEnum
public enum ParticipantRole {

    UNKNOWN,
    CALLER,
    CALLED,
    HOLD,
    ADDED,
    LAST_REDIRECTING,
    REDIRECTING,
    CONFERENCING,
    QUEING,
    REDIRECTED;


    public String value() {
        return name();
    }

    public static ParticipantRole fromValue(String v) {
        return valueOf(v);
    }

}
