/*
 * Turns agent-facing ACD events into AgentMessage notifications for one fixed agent id and hands
 * them to the PublishingService. Each public method builds at most one message with a numeric type
 * and a payload (a CallInfo, a task id, a task snapshot or a state update), sets any extra fields
 * such as the offer id, and publishes it at once. Presence changes go through one shared helper.
 * It turns task-type sets into ready states and adds the agent's graceful-mode flag from the
 * GracefulModeManager.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.interfaces.ActiveCallInfo;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.StateUpdate;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.gast.GracefulModeManager;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.AgentMessage;
import com.google.common.collect.ImmutableMap;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentMessenger {
    // call category (call type masked with 0xffff00) -> pending message type
    private static final ImmutableMap<Integer, Integer> pendingTopics = ImmutableMap.of(
            0, 22,
            256, 30,
            512, 34);

    /**
     * All three are fixed at construction; gmManager is read only when a presence update is built.
     */
    private final PublishingService publisher;
    private final Long agentId;
    private final GracefulModeManager gmManager;

    public AgentMessenger(@NotNull final PublishingService publisher, @NotNull final Long agentId, final GracefulModeManager gmManager) {
        this.publisher = publisher;
        this.agentId = agentId;
        this.gmManager = gmManager;
    }

    public void dialingStarted(@NotNull final CallInfo callInfo) {
        publisher.publishMessage(new AgentMessage(39, agentId, callInfo));
    }

    public void dialingCanceled(@NotNull final CallInfo callInfo) {
        publisher.publishMessage(new AgentMessage(40, agentId, callInfo));
    }

    public void taskOffered(@NotNull final CallInfo callInfo) {
        publisher.publishMessage(new AgentMessage(5,
                agentId, callInfo));
    }

    public void taskCallRevoked(@NotNull final String taskId, final long offerId, final boolean isCallback) {
        // Callback offers use type 44 and other call offers use type 43; both carry the offer id.
        AgentMessage msg = new AgentMessage((isCallback ? 44 : 43), agentId, taskId);
        msg.setOfferId(offerId);
        publisher.publishMessage(msg);
    }

    public void taskPreviewRevoked(@NotNull final String taskId, final long offerId, final boolean bySwitchNotReady) {
        AgentMessage msg = new AgentMessage(27, agentId, taskId);
        msg.setOfferId(offerId);
        // The boolean becomes a numeric withdraw reason: 1 when bySwitchNotReady is true,
        // otherwise 0.
        msg.setWithdrawReason(bySwitchNotReady ? 1 : 0);
        publisher.publishMessage(msg);
    }

    public void taskVMRevoked(@NotNull final String taskId, final long offerId) {
        AgentMessage msg = new AgentMessage(26, agentId, taskId);
        msg.setOfferId(offerId);
        publisher.publishMessage(msg);
    }

    public void taskPending(@NotNull final CallInfo callInfo, final boolean isWrapped) {
        // Masking with 0xffff00 drops the low byte and every bit above bit 23 before the message
        // type is looked up in pendingTopics. For example, call type 0x0105 masks to 256 and maps
        // to 30, and 0x0003 masks to 0 and maps to 22. Only categories 0, 256 and 512 have an
        // entry.
        int taskCategory = callInfo.getCallType() & 0xffff00;
        publisher.publishMessage(new AgentMessage(pendingTopics.get(taskCategory), agentId, callInfo)
                .setCallDisconnected(isWrapped));
    }

    public void taskPending(@NotNull final ActiveCallInfo activeCallInfo, final boolean isWrapped) {
        // Uses the same category mapping, taken from the wrapped call info, but the message
        // carries the whole ActiveCallInfo.
        int taskCategory = activeCallInfo.getCallInfo().getCallType() & 0xffff00;
        publisher.publishMessage(new AgentMessage(pendingTopics.get(taskCategory), agentId, activeCallInfo)
                .setCallDisconnected(isWrapped));
    }

    public void callEnteredPersonalQueue(@NotNull final AgentTask task) {
        // The message carries the value that AgentTaskSnapshotValueFactory builds from the task,
        // not the task object itself.
        publisher.publishMessage(new AgentMessage(10, agentId, AgentTaskSnapshotValueFactory.create(task)));
    }

    public void callLeftPersonalQueue(@NotNull final String taskId) {
        publisher.publishMessage(new AgentMessage(11, agentId, taskId));
    }

    public void transferNotAnswered() {
        publisher.publishMessage(new AgentMessage(28, agentId));
    }

    public void callNotAnswered(@NotNull final CallInfo callInfo) {
        // Only personal calls in category 0 produce a message; any other call publishes nothing.
        if ((0 == (callInfo.getCallType() & 0xffff00)) && callInfo.isPersonal()) {
            publisher.publishMessage(new AgentMessage(46, agentId, callInfo));
        }
    }

    private void presenceChanged_(final StateUpdateSource source, final Set<AcdTaskType> presenceCurrent, final long reasonIdCurrent, final Long delay,
                                  final Set<AcdTaskType> presenceExpected, final long reasonIdExpected) {
        // Only membership of CALL and VOICEMAIL reaches the ready state; any other task types in
        // the set are ignored.
        StateUpdate.ReadyState stateCurrent = new StateUpdate.ReadyState(presenceCurrent.contains(AcdTaskType.CALL),
                presenceCurrent.contains(AcdTaskType.VOICEMAIL), reasonIdCurrent);

        // A null expected set gives a null expected state in the published update.
        StateUpdate.ReadyState stateExpected = null != presenceExpected ?
                new StateUpdate.ReadyState(presenceExpected.contains(AcdTaskType.CALL),
                        presenceExpected.contains(AcdTaskType.VOICEMAIL), reasonIdExpected) : null;
        // Graceful mode is looked up by the agent id as a decimal string each time a presence
        // update is sent.
        boolean gracefulModeOn = gmManager.isGracefulModeOn(Long.toString(agentId));

        StateUpdate stateUpdate = new StateUpdate(stateCurrent, stateExpected, delay, gracefulModeOn, source);

        publisher.publishMessage(AgentMessage.createReadyStateChangedMsg(agentId, stateUpdate));

    }

    public void presenceChanged(final StateUpdateSource source, final Set<AcdTaskType> presenceCurrent, final long reasonIdCurrent,
                                final long delay, final Set<AcdTaskType> presenceExpected, final long reasonIdExpected) {
        // The primitive delay is boxed here, so this overload always sends a delay, while the
        // other overload passes null.
        presenceChanged_(source, presenceCurrent, reasonIdCurrent, delay, presenceExpected, reasonIdExpected);
    }

    public void presenceChanged(@NotNull final Set<AcdTaskType> presence, final long reasonId,
                                @Nullable final Set<AcdTaskType> delayedPresence, final long delayedReasonId,
                                @NotNull final StateUpdateSource source) {

        // Sends no delay; this overload takes the source last, while the other takes it first.
        presenceChanged_(source, presence, reasonId, null, delayedPresence, delayedReasonId);
    }
}
