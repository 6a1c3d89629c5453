/*
 * Gives a strategy filter's data through both the strategy-filter and CRM-filter interfaces, built
 * once from the source filter. A null filter, or one whose condition list is null, falls back to
 * an empty condition list and an empty expression; equality and hashing cover the conditions,
 * grouping and expression.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.CampaignStrategyFilter;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmFilter;
import com.syratec.expression.ConditionGrouping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A snapshot of a strategy filter: the conditions, their grouping and the expression, taken when
 * the adapter is built so later changes of the filter do not show through.
 */
public class CampaignStrategyFilterAdapter implements CampaignStrategyFilterInf, CrmFilter {

    private static final long serialVersionUID = 1L;

    private final List<CrmCriteriaCondition> conditions;
    private final ConditionGrouping groupingType;
    private final String filterExpression;

    public CampaignStrategyFilterAdapter(CampaignStrategyFilter filter) {
        List<CrmCriteriaCondition> source = filter == null ? null : filter.getConditions();
        // Copying before wrapping keeps later additions or removals on the source list out of this
        // adapter; the condition objects themselves are shared, not copied.
        this.conditions = source == null ? Collections.<CrmCriteriaCondition>emptyList()
                : Collections.unmodifiableList(new ArrayList<CrmCriteriaCondition>(source));
        // With no filter the grouping defaults to ALL; otherwise the filter's own grouping is kept
        // as is.
        this.groupingType = filter == null ? ConditionGrouping.ALL : filter.getGroupingType();
        // The expression is read only when the filter has a condition list, so a filter with null
        // conditions yields the empty string here whatever its expression.
        this.filterExpression = filter == null || source == null ? "" : filter.getFilterExpression();
    }

    @Override
    public List<CrmCriteriaCondition> getConditions() {
        return conditions;
    }

    @Override
    public ConditionGrouping getGroupingType() {
        return groupingType;
    }

    @Override
    public String getFilterExpression() {
        return filterExpression;
    }

    @Override
    public int hashCode() {
        return Objects.hash(conditions, groupingType, filterExpression);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CampaignStrategyFilterAdapter other = (CampaignStrategyFilterAdapter) obj;
        // The grouping is an enum constant, so identity comparison is enough.
        return Objects.equals(conditions, other.conditions) && groupingType == other.groupingType
                && Objects.equals(filterExpression, other.filterExpression);
    }

    @Override
    public String toString() {
        return "CampaignStrategyFilterAdapter [conditions=" + conditions + ", groupingType=" + groupingType
                + ", filterExpression=" + filterExpression + "]";
    }
}
