package com.syratec.cc.ui.agent.liveperson.agentapi.api;

/**
 * Chat messages source correspond to message's author
 *
 */
public enum LivePersonChatMessageSource {

    /**
     * System message
     */
    SYSTEM( "system" ),

    /**
     * Message from agent 
     */
    AGENT( "agent" ),

    /**
     * Message from visitor
     */
    VISITOR( "visitor" );

    /**
     * Represents value in REST service responses
     */
    private final String restValue;

    private LivePersonChatMessageSource( String restValue ) {
        this.restValue = restValue;
    }

    public String getRestValue() {
        return restValue;
    }

    /**
     * Convert REST value to LivePersonChatMessageSource
     * 
     * @param text - REST value
     * @return matching source or null
     */
    public static LivePersonChatMessageSource fromString( String text ) {
        // Matching ignores case, so "Agent" and "AGENT" both map to AGENT. A null or unknown value
        // returns null.
        if ( text != null ) {
            for ( LivePersonChatMessageSource i : LivePersonChatMessageSource.values() ) {
                if ( text.equalsIgnoreCase( i.restValue ) ) {
                    return i;
                }
            }
        }
        return null;
    }
}
