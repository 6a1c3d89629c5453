package com.syratec.telecom;

import java.io.Serializable;

/**
 * What the telephony layer knows of a call: the dial event code of its dial (see DialEvent), its
 * call id and event id, the SIP code it ended with, and where it came from.
 */
public class CallData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The dial event code (0 and up connected, negative failed). */
    public int iVal;

    private String callID;
    private String eventId;
    private String region;
    private boolean newPlatform;
    /**
     * -1 means no SIP code; toString leaves it out then.
     */
    private int sipCode = -1;
    private String gcid;
    private String remoteAddress;

    public CallData() {
    }

    /**
     * Only the dial event; ids, region and SIP code stay unset.
     */
    public CallData(int dialEvent) {
        this.iVal = dialEvent;
    }

    /**
     * SIP code, gcid and remote address are set afterwards through their setters.
     */
    public CallData(boolean newPlatform, int dialEvent, String callID, String eventId, String region) {
        this.newPlatform = newPlatform;
        this.iVal = dialEvent;
        this.callID = callID;
        this.eventId = eventId;
        this.region = region;
    }

    public int getDialEvent() {
        return iVal;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getEventId() {
        return eventId;
    }

    public String getRegion() {
        return region;
    }

    /** True for a call of the media control layer (MCL) platform. */
    public boolean isNewPlatform() {
        return newPlatform;
    }

    public int getSipCode() {
        return sipCode;
    }

    public void setSipCode(int sipCode) {
        this.sipCode = sipCode;
    }

    public String getGcid() {
        return gcid;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    @Override
    public String toString() {
        // Shows only event, call id, event id and a known SIP code.
        return "CallData[event=" + DialEvent.eventToStr(iVal) + ", callID=" + callID + ", eventId=" + eventId
                + (sipCode >= 0 ? ", sipCode=" + sipCode : "") + "]";
    }
}
