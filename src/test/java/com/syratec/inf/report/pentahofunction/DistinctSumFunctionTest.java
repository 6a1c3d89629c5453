/*
 * Drives a DistinctSumFunction by hand through report events. The report has one group, the state
 * points at it, and the data row is backed by a mutable map. The function must add the field value
 * once per distinct id and start from zero again when its group begins.
 */
package com.syratec.inf.report.pentahofunction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;
import org.pentaho.reporting.engine.classic.core.states.ReportState;

class DistinctSumFunctionTest {

	@Test
	void eachIdCountsOnceAndTheGroupStartResetsTheSum() {
		MasterReport report = new MasterReport();
		report.addGroup(new Group("agent"));
		ReportState state = new ReportState();
		state.setCurrentGroupIndex(0);
		Map<String, Object> row = new HashMap<>();
		// row::get makes the map the event's data row, so each put changes what the next call
		// reads.
		ReportEvent event = new ReportEvent(report, state, row::get);

		DistinctSumFunction f = new DistinctSumFunction("handle_time");
		f.setField("handle");
		f.setId("participant");
		f.setGroup("agent");
		// reportInitialized must come first so the function starts from an empty sum.
		f.reportInitialized(event);

		row.put("participant", 1L);
		row.put("handle", 30);
		f.itemsAdvanced(event);
		f.itemsAdvanced(event); // the same participant on a second row
		row.put("participant", 2L);
		row.put("handle", 12);
		f.itemsAdvanced(event);
		// 30 for participant 1, counted once, plus 12 for participant 2 gives 42; compareTo
		// ignores BigDecimal scale.
		assertEquals(0, new BigDecimal("42").compareTo((BigDecimal) f.getValue()));

		// The group start clears the sum and the ids already seen, so participant 1 counts again
		// and the sum is 30 rather than 0.
		f.groupStarted(event);
		row.put("participant", 1L);
		row.put("handle", 30);
		f.itemsAdvanced(event);
		assertEquals(0, new BigDecimal("30").compareTo((BigDecimal) f.getValue()));
	}
}
