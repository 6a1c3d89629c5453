/*
 * Checks the SQL fragments a WhereCondition renders: value lists holding the not-defined marker,
 * quoting of string values, passing expressions through, and bit checks over a list of flags.
 */
package com.syratec.inf.report.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WhereConditionTest {

	@Test
	void valueListWithNotDefinedItemAlsoMatchesNull() {
		WhereCondition c = new WhereCondition("agent_id",
				Arrays.asList(3L, RepDefConst.NULL.of(Long.class), 5L));
		// The NULL marker is dropped from the IN list and becomes an OR ... IS NULL branch, so ids
		// 3 and 5 keep their order.
		assertEquals("(a.agent_fk IN (3,5) OR a.agent_fk IS NULL)", c.getSQL("a.agent_fk", "[None]"));

		c.type = WhereConditionType.NOT_IN;
		// NE against the NULL marker excludes both a SQL NULL and a 0 value.
		assertEquals("(a.agent_fk IS NOT NULL AND a.agent_fk<>0)", new WhereCondition("agent_id", WhereConditionType.NE,
				RepDefConst.NULL.of(Long.class)).getSQL("a.agent_fk", true, "[None]"));
	}

	@Test
	void stringValuesAreQuotedLiteralsAndExpressionsStayAsTheyAre() {
		WhereCondition c = new WhereCondition("name", WhereConditionType.EQ, "O'Brien\\");
		// Both the apostrophe and the backslash are doubled inside one quoted literal, and with no
		// column given the fragment starts with a space.
		assertEquals(" = 'O''Brien\\\\'", c.getSQL());

		// A StringBuilder value is written unquoted, so an SQL expression like date(now()) reaches
		// the query as code.
		c.value1 = new StringBuilder("date(now())");
		assertEquals("d = date(now())", c.getSQL("d", "[None]"));
	}

	@Test
	void bitChecksAreJoinedAndNegatedForNotIn() {
		WhereCondition c = new WhereCondition("media", Arrays.asList(1L, 4L));
		// With IN, each flag becomes (m&flag)<>0 joined by the given word; NOT_IN flips each test
		// to =0.
		assertEquals("((m&1)<>0 AND (m&4)<>0)", c.getBitCheckSQL("m", "&", "AND"));
		c.type = WhereConditionType.NOT_IN;
		assertEquals("((m&1)=0 OR (m&4)=0)", c.getBitCheckSQL("m", "&", "OR"));
	}
}
