/*
 * Looks up time zone names for batches of keyed records by building one SQL query over the geo
 * tables, where each record can carry a region, a postcode and up to MAX_NUMBERS phone numbers.
 * Callers fill a LookupKeys for each record, group the keys by id in a LookupParams together with
 * the WantedResult kinds they need, and pass that to lookupTimeZone. Records with nothing to
 * search get null results at once. The rest become rows of an inline UNION ALL table, and each
 * wanted result becomes a scalar subquery over that table. Result columns are named by
 * WantedResult aliases, which a static registry maps back to their WantedResult when LookupResults
 * rows are filled.
 */
package com.syratec.cc.geo.sql;

import com.syratec.cc.campaign.inf.LimitViolationException;
import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.geo.search.interfaces.SearchSchemaProvider;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.inf.interfaces.InfException;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableMap;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

public class GeoTimeZoneReader {
    /**
     * Largest number of keyed records one lookupTimeZone call accepts; larger batches are rejected
     * before any query is built.
     */
    public static final int LOOKUP_LIMIT = 10000;
    /**
     * Bounds the number indices a LookupKeys may use, and the n0 to n9 columns every inline row
     * carries whether they are filled or not.
     */
    public static final int MAX_NUMBERS = 10;

    private final Logger log;
    /**
     * Supplies a connection for each lookup; lookupTimeZone closes it with try-with-resources when
     * the call ends.
     */
    private final Supplier<Connection> connectionProvider;

    private final boolean isE164PhoneNumber;
    private final boolean isUtf8;

    /**
     * Search schemas are created once in the constructor and reused by every generated fragment;
     * the two phone schemas are always passed together to each phone lookup.
     */
    private final SearchSchema phoneNpanxxSearch;
    private final SearchSchema phoneIntSearch;
    private final SearchSchema regionSearch;
    private final SearchSchema postcodeSearch;

    /**
     * SQL join text, computed once from the domain and provider ids and appended after the inline
     * key table of every query.
     */
    private final String geoDatasetVersionJoin;
    private final GeoReaderUtils geoSqlUtils;

    /**
     * Column aliases of the inline key table. The lookup fragments refer to the same names, so
     * changing one side alone breaks the query. Numbers get their index appended, as n0 to n9.
     */
    private static final String REGION_FIELD_ALIAS = "r";
    private static final String POSTCODE_FIELD_ALIAS = "p";
    private static final String NUMBER_FIELD_ALIAS = "n";

    /**
     * Names one result column a caller wants. Each instance is a shared singleton, so identity
     * comparison and set membership work across calls.
     */
    public static final class WantedResult {
        public static enum Type {
            /**
             * Bases are 100 apart and offsets stay below MAX_NUMBERS, so global indices never
             * collide; for example, dialing number 3 gets 403.
             */
            REGION_TZ(100), POSTCODE_TZ(200), NUMBER_TZ(300), DIALING_NUMBER_TZ(400);

            private final int base;

            private Type(int base) {
                this.base = base;
            }
        }

        /**
         * Maps each generated alias, such as f303, back to its WantedResult so parseResult can
         * read columns by name. It is declared before the singletons below because their
         * constructors register into it during class initialization and would find it null
         * otherwise.
         */
        private static final Map<String, WantedResult> dbAliasesToWantedResults = new HashMap<>();

        private static final WantedResult region = new WantedResult(Type.REGION_TZ);
        private static final WantedResult postcode = new WantedResult(Type.POSTCODE_TZ);
        /**
         * Slot i holds the result for number index i, filled by the static block below.
         */
        private static final WantedResult numbers[] = new WantedResult[MAX_NUMBERS];
        private static final WantedResult dialingNumbers[] = new WantedResult[MAX_NUMBERS];

        static {
            for (int i = 0; i < MAX_NUMBERS; i++) {
                numbers[i] = new WantedResult(Type.NUMBER_TZ, i);
                dialingNumbers[i] = new WantedResult(Type.DIALING_NUMBER_TZ, i);
            }
        }

        public static WantedResult regionTz() {
            return region;
        }

        public static WantedResult postcodeTz() {
            return postcode;
        }

