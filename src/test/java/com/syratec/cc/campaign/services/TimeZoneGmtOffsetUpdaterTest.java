/*
 * Checks that a time-zone GMT offset update whose batch fails with SQLException is attempted again
 * on the next update call. The connection mocks return one row, Europe/Berlin with stored offset
 * 0. The offset function always answers 3600, so the row's offset differs from the computed one.
 */
package com.syratec.cc.campaign.services;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.geo.db.JdbcTransactionalInvoker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class TimeZoneGmtOffsetUpdaterTest {

    @Test
    void offsetsAreWrittenAgainAfterAFailedUpdate() throws Exception {
        Connection conn = mock(Connection.class);
        Statement stmt = mock(Statement.class);
        ResultSet rs = mock(ResultSet.class);
        when(conn.createStatement()).thenReturn(stmt);
        when(stmt.executeQuery(anyString())).thenReturn(rs);
        when(rs.next()).thenReturn(true, false);
        when(rs.getString(1)).thenReturn("Europe/Berlin");
        when(rs.getInt(2)).thenReturn(0);
        PreparedStatement update = mock(PreparedStatement.class);
        when(conn.prepareStatement(anyString())).thenReturn(update);
        // The first executeBatch throws and the second succeeds, so the second update() must reach
        // executeBatch again rather than treat the offset as already written.
        when(update.executeBatch()).thenThrow(new SQLException("connection lost")).thenReturn(new int[] {1});

        TimeZoneGmtOffsetUpdater updater =
                new TimeZoneGmtOffsetUpdater(JdbcTransactionalInvoker.create(() -> conn), (tz, now) -> 3600);

        assertThrows(SQLException.class, updater::update);
        updater.update();

        verify(update, times(2)).executeBatch();
    }
}
