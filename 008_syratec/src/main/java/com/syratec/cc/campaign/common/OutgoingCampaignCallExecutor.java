/*
 * Places one outbound campaign call and drives what follows from its dial events. The constructor
 * reserves a campaign line, dials at once and registers an OutgoingCallTask with the manager. Dial
 * events then fan out through a composite listener to the IVR dial listener and three inner
 * listeners. Two futures coordinate them: taskExecutionStarted completes when execute() runs, and
 * callConnected completes when the dial outcome is known. The IVR start, the answer and dispose
 * timestamps and the hang-up of failed calls all wait on taskExecutionStarted and run on the
 * supplied executor. Any failure in the constructor releases the reserved line and rethrows.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.pa.interfaces.PACallData;
import com.syratec.cc.campaign.pa.interfaces.PACampaignData;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.InsufficientCallResourcesException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.ivr.IvrExecutorMgr;
import com.syratec.ivr.common.IvrExecuteParams;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.NumberFormatGetterImpl;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.scheduler.IvrScheduler;
import com.syratec.telecom.DialParams;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.ResourceCounter;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * T is the campaign manager type; its settings, logger, dial profile, IVR script and call manager
 * are read in the constructor.
 */
public class OutgoingCampaignCallExecutor<T extends BaseOutboundCampaignMgr> implements OutgoingCampaignTaskExecutor {

    private final DialedRecord dialedRecord;
    private final CallType callType;
    private final IvrScheduler.IvrScriptAndParams scriptAndParams;
    private final boolean isVoiceDetection;
    private final DialEventsListener dialEventsListenerForIvr;
    private final DialEventsProcessor listener;

    private final OutgoingCallTask task;

    private final PACallData paCallData;
    private final Call call;
    private final String callSessionId;
    private final T cm;
    private final Logger log;
    private final CompositeDialStatusListsner statusListener;
    private final Executor executor;
    /**
     * Completed with TRUE by execute(); every deferred action below is chained on it, so nothing
     * after dialing (IVR start, PA timestamps, hang-up of failed calls) runs until the task has
     * been executed.
     */
    private final CompletableFuture<Boolean> taskExecutionStarted = new CompletableFuture<>();
    /**
     * Holds the dial outcome; only the first complete() takes effect, so later events cannot turn
     * a FALSE into TRUE or the reverse.
     */
    private final CompletableFuture<Boolean> callConnected = new CompletableFuture<>();
    private final CampaignSettings cmpSettings;