        /**
         * Rejects indices outside 0 to MAX_NUMBERS minus 1 with IllegalArgumentException, so only
         * the preallocated singletons are ever handed out.
         */
        public static WantedResult numberTz(int numberIndx) {
            Preconditions.checkArgument(numberIndx >= 0);
            Preconditions.checkArgument(numberIndx < MAX_NUMBERS);
            return numbers[numberIndx];
        }

        public static WantedResult dialingNumberTz(int numberIndx) {
            Preconditions.checkArgument(numberIndx >= 0);
            Preconditions.checkArgument(numberIndx < MAX_NUMBERS);
            return dialingNumbers[numberIndx];
        }

        /**
         * Recovers the offset within the type; for example, 303 minus 300 gives number index 3.
         * Region and postcode always give 0.
         */
        public static int getIndex(WantedResult criterion) {
            return criterion.globalIndex - criterion.type.base;
        }

        private WantedResult(Type type) {
            this(type, 0);

        }

        private final Type type;
        private final int globalIndex;
        private final String dbAlias;

        /**
         * Builds the alias from the global index, so NUMBER_TZ with offset 3 becomes f303, and
         * registers it. A duplicate alias would throw VerifyException while the class initializes.
         */
        private WantedResult(Type type, int offset) {
            this.type = type;
            this.globalIndex = type.base + offset;
            this.dbAlias = "f" + this.globalIndex;

            Verify.verify(!dbAliasesToWantedResults.containsKey(dbAlias));
            dbAliasesToWantedResults.put(dbAlias, this);
        }

        public int getIndex() {
            return globalIndex - type.base;
        }

        private String getDbAlias() {
            return dbAlias;
        }

        public Type getType() {
            return type;
        }
    }

    public static final class LookupParams {
        /**
         * Keyed by record ids the caller chooses. The builder's TreeMap keeps them in ascending id
         * order, which is the order rows appear in the generated UNION ALL.
         */
        private final Map<Long, LookupKeys> keysMap;
        /**
         * Insertion order from the builder's LinkedHashSet decides the order of the result columns
         * after id.
         */
        private final Set<WantedResult> resultTypes;
        private final TimeZoneAssignment mode;

        public static final class Builder {
            private Map<Long, LookupKeys> keysMap = new TreeMap<>();
            private Set<WantedResult> resultTypes = new LinkedHashSet<>();
            private TimeZoneAssignment mode;

            public Builder add(long id, LookupKeys keys) {
                keysMap.put(id, keys);
                return this;
            }

            public Builder addAll(Map<Long, LookupKeys> keysMap) {
                this.keysMap.putAll(keysMap);
                return this;
            }

            public Builder searchingFor(WantedResult type) {
                resultTypes.add(type);
                return this;
            }

            public Builder timeZoneAssignment(TimeZoneAssignment mode) {
                this.mode = mode;
                return this;
            }

            /**
             * Hands its collections to LookupParams and then drops them, so each builder produces
             * one LookupParams.
             */
            public LookupParams build() {
                LookupParams lookupParams = new LookupParams(keysMap, resultTypes, mode);
                keysMap = null;
                resultTypes = null;
                return lookupParams;
            }
        }

        private LookupParams(Map<Long, LookupKeys> keysMap, Set<WantedResult> resultTypes, TimeZoneAssignment mode) {

            // Collects the number indices that the wanted results refer to, so every key can be
            // checked to provide a number at each of them.
            TIntHashSet set = new TIntHashSet();
            for (WantedResult recourceType : resultTypes) {
                if (recourceType.type == WantedResult.Type.DIALING_NUMBER_TZ
                        || recourceType.type == WantedResult.Type.NUMBER_TZ) {
                    set.add(recourceType.getIndex());
                    if (recourceType.type == WantedResult.Type.DIALING_NUMBER_TZ) {
                        // Dialing lookups take their search order from the mode, so a mode is
                        // required as soon as one dialing result is wanted.
                        Preconditions.checkArgument(mode != null,
                                "TimeZoneAssignment should be provided for DIALING_NUMBER_TZ searching");
                    }
                }
            }
            this.resultTypes = Collections.unmodifiableSet(resultTypes);
            this.keysMap = Collections.unmodifiableMap(keysMap);
            this.mode = mode;

            // Every key must hold the same count of numbers. The first key sets the count and
            // later keys are compared with it, so keys with 2 and 3 numbers fail.
            int numbersPower = -1;
            for (Map.Entry<Long, LookupKeys> entry : this.keysMap.entrySet()) {
                LookupKeys searchKeys = entry.getValue();

                if (numbersPower == -1) {
                    numbersPower = searchKeys.numbers.size();
                } else {
                    Preconditions.checkArgument(numbersPower == searchKeys.numbers.size(),
                            "All search keys must have equal power (amounts) of numbers");
                }
                // Each key must define every wanted number index, even as null; for example,
                // wanting numberTz(1) with a key that only set index 0 fails.
                Preconditions.checkArgument(searchKeys.numbers.keySet().containsAll(set));
            }

        }

