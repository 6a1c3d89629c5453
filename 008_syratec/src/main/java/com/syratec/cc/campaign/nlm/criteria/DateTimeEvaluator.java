package com.syratec.cc.campaign.nlm.criteria;

import com.syratec.util.CompareOperator;

/**
 * Compares a time value with a fixed time, both in milliseconds.
 */
public final class DateTimeEvaluator {

    private DateTimeEvaluator() {
    }

    /**
     * Whether "value operator other" holds, e.g. value LESS_THAN other when value &lt; other.
     */
    public static boolean compareValues(long value, CompareOperator operator, long other) {
        // A null operator throws NullPointerException from the switch.
        switch (operator) {
            case EQUALS:
                return value == other;
            case NOT_EQUAL_TO:
                return value != other;
            case LESS_THAN:
                return value < other;
            case LESS_OR_EQUAL_THAN:
                return value <= other;
            case GREATER_THAN:
                return value > other;
            case GREATER_OR_EQUAL_THAN:
                return value >= other;
            default:
                // Operators other than the six comparisons are rejected.
                throw new IllegalArgumentException("unsupported operator for time values: " + operator);
        }
    }
}
