/*
 * Maintenance host state after connecting to a primary, at stage 1. Losing or resetting the peer
 * disconnects, notifies listeners and returns to the init state. A switchover request blocks local
 * distributed invocations, tells the primary that maintenance is ready, and moves to the starting
 * state. Other events go to the shared handler.
 */
package com.syratec.inf.maintenance;

public class MaintenanceConnectedState extends MaintenanceStateSupport {

    public MaintenanceConnectedState(MaintenanceSwitchoverContext ctx) {
        super(ctx);
    }

    @Override
    public SwitchoverManagerState onEvent(SwitchoverManagerEvent event, Object data) {
        switch (event) {
            case PEER_DOWN:
            case PEER_RESET:
                context().disconnectFromPeer();
                context().getNotifier().onMaintenanceHostDisonnected(null);
                return new MaintenanceInitState(context());
            case SWITCHOVER_MAINTENANCE_REQ:{
                // Records whether blocking succeeded, so the error path unblocks only when it
                // blocked.
                boolean blocked = false;
                try{
                    context().getDisrtibutedServicesMgr().blockInvocations();
                    blocked = true;
                    context().getPrimaryHost().maintenanceReadyToSwitchover();
                }catch(Exception e){
                    processStartError(blocked);
                    return new MaintenanceFailedToStart(context());
                 }

                 return new MaintenanceSwitchoverStartingState(context());
            }
        }
        return super.onEvent(event, data);
    }

    /**
     * Unblock and reset failures are only logged, so the disconnect and the notification still
     * run.
     */
    private void processStartError(boolean blocked){
        if(blocked)
            try{context().getDisrtibutedServicesMgr().unblockInvocations();}catch(Exception ee){log.error("!!! unblock failed. report ASAP. !!!", ee);}
        try{ context().reset();}catch(Exception ee){log.error("reset failed", ee);}
        context().disconnectFromPeer();
        context().getNotifier().onMaintenanceHostDisonnected(null);
    }
    @Override
    public String toString() {
        return "MAINT_CONNECTED_STATE";
    }

    @Override
    public int getStage() {
        return 1;
    }
}