        public static Builder builder() {
            return new Builder();
        }
    }

    public static final class LookupKeys {
        private final String postcode;
        private final String region;
        private final TIntObjectMap<String> numbers;

        public static final class Builder {

            private String postcode;
            private String region;
            private TIntObjectMap<String> numbers = new TIntObjectHashMap<>();

            public Builder postcode(String zip) {
                this.postcode = zip;
                return this;
            }

            public Builder region(String state) {
                this.region = state;
                return this;
            }

            public Builder number(int index, String number) {
                this.numbers.put(index, number);
                return this;
            }

            /**
             * Assigns positions by argument order starting at 0, so numbers("a", "b") fills
             * indices 0 and 1.
             */
            public Builder numbers(String... numbers) {
                for (int i = 0; i < numbers.length; i++) {
                    this.numbers.put(i, numbers[i]);
                }
                return this;
            }

            public LookupKeys build() {
                return new LookupKeys(region, postcode, numbers);
            }
        }

        private LookupKeys(String state, String zip, TIntObjectMap<String> numbers) {
            this.region = state;
            this.postcode = zip;
            // Copies the builder's map, so later builder calls do not change this key.
            this.numbers = new TIntObjectHashMap<>(numbers);

            int[] indices = numbers.keys();

            // Starting at -1 lets a key with no numbers pass the range check.
            int maxIndex = -1;

            for (int i = 0; i < indices.length; i++) {
                maxIndex = Math.max(maxIndex, indices[i]);
            }

            // Index checks happen here rather than in the builder, so an index of MAX_NUMBERS or
            // more fails only at build time.
            Preconditions.checkArgument(maxIndex < MAX_NUMBERS);
            Preconditions.checkArgument(this.numbers.size() <= MAX_NUMBERS);
        }

        public static Builder builder() {
            return new Builder();
        }
    }

    public static final class LookupResults {
        private final Map<Long, Map<WantedResult, String>> timeZoneIds;

        /**
         * Rows are kept in ascending id order. lookupTimeZone reads this map directly to see which
         * ids already have rows.
         */
        private static final class Builder {
            private final Map<Long, Map<WantedResult, String>> timeZoneIds = new TreeMap<>();

            private Map<WantedResult, String> currentRow;

            /**
             * Starts a row for one id. Each id may appear once; a second row for the same id
             * throws VerifyException.
             */
            public Builder nextRow(long key) {
                Verify.verify(!timeZoneIds.containsKey(key));
                currentRow = new LinkedHashMap<>();
                timeZoneIds.put(key, currentRow);
                return this;
            }

            /**
             * Writes into the row opened by the latest nextRow, so nextRow must be called first.
             */
            public Builder addResult(WantedResult type, String timeZoneId) {
                currentRow.put(type, timeZoneId);
                return this;
            }

            public LookupResults build() {
                return new LookupResults(timeZoneIds);
            }

        }

        private static Builder builder() {
            return new Builder();
        }

        private LookupResults(Map<Long, Map<WantedResult, String>> timeZoneIds) {
            this.timeZoneIds = Collections.unmodifiableMap(timeZoneIds);
        }

        public Map<Long, Map<WantedResult, String>> getResults() {
            return timeZoneIds;
        }
    }

