/*
 * Evaluates spreadsheet-style formulas through FormulaFunction over a map-backed data row, with
 * division guarded by IF against a zero divisor.
 */
package com.syratec.inf.report.pentahofunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FormulaFunctionTest {

	/**
	 * Builds a new function for each call, so no state carries over between evaluations; bracketed
	 * names read from row.
	 */
	private static Object eval(String formula, Map<String, Object> row) {
		FormulaFunction f = new FormulaFunction("percent");
		f.setFormula(formula);
		f.setDataRow(row::get);
		return f.getValue();
	}

	@Test
	void groupPercentIsZeroWhenTheDivisorSumIsZero() {
		Map<String, Object> row = new HashMap<>();
		row.put("sum_calls_group", 5L);
		row.put("sum_calls_upper", 20L);
		String formula = "=IF([sum_calls_upper]<>0;[sum_calls_group]/[sum_calls_upper];0)";
		// 5/20 gives the Double 0.25.
		assertEquals(0.25, eval(formula, row));

		row.put("sum_calls_upper", 0L);
		// With divisor 0 the IF takes its else branch, giving 0.0 rather than a division error.
		assertEquals(0.0, eval(formula, row));
	}

	@Test
	void columnRelationWithoutDivisorHasNoValue() {
		Map<String, Object> row = new HashMap<>();
		row.put("d", 0);
		row.put("n", 3);
		// NA() in the else branch makes getValue return null.
		assertNull(eval("=IF([d]<>0;[n]/[d];NA())", row));
		// 3/2 divides as a real number, 1.5, not as an integer.
		assertEquals(1.5, eval("=[n]/2", row));
	}
}
