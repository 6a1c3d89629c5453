/*
 * A response carrying no value; dispatch passes it to the handler overload for this type.
 */
package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * SCC has logged the user out.
 */
public class SccLogoutResponse extends SccResponse<Void> {

    public SccLogoutResponse() {
        super(null);
    }

    @Override
    public void dispatch(SccResponseHandler handler) {
        handler.handle(this);
    }
}
