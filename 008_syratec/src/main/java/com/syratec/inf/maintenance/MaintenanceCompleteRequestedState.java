/*
 * Maintenance-side switchover state for stage 4; it adds no event handling, so events go to
 * MaintenanceSwitchoverState.
 */
package com.syratec.inf.maintenance;

public class MaintenanceCompleteRequestedState extends MaintenanceSwitchoverState {
    
    public MaintenanceCompleteRequestedState(MaintenanceSwitchoverContext ctx) {
        super(ctx);
    }

    @Override
    public int getStage() {
        return 4;
    }

    @Override
    public String toString() {
        return "MAINT_COMPLETE_REQUESTED";
    }

    
}
