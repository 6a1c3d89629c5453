/*
 * Checks ContactHistory's paging when entries at the end of a page share a modified time. A mocked
 * Statement returns four rows for the page query and a total of 6 for found_rows, and the static
 * DBCon getters return the mocked connection. A config mock in the cache overlay answers true for
 * every boolean setting. The page must drop the rows at the last time and set its cursor to the
 * time just before them.
 */
package com.syratec.inf.acct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CRMSessionLookupResult;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.VccConfigLocalHome;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class ContactHistoryTest {

	@Test
	void entriesSharingTheLastTimeOfAPageAreLeftToTheNextPage() throws Exception {
		VccConfigLocalHome config = mock(VccConfigLocalHome.class);
		when(config.getBooleanValue(anyString(), anyBoolean())).thenReturn(true);
		// Registered in the cache overlay so ContactHistory's config lookups reach this mock;
		// finally removes it again.
		LocalHomes.addToCacheOverlay(config, false, VccConfigLocalHome.class);
		// a page of 4 out of 6 entries; the 4th and 5th entries have the same modified time
		ResultSet rs = mock(ResultSet.class);
		when(rs.next()).thenReturn(true, true, true, true, false);
		// The four rows' times are 5000, 4000, 3000 and 3000; the last two match, so only the
		// first two are kept and the cursor is 4000.
		when(rs.getLong(ContactHistory.Fields.MODIFIED)).thenReturn(5000L, 4000L, 3000L, 3000L);
		ResultSet found = mock(ResultSet.class);
		when(found.next()).thenReturn(true);
		// A total of six rows against four read, so the page must report that more follow.
		when(found.getLong(1)).thenReturn(6L);
		Statement stmt = mock(Statement.class);
		when(stmt.executeQuery("query")).thenReturn(rs);
		when(stmt.executeQuery("select found_rows()")).thenReturn(found);
		Connection conn = mock(Connection.class);
		when(conn.createStatement()).thenReturn(stmt);

		try (MockedStatic<DBCon> db = mockStatic(DBCon.class)) {
			// The replica and the primary getters are both stubbed, so the test works whichever
			// one ContactHistory calls.
			db.when(() -> DBCon.getRepCustomerConnection((DBInfo) any())).thenReturn(conn);
			db.when(() -> DBCon.getCustomerConnection((DBInfo) any())).thenReturn(conn);

			CRMSessionLookupResult page = new ContactHistory(1L, mock(CustomerInfo.class), null)
					.readContactHistoryItem("query", 4);

			// the next page, strictly below the cursor time, must still reach both 3000 entries
			assertEquals(4000L, ((CRMSessionLookupResult.CRMSessionLookupCursor) page.getCursor()).lastModifiedTime);
			// The two sessions are the rows at 5000 and 4000, and both rows at 3000 move to the
			// next page.
			assertEquals(2, page.getSessions().size());
			assertTrue(page.hasMore());
		} finally {
			LocalHomes.removeFromCacheOverlay(VccConfigLocalHome.class, false);
		}
	}
}
