/*
 * Groups rows of (name, version, integer) into a map from name to version to a set of integers.
 * Duplicate rows collapse in the set, and an empty result gives an empty map.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GeoMetaReader {
    public Map<String, Map<Long, Set<Integer>>> parse(ResultSet rs) throws SQLException {
        Map<String, Map<Long, Set<Integer>>> geoMeta = new HashMap<>();
        while (rs.next()) {
            String metaName = rs.getString(1);
            Map<Long, Set<Integer>> meta = geoMeta.get(metaName);
            if (meta == null) {
                meta = new HashMap<>();
                geoMeta.put(metaName, meta);
            }

            Long version = rs.getLong(2);
            Set<Integer> prefixes = meta.get(version);
            if (prefixes == null) {
                prefixes = new HashSet<>();
                meta.put(version, prefixes);
            }
            // Example: rows (a,1,10), (a,1,11) and (a,2,10) give {a={1=[10,11], 2=[10]}}.
            prefixes.add(rs.getInt(3));
        }

        return geoMeta;
    }
}
