/*
 * Tells the search code where phone-prefix time-zone lookups live: the table, the key and value
 * columns, the prefix lengths to try, and a database id for each prefix length. All of these are
 * picked from two constructor flags, E.164 versus NANP numbering and Unicode versus Latin-1. The
 * constructor also builds a correction schema on phone_npanxx_tz_corr, which overrides the lookup
 * details and, through SearchSchemaWrapper, takes metaTable(), hasMeta() and isDirectComparision()
 * from this schema. The correction schema reports no correction table and no version of its own,
 * so following corrSearchSchema() ends after one step.
 */
package com.syratec.cc.geo.search.impl;

import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.geo.search.interfaces.TzSearchMetadata;

import java.util.List;

public class PhoneNpanxxTzSchema implements SearchSchema {
    private final SearchSchema corrSearchSchema;
    private final boolean isUnicodeAllowed;
    private final boolean isE164NumberFormat;

    public PhoneNpanxxTzSchema(final boolean isE164NumberFormat, final boolean isUnicodeAllowed) {
        this.isE164NumberFormat = isE164NumberFormat;
        this.isUnicodeAllowed = isUnicodeAllowed;
        // The anonymous subclass reads the constructor parameters, which shadow the fields of the
        // same name; both hold the same values, so the two schemas always agree on the flags.
        corrSearchSchema = new SearchSchemaWrapper(this) {

            @Override
            public List<Integer> prefixes() {
                if (isE164NumberFormat) {
                    return TzSearchMetadata.corrNpanxxE164Prefixes;
                } else {
                    return TzSearchMetadata.corrNpanxxNanpPrefixes;
                }
            }

            @Override
            public int getPrefixDbId(final int length) {
                if (isE164NumberFormat) {
                    return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.corrNpanxxE164, length);
                } else {
                    return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.corrNpanxxNanp, length);
                }
            }

            @Override
            public String table() {
                return "phone_npanxx_tz_corr";
            }

            // The main schema always keys on prefix, but the correction table has a key column for
            // each flag pair; for example, Unicode with NANP gives prefix_nanp and Latin-1 with
            // E.164 gives prefix_latin1.
            @Override
            public String tableKey() {
                if(isUnicodeAllowed) {
                    if(isE164NumberFormat) {
                        return "prefix";
                    } else return "prefix_nanp";
                } else if(isE164NumberFormat) {
                    return "prefix_latin1";
                } else return "prefix_nanp_latin1";
            }

            @Override
            public String tableValue() {
                return "tz_id";
            }

            // Together with the throwing corrSearchSchema() below, this keeps callers from asking
            // the correction schema for a correction table of its own.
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
        // There is one table for each flag pair; for example, isUnicodeAllowed=false with
        // isE164NumberFormat=true selects phone_npanxx_e164_tz_latin1.
        if(isUnicodeAllowed) {
            if(isE164NumberFormat) {
                return "phone_npanxx_e164_tz";
            } else return "phone_npanxx_nanp_tz";
        } else if(isE164NumberFormat) {
            return "phone_npanxx_e164_tz_latin1";
        } else return "phone_npanxx_nanp_tz_latin1";
    }

    @Override
    public String tableKey() {
        return "prefix";
    }

    @Override
    public String tableValue() {
        return "tz_id";
    }

    /**
     * Passes the length to TzSearchMetadata together with the E.164 or NANP prefix table to get
     * its id; the correction schema does the same with the corr tables.
     */
    @Override
    public int getPrefixDbId(final int length) {
        if(isE164NumberFormat) {
            return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.npanxxE164, length);
        } else {
            return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.npanxxNanp, length);
        }
    }

    @Override
    public List<Integer> prefixes() {
        if(isE164NumberFormat) {
            return TzSearchMetadata.npanxxE164Prefixes;
        } else return TzSearchMetadata.npanxxNanpPrefixes;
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
    public boolean hasVersion() {
        return true;
    }

    @Override
    public SearchSchema corrSearchSchema() {
        return corrSearchSchema;
    }
}
