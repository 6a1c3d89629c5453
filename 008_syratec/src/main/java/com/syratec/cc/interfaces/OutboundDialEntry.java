/*
 * Extends a list entry with an int GMT offset and a time zone name; the number-only constructor
 * passes the number to PDListEntryValue.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

public class OutboundDialEntry extends PDListEntryValue implements Serializable {
    protected int gmtOffset;
    protected String timeZone;

    public OutboundDialEntry() {
    }

    public OutboundDialEntry(String number) {
        super(number);
    }

    public int getGmtOffset() {
        return gmtOffset;
    }

    public void setGmtOffset(int gmtOffset) {
        this.gmtOffset = gmtOffset;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Wraps the parent's text in braces and appends both fields; an unset entry ends with
     * gmtOffset=0 timeZone=null.
     */
    @Override
    public String toString() {
        return "{" + super.toString() + " gmtOffset=" + gmtOffset + " timeZone=" + timeZone + "}";
    }
}
