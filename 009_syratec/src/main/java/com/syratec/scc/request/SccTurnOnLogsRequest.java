package com.syratec.scc.request;

/**
 * Turns the JavaScript console logs of the SCC page on.
 */
public class SccTurnOnLogsRequest extends SccRequest<SccTurnOnLogsRequestValue> {

    public SccTurnOnLogsRequest(SccTurnOnLogsRequestValue value) {
        // The type name "turnOnLogs"; its value carries nothing.
        super("turnOnLogs", value);
    }
}
