/*
 * Verifies that one FileExportReProcessor instance prepares separate SQL for a time-window
 * selection followed by a single-session selection. A mocked JDBC chain returns the same statement
 * for every prepareStatement call, and an anonymous subclass returns that connection from
 * getCustomerConnection, so every SQL string the processor prepares can be captured. The check is
 * that the second string filters by session id instead of carrying over the window query.
 */
package com.syratec.filetransfer.export;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.CRMTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class FileExportReProcessorTest {

    /** A single-session selection after a time-window selection on one processor uses its own WHERE clause. */
    @Test
    @SuppressWarnings("unchecked")
    void singleSessionSelectionAfterTimeWindowSelectionSelectsBySessionId() throws Exception {
        ResultSet rs = mock(ResultSet.class);
        PreparedStatement st = mock(PreparedStatement.class);
        when(st.executeQuery()).thenReturn(rs);
        Connection conn = mock(Connection.class);
        when(conn.prepareStatement(anyString())).thenReturn(st);
        FileExportConfigExtractorTwo config = mock(FileExportConfigExtractorTwo.class);
        when(config.getDomainName()).thenReturn("domain");

        // Overriding the protected connection getter routes every query this processor prepares to
        // the mocked connection.
        FileExportReProcessor processor = new FileExportReProcessor(3L, 4L) {
            @Override
            protected Connection getCustomerConnection() {
                return conn;
            }
        };
        processor.init1(2L, 1L, null);
        processor.setCrmTable(mock(CRMTable.class));
        ObjectStorage<CAVFullValue> cavs = mock(ObjectStorage.class);
        processor.setObjectStorageCAVFullValue(cavs);
        processor.setFileExportConfigExtractorTwo(config);

        // The window query is the first prepared statement, and its SQL is what the next selection
        // must not inherit.
        processor.selectCdrSessions(0L, 3599999L, null, config);
        processor.selectCdrSession(7L, config);

        ArgumentCaptor<String> sql = ArgumentCaptor.forClass(String.class);
        verify(conn, times(2)).prepareStatement(sql.capture());
        // Index 1 is the SQL for session 7, and times(2) also shows that each selection prepared
        // exactly one statement.
        assertTrue(sql.getAllValues().get(1).contains(" WHERE session.id = ? "));
    }
}
