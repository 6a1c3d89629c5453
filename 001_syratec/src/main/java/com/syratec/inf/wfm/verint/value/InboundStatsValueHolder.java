/*
 * Accumulates per-queue inbound call statistics for one reporting interval, keyed by queue id, and
 * turns each queue's totals into one output row. The constructor restores earlier totals from a
 * JSON string in the saved state, choosing the skill or the campaign string by queue type.
 * Call-start, call-finish, skill-snapshot and staffing events update the entries while holding the
 * map's lock. getValue drains the map at the end of an interval, getRecord formats each entry, and
 * toJSONString serializes the current map so it can be saved.
 */
package com.syratec.inf.wfm.verint.value;

import com.syratec.inf.stats.CampaignStatsOptions;
import com.syratec.inf.wfm.Utils;
import com.syratec.inf.wfm.WFMStateDTO;
import com.syratec.inf.wfm.interfaces.QueueNameResolver;
import com.syratec.inf.wfm.interfaces.Settings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InboundStatsValueHolder extends ValueHolderBase<InboundStatsValue> {

	/**
	 * Queue id to running totals. The map itself is the lock object, and every method that reads
	 * or changes it runs inside synchronized (value).
	 */
	final Map<Long, InboundStatsValue> value;

	private final CampaignStatsOptions campOptions;
	private final QueueNameResolver queueNameResolver;

	/**
	 * The column order must match the order getRecord adds values, 13 columns in all; reordering
	 * one without the other shifts the data under the wrong headings.
	 */
	private static final Collection<String> HEADER = Collections.unmodifiableCollection(Arrays.asList("GROUPID",
			"Date", "Time", "CALLS", "VOLUMEHANDLED", "AHT", "ABANDONS", "BACKLOG", "SL", "ASA",
			"AGENTS", "OCCUPANCY", "ORGANIZATION"));

	public InboundStatsValueHolder(CampaignStatsOptions campOptions, ZoneId zoneId, Settings settings, QueueType queueType, QueueNameResolver queueNameResolver, WFMStateDTO state) {
		// The same queueType picks both the code name passed to the base class and which saved
		// JSON string is restored below.
		super(queueType == QueueType.SKILL ? "inbound_skill" : "inbound_campaign", zoneId, settings);
		this.campOptions = campOptions;
		this.queueNameResolver = queueNameResolver;
		if (state == null) {
			this.value = new HashMap<>();
		} else {
			String json = queueType == QueueType.SKILL ? state.getInboundStatsSkill() : state.getInboundStatsCampaign();
			Type typeToken = new TypeToken<Map<Long, InboundStatsValue>>() {
			}.getType();
			this.value = initMap(json, typeToken);
		}
	}


	@Override
	public Collection<InboundStatsValue> getValue() {
		// The interval duration is the time from the base class timestamp to now; for example, a
		// timestamp 15 minutes earlier gives 900000.
		long currentTimestamp = System.currentTimeMillis();
		Collection<InboundStatsValue> result;
		//a new list is created to decouple from the map before it is cleared
		synchronized (value) {
			result = new LinkedList<InboundStatsValue>(value.values());
			for (InboundStatsValue stat : result) {
				stat.setIntervalDuration(currentTimestamp - getTimestamp());
			}
			// Clearing inside the same lock means no event can land between the copy and the
			// clear, so the next interval starts empty and no event is lost.
			value.clear();
		}
		return result;
	}

	public void onInboundCallStarted(CallValue call) {
		// Non-inbound calls are ignored here, but onInboundCall applies no such filter.
		if (!Utils.isInboundCall(call)) {
			return;
		}
		long queueId = call.getQueueId();
		synchronized (value) {
			InboundStatsValue stat = value.get(queueId);
			// A new entry takes its name from the call, not from queueNameResolver. The put below
			// is what stores a newly created entry.
			if (stat == null) {
				stat = new InboundStatsValue(getVerintCode());
				stat.setQueue(call.getQueueName());
			}
			// The branch uses the call's own queue type, not the one the holder was built with.
			if (call.getQueueType() == QueueType.SKILL) {
				handleInboundCallArrivedSkill(stat, call);
			} else {
				handleInboundCallArrivedCampaign(stat, call);
			}
			value.put(queueId, stat);
		}
	}

	public void onInboundCall(CallValue call) {
		long queueId = call.getQueueId();
		synchronized (value) {
			InboundStatsValue stat = value.get(queueId);
			if (stat == null) {
				stat = new InboundStatsValue(getVerintCode());
				stat.setQueue(call.getQueueName());
			}
			if (call.getQueueType() == QueueType.SKILL) {
				handleInboundCallFinishedSkill(stat, call);
			} else {
				handleInboundCallFinishedCampaign(stat, call);
			}
			value.put(queueId, stat);
		}
	}

	/**
	 * Does no locking itself, so the caller must already hold the value lock, as updateStaffing
	 * does.
	 */
	private InboundStatsValue getOrCreateStats(Long queueId) {
		InboundStatsValue currentStat = value.get(queueId);
		if (currentStat == null) {
			currentStat = new InboundStatsValue(getVerintCode());
			currentStat.setQueue(queueNameResolver.getName(queueId));
			value.put(queueId, currentStat);
		}
		return currentStat;
	}

	public void onAgentStateChange(AgentStatsValue statsValue) {
	}

	public void updateStaffing(Map<Long, Set<Long>> queueAgents) {
		synchronized (value) {
			for (Map.Entry<Long, Set<Long>> entry : queueAgents.entrySet()) {
				InboundStatsValue currentStat = getOrCreateStats(entry.getKey());
				// Agent ids are added to the queue's agent collection; getRecord reports its size
				// in the AGENTS column.
				currentStat.getUniqueAgents().addAll(entry.getValue());
			}
		}
	}

	private static void handleInboundCallArrivedSkill(InboundStatsValue stat, CallValue call) {
		long callsArrived = stat.getCallsArrived();
		stat.setCallsArrived(callsArrived + 1l);
	}

	private static void handleInboundCallArrivedCampaign(InboundStatsValue stat, CallValue call) {
		stat.setCallsArrived(stat.getCallsArrived() + 1l);
	}

	public void onSkillSnapshot(SkillSnapshotValue snapshot) {
		synchronized (value) {
			InboundStatsValue stat = value.get(snapshot.getSkillId());
			if (stat == null) {
				stat = new InboundStatsValue(getVerintCode());
				stat.setQueue(snapshot.getSkillName());
			}
			handleSkillSnapshot(stat, snapshot);
			value.put(snapshot.getSkillId(), stat);
		}
	}

	/**
	 * Backlog and staff are overwritten with the snapshot's current counts rather than added to
	 * them.
	 */
	private static void handleSkillSnapshot(InboundStatsValue stat, SkillSnapshotValue snapshot) {
		stat.setBacklog(snapshot.getInQueueCallbackCount());
		stat.setStaff(snapshot.getActiveAgentCount());
	}

	private void handleInboundCallFinishedSkill(InboundStatsValue stat, CallValue call) {
		long totalCalls = stat.getTotalCalls();
		// A call counts toward service level only if an agent answered it and its queue time was
		// strictly below the queue's threshold. The running average is (old·n + s)/(n+1); for
		// example, an old value of 0.5 with n=2 and s=1 gives 0.667.
		double saQueue = call.getTimeInQueue() < campOptions.getSpeedOfAnswerForQueueForSkill(call.getQueueId())
				&& call.isAnsweredByAgent() ? 1d : 0d;
		stat.setServiceLevel((stat.getServiceLevel() * totalCalls + saQueue) / (totalCalls + 1));
		stat.setTotalCalls(totalCalls + 1);
		if (call.isAbandoned()) {
			stat.setAbandons(stat.getAbandons() + 1);
		}
		if (call.isAnsweredByAgent()) {
			stat.setCallsHandled(stat.getCallsHandled() + 1);
			// Handle time and queue wait are summed only for answered calls, which is why
			// getRecord divides both by callsHandled.
			stat.setHandleTime(stat.getHandleTime() + call.getSessionDuration());
			stat.setSpeedOfAnswer(stat.getSpeedOfAnswer() + call.getTimeInQueue());
		}
	}

	private void handleInboundCallFinishedCampaign(InboundStatsValue stat, CallValue call) {
		// A call with disposition -40 goes to backlog and is never also counted as an abandon,
		// even if its abandoned flag is set.
		if (call.getDispositionId() == -40l) {
			stat.setBacklog(stat.getBacklog() + 1);
		} else if (call.isAbandoned()) {
			stat.setAbandons(stat.getAbandons() + 1);
		}
		boolean isAnswered = call.isAnsweredByAgent();
		if (isAnswered) {
			stat.setCallsHandled(stat.getCallsHandled() + 1);
			stat.setHandleTime(stat.getHandleTime() + call.getSessionDuration());
		}
		// Campaign service level counts answered calls plus unanswered calls that waited longer
		// than the queue's minimum time, each of the latter scoring 0. Shorter unanswered calls
		// are left out of both the numerator and the denominator.
		if (isAnswered || call.getTimeInQueue() > campOptions.getMinimumTimeForSkill(call.getQueueId())) {
			long totalCallsAssociatedWithAgents = stat.getTotalCallsAssociatedWithAgents();
			double saQueue = isAnswered && (call.getTimeInQueue() < campOptions.getSpeedOfAnswerForQueueForSkill(call.getQueueId()))
					? 1d : 0d;
			stat.setServiceLevel((stat.getServiceLevel() * totalCallsAssociatedWithAgents + saQueue) / (totalCallsAssociatedWithAgents + 1));
			// The += only passes n+1 to the setter; the local variable is not used afterwards.
			stat.setTotalCallsAssociatedWithAgents(totalCallsAssociatedWithAgents += 1);
		}
		if (isAnswered) {
			stat.setSpeedOfAnswer(stat.getSpeedOfAnswer() + call.getTimeInQueue());
		}
	}


	@Override
	public List<String> getRecord(InboundStatsValue stat) {
		List<String> record = new LinkedList<String>();

		record.add(Utils.convertEntityName(stat.getQueue(), getVerintCode()));
		record.add(Utils.formatTimestampUTC(getTimestamp(), "MM/dd/yyyy"));
		record.add(Utils.formatTimestampUTC(getTimestamp(), "HH:mm"));
		record.add(String.valueOf(stat.getCallsArrived()));
		record.add(String.valueOf(stat.getCallsHandled()));
		long callsHandled = stat.getCallsHandled();
		// A blank is written instead of dividing by zero. Otherwise the value is integer division
		// of the summed handle time by 1000 times the call count; for example, 95000 over 2 calls
		// gives 47.
		if (callsHandled == 0) {
			record.add(BLANK_VALUE);
		} else {
			record.add(String.valueOf(stat.getHandleTime() / (1000l * callsHandled)));
		}
		record.add(String.valueOf(stat.getAbandons()));
		record.add(String.valueOf(stat.getBacklog()));

		// The service-level fraction becomes a rounded percentage; for example, 0.667 gives 67.
		long serviceLevel = Math.round(stat.getServiceLevel() * 100);
		record.add(String.valueOf(serviceLevel));
		if (callsHandled == 0) {
			record.add(BLANK_VALUE);
		} else {
			record.add(String.valueOf(stat.getSpeedOfAnswer() / (1000l * callsHandled)));
		}
		if (stat.getUniqueAgents().isEmpty()) {
			record.add(BLANK_VALUE);
		} else {
			record.add(String.valueOf(stat.getUniqueAgents().size()));
		}
		// The OCCUPANCY column is always written blank.
		record.add(BLANK_VALUE);
		record.add(stat.getOrganization());

		return record;
	}

	@Override
	public Collection<String> getHeader() {
		return HEADER;
	}


	@Override
	public String toJSONString() {
		// Longs are written as JSON strings. The lock is held during serialization so the map
		// cannot change while Gson walks it.
		Gson gson = new GsonBuilder().setLongSerializationPolicy(LongSerializationPolicy.STRING).create();
		synchronized (value) {
			return gson.toJson(value);
		}
	}

}
