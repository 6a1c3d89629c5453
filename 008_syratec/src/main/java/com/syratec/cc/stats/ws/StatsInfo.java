/*
 * Pairs a store's timestamp with its id-to-ObjectValue map, as the collector's snapshot returns
 * them. toString prints the whole map only when trace logging is on; otherwise it prints the
 * record count, which is 0 for a null map.
 */
package com.syratec.cc.stats.ws;

import com.syratec.util.Logger;

import gnu.trove.map.TLongObjectMap;

public class StatsInfo {
    private static final Logger LOG = new Logger(StatsInfo.class);

	public final long timestamp;
	public final TLongObjectMap<ObjectValue> data;
	
	public StatsInfo(long timestamp, TLongObjectMap<ObjectValue> data) {
		this.timestamp = timestamp;
		this.data = data;
	}

	@Override
	public String toString() {
	    if(LOG.isTraceEnabled())
	        return "StatsInfo(" + data + ", " + timestamp + ")";
	    return "StatsInfo([" + (data == null ? 0 : data.size()) + " records], " + timestamp + ")";
	}
}
