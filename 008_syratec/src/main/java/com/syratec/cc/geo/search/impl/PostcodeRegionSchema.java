/*
 * Describes postcode-to-region lookups: the main table is postcode_region or its Latin-1 variant,
 * keyed by postcode with region values, and its prefix lengths and ids come from
 * RegionSearchMetadata. The constructor also builds a correction schema on postcode_region_corr
 * that overrides the table, columns and prefix data. For metaTable(), hasMeta() and
 * isDirectComparision() it falls back to this schema through SearchSchemaWrapper. The correction
 * schema has no correction table and no version of its own.
 */
package com.syratec.cc.geo.search.impl;

import com.syratec.cc.geo.search.interfaces.RegionSearchMetadata;
import com.syratec.cc.geo.search.interfaces.SearchSchema;

import java.util.List;

public class PostcodeRegionSchema implements SearchSchema {
    private final SearchSchema corrSearchSchema;
    private final boolean isUnicodeAllowed;

    public PostcodeRegionSchema(final boolean isUnicodeAllowed) {
        this.isUnicodeAllowed = isUnicodeAllowed;
        corrSearchSchema = new SearchSchemaWrapper(this) {

            // The correction schema takes its prefix lengths and ids from the corr entries in
            // RegionSearchMetadata, kept apart from those of the main table.
            @Override
            public List<Integer> prefixes() {
                return RegionSearchMetadata.corrPostcodePrefixes;
            }

            @Override
            public int getPrefixDbId(final int length) {
                return RegionSearchMetadata.getPrefixDbId(RegionSearchMetadata.corrPostcode, length);
            }

            @Override
            public String table() {
                return "postcode_region_corr";
            }

            // Here the Latin-1 setting changes the column names, for both key and value, while the
            // main schema changes the table name and keeps the postcode and region columns.
            @Override
            public String tableKey() {
                if (isUnicodeAllowed) {
                    return "postcode";
                } else return "postcode_latin1";
            }

            @Override
            public String tableValue() {
                if (isUnicodeAllowed) {
                    return "region";
                } else return "region_latin1";
            }

            @Override
            public boolean isCorrTableAvailable() {
                return false;
            }

            // Throws rather than returning null, so any caller that skips the
            // isCorrTableAvailable() check fails at once.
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
     * With isUnicodeAllowed false the table is postcode_region_latin1, and the key and value
     * columns stay the same.
     */
    @Override
    public String table() {
        if (isUnicodeAllowed) {
            return "postcode_region";
        } else return "postcode_region_latin1";
    }

    @Override
    public String tableKey() {
        return "postcode";
    }

    @Override
    public String tableValue() {
        return "region";
    }

    /**
     * Passes the length to RegionSearchMetadata together with its postcode prefix table and
     * returns the id it yields.
     */
    @Override
    public int getPrefixDbId(final int length) {
        return RegionSearchMetadata.getPrefixDbId(RegionSearchMetadata.postcode, length);
    }

    @Override
    public List<Integer> prefixes() {
        return RegionSearchMetadata.postcodePrefixes;
    }

    @Override
    public String metaTable() {
        return "region_search_metadata";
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
