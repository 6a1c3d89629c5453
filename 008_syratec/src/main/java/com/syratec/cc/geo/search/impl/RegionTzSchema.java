/*
 * Describes region-to-time-zone lookups: the table is region_tz or region_tz_latin1, keyed by
 * region with tz_id values, plus a correction schema on region_tz_corr. Unlike the postcode and
 * phone schemas it has no prefix data: prefixes() and getPrefixDbId() throw IllegalStateException.
 * The correction schema does not override them, so SearchSchemaWrapper forwards those calls here
 * and they throw from it as well. The correction schema also takes hasMeta() false and
 * isDirectComparision() true from this schema.
 */
package com.syratec.cc.geo.search.impl;

import com.syratec.cc.geo.search.interfaces.SearchSchema;

import java.util.List;

public class RegionTzSchema implements SearchSchema {
    private final SearchSchema corrSearchSchema;
    private final boolean isUnicodeAllowed;

    public RegionTzSchema(final boolean isUnicodeAllowed) {
        this.isUnicodeAllowed = isUnicodeAllowed;
        corrSearchSchema = new SearchSchemaWrapper(this) {

            @Override
            public String table() {
                return "region_tz_corr";
            }

            // Only the correction table changes its key column for Latin-1; the main schema
            // changes the table name instead.
            @Override
            public String tableKey() {
                if (isUnicodeAllowed) {
                    return "region";
                } else return "region_latin1";
            }

            @Override
            public String tableValue() {
                return "tz_id";
            }

            @Override
            public boolean isCorrTableAvailable() {
                return false;
            }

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

    @Override
    public String table() {
        if (isUnicodeAllowed) {
            return "region_tz";
        } else return "region_tz_latin1";
    }

    @Override
    public String tableKey() {
        return "region";
    }

    @Override
    public String tableValue() {
        return "tz_id";
    }

    /**
     * Throws for every length, so code given this schema has to avoid prefix lookups, and the same
     * holds for its correction schema.
     */
    @Override
    public int getPrefixDbId(final int length) {
        throw new IllegalStateException("getPrefixDbId() is illegal for RegionTz");
    }

    @Override
    public List<Integer> prefixes() {
        throw new IllegalStateException("prefixes() is illegal for RegionTz");
    }

    @Override
    public String metaTable() {
        return "tz_search_metadata";
    }

    /**
     * False here, while the other schemas return true, even though metaTable() still names
     * tz_search_metadata.
     */
    @Override
    public boolean hasMeta() {
        return false;
    }

    @Override
    public boolean isCorrTableAvailable() {
        return true;
    }

    @Override
    public boolean isDirectComparision() {
        return true;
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
