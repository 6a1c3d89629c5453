/*
 * Runs SQL built by RecordingDataSource against a real MariaDB test database, and checks the SQL
 * of a condition without one. The first test creates the recordings table through
 * RecordingTableImpl, inserts two rows and expects the start timestamp query to return the earlier
 * created value. The second expects a stitched filter given by id to compare the localized name
 * instead.
 */
package com.syratec.inf.report.server.datasources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;
import com.syratec.testdb.TestMariaDb;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class RecordingDataSourceTest {

    @Test
    void startTimeStampQueryReadsTheEarliestCreatedTime() throws Exception {
        String db = TestMariaDb.dbName("recording_ds");
        // The same name goes to the context, so the query refers to the table created below.
        String table = RecordingTableImpl.getTableName(7L);
        ReportContext context = mock(ReportContext.class);
        when(context.getLocalizer()).thenReturn(mock(ReportLocalizer.class));
        when(context.getCalendar()).thenReturn(Calendar.getInstance());
        when(context.getRecordingsTableName()).thenReturn(table);
        try (Connection conn = TestMariaDb.connect()) {
            TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db);
            try (Statement stmt = conn.createStatement()) {
                // The table is created with the real schema, so the query runs against the columns
                // it will meet in use.
                RecordingTableImpl.createTable(7L, stmt, false);
            }
            // The later time is inserted first, so the query must take the minimum rather than the
            // first row: of 2000 and 1000 it must return 1000.
            TestMariaDb.execute(conn, "INSERT INTO " + table + " (id, created) VALUES (1, 2000), (2, 1000)");
            try {
                assertEquals("1000", TestMariaDb.rows(conn, new RecordingDataSource(context).getStartTimeStampQuery()));
            } finally {
                // The database is dropped even when the assertion fails.
                TestMariaDb.execute(conn, "DROP DATABASE " + db);
            }
        }
    }

    /** A stitched filter given as a list of ids compares their names, as the column holds names. */
    @Test
    void stitchedIdListIsComparedByName() throws Exception {
        ReportContext context = mock(ReportContext.class);
        ReportLocalizer localizer = mock(ReportLocalizer.class);
        // The stitched call key is mapped to "Call", the only text the expected SQL can contain.
        when(localizer.getValue(ReportKeys.STITCHED_CALL)).thenReturn("Call");
        when(context.getLocalizer()).thenReturn(localizer);
        when(context.getCalendar()).thenReturn(Calendar.getInstance());

        // The condition is a list holding the single id 1; the assertion expects it to become the
        // name 'Call'.
        String sql = new RecordingDataSource(context).getConditionSQL(new WhereCondition(RecordingDataSource.STITCHED_FIELDNAME, List.of(1L)), false);

        // trim drops any trailing space, and the SQL is printed if the check fails.
        assertTrue(sql.trim().endsWith("IN ('Call')"), sql);
    }
}
