/*
 * Builds a SQL condition comparing a time column with a named period. The period's borders are
 * taken twice: at the provider's current time, and at that time plus its step to the future. Each
 * border is computed in the TimeUnit's effective zone and rendered by TimeUnit.getTimeString. As
 * in NumberReturnTypeFunction, a null empty value adds NULL checks that place NULL below every
 * time.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.campaign.nlm.criteria.TimePeriodUtil;
import com.syratec.cc.interfaces.QueryTimePeriod;
import com.syratec.cc.interfaces.TimeProvider;
import com.syratec.util.CompareOperator;

import java.util.TimeZone;

public class QueryTimePeriodComparator {
    public static String getSqlCompareString(String fieldAlias, Long emptyValue, CompareOperator operator, QueryTimePeriod period,
                                             TimeUnit t, TimeProvider timeProvider) {
        final TimeZone tz = t.getEffectiveTimeZone();
        String leftBorder = t.getTimeString(
                TimePeriodUtil.getLeftBorder(period, timeProvider.getTimeInMillis(), tz));
        String rightBorder = t.getTimeString(
                TimePeriodUtil.getRightBorder(period, timeProvider.getTimeInMillis(), tz));

        String leftBorderInFuture = t.getTimeString(
                TimePeriodUtil.getLeftBorder(period, timeProvider.getTimeInMillis() + timeProvider.getStepToFutureInMillis(), tz));
        String rigthBorderInFuture = t.getTimeString(
                TimePeriodUtil.getRightBorder(period, timeProvider.getTimeInMillis() + timeProvider.getStepToFutureInMillis(), tz));

        // EQUALS and LESS_OR_EQUAL_THAN reach up to the later right border, and
        // GREATER_OR_EQUAL_THAN starts from the earlier left border, so they cover both periods.
        // NOT_EQUAL_TO, LESS_THAN and GREATER_THAN use the later left border and the earlier right
        // border instead.
        switch (operator) {
            case EQUALS:
                return fieldAlias + " < " + rigthBorderInFuture + " AND " + fieldAlias + " >= " + leftBorder
                        + (emptyValue == null ? " AND " + fieldAlias + " IS NOT NULL " : "");

            case NOT_EQUAL_TO:
                return fieldAlias + " >= " + rightBorder + " OR " + fieldAlias + " < " + leftBorderInFuture
                        + (emptyValue == null ? " OR " + fieldAlias + " IS NULL " : "");

            case LESS_OR_EQUAL_THAN:
                return fieldAlias + " < " + rigthBorderInFuture
                        + (emptyValue == null ? " OR " + fieldAlias + " IS NULL " : "");

            case LESS_THAN:
                return fieldAlias + " < " + leftBorderInFuture
                        + (emptyValue == null ? " OR " + fieldAlias + " IS NULL " : "");

            case GREATER_THAN:
                return fieldAlias + " >= " + rightBorder
                        + (emptyValue == null ? " AND " + fieldAlias + " IS NOT NULL " : "");

            case GREATER_OR_EQUAL_THAN:
                return fieldAlias + " >= " + leftBorder
                        + (emptyValue == null ? " AND " + fieldAlias + " IS NOT NULL " : "");
        }

        // Operators without a case, such as LIKE, fall out of the switch to this exception.
        throw new IllegalArgumentException("unknown operator: " + operator);
    }
}
