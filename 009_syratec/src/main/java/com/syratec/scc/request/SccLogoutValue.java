package com.syratec.scc.request;

/**
 * The value of a logout request (carries nothing).
 */
public class SccLogoutValue {

    /**
     * Holds no fields, so every instance is alike.
     */
    public SccLogoutValue() {
    }
}
