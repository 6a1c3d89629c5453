package com.syratec.cc.campaign.nlm.criteria;

import com.syratec.cc.interfaces.QueryTimePeriod;
import com.syratec.util.CompareOperator;

/**
 * Evaluates a time value against a relative time period ("value = 3 DAYS ago") the same way the
 * record selection queries do (see QueryTimePeriodComparator): with L(t) and R(t) the borders of
 * the period seen at time t,
 * <ul>
 * <li>EQUALS: L(now) &lt;= value &lt; R(future)</li>
 * <li>NOT_EQUAL_TO: value &gt;= R(now) or value &lt; L(future)</li>
 * <li>LESS_THAN: value &lt; L(future); LESS_OR_EQUAL_THAN: value &lt; R(future)</li>
 * <li>GREATER_THAN: value &gt;= R(now); GREATER_OR_EQUAL_THAN: value &gt;= L(now)</li>
 * </ul>
 * so a condition holds if it holds at some moment between now and the future time.
 */
public final class QueryTimePeriodEvaluator {

    /**
     * Values beyond these bounds (the empty values of the fields, such as Long.MIN_VALUE + 1) are
     * taken as infinitely old or far: no calendar arithmetic is done on them.
     */
    private static final long OLDEST_VALUE = -(1L << 55);
    /**
     * 2^55 ms is about 1.14 million years, so real dates lie well inside these bounds.
     */
    private static final long NEWEST_VALUE = 1L << 55;

    private QueryTimePeriodEvaluator() {
    }

    public static boolean compareValues(long value, CompareOperator operator, QueryTimePeriod period,
                                        QueryTimePeriodBordersCalculator calculator, long currentTime, long futureTime) {
        switch (operator) {
            case EQUALS:
                // The left border at now and the right border at the future time widen the window.
                // For example, "1 DAYS ago" with now on the 10th at 15:00 and future on the 11th
                // at 02:00 gives the 9th 00:00 to the 11th 00:00, so values of the 9th or the 10th
                // match.
                return value >= calculator.getLeftBorder(period, currentTime)
                        && value < calculator.getRightBorder(period, futureTime);
            case NOT_EQUAL_TO:
                // The opposite borders give the union of what holds at now and what holds at the
                // future time.
                return value >= calculator.getRightBorder(period, currentTime)
                        || value < calculator.getLeftBorder(period, futureTime);
            case LESS_THAN:
                return value < calculator.getLeftBorder(period, futureTime);
            case LESS_OR_EQUAL_THAN:
                return value < calculator.getRightBorder(period, futureTime);
            case GREATER_THAN:
                return value >= calculator.getRightBorder(period, currentTime);
            case GREATER_OR_EQUAL_THAN:
                return value >= calculator.getLeftBorder(period, currentTime);
            default:
                throw new IllegalArgumentException("unsupported operator for time periods: " + operator);
        }
    }

    /**
     * The times at which the condition holds. With [S, E) the times at which the value lies in the
     * period: EQUALS holds in [S, E), NOT_EQUAL_TO before S and from E on, GREATER_THAN before S,
     * GREATER_OR_EQUAL_THAN before E, LESS_THAN from E on and LESS_OR_EQUAL_THAN from S on.
     */
    public static TimeScale calcAllowedTime(long value, CompareOperator operator, QueryTimePeriod period,
                                            QueryTimePeriodBordersCalculator calculator) {
        // Empty field values are kept out of calendar arithmetic here.
        if (value < OLDEST_VALUE || value > NEWEST_VALUE) {
            return calcAllowedTimeForUnboundedValue(value < OLDEST_VALUE, operator);
        }
        // For example, with "1 DAYS ago" and a value on the 9th at 08:00, S is the 10th 00:00 and
        // E is the 11th 00:00.
        long start = calculator.getMatchStart(period, value);
        long end = calculator.getMatchEnd(period, value);
        switch (operator) {
            case EQUALS:
                // The scale's ends are inclusive, so the excluded end E becomes E - 1. In the
                // example, EQUALS holds from the 10th 00:00 to the 10th 23:59:59.999.
                return TimeScale.buildWithInterval(start, end - 1);
            case NOT_EQUAL_TO:
                return TimeScale.buildWithInversInterval(start - 1, end);
            case GREATER_THAN:
                return TimeScale.buildWithEndOn(start - 1);
            case GREATER_OR_EQUAL_THAN:
                return TimeScale.buildWithEndOn(end - 1);
            case LESS_THAN:
                return TimeScale.buildWithStartFrom(end);
            case LESS_OR_EQUAL_THAN:
                return TimeScale.buildWithStartFrom(start);
            default:
                throw new IllegalArgumentException("unsupported operator for time periods: " + operator);
        }
    }

    /**
     * An infinitely old value is older than any period: it is less than every period and never in
     * one; an infinitely far value is the other way round.
     */
    private static TimeScale calcAllowedTimeForUnboundedValue(boolean oldest, CompareOperator operator) {
        // The result does not depend on the period, because such a value lies outside every
        // period.
        switch (operator) {
            case EQUALS:
                return TimeScale.EMPTY;
            case NOT_EQUAL_TO:
                return TimeScale.FULLED;
            case LESS_THAN:
            case LESS_OR_EQUAL_THAN:
                return oldest ? TimeScale.FULLED : TimeScale.EMPTY;
            case GREATER_THAN:
            case GREATER_OR_EQUAL_THAN:
                return oldest ? TimeScale.EMPTY : TimeScale.FULLED;
            default:
                throw new IllegalArgumentException("unsupported operator for time periods: " + operator);
        }
    }
}
