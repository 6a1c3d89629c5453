package com.syratec.cc.ui.agent.liveperson.agentapi.api;

/**
 * Chat's state
 */
public enum LivePersonChatState {

    /**
     * Chat is waiting
     */
    WAITING( "waiting" ),

    /**
     * Chat in progress
     */
    CHATTING( "chatting" ),

    /**
     * Chat was ended 
     */
    ENDED( "ended" ),

    /**
     * Chat was transferred to another agent
     */
    TRANSFERED( "transfered" );

    /**
     * Represents value in REST service responses
     */
    private final String restValue;

    private LivePersonChatState( String restValue ) {
        this.restValue = restValue;
    }

    public String getRestValue() {
        return restValue;
    }

    /**
     * Convert REST value to LivePersonChatState
     * @param text - REST value
     * @return matching state or null
     */
    public static LivePersonChatState fromString( String text ) {
        // Matching ignores case. A null or unrecognised state returns null, so callers must handle
        // a missing state. The wire spelling "transfered" must be kept as written.
        if ( text != null ) {
            for ( LivePersonChatState i : LivePersonChatState.values() ) {
                if ( text.equalsIgnoreCase( i.restValue ) ) {
                    return i;
                }
            }
        }
        return null;
    }
}
