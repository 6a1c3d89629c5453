package com.syratec.inf.wfm.verint.value;

import com.syratec.inf.wfm.interfaces.Settings;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Accumulates the values of one WFM export for one interval. The interval starts at
 * {@link #getTimestamp()}; {@link #getValue()} takes the accumulated values out and the exporter
 * then starts the next interval with {@link #startInterval(long)}.
 *
 * @param <T> the value of one record
 */
public abstract class ValueHolderBase<T> {

	/** Written for a value that is not known in the interval. */
	public static final String BLANK_VALUE = "";

	/**
	 * The pattern stops at minutes, so two intervals that start in the same UTC minute get the
	 * same file name.
	 */
	private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");

	private final String name;
	private final ZoneId zoneId;
	private final Settings settings;
	/**
	 * Volatile, so a start set by startInterval on one thread is seen by another thread that
	 * builds the file name.
	 */
	private volatile long timestamp;

	/**
	 * @param name the kind of export, e.g. "inbound_skill"; it is part of the file names
	 * @param zoneId time zone of the customer
	 */
	protected ValueHolderBase(String name, ZoneId zoneId, Settings settings) {
		this.name = name;
		this.zoneId = zoneId;
		this.settings = settings;
		// The first interval starts when the holder is built; later intervals start only through
		// startInterval.
		this.timestamp = System.currentTimeMillis();
	}

	public String getName() {
		return name;
	}

	public ZoneId getZoneId() {
		return zoneId;
	}

	protected Settings getSettings() {
		return settings;
	}

	/** The Verint organization code of the domain, read from the current settings. */
	public String getVerintCode() {
		return settings.getVerintCode();
	}

	/** Start of the current interval, in milliseconds (UTC). */
	public long getTimestamp() {
		return timestamp;
	}

	public void startInterval(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Name of the file for the current interval: organization, kind and interval start (UTC),
	 * e.g. "ORG1_inbound_skill_20211209_1415.csv".
	 */
	public String getFileName() {
		String code = getVerintCode();
		// The interval start is formatted in UTC, not in the customer's zoneId.
		String time = FILE_TIME.format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.of("UTC")));
		// A null or empty code drops the prefix and its underscore, giving e.g.
		// "inbound_skill_<time>.csv".
		return (code == null || code.isEmpty() ? "" : code + "_") + name + "_" + time + ".csv";
	}

	/**
	 * Restores a map saved by {@link #toJSONString()}; an empty or unreadable text gives an empty
	 * map.
	 */
	protected <V> Map<Long, V> initMap(String json, Type type) {
		if (json == null || json.isEmpty()) {
			return new HashMap<>();
		}
		try {
			Map<Long, V> res = new Gson().fromJson(json, type);
			// Gson returns null for a text such as "null". The result is copied into a HashMap, so
			// callers always get a mutable HashMap.
			return res == null ? new HashMap<>() : new HashMap<>(res);
		} catch (RuntimeException e) {
			// Malformed JSON or a type mismatch is dropped rather than stopping the restore, and
			// the holder starts empty.
			return new HashMap<>();
		}
	}

	/** Takes the values of the map out and empties it, under the map's lock. */
	protected static <V> Collection<V> drain(Map<Long, V> map) {
		// This is atomic only if every writer to the map also synchronizes on the same map object.
		synchronized (map) {
			// The values are copied before clear(), so the returned collection does not change
			// with the map afterwards.
			Collection<V> result = new LinkedList<>(map.values());
			map.clear();
			return result;
		}
	}

	/** Takes the values of the interval out of the holder. */
	public abstract Collection<T> getValue();

	/** The fields of one record, in the order of {@link #getHeader()}. */
	public abstract List<String> getRecord(T value);

	public abstract Collection<String> getHeader();

	/** The accumulated state, to be given back to a new holder after a restart or switchover. */
	public abstract String toJSONString();
}
