package com.syratec.cc.conf.auth;

/**
 * Kinds of authentication an auth profile configures. UNKNOWN marks a stored configuration that
 * could not be read.
 */
public enum AuthType {
    BASIC,
    OAUTH2,
    /**
     * Among the shown configurations, only UnknownAuthCfg reports this.
     */
    UNKNOWN
}
