/*
 * Checks that a dry run of RecordingRestorePhase reads the recordingValue.data file but prepares
 * no statement on the customer database. The context gives a temp folder holding a file with empty
 * lists, and a domain with stubbed partition and NAS ids. DBCon is mocked statically to return a
 * mock connection.
 */
package com.syratec.rr.dataimport;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.rr.context.ImportContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

class RecordingRestorePhaseTest {

    /** A dry run reads the data file but runs no statement on the customer database. */
    @Test
    void dryRunChangesNoTable(@TempDir Path folder) throws Exception {
        // Empty recordings, paths and voicemails lists let the file be parsed with nothing to
        // restore.
        Files.writeString(folder.resolve("recordingValue.data"), "{\"recordings\":[],\"paths\":[],\"voicemails\":[]}");
        ImportContext context = mock(ImportContext.class);
        when(context.getFolder()).thenReturn(folder.toString());
        when(context.isDryRun()).thenReturn(true);
        // invokeStatic runs its real code, so static calls made through the context happen as in
        // use.
        when(context.invokeStatic(any(), any())).thenCallRealMethod();
        // Deep stubs let the chained getPartition().getId() and getRecordingsNas().getId() calls
        // be stubbed, to 3 and 4.
        DomainLocal domain = mock(DomainLocal.class, RETURNS_DEEP_STUBS);
        when(domain.getPartition().getId()).thenReturn(3L);
        when(domain.getRecordingsNas().getId()).thenReturn(4L);
        when(context.getDomain()).thenReturn(domain);
        // RETURNS_MOCKS makes any call on the connection return a mock instead of null, so the
        // phase does not fail before the verification.
        Connection conn = mock(Connection.class, RETURNS_MOCKS);

        try (MockedStatic<DBCon> db = mockStatic(DBCon.class)) {
            // Any customer database lookup returns the mock connection, whose statements the
            // verification checks.
            db.when(() -> DBCon.getCustomerConnection((DBInfo) any())).thenReturn(conn);

            new RecordingRestorePhase(context, new ObjectMapper()).execute();
        }

        // A dry run must not prepare any statement on the customer connection.
        verify(conn, never()).prepareStatement(anyString());
    }
}
