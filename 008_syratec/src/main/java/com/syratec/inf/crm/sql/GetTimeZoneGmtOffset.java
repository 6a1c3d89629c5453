/*
 * Turns a query function definition with one number field into a SQL CASE/COALESCE expression that
 * gives the contact's time-zone offset in hours. The constructor reads the function's parameters
 * and the custom parameter map, and points the optional ReplaceTzByNumberParam at the number
 * field. It then hands everything to SelectBuilder, whose build() emits text holding
 * ${numberAlias} and ${dataFieldAlias} placeholders. Finally it swaps those placeholders for real
 * field aliases from the SqlQueryParameterFactory. The inherited getSqlCompareString reads
 * getFieldAlias() and getEmptyValue(), so both must describe the finished expression.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.geo.search.interfaces.SearchSchemaProvider;
import com.syratec.cc.geo.sql.GeoReaderUtils;
import com.syratec.cc.interfaces.QueryAlias;
import com.syratec.cc.interfaces.QueryBooleanConstAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.google.common.base.Verify;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a SQL expression giving the GMT offset, in whole hours, of the time zone found for a
 * contact's number field. The expression is NULL when the number is NULL, and the constructor
 * writes it out as both the field alias and the select fragment.
 */
public class GetTimeZoneGmtOffset extends NumberReturnTypeFunction {
    /**
     * Fallback offset in milliseconds, used as the last COALESCE argument and reported as the
     * empty value. build() divides it by 3600000 inside SQL, and getEmptyValue() does the
     * same.
     */
    private static final Long EMPTY_VALUE = (long)CampaignEnvironment.DEFAULT_DIALING_TIME_ZONE.getRawOffset();
    /**
     * Placeholder that build() writes wherever the number column belongs; the constructor replaces
     * every occurrence with the number parameter's field alias.
     */
    private static final String NUMBER_ALIAS = "${numberAlias}";
    /**
     * Placeholder for the campaign's data field, used by the region and postcode lookups that come
     * before the phone lookup; it is replaced only when the constructor finds a data field in
     * DialingTimezoneCfg.
     */
    private static final String DATA_ALIAS = "${dataFieldAlias}";
    private final String selectFragment;
    private final String fieldAlias;
    private final String selectAlias;

