/*
 * Collects the newest list statistics per campaign id. The constructor restores the map from the
 * saved list state, onCampaignListStatsChange overwrites entries, getValue hands the map to drain
 * for export, and toJSONString saves it back. The map is the lock shared by updates and the JSON
 * snapshot.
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
 * Keeps the latest campaign list statistics of each campaign for the list export. The counters
 * are running totals of the lists, so a newer value replaces the older one.
 */
public class ListStatsValueHolder extends ValueHolderBase<OutboundStatsValue> {

	private static final Collection<String> HEADER = Collections.unmodifiableCollection(Arrays.asList("GROUPID",
			"Date", "Time", "DIALS", "CONNECTS", "ABANDONS", "BACKLOG", "RECORDS", "MAXREDIALS", "STARTDATE",
			"STARTTIME", "ORGANIZATION"));

	private final Map<Long, OutboundStatsValue> value;

	public ListStatsValueHolder(ZoneId zoneId, Settings settings, WFMStateDTO state) {
		super("list", zoneId, settings);
		// The type token keeps the generic key and value types at runtime, so Gson rebuilds Long
		// keys and OutboundStatsValue objects rather than generic maps.
		this.value = initMap(state == null ? null : state.getListStats(),
				new TypeToken<Map<Long, OutboundStatsValue>>() {
				}.getType());
	}

	public void onCampaignListStatsChange(Collection<OutboundStatsValue> stats) {
		synchronized (value) {
			for (OutboundStatsValue stat : stats) {
				// Replaces rather than adds, because the counters are running totals; if one batch
				// holds two values of the same campaign, the later one wins.
				value.put(stat.getQueueId(), stat);
			}
		}
	}

	@Override
	public Collection<OutboundStatsValue> getValue() {
		return drain(value);
	}

	@Override
	public List<String> getRecord(OutboundStatsValue stat) {
		// Twelve columns in the order of HEADER. Date and time are the holder's timestamp, while
		// the start date and time are the campaign's, both in UTC; a start time of 0 shows as
		// 01/01/1970 00:00.
		List<String> record = new LinkedList<>();
		record.add(Utils.convertEntityName(stat.getQueueName(), getVerintCode()));
		record.add(Utils.formatTimestampUTC(getTimestamp(), "MM/dd/yyyy"));
		record.add(Utils.formatTimestampUTC(getTimestamp(), "HH:mm"));
		record.add(String.valueOf(stat.getDials()));
		record.add(String.valueOf(stat.getConnects()));
		record.add(String.valueOf(stat.getAbandons()));
		record.add(String.valueOf(stat.getBacklog()));
		record.add(String.valueOf(stat.getTotalRecords()));
		record.add(String.valueOf(stat.getMaxRedials()));
		record.add(Utils.formatTimestampUTC(stat.getCampaignStartTime(), "MM/dd/yyyy"));
		record.add(Utils.formatTimestampUTC(stat.getCampaignStartTime(), "HH:mm"));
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