    /**
     * Create an instance and starts call immediately.
     * 
     * @throws InsufficientCallResourcesException No available campaign lines
     */
    protected OutgoingCampaignCallExecutor(T cm, final DialedRecord dialedRecord, PACampaignData paData, Executor executor) throws Exception {
        this.cm = cm;
        this.cmpSettings = cm.getCampaignSettings();
        this.log = cm.getLogger();
        this.dialedRecord = dialedRecord;
        this.callType = cm.getCallType();

        int maxDialTime = cm.getDialProfile().getMaxDialTime();

        this.scriptAndParams = cm.getIVRScriptAndParams(MediaType.VOICE);
        this.isVoiceDetection = scriptAndParams.getScriptExecutor().getScript().isAnswerMachinePresent();

        // Without answer-machine detection in the script, the dial is sent with the fixed level -2
        // instead of the manager's analyze level.
        int analyzeLevel = (isVoiceDetection) ? cm.getAnalyzeLevel() : -2;
        int waitToneTimeout = scriptAndParams.getScriptExecutor().getScript().getAnswerMachineToneWaitTime();
        callSessionId = GUIDGenerator.getSingleton().createGUID();
        // The script's tone wait time is multiplied by 1000 before it goes into the dial
        // parameters, so a value of 5 is passed as 5000.
        DialParams params = new DialParams(dialedRecord.getDialedNumber(),
                                           cm.getDialProfileANI(),
                                           true,
                                           analyzeLevel, 
                                           callSessionId,
                                           maxDialTime,
                                           waitToneTimeout*1000);
        this.executor =  executor;                                         
        // Only logs the outcome; the future returned by thenApply is not kept.
        callConnected.thenApply(r -> {
            if (r != null) {
                log.debug("Call connected=" + r);
            }
            return r;
        });

        dialEventsListenerForIvr = DialEventsListener.build(log.getLogger(), isVoiceDetection, waitToneTimeout);
        // Each event reaches the IVR dial listener and CallConnected before StartIvrOnConnect, so
        // callConnected is normally already completed when the IVR start is chained. CallAnswered
        // waits for a live person only when the campaign settings are outbound.
        statusListener = new CompositeDialStatusListsner(dialEventsListenerForIvr, new CallConnected(), new StartIvrOnConnect(),
                                                         new CallAnswered(CampaignUtils.isOutbound(cm.getCampaignSettings())));
        listener = new DialEventsProcessor(log.getLogger(), callSessionId, statusListener);
        log.info(this + "Dialing with params: " + params);
        ResourceCounter rc = null;
        try {
            rc = cm.getCampaignLines();
            // A negative result from reserving one line under this session id means no line is
            // free. The catch below releases the reservation keyed by the same id whenever
            // anything later fails, including createCallAndDial.
            if (rc != null && rc.get(callSessionId, 1) < 0) {
                throw new InsufficientCallResourcesException("No available campaign lines");
            }
            call = cm.getCallManager().createCallAndDial(listener,
                                                         params,
                                                         callType,
                                                         cm,
                                                         dialedRecord.getActiveListId(),
                                                         rc,
                                                         isVoiceDetection,
                                                         dialedRecord.getMappedAni(),
                                                         dialedRecord.getAmpCrmFieldValues());
            call.setCrmId(dialedRecord.getDialedCrmFk());
            paCallData = paData.getNewCallData(System.currentTimeMillis());
            task = new OutgoingCallTask(cm, call, dialedRecord, paCallData);
            cm.addTask(task);
        } catch (Throwable th) {
            if (rc != null) {
                rc.release(callSessionId);
            }
            throw th;
        }
    }

    /**
     * Passes each dial event to its listeners in constructor order, after logging it; the list is
     * an immutable copy of the varargs array.
     */
    private final class CompositeDialStatusListsner implements DialEventsProcessor.DialStatusListener {
        private final List<DialEventsProcessor.DialStatusListener> listeners;

        public CompositeDialStatusListsner(DialEventsProcessor.DialStatusListener... dialStatusListeners) {
            this.listeners = ImmutableList.copyOf(dialStatusListeners);

        }

        public void onDialEvent(DialEventsProcessor.Status event, DialResult result) {
            log.debug("onEvent: status=" + event + " DialResult=" + result);
            for (DialEventsProcessor.DialStatusListener item : listeners) {
                item.onDialEvent(event, result);
            }
        }
    }
  
    private static boolean isConnected(DialResult result)  {
        return (result == DialResult.CONNECT || result == DialResult.CONNECT_VOICE);
    }

    /**
     * Decides callConnected: with voice detection on the CONNECTED event, otherwise only on
     * TRANSMISSION_ENDED.
     */
    private final class CallConnected implements DialEventsProcessor.DialStatusListener {
        @Override
        public void onDialEvent(DialEventsProcessor.Status event, DialResult result) {
            if (isVoiceDetection) {
                switch (event) {
                    case CONNECTED:
                        processDialResult(result);
                        break;
                    case ANALYSED:
                    case AM_TONE_HAPPENED:
                        break;
                    case TRANSMISSION_ENDED:
                        break;
                    default:
                        // Any status other than the four handled ones makes Guava's Verify throw a
                        // VerifyException on the thread delivering the event.
                        Verify.verify(false);
                        break;
                }
            } else if (event == DialEventsProcessor.Status.TRANSMISSION_ENDED) {
                processDialResult(result);
            }
        }

