/*
 * Reacts to ACD task lifecycle events for call tasks; onAccepted skips queue callbacks, and
 * onDiscarded handles them separately. On accept it tells the call manager, notifies the campaign
 * controller for non-internal campaign calls, completes the call's transfer with an agent-accepted
 * result and informs monitoring. Dispose disconnects the agent participant and stores a
 * disposition when an id is given, while cancel and discard record the task's queue time on its
 * target skills. The wasAccepted flag, set only after a successful accept, stops later callbacks
 * on the same listener from recording queue time again.
 */
package com.syratec.cc.acd.legacy;

import com.syratec.cc.acd.AcdException;
import com.syratec.cc.acd.AcdTask;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.monitoring.MonitorManager;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.time.SystemTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CallTaskListener implements AcdTaskListener {
    @NotNull
    private final CallManagerImpl callMgr;
    @NotNull
    private final CCCampaignController campaignCtrl;
    @NotNull
    private final MonitorManager monitorMgr;
    @NotNull
    private final StatsManager statsMgr;
    @NotNull
    private final AgentMessenger agentMessenger;

    /**
     * Set once onAccepted finishes without error and never cleared; volatile so a value written on
     * one thread is seen by callbacks running on another.
     */
    private volatile boolean wasAccepted = false;

    private static final Logger LOG = LoggerFactory.getLogger(CallTaskListener.class);

    public CallTaskListener(@NotNull CallManagerImpl messageSender,
                            @NotNull CCCampaignController campaignCtrl,
                            @NotNull final MonitorManager monitorMgr,
                            final @NotNull StatsManager statsMgr,
                            final @NotNull AgentMessenger agentMessenger) {
        this.callMgr = messageSender;
        this.campaignCtrl = campaignCtrl;
        this.monitorMgr = monitorMgr;
        this.statsMgr = statsMgr;
        this.agentMessenger = agentMessenger;
    }

    @Override
    public void onAccepted(@NotNull final AcdTask task,
                           @NotNull final CCUserSessionImpl agentSession,
                           @NotNull final AgentParticipant agentParticipant,
                           boolean playTone,
                           boolean placeOnHold) throws AcdException {
        // Queue-callback tasks get no accept handling here, and wasAccepted stays false.
        if (task.getCallInfo().isQueueCallback()) {
            return;
        }
        Long agentId = agentSession.getUserId();
        String taskId = task.getId();
        try {
            callMgr.processCallAccepted(agentSession, taskId, playTone, placeOnHold);

            CallInfo callInfo = task.getCallInfo();
            // Only campaign calls that are not internal are reported to the campaign controller; a
            // CampaignException from it is handled by the first catch below.
            if (CallInfo.isFromCampaign(callInfo) && !CallInfo.isInternal(callInfo)) {
                campaignCtrl.onAcceptCampaignTask(agentId, taskId);
            }
            Call call = callMgr.getCallByID(taskId);
            // The call may not be registered with the call manager; in that case transfer
            // completion and the monitoring notice are skipped, but queue time is still recorded.
            if (call!=null) {
                TransferResult transferResult = TransferResult.createAgentAcceptedResult(taskId, agentId);
                transferResult.setAgentParticipant(agentParticipant);

                LOG.debug("Task {} listener onAccepted: transfer to accepted state started, transfer result {}", task, transferResult);
                call.onTransferCompleted(transferResult);
                LOG.debug("Task {} listener onAccepted: notifying monitorMgr {}", task, monitorMgr);
                monitorMgr.onAgentAcceptCall(agentId, call);
            }
            LOG.debug("Task {} listener onAccepted: registering queue time stats", task);
            // Runs before wasAccepted is set, so the accepted path records queue time once; later
            // cancel or discard callbacks then find wasAccepted true and skip it.
            registerQueueTimeStat(task);
        } catch (CampaignException e) {
            LOG.error("Task {} listener onAccepted: campaign exception thrown {}", task, e);
            agentMessenger.callDisconnected(agentId, taskId, true);
            throw new AcdException(e);
        } catch (Exception e) {
            LOG.error("Task {} listener onAccepted: general exception thrown {}", task, e);
            agentMessenger.callDisconnected(agentId, taskId, true);
            // Cleans up through onDisposed with the current time, the call's CDR session, a
            // disposition id of -1 and zero timeout, so the disposition branch there runs as well;
            // wasAccepted stays false.
            onDisposed(task, SystemTime.asMillis(), task.getCall().getCDRSession(), agentParticipant, -1L, 0, false);
            throw new AcdException(e);
        }
        wasAccepted = true;
        LOG.debug("Task {} listener onAccepted: completed", task);
    }

    @Override
    public void onChildAccepted(@NotNull AcdTask task, @NotNull AcdTask childTask, @NotNull AgentParticipant agentParticipant) {
        // there is nothing to do
    }

    @Override
    public void onRejected(@NotNull AcdTask task, final @NotNull AgentParticipant agentParticipant) {
    }


    /**
     * Disconnects the agent participant with zero and false. If a disposition id is given, it then
     * passes that id to the campaign controller together with the task's dispositioned campaign
     * id, the timeout and the supplied time. rescheduleTask is not used here.
     */
    @Override
    public void onDisposed(@NotNull final AcdTask task,
                           final long currentTimeMillis,
                           @NotNull final CDRSession cdrSession,
                           @NotNull final AgentParticipant agentParticipant,
                           @Nullable final Long dispositionId,
                           final long dispositionTimeout,
                           final boolean rescheduleTask) {
        if (null != agentParticipant) {
            agentParticipant.disconnected(0L, false);
        }

        if (dispositionId != null) {
            Long campaignId = task.getCallInfo().getDispositionedCampaignId();
            campaignCtrl.setDisposition(new DispositionSetterDataImpl(campaignId,
                                                                      cdrSession,
                                                                      agentParticipant,
                                                                      dispositionId,
                                                                      dispositionTimeout,
                                                                      true,
                                                                      currentTimeMillis));
        }
    }

    @Override
    public void onChildDisposed(@NotNull AcdTask task, @NotNull AcdTask childTask, @NotNull AgentParticipant agentParticipant) {
        // there is nothing to do
    }

    @Override
    public void onCanceled(@NotNull AcdTask task,
                           @Nullable CDRSession cdrSession,
                           @Nullable AgentParticipant agentParticipant,
                           @Nullable Long dispositionId,
                           @Nullable Long dispositionTimeout) {
        // Cancellation only records queue time, subject to the checks in registerQueueTimeStat.
        registerQueueTimeStat(task);
    }

    @Override
    public void onChildCanceled(@NotNull AcdTask task, @NotNull AcdTask childTask, CDRSession cdrSession, @Nullable AgentParticipant agentParticipant) {
        // there is nothing to do
    }

    @Override
    public void onDiscarded(@NotNull AcdTask task,
                            @NotNull TransferResult reason,
                            @Nullable CDRSession cdrSession,
                            @Nullable AgentParticipant agentParticipant) {
        // For ordinary tasks, the discard reason is handed to the call as its transfer result
        // before queue time is recorded.
        if (!task.getCallInfo().isQueueCallback()) {
            Call call = callMgr.getCallByID(task.getId());
            // to generalize we invoke onTransferCompleted() on call when it's inbound, custom or campaign
            // call may be NULL if call is outbound and we haven't a session
            if (call != null) {
                call.onTransferCompleted(reason);
            }
            registerQueueTimeStat(task);
        } else {
            // A queue callback is dispositioned only when the discard was a timeout, using the
            // task's campaign id, no agent participant and the fixed id -41; other discard reasons
            // do nothing.
            if (TransferResult.ResultCode.TIMEOUT_EXPIRED == reason.getResultCode()) {
                Long campaignId = task.getCallInfo().getCampaignId();
                campaignCtrl.setDisposition(new DispositionSetterDataImpl(campaignId, cdrSession, null, -41L, SystemTime.asMillis()));
            }
        }
    }

    /**
     * Adds the task's queue time to the statistics of its target skills, but only for tasks
     * flagged to count longest queue time and only while this listener has not accepted a task.
     */
    private void registerQueueTimeStat(@NotNull AcdTask task) {
        if (task.shouldCountLongestQueueTime() && !wasAccepted) {
            statsMgr.onAddCallOnSkillsQueueTime(task.getConfig().getTargetSkillIds(), task.getQueueTime());
        }
    }

    @Override
    public String toString() {
        return "CallTaskListener{"
               + "callMgr=" + callMgr
               + ", campaignCtrl=" + campaignCtrl
               + ", monitorMgr=" + monitorMgr
               + ", statsMgr=" + statsMgr
               + ", agentMessenger=" + agentMessenger
               + ", wasAccepted=" + wasAccepted
               + '}';
    }
}
