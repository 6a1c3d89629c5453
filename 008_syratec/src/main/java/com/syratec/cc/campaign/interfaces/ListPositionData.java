/*
 * Supplies what ListPositionDataComparator orders by: sort conditions, sorted field values, a key
 * id tie-breaker and a reset flag.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryScalar;

import java.util.List;

/**
 * Position within a sorted list.
 */
public interface ListPositionData {
    List<CrmSortCondition> getSortConditions();

    List<QueryScalar> getSortedFieldsValues();

    long getKeyId();

    boolean isReset();
}