    /**
     * The constructor always builds a non-empty fragment, so this is true for every instance.
     */
    public boolean includeToSelect() {
        return selectFragment != null && selectFragment.length() > 0;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public String getSelectAlias() {
        return selectAlias;
    }

    /**
     * Custom parameter that puts a subquery on olson_tz_def in place of the geo search for the
     * phone lookup. It holds no replacement text until the constructor calls setNumberIndex, which
     * happens before SelectBuilder reads getReplacement().
     */
    public static final class ReplaceTzByNumberParam implements CustomazibleSqlQueryParameterFactory.CustomParam {
        /**
         * Token inside the table prefix template that setNumberIndex fills with the index.
         */
        public final static String NUMBER_PLACEHOLDER = "${numberIndexHere}";
        private final static String selectGmtOffsetSql = "SELECT gmt_offset FROM olson_tz_def tzDef WHERE tzDef.id =";

        private final String tzIdAliasTemplate;
        private String replaceTo;
        private int numberIndex = 0;

        public ReplaceTzByNumberParam(String tablePrefixTemplate) {
            // Wraps the prefix in the gmt_offset subquery keyed on <prefix>.id, and the prefix
            // keeps its ${numberIndexHere} token until setNumberIndex runs; a prefix of
            // t${numberIndexHere} makes the template end in =t${numberIndexHere}.id).
            tzIdAliasTemplate = "(" + selectGmtOffsetSql + tablePrefixTemplate + ".id)";
        }

        private void setNumberIndex(int numberIndex) {
            this.numberIndex = numberIndex;
            // With the prefix above and index 2, the replacement ends in =t2.id); each call
            // rebuilds it from the untouched template, so calling again with another index does
            // not stack.
            replaceTo = tzIdAliasTemplate.replace(NUMBER_PLACEHOLDER, Integer.toString(numberIndex));
        }

        private String getReplacement() {
            // Null until setNumberIndex has been called.
            return replaceTo;
        }

        /**
         * Compares template, replacement and index, so two params built from the same template
         * stop being equal once setNumberIndex gives them different indexes.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ReplaceTzByNumberParam)) return false;
            final ReplaceTzByNumberParam other = (ReplaceTzByNumberParam)o;
            final Object this$tzIdAliasTemplate = this.tzIdAliasTemplate;
            final Object other$tzIdAliasTemplate = other.tzIdAliasTemplate;
            if (this$tzIdAliasTemplate == null ? other$tzIdAliasTemplate != null : !this$tzIdAliasTemplate.equals(other$tzIdAliasTemplate))
                return false;
            final Object this$replaceTo = this.replaceTo;
            final Object other$replaceTo = other.replaceTo;
            if (this$replaceTo == null ? other$replaceTo != null : !this$replaceTo.equals(other$replaceTo))
                return false;
            if (this.numberIndex != other.numberIndex) return false;
            return true;
        }

        /**
         * Mixes the same three fields as equals, using prime 59 and 43 for null; the hash changes
         * whenever setNumberIndex runs.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $tzIdAliasTemplate = this.tzIdAliasTemplate;
            result = result * PRIME + ($tzIdAliasTemplate == null ? 43 : $tzIdAliasTemplate.hashCode());
            final Object $replaceTo = this.replaceTo;
            result = result * PRIME + ($replaceTo == null ? 43 : $replaceTo.hashCode());
            result = result * PRIME + this.numberIndex;
            return result;
        }
    }

    /**
     * Custom parameter carrying the geo dataset version; the constructor requires it, and
     * SelectBuilder passes it to GeoReaderUtils.
     */
    public static final class CurrGeoVersion implements CustomazibleSqlQueryParameterFactory.CustomParam {
        private final long geoVersion;

        public CurrGeoVersion(long geoVersion) {
            this.geoVersion = geoVersion;
        }

        private long getGeoVersion() {
            return geoVersion;
        }

        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof CurrGeoVersion)) return false;
            final CurrGeoVersion other = (CurrGeoVersion)o;
            if (this.getGeoVersion() != other.getGeoVersion()) return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final long $geoVersion = this.getGeoVersion();
            // Folds the long into an int by XORing its high and low 32 bits: version 0x100000005
            // gives 1 ^ 5 = 4, so the result is 59 + 4 = 63.
            result = result * PRIME + (int)($geoVersion >>> 32 ^ $geoVersion);
            return result;
        }
    }

    /**
     * Optional custom parameter that pairs a geo dataset version with cached metadata, which
     * SelectBuilder hands to GeoReaderUtils.cachedMeta.
     */
    public static final class CachedGeoMeta implements CustomazibleSqlQueryParameterFactory.CustomParam {
        private final long geoVersion;
        private final Map<Long, Set<Integer>> geoMeta;

        public CachedGeoMeta(long geoVersion, Map<Long, Set<Integer>> geoMeta) {
            this.geoVersion = geoVersion;
            this.geoMeta = geoMeta;
        }

        private Map<Long, Set<Integer>> getGeoMeta() {
            return geoMeta;
        }

        private long getGeoVersion() {
            return geoVersion;
        }

        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof CachedGeoMeta)) return false;
            final CachedGeoMeta other = (CachedGeoMeta)o;
            if (this.getGeoVersion() != other.getGeoVersion()) return false;
            final Object this$geoMeta = this.getGeoMeta();
            final Object other$geoMeta = other.getGeoMeta();
            // Map equality compares contents, so instances with equal versions and equal maps are
            // equal even when the maps are distinct objects.
            if (this$geoMeta == null ? other$geoMeta != null : !this$geoMeta.equals(other$geoMeta)) return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final long $geoVersion = this.getGeoVersion();
            result = result * PRIME + (int)($geoVersion >>> 32 ^ $geoVersion);
            final Object $geoMeta = this.getGeoMeta();
            result = result * PRIME + ($geoMeta == null ? 43 : $geoMeta.hashCode());
            return result;
        }
    }


    public GetTimeZoneGmtOffset(QueryDbFunctionAlias definition,
                                String selectAlias,
                                SqlQueryParameterFactory factory,
                                DomainInfoProvider domainInfoProvider,
                                CrmFieldInfoProvider crmFieldInfoProvider,
                                DialingTimezoneCfg tzCfg,
                                Map<CustomazibleSqlQueryParameterFactory.CustomParamType, ? extends CustomazibleSqlQueryParameterFactory.CustomParam> customParams) {
        final List<QueryCrmFieldAlias> crmFields = definition.getUsedCrmFields();
        // Exactly one CRM field must be used: none, or two or more, fail here before any custom
        // parameter is touched.
        if (crmFields.size() != 1) {
            throw new IllegalArgumentException("expected one db number field as a parameter");
        }
        final QueryCrmFieldAlias number = crmFields.get(0);
        boolean followDialingTz = false;
        // Only the first boolean constant counts: it must be named followTzOfCampaign or Verify
        // throws, and the loop stops there; with no boolean constant, only the phone lookup is
        // built.
        for (QueryAlias alias : definition.getParameters()) {
            if (alias instanceof QueryBooleanConstAlias) {
                Verify.verify("followTzOfCampaign".equals(((QueryBooleanConstAlias) alias).getName()));
                followDialingTz = ((QueryBooleanConstAlias) alias).getValue();
                break;
            }
        }
        // A value of another type under this key fails the cast with ClassCastException; when the
        // key is absent, the phone lookup goes through the geo search instead.
        ReplaceTzByNumberParam param = (ReplaceTzByNumberParam) customParams.get(CustomazibleSqlQueryParameterFactory.CustomParamType.REPLACE_TZ_BY_NUMBER);
        if (param != null) {
            // Must run before SelectBuilder.build(), which reads the replacement text; the index
            // passed is the type value of the number field's CRMFieldInfo.
            CRMFieldInfo numberFieldInfo = crmFieldInfoProvider.getCRMFieldInfoById(number.getFieldId());
            param.setNumberIndex(numberFieldInfo.getType());
        }
        CurrGeoVersion currGeoVersion = (CurrGeoVersion) customParams.get(CustomazibleSqlQueryParameterFactory.CustomParamType.SET_GEO_VERSION);
        // The version is mandatory because SelectBuilder reads it unconditionally; a missing entry
        // throws VerifyException.
        Verify.verify(currGeoVersion != null);
        // May be null, in which case SelectBuilder passes null cached metadata.
        CachedGeoMeta cachedGeoMeta = (CachedGeoMeta) customParams.get(CustomazibleSqlQueryParameterFactory.CustomParamType.CACHED_GEO_META);

        final SqlQueryParameter numberAlias = factory.getParameter(number);
        SelectBuilder builder = new SelectBuilder(domainInfoProvider, tzCfg.getMode(), followDialingTz,
                param, currGeoVersion, cachedGeoMeta);

        // build() returns placeholder text, and String.replace swaps every occurrence, not just
        // the first.
        String tmpFieldAlias = builder.build();
        tmpFieldAlias = tmpFieldAlias.replace(NUMBER_ALIAS, numberAlias.getFieldAlias());
        // Only the region and postcode modes emit ${dataFieldAlias}, and only when following the
        // campaign zone, so that is when a data field is looked up.
        if (followDialingTz && !tzCfg.getUsedDataFields().isEmpty()) {
            // a data fields available
            Verify.verify(tzCfg.getUsedDataFields().size() == 1, "Only 1 data field is supported for now");
            final String dataFieldName = tzCfg.getUsedDataFields().iterator().next();
            // The config names the field rather than giving its id, so the id comes from a lookup
            // by name before the factory can supply the alias.
            final QueryCrmFieldAlias dataFieldAlias = new QueryCrmFieldAlias(
                    crmFieldInfoProvider.getCRMFieldInfo(dataFieldName).getId());
            final SqlQueryParameter dataAlias = factory.getParameter(dataFieldAlias);
            tmpFieldAlias = tmpFieldAlias.replace(DATA_ALIAS, dataAlias.getFieldAlias());
        }

        fieldAlias = tmpFieldAlias;
        // Parentheses keep the CASE expression intact as one select item; with selectAlias tz the
        // fragment reads ( CASE WHEN ... END ) AS tz.
        selectFragment = "(" + fieldAlias + ") AS " + selectAlias;
        this.selectAlias = selectAlias;
    }

    public String getSelectFragment() {
        return selectFragment;
    }

    public Long getEmptyValue() {
        // Long division drops the fraction the same way SQL DIV does in build(), so comparisons
        // against the empty value match the fallback: -18000000 ms gives -5, and 19800000 ms gives
        // 5, not 5.5.
        return EMPTY_VALUE / 3600000;
    }

    /**
     * Assembles the COALESCE chain, one lookup per configured source, with EMPTY_VALUE appended as
     * the last argument.
     */
    private static final class SelectBuilder {
        final SearchSchema regionSearch;
        final SearchSchema postcodeSearch;
        final SearchSchema npaNxxSearch;
        final SearchSchema intSearch;
        final boolean isE164NumberFormat;
        final TimeZoneAssignment mode;
        final boolean followTzDialingSettings;
        final GeoReaderUtils geoSqlUtils;
        final ReplaceTzByNumberParam replaceTzByNumber;

        SelectBuilder(DomainInfoProvider domainInfoProvider, TimeZoneAssignment mode, boolean followTzDialingSettings,
                      ReplaceTzByNumberParam param, CurrGeoVersion currGeoVersion, CachedGeoMeta cachedGeoMeta) {
            this.isE164NumberFormat = domainInfoProvider.isE164NumberFormat();
            this.mode = mode;
            this.followTzDialingSettings = followTzDialingSettings;

            this.regionSearch = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.REGION,
                    domainInfoProvider);
            this.postcodeSearch = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.POSTCODE,
                    domainInfoProvider);
            this.npaNxxSearch = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX,
                    domainInfoProvider);
            this.intSearch = SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_INT,
                    domainInfoProvider);
            // Configured to produce COALESCE arguments that yield gmt offsets from the given
            // dataset version.
            this.geoSqlUtils =
                    GeoReaderUtils.builder()
                                  .forCoalesceSequence()
                                  .forGmtOffsetSearch()
                                  .geoDatasetVersion(currGeoVersion.getGeoVersion())
                                  .cachedMeta(cachedGeoMeta != null ? cachedGeoMeta.getGeoMeta() : null).build();
            this.replaceTzByNumber = param;
        }

        public String build() {
            final StringBuilder query = new StringBuilder();
            // The NULL check on the number guards the whole COALESCE: a missing number yields
            // NULL, not the fallback offset.
            query.append(" CASE WHEN ").append(NUMBER_ALIAS).append(" IS NOT NULL THEN").append(" COALESCE(");
            // COALESCE returns the first non-null lookup, so in the region and postcode modes the
            // data field wins over the phone number whenever it resolves; when not following the
            // campaign, only the phone lookup is used.
            if (followTzDialingSettings) {
                switch (mode) {
                    case PHONE_NUMBER:
                        buildLookupByPhoneStatment(query, NUMBER_ALIAS, isE164NumberFormat, npaNxxSearch, intSearch);
                        break;
                    case REGION_THEN_PHONE_NUMBER:
                        geoSqlUtils.buildLookupByOneField(query, DATA_ALIAS, regionSearch);
                        buildLookupByPhoneStatment(query, NUMBER_ALIAS, isE164NumberFormat, npaNxxSearch, intSearch);
                        break;
                    case POSTCODE_THEN_PHONE_NUMBER:
                        geoSqlUtils.buildLookupByOneField(query, DATA_ALIAS, postcodeSearch);
                        buildLookupByPhoneStatment(query, NUMBER_ALIAS, isE164NumberFormat, npaNxxSearch, intSearch);
                        break;
                    default:
                        // Verify.verify(false) always throws VerifyException, so any other mode
                        // stops the build.
                        Verify.verify(false, "Illegal TimeZoneAssignment mode: " + mode);
                }
            } else {
                buildLookupByPhoneStatment(query, NUMBER_ALIAS, isE164NumberFormat, npaNxxSearch, intSearch);
            }
            // offset is in milliseconds, convert to hours
            query.append(EMPTY_VALUE).append(") DIV 3600000 END ");
            return query.toString();
        }

        /**
         * Emits the phone-number COALESCE argument: the GeoReaderUtils search, or the
         * ReplaceTzByNumberParam subquery when one was supplied.
         */
        private void buildLookupByPhoneStatment(
                StringBuilder query, String numberAlias, boolean isE164PhoneNumber,
                SearchSchema npaSchema, SearchSchema intSchema) {
            if (replaceTzByNumber == null) {
                geoSqlUtils.buildLookupByPhoneStatment(query, NUMBER_ALIAS, isE164NumberFormat, npaNxxSearch, intSearch);
            } else {
                // The trailing comma separates this argument from the next one, since build()
                // appends EMPTY_VALUE straight after it.
                query.append(replaceTzByNumber.getReplacement()).append(",");
            }
        }
    }
}
