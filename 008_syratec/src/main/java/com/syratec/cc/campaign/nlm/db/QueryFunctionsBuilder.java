package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.interfaces.QueryCampaignNumberStateFieldAlias;
import com.syratec.cc.interfaces.QueryCrmNumberFieldAlias;
import com.syratec.inf.crm.sql.SqlQueryParameter;
import com.syratec.inf.crm.sql.SqlQueryParameterFactory;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class QueryFunctionsBuilder {

    private static final int MINUTES_IN_DAY = 60 * 24; // minutes in one day

    private static final char NL = '\n';
    
    private static final boolean checkLenForSearchingGeoByNumber = false;
    private static final boolean checkLenForSearchingGeoByData = true;
    
    private static final int mainLevel = RestrictionsImpl.QueryAliasFactory.mainLevel();

    private final RestrictionsImpl restrictions;
    private final Long domainId;
    private final Long partitionId;
    private final QueryFullContext queryFullContext;
    private final List<SqlQueryParameter> allNumbers;
    private final SqlQueryParameterFactory queryFieldFactory;

    QueryFunctionsBuilder(RestrictionsImpl restrictions, QueryFullContext queryFullContext) {
        this.restrictions = restrictions;
        this.domainId = restrictions.getDomainId();
        this.partitionId = restrictions.getPartitionId();
        this.queryFullContext = queryFullContext;
        this.queryFieldFactory = restrictions.getSqlQueryParameterFactory();
        this.allNumbers = new ArrayList<>();
        for (CRMFieldInfo fieldInfo : restrictions.getCrmFieldInfoProvider().getNumberCRMFieldInfos()) {
            this.allNumbers.add(queryFieldFactory.getParameter(new QueryCrmNumberFieldAlias(fieldInfo.getId())));
        }
    }

    /**
     * Returns full context.
     * 
     * @return Full context
     */
    public QueryFullContext getFullContext() {
        return queryFullContext;
    }

    /**
     * Returns query 'now' time in epoch seconds.
     * 
     * @return Seconds in epoch time
     */
    public Long getEpochSecondsNow() {
        Long value = queryFullContext.getEpochSecondsNow();
        // These getters fail fast with NullPointerException when the context has not been filled
        // in.
        Preconditions.checkNotNull(value);
        return value;
    }    

    /**
     * Returns query 'now' time in epoch milliseconds.
     * 
     * @return Milliseconds in epoch time
     */
    public Long getEpochMillisecondsNow() {
        Long value = queryFullContext.getEpochMillisecondsNow();
        Preconditions.checkNotNull(value);
        return value;
    }
    
    /**
     * Returns number of minutes that need be processed.
     * 
     * @return Number of minutes
     */
    public Integer getStepToFutureMinutes() {
        Integer value = queryFullContext.getStepToFutureMinutes();
        Preconditions.checkNotNull(value);
        return value;
    }
    
    /**
     * Returns meta data.
     * 
     * @return {@link QueryFullContext#getGeoMeta()}
     */
    Map<String, Map<Long,Set<Integer>>> getGeoMeta() {
        Map<String, Map<Long, Set<Integer>>> value = queryFullContext.getGeoMeta();
        Preconditions.checkNotNull(value);
        return value;
    }
    
    /**
     * Returns version of geo data.
     * 
     * @return {@link QueryFullContext#getGeoVersion()}
     */
    Long getGeoVersion() {
        Long value = queryFullContext.getGeoVersion();
        Preconditions.checkNotNull(value);
        return value;
    }

    /**
     * Returns a portion (subquery) of an SQL string allowing to find the current minute of the day.
     * Uses dialing gmt offset based on the phone number.
     * 
     * @param numberFieldAlias
     *            is a field alias for the number field.
     * @param numberIndex
     *            is an index of the phone number
     * @param optimizedTzByNumber
     *            if true then the timezone found by the number joins is used
     * @return minute part of the current dialing time for numberField.
     */
    public String minutesInCurrentDay(String numberFieldAlias, int numberIndex, boolean optimizedTzByNumber) {
        StringBuilder result = new StringBuilder();
        // Reduces absolute local minutes to minute of day. Example: 28,000,000 % 1440 = 1,440 *
        // 19,444 + 640, so the result is 640.
        result.append(currentMinutes(numberFieldAlias, numberIndex, optimizedTzByNumber)).append(" % ").append(MINUTES_IN_DAY);
        return result.toString();
    }

    /**
     * Returns a portion (subquery) of an SQL string allowing to find current minutes in time.
     * Uses dialing gmt offset based on the phone number.
     * 
     * @param numberFieldAlias
     *            is a field alias for the number field.
     * @param numberIndex
     *            is an index of the phone number
     * @param optimizedTzByNumber
     *            if true then the timezone found by the number joins is used
     * @return current dialing minutes for numberField.
     */
    public String currentMinutes(String numberFieldAlias, int numberIndex, boolean optimizedTzByNumber) {
        StringBuilder result = new StringBuilder();
        // Adds the offset to the current time in milliseconds and divides by 60000 using integer
        // DIV. This only gives local minutes if the gmt offset column is in milliseconds.
        result.append("((").append(findDialingGmtOffset(numberFieldAlias, numberIndex, mainLevel, optimizedTzByNumber)).append(" + (").append(getEpochSecondsNow()).append(" * 1000)) DIV 60000)");
        return result.toString();
    }

    String buildAtomicConditionBySearchSchemaWithCheckMeta(SearchSchema searchTable, String searchTableAlias, String fieldAlias,
            int prefixLen, boolean checkLength) {
        StringBuilder result = new StringBuilder();
        // Versioned tables are pinned to the query's geo version so rows from other versions never
        // match.
        if (searchTable.hasVersion()) {
            result.append(searchTableAlias).append(".version=").append(getGeoVersion()).append(" AND ");
        }
        if (searchTable.isDirectComparision()) {
            result.append(fieldAlias).append(" = ").append(searchTableAlias).append(".").append(searchTable.tableKey());
        } else {
            // Prefix tables match the first prefixLen characters of the field. The optional length
            // check stops shorter values from matching a longer prefix.
            result.append("left(").append(fieldAlias).append(", ").append(prefixLen).append(") = ").append(searchTableAlias)
                    .append(".").append(searchTable.tableKey()).append(" ");
            if (checkLength) {
                result.append(" AND CHAR_LENGTH(").append(fieldAlias).append(") >= ").append(prefixLen);
            }
        }
        if (searchTable.hasMeta()) {
            // The ## marker followed by a newline appears wherever meta conditions start. The
            // newline ends anything that follows the marker on that line.
            result.append(" AND ## ").append(NL);
            // When meta is cached, the prefix-existence test is evaluated in Java instead of as an
            // EXISTS subquery in SQL.
            if (restrictions.isMetaCached(searchTable, getGeoMeta())) {
                Long version;
                if (searchTable.hasVersion()) {
                    version = getGeoVersion();
                } else {
                    version = restrictions.getGeoSearchUndefinedVersion();
                }
                result.append(restrictions.evalMeta(searchTable, getGeoMeta(), version, prefixLen));
            } else {
                result.append("EXISTS (SELECT prefix_type FROM ").append(searchTable.metaTable()).append(" WHERE ## ").append(NL);
                result.append("version=");
                if (searchTable.hasVersion()) {
                    result.append(getGeoVersion());
                } else {
                    result.append(restrictions.getGeoSearchUndefinedVersion());
                }
                result.append(" AND prefix_type = ").append(searchTable.getPrefixDbId(prefixLen)).append(" ) ");
            }
        }
        return result.toString();
    }

    /**
     * Build atomic condition by search table description.
     * 
     * @param searchTable
     * @param searchTableAlias
     * @param fieldAlias
     * @param prefixLen
     * @return SQL patch
     */
    String buildAtomicConditionBySearchSchema(SearchSchema searchTable, String searchTableAlias, String fieldAlias, int prefixLen) {
        StringBuilder result = new StringBuilder();

        if (searchTable.hasVersion()) {
            result.append(searchTableAlias).append(".version=").append(getGeoVersion()).append(" AND ");
        }

        if (searchTable.isDirectComparision()) {
            result.append(fieldAlias).append(" = ").append(searchTableAlias).append(".").append(searchTable.tableKey());
        } else {
            result.append("left(").append(fieldAlias).append(", ").append(prefixLen).append(") = ").append(searchTableAlias)
                    .append(".").append(searchTable.tableKey());
        }

        return result.toString();
    }

    /**
     * Build an atomic join by a search table description.
     * 
     * @param searchTable
     * @param searchTableAlias
     * @param fieldAlias
     * @param prefixLen
     * @return SQL patch
     */
    String buildAtomicJoinBySearchSchema(SearchSchema searchTable, String searchTableAlias, String fieldAlias, int prefixLen,
            String additionalCondition, boolean checkLength) {
        StringBuilder result = new StringBuilder();

        result.append(" LEFT JOIN ").append(searchTable.table()).append(" ").append(searchTableAlias)
                .append(" ON " + additionalCondition + " ")
                .append(buildAtomicConditionBySearchSchemaWithCheckMeta(searchTable, searchTableAlias, fieldAlias, prefixLen, checkLength));

        return result.toString();
    }

    /**
     * Generates SQL for complex join by a search table description. All available prefixes in the search index are joined
     * in order, and each join is only evaluated when the previous one found nothing.
     * 
     * @param searchTable
     * @param searchTableAliasPrefix
     *            an alias prefix with the subsequent prefix appended
     * @param fieldAlias
     *            table field alias
     * @param mandatoryCondition
     *            condition, which is repeated for each prepared join
     * @return SQL patch for joins
     */
    String buildJoinsBySearchSchema(SearchSchema searchTable, String searchTableAliasPrefix, String fieldAlias, String mandatoryCondition,
            boolean checkLength) {
        StringBuilder result = new StringBuilder();

        // Correction tables are joined before the main table, so their values come first in the
        // coalesce and take precedence.
        if (searchTable.isCorrTableAvailable()) {
            result.append(buildJoinsBySearchSchema(searchTable.corrSearchSchema(), searchTableAliasPrefix + "_corr", fieldAlias,
                    mandatoryCondition, checkLength));
        }

        if (searchTable.isDirectComparision()) {
            // Direct comparison tables are joined once, with -1 standing for no prefix length and
            // no chaining condition.
            result.append(buildAtomicJoinBySearchSchema(searchTable, searchTableAliasPrefix, fieldAlias, -1, "", checkLength));
        } else {
            String prevTbl = "";
            for (Integer i : searchTable.prefixes()) {
                String tbl = searchTableAliasPrefix + i;

                String additionalCondition;
                // From the second prefix on, a join only matches when the previous prefix join
                // found nothing. The joins are therefore tried in the order prefixes() returns,
                // and the first hit wins.
                if (!"".equals(prevTbl)) {
                    additionalCondition = mandatoryCondition + " AND " + prevTbl + "." + searchTable.tableValue() + " IS NULL AND ";
                } else {
                    additionalCondition = mandatoryCondition + " AND ";
                }
                result.append(buildAtomicJoinBySearchSchema(searchTable, tbl, fieldAlias, i, additionalCondition, checkLength));
                prevTbl = tbl;
            }
        }
        return result.toString();
    }

    String buildCoalesceForJoinsBySearchSchema(SearchSchema searchTable, String searchTableAliasPrefix) {
        StringBuilder result = new StringBuilder();

        if (searchTable.isCorrTableAvailable()) {
            // Must list aliases in the same order and with the same naming as
            // buildJoinsBySearchSchema, or the coalesce will point at aliases that were never
            // joined. Each entry ends with a comma, so the caller has to close the list with a
            // final value.
            result.append(buildCoalesceForJoinsBySearchSchema(searchTable.corrSearchSchema(), searchTableAliasPrefix + "_corr"));
        }

        if (searchTable.isDirectComparision()) {
            result.append(searchTableAliasPrefix).append(".").append(searchTable.tableValue()).append(",");
        } else {
            for (Integer i : searchTable.prefixes()) {
                result.append(searchTableAliasPrefix).append(i).append(".").append(searchTable.tableValue()).append(",");
            }
        }
        return result.toString();
    }

    /**
     * Returns condition that matches NANP structured phone numbers, i.e. numbers
     * not starting with the international prefix 011.
     * 
     * @param number  Number field alias
     * @return Condition clause
     */
    String matchNanpNpanxx(String number) {
        StringBuilder result = new StringBuilder();
        result.append(number).append(" NOT LIKE '011%' ");
        return result.toString();
    }

    /**
     * Returns condition that matches e164 structured phone numbers starting with the
     * country code +1.
     * 
     * @param number  Number field alias
     * @return Condition clause
     */
    String matchE164Npanxx(String number) {
        StringBuilder result = new StringBuilder();
        result.append(number).append(" LIKE '+1%' ");
        return result.toString();
    }

    /**
     * Returns the joins that allow to find a timezone definition database id for a phone number
     * depending on the phone number country and area.
     * 
     * @param fieldTableAlias
     *            is a table alias with the phone number.
     * @param numberIndex
     *            is an index of the phone number
     */
    public String buildJoinsForDialingTzByNumbers(String fieldTableAlias, int numberIndex) {
        StringBuilder result = new StringBuilder();
        String number = fieldTableAlias + ".number";
        final String npanxxCondition;
        if(!restrictions.isE164()) {
            npanxxCondition = matchNanpNpanxx(number);
        }
        else { 
            npanxxCondition = matchE164Npanxx(number);
        }
        // The NANP/E164 condition and its negation make the npanxx and international joins
        // mutually exclusive for any number.
        final String intlCondition = "NOT(" + npanxxCondition + ")";

        // 1) join npanxxTzTable
        SearchSchema searchNpanxxTable = restrictions.getPhoneNpanxxTzSearchTable();
        // Length checks are off for phone numbers, unlike postcode and region lookups.
        result.append(buildJoinsBySearchSchema(searchNpanxxTable, fieldTableAlias + "_npanxx", number, npanxxCondition, false));

        // 2) join countryCodesTzTable (intl table)
        SearchSchema searchIntlTable = restrictions.getPhoneIntTzSearchTable();
        result.append(buildJoinsBySearchSchema(searchIntlTable, fieldTableAlias + "_intl", number, intlCondition, false));

        // 3) join tz definition table
        String tz_def_table = restrictions.getTimezoneDefinitionTableName();
        String tzByNumberDefTableAlias = restrictions.buildTzByNumberDefTableAlias(numberIndex);
        result.append(" LEFT JOIN ").append(tz_def_table).append(" ").append(tzByNumberDefTableAlias).append(" ON ")
                .append(tzByNumberDefTableAlias).append(".id = COALESCE(")
                .append(buildCoalesceForJoinsBySearchSchema(searchNpanxxTable, fieldTableAlias + "_npanxx")).append(" ")
                .append(buildCoalesceForJoinsBySearchSchema(searchIntlTable, fieldTableAlias + "_intl")).append(" NULL)");

        return result.toString();
    }

    /**
     * Generates one SELECT for one prefix. Condition for table is corresponding to the prefix.
     * 
     * @param searchTable
     *            Search table description
     * @param fieldAlias
     *            Alias for the search field
     * @param prefixLen
     *            Length of the prefix
     * @return SQL patch
     */
    String atomicSelectBySearchSchema(SearchSchema searchTable, String fieldAlias, int prefixLen, boolean checkLen) {
        StringBuilder result = new StringBuilder();

        result.append(" IF(");
        // A prefix length of 0 or less, including the -1 used for direct comparison, skips the
        // length check.
        if (checkLen && prefixLen > 0) {
            result.append(" CHAR_LENGTH(").append(fieldAlias).append(") >= ").append(prefixLen);
        } else {
            result.append(" 1 ");
        }
        if (searchTable.hasMeta() && !restrictions.isMetaCached(searchTable, getGeoMeta())) {
            result.append(" AND EXISTS (SELECT prefix_type FROM ").append(searchTable.metaTable()).append(" WHERE ## ")
                    .append(NL);
            result.append(" version=");
            if (searchTable.hasVersion()) {
                result.append(getGeoVersion());
            } else {
                result.append(restrictions.getGeoSearchUndefinedVersion());
            }
            result.append(" AND prefix_type = ").append(searchTable.getPrefixDbId(prefixLen)).append(" ) ");
        }
        // Each fragment ends with a comma so fragments can be concatenated inside COALESCE. The
        // caller has to supply the final argument.
        result.append(" ,(SELECT ").append(searchTable.tableValue()).append(" FROM ").append(searchTable.table())
                .append(" _t WHERE  ").append(buildAtomicConditionBySearchSchema(searchTable, "_t", fieldAlias, prefixLen))
                .append("), NULL),");
        return result.toString();
    }

    /**
     * Generates one SELECT for one prefix. Condition for table is corresponding to the prefix.
     * 
     * @param searchTable
     *            Search table description
     * @param fieldAlias
     *            Alias for the search field
     * @param prefixLen
     *            Length of the prefix
     * @param olson_field
     *            column name to search 'name' or 'gmt_offset'
     * @return SQL patch
     */
    String atomicSelectTzInfoBySearchSchema(SearchSchema searchTable, String fieldAlias, int prefixLen, String olson_field,
            boolean checkLen) {
        StringBuilder result = new StringBuilder();
        String tz_def_table = restrictions.getTimezoneDefinitionTableName();

        result.append("IF(");
        if (checkLen && prefixLen > 0) {
            result.append("CHAR_LENGTH(").append(fieldAlias).append(") >= ").append(prefixLen);
        } else {
            result.append(" 1 ");
        }
        if (searchTable.hasMeta() && !restrictions.isMetaCached(searchTable, getGeoMeta())) {
            result.append(" AND EXISTS (SELECT prefix_type FROM ").append(searchTable.metaTable()).append(" WHERE ## ")
                    .append(NL);
            result.append(" version=");
            if (searchTable.hasVersion()) {
                result.append(getGeoVersion());
            } else {
                result.append(restrictions.getGeoSearchUndefinedVersion());
            }
            result.append(" AND prefix_type = ").append(searchTable.getPrefixDbId(prefixLen)).append(" ) ");
        }
        result.append(" , (SELECT tzDef.").append(olson_field).append(" FROM ").append(searchTable.table()).append(" _t INNER JOIN  ")
                .append(tz_def_table).append(" tzDef ON tzDef.id = _t.").append(searchTable.tableValue()).append(" ");
        result.append(" WHERE  ").append(buildAtomicConditionBySearchSchema(searchTable, "_t", fieldAlias, prefixLen)).append("),NULL),");
        return result.toString();
    }

    /**
     * Generates SELECT (find a value in a index) by a search table description.
     * This query use firstIf, main table and meta table optimization:
     * First step -- check prefix length (SQL: "CHAR_LENGTH(<Field>) >= <PrefixLength>").
     * Second step -- check prefix in Meta table (SQL: "SELECT ... WHERE ... AND prefix_type = <Prefix ID>").
     * Third Step -- select from main table (SQL: "(SELECT ... WHERE ...)").
     * If step two or three failed, then SQL return NUll. 
     * @param searchTable
     * @param fieldAlias
     * @return SQL
     */
    String buildSelectBySearchSchema(SearchSchema searchTable, String fieldAlias, boolean checkLen) {
        StringBuilder result = new StringBuilder();

        if (searchTable.isCorrTableAvailable()) {
            result.append(buildSelectBySearchSchema(searchTable.corrSearchSchema(), fieldAlias, checkLen));
        }

        if (searchTable.isDirectComparision()) {
            result.append(atomicSelectBySearchSchema(searchTable, fieldAlias, -1, checkLen));
        } else {
            for (Integer i : searchTable.prefixes()) {
                // With cached meta, prefixes absent for this version are left out of the SQL
                // entirely. If none exist, nothing is emitted for this table.
                if (searchTable.hasMeta() && restrictions.isMetaCached(searchTable, getGeoMeta())) {
                    final Long version;
                    if (searchTable.hasVersion()) {
                        version = getGeoVersion();
                    } else {
                        version = restrictions.getGeoSearchUndefinedVersion();
                    }
                    if (restrictions.isPrefixExistInMeta(searchTable, getGeoMeta(), version, i)) {
                        result.append(atomicSelectBySearchSchema(searchTable, fieldAlias, i, checkLen));
                    }
                } else {
                    result.append(atomicSelectBySearchSchema(searchTable, fieldAlias, i, checkLen));
                }
            }
        }

        return result.toString();
    }

    String buildSelectTzInfoBySearchSchema(SearchSchema searchTable, String fieldAlias, String olson_field, boolean checkLen) {
        StringBuilder result = new StringBuilder();

        if (searchTable.isCorrTableAvailable()) {
            result.append(buildSelectTzInfoBySearchSchema(searchTable.corrSearchSchema(), fieldAlias, olson_field, checkLen));
        }

        if (searchTable.isDirectComparision()) {
            result.append(atomicSelectTzInfoBySearchSchema(searchTable, fieldAlias, -1, olson_field, checkLen));
        } else {
            for (Integer i : searchTable.prefixes()) {
                if (searchTable.hasMeta() && restrictions.isMetaCached(searchTable, getGeoMeta())) {
                    final Long version;
                    if (searchTable.hasVersion()) {
                        version = getGeoVersion();
                    } else {
                        version = restrictions.getGeoSearchUndefinedVersion();
                    }
                    if (restrictions.isPrefixExistInMeta(searchTable, getGeoMeta(), version, i)) {
                        result.append(atomicSelectTzInfoBySearchSchema(searchTable, fieldAlias, i, olson_field, checkLen));
                    }
                } else {
                    result.append(atomicSelectTzInfoBySearchSchema(searchTable, fieldAlias, i, olson_field, checkLen));
                }
            }
        }
        return result.toString();
    }

    /**
     * Returns SQL SELECT statement finding the current gmt offset expression for a number specified
     * by fully qualified field and alias. Will use postcode, region, npa and country code
     * values to find out this number.
     * 
     * List of returned values:
     * Any value that can be retrieved through one of the joins defined in 'buildJoinsForDialingTzByNumbers()'.
     * Default gmt offset value otherwise.
     * 
     * @param numberFieldAlias
     *            is a field representing a number in the database.
     * @param numberIndex
     *            is an index of the phone number
     * @param queryLevel
     *            is a campaign level to determine which level data should be used.
     * @param optimizedTzByNumber
     *            if true then the timezone found by the number joins is used
     * @return SQL sub-query expression.
     */
    private String findDialingGmtOffset(String numberFieldAlias, int numberIndex, int queryLevel, boolean optimizedTzByNumber) {

        String olson_field = "gmt_offset";
        StringBuilder result = new StringBuilder();

        result.append(" COALESCE(");
        // Postcode and region lookups are placed before the number lookup, so they take priority
        // when they find an offset.
        if (restrictions.findTzByPostcodeThenNumber()) {
            SearchSchema searchTable = restrictions.getPostcodeTzSearchTable();
            result.append(buildSelectTzInfoBySearchSchema(searchTable, restrictions.getZipFieldAlias(queryLevel), "gmt_offset", true));
        }
        if (restrictions.findTzByRegionThenNumber()) {
            SearchSchema searchTable = restrictions.getRegionTzSearchTable();
            result.append(buildSelectTzInfoBySearchSchema(searchTable, restrictions.getStateFieldAlias(queryLevel), "gmt_offset", true));
        }

        // The optimized form reads the offset from the tz-by-number alias, which is only valid if
        // buildJoinsForDialingTzByNumbers was joined for the same numberIndex.
        if (optimizedTzByNumber) {
            result.append(restrictions.buildTzByNumberDefTableAlias(numberIndex)).append(".").append(olson_field);
        } else {
            String value;
            if (!restrictions.isE164()) { //NANP_MODE
                value = matchNanpNpanxx(numberFieldAlias);
                result.append(" IF(").append(value).append(", COALESCE(");
            } else { //E164_MODE
                value = matchE164Npanxx(numberFieldAlias);
                result.append(" IF(").append(value).append(", COALESCE(");
            }

            SearchSchema searchNpaTable = restrictions.getPhoneNpanxxTzSearchTable();
            result.append(buildSelectTzInfoBySearchSchema(searchNpaTable, numberFieldAlias, olson_field, false)).append(" NULL), COALESCE(");

            SearchSchema searchIntTable = restrictions.getPhoneIntTzSearchTable();
            result.append(buildSelectTzInfoBySearchSchema(searchIntTable, numberFieldAlias, olson_field, false)).append(" NULL))");
        }
        // The default offset is always the final COALESCE argument, so the expression never
        // evaluates to NULL.
        result.append(", ").append(restrictions.getDefaultGmtOffset()).append(")");
        return result.toString();
    }

    /**
     * Returns SQL SELECT statement finding the name of the timezone
     * 
     * @param numberFieldAlias
     *            is a field representing a number in the database.
     * @param numberIndex
     *            is an index of the phone number
     * @return SQL sub-query expression.
     */
    public String findNumberTimeZoneName(String numberFieldAlias, int numberIndex) {
        String olson_field = "name";
        StringBuilder result = new StringBuilder();

        result.append(" COALESCE(");

        String value;
        if (!restrictions.isE164()) { //NANP_MODE
            value = matchNanpNpanxx(numberFieldAlias);
            result.append(" IF(").append(value).append(", COALESCE(");
        } else { //E164_MODE
            value = matchE164Npanxx(numberFieldAlias);
            result.append(" IF(").append(value).append(", COALESCE(");
        }

        SearchSchema searchNpaTable = restrictions.getPhoneNpanxxTzSearchTable();
        result.append(buildSelectTzInfoBySearchSchema(searchNpaTable, numberFieldAlias, olson_field, false)).append(" NULL), COALESCE(");

        SearchSchema searchIntTable = restrictions.getPhoneIntTzSearchTable();
        result.append(buildSelectTzInfoBySearchSchema(searchIntTable, numberFieldAlias, olson_field, false)).append(" NULL))");

        // Unlike the offset lookup, the zone name can be NULL when no table matches.
        result.append(", NULL)");
        return result.toString();
    }

    /**
     * Returns SQL SELECT statement finding the name of the timezone by region
     * 
     * @param queryLevel
     * 
     * @return SQL sub-query expression.
     */
    public String findRegionTimeZoneName(int queryLevel) {
        String olson_field = "name";
        StringBuilder result = new StringBuilder();
        SearchSchema searchTable = restrictions.getRegionTzSearchTable();
        result.append(" COALESCE(").append(buildSelectTzInfoBySearchSchema(searchTable, restrictions.getStateFieldAlias(queryLevel), olson_field, true)).append(" NULL)");
        return result.toString();
    }

    /**
     * Returns SQL SELECT statement finding the name of the timezone by postcode
     * 
     * @param queryLevel
     * 
     * @return SQL sub-query expression.
     */
    public String findPostcodeTimeZoneName(int queryLevel) {
        String olson_field = "name";
        StringBuilder result = new StringBuilder();

        SearchSchema searchTable = restrictions.getPostcodeTzSearchTable();
        result.append(" COALESCE(").append(buildSelectTzInfoBySearchSchema(searchTable, restrictions.getZipFieldAlias(queryLevel), olson_field, true)).append(" NULL)");
        return result.toString();
    }

    /**
     * Returns sub-query selecting the region for the campaign level specified
     * using state and postcode.
     * 
     * @return Sub-query
     */
    String findRegionByStateThenZip(int queryLevel) {
        StringBuilder result = new StringBuilder();
        result.append(" COALESCE(").append(restrictions.getStateFieldAlias(queryLevel)).append(",");
        SearchSchema searchTable = restrictions.getPostcodeRegionSearchTable();
        result.append(buildSelectBySearchSchema(searchTable, restrictions.getZipFieldAlias(queryLevel), checkLenForSearchingGeoByData))
                .append(" NULL)");
        return result.toString();
    }
    
    /**
     * Returns an SQL expression finding the region of a record, taken from the state field,
     * the phone number or the postcode depending on the restrictions.
     * 
     * @param numberFieldAlias
     *            Is a phone number field
     * @param queryLevel
     *            is a campaign level to determine which level data should be used.
     * @return SQL expression for the region
     */
    public String findRegion(String numberFieldAlias, int queryLevel) {
        StringBuilder result = new StringBuilder();
        if (restrictions.findRegionByState()) {
            result.append(" ").append(restrictions.getStateFieldAlias(queryLevel));
        } else if (restrictions.findRegionByStateAndPhone()) {
            result.append(" COALESCE(").append(restrictions.getStateFieldAlias(queryLevel)).append(",");
            if(!restrictions.isE164()) {
                result.append(" IF(").append(matchNanpNpanxx(numberFieldAlias)).append(", COALESCE(");
            } else {
                result.append(" IF(").append(matchE164Npanxx(numberFieldAlias)).append(", COALESCE(");
            }
            SearchSchema searchTable = restrictions.getPhoneNpanxxRegionSearchTable();
            // Phone-based region lookups skip the length check, unlike postcode-based ones.
            result.append(buildSelectBySearchSchema(searchTable, numberFieldAlias, checkLenForSearchingGeoByNumber)).append("NULL), NULL),")
                    .append("NULL)");
        } else {
            result.append(findRegionByStateThenZip(queryLevel));
        }
        return result.toString();
    }

    /**
     * Returns the filter conditions for the phone numbers.
     * 
     * @param optimizedTzByNumber
     *            if true then the timezone found by the number joins is used
     * @return A condition representing all number filters.
     */
	public String getNumberFilterConditions(boolean optimizedTzByNumber) {
		return getNumberFilterConditions(optimizedTzByNumber, true);
	}
    private String getNumberFilterConditions(boolean optimizedTzByNumber, boolean allFilters) {
        StringBuilder result = new StringBuilder();
        boolean prev = false;
        // Number indexes run from 1 here, matching the alias helpers, while the restriction
        // lookups use zero-based indexes. The two must not be mixed.
        for (int numberIndx = 1; numberIndx <= restrictions.getPhoneNumbersCount(); ++numberIndx) {
            int zeroBasedNumberIndx = numberIndx - 1;
            // Each number adds one OR branch, so a record qualifies if any of its numbers passes.
            if (prev) {
                result.append(" OR ");
            }
            if (restrictions.isNumberEnabled(zeroBasedNumberIndx)) {

                // The NL after the # comment is required, otherwise the rest of the condition
                // would become part of the SQL comment.
                result.append(" ( # Number").append(numberIndx).append(" is enabled ").append(NL);

                result.append(wrongNumberAndDncFilter(numberIndx));

                // The single-get form skips the next dial time, dialing window and state rule
                // checks, and keeps only the null, DNC and attempt checks.
                if (allFilters) {
                	result.append(" AND ");
                	result.append(ndtFilter(numberIndx));
                }
                
                String maxDialAttemptsFilter = maxDialAttemptsFilter(numberIndx);
                if (StringUtils.isNotBlank(maxDialAttemptsFilter)) {
                    result.append(" AND ").append(maxDialAttemptsFilter);
                }

                if (allFilters) {
		            String dwFilter = profileDialingWindowFilter(numberIndx, optimizedTzByNumber);
		            if (StringUtils.isNotBlank(dwFilter)) {
		            	result.append(" AND ").append(dwFilter);
		            }
		            
		            result.append(" AND ");
		            result.append(stateDialingRuleFilter(numberIndx, optimizedTzByNumber));
                }
                
                result.append(")");
            } else {
                // A disabled number still adds a false term so the OR chain stays well formed. The
                // # comment is closed by the newline.
                result.append(" 0 # Number").append(numberIndx).append(" is disabled").append(NL);
            }
            prev = true;
        }
        return result.toString();
    }
    
    public String getNumberFilterConditionsForSingleGet() {
    	return getNumberFilterConditions(false, false);
    }
    
    private String getNumberFieldAlias(int numberIndx) {
        // Relies on allNumbers being in the same order as the number indexes. An index above the
        // number of CRM number fields throws.
        return allNumbers.get(numberIndx - 1).getFieldAlias();
    }

    String ndtFilter(int numberIndx) {
    	// 1004 identifies the next dial time field of the number state
    	SqlQueryParameter numberStateNextDialTimeField = queryFieldFactory.getParameter(new QueryCampaignNumberStateFieldAlias(1004L, numberIndx));
    	// The upper bound is now plus the look-ahead step in seconds. Example: now 1,000,000 and
    	// step 15 give 1,000,900. The step is multiplied as an int before widening, so a very
    	// large step could overflow.
    	long maxNextDialTime = getEpochSecondsNow() + (getStepToFutureMinutes().intValue() * 60);
    	// A missing next dial time counts as 0, so the record is dialable at once. Only negative
    	// stored values or values past the upper bound are filtered out.
    	return " ( COALESCE( " + numberStateNextDialTimeField.getFieldAlias() + ", 0) BETWEEN 0 AND " + maxNextDialTime + ") ";
    }
    
    String wrongNumberAndDncFilter(int numberIndx) {
        StringBuilder result = new StringBuilder();

        result.append(" " + getNumberFieldAlias(numberIndx) + " is NOT NULL ");
        if (restrictions.checkInDnc()) {
            // The DNC table name is derived from the partition id, and the number must not appear
            // there.
            result.append(" AND NOT EXISTS (SELECT number FROM partition_").append(partitionId).append("_dnc WHERE ")
                    .append(getNumberFieldAlias(numberIndx)).append(" = number) ");
        }

        return result.toString();
    }

    String maxDialAttemptsFilter(int numberIndx) {
	    // A maximum of zero or less means there is no attempt limit, and the empty result tells
	    // the caller to add no clause.
	    if (restrictions.getMaximumDialAttempts() > 0) {
	      // 1003 identifies the dial attempts field of the number state
	      SqlQueryParameter numberDialAttemptField = queryFieldFactory.getParameter(new QueryCampaignNumberStateFieldAlias(1003L, numberIndx));
	      // A missing attempt counter counts as zero attempts.
	      return "COALESCE(" + numberDialAttemptField.getFieldAlias() + ", 0) < " + 
	          restrictions.getMaximumDialAttempts();
	    }
	    
	    return "";
	}

    String profileDialingWindowFilter(int numberIndx, boolean optimizedTzByNumber) {
		int zeroBasedNumberIndex = numberIndx - 1;
        StringBuilder sql = new StringBuilder();

        // Dial times are stored in seconds of the day and are turned into whole minutes here,
        // truncating any leftover seconds.
        long profileStart = restrictions.getStartDialTime(zeroBasedNumberIndex) / 60;
        long profileEnd = restrictions.getStopDialTime(zeroBasedNumberIndex) / 60;
        long start = profileStart;
        long end = profileEnd;
        boolean revertOrder = false;
        boolean allTimeAllowed;
        // Equal start and stop times are treated as no restriction, so the filter returns an empty
        // string and the caller skips it.
        if (start == end) {
            allTimeAllowed = true;
        } else if (end > start) {
            allTimeAllowed = false;
            // The window opens early by the look-ahead step so numbers due inside the step still
            // pass. Example: start 540, step 30, stop 1020 gives BETWEEN 510 AND 1019.
            start -= getStepToFutureMinutes();
            // When the early start goes below midnight, the window wraps and is expressed as its
            // complement. Example: start 10, step 30 gives start 1429, and the filter becomes NOT
            // BETWEEN end AND 1429.
            if (start < 0) {
                revertOrder = true;
                start = (MINUTES_IN_DAY - 1) + start;
            } else {
                // The stop minute itself is excluded from the inclusive SQL BETWEEN only in the
                // non-wrapping case.
                end -= 1;
            }
        } else {
            // Stop before start means the window crosses midnight, so the allowed time is
            // everything outside the gap from stop to start minus one minus the step. Example:
            // start 1320, stop 360, step 30 gives NOT BETWEEN 360 AND 1289.
            start = start - 1 - getStepToFutureMinutes();
            revertOrder = true;
            // If the step eats the whole gap, so the adjusted start falls below stop, no minute is
            // excluded and the filter is dropped.
            if (start < end) {
                allTimeAllowed = true;
            } else {
                allTimeAllowed = false;
            }
        }

        if (!allTimeAllowed) {
            if (revertOrder) {
                // minutesInCurrentDay yields 0..1439 for a non-negative local time, which is the
                // range the start and end bounds here are built for.
                sql.append(minutesInCurrentDay(getNumberFieldAlias(numberIndx), numberIndx, optimizedTzByNumber)).append(" NOT BETWEEN ").append(end).append(" AND ")
                        .append(start);
            } else {
                sql.append(minutesInCurrentDay(getNumberFieldAlias(numberIndx), numberIndx, optimizedTzByNumber)).append(" BETWEEN ").append(start).append(" AND ")
                        .append(end);
            }
        }
        return sql.toString();
    }
    
    /**
     * Selects value that will suppress dialing if the state dialing rules (if configured)
     * disallow to try the call at current time.
     * 
     * @param numberIndx
     *            test number from a list of numbers.
     * @param optimizedTzByNumber
     *            if true then the timezone found by the number joins is used
     * @return SQL condition that enables/disables the numberIndx number.
     */
    String stateDialingRuleFilter(int numberIndx, boolean optimizedTzByNumber) {
        StringBuilder result = new StringBuilder();
        long epochMinutesNowInUTC = getEpochSecondsNow() / 60;

        result.append(" NOT EXISTS ( ");
        result.append(" SELECT 1 FROM domain_").append(domainId).append("_restrictions_per_minutes rpm ");
        result.append(" INNER JOIN domain_").append(domainId).append("_restrictive_time AS tr ON tr.interval_id = rpm.fixed_tz_interval_id ");
        result.append(" INNER JOIN domain_").append(domainId).append("_state_time_restrictions AS str ON str.interval_id = rpm.fixed_tz_interval_id ");
        // The first check looks at the fixed timezone intervals at UTC now plus the step. The
        // second looks at number timezone intervals at the number's local minute plus the step.
        // Both must find no matching row for the record to pass.
        result.append(" WHERE rpm.minute= ").append(epochMinutesNowInUTC).append(" + ").append(getStepToFutureMinutes());
        result.append(" AND ");
        if (restrictions.useStateDialingRules()) {
            // Non-absolute restrictions apply per region, and absolute ones match the empty state.
            // When state rules are off, only absolute restrictions with an empty state apply.
            result.append(" str.state = IF( tr.absolute = 0, ").append(findRegion(getNumberFieldAlias(numberIndx), mainLevel)).append(" , \"\" ) ");
        } else {
            // These are string literals in double quotes, which the target SQL dialect must
            // accept.
            result.append(" str.state = \"\" AND tr.absolute = 1 ");
        }
        result.append("  ) AND NOT EXISTS ( ");
        
        result.append(" SELECT 1 FROM domain_").append(domainId).append("_restrictions_per_minutes rpm ");
        result.append(" INNER JOIN domain_").append(domainId).append("_restrictive_time AS tr ON tr.interval_id = rpm.number_tz_interval_id ");
        result.append(" INNER JOIN domain_").append(domainId).append("_state_time_restrictions AS str ON str.interval_id = rpm.number_tz_interval_id ");
        result.append(" WHERE rpm.minute= ").append(currentMinutes(getNumberFieldAlias(numberIndx), numberIndx, optimizedTzByNumber)).append(" + ").append(getStepToFutureMinutes());
        result.append(" AND ");
        
        if (restrictions.useStateDialingRules()) {
            result.append(" str.state = IF( tr.absolute = 0, ").append(findRegion(getNumberFieldAlias(numberIndx), mainLevel)).append(" , \"\" ) ");
        } else {
            result.append(" str.state = \"\" AND tr.absolute = 1 ");
        }
        result.append(" ) ");
        return result.toString();
    }

}
