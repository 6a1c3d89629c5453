/*
 * Shrinks a CRM criteria so its lookup uses at most 54 distinct field ids, but only when the
 * grouping is ALL or is a CUSTOM expression made only of numbered groups and AND. optimize first
 * runs cheap checks: the raw condition and sort counts, then the distinct condition and sort field
 * ids. Only then does applyOptimization try escalating steps: drop always-true non-sorted fields,
 * then all always-true fields, then, if the caller allows, trim fields beyond the limit and flag
 * the result. Each rebuilt criteria gets ALL grouping, an expression of the form "(1 AND 2 ...)",
 * and sort conditions filtered by the same field ids. Any Throwable falls back to the unchanged
 * criteria.
 */
package com.syratec.inf.crm.query;

import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.CrmFilter;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryCrmNumberFieldAlias;
import com.syratec.cc.interfaces.QueryDbAlias;
import com.syratec.cc.interfaces.QueryDbAliasVisitor;
import com.syratec.cc.interfaces.QueryDbFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.QueryMasterFieldAlias;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.crm.sql.SqlQueryParameter;
import com.syratec.inf.crm.sql.SqlQueryParameterFactory;
import com.syratec.inf.interfaces.CrmCriteriaExtImpl;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.jboss.logging.Logger;

public class MaxFieldLookupOptimizer {
    private static final Logger log = Logger.getLogger(MaxFieldLookupOptimizer.class);

    /**
     * Compared against distinct field id counts with <=, so exactly 54 distinct fields still
     * passes unchanged.
     */
    public static final int MAX_CRM_FIELD_COUNT_FOR_LOOKUP = 54;

    /**
     * Carries the criteria to use and whether fields were dropped to meet the limit; only the
     * trimming branch of applyOptimization sets the flag to true.
     */
    public static class OptimizationResult {
        private final CrmCriteriaExt crmCriteria;
        private final boolean hasExceededLookupLimit;

        private OptimizationResult(CrmCriteriaExt crmCriteria, boolean hasExceededLookupLimit) {
            this.crmCriteria = crmCriteria;
            this.hasExceededLookupLimit = hasExceededLookupLimit;
        }

        private static OptimizationResult from(CrmCriteriaExt criteria){
            return new OptimizationResult(criteria, false);
        }

        private static OptimizationResult exceededLookupLimitFrom(CrmCriteriaExt criteria){
            return new OptimizationResult(criteria, true);
        }

        public CrmCriteriaExt getCrmCriteria() {
            return crmCriteria;
        }

        public boolean hasExceededLookupLimit() {
            return hasExceededLookupLimit;
        }
    }

