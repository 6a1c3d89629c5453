/*
 * Registration event that adds a map of session descriptions keyed by string. Unknown JSON
 * properties are ignored when the event is read.
 */
package com.syratec.sbcmonitor.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StationRegisteredEvent extends BaseStationEvent {

    @Getter
    private final Map<String, SipRecSessionDescription> sessions;

    public StationRegisteredEvent(String gcid, String callerHost,
    							  Map<String, SipRecSessionDescription> sessions)
    {
        super(gcid, callerHost);
        // The map is stored as given and not copied, so later changes by the caller show through
        // the getter.
        this.sessions = sessions;
    }

    /**
     * Prints gcid, host and sessions but leaves out version; gcid "g1" and host "h" give
     * "StationRegisteredEvent gcid=g1, sbcHost=h, [sessions={...}]", and a null map prints as
     * null.
     */
    @Override
    public String toString()
    {
    	StringBuilder builder = new StringBuilder();
    	
    	builder
    		.append("StationRegisteredEvent gcid=").append(getGcid())
    		.append(", sbcHost=").append(getCallerHost())
    		.append(", [sessions=").append(sessions).append("]");
    	
    	return builder.toString();
    }
}
