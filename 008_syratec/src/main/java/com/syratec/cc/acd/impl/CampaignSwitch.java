/*
 * Tracks the stopping of one campaign as a message-driven state machine. The public calls stop,
 * forceStop and taskCompleted only queue Stop or TaskCompleted messages, and the current State
 * object routes each message to processStop or processCompletedTask. A Stop is accepted only if
 * its life-cycle index is above the last finished one. It records the agent tasks still running,
 * and once each one is reported complete the controller is told through onSpawnedTasksCompleted
 * and the machine returns to Idle. A force stop also ends those tasks on the executor when
 * ForceStopping is entered, while forceStopped is an atomic flag set and cleared directly by
 * forceStop and started, outside the messages.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.QCBBackupManager;
import com.syratec.cc.acd.impl.fsm.FsmContext;
import com.syratec.cc.acd.impl.fsm.FsmSchema;
import com.syratec.cc.acd.impl.fsm.FsmState;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.interfaces.CallManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CampaignSwitch extends FsmContext<CampaignSwitch.Message,
                                                     CampaignSwitch.State,
                                                     CampaignSwitch> {

    /**
     * Shared by every instance; names the two message types, the State base class, the Idle,
     * Stopping and ForceStopping states and this context class.
     */
    private static final FsmSchema<Message, State, CampaignSwitch> FSM = FsmSchema.of(
        ImmutableSet.of(Message.Stop.class, Message.TaskCompleted.class),
        State.class,
        State.Idle.class,
        ImmutableSet.of(State.Stopping.class, State.ForceStopping.class),
        CampaignSwitch.class
    );

    /**
     * Fixed label returned by toString, e.g. campaign 42 gives {CampaignSwitch-42}.
     */
    private final String alias;
    private final Long campaignId;
    private final CCCampaignController campaignController;
    private final CallManager callManager;
    /**
     * Tasks still running for the stop being handled, keyed by task id. A repeated id overwrites
     * the earlier entry, and a later accepted Stop adds to the tasks already here rather than
     * replacing them.
     */
    private final Map<String, AgentTask> pendingTasks;
    private final QCBBackupManager qcbBackupManager;

    /**
     * Index of the Stop currently accepted, while lastLifeCircleIndex is the index whose tasks
     * have all finished. Both start at 0, so the first Stop must carry an index of 1 or more.
     */
    private int currLifeCircleIndex;
    private int lastLifeCircleIndex;

    /**
     * Disposition passed to callEndedAbnormally for queue-callback tasks; null after a plain stop.
     */
    private Long forceStopDispositionId;

    /**
     * Set at once by forceStop, before its message is handled, and cleared by started, so
     * isForceStopped reflects the request rather than the machine's current state.
     */
    private AtomicBoolean forceStopped = new AtomicBoolean(false);

    /**
     * Shutdown flag of the last accepted Stop, read later by the background kill loop.
     */
    private boolean shutdown = false;

    public CampaignSwitch(@NotNull Long campaignId,
                          @NotNull CCCampaignController campaignController,
                          @NotNull CallManager callManager,
                          @NotNull ExecutorService executor,
                          QCBBackupManager qcbBackupManager) {
        super(FSM, executor);

        this.campaignId = campaignId;
        this.campaignController = campaignController;
        this.callManager = callManager;
        this.qcbBackupManager = qcbBackupManager;
        this.alias = "{CampaignSwitch-" + campaignId + "}";
        this.pendingTasks = Maps.newHashMap();

        currLifeCircleIndex = 0;
        lastLifeCircleIndex = 0;
    }

    public void stop(int lifeCircleIndex,
                     @NotNull List<AgentTask> pendingTasks,
                     boolean shutdown) {
        // A null disposition marks a graceful stop, which processStop sends to Stopping rather
        // than ForceStopping.
        sendMessage(new Message.Stop(lifeCircleIndex, pendingTasks, null, shutdown));
    }

    public boolean isForceStopped() {
        return forceStopped.get();
    }

    @Override
    public String toString() {
        return alias;
    }

    public void forceStop(int lifeCircleIndex,
                          @NotNull List<AgentTask> pendingTasks,
                          @NotNull Long forceStopDispositionId,
                          boolean shutdown) {
        forceStopped.set(true);
        sendMessage(new Message.Stop(lifeCircleIndex, pendingTasks, forceStopDispositionId, shutdown));
    }

    public void taskCompleted(@NotNull String taskId) {
        sendMessage(new Message.TaskCompleted(taskId));
    }

    public interface Message {

        @Data
        final class Stop implements Message {
            private final int lifeCircleIndex;
            @NotNull
            private final List<AgentTask> pendingTasks;
            @Nullable
            private final Long forceStopDispositionId;
            private final boolean shutdown;
        }

        @Data
        final class TaskCompleted implements Message {
            @NotNull
            private final String taskId;
        }

    }

    public static abstract class State extends FsmState<Message, State, CampaignSwitch> {

        /**
         * Default for states that do not expect a Stop; ForceStopping keeps it, so a second Stop
         * during a force stop is reported as unexpected.
         */
        public void onMessage(@NotNull CampaignSwitch.Message.Stop msgStop,
                              @NotNull CampaignSwitch self) {
            self.processUnexpectedMessage(msgStop, this);
        }

        public void onMessage(@NotNull CampaignSwitch.Message.TaskCompleted msgTaskCompleted,
                              @NotNull CampaignSwitch self) {
            self.processUnexpectedMessage(msgTaskCompleted, this);
        }

        public static final class Idle extends CampaignSwitch.State {

            @Override
            public void onMessage(@NotNull CampaignSwitch.Message.Stop msgStop,
                                  @NotNull CampaignSwitch self) {
                self.processStop(msgStop);
            }

            /**
             * Completions that arrive before any Stop or after all tasks finished are dropped
             * silently.
             */
            @Override
            public void onMessage(@NotNull CampaignSwitch.Message.TaskCompleted msgTaskCompleted,
                                  @NotNull CampaignSwitch self) {
            }
        }

        public static final class Stopping extends CampaignSwitch.State {

            @Override
            public void onMessage(@NotNull CampaignSwitch.Message.Stop msgStop,
                                  @NotNull CampaignSwitch self) {
                // A Stop with a higher index while tasks are still pending restarts processing
                // under the new index and merges its tasks into the map.
                self.processStop(msgStop);
            }

            @Override
            public void onMessage(@NotNull CampaignSwitch.Message.TaskCompleted msgTaskCompleted,
                                  @NotNull CampaignSwitch self) {
                self.processCompletedTask(msgTaskCompleted.getTaskId());
            }
        }

        public static final class ForceStopping extends CampaignSwitch.State {

            /**
             * The machine leaves this state only when TaskCompleted messages empty the pending
             * map, since killing does not remove entries.
             */
            @Override
            public void onEnter(@NotNull CampaignSwitch self,
                                @NotNull CampaignSwitch.State prevState) {
                self.killPendingTasks();
            }

            @Override
            public void onMessage(@NotNull CampaignSwitch.Message.TaskCompleted msgTaskCompleted,
                                  @NotNull CampaignSwitch self) {
                self.processCompletedTask(msgTaskCompleted.getTaskId());
            }
        }

    }

    private boolean checkLifeCircleIndex(int lifeCircleIndex) {
        // Accepts only strictly newer indexes: with lastLifeCircleIndex 3, index 3 is rejected and
        // 4 is accepted and recorded as current. A rejected index leaves currLifeCircleIndex
        // unchanged.
        if (lifeCircleIndex > lastLifeCircleIndex) {
            currLifeCircleIndex = lifeCircleIndex;
            return true;
        }
        return false;
    }

    private void processStop(@NotNull Message.Stop msgStop) {

        if (checkLifeCircleIndex(msgStop.getLifeCircleIndex())) {

            shutdown = msgStop.isShutdown();
            // Nothing to wait for, so completion is reported at once, e.g. index 4 gives
            // onSpawnedTasksCompleted(campaignId, 4), and 4 becomes the last finished index.
            if (msgStop.getPendingTasks().isEmpty()) {
                pendingTasks.clear();
                campaignController.onSpawnedTasksCompleted(campaignId, currLifeCircleIndex);
                lastLifeCircleIndex = currLifeCircleIndex;
                transition(State.Idle.class);
            } else {
                for (AgentTask task : msgStop.getPendingTasks()) {
                    pendingTasks.put(task.getId(), task);
                }

                // The backup manager is told before the state changes; its failures are only
                // logged, so the stop still proceeds.
                notifyQCBManager(msgStop.isShutdown());

                // A disposition id selects ForceStopping, whose onEnter kills the recorded tasks.
                forceStopDispositionId = msgStop.getForceStopDispositionId();
                if (null == forceStopDispositionId) {
                    transition(State.Stopping.class);
                } else {
                    transition(State.ForceStopping.class);
                }
            }
        } else {
            // the lifeCircleIndex is less than or equal to the lastLifeCircleIndex
            processUnexpectedMessage(msgStop, getState());
        }
    }

    private void processCompletedTask(@NotNull String taskId) {
        // Unknown ids are a no-op. With tasks A and B pending, completing A keeps waiting, and
        // completing B reports the current index and returns to Idle.
        pendingTasks.remove(taskId);
        if (pendingTasks.isEmpty()) {
            // Controller runtime exceptions are swallowed, so the index is still recorded and the
            // machine still returns to Idle.
            try {
                campaignController.onSpawnedTasksCompleted(campaignId, currLifeCircleIndex);
            } catch (RuntimeException ignored) {
                // just ignore the exception
            }
            lastLifeCircleIndex = currLifeCircleIndex;
            transition(State.Idle.class);
        }
    }

    private void notifyQCBManager(boolean shutdown) {
        try {
            qcbBackupManager.onCampaignStop(campaignId, shutdown);
        } catch (Exception e) {
            getLog().error("onCampaignStop(" + campaignId + ", ..., " +
                                   (shutdown ? "true" : "false") + ") failure", e);
        }
    }

    private void killPendingTasks() {
        // Snapshot taken now so the executor thread iterates a fixed list instead of the map that
        // later TaskCompleted messages change. The shutdown and forceStopDispositionId fields are
        // read when the job runs, not here.
        final ImmutableList<AgentTask> toKillTasks = ImmutableList.copyOf(pendingTasks.values());
        getExecutor().execute(() -> {
            for (AgentTask task : toKillTasks) {
                // Each queue-callback task has its own try, so one failure is logged and the
                // remaining tasks are still processed.
                if (task.isQueueCallback()) {
                    try {
                        // QCB calls are ended through the call manager instead of being killed
                        if (shutdown) {
                            task.preserveCallbackRecord();
                        }
                        callManager.callEndedAbnormally(task.getCall(),
                                                        forceStopDispositionId);
                    } catch (RuntimeException e) {
                        getLog().warn("Failed to kill task " + task, e);
                    }
                }else{
                    // Other tasks are killed with null arguments; they stay pending until their
                    // completion messages arrive.
                    task.kill(null, null);
                }
            }
        })
        ;
    }

    /**
     * Clears the force-stop flag directly, not through a message, so the machine's state is
     * unchanged.
     */
    public void started() {
        forceStopped.set(false);
    }
}
