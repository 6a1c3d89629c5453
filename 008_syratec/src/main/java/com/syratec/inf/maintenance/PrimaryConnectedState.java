/*
 * Handles the primary while a maintenance host is connected and no switchover is scheduled.
 * PEER_DOWN, PEER_RESET and MNT_DISCONNECT all disconnect and notify listeners. A requested
 * disconnect returns to PrimaryInitState, while a lost peer goes to PrimaryFailedState.
 * SWITCHOVER_SCHED validates the SwitchoverParams and asks the notifier whether to proceed. On
 * approval it records the target farm, schedules START_SWITCHOVER after the announcement delay and
 * hands that task to PrimaryScheduledSwitchoverState.
 */
package com.syratec.inf.maintenance;

import java.util.concurrent.ScheduledFuture;

public class PrimaryConnectedState extends PrimaryStateSupport {

    public PrimaryConnectedState(PrimarySwitchoverContext context) {
        super(context);
    }

    @Override
    public SwitchoverManagerState onEvent(SwitchoverManagerEvent event, Object data) {
        switch (event) {
            case PEER_DOWN:
                // fall through
            case PEER_RESET:
                // fall through
            case MNT_DISCONNECT:
                context().disconnectFromPeer();
                context().getNotifier().onMaintenanceHostDisonnected(null);
                if (event == SwitchoverManagerEvent.MNT_DISCONNECT) {
                    return new PrimaryInitState(this.context());
                }
                return new PrimaryFailedState(this.context());
            case SWITCHOVER_SCHED: {
                try {
                    checkTimeoutArgs(data);
                    SwitchoverParams args = (SwitchoverParams) data;
                    // A false result vetoes the switchover: the notifier's pending messages are
                    // kept on this state, listeners hear of the cancellation, and the state stays
                    // connected.
                    if (!(context().getNotifier().onPrepareSwitchover(null, args.announcementSec, args.switchoverMaxDurationMin))) {
                        setMessages(context().getNotifier().sinkMessages());
                        context().getNotifier().onSwitchoverCanceled(null);
                        return this;
                    } else {
                        context().updateNotificationContextFarm(args.targetFarmId);
                        // The task is passed on so that SWITCHOVER_CANCEL or a peer loss can
                        // cancel it later; announcementSec 0 passes validation, so the start can
                        // be scheduled with no delay.
                        ScheduledFuture<?> task = this.context().scheduleEvent(SwitchoverManagerEvent.START_SWITCHOVER, args.announcementSec, data);
                        return new PrimaryScheduledSwitchoverState(this.context(), task);
                    }
                } catch (Exception e) {
                    log.error("Can't schedule swithover.", e);
                    return this;
                }
            }
            default:
                log.debug("Ignored event {} in state {}", event, this.getClass().getSimpleName());
                return super.onEvent(event, data);
        }
    }

    /**
     * Accepts only a SwitchoverParams whose two timeouts are both zero or more; for example,
     * announcementSec -1 or a String argument throws IllegalArgumentException.
     */
    private static void checkTimeoutArgs(Object data) {
        if ((data != null) && (data instanceof SwitchoverParams)) {
            SwitchoverParams params = (SwitchoverParams) data;
            if ((params.announcementSec >= 0) && (params.switchoverMaxDurationMin >= 0)) {
                // valid args
                return;
            }
        }

        throw new IllegalArgumentException("Bad timeout args: " + data);
    }

    @Override
    public String toString() {
        return "PRIM_CONNECTED_STATE";
    }

    @Override
    public int getStage() {
        return 1;
    }
}
