package com.syratec.scc.request;

/**
 * The value of a request to turn the page's logs off (carries nothing).
 */
public class SccTurnOffLogsRequestValue {

    /**
     * Holds no fields; turning logs off needs no data.
     */
    public SccTurnOffLogsRequestValue() {
    }
}