        private void processDialResult(DialResult result) {
            if (log.isDebugEnabled()) {
                log.debug("DialResult=" +result);
            }
            if (isConnected(result)) {
                callConnected.complete(Boolean.TRUE);
            } else {
                // Only the first completion schedules the hang-up, so repeated failure events end
                // the call once. The disposition is mapped from the dial result and applied on the
                // executor after execute() has run.
                if (callConnected.complete(Boolean.FALSE)) {
                    taskExecutionStarted.whenCompleteAsync((r,e) -> endCall(CampaignMgr.getDispositonByDialResult(result)), executor);
                }
            }
        }
    }

    /**
     * Starts the IVR at most once, on the same event that CallConnected uses to decide the
     * outcome.
     */
    private final class StartIvrOnConnect implements DialEventsProcessor.DialStatusListener {
        private final AtomicBoolean triggered = new AtomicBoolean(Boolean.FALSE);

        public void onDialEvent(DialEventsProcessor.Status event, DialResult result) {
            boolean stratIvr = false;
            if (isVoiceDetection) {
                stratIvr = (event == DialEventsProcessor.Status.CONNECTED) && isConnected(result);
            } else {
                stratIvr = (event == DialEventsProcessor.Status.TRANSMISSION_ENDED) && isConnected(result);
            }
            // compareAndSet stops a repeated connected event from scheduling a second IVR start.
            if (stratIvr && triggered.compareAndSet(false, true)) {
                log.debug("Call connected, IVR could be started");
                // Both futures must hold TRUE. If an earlier event already completed callConnected
                // with FALSE, the IVR is skipped. If either future failed, r is null and the skip
                // branch is taken.
                taskExecutionStarted.thenCombine(callConnected, (r1,r2) -> r1 && r2 )
                                    .whenCompleteAsync( (r, e) -> {
                                        if (Boolean.TRUE.equals(r)) {
                                            log.debug("Start IVR");
                                            startIvr();                                        
                                        } else {
                                            log.debug("Call not connected, skip starting IVR");
                                        }
                                     }, executor);
            }
        }
    }

    /**
     * Decides answer versus dispose once per call and stamps the matching time on paCallData. With
     * voice detection it uses ANALYSED when waiting for a live person and CONNECTED otherwise;
     * without voice detection it uses TRANSMISSION_ENDED.
     */
    private final class CallAnswered implements DialEventsProcessor.DialStatusListener {
        private final boolean waitForLivePerson;
        private final CompletableFuture<Boolean> answerDetected = new CompletableFuture<>();

        public CallAnswered(boolean waitForLivePerson) {
            this.waitForLivePerson = waitForLivePerson;
            answerDetected.thenApply(r -> {
                if (r != null) {
                    log.debug("Call answered " + (waitForLivePerson?"by live person=":"=") + r);
                }
                return r;
            });
        }

        @Override
        public void onDialEvent(DialEventsProcessor.Status event, DialResult result) {
            if (isVoiceDetection) {
                switch (event) {
                    case CONNECTED:
                        if (!waitForLivePerson) {
                            processAnswerResult(result);
                        }
                        break;
                    case ANALYSED:
                        if (waitForLivePerson) {
                            processAnswerResult(result);
                        }
                        break;
                    case AM_TONE_HAPPENED:
                        break;
                    case TRANSMISSION_ENDED:
                        break;
                    default:
                        Verify.verify(false);
                        break;
                }
            } else if (event == DialEventsProcessor.Status.TRANSMISSION_ENDED) {
                processAnswerResult(result);
            }
        }

        private void processAnswerResult(DialResult result) {
            if (isConnected(result)) {
                // The timestamp is taken when the callback runs on the executor after execute(),
                // not when the event arrived. The callback runs once both futures complete,
                // whatever values they hold.
                if (answerDetected.complete(Boolean.TRUE)) {
                    taskExecutionStarted.thenCombine(callConnected, (r1,r2) -> r1 && r2)
                                        .whenCompleteAsync((r,e) -> paCallData.onAnswer(System.currentTimeMillis()), executor);
                }


            } else {
                if (answerDetected.complete(Boolean.FALSE)) {
                    taskExecutionStarted.thenCombine(callConnected, (r1,r2) -> r1 && r2)
                                        .whenCompleteAsync((r,e) -> paCallData.onDispose(System.currentTimeMillis()), executor);
                }
            }
        }
    }


