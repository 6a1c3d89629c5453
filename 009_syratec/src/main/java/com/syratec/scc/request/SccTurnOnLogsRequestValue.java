package com.syratec.scc.request;

/**
 * The value of a request to turn the page's logs on (carries nothing).
 */
public class SccTurnOnLogsRequestValue {

    /**
     * Holds no fields; turning logs on needs no data.
     */
    public SccTurnOnLogsRequestValue() {
    }
}
