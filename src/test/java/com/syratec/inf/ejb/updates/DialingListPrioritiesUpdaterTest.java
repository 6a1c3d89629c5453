/*
 * Runs DialingListPrioritiesUpdater over a mocked result set of dialing lists and records what it
 * saves through a mocked prepared statement. Each row is id, order number, campaign and dialing
 * priority. In the case set up here, renumbering brings list 11 onto the priority and order
 * already held by list 12. Both lists must still be saved, each with priority 2 and with orders 11
 * and 12.
 */
package com.syratec.inf.ejb.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.LocalIdsCache;
import com.syratec.inf.interfaces.IdFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class DialingListPrioritiesUpdaterTest {

	@Test
	void aListMovedOntoTheSlotOfAnotherListIsStillRenumbered() throws Exception {
		// campaign 1: lists 1..11 at dialing priority 1 (order 1..11), list 12 at priority 2 (order 11);
		// list 11 overflows to priority 2 and meets list 12 at (2, 11)
		long[][] rows = new long[12][];
		// Lists 1 to 11: id and order number both i+1, campaign 1, priority 1.
		for (int i = 0; i < 11; i++)
			rows[i] = new long[] {i + 1, i + 1, 1, 1};
		// List 12: order 11, campaign 1, priority 2.
		rows[11] = new long[] {12, 11, 1, 2};

		Map<Long, String> saved = run(rows);

		// A saved string is the first and second int parameters, here priority 2 then order 11.
		assertEquals("2 11", saved.get(11L), saved.toString());
		assertEquals("2 12", saved.get(12L), saved.toString());
	}

	/** Runs the updater on the list states (id, order number, campaign, dialing priority); returns the saved rows by id. */
	private static Map<Long, String> run(long[][] rows) throws Exception {
		DialingListPrioritiesUpdater updater;
		try (MockedStatic<IdFactory> ids = mockStatic(IdFactory.class)) {
			updater = new DialingListPrioritiesUpdater();
		}
		updater.log = Logger.getLogger(DialingListPrioritiesUpdater.class);
		updater.domain = new LocalIdsCache().new LocalIdContainer(3L, 1L, 1L, 1L, null);
		updater.customerStmt = mock(Statement.class);
		updater.customerConn = mock(Connection.class);

		ResultSet rs = mock(ResultSet.class);
		// A one-element array lets the lambdas share and move the cursor; it starts at -1, so the
		// first next() moves to row 0 and the thirteenth returns false.
		int[] row = {-1};
		when(rs.next()).thenAnswer(call -> ++row[0] < rows.length);
		// Column n reads element n-1 of the current row, for example getLong(1) on the last row
		// gives id 12.
		when(rs.getLong(anyInt())).thenAnswer(call -> rows[row[0]][call.getArgument(0, Integer.class) - 1]);
		when(rs.getInt(anyInt())).thenAnswer(call -> (int) rows[row[0]][call.getArgument(0, Integer.class) - 1]);
		when(updater.customerStmt.executeQuery(anyString())).thenReturn(rs);

		Map<Long, String> saved = new TreeMap<>();
		// Indexed by parameter number 1 or 2; slot 0 is not used.
		int[] values = new int[3];
		PreparedStatement ps = mock(PreparedStatement.class);
		// Each setInt remembers its value under its parameter index.
		doAnswer(call -> values[call.getArgument(0, Integer.class)] = call.getArgument(1, Integer.class))
				.when(ps).setInt(anyInt(), anyInt());
		// setLong is taken as the id being saved and stores the ints set so far under it, so a
		// row's setInt calls must come before its setLong; a second save of the same id replaces
		// the first.
		doAnswer(call -> saved.put(call.getArgument(1, Long.class), values[1] + " " + values[2]))
				.when(ps).setLong(anyInt(), anyLong());
		// Every prepared statement is this same mock.
		when(updater.customerConn.prepareStatement(anyString())).thenReturn(ps);

		updater.run();
		return saved;
	}
}