    /**
     * The partition id only labels the logger; the domain and provider ids select the dataset
     * version join used by every query.
     */
    public GeoTimeZoneReader(long partitionId, Supplier<Connection> connectionProvider, boolean isE164PhoneNumber,
            boolean isUtf8, long domainId, long providerId) {
        this.log = Logger.getLogger(GeoTimeZoneReader.class, String.valueOf(partitionId));
        this.connectionProvider = connectionProvider;
        this.isE164PhoneNumber = isE164PhoneNumber;
        this.isUtf8 = isUtf8;
        this.geoSqlUtils = GeoReaderUtils.builder().forCoalesceSequence().searchGeoVersion(domainId, providerId).build();
        this.geoDatasetVersionJoin = this.geoSqlUtils.buildGeoDatasetVersionJoin();

        this.phoneNpanxxSearch = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX,
                this.isE164PhoneNumber, this.isUtf8);
        this.phoneIntSearch = SearchSchemaProvider
                .createTzSearchSchema(SearchSchemaProvider.Type.PHONE_INT, this.isE164PhoneNumber, this.isUtf8);

        this.regionSearch = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.REGION,
                this.isE164PhoneNumber, this.isUtf8);
        this.postcodeSearch = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.POSTCODE,
                this.isE164PhoneNumber, this.isUtf8);
    }

    /**
     * Emits IF(n<i> IS NOT NULL, COALESCE(..., NULL), NULL) followed by a comma, which makes the
     * whole expression one argument of the outer COALESCE that buildQueryForResultType closes with
     * NULL. An empty number slot yields NULL even when the region or postcode could match.
     */
    private void buildLookupDialingTimezoneStatment(StringBuilder query, String numberAlias, TimeZoneAssignment mode) {
        query.append("IF(").append(numberAlias).append(" IS NOT NULL, ").append("COALESCE(");

        switch (mode) {
        case PHONE_NUMBER:
            geoSqlUtils.buildLookupByPhoneStatment(query, numberAlias, isE164PhoneNumber, phoneNpanxxSearch,
                    phoneIntSearch);
            break;
        // The region or postcode lookup comes first inside the COALESCE, so its match wins and the
        // phone number is tried only when it finds nothing.
        case REGION_THEN_PHONE_NUMBER:
            geoSqlUtils.buildLookupByOneField(query, REGION_FIELD_ALIAS, regionSearch);
            geoSqlUtils.buildLookupByPhoneStatment(query, numberAlias, isE164PhoneNumber, phoneNpanxxSearch,
                    phoneIntSearch);
            break;
        case POSTCODE_THEN_PHONE_NUMBER:
            geoSqlUtils.buildLookupByOneField(query, POSTCODE_FIELD_ALIAS, postcodeSearch);
            geoSqlUtils.buildLookupByPhoneStatment(query, numberAlias, isE164PhoneNumber, phoneNpanxxSearch,
                    phoneIntSearch);
            break;
        default:
            // An unhandled mode throws VerifyException instead of producing a query with an empty
            // COALESCE.
            Verify.verify(false, "Illegal TimeZoneAssignment mode: " + mode);
            break;
        }

        query.append(" NULL), NULL),");

    }

    /**
     * Writes the key columns of one UNION ALL row: n<index> for each index below MAX_NUMBERS, in
     * ascending order and NULL where the key has no number, then p and r. Column names must match
     * the aliases used by the lookup fragments.
     */
    private void buildLookupKeysRow(StringBuilder query, LookupKeys keys) {

        for (int i = 0; i < MAX_NUMBERS; i++) {
            GeoReaderUtils.buildLookupKey(query, keys.numbers.get(i), NUMBER_FIELD_ALIAS + i);
            query.append(",");
        }
        GeoReaderUtils.buildLookupKey(query, keys.postcode, POSTCODE_FIELD_ALIAS);
        query.append(",");
        GeoReaderUtils.buildLookupKey(query, keys.region, REGION_FIELD_ALIAS);
    }

    /**
     * Requires at least one entry, and ids are written as literals. For ids 5 and 9 the table
     * reads FROM (SELECT 5 as id, ... UNION ALL SELECT 9 as id, ...) searchKeys, followed by the
     * version join.
     */
    private void buildFrom(StringBuilder query, Iterator<Map.Entry<Long, LookupKeys>> itr) {
        Verify.verify(itr.hasNext());

        query.append(" FROM (");
        while (itr.hasNext()) {

            Map.Entry<Long, LookupKeys> entry = itr.next();

            Long id = entry.getKey();
            LookupKeys searchKeys = entry.getValue();

            query.append("SELECT ").append(id).append(" as id, ");

            buildLookupKeysRow(query, searchKeys);

            // The separator is written only between rows, so the last row ends the derived table
            // without a dangling UNION ALL.
            if (itr.hasNext()) {
                query.append(" UNION ALL ");
            }
        }
        query.append(") searchKeys ").append(geoDatasetVersionJoin);
    }

    /**
     * Writes SELECT id followed by one subquery for each wanted result, aliased f<global index>,
     * in the set's order. At least one wanted result is required.
     */
    private void buildSelect(StringBuilder query, LookupParams params) {

        Iterator<WantedResult> itr = params.resultTypes.iterator();

        Verify.verify(itr.hasNext());

        query.append(" SELECT id, ");
        while (itr.hasNext()) {
            WantedResult resultType = itr.next();
            buildQueryForResultType(query, resultType, params.mode);
            query.append(" as ").append(resultType.getDbAlias());
            if (itr.hasNext()) {
                query.append(", ");
            }
        }
    }

    /**
     * Produces a scalar subquery that maps the first non-null time zone id found by the lookup
     * fragment to its name in olson_tz_def. The trailing NULL closes the COALESCE, so a row with
     * no match yields NULL.
     */
    private void buildQueryForResultType(StringBuilder query, WantedResult resultType, TimeZoneAssignment mode) {
        query.append("(SELECT name FROM ").append("olson_tz_def").append(" tzDef ");
        query.append(" WHERE tzDef.id =");
        query.append("COALESCE(");
        switch (resultType.type) {
        case REGION_TZ:
            geoSqlUtils.buildLookupByOneField(query, REGION_FIELD_ALIAS, regionSearch);
            break;

        case POSTCODE_TZ:
            geoSqlUtils.buildLookupByOneField(query, POSTCODE_FIELD_ALIAS, postcodeSearch);
            break;

        // The number index picks the column; for example, numberTz(2) searches n2.
        case NUMBER_TZ:
            geoSqlUtils.buildLookupByPhoneStatment(query, NUMBER_FIELD_ALIAS + resultType.getIndex(),
                    isE164PhoneNumber, phoneNpanxxSearch, phoneIntSearch);
            break;

        case DIALING_NUMBER_TZ:
            buildLookupDialingTimezoneStatment(query, NUMBER_FIELD_ALIAS + resultType.getIndex(), mode);
            break;

        default:
            Verify.verify(false, "Unsupported ResultType: " + resultType);
            break;
        }
        query.append(" NULL ))");
    }

    /**
     * The SELECT clause is built before the FROM clause because both append to the same builder.
     * The filter drops ids that already have an answer and keeps ascending id order.
     */
    private String buildWholeQuery(LookupParams params, Predicate<Long> keysFilter) {
        StringBuilder query = new StringBuilder();
        buildSelect(query, params);

        Iterator<Map.Entry<Long, LookupKeys>> keysItr = params.keysMap.entrySet().stream()
                .filter(entry -> keysFilter.test(entry.getKey())).iterator();

        buildFrom(query, keysItr);
        return query.toString();
    }

    /**
     * Column 1 holds the id. Each following column is matched to its WantedResult by the name the
     * result set reports, so that name must equal a registered f<n> alias. One column is read for
     * each wanted result.
     */
    private void parseResult(LookupResults.Builder resultBuilder, ResultSet rs, Set<WantedResult> resultTypes)
            throws SQLException {
        int indx = 1;

        long id = rs.getLong(indx++);
        resultBuilder.nextRow(id);
        for (int i = 0; i < resultTypes.size(); i++) {
            String columnName = rs.getMetaData().getColumnName(indx);
            resultBuilder.addResult(WantedResult.dbAliasesToWantedResults.get(columnName), rs.getString(indx++));
        }
    }

    /**
     * Returns true only when every wanted result has a blank key; a single non-blank key sends the
     * record to the database. For example, wanting REGION_TZ and numberTz(0) with region "  " and
     * no number 0 returns true.
     */
    private boolean isEmptyResult(LookupKeys searchKeys, LookupParams params) {

        for (WantedResult wantedResult : params.resultTypes) {
            switch (wantedResult.type) {
            case REGION_TZ:
                if (!StringUtils.isBlank(searchKeys.region)) {
                    return false;
                }
                break;
            case POSTCODE_TZ:
                if (!StringUtils.isBlank(searchKeys.postcode)) {
                    return false;
                }
                break;
            case NUMBER_TZ:
            case DIALING_NUMBER_TZ:
                if (!StringUtils.isBlank(searchKeys.numbers.get(wantedResult.getIndex()))) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    public LookupResults lookupTimeZone(LookupParams params) throws InfException {
        Map<Long, LookupKeys> keysMap = params.keysMap;

        // Checked before any other work and outside the try block, so the limit exception is
        // thrown without touching the database and is not passed through wrapException.
        if (keysMap.size() > LOOKUP_LIMIT) {
            throw new LimitViolationException("Lookup limit violation: max=" + LOOKUP_LIMIT);
        }

        LookupResults.Builder resultBuilder = LookupResults.builder();

        // Keys with nothing to search for get empty results without querying the database
        for (Map.Entry<Long, LookupKeys> entry : keysMap.entrySet()) {
            Long lookupKeysId = entry.getKey();
            LookupKeys searchKeys = entry.getValue();
            if (isEmptyResult(searchKeys, params)) {
                resultBuilder.nextRow(lookupKeysId);
                for (WantedResult resultType : params.resultTypes) {
                    resultBuilder.addResult(resultType, null);
                }
            }
        }

        // When every record was answered from blanks, no connection is opened.
        if (resultBuilder.timeZoneIds.size() == keysMap.size()) {
            return resultBuilder.build();
        }

        try (Connection connection = getConnection(); Statement stmt = connection.createStatement()) {
            // Only ids without a prefilled row go into the query. Because the size check above
            // failed, at least one such id remains, so buildFrom's non-empty check holds.
            String sqlQuery = buildWholeQuery(params, key -> !resultBuilder.timeZoneIds.containsKey(key));

            try (ResultSet rs = stmt.executeQuery(sqlQuery)) {
                while (rs.next()) {
                    parseResult(resultBuilder, rs, params.resultTypes);
                }
            }

            // Every remaining id must come back exactly once, and a missing row is reported with
            // the full query in the log. A duplicate row would already have failed in nextRow.
            if (resultBuilder.timeZoneIds.size() != keysMap.size()) {
                log.error("Broken query: " + sqlQuery);
                throw new InfException("Internal  server error");
            }

            return resultBuilder.build();
        } catch (SQLException | InfException e) {
            throw wrapException(e);
        }

    }

    /**
     * Wraps a single key under id 0, asks for the dialing time zone of every number index it
     * holds, and returns that key's row. A key with no numbers wants nothing, so isEmptyResult
     * returns true and the result is an empty map without a query.
     */
    public Map<WantedResult, String> lookupDialingTimeZone(LookupKeys searchKeys, TimeZoneAssignment mode)
            throws InfException {

        Long key = 0L;

        LookupParams.Builder builder = LookupParams.builder()
                .addAll(new ImmutableMap.Builder<Long, LookupKeys>().put(key, searchKeys).build())
                .timeZoneAssignment(mode);

        // The indices come from the key itself, so each wanted index is defined and the
        // LookupParams checks pass.
        int[] indices = searchKeys.numbers.keys();
        for (int i = 0; i < indices.length; i++) {
            builder.searchingFor(WantedResult.dialingNumberTz(indices[i]));
        }

        Map<Long, Map<WantedResult, String>> result = lookupTimeZone(builder.build()).getResults();
        return result.get(key);
    }

    /**
     * A null from the supplier is turned into an InfException, so callers see one exception type.
     */
    private Connection getConnection() throws InfException {
        Connection conn = connectionProvider.get();
        if (conn == null) {
            throw new InfException("Could not get conection");
        }
        return conn;
    }

    /**
     * Keeps an InfException as it is; any other throwable becomes a new InfException with the same
     * message.
     */
    private static InfException wrapException(Throwable e) {
        if (e instanceof InfException) {
            return (InfException) e;
        } else {
            return new InfException(e.getMessage());
        }
    }

}
