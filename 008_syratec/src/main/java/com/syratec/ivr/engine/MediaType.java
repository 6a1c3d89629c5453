package com.syratec.ivr.engine;

/**
 * The channel an IVR session runs on: a phone call, a visual IVR page in a browser, or one of the
 * text channels.
 */
public enum MediaType {
    VOICE("Voice"),
    VISUAL("Visual IVR"),
    CHAT("Chat"),
    EMAIL("Email"),
    SMS("SMS"),
    CHAT_ONLINE_THIRD_PARTY("Third-party online chat"),
    EMAIL_OFFLINE_THIRD_PARTY("Third-party offline email"),
    CASE("Case"),
    ;

    /**
     * A display label, apart from the inherited name(), which still returns the constant, such as
     * CHAT_ONLINE_THIRD_PARTY.
     */
    private final String name;

    MediaType(String name) {
        this.name = name;
    }

    /**
     * The name shown to users.
     */
    public String getName() {
        return name;
    }
}