    /**
     * Runs on the executor after both futures hold TRUE. A script failure ends the call with the
     * disposition the FSM had reached and records a comment in the CDR. A failure while building
     * the FSM ends the call with disposition -1.
     */
    private void startIvr() {
        try {
            IvrFSM ifsm = buildIvr();
            try {
                ifsm.enterInitState();
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("Error on IVR execution ", e);
                }
                long disposition = ifsm.getDisposition();
                String comments = "Dispositioned after caller disconnected from IVR";
                call.getCDRSession().setComments(new CommentsInfo(comments, Long.valueOf(0L)) );
                endCall(disposition);
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Error on IVR building ", e);
            }
            endCall(-1L);
        }
    }

    private IvrFSM buildIvr() throws ScriptException {
        CallCenterService ccs = cm.getCallCenterService();
        IvrExecuteParams executeParams = new IvrExecuteParams(
            cm,
            cm.getTimeZone(),
            IvrExecutorMgr.defaultDispositionSetter(ccs),
            enableAmdInIvr(),
            CampaignUtils.isPassContactsAniFor3rdPartyTransfer(cmpSettings),
            cm.getCampaignId());
        NumberFormatGetterImpl nfGetter = new NumberFormatGetterImpl(ccs.getConfigManager());
        IvrFSM ifsm = IvrFSM.builder()
                .ivrVoiceSessionWithDialEvents(call, dialEventsListenerForIvr)
                .scriptAndParams(scriptAndParams)
                .executeParams(executeParams)
                .callPriority(paCallData.getCallPriority())
                .numberFormatGetter(nfGetter)
                .executorServiceProvider(ccs.getConfigManager().getIvrExecutorMgr()).build();

        if (log.isDebugEnabled()) {
            log.debug(this + "ivr steps exist - starting AutoDial FSM");
        }
        return ifsm;
    }


    /**
     * AMD is enabled in the IVR when the campaign is autodial or has voice detection set;
     * otherwise it returns false.
     */
    private boolean enableAmdInIvr() {
        if (CampaignUtils.isAutodial(cmpSettings)) {
            return true;
        }
        if (CampaignUtils.isVoiceDetection(cmpSettings)) {
            return true;
        }
        return false;
    }

    /**
     * Hangs up first, then hands the disposition to the campaign controller together with the
     * call's CDR session and the current time.
     */
    private void endCall(long disposition) {
        call.hangUp();
        cm.getCampaignController().setDisposition(new DispositionSetterDataImpl(
            cm.getCampaignId(),
            call.getCDRSession(),
            disposition,
            System.currentTimeMillis()));
    }

    /**
     * Used as the prefix of this class's dialing and IVR log lines.
     */
    public String toString() {
        return "{" + callType + " call=" + call + ", callSessionId=" + callSessionId + ", task=" + task + "}";
    }

    /**
     * Marks the record as accepted for dialing and attaches its DialedRecordInfo to the CDR when
     * present; a missing one is only logged as an error. It then completes taskExecutionStarted,
     * which releases every deferred action, and always returns TRUE.
     */
    @Override
    public boolean execute() {
      Boolean completed = Boolean.TRUE;
        dialedRecord.acceptForDialing();

        /** put dialedRecordInfo into CDR */
        if(call != null) {
          DialedRecordInfo dialedRecordInfo;

          dialedRecordInfo = dialedRecord.getDialedRecordInfo();
          if (dialedRecordInfo != null) {
            log.debug("Put dialedRecordInfo into CDR ", dialedRecordInfo);
            call.getCDRSession().setCallAttachedData(CallAttachedData.DIALED_RECORD_INFO, dialedRecord.getDialedRecordInfo());
          } else {
            log.error("dialedRecordInfo is empty");
          }
        }
        taskExecutionStarted.complete(completed);
        return completed;
    }

    /**
     * Delegates to the OutgoingCallTask that the constructor registered with the manager.
     */
    public void cancel() {
        task.cancel();
    }

}
