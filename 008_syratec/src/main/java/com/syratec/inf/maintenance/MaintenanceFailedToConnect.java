/*
 * Init state reached after a failed connection; it reports the FAILED stage but inherits the init
 * handling, so another SELF_UP retries the connection.
 */
package com.syratec.inf.maintenance;

public class MaintenanceFailedToConnect extends MaintenanceInitState {

  public MaintenanceFailedToConnect(MaintenanceSwitchoverContext ctx) {
    super(ctx);
  }

  @Override
  public String toString() {
    return "MAINTENANCE_FAILED_TO_CONNECT";
  }

  @Override
  public int getStage() {
    return MaintenanceStage.FAILED;
  }
}
