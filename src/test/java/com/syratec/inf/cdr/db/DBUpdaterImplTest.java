/*
 * Checks that DBUpdaterImpl.getCarrierId retries creating a carrier group after a failed insert,
 * taking a fresh short id for the second attempt. DBCon and IdFactory are mocked statically; every
 * query returns an unstubbed result set, the first insert into carrier_groups throws a deadlock
 * SQLException and the second succeeds.
 */
package com.syratec.inf.cdr.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class DBUpdaterImplTest {

    @Test
    void aFailedInsertOfANewCarrierGroupIsRetriedWithANewId() throws Exception {
        Statement stmt = mock(Statement.class);
        Connection conn = mock(Connection.class);
        when(conn.createStatement()).thenReturn(stmt);
        // As a Mockito mock its next returns false, so every lookup finds no row.
        ResultSet none = mock(ResultSet.class); // the group is not in the table yet
        when(stmt.executeQuery(anyString())).thenReturn(none);
        // Only the first matching insert throws; the second reports one updated row.
        when(stmt.executeUpdate(startsWith("INSERT INTO carrier_groups")))
                .thenThrow(new SQLException("Deadlock found when trying to get lock"))
                .thenReturn(1);

        try (MockedStatic<DBCon> db = mockStatic(DBCon.class); MockedStatic<IdFactory> ids = mockStatic(IdFactory.class)) {
            // Both flag values return the same connection, so the test does not depend on which
            // one the updater asks for.
            db.when(() -> DBCon.getAppConnection(false)).thenReturn(conn);
            db.when(() -> DBCon.getAppConnection(true)).thenReturn(conn);
            // Ids 5 then 6; getting 6 back and seeing it in the second insert proves the retry
            // took a new id instead of reusing 5.
            ids.when(() -> IdFactory.getShortIdFor("CarrierGroup")).thenReturn((short) 5, (short) 6);

            DBUpdaterImpl updater = new DBUpdaterImpl(DBInfo.MAIN, Logger.getLogger(DBUpdaterImplTest.class));

            assertEquals(6L, updater.getCarrierId("Carrier A"));
            verify(stmt, times(2)).executeUpdate(startsWith("INSERT INTO carrier_groups"));
            verify(stmt).executeUpdate("INSERT INTO carrier_groups (id, name, carrier_fk) values (6,'Carrier A', 0)");
        }
    }
}
