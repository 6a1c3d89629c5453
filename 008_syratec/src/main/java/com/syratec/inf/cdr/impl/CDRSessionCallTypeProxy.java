/*
 * Presents an existing CDR session under a different call type. Every CDRSession method is
 * forwarded unchanged to the wrapped session, except getType, which returns the CallType fixed at
 * construction. The proxy holds no session state of its own, so ids, participants, dispositions,
 * variables and recording events written through it land in the wrapped session and are visible
 * through both objects at once. Forwarding calls the wrapped object directly, so logic inside that
 * session that reads its own type still sees its original type; only callers who ask the proxy get
 * the substitute.
 */
package com.syratec.inf.cdr.impl;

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

public class CDRSessionCallTypeProxy implements CDRSession {
  /**
   * The session every call goes to, and the owner of all state the proxy exposes. A null here is
   * not caught at construction; it fails with a NullPointerException on the first forwarded call.
   */
  private final CDRSession cdrSession;
  /**
   * Reported by getType in place of the wrapped session's type, and never passed down to the
   * wrapped session.
   */
  private final CallType callType;

  /**
   * Neither argument is checked. Several proxies with different types may wrap the same session
   * and share its state.
   */
  public CDRSessionCallTypeProxy(CDRSession cdrSession, CallType callType) {
    this.cdrSession = cdrSession;
    this.callType = callType;
  }

  /**
   * Identity comes straight from the wrapped session, so a proxy and the session it wraps report
   * the same id and UUID. Object equality still treats them as two objects, because equals is not
   * overridden here.
   */
  @Override
  public long getId() {
    return this.cdrSession.getId();
  }

  @Override
  public String getUUID() {
    return this.cdrSession.getUUID();
  }

  /**
   * The one method that does not forward. It returns the constructor's CallType even when the
   * wrapped session reports another type, and it returns null if null was given.
   */
  @Override
  public CallType getType() {
    return this.callType;
  }

  @Override
  public long getFlags() {
    return this.cdrSession.getFlags();
  }

  /**
   * Participant creation is delegated as is. The returned participant is whatever the wrapped
   * session builds, with no reference to this proxy or its call type.
   */
  @Override
  public AgentParticipant createAgentParticipant(AgentParticipantParams params) {
    return this.cdrSession.createAgentParticipant(params);
  }

  @Override
  public AgentVoicemailParticipant createAgentVMParticipant(long createTime, long userId) {
    return this.cdrSession.createAgentVMParticipant(createTime, userId);
  }

  /**
   * CDRAccountException from the wrapped session propagates unchanged; the proxy neither catches
   * nor wraps it.
   */
  @Override
  public PSTNParticipant createPSTNParticipant(PSTNParticipantParams params)
      throws CDRAccountException {
    return this.cdrSession.createPSTNParticipant(params);
  }

  @Override
  public IVRParticipant createIVRParticipant(IVRParticipantParams params) {
    return this.cdrSession.createIVRParticipant(params);
  }

  @Override
  public ACDParticipant createACDParticipant(ACDParticipantParams params) {
    return this.cdrSession.createACDParticipant(params);
  }

  @Override
  public TextParticipant createTextParticipant(TextParticipantParams params)
      throws CDRAccountException {
    return this.cdrSession.createTextParticipant(params);
  }

  @Override
  public String getPreviewTaskId() {
    return this.cdrSession.getPreviewTaskId();
  }

  @Override
  public SkillVoicemailParticipant createSkillVMParticipant(ACDParticipantParams params) {
    return this.cdrSession.createSkillVMParticipant(params);
  }

  @Override
  public void setCrmId(long crmId) {
    this.cdrSession.setCrmId(crmId);
  }

  @Override
  public long getCrmId() {
    return this.cdrSession.getCrmId();
  }

  /**
   * Flushing runs entirely in the wrapped session, so anything it records about the call type
   * comes from that session's own type, not from callType.
   */
  @Override
  public void flush(long dispositionId, long dispositionTs) {
    this.cdrSession.flush(dispositionId, dispositionTs);
  }

  /**
   * The boolean is the wrapped session's own answer, passed back without change.
   */
  @Override
  public boolean setDisposition(long timeStamp, long dispositionId, CDRParticipant setBy) {
    return this.cdrSession.setDisposition(timeStamp, dispositionId, setBy);
  }

  @Override
  public CDRParticipant getACWParticipant() {
    return this.cdrSession.getACWParticipant();
  }

  @Override
  public void setPreliminaryDispositionId(long timeStamp, Long dispositionId, CDRParticipant setBy) {
    this.cdrSession.setPreliminaryDispositionId(timeStamp, dispositionId, setBy);
  }

  @Override
  public Long getPreliminaryDispositionId() {
    return this.cdrSession.getPreliminaryDispositionId();
  }

  @Override
  public boolean setSurveyResult(long timeStamp, long dispositionId, CDRParticipant setBy) {
    return this.cdrSession.setSurveyResult(timeStamp, dispositionId, setBy);
  }

  @Override
  public void startSurveyCampaign(long timeStamp, long campaignId, CDRParticipant surveyParticipant) {
    this.cdrSession.startSurveyCampaign(timeStamp, campaignId, surveyParticipant);
  }

  @Override
  public long getSurveyCampaignId() {
    return this.cdrSession.getSurveyCampaignId();
  }

  @Override
  public Long getDispositionId() {
    return this.cdrSession.getDispositionId();
  }

  @Override
  public CDRParticipant getDispositionSetBy() {
    return this.cdrSession.getDispositionSetBy();
  }

  @Override
  public void setWorksheet(WorksheetInfo worksheetInfo) {
    this.cdrSession.setWorksheet(worksheetInfo);
  }

