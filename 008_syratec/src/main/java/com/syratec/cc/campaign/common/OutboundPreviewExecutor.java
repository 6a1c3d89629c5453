/*
 * Runs a single outbound preview call for one dialed record. execute hands this object to the
 * campaign controller's scheduled thread pool and then marks the dialed record as accepted for
 * dialing. run records the answer time, loads the CRM record, creates a CDR session or reuses a
 * propagated one, builds the CallInfo and TransferParams, and queues a preview task with the ACD
 * manager. An IllegalStateException is only logged; any other failure is logged and the task is
 * terminated.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.legacy.PreviewTaskListener;
import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.pa.interfaces.PACallData;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.inf.cdr.interfaces.CDRFactory;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class OutboundPreviewExecutor implements OutgoingCampaignTaskExecutor, Runnable {
    private final OutboundPreviewTask task;
    private final OutboundCampaignMgr cm;
    /**
     * When non-null it is reused as is, and run then attaches no dialed record info or AMP fields
     * to it.
     */
    private final CDRSession propagatedCdrSession;
    private final Logger log;
    /**
     * Captured once from the manager's training mode; it selects both the CDR call type and the
     * call type bits in createCallInfo.
     */
    private final boolean testTask;

    /**
     * Builds the call description from the manager's default outbound ANI and preview settings
     * (maximum preview time and timeout operation), tagged with the task id as session id, the
     * campaign id and the CDR session id.
     */
    private CallInfo createCallInfo(CDRSession cdrSession, CRMLookupResult crmLookupResult) {
        // preview flag combined with the test or regular outbound call type
        final int callType2 = 0x200 | (testTask ? 3 : 1);

        CallInfo result = new CallInfo(callType2,
                cm.getDialProfile().getAnisForOutbound().getDefaultANI(),
                new CallInfo.Preview(cm.getMaxPreviewTime(), cm.getPreviewTimeoutOperation()));

        result.setCallSessionId(task.getId());
        result.setCampaignId(cm.getCampaignId());

        result.setCRMLookupResult(crmLookupResult);
        result.setCDRSessionId(cdrSession.getId());

        return result;
    }

    OutboundPreviewExecutor(OutboundCampaignMgr cm, OutboundPreviewTask task, CDRSession propagatedCdrSession) {
        this.cm = cm;
        this.testTask = cm.isTrainingMode();
        this.propagatedCdrSession = propagatedCdrSession;
        this.log = task.getLogger();
        this.task = task;
    }

    /**
     * Creates its own task and registers it with the manager and the campaign controller before
     * any execution; with no propagated session, run creates a new CDR session.
     */
    OutboundPreviewExecutor(OutboundCampaignMgr cm, DialedRecord dialedRecord) {
        this(cm, new OutboundPreviewTask(cm, dialedRecord), null);

        cm.addTask(task);
        cm.getCallCenterService().getCampaignController().addPreviewTask(task);
    }

    @Override
    public void run() {
        try {
            // The answer time is recorded before entering the synchronized block.
            task.getPACallData().onAnswer(System.currentTimeMillis());
            // Serializes run against other synchronized work on this executor instance.
            synchronized (this) {
                task.onAcdAccept();

                CRMLookupResult crmLookupResult;
                Long dialedCrmId = task.getDialedRecord().getDialedCrmFk();
                // Always null here, so the lookup result carries no attached CRM id.
                Long attachedCrmId = null;
                try {
                    // get crm pop record by the crm fk of the dialed record
                    CRMRecordValue crmV = cm.getCallCenterService().getCRMManager().getCRMRecord(dialedCrmId);
                    log.debug(this, "Got crm record for crm id ", dialedCrmId);
                    crmLookupResult = new CRMLookupResult(Arrays.asList(crmV), attachedCrmId);
                } catch (Exception ex) {
                    // Any lookup failure becomes a CampaignException, which the outer handler logs
                    // before terminating the task.
                    throw new CampaignException("Error while looking up crm record for crm id " + dialedCrmId, ex);
                }

                CDRFactory cdrFactory = cm.getCallCenterService().getCallLog();
                final CallType callType = testTask ? CallType.TEST_PREVIEW : CallType.PREVIEW;
                final CDRSession cdrSession;
                if (propagatedCdrSession == null) {
                    cdrSession = cdrFactory.createSession(SessionParams.builder(callType)
                            .setListId(task.getDialedRecord().getActiveListId())
                            .setCampaignId(cm.getCampaignId())
                            .setCrmId(dialedCrmId)
                            .build());

                    // attach data
                    DialedRecordInfo dialedRecordInfo = task.getDialedRecord().getDialedRecordInfo();
                    if (dialedRecordInfo != null) {
                        log.debug("Put dialedRecordInfo into CDR ", dialedRecordInfo);
                        cdrSession.setCallAttachedData(CallAttachedData.DIALED_RECORD_INFO, dialedRecordInfo);

                        Map<?, ?> ampCrmFieldValues = task.getDialedRecord().getAmpCrmFieldValues();
                        // AMP fields are attached only when dialed record info exists and the map
                        // is non-empty.
                        if (!ampCrmFieldValues.isEmpty()) {
                            log.debug("Submit AMP fields: ", Iterables.toString(ampCrmFieldValues.entrySet()));
                            cdrSession.setCallAttachedData(CallAttachedData.AMP_FIELDS, ampCrmFieldValues);
                        }
                    } else {
                        log.error("dialedRecordInfo is empty");
                    }
                } else
                {
                    cdrSession = propagatedCdrSession;
                }

                CallInfo callInfo = createCallInfo(cdrSession, crmLookupResult);

                // The priority is the sum of the call priority and the rescheduled task priority;
                // for example 5 and 2 give 7.
                TransferParams params = new TransferParams(
                        cm.getPreviewAcdRouteConfig(),
                        task.getPACallData().getCallPriority() + task.getRescheduledTaskPriority(),
                        callInfo);

                params.setCDRSession(cdrSession);

                log.debug("Transferring with parameters: ", params);

                AcdTaskListener taskListener = new PreviewTaskListener(cm.getCallCenterService().getCallManager(),
                        cm.getCampaignController());

                // A false return and a thrown error both become a CampaignException, thrown after
                // the try so that the outer handler terminates the task.
                CampaignException t = null;
                try {
                    if (!cm.getCallCenterService().getACDManager()
                    .queueTask(AcdTaskType.PREVIEW, taskListener, task.getId(), null, params)) {
                        t = new CampaignException("Cannot queue preview task: ACD returned task");
                    }
                } catch (Throwable e) {
                    t = new CampaignException("Cannot queue preview task: ACD returned task", e);
                }

                if (null != t) {
                    throw t;
                }
            }

        } catch (IllegalStateException ise) {
            if (log.isDebugEnabled()){
                log.debug("Task rejected.");
            }
        } catch (Throwable t) {
            log.error(this, " Exception during transferCall detected. ", t);
            task.terminate();
        }
    }

    @Override
    public String toString() {
        return "Executor:" + task.toString();
    }

    @Override
    public void cancel() {
        task.cancel();
    }

    void setPACallData(PACallData paCallData) {
        task.setPACallData(paCallData);
    }

    @Override
    public boolean execute() {
        // A rejected submission cancels the task and returns false; acceptForDialing still runs on
        // both paths.
        boolean completed = true;
        try {
            cm.getCampaignController().getScheduledThreadPool().execute(this);
        } catch (RejectedExecutionException rex) {
            log.fatal("Can't handle new call ", rex);
            cancel();
            completed = false;
        }
        task.getDialedRecord().acceptForDialing();
        return completed;
    }
}
