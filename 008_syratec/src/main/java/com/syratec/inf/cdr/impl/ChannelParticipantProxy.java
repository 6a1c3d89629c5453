/*
 * Keeps per-participant call timing and CTI call state for one channel-side party of a CDR
 * session, and relays each call event it receives to the matching implementation object of the
 * logger's listeners. Most event methods first normalise the incoming timestamp with
 * CDRUtil.fillTimeStamp and update local timing fields. When CTI is enabled they then report
 * call-state changes while holding the session proxy's monitor. Last, they forward the event
 * through the listener set, mapping participant arguments with proxyToImpl. Hold and park
 * intervals are accumulated under this object's own monitor, separately from the CTI lock.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.cav.SystemCAVAccessorInterface;
import com.syratec.cc.interfaces.RtpQualityInfo;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ActiveCallProperties;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.ParticipantParamsBase;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipantFactory;
import com.syratec.nice.cti.CtiParticipantRole;

/**
 * Abstract base for channel participants; subclasses supply the session, logger and parameters,
 * and inherit the event forwarding and hold/park bookkeeping defined here.
 */
abstract class ChannelParticipantProxy extends CDRParticipantProxy implements ChannelParticipant {
	// general
	protected volatile long disconnectTime = 0;
	/**
	 * Time fields use zero to mean "not yet recorded"; they are volatile because event methods
	 * update them without this object's monitor, apart from the hold and park fields.
	 */
	protected volatile long connectTime = 0;
	protected volatile long firstAnswerTime = 0;
	protected volatile long firstQueueTime = 0;
	protected volatile CallType callType = null;

	/**
	 * Non-zero only while a hold is open; holdSum holds the total of completed hold intervals, and
	 * both change only under this object's monitor.
	 */
	private long holdStart = 0;
	private long holdSum = 0;

	/**
	 * Park tracking follows the same open-start plus closed-sum scheme as hold tracking.
	 */
	private long parkStart = 0;
	private long parkSum = 0;

	public ChannelParticipantProxy(
		CDRLoggerBase logger, CDRSessionProxy sessionProxy, ParticipantParamsBase params
	) {
		super(logger, sessionProxy, params);
	}

	public CallType getCallType() {
		return callType;
	}

	/**
	 * Returns completed hold time plus the still-open interval up to ts, with zero meaning now;
	 * e.g. holdSum=5000, holdStart=10000, ts=13000 gives 8000, while ts not after holdStart adds
	 * nothing.
	 */
	synchronized long getHoldDuration(long ts) {
		if (ts == 0)
			ts = System.currentTimeMillis();

		long res = holdSum;

		if (holdStart != 0 && ts > holdStart)
			res += ts - holdStart;

		return res;
	}

	/**
	 * Same computation as getHoldDuration but over the park fields; e.g. parkSum=0,
	 * parkStart=2000, ts=2500 gives 500.
	 */
	synchronized long getParkDuration(long ts) {
		if (ts == 0)
			ts = System.currentTimeMillis();

		long res = parkSum;

		if (parkStart != 0 && ts > parkStart)
			res += ts - parkStart;

		return res;
	}

