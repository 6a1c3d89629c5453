/*
 * Presents a wrapped CDRSession under the same interface and forwards nearly every call to it
 * unchanged, so callers see the wrapped session's data, participants and recordings. The
 * disposition and survey paths are where it differs. isDispositioned always reports true.
 * setDisposition and setSurveyResult only log and return false without reaching the wrapped
 * session. Preliminary disposition calls are logged and then forwarded. The wrapped session can be
 * taken back out through getWrappedCDRSession when code needs to reach it directly.
 */
package com.syratec.cc.app;

import com.syratec.cc.cav.SystemCAVAccessorInterface;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentVoicemailParticipant;
import com.syratec.inf.cdr.interfaces.CDRAccountException;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CRMSessionValueCallback;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipantParams;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.RecordingKind;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.SkillVoicemailParticipant;
import com.syratec.inf.cdr.interfaces.TaskCreationParams;
import com.syratec.inf.cdr.interfaces.TextParticipant;
import com.syratec.inf.cdr.interfaces.TextParticipantParams;
import com.syratec.inf.cdr.interfaces.WorksheetInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDRSessionWrapper implements CDRSession {
    
    /**
     * The single delegate behind every forwarding method; the constructor guarantees it is
     * non-null, and it never changes after construction.
     */
    private final CDRSession cdr;
    
    private final Logger log = LoggerFactory.getLogger(CDRSessionWrapper.class);

    /**
     * Package-private, so only classes in com.syratec.cc.app can wrap a session.
     */
    CDRSessionWrapper(CDRSession cdr) {
        // Rejecting null here means each later delegation can call the wrapped session without its
        // own null check.
        if (cdr == null) {
            throw new NullPointerException("Wrapped CDR session can not be NULL");
        }
        this.cdr = cdr;
    }
    
    /**
     * Creation of every participant kind is passed straight through, so participants belong to the
     * wrapped session's record, not to the wrapper.
     */
    @Override
    public ACDParticipant createACDParticipant(ACDParticipantParams params) {
        return cdr.createACDParticipant(params);
    }

    @Override
    public AgentParticipant createAgentParticipant(AgentParticipantParams params) {
        return cdr.createAgentParticipant(params);
    }

    @Override
    public AgentVoicemailParticipant createAgentVMParticipant(long createTime, long userId) {
        return cdr.createAgentVMParticipant(createTime, userId);
    }

    @Override
    public IVRParticipant createIVRParticipant(IVRParticipantParams params) {
        return cdr.createIVRParticipant(params);
    }

    /**
     * A CDRAccountException from the wrapped session propagates to the caller untouched; the
     * wrapper does not catch it.
     */
    @Override
    public TextParticipant createTextParticipant(TextParticipantParams params) throws CDRAccountException {
        return cdr.createTextParticipant(params);
    }

    @Override
    public PSTNParticipant createPSTNParticipant(PSTNParticipantParams params) throws CDRAccountException {
        return cdr.createPSTNParticipant(params);
    }

    @Override
    public SkillVoicemailParticipant createSkillVMParticipant(ACDParticipantParams params) {
        return cdr.createSkillVMParticipant(params);
    }

    @Override
    public Object getCallAttachedData(CallAttachedData key) {
        return cdr.getCallAttachedData(key);
    }

    @Override
    public SecureValue getCallAttachedVariable(Long cav) {
        return cdr.getCallAttachedVariable(cav);
    }

    @Override
    public Map<Long, SecureValue> getCallAttachedVariables() {
        return cdr.getCallAttachedVariables();
    }

    @Override
    public long getCampaignId() {
        return cdr.getCampaignId();
    }

    @Override
    public long getLastCampaignId() {
        return cdr.getLastCampaignId();
    }

    @Override
    public ArrayList<CommentsInfo> getComments(CommentsInfo.CommentsType type) {
        return cdr.getComments(type);
    }

    @Override
    public String getCallAttachedText() {
        return cdr.getCallAttachedText();
    }

    @Override
    public long getCrmId() {
        return cdr.getCrmId();
    }

    @Override
    public void getCRMSessionAttributes(CRMSessionValueCallback callback) {
        cdr.getCRMSessionAttributes(callback);
    }

    @Override
    public Long getDispositionId() {
        return cdr.getDispositionId();        
    }

    @Override
    public CDRParticipant getDispositionSetBy() {
        return cdr.getDispositionSetBy();
    }

    @Override
    public long getDispositionTime() {
        return cdr.getDispositionTime();
    }

    @Override
    public long getDispositionUserId() {
        return cdr.getDispositionUserId();
    }

    @Override
    public long getFirstAnswerTime() {
        return cdr.getFirstAnswerTime();
    }

    @Override
    public long getFlags() {
        return cdr.getFlags();
    }

    @Override
    public long getId() {
        return cdr.getId();
    }
    

    @Override
    public long getListId() {
        return cdr.getListId();
    }

    @Override
    public CDRParticipant getMainParticipant() {
        return cdr.getMainParticipant();
    }

    @Override
    public String getNumber() {
        return cdr.getNumber();
    }

    @Override
    public String getPreviewTaskId() {
        return cdr.getPreviewTaskId();
    }

    /**
     * The readOnlySnapshot flag is handed on as given, so whether the caller gets a snapshot or a
     * live accessor is decided by the wrapped session.
     */
    @Override
    public SystemCAVAccessorInterface getSystemCAVAccessor(boolean readOnlySnapshot) {
        return cdr.getSystemCAVAccessor(readOnlySnapshot);
    }
    
    @Override
    public CallType getType() {
        return cdr.getType();
    }

    @Override
    public String getUUID() {
        return cdr.getUUID();
    }

    @Override
    public ArrayList<WorksheetInfo> getWorksheets(WorksheetInfo.WorksheetType type) {
        return cdr.getWorksheets(type);
    }

    /**
     * Returns true whatever the wrapped session's state, so code that checks this before setting a
     * disposition treats a wrapped session as already done.
     */
    @Override
    public boolean isDispositioned() {
        return true;
    }

    @Override
    public void saveCustomCallFields(Map<Long, String> fields) {
        cdr.saveCustomCallFields(fields);
    }

    /**
     * The return value is whatever the wrapped session returns for this key, passed back
     * unchanged.
     */
    @Override
    public Object setCallAttachedData(CallAttachedData key, Object data) {
        return cdr.setCallAttachedData(key, data);
    }

    @Override
    public void setCallAttachedVariable(Long cav, SecureValue data) {
        cdr.setCallAttachedVariable(cav, data);
    }

    @Override
    public void setCallAttachedVariables(Map<Long, SecureValue> changedItems) {
        cdr.setCallAttachedVariables(changedItems);
    }

    @Override
    public void setComments(CommentsInfo commentInfo) {
        cdr.setComments(commentInfo);
    }    

    @Override
    public void setCallAttachedText(String callAttachedText) {
        cdr.setCallAttachedText(callAttachedText);
    }

    @Override
    public void setCrmId(long crmId) {
        cdr.setCrmId(crmId);
    }

    @Override
    public void setCustomCallField(long fId, String value) {
        cdr.setCustomCallField(fId, value);
    }

    /**
     * Unlike setDisposition, flush passes its dispositionId on to the wrapped session.
     */
    @Override
    public void flush(long dispositionId, long transactionID) {
        cdr.flush(dispositionId, transactionID);
    }

    /**
     * Does not forward: the wrapped session's disposition is left unchanged and false is returned
     * to the caller. Only the requested id and the wrapped session's UUID are logged.
     */
    @Override
    public boolean setDisposition(long timestamp, long dispositionId, CDRParticipant setBy) {
        log.info("Set disposition {} on CDR session wrapper. Wrapped CDR session: {}", dispositionId, cdr.getUUID());
        return false;
    }

    @Override
    public CDRParticipant getACWParticipant() {
        return cdr.getACWParticipant();
    }

    /**
     * Forwarded after logging, so the preliminary value does reach the wrapped session even though
     * a full disposition set through this wrapper does not.
     */
    @Override
    public void setPreliminaryDispositionId(long setTime, Long dispId, CDRParticipant setBy) {
        log.info("Set conference initiator disposition {} on CDR session wrapper. Wrapped CDR session: {}", dispId, cdr.getUUID());
        cdr.setPreliminaryDispositionId(setTime, dispId, setBy);
    }

    /**
     * Logs at info level on every read, then returns the wrapped session's value.
     */
    @Override
    public Long getPreliminaryDispositionId() {
        log.info("Get conference initiator disposition on CDR session wrapper. Wrapped CDR session: {}", cdr.getUUID());
        return cdr.getPreliminaryDispositionId();
    }

    /**
     * Handled like setDisposition: only logged, never forwarded, and false is returned, so the
     * survey result is not stored in the wrapped session through this wrapper.
     */
    @Override
    public boolean setSurveyResult(long timestamp, long dispositionId, CDRParticipant setBy) {
        log.info("Set surveyResult {} on CDR session wrapper. Wrapped CDR session: {}", dispositionId, cdr.getUUID());
        return false;
    }

    @Override
    public CDRParticipant setMainParticipant(CDRParticipant mainParticipant) {
        return cdr.setMainParticipant(mainParticipant);
    }

    @Override
    public void setWorksheet(WorksheetInfo worksheetInfo) {
        cdr.setWorksheet(worksheetInfo);
    }

    @Override
    public void startSurveyCampaign(long time, long session, CDRParticipant participant) {
        cdr.startSurveyCampaign(time, session, participant);
    }

    @Override
    public long getSurveyCampaignId() {
       return cdr.getSurveyCampaignId();
    }
    
    /**
     * Not part of CDRSession; callers needing disposition or survey calls to take effect must call
     * them on the session returned here.
     */
    public CDRSession getWrappedCDRSession() {
        return cdr;
    }
    
    /**
     * Nests the wrapped session's own toString, for example "CDRSessionWrapper(x)" when the
     * wrapped session prints as x.
     */
    @Override
    public String toString() {
        return "CDRSessionWrapper(" + this.cdr + ")";
    }

    @Override
    public SessionResultFlags getSessionResultFlags() {
        return this.cdr.getSessionResultFlags();
    }

    @Override
    public void logVideoEvent(CDRParticipant p1, CDRParticipant p2, long now, SegmentEvent connected) {
        this.cdr.logVideoEvent(p1, p2, now, connected);
    }

    /**
     * The long returned by the wrapped session is passed back as is.
     */
    @Override
    public long recordingStarted(long now, long s, RecordingKind video, Collection<CDRParticipant> cs, CDRParticipant cdrParticipant) {
        return this.cdr.recordingStarted(now, s, video, cs, cdrParticipant);
    }

    @Override
    public void recordingStopped(long now, long s, CDRParticipant cdrParticipant, Collection<CDRParticipant> cs) {
        this.cdr.recordingStopped(now, s, cdrParticipant, cs);
    }

    @Override
    public void recordingRetained(long now, long s, long duration, String request) {
        this.cdr.recordingRetained(now, s, duration, request);
    }

    @Override
    public void recordingDiscarded(long now, long s) {
        this.cdr.recordingDiscarded(now, s);
    }

    @Override
    public void taskEnteredAcd(TaskCreationParams params) {
        this.cdr.taskEnteredAcd(params);
    }

    @Override
    public void taskLeftAcd(long sequenceNo, String previewTaskId, long flush) {
        this.cdr.taskLeftAcd(sequenceNo, previewTaskId, flush);
    }
}
