package com.syratec.cc.geo.sql;

import com.syratec.cc.geo.GeoTableNames;
import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.inf.SqlUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Set;

/**
 * Builds the SQL fragments that look a key up in the geo search tables (time zone and region by
 * phone prefix, postcode or region), the same way the dialing queries of the campaigns do.
 * <p>
 * A lookup by one field tries the correction table of the schema first, then every prefix length
 * of the schema in the order of {@link SearchSchema#prefixes()} (longest first), so the first
 * match wins. Each tried table or prefix length is one fragment followed by the delimiter.
 * <ul>
 * <li>In a coalesce sequence each fragment is {@code IF(<guard>, (SELECT value ...), NULL)}
 * followed by a comma, so the fragments are the arguments of a COALESCE that the caller opens and
 * closes with a last value. The guard checks the length of the key and, unless the meta data are
 * cached, that the dataset holds prefixes of that length.</li>
 * <li>Otherwise each fragment is {@code (SELECT <args> FROM table WHERE ...)}; the columns are
 * given by the atomic select function, and the fragments are joined with the delimiter (for
 * instance {@code UNION ALL}). Every table and prefix length gets a fragment, in a fixed order,
 * so callers can count them.</li>
 * </ul>
 * The dataset version is either fixed or found for a domain and its provider by the join of
 * {@link #buildGeoDatasetVersionJoin()}. Key values are only put into the SQL as quoted literals
 * through {@link #buildLookupKey(StringBuilder, String, String)}.
 */
public final class GeoReaderUtils {

    /** Alias of the derived table that holds the dataset version of the domain. */
    private static final String VERSION_TABLE_ALIAS = "geoDataset";
    private static final String VERSION_COLUMN = "version";
    /**
     * Only meta tables with this name can be answered from the cache; see isMetaCached.
     */
    private static final String TZ_META_TABLE = "tz_search_metadata";
    /**
     * Alias of the looked-up table. appendValue and appendFromWhere must use the same alias.
     */
    private static final String LOOKUP_TABLE_ALIAS = "_t";
    private static final String TZ_DEF_ALIAS = "tzDef";

    private final boolean coalesceSequence;
    private final boolean gmtOffsetSearch;
    private final Long geoDatasetVersion;
    private final Long domainId;
    private final Long providerId;
    private final Map<Long, Set<Integer>> cachedMeta;
    private final Function<SearchSchema, String> atomicSelectArgsFunc;
    private final String delimiter;

