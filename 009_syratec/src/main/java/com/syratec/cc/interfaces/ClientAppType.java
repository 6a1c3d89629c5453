package com.syratec.cc.interfaces;

/**
 * Which kind of client application (Java desktop, web) users of a domain may run.
 */
public enum ClientAppType {
    NONE,
    JAVA,
    WEB,
    BOTH;

    /**
     * True for JAVA and BOTH; NONE and WEB allow no Java client.
     */
    public boolean containsJava() {
        return this == JAVA || this == BOTH;
    }
}
