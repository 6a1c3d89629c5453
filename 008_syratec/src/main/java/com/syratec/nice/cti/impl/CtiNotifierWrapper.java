/*
 * Filters and enriches CTI call and agent events before passing them to a wrapped CtiNotifier.
 * Call events are forwarded only after a first call-started event in which a side is an agent, one
 * side holds the NICE_AGENT permission and at least one USER licence exists. That event sets the
 * two flags that open the gate. Each forwarded call event carries business data from
 * checkRequiredData, with the call id and, when a CDR session is set, the campaign name added. A
 * map of segment participants and the last active agent-and-segment pair are updated by start, end
 * and redirection events, and info events read them to reroute data for finished segments. All
 * callbacks take one lock, so this shared state changes one event at a time.
 */
package com.syratec.nice.cti.impl;

import com.syratec.cc.cav.SystemCAVAccessorInterface;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.nice.NiceLicense;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.nice.cti.CtiBusinessData;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.cti.CtiPermission;
import com.syratec.nice.cti.CtiPermissionChecker;
import com.syratec.nice.imm.AgentStatusType;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CtiNotifierWrapper implements CtiNotifier {
	/**
	 * Set once by setCDRSession and read by checkRequiredData; volatile because setCDRSession runs
	 * without the lock.
	 */
	private volatile CDRSession cdrSession;

	private final CtiNotifier ctiNotifier;
	private final CtiPermissionChecker ctiPermissionChecker;
	private final NiceLicenseManager niceLicenseManager;

	private final Lock lock;
	private final static Logger logger = LoggerFactory.getLogger(CtiNotifierWrapper.class.getName());

	/**
	 * Together with agentIsOnCall this opens shouldSend; it becomes true only in the first-agent
	 * branch of callStateStarted, and nothing in this class clears either flag.
	 */
	private boolean callStateStarted = false;
	private boolean agentIsOnCall = false;

	/**
	 * Maps a segment id to the DNs currently on that segment; sets grow and shrink but entries are
	 * never removed, so an emptied segment stays as an empty set.
	 */
	private Map<String, Set<String>> participantsMap = Maps.newHashMap();
	/**
	 * Agent participant and segment that info events fall back to when their own segment has
	 * finished; null until the first forwarded call start.
	 */
	private Pair lastActive = null;

	/**
	 * Immutable agent-and-segment pair; the constructor throws NullPointerException if either part
	 * is null.
	 */
	private static final class Pair {
		private final CtiParticipant participant;
		private final String segmentId;

		public Pair(CtiParticipant participant, String segmentId) {
			this.participant = Preconditions.checkNotNull(participant);
			this.segmentId = Preconditions.checkNotNull(segmentId);
		}

		public CtiParticipant getParticipant() {
			return participant;
		}

		public String getSegmentId() {
			return segmentId;
		}
	}

	/**
	 * Last forwarded status per agent id, so an agent whose last status was neither LOGOUT nor
	 * UNKNOWN keeps being forwarded even without the permission.
	 */
	private final Map<Long, AgentStatusType> userStatus = Maps.newHashMap();

	public CtiNotifierWrapper(final CtiNotifier ctiNotifier, final CtiPermissionChecker ctiPermissionChecker, final NiceLicenseManager niceLicenseManager) {
		this.ctiNotifier = Preconditions.checkNotNull(ctiNotifier);
		this.ctiPermissionChecker = Preconditions.checkNotNull(ctiPermissionChecker);
		this.niceLicenseManager = Preconditions.checkNotNull(niceLicenseManager);
		this.lock = new ReentrantLock();
	}

	public void setCDRSession(CDRSession cdrSession) {

		// Only the first non-null session is kept and later calls are ignored; a null argument
		// while unset throws NullPointerException.
		if(this.cdrSession == null) {
			this.cdrSession = Preconditions.checkNotNull(cdrSession);
		}
	}

	@Override
	public void callStateInitiated(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
		lock.lock();
		try {
			if (shouldSend()) {
				businessData = checkRequiredData(businessData, callId);
				ctiNotifier.callStateInitiated(callId, segmentId, originator, businessData);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void callStateProvisional(long callId, String segmentId, CtiParticipant from, CtiParticipant to, CtiBusinessData businessData, boolean conference) {
		lock.lock();
		try {
			if (shouldSend()) {
				businessData = checkRequiredData(businessData, callId);
				ctiNotifier.callStateProvisional(callId, segmentId, from, to, businessData, conference);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void callStateStarted(long callId, String segmentId, CtiParticipant from, CtiParticipant to, CtiBusinessData businessData) {
		lock.lock();
		try {
			if (shouldSend()) {
				businessData = checkRequiredData(businessData, callId);
				ctiNotifier.callStateStarted(callId, segmentId, from, to, businessData);

				// lastActive is set in the same step that sets callStateStarted, so it is non-null
				// here; otherwise checkState throws IllegalStateException.
				Preconditions.checkState(lastActive != null);

				// The NICE_AGENT permission decides which side becomes lastActive; from wins when
				// both sides have it.
				boolean fromIsNiceUser = from.checkPermissionAvailability(ctiPermissionChecker, CtiPermission.NICE_AGENT);
				boolean toIsNiceUser = to.checkPermissionAvailability(ctiPermissionChecker, CtiPermission.NICE_AGENT);

				// don't track lastActive if the agent is not a participant
				if(fromIsNiceUser || toIsNiceUser) {
					lastActive = new Pair(fromIsNiceUser ? from : to, segmentId);
				}

				// Both DNs join the segment, creating its set on first use.
				updateSegment(true, segmentId, from, to);
			} else if (!agentIsOnCall) {
				// Runs only while no agent call has been seen; agentIsOnCall is set as soon as
				// either side is an agent.
				if (from.isAgent() || to.isAgent()) {
					agentIsOnCall = true;
					boolean fromIsNiceUser = from.checkPermissionAvailability(ctiPermissionChecker, CtiPermission.NICE_AGENT);
					boolean toIsNiceUser = to.checkPermissionAvailability(ctiPermissionChecker, CtiPermission.NICE_AGENT);
					// The call is forwarded and the gate opened only if a side has NICE_AGENT and
					// at least one USER licence is counted.
					if ((fromIsNiceUser || toIsNiceUser) && niceLicenseManager.getTotalLicenses(NiceLicense.USER) > 0) {
						businessData = checkRequiredData(businessData, callId);
						ctiNotifier.callStateStarted(callId, segmentId, from, to, businessData);
						callStateStarted = true;

						lastActive = new Pair(fromIsNiceUser ? from : to, segmentId);

						updateSegment(true, segmentId, from, to);
					}
				}
			}
		}
		finally {
			lock.unlock();
		}
	}

	@Override
	public void callStateHold(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
		lock.lock();
		try {
			if (shouldSend()) {
				businessData = checkRequiredData(businessData, callId);
				ctiNotifier.callStateHold(callId, segmentId, originator, businessData);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void callStateRetrieved(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
		lock.lock();
		try {
			if (shouldSend()) {
				businessData = checkRequiredData(businessData, callId);
				ctiNotifier.callStateRetrieved(callId, segmentId, originator, businessData);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void callStatePark(long callId, String segmentId, CtiParticipant originator, CtiParticipant parkedParty, CtiBusinessData businessData) {
		// Parking is reported to the wrapped notifier as a hold by the originator; the parked
		// party is not passed on.
		callStateHold(callId, segmentId, originator, businessData);
	}

	@Override
	public void callStateParkedRetrieved(long callId, String segmentId, CtiParticipant originator, CtiParticipant parkedParty, CtiBusinessData businessData) {
		callStateRetrieved(callId, segmentId, originator, businessData);
	}

	@Override
	public void callStateEnded(long callId, String segmentId, CtiParticipant party, CtiBusinessData businessData) {
		lock.lock();
		try {
			if (shouldSend()) {
				businessData = checkRequiredData(businessData, callId);
				ctiNotifier.callStateEnded(callId, segmentId, party, businessData);

				updateSegment(false, segmentId, party);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Unanswered events are dropped: nothing is forwarded and no segment state changes.
	 */
	@Override
	public void callStateUnanswered(long callId, String segmentId, CtiParticipant party, CtiBusinessData businessData) {
	}

	@Override
	public void callStateStartRedirection(long callId, String mainSegmentId, String consultSegmentId, CtiParticipant originator, CtiParticipant consultant, RedirectionReason redirectionReason, RedirectionType redirectionType, CtiBusinessData businessData, CtiParticipant ... other) {
		// Only blind redirections are reported at start, as a hold on the main segment; other
		// types send nothing here.
		if (redirectionType == RedirectionType.BLIND)
			callStateHold(callId, mainSegmentId, originator, businessData);
	}

	@Override
	public void callStateRedirection(long callId, String mainSegmentId, String consultSegmentId, CtiParticipant originator, CtiParticipant consultant, RedirectionReason redirectionReason, RedirectionType redirectionType, CtiBusinessData businessData, CtiParticipant ... other) {
		lock.lock();
		try {
			if (shouldSend()) {
				businessData = checkRequiredData(businessData, callId);
				ctiNotifier.callStateRedirection(callId, mainSegmentId, consultSegmentId, originator, consultant, redirectionReason, redirectionType, businessData, other);

				Preconditions.checkState(lastActive != null);

				// Conference: each named party leaves the consult segment, and the active pair
				// moves to the main segment, with the originator as agent if it is one, else the
				// previous agent.
				if (redirectionReason == CtiNotifier.RedirectionReason.CONFERENCE) {
					updateSegment(false, consultSegmentId, originator);
					updateSegment(false, consultSegmentId, consultant);
					updateSegment(false, consultSegmentId, other);

					lastActive = originator.isAgent() ? new Pair(originator, mainSegmentId) : new Pair(lastActive.getParticipant(), mainSegmentId);
				} else {
					// Transfer: each named party leaves the main segment.
					updateSegment(false, mainSegmentId, originator);
					updateSegment(false, mainSegmentId, consultant);
					updateSegment(false, mainSegmentId, other);

					// The transfer is truly warm when the originator was on the consult segment
					// before it leaves it; only then does the consultant become active.
					boolean trulyWarm = isOnSegment(consultSegmentId, originator);
					updateSegment(false, consultSegmentId, originator);

					// Example: if c1 held {100, 200} and originator 100 transfers to agent 200,
					// trulyWarm is true and lastActive becomes (200, c1); if 100 never joined c1,
					// lastActive stays as it was.
					if (consultant.isAgent() && trulyWarm)
						lastActive = new Pair(consultant, consultSegmentId);
				}
			}
		}
		finally {
			lock.unlock();
		}
	}

	@Override
	public void callStateInfo(long callId, String segmentId, CtiParticipant participant, CtiBusinessData businessData, Long crmId) {
		lock.lock();
		try {
			if (shouldSend()) {
				Preconditions.checkState(lastActive != null);

				businessData = checkRequiredData(businessData, callId);
				// An unknown segment or one with fewer than two DNs counts as finished; the info
				// is then sent against lastActive's segment and participant instead of the given
				// ones.
				if (isSegmentFinished(segmentId)) {
					ctiNotifier.callStateInfo(callId, lastActive.getSegmentId(), lastActive.getParticipant(), businessData, crmId);
				} else {
					// A null participant falls back to the last active agent.
					ctiNotifier.callStateInfo(callId, segmentId, participant != null ? participant : lastActive.getParticipant(), businessData, crmId);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void agentStatusChange(long agentId, String dn, AgentStatusType agentStatusType, CtiBusinessData businessData) {
		lock.lock();
		try {
			final AgentStatusType previousUserState = userStatus.get(agentId);
			// Forwarded if the agent has NICE_AGENT now or its last forwarded status was other
			// than LOGOUT or UNKNOWN; once LOGOUT is forwarded and stored, a later change needs
			// the permission again. Agent status is not gated by shouldSend.
			final boolean agentStatusCondition = previousUserState != null && previousUserState != AgentStatusType.LOGOUT && previousUserState != AgentStatusType.UNKNOWN;
			if (ctiPermissionChecker.isAvailablePermission(agentId, CtiPermission.NICE_AGENT) || agentStatusCondition) {
				ctiNotifier.agentStatusChange(agentId, dn, agentStatusType, businessData);
				userStatus.put(agentId, agentStatusType);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void shutdown() {
		lock.lock();
		try {
			// Taken under the lock so shutdown cannot interleave with a callback in progress.
			ctiNotifier.shutdown();
		}
		finally {
			lock.unlock();
		}
	}

	private boolean shouldSend() {
		return callStateStarted && agentIsOnCall;
	}

	/**
	 * A null varargs array, as from a null other, is ignored; removing from an unknown segment
	 * does nothing, while adding creates its set. DNs are stored as strings, so two participants
	 * with the same DN count once.
	 */
	private void updateSegment(boolean adding, String segmentId, CtiParticipant ... participants) {
		if (participants == null) {
			return;
		}

		if (participantsMap.containsKey(segmentId)) {
			Set<String> participantsSet = participantsMap.get(segmentId);

			for (CtiParticipant party : participants) {
				if (adding) {
					participantsSet.add(party.getDn());
				} else {
					participantsSet.remove(party.getDn());
				}
			}
		} else if (adding) {
			Set<String> tempSet = Sets.newHashSet();

			for (CtiParticipant party : participants) {
				tempSet.add(party.getDn());
			}

			participantsMap.put(segmentId, tempSet);
		}
	}

	private boolean isOnSegment(String segmentId, CtiParticipant participant) {
		return participantsMap.containsKey(segmentId) ? participantsMap.get(segmentId).contains(participant.getDn()) : false;
	}

	private boolean isSegmentFinished(String segmentId) {
		Set<String> segementSet = participantsMap.get(segmentId);
		// Example: {100, 200} is active; after 200 ends the set is {100} and the segment counts as
		// finished.
		return segementSet == null ? true : (segementSet.size() < 2);
	}

	/**
	 * Copies business data and adds the call id and campaign name if they are missing
	 * @param data - CtiBusinessData which should be enriched
	 * @param callId id of the call
	 * @return copy of the CtiBusinessData with extended data if required
	 */
	private CtiBusinessData checkRequiredData(CtiBusinessData data, long callId) {
		CtiBusinessData newData = new CtiBusinessData(data);

		if (!newData.containsValue(CtiBusinessData.Name.CALL_ID)) {
			newData.addNamedValue(CtiBusinessData.Name.CALL_ID, new Long(callId));
		}

		if (cdrSession != null && !newData.containsValue(CtiBusinessData.Name.CAMPAIGN_NAME)) {
			SystemCAVAccessorInterface CAV = cdrSession.getSystemCAVAccessor(true);
			newData.addNotNullNamedValue(CtiBusinessData.Name.CAMPAIGN_NAME, CAV.getCampaignName());
		}

		return newData;
	}
}
