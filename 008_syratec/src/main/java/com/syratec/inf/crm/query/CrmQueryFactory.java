package com.syratec.inf.crm.query;

import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbAlias;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.interfaces.CrmLookupDncOption;

import java.util.Collection;
import java.util.List;

/**
 * CRM query builder factory. This factory contains all information about CRM
 * schema before construct builders.
 */
public class CrmQueryFactory {
    private final CrmQueryFragments queryFragments;

    private final CheckSimilarRecordsQueryBuilder checkSimilarRecordsQueryBuilder;
    private final SelectRecordQueryBuilder selectRecordQueryBuilder;
    private final LookupByNumberQueryBuilder lookupByNumberQueryBuilder;

    /**
     * Construct query fragments and own query builders
     */
    public CrmQueryFactory(final Collection<CrmFieldInfoImpl> allFieldsInfo, final String masterTableKey, final String partitionId) {
        // The fragments are shared by every builder this factory creates, so the schema is
        // resolved once per factory.
        queryFragments = new CrmQueryFragments(allFieldsInfo, masterTableKey, partitionId);

        checkSimilarRecordsQueryBuilder = new CheckSimilarRecordsQueryBuilderImpl(queryFragments);
        selectRecordQueryBuilder = new SelectRecordQueryBuilderImpl(queryFragments);
        // This builder takes the raw field list and partition id rather than the shared fragments.
        lookupByNumberQueryBuilder = new LookupByNumberQueryBuilder(allFieldsInfo, partitionId);
    }

    /**
     * @return builder for queries to obtain master record by master primary key
     */
    public SelectRecordQueryBuilder getSelectRecordQueryBuilder() {
        return selectRecordQueryBuilder;
    }

    /**
     * @return builder for queries to check duplicates or similar records
     */
    public CheckSimilarRecordsQueryBuilder getCheckSimilarRecordsQueryBuilder() {
        return checkSimilarRecordsQueryBuilder;
    }

    /**
     * Lazy construct {@link LookupQueryBuilderImpl} only when query required,
     * {@link AnyNumberLookupQueryBuilderImpl} will be returned if the any phone number field
     * selected as single lookup criterion.
     *
     * @param crmCriteria conditions for lookup query
     * @return builder to create lookup query
     */
    public LookupPageableQueryBuilder getLookupPageableQueryBuilder(final CrmCriteriaExt crmCriteria) {
        // The any-phone-number rewrite is applied before the builder is chosen, so the
        // single-condition check below sees the rewritten criteria.
        CrmCriteriaExt criteria = AnyNumberOptimizer.checkForAnyPhoneNumberStrategy(crmCriteria);
        if (criteria.getConditions() != null) {
            List<CrmCriteriaCondition> conditions = criteria.getConditions();
            // The specialized builder is used only when the single condition is on the any-number
            // field and the DNC option is null or ALL_RECORDS. Every other combination falls
            // through to the general builder.
            if (conditions.size() == 1) {
                QueryDbAlias leftValue = conditions.get(0).leftValue;
                if (leftValue instanceof QueryCrmFieldAlias) {
                    long id = ((QueryCrmFieldAlias) leftValue).getFieldId();
                    // -1000 is the id of the any phone number field
                    if (id == -1000L &&
                            (criteria.getDncOption() == null || criteria.getDncOption().equals(CrmLookupDncOption.ALL_RECORDS))) {
                        return new AnyNumberLookupQueryBuilderImpl(criteria, queryFragments);
                    }

                }
            }
        }
        return new LookupQueryBuilderImpl(criteria, queryFragments);
    }

    /**
     * Lazy construct {@link LookupQueryBuilderImpl} only when query required,
     * {@link AnyNumberLookupQueryBuilderImpl} is never returned here
     *
     * @param crmCriteria conditions for lookup query
     * @return builder to create lookup query
     */
    public LookupNonpageableQueryBuilder getLookupNonpageableQueryBuilder(final CrmCriteriaExt crmCriteria) {
        // The same rewrite is applied as in the pageable path, but the result is always the
        // general builder. AnyNumberLookupQueryBuilderImpl is never chosen here.
        CrmCriteriaExt criteria = AnyNumberOptimizer.checkForAnyPhoneNumberStrategy(crmCriteria);
        return new LookupQueryBuilderImpl(criteria, queryFragments);
    }

    /**
     * Results of lookup query builder with max field limit optimization.
     */
    public static class LookupQueryBuilderInfo {
        private final LookupPageableQueryBuilder lookupQueryBuilder;
        private final boolean hasExceededLookupLimit;

        private LookupQueryBuilderInfo(final LookupPageableQueryBuilder lookupQueryBuilder,
                final boolean hasExceededLookupLimit) {
            this.lookupQueryBuilder = lookupQueryBuilder;
            this.hasExceededLookupLimit = hasExceededLookupLimit;
        }

        /**
         * @return lookup query builder with max field limit applied
         */
        public LookupPageableQueryBuilder getLookupPageableQueryBuilder() {
            return lookupQueryBuilder;
        }

        /**
         * @return true if criteria need more fields than allowed
         */
        public boolean hasExceededLookupLimit() {
            return hasExceededLookupLimit;
        }
    }

    /**
     * See {@link #getLookupPageableQueryBuilder(CrmCriteriaExt)} and
     * {@link MaxFieldLookupOptimizer#optimize(CrmCriteriaExt, LookupQuerySelectDataFactory,
     * boolean)}. This optimized query will not return {@link AnyNumberLookupQueryBuilderImpl} even
     * when the any phone number field selected as criterion.
     *
     * Caller must check {@link LookupQueryBuilderInfo#hasExceededLookupLimit()}, no-records
     * limitation should be applied before execution {@link LookupQueryBuilderInfo#getLookupPageableQueryBuilder()}
     * query.
     *
     * @param crmCriteria originally/default criteria
     * @param canRemoveExcessFields true if excess fields may be removed from criteria by the optimizer
     *
     * @return result optimizer limitation (max amount fields for lookup) result with optimized query builder
     */
    public LookupQueryBuilderInfo getLookupQueryBuilderOptimized(final CrmCriteriaExt crmCriteria,
                                                                 boolean canRemoveExcessFields) {
        CrmCriteriaExt anyNumberOptimizedCriteria = AnyNumberOptimizer.checkForAnyPhoneNumberStrategy(crmCriteria);
        // The max-field optimizer runs on the already-rewritten criteria. When
        // canRemoveExcessFields is false, it may only report the overflow through the flag.
        MaxFieldLookupOptimizer.OptimizationResult optimizationResult = MaxFieldLookupOptimizer.optimize(
                anyNumberOptimizedCriteria,
                new LookupQueryBuilderImpl.LookupQuerySelectDataFactory(this.queryFragments),
                canRemoveExcessFields
        );

        // The general builder is always created from the optimized criteria, even when the limit
        // was exceeded. Callers must check the flag first.
        LookupPageableQueryBuilder lookupQueryBuilder = new LookupQueryBuilderImpl(
                optimizationResult.getCrmCriteria(), queryFragments);

        boolean hasExceededLookupLimit = optimizationResult.hasExceededLookupLimit();

        return new LookupQueryBuilderInfo(lookupQueryBuilder, hasExceededLookupLimit);
    }

    /**
     * Builders for lookup by number query.
     * @return builder for lookup by number query
     */
    public LookupByNumberQueryBuilder getLookupByNumberQueryBuilder() {
        return lookupByNumberQueryBuilder;
    }
}
