/*
 * Static helpers that let IVR voice modules act on the current call: CRM lookups, building call
 * info, posting voicemail, forwarding to an agent, transferring to a campaign or queue, turning
 * player results into module errors, and setting the final disposition. Every helper that touches
 * the call casts the FSM's session to IvrVoiceSession, so they assume a voice session. Blocking
 * variants wait on the call manager or a listener. Async variants complete a CompletableFuture
 * from a LegTransferListener or a transfer callback and return it through
 * CompletableFutureUtil.completeAsync with the FSM's executor service. Both queue-transfer paths
 * end in processTransferResult, which turns a caller hang-up into an exception and appends stored
 * recordings to call attached data when an agent accepts.
 */
package com.syratec.ivr.modules.executors.voice;

import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.crm.ContactLookupUtils;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.LegTransferListener;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.SessionCrmIdFactory;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.engine.voice.IvrVoiceSession;
import com.syratec.util.CastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class VoiceExecUtils {
    /**
     * Lookup current session record in CRM.
     * @param fsm IVR state
     * @return null if cannot lookup crm record for any reason.
     */
    public static CRMLookupResult lookupSessionRecord(IvrFSM fsm) {
        // Passes both the CDR's CRM id and the caller's ANI to the lookup. Any InfException is
        // logged and becomes null, so every caller must handle a null result.
        try {
            IvrVoiceSession session = (IvrVoiceSession) fsm.getSession();
            CDRSession cdrSession = session.getCall().getCDRSession();

            return ContactLookupUtils.lookupByIdOrNumber(
                    fsm.getIvrExecutor().getCrmManager(),
                    cdrSession.getCrmId(),
                    cdrSession.getSystemCAVAccessor(false).getANI());
        } catch (InfException e) {
            fsm.getLogger().error("Could not lookup CRM records", e);
            return null;
        }

    }

    /**
     * Returns the call's own CallInfo object and changes it in place. A failed CRM lookup is only
     * logged, so the call info is still returned but no CRM result is set.
     */
    public static CallInfo createCallInfo(IvrFSM fsm, boolean attachRecordings) {
        IvrVoiceSession session = (IvrVoiceSession) fsm.getSession();

        CallInfo callInfo = session.getCall().getCallInfo();

        try {
            CDRSession cdrSession = session.getCall().getCDRSession();

            // Unlike lookupSessionRecord, the id is built from the whole CDR session by
            // SessionCrmIdFactory, not taken from its raw CRM id.
            CRMLookupResult result = ContactLookupUtils.getBySessionIdOrNumber(
                    fsm.getIvrExecutor().getCrmManager(),
                    SessionCrmIdFactory.fromCDR(cdrSession),
                    cdrSession.getSystemCAVAccessor(false).getANI());
            callInfo.setCRMLookupResult(result);
        } catch (InfException e) {
            fsm.getLogger().error("Could not lookup CRM records", e);
        }

        // Recordings are added only when the caller asks, and they are read from the session's
        // recordings keeper at the moment of the call.
        if (attachRecordings) {
            List<RecordingValue> recordings = session.getRecordingsKeeper().getAllStored();
            fsm.getLogger().info("Attaching " + recordings.size() + " recordings to call info");
            callInfo.attachRecordings(recordings);
        }

        return callInfo;
    }

    public static void leaveAgentVoicemail(IvrFSM fsm, long mailBoxId, long disposition, boolean attachRecordings, boolean leaveNewVoicemail) {
        IvrVoiceSession session = (IvrVoiceSession) fsm.getSession();

        if (fsm.getLogger().isInfoEnabled()) {
            fsm.getLogger().info("Attempting to record voicemail for agent with id: " + mailBoxId + " and disposition " + disposition);
        }

        // The FSM is told the call left the IVR before the voicemail manager receives the call.
        fsm.onCallLeftIVR();

        // The leading true selects an agent mailbox. When recordings are not wanted, null is
        // passed in place of a list.
        fsm.getIvrExecutor().getVoicemailManager().postVoicemail(true, /*isAgentVoicemail*/
                mailBoxId, leaveNewVoicemail, session.getCall(),
                attachRecordings ? session.getRecordingsKeeper().getAllStored(): null, disposition);
    }

    public static void leaveSkillVoicemail(IvrFSM fsm, long mailBoxId, long disposition, boolean attachRecordings, boolean leaveNewVoicemail) {
        IvrVoiceSession session = (IvrVoiceSession) fsm.getSession();

        if (fsm.getLogger().isInfoEnabled()) {
            fsm.getLogger().info("Attempting to record voicemail for skill with id: " + mailBoxId + " and disposition " + disposition
                + " attach recordings: " + attachRecordings + " record new VM: " + leaveNewVoicemail);
        }

        // As in leaveAgentVoicemail, the IVR exit is signalled first. The only difference below is
        // the false flag, which selects a skill mailbox.
        fsm.onCallLeftIVR();

        fsm.getIvrExecutor().getVoicemailManager().postVoicemail(false, /*isAgentVoicemail*/
                mailBoxId, leaveNewVoicemail, session.getCall(),
                attachRecordings ? session.getRecordingsKeeper().getAllStored() : null, disposition);
    }

    /**
     * Fire-and-forget forward: the call manager's return value is ignored, the call does not
     * return to the IVR (leaveVLS false), and wrap-up starts.
     */
    public static void tryCallForward(IvrFSM fsm, long vmRecipientId, long disposition) {
        fsm.onCallLeftIVR();

        fsm.getIvrExecutor().getCallManager().tryCallForward(((IvrVoiceSession)fsm.getSession()).getCall(), vmRecipientId, disposition,
            false/*leaveVLS*/,
            true/*startWrapup*/);
    }

    /**
     *
     * @param fsm FSM
     * @param userId UserId
     * @param disposition disposion
     * @return CompletableFuture that returns true if the transfer was successfull and false otherwise, never returns null.
     */
    public static CompletableFuture<Boolean> tryCallForwardAsync(IvrFSM fsm, long userId, long disposition) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        // The listener completes the future with true on completion and with the CONNECT check on
        // rejection or disconnect.
        LegTransferListener callListener = new TransferListener(future::complete);
        final boolean started = fsm.getIvrExecutor().getCallManager()
                .tryCallForward(((IvrVoiceSession)fsm.getSession()).getCall(),
                        userId,
                        disposition,
                        callListener);
        // If the forward never started, no listener callback can be relied on, so an
        // already-completed false is returned instead of a future that might never finish.
        if (!started) {
            return CompletableFuture.completedFuture(Boolean.FALSE);
        }

        return CompletableFutureUtil.completeAsync(future, fsm.getExecutorService());
    }

    /**
     * Try to transfer the call to an agent.
     * @return true if there was a call that return CONNECT other values indicate failure.
     */
    public static boolean tryCallForwardSync(IvrFSM fsm, long agentId, long disposition) {
        // This overload returns a Boolean that may be null. It keeps the call's link to the IVR
        // (leaveVLS true) and skips wrap-up, so a failed forward can continue in the flow.
        Boolean result = fsm.getIvrExecutor().getCallManager().tryCallForward(((IvrVoiceSession)fsm.getSession()).getCall(),
            agentId, disposition,
            true/*leaveVLS*/,
            false/*startWrapup*/);
        // A null from the call manager is logged and treated as failure, so this method never
        // unboxes null.
        if (result == null) {
            fsm.getLogger().warn("CallManager.tryCallForward returned null");
            return false;
        } else {
            return result;
        }
    }

    public static boolean transferToCampaign(IvrFSM fsm, Long campaignId) {
        try {
            SimpleLegTransferListener legTransferListener = new SimpleLegTransferListener();

            fsm.getIvrExecutor().getCallManager().transferToCampaign(((IvrVoiceSession) fsm.getSession()).getCall(),
                    legTransferListener,
                    campaignId,
                    false);
            // Blocks the FSM thread until the listener reports a result, with the largest int as
            // the timeout.
            DialResult result = legTransferListener.getResult(Integer.MAX_VALUE);
            fsm.getLogger().info("Transfer to campaign returned with result " + result);

            // Only CONNECT counts as success; every other result, and any exception from the
            // transfer, gives false.
            return result == DialResult.CONNECT;
        } catch (Exception e) {
            fsm.getLogger().warn("Could not transfer to campaign, exception occurred: ", e);
            return false;
        }
    }

    /**
     * Transfers call to campaign asynchronously.
     * @return CompletableFuture that returns true if the call was transferred successfully and false otherwise.
     */
    public static CompletableFuture<Boolean> transferToCampaignAsync(IvrFSM fsm, Long campaignId) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        TransferListener legTransferListener = new TransferListener(future::complete);
        // Only exceptions thrown synchronously by transferToCampaign are caught here; later
        // failures arrive through the listener as false.
        try {
            fsm.getIvrExecutor().getCallManager()
                    .transferToCampaign(((IvrVoiceSession) fsm.getSession()).getCall(),
                            legTransferListener,
                            campaignId,
                            false);
        } catch (Exception e) {
            fsm.getLogger().warn("Could not transfer to campaign, exception occurred: ", e);
            return CompletableFuture.completedFuture(false);
        }

        return CompletableFutureUtil.completeAsync(future, fsm.getExecutorService());
    }

    /**
     * Any player result not listed below maps to null, which callers read as "no error".
     */
    public static IvrModuleSystemError mapPlayResultOnIvrModuleSystemError(PlayerListener.PlayerResult playResult) {
        switch (playResult) {
            case FAILED:
                return IvrModuleSystemError.SYSTEM_ERR;
            case FILE_NOT_FOUND:
                return IvrModuleSystemError.PROMPT_DOESNOT_EXIST;
            case TTS_ERROR:
                return IvrModuleSystemError.TTS_ERROR;
            case TTS_OUT_OF_LICENSE:
                return IvrModuleSystemError.TTS_OUT_OF_LICENSE;
            case CANNOT_PLAY_WHILE_AM_DETECTING:
                return IvrModuleSystemError.ANSWERMACHINE_DETECTION_IN_PROGRESS;
            default:
                return null;
        }
    }

    public static Branch handlePlayResult(IvrFSM fsm, PlayerListener.PlayerResult playResult, Module requestor, String defaultBranchName) {
        IvrModuleSystemError sysErr = mapPlayResultOnIvrModuleSystemError(playResult);
        // Null means playback needs no special handling, and the calling module continues on its
        // own path.
        if (sysErr == null) return null;
        // Playback blocked by answering-machine detection is logged as an error but still leaves
        // by the normal exit on defaultBranchName, not by throwing.
        if (sysErr == IvrModuleSystemError.ANSWERMACHINE_DETECTION_IN_PROGRESS) {
            fsm.getLogger().error("Unexpected play result: CANNOT_PLAY_WHILE_AM_DETECTING, but going to normal exit");
            return fsm.normalExit(requestor, defaultBranchName);
        }
        // All other mapped errors abort the module, carrying the error code, its description and
        // the default branch name.
        throw new IvrExecutionException(sysErr, sysErr.getDescription(), defaultBranchName);
    }

    /**
     * Blocks on transferCall, then applies the same result handling as transferAsync.
     */
    public static TransferResult transfer(IvrFSM fsm, TransferParams transferParams, boolean attachRecordingsToCall) throws Exception {
        IvrVoiceSession session = (IvrVoiceSession)fsm.getSession();

        final TransferResult transferResult = session.getCall().transferCall(transferParams);

        return processTransferResult(transferResult, session, fsm, attachRecordingsToCall);
    }

    private static TransferResult processTransferResult(TransferResult transferResult, IvrVoiceSession session, IvrFSM fsm, boolean attachRecordingsToCall)
            throws CallerDisconnectedException {
        fsm.getLogger().info("Transfer call completed with result: " + transferResult);

        // The flow listener is told about the hang-up before the exception ends the flow.
        if (transferResult.getResultCode() == TransferResult.ResultCode.CALLER_DISCONNECTED) {
            fsm.getFlowListener().onDisconnectedWhileInQueue();
            throw new CallerDisconnectedException("Caller disconnected while being transferred");
        }

        // Recordings are attached only when an agent accepted; other result codes return
        // unchanged.
        if (attachRecordingsToCall && transferResult.getResultCode() == TransferResult.ResultCode.AGENT_ACCEPTED) {
            List<RecordingValue> recordings = session.getRecordingsKeeper().getAllStored();

            if (recordings != null && !recordings.isEmpty()) {
                fsm.getLogger().info("Putting " + recordings.size() + " recordings to call attached data");

                List<RecordingValue> list = new ArrayList<>(recordings.size());

                // Recordings already in call attached data come first and the stored ones follow.
                // For example, 2 earlier and 3 stored give a list of 5 in that order.
                List<RecordingValue> prev = CastUtils.cast(
                        session.getCdrSession().getCallAttachedData(CallAttachedData.RECORDING_LIST));

                if (prev != null)
                    list.addAll(prev);

                list.addAll(recordings);

                // The merged list is stored unmodifiable, so later calls build a new list rather
                // than changing this one.
                session.getCdrSession().setCallAttachedData(CallAttachedData.RECORDING_LIST,
                        Collections.unmodifiableList(list));
            } else {
                fsm.getLogger().debug("There are no recordings to attach to call.");
            }
        }
        return transferResult;
    }

    /**
     * Transfer the call asynchronously.
     */
    public static CompletableFuture<TransferResult> transferAsync(IvrFSM fsm, TransferParams params, boolean attachRecordingsToCall) throws Exception {
        CompletableFuture<TransferResult> transferResultFuture = new CompletableFuture<>();
        IvrVoiceSession session = CastUtils.cast(fsm.getSession());
        // The transfer callback completes the future, and processing runs after completion as a
        // dependent stage.
        session.getCall().transferCall(transferResult -> transferResultFuture.complete(transferResult), params);
        return CompletableFutureUtil
                .completeAsync(transferResultFuture, fsm.getExecutorService())
                .thenApply(transferResult -> {
                    try {
                        // CallerDisconnectedException is checked, so it is wrapped and rethrown,
                        // and the returned future completes exceptionally instead of yielding a
                        // result.
                        return processTransferResult(transferResult, session, fsm, attachRecordingsToCall);
                    } catch (CallerDisconnectedException e) {
                        throw CompletableFutureUtil.wrap(e);
                    }
                });
    }

    public static void setDisposition(IvrFSM fsm) {
        // The flow listener is notified and the call hung up before the check, so both happen even
        // when a disposition already exists.
        fsm.getFlowListener().onDispositionInIvr();

        IvrVoiceSession session = (IvrVoiceSession) fsm.getSession();
        session.getCall().hangUp();

        // A disposition already set on the call is kept, and no second one is written.
        if (session.getCall().isDispositionSet())
            return;

        // Disposes with the session's campaign id, its CDR session, the FSM's disposition and the
        // current time in milliseconds.
        fsm.getExecuteParams().getDispositionSetter().dispose(new DispositionSetterDataImpl(
                session.getDispositionedCampaignId(),
                session.getCdrSession(), 
                null, fsm.getDisposition(), -1L,
                true, System.currentTimeMillis() ));
    }

    /**
     * Adapts the three LegTransferListener callbacks to one Boolean consumer. Completion always
     * gives true, while rejection or disconnect gives true only when the dial result is CONNECT.
     */
    private static class TransferListener implements LegTransferListener {
        private final Consumer<Boolean> listener;

        private TransferListener(Consumer<Boolean> future) {
            listener = future;
        }

        @Override
        public void onTransferCompleted() {
            listener.accept(true);
        }

        @Override
        public void onTransferRejected(DialResult dialResult) {
            listener.accept(handleResult(dialResult));
        }

        @Override
        public void onTransferDisconnected(DialResult result) {
            listener.accept(handleResult(result));
        }

        private Boolean handleResult(DialResult result) {
            // A null dial result compares unequal to CONNECT and so gives false.
            return DialResult.CONNECT == result ? Boolean.TRUE : Boolean.FALSE;
        }
    }
}
