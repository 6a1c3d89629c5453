/*
 * Holds one call-state message as a set of optional event parts, each a nullable field that JAXB
 * reads and writes directly. The getters and setters only pass those references through, and
 * nothing here checks how many parts are set at once.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Elements are written in propOrder sequence, and every mapped field must appear in that list, or
 * JAXB rejects the class when its context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Message", propOrder = {"initiated", "provisional", "started", "retrieved", "hold", "redirection",
        "ended", "callInfo", "failure"})
public class Message {
    protected Initiated initiated;
    protected Provisional provisional;
    protected Started started;
    protected Retrieved retrieved;
    protected Hold hold;
    protected Redirection redirection;
    protected Ended ended;
	
    // Call information is not one of the event parts, but it is still written in propOrder
    // position, after ended and before failure.
    protected CallInfo callInfo;
	
    // Left null unless a caller sets it, and an unset field is omitted from the marshalled output.
    protected Failure failure;

    public Initiated getInitiated() {
        return initiated;
    }

    public void setInitiated(Initiated value) {
        this.initiated = value;
    }

    public Provisional getProvisional() {
        return provisional;
    }

    public void setProvisional(Provisional value) {
        this.provisional = value;
    }

    public Started getStarted() {
        return started;
    }

    public void setStarted(Started value) {
        this.started = value;
    }

    public Retrieved getRetrieved() {
        return retrieved;
    }

    public void setRetrieved(Retrieved value) {
        this.retrieved = value;
    }

    public Hold getHold() {
        return hold;
    }

    public void setHold(Hold value) {
        this.hold = value;
    }

    public Redirection getRedirection() {
        return redirection;
    }

    public void setRedirection(Redirection value) {
        this.redirection = value;
    }

    public Ended getEnded() {
        return ended;
    }

    public void setEnded(Ended value) {
        this.ended = value;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public void setCallInfo(CallInfo value) {
        this.callInfo = value;
    }

    public Failure getFailure() {
        return failure;
    }

    public void setFailure(Failure value) {
        this.failure = value;
    }
}
