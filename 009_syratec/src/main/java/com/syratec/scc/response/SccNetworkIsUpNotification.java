package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * SCC's connection to its servers is up.
 */
public class SccNetworkIsUpNotification extends SccResponse<Void> {

    public SccNetworkIsUpNotification() {
        // Carries no value; getValue returns null.
        super(null);
    }

    @Override
    public void dispatch(SccResponseHandler handler) {
        handler.handle(this);
    }
}
