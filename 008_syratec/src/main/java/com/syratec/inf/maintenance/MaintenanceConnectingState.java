/*
 * Waits for the primary host to answer a maintenance connect request, with a twenty-minute limit.
 * The limit is scheduled as an MNT_CONNECT_TO event while the state is built. onEvent then picks
 * the next state: MaintenanceConnectedState when the peer's reply passes the subscriber version
 * check, or MaintenanceFailedToConnect on timeout, rejection or a failed check. Other events go to
 * MaintenanceStateSupport.
 */
package com.syratec.inf.maintenance;

import java.util.concurrent.ScheduledFuture;

public class MaintenanceConnectingState extends MaintenanceStateSupport {
  // 20 min
  private static final int MNT_CONNECT_TIMEOUT_SEC = 1200;

  /**
   * Field initializers run after super(ctx) has stored the context, so context() is usable here
   * and the timer starts as soon as the state object exists.
   */
  private final ScheduledFuture<?> toTask = context().scheduleEvent(
      SwitchoverManagerEvent.MNT_CONNECT_TO, MNT_CONNECT_TIMEOUT_SEC, null);

  public MaintenanceConnectingState(MaintenanceSwitchoverContext ctx) {
    super(ctx);
  }

  @Override
  public SwitchoverManagerState onEvent(SwitchoverManagerEvent event,
      Object data) {
    // The timer is cancelled for any event reaching this state, including those passed on to the
    // superclass, so a late MNT_CONNECT_TO cannot fire after a reply arrives.
    context().cancelEvent(toTask);
    switch (event) {
    case MNT_CONNECT_TO:
      log.info("Connect timeout");
      context().reset();
      context().disconnectFromPeer();
      return new MaintenanceFailedToConnect(context());
    case CONNECT_REJ:
      log.info("Connect rejected by peer: " + data);
      context().disconnectFromPeer();
      return new MaintenanceFailedToConnect(context());
    // Remoting and the notification context must be set up with the peer's version before
    // checkSubscribersOnConnect, which is judged against that same version.
    case PRIM_CONNECT_REQ: {
      ConnectResponseInfo rsp = (ConnectResponseInfo) data;
      context().initRemotingServices();
      context().updateNotificationContext(rsp.getVersion());
      boolean ok = context().checkSubscribersOnConnect(rsp.getVersion());
      if (!ok) {
        // Messages from the notifier are kept on the state before the log line, so getMessages()
        // includes them and the failure reason stays readable.
        addMessages(context().getNotifier().sinkMessages());
        log.warn("Can't connect. Bad peer version: " + rsp.getVersion() + " : " + getMessages());
        context().reset();
        context().disconnectFromPeer();
        context().getNotifier().onMaintenanceHostDisonnected(null);
        return new MaintenanceFailedToConnect(context());
      }
      return new MaintenanceConnectedState(context());
    }
    default:
      return super.onEvent(event, data);
    }
  }

  @Override
  public String toString() {
    return "MAINT_CONNECTING_STATE";
  }

  @Override
  public int getStage() {
    // 0 is the same value as MaintenanceStage.IDLE.
    return 0;
  }
}
