/*
 * Checks the condition SQL for the break reason code field: every event that is not type 15
 * passes, and type 15 events pass only with a listed reason.
 */
package com.syratec.inf.report.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.syratec.inf.report.interfaces.WhereCondition;

class WrappedAgentAuditDataSourceTest {

	@Test
	void notReadyReasonCodeFiltersNotReadyEvents() throws Exception {
		ReportContext context = mock(ReportContext.class);
		when(context.getTimeZone()).thenReturn(TimeZone.getTimeZone("UTC"));
		WrappedAgentAuditDataSource ds = new WrappedAgentAuditDataSource(context);
		// The false argument is passed as it stands, and the list carries one reason code, 7.
		String sql = ds.getConditionSQL(new WhereCondition(WrappedAgentAuditDataSource.BREAK_REASON_CODE_FIELDNAME, Arrays.asList(7L)), false);
		// The IN list applies to object2_id; the double space is part of the produced text.
		assertEquals("(t.event_type!=15 OR t.object2_id  IN (7))", sql);
	}
}
