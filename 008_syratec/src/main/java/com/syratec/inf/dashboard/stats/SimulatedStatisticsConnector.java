/*
 * Builds random calls from the customer's configured campaigns, agents, skills and dispositions,
 * and folds each call into running campaign and agent statistics held in an EntityDataMap. The
 * constructor seeds one statistics entry per campaign and agent id and snapshots the entity lists.
 * start runs a background loop that sleeps for a random interval and then calls simulateCall.
 * simulateCall applies a generated call about 30% of the time and passes the same map, mutated in
 * place, to the controller at most once per UPDATE_INTERVAL.
 */
package com.syratec.inf.dashboard.stats;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.inf.dashboard.CustomerController;
import com.syratec.inf.dashboard.data.AgentEntityValue;
import com.syratec.inf.dashboard.data.CampaignEntityValue;
import com.syratec.inf.dashboard.data.DispositionEntityValue;
import com.syratec.inf.dashboard.data.EntityValue;
import com.syratec.inf.dashboard.data.SkillEntityValue;
import com.syratec.inf.dashboard.metadata.EntityType;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.stats.CallProps;
import com.syratec.util.IntIntMap;
import com.syratec.util.LongIntMap;

import java.util.ArrayList;
import java.util.Random;

import org.jboss.logging.Logger;

/**
 * generates and aggregates fake stats to test monitoring updates
 */
public class SimulatedStatisticsConnector {
	final static Logger log = Logger.getLogger(SimulatedStatisticsConnector.class);

	CustomerController customerController;
	/**
	 * Created once and never replaced; applyFakeCall edits its holders in place, and simulateCall
	 * hands this same instance to the controller.
	 */
	EntityDataMap stats = new EntityDataMap();
	ArrayList<CampaignEntityValue> campaigns;
	ArrayList<AgentEntityValue> agents;
	ArrayList<SkillEntityValue> skills;
	ArrayList<DispositionEntityValue> dispositions;

	/**
	 * Only the campaign and agent statistics entries created here are updated later; a call whose
	 * campaign or agent id has no entry skips that half of applyFakeCall.
	 */
	public SimulatedStatisticsConnector(CustomerController cc) {
		this.customerController = cc;

		for (Long id : cc.getMap(EntityType.CAMPAIGN).keySet()) {
			CampaignStatsValue campaignStats = new CampaignStatsValue();
			campaignStats.setId(id);
			campaignStats.setPartitionId(cc.getPartitionId());
			stats.campaignStats.setValue(id, campaignStats);
		}

		for (Long id : cc.getMap(EntityType.AGENT).keySet()) {
			AgentStatsValue agentStats = new AgentStatsValue();
			agentStats.setId(id);
			agentStats.setPartitionId(cc.getPartitionId());
			stats.agentStats.setValue(id, agentStats);
		}

		for(Long id : cc.getMap(EntityType.AGENT).keySet()) {
			AgentStateValue agentState = new AgentStateValue("name", id);
			stats.agentState.setValue(id, agentState);
		}

		updateEntities();
	}

	/**
	 * Each call starts another thread, and no reference to it is kept; the loop ends only when the
	 * thread is interrupted while sleeping.
	 */
	public void start() {
		new Thread() {
			public void run() {
				log.debug("Started new thread to simulate Campaign stats");
				int count = 0;
				while (true) {
					try {
						Thread.sleep(rnd.nextInt(10000));
					} catch (InterruptedException e) {
						log.debug("Stopped thread to simulate Campaign stats");
						break;
					}

					simulateCall();
					count++;
				}
			}
		}.start();
	}
	/**
	 * Rebuilds all four lists from the controller maps; each cast assumes the map holds the
	 * matching entity subclass, and a different type throws ClassCastException.
	 */
	private void updateEntities() {
		agents = new ArrayList<AgentEntityValue>();
		campaigns = new ArrayList<CampaignEntityValue>();
		skills = new ArrayList<SkillEntityValue>();
		dispositions = new ArrayList<DispositionEntityValue>();

		for (EntityValue v : customerController.getMap(EntityType.AGENT).values())
			agents.add((AgentEntityValue) v);

		for (EntityValue v : customerController.getMap(EntityType.CAMPAIGN).values())
			campaigns.add((CampaignEntityValue) v);

		for (EntityValue v : customerController.getMap(EntityType.SKILL).values())
			skills.add((SkillEntityValue) v);

		for (EntityValue v : customerController.getMap(EntityType.DISPOSITION).values())
			dispositions.add((DispositionEntityValue) v);
	}

	Random rnd = new Random();