    private GeoReaderUtils(Builder builder) {
        this.coalesceSequence = builder.coalesceSequence;
        this.gmtOffsetSearch = builder.gmtOffsetSearch;
        this.geoDatasetVersion = builder.geoDatasetVersion;
        this.domainId = builder.domainId;
        this.providerId = builder.providerId;
        this.cachedMeta = builder.cachedMeta;
        this.atomicSelectArgsFunc = builder.atomicSelectArgsFunc;
        // The comma default fits a coalesce sequence, where each fragment is followed by the next
        // argument.
        this.delimiter = builder.delimiter != null ? builder.delimiter : ",";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean coalesceSequence;
        private boolean gmtOffsetSearch;
        private Long geoDatasetVersion;
        private Long domainId;
        private Long providerId;
        private Map<Long, Set<Integer>> cachedMeta;
        private Function<SearchSchema, String> atomicSelectArgsFunc;
        private String delimiter;

        private Builder() {
        }

        /** Fragments become arguments of a COALESCE, each ending with a comma. */
        public Builder forCoalesceSequence() {
            this.coalesceSequence = true;
            return this;
        }

        /** The lookups give the GMT offset (in ms) of the found time zone instead of its id. */
        public Builder forGmtOffsetSearch() {
            this.gmtOffsetSearch = true;
            return this;
        }

        /** The lookups read this dataset version. */
        public Builder geoDatasetVersion(long version) {
            this.geoDatasetVersion = version;
            return this;
        }

        /**
         * The lookups read the dataset version of the domain, else that of the provider, else the
         * default dataset; the version comes from {@link GeoReaderUtils#buildGeoDatasetVersionJoin()}.
         */
        public Builder searchGeoVersion(long domainId, long providerId) {
            this.domainId = domainId;
            this.providerId = providerId;
            return this;
        }

        /**
         * Prefix types of the time zone search meta data per dataset version, read beforehand;
         * prefix lengths the dataset does not hold then find nothing without a meta query. Null means not
         * cached. Only used with a fixed dataset version.
         */
        public Builder cachedMeta(Map<Long, Set<Integer>> cachedMeta) {
            this.cachedMeta = cachedMeta;
            return this;
        }

        /** The select list of every lookup fragment outside a coalesce sequence. */
        public Builder atomicSelectArgsFunc(Function<SearchSchema, String> atomicSelectArgsFunc) {
            this.atomicSelectArgsFunc = atomicSelectArgsFunc;
            return this;
        }

        /** What follows each fragment; a comma unless set. */
        public Builder delimiter(String delimiter) {
            this.delimiter = delimiter;
            return this;
        }

        public GeoReaderUtils build() {
            // Exactly one of a fixed version and a searched version is set. versionExpression uses
            // the join's alias only when no version is fixed.
            Preconditions.checkState(geoDatasetVersion != null || domainId != null,
                    "Either a dataset version or a domain to search the version for is needed");
            Preconditions.checkState(geoDatasetVersion == null || domainId == null,
                    "A fixed dataset version and a searched one exclude each other");
            // Each COALESCE argument must yield a single value, so a custom select list is only
            // allowed outside a sequence.
            Preconditions.checkState(!coalesceSequence || atomicSelectArgsFunc == null,
                    "A coalesce sequence selects the value only");
            return new GeoReaderUtils(this);
        }
    }

    /**
     * Writes one key column of a lookup row: the value as a quoted SQL literal (NULL for null)
     * followed by its alias, e.g. {@code '+12125551234' as n0}.
     */
    public static void buildLookupKey(StringBuilder query, String value, String alias) {
        query.append(SqlUtil.quoteSQLString(value)).append(" as ").append(alias);
    }

    /**
     * The join that adds the dataset version column to the lookup rows when the version is
     * searched for a domain: the dataset of the domain, else that of the provider, else the default
     * dataset. Empty when the version is fixed.
     */
    public String buildGeoDatasetVersionJoin() {
        // A fixed version needs no join; versionExpression writes the number itself.
        if (domainId == null) {
            return "";
        }
        StringBuilder join = new StringBuilder();
        // COALESCE takes the first non-null value: the domain's dataset, then the provider's, then
        // the default with the lowest id, then UNDEFINED_VERSION. The derived table therefore
        // always has exactly one row, and the join never drops lookup rows. searchGeoVersion sets
        // providerId together with domainId.
        join.append(" JOIN (SELECT COALESCE(")
                .append("(SELECT geo_dataset_fk FROM domain WHERE id=").append(domainId.longValue()).append("), ")
                .append("(SELECT geo_dataset_fk FROM provider WHERE id=").append(providerId.longValue()).append("), ")
                .append("(SELECT id FROM ").append(GeoTableNames.GEO_DATASET_TABLE_NAME)
                .append(" WHERE is_default=1 ORDER BY id LIMIT 1), ")
                .append(SearchSchema.UNDEFINED_VERSION).append(") AS ").append(VERSION_COLUMN).append(") ")
                .append(VERSION_TABLE_ALIAS).append(" ");
        return join.toString();
    }

    /**
     * Looks a data field (postcode, region) up; keys shorter than a prefix length skip that
     * length.
     */
    public void buildLookupByOneField(StringBuilder query, String fieldAlias, SearchSchema schema) {
        buildLookupByOneField(query, fieldAlias, schema, true);
    }

