/*
 * Runs Base64FieldsDomainConfigUpdater on domain 3 through a mocked main statement. That statement
 * returns settings XML with two password fields. The updater must issue exactly one update. In it,
 * the value containing "+" is cleared and the "Gg" value no longer appears as written, while the
 * salesforce_password element is still present.
 */
package com.syratec.inf.ejb.updates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.LocalIdsCache;
import com.syratec.inf.interfaces.IdFactory;

import java.sql.ResultSet;
import java.sql.Statement;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

class Base64FieldsDomainConfigUpdaterTest {

	@Test
	void aFieldOutsideTheOldAlphabetIsClearedAndTheOtherFieldsAreStillWritten() throws Throwable {
		Base64FieldsDomainConfigUpdater updater;
		// IdFactory is mocked statically only while the constructor runs, so building the updater
		// needs no id tables.
		try (MockedStatic<IdFactory> ids = mockStatic(IdFactory.class)) {
			updater = new Base64FieldsDomainConfigUpdater();
		}
		updater.log = Logger.getLogger(Base64FieldsDomainConfigUpdater.class);
		// LocalIdContainer is an inner class, so it needs a LocalIdsCache instance; its first
		// argument, 3, is the domain id in the query below.
		updater.domain = new LocalIdsCache().new LocalIdContainer(3L, 1L, 1L, 1L, null);
		updater.mainStmt = mock(Statement.class);
		ResultSet rs = mock(ResultSet.class);
		when(rs.next()).thenReturn(true);
		// "+" is not in the old alphabet; "Gg" is
		when(rs.getString(1)).thenReturn("<settings><l360_password value=\"ab+c\"/>"
				+ "<salesforce_password value=\"Gg\"/></settings>");
		// Only this exact query text returns the row; any other query gets the mock's default
		// null.
		when(updater.mainStmt.executeQuery("SELECT settings FROM domain WHERE id=3")).thenReturn(rs);

		updater.run();

		ArgumentCaptor<String> update = ArgumentCaptor.forClass(String.class);
		// Fails unless executeUpdate is called exactly once, and captures the SQL of that call.
		verify(updater.mainStmt).executeUpdate(update.capture());
		String sql = update.getValue();
		assertFalse(sql.contains("ab+c"), sql);
		// The quoted Gg value must not be carried over unchanged.
		assertFalse(sql.contains("\"Gg\""), sql);
		assertTrue(sql.contains("<salesforce_password value="), sql);
	}
}