	/**
	 * Picks one random campaign, agent, skill and disposition; an empty list makes nextInt(0)
	 * throw IllegalArgumentException, which simulateCall logs.
	 */
	private CallProps generateFakeCall() {
		CallProps call = new CallProps();
		CampaignEntityValue campaign = campaigns.get(rnd.nextInt(campaigns.size()));
		call.campaignId = campaign.getId();
		call.userId = agents.get(rnd.nextInt(agents.size())).getId();
		call.skillId = skills.get(rnd.nextInt(skills.size())).getId();
		call.dispositionId = dispositions.get(rnd.nextInt(dispositions.size())).getId();
		call.createTime = System.currentTimeMillis();
		// Total duration is 0 to 299999 ms.
		int duration = rnd.nextInt(5 * 1000 * 60);
		// About 10% of calls are answered, when the draw falls in 0 to 9.
		boolean answered = rnd.nextInt(100) < 10;
		int talkDuration = 0;
		int wrapDuration = 0;
		int timeInQueue = rnd.nextInt(duration / 2);
		int holdTime = 0;
		if (answered) {
			// For answered calls, queue, talk and wrap time add up to duration: with duration
			// 100000 and timeInQueue 30000, talk is 7000 plus up to 34999, and wrap is the rest of
			// the 70000.
			talkDuration = rnd.nextInt((duration - timeInQueue) / 2) + (duration - timeInQueue) / 10;
			wrapDuration = duration - timeInQueue - talkDuration;
		}
		call.totalHoldTime = 0L;
		call.sessionDuration = talkDuration + wrapDuration;// correct is
															// callDuration +
															// holdTime +
															// wrapDuration, but
															// we don't have
															// callDuration
		call.endTime = call.createTime + duration;
		call.wrapDuration = wrapDuration;
		call.timeInQueue = timeInQueue;
		call.talkDuration = talkDuration;
		call.timeOnHold = holdTime;
		call.answeredByAgent = answered;
		// Type 2 for campaigns whose type is inbound in any letter case, otherwise 1; the agent
		// update treats neither value as internal or voicemail.
		call.callType = "inbound".equalsIgnoreCase(campaign.type) ? 2 : 1;
		return call;
	}

	/**
	 * A null disposition is never handled; any non-negative id and three specific negative ids
	 * count as handled.
	 */
	private static boolean isCallHandled(CallProps call) {
		if (call.dispositionId == null)
			return false;
		long dispId = call.dispositionId;
		if (dispId > 0 || dispId == 0 || dispId == -9L || dispId == -16L || dispId == -23L)
			return true;
		return false;
	}

	/**
	 * A null disposition gives false; only four specific negative ids count, and none of them
	 * counts as handled.
	 */
	private static boolean noPartyContact(CallProps call) {
		if (call.dispositionId == null)
			return false;
		long dispId = call.dispositionId;
		if (dispId == -4L || dispId == -3L || dispId == -7L || dispId == -21L)
			return true;
		return false;
	}

	/**
	 * Comparing the Long with a long unboxes it, so this needs a non-null dispositionId or it
	 * throws NullPointerException.
	 */
	private static boolean isCallRejected(CallProps call) {
		if (call.dispositionId == (-35L))
			return true;
		return false;
	}

	/**
	 * Millisecond thresholds for the service level calculation; every accessor synchronizes on
	 * this object, so a value set by another thread is visible to the simulation thread.
	 */
	class CampaignStatsOptions {
		private int speedOfAnswerForTalk = 20000;
		private int speedOfAnswerForQueue = 20000;
		private int minimumTime = 5000;

		public synchronized void setSpeedOfAnswerForTalk(int newVal) {
			speedOfAnswerForTalk = newVal;
		}

		public synchronized int getSpeedOfAnswerForTalk() {
			return speedOfAnswerForTalk;
		}

		public synchronized int getMinimumTime() {
			return minimumTime;
		}

		public synchronized void setMinimumTime(int minimumTime) {
			this.minimumTime = minimumTime;
		}

		public synchronized int getSpeedOfAnswerForQueue() {
			return speedOfAnswerForQueue;
		}

		public synchronized void setSpeedOfAnswerForQueue(int speedOfAnswerForQueue) {
			this.speedOfAnswerForQueue = speedOfAnswerForQueue;
		}
	}

	private final CampaignStatsOptions options = new CampaignStatsOptions();