    /**
     * Looks the field (an alias or a quoted literal) up in the correction table of the schema and
     * then in the schema itself.
     *
     * @param checkLength whether keys shorter than a prefix length skip that length
     */
    public void buildLookupByOneField(StringBuilder query, String field, SearchSchema schema, boolean checkLength) {
        // Corrections come first, so their match wins over that of the regular tables.
        if (schema.isCorrTableAvailable()) {
            buildLookupByOneField(query, field, schema.corrSearchSchema(), checkLength);
        }
        if (schema.isDirectComparision()) {
            // -1 means no prefix: the whole field is compared, and no length check is made.
            buildAtomicLookup(query, field, schema, -1, checkLength);
        } else {
            for (Integer prefixLength : schema.prefixes()) {
                // In a coalesce sequence, lengths the cached meta data lack are left out entirely.
                // Outside a sequence they still get a fragment ending in AND 0, so the number of
                // fragments stays fixed.
                if (coalesceSequence && isMetaCached(schema) && !isPrefixInCachedMeta(schema, prefixLength)) {
                    continue;
                }
                buildAtomicLookup(query, field, schema, prefixLength, checkLength);
            }
        }
    }

    /**
     * Looks a phone number up: NANP numbers (or +1 numbers for E.164 domains) in the NPA-NXX
     * schema, the others in the international schema; without an international schema they find
     * nothing. Only in a coalesce sequence; writes one argument followed by a comma.
     */
    public void buildLookupByPhoneStatment(StringBuilder query, String numberAlias, boolean isE164PhoneNumber,
                                           SearchSchema npaNxxSchema, SearchSchema intSchema) {
        Preconditions.checkState(coalesceSequence, "A phone lookup is only built as a coalesce sequence");
        // For E.164 domains a number goes to the NPA-NXX schema only if it starts with +1.
        // Otherwise any number without the 011 prefix goes there, so "01144..." goes to the
        // international schema.
        query.append(" IF(").append(numberAlias);
        if (isE164PhoneNumber) {
            query.append(" LIKE '+1%'");
        } else {
            query.append(" NOT LIKE '011%'");
        }
        query.append(", COALESCE(");
        // No length guard here. LEFT of a shorter number yields the whole number, which then must
        // equal the key.
        buildLookupByOneField(query, numberAlias, npaNxxSchema, false);
        // The closing NULL ends the inner COALESCE, whose arguments each end in a delimiter.
        query.append(" NULL), ");
        if (intSchema != null) {
            query.append("COALESCE(");
            buildLookupByOneField(query, numberAlias, intSchema, false);
            query.append(" NULL)");
        } else {
            query.append("NULL");
        }
        // The outer IF is itself a coalesce argument, so it is followed by the delimiter too.
        query.append(")").append(delimiter);
    }

    private void buildAtomicLookup(StringBuilder query, String field, SearchSchema schema, int prefixLength,
                                   boolean checkLength) {
        if (coalesceSequence) {
            query.append(" IF(");
            // A key that is too short gives NULL without running the subquery: with prefix length
            // 6, the key "2125" is skipped.
            if (checkLength && prefixLength > 0) {
                query.append("CHAR_LENGTH(").append(field).append(") >= ").append(prefixLength);
            } else {
                query.append("1");
            }
            // Without cached meta data, SQL checks whether the dataset holds this prefix length.
            if (schema.hasMeta() && !isMetaCached(schema)) {
                query.append(" AND ");
                appendMetaExists(query, schema, prefixLength);
            }
            query.append(", (SELECT ");
            appendValue(query, schema);
            appendFromWhere(query, field, schema, prefixLength);
            query.append("), NULL)");
        } else {
            query.append("(SELECT ");
            if (atomicSelectArgsFunc != null) {
                query.append(atomicSelectArgsFunc.apply(schema));
            } else {
                appendValue(query, schema);
            }
            appendFromWhere(query, field, schema, prefixLength);
            // Outside a sequence the length check is a WHERE condition, so a short key gives no
            // row.
            if (checkLength && prefixLength > 0) {
                query.append(" AND CHAR_LENGTH(").append(field).append(") >= ").append(prefixLength);
            }
            if (schema.hasMeta() && !isMetaCached(schema)) {
                query.append(" AND ");
                appendMetaExists(query, schema, prefixLength);
            } else if (prefixLength > 0 && isMetaCached(schema) && !isPrefixInCachedMeta(schema, prefixLength)) {
                query.append(" AND 0");
            }
            query.append(")");
        }
        query.append(delimiter);
    }

