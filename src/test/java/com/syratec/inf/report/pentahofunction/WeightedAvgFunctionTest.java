/*
 * Feeds two rows into WeightedAvgFunction and checks that each value is weighted by its counter
 * field, with fractional weights kept in full. Truncating them would turn 0.5 and 1.5 into 0 and 1
 * and give 20 instead of 17.5.
 */
package com.syratec.inf.report.pentahofunction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;
import org.pentaho.reporting.engine.classic.core.states.ReportState;

class WeightedAvgFunctionTest {

	@Test
	void fractionalWeightsAreSummedInFull() {
		Map<String, Object> row = new HashMap<>();
		// The event reads the map, so each put before itemsAdvanced sets the row that gets added.
		ReportEvent event = new ReportEvent(new MasterReport(), new ReportState(), row::get);

		WeightedAvgFunction f = new WeightedAvgFunction("avg");
		f.setField("value");
		f.setCounterField("weight");
		// The function needs reportInitialized before the first row so its sums start at zero.
		f.reportInitialized(event);

		row.put("value", 10);
		row.put("weight", 0.5);
		f.itemsAdvanced(event);
		row.put("value", 20);
		row.put("weight", 1.5);
		f.itemsAdvanced(event);

		// (10 * 0.5 + 20 * 1.5) / 2 = 17.5
		assertEquals(17.5, f.getValue());
	}
}
