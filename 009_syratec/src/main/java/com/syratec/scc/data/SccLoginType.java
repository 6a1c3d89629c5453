package com.syratec.scc.data;

/**
 * The role a client logs in to SCC (the text interactions web application) with.
 */
public enum SccLoginType {
    /**
     * The only role defined; the login request value carries one of these.
     */
    SUPERVISOR
}
