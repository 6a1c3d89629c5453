/*
 * Read-only criteria: sort conditions, filter conditions with their grouping type, and a filter
 * expression string.
 */
package com.syratec.cc.interfaces;

import com.syratec.expression.ConditionGrouping;

import java.util.List;

public interface LegacyCrmCriteria {

	public List<LegacyCrmSortCondition> getSortConditions();

	public List<LegacyCrmCriteriaCondition> getConditions();

	public ConditionGrouping getGroupingType();

	public String getFilterExpression();

}
