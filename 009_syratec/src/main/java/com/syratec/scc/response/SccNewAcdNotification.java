package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * A new interaction came from the ACD.
 */
public class SccNewAcdNotification extends SccResponse<Void> {

    public SccNewAcdNotification() {
        // Carries no value; getValue returns null.
        super(null);
    }

    @Override
    public void dispatch(SccResponseHandler handler) {
        handler.handle(this);
    }
}
