/*
 * Parses a select with a table-qualified column inside an aggregate and checks that the parser
 * splits it into the alias "t" and the column "calls".
 */
package com.syratec.inf.report.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.syratec.inf.report.interfaces.SQLSelFieldInfo;

class RepSQLParserTest {

	@Test
	void qualifiedAggregateArgumentParses() throws Exception {
		RepSQLParser parser = new RepSQLParser();
		parser.parse("select count(t.calls) from CallLog t");
		SQLSelFieldInfo field = parser.getFieldList().get(0);
		assertEquals("t", field.table);
		assertEquals("calls", field.name);
	}
}
