package com.syratec.cc.interfaces;

import java.util.List;

/**
 * A contact filter with the order in which the matching records are taken.
 */
public interface CrmCriteria extends CrmFilter {

    /**
     * Each key sets its own direction through descend; a key is ascending when descend is false.
     */
    List<CrmSortCondition> getSortConditions();
}
