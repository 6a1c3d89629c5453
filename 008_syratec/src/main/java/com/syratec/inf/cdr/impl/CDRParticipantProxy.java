/*
 * Mirrors one participant of a call-detail session: each event method fills in the timestamp, logs
 * the call, updates CTI state under the session lock when CTI is enabled, and then forwards the
 * same call to every registered listener's own participant object. Listener objects are found with
 * getParticipantImpl, and any other participants passed in are translated with proxyToImpl. The
 * CTI state of each proxy is its CTI participant, role, segment id, RTP address and successor
 * link, and the consult and transfer methods pass roles and segment ids between the acting proxy,
 * the held party and the consult party. Those role checks expect the call order startConsult,
 * connectedConsult, optional toggleConsult, then completeTransfer or endConsult, or else
 * startBlindTransfer followed by completeBlindTransfer or rejectBlindTransfer. When session
 * notifications are enabled, tracked calls transferred to a skill are also reported to the
 * session's event notifier.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.CallLegAddressType;
import com.syratec.inf.cdr.interfaces.CDRListener;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.ParticipantParamsBase;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.TransferResult;
import com.syratec.inf.cdr.interfaces.WarmTransferState;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.cti.CtiParticipantFactory;
import com.syratec.nice.cti.CtiParticipantRole;
import com.syratec.nice.imm.DeviceType;
import com.google.common.base.Preconditions;

import java.net.InetSocketAddress;

import static com.syratec.nice.cti.CtiParticipantRole.CONFERENCE_GENERIC;
import static com.syratec.nice.cti.CtiParticipantRole.CONFERENCE_ORIGINATOR;
import static com.syratec.nice.cti.CtiParticipantRole.CONNECTED;
import static com.syratec.nice.cti.CtiParticipantRole.CONSULTANT;
import static com.syratec.nice.cti.CtiParticipantRole.DISCONNECTED;
import static com.syratec.nice.cti.CtiParticipantRole.HELD;
import static com.syratec.nice.cti.CtiParticipantRole.IDLE;
import static com.syratec.nice.cti.CtiParticipantRole.TRANSFER_ORIGINATOR;

/**
 * Abstract base for the participant proxies; the dispatch helpers below recognise five concrete
 * subclasses (ACD, IVR, Text, PSTN, Agent). Every event method casts its participant arguments to
 * this type, so callers must pass proxies and never the listener-side objects.
 */
abstract class CDRParticipantProxy extends CDRLoggerProxy implements CDRParticipant {

  /**
   * One shared placeholder used until a real CTI participant is set, for call-leg addresses that
   * cannot be resolved, and as the target of a blind transfer whose destination is null.
   */
  private static final CtiParticipant UNKNOWN_CTI_PARTICIPANT = CtiParticipantFactory.createCtiParticipant("UNKNOWN", DeviceType.UNKNOWN);

  protected final CDRSessionProxy sessionProxy;
  protected final long id;
  protected final long createTime;
  protected final ParticipantType type;

  protected volatile CDRParticipantImpl impl;
  /**
   * Participant's own campaign; updateCampaignId may also copy it into the session.
   */
  protected volatile long campaignId;
  /**
   * The initial VOICE value is always replaced in the constructor by params.getMediaType().
   */
  protected volatile MediaType mediaType = MediaType.VOICE;

  /**
   * CTI segment this party is reported against; consult and transfer handling moves it between the
   * consult segment and the held party's segment.
   */
  private volatile String segmentId;
  private volatile InetSocketAddress rtpAddress;
  /**
   * Link set once by bindSuccessor when a transfer hands this leg to another proxy;
   * getEffectiveCdrParticipant follows the chain.
   */
  private CDRParticipantProxy successor;
  private volatile CtiParticipant ctiParticipant;
  /**
   * Current CTI role; starts at IDLE and is read and written under the session lock in the event
   * methods.
   */
  private volatile CtiParticipantRole ctiRole;

  public CDRParticipantProxy(CDRLoggerBase logger, CDRSessionProxy sessionProxy, ParticipantParamsBase params) {
    super();
    this.log = logger.getLog();
    this.logger = logger;
    // An id of 0 means unassigned: a fresh id is drawn from the logger and written back into
    // params, so the caller's params and this proxy hold the same id.
    if (params.getId() == 0) {
      params.setId(logger.nextParticipantId());
    }
    this.id = params.getId();
    this.createTime = params.getCreateTime();
    this.type = params.getParticipantType();
    this.sessionProxy = sessionProxy;
    this.mediaType = params.getMediaType();
    this.segmentId = params.getCtiSegmentId();
    this.campaignId = params.getCampaignId();
    this.successor = null;
    // Every proxy starts with the shared placeholder and the IDLE role until CTI data is attached.
    this.ctiParticipant = UNKNOWN_CTI_PARTICIPANT;
    this.ctiRole = CtiParticipantRole.IDLE;
  }

