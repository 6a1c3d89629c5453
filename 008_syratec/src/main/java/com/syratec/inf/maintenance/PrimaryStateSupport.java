/*
 * Base of the primary-side states that stores the context given at construction and reports
 * isPrimary as true. For every subclass it handles MGR_SHUTDOWN_REQ by cancelling all scheduled
 * events, disconnecting the peer and returning to PrimaryInitState. Every other event goes to the
 * generic base.
 */
package com.syratec.inf.maintenance;

public abstract class PrimaryStateSupport extends SwitchoverManagerStateSupport {

    private final PrimarySwitchoverContext maintCtx;

    protected PrimaryStateSupport(PrimarySwitchoverContext ctx) {
        this.maintCtx = ctx;
    }

    @Override
    public boolean isPrimary() {
        return true;
    }

    @Override
    public SwitchoverManagerState onEvent(SwitchoverManagerEvent event, Object data) {
        switch (event) {
            case MGR_SHUTDOWN_REQ:
                context().cancelAllEvents();
                context().disconnectFromPeer();
                return new PrimaryInitState(this.context());
            default:
                return super.onEvent(event, data);
        }
    }

    @Override
    public PrimarySwitchoverContext context() {
        return maintCtx;
    }
}
