/*
 * A notification with no value; dispatch hands it to the handler method that takes this type.
 */
package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * SCC asks for the user's attention.
 */
public class SccFlashNotification extends SccResponse<Void> {

    public SccFlashNotification() {
        super(null);
    }

    @Override
    public void dispatch(SccResponseHandler handler) {
        handler.handle(this);
    }
}
