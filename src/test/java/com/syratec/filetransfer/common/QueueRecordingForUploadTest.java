/*
 * Tests QueueRecordingForUpload.getDispositionId against a mocked JDBC chain and a domain home
 * placed in the LocalHomes cache overlay. The result set always has a row whose column reads as 0
 * but reports wasNull. The test expects a null result after the query has run at least twice
 * within a shortened fetch timeout. The fetch timeout and the overlay are static and shared by all
 * tests, so cleanUp restores the saved timeout and clears the overlay after each test.
 */
package com.syratec.filetransfer.common;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.cc.interfaces.RecordingValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QueueRecordingForUploadTest {

    /**
     * Read when the test instance is created, before the test changes it, so cleanUp can put the
     * static timeout back.
     */
    private final long oldTimeout = QueueRecordingForUpload.getDispositionFetchTimeout();

    @AfterEach
    void cleanUp() {
        // Without this step, the mocked home would still answer LocalHomes lookups in later tests.
        LocalHomes.clearCacheOverlay();
        QueueRecordingForUpload.setDispositionFetchTimeout(oldTimeout);
    }

    @Test
    void nullDispositionIsNotTakenAsZeroAndPollingGoesOn() throws Exception {
        DomainLocalHome domainHome = mock(DomainLocalHome.class);
        DomainLocal domain = mock(DomainLocal.class, RETURNS_DEEP_STUBS);
        when(domain.getPartition().getAccount().getId()).thenReturn(3L);
        when(domainHome.findByPrimaryKey(11L)).thenReturn(domain);
        // Lookups of DomainLocalHome through LocalHomes now return this mock, which maps domain 11
        // (the manager's domain id) to the deep-stubbed domain.
        LocalHomes.addToCacheOverlay(domainHome, false, DomainLocalHome.class);

        ResultSet rs = mock(ResultSet.class);
        when(rs.next()).thenReturn(true);
        when(rs.getLong(1)).thenReturn(0L);
        // getLong gives 0 for SQL NULL, so only wasNull marks the value as missing; it must not be
        // read as disposition 0.
        when(rs.wasNull()).thenReturn(true);
        PreparedStatement st = mock(PreparedStatement.class);
        when(st.executeQuery()).thenReturn(rs);
        Connection conn = mock(Connection.class);
        when(conn.prepareStatement(anyString())).thenReturn(st);

        FileTransferManager manager = mock(FileTransferManager.class);
        when(manager.getDomainId()).thenReturn(11L);
        RecordingValue recording = mock(RecordingValue.class);
        when(recording.getCallSessionFk()).thenReturn(99L);
        // The anonymous subclass overrides getCustomerConnection1 so every query uses the mocked
        // connection.
        QueueRecordingForUpload upload = new QueueRecordingForUpload(manager, recording) {
            @Override
            protected Connection getCustomerConnection1(DBInfo dbInfo) {
                return conn;
            }
        };
        // A short timeout limits how long the polling runs, but it must still leave room for the
        // two queries verified below.
        QueueRecordingForUpload.setDispositionFetchTimeout(350L);

        assertNull(upload.getDispositionId());
        // Two or more executions show that the NULL row was treated as not yet available and the
        // query was repeated.
        verify(st, atLeast(2)).executeQuery();
    }
}
