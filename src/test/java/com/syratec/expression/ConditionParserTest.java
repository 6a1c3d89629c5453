/*
 * Checks checkExpression for CUSTOM and ALL groupings. With the trailing arguments 2, 2, "3 AND 4"
 * passes and "1 AND 2" is rejected. An incomplete expression is rejected, while ALL accepts any
 * text.
 */
package com.syratec.expression;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ConditionParserTest {

	@Test
	void customExpressionMayOnlyUseShiftedConditionNumbers() {
		assertDoesNotThrow(() -> ConditionParser.checkExpression(ConditionGrouping.CUSTOM, "3 AND 4", 2, 2));
		assertThrows(ExpressionException.class, () -> ConditionParser.checkExpression(ConditionGrouping.CUSTOM, "1 AND 2", 2, 2));
		// A dangling AND fails with the three-argument form.
		assertThrows(ExpressionException.class, () -> ConditionParser.checkExpression(ConditionGrouping.CUSTOM, "1 AND", 2));
		// With ALL grouping, even "garbage" is accepted.
		assertDoesNotThrow(() -> ConditionParser.checkExpression(ConditionGrouping.ALL, "garbage", 2));
	}
}
