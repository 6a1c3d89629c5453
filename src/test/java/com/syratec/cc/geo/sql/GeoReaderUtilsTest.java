/*
 * Checks the SQL fragments GeoReaderUtils builds. Literal keys are single-quoted with inner quotes
 * backslash-escaped, and null becomes NULL. A coalesce-sequence lookup on the postcode schema
 * queries the correction table before the main table, tries prefixes from longest to shortest,
 * filters on the dataset version and ends with a comma. Cached metadata limits lookups to the
 * prefixes it lists, and building without a version throws.
 */
package com.syratec.cc.geo.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.cc.geo.search.impl.PostcodeTzSchema;
import com.syratec.cc.geo.search.interfaces.SearchSchema;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GeoReaderUtilsTest {

    @Test
    void keysAreQuotedLiterals() {
        StringBuilder query = new StringBuilder();
        GeoReaderUtils.buildLookupKey(query, "1' OR '1'='1", "p");
        // Escaping the inner quotes keeps the whole input inside one string literal, so its OR
        // text never becomes a condition.
        assertEquals("'1\\' OR \\'1\\'=\\'1' as p", query.toString());

        query.setLength(0);
        GeoReaderUtils.buildLookupKey(query, null, "r");
        assertEquals("NULL as r", query.toString());
    }

    @Test
    void correctionsComeFirstAndLongestPrefixWins() {
        SearchSchema postcode = new PostcodeTzSchema(true);
        StringBuilder query = new StringBuilder();
        GeoReaderUtils.builder().forCoalesceSequence().geoDatasetVersion(7).build()
                .buildLookupByOneField(query, "p", postcode);
        String sql = query.toString();

        assertTrue(sql.indexOf("postcode_tz_corr") < sql.indexOf("postcode_tz _t"), sql);
        // prefixes() lists lengths longest first, which the next assertion confirms before
        // positions in the SQL are compared.
        int longest = postcode.prefixes().get(0);
        int shortest = postcode.prefixes().get(postcode.prefixes().size() - 1);
        assertTrue(longest > shortest);
        assertTrue(sql.indexOf("LEFT(p, " + longest + ")") < sql.indexOf("LEFT(p, " + shortest + ")"), sql);
        assertTrue(sql.contains("_t.version=7 AND"), sql);
        assertTrue(sql.endsWith(","), sql);
    }

    @Test
    void cachedMetaLeavesOutPrefixesTheDatasetLacks() {
        SearchSchema postcode = new PostcodeTzSchema(true);
        int longest = postcode.prefixes().get(0);
        // Metadata for version 7 lists only the longest prefix's database id, so only that prefix
        // should be queried.
        Map<Long, Set<Integer>> meta = Collections.singletonMap(7L,
                Collections.singleton(postcode.getPrefixDbId(longest)));
        StringBuilder query = new StringBuilder();
        GeoReaderUtils.builder().forCoalesceSequence().geoDatasetVersion(7).cachedMeta(meta).build()
                .buildLookupByOneField(query, "p", postcode);
        String sql = query.toString();

        assertTrue(sql.contains("postcode_tz _t WHERE _t.version=7 AND LEFT(p, " + longest + ")"), sql);
        for (int length : postcode.prefixes()) {
            if (length != longest) {
                assertFalse(sql.contains("postcode_tz _t WHERE _t.version=7 AND LEFT(p, " + length + ")"), sql);
            }
        }
        // With metadata supplied, no EXISTS check against tz_search_metadata is emitted for
        // version 7.
        assertFalse(sql.contains("EXISTS (SELECT prefix_type FROM tz_search_metadata WHERE version=7"), sql);
    }

    @Test
    void aVersionIsRequired() {
        assertThrows(IllegalStateException.class, () -> GeoReaderUtils.builder().forCoalesceSequence().build());
    }
}
