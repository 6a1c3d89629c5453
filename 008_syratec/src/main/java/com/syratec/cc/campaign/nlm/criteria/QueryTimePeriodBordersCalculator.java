package com.syratec.cc.campaign.nlm.criteria;

import com.syratec.cc.interfaces.QueryTimePeriod;

/**
 * The borders of a relative time period for one kind of field: [left, right) is what the period
 * covers when seen at a time, and [match start, match end) is when a value lies in the period.
 */
public interface QueryTimePeriodBordersCalculator {

    /**
     * The first moment the period covers, seen at the given time.
     */
    long getLeftBorder(QueryTimePeriod period, long timeInMillis);

    /**
     * The first moment after the period; one unit of the granularity after the left border.
     */
    long getRightBorder(QueryTimePeriod period, long timeInMillis);

    /** The first moment at which the value lies in the period. */
    long getMatchStart(QueryTimePeriod period, long valueInMillis);

    /** The first moment, after the match start, at which the value no longer lies in the period. */
    long getMatchEnd(QueryTimePeriod period, long valueInMillis);
}
