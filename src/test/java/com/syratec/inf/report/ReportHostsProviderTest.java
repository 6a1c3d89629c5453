/*
 * Checks that the report hosts provider keeps its last good host list when a later database read
 * fails. DBCon and EJBUtils are mocked statically, and the first app connection yields a single
 * row "rep1". Every later connection request throws SQLException, so the first forceUpdate fills
 * the list and the second one runs into the failure.
 */
package com.syratec.inf.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class ReportHostsProviderTest {

	@Test
	void aFailedReadKeepsTheKnownHosts() throws Exception {
		ResultSet rs = mock(ResultSet.class);
		// One row and then the end of the result set.
		when(rs.next()).thenReturn(true, false);
		when(rs.getString(1)).thenReturn("rep1");
		Statement stmt = mock(Statement.class);
		when(stmt.executeQuery(anyString())).thenReturn(rs);
		Connection conn = mock(Connection.class);
		when(conn.createStatement()).thenReturn(stmt);

		try (MockedStatic<DBCon> db = mockStatic(DBCon.class);
				MockedStatic<EJBUtils> ejb = mockStatic(EJBUtils.class)) {
			ejb.when(EJBUtils::getThisProviderId).thenReturn(1L);
			// thenReturn followed by thenThrow makes only the first call succeed; the second
			// forceUpdate gets the exception.
			db.when(() -> DBCon.getAppConnection(anyBoolean())).thenReturn(conn).thenThrow(new SQLException("db down"));
			ReportHostsProvider provider = ReportHostsProvider.getSingleton();
			provider.forceUpdate();

			provider.forceUpdate();

			// The list still holds the host read before the failure rather than being emptied.
			assertEquals(List.of("rep1"), provider.getReportHostsList());
		}
	}
}
