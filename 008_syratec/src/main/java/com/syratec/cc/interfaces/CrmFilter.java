package com.syratec.cc.interfaces;

import com.syratec.expression.ConditionGrouping;

import java.util.List;

/**
 * Conditions on contact records and how they combine: all, any, or a custom expression over the
 * 1-based condition numbers.
 */
public interface CrmFilter {

    List<CrmCriteriaCondition> getConditions();

    ConditionGrouping getGroupingType();

    /**
     * Refers to conditions by number starting at 1, so the first list entry is 1.
     */
    String getFilterExpression();
}
