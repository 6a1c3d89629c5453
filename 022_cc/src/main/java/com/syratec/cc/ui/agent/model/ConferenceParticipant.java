package com.syratec.cc.ui.agent.model;

/** A party added to the agent's call (a consultation or a conference). */
public interface ConferenceParticipant {

    /**
     * The call data kept for this party.
     */
    CallData getCallData();
}
