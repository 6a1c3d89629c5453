/*
 * Maintenance state after a switchover has been scheduled, reported as SCHEDULED. Losing or
 * resetting the peer unblocks invocations, disconnects and moves to MaintenanceFailedToStart.
 * SWITCHOVER_STARTED completes the transfer before unblocking invocations, then moves to
 * MaintenanceSwitchoverState.
 */
package com.syratec.inf.maintenance;

public class MaintenanceSwitchoverStartingState extends
    MaintenanceStateSupport {

  protected MaintenanceSwitchoverStartingState(
      MaintenanceSwitchoverContext ctx) {
    super(ctx);
  }

  @Override
  public SwitchoverManagerState onEvent(SwitchoverManagerEvent event,
      Object data) {
    switch (event) {
    case PEER_DOWN:
    case PEER_RESET:
      // Invocations are unblocked before the disconnect, so none stay blocked once the switchover
      // is abandoned.
      context().getDisrtibutedServicesMgr().unblockInvocations();
      context().disconnectFromPeer();
      context().getNotifier().onMaintenanceHostDisonnected(null);
      return new MaintenanceFailedToStart(context());

    case SWITCHOVER_STARTED:
      // complete the transfer before unblocking invocations
      context().getDisrtibutedServicesMgr().completeTransfer();
      context().getDisrtibutedServicesMgr().unblockInvocations();
      return new MaintenanceSwitchoverState(context());
    default:
      return super.onEvent(event, data);
    }
  }

  @Override
  public String toString() {
    return "MAINT_STARTING_SW";
  }

  @Override
  public int getStage() {
    return MaintenanceStage.SCHEDULED;
  }
}
