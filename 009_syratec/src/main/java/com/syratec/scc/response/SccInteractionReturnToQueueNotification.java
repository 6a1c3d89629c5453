/*
 * A notification carrying no value, whose dispatch picks the handler overload taking this type, so
 * handlers need no type checks.
 */
package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * An interaction went back to its queue.
 */
public class SccInteractionReturnToQueueNotification extends SccResponse<Void> {

    public SccInteractionReturnToQueueNotification() {
        super(null);
    }

    @Override
    public void dispatch(SccResponseHandler handler) {
        handler.handle(this);
    }
}
