/*
 * Checks that UpdaterManager.commit lets a SQLException thrown by the connection's commit reach
 * its caller.
 */
package com.syratec.inf.ejb.updates;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class UpdaterManagerTest {

	@Test
	void aRejectedCommitReachesTheCaller() throws Exception {
		// init is never called, so no data source is needed.
		UpdaterManager manager = new UpdaterManager(0, false);
		Connection conn = mock(Connection.class);
		doThrow(new SQLException("Deadlock found when trying to get lock")).when(conn).commit();
		Field field = UpdaterManager.class.getDeclaredField("conn"); // set by init() from the data source
		field.setAccessible(true);
		// Puts the mock in place of the connection that init would open.
		field.set(manager, conn);

		// The deadlock error must come out of commit, not be swallowed.
		assertThrows(SQLException.class, manager::commit);
	}
}
