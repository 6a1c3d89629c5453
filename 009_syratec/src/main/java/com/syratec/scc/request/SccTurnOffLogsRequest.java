package com.syratec.scc.request;

/**
 * Turns the JavaScript console logs of the SCC page off.
 */
public class SccTurnOffLogsRequest extends SccRequest<SccTurnOffLogsRequestValue> {

    public SccTurnOffLogsRequest(SccTurnOffLogsRequestValue value) {
        // The type name "turnOffLogs"; its value carries nothing.
        super("turnOffLogs", value);
    }
}
