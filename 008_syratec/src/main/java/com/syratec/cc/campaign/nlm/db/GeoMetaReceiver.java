/*
 * Callback receiving geo metadata mapped from a string key, to a long key, to an integer set.
 */
package com.syratec.cc.campaign.nlm.db;

import java.util.Map;
import java.util.Set;

public interface GeoMetaReceiver extends DbResultReceiver {

		void onRead(Map<String, Map<Long, Set<Integer>>> regionTypeMapTimeGeoOffsets);

}