    /**
     * Returns the input criteria itself, not a copy, for any grouping other than ALL or CUSTOM,
     * when the field counts fit, when a CUSTOM expression is not a pure AND chain, or when
     * anything throws.
     */
    public static OptimizationResult optimize(CrmCriteriaExt origCriteria, SqlQueryParameterFactory queryFactory, boolean canRemoveExcessFields) {
        try {
            boolean hasAllGrouping = ConditionGrouping.ALL.equals(origCriteria.getGroupingType());
            boolean hasCustomGrouping = ConditionGrouping.CUSTOM.equals(origCriteria.getGroupingType());
            if (!hasAllGrouping && !hasCustomGrouping) {
                return OptimizationResult.from(origCriteria);
            }

            List<CrmCriteriaCondition> conditions = MoreObjects.firstNonNull(origCriteria.getConditions(), Collections.<CrmCriteriaCondition>emptyList());
            List<CrmSortCondition> sortConditions = MoreObjects.firstNonNull(origCriteria.getSortConditions(), Collections.<CrmSortCondition>emptyList());
            // The raw sum is an upper bound on distinct fields: 30 conditions plus 20 sorts is 50,
            // which is at most 54, so no deduplication is needed.
            if (conditions.size() + sortConditions.size() <= MAX_CRM_FIELD_COUNT_FOR_LOOKUP) {
                //The numbers of all fields is 100% less than the limit
                return OptimizationResult.from(origCriteria);
            }

            // Count unique fields in use, remove always true conditions and apply non sorted first
            Set<Long> condFieldIds = getDistinctCondFieldIds(conditions, QueryDbFieldAlias.class);
            Set<Long> sortFieldIds = getDistinctSortFieldIds(sortConditions);
            // The union is a view that counts a field shared by a condition and a sort once; for
            // example, 40 condition ids and 20 sort ids with 5 shared give 55, which exceeds the
            // limit.
            Sets.SetView<Long> distinctFieldIdsInUse = Sets.union(condFieldIds, sortFieldIds);
            if (distinctFieldIdsInUse.size() <= MAX_CRM_FIELD_COUNT_FOR_LOOKUP) {
                //The numbers of unique fields in use is less than the limit
                return OptimizationResult.from(origCriteria);
            }

            //In this case we should apply additional optimization (ALL grouping is required!)
            if (hasAllGrouping || canBeConvertedToAllGrouping(origCriteria.getFilterExpression())) {
                // Dropping an always-true term from a pure conjunction leaves the matched records
                // unchanged, which is why a CUSTOM expression must contain only AND before
                // conditions are removed and the expression is rebuilt.
                return applyOptimization(origCriteria, condFieldIds, sortFieldIds, distinctFieldIdsInUse, queryFactory, canRemoveExcessFields);
            }
        } catch (Throwable th) {
            log.error("Can't process " + origCriteria, th);
        }

        return OptimizationResult.from(origCriteria);
    }


    /**
     * Splits on single spaces and drops empty tokens, so "(1 AND (2 AND 3))" passes, while a token
     * such as "OR" or "1AND2" fails; a null expression throws inside split and ends in optimize's
     * catch.
     */
    private static boolean canBeConvertedToAllGrouping(String expression) {
        //Check that all tokens of the expression contain only () and digits
        //or are the "AND" operator
        return FluentIterable.from(Splitter.on(" ").omitEmptyStrings().split(expression))
                             .allMatch(new Predicate<String>() {
                                 @Override
                                 public boolean apply(final String token) {
                                     return StringUtils.containsOnly(token, "()0123456789") || token.equals("AND");
                                 }
                             });
    }

    /**
     * Each step is tried only if the one before it still leaves more than 54 distinct fields.
     */
    private static OptimizationResult applyOptimization(CrmCriteriaExt origCriteria, Set<Long> condFieldIds, Set<Long> sortFieldIds, Set<Long> distinctFieldIdsInUse, SqlQueryParameterFactory queryFactory, boolean canRemoveExcessFields) {
        Set<Long> alwaysTrueCondFieldIds = getAlwaysTrueFieldIds(origCriteria, queryFactory);
        // Always-true fields that are also sort keys are held back in the first step, so every
        // sort condition survives it.
        Set<Long> alwaysTrueNonSortedByFieldIds = Sets.difference(alwaysTrueCondFieldIds, sortFieldIds);
        log.debug("Try to apply optimization distinctFieldIdsInUse=" + distinctFieldIdsInUse.size() +
                  "; condFieldIds=" + condFieldIds.size() +
                  "; sortFieldIds=" + sortFieldIds.size() +
                  "; alwaysTrueCondFieldIds=" + alwaysTrueCondFieldIds.size() +
                  "; alwaysTrueNonSortedByFieldIds=" + alwaysTrueNonSortedByFieldIds.size() +
                  "; maxAllowedLookupCount=" + MAX_CRM_FIELD_COUNT_FOR_LOOKUP);

        // Example: 60 distinct fields with 8 always-true non-sorted fields gives 52, so only those
        // 8 fields' conditions are removed.
        if (distinctFieldIdsInUse.size() - alwaysTrueNonSortedByFieldIds.size() <= MAX_CRM_FIELD_COUNT_FOR_LOOKUP) {
            log.debug("After the exclusion of always true and non sorted by fields, we do not exceed the max lookup limit");
            return OptimizationResult.from(removeAlwaysTrueConditions(origCriteria, alwaysTrueNonSortedByFieldIds));
        }

        // This step also drops sort conditions on always-true fields, because
        // removeAlwaysTrueConditions filters sorts by the same id set.
        CrmCriteriaExt optimizedCriteria = removeAlwaysTrueConditions(origCriteria, alwaysTrueCondFieldIds);

        if (distinctFieldIdsInUse.size() - alwaysTrueCondFieldIds.size() <= MAX_CRM_FIELD_COUNT_FOR_LOOKUP) {
            log.debug("After the exclusion of all always true fields, we do not exceed the max lookup limit");
            return OptimizationResult.from(optimizedCriteria);
        }

        log.debug("After removal of all always true fields, we still exceed the max lookup limit; " +
                "Need to remove fields from lookup conditions");

        // Trimming works on the already-reduced criteria, so the always-true removals carry over
        // into the flagged result.
        if (canRemoveExcessFields) {
            return OptimizationResult.exceededLookupLimitFrom(removeFieldsBeyondMaxLimit(optimizedCriteria,
                    MAX_CRM_FIELD_COUNT_FOR_LOOKUP));
        }

        log.debug("Cannot remove fields from lookup conditions since it is prohibited by the calling party");
        return OptimizationResult.from(optimizedCriteria);
    }

