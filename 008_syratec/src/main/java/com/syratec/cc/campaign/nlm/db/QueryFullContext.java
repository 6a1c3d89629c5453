/*
 * Typed view over the query parameter map that casts values stored under fixed keys; missing keys
 * give null.
 */
package com.syratec.cc.campaign.nlm.db;

import java.util.Map;
import java.util.Set;

public class QueryFullContext {

	private final Map<String, Object> fullQueryParams;

	public QueryFullContext(Map<String, Object> fullQueryParams) {
		this.fullQueryParams = fullQueryParams;
	}

	public Long getEpochSecondsNow() {
		// Truncating division of the stored milliseconds; unboxing throws NullPointerException if
		// epochMillisecondsNow is absent.
		return getEpochMillisecondsNow() / 1000;
	}

	public Long getEpochMillisecondsNow() {
		return (Long) fullQueryParams.get("epochMillisecondsNow");
	}

	public Integer getStepToFutureMinutes() {
		return (Integer) fullQueryParams.get("stepToFutureMinutes");
	}

	public Map<String, Map<Long, Set<Integer>>> getGeoMeta() {
		return (Map<String, Map<Long, Set<Integer>>>) fullQueryParams.get("geoMeta");
	}

	public Long getGeoVersion() {
		return (Long) fullQueryParams.get("geoVersion");
	}
}
