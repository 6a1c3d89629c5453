package com.syratec.util;

/**
 * How a value is compared with another in a query condition.
 */
public enum CompareOperator {
	EQUALS,
	NOT_EQUAL_TO,
	LESS_THAN,
	LESS_OR_EQUAL_THAN,
	GREATER_THAN,
	GREATER_OR_EQUAL_THAN,
	LIKE,
	STARTS_WITH,
	ENDS_WITH,
	CONTAINS,
	DONT_CONTAINS,
	IS_NULL,
	IS_NOT_NULL
}
