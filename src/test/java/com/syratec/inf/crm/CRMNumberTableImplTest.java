/*
 * Checks that updateCRMStrucrure lets a SQLException from a failing batch update reach its caller.
 */
package com.syratec.inf.crm;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class CRMNumberTableImplTest {

    @Test
    void failedNameRowUpdateReachesTheCaller() throws Exception {
        PreparedStatement stmt = mock(PreparedStatement.class);
        when(stmt.executeBatch()).thenThrow(new SQLException("connection lost"));
        Connection conn = mock(Connection.class);
        // Whatever SQL is prepared on the mocked connection gets this statement, whose
        // executeBatch fails.
        when(conn.prepareStatement(anyString())).thenReturn(stmt);

        assertThrows(SQLException.class, () -> CRMNumberTableImpl.updateCRMStrucrure(7L, conn));
    }
}