	private void applyFakeCall(CallProps call) {

		// update local campaign statistics
		ValueHolder<CampaignStatsValue> campaign = (ValueHolder) stats.campaignStats.getMap()
				.get(call.campaignId);
		if (campaign != null) {
			// This local shadows the EntityDataMap field of the same name inside this block.
			CampaignStatsValue stats = campaign.value;
			campaign.changed = true;

			int totalCalls = stats.getTotalCalls();
			stats.setSumCallTime(stats.getSumCallTime() + call.talkDuration);
			stats.setSumSessionTime(stats.getSumSessionTime() + call.sessionDuration);
			stats.setSumWrapTime(stats.getSumWrapTime() + call.wrapDuration);
			boolean callIsAbandoned = false;

			if (call.dispositionId != null) {
				LongIntMap dc = stats.getDispositionCounter();
				// Counter maps are created on first use and are always set back on the value.
				if (dc == null)
					dc = new LongIntMap();
				dc.addValue(call.dispositionId, 1);
				stats.setDispositionCounter(dc);
				if (call.dispositionId == -5L) {
					int callsAbandoned = stats.getCallsAbandoned();
					callsAbandoned++;
					stats.setCallsAbandoned(callsAbandoned);
					callIsAbandoned = true;
				}
			}

			if (call.skillId != null) {
				LongIntMap sc = stats.getSkillCounter();
				if (sc == null)
					sc = new LongIntMap();
				sc.addValue(call.skillId, 1);
				stats.setSkillCounter(sc);
			}

			// The handled, no-party-contact and rejected checks use disjoint disposition sets, so
			// a call raises at most one of these counters.
			if (isCallHandled(call)) {
				int callsHandled = stats.getCallsHandled();
				callsHandled++;
				stats.setCallsHandled(callsHandled);
			}

			if (noPartyContact(call)) {
				int callsNoPartyContact = stats.getCallsNoPartyContact();
				callsNoPartyContact++;
				stats.setCallsNoPartyContact(callsNoPartyContact);
			}

			if (isCallRejected(call)) {
				int callsRejected = stats.getCallsRejected();
				callsRejected++;
				stats.setCallsRejected(callsRejected);
			}

			 int speedOfAnswerForTalk = this.options.getSpeedOfAnswerForTalk();
			 int speedOfAnswerForQueue = this.options.getSpeedOfAnswerForQueue();
			 int minimumTime = this.options.getMinimumTime();

			// running service levels over calls that reached an agent or
			// waited longer than the minimum time
			boolean agentAssigned = call.answeredByAgent;
			// Each average becomes (old * n + hit) / (n + 1), with n taken before the increment
			// below: a level of 0.5 over 4 calls plus a hit gives 3 / 5 = 0.6. An unanswered call
			// counts as a miss, because a hit needs agentAssigned.
			if (agentAssigned || call.timeInQueue > minimumTime) {
				int totalCallsAssociatedWithAgents = stats.getTotalCallsAssociatedWithAgents();
				double saTalk = ((call.talkDuration < speedOfAnswerForTalk) && agentAssigned) ? 1 : 0;
				stats.setServiceLevelForTalkTime( //
						(stats.getServiceLevelForTalkTime() * totalCallsAssociatedWithAgents + saTalk)
								/ (totalCallsAssociatedWithAgents + 1));
				double saQueue = ((call.timeInQueue < speedOfAnswerForQueue) && agentAssigned) ? 1 : 0;
				stats.setServiceLevelForQueueTime( //
						(stats.getServiceLevelForQueueTime() * totalCallsAssociatedWithAgents + saQueue)
								/ (totalCallsAssociatedWithAgents + 1));

				totalCallsAssociatedWithAgents++;
				stats.setTotalCallsAssociatedWithAgents(totalCallsAssociatedWithAgents);
			}

			if (agentAssigned) {
				// everything else that we need to update is directly related to
				// agents
				stats.setSumSpeedOfAnswer(stats.getSumSpeedOfAnswer() + call.timeInQueue);
				int callsConnected = stats.getCallsConnected();
				callsConnected++;
				stats.setCallsConnected(callsConnected);

				// Uses the call's own noPartyContactFlag, not the disposition-based noPartyContact
				// check above.
				if (!call.noPartyContactFlag) {
					int fccCallsConnected = stats.getFccCallsConnected();
					fccCallsConnected++;
					stats.setFccCallsConnected(fccCallsConnected);
				}
			}

			// The largest queue wait is stored as the longest hold time; totalHoldTime, which
			// generateFakeCall sets to 0, feeds the separate maximum below.
			if (call.timeInQueue > stats.getLongestHoldTime())
				stats.setLongestHoldTime(call.timeInQueue);

			if (call.totalHoldTime > stats.getTotalLongestHoldTime())
				stats.setTotalLongestHoldTime(call.totalHoldTime);

			if (call.skippedInPreview)
				stats.setCallsSkippedInPreview(stats.getCallsSkippedInPreview() + 1);
			if (call.finishedInIVRError)
				stats.setCallsFinishedInIVRError(stats.getCallsFinishedInIVRError() + 1);
			if (call.finishedInIVRSuccess)
				stats.setCallsFinishedInIVRSuccess(stats.getCallsFinishedInIVRSuccess() + 1);

			totalCalls++;
			stats.setTotalCalls(totalCalls);

			if (call.amount >= 0D)
				stats.setTotalCallCharges(stats.getTotalCallCharges() + call.amount);
			else
				log.warn("bad amount in logged call value when updating agent stats: " + call.amount);
		}

		// update local agent statistics
		ValueHolder<AgentStatsValue> agent = (ValueHolder) stats.agentStats.getMap().get(call.userId);
		if (agent != null) {
			AgentStatsValue stats = agent.value;
			agent.changed = true;

			IntIntMap ctc = stats.getCallTypeCounter();

			int totalCalls = stats.getTotalCalls();

			// call type is either internal, voicemail, or customer call;
			// internal and voicemail calls update separate groups of counters
			// and are not counted into the regular counters and total
			boolean isInternal = (call.callType.intValue() == 6);
			// Masks bits 8 to 23 and requires exactly 256: type 257 (0x101) qualifies, and 513
			// (0x201) does not.
			boolean isVoicemail = (call.callType.intValue() & 0xffff00) == 256;
			// True only for an internal call whose destination user is this agent's user id.
			boolean isDest = (isInternal && call.destUserId != null && call.destUserId.equals(stats
					.getUserId()));

			if (isInternal) {
				// The destination agent adds talkDuration; any other agent on an internal call
				// adds callDuration.
				long intCallTime = isDest ? call.talkDuration : call.callDuration;
				stats.setSumInternalCallTime(stats.getSumInternalCallTime() + intCallTime);
			} else if (isVoicemail) {
				stats.setSumVmProcessingTime(stats.getSumVmProcessingTime() + call.sessionDuration);
			} else {
				stats.setSumHoldTime(stats.getSumHoldTime() + call.timeOnHold);
				// The agent total adds callDuration, whereas the campaign total above adds
				// talkDuration.
				stats.setSumCallTime(stats.getSumCallTime() + call.callDuration);
				stats.setSumSessionTime(stats.getSumSessionTime() + call.sessionDuration);
				stats.setSumWrapTime(stats.getSumWrapTime() + call.wrapDuration);
			}

			if (call.isPreviewCall)
				stats.setSumPreviewTime(stats.getSumPreviewTime() + call.previewDuration);

			if (ctc == null)
				ctc = new IntIntMap();
			// Counts every call type, including the internal and voicemail calls that are kept out
			// of totalCalls below.
			ctc.addValue(call.callType, 1);
			stats.setCallTypeCounter(ctc);

			LongIntMap dc = stats.getDispositionCounter();
			if (dc == null)
				dc = new LongIntMap();
			dc.addValue(call.dispositionId, 1);
			stats.setDispositionCounter(dc);

			LongIntMap cc = stats.getCampaignCounter();
			if (cc == null)
				cc = new LongIntMap();
			cc.addValue(call.campaignId, 1);
			stats.setCampaignCounter(cc);

			if (call.skippedInPreview)
				stats.setCallsSkippedInPreview(stats.getCallsSkippedInPreview() + 1);

			if (!isInternal && !isVoicemail) {
				totalCalls++;
				stats.setTotalCalls(totalCalls);
			}

			// Unlike the campaign update, a negative amount is skipped here without logging.
			if (call.amount >= 0D)
				stats.setTotalCallCharges(stats.getTotalCallCharges() + call.amount);
		}
	}

	/**
	 * Minimum gap in milliseconds between pushes; because lastUpdateTs starts at 0, the first
	 * simulateCall pushes at once.
	 */
	final long UPDATE_INTERVAL = 10000;
	long lastUpdateTs = 0;

	/**
	 * A push happens whether or not a call was generated: with the last push at 50000, a step at
	 * 60000 does not push, but one at 60001 does. Any exception is logged and swallowed.
	 */
	void simulateCall() {

		try {
			if (rnd.nextInt(100) < 30) {
				CallProps call = generateFakeCall();
				log.info("Simulate call " + call);
				applyFakeCall(call);
			}

			long ts = System.currentTimeMillis();
			if (lastUpdateTs < ts - UPDATE_INTERVAL) {
				lastUpdateTs = System.currentTimeMillis();
				customerController.onDataChanged(stats);
			}
		} catch (Exception e) {
			log.error("Exception while trying to simulate call", e);
		}
	}

}