  @Override
  public ArrayList<WorksheetInfo> getWorksheets(WorksheetInfo.WorksheetType type) {
    return this.cdrSession.getWorksheets(type);
  }

  @Override
  public void setComments(CommentsInfo commentInfo) {
    this.cdrSession.setComments(commentInfo);
  }

  @Override
  public ArrayList<CommentsInfo> getComments(CommentsInfo.CommentsType type) {
    return this.cdrSession.getComments(type);
  }

  @Override
  public CDRParticipant setMainParticipant(CDRParticipant mainParticipant) {
    return this.cdrSession.setMainParticipant(mainParticipant);
  }

  @Override
  public CDRParticipant getMainParticipant() {
    return this.cdrSession.getMainParticipant();
  }

  /**
   * The previous value, if any, is whatever the wrapped session returns for the key, handed back
   * untouched.
   */
  @Override
  public Object setCallAttachedData(CallAttachedData key, Object data) {
    return this.cdrSession.setCallAttachedData(key, data);
  }

  @Override
  public Object getCallAttachedData(CallAttachedData key) {
    return this.cdrSession.getCallAttachedData(key);
  }

  /**
   * The proxy adds no copy of its own, so whether changes to this map reach the session depends
   * only on the wrapped implementation.
   */
  @Override
  public Map<Long, SecureValue> getCallAttachedVariables() {
    return this.cdrSession.getCallAttachedVariables();
  }

  /**
   * The readOnlySnapshot flag passes through untouched, and the accessor returned belongs to the
   * wrapped session.
   */
  @Override
  public SystemCAVAccessorInterface getSystemCAVAccessor(boolean readOnlySnapshot) {
    return this.cdrSession.getSystemCAVAccessor(readOnlySnapshot);
  }

  @Override
  public void setCallAttachedVariables(Map<Long, SecureValue> changedItems) {
    this.cdrSession.setCallAttachedVariables(changedItems);
  }

  @Override
  public void setCallAttachedVariable(Long cav, SecureValue data) {
    this.cdrSession.setCallAttachedVariable(cav, data);
  }

  @Override
  public SecureValue getCallAttachedVariable(Long cav) {
    return this.cdrSession.getCallAttachedVariable(cav);
  }

  @Override
  public void setCustomCallField(long fieldId, String value) {
    this.cdrSession.setCustomCallField(fieldId, value);
  }

  @Override
  public void saveCustomCallFields(Map<Long, String> fieldMap) {
    this.cdrSession.saveCustomCallFields(fieldMap);
  }

  @Override
  public void getCRMSessionAttributes(CRMSessionValueCallback callback) {
    this.cdrSession.getCRMSessionAttributes(callback);
  }

  /**
   * From here on, the timing, campaign, number and result-flag getters read the wrapped session on
   * each call. Their values can change between calls as that session updates.
   */
  @Override
  public long getDispositionTime() {
    return cdrSession.getDispositionTime();
  }

  @Override
  public long getFirstAnswerTime() {
    return cdrSession.getFirstAnswerTime();
  }

  @Override
  public long getDispositionUserId() {
    return cdrSession.getDispositionUserId();
  }

  @Override
  public long getCampaignId() {
    return cdrSession.getCampaignId();
  }

  @Override
  public long getLastCampaignId() {
    return cdrSession.getLastCampaignId();
  }

  @Override
  public long getListId() {
    return cdrSession.getListId();
  }

  @Override
  public boolean isDispositioned() {
    return cdrSession.isDispositioned();
  }

  @Override
  public String getNumber() {
    return cdrSession.getNumber();
  }

  @Override
  public CDRSession.SessionResultFlags getSessionResultFlags() {
    return cdrSession.getSessionResultFlags();
  }

  @Override
  public String getCallAttachedText() {
    return cdrSession.getCallAttachedText();
  }

  @Override
  public void setCallAttachedText(String callAttachedText) {
    cdrSession.setCallAttachedText(callAttachedText);
  }

  @Override
  public void logVideoEvent(
      CDRParticipant participant,
      CDRParticipant otherParticipant,
      long timeStamp,
      SegmentEvent event) {
    cdrSession.logVideoEvent(participant, otherParticipant, timeStamp, event);
  }

  /**
   * Recording events are forwarded in the order the caller makes them, and the id returned here is
   * the wrapped session's.
   */
  @Override
  public long recordingStarted(
      long timeStamp,
      long sequentialId,
      RecordingKind recordingKind,
      Collection<CDRParticipant> recordedParticipants,
      CDRParticipant initiatedBy) {
    return cdrSession.recordingStarted(
        timeStamp, sequentialId, recordingKind, recordedParticipants, initiatedBy);
  }

  @Override
  public void recordingStopped(
      long timeStamp,
      long sequentialId,
      CDRParticipant stoppedBy,
      Collection<CDRParticipant> recordedParticipants) {
    cdrSession.recordingStopped(timeStamp, sequentialId, stoppedBy, recordedParticipants);
  }

  @Override
  public void recordingRetained(long timeStamp, long sequentialId, long duration, String filename) {
    cdrSession.recordingRetained(timeStamp, sequentialId, duration, filename);
  }

  @Override
  public void recordingDiscarded(long timeStamp, long sequentialId) {
    cdrSession.recordingDiscarded(timeStamp, sequentialId);
  }

  /**
   * ACD entry and exit are forwarded as is. Pairing taskEnteredAcd with taskLeftAcd is left to the
   * caller and the wrapped session.
   */
  @Override
  public void taskEnteredAcd(TaskCreationParams params) {
    cdrSession.taskEnteredAcd(params);
  }

  @Override
  public void taskLeftAcd(long serial, String taskId, long timestamp) {
    cdrSession.taskLeftAcd(serial, taskId, timestamp);
  }
}