    /**
     * Only conditions whose left value is an instance of type contribute; function aliases and
     * other kinds are skipped. toSet keeps first-seen order, which the limit calls in
     * removeFieldsBeyondMaxLimit rely on.
     */
    private static Set<Long> getDistinctCondFieldIds(Iterable<CrmCriteriaCondition> conditions, final Class<? extends QueryDbFieldAlias> type) {
        if (conditions == null) {
            return Collections.emptySet();
        }

        return FluentIterable.from(conditions)
                             .transform(new Function<CrmCriteriaCondition, QueryDbAlias>() {
                                 @Override
                                 public QueryDbAlias apply(final CrmCriteriaCondition input) {
                                     return input.leftValue;
                                 }
                             })
                             .filter(type)
                             .transform(new Function<QueryDbFieldAlias, Long>() {
                                 @Override
                                 public Long apply(final QueryDbFieldAlias input) {
                                     return input.getFieldId();
                                 }
                             }).toSet();
    }

    /**
     * One id per sort condition, deduplicated, in sort order.
     */
    private static Set<Long> getDistinctSortFieldIds(Iterable<CrmSortCondition> sortConditions) {
        if (sortConditions == null) {
            return Collections.emptySet();
        }

        return FluentIterable.from(sortConditions).transform(new Function<CrmSortCondition, Long>() {
            @Override
            public Long apply(final CrmSortCondition input) {
                return input.sortValue.getFieldId();
            }
        }).toSet();
    }

    /**
     * Collects each field's SQL compare strings; LinkedHashMultimap keeps a repeated string for
     * the same field only once. A field counts as always true only if every one of its strings
     * evaluates to true, so a single other condition on it keeps the field.
     */
    private static Set<Long> getAlwaysTrueFieldIds(CrmFilter origCriteria, SqlQueryParameterFactory queryFactory) {
        List<CrmCriteriaCondition> conditions = MoreObjects.firstNonNull(origCriteria.getConditions(), Collections.<CrmCriteriaCondition>emptyList());

        Multimap<Long, String> multimap = LinkedHashMultimap.create();
        for (CrmCriteriaCondition condition : conditions) {
            QueryDbAlias queryDbAlias = condition.leftValue;
            if (queryDbAlias instanceof QueryDbFieldAlias) {
                SqlQueryParameter sqlQueryParameter = queryFactory.getParameter(queryDbAlias);

                String expr = sqlQueryParameter.getSqlCompareString(condition.operator, condition.rightValue);
                multimap.put(((QueryDbFieldAlias) queryDbAlias).getFieldId(), expr);
            }
        }

        Set<Long> result = Sets.newHashSet();
        for (Map.Entry<Long, Collection<String>> entry : multimap.asMap().entrySet()) {
            Collection<String> expressions = entry.getValue();
            if (evaluateToTrue(expressions)) {
                result.add(entry.getKey());
            }
        }

        return result;
    }

