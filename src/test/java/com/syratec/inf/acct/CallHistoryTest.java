/*
 * Checks the paging cursor of CallHistory.readCallHistoryItemImpl when the query returns more rows
 * than the page size. DBCon is mocked statically to hand out a connection whose statement yields
 * three rows, newest first; with a limit of 2 the page holds two calls and the cursor names the
 * second row.
 */
package com.syratec.inf.acct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.CallHistoryItemLookupResult;
import com.syratec.inf.interfaces.DBCon;
import com.google.common.base.Optional;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class CallHistoryTest {

	@Test
	void cursorOfATrimmedPagePointsAtItsLastReturnedRowByCreateTime() throws Exception {
		ResultSet rs = mock(ResultSet.class);
		// Three rows, then end of data; each stubbed column below is read once per row in order,
		// so row two has session 20, create time 2000 and start time 2900.
		when(rs.next()).thenReturn(true, true, true, false);
		when(rs.getLong(CallHistory.Fields.SESSION_ID)).thenReturn(30L, 20L, 10L);
		when(rs.getLong(CallHistory.Fields.CREATE_TIME)).thenReturn(3000L, 2000L, 1000L);
		when(rs.getLong(CallHistory.Fields.START_TIME)).thenReturn(3900L, 2900L, 1900L);
		Statement stmt = mock(Statement.class);
		when(stmt.executeQuery(anyString())).thenReturn(rs);
		Connection conn = mock(Connection.class);
		when(conn.createStatement()).thenReturn(stmt);

		// The static mock is limited to this block so later tests see the real DBCon.
		try (MockedStatic<DBCon> db = mockStatic(DBCon.class)) {
			db.when(() -> DBCon.getCustomerConnection((DBInfo) any())).thenReturn(conn);

			CallHistoryItemLookupResult page = new CallHistory(1L, mock(CustomerInfo.class))
					.readCallHistoryItemImpl("query", Optional.of(2));

			assertEquals(2, page.getCalls().size());
			// The cursor takes the row's create time 2000, not its start time 2900.
			assertEquals(20L, page.getCursor().sessionId);
			assertEquals(2000L, page.getCursor().lastTime);
		}
	}
}