  /**
   * Returns the given listener's object for this proxy from the first subclass that matches,
   * checked in this order; any other subclass yields null, which is why every caller tests for
   * null before forwarding.
   */
  public static CDRParticipant getParticipantImpl(CDRParticipantProxy participant, CDRListener listener) {
    if (participant instanceof ACDParticipantProxy)
      return ((ACDParticipantProxy) participant).getImpl(listener);
    else if (participant instanceof IVRParticipantProxy)
      return ((IVRParticipantProxy) participant).getImpl(listener);
    else if (participant instanceof TextParticipantProxy)
      return ((TextParticipantProxy) participant).getImpl(listener);
    else if (participant instanceof PSTNParticipantProxy)
      return ((PSTNParticipantProxy) participant).getImpl(listener);
    else if (participant instanceof AgentParticipantProxy) return ((AgentParticipantProxy) participant).getImpl(listener);
    return null;
  }

  /**
   * Instance form of the static dispatch above, with the same order and the same null result for
   * unmatched subclasses.
   */
  public CDRParticipant getParticipantImpl(CDRListener listener) {
    if (this instanceof ACDParticipantProxy)
      return ((ACDParticipantProxy) this).getImpl(listener);
    else if (this instanceof IVRParticipantProxy)
      return ((IVRParticipantProxy) this).getImpl(listener);
    else if (this instanceof TextParticipantProxy)
      return ((TextParticipantProxy) this).getImpl(listener);
    else if (this instanceof PSTNParticipantProxy)
      return ((PSTNParticipantProxy) this).getImpl(listener);
    else if (this instanceof AgentParticipantProxy)
      return ((AgentParticipantProxy) this).getImpl(listener);
    return null;
  }

  /**
   * Tolerates a null participant and covers only the Text, PSTN and Agent proxies; ACD and IVR
   * proxies give null here even though the general dispatch handles them.
   */
  public static ChannelParticipant getChannelParticipantImpl(CDRParticipantProxy participant, CDRListener listener) {
    if (participant == null)
      return null;
    if (participant instanceof TextParticipantProxy)
      return ((TextParticipantProxy) participant).getImpl(listener);
    else if (participant instanceof PSTNParticipantProxy)
      return ((PSTNParticipantProxy) participant).getImpl(listener);
    else if (participant instanceof AgentParticipantProxy)
      return ((AgentParticipantProxy) participant).getImpl(listener);
    return null;
  }

  /**
   * Instance form of the channel dispatch; ACD and IVR proxies give null.
   */
  public ChannelParticipant getChannelParticipantImpl(CDRListener listener) {
    if (this instanceof TextParticipantProxy)
      return ((TextParticipantProxy) this).getImpl(listener);
    else if (this instanceof PSTNParticipantProxy)
      return ((PSTNParticipantProxy) this).getImpl(listener);
    else if (this instanceof AgentParticipantProxy)
      return ((AgentParticipantProxy) this).getImpl(listener);
    return null;
  }

  /**
   * Builds the log prefix from the type label, session id and participant id; for a type labelled
   * "Agent", session 7 and participant 42 it gives "AgentParticipantProxy(7:42)".
   */
  protected String getLabel() {
    return type.getLabel() + "ParticipantProxy(" + sessionProxy.id + ":" + id + ")";
  }

  /**
   * Subclass hooks, empty here; the connect and disconnect handlers call them on both sides of the
   * connection before any CTI work.
   */
  protected void connectedParticipantInternal(long ts, CDRParticipant participant, SegmentEvent reason) {}

  protected void disconnectedParticipantInternal(long ts, CDRParticipant participant, SegmentEvent reason) {}

