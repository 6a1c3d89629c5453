/*
 * A notification with no value: dispatch calls the handler overload for this type, so no casting
 * is needed.
 */
package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * SCC can accept a new interaction.
 */
public class SccCanAcceptItemNotification extends SccResponse<Void> {

    public SccCanAcceptItemNotification() {
        super(null);
    }

    @Override
    public void dispatch(SccResponseHandler handler) {
        handler.handle(this);
    }
}
