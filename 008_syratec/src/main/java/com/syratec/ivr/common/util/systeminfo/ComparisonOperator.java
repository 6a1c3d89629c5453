package com.syratec.ivr.common.util.systeminfo;

/**
 * How a criterion compares a field with its value: the field equals the value, or (for text) holds
 * it or (for lists) has it among its items.
 */
public enum ComparisonOperator {
    EQUALS,
    /**
     * On a field that is not text, CONTAINS compares for equality.
     */
    CONTAINS,
}