  @Override
  public void connectedParticipant(long ts, CDRParticipant participant, final SegmentEvent reason) {
    CDRParticipantProxy party = (CDRParticipantProxy) participant;
    final long timeStamp = CDRUtil.fillTimeStamp(ts);
    log.debug(
        getLabel() + ".connectedParticipant( timeStamp=" + formatTime(timeStamp) + ", participant=" + participant + ", reason=" + reason +
            ", ctiRole=" + party.getCtiRole() + ")");

    connectedParticipantInternal(timeStamp, party, reason);
    party.connectedParticipantInternal(timeStamp, this, reason);
    if (isCtiEnabled()) {
      synchronized (sessionProxy) {
        if (reason == SegmentEvent.SILENT_MONITORING || reason == SegmentEvent.WHISPER_COACHING || reason == SegmentEvent.BARGE_IN) {
          // monitoring connections leave the CTI state unchanged
        } else if (getCtiRole() == CONFERENCE_ORIGINATOR) {
          // The two CTI participants are rebuilt with their RTP addresses attached, and this side
          // is passed first, as the originator.
          sessionProxy.getCtiNotifier()
              .callStateStarted(sessionProxy.getId(), getSegmentId(),
                  CtiParticipantFactory.createCtiParticipant(getCtiParticipant(), getRtpAddress()),
                  CtiParticipantFactory.createCtiParticipant(party.getCtiParticipant(), party.getRtpAddress()), null);
          party.setCtiRole(CONFERENCE_GENERIC);
          party.setSegmentId(getSegmentId());
        } else if (getCtiRole() == CONFERENCE_GENERIC || (getCtiRole() == CtiParticipantRole.CONNECTED && reason == SegmentEvent.CONFERENCE)) {
          if (party.getCtiRole() == IDLE) {
            // A new segment id is used only to report the blind conference redirection; this side
            // stays on its current segment, and the newcomer joins that segment below.
            final String consultSegmentId = sessionProxy.useNextSegmentId();
            sessionProxy.getCtiNotifier().callStateRedirection(sessionProxy.getId(), getSegmentId(), consultSegmentId, getCtiParticipant(),
                party.getCtiParticipant(), CtiNotifier.RedirectionReason.CONFERENCE, CtiNotifier.RedirectionType.BLIND, null);
            setCtiRole(CONFERENCE_ORIGINATOR);
            sessionProxy.getCtiNotifier()
                .callStateStarted(sessionProxy.getId(), getSegmentId(),
                    CtiParticipantFactory.createCtiParticipant(getCtiParticipant(), getRtpAddress()),
                    CtiParticipantFactory.createCtiParticipant(party.getCtiParticipant(), party.getRtpAddress()), null);
            party.setCtiRole(CONFERENCE_GENERIC);
            party.setSegmentId(getSegmentId());
          }
        } else if (getCtiRole() != HELD && !(getCtiRole() == CtiParticipantRole.CONNECTED && party.getCtiRole() == CtiParticipantRole.CONNECTED && reason == SegmentEvent.WARM_TRANSFER)) {
          sessionProxy.getCtiNotifier()
              .callStateStarted(sessionProxy.getId(), getSegmentId(),
                  CtiParticipantFactory.createCtiParticipant(getCtiParticipant(), getRtpAddress()),
                  CtiParticipantFactory.createCtiParticipant(party.getCtiParticipant(), party.getRtpAddress()), null);
          if (getCtiRole() == IDLE) setCtiRole(CtiParticipantRole.CONNECTED);
          if (party.getCtiRole() == IDLE) party.setCtiRole(CtiParticipantRole.CONNECTED);
        }
      }
    }
    // Listeners are called after the CTI update, each receiving its own object for this proxy and
    // for the other participant.
    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).connectedParticipant(timeStamp, proxyToImpl(participant, listener), reason);
    });
  }

  @Override
  public void disconnectedParticipant(long ts, CDRParticipant participant, final SegmentEvent reason) {
    CDRParticipantProxy party = (CDRParticipantProxy) participant;
    final long timeStamp = CDRUtil.fillTimeStamp(ts);
    log.debug(getLabel() + ".disconnectedParticipant( timeStamp=" + formatTime(timeStamp) + ", participant=" + participant + ", reason=" +
        reason + ")");

    disconnectedParticipantInternal(timeStamp, participant, reason);
    party.disconnectedParticipantInternal(timeStamp, this, reason);
    if (isCtiEnabled()) {
      synchronized (sessionProxy) {
        if (reason == SegmentEvent.SILENT_MONITORING || reason == SegmentEvent.WHISPER_COACHING || reason == SegmentEvent.BARGE_IN) {
          party.setCtiRole(DISCONNECTED);
        } else if (getCtiRole() == DISCONNECTED && party.getCtiRole() == CONFERENCE_GENERIC) {
          party.setSegmentId(getSegmentId());
        }
      }
    }

    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).disconnectedParticipant(timeStamp, proxyToImpl(participant, listener), reason);
    });
  }

  @Override
  public void segmentEvent(long ts, CDRParticipant participant, final SegmentEvent reason) {
    final long timeStamp = CDRUtil.fillTimeStamp(ts);
    log.debug(getLabel() + ".segmentEvent( timeStamp=" + formatTime(timeStamp) + ", participant=" + participant + ", reason=" + reason + ")");
    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).segmentEvent(timeStamp, proxyToImpl(participant, listener), reason);
    });
  }

  @Override
  public void setCampaignId(final long campaignId) {
    updateCampaignId(campaignId);
    log.debug(getLabel() + ".setCampaignId( campaignId=" + campaignId + ")");
    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).setCampaignId(campaignId);
    });
  }

  /**
   * Only the first non-zero campaign reaches the session: with the session at 0, setting 5 gives
   * the session 5, and a later 9 changes this participant to 9 while the session stays at 5.
   */
  protected void updateCampaignId(long campaignId) {
    this.campaignId = campaignId;
    if (sessionProxy.getCampaignId() == 0) {
      sessionProxy.setCampaignId(campaignId);
    }
  }

  @Override
  public long getCampaignId() {
    return campaignId;
  }

  public long getCreateTime() {
    return createTime;
  }

  @Override
  public CDRSession getSession() {
    return sessionProxy;
  }

  @Override
  public ParticipantType getType() {
    return type;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public void setFlag(final int flagBitNumber, final boolean set) {
    log.debug(getLabel() + ".setFlag( " + flagBitNumber + ", " + set + " )");
    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).setFlag(flagBitNumber, set);
    });
  }

  @Override
  public void setMediaType(final MediaType type) {
    log.debug(getLabel() + ".setMediaType( type=" + type + ")");
    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).setMediaType(type);
    });
    mediaType = type;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  /**
   * Empty in the base class.
   */
  public void setVoicemailId(final long voicemailId) {}

  @Override
  public String toString() {
    // Includes the CTI role, which shows up in the debug lines that other proxies log about this
    // one.
    return "CDRParticipantProxy [id=" + id + ", type=" + type + ", ctiRole=" + ctiRole + "]";
  }

  /**
   * A call is tracked only when it is an Agent or PSTN proxy whose reported type matches its class
   * and whose call type is not voicemail processing; null and every other participant give false.
   */
  static boolean isTrackedCallType(CDRParticipant call) {
    if (call == null) {
      return false;
    }

    CallType type;

    if (call.getType() == ParticipantType.AGENT && call instanceof AgentParticipantProxy) {
      type = ((AgentParticipantProxy) call).getCallType();
    } else if (call.getType() == ParticipantType.PSTN && call instanceof PSTNParticipantProxy) {
      type = ((PSTNParticipantProxy) call).getCallType();
    } else {
      return false;
    }

    return !type.isVoicemailProcessing();
  }

  /**
   * Gate for all event-notifier reports in the transfer methods; it mirrors the session's
   * notification setting.
   */
  boolean needsDSNotifications() {
    return sessionProxy.isNotificationEnabled();
  }

  @Override
  public void startConsult(long timestamp, CDRParticipant transferWhat, CallLegAddress transferTo, boolean isConference) {
    long ts = CDRUtil.fillTimeStamp(timestamp);
    log.debug(getLabel() + ".startConsult( timestamp=" + formatTime(ts) + ", transferWhat=" + transferWhat + ", transferTo=" + transferTo +
        ", isConference=" + isConference + ")");

    if (isCtiEnabled()) {
      synchronized (sessionProxy) {
        CDRParticipantProxy heldParty = (CDRParticipantProxy) transferWhat;

        CtiParticipant consultant = createCtiParticipant(transferTo);
        final String consultSegmentId = sessionProxy.useNextSegmentId();

        sessionProxy.getCtiNotifier()
            .callStateStartRedirection(sessionProxy.getId(), getSegmentId(), consultSegmentId, getCtiParticipant(), consultant,
                CtiNotifier.RedirectionReason.CONSULT, CtiNotifier.RedirectionType.WARM, null, heldParty.getCtiParticipant());
        // Hold is reported once; a party that is already HELD is not held again.
        if (heldParty.getCtiRole() != HELD) {
          sessionProxy.getCtiNotifier().callStateHold(sessionProxy.getId(), getSegmentId(), getCtiParticipant(), null);
          heldParty.setCtiRole(HELD);
        }

        setCtiRole(TRANSFER_ORIGINATOR);
        setSegmentId(consultSegmentId);
        sessionProxy.getCtiNotifier()
            .callStateProvisional(sessionProxy.getId(), consultSegmentId, getCtiParticipant(), consultant, null, false);
      }
    }

    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).startConsult(ts, proxyToImpl(transferWhat, listener), transferTo, isConference);
    });

    // The conditions short-circuit, so transferTo is read only after the notification and tracking
    // checks pass.
    if (needsDSNotifications() && isTrackedCallType(transferWhat) && transferTo.getType() == CallLegAddressType.SKILL) {
      if (transferWhat instanceof ChannelParticipantProxy) {
        sessionProxy.getEventNotifier()
            .onWarmTransferToSkillStart(ts, sessionProxy, toChannelParticipantProxy(transferWhat),
                transferTo.getSkillAddress().getSkillID());
      }
    }
  }

  @Override
  public void connectedConsult(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo) {
    long ts = CDRUtil.fillTimeStamp(timestamp);
    log.debug(
        getLabel() + ".connectedConsult( timestamp=" + formatTime(ts) + ", transferWhat=" + transferWhat + ", transferTo=" + transferTo + ")");

    if (isCtiEnabled()) {
      synchronized (sessionProxy) {
        CDRParticipantProxy consultParty = (CDRParticipantProxy) transferTo;
        consultParty.setCtiRole(CtiParticipantRole.CONSULTANT);
      }
    }

    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).connectedConsult(ts, proxyToImpl(transferWhat, listener), proxyToImpl(transferTo, listener));
    });
    if (needsDSNotifications() && isTrackedCallType(transferWhat) && transferWhat instanceof ChannelParticipantProxy &&
        transferTo instanceof ChannelParticipantProxy) {
      sessionProxy.getEventNotifier().onWarmTransferToSkillConnectedConsult(ts, sessionProxy, toChannelParticipantProxy(transferWhat),
          toChannelParticipantProxy(transferTo));
    }
  }

  /**
   * Moves the session's agent and skill CAV to the new agent only when the party being transferred
   * is the session's main participant, compared by reference, and the target is an agent proxy.
   */
  private void updateAgentCavOnTransfer(CDRParticipant transferWhat, CDRParticipant transferTo) {
    if (transferWhat == sessionProxy.getMainParticipant() && transferTo instanceof AgentParticipantProxy) {
      final AgentParticipantProxy agent = (AgentParticipantProxy) transferTo;
      sessionProxy.setAgentCAV(agent.getUserId(), agent.getStationInfo());
      sessionProxy.setSkillCAV(agent.getSkillId());
    }
  }

  @Override
  public void completeTransfer(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo) {
    long ts = CDRUtil.fillTimeStamp(timestamp);
    log.debug(
        getLabel() + ".completeTransfer( timestamp=" + formatTime(ts) + ", transferWhat=" + transferWhat + ", transferTo=" + transferTo + ")");

    updateAgentCavOnTransfer(transferWhat, transferTo);

    if (isCtiEnabled()) {
      synchronized (sessionProxy) {
        CDRParticipantProxy heldParty = (CDRParticipantProxy) transferWhat;
        if (getCtiRole() == CONFERENCE_ORIGINATOR || heldParty.getCtiRole() == CONFERENCE_GENERIC) {
          // This branch dereferences transferTo, so a conference completion expects a non-null
          // target.
          CDRParticipantProxy consultParty = ((CDRParticipantProxy) transferTo).getEffectiveCdrParticipant();
          if (consultParty.getCtiRole() == DISCONNECTED) {
            sessionProxy.getCtiNotifier()
                .callStateRedirection(sessionProxy.getId(), heldParty.getSegmentId(), consultParty.getSegmentId(), getCtiParticipant(),
                    consultParty.getCtiParticipant(), CtiNotifier.RedirectionReason.CONFERENCE, CtiNotifier.RedirectionType.BLIND, null,
                    heldParty.getCtiParticipant());
          } else {
            sessionProxy.getCtiNotifier()
                .callStateRedirection(sessionProxy.getId(), heldParty.getSegmentId(), consultParty.getSegmentId(), getCtiParticipant(),
                    consultParty.getCtiParticipant(), CtiNotifier.RedirectionReason.CONFERENCE, CtiNotifier.RedirectionType.WARM, null,
                    heldParty.getCtiParticipant());
            consultParty.setCtiRole(CONFERENCE_GENERIC);
            consultParty.setSegmentId(heldParty.getSegmentId());
          }

          setCtiRole(CONFERENCE_ORIGINATOR);
          setSegmentId(heldParty.getSegmentId());
          heldParty.setCtiRole(CONFERENCE_GENERIC);
        } else {
          // With no target the transfer is reported as blind to the placeholder participant, and
          // the held party moves to this side's current segment, which after startConsult is the
          // consult segment.
          if (transferTo == null) {
            sessionProxy.getCtiNotifier()
                .callStateRedirection(sessionProxy.getId(), heldParty.getSegmentId(), getSegmentId(), getCtiParticipant(),
                    UNKNOWN_CTI_PARTICIPANT, CtiNotifier.RedirectionReason.TRANSFER, CtiNotifier.RedirectionType.BLIND, null,
                    heldParty.getCtiParticipant());
            heldParty.setSegmentId(getSegmentId());
          } else {
            CDRParticipantProxy consultParty = ((CDRParticipantProxy) transferTo).getEffectiveCdrParticipant();
            sessionProxy.getCtiNotifier()
                .callStateRedirection(sessionProxy.getId(), heldParty.getSegmentId(), consultParty.getSegmentId(), getCtiParticipant(),
                    consultParty.getCtiParticipant(), CtiNotifier.RedirectionReason.TRANSFER, CtiNotifier.RedirectionType.WARM, null,
                    heldParty.getCtiParticipant());
            // Links this proxy to the consult party so that later lookups through
            // getEffectiveCdrParticipant reach it; this throws if this proxy already has a
            // successor or if the consult party is this proxy.
            bindSuccessor(consultParty);
            if (consultParty.getCtiRole() != DISCONNECTED) consultParty.setCtiRole(CtiParticipantRole.CONNECTED);
            // The held party adopts the consult party's segment, so later CTI events for it are
            // reported there.
            heldParty.setSegmentId(consultParty.getSegmentId());
          }

          setCtiRole(DISCONNECTED);
          heldParty.setCtiRole(CtiParticipantRole.CONNECTED);
        }
      }
    }
    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).completeTransfer(ts, proxyToImpl(transferWhat, listener), proxyToImpl(transferTo, listener));
    });

    // Reported only when both legs are channel participants; unlike the other transfer methods,
    // both legs are cast directly rather than converted.
    if (needsDSNotifications() && isTrackedCallType(transferWhat) && transferWhat instanceof ChannelParticipantProxy &&
        transferTo instanceof ChannelParticipantProxy) {
      sessionProxy.getEventNotifier().onWarmTransferToSkillCompleteTransfer(ts, sessionProxy, ((ChannelParticipantProxy) transferWhat),
          ((ChannelParticipantProxy) transferTo));
    }
  }

  @Override
  public void endConsult(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo, boolean farEndDisconnected,
      boolean isConference) {
    long ts = CDRUtil.fillTimeStamp(timestamp);
    log.debug(getLabel() + ".endConsult( timestamp=" + formatTime(ts) + ", transferWhat=" + transferWhat + ", transferTo=" + transferTo +
        ", farEndDisconnected=" + farEndDisconnected + ", isConference=" + isConference + ")");

    if (isCtiEnabled()) {
      synchronized (sessionProxy) {
        CDRParticipantProxy heldParty = (CDRParticipantProxy) transferWhat;
        CDRParticipantProxy consultParty = (CDRParticipantProxy) transferTo;

        if (consultParty == null) {
          sessionProxy.getCtiNotifier().callStateEnded(sessionProxy.getId(), getSegmentId(), getCtiParticipant(), null);
        } else {
          if (consultParty.getCtiRole() != DISCONNECTED) {
            sessionProxy.getCtiNotifier()
                .callStateEnded(sessionProxy.getId(), consultParty.getSegmentId(), consultParty.getCtiParticipant(), null);
            consultParty.setCtiRole(DISCONNECTED);
          }
        }
        // A conference consult retrieves the held party on return unless it has gone. A plain
        // consult retrieves it when it is still HELD, as startConsult left it.
        if ((isConference || heldParty.getCtiRole() == HELD) && heldParty.getCtiRole() != DISCONNECTED) {
          sessionProxy.getCtiNotifier().callStateRetrieved(sessionProxy.getId(), heldParty.getSegmentId(), getCtiParticipant(), null);
          heldParty.setCtiRole(CONNECTED);
        }

        setCtiRole(CONNECTED);
        setSegmentId(heldParty.getSegmentId());
        sessionProxy.useParticipantSegmentId(heldParty);
      }
    }
    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener)
            .endConsult(ts, proxyToImpl(transferWhat, listener), proxyToImpl(transferTo, listener), farEndDisconnected, isConference);
    });

    if (needsDSNotifications() && isTrackedCallType(transferWhat) && transferWhat instanceof ChannelParticipantProxy &&
        (transferTo == null || transferTo instanceof ChannelParticipantProxy)) {
      sessionProxy.getEventNotifier().onWarmTransferToSkillEndConsult(ts, sessionProxy, toChannelParticipantProxy(transferWhat),
          toChannelParticipantProxy(transferTo));
    }
  }

  @Override
  public void toggleConsult(long timestamp, WarmTransferState consultState, CDRParticipant connectedLeg, CDRParticipant holdLeg) {
    long ts = CDRUtil.fillTimeStamp(timestamp);
    log.debug(getLabel() + ".toggleConsult( timestamp=" + formatTime(ts) + ", consultState=" + consultState + ", connectedLeg=" + connectedLeg +
        ", holdLeg=" + holdLeg + ")");

    if (isCtiEnabled()) {
      synchronized (sessionProxy) {
        CDRParticipantProxy connectedParty = (CDRParticipantProxy) connectedLeg;
        CDRParticipantProxy heldParty = (CDRParticipantProxy) holdLeg;
        CtiNotifier ctiNotifier = sessionProxy.getCtiNotifier();

        if (heldParty != null) {
          ctiNotifier.callStateHold(sessionProxy.getId(), heldParty.getSegmentId(), getCtiParticipant(), null);
          if (heldParty.getCtiRole() != CONSULTANT && heldParty.getCtiRole() != DISCONNECTED) {
            heldParty.setCtiRole(HELD);
          }
        }

        if (connectedParty != null) {
          ctiNotifier.callStateRetrieved(sessionProxy.getId(), connectedParty.getSegmentId(), getCtiParticipant(), null);
          if (connectedParty.getCtiRole() != CONSULTANT && connectedParty.getCtiRole() != DISCONNECTED) {
            connectedParty.setCtiRole(CONNECTED);
          }
        }

        // This side switches segments only when both legs are supplied; a single-leg toggle leaves
        // its segment alone.
        if (heldParty != null && connectedParty != null) {
          setSegmentId(connectedParty.getSegmentId());
        }
      }
    }

    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).toggleConsult(ts, consultState, proxyToImpl(connectedLeg, listener), proxyToImpl(holdLeg, listener));
    });
  }

  @Override
  public void startBlindTransfer(long timestamp, CDRParticipant transferWhat, CallLegAddress transferTo, int timeout) {
    long ts = CDRUtil.fillTimeStamp(timestamp);
    log.debug(
        getLabel() + ".startBlindTransfer( timestamp=" + formatTime(ts) + ", transferWhat=" + transferWhat + ", transferTo=" + transferTo + ")");

    if (isCtiEnabled()) {
      synchronized (sessionProxy) {
        CtiNotifier ctiNotifier = sessionProxy.getCtiNotifier();
        CtiParticipant consultant = createCtiParticipant(transferTo);
        CtiParticipant originator = getCtiParticipant();

        if (!originator.getDn().equals(consultant.getDn())) {
          CDRParticipantProxy heldParty = (CDRParticipantProxy) transferWhat;
          if (heldParty.getCtiRole() == CONFERENCE_ORIGINATOR) {
            ctiNotifier.callStateEnded(sessionProxy.getId(), getSegmentId(), getCtiParticipant(), null);
          } else {
            final String consultSegmentId = sessionProxy.useNextSegmentId();

            if (heldParty.getCtiRole() != HELD) {
              ctiNotifier.callStateStartRedirection(sessionProxy.getId(), getSegmentId(), consultSegmentId, originator, consultant,
                  CtiNotifier.RedirectionReason.TRANSFER, CtiNotifier.RedirectionType.BLIND, null, heldParty.getCtiParticipant());
              heldParty.setCtiRole(HELD);
            }
            ctiNotifier.callStateProvisional(sessionProxy.getId(), consultSegmentId, originator, consultant, null, false);

            ctiNotifier.callStateRedirection(sessionProxy.getId(), getSegmentId(), consultSegmentId, originator, consultant,
                CtiNotifier.RedirectionReason.TRANSFER, CtiNotifier.RedirectionType.BLIND, null, heldParty.getCtiParticipant());

            setSegmentId(consultSegmentId);
            heldParty.setSegmentId(consultSegmentId);
          }
          setCtiRole(DISCONNECTED);
        }
      }
    }
    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener).startBlindTransfer(ts, proxyToImpl(transferWhat, listener), transferTo, timeout);
    });
  }

  @Override
  public void completeBlindTransfer(long timestamp, CDRParticipant transferWhat, CDRParticipant transferTo, TransferResult transferResult) {
    long ts = CDRUtil.fillTimeStamp(timestamp);
    log.debug(getLabel() + ".completeBlindTransfer( timestamp=" + formatTime(ts) + ", transferWhat=" + transferWhat + ", transferTo=" +
        transferTo + "  transferResult=" + transferResult + ")");

    boolean outbound = false;

    // A PSTN type is taken to mean a PSTN proxy, since the leg is cast without an instanceof
    // check.
    if (transferWhat.getType() == ParticipantType.PSTN && transferTo.getType() == ParticipantType.AGENT) {
      PSTNParticipantProxy pstn = ((PSTNParticipantProxy) transferWhat);
      pstn.setFirstAnswerTime(ts);
      outbound = pstn.getCallType() == CallType.OUTBOUND || pstn.getCallType() == CallType.AUTODIAL;
    }

    updateAgentCavOnTransfer(transferWhat, transferTo);

    if (isCtiEnabled()) {
      synchronized (sessionProxy) {
        CtiParticipant consultant = ((CDRParticipantProxy) transferTo).getCtiParticipant();

        // A same-number transfer reverts the DISCONNECTED role that startBlindTransfer set,
        // putting this side back to CONNECTED.
        if (getCtiParticipant().getDn().equals(consultant.getDn())) {
          if (getCtiRole() == DISCONNECTED) {
            setCtiRole(CONNECTED);
          }
        } else {
          CDRParticipantProxy heldParty = (CDRParticipantProxy) transferWhat;
          CDRParticipantProxy consultParty = (CDRParticipantProxy) transferTo;
          if (heldParty.getCtiRole() == CONFERENCE_ORIGINATOR) {
            // a conference originator keeps its CTI state
          } else if (heldParty.getCtiRole() == TRANSFER_ORIGINATOR) {
            consultParty.setCtiRole(CONNECTED);
            bindSuccessor(consultParty);
          } else if (heldParty.getCtiRole() == HELD) {
            // For outbound calls the target is reported as the first party and the held caller
            // second; inbound calls use the reverse order.
            if (outbound) {
              sessionProxy.getCtiNotifier()
                  .callStateStarted(sessionProxy.getId(), consultParty.getSegmentId(),
                      CtiParticipantFactory.createCtiParticipant(consultParty.getCtiParticipant(), consultParty.getRtpAddress()),
                      CtiParticipantFactory.createCtiParticipant(heldParty.getCtiParticipant(), heldParty.getRtpAddress()), null);
            } else {
              sessionProxy.getCtiNotifier()
                  .callStateStarted(sessionProxy.getId(), consultParty.getSegmentId(),
                      CtiParticipantFactory.createCtiParticipant(heldParty.getCtiParticipant(), heldParty.getRtpAddress()),
                      CtiParticipantFactory.createCtiParticipant(consultParty.getCtiParticipant(), consultParty.getRtpAddress()), null);
            }

            heldParty.setCtiRole(CONNECTED);
            consultParty.setCtiRole(CONNECTED);
            // Roles other than the three handled here leave CTI state and the successor link
            // unchanged.
            bindSuccessor(consultParty);
          }
        }
      }
    }
    logger.getListeners().runForAll(listener -> {
      if (getParticipantImpl(listener) != null)
        getParticipantImpl(listener)
            .completeBlindTransfer(ts, proxyToImpl(transferWhat, listener), proxyToImpl(transferTo, listener), transferResult);
    });
  }

  @Override
  public void rejectBlindTransfer(long timestamp, CDRParticipant transferWhat, TransferResult transferResult) {
    long ts = CDRUtil.fillTimeStamp(timestamp);
    if (log.isDebugEnabled()) {
      log.debug(getLabel() + ".rejectBlindTransfer( timestamp=" + formatTime(ts) + ", transferWhat=" + transferWhat + ", transferResult=" +
          transferResult + ")");
    }
    logger.getListeners()
        .runForAll(listener -> {if (getParticipantImpl(listener) != null) getParticipantImpl(listener).rejectBlindTransfer(ts, proxyToImpl(transferWhat, listener), transferResult);});
  }

  /**
   * Attached to the CTI participant copies built for callStateStarted reports; it stays null until
   * set.
   */
  public void setRtpAddress(InetSocketAddress rtpAddress) {
    this.rtpAddress = rtpAddress;
  }

  InetSocketAddress getRtpAddress() {
    return rtpAddress;
  }

  /**
   * Sets the SIP call id on whatever CTI participant this proxy currently holds.
   */
  public void setSipCallId(String sipCallId) {
    if (ctiParticipant != null) {
      ctiParticipant.setSipCallId(sipCallId);
    }
  }

  /**
   * A null session counts as CTI disabled, so every CTI block in the event methods is skipped.
   */
  boolean isCtiEnabled() {
    return (sessionProxy != null && sessionProxy.isCtiEnabled());
  }

  CtiParticipant getCtiParticipant() {
    return ctiParticipant;
  }

  void setCtiParticipant(CtiParticipant ctiParticipant) {
    this.ctiParticipant = ctiParticipant;
  }

  CtiParticipantRole getCtiRole() {
    return ctiRole;
  }

  /**
   * Plain setter; the event methods in this class change roles only while holding the session
   * lock.
   */
  void setCtiRole(CtiParticipantRole ctiRole) {
    this.ctiRole = ctiRole;
  }

  String getSegmentId() {
    return segmentId;
  }

  void setSegmentId(String segmentId) {
    this.segmentId = segmentId;
  }

  /**
   * Successors can be bound only once: Guava throws IllegalArgumentException for a null or self
   * successor and IllegalStateException if one is already set.
   */
  void bindSuccessor(CDRParticipantProxy successor) {
    Preconditions.checkArgument(successor != null && successor != this);
    Preconditions.checkState(this.successor == null);
    this.successor = successor;
  }

  /**
   * Follows successor links to the last one: for A bound to B and B bound to C it returns C, and a
   * proxy with no successor returns itself.
   */
  CDRParticipantProxy getEffectiveCdrParticipant() {
    CDRParticipantProxy effectiveCdrParticipant = this;
    while (effectiveCdrParticipant.successor != null) {
      effectiveCdrParticipant = effectiveCdrParticipant.successor;
    }
    return effectiveCdrParticipant;
  }

  /**
   * Base answer is false; subclasses may report otherwise.
   */
  boolean isCallOriginator() {
    return false;
  }

  /**
   * Maps a call-leg address to a CTI participant. An agent without an id, and any unlisted address
   * type, give the shared placeholder. A skill becomes a queue device named from its id, so skill
   * 12 gives "skill:12". A campaign is resolved through the IVR proxy helper, and a network
   * address becomes an external device named by its number.
   */
  private CtiParticipant createCtiParticipant(CallLegAddress address) {
    switch (address.getType()) {
      case AGENT:
        if (address.getAgentAddress().getAgentID() != null)
          return AgentParticipantProxy.createCtiParticipant(address.getAgentAddress().getAgentID());
        else
          return UNKNOWN_CTI_PARTICIPANT;
      case SKILL:
        return CtiParticipantFactory.createCtiParticipant("skill:" + address.getSkillAddress().getSkillID(), DeviceType.QUEUE);
      case CAMPAIGN:
        return IVRParticipantProxy.createCtiParticipant(logger, address.getCampaignAddress().getCampaignID());
      case NETWORK:
        return CtiParticipantFactory.createCtiParticipant(address.getNetworkAddress().getNumber(), DeviceType.EXTERNAL);
      default:
        return UNKNOWN_CTI_PARTICIPANT;
    }
  }

  /**
   * Empty here; the session proxy given at construction is kept.
   */
  @Override
  public void overrideCdrSession(CDRSession cdrSession) {}
}
