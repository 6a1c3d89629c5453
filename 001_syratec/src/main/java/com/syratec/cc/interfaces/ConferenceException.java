/*
 * A checked exception for a failed attempt to leave a conference, created only through static
 * factories. Each factory pairs a FailReason with optional details keyed by Params. The exception
 * message joins the reason's fixed text with the parameter map.
 */
package com.syratec.cc.interfaces;

import java.util.EnumMap;
import java.util.Map;

public class ConferenceException extends Exception {
    
    public enum FailReason {
        TOO_MANY_PARTICIPANTS("Cannot leave conference, too many participants"), 
        NOT_CONNECTED("Active call isn't connected"), 
        NO_PARTICIPANTS("Active call has no conference participants"), 
        NO_AGENT_PARTICIPANTS("Active call has no agent conference participants"), 
        INTERNAL_ERROR("Internal error.");
        
        private final String msg;
        FailReason(String msg) {
            this.msg = msg;
        }
    }

    public enum Params {
        NUM_PARTICIPANTS, CALL_STATE
    }
    
    private final FailReason reason;
    private final EnumMap<Params, String> params;

    /**
     * Private, so each reason is built with its matching parameter; a null map prints as "null" in
     * the message.
     */
    private ConferenceException(FailReason reason, EnumMap<Params, String> params) {
        super(reason.msg + " parms =" + params);
        
        this.reason = reason;
        this.params = params;
    }

    public FailReason getReason() {
        return reason;
    }

    /**
     * Returns the stored map itself, or null for the three reasons that carry no parameters.
     */
    public Map<Params, String> getParams() {
        return params;
    }

    /**
     * Records the participant count as a decimal string under NUM_PARTICIPANTS.
     */
    public static ConferenceException cannotLeaveConferenceToManyParts(int numParticimants) {
        EnumMap<Params, String> params = new EnumMap<>(Params.class);
        params.put(Params.NUM_PARTICIPANTS, Integer.toString(numParticimants));
        
        return new ConferenceException(FailReason.TOO_MANY_PARTICIPANTS, params);
    }
    
    /**
     * Stores the call state string under CALL_STATE exactly as given.
     */
    public static ConferenceException cannotLeaveConferenceNotConnected(String state) {
        EnumMap<Params, String> params = new EnumMap<>(Params.class);
        params.put(Params.CALL_STATE, state);
        
        return new ConferenceException(FailReason.NOT_CONNECTED, params);
    }

    public static ConferenceException cannotLeaveConferenceNoParticipants() {        
        return new ConferenceException(FailReason.NO_PARTICIPANTS, null);
    }
    
    public static ConferenceException cannotLeaveConferenceNoAgentParticipants() {        
        return new ConferenceException(FailReason.NO_AGENT_PARTICIPANTS, null);
    }

    public static ConferenceException cannotLeaveConferenceInternalError() {        
        return new ConferenceException(FailReason.INTERNAL_ERROR, null);
    }
}
