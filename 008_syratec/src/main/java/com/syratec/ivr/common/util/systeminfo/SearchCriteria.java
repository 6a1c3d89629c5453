package com.syratec.ivr.common.util.systeminfo;

import java.util.List;

/**
 * What to look for among system records: numbered criteria joined by a boolean expression over
 * their numbers (e.g. "1 AND (2 OR 3)"), and the order of the result.
 */
public interface SearchCriteria {

    /** The expression that takes every record. */
    String ALL_EXPR = "ALL";

    List<CriteriaCondition> getConditions();

    /**
     * Numbers in the expression name the criteria of getConditions. ALL_EXPR takes every record.
     */
    String getFilterExpression();

    List<SortCondition> getSortConditions();
}
