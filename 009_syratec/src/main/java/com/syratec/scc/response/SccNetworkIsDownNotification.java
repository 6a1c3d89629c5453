package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * SCC's connection to its servers is down.
 */
public class SccNetworkIsDownNotification extends SccResponse<Void> {

    public SccNetworkIsDownNotification() {
        // Carries no value; getValue returns null.
        super(null);
    }

    @Override
    public void dispatch(SccResponseHandler handler) {
        handler.handle(this);
    }
}
