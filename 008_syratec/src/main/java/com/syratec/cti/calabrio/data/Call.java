/*
 * A call's session, ID, type and its from and to devices.
 */
package com.syratec.cti.calabrio.data;

public interface Call {
    String getSessionId();

    long getCallId();

    CallType getCallType();

    Device getFrom();

    Device getTo();
}
