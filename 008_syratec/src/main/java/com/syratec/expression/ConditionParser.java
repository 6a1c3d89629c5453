package com.syratec.expression;

import com.syratec.util.BooleanExpressionParser;

/**
 * Checks the custom grouping expressions of condition lists.
 */
public final class ConditionParser {

	private ConditionParser() {
	}

	public static void checkExpression(ConditionGrouping grouping, String expression, int conditionCount) throws ExpressionException {
		checkExpression(grouping, expression, conditionCount, 0);
	}

	/**
	 * For a CUSTOM grouping, checks that the expression parses and refers only to the conditions
	 * offset + 1 .. offset + conditionCount. Other groupings need no expression.
	 */
	public static void checkExpression(ConditionGrouping grouping, String expression, int conditionCount, int offset)
			throws ExpressionException {
		// For other groupings the expression is not checked, even when it is null.
		if (grouping != ConditionGrouping.CUSTOM) {
			return;
		}
		BooleanExpressionParser parser;
		try {
			parser = new BooleanExpressionParser(expression);
		} catch (IllegalArgumentException e) {
			// Parser errors come as IllegalArgumentException and are rethrown as the checked
			// ExpressionException.
			throw new ExpressionException(e.getMessage(), e);
		}
		for (int index : parser.getPlaceHolders()) {
			// Numbers are 1-based after the offset: with offset 3 and 2 conditions, only 4 and 5
			// are allowed.
			if (index <= offset || index > offset + conditionCount) {
				throw new ExpressionException("Condition " + index + " does not exist (conditions are "
						+ (offset + 1) + ".." + (offset + conditionCount) + "): " + expression);
			}
		}
	}
}
