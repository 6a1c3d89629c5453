package com.syratec.expression;

/**
 * How the conditions of a filter are combined: all must hold, any must hold, or as a custom
 * expression over the condition numbers says.
 */
public enum ConditionGrouping {
	ALL,
	ANY,
	/**
	 * Only CUSTOM needs an expression; ConditionParser does not look at it for ALL or ANY.
	 */
	CUSTOM
}
