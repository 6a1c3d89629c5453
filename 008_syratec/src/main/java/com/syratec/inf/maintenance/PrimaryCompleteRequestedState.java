/*
 * Primary-side state that forces maintenance to complete and reports the COMPLETING stage. It logs
 * the pending resources and schedules a 60-second SWITCHOVER_COMPLETE_REQ_TO event when it is
 * built. The primary completion event cancels that timer. If the timer fires first, it is handled
 * as if the primary had completed. Both paths then use the PrimarySwitchoverState handling.
 */
package com.syratec.inf.maintenance;

import java.util.concurrent.ScheduledFuture;

import org.jboss.logging.Logger;

public class PrimaryCompleteRequestedState extends PrimarySwitchoverState {
  private static final Logger log = Logger
      .getLogger(PrimaryCompleteRequestedState.class);

  public static final long SWITCHOVER_STATE_TO_SEC = 60;
  private final ScheduledFuture<?> timeoutTask;

  private void cancelTimeout() {
    context().cancelEvent(timeoutTask);
  }

  protected PrimaryCompleteRequestedState(PrimarySwitchoverContext ctx) {
    super(ctx, 0);
    log.info("Do MM force completing, list of pending resources:\n"
        + "----------- BEGIN PENDING MM RESOURCES ----------\n"
        + ctx.getResourcesMgr().getPendingResources()
        + "------------ END PENDING MM RESOURCES -----------\n");
    // Scheduled after super(ctx, 0) has set up the context. The task is kept so cancelTimeout can
    // stop it.
    timeoutTask = context().scheduleEvent(
        SwitchoverManagerEvent.SWITCHOVER_COMPLETE_REQ_TO,
        SWITCHOVER_STATE_TO_SEC, null);
  }

  @Override
  public SwitchoverManagerState onEvent(SwitchoverManagerEvent event,
      Object data) {
    switch (event) {
      // The task has already fired, so nothing is cancelled; the superclass receives
      // SWITCHOVER_PRIM_COMPLETED with null data instead of the timeout event.
      case SWITCHOVER_COMPLETE_REQ_TO:
        // on timeout, proceed as if the primary completed
        return super.onEvent(SwitchoverManagerEvent.SWITCHOVER_PRIM_COMPLETED,
            null);

      case SWITCHOVER_PRIM_COMPLETED:
        // Falls through to default on purpose, so the superclass still handles the completion.
        // Events other than this one leave the timer running.
        cancelTimeout();
      default:
        return super.onEvent(event, data);
    }
  }

  @Override
  public String toString() {
    return "PRIM_COMPLETE_REQUESTED";
  }

  @Override
  public int getStage() {
    return MaintenanceStage.COMPLETING;
  }
}
