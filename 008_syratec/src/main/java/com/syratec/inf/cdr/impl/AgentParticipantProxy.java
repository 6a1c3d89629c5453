/*
 * Tracks one agent's side of a call record and forwards that agent's call events to one
 * listener-specific participant per registered listener. The constructor normalizes the call type,
 * captures the agent's identity, creates the CTI participant and the per-listener objects, and
 * sets initial session values. Each event method fills in the timestamp and logs the call. It then
 * updates shared state such as connectTime and the session's answer timestamp and agent/skill
 * values. Last, it forwards the event to each listener's object, translating participant arguments
 * with proxyToImpl.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRListener;
import com.syratec.inf.cdr.interfaces.CDRListenerObjects;
import com.syratec.inf.cdr.interfaces.CDRListenerType;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.cti.CtiParticipantFactory;
import com.syratec.nice.imm.DeviceType;

public class AgentParticipantProxy extends ChannelParticipantProxy implements AgentParticipant {

   private final long userId;

   private Long skillId;
   
   /**
    * Set only through setFlag bit 11; read in connectedParticipant to turn an UNKNOWN connect
    * reason into ANSWERED for PSTN peers.
    */
   private volatile boolean isVoicemailReturnedCall;
   
   private final boolean isOriginating;

   private final AgentStationInfo stationInfo;

   /**
    * Keyed by listener type; holds only the entries the constructor could create, so lookups for
    * other listeners come back null.
    */
   private CDRListenerObjects<AgentParticipant> listeners = new CDRListenerObjects<AgentParticipant>();

   /**
    * When set, getSession returns this instead of the inherited session.
    */
   private CDRSession overriddenSession;

   public AgentParticipantProxy(CDRLoggerBase logger, CDRSessionProxy session, AgentParticipantParams params) {
      super(logger, session, params);
      // This changes the caller's params before they are read below and passed to
      // createAgentParticipant, so the listener objects see PREVIEW too. For example, a MANUAL
      // agent joining a PREVIEW session is recorded as PREVIEW.
      if (params.getCallType() == CallType.MANUAL && session.getType() == CallType.PREVIEW) {
         params.setCallType(CallType.PREVIEW);
      }
      this.userId = params.getUserId();
      this.skillId = params.getSkillId();
      this.isOriginating = params.isOriginating();
      this.callType = params.getCallType();
      this.stationInfo = params.getStationInfo();

      // The CTI participant is keyed "agent:" plus the user id, e.g. user 42 gives "agent:42".
      setCtiParticipant(isCtiEnabled() ? createCtiParticipant(userId) : null);

      // A listener whose session has no listener-specific object gets no agent object either;
      // getImpl(listener) then logs a warning and returns null.
      logger.getListeners().runForAll(listener -> {
         if (sessionProxy.getImpl(listener) != null) {
            listeners.put(listener, sessionProxy.getImpl(listener).createAgentParticipant(params));
         }
      });
      
      // Supervisors set flag 6 and skip the preview setup. Other preview agents stamp the agent
      // value, and the skill value only when the skill is non-null and non-zero.
      if (params.isSupervisor()) {
         setFlag(6, true);
      } else if (callType == CallType.PREVIEW) {
         sessionProxy.setAgentCAV(userId, stationInfo);
         if (skillId != null && skillId.longValue() != 0) {
            sessionProxy.setSkillCAV(skillId);
         }
      }
      // For an originating agent on a zero-queue-time call type, first answer time and queue time
      // are fixed at the creation time.
      if (isOriginating && session.getType().isZeroQueueTimeCallType()) {
         setFirstAnswerTimeAndQueueTime(createTime);
      }
   }

   /**
    * Casts the CDR_IMPL entry, so that entry must be an AgentParticipantImpl.
    */
   public final AgentParticipantImpl getImpl() {
      return (AgentParticipantImpl) listeners.get(CDRListenerType.CDR_IMPL);
   }

   public final AgentParticipant getImpl(CDRListener listener) {
      AgentParticipant res = listeners.get(listener.getType());
      // A missing object is only logged, not an error; the forwarding loops below skip listeners
      // for which this returns null.
      if (res == null) {
         log.warn("Participant impl " + listener.getType() + " is null for " + this);
      }

      return res;
   }

   @Override
   public String toString() {
      return "{p:agent[" + sessionProxy.id + ":" + id + "], userId=" + userId + ", skillId=" + skillId + 
            ", ctiRole=" + getCtiRole() + ", segmentId=" + getSegmentId() + ", stationInfo=" + stationInfo + "}";
   }

   public void setSkillId(Long skillId) {
      this.skillId = skillId;
   }

   @Override
   public void connectedParticipant(long ts, CDRParticipant participant, SegmentEvent reason) {
      SegmentEvent tmpReason = reason;
      // An UNKNOWN reason is upgraded to ANSWERED when the peer is PSTN and either its call type
      // is QUEUE_CALLBACK or this agent has flag 11 set.
      if (reason == SegmentEvent.UNKNOWN && participant instanceof PSTNParticipantProxy && 
            (((PSTNParticipantProxy) participant).getCallType() == CallType.QUEUE_CALLBACK || isVoicemailReturnedCall)) {
         tmpReason = SegmentEvent.ANSWERED;
      }
      super.connectedParticipant(ts, participant, tmpReason);
   }

   @Override
   public void connectedParticipantInternal(long timeStamp, CDRParticipant participant, SegmentEvent reason) {
      // Only the first PSTN connect of an originating agent, while connectTime is still 0, records
      // the connect time, the PSTN first answer time and the session answer timestamp. Later
      // connects leave all three unchanged.
      if (isOriginating && connectTime == 0 && participant instanceof PSTNParticipantProxy) {
         connectTime = timeStamp;
         ((PSTNParticipantProxy) participant).setFirstAnswerTime(timeStamp);
         sessionProxy.setAnswerTimeStamp(timeStamp);
      }
      // A warm transfer from the main participant stamps this agent's values onto the session. The
      // skill value is stamped whenever a skill is set, even a zero one.
      if (sessionProxy.getMainParticipant() == participant && SegmentEvent.WARM_TRANSFER.equals(reason)) {
         sessionProxy.setAgentCAV(userId, stationInfo);
         if (skillId != null) {
            sessionProxy.setSkillCAV(skillId);
         }
      }
   }

   @Override
   public void answered(long ts, CDRParticipant caller) {
      final long timeStamp = CDRUtil.fillTimeStamp(ts);
      log.debug(getLabel() + ".answered( timeStamp=" + formatTime(timeStamp) + ", caller=" + caller + ")");
      // This runs before the originating check, so originating agents still stamp the session's
      // agent and skill values.
      if (caller != null && sessionProxy.getMainParticipant() == caller
            && (callType == CallType.MANUAL || callType == CallType.PREVIEW || callType == CallType.QUEUE_CALLBACK)) {
         sessionProxy.setAgentCAV(userId, stationInfo);
         if (skillId != null) {
            sessionProxy.setSkillCAV(skillId);
         }
      }

      // Originating agents stop here: no connectTime, no session answer timestamp and no listener
      // notification come from answered.
      if (isOriginating) {               
         if (log.isTraceEnabled()) {
            log.trace(getLabel() + ".answered() call is ignored for Originating agent");
         }
         return;
      }

      if (caller != null && sessionProxy.getMainParticipant() == caller && 
            caller instanceof ChannelParticipantProxy) {
         ((ChannelParticipantProxy) caller).answeredByAgent(timeStamp);
      }
      // connectTime keeps the first answer; repeated answers still move the session answer
      // timestamp.
      if (connectTime == 0) {
         connectTime = timeStamp;
      }
      sessionProxy.setAnswerTimeStamp(timeStamp);

      logger.getListeners().runForAll(listener -> {
         if (getImpl(listener) != null) {
            // proxyToImpl swaps the caller proxy for that listener's own participant object.
            getImpl(listener).answered(timeStamp, proxyToImpl(caller, listener));
         }
      });
   }

   @Override
   public void ringingStarted(long ts, CDRParticipant caller) {
      long timeStamp = CDRUtil.fillTimeStamp(ts);
      log.debug(getLabel() + ".ringingStarted( timeStamp=" + formatTime(timeStamp) + ", caller=" + caller + ")");
      if (isOriginating) {
         if (log.isTraceEnabled()) {
            log.trace(getLabel() + ".ringingStarted() call is ignored for Originating agent");
         }
         return;
      }
      // On ringing only the agent value is stamped, not the skill.
      if (sessionProxy.getMainParticipant() == caller) {
         sessionProxy.setAgentCAV(userId, stationInfo);
      }
      logger.getListeners().runForAll(listener -> {
         if (getImpl(listener) != null) {
            getImpl(listener).ringingStarted(timeStamp, proxyToImpl(caller, listener));
         }
      });
   }

   @Override
   public long getUserId() {
      return userId;
   }

   @Override
   public Long getSkillId() {
      return skillId;
   }

   @Override
   public void suspended(long ts, AgentParticipant interruptedBy) {
      long timeStamp = CDRUtil.fillTimeStamp(ts);
      log.debug(getLabel() + ".suspended( timeStamp=" + formatTime(timeStamp) + ", interruptedBy=" + interruptedBy + ")");
      logger.getListeners().runForAll(listener -> {
         if (getImpl(listener) != null) {
            getImpl(listener).suspended(timeStamp, proxyToImpl(interruptedBy, listener));
         }
      });
   }

   @Override
   public void resumed(long ts) {
      long timeStamp = CDRUtil.fillTimeStamp(ts);
      log.debug(getLabel() + ".resumed( timeStamp=" + formatTime(timeStamp) + ")");

      logger.getListeners().runForAll(listener -> {
         if (getImpl(listener) != null) {
            getImpl(listener).resumed(timeStamp);
         }
      });
   }

   @Override
   public void previewFinished(long ts) {
      long timeStamp = CDRUtil.fillTimeStamp(ts);
      log.debug(getLabel() + ".previewFinished( timeStamp=" + formatTime(timeStamp) + ")");
      logger.getListeners().runForAll(listener -> {
         if (getImpl(listener) != null) {
            getImpl(listener).previewFinished(timeStamp);
         }
      });
   }

   @Override
   public AgentStationInfo getStationInfo() {
      return stationInfo;
   }
   
   @Override
   boolean isCallOriginator() {
      return isOriginating;
   }

   static CtiParticipant createCtiParticipant(long userId) {
      // Static, so the same key format can be built without an instance; the device type is
      // STATION.
      return CtiParticipantFactory.createCtiParticipant(userId, "agent:" + userId, DeviceType.STATION);
   }

   @Override
   public CDRSession getSession() {
      return overriddenSession != null ? overriddenSession : super.getSession();
   }

   @Override
   public void overrideCdrSession(CDRSession cdrSession) {
      overriddenSession = cdrSession;
   }
   
   @Override
   public void startACW(long timeStamp) {
      log.debug(getLabel() + ".startACW( timeStamp=" + formatTime(timeStamp) + ")");
      // The session records this agent as the after-call-work participant before any listener is
      // told.
      sessionProxy.setACWParticipant(timeStamp, this);
      logger.getListeners().runForAll(listener -> {
         if (getImpl(listener) != null) {
            getImpl(listener).startACW(timeStamp);
         }
      });
   }
   
   @Override
   public void setFlag(int flagBitNumber, boolean set) {
      // Only bit 11 has a local effect here; every bit, including 11, is still passed to the base
      // class.
      switch (flagBitNumber) {
      case 11:
         isVoicemailReturnedCall = set;
         break;
      default:
         break;
      }
      super.setFlag(flagBitNumber, set);
   }
}
