/*
 * Event for a call starting, with JSON type name activityStarted; it adds no fields.
 */
package com.syratec.sbcmonitor.events;

public class CallStartedEvent extends BaseStationEvent {

    public CallStartedEvent(String gcid, String callerHost) {
        super(gcid, callerHost);
    }
}
