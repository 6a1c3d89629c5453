/*
 * Maintenance-side switchover in progress, reported as STARTED. On entry it sends the started and
 * all-notified notifications. When the primary reports completion, or the peer goes down or
 * resets, it moves pending resources in, sends the completion notifications and disconnects. It
 * then takes over as primary through PrimaryInitState. Resource events are answered to the primary
 * host one resource at a time while the state stays as it is.
 */
package com.syratec.inf.maintenance;

public class MaintenanceSwitchoverState extends MaintenanceStateSupport {

  
  protected MaintenanceSwitchoverState(MaintenanceSwitchoverContext ctx) {
    super(ctx);
  }

  @Override
  public void enter() {
    context().getNotifier().onSwitchoverStarted(null);
    context().getNotifier().onSwitchoverAllNotified(null);
  }

  @Override
  public SwitchoverManagerState onEvent(SwitchoverManagerEvent event, Object data) {
    // Stays true for SWITCHOVER_PRIM_COMPLETED; the peer cases clear it and then run the same
    // completion steps.
    boolean isPeerUp = true;
    switch (event) {
    case PEER_DOWN:
    case PEER_RESET:
      isPeerUp = false;
      // fall through
    case SWITCHOVER_PRIM_COMPLETED:
      // move in resources that are still pending
      context().getResourcesMgr().moveInPendingResources();
      
      context().getNotifier().onSwitchoverPreCompleted(null);
      context().getNotifier().onSwitchoverCompleted(null);
      // on peer down or reset, can't do completeSwitchoverRsp()
      if (isPeerUp) {
        try {
          context().getPrimaryHost().completeSwitchoverRsp();
        } catch (Exception e) {
          // A failed response is only logged, so the disconnect and the change to primary still
          // happen.
          log.warn("Can't send peer response", e);
        }
      }
      context().disconnectFromPeer();
      context().getNotifier().onMaintenanceHostDisonnected(null);
      return new PrimaryInitState(context());
    case RESOURCE_RELEASED: {      
      if (!(data instanceof ResourceDesc)) {
        log.warn(String.format("Bad event %s data: %s", event, data));
        throw new IllegalArgumentException();
      }
      ResourceDesc resDesc = (ResourceDesc)data;
      // The notifier picks the migration mode. Only SYNC answers the primary at once; in any other
      // mode no response is sent from this case.
      ResourceMigrationMode mode = context().getNotifier().onResourceMovedIn(resDesc.type, resDesc.id);
      log.info("update "+data+" in "+mode+" mode.");
      if (mode == ResourceMigrationMode.SYNC)
        context().getPrimaryHost().transferResourceRsp(resDesc);
      return this;
    }
    case RESOURCE_ACCEPTED: {
      if (!(data instanceof ResourceDesc)) {
        log.warn(String.format("Bad event %s data: %s", event, data));
        throw new IllegalArgumentException();
      }
      ResourceDesc resDesc = (ResourceDesc)data;
      // The primary is answered only when the last reference to the resource is released; earlier
      // releases only lower the count.
      if (context().releaseResourceRef(resDesc.type, resDesc.id)) {
        context().getPrimaryHost().transferResourceRsp(resDesc);
      }
      return this;
  	}
    default:
      return super.onEvent(event, data);
    }
  }

  @Override
  public String toString() {
    return "MAIN_SWITCH_STATE";
  }

  @Override
  public int getStage() {
    return MaintenanceStage.STARTED;
  }
}
