package com.syratec.cc.ui.agent.liveperson.agentapi.api;

/**
 * Represents text type in chat messages 
 */
public enum LivePersonChatTextType {

    /**
     * Plain text 
     */
    PLAIN( "plain" ),

    /**
     * Text with HTML markup
     */
    HTML( "html" );

    /**
     * Represents value in REST service responses
     */
    private final String restValue;

    /**
     * This enum has no fromString, so its REST values are only produced here, never parsed.
     */
    private LivePersonChatTextType( String restValue ) {
        this.restValue = restValue;
    }

    public String getRestValue() {
        return restValue;
    }
}
