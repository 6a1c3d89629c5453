package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * SCC has sent the totals of the active interactions: its supervisor view is ready.
 */
public class SccActiveInteractionsTotalsResponse extends SccResponse<Void> {

    public SccActiveInteractionsTotalsResponse() {
        // Carries no value, so getValue returns null for this response.
        super(null);
    }

    @Override
    public void dispatch(SccResponseHandler handler) {
        handler.handle(this);
    }
}
