/*
 * Checks the text and positional parameters the query-language builder produces, the flag-bit
 * condition helper and the assembly of select queries.
 */
package com.syratec.ql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QLBuilderTest {

	@Test
	void buildsConditionsWithPositionalParameters() {
		QLBuilder ql = new QLBuilder();
		ql.addEqualsCondition("d.domainHost.host.provider.id", 5L);
		// The value is lowercased, backslash escapes are put before _ and %, and a trailing % is
		// added, giving "acme\_1\%%".
		ql.addCaseInsensitiveLikeCondition("d.name", "Acme_1%");
		// Bit 0 OFF becomes MOD(x, 2) < 1; bit 3 ON below becomes MOD(f, 16) >= 8, that is 2^(n+1)
		// and 2^n.
		ql.addFlagCondition("d.partition.flagsInternal", 0, FlagsCriteria.FlagCriterion.OFF);
		// An empty pattern adds no condition and no parameter, so only three conditions and two
		// parameters follow.
		ql.addCaseInsensitiveLikeCondition("d.x", "");
		assertEquals("d.domainHost.host.provider.id = ?1 AND LCASE(d.name) LIKE ?2 ESCAPE '\\' AND MOD(d.partition.flagsInternal, 2) < 1",
				ql.getQLCondition());
		assertArrayEquals(new Object[] {5L, "acme\\_1\\%%"}, ql.getParamsArray());
		assertEquals("MOD(f, 16) >= 8", FlagsCriteria.condition("f", 3, FlagsCriteria.FlagCriterion.ON));
		assertEquals("SELECT OBJECT(d) FROM Domain d WHERE c ORDER BY d.name LIMIT 10",
				QLUtils.getSelectQuery("Domain", "d", "c", "d.name", null, 10, false));
		// An empty condition, no order and a limit of 0 leave out WHERE, ORDER BY and LIMIT.
		assertEquals("SELECT DISTINCT OBJECT(d) FROM Domain d", QLUtils.getSelectQuery("Domain", "d", "", null, null, 0, true));
	}
}
