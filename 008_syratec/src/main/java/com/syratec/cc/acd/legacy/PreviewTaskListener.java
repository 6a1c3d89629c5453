/*
 * Handles ACD task lifecycle events for preview campaign tasks, where the campaign controller, not
 * a Call instance, drives the work. Accepting reports the task to the controller and may play a
 * tone on the agent's station. Child task callbacks toggle processingCall, which keeps onDisposed
 * from disconnecting the agent participant while a child call is active. Dispose and discard end
 * previewing through the controller, and so do cancel and child cancel when a CDR session exists;
 * dispositions are stored first when an id is given.
 */
package com.syratec.cc.acd.legacy;

import com.syratec.cc.acd.AcdException;
import com.syratec.cc.acd.AcdTask;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.station.Station;
import com.syratec.time.SystemTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreviewTaskListener implements AcdTaskListener {
    @NotNull
    private final CallManagerImpl callMgr;
    @NotNull
    private final CCCampaignController campaignCtrl;
    /**
     * True between a child task being accepted and that child being disposed or canceled.
     */
    private boolean processingCall;

    public PreviewTaskListener(@NotNull final CallManagerImpl callMgr,
                               @NotNull final CCCampaignController campaignCtrl) {
        this.callMgr = callMgr;
        this.campaignCtrl = campaignCtrl;
        processingCall = false;
    }

    @Override
    public void onAccepted(@NotNull final AcdTask task,
                           @NotNull final CCUserSessionImpl agentSession,
                           @NotNull final AgentParticipant agentParticipant,
                           boolean playTone,
                           boolean placeOnHold) throws AcdException {
        try {
            // preview call is processed here, not in the Call instance

            Long agentId = agentSession.getUserId();
            // Acceptance is reported before the tone, so a controller failure means no tone is
            // played.
            campaignCtrl.onAcceptCampaignTask(agentId, task.getId());

            Station station = agentSession.getStation();
            // The tone needs both the playTone request and a station on the agent session; without
            // a station it is skipped.
            if (playTone && station!=null) {
                callMgr.playAcceptedPreviewTone(station.getTCall(), agentId);
            }

        } catch (Exception e) {
            // Any failure, including one from the campaign controller, is wrapped in AcdException;
            // nothing done before it is undone.
            throw new AcdException(e);
        }
    }

    @Override
    public void onChildAccepted(@NotNull AcdTask task, @NotNull AcdTask childTask, @NotNull AgentParticipant agentParticipant) {
        processingCall = true;
    }

    @Override
    public void onRejected(@NotNull AcdTask task, @NotNull AgentParticipant agentParticipant) {
    }

    @Override
    public void onDisposed(@NotNull final AcdTask task,
                           @NotNull final CDRSession cdrSession,
                           @NotNull final AgentParticipant agentParticipant,
                           @Nullable final Long dispositionId,
                           final long dispositionTimeout,
                           final boolean rescheduleTask) {
        // While a child call is being processed, the agent participant is left connected.
        if (!processingCall && agentParticipant!=null) {
            agentParticipant.disconnected(0L, false);
        }

        if (dispositionId != null) {
            Long campaignId = task.getCallInfo().getDispositionedCampaignId();
            campaignCtrl.setDisposition(new DispositionSetterDataImpl(campaignId,
                                                                      cdrSession,
                                                                      agentParticipant,
                                                                      dispositionId,
                                                                      dispositionTimeout,
                                                                      SystemTime.asMillis()));
        }
        // Previewing always ends on dispose, with rescheduleTask passed through, whether or not a
        // disposition was set.
        campaignCtrl.endOfPreviewing(task.getId(), cdrSession, rescheduleTask);
    }

    @Override
    public void onChildDisposed(@NotNull AcdTask task, @NotNull AcdTask childTask, @NotNull AgentParticipant agentParticipant) {
        processingCall = false;
    }

    @Override
    public void onCanceled(@NotNull AcdTask task,
                           @Nullable CDRSession cdrSession,
                           @Nullable AgentParticipant agentParticipant,
                           @Nullable Long dispositionId,
                           @Nullable Long dispositionTimeout) {
        // Without a CDR session, cancel does nothing: no disconnect, no disposition and no end of
        // previewing.
        if ( cdrSession!=null ) {
            if (agentParticipant != null) {
                agentParticipant.disconnected(0L, false);
            }

            if (dispositionId != null) {
                // A missing timeout becomes 0, and the disposition is stored without the agent
                // participant.
                long adjustedTimeout = dispositionTimeout == null ? 0 : dispositionTimeout;
                Long campaignId = task.getCallInfo().getDispositionedCampaignId();

                DispositionSetterDataImpl dispositionSetterData
                                = new DispositionSetterDataImpl(campaignId,
                                                                cdrSession,
                                                                null,
                                                                dispositionId,
                                                                adjustedTimeout,
                                                                SystemTime.asMillis());
                campaignCtrl.setDisposition(dispositionSetterData);
            }
            // Ends previewing without rescheduling.
            campaignCtrl.endOfPreviewing(task.getId(), cdrSession, false);
        }
    }

    @Override
    public void onChildCanceled(@NotNull AcdTask task, @NotNull AcdTask childTask, CDRSession cdrSession, @Nullable AgentParticipant agentParticipant) {
        // Clears the flag even when no CDR session is given, so a later onDisposed will disconnect
        // the agent participant.
        processingCall = false;
        if (cdrSession != null) {
            campaignCtrl.endOfPreviewing(task.getId(), cdrSession, false);
        }
    }

    @Override
    public void onDiscarded(@NotNull AcdTask task,
                            @NotNull TransferResult reason,
                            @Nullable CDRSession cdrSession,
                            @Nullable AgentParticipant agentParticipant) {
        // Discard ends previewing with no CDR session and no rescheduling, and ignores the reason.
        campaignCtrl.endOfPreviewing(task.getId(), null, false);
    }
}
