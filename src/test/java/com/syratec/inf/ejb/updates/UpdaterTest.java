/*
 * Runs Updater helpers against a real MariaDB test database. onTable builds a fresh database
 * holding tables a, b and a test table t, hands a Step an Updater and a Statement, reads back the
 * given query's rows and always drops the database afterwards. One test checks that alterTable
 * skips adding a column that already exists yet adds the next one. The other checks that
 * FKProperties.get picks the foreign key that references table b, even though the key referencing
 * a is declared first.
 */
package com.syratec.inf.ejb.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mockStatic;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.testdb.TestMariaDb;

import java.sql.Connection;
import java.sql.Statement;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class UpdaterTest {

	@Test
	void alterTableSkipsAnAddOfAnExistingFirstColumnAndAddsTheNext() throws Exception {
		// "a" comes before "b" in the map's order; its add is dropped as the column exists
		assertEquals("a,b", onTable("CREATE TABLE t (a int)", (updater, stmt) -> updater.alterTable(stmt, "t", "add column a int, add column b int"),
				"SELECT column_name FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = 't' ORDER BY ordinal_position"));
	}

	@Test
	void aForeignKeyIsFoundByItsReferencedTableWhenAnotherIsListedFirst() throws Exception {
		// A one-element array lets the lambda pass its result back out; "none" is stored when get
		// finds no key.
		String[] found = new String[1];
		onTable("CREATE TABLE t (a_fk bigint, b_fk bigint, CONSTRAINT fk_t_a FOREIGN KEY (a_fk) REFERENCES a (id),"
				+ " CONSTRAINT fk_t_b FOREIGN KEY (b_fk) REFERENCES b (id))",
				(updater, stmt) -> {
					// Table t has keys to both a and b, so a lookup that returned the first key it
					// saw would give fk_t_a instead of fk_t_b.
					Updater.FKProperties p = Updater.FKProperties.get(stmt, "t", null, "b", null);
					found[0] = p == null ? "none" : p.fkName;
				}, "SELECT 1");
		assertEquals("fk_t_b", found[0]);
	}

	/**
	 * One action of a test, given an Updater and a Statement already switched to the fresh
	 * database.
	 */
	interface Step {
		void run(Updater updater, Statement stmt) throws Exception;
	}

	/** Runs the step on table t (and tables a, b it may reference) in a fresh database; returns the query's rows. */
	private static String onTable(String createTable, Step step, String query) throws Exception {
		String db = TestMariaDb.dbName("upd41");
		try (Connection conn = TestMariaDb.connect()) {
			try {
				// Tables a and b are created before t so t's foreign keys can reference them;
				// InnoDB is named because it is the MariaDB engine that keeps foreign keys.
				TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db,
						"CREATE TABLE a (id bigint PRIMARY KEY) ENGINE=InnoDB", "CREATE TABLE b (id bigint PRIMARY KEY) ENGINE=InnoDB",
						createTable + " ENGINE=InnoDB");
				Updater updater;
				try (MockedStatic<IdFactory> ids = mockStatic(IdFactory.class)) {
					// An anonymous MainDBUpdater with an empty run gives an Updater whose helper
					// methods can be called without running any update.
					updater = new MainDBUpdater() {
						@Override
						public void run() {
						}
					};
				}
				// The log field is set by hand because the updater is not created in its usual
				// environment.
				updater.log = Logger.getLogger(Updater.class);
				try (Statement stmt = conn.createStatement()) {
					step.run(updater, stmt);
				}
				// The query is run after the Statement given to the step has been closed, on the
				// same connection.
				return TestMariaDb.rows(conn, query);
			} finally {
				TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
			}
		}
	}
}
