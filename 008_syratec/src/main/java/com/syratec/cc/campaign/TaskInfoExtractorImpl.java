/*
 * Takes a one-time snapshot of a CDR session. The constructor pulls ids, timings, ANI/DNIS,
 * comments and worksheet data from the session, and resolves user, campaign and disposition names
 * through the service's object cache. Every field but crmRecord is final and set only there. The
 * constructor's order matters: dispositionUserId must be set before extractComments and
 * extractWorksheetAnswer read it, and both worksheet fields must be set before buildWorksheet
 * combines them. Comments and worksheet answers belong only to the disposition user.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.cav.SystemCAVAccessorInterface;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.WorksheetUtils;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.WorksheetInfo;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Unified extractor which takes all necessary data from a CDR session.
 * Comments and worksheet answers are taken for the disposition user.
 */
public class TaskInfoExtractorImpl implements TaskInfoExtractor {

    private final long id;
    private final long crmRecordId;
    private final String userName;
    private final String lastUserName;
    private final long dispositionUserId;
    private final long dispositionId;
    private final String dispositionName;
    /**
     * The only mutable field; it stays null until setCrmRecord is called.
     */
    private CRMRecordValue crmRecord;
    private final String ani;
    private final String dnis;
    private final String number;
    private final CallType callType;
    private final String comments;
    private final String sessionId;
    private final long campaignId;
    private final String campaignName;

    private final long callDuration;
    private final long sessionDuration;
    private final long callStart;
    private final long callEnd;
    private final long callHoldTime;
    private final long callQueueTime;
    private final long dispositionTime;
    /**
     * Null when no questions were fetched; otherwise a read-only view.
     */
    private final List<PDQuestionValue> worksheetQuestions;
    /**
     * Null when there is no disposition user or none of the AGENT worksheets belongs to that user.
     */
    private final Map<Long, String> worksheetAnswer;
    /**
     * Never null: empty when either answers or questions are missing.
     */
    private final Map<String, String> worksheet;

    private final Map<Long, SecureValue> cavValues;

    /**
     * Makes all necessary data extraction from specified session.
     *
     */
    TaskInfoExtractorImpl(CallCenterService ccs, CDRSession cdrSession,
            Logger log) {
        id = cdrSession.getId();

        crmRecordId = cdrSession.getCrmId();

        dispositionTime = cdrSession.getDispositionTime();
        dispositionUserId = cdrSession.getDispositionUserId();
        userName = ccs.getObjectsManager().getCache().getUsers().getName(dispositionUserId );
        // With no disposition user (id 0), the agent name is taken from the session's CAVs;
        // otherwise the last user is the disposition user.
        if (dispositionUserId == 0) {
            lastUserName = cdrSession.getSystemCAVAccessor(true).getAgentUserName();
        } else {
            lastUserName = userName;
        }
        number = cdrSession.getNumber();
        callType = cdrSession.getType();

        // Runs after dispositionUserId is assigned; called any earlier, the method would read 0
        // and always return an empty string.
        comments = extractComments(cdrSession);
        sessionId = cdrSession.getUUID();

        // campaignId will be used for worksheet extraction.
        campaignId = cdrSession.getCampaignId();
        campaignName = ccs.getObjectsManager().getCache().getCampaigns().getName(campaignId);
        
        
        dispositionId = cdrSession.getDispositionId();
        dispositionName = ccs.getObjectsManager().getCache().getDispositions().getName(dispositionId);

        // extract ani/dnis. If main participant is not PSTN => take from CAVs.
        CDRParticipant mainParticipant = cdrSession.getMainParticipant();

        // A PSTN main participant supplies ANI and DNIS directly. Any other type, or null, logs a
        // warning and falls back to the session's CAVs.
        if (mainParticipant != null && mainParticipant instanceof PSTNParticipant) {
            ani = ((PSTNParticipant) mainParticipant).getANI();
            dnis = ((PSTNParticipant) mainParticipant).getDNIS();
        } else {
            log.warn("Unknown type of mainParticipant. Getting ANI/DNIS from CAVs.");
            ani = cdrSession.getSystemCAVAccessor(false).getANI();
            dnis = cdrSession.getSystemCAVAccessor(false).getDNIS();
        }
        
        // take call timings from CAVs using accessor.
        SystemCAVAccessorInterface cavAccessor = cdrSession.getSystemCAVAccessor(true);

        // All six timings come from the one accessor fetched above.
        callDuration = cavAccessor.getCallLength();
        sessionDuration = cavAccessor.getCallHandleTime();
        callStart = cavAccessor.getCallStartTimestamp();
        callEnd =  cavAccessor.getCallEndTimestamp();
        callHoldTime =  cavAccessor.getCallHoldTime();
        callQueueTime =  cavAccessor.getCallQueueTime();

        List<PDQuestionValue> worksheetQuestions = null;
        // receive all worksheetQuestions for campaign
        if (campaignId > 0 && cdrSession.getDispositionUserId() > 0) {
            try {
                worksheetQuestions = ccs.getConfigManager().getWorksheetForCampaign(campaignId);
            } catch (FinderException fe) {
                if (log.isDebugEnabled()) {
                    log.debug("Can not find worksheetQuestions ", fe);
                }
            }
        }
        if (worksheetQuestions != null) {
            // Null is kept as null rather than turned into an empty list, so callers of
            // getWorksheetQuestions must handle null.
            this.worksheetQuestions = Collections.unmodifiableList(worksheetQuestions);
        } else {
            this.worksheetQuestions = null;
        }

        // Both worksheet fields must be assigned before buildWorksheet reads them; otherwise it
        // would see null and return an empty map.
        worksheetAnswer = extractWorksheetAnswer(cdrSession);
        worksheet = buildWorksheet(
                ccs.getConfigManager().getDefaultTimeZone(),
                ccs.getConfigManager().getNumberFormat());

        // A read-only view of the session's map, not a copy, so later changes to that map show
        // through.
        cavValues = Collections.unmodifiableMap(cdrSession.getCallAttachedVariables());
    }

