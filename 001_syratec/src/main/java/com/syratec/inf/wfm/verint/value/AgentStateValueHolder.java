package com.syratec.inf.wfm.verint.value;

import com.syratec.inf.wfm.Utils;
import com.syratec.inf.wfm.WFMStateDTO;
import com.syratec.inf.wfm.interfaces.Settings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the current state of every agent and the state changes of the interval. The export lists
 * the changes in the order they happened; the current states give the staffing of the queues.
 */
public class AgentStateValueHolder extends ValueHolderBase<AgentStatsValue> {

	/** State id of a logged out agent. */
	public static final int LOGGED_OUT_STATE = 0;

	private static final Collection<String> HEADER = Collections.unmodifiableCollection(Arrays.asList("AGENTID",
			"Date", "Time", "STATE", "REASON", "CAMPAIGN", "ORGANIZATION"));

	/**
	 * Agents currently logged in, by agent id. This map is also the lock for changes.
	 */
	private final Map<Long, AgentStatsValue> current;
	/**
	 * Guarded by the lock on current, not on itself; emptied by getValue.
	 */
	private final List<AgentStatsValue> changes = new ArrayList<>();

	public AgentStateValueHolder(ZoneId zoneId, Settings settings, WFMStateDTO state) {
		super("agent_state", zoneId, settings);
		// Only the current states come back from the saved state; pending changes are never saved.
		this.current = initMap(state == null ? null : state.getAgentStates(),
				new TypeToken<Map<Long, AgentStatsValue>>() {
				}.getType());
	}

	/**
	 * Replaces the current states; each one is reported as a change, so the export starts with
	 * the full picture.
	 */
	public void setAgentStates(Map<Long, AgentStatsValue> states) {
		synchronized (current) {
			// Clearing before putAll drops agents that are missing from the new map.
			current.clear();
			current.putAll(states);
			// Changes already pending are kept, and the full set is appended after them.
			changes.addAll(states.values());
		}
	}

	public void onAgentStateChange(AgentStatsValue state) {
		synchronized (current) {
			// A logout takes the agent out of the staffing but is still exported as a change.
			if (state.getEventId() == LOGGED_OUT_STATE) {
				current.remove(state.getAgentId());
			} else {
				current.put(state.getAgentId(), state);
			}
			changes.add(state);
		}
	}

	/**
	 * Agents logged in per skill (by their assigned skills) or per campaign (by their inbound
	 * campaigns).
	 */
	public Map<Long, Set<Long>> getQueueAgents(QueueType queueType) {
		Map<Long, Set<Long>> res = new HashMap<>();
		synchronized (current) {
			for (AgentStatsValue state : current.values()) {
				// Agents with no queues add nothing, so a queue appears only if at least one agent
				// is logged into it.
				Set<Long> queues = queueType == QueueType.SKILL ? state.getAssignedSkills()
						: state.getAssignedCampaignsInbound();
				for (Long queueId : queues) {
					res.computeIfAbsent(queueId, k -> new HashSet<>()).add(state.getAgentId());
				}
			}
		}
		return res;
	}

	@Override
	public Collection<AgentStatsValue> getValue() {
		synchronized (current) {
			// Copying and clearing happen under one lock, so a change arriving meanwhile goes to
			// the next export and is neither lost nor sent twice.
			Collection<AgentStatsValue> result = new LinkedList<>(changes);
			changes.clear();
			return result;
		}
	}

	/**
	 * The time is the start of the state (UTC). Customer defined reason codes are qualified by
	 * the organization like queue names.
	 */
	@Override
	public List<String> getRecord(AgentStatsValue state) {
		List<String> record = new LinkedList<>();
		record.add(String.valueOf(state.getAgentId()));
		record.add(Utils.formatTimestampUTC(state.getTimestamp(), "MM/dd/yyyy"));
		// Seconds here, unlike the interval exports, which write HH:mm.
		record.add(Utils.formatTimestampUTC(state.getTimestamp(), "HH:mm:ss"));
		record.add(state.getEventName() == null ? BLANK_VALUE : state.getEventName());
		String reason = state.getReason();
		if (reason == null || reason.isEmpty()) {
			record.add(BLANK_VALUE);
		} else {
			// Built-in state reasons are exported as they are; only customer defined ones get the
			// organization prefix.
			record.add(state.isConvertReasonCode() ? Utils.convertEntityName(reason, getVerintCode()) : reason);
		}
		record.add(state.getCampaignName() == null ? BLANK_VALUE
				: Utils.convertEntityName(state.getCampaignName(), getVerintCode()));
		record.add(getVerintCode());
		return record;
	}

	@Override
	public Collection<String> getHeader() {
		return HEADER;
	}

	/** Only the current states are kept; pending changes are not. */
	@Override
	public String toJSONString() {
		synchronized (current) {
			return new Gson().toJson(current);
		}
	}
}
