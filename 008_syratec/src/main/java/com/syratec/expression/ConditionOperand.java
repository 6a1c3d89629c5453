package com.syratec.expression;

/**
 * How a condition is joined to the one after it.
 */
public enum ConditionOperand {
	/**
	 * Sits between two conditions, as in "1 AND 2" or "2 OR 3".
	 */
	AND,
	OR
}
