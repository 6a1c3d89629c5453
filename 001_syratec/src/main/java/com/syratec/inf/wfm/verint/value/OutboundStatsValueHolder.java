/*
 * Counts finished outbound calls per campaign id. onOutboundCall creates the campaign's value on
 * first sight and increments it under the map's lock, and getValue passes the map to drain.
 * getRecord turns a value into a nine-column row, and toJSONString saves the map for a restart,
 * which the constructor restores from the saved outbound state.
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
 * Accumulates the finished outbound calls of each campaign for the outbound export: dials,
 * connects (answered by an agent), abandons and handle time.
 */
public class OutboundStatsValueHolder extends ValueHolderBase<OutboundStatsValue> {

	private static final Collection<String> HEADER = Collections.unmodifiableCollection(Arrays.asList("GROUPID",
			"Date", "Time", "DIALS", "CONNECTS", "ABANDONS", "VOLUMEHANDLED", "AHT", "ORGANIZATION"));

	private final Map<Long, OutboundStatsValue> value;

	public OutboundStatsValueHolder(ZoneId zoneId, Settings settings, WFMStateDTO state) {
		super("outbound", zoneId, settings);
		this.value = initMap(state == null ? null : state.getOutboundStats(),
				new TypeToken<Map<Long, OutboundStatsValue>>() {
				}.getType());
	}

	public void onOutboundCall(CallValue call) {
		long queueId = call.getQueueId();
		synchronized (value) {
			OutboundStatsValue stat = value.get(queueId);
			if (stat == null) {
				stat = new OutboundStatsValue();
				stat.setQueueId(queueId);
				// The name comes from the first call of the campaign; later calls with another
				// name do not change it.
				stat.setQueueName(call.getQueueName());
				value.put(queueId, stat);
			}
			// Each call counts as a dial; abandoned and answered are tested separately, so
			// connects and callsHandled always grow together.
			stat.setDials(stat.getDials() + 1);
			if (call.isAbandoned()) {
				stat.setAbandons(stat.getAbandons() + 1);
			}
			if (call.isAnsweredByAgent()) {
				stat.setConnects(stat.getConnects() + 1);
				stat.setCallsHandled(stat.getCallsHandled() + 1);
				stat.setHandleTime(stat.getHandleTime() + call.getSessionDuration());
			}
		}
	}

	@Override
	public Collection<OutboundStatsValue> getValue() {
		return drain(value);
	}

	@Override
	public List<String> getRecord(OutboundStatsValue stat) {
		List<String> record = new LinkedList<>();
		record.add(Utils.convertEntityName(stat.getQueueName(), getVerintCode()));
		record.add(Utils.formatTimestampUTC(getTimestamp(), "MM/dd/yyyy"));
		record.add(Utils.formatTimestampUTC(getTimestamp(), "HH:mm"));
		record.add(String.valueOf(stat.getDials()));
		record.add(String.valueOf(stat.getConnects()));
		record.add(String.valueOf(stat.getAbandons()));
		record.add(String.valueOf(stat.getCallsHandled()));
		if (stat.getCallsHandled() == 0) {
			record.add(BLANK_VALUE);
		} else {
			// Average handle time in whole seconds, truncated: 3 handled calls with 200000 ms give
			// 200000 / 3000 = 66. Zero handled calls are written blank above, which avoids a
			// division by zero.
			record.add(String.valueOf(stat.getHandleTime() / (1000L * stat.getCallsHandled())));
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
