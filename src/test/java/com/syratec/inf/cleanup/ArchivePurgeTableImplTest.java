/*
 * Checks that readArchivePurgeSettings passes a SQLException from its query on to the caller
 * instead of returning default settings.
 */
package com.syratec.inf.cleanup;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class ArchivePurgeTableImplTest {

    @Test
    void failedReadIsReportedInsteadOfReturningDefaults() throws Exception {
        Statement stmt = mock(Statement.class);
        // Every executeQuery call on the mocked statement fails with a SQLException.
        when(stmt.executeQuery(anyString())).thenThrow(new SQLException("connection lost"));

        assertThrows(SQLException.class, () -> ArchivePurgeTableImpl.readArchivePurgeSettings(42L, stmt));
    }
}
