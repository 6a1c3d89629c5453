/*
 * Event for a call ending, with JSON type name activityStopped; it adds no fields.
 */
package com.syratec.sbcmonitor.events;

public class CallEndedEvent extends BaseStationEvent {

    public CallEndedEvent(String gcid, String callerHost) {
        super(gcid, callerHost);
    }
}
