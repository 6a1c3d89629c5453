/*
 * Collects everything needed to construct a RestrictionsImpl from a campaign's dial settings, its
 * CRM field-info provider and its domain provider. The static from method drives a Builder through
 * a fixed sequence: domain search schemas, flags and strategy filters taken from the settings, the
 * select-data factory, the extra state/zip/ANI/AMP columns, the CRM criteria query builder, the
 * modified-time decision, and last the query alias factory. Each step reads fields that earlier
 * steps stored on the builder, so the order matters, and Guava Verify checks guard each handoff.
 * buildRestrictions then passes the held values unchanged into RestrictionsImpl's constructor.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignStrategiesInf;
import com.syratec.cc.campaign.interfaces.CampaignStrategyInf;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.geo.search.interfaces.SearchSchemaProvider;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmFilter;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbFieldAlias;
import com.syratec.cc.interfaces.QueryMasterFieldAlias;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.inf.crm.CrmCriteriaQueryBuilder;
import com.syratec.inf.crm.CrmCriteriaQueryBuilderUtils;
import com.syratec.inf.crm.sql.CrmField;
import com.syratec.inf.crm.sql.CustomazibleSqlQueryParameterFactory;
import com.syratec.inf.crm.sql.MasterField;
import com.syratec.inf.crm.sql.SqlQueryParameter;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class RestrictionsSettings {

    private DomainInfoProvider domainInfoProvider;

    private CampaignDialSettings campaignDS;

    private CrmCriteriaQueryBuilder queryBuilder;

    private RestrictionsImpl.RestrictionsImplSelectDataFactory queryFieldFactory;

    /**
     * True when the main CRM criteria or any strategy filter references CRM or master fields, as
     * judged by CrmCriteriaQueryBuilderUtils, with the main criteria checked first.
     */
    private Boolean doesCriteriaContainCrmOrMasterFields;

    /**
     * True only when the settings demand CRM modification time and the criteria query does not
     * already join master field -101.
     */
    private Boolean isModifiedTimeFieldRequired;

    /**
     * Set when dialing rules are enabled in any mode, or when timezones are assigned
     * REGION_THEN_PHONE_NUMBER.
     */
    private Boolean isStateFieldRequired;

    /**
     * Set when dialing rules are enabled in REGION_THEN_POSTCODE mode, or when timezones are
     * assigned POSTCODE_THEN_PHONE_NUMBER.
     */
    private Boolean isZipFieldRequired;

    /**
     * One filter per campaign strategy, in strategy order; an empty immutable list when the
     * settings have no strategies object.
     */
    private List<CrmFilter> extendedStrategiesCrmFilters;

    /**
     * This field and the five below are built from the domain provider by
     * buildFrom(DomainInfoProvider): four timezone schemas and two region schemas.
     */
    private SearchSchema postcodeTz;

    private SearchSchema phoneIntTz;

    private SearchSchema phoneNpanxxTz;

    private SearchSchema regionTz;

    private SearchSchema phoneNpanxxRegion;

    private SearchSchema postcodeRegion;

    /**
     * Set when the estimated count of timezone lookups by number reaches
     * DbQueriesEnvProperties.LOOKUP_TZ_BY_NUMBER_THRESHOLD.
     */
    private Boolean needToOptimazeLookupTzByNumber;

    private RestrictionsImpl.QueryAliasFactory queryAliasFactory;

    private CrmFieldInfoProvider crmFieldInfoProvider;

    /**
     * Hands every field to RestrictionsImpl in constructor order without checking it, so settings
     * made through builder() with unset fields pass nulls straight through.
     */
    public RestrictionsImpl buildRestrictions() {
        return new RestrictionsImpl(
                domainInfoProvider,
                campaignDS,
                queryBuilder,
                queryFieldFactory,
                doesCriteriaContainCrmOrMasterFields,
                isModifiedTimeFieldRequired,
                isStateFieldRequired,
                isZipFieldRequired,
                extendedStrategiesCrmFilters,
                postcodeTz,
                phoneIntTz,
                phoneNpanxxTz,
                regionTz,
                phoneNpanxxRegion,
                postcodeRegion,
                needToOptimazeLookupTzByNumber,
                queryAliasFactory,
                crmFieldInfoProvider);
    }

    /**
     * Same as the four-argument form with no extra fields to read, so only the columns the
     * restrictions themselves need end up in the alias factory.
     */
    public static RestrictionsSettings from(CampaignDialSettings campaignDialSettings,
                                            CrmFieldInfoProvider crmFieldInfoProvider,
                                            DomainInfoProvider domainInfoProvider) {
        return from(campaignDialSettings, crmFieldInfoProvider, domainInfoProvider, Collections.emptyList());
    }

    /**
     * Runs the builder steps in dependency order; each Verify throws VerifyException if a step
     * left its result null, rather than a later NullPointerException during unboxing or use.
     */
    public static RestrictionsSettings from(CampaignDialSettings campaignDialSettings,
                                            CrmFieldInfoProvider crmFieldInfoProvider,
                                            DomainInfoProvider domainInfoProvider,
                                            List<CRMFieldInfo> readCrmFieldIds) {
        Builder builder = builder();
        builder.crmFieldInfoProvider(crmFieldInfoProvider);
        // The two buildFrom calls are independent of each other, but
        // buildFrom(campaignDialSettings) must run before buildAdditionalFields because it sets
        // the state and zip flags read there.
        builder.buildFrom(domainInfoProvider);
        builder.buildFrom(campaignDialSettings);

        builder.buildQueryFieldFactory(crmFieldInfoProvider, campaignDialSettings, domainInfoProvider);

        // These flags are unboxed into boolean parameters on the next call, so a null here would
        // otherwise fail inside the argument conversion.
        com.google.common.base.Verify.verifyNotNull(builder.isStateFieldRequired);
        com.google.common.base.Verify.verifyNotNull(builder.isZipFieldRequired);
        builder.buildAdditionalFields(crmFieldInfoProvider, campaignDialSettings, builder.isStateFieldRequired, builder.isZipFieldRequired);

        com.google.common.base.Verify.verifyNotNull(builder.additionalFieldsAliasAndType);
        com.google.common.base.Verify.verifyNotNull(builder.queryFieldFactory);
        com.google.common.base.Verify.verifyNotNull(builder.extendedStrategiesCrmFilters);

        // Only the alias list (the pair's first element) goes to the query builder; the type list
        // is kept for routing the aliases in buildQueryAliasFactory.
        builder.buildCrmQueryBuilder(campaignDialSettings,
                builder.additionalFieldsAliasAndType.first,
                builder.queryFieldFactory,
                builder.extendedStrategiesCrmFilters);

        com.google.common.base.Verify.verifyNotNull(builder.queryBuilder);
        // Needs the finished query builder, because the decision depends on which master fields
        // the criteria query already joins.
        builder.isModifiedTimeFieldRequired(Builder.calcIsModifiedTimeFieldRequired(campaignDialSettings.isCrmModificationTimeRequired(), builder.queryBuilder));
        com.google.common.base.Verify.verifyNotNull(builder.isModifiedTimeFieldRequired);

        // Comes last, since it consumes the additional fields, the modified-time flag, the
        // select-data factory and the query builder's sort and condition fields.
        builder.buildQueryAliasFactory(builder.additionalFieldsAliasAndType,
                builder.isModifiedTimeFieldRequired,
                builder.queryFieldFactory,
                builder.queryBuilder,
                extractsIds(readCrmFieldIds)
        );
        return builder.build();
    }

    /**
     * Maps each field to its id in list order; duplicates are kept here and collapsed later into a
     * HashSet. A null list throws NullPointerException when streamed.
     */
    private static List<Long> extractsIds(List<CRMFieldInfo> readCrmFieldIds) {
        return readCrmFieldIds.stream().map(field -> field.getId()).collect(Collectors.toList());
    }

    /**
     * Package-private; stores each argument reference as given, with no copies or checks.
     */
    RestrictionsSettings(DomainInfoProvider domainInfoProvider, CampaignDialSettings campaignDS, CrmCriteriaQueryBuilder queryBuilder, RestrictionsImpl.RestrictionsImplSelectDataFactory queryFieldFactory, Boolean doesCriteriaContainCrmOrMasterFields, Boolean isModifiedTimeFieldRequired, Boolean isStateFieldRequired, Boolean isZipFieldRequired, List<CrmFilter> extendedStrategiesCrmFilters, SearchSchema postcodeTz, SearchSchema phoneIntTz, SearchSchema phoneNpanxxTz, SearchSchema regionTz, SearchSchema phoneNpanxxRegion, SearchSchema postcodeRegion, Boolean needToOptimazeLookupTzByNumber, RestrictionsImpl.QueryAliasFactory queryAliasFactory, CrmFieldInfoProvider crmFieldInfoProvider) {
        this.domainInfoProvider = domainInfoProvider;
        this.campaignDS = campaignDS;
        this.queryBuilder = queryBuilder;
        this.queryFieldFactory = queryFieldFactory;
        this.doesCriteriaContainCrmOrMasterFields = doesCriteriaContainCrmOrMasterFields;
        this.isModifiedTimeFieldRequired = isModifiedTimeFieldRequired;
        this.isStateFieldRequired = isStateFieldRequired;
        this.isZipFieldRequired = isZipFieldRequired;
        this.extendedStrategiesCrmFilters = extendedStrategiesCrmFilters;
        this.postcodeTz = postcodeTz;
        this.phoneIntTz = phoneIntTz;
        this.phoneNpanxxTz = phoneNpanxxTz;
        this.regionTz = regionTz;
        this.phoneNpanxxRegion = phoneNpanxxRegion;
        this.postcodeRegion = postcodeRegion;
        this.needToOptimazeLookupTzByNumber = needToOptimazeLookupTzByNumber;
        this.queryAliasFactory = queryAliasFactory;
        this.crmFieldInfoProvider = crmFieldInfoProvider;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Tags each additional field so buildQueryAliasFactory can route its query parameter to the
     * matching alias-factory slot; AMP can occur many times, the others at most once.
     */
    private enum AdditionalFieldType { STATE, ZIP, ANI_FIELD, AMP }

    /**
     * Mutable fluent builder: plain setters store values, while the buildFrom and buildX steps
     * derive values from settings and providers and store them through those setters.
     */
    public static class Builder {
        private DomainInfoProvider domainInfoProvider;

        private CampaignDialSettings campaignDS;

        private CrmCriteriaQueryBuilder queryBuilder;

        private RestrictionsImpl.RestrictionsImplSelectDataFactory queryFieldFactory;

        private Boolean doesCriteriaContainCrmOrMasterFields;

        private Boolean isModifiedTimeFieldRequired;

        private Boolean isStateFieldRequired;

        private Boolean isZipFieldRequired;

        private List<CrmFilter> extendedStrategiesCrmFilters;

        private SearchSchema postcodeTz;

        private SearchSchema phoneIntTz;

        private SearchSchema phoneNpanxxTz;

        private SearchSchema regionTz;

        private SearchSchema phoneNpanxxRegion;

        private SearchSchema postcodeRegion;

        private Boolean needToOptimazeLookupTzByNumber;

        private RestrictionsImpl.QueryAliasFactory queryAliasFactory;

        private CrmFieldInfoProvider crmFieldInfoProvider;

        /**
         * Two parallel lists: the alias at index i has the type at index i in the second list.
         * Only buildAdditionalFields sets it, and it is not passed on to the settings.
         */
        private Pair<List<QueryCrmFieldAlias>, List<AdditionalFieldType>> additionalFieldsAliasAndType;

        /**
         * Creates the six search schemas via SearchSchemaProvider: timezone by POSTCODE,
         * PHONE_INT, PHONE_NPANXX and REGION, and region by PHONE_NPANXX and POSTCODE.
         */
        public Builder buildFrom(DomainInfoProvider domainInfoProvider) {
            domainInfoProvider(domainInfoProvider);

            postcodeTz(SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.POSTCODE, domainInfoProvider));
            phoneIntTz(SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_INT, domainInfoProvider));
            phoneNpanxxTz(SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, domainInfoProvider));

            regionTz(SearchSchemaProvider.createTzSearchSchema(SearchSchemaProvider.Type.REGION, domainInfoProvider));
            phoneNpanxxRegion(SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX, domainInfoProvider));
            postcodeRegion(SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.POSTCODE, domainInfoProvider));

            return this;
        }

        /**
         * Derives the state and zip flags, the strategy filters, the number-lookup optimisation
         * flag and the criteria-content flag from the dial settings.
         */
        public Builder buildFrom(CampaignDialSettings campaignDialSettings) {
            campaignDS(campaignDialSettings);
            // The rules branch wins whatever the rules mode is; the timezone mode is only
            // consulted when rules are disabled, and both paths give the same true result.
            if (campaignDialSettings.getDialingRulesCfg().isEnabled()) {
                isStateFieldRequired(true);
            } else if (campaignDialSettings.getDialingTimezoneCfg().getMode() == TimeZoneAssignment.REGION_THEN_PHONE_NUMBER) {
                isStateFieldRequired(true);
            } else {
                isStateFieldRequired(false);
            }

            // Unlike the state flag, rules only force zip in REGION_THEN_POSTCODE mode. Example:
            // rules enabled in REGION_THEN_POSTCODE gives state true and zip true; rules disabled
            // with timezone mode POSTCODE_THEN_PHONE_NUMBER gives state false and zip true.
            if (campaignDialSettings.getDialingRulesCfg().isEnabled() && campaignDialSettings.getDialingRulesCfg().getMode() == StateDialingRule.REGION_THEN_POSTCODE) {
                isZipFieldRequired(true);
            } else if (campaignDialSettings.getDialingTimezoneCfg().getMode() == TimeZoneAssignment.POSTCODE_THEN_PHONE_NUMBER) {
                isZipFieldRequired(true);
            } else {
                isZipFieldRequired(false);
            }


            CampaignStrategiesInf strategiesInf = campaignDialSettings.getDialingStrategies();
            List<CrmFilter> extendedStrategiesFilters;
            // A null strategies object yields the shared empty list, so later loops over the
            // filters simply do nothing.
            if (strategiesInf != null) {
                extendedStrategiesFilters = new LinkedList<>();
                for (CampaignStrategyInf strategy : strategiesInf.getCampaignStrategies()) {
                    extendedStrategiesFilters.add(strategy.getFilter());
                }
            } else {
                extendedStrategiesFilters = Collections.emptyList();
            }
            extendedStrategiesCrmFilters(extendedStrategiesFilters);

            // The count is compared with >=, so reaching the threshold exactly already enables the
            // optimisation.
            int countNumbersTz = countNumbersTimeZoneRefs(campaignDialSettings, extendedStrategiesFilters);
            needToOptimazeLookupTzByNumber(countNumbersTz >= DbQueriesEnvProperties.LOOKUP_TZ_BY_NUMBER_THRESHOLD);

            doesCriteriaContainCrmOrMasterFields(calcDoesCriteriaContainCrmOrMasterFields(campaignDialSettings.getCRMCriteria(),
                    extendedStrategiesFilters));
            return this;
        }

        /**
         * Estimates how many timezone lookups by phone number the query will make. For each of the
         * three number slots (indices 0 to 2) that is enabled, it adds 1, plus 1 more when that
         * slot's start and stop dial times differ, plus 1 more when dialing rules are enabled in
         * REGION_THEN_PHONE_NUMBER mode. It then adds the GMT offset function uses found in the
         * strategy filters and the main criteria. Example: two enabled slots, one with differing
         * times, rules disabled, and one GMT offset call in the criteria gives 2 + 1 + 1 = 4.
         */
        private static int countNumbersTimeZoneRefs(CampaignDialSettings campaignDialSettings, List<CrmFilter> extendedStrategiesFilters) {
            int count = 0;

            for (int i = 0; i < 3; ++i) {
                if (campaignDialSettings.isNumberEnabled(i)) {
                    if (campaignDialSettings.getStartDialTime(i) != campaignDialSettings.getStopDialTime(i)) {
                        count++;
                    }

                    count++;
                    // count the REGION_THEN_PHONE_NUMBER state dialing rule
                    if (campaignDialSettings.getDialingRulesCfg().isEnabled() && campaignDialSettings.getDialingRulesCfg().getMode() == StateDialingRule.REGION_THEN_PHONE_NUMBER) {
                        count++;
                    }
                }
            }

            // A fresh list is built so the strategy filters list passed in is not modified when
            // the main criteria is appended.
            List<CrmFilter> allCrmFilters = new LinkedList<>();
            allCrmFilters.addAll(extendedStrategiesFilters);
            // The main criteria is counted only when it exists and has a conditions object;
            // strategy filters are added without such a check.
            if (campaignDialSettings.getCRMCriteria() != null && campaignDialSettings.getCRMCriteria().getConditions() != null) {
                allCrmFilters.add(campaignDialSettings.getCRMCriteria());
            }
            count += new RestrictionsImpl.GetGMTOffsetFunctionCounter(allCrmFilters).getCount();

            return count;
        }

        /**
         * Wraps the three inputs in a RestrictionsImplSelectDataFactory, which later turns field
         * aliases into SqlQueryParameter objects.
         */
        public Builder buildQueryFieldFactory(CrmFieldInfoProvider crmFieldInfoProvider,
                                              CampaignDialSettings campaignDialSettings,
                                              DomainInfoProvider domainInfoProvider) {
            queryFieldFactory(new RestrictionsImpl.RestrictionsImplSelectDataFactory(domainInfoProvider, crmFieldInfoProvider, campaignDialSettings));
            return this;
        }

        /**
         * Builds the extra columns in a fixed order, namely state, zip, the ANI-mapped field and
         * then every AMP field, appending to both lists together so they stay index-aligned. State
         * and zip are looked up by the field names "state" and "zip". Example: state and zip
         * required, one ANI field and two AMP fields give aliases [state, zip, ani, amp1, amp2]
         * with types [STATE, ZIP, ANI_FIELD, AMP, AMP].
         */
        public Builder buildAdditionalFields(CrmFieldInfoProvider crmFieldInfoProvider,
                                             CampaignDialSettings campaignDialSettings,
                                             boolean isStateFieldRequired,
                                             boolean isZipFieldRequired) {
            List<QueryCrmFieldAlias> additionalFieldsBuilder = new ArrayList<>();
            List<AdditionalFieldType> additionalFieldTypes = new ArrayList<>();

            if (isStateFieldRequired) {
                QueryCrmFieldAlias stateField = new QueryCrmFieldAlias(crmFieldInfoProvider.getCRMFieldInfo("state").getId());
                additionalFieldsBuilder.add(stateField);
                additionalFieldTypes.add(AdditionalFieldType.STATE);
            }

            if (isZipFieldRequired) {
                QueryCrmFieldAlias zipField = new QueryCrmFieldAlias(crmFieldInfoProvider.getCRMFieldInfo("zip").getId());
                additionalFieldsBuilder.add(zipField);
                additionalFieldTypes.add(AdditionalFieldType.ZIP);
            }

            CRMFieldInfo mappedToAniFieldInfo = RestrictionsImpl.getContactFieldUsedAsAni(campaignDialSettings);
            if (mappedToAniFieldInfo != null) {
                QueryCrmFieldAlias mappedToAniField = new QueryCrmFieldAlias(mappedToAniFieldInfo.getId());
                additionalFieldsBuilder.add(mappedToAniField);
                additionalFieldTypes.add(AdditionalFieldType.ANI_FIELD);
            }

            List<CRMFieldInfo> ampCrmFields = RestrictionsImpl.getContactFieldUsedAsAmpCrmFields(campaignDialSettings);
            if (!ampCrmFields.isEmpty()) {
                for (CRMFieldInfo fieldInfo : ampCrmFields) {
                    QueryCrmFieldAlias ampField = new QueryCrmFieldAlias(fieldInfo.getId());
                    additionalFieldsBuilder.add(ampField);
                    additionalFieldTypes.add(AdditionalFieldType.AMP);
                }
            }
            // Both lists are wrapped as unmodifiable, so later steps cannot change the alignment
            // the routing loop relies on.
            additionalFieldsAliasAndType = new Pair<>(Collections.unmodifiableList(additionalFieldsBuilder), Collections.unmodifiableList(additionalFieldTypes));
            return this;
        }

        /**
         * Builds the criteria query from the main CRM criteria, the additional columns, the
         * select-data factory, the join column "l.crm_fk" and the strategy filters.
         */
        public Builder buildCrmQueryBuilder(CampaignDialSettings campaignDialSettings,
                                            List<QueryCrmFieldAlias> additionalFields,
                                            CustomazibleSqlQueryParameterFactory queryFieldFactory,
                                            List<CrmFilter> extendedStrategiesCrmFilters) {
            queryBuilder(new CrmCriteriaQueryBuilder(
                    campaignDialSettings.getCRMCriteria(),
                    new LinkedList<>(additionalFields),
                    queryFieldFactory,
                    "l.crm_fk",
                    extendedStrategiesCrmFilters));
            return this;
        }

        /**
         * Turns each additional field into a query parameter and stores it in the alias factory
         * slot chosen by its type. It adds the modified-time master field when needed and the
         * query builder's sort and condition fields. Finally it adds, as extra CRM fields, those
         * requested read ids that no other path already selects.
         */
        public Builder buildQueryAliasFactory(Pair<List<QueryCrmFieldAlias>, List<AdditionalFieldType>> additionalFieldsPair,
                                              boolean isModifiedTimeFieldRequired,
                                              CustomazibleSqlQueryParameterFactory queryFieldFactory,
                                              CrmCriteriaQueryBuilder crmQueryBuilder,
                                              List<Long> readCrmFieldIds) {
            // The set removes duplicate ids; each id that is already selected below is removed
            // from it, so only ids still unselected become extra fields.
            Set<Long> readExtraCrmFields = new HashSet<>(readCrmFieldIds);
            RestrictionsImpl.QueryAliasFactory.QueryAliasFactoryBuilder aliasFactoryBuilder = RestrictionsImpl.QueryAliasFactory.builder();
            List<SqlQueryParameter> ampQueryParams = new ArrayList<>();
            List<QueryCrmFieldAlias> additionalFields = additionalFieldsPair.first;
            // An index loop is used so the type at the same position in the pair's second list can
            // be read.
            for (int i = 0; i < additionalFields.size(); i++) {
                QueryCrmFieldAlias additionalField = additionalFields.get(i);
                // Removed for every type, AMP included, because each additional field is selected
                // anyway.
                readExtraCrmFields.remove(additionalField.getFieldId());
                AdditionalFieldType additionalFieldType = additionalFieldsPair.second.get(i);
                if (additionalFieldType == AdditionalFieldType.STATE) {
                    SqlQueryParameter field = queryFieldFactory.getParameter(additionalField);
                    aliasFactoryBuilder.stateField(field);
                } else if (additionalFieldType == AdditionalFieldType.ZIP) {
                    SqlQueryParameter field = queryFieldFactory.getParameter(additionalField);
                    aliasFactoryBuilder.zipField(field);
                } else if (additionalFieldType == AdditionalFieldType.ANI_FIELD) {
                    SqlQueryParameter field = queryFieldFactory.getParameter(additionalField);
                    aliasFactoryBuilder.mappedToAniField(field);
                } else if (additionalFieldType == AdditionalFieldType.AMP) {
                    SqlQueryParameter field = queryFieldFactory.getParameter(additionalField);
                    ampQueryParams.add(field);
                }
            }
            // Set even when empty, so the alias factory always receives a list of AMP parameters.
            aliasFactoryBuilder.ampQueryParams(ampQueryParams);

            if (isModifiedTimeFieldRequired) {
                // The -101 master field comes from the select-data factory and is cast to
                // MasterField; the cast fails with ClassCastException if the factory returns
                // another type.
                MasterField modifiedTimeField = (MasterField)queryFieldFactory.getParameter(new QueryMasterFieldAlias(-101L));
                aliasFactoryBuilder.modifiedTimeField(modifiedTimeField);
            }
            aliasFactoryBuilder.sortFields(crmQueryBuilder.getSortFieldsForSelect());
            aliasFactoryBuilder.conditionFields(crmQueryBuilder.getConditionFieldsForSelect(true));

            // Ids used for sorting or as condition fields are already selected, so they are
            // dropped from the extra set. Example: read ids [5, 7, 9], state field id 5 and sort
            // field id 9 leave [7] as the only extra field.
            for (QueryDbFieldAlias field : crmQueryBuilder.getSortFields()) {
                readExtraCrmFields.remove(field.getFieldId());
            }

            for (QueryDbFieldAlias field : crmQueryBuilder.getConditionFields(true)) {
                readExtraCrmFields.remove(field.getFieldId());
            }

            // When nothing is left, extraCrmFields is not set at all and the alias factory builder
            // keeps its own default.
            if (!readExtraCrmFields.isEmpty()) {
                aliasFactoryBuilder.extraCrmFields(readExtraCrmFields.stream()
                        .map(fieldId -> (CrmField) queryFieldFactory.getParameter(new QueryCrmFieldAlias(fieldId)))
                        .collect(Collectors.toList()));
            }
            queryAliasFactory(aliasFactoryBuilder.build());
            return this;
        }

        /**
         * Checks the main criteria first, then the strategy filters in order, and stops at the
         * first filter that references CRM or master fields. With no strategy filters the result
         * is just the main criteria's check.
         */
        private static boolean calcDoesCriteriaContainCrmOrMasterFields(CrmCriteria crmCriteria, List<CrmFilter> extendedStrategiesCrmFilters) {
            boolean doesCriteriaContainCrm = false;
            doesCriteriaContainCrm |= CrmCriteriaQueryBuilderUtils.doesFilterContainCrmOrMasterFields(crmCriteria);
            if (!doesCriteriaContainCrm) {
                for (CrmFilter filter : extendedStrategiesCrmFilters) {
                    doesCriteriaContainCrm |= CrmCriteriaQueryBuilderUtils.doesFilterContainCrmOrMasterFields(filter);
                    if (doesCriteriaContainCrm) {
                        break;
                    }
                }
            }
            return doesCriteriaContainCrm;
        }

        // not required when the query already joins the modified time master field (-101)
        private static boolean calcIsModifiedTimeFieldRequired(boolean isCrmModificationTimeRequired, CrmCriteriaQueryBuilder queryBuilder) {
            // Set.contains compares by equals, so a freshly built alias for -101 matches a joined
            // one. Example: settings require modification time and the criteria already join -101
            // gives false; without that join it gives true.
            Set<QueryMasterFieldAlias> joinedMasterFileds = queryBuilder.getUsedMasterFields(true);
            if (joinedMasterFileds.contains(new QueryMasterFieldAlias(-101L))) {
                return false;
            }
            return isCrmModificationTimeRequired;
        }

        /**
         * Package-private; callers outside the package obtain a builder through
         * RestrictionsSettings.builder().
         */
        Builder() {
        }

        /**
         * This setter and the ones below only assign and return this; calling one after a buildX
         * step overwrites the derived value without recomputing anything that depends on it.
         */
        public Builder domainInfoProvider(DomainInfoProvider domainInfoProvider) {
            this.domainInfoProvider = domainInfoProvider;
            return this;
        }

        public Builder campaignDS(CampaignDialSettings campaignDS) {
            this.campaignDS = campaignDS;
            return this;
        }

        public Builder queryBuilder(CrmCriteriaQueryBuilder queryBuilder) {
            this.queryBuilder = queryBuilder;
            return this;
        }

        public Builder queryFieldFactory(RestrictionsImpl.RestrictionsImplSelectDataFactory queryFieldFactory) {
            this.queryFieldFactory = queryFieldFactory;
            return this;
        }

        public Builder doesCriteriaContainCrmOrMasterFields(Boolean doesCriteriaContainCrmOrMasterFields) {
            this.doesCriteriaContainCrmOrMasterFields = doesCriteriaContainCrmOrMasterFields;
            return this;
        }

        public Builder isModifiedTimeFieldRequired(Boolean isModifiedTimeFieldRequired) {
            this.isModifiedTimeFieldRequired = isModifiedTimeFieldRequired;
            return this;
        }

        public Builder isStateFieldRequired(Boolean isStateFieldRequired) {
            this.isStateFieldRequired = isStateFieldRequired;
            return this;
        }

        public Builder isZipFieldRequired(Boolean isZipFieldRequired) {
            this.isZipFieldRequired = isZipFieldRequired;
            return this;
        }

        public Builder extendedStrategiesCrmFilters(List<CrmFilter> extendedStrategiesCrmFilters) {
            this.extendedStrategiesCrmFilters = extendedStrategiesCrmFilters;
            return this;
        }

        public Builder postcodeTz(SearchSchema postcodeTz) {
            this.postcodeTz = postcodeTz;
            return this;
        }

        public Builder phoneIntTz(SearchSchema phoneIntTz) {
            this.phoneIntTz = phoneIntTz;
            return this;
        }

        public Builder phoneNpanxxTz(SearchSchema phoneNpanxxTz) {
            this.phoneNpanxxTz = phoneNpanxxTz;
            return this;
        }

        public Builder regionTz(SearchSchema regionTz) {
            this.regionTz = regionTz;
            return this;
        }

        public Builder phoneNpanxxRegion(SearchSchema phoneNpanxxRegion) {
            this.phoneNpanxxRegion = phoneNpanxxRegion;
            return this;
        }

        public Builder postcodeRegion(SearchSchema postcodeRegion) {
            this.postcodeRegion = postcodeRegion;
            return this;
        }

        public Builder needToOptimazeLookupTzByNumber(Boolean needToOptimazeLookupTzByNumber) {
            this.needToOptimazeLookupTzByNumber = needToOptimazeLookupTzByNumber;
            return this;
        }

        public Builder queryAliasFactory(RestrictionsImpl.QueryAliasFactory queryAliasFactory) {
            this.queryAliasFactory = queryAliasFactory;
            return this;
        }

        public Builder crmFieldInfoProvider(CrmFieldInfoProvider crmFieldInfoProvider) {
            this.crmFieldInfoProvider = crmFieldInfoProvider;
            return this;
        }

        /**
         * Copies the current fields into a new RestrictionsSettings without validation; any step
         * that was not run leaves its field null.
         */
        public RestrictionsSettings build() {
            return new RestrictionsSettings(domainInfoProvider, campaignDS, queryBuilder, queryFieldFactory, doesCriteriaContainCrmOrMasterFields, isModifiedTimeFieldRequired, isStateFieldRequired, isZipFieldRequired, extendedStrategiesCrmFilters, postcodeTz, phoneIntTz, phoneNpanxxTz, regionTz, phoneNpanxxRegion, postcodeRegion, needToOptimazeLookupTzByNumber, queryAliasFactory, crmFieldInfoProvider);
        }

        /**
         * Lists every field that build passes on; additionalFieldsAliasAndType is left out,
         * matching the settings object, which does not hold it.
         */
        @Override
        public String toString() {
            return "RestrictionsSettings.Builder(domainInfoProvider=" + this.domainInfoProvider + ", campaignDS=" + this.campaignDS + ", queryBuilder=" + this.queryBuilder + ", queryFieldFactory=" + this.queryFieldFactory + ", doesCriteriaContainCrmOrMasterFields=" + this.doesCriteriaContainCrmOrMasterFields + ", isModifiedTimeFieldRequired=" + this.isModifiedTimeFieldRequired + ", isStateFieldRequired=" + this.isStateFieldRequired + ", isZipFieldRequired=" + this.isZipFieldRequired + ", extendedStrategiesCrmFilters=" + this.extendedStrategiesCrmFilters + ", postcodeTz=" + this.postcodeTz + ", phoneIntTz=" + this.phoneIntTz + ", phoneNpanxxTz=" + this.phoneNpanxxTz + ", regionTz=" + this.regionTz + ", phoneNpanxxRegion=" + this.phoneNpanxxRegion + ", postcodeRegion=" + this.postcodeRegion + ", needToOptimazeLookupTzByNumber=" + this.needToOptimazeLookupTzByNumber + ", queryAliasFactory=" + this.queryAliasFactory + ", crmFieldInfoProvider=" + this.crmFieldInfoProvider + ")";
        }
    }


}
