/*
 * Describes postcode-to-time-zone lookups: the table is postcode_tz or postcode_tz_latin1, keyed
 * by postcode with tz_id values, and its prefix lengths and ids come from TzSearchMetadata. The
 * constructor also builds a correction schema on postcode_tz_corr with its own prefix data.
 * Anything that schema does not override, such as metaTable() and isDirectComparision(), goes back
 * to this one through SearchSchemaWrapper. The correction schema ends the chain: it has no
 * correction table and no version.
 */
package com.syratec.cc.geo.search.impl;

import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.geo.search.interfaces.TzSearchMetadata;

import java.util.List;

public class PostcodeTzSchema implements SearchSchema {
    private final SearchSchema corrSearchSchema;
    private final boolean isUnicodeAllowed;

    public PostcodeTzSchema(final boolean isUnicodeAllowed) {
        this.isUnicodeAllowed = isUnicodeAllowed;
        corrSearchSchema = new SearchSchemaWrapper(this) {

            @Override
            public List<Integer> prefixes() {
                return TzSearchMetadata.corrPostcodePrefixes;
            }

            @Override
            public int getPrefixDbId(final int length) {
                return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.corrPostcode, length);
            }

            @Override
            public String table() {
                return "postcode_tz_corr";
            }

            // Only the key column follows the Latin-1 setting; the value column stays tz_id in
            // both cases.
            @Override
            public String tableKey() {
                if (isUnicodeAllowed) {
                    return "postcode";
                } else return "postcode_latin1";
            }

            @Override
            public String tableValue() {
                return "tz_id";
            }

            @Override
            public boolean isCorrTableAvailable() {
                return false;
            }

            // Paired with isCorrTableAvailable() returning false, this makes the correction schema
            // a leaf.
            @Override
            public SearchSchema corrSearchSchema() {
                throw new IllegalStateException("corrSearchSchema() is unavailable");
            }

            @Override
            public boolean hasVersion() {
                return false;
            }
        };
    }

    /**
     * The Latin-1 setting switches the whole table here, unlike the correction schema, which
     * switches a column.
     */
    @Override
    public String table() {
        if (isUnicodeAllowed) {
            return "postcode_tz";
        } else return "postcode_tz_latin1";
    }

    @Override
    public String tableKey() {
        return "postcode";
    }

    @Override
    public String tableValue() {
        return "tz_id";
    }

    /**
     * Uses the postcode prefix table in TzSearchMetadata, while the correction schema uses its
     * corr counterpart.
     */
    @Override
    public int getPrefixDbId(final int length) {
        return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.postcode, length);
    }

    @Override
    public List<Integer> prefixes() {
        return TzSearchMetadata.postcodePrefixes;
    }

    @Override
    public String metaTable() {
        return "tz_search_metadata";
    }

    @Override
    public boolean hasMeta() {
        return true;
    }

    @Override
    public boolean isCorrTableAvailable() {
        return true;
    }

    @Override
    public boolean isDirectComparision() {
        return false;
    }

    @Override
    public SearchSchema corrSearchSchema() {
        return corrSearchSchema;
    }

    @Override
    public boolean hasVersion() {
        return true;
    }

}
