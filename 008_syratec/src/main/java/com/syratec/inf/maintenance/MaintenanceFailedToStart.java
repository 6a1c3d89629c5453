/*
 * Init state reached after a failed switchover start; unlike MaintenanceFailedToConnect, it keeps
 * the inherited IDLE stage.
 */
package com.syratec.inf.maintenance;

public class MaintenanceFailedToStart extends MaintenanceInitState {

  public MaintenanceFailedToStart(MaintenanceSwitchoverContext ctx) {
    super(ctx);
  }


  @Override
  public String toString() {
    return "MAINTENANCE_FAILED_TO_START";
  }
  
}
