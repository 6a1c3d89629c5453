/*
 * Records one phone-network leg of a call session: it fills that leg's database rows, works out
 * its bill, and reports campaign, agent and per-skill statistics. The constructor fixes the call
 * type, ANI and DNIS. createDBValue builds the two rows lazily, the first time any event writes to
 * them. Lifecycle events fill in connect, disconnect and ACW times. disconnected and then onClose
 * compute bill amounts and durations and post both rows, and updateStatistics reports once the leg
 * is closed. The inner SkillTransferTracker follows the leg through skill queues, warm and blind
 * transfers, hold and park, keeps one SkillTracker copy per answering participant id, and posts
 * skill stats as each one ends.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.cdr.db.DialResultDBValue;
import com.syratec.inf.cdr.db.PSTNParticipantDBValue;
import com.syratec.inf.cdr.db.ParticipantDBValue;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AnsweringMachineDetectionResult;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.DialResult;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.stats.CallProps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PSTNParticipantImpl extends ChannelParticipantImpl implements PSTNParticipant {
	/**
	 * Used by onClose: a recorded acwEndTime that is at or before disconnectTime but no more than
	 * 999 earlier is replaced by disconnectTime.
	 */
	private static final int MIN_ACW_DURATION = 999;
	/**
	 * getACWDuration reports any ACW span of 500 or less as 0.
	 */
	private static final int MIN_REGISTERED_ACW_DURATION = 500;

	/**
	 * PSTN-specific row; it stays null until createDBValue runs, and every writer calls
	 * createDBValue first.
	 */
	protected PSTNParticipantDBValue value;
	/**
	 * Set only by dialFailed; onClose closes and posts it when present.
	 */
	protected DialResultDBValue dialResultValue;
	protected String ani;
	protected String dnis;
	protected CallBillRate billRate;
	/**
	 * 0 means the leg never connected; pstnConnected keeps only the first non-zero value.
	 */
	protected long connectTime = 0;
	/**
	 * Set once by setAcwEndTime; a second call is ignored.
	 */
	protected long acwEndTime = 0;
	/**
	 * Taken from the disconnect time of an agent, so ACW is measured from when the agent left the
	 * call.
	 */
	protected long acwStartTime = 0;
	/**
	 * Set by setThirdPartyTalkStart; third-party talk runs from here to disconnectTime.
	 */
	protected long thirdPartyTalkStartTime = 0;
	
	/**
	 * Cached by updateBillInfo; getAmount recomputes on every call while this stays 0.
	 */
	protected double amount = 0;
	protected double minuteRate = 0;
	/**
	 * Copied into CallProps.userId; 0 makes updateCampaignStatistics treat the call as agent-less.
	 */
	protected long agentId = 0;
	protected long userId = 0;

	SkillTransferTracker skillTransferTracker = new SkillTransferTracker();

	/**
	 * A manual leg in a preview session is recorded as PREVIEW. A queue-callback leg gets flag 45
	 * (queue callback processing) before any row exists, so createDBValue captures it.
	 */
	PSTNParticipantImpl(CDRSessionImpl session, PSTNParticipantParams params) {
		super(session, params);

		CallType paramsCallType = params.getCallType();
		if(paramsCallType == CallType.MANUAL && session.getType() == CallType.PREVIEW) {
			callType = CallType.PREVIEW;
		} else {
			if(paramsCallType == CallType.QUEUE_CALLBACK) {
				// queue callback processing
				setFlag(45);
			}
			callType = paramsCallType;
		}
		ani = params.getANI();
		dnis = params.getDNIS();
		billRate = params.getBillRate();
		// createDBValue reads callType, ani, dnis and billRate, so it must run after they are
		// assigned above; a non-zero user id forces the rows to exist now so the id can be stored.
		if (params.getUserId() != 0) {
			createDBValue();
			value.setPstnUserId(params.getUserId());
			userId = params.getUserId();
		}
	}

	public PSTNParticipantImpl() {
	}

	/**
	 * Idempotent: each of the two rows is built only while null, so calling this before every
	 * write is harmless. The participant row takes flags and campaignId as they are now;
	 * updateBillInfo and onClose refresh both later. The main-participant marker is false for
	 * restored sessions, whatever getMainParticipant returns. Without a bill rate the minute rate
	 * starts at 0 and no location is set.
	 */
	private void createDBValue() {
		if (value == null) {
			value = new PSTNParticipantDBValue(id, session.getId(), createTime,
					callType.getId(), ani, dnis,
					billRate != null ? billRate.getMinuteRate() : 0);
			if (billRate != null)
				value.setLocation((short) (int) billRate.getLocation());
		}

		if (partValue == null) {
			partValue = new ParticipantDBValue(id,
					ParticipantType.PSTN.getId(), session.getId(), campaignId,
					flags,
					!(session instanceof RestoredCDRSessionImpl)
							&& session.getMainParticipant() == this);
		}
	}

	@Override
	public void setCarrierName(String carrierName) {
		createDBValue();
		// The writer turns the carrier name into an id before it is stored on the PSTN row.
		value.setCarrierId(getLogger().getWriter().getCarrierId(carrierName));
	}

	@Override
	public void pstnConnected(long connectTimeStamp,
			boolean isAnsweringMachineDetectionStarted) {
		createDBValue();
		// Only the first connect is kept, so a repeated connect event cannot move the bill start.
		if (connectTime == 0) {
			connectTime = CDRUtil.fillTimeStamp(connectTimeStamp);
			value.setBillStartTime(connectTime);
		}
	}

	@Override
	public void enteredAgentQueue(long ts, AgentParticipant agent) {
		super.enteredAgentQueue(ts, agent);

		// Only manual legs are handled, and only when the agent has a skill and carries a
		// voicemail call type. The agent's call type is passed on so the tracker runs even when
		// needsTracking is false.
		if (callType == CallType.MANUAL) {
			if (agent.getSkillId() != null) {
				if (agent instanceof AgentParticipantImpl) {
					AgentParticipantImpl agentImpl = (AgentParticipantImpl) agent;

					if (agentImpl.callType == CallType.INBOUND_VM
							|| agentImpl.callType == CallType.OUTBOUND_VM) {
						ArrayList<Long> skillList = new ArrayList<Long>();
						skillList.add(agent.getSkillId());
						skillTransferTracker.onSkillTransferStart(ts,
								skillList, 0, false, agentImpl.callType);
					}
				}
			}
		}
	}

	/**
	 * During inbound skill blind transfer, we want to send call start stats as
	 * soon as it's routed to a skill, rather than waiting for it's
	 * disconnection.
	 * */
	private boolean campaignCallStartSent = false;

	/**
	 * Sent at most once per leg. It is skipped for station legs, for legs without a campaign or
	 * not on the primary leg type, and when there is no stats manager.
	 */
	private void sendCampaignCallStartNotification(long skillId) {
		if (this.callType == CallType.STATION) {
			return;
		}

		if (campaignCallStartSent || campaignId == 0
				|| !callType.isPrimaryLegType()) {
			// no campaign, not a primary leg or already sent
			return;
		}

		StatsManager sm = getLogger().getStatsManager();
		if (sm == null) {
			// no statistics DB
			return;
		}

		CallProps cp = makeCallProps();
		cp.skillId = skillId;

		PSTNParticipantImpl.this.log
				.debug("PSTNParticipantImpl:sendCampaignCallStartNotification() : "
						+ cp);
		// A failing stats call is only logged, and campaignCallStartSent is still set below, so
		// the notification is not retried.
		try {
			sm.onCampaignCallStarted(cp);
		} catch (Exception e) {
			PSTNParticipantImpl.this.log.error(
					"Exception during StatsManager call start notification", e);
		}

		campaignCallStartSent = true;
	}

	/**
	 * Builds the campaign record for this leg from its accumulated durations and flags.
	 */
	protected CallProps makeCallProps() {
		CallProps cp = new CallProps();

		cp.sessionId = session.getId();
		cp.userId = agentId;
		cp.callType = callType.getReportingLegacyTypeId();
		cp.isThirdParty = callType.isThirdParty();
		// Only primary-leg or third-party call types carry the campaign id; other legs report
		// campaign 0.
		cp.campaignId = (callType.isPrimaryLegType() || cp.isThirdParty) ? campaignId
				: 0;

		cp.createTime = createTime;
		cp.endTime = disconnectTime;

		cp.callDuration = getTalkTime();
		long holdAndPark = getTotalHoldTime() + getTotalParkTime();
		long consult = getTotalConsultDuration();
		// Net talk is talk time minus net consult time (consult minus the end-call correction),
		// hold and park. Example: talk 100, consult 20, correction 5, hold 10, park 0 gives 100 -
		// 15 - 10 - 0 = 75.
		long talk = ensureValidDuration(getTalkTime()
				- (getTotalConsultDuration() - getCorrectionEndCallWhenConsult())
				- getTotalHoldTime() - getTotalParkTime());
		long acw = getACWDuration();
		// Continuing the example with ACW 30, the session duration is 75 + 10 + 20 + 30 = 135
		// before rounding. The gross consult time is added back here, not the corrected value.
		cp.sessionDuration = validateAndRoundDuration(talk + holdAndPark
				+ consult + acw);
		cp.wrapDuration = validateAndRoundDuration(getACWDuration());

		cp.talkDuration = validateAndRoundDuration(getTalkTime());
		// answered by agent
		cp.answeredByAgent = getFlag(16);
		// A third-party leg counts as answered whenever it has any talk, hold, park or consult
		// time, even if flag 16 is clear.
		if (cp.isThirdParty) {
			if ((talk + holdAndPark + consult) > 0) {
				cp.answeredByAgent = true;
			}
		}

		// 44: queue callback registered, 45: queue callback processing
		cp.isQueueCallbackRegistered = getFlag(44);
		cp.isQueueCallbackProcessing = getFlag(45);
		cp.isPreviewCall = callType == CallType.PREVIEW;
		cp.skippedInPreview = false;
		cp.previewDuration = 0L;
		cp.timeInQueue = getTotalQueueTime();
		cp.timeOnHold = getTotalHoldTime();
		cp.waitDuration = validateAndRoundDuration(firstAnswerTime
				- connectTime);
		// Preview duration runs from session creation to the connect of this leg.
		if (cp.isPreviewCall) {
			cp.skippedInPreview = isSkippedInPreview();
			cp.previewDuration = validateAndRoundDuration(connectTime
					- session.getCreateTime());
		}

		// Every PSTN leg reports the main leg's amount plus its IVR amount; when the main
		// participant is not a PSTN leg, the amount is left unset.
		CDRParticipant p = session.getMainParticipant();
		if (p instanceof PSTNParticipantImpl) {
			PSTNParticipantImpl pstn = (PSTNParticipantImpl) p;
			cp.amount = pstn.getAmount() + pstn.getIvrAmount();
		}

		// 32: finished abnormally, 2: processed by IVR
		if (getFlag(32)) {
			cp.finishedInIVRError = true;
		} else if (getFlag(2)) {
			cp.finishedInIVRSuccess = true;
		}

		cp.dispositionId = session.dispositionId;
		cp.noPartyContactFlag = session.getNoPartyContactFlag(session.dispositionId);
		cp.skillId = session.skillId;
		cp.destUserId = null;
		cp.totalHoldTime = validateAndRoundDuration(getTotalHoldTime());

		// Abandon and live-connect values are filled only for call types that need an abandon
		// rate; live connect is never reported for an abandoned call.
		if (callType.needAbandonRateCalculation()) {
			// 41: abandoned, 43: live connect
			cp.abandoned = getFlag(41);
			cp.liveConnect = !cp.abandoned && getFlag(43);
		}

		return cp;
	}

	/**
	 * Always reports the call as handled to the campaign stats, except for station legs or when no
	 * stats manager exists. Queue-callback calls also leave their props on the session.
	 */
	protected void updateCampaignStatistics() {
		if (this.callType == CallType.STATION) {
			return;
		}

		StatsManager sm = getLogger().getStatsManager();
		if (sm == null) {
			// no statistics DB
			return;
		}

		CallProps cp = makeCallProps();
		PSTNParticipantImpl.this.log
				.debug("PSTNParticipantImpl:updateCampaignStatistics() : " + cp);
		sm.onCampaignCallHandled(cp);
		if (cp.isQueueCallbackRegistered || cp.isQueueCallbackProcessing) {
			session.setQCBProps(cp, cp.endTime);
		}

		// Agent stats are sent for manual legs in voicemail-processing sessions. Otherwise they
		// are sent only when there is no agent id. A non-inbound call is skipped when any agent
		// participant exists in the session, and third-party legs and surveys never get agent
		// stats. A call with a non-zero agent id gets no agent record here.
		if (session.getType().isVoicemailProcessing()
				&& this.callType == CallType.MANUAL) {
			sm.onAgentCallHandled(cp);
		} else if (cp.userId == null || cp.userId == 0) {
			cp.userId = (long) 0;

			// if we have an agent for this session we don't want to insert an
			// agent-less record into the agent_stats table
			if (this.callType != CallType.INBOUND) { // always do for inbound
														// calls
				for (CDRParticipant participant : session.participants) {
					if (participant instanceof AgentParticipantImpl) {
						// we have an agent as well, don't create an
						// agent_stats record
						return;
					}
				}
			}

			if (false == callType.isThirdParty() && (session.isSurvey() == false)) {
				sm.onAgentCallHandled(cp); // call handled through agent
											// too
			}
		}
	}

	/**
	 * Runs once: a non-zero disconnectTime means an earlier call already did the work.
	 */
	@Override
	public void disconnected(long disconnectTimeStamp,
			boolean farEndDisconnected) {
		if (disconnectTime != 0) {
			log.debug("PSTNParticipantImpl.disconnect() -- " + this
					+ " is already disconnected!");
			return;
		}
		if (farEndDisconnected) {
			// far end disconnected
			setFlag(24);
		}
		// The leg counts as processed by IVR if an IVR segment that still includes this leg is
		// open. The flag is set before super.disconnected and before the rows are filled, so the
		// posted flags include it.
		for (Map.Entry<CDRParticipant, CDRSessionImpl.SessionSegment> entry : segments.entrySet()) {
			if (entry.getKey() instanceof IVRParticipantImpl
					&& !entry.getValue().isClosed()
					&& entry.getValue().hasParticipant(this))
				// processed by IVR
				setFlag(2);
		}
		log.debug("PSTNParticipantImpl.disconnected: " + this);
		super.disconnected(disconnectTimeStamp, farEndDisconnected);
		// The rows may still be null if no user id, carrier or connect event came first.
		// acwEndTime may still be 0 here; onClose writes the final value.
		createDBValue();
		value.setAcwEndTime(acwEndTime);

		// ACW and third-party durations are refreshed before updateBillInfo and the posts, so the
		// posted rows carry them.
		updateThirdPartyTalkDuration();
		updateACWDuration();
		updateBillInfo();
		post(partValue);
		post(value);

		// When no disposition call is expected, disconnected participants are closed now instead
		// of waiting for one. The session is flushed in either case.
		if (session.noSetDispositionCallExpected(true)) {
			session.closeDisconnectedParticipants(disconnectTime, false);
		}

		session.flush(true);
	}

	@Override
	public void disconnectedParticipant(long timeStamp,
			CDRParticipant participant, SegmentEvent reason) {
		// When the last connected participant leaves, the agent's skill tracker goes through
		// endParticipant, which may keep it for ACW. Otherwise it is posted and dropped at once.
		super.disconnectedParticipant(timeStamp, participant, reason);

		if (participant instanceof AgentParticipantImpl) {
			if (connectedParticipants.isEmpty()) {
				skillTransferTracker.endParticipant(timeStamp,
						participant.getId());
			} else {
				skillTransferTracker.closeParticipant(timeStamp,
						participant.getId());
			}
		}
	}

	/**
	 * Callers must create both rows first. The bill runs from connect to disconnect. A leg that
	 * never connected bills from its disconnect time (length 0), and a leg not yet disconnected
	 * bills up to the current clock. Example: connect 1000, disconnect 61000 sends 60000 to
	 * calculateCallCost.
	 */
	void updateBillInfo() {
		partValue.setFlags(flags);
		partValue.setCampaignId(campaignId);

		long ct = connectTime > 0 ? connectTime : disconnectTime;
		long dt = disconnectTime > 0 ? disconnectTime : System
				.currentTimeMillis();
		value.setBillStartTime(ct);
		value.setBillEndTime(dt);
		long billTime = ensureValidDuration(dt - ct);

		CallBillingPropsHolder cost = getLogger().calculateCallCost(billRate,
				billTime);

		amount = cost.getAmount();
		value.setAmount(amount);
		minuteRate = cost.getMinuteRate();
		value.setMinuteRate(minuteRate);
	}

	/**
	 * Skips call types without abandon-rate reporting, legs that never connected or connected at
	 * the moment they ended, and legs not yet disconnected. onClose sets connectTime to
	 * disconnectTime for unconnected legs, so those are skipped too.
	 */
	protected void updateAbandonedFlags() {
		if (!callType.needAbandonRateCalculation()) {
			return;
		}
		final boolean isOutbound = callType == CallType.OUTBOUND;

		// skip calls that never connected
        if ((connectTime == 0) || (connectTime == disconnectTime)) {
            return;
        }

        if(disconnectTime == 0){
            return;
        }


		final long waitDuration = firstAnswerTime - connectTime;
		long oldFlags = flags;

        // Abandoned and live connect come from the session-wide result, not from this leg's own
        // times.
        CDRSession.SessionResultFlags resultFlags = session.getSessionResultFlags();
        if(resultFlags.abandoned) {
            // abandoned
            setFlag(41);
        }

        if (resultFlags.liveConnect) {
            // live connect
            setFlag(43);
        }

		// Flag 42 applies only to outbound calls that reached an agent after waiting longer than
		// the regulation maximum queue time.
		final boolean connectedToAgent = firstAnswerTime > 0;
		if (isOutbound && connectedToAgent
				&& waitDuration > session.getLogger().getRegulationRulesMaxQueueTimeMs()) {
			// exceeded max queue time
			setFlag(42);
		}

		// A re-post is needed only when flags changed after the row was closed. When this runs
		// from onClose, the later post there carries the flags anyway.
		if (flags != oldFlags && partValue != null && partValue.closed()) {
			post(partValue);
		}
	}

	/**
	 * Setting flag 2 for the first time on a closed leg whose statistics were already sent
	 * re-posts the participant row; every other flag is just set.
	 */
	@Override
	public void setFlag(int flagBitIndex) {
		// re-post when "processed by IVR" is set after statistics were sent
		if (closed && statisticsSent
				&& flagBitIndex == 2
				&& !getFlag(2)) {
			super.setFlag(flagBitIndex);
			post(partValue);
		} else {
			super.setFlag(flagBitIndex);
		}
	}
	
	/**
	 * A missing disconnect time takes the close stamp, and a missing connect time takes the
	 * disconnect time, so an unconnected leg bills zero length.
	 */
	@Override
	protected void onClose(long timeStamp) {
		super.onClose(timeStamp);
		if (disconnectTime == 0) {
			disconnectTime = timeStamp;
		}

		createDBValue();
		if (connectTime == 0)
			connectTime = disconnectTime;

		if (log.isTraceEnabled())
			log.trace("PSTNParticipantImpl.onClose()");

		updateBillInfo();
		// The recorded ACW end is kept only if it is after disconnect or more than 999 before it;
		// otherwise the disconnect time is stored. Example with disconnect 10000: ACW end 9500
		// stores 10000, while 8000 or 12000 is kept.
		if (acwEndTime != 0
				&& (acwEndTime > disconnectTime || acwEndTime < disconnectTime
						- MIN_ACW_DURATION)) {
			value.setAcwEndTime(acwEndTime);
		} else {
			value.setAcwEndTime(disconnectTime);
		}

		value.setHoldCount(getTotalHoldCount());
		value.setHoldDuration(getTotalHoldTime());
		value.setParkCount(getTotalParkCount());
		value.setParkDuration(getTotalParkTime());
		value.setConsultCount(getTotalConsultCount());
		value.setConsultDuration(getTotalConsultDuration());
		value.setConferenceCount(getTotalConferenceCount());
		value.setConferenceDuration(getTotalConferenceTime());
		// Same net talk formula as makeCallProps, so the row and the stats agree.
		value.setTalkDuration(ensureValidDuration(getTalkTime()
				- (getTotalConsultDuration() - getCorrectionEndCallWhenConsult())
				- getTotalHoldTime() - getTotalParkTime()));
		value.setQueueDuration(getTotalQueueTime());
		value.setACWDuration(getACWDuration());
		value.setThirdPartyTalkDuration(getThirdPartyTalkDuration());

		// Runs before the rows are closed, so flags set here reach partValue through setFlags
		// below.
		updateAbandonedFlags();

		if (dialResultValue != null) {
			dialResultValue.close();
			post(dialResultValue);
		}

		// Flags and campaign are copied again because they may have changed since the row was
		// created; both rows are closed before posting.
		partValue.setFlags(flags);
		partValue.setCampaignId(campaignId);
		partValue.close();
		value.close();
		post(partValue);
		post(value);
	}

	/**
	 * ACW counts only for the session's main participant or a queue-callback leg, and only once a
	 * start time exists. Example: start 10000, end 10400 gives 400, reported as 0; end 11000 gives
	 * 1000.
	 */
	private long getACWDuration() {
		if ((session.getMainParticipant() == this)
				|| callType == CallType.QUEUE_CALLBACK) {
			if (acwStartTime != 0) {
				long ret = ensureValidDuration(acwEndTime - acwStartTime);
				ret = ret > MIN_REGISTERED_ACW_DURATION ? ret : 0;
				return ret;
			}
		}
		return 0;
	}

	private long getThirdPartyTalkDuration() {
		if (thirdPartyTalkStartTime != 0) {
			return ensureValidDuration(disconnectTime - thirdPartyTalkStartTime);
		}
		return 0;
	}

	/**
	 * Also called from outside this class, so it creates the rows itself.
	 */
	public void updateThirdPartyTalkDuration() {
		createDBValue();
		value.setThirdPartyTalkDuration(getThirdPartyTalkDuration());
	}

	private void updateACWDuration() {
		createDBValue();
		value.setACWDuration(getACWDuration());
	}

	/**
	 * Guards updateStatistics so reporting happens once; setFlag also reads it.
	 */
	private boolean statisticsSent = false;

	@Override
	public void updateStatistics() {
		// Does nothing until the leg is closed. A queue-callback task returns without setting
		// statisticsSent, so later calls check it again.
		if (!statisticsSent && closed) {
			if (isQueueCallBackTask())
				return;

			// Abandon flags must be set before updateCampaignStatistics builds CallProps, which
			// reads flags 41 and 43.
			updateAbandonedFlags();

			log.debug("PSTN(" + getId() + ") updateStatistics()");
			updateCampaignStatistics();
			// Closes and posts all skill tracking with the ACW end as the timestamp.
			skillTransferTracker.onCallFinished(acwEndTime);
			statisticsSent = true;
		}
	}

	private boolean isQueueCallBackTask() {
        // queue callback disposition and queue callback processing flag
        return session.dispositionId == -40L && getFlag(45);
	}

	/**
	 * Used to determine if this is the connected queue callback part to show on
	 * the monitor
	 */
	public boolean isQueueCallbackProcessingConnected() {
		return getFlag(45)
				&& !isClosed()
				&& this.disconnectTime == 0;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}
	
	@Override
	public String getANI() {
		return ani;
	}

	/**
	 * The open row is updated in place. If the row does not exist yet, createDBValue later reads
	 * the new field.
	 */
	@Override
	public void setAni(String ani) {
		this.ani = ani;

		if (value != null && !value.closed()) {
			value.setANI(ani);
		}
	}

	@Override
	public CallBillRate getBillRate() {
		return billRate;
	}

	@Override
	public String getDNIS() {
		return dnis;
	}

	public boolean isInbound() {
		return callType == CallType.INBOUND;
	}

	/**
	 * Inbound legs report the caller (ANI); every other call type reports DNIS.
	 */
	public String getNumber() {
		return isInbound() ? ani : dnis;
	}
	
	/**
	 * The computed value is not cached, so a leg whose cost is 0 recomputes on each call, using
	 * the current clock while not disconnected.
	 */
	public double getAmount() {
		//getAmount method should calculate amount if it was not done before (in onClose participant method).
		if(amount > 0)
			return amount; 

		
		long ct = connectTime > 0 ? connectTime : disconnectTime;
		long dt = disconnectTime > 0 ? disconnectTime : System
				.currentTimeMillis();
		
		long billTime = ensureValidDuration(dt - ct);

		CallBillingPropsHolder cost = getLogger().calculateCallCost(billRate,billTime);

		return cost.getAmount();
	}
	

	public double getMinuteRate() {
		return minuteRate;
	}

	@Override
	public void leftAgentQueue(long timeStamp, AgentParticipant agent,
			SegmentEvent cause) {
		super.leftAgentQueue(timeStamp, agent, cause);

		// A closed leg has already run onClose, which created value, so the queue duration can be
		// rewritten directly.
		if (closed) {
			value.setQueueDuration(getTotalQueueTime());
		}

		// Mirrors enteredAgentQueue; isVM true keeps the tracker going even when needsTracking is
		// false.
		if (callType == CallType.MANUAL) {
			if (agent.getSkillId() != null) {
				if (agent instanceof AgentParticipantImpl) {
					AgentParticipantImpl agentImpl = (AgentParticipantImpl) agent;

					if (agentImpl.callType == CallType.INBOUND_VM
							|| agentImpl.callType == CallType.OUTBOUND_VM) {
						skillTransferTracker.onSkillTransferFinished(
								timeStamp,
								((AgentParticipantImpl) agent)
										.getAcdParticipant(),
								cause == SegmentEvent.ANSWERED, true);
					}
				}
			}
		}
	}

	@Override
	public void enteredSkillQueue(long timeStamp, ACDParticipant acd) {
		super.enteredSkillQueue(timeStamp, acd);
		// The ACD must be an ACDParticipantImpl. The first listed skill labels the campaign start,
		// and the whole list goes to the tracker.
		ACDParticipantImpl acdImpl = (ACDParticipantImpl) acd;
		if (!acdImpl.skillList.isEmpty()) {
			sendCampaignCallStartNotification(acdImpl.skillList.get(0));
			skillTransferTracker.onSkillTransferStart(timeStamp,
					acdImpl.skillList, 0, false, null);
		}
	}

	@Override
	public void leftSkillQueue(long timeStamp, ACDParticipant acd,
			boolean answered) {
		super.leftSkillQueue(timeStamp, acd, answered);

		// As in leftAgentQueue, a closed leg has its queue duration rewritten.
		if (closed) {
			value.setQueueDuration(getTotalQueueTime());
		}
		// The cast again requires an ACDParticipantImpl.
		skillTransferTracker.onSkillTransferFinished(timeStamp,
				(ACDParticipantImpl) acd, answered, false);
	}

	@Override
	public void placedOnHoldBy(long timeStamp, CDRParticipant participant,
			boolean isManualHold) {
		// Base-class hold accounting runs first; the tracker then keeps the per-skill hold time.
		super.placedOnHoldBy(timeStamp, participant, isManualHold);
		skillTransferTracker.onPutOnHold(timeStamp, participant);
	}

	@Override
	public void tookOffHoldBy(long timeStamp, CDRParticipant participant) {
		super.tookOffHoldBy(timeStamp, participant);
		skillTransferTracker.onTookOffHold(timeStamp, participant);
	}

	@Override
	public void placedOnParkTo(long timeStamp, AgentParticipant participant,
			boolean bySystem) {
		// Park follows the same order as hold.
		super.placedOnParkTo(timeStamp, participant, bySystem);
		skillTransferTracker.onPutOnPark(timeStamp, participant);
	}

	@Override
	public void tookOffParkBy(long timeStamp, AgentParticipant participant) {
		super.tookOffParkBy(timeStamp, participant);
		skillTransferTracker.onTookOffPark(timeStamp, participant);
	}

	void setThirdPartyTalkStart(long timestamp) {
		this.thirdPartyTalkStartTime = timestamp;
	}

	/**
	 * set the acw_end_time for the PSTN participant This method is invoked to
	 * set the acw_end_time as well as the acw_start_time
	 * */
	void setAcwEndTime(long acwEndTime, AgentParticipantImpl agent) {	
		// The first call wins. With an agent, ACW starts at that agent's disconnect. Without one,
		// ACW is timed only if isNeedToSetACWTime allows it and the session knows its last
		// disconnected agent.
		if (this.acwEndTime == 0) {
			this.acwEndTime = acwEndTime;

			if (agent != null) {
				this.acwStartTime = agent.disconnectTime;
				updateACWDuration();
			} else if (isNeedToSetACWTime()) {
                // the disposition may be set not by an agent but by an external
				// user, so agent can be null

				if (session.getLastDisconnectedAgent() != null) {
					// ACW should start after AGENT disconnect
					this.acwStartTime = session.getLastDisconnectedAgent().disconnectTime;
					updateACWDuration();
				}
			}
		} else {
			log.debug("PSTNParticipantImpl.setAcwEndTime() : ignoring duplicate call");
		}
	}

	/**
	 * Counts agent participants among this leg's segments whose flag 6 is clear; addSegment and
	 * removeSegment compare the count before and after.
	 */
	int getConnectedAgentParticipantCount() {
		int count = 0;
		for (CDRParticipant p : segments.keySet()) {
			if (p instanceof AgentParticipantImpl
					&& !((AgentParticipantImpl) p).getFlag(6))
				count++;
		}

		return count;
	}

	@Override
	CDRSessionImpl.SessionSegment removeSegment(CDRParticipant p, long ts) {
		// Talk stops only when the count goes from non-zero to zero. The tracker is told for any
		// participant removed; endParticipant does nothing when no tracker exists for that id.
		int oldCount = getConnectedAgentParticipantCount();
		CDRSessionImpl.SessionSegment seg = super.removeSegment(p, ts);
		int newCount = getConnectedAgentParticipantCount();
		if (oldCount != 0 && newCount == 0)
			endTalk(ts);
		skillTransferTracker.endParticipant(ts, p.getId());
		return seg;
	}

	@Override
	public void answeringMachineDetectionEnded(long timeStamp,
			AnsweringMachineDetectionResult result) {
	}

	@Override
	public void dialFailed(long timeStamp, DialResult result,
			int sipResponseCode) {
		// A null result is stored as 0. A later failure replaces an earlier one, so only the last
		// is posted.
		dialResultValue = new DialResultDBValue(id, sipResponseCode,
				(result != null) ? result.getId() : 0);
	}

	@Override
	void addSegment(CDRParticipant p, CDRSessionImpl.SessionSegment s) {
		// Talk starts at the segment's start time when the first counted agent joins.
		int oldCount = getConnectedAgentParticipantCount();
		super.addSegment(p, s);
		int newCount = getConnectedAgentParticipantCount();
		if (oldCount == 0 && newCount != 0)
			startTalk(s.getStartTime());
	}

	void setAgentId(long agentId) {
		this.agentId = agentId;
	}

	void onWarmCampaignTransferConnected(long timestamp, long skillId,
			Long destinationAgentId) {
		skillTransferTracker.onWarmCampaignTransferConnected(timestamp,
				skillId, destinationAgentId);
	}

	@Override
	public String toString() {
		return "PSTNParticipantImpl [type=" + type + ", id=" + id
				+ ", session=" + session.getId() + ", createTime="
				+ formatTime(createTime) + ", flags=" + flags
				+ ", disconnectTime=" + formatTime(disconnectTime) + ", closed="
				+ closed + ", callType=" + callType + ", ani=" + ani
				+ ", dnis=" + dnis + ", connectTime=" + formatTime(connectTime)
				+ ", billRate=" + billRate + "]";
	}

	void onWarmSkillTransferStart(long timestamp, Long skillId) {
		skillTransferTracker.onWarmSkillTransferStart(timestamp, skillId);
	}

	void onWarmCampaignTransferStart(long timestamp) {
		skillTransferTracker.onWarmCampaignTransferStart(timestamp);
	}

	void onWarmSkillTransferConnected(long timestamp,
			CDRParticipantImpl transferTo) {
		skillTransferTracker.onWarmSkillTransferConnected(timestamp, transferTo);
	}

	void onWarmSkillTransferCompleted(long timestamp,
			CDRParticipantImpl transferTo, long agentId,
			boolean consultFinished, boolean isConference) {
		skillTransferTracker.onWarmSkillTransferCompleted(timestamp,
				transferTo, agentId, consultFinished, isConference);

		// Completing a warm transfer to another PSTN leg, when it is neither a cancelled consult
		// nor a conference, counts as a handoff to a third party, and that finishes skill tracking
		// for this leg.
		if (transferTo instanceof PSTNParticipantImpl && !consultFinished && !isConference) {
			onTransferredToThirdParty(timestamp);
		}
	}

	void onTransferredToThirdParty(long timestamp) {
		skillTransferTracker.onTransferredToThirdParty(timestamp);
	}

	public SkillTransferTracker getSkillTransferTracker() {
		return skillTransferTracker;
	}

	void onBlindConferenceStartSkillQueue(long timestamp,
			ACDParticipantImpl acdImpl) {
		skillTransferTracker.onSkillTransferStart(timestamp, acdImpl.skillList,
				0, true, null);
	}

	public void onBlindConferenceLeftSkillQueue(long timeStamp,
			ACDParticipantImpl acd, boolean answered) {
		skillTransferTracker.onSkillTransferFinished(timeStamp, acd, answered,
				false);
	}

	/**
	 * Accumulates the times of one skill leg. A *StartTime field of 0 means that interval is not
	 * running. The copy constructor snapshots every field, and Long values are shared, not copied.
	 * As an inner class it reads the enclosing leg's session, flags, callType and campaignId.
	 */
	class SkillTracker {
		protected Long skillId;
		protected Long arrivedSkillId;
		protected Long agentId;

		protected boolean isAnsweredByAgent;
		protected boolean isSkillTransferStarted;
		protected long queueTime;
		protected long holdTime;
		protected long parkTime;
		protected long talkTime;
		protected long skillTransferStartTime; // these are marked with every
												// blind skill transfer and
												// cleared every time it is
												// reported to stats-db
		protected boolean isUnansweredSkillTransfer;
		protected boolean isQueueCallbackRegistered;
		protected long talkStartTime;
		protected long talkEndTime;
		protected long holdStartTime;
		protected long parkStartTime;
		protected long startTime;
		protected long warmTransferStartTime;
		protected Long warmTransferSkill;
		protected Long warmTransferDestAgent;
		protected long warmTransferConnectTime;
		protected long queueCallbackRegisteredTime;
		protected long warmCampaignTransferStartTime; // to be used to convert
														// to warm skill
														// transferTracker. Used
														// when warmCampaignTransfer
														// is started and
														// ending
														// the call in the case
														// of
														// agent from second
														// skill answers the
														// call
		protected long endTime;
		protected boolean isACW;
		protected long acwStartTimeStamp;
		protected CallType vmCallType;

		public SkillTracker(SkillTracker that) {
			skillId = that.skillId;
			arrivedSkillId = that.arrivedSkillId;
			agentId = that.agentId;
			isAnsweredByAgent = that.isAnsweredByAgent;
			isSkillTransferStarted = that.isSkillTransferStarted;
			queueTime = that.queueTime;
			holdTime = that.holdTime;
			parkTime = that.parkTime;
			talkTime = that.talkTime;
			skillTransferStartTime = that.skillTransferStartTime;
			isUnansweredSkillTransfer = that.isUnansweredSkillTransfer;
			isQueueCallbackRegistered = that.isQueueCallbackRegistered;
			talkStartTime = that.talkStartTime;
			talkEndTime = that.talkEndTime;
			holdStartTime = that.holdStartTime;
			parkStartTime = that.parkStartTime;
			startTime = that.startTime;
			warmTransferStartTime = that.warmTransferStartTime;
			warmTransferSkill = that.warmTransferSkill;
			warmTransferDestAgent = that.warmTransferDestAgent;
			warmTransferConnectTime = that.warmTransferConnectTime;
			queueCallbackRegisteredTime = that.queueCallbackRegisteredTime;
			warmCampaignTransferStartTime = that.warmCampaignTransferStartTime;
			endTime = that.endTime;
			isACW = that.isACW;
			acwStartTimeStamp = that.acwStartTimeStamp;
			vmCallType = that.vmCallType;
		}

		public SkillTracker() {
		}

		/**
		 * Any running hold is closed first, so a repeated hold event keeps the earlier time.
		 * Example: hold at 100, then again at 150, adds 50 and restarts at 150.
		 */
		void onPutOnHold(long timestamp) {
			onTookOffHold(timestamp);
			holdStartTime = timestamp;
		}

		void onTookOffHold(long timestamp) {
			if (holdStartTime != 0) {
				holdTime += ensureValidDuration(timestamp - holdStartTime);
			}

			holdStartTime = 0;
		}

		void onPutOnPark(long timestamp) {
			onTookOffPark(timestamp);
			parkStartTime = timestamp;
		}

		/**
		 * Leaving park also starts talk if talk is not running; leaving hold does not.
		 */
		void onTookOffPark(long timestamp) {
			if (parkStartTime != 0) {
				parkTime += ensureValidDuration(timestamp - parkStartTime);
				parkStartTime = 0;

				if (talkStartTime == 0) {
					talkStartTime = timestamp;
				}
			}

		}

		/**
		 * The voicemail call type overrides the leg's type when set. endTime falls back to the
		 * given timestamp. The start notification reports the skill the call arrived on.
		 */
		CallProps makeCallProps(long timestamp, boolean forCallArrived) {
			CallProps cp = new CallProps();
			cp.sessionId = session.getId();
			cp.userId = agentId;
			cp.answeredByAgent = isAnsweredByAgent;
			cp.callType = vmCallType == null ? callType
					.getReportingLegacyTypeId() : vmCallType
					.getReportingLegacyTypeId();
			cp.timeInQueue = queueTime;
			cp.talkDuration = talkTime;
			cp.campaignId = campaignId;
			cp.createTime = startTime;
			cp.endTime = (endTime == 0) ? timestamp : endTime;
			cp.skillId = forCallArrived && arrivedSkillId != null ? arrivedSkillId
					: skillId;
			cp.timeOnHold = holdTime;
			// A registered queue callback always reports disposition -40; otherwise the session's
			// disposition, or null while none is set.
			if (isQueueCallbackRegistered) {
				// queue callback disposition
				cp.dispositionId = -40L;
			} else {
				cp.dispositionId = session.isDispositioned() ? session
						.getDispositionId() : null;
			}
			// Wrap runs from the ACW start to endTime. Example: talk 60000, ACW start 70000, end
			// 75000, hold 3000, park 0, correction 0 gives wrap 5000 and session 68000.
			cp.wrapDuration = (acwStartTimeStamp == 0) ? 0 : cp.endTime
					- acwStartTimeStamp;
			cp.sessionDuration = cp.talkDuration + cp.wrapDuration + holdTime
					+ parkTime
					+ getCorrectionEndCallWhenConsult();
            // Abandon and live-connect values, taken from the enclosing leg's flags, are sent only
            // once a disposition is known.
            if (cp.dispositionId != null) {
                // 41: abandoned, 43: live connect
                cp.abandoned = getFlag(41);
                cp.liveConnect = !cp.abandoned
                        && getFlag(43);
            } else {
                cp.abandoned = false;
                cp.liveConnect = false;
            }
			return cp;
		}

		/**
		 * Resets every field, so a tracker that has been posted or copied away starts fresh.
		 */
		void clear() {
			skillId = null;
			arrivedSkillId = null;
			agentId = null;
			isAnsweredByAgent = false;
			isSkillTransferStarted = false;
			queueTime = 0;
			holdTime = 0;
			parkTime = 0;
			talkTime = 0;
			skillTransferStartTime = 0;
			isUnansweredSkillTransfer = false;
			isQueueCallbackRegistered = false;
			talkStartTime = 0;
			talkEndTime = 0;
			holdStartTime = 0;
			parkStartTime = 0;
			startTime = 0;
			warmTransferStartTime = 0;
			warmTransferSkill = null;
			warmTransferDestAgent = null;
			warmTransferConnectTime = 0;
			queueCallbackRegisteredTime = 0;
			warmCampaignTransferStartTime = 0;
			endTime = 0;
			isACW = false;
			acwStartTimeStamp = 0;
			vmCallType = null;
		}

		/**
		 * Only inbound legs, or queue-callback legs, in an inbound session are tracked; voicemail
		 * cases pass their call type explicitly.
		 */
		boolean needsTracking() {
			return (session.getType() == CallType.INBOUND && (callType == CallType.INBOUND || callType == CallType.QUEUE_CALLBACK));
		}

		/**
		 * Closes the running intervals before reporting. Without a stats manager it returns before
		 * clear, so the accumulated values remain.
		 */
		void postSkillTransferStats(long timestamp) {
			this.endTalk(timestamp);

			StatsManager sm = getLogger().getStatsManager();
			if (sm == null) {
				// no statistics DB
				return;
			}

			CallProps cp = makeCallProps(timestamp, false);
			log.debug("SkillTransferTracker::: Sending inbound skill call stats: "
					+ cp);
			sm.onSkillCallHandled(cp);
			this.clear();
		}

		/**
		 * Untracked legs are skipped unless a voicemail type is set, as are trackers without a
		 * skill or with a registered queue callback.
		 */
		void endTalk(long timestamp) {
			if (!(needsTracking()) && vmCallType == null) {
				return;
			}
			if (skillId == null || isQueueCallbackRegistered)
				return;

			if (talkStartTime != 0 && talkEndTime == 0)
				talkEndTime = timestamp;

			if (timestamp > endTime)
				endTime = timestamp;

			// Example: transfer start 1000 and talk start 4000 add 3000 of queue time. A talk
			// start before the transfer start belongs to an earlier agent, so the queue is then
			// measured up to timestamp.
			if (skillTransferStartTime > 0) {
				// Queue time is measured up to talk start, or up to the given timestamp when talk
				// did not start after the skill transfer.
				queueTime += ensureValidDuration((talkStartTime >= skillTransferStartTime ? talkStartTime
						: timestamp) - skillTransferStartTime);
				skillTransferStartTime = 0;
			}

			// Talk is added from start to end. talkEndTime is set above only if not already set,
			// so an earlier end is kept.
			if (talkStartTime > 0) {
				talkTime += ensureValidDuration(talkEndTime - talkStartTime);
				talkStartTime = 0;
				talkEndTime = 0;
			}

			onTookOffHold(timestamp);
		}

	}

	/**
	 * Holds the current queued or unanswered skill leg itself. When an answer comes, a copy goes
	 * into skillTrackerMap keyed by the answering participant's id and this tracker is cleared for
	 * the next transfer.
	 */
	class SkillTransferTracker extends SkillTracker {
		Map<Long, SkillTracker> skillTrackerMap = new HashMap<Long, SkillTracker>();

		SkillTransferTracker() {
			super();
		}

		void onPutOnHold(long timestamp, CDRParticipant participant) {
			// Forwarding needs this tracker's own skillId, and clear() after an answered transfer
			// resets it to null. A map entry must exist for the participant's id.
			if (needsTracking() && skillId != null) {
				skillTrackerMap.get(participant.getId()).onPutOnHold(timestamp);
			} else {
				return;
			}
		}

		void onTookOffHold(long timestamp, CDRParticipant participant) {
			if (needsTracking() && skillId != null) {
				// A null participant ends hold on every tracked agent.
				if (participant == null) {
					Iterator<Map.Entry<Long, SkillTracker>> it = skillTrackerMap
							.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<Long, SkillTracker> entry = it.next();
						entry.getValue().onTookOffHold(timestamp);
					}
				} else {
					skillTrackerMap.get(participant.getId()).onTookOffHold(
							timestamp);
				}
			} else {
				return;
			}

		}

		void onPutOnPark(long timestamp, CDRParticipant participant) {
			if (needsTracking() && skillId != null) {
				skillTrackerMap.get(participant.getId()).onPutOnPark(timestamp);
			} else {
				return;
			}
		}

		void onTookOffPark(long timestamp, CDRParticipant participant) {
			if (needsTracking() && skillId != null) {
				// As with hold, a null participant takes every tracked agent off park.
				if (participant == null) {
					Iterator<Map.Entry<Long, SkillTracker>> it = skillTrackerMap
							.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<Long, SkillTracker> entry = it.next();
						entry.getValue().onTookOffPark(timestamp);
					}
				} else {
					skillTrackerMap.get(participant.getId()).onTookOffPark(
							timestamp);
				}
			} else {
				return;
			}
		}

		/**
		 * blind skill transfer has started transfer to a inbound ACD here we
		 * store the details of the blind transfer to avoid counting the post
		 * transfer skill-queue wait time
		 * */
		void onSkillTransferStart(long timestamp, Collection<Long> skillList,
				long previousSkillTransferFinishTime,
				boolean isConference,
				CallType vmCallType) {
			// Non-voicemail starts are ignored when untracked or while a transfer is already
			// running; a voicemail type always restarts.
			if (!(needsTracking())) {
				if (vmCallType == null)
					return;
			}

			if (isSkillTransferStarted && vmCallType == null) {
				return;
			}

			if (vmCallType != null) {
				this.vmCallType = vmCallType;
			}

			isSkillTransferStarted = true;
			isQueueCallbackRegistered = false;

			// An empty list still marks the transfer as started but records no times.
			if (skillList == null || skillList.isEmpty()) {
				return;
			}

			log.debug("SkillTransferTracker.onSkillTransferStart("
					+ timestamp + ", " + skillList + ")");

			// After an unanswered transfer the original skill is kept and no new start is sent, so
			// a re-queue continues the same skill leg.
			if (!isUnansweredSkillTransfer) {
				if (warmTransferStartTime != 0) {
					// handles situations such as the primary leg hanging up
					// in the middle of a consult transfer
					onWarmSkillTransferCompleted(timestamp, null, null, true, false);
				}

				// Unless this is a conference, talk on every agent tracker ends at the previous
				// transfer's finish time, or at timestamp when that is 0.
				if (!isConference) {
					// Closing the talk time of the previous agent
					this.endTalkSkillTrackerMap(previousSkillTransferFinishTime == 0 ? timestamp
							: previousSkillTransferFinishTime);
				}
				skillId = skillList.iterator().next();
			}

			startTime = timestamp;
			skillTransferStartTime = timestamp;

			SkillTransferTracker queueCallbackStartTracker = session
					.getQueueCallbackSkillTransferTracker();
			// A tracker that the registration leg left on the session carries over its queue time,
			// and queueing restarts from the registration time. Example: queue time 20000,
			// registered at 50000, finishing at 95000 adds 45000 more, 65000 in all. The session
			// slot is then emptied, and no start notification is sent.
			if (queueCallbackStartTracker != null) {
				log.debug("SkillTransferTracker.onSkillTransferStart for call back part of QueueCallback - changing transfer start timestamp");
				if (queueCallbackStartTracker.queueCallbackRegisteredTime != 0) {
					// use queue time before registered for qcb
					// to count it in the queue-transfer

					queueTime += queueCallbackStartTracker.queueTime;

					// set new queue time start to the time
					// the position in queue was registered
					// for qcb
					skillTransferStartTime = queueCallbackStartTracker.queueCallbackRegisteredTime;
					log.debug("SkillTransferTracker.onSkillTransferStart for call back part of QueueCallback"
							+ " - start timestamp is changed to "
							+ skillTransferStartTime
							+ ", skill transfer (with QCB) duration will be "
							+ (timestamp - skillTransferStartTime + queueCallbackStartTracker.queueTime));
				}
				session.setQueueCallbackSkillTransferTracker(null);
			} else {
				if (!isUnansweredSkillTransfer) {
					sendSkillTransferStart(timestamp);
				}
			}

		}

		/**
		 * Acts only after a start. Untracked legs continue only for voicemail. The ACD must be
		 * non-null because it is logged.
		 */
		void onSkillTransferFinished(long timestamp, ACDParticipantImpl acd,
				boolean answered, boolean isVM) {
			if (!isSkillTransferStarted) {
				return;
			}

			isSkillTransferStarted = false;

			if (!(needsTracking())) {
				// handle call through VM case
				if (!isVM) {
					return;
				}
			}

			log.debug("SkillTransferTracker.onSkillTransferFinished("
					+ timestamp + ", " + acd.getSkillId() + ")  entered: "
					+ "answered=" + answered);

			// No start was recorded. Only queue-callback processing (45) or callback (7) tasks
			// continue, with a start simulated at the ACD's create time. The flag is reset because
			// the simulated start set it again.
			if (skillTransferStartTime == 0) {
				// only for queue callback processing (45) or callback (7) tasks
				if (!acd.getFlag(45) && !acd.getFlag(7))
					return;

				log.debug("SkillTransferTracker: onSkillTransferFinished for QueueCallback task - simulating skill transfer start");
				onSkillTransferStart(acd.createTime, acd.skillList, 0, false, null);
				isSkillTransferStarted = false;
			}

			// Unanswered: the first skill the call arrived on is kept, and the queue time is
			// added.
			if (!answered) {
				if(arrivedSkillId == null) {
					arrivedSkillId = skillId;
				}
				isUnansweredSkillTransfer = true;
				// queue callback registered
				if (acd.getFlag(44)) {
					// save the time offset of the current task, to cancel the
					// timer on call back task
					queueCallbackRegisteredTime = timestamp;
					session.setQueueCallbackSkillTransferTracker(this);

					isQueueCallbackRegistered = true;
					log.debug("SkillTransferTracker: QueueCallback Registered - storing skill transfer details in session for future processing"
							+ " - start time = "
							+ skillTransferStartTime
							+ ", registered time = " + queueCallbackRegisteredTime);
				}

				queueTime += ensureValidDuration(timestamp
						- skillTransferStartTime);
				skillTransferStartTime = 0;
				return;
			} else {
				isUnansweredSkillTransfer = false;

				AgentParticipant agent = acd.getAnsweredByAgent();
				// Answered: queue time is added and talk starts now. Example: start 1000, answer
				// 6000 adds 5000. The agent's skill is used when it has one, otherwise the ACD's
				// skill.
				queueTime += ensureValidDuration(timestamp
						- skillTransferStartTime);
				skillTransferStartTime = 0;

				agentId = agent == null ? null : agent.getId();
				if (agent != null && agent.getSkillId() != null) {
					skillId = agent.getSkillId();
				} else {
					skillId = acd.getSkillId();
				}
				talkStartTime = timestamp;
				isAnsweredByAgent = true;

				// The answering agent gets its own copy of this state, and this tracker is cleared
				// for the next transfer. With no agent, the state stays here.
				if (agent != null) {
					skillTrackerMap.put(agent.getId(), new SkillTracker(this));
					this.clear();
				}
			}

			log.debug("SkillTransferTracker.onSkillTransferFinished("
					+ timestamp + ") details: " + " skillId=" + skillId
					+ " agent=" + agentId + "  answered=" + answered);

		}

		/**
		 * Sends skill call start stats when a skill transfer starts.
		 * */
		void sendSkillTransferStart(long timestamp) {
			StatsManager sm = getLogger().getStatsManager();
			if (sm == null) {
				// no statistics DB
				return;
			}

			CallProps cp = makeCallProps(timestamp, true);
			log.debug("SkillTransferTracker:::sendSkillTransferStart Sending inbound skill call stats for transfer start: "
					+ cp);
			sm.onSkillCallStarted(cp);
		}

		void onWarmSkillTransferStart(long timestamp, Long skillId) {
			// Ignored when untracked or when the skill is null or 0. Connect time and destination
			// agent are reset before the start is sent.
			if (!(needsTracking()) || skillId == null || skillId == 0) {
				return;
			}

			log.debug("SkillTransferTracker.onWarmSkillTransferStart("
					+ timestamp + ", " + skillId + ")");

			warmTransferStartTime = timestamp;
			warmTransferSkill = skillId;
			warmTransferConnectTime = 0;
			warmTransferDestAgent = null;

			sendWarmTransferStart(timestamp);
		}

		void sendWarmTransferStart(long timestamp) {
			StatsManager sm = getLogger().getStatsManager();
			if (sm == null) {
				// no statistics DB
				return;
			}

			CallProps cp = new CallProps();

			cp.sessionId = session.getId();
			cp.userId = warmTransferDestAgent;
			cp.callType = callType.getReportingLegacyTypeId();
			cp.campaignId = campaignId;
			cp.createTime = warmTransferStartTime;
			cp.endTime = timestamp;
			cp.skillId = warmTransferSkill;
			cp.timeOnHold = 0L;
			cp.dispositionId = null;
			cp.wrapDuration = 0L;
			cp.abandoned = false;
			cp.liveConnect = false;

			// With no connect time, the whole span since the warm start is queue time and talk is
			// 0. Hold and park come from this tracker.
			if (warmTransferConnectTime == 0) {
				cp.answeredByAgent = false;
				cp.timeInQueue = ensureValidDuration(timestamp
						- warmTransferStartTime);
				cp.talkDuration = 0L;
				cp.sessionDuration = cp.talkDuration + holdTime + parkTime
						+ cp.wrapDuration;

				log.debug("SkillTransferTracker::: Sending inbound skill call stats for warm transfer start unanswered: "
						+ cp);
				sm.onSkillCallStarted(cp);
			} else {
				cp.answeredByAgent = true;
				cp.timeInQueue = ensureValidDuration(warmTransferConnectTime
						- warmTransferStartTime);
				cp.talkDuration = ensureValidDuration(timestamp
						- warmTransferConnectTime);
				cp.sessionDuration = cp.talkDuration + holdTime + parkTime
						+ cp.wrapDuration;

				log.debug("SkillTransferTracker::: Sending inbound skill call stats for warm transfer start answered: "
						+ cp);
				sm.onSkillCallStarted(cp);
			}
		}

		/**
		 * Marks a pending campaign transfer; skill 0 stands for a warm transfer with no skill
		 * chosen.
		 */
		void onWarmCampaignTransferStart(long timestamp) {
			if (!(needsTracking())) {
				return;
			}

			log.debug("SkillTransferTracker.onWarmCampaignTransferStart("
					+ timestamp + ")");

			warmCampaignTransferStartTime = timestamp;
			warmTransferSkill = 0L;
			warmTransferConnectTime = 0;
			warmTransferDestAgent = null;
		}

		void onWarmCampaignTransferConnected(long timestamp, Long skillId,
				Long destinationAgentId) {
			if (log.isDebugEnabled())
				log.debug("SkillTransferTracker.onWarmCampaignTransferConnected(campTransferStartTime="
						+ warmCampaignTransferStartTime
						+ ", skillId="
						+ skillId
						+ ") entered");
			if (!(needsTracking())) {
				return;
			}

			// Acts only when no campaign transfer is pending, a warm skill transfer is running,
			// and a non-zero skill is given.
			if (warmCampaignTransferStartTime != 0
					|| warmTransferStartTime == 0 || skillId == null
					|| skillId == 0) {
				// new 'warm-campaign' transfer has started, just ignore it
				return;
			}

			log.debug("SkillTransferTracker.onWarmCampaignTransferConnected : converting to warm transfer connected with skillId="
					+ skillId);

			warmTransferConnectTime = timestamp;
			warmTransferSkill = skillId;
			warmTransferDestAgent = destinationAgentId;
		}

		void onWarmCampaignTransferEnteredSkillQueue(long timestamp,
				Collection<Long> skillList) {
			if (log.isDebugEnabled())
				log.debug("SkillTransferTracker.onWarmCampaignTransferEnteredSkillQueue("
						+ timestamp + ", " + skillList + ") entered");
			// Acts only while a campaign transfer is pending; the pending state is converted into
			// a warm skill transfer on the first listed skill.
			if (!(needsTracking()) || warmCampaignTransferStartTime == 0
					|| skillList.isEmpty()) {
				// 'warm campaign' transfer is not started
				return;
			}

			if (log.isDebugEnabled())
				log.debug("SkillTransferTracker.onWarmCampaignTransferEnteredSkillQueue("
						+ timestamp + ", " + skillList + ") converting to warm transfer");

			// 'warm-campaign' transfer has been converted to warm-skill
			// transfer, end warmCampTrans and use onWarmSkillStartTransfer
			warmCampaignTransferStartTime = 0;
			onWarmSkillTransferStart(timestamp, skillList.iterator().next());
		}

		/**
		 * We mark the talk time start for qcb and vm participant entering PSTN.
		 * Because time bw skill-agent disconnect and pstn disconnect not being
		 * counted
		 */
		void qcbOrVmPSTNConnected(long timeStamp, Long agentId) {
			// The agent's talk start is moved to timeStamp only if that agent's tracker already
			// has talk running.
			SkillTracker skillTracker = skillTrackerMap.get(agentId);
			if (skillTracker != null) {
				if (skillTracker.talkStartTime != 0)
					skillTracker.talkStartTime = timeStamp;
			}

		}

		/**
		 * Marks the agent's tracker as in ACW. endParticipant then keeps it, and wrap is measured
		 * from this stamp.
		 */
		void startACW(long id, long acwStartTimeStamp) {
			SkillTracker skillTracker = skillTrackerMap.get(id);

			if (skillTracker != null) {
				skillTracker.isACW = true;
				skillTracker.acwStartTimeStamp = acwStartTimeStamp;
			}
		}

		void onWarmSkillTransferConnected(long timestamp,
				CDRParticipantImpl transferTo) {
			// Without a running warm skill transfer, only a pending campaign transfer records the
			// connect time.
			if (!(needsTracking()) || warmTransferStartTime == 0) {
				// new 'warm-campaign' transfer has started, just ignore it
				if (warmCampaignTransferStartTime != 0)
					warmTransferConnectTime = timestamp;
				return;
			}
			log.debug("SkillTransferTracker.onWarmSkillTransferConnected("
					+ timestamp + ", " + transferTo + ")");

			warmTransferConnectTime = timestamp;

			if (transferTo instanceof AgentParticipantImpl) {
				AgentParticipantImpl agent = (AgentParticipantImpl) transferTo;

				warmTransferDestAgent = agent.getId();
			}

		}

		void onWarmSkillTransferCompleted(long timestamp,
				CDRParticipantImpl transferTo, Long agentId,
				boolean consultFinished, boolean isConference) {
			// Without a running warm transfer, a non-conference completion posts and removes every
			// agent tracker.
			if (!(needsTracking()) || warmTransferStartTime == 0) {
				/*
				 * make sure it is cleared for the primary leg (otherwise will
				 * loose ACW data)
				 */
				if (!isConference) {
					cleanSkillTrackerMap(timestamp);
				}
				return;
			}
			log.debug("SkillTransferTracker.onWarmSkillTransferCompleted("
					+ timestamp + ", transferTo=" + transferTo
					+ ", consultFinished=" + consultFinished + ")");
			// A finished consult reports only the consult leg; otherwise the warm transfer becomes
			// the current skill leg. This tracker is cleared afterwards in either case.
			if (consultFinished) {
				canceledWarmSkillTransfer(timestamp);
			} else {
				completedWarmSkillTransfer(timestamp, transferTo, agentId, isConference);
			}

			this.clear();
		}

		void onTransferredToThirdParty(long timeStamp) {
			// Ignored when untracked, without a skill, or with a registered queue callback;
			// otherwise skill tracking is finished as at call end.
			if (!(needsTracking()) || skillId == null || isQueueCallbackRegistered)
				return;

			log.debug("SkillTransferTracker.onTransferredToThirdParty("
					+ timeStamp + ")");
			onCallFinished(timeStamp);
		}

		// when third party enters skill queue in agent campaign we have
		// start.
		// we want to update skill for agent, so that if he/she will take the
		// call
		// by get-first-call the stats will say that call was from this skill
		// not the default skill where call was inserted
		void onAgentCampaignTransferExitedSkillQueue(long timeStamp,
				Long skillId, Long agentId, boolean answered) {
			// Acts only while queue time is running, and only the first answer sets agent, skill
			// and talk start.
			if (!(needsTracking()) || skillTransferStartTime == 0)
				return;

			log.debug("SkillTransferTracker.onAgentCampaignTransferExitedSkillQueue("
					+ timeStamp
					+ ", skillId="
					+ skillId
					+ ", agentId="
					+ agentId + ", answered=" + answered + ")");
			if (answered && talkStartTime == 0) {
				log.debug("SkillTransferTracker.onAgentCampaignTransferExitedSkillQueue - marking as answered");
				isAnsweredByAgent = true;
				this.agentId = agentId;
				this.skillId = skillId;
				talkStartTime = timeStamp;
			}

		}

		void completedWarmSkillTransfer(long timestamp,
				CDRParticipantImpl transferTo, Long agentId,
				boolean isConference) {
			log.debug("SkillTransferTracker.completedWarmSkillTransfer");

			// Unless this is a conference, the previous leg is closed: this tracker's own stats
			// when no agent id is given, otherwise that agent's tracker.
			if(!isConference) {
				if(agentId == null) {
					postSkillTransferStats(timestamp);
				} else {
					endParticipant(timestamp, agentId);
				}
			}
			
			// We want to reassign skillId since it can be changed by agent
			// campaign transfer
			skillId = warmTransferSkill;
			isSkillTransferStarted = true;
			isQueueCallbackRegistered = false;
			startTime = warmTransferStartTime;
			skillTransferStartTime = warmTransferStartTime;
			isUnansweredSkillTransfer = false;

			// Unanswered: the transfer is treated as a blind one still waiting in queue since the
			// warm start.
			if (warmTransferConnectTime == 0) {
				log.debug("SkillTransferTracker.completedWarmSkillTransfer -- converting completed unanswered warm transfer to blind transfer");
				talkStartTime = 0;
				isAnsweredByAgent = false;
			} else {
				// Answered: queue time runs from the warm start to connect, and talk from connect
				// on. transferTo must be non-null, because its id keys the new copy.
				long ts = warmTransferConnectTime;
				isSkillTransferStarted = false;
				queueTime += ensureValidDuration(ts - skillTransferStartTime);
				skillTransferStartTime = 0;
				this.agentId = warmTransferDestAgent;
				talkStartTime = warmTransferConnectTime;
				isAnsweredByAgent = true; // not sure but may otherwise become
											// dependent on warm transfer
											// result code

				if(!isConference) {
					cleanSkillTrackerMap(timestamp);
				}
				skillTrackerMap.put(transferTo.getId(), new SkillTracker(this));
			}
		}

		void canceledWarmSkillTransfer(long timestamp) {
			log.debug("SkillTransferTracker.canceledWarmSkillTransfer");

			StatsManager sm = getLogger().getStatsManager();
			if (sm == null) {
				// no statistics DB
				return;
			}

			CallProps cp = new CallProps();

			cp.sessionId = session.getId();
			cp.userId = warmTransferDestAgent;
			cp.callType = callType.getReportingLegacyTypeId();
			cp.campaignId = campaignId;
			cp.createTime = warmTransferStartTime;
			cp.endTime = timestamp;
			cp.skillId = warmTransferSkill;
			cp.timeOnHold = 0L;
			cp.dispositionId = null;
			cp.wrapDuration = 0L;
			cp.abandoned = false;
			cp.liveConnect = false;

			// Only an answered consult is reported; a cancelled unanswered consult sends nothing.
			if (warmTransferConnectTime != 0) {
				cp.answeredByAgent = true;
				cp.timeInQueue = ensureValidDuration(warmTransferConnectTime
						- warmTransferStartTime);
				cp.talkDuration = ensureValidDuration(timestamp
						- warmTransferConnectTime);
				cp.sessionDuration = cp.talkDuration + cp.wrapDuration;

				log.debug("SkillTransferTracker::: Sending inbound skill call stats for warm transfer cancelled: "
						+ cp);
				sm.onSkillCallHandled(cp);
			}
		}

		void onCallFinished(long timestamp) {
			log.debug("SkillTransferTracker.onCallFinished");
			// A warm transfer still pending is closed as a finished consult before the final stats
			// are sent.
			if (warmTransferStartTime != 0) {
				log.debug("SkillTransferTracker.onCallFinished: handling incomplete warm transfer");
				onWarmSkillTransferCompleted(timestamp, null, null, true, false);
			}

			// This tracker's own leg is posted when it has a skill, and then every agent tracker
			// is posted and removed.
			if (skillId != null)
				postSkillTransferStats(timestamp);
			cleanSkillTrackerMap(timestamp);
		}

		void closeParticipant(long timestamp, long id) {
			Long internalId = Long.valueOf(id);
			// Posts and drops the agent's tracker; an unknown id does nothing.
			SkillTracker skillTracker = skillTrackerMap.get(internalId);
			if (skillTracker != null) {
				skillTracker.postSkillTransferStats(timestamp);
				skillTrackerMap.remove(internalId);
			}
		}

		void endParticipant(long timestamp, long id) {
			Long internalId = Long.valueOf(id);
			SkillTracker skillTracker = skillTrackerMap.get(internalId);
			if (skillTracker != null) {
				// A tracker in a transfer that is not in ACW is posted and removed at once.
				// Otherwise only its talk ends, and the entry stays for ACW or a later flush.
				if (!skillTracker.isACW && skillTracker.isSkillTransferStarted) {
					/*
					 * Covers the cases when a participant exited the call
					 * entering skill queue grab call from queue by escape
					 */

					skillTracker.postSkillTransferStats(timestamp);
					skillTrackerMap.remove(internalId);
				} else {
					/* in other cases just end participant to talk */
					skillTracker.endTalk(timestamp);
				}
			}
		}

		void cleanSkillTrackerMap(long timestamp) {
			Iterator<Map.Entry<Long, SkillTracker>> it = skillTrackerMap
					.entrySet().iterator();
			// Removal goes through the iterator, so the map can shrink while it is walked.
			while (it.hasNext()) {
				Map.Entry<Long, SkillTracker> entry = it.next();
				entry.getValue().postSkillTransferStats(timestamp);
				it.remove();
			}
		}

		void endTalkSkillTrackerMap(long timestamp) {
			Iterator<Map.Entry<Long, SkillTracker>> it = skillTrackerMap
					.entrySet().iterator();
			// Talk ends on every entry, but the entries stay in the map.
			while (it.hasNext()) {
				Map.Entry<Long, SkillTracker> entry = it.next();
				entry.getValue().endTalk(timestamp);
			}
		}
	}

}
