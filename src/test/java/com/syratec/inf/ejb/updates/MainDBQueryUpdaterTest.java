/*
 * Checks that a MainDBQueryUpdater set to ignore errors goes on to its next statement after one
 * fails. The updater runs against a mock Statement, whose first update throws.
 */
package com.syratec.inf.ejb.updates;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.IdFactory;

import java.sql.SQLException;
import java.sql.Statement;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class MainDBQueryUpdaterTest {

	@Test
	void anIgnoredFailureDoesNotSkipTheStatementsAfterIt() throws Exception {
		MainDBQueryUpdater updater;
		// IdFactory is mocked statically only while the updater is built, so any IdFactory call
		// made during construction is answered by the mock.
		try (MockedStatic<IdFactory> ids = mockStatic(IdFactory.class)) {
			updater = new MainDBQueryUpdater("ALTER TABLE t DROP INDEX gone", "ALTER TABLE t ADD INDEX i (c)").setIgnoreErrors(true);
		}
		// The log and mainStmt fields are filled in by hand because run is called here without any
		// real database connection.
		updater.log = Logger.getLogger(MainDBQueryUpdater.class);
		updater.mainStmt = mock(Statement.class);
		// Only the first statement is stubbed to throw; the second must still reach executeUpdate
		// for the verification to pass.
		when(updater.mainStmt.executeUpdate("ALTER TABLE t DROP INDEX gone"))
				.thenThrow(new SQLException("Can't DROP INDEX `gone`; check that it exists"));

		updater.run();

		verify(updater.mainStmt).executeUpdate("ALTER TABLE t ADD INDEX i (c)");
	}
}