    /**
     * Each expression must be digits and spaces with a nonzero int value: " 1 " trims to 1 and
     * passes, "0" fails, and any column comparison fails. "1 2" or a value past int range makes
     * toInt return 0, so it also fails.
     */
    private static boolean evaluateToTrue(Iterable<String> expressions) {
        for (String expression : expressions) {
            if (StringUtils.isNumericSpace(expression)) {
                int value = NumberUtils.toInt(StringUtils.trimToEmpty(expression));
                if (value == 0) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty id set returns the same instance; otherwise the conditions are copied in order
     * without the matching ones, and sort conditions on those ids are dropped.
     */
    private static CrmCriteriaExt removeAlwaysTrueConditions(CrmCriteriaExt origCriteria, Set<Long> alwaysTrueFieldIds) {
        if (alwaysTrueFieldIds.isEmpty()) {
            return origCriteria;
        }

        CrmCriteriaExtImpl newCrmCriteria = new CrmCriteriaExtImpl(origCriteria);
        List<CrmCriteriaCondition> newConditions = Lists.newLinkedList();
        IdGetter idGetter = new IdGetter();
        for (CrmCriteriaCondition condition : origCriteria.getConditions()) {
            condition.leftValue.accept(idGetter);
            // The visitor is reused across the loop, so resetting it keeps an alias that sets no
            // id from inheriting the previous condition's id.
            Long fieldId = idGetter.getAndResetFieldId();

            if (alwaysTrueFieldIds.contains(fieldId)) {
                log.debug("Removed always true condition=" + condition);
            } else {
                newConditions.add(condition);
            }
        }

        // Positions are renumbered for the surviving conditions, so the expression always matches
        // the new list, even if the original was CUSTOM.
        newCrmCriteria.setFilterParams(newConditions, ConditionGrouping.ALL, buildAllExpression(newConditions));
        newCrmCriteria.setSortConditions(filterSortConditions(origCriteria.getSortConditions(), Predicates
                .not(containedIn(alwaysTrueFieldIds))));

        newCrmCriteria.setDncOption(origCriteria.getDncOption());
        return newCrmCriteria;
    }

    /**
     * Picks at most limit field ids in priority order, then keeps only the conditions and sorts on
     * those ids.
     */
    private static CrmCriteriaExt removeFieldsBeyondMaxLimit(CrmCriteriaExt origCriteria, int limit) {
        Set<Long> condFieldIds = getDistinctCondFieldIds(origCriteria.getConditions(), QueryDbFieldAlias.class);
        Set<Long> sortFieldIds = getDistinctSortFieldIds(origCriteria.getSortConditions());

        final Set<Long> acceptedForLookupIds;
        if(condFieldIds.size() < limit) {
            log.debug("Keep all lookup conditions and limit sort conditions.");
            // The union iterates the condition ids first, then the sort ids not already seen: with
            // 40 condition ids and 30 new sort ids, all 40 are kept plus the first 14 sort ids.
            acceptedForLookupIds = FluentIterable.from(Sets.union(condFieldIds, sortFieldIds))
                    .limit(limit).toSet();
        } else {
            log.debug("Keep just 1 sort condition and limit lookup conditions");
            final Set<Long> numberFieldIds =
                    getDistinctCondFieldIds(origCriteria.getConditions(), QueryCrmNumberFieldAlias.class);

            // Priority order is the first sort id, then number-field ids, then the other condition
            // ids: with 70 condition ids of which 10 are numbers, that gives 1 sort + 10 numbers +
            // 43 others = 54.
            acceptedForLookupIds = FluentIterable.from(
                    Sets.union(FluentIterable.from(sortFieldIds).limit(1).toSet(),
                            Sets.union(numberFieldIds, condFieldIds))
            ).limit(limit).toSet();
        }

        CrmCriteriaExtImpl newCrmCriteria = new CrmCriteriaExtImpl(origCriteria);
        List<CrmCriteriaCondition> newConditions = Lists.newLinkedList();
        IdGetter idGetter = new IdGetter();

        for(CrmCriteriaCondition condition : origCriteria.getConditions()){
            QueryDbAlias queryDbAlias = condition.leftValue;
            queryDbAlias.accept(idGetter);
            Long fieldId = idGetter.getAndResetFieldId();

            // Conditions whose alias yields no field id do not count toward the limit, so they are
            // never dropped.
            if(fieldId == null || acceptedForLookupIds.contains(fieldId)){
                newConditions.add(condition);
            } else {
                log.debug("Drop excess condition: " + condition);
            }
        }

        newCrmCriteria.setFilterParams(newConditions, ConditionGrouping.ALL, buildAllExpression(newConditions));
        // Sort conditions survive only for accepted ids, so in the second branch at most the first
        // sort key can remain unless other sort ids are also condition fields.
        newCrmCriteria.setSortConditions(filterSortConditions(origCriteria.getSortConditions(),
                containedIn(acceptedForLookupIds)));
        newCrmCriteria.setDncOption(origCriteria.getDncOption());

        return newCrmCriteria;
    }

    /**
     * Numbers the conditions from 1 in iteration order: three conditions give "(1 AND 2 AND 3)".
     * The counter lives in the function, so the lazy transform must be iterated only once, as
     * Joiner does here.
     */
    private static String buildAllExpression(Iterable<CrmCriteriaCondition> conditions) {
        final StringBuilder expressionBuilder = new StringBuilder("(");
        expressionBuilder.append(Joiner.on(" AND ")
                                       .join(FluentIterable.from(conditions)
                                                           .transform(new Function<CrmCriteriaCondition, Integer>() {
                                                               private int pos;

                                                               @Override
                                                               public Integer apply(final CrmCriteriaCondition input) {
                                                                   return ++pos;
                                                               }
                                                           })));
        expressionBuilder.append(')');
        return expressionBuilder.toString();
    }

    private static Predicate<CrmSortCondition> containedIn(final Set<Long> acceptedFieldIds) {
        return new Predicate<CrmSortCondition>() {
            @Override
            public boolean apply(final CrmSortCondition input) {
                return acceptedFieldIds.contains(input.sortValue.getFieldId());
            }
        };
    }

    private static List<CrmSortCondition> filterSortConditions(List<CrmSortCondition> sortConditions,
                                                               Predicate<CrmSortCondition> predicate){
        // A null sort list is treated as empty; the result is an immutable copy.
        return FluentIterable.from(MoreObjects.firstNonNull(sortConditions, Collections.<CrmSortCondition>emptyList()))
                             .filter(predicate).toList();
    }

    /**
     * Reads a field id only from QueryCrmFieldAlias; function and master aliases yield null. One
     * instance is shared across a loop, which is why each read goes through getAndResetFieldId.
     */
    private static class IdGetter implements QueryDbAliasVisitor {
        private Long fieldId;

        @Override
        public void visit(final QueryDbFunctionAlias function) {
            this.fieldId = null;
        }

        @Override
        public void visit(final QueryCrmFieldAlias crmFieldAlias) {
            this.fieldId = crmFieldAlias.getFieldId();
        }

        @Override
        public void visit(final QueryMasterFieldAlias function) {
            this.fieldId = null;
        }

        public Long getAndResetFieldId() {
            Long currFieldId = this.fieldId;

            this.fieldId = null;
            return currFieldId;
        }
    }
}
