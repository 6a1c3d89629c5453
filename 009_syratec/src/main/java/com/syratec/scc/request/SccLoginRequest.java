package com.syratec.scc.request;

/**
 * Logs the user in to SCC.
 */
public class SccLoginRequest extends SccRequest<SccLoginRequestValue> {

    public SccLoginRequest(SccLoginRequestValue value) {
        // The type name "login" identifies this request; getType returns it.
        super("login", value);
    }
}