    private String extractComments(CDRSession cdrSession) {
        StringBuilder builder = new StringBuilder();
        Collection<CommentsInfo> commentsInfo = cdrSession.getComments(CommentsInfo.CommentsType.AGENT);
        // Only runs for a positive disposition user. If that user has several AGENT comments, the
        // last one in iteration order wins. The result is never null: it is empty when nothing
        // matches.
        if (dispositionUserId > 0 && commentsInfo != null && commentsInfo.size() > 0) {
            String comments = null;
            for (CommentsInfo item : commentsInfo) {
                if (item.getUserId() == dispositionUserId) {
                    comments = item.getComments();
                }
            }
            if(    comments != null) {
                builder.append(comments);
            }
        }
        return builder.toString();
    }

    private Map<Long, String> extractWorksheetAnswer(CDRSession cdrSession) {
        WorksheetInfo worksheetInfo = null;
        // Matches the same way as extractComments: the last AGENT worksheet of the disposition
        // user wins, and the result is null when none matches.
        if (dispositionUserId > 0) {
            Collection<WorksheetInfo> worksheetInfos = cdrSession.getWorksheets(WorksheetInfo.WorksheetType.AGENT);
            if (worksheetInfos != null && worksheetInfos.size() > 0) {
                for (WorksheetInfo item : worksheetInfos) {
                    if (item.getUserId() == dispositionUserId) {
                        worksheetInfo = item;
                    }
                }
            }
        }
        return worksheetInfo != null ? worksheetInfo.getAnswers() : null;
    }
    
    private Map<String, String> buildWorksheet(TimeZone tz, PhoneUtils.NumberFormat nf) {
        
        Map<String, String> worksheet;
        // Answers can be mapped to question names only when both parts exist. Otherwise a new,
        // mutable empty HashMap is returned, so getWorksheet never yields null.
        if (worksheetAnswer != null && worksheetQuestions != null) {
            worksheet = WorksheetUtils.getWorksheetWithQuestionNames(
                    worksheetAnswer, worksheetQuestions, tz, nf);
        } else {
            worksheet = new HashMap<String, String>();
        }

        return worksheet;
    }
    
    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getId()
     */
    @Override
    public long getId() {
        return id;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getCrmRecordId()
     */
    @Override
    public long getCrmRecordId() {
        return crmRecordId;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getCallDuration()
     */
    @Override
    public long getCallDuration() {
        return callDuration;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getCallStart()
     */
    @Override
    public long getCallStart() {
        return callStart;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getCallEnd()
     */
    @Override
    public long getCallEnd() {
        return callEnd;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getCallHoldTime()
     */
    @Override
    public long getCallHoldTime() {
        return callHoldTime;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getCallQueueTime()
     */
    @Override
    public long getCallQueueTime() {
        return callQueueTime;
    }
    
    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getDispositionTime()
     */
    @Override
    public long getDispositionTime() {
        return dispositionTime;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getCallType()
     */
    @Override
    public CallType getCallType() {
        return this.callType;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getCampaignId()
     */
    @Override
    public long getCampaignId() {
        return campaignId;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getCampaignName()
     */
    @Override
    public String getCampaignName() {
        return campaignName;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getComments()
     */
    @Override
    public String getComments() {
        // An empty string, never null, when no comment of the disposition user was found.
        return comments;
    }

    @Override
    public void setCrmRecord(CRMRecordValue crmRecord) {
        this.crmRecord = crmRecord;
    }

    @Override
    public CRMRecordValue getCrmRecord() {
        // Null until setCrmRecord has been called.
        return crmRecord;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getNumber()
     */
    @Override
    public String getNumber() {
        return number;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getSessionDuration()
     */
    @Override
    public long getSessionDuration() {
        return sessionDuration;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getSessionId()
     */
    @Override
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getUserName()
     */
    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getLastUserName() {
        // Same as the user name unless the disposition user id was 0.
        return lastUserName;
    }

    @Override
    public long getDispositionUserId() {
        return dispositionUserId;
    }

    /**
     * @see com.syratec.cc.campaign.TaskInfoExtractor#getWorksheet()
     */
    @Override
    public Map<String, String> getWorksheet() {
        return worksheet;
    }

    @Override
    public Map<Long, String> getWorksheetAnswer() {
        // May be null; see extractWorksheetAnswer.
        return worksheetAnswer;
    }

    @Override
    public List<PDQuestionValue> getWorksheetQuestions() {
        // May be null when questions were not fetched.
        return worksheetQuestions;
    }

    @Override
    public String getAni() {
        return ani;
    }

    @Override
    public long getDispositionId() {
        return dispositionId;
    }

    @Override
    public String getDispositionName() {
        return dispositionName;
    }

    @Override
    public String getDnis() {
        // Taken from the PSTN participant or, failing that, from the CAVs.
        return dnis;
    }

    @Override
    public Map<Long, SecureValue> getCavValues() {
        // A read-only view: put or remove throws UnsupportedOperationException.
        return cavValues;
    }

}
