/*
 * Checks the SQL that total-row functions produce for a value column and an id column, and which
 * SQL names map back to a function.
 */
package com.syratec.inf.report.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TotalRowFunctionTest {

	@Test
	void distinctSumCountsEachIdOnce() {
		assertEquals("count(distinct p.id)", TotalRowFunction.DISTINCT_SUM_COUNT.getSQL("p.dur", "p.id"));
		// Adds id*1e18+value over distinct sums, subtracts the distinct ids times 1e18, and leaves
		// each id's value counted once; a null value counts as 0.
		assertEquals("(sum(distinct cast(p.id as decimal(65,30))*1e18+cast(ifnull(p.dur,0) as decimal(65,30)))"
				+ "-sum(distinct cast(p.id as decimal(65,30)))*1e18)", TotalRowFunction.DISTINCT_SUM.getSQL("p.dur", "p.id"));
	}

	@Test
	void onlyPlainAggregatesAreParsedFromSql() {
		assertEquals(TotalRowFunction.AVG, TotalRowFunction.fromSQL("AVG"));
		// Only aggregate names map back; concat gives null.
		assertNull(TotalRowFunction.fromSQL("concat"));
	}
}
