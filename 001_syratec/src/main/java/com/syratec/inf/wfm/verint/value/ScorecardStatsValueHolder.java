/*
 * Sums answered calls per agent. onAgentCall skips unanswered calls, finds or creates the agent's
 * value, and adds one call and its talk, hold and ACW times under the map's lock. getValue passes
 * the map to drain, getRecord writes a nine-column row in seconds, and toJSONString saves the map,
 * which the constructor restores from the saved scorecard state.
 */
package com.syratec.inf.wfm.verint.value;

import com.syratec.inf.wfm.Utils;
import com.syratec.inf.wfm.WFMStateDTO;
import com.syratec.inf.wfm.interfaces.Settings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Accumulates the handled calls of each agent for the scorecard export.
 */
public class ScorecardStatsValueHolder extends ValueHolderBase<ScorecardStatsValue> {

	private static final Collection<String> HEADER = Collections.unmodifiableCollection(Arrays.asList("AGENTID",
			"Date", "Time", "CALLS", "TALKTIME", "HOLDTIME", "ACWTIME", "AHT", "ORGANIZATION"));

	private final Map<Long, ScorecardStatsValue> value;

	public ScorecardStatsValueHolder(ZoneId zoneId, Settings settings, WFMStateDTO state) {
		super("scorecard", zoneId, settings);
		this.value = initMap(state == null ? null : state.getScorecardStats(),
				new TypeToken<Map<Long, ScorecardStatsValue>>() {
				}.getType());
	}

	/**
	 * Only calls answered by the agent are counted.
	 */
	public void onAgentCall(CallValue call) {
		if (!call.isAnsweredByAgent()) {
			return;
		}
		// The call's queue id is used as the agent id, both as the map key and as the exported
		// AGENTID column.
		long agentId = call.getQueueId();
		synchronized (value) {
			ScorecardStatsValue stat = value.get(agentId);
			if (stat == null) {
				stat = new ScorecardStatsValue(agentId);
				value.put(agentId, stat);
			}
			stat.setCallsHandled(stat.getCallsHandled() + 1);
			stat.setTalkTime(stat.getTalkTime() + call.getTalkTime());
			stat.setHoldTime(stat.getHoldTime() + call.getHoldTime());
			stat.setAcwTime(stat.getAcwTime() + call.getAcwTime());
		}
	}

	@Override
	public Collection<ScorecardStatsValue> getValue() {
		return drain(value);
	}

	/**
	 * Times are written in seconds; AHT is (talk + hold + ACW) per handled call.
	 */
	@Override
	public List<String> getRecord(ScorecardStatsValue stat) {
		List<String> record = new LinkedList<>();
		record.add(String.valueOf(stat.getAgentId()));
		record.add(Utils.formatTimestampUTC(getTimestamp(), "MM/dd/yyyy"));
		record.add(Utils.formatTimestampUTC(getTimestamp(), "HH:mm"));
		record.add(String.valueOf(stat.getCallsHandled()));
		// Each time is truncated to whole seconds on its own, e.g. 1999 ms gives 1, so the columns
		// need not add up to AHT times calls.
		record.add(String.valueOf(stat.getTalkTime() / 1000L));
		record.add(String.valueOf(stat.getHoldTime() / 1000L));
		record.add(String.valueOf(stat.getAcwTime() / 1000L));
		if (stat.getCallsHandled() == 0) {
			record.add(BLANK_VALUE);
		} else {
			long handle = stat.getTalkTime() + stat.getHoldTime() + stat.getAcwTime();
			// Example: talk 120000, hold 30000 and ACW 60000 ms over 2 calls give 210000 / 2000 =
			// 105 seconds.
			record.add(String.valueOf(handle / (1000L * stat.getCallsHandled())));
		}
		record.add(getVerintCode());
		return record;
	}

	@Override
	public Collection<String> getHeader() {
		return HEADER;
	}

	@Override
	public String toJSONString() {
		synchronized (value) {
			return new Gson().toJson(value);
		}
	}
}
