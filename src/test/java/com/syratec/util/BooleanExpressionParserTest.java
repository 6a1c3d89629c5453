/*
 * Checks a boolean expression parser whose operands are 1-based placeholders into a boolean array.
 * NOT binds tighter than AND, and AND tighter than OR, with keywords in either case. The tests
 * also cover placeholder checking and substitution, syntax errors thrown by the constructor, and
 * SqlLikeParser matching with % and _ wildcards and backslash escapes.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BooleanExpressionParserTest {

	@Test
	void andBindsTighterThanOrAndNotTighterStill() {
		BooleanExpressionParser parser = new BooleanExpressionParser("1 or 2 AND not 3");
		// The expression reads as 1 or (2 and (not 3)): true, false, true is true from 1 alone,
		// while false, true, true is false because not 3 is false.
		assertTrue(parser.execute(new boolean[] { true, false, true }));
		assertFalse(parser.execute(new boolean[] { false, true, true }));
		assertTrue(new BooleanExpressionParser("(1 OR 2) AND 3").execute(new boolean[] { false, true, true }));
	}

	@Test
	void placeholdersAreCheckedAndSubstituted() {
		BooleanExpressionParser parser = new BooleanExpressionParser("1 AND (2 OR 3)");
		assertFalse(parser.checkPlaceHolders(2));
		assertEquals("a AND (b OR c)", parser.build(new String[] { "a", "b", "c" }));
	}

	@Test
	void syntaxErrorsFailAtOnce() {
		assertThrows(IllegalArgumentException.class, () -> new BooleanExpressionParser("1 AND"));
		assertThrows(IllegalArgumentException.class, () -> new BooleanExpressionParser("(1 OR 2"));
		assertThrows(IllegalArgumentException.class, () -> new BooleanExpressionParser("1 2"));
	}

	@Test
	void likePatternWildcardsAndEscapes() {
		assertTrue(SqlLikeParser.match(true, "ab%_z", "ABxyz"));
		assertFalse(SqlLikeParser.match(false, "ab%", "ABc"));
		assertFalse(SqlLikeParser.match(true, "100\\%", "1000"));
		assertTrue(SqlLikeParser.match(true, "100\\%", "100%"));
	}
}
