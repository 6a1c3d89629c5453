/*
 * A response with no value; dispatch passes it to the handler method that takes this type.
 */
package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * SCC has logged the user in.
 */
public class SccLoginResponse extends SccResponse<Void> {

    public SccLoginResponse() {
        super(null);
    }

    @Override
    public void dispatch(SccResponseHandler handler) {
        handler.handle(this);
    }
}