	@Override
	public void setCallType(final CallType callType) {
		log.debug(getLabel() + ".setCallType( callType=" + callType + ")");

		// Stored before forwarding because answeredByAgent reads this value to decide whether
		// queue time collapses to the answer time.
		this.callType = callType;
		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).setCallType(callType);
		});
	}

	@Override
	public void disconnected(long ts, final boolean farEndDisconnected) throws IllegalStateException {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);

		// PSTN disconnects are logged at info level so they stand out; every other participant
		// type logs at debug.
		if (type == ParticipantType.PSTN)
			log.info(getLabel() + ".disconnected( timeStamp=" + formatTime(timeStamp) + ", farEndDisconnected=" +
				farEndDisconnected + ")");
		else
			log.debug(getLabel() + ".disconnected( timeStamp=" + formatTime(timeStamp) + ", farEndDisconnected=" +
				farEndDisconnected + ")");

		// Only the first disconnect is recorded, so a repeated disconnect event cannot move the
		// end time later.
		if (disconnectTime == 0)
			disconnectTime = timeStamp;

		// CTI
		if (isCtiEnabled()) {
			// Role check and role change happen under the session lock, so the ended notification
			// goes out once: the role is DISCONNECTED before any second call can see it.
			synchronized (sessionProxy) {
				if (getCtiRole() != CtiParticipantRole.DISCONNECTED) {
					setCtiRole(CtiParticipantRole.DISCONNECTED);

                    sessionProxy.getCtiNotifier().callStateEnded(sessionProxy.getId(), getSegmentId(), getCtiParticipant(), null);
				}
			}
		}

		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).disconnected(timeStamp, farEndDisconnected);
		});
	}

	@Override
	public void enteredAgentQueue(long ts, final AgentParticipant agent) {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);

		// Session flag and agent CAV are set only for the main participant. The agent CAV is set
		// only when an agent is given.
		if (sessionProxy.getMainParticipant() == this) {
			// Flag 15 is set on the session only when this participant is the session's main
			// participant.
			sessionProxy.setFlag(15, true);
			// A non-proxy agent still gets its user id written to the session agent CAV, but with
			// null station info.
			AgentParticipantProxy agentProxy = (agent instanceof AgentParticipantProxy ? (AgentParticipantProxy)agent : null);
			if (agent != null)
				sessionProxy.setAgentCAV(agent.getUserId(), (agentProxy != null ? agentProxy.getStationInfo() : null));
		}

		// Records the first queue entry time only if none has been recorded yet.
		enteredQueue(timeStamp);
		log.debug(
			getLabel() + ".enteredAgentQueue( timeStamp=" + formatTime(timeStamp) + ", agent=" + agent + ")"
		);

		// CTI
		if ((agent != null) && isCtiEnabled()) {
			synchronized (sessionProxy) {
				// The CTI path assumes the agent is an AgentParticipantProxy, unlike the
				// pattern-checked conversion above.
				AgentParticipantProxy agentParty = (AgentParticipantProxy)agent;

				// A transfer originator passes its segment to the agent silently. A held party
				// reports nothing. Otherwise the branch depends on the roles: a conference
				// originator, or a connected party reaching an idle agent, opens a new consult
				// segment, and any other pairing without both parties connected gets a provisional
				// state on the current segment.
				if (getCtiRole() == CtiParticipantRole.TRANSFER_ORIGINATOR) {
					agentParty.setSegmentId(getSegmentId());
				} else if (getCtiRole() != CtiParticipantRole.HELD) {
					if (getCtiRole() == CtiParticipantRole.CONFERENCE_ORIGINATOR) {
						// Set new consult segment id
						final String consultSegmentId = sessionProxy.useNextSegmentId();

                        // Start redirection, provisional state on the consult segment, then
                        // redirection; this is the order the notifier receives the consult leg,
                        // after which the agent moves to the new segment.
                        sessionProxy.getCtiNotifier().callStateStartRedirection(sessionProxy.getId(), getSegmentId(), consultSegmentId, getCtiParticipant(),
                                agentParty.getCtiParticipant(), CtiNotifier.RedirectionReason.CONFERENCE, CtiNotifier.RedirectionType.BLIND, null);

                        sessionProxy.getCtiNotifier().callStateProvisional(sessionProxy.getId(), consultSegmentId, getCtiParticipant(),
                                agentParty.getCtiParticipant(), null, true);

                        sessionProxy.getCtiNotifier().callStateRedirection(sessionProxy.getId(), getSegmentId(), consultSegmentId, getCtiParticipant(),
                                agentParty.getCtiParticipant(), CtiNotifier.RedirectionReason.CONFERENCE, CtiNotifier.RedirectionType.BLIND, null);

						agentParty.setSegmentId(consultSegmentId);
					} else if ((getCtiRole() == CtiParticipantRole.CONNECTED) &&
							   (agentParty.getCtiRole() == CtiParticipantRole.IDLE)) {
						// Set new consult segment id
						final String consultSegmentId = sessionProxy.useNextSegmentId();

                        sessionProxy.getCtiNotifier().callStateStartRedirection(sessionProxy.getId(), getSegmentId(), consultSegmentId, getCtiParticipant(),
                                agentParty.getCtiParticipant(), CtiNotifier.RedirectionReason.CONFERENCE, CtiNotifier.RedirectionType.BLIND, null);

                        sessionProxy.getCtiNotifier().callStateProvisional(sessionProxy.getId(), consultSegmentId, getCtiParticipant(),
                                agentParty.getCtiParticipant(), null, true);

                        sessionProxy.getCtiNotifier().callStateRedirection(sessionProxy.getId(), getSegmentId(), consultSegmentId, getCtiParticipant(),
                                agentParty.getCtiParticipant(), CtiNotifier.RedirectionReason.CONFERENCE, CtiNotifier.RedirectionType.BLIND, null);

						// Becoming conference originator routes later agents through the first
						// conference branch instead of this one.
						setCtiRole(CtiParticipantRole.CONFERENCE_ORIGINATOR);
						agentParty.setSegmentId(consultSegmentId);
					} else if ((getCtiRole() != CtiParticipantRole.CONNECTED) ||
							   (agentParty.getCtiRole() != CtiParticipantRole.CONNECTED)) {
						// The party that originated the call is reported first
						if (agentParty.isCallOriginator())
                            sessionProxy.getCtiNotifier().callStateProvisional(sessionProxy.getId(), getSegmentId(), agentParty.getCtiParticipant(),
                                    getCtiParticipant(), null, false);
						else
                            sessionProxy.getCtiNotifier().callStateProvisional(sessionProxy.getId(), getSegmentId(), getCtiParticipant(),
                                    agentParty.getCtiParticipant(), null, false);
					}
				}
			}
		}

		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).enteredAgentQueue(
					timeStamp, proxyToImpl(agent, listener)
				);
		});
	}

	/**
	 * Unlike the agent queue path, this reaches only listeners visited by runForImpl whose
	 * implementation is a ChannelParticipantImpl, since skill-queue calls exist only on that
	 * class.
	 */
	public void enteredSkillQueue(long ts, final ACDParticipant acd) {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);
		enteredQueue(timeStamp);
		log.debug(
			getLabel() + ".enteredSkillQueue( timeStamp=" + formatTime(timeStamp) + ", skill=" + acd + ")"
		);
		logger.getListeners().runForImpl(listener -> {
            if (getChannelParticipantImpl(listener) != null &&
                getChannelParticipantImpl(listener) instanceof ChannelParticipantImpl) {
                ((ChannelParticipantImpl)getChannelParticipantImpl(listener)).enteredSkillQueue(
                    timeStamp, proxyToImpl(acd, listener)
                );
            }
		});
	}

	/**
	 * Sets flag 16 on both the session and this participant. For zero-queue-time call types the
	 * queue time is overwritten with the answer time: queued at 1000 and answered at 4000 leaves
	 * firstQueueTime at 4000, so queue duration becomes zero. That overwrite happens only on the
	 * first answer.
	 */
	void answeredByAgent(long ts) {
		sessionProxy.setFlag(16, true);
		setFlag(16, true);

		if (firstAnswerTime == 0) {
			firstAnswerTime = ts;

			if (callType.isZeroQueueTimeCallType())
				firstQueueTime = ts;
		}
	}

	void setFirstAnswerTime(long ts) {
		if (firstAnswerTime == 0)
			firstAnswerTime = ts;
	}

	/**
	 * Each field is filled independently, so an already-recorded queue time survives while a
	 * missing answer time is still set.
	 */
	void setFirstAnswerTimeAndQueueTime(long ts) {
		if (firstAnswerTime == 0)
			firstAnswerTime = ts;

		if (firstQueueTime == 0)
			firstQueueTime = ts;
	}

	void enteredQueue(long ts) {
		if (firstQueueTime == 0)
			firstQueueTime = ts;
	}

	@Override
	public void leftAgentQueue(long ts, final AgentParticipant agent, final SegmentEvent cause) {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);

		log.debug(
			getLabel() + ".leftAgentQueue( timeStamp=" + formatTime(timeStamp) + ", agent=" + agent +
			", cause=" + cause + ")"
		);

		// Only an ANSWERED cause records an answer; other causes are forwarded to listeners
		// without touching timing.
		if (cause == SegmentEvent.ANSWERED)
			answeredByAgent(timeStamp);

		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).leftAgentQueue(
					timeStamp, proxyToImpl(agent, listener), cause
				);
		});
	}

	public void leftSkillQueue(long ts, final ACDParticipant acd, final boolean answered) {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);
		log.debug(
			getLabel() + ".leftSkillQueue( timeStamp=" + formatTime(timeStamp) + ", skill=" + acd +
			", answered=" + answered + ")"
		);

		logger.getListeners().runForImpl(listener -> {
            if (getChannelParticipantImpl(listener) != null &&
                getChannelParticipantImpl(listener) instanceof ChannelParticipantImpl) {
                ((ChannelParticipantImpl)getChannelParticipantImpl(listener)).leftSkillQueue(
                    timeStamp, proxyToImpl(acd, listener), answered
                );
            }
		});
	}

	@Override
	public void placedOnHoldBy(long ts, final CDRParticipant participant, final boolean isManualHold) {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);

		// A second hold while already on hold keeps the original start, so the interval runs from
		// the first hold.
		synchronized(this) {
			if (holdStart == 0)
				holdStart = timeStamp;
		}

		log.debug(
			getLabel() + ".placedOnHoldBy( timeStamp=" + formatTime(timeStamp) + ", participant=" + participant +
			", isManualHold=" + isManualHold + ")"
		);

		// CTI
		if (isCtiEnabled()) {
			synchronized (sessionProxy) {
				// The hold notification names the holding party, and the HELD role set next is
				// what tookOffHoldBy checks before reporting retrieval.
				CDRParticipantProxy party = (CDRParticipantProxy)participant;

                sessionProxy.getCtiNotifier().callStateHold(sessionProxy.getId(), getSegmentId(), party.getCtiParticipant(), null);

				setCtiRole(CtiParticipantRole.HELD);
			}
		}

		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).placedOnHoldBy(
					timeStamp, proxyToImpl(participant, listener), isManualHold
				);
		});
	}

	@Override
	public void placedOnParkTo(long ts, final AgentParticipant participant, final boolean bySystem) {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);

		// Park start is kept from the first park event in the same way as hold start.
		synchronized(this) {
			if (parkStart == 0)
				parkStart = timeStamp;
		}

		log.debug(
			getLabel() + ".placedOnParkTo( timeStamp=" + formatTime(timeStamp) + ", participant=" + participant +
			", bySystem=" + bySystem + ")"
		);

		// CTI
		if (isCtiEnabled()) {
			synchronized (sessionProxy) {
				CDRParticipantProxy party = (CDRParticipantProxy)participant;

                sessionProxy.getCtiNotifier().callStatePark(sessionProxy.getId(), getSegmentId(), party.getCtiParticipant(), getCtiParticipant(), null);

				// Parking reuses the HELD role, so the CTI retrieval step responds to HELD whether
				// it comes through the unhold or the unpark path.
				setCtiRole(CtiParticipantRole.HELD);
			}
		}

		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).placedOnParkTo(
					timeStamp, proxyToImpl(participant, listener), bySystem
				);
		});
	}

	@Override
	public void tookOffHoldBy(long ts, final CDRParticipant participant) {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);

		synchronized(this) {
			// Closes the open hold interval; e.g. holdStart=10000 and timestamp=16000 adds 6000 to
			// holdSum. A timestamp not after the start adds nothing, but the hold is still closed.
			if (holdStart != 0) {
				if (timeStamp > holdStart)
					holdSum += timeStamp - holdStart;

				holdStart = 0;
			}
		}

		log.debug(
			getLabel() + ".tookOffHoldBy( timeStamp=" + formatTime(timeStamp) + ", participant=" + participant + ")"
		);

		// CTI
		if (isCtiEnabled()) {
			synchronized (sessionProxy) {
				// Retrieval is reported only from HELD, so repeated take-off events produce one
				// notification.
				if (getCtiRole() == CtiParticipantRole.HELD) {
					CDRParticipantProxy party = (CDRParticipantProxy)participant;

                    sessionProxy.getCtiNotifier().callStateRetrieved(sessionProxy.getId(), getSegmentId(), party.getCtiParticipant(), null);

					setCtiRole(CtiParticipantRole.CONNECTED);
				}
			}
		}

		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).tookOffHoldBy(
					timeStamp, proxyToImpl(participant, listener)
				);
		});
	}

	@Override
	public void tookOffParkBy(long ts, final AgentParticipant participant) {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);

		synchronized(this) {
			// Same closing logic as tookOffHoldBy, applied to the park accumulator.
			if (parkStart != 0) {
				if (timeStamp > parkStart)
					parkSum += timeStamp - parkStart;

				parkStart = 0;
			}
		}

		log.debug(
			getLabel() + ".tookOffParkBy( timeStamp=" + formatTime(timeStamp) + ", participant=" + participant + ")"
		);

		// CTI
		if (isCtiEnabled()) {
			synchronized (sessionProxy) {
				if (getCtiRole() == CtiParticipantRole.HELD) {
					CDRParticipantProxy party = (CDRParticipantProxy)participant;

					// The retrieving party is reported with its RTP address attached, and this
					// participant as the parked one.
					sessionProxy.getCtiNotifier().callStateParkedRetrieved(sessionProxy.getId(),
								getSegmentId(),
								CtiParticipantFactory.createCtiParticipant(
									party.getCtiParticipant(), party.getRtpAddress()
								),
								getCtiParticipant(),
							null);

					setCtiRole(CtiParticipantRole.CONNECTED);
				}
			}
		}

		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).tookOffParkBy(
					timeStamp, proxyToImpl(participant, listener)
				);
		});
	}

	/**
	 * Missing CAV values become 0 rather than failing on auto-unboxing.
	 */
	private static long unbox(Long n) {
		if (n == null)
			return 0l;

		return n;
	}

	@Override
	public ActiveCallProperties getCallProperties() {
		// Connect and disconnect times come from this participant. Queue, hold, last agent and
		// wrap-up come from the session's system CAVs, not from the local hold accumulator.
		final ActiveCallProperties props = new ActiveCallProperties();
		props.setDisconnectTime(disconnectTime);
		props.setConnectTime(connectTime);

		final SystemCAVAccessorInterface cavs = sessionProxy.getSystemCAVAccessor(true);
        props.setQueueTime(unbox(cavs.getCallQueueTime()));
        props.setHoldTime(unbox(cavs.getCallHoldTime()));
        props.setLastUserId(unbox(cavs.getAgentId()));
        props.setAcwTime(unbox(cavs.getCallWrapupTime()));

		return props;
	}

	@Override
	public void addedToConference(long ts) {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);
		log.debug(
			getLabel() + ".addedToConference( timeStamp=" + formatTime(timeStamp) + ")"
		);

		// CTI
		if (isCtiEnabled()) {
			synchronized (sessionProxy) {
				// Parties that originated a transfer or conference stay marked as conference
				// originator; everyone else joins as a generic conference member.
				if ((getCtiRole() == CtiParticipantRole.TRANSFER_ORIGINATOR) ||
					(getCtiRole() == CtiParticipantRole.CONFERENCE_ORIGINATOR)) {
					setCtiRole(CtiParticipantRole.CONFERENCE_ORIGINATOR);
				} else {
					setCtiRole(CtiParticipantRole.CONFERENCE_GENERIC);
				}
			}
		}

		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).addedToConference(timeStamp);
		});
	}

	public void leftConference(long ts) {
		// Convenience overload for leaving without handing the conference to a new owner.
		leftConference(ts, null);
	}

	@Override
	public void leftConference(long ts, final AgentParticipant newConferenceOwner) {
		final long timeStamp = CDRUtil.fillTimeStamp(ts);
		log.debug(getLabel() + ".leftConference( timeStamp=" + formatTime(timeStamp) +
			", " + newConferenceOwner + ")");

		// With a new owner given, the session's agent CAV switches to that agent's user id and
		// station.
		if (newConferenceOwner != null) {
			sessionProxy.setAgentCAV(newConferenceOwner.getUserId(), newConferenceOwner.getStationInfo());
		}

		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).leftConference(
					timeStamp,  proxyToImpl(newConferenceOwner, listener)
				);
		});
	}

	@Override
	public void setQOS(RtpQualityInfo info) {
		log.debug(getLabel() + ".setQOS( "+ info + ")");
		// A null quality report is logged but neither copied nor forwarded.
		if (info == null)
			return;

		// to make immutable copy
		final RtpQualityInfo infoCopy = new RtpQualityInfo(info);

		// The single copy is shared by every listener, so the caller's later changes to its own
		// object do not reach them.
		logger.getListeners().runForAll(listener -> {
			if (getChannelParticipantImpl(listener) != null)
				getChannelParticipantImpl(listener).setQOS(infoCopy);
		});
	}
}
