/*
 * Runs the after-call work for one dispositioned call: it loads the contact's CRM record, updates
 * mapped CRM fields and the do-not-call list, fires connectors, notifies other campaigns, queues
 * recordings and e-mails, and collects custom call field values. The call type picks one of four
 * fixed action lists, and run executes that list in order through process, which catches every
 * failure so one action cannot stop the rest. State is shared through taskInfo, which run builds
 * and GET_CRM_VALUE fills with the record the later actions read. Tasks chain through setNext; a
 * task with no successor writes the collected ccfMap to the CDR session.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.common.BaseOutboundCampaignMgr;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.disposition.notifications.TaskInfoImpl;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.connectors.ConnectorEvent;
import com.syratec.cc.connectors.ConnectorEventContext;
import com.syratec.cc.connectors.ConnectorEventContextImpl;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.DispositionAttributes;
import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.DispositionCCFSource;
import com.syratec.cc.interfaces.DispositionCCFSourceType;
import com.syratec.cc.interfaces.DispositionInfoImpl;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.cc.interfaces.NotificationsManager;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CRMSessionValueCallback;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMRecordAlreadyExistsException;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.inf.interfaces.CrmMappedContentType;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.SessionCrmId;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import javax.ejb.FinderException;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

public class HandleCallDispositionTask implements RunnableChain {
    /**
     * Steps a disposition can trigger. The declaration order is also the run order for regular
     * calls, because REGULAR_CALL_ACTIONS is built from values(). GET_CRM_VALUE must stay first,
     * since later steps read the CRM record it loads.
     */
    private static enum Action {
        GET_CRM_VALUE,
        UPDATE_CRM_MAPPED_FIELDS,
        SAVE_COMMENTS_WORKSHEET,
        UPDATE_DNC,
        PROCESS_HTTP_CONNECTORS,
        NOTIFY_CAMPAIGNS,
        UPLOAD_RECORDINGS_TO_FTP,
        FILL_CCF,
        SEND_EMAIL_NOTIFICATION,
        ENHANCED_RECORDINGS_EXPORT
    };

    /**
     * Every action, in declaration order, for calls that are not test, internal or survey results.
     */
    private static final Collection<Action> REGULAR_CALL_ACTIONS = Collections.unmodifiableCollection(Arrays.asList(Action.values()));
    private static final Collection<Action> TEST_CALL_ACTIONS;
    private static final Collection<Action> INTERNAL_CALL_ACTIONS;
    private static final Collection<Action> SURVEY_CALL_RESULT;
    static {
        // The subsets are built in the same relative order as the enum, so GET_CRM_VALUE still
        // runs before the steps that read the record. Test calls skip CRM mapped fields, DNC,
        // campaign notification and FTP upload. Internal calls only send e-mail and export
        // recordings. Survey results skip mapped fields and the comments/worksheet push.
        ArrayList<Action> b = new ArrayList<Action>();
        b.add(Action.GET_CRM_VALUE);
        b.add(Action.SAVE_COMMENTS_WORKSHEET);
        b.add(Action.PROCESS_HTTP_CONNECTORS);
        b.add(Action.FILL_CCF);
        b.add(Action.SEND_EMAIL_NOTIFICATION);
        b.add(Action.ENHANCED_RECORDINGS_EXPORT);
        TEST_CALL_ACTIONS = Collections.unmodifiableCollection(b);
        b = new ArrayList<Action>();
        b.add(Action.SEND_EMAIL_NOTIFICATION);
        b.add(Action.ENHANCED_RECORDINGS_EXPORT);
        INTERNAL_CALL_ACTIONS = Collections.unmodifiableCollection(b);
        b = new ArrayList<Action>();
        b.add(Action.GET_CRM_VALUE);
        b.add(Action.UPDATE_DNC);
        b.add(Action.PROCESS_HTTP_CONNECTORS);
        b.add(Action.NOTIFY_CAMPAIGNS);
        b.add(Action.UPLOAD_RECORDINGS_TO_FTP);
        b.add(Action.FILL_CCF);
        b.add(Action.SEND_EMAIL_NOTIFICATION);
        b.add(Action.ENHANCED_RECORDINGS_EXPORT);
        SURVEY_CALL_RESULT = Collections.unmodifiableCollection(b);
    }

    private final CallCenterService ccs;
    private final Logger log;
    private final DispositionSetterData dispositionSetterData;
    private final CDRSession cdrSession;
    private final DispositionInfoImpl di;
    private final DispositionResult dr;
    private final boolean isSurveyResult;
    /**
     * Not set by the constructor; run creates it, so it is null until run is called.
     */
    private TaskInfoExtractor taskInfo;
    /**
     * Set through setNext; null means this task is the last one in the chain and writes the CCFs
     * itself.
     */
    private RunnableChain nextTask;
    /**
     * Receives destination CAV id to value pairs from fillCCF. It is written to the session only
     * when this task ends the chain.
     */
    private final HashMap<Long, String> ccfMap;
    /**
     * Runs NotifyCampaignTask away from the disposition thread, so notifyCampaigns returns without
     * waiting for other campaigns.
     */
    private final Executor notifyCampaignExecutor;

    /**
     * Only the CDR session is pulled out of dispositionSetterData here; all other lookups wait
     * until run.
     */
    HandleCallDispositionTask(
        CallCenterService ccs,
        Logger log,
        DispositionSetterData dispositionSetterData,
        DispositionInfoImpl di,
        boolean isSurveyResult,
        DispositionResult dr,
        HashMap<Long, String> ccfMap,
        Executor notifyCampaignExecutor) {
        this.ccs = ccs;
        this.log = log;
        this.dispositionSetterData = dispositionSetterData;
        this.cdrSession = dispositionSetterData.getCDRSession();
        this.di = di;
        this.dr = dr;
        this.isSurveyResult = isSurveyResult;
        this.ccfMap = ccfMap;
        this.notifyCampaignExecutor = notifyCampaignExecutor;
    }

    /**
     * Links the task run after this one. Once a successor is set, this task no longer saves the
     * CCF map itself.
     */
    public void setNext(RunnableChain nextTask) {
        this.nextTask = nextTask;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " process call=" + dispositionSetterData + ", disposition info=" + di + ", disposition result= " + dr;
    }

    /**
     * Asks the CDR session for its CRM session attributes and hands them, with this disposition's
     * id added, to the agent stored in "user_fk".
     */
    private void notifyAgentWithCrmSession() {
        if (log.isDebugEnabled()) {
            log.debug("notifyAgentWithCrmSession: " + taskInfo.getSessionId());
        }
        // Each attribute is copied into a new CRMSessionValue. A missing or zero user id means no
        // agent is notified. Any failure, including a non-Long "user_fk", is logged as a warning
        // and not rethrown.
        CRMSessionValueCallback callback = new CRMSessionValueCallback() {
            @Override
            public void onCRMSessionValue(Map<String, Object> crmSessionAttributes) {
                try {
                    CRMSessionValue crmSessionValue = new CRMSessionValue();
                    for (Map.Entry<String, Object> it: crmSessionAttributes.entrySet()) {
                        crmSessionValue.setAttribute(it.getKey(), it.getValue());
                    }
                    Long userId = (Long)crmSessionValue.getAttribute("user_fk");
                    if (userId != null && userId != 0L) {
                        crmSessionValue.setAttribute("disposition_fk", di.getId());
                        if (log.isTraceEnabled()) {
                            log.trace("Notifying agent: " + crmSessionValue.toString());
                        }
                        ccs.getAgentMessenger().crmSessionAdded(userId, crmSessionValue);
                    }
                }
                catch (Exception e) {
                    log.warn("Error while notify Agent with CrmSession during callDispositioned - " + taskInfo.getId() + " - " + taskInfo.getSessionId(), e);
                }
            }
        };
        // The agent is notified from inside the callback, not from this method.
        cdrSession.getCRMSessionAttributes(callback);
    }

    /**
     * Adds numbers to the DNC list only when a DisposResult is present, it does not set
     * no-DNC-update, and the disposition type is DNC. Any exception is logged with the record id
     * and number.
     */
    private void updateDNC() {
        try {
            if (dr != null && !dr.isNoDncUpdate() && di.getDispositionType().equals(DispositionAttributes.DispositionType.DNC)) {
                if (log.isDebugEnabled()) {
                    log.debug("Update DNC for cdrSession " + taskInfo.getSessionId());
                }
                String[] numbers = null;
                // With the put-all setting, all three number fields of the loaded record are used;
                // without a loaded record, only a warning is logged and nothing is added.
                if (di.getDNCParameters().equals(DispositionAttributes.DNCParameters.PUT_ALL_NUMBERS_TO_DNC_AND_FINALIZE_RECORD)) {
                    if (taskInfo.getCrmRecord() != null) {
                        numbers = new String[]{taskInfo.getCrmRecord().getField("number1"),
                                        taskInfo.getCrmRecord().getField("number2"),
                                        taskInfo.getCrmRecord().getField("number3")};
                    } else {
                        log.warn("Cannot put numbers of crmFk=" + taskInfo.getCrmRecordId() + " to DNC list by disposition " + di + " setting, because the record is not found.");
                    }
                } else {
                    // Otherwise, only the number this call dialed is added.
                    numbers = new String[]{taskInfo.getNumber()};
                }
                // Blank entries are skipped. Each add has its own catch, so a failure on number1
                // still lets number2 and number3 be tried.
                if (numbers != null) {
                    for (String number : numbers) {
                        if (!StringUtils.isBlank(number)) {
                            log.info("Adding " + number + " to the DNC list");
                            try {
                                ccs.getConfigManager().addNumberToDnc(number);
                            }
                            catch (Throwable th) {
                                log.warn("Can't add number " + number + " to DNC list", th);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.error("While saving number(s) to DNC: crmFk=" + taskInfo.getCrmRecordId() + ", number=" + taskInfo.getNumber() + ", disposition=" + di, ex);
        }
    }

    /**
     * Runs only for FINAL dispositions with flag bit 26 set and a loaded CRM record. The other
     * campaigns that use this disposition are found and updated on notifyCampaignExecutor.
     */
    private void notifyCampaigns() {
        if (di.getDispositionType() != DispositionAttributes.DispositionType.FINAL || !FlagsUtil.isSet(di.getFlags(), 26) || taskInfo
                .getCrmRecord() == null) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("Notify campaigns about finally dispositioned contact record " + taskInfo.getCrmRecord());
        }
        Collection<Long> campaignIds = null;
        // FinderException leaves campaignIds null, so nothing is sent. An empty result is skipped
        // the same way.
        try {
            campaignIds = PDCampaignUtil.getLocalHome(ccs.getPartitionId())
                    .findOutgoingCampaignsWithDisposition(ccs.getDomainId(), di.getId());
        } catch (FinderException fe) {
            log.info("Can not propagate disposition " + di.getName() + " with id " + di.getId() + " Outgoing campaigns is not found.");
        }

        if (campaignIds != null && campaignIds.size() > 0) {
            // A disposition user id of 0 is passed as a null user.
            DispositionSetting dispSetting = new DispositionSetting(di, dispositionSetterData.getDispositionTimeout(), taskInfo.getDispositionUserId() == 0L ? null : Long.valueOf(taskInfo.getDispositionUserId()), Long.valueOf(taskInfo.getId()));
            // update disposition for all campaigns except for the current one
            long processedCampaignId = getProcessedCampaignId();
            NotifyCampaignTask notifyTask;
            try {
                // The task copies the record id and number when it is built, so later changes to
                // taskInfo do not reach it. An executor rejection is caught and logged.
                notifyTask = new NotifyCampaignTask(ccs, campaignIds, dispSetting, taskInfo, processedCampaignId, log);
                notifyCampaignExecutor.execute(notifyTask);
            } catch (Exception e) {
                log.error("Can not do a notification of campaigns", e);
            }
        }
    }

    /**
     * Finds which record field holds the dialed number. For example, a number stored in "number2"
     * gives "number2". A null or empty number, or no matching field, falls back to "number1".
     */
    private String getFieldNameForNumber(CRMRecordValue crmRecord) {
        String numerFieldName = null;
        if (taskInfo.getNumber() != null && taskInfo.getNumber().length() > 0) {
            numerFieldName = crmRecord.getFieldNameForNumber(taskInfo.getNumber());
        }
        if (numerFieldName == null) {
            numerFieldName = "number1";
        }
        return numerFieldName;
    }

    /**
     * Writes disposition, agent or system, and campaign details into whichever CRM columns are
     * mapped for those content types. Nothing happens without a loaded record. Unmapped content
     * types are left out of the update.
     */
    private void updateCrmMappedInfo() {
        if (taskInfo.getCrmRecord() == null) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("Update CRM mapped info for contact record " + taskInfo.getCrmRecord());
        }
        // A content type whose mapping lookup returns null is never put in the value map.
        Map<CrmMappedContentType, CRMFieldInfo> crmMappedFields = ccs.getCRMManager().getCRMTable().getMappedFields();
        Map<CrmMappedContentType, Object> crmMappedFieldValue = new HashMap<CrmMappedContentType, Object>();
        if (crmMappedFields.get(CrmMappedContentType.LAST_DISPOSITION) != null) {
            crmMappedFieldValue.put(CrmMappedContentType.LAST_DISPOSITION, di.getName());
        }
        if (crmMappedFields.get(CrmMappedContentType.LAST_DISPOSITION_DATE_TIME) != null) {
            crmMappedFieldValue.put(CrmMappedContentType.LAST_DISPOSITION_DATE_TIME, taskInfo.getDispositionTime());
        }
        if (crmMappedFields.get(CrmMappedContentType.LAST_ATTEMPTED_NUMBER) != null) {
            crmMappedFieldValue.put(CrmMappedContentType.LAST_ATTEMPTED_NUMBER, taskInfo.getNumber());
        }
        if (crmMappedFields.get(CrmMappedContentType.LAST_ATTEMPTED_NUMBER_N1_N2_N3) != null) {
            crmMappedFieldValue.put(CrmMappedContentType.LAST_ATTEMPTED_NUMBER_N1_N2_N3, getFieldNameForNumber(taskInfo.getCrmRecord()));
        }
        // A positive disposition user id fills the agent columns; 0 fills the system columns
        // instead.
        if (taskInfo.getDispositionUserId() > 0L) {
            if (crmMappedFields.get(CrmMappedContentType.LAST_AGENT) != null) {
                crmMappedFieldValue.put(CrmMappedContentType.LAST_AGENT, taskInfo.getUserName());
            }
            if (crmMappedFields.get(CrmMappedContentType.LAST_AGENT_DISPOSITION) != null) {
                crmMappedFieldValue.put(CrmMappedContentType.LAST_AGENT_DISPOSITION, di.getName());
            }
            if (crmMappedFields.get(CrmMappedContentType.LAST_AGENT_DISPOSITION_DATE_TIME) != null) {
                crmMappedFieldValue.put(CrmMappedContentType.LAST_AGENT_DISPOSITION_DATE_TIME, taskInfo.getDispositionTime());
            }
        }
        else {
            if (crmMappedFields.get(CrmMappedContentType.LAST_SYSTEM_DISPOSITION) != null) {
                crmMappedFieldValue.put(CrmMappedContentType.LAST_SYSTEM_DISPOSITION, di.getName());
            }
            if (crmMappedFields.get(CrmMappedContentType.LAST_SYSTEM_DISPOSITION_DATE_TIME) != null) {
                crmMappedFieldValue.put(CrmMappedContentType.LAST_SYSTEM_DISPOSITION_DATE_TIME, taskInfo.getDispositionTime());
            }
        }
        // With a campaign, the campaign name, attempt count and list name are stored. The attempts
        // and list stay "" when dr is null, and the list also stays "" when the list id is not
        // positive.
        if (taskInfo.getCampaignId() > 0L) {
            if (crmMappedFields.get(CrmMappedContentType.LAST_CAMPAIGN) != null) {
                crmMappedFieldValue.put(CrmMappedContentType.LAST_CAMPAIGN, taskInfo.getCampaignName());
            }

            if (crmMappedFields.get(CrmMappedContentType.ATTEMPTS_FOR_LAST_CAMPAIGN) != null) {
                String numberOfAttempts = "";
                if (dr != null) {
                    numberOfAttempts = String.valueOf(dr.getNumberOfAttemts());
                }
                crmMappedFieldValue.put(CrmMappedContentType.ATTEMPTS_FOR_LAST_CAMPAIGN, numberOfAttempts);
            }
            if (crmMappedFields.get(CrmMappedContentType.LAST_LIST) != null) {
                String listName = "";
                if (dr != null && dr.getListId() > 0L) {
                    listName = ccs.getObjectsManager().getCache().getLists().getName(dr.getListId());
                }
                crmMappedFieldValue.put(CrmMappedContentType.LAST_LIST, listName);
            }
        } else {
            // Without a campaign, the campaign columns are cleared to "" rather than left at an
            // older value.
            if (crmMappedFields.get(CrmMappedContentType.LAST_CAMPAIGN) != null) {
                crmMappedFieldValue.put(CrmMappedContentType.LAST_CAMPAIGN, "");
            }
            if (crmMappedFields.get(CrmMappedContentType.ATTEMPTS_FOR_LAST_CAMPAIGN) != null) {
                crmMappedFieldValue.put(CrmMappedContentType.ATTEMPTS_FOR_LAST_CAMPAIGN, "");
            }
            if (crmMappedFields.get(CrmMappedContentType.LAST_LIST) != null) {
                crmMappedFieldValue.put(CrmMappedContentType.LAST_LIST, "");
            }
        }

        // The update returns the new record, which replaces the one in taskInfo. If it throws, the
        // old record stays and the agent push below still runs. Record-level exceptions are logged
        // at info; other InfException errors are logged at error.
        if (crmMappedFieldValue.size() > 0) {
            try {
                //update crm record
                taskInfo.setCrmRecord(
                        ccs.getCRMManager().getCRMTable().updateMappedFields(taskInfo.getCrmRecord().getRecordID(), crmMappedFieldValue));
            }
            catch (CRMFieldValueIncorrectException e) {
                log.info("Can not update Crm mapped info.", e);
            }
            catch (CRMRecordObsoleteException e) {
                log.info("Can not update Crm mapped info.", e);
            }
            catch (CRMRecordDoesNotExistException e) {
                log.info("Can not update Crm mapped info.", e);
            }
            catch (FieldDoesNotExistException e) {
                log.info("Can not update Crm mapped info.", e);
            }
            catch (CRMRecordAlreadyExistsException e) {
                log.info("Can not update Crm mapped info.", e);
            }
            catch (InfException e) {
                log.error("Can not update Crm mapped info.", e);
            }
            //update Agent Model sceen for current agent
            long userId = taskInfo.getDispositionUserId();
            // The agent who set the disposition is sent the record held in taskInfo. No push is
            // made when the disposition user id is 0.
            if (taskInfo.getCrmRecord() != null && userId != 0L) {
                try {
                    if (log.isDebugEnabled()) {
                        log.debug("Send update to UI for CRM record crmId=" + taskInfo.getCrmRecord().getRecordID()
                                        + " modificationTime=" + taskInfo.getCrmRecord().getModificationTime());
                    }
                    ccs.getAgentMessenger().crmRecordChanged(userId, taskInfo.getCrmRecord());
                } catch (Throwable th) {
                    log.error("Can not send notification about CRM record changed.", th);
                }
            }
        }
    }

    /**
     * Runs the campaign's connectors only when the disposition was not set by an agent
     * participant, meaning a null or non-agent setter.
     */
    private void postProcessConnectorsRequest() {
        CDRParticipant participant = cdrSession.getDispositionSetBy();
        if (participant == null || !(participant instanceof AgentParticipant)) {
            if (log.isDebugEnabled()) {
                log.debug("Process connectors for cdrSession " + taskInfo.getSessionId());
            }

            // For survey results, the survey campaign's connectors are used.
            PDCampaignValue campaignData = ccs.getObjectsManager().getCache().getCampaigns().findById(getProcessedCampaignId());
            if (campaignData != null && campaignData.getConnectors() != null && campaignData.getConnectors().size() > 0) {
                Collection<ConnectorValue> activeConnectors = new ArrayList<ConnectorValue>(campaignData.getConnectors().size());
                for (ConnectorLightValue campaignConnector : campaignData.getConnectors()) {
                    // Each connector is fetched again by id, and ids that are no longer found are
                    // dropped. The list can end up empty and is still passed on.
                    ConnectorValue freshConnector = ccs.getConnectors().getClassicConnectorById(campaignConnector.getId());
                    if (freshConnector != null) {
                        activeConnectors.add(freshConnector);
                    }
                }
                // Event code 24 carries the session's system CAV accessor and the loaded CRM
                // record, which may be null.
                ConnectorEvent connectorEventData = new ConnectorEvent(24, cdrSession.getSystemCAVAccessor(true), taskInfo.getCrmRecord(), null );
                ConnectorEventContext connectorEventContextData = new ConnectorEventContextImpl(ccs.getObjectsManager().getCache().getCavs(), null, ccs.getConfigManager().getLocalizedNumberFormat());
                ccs.getConnectorManager().processConnectors(activeConnectors, connectorEventContextData, connectorEventData);
            }
        }
    }

    /**
     * Wraps taskInfo for the notifications manager and lets that manager decide which e-mails this
     * disposition sends.
     */
    private void postEmailNotificationsRequest() {
        NotificationsManager.TaskInfo emailNotificationTaskInfo = new TaskInfoImpl(taskInfo);
        ccs.getCampaignController().getNotificationsManager().sendNotifications(di.getPDDispositionFullValue(), emailNotificationTaskInfo);
    }

    /**
     * Queues this call's recordings for upload with the disposition's FTP settings only when flag
     * bit 33 of the full disposition is set.
     */
    private void postUploadRecordingsToFTPRequest() {
        if (FlagsUtil.isSet(di.getPDDispositionFullValue().getFlags(), 33)) {
            if (log.isDebugEnabled()) {
                log.debug("Send recordings for call " + taskInfo.getId() + " (sessionId=" + taskInfo.getSessionId() + ") to ftp(sftp) host: " + di.getPDDispositionFullValue().getFtCredentials());
            }
            ccs.getRecordingManager().queueRecordingsForUpload(taskInfo.getId(), taskInfo.getSessionId(), di.getPDDispositionFullValue());
        }
    }

    /**
     * Loads the contact record for this call's CRM id and session UUID into taskInfo. An id of 0
     * or less loads nothing. A missing record is logged at debug and an InfException at error; in
     * both cases the record in taskInfo is left unchanged.
     */
    private void fillCRMValue() {
        try {
            if (taskInfo.getCrmRecordId() > 0L) {
                taskInfo.setCrmRecord(ccs.getCRMManager().getSessionCrmRecord(
                        new SessionCrmId(taskInfo.getCrmRecordId(), cdrSession.getUUID())));
            }
        }
        catch (CRMRecordDoesNotExistException e) {
            if (log.isDebugEnabled()) {
                log.debug("Can not read crm record " + taskInfo.getCrmRecordId() + ", reason " + e);
            }
        }
        catch (InfException e) {
            log.error("Can not read crm record " + taskInfo.getCrmRecordId(), e);
        }
    }

    /**
     * For each custom call field of the disposition, finds a source value and puts it in ccfMap
     * under the destination CAV id. A later CCF with the same destination overwrites an earlier
     * one.
     */
    private void fillCCF() {
        StringBuilder logBuffer = new StringBuilder();
        try {
            Collection<DispositionCCFFullValue> ccfs = di.getPDDispositionFullValue().getCCFFulls();
            final CRMRecordValue crmValue;
            // Uses the record loaded by GET_CRM_VALUE. With no CRM id, CRM-backed fields get no
            // value.
            if (taskInfo.getCrmRecordId() > 0L) {
                crmValue = taskInfo.getCrmRecord();
                if (Objects.isNull(crmValue) && log.isDebugEnabled()) {
                    log.debug("Crm record " + taskInfo.getCrmRecordId() + " was not read");
                }
            } else {
                crmValue = null;
            }
            for (DispositionCCFFullValue ccf : ccfs) {
                logBuffer.append("{CCF id=" + ccf.getDestinationCavId());
                DispositionCCFSource source = ccf.getCCFSource();
                // A CCF with no source counts as PREDEFINED_CAV and reads from its own destination
                // CAV.
                DispositionCCFSourceType srcType = source != null ? source.getType() : DispositionCCFSourceType.PREDEFINED_CAV;
                if (source != null) {
                    logBuffer.append(", type=" + source.getType() + "");
                } else {
                    logBuffer.append(", type=null");
                }
                switch (srcType) {
                    case CONST:
                        if (source != null) {
                            final String value = source.getConstantValue();
                            // The constant is stored as given, with no null check.
                            ccfMap.put(ccf.getDestinationCavId(), value);
                            logBuffer.append(", CONST value=" + value
                                    + ". Saved"
                                    + "}");
                        }
                        break;
                    case PREDEFINED_CAV:
                        // A null CAV id, or a CAV missing from the cache, skips this CCF without
                        // touching ccfMap.
                        final Long cavId;
                        if (source != null) {
                            cavId = source.getCavId();
                        } else {
                            cavId = ccf.getDestinationCavId();
                        }
                        if (log.isDebugEnabled()) {
                            logBuffer.append(", CAV {id=" + cavId);
                        }
                        if (cavId == null) {
                            logBuffer.append("}. Skipped" + "}");
                            break;
                        }
                        CAVFullValue cavValue = ccs.getObjectsManager().getCache().getCavs().findById(cavId);
                        if (cavValue == null) {
                            logBuffer.append(", not found" + "}. Skipped" + "}");
                            break;
                        }
                        // Secure CAVs are never copied into a CCF.
                        if (!cavValue.isSecure()) {
                            String fullCavName = cavValue.getFullName();
                            if (log.isDebugEnabled()) {
                                logBuffer.append(", name=" + fullCavName);
                            }
                            final String value;
                            // A CRM CAV is read from the record field named after the CAV; any
                            // other CAV comes from the session's call attached variable.
                            if (cavValue.isCRM()) {
                                value = crmValue != null ? crmValue.getField(cavValue.getName()) : null;
                            } else {
                                value = SecureValue.extract(cdrSession.getCallAttachedVariable(cavValue.getCavId()));
                            }
                            // A null value is skipped, so an existing map entry for that
                            // destination is kept.
                            if (value != null) {
                                ccfMap.put(ccf.getDestinationCavId(), value);
                                logBuffer.append(", value=" + value
                                        + "}. Saved" + "}");
                            } else {
                                logBuffer.append(", value=null}. Skipped" + "}");
                            }
                        } else {
                            logBuffer.append(", CAV secured}. Skipped.");
                        }
                        break;
                    default:
                        throw new IllegalStateException("Unhandled CCF source type: " + source.getType());
                }
                // The log buffer is flushed once it grows past 3000 characters, which keeps a
                // single log line from getting too large.
                if (logBuffer.length() > 3000) {
                    log.debug(logBuffer.toString());
                    logBuffer.setLength(0);
                }
            }
        } finally {
            // The finally block writes whatever is left in the log buffer, even when a CCF throws.
            if (logBuffer.length() > 0) {
                log.debug(logBuffer.toString());
            }
        }
    }

    /**
     * Hands the session, task info and disposition to the recording manager.
     */
    private void enhancedRecordingsExport() {
        ccs.getRecordingManager().enhancedRecordingsExport(cdrSession, taskInfo, di);
    }

    /**
     * Dispatches one action. Every Throwable is caught and logged with the action and session, so
     * the action loop in run always goes on to the next step.
     */
    private void process(Action action) {
        try {
            switch (action) {
                case GET_CRM_VALUE:
                    fillCRMValue();
                    break;
                case UPDATE_CRM_MAPPED_FIELDS:
                    updateCrmMappedInfo();
                    break;
                case SAVE_COMMENTS_WORKSHEET:
                    notifyAgentWithCrmSession();
                    break;
                case UPDATE_DNC:
                    updateDNC();
                    break;
                case PROCESS_HTTP_CONNECTORS:
                    postProcessConnectorsRequest();
                    break;
                case NOTIFY_CAMPAIGNS:
                    notifyCampaigns();
                    break;
                case UPLOAD_RECORDINGS_TO_FTP:
                    postUploadRecordingsToFTPRequest();
                    break;
                case FILL_CCF:
                    fillCCF();
                    break;
                case SEND_EMAIL_NOTIFICATION:
                    postEmailNotificationsRequest();
                    break;
                case ENHANCED_RECORDINGS_EXPORT:
                    enhancedRecordingsExport();
                    break;
                default:
                    log.error("Ignore unknown action " + action + " for cdrSession " + cdrSession);
                    break;
            }
        }
        catch (Throwable th) {
            log.error("Can't process action " + action + " for cdrSession " + cdrSession, th);
        }
    }

    /**
     * Test wins over internal, and internal wins over survey. For example, a test call that is
     * also a survey result gets TEST_CALL_ACTIONS.
     */
    private Collection<Action> getActions(CallType callType) {
        Collection<Action> actions = REGULAR_CALL_ACTIONS;
        if (callType.isTest()) {
            actions = TEST_CALL_ACTIONS;
        } else if (callType.isInternal()) {
            actions = INTERNAL_CALL_ACTIONS;
        } else if (isSurveyResult) {
            actions = SURVEY_CALL_RESULT;
        }
        return actions;
    }

    /**
     * Builds taskInfo, runs the actions for the call type in order, then passes control to the
     * next task or ends the chain, all on the calling thread.
     */
    @Override
    public void run() {
        if (log.isDebugEnabled()) {
            log.debug("Process HandleCallDispositionTask: " + this);
        }
        // taskInfo is rebuilt on every run, so a second run starts without the CRM record loaded
        // before.
        taskInfo = new TaskInfoExtractorImpl(ccs, cdrSession, log);
        Collection<Action> actions = getActions(taskInfo.getCallType());
        for (Action action : actions) {
            process(action);
        }
        processNextTask();
    }

    /**
     * Survey results act for the session's survey campaign; other calls use its regular campaign.
     */
    private long getProcessedCampaignId() {
        return isSurveyResult ? cdrSession.getSurveyCampaignId() : cdrSession.getCampaignId();
    }

    /**
     * The successor runs inside this call. Without one, this task is last and saves the CCFs.
     */
    private void processNextTask() {
        if (nextTask != null) {
            if (log.isDebugEnabled()) {
                log.debug("Process HandleCallDispositionTask: " + nextTask);
            }
            nextTask.run();
        } else {
            finalizeChain();
        }
    }

    /**
     * Ends the chain by saving the collected custom call fields.
     */
    private void finalizeChain() {
        writeCCFs();
    }

    /**
     * An empty map makes no call to the session. A save failure is logged as a warning and not
     * rethrown.
     */
    private void writeCCFs() {
       try {
           if (!ccfMap.isEmpty()) {
               cdrSession.saveCustomCallFields(ccfMap);
               log.debug("CCFs were saved");
           }
        } catch (Throwable ignore) {
           log.warn("Can not save CCFs", ignore);
        }
    }


    /**
     * Applies the disposition to a contact record in each listed campaign except the one being
     * processed.
     */
    private static class NotifyCampaignTask implements Runnable {
        private final CallCenterService ccs;
        private final Collection<Long> campaignIds;
        private final DispositionSetting dispSetting;
        private final Long crmRecordId;
        private final String phoneNumber;
        private final long processedCampaignId;
        private final Logger log;

        /**
         * Reads the record id at construction, so taskInfo must hold a non-null CRM record here;
         * notifyCampaigns checks this before building the task.
         */
        private NotifyCampaignTask(CallCenterService ccs,
                Collection<Long> campaignIds,
                DispositionSetting dispSetting,
                TaskInfoExtractor taskInfo,
                long processedCampaignId,
                Logger log) {
            this.ccs = ccs;
            this.campaignIds = campaignIds;
            this.dispSetting = dispSetting;
            this.crmRecordId = taskInfo.getCrmRecord().getRecordID();
            this.phoneNumber = taskInfo.getNumber();
            this.processedCampaignId = processedCampaignId;
            this.log = log;
        }

        @Override
        public void run() {
            // Each campaign id is handled in its own try, so one failing campaign does not stop
            // the others.
            for (Long id: campaignIds) {
                if (id.compareTo(processedCampaignId) == 0) {
                    continue;
                }
                try {
                    CampaignMgr<?> campaign = ccs.getCampaignController().getCampaignMgr(id);
                    if (campaign == null) {
                        log.info("Can not create campaign with id " + id);
                        continue;
                    }
                    // Campaign managers that are not BaseOutboundCampaignMgr are passed over
                    // without a log entry.
                    if (campaign instanceof BaseOutboundCampaignMgr) {
                        ((BaseOutboundCampaignMgr)campaign).setDispositionOnRecord(crmRecordId, phoneNumber, dispSetting);
                    }
                } catch (Exception e) {
                    log.error("Can not update disposition for campaign " + id, e);
                }
            }
        }
    }
}
