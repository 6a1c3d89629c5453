/*
 * Runs the recording table against a real MariaDB database. Before each test, a fresh database is
 * created holding the recording, recording-to-NAS and replication queue tables for partition 7,
 * and it is dropped afterwards. The table instance is bound to that database only through
 * getConnection. One test checks that update clears a stored backup NAS. The other checks that the
 * region-keeping pass puts one entry on the replication queue.
 */
package com.syratec.datamodel.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.RecordingStatus;
import com.syratec.cc.rec.RecordingType;
import com.syratec.testdb.TestMariaDb;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RecordingTableImplTest {

    private static final long PARTITION = 7L;

    private final String db = TestMariaDb.dbName("recording_table");
    private Connection conn;
    private RecordingTableImpl table;

    @BeforeEach
    void createTables() throws Exception {
        conn = TestMariaDb.connect();
        TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db);
        try (Statement stmt = conn.createStatement()) {
            // All three tables are created because the region test reads the recording-to-NAS
            // table and checks the replication queue table.
            RecordingTableImpl.createTable(PARTITION, stmt, false);
            RecordingTableImpl.createRecordingNasTable(PARTITION, stmt, false);
            RecordingReplicationQueueImpl.createTable(PARTITION, stmt, false);
        }
        table = new RecordingTableImpl(PARTITION, null, null, 1L, 9L) {
            @Override
            protected Connection getConnection() throws java.sql.SQLException {
                Connection c = TestMariaDb.connect();
                TestMariaDb.execute(c, "USE " + db);
                return c;
            }
        };
    }

    @AfterEach
    void dropTables() throws Exception {
        // The database is dropped on the setup connection before that connection is closed.
        TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
        conn.close();
    }

    @Test
    void updateStoresARecordingWithoutBackupNas() throws Exception {
        // The stored row starts with backup NAS 20, so a null afterwards proves that update wrote
        // the missing backup NAS rather than keeping the old one.
        TestMariaDb.execute(conn, "INSERT INTO `" + RecordingTableImpl.getTableName(PARTITION)
                + "` (id, filename, nas_fk, backup_nas_fk) VALUES (1, 'old.wav', 10, 20)");
        // Compared with the stored row, this value changes the filename to new.wav, keeps NAS 10
        // and has no backup NAS.
        RecordingValue v = new RecordingValue(1L, null, "555", 1000L, "guid", 3L, null, null, 0L, "new.wav",
                10L, null, "rec", 60L, null, null, RecordingType.RECORDING, RecordingStatus.NONE);

        table.update(v);

        // The expected "new.wav 10 null" lists the filename, NAS and backup NAS columns, separated
        // by spaces.
        assertEquals("new.wav 10 null", TestMariaDb.rows(conn, "SELECT filename, nas_fk, backup_nas_fk FROM `"
                + RecordingTableImpl.getTableName(PARTITION) + "`"));
    }

    @Test
    void keepInRegionQueuesTheRemovalOfACopyInAnotherRegion() throws Exception {
        // Recording 1 has two copies: one on NAS 10 with transfer time 0 ms and one on NAS 20 with
        // 500 ms.
        TestMariaDb.execute(conn, "INSERT INTO `" + RecordingTableImpl.getTableName(PARTITION)
                        + "` (id, created, recording_type) VALUES (1, 1000, 0)",
                "INSERT INTO `" + RecordingTableImpl.getRecordingNasTableName(PARTITION)
                        + "` (recording_fk, nas_fk, transfer_elapsed_ms) VALUES (1, 10, 0), (1, 20, 500)");
        // NAS 10 maps to region 1 and NAS 20 to region 2, so the recording has a copy in each
        // region.
        Map<Long, Long> regionByNas = new HashMap<>();
        regionByNas.put(10L, 1L);
        regionByNas.put(20L, 2L);

        // The call returns 1 for this single recording with copies in two regions.
        assertEquals(1L, table.keepRecordingsInRegionEnabled(0L, 2000L, regionByNas));

        // The single queue entry names recording 1, source NAS 10, destination NAS 20 and
        // operation type 2.
        assertEquals("1 10 20 2", TestMariaDb.rows(conn, "SELECT recording_fk, src_nas_fk, dst_nas_fk, operation_type FROM `"
                + RecordingReplicationQueueImpl.getTableName(PARTITION) + "`"));
    }
}
