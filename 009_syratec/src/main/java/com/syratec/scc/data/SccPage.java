package com.syratec.scc.data;

/**
 * The pages of the SCC web application a client can ask it to show.
 */
public enum SccPage {
    /**
     * The only page defined; a show page request names one of these.
     */
    SUPERVISOR
}
