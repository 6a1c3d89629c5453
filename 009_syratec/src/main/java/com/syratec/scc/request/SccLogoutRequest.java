package com.syratec.scc.request;

/**
 * Logs the user out of SCC.
 */
public class SccLogoutRequest extends SccRequest<SccLogoutValue> {

    public SccLogoutRequest(SccLogoutValue value) {
        // The type name "logout"; its value carries nothing.
        super("logout", value);
    }
}