    private void appendValue(StringBuilder query, SearchSchema schema) {
        // The GMT offset comes from the time zone definition that appendFromWhere joins in. Both
        // depend on gmtOffsetSearch.
        if (gmtOffsetSearch) {
            query.append(TZ_DEF_ALIAS).append(".gmt_offset");
        } else {
            query.append(LOOKUP_TABLE_ALIAS).append(".").append(schema.tableValue());
        }
    }

    private void appendFromWhere(StringBuilder query, String field, SearchSchema schema, int prefixLength) {
        query.append(" FROM ").append(schema.table()).append(" ").append(LOOKUP_TABLE_ALIAS);
        if (gmtOffsetSearch) {
            query.append(" INNER JOIN ").append(GeoTableNames.OLSON_TZ_DEF_TABLE_NAME).append(" ").append(TZ_DEF_ALIAS)
                    .append(" ON ").append(TZ_DEF_ALIAS).append(".id = ").append(LOOKUP_TABLE_ALIAS).append(".")
                    .append(schema.tableValue());
        }
        query.append(" WHERE ");
        // Versioned tables must match the dataset version, whether it is fixed or comes from the
        // join.
        if (schema.hasVersion()) {
            query.append(LOOKUP_TABLE_ALIAS).append(".version=").append(versionExpression()).append(" AND ");
        }
        // A prefix lookup compares the first prefixLength characters: with 3, the key "2125551234"
        // is compared as "212".
        if (schema.isDirectComparision() || prefixLength <= 0) {
            query.append(field).append(" = ").append(LOOKUP_TABLE_ALIAS).append(".").append(schema.tableKey());
        } else {
            query.append("LEFT(").append(field).append(", ").append(prefixLength).append(") = ")
                    .append(LOOKUP_TABLE_ALIAS).append(".").append(schema.tableKey());
        }
    }

    private void appendMetaExists(StringBuilder query, SearchSchema schema, int prefixLength) {
        query.append("EXISTS (SELECT prefix_type FROM ").append(schema.metaTable()).append(" WHERE version=");
        if (schema.hasVersion()) {
            query.append(versionExpression());
        } else {
            // Schemas without versions are looked up in the meta table under UNDEFINED_VERSION.
            query.append(SearchSchema.UNDEFINED_VERSION);
        }
        // The meta table is queried by the schema's prefix type id, not by the length itself.
        query.append(" AND prefix_type = ").append(schema.getPrefixDbId(prefixLength)).append(")");
    }

    private String versionExpression() {
        if (geoDatasetVersion != null) {
            return String.valueOf(geoDatasetVersion.longValue());
        }
        return VERSION_TABLE_ALIAS + "." + VERSION_COLUMN;
    }

    /**
     * The cached meta data hold the time zone search meta data of a fixed version; other schemas
     * and searched versions check the meta table in SQL.
     */
    private boolean isMetaCached(SearchSchema schema) {
        // An empty map counts as not cached, so the SQL meta checks still run.
        return schema.hasMeta() && geoDatasetVersion != null && cachedMeta != null && !cachedMeta.isEmpty()
                && TZ_META_TABLE.equals(schema.metaTable());
    }

    private boolean isPrefixInCachedMeta(SearchSchema schema, int prefixLength) {
        // Only called after isMetaCached returned true, so geoDatasetVersion is set here. A
        // version missing from the map holds no prefix length.
        long version = schema.hasVersion() ? geoDatasetVersion.longValue() : SearchSchema.UNDEFINED_VERSION;
        Set<Integer> prefixTypes = cachedMeta.get(version);
        return prefixTypes != null && prefixTypes.contains(schema.getPrefixDbId(prefixLength));
    }
}
