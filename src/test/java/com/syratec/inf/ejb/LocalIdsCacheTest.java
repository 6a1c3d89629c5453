/*
 * Checks that init with domain 5 reads the domain's version through a second prepared statement.
 * DBCon.getAppConnection is mocked statically to return a connection whose prepareStatement hands
 * out the relations statement first and the version statement second. The version row holds 42,
 * which must come back as the max old-style updated version.
 */
package com.syratec.inf.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class LocalIdsCacheTest {

	/** A prepared statement as JDBC drivers give it: the String forms of execute are refused. */
	private static PreparedStatement statement(ResultSet rs) throws SQLException {
		PreparedStatement stmt = mock(PreparedStatement.class);
		when(stmt.executeQuery()).thenReturn(rs);
		// Passing SQL text to executeQuery fails, so the test also fails if init runs its query
		// that way instead of in prepared form.
		when(stmt.executeQuery(anyString())).thenThrow(new SQLException("not allowed on a PreparedStatement"));
		return stmt;
	}

	@Test
	void initWithADomainFilterReadsTheDomainVersion() throws Exception {
		ResultSet relations = mock(ResultSet.class);
		ResultSet version = mock(ResultSet.class);
		when(version.next()).thenReturn(true);
		when(version.getInt("object_version")).thenReturn(42);
		PreparedStatement relationsStmt = statement(relations);
		PreparedStatement versionStmt = statement(version);
		Connection conn = mock(Connection.class);
		// Successive prepare calls get relationsStmt, then versionStmt; if init prepared them in
		// another order, the version query would read the relations result, which has no rows.
		when(conn.prepareStatement(anyString())).thenReturn(relationsStmt, versionStmt);
		LocalIdsCache cache = new LocalIdsCache();

		try (MockedStatic<DBCon> db = mockStatic(DBCon.class)) {
			// The static mock lives only inside this block, so init must get its connection while
			// the block is open.
			db.when(() -> DBCon.getAppConnection(true)).thenReturn(conn);
			cache.init(5L);
		}

		assertEquals(42, cache.getMaxOldStyleUpdatedVersionForDomain());
		// The parameter is DOMAIN_VERSION with the id appended, here the prefix followed by 5.
		verify(versionStmt).setString(1, LocalIdsCache.DOMAIN_VERSION + 5L);
	}
}
