package com.syratec.cc.ui.agent.liveperson.agentapi.api;

/**
 * Typing status of chat's participant (agent or visitor) 
 */
public enum LivePersonChatTypingStatus {

    /**
     * Participant is typing 
     */
    TYPING( "typing" ),

    /**
     * Participant is NOT typing 
     */
    NOT_TYPING( "not-typing" ),

    /**
     * Unknown state
     */
    UNKNOWN( "unknown" );

    /**
     * Represents value in REST service responses
     */
    private final String restValue;

    private LivePersonChatTypingStatus( String restValue ) {
        this.restValue = restValue;
    }

    public String getRestValue() {
        return restValue;
    }

    /**
     * Convert REST value to LivePersonChatTypingStatus
     */
    public static LivePersonChatTypingStatus fromString( String text ) {
        // Matching ignores case. Null or unknown text returns null rather than UNKNOWN, so callers
        // must map null themselves.
        if ( text != null ) {
            for ( LivePersonChatTypingStatus i : LivePersonChatTypingStatus.values() ) {
                if ( text.equalsIgnoreCase( i.restValue ) ) {
                    return i;
                }
            }
        }
        return null;
    }
}
