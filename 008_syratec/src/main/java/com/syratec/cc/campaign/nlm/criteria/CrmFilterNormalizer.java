/*
 * Rewrites a filter's custom logic expression so that a NOT over a time-period condition is folded
 * into that condition's comparison operator, producing a new CrmCriteriaImpl. doNormalize first
 * passes the expression through LogicExpressionNormalizer. It then evaluates the result with
 * LogicExpressionEvaluator over alias strings, where ConditionOperator rebuilds the expression
 * text and records each condition it meets, possibly with a negated operator, under a new negative
 * alias. Stripping the signs turns those aliases into 1-based positions in the new condition list.
 * A global flag held in a CachedValue can switch the whole step off, and any failure returns the
 * filter unchanged.
 */
package com.syratec.cc.campaign.nlm.criteria;

import com.syratec.cc.conf.CachedValue;
import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmFilter;
import com.syratec.cc.interfaces.QueryTimePeriod;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.util.CompareOperator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Normalization allows to remove NOT operator from a Logic expression and apply the corresponding
 * comparison criteria operator to CrmFilter
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CrmFilterNormalizer {
    private static final String CONFIGURATION_ROOT_PATH = "com.syratec.cc.campaign.criteria";
    private static final String NORMALIZATION_PROPERTY_NAME = "normalization";
    private static final VccConfig VCC_GLOBAL_CONFIG = new VccConfig(false, CONFIGURATION_ROOT_PATH);
    /**
     * One hour in milliseconds, 3,600,000, used as the CachedValue timeout for the normalization
     * flag.
     */
    private static final long REFRESH_TIMEOUT = Duration.ofHours(1).toMillis();

    /**
     * Reads the flag with a default of true. A RuntimeException from the configuration is logged
     * and also yields true, so normalization stays on when the setting can't be read.
     */
    private static final Supplier<Boolean> NORMALIZATION_PROPERTY_SUPPLIER = () -> {
        try {
            return VCC_GLOBAL_CONFIG.getBooleanProperty(NORMALIZATION_PROPERTY_NAME, true);
        } catch (RuntimeException ex) {
            log.error("Cannot read {}.{} property", CONFIGURATION_ROOT_PATH, NORMALIZATION_PROPERTY_NAME, ex);
            log.info("Cannot read {}.{} property, its ENABLED by default", CONFIGURATION_ROOT_PATH, NORMALIZATION_PROPERTY_NAME);
            return true;
        }
    };
    private static final CachedValue<Boolean> IS_NORMALIZATION_ENABLED = new CachedValue<>(REFRESH_TIMEOUT, NORMALIZATION_PROPERTY_SUPPLIER);

    /**
     * Normalizes the custom logic expression of a filter.
     * Conditions are renumbered, and a NOT applied to a time comparison criterion
     * is replaced by the condition with the negated comparison operator.
     *
     * @param filterDesc - description of the filter, used in logs
     * @param filter     - filter to normalize
     * @return normalized CrmFilter, or the given filter if normalization is disabled, not required or fails
     */
    public static CrmFilter normalize(String filterDesc, CrmFilter filter) {
        if (!IS_NORMALIZATION_ENABLED.get()) {
            log.debug("Normalization is disabled");
            return filter;
        }

        return doNormalize(filterDesc, filter);
    }

    /**
     * Does the work without checking the enabled flag. Every exception raised inside, including
     * parse failures, unknown operators and XOR, is caught below and makes the method return the
     * input filter.
     */
    static CrmFilter doNormalize(String filterDesc, CrmFilter filter) {
        try {
            String originExpression = filter.getFilterExpression();
            // Only CUSTOM grouping carries an expression to rewrite, so other groupings and blank
            // expressions pass through unchanged.
            if (filter.getGroupingType() != ConditionGrouping.CUSTOM ||
                StringUtils.isBlank(originExpression)) {
                log.debug("Normalization of {} is not required", filterDesc);
                return filter;
            }
            LogicExpressionNormalizer expressionNormalizer = new LogicExpressionNormalizer(filter.getFilterExpression());
            String normalizedExpression = expressionNormalizer.normalize();

            // Aliases in the expression are 1-based indices into the filter's conditions: alias 3
            // reads getConditions().get(2).
            Function<String, CrmCriteriaCondition> conditionsFunc =
                alias -> filter.getConditions().get(Integer.parseInt(alias) - 1);
            ConditionOperator conditionAdjuster = new ConditionOperator(conditionsFunc);
            LogicExpressionEvaluator<String> expressionEvaluator =
                new LogicExpressionEvaluator<>(normalizedExpression, conditionAdjuster);
            // Passing identity keeps operands as their alias text, so evaluation yields the
            // rewritten expression as a string instead of a truth value.
            String adjustedExpression = expressionEvaluator.eval(Function.identity());
            // An expression with no operator, such as 1, comes back as the same alias, so the
            // filter is kept as it is.
            if (Objects.equals(adjustedExpression, originExpression)) {
                log.debug("Normalization of {} is not required", filterDesc);
                return filter;
            }
            // replacement aliases are negative numbers; drop the sign to get positions in the new condition list
            adjustedExpression = adjustedExpression.replaceAll("-", "");
            // The new criteria take the conditions in the order their aliases were created, which
            // matches the stripped aliases: alias -1 becomes 1, the first entry.
            CrmCriteriaImpl adjustedCriteria = new CrmCriteriaImpl();
            adjustedCriteria.setFilterParams(conditionAdjuster.getOrderedReplacements(),
                ConditionGrouping.CUSTOM, adjustedExpression);
            log.info("Normalized {} from {} to {}", filterDesc, filter, adjustedCriteria);
            return adjustedCriteria;
        } catch (Exception e) {
            log.error("Cannot be normalized {} {} ", filterDesc, filter, e);
            return filter;
        }
    }


    /**
     * Pairs a generated alias with the condition it stands for, either the original condition
     * object or a copy with the negated operator.
     */
    @RequiredArgsConstructor
    private static class ConditionReplacement {
        private final String alias;
        private final CrmCriteriaCondition condition;

        public static ConditionReplacement buildReplacement(CrmCriteriaCondition origin,
                                                            String alias, boolean needInverted) {
            if (needInverted) {
                CompareOperator operator = negateOperator(origin.operator);
                return new ConditionReplacement(alias,
                    new CrmCriteriaCondition(origin.leftValue, operator, origin.rightValue));
            }
            return new ConditionReplacement(alias, origin);
        }

        /**
         * Maps each comparison to its complement, so < becomes >= and = becomes !=. Any other
         * operator throws, and doNormalize then keeps the original filter.
         */
        private static CompareOperator negateOperator(CompareOperator operator) {
            switch (operator) {
                case EQUALS:
                    return CompareOperator.NOT_EQUAL_TO;
                case NOT_EQUAL_TO:
                    return CompareOperator.EQUALS;
                case LESS_OR_EQUAL_THAN:
                    return CompareOperator.GREATER_THAN;
                case LESS_THAN:
                    return CompareOperator.GREATER_OR_EQUAL_THAN;
                case GREATER_THAN:
                    return CompareOperator.LESS_OR_EQUAL_THAN;
                case GREATER_OR_EQUAL_THAN:
                    return CompareOperator.LESS_THAN;
                default:
                    throw new IllegalArgumentException("unknown operator: " + operator);
            }
        }
    }

    /**
     * Builds expression text instead of truth values. Each bare alias it touches is swapped for a
     * replacement alias, and the conditions behind those aliases are collected in creation order
     * in orderedReplacements.
     */
    private static class ConditionOperator implements LogicOperator<String> {
        private final Function<String, CrmCriteriaCondition> conditions;
        /**
         * Plain and inverted replacements are kept in separate maps, so one alias used both
         * plainly and under NOT of a time period yields two distinct conditions.
         */
        private final Map<String, ConditionReplacement> replacements = new HashMap<>();
        private final Map<String, ConditionReplacement> invertedReplacements = new HashMap<>();
        /**
         * Holds the aliases this operator created, so results fed back into later operators aren't
         * replaced a second time.
         */
        private final Set<String> remappings = new HashSet<>();
        @Getter
        private final List<CrmCriteriaCondition> orderedReplacements = new ArrayList<>();

        public ConditionOperator(Function<String, CrmCriteriaCondition> conditions) {
            this.conditions = conditions;
        }

        @Override
        public String and(String o1, String o2) {
            // The evaluator passes the right operand first. For 1 AND 2 this method gets 2 then 1
            // and returns -1 AND -2, so condition 2 lands at position 1 and condition 1 at
            // position 2 in the new list.
            return getReplacementAlias(o1) + " " + LogicExpressionToken.OperatorType.AND + " " + getReplacementAlias(o2);
        }

        @Override
        public String not(String o1) {
            // The operand is parsed as an original alias, so a composite operand such as a
            // bracketed group makes parseInt throw, and doNormalize then returns the original
            // filter.
            CrmCriteriaCondition origCondition = conditions.apply(o1);
            // Only a condition compared against a QueryTimePeriod has its NOT folded into the
            // operator; for the others, the NOT stays in the text in front of a plain replacement
            // alias.
            boolean needInversion = origCondition.rightValue instanceof QueryTimePeriod;
            ConditionReplacement replacement = getOrCreateReplacements(o1, needInversion);
            if (needInversion) {
                return replacement.alias;
            }
            return LogicExpressionToken.OperatorType.NOT + " " + replacement.alias;
        }

        @Override
        public String or(String o1, String o2) {
            return getReplacementAlias(o1) + " " + LogicExpressionToken.OperatorType.OR + " " + getReplacementAlias(o2);
        }

        @Override
        public String xor(String o1, String o2) {
            // XOR has no rewrite here; this exception makes doNormalize return the original
            // filter.
            throw new IllegalStateException("Unexpected way to go");
        }

        @Override
        public String brackets(String o1) {
            return "(" + getReplacementAlias(o1) + ")";
        }

        /**
         * Only a bare alias that hasn't been remapped yet is replaced; composite text and
         * generated aliases pass through unchanged.
         */
        private String getReplacementAlias(String alias) {
            if (isPoorOperand(alias) && !remappings.contains(alias)) {
                return getOrCreateReplacements(alias, false).alias;
            } else {
                return alias;
            }
        }

        /**
         * Creates at most one replacement per alias in each map. New aliases count down from -1 by
         * list size, so the second one made is -2 and, once its sign is stripped, indexes the
         * second entry of orderedReplacements.
         */
        private ConditionReplacement getOrCreateReplacements(String originAlias, boolean needInverted) {
            Map<String, ConditionReplacement> mapping = needInverted ? invertedReplacements : replacements;
            ConditionReplacement replacement = mapping.get(originAlias);
            if (replacement == null) {
                replacement = ConditionReplacement.buildReplacement(conditions.apply(originAlias),
                    String.valueOf(-orderedReplacements.size() - 1), needInverted);
                orderedReplacements.add(replacement.condition);
                mapping.put(originAlias, replacement);
                remappings.add(replacement.alias);
            }
            return replacement;
        }

        /**
         * A string without brackets or spaces is a single alias. Text built by and, or, brackets
         * and a NOT that isn't folded always contains a space or a bracket.
         */
        private boolean isPoorOperand(String originAlias) {
            for (int i = 0; i < originAlias.length(); i++) {
                char ch = originAlias.charAt(i);
                if (ch == '(' || ch == ')' || ch == ' ') {
                    return false;
                }
            }
            return true;
        }
    }
}
