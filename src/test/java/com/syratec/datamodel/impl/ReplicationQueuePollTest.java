/*
 * Drives poll of both replication queues against a real MariaDB database through a proxied
 * connection. When poll prepares its first UPDATE, the proxy first moves the only row's
 * next_attempt_ts into the future on the underlying connection, imitating another worker's claim.
 * Each test creates the partition 7 queue table, inserts one row with id 1 and expects poll to
 * return null. The throwaway database is dropped in finally.
 */
package com.syratec.datamodel.impl;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.syratec.testdb.TestMariaDb;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * A second worker claims the due row between this poller's select and its update; the poller must
 * then not hand the same row out again.
 */
class ReplicationQueuePollTest {

    private static final long PARTITION = 7L;

    /** A connection to db on which the first UPDATE is preceded by another worker's claim of the row. */
    private static Connection racedConnection(String db, String table, boolean[] raced) throws java.sql.SQLException {
        Connection conn = TestMariaDb.connect();
        TestMariaDb.execute(conn, "USE " + db);
        // Every Connection method call is passed unchanged to the real connection, so the injected
        // claim is the proxy's only side effect.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> {
                    // The first argument of prepareStatement is the SQL text. The shared
                    // one-element array flips on the first UPDATE, so the claim is injected once
                    // and later UPDATEs are prepared normally.
                    if (method.getName().equals("prepareStatement") && ((String) args[0]).startsWith("UPDATE") && !raced[0]) {
                        raced[0] = true;
                        // This runs on the raw connection, not the proxy, so it does not re-enter
                        // this handler. Adding 150000 ms pushes the row about 150 seconds past
                        // now, so it is no longer due when poll's UPDATE runs.
                        TestMariaDb.execute(conn, "UPDATE `" + table + "` SET next_attempt_ts = "
                                + (System.currentTimeMillis() + 150000L) + " WHERE id = 1");
                    }
                    return method.invoke(conn, args);
                });
    }

    @Test
    void fileReplicationPollDoesNotHandOutARowAnotherWorkerClaimed() throws Exception {
        String db = TestMariaDb.dbName("file_repl_poll");
        String table = FileReplicationQueueTableImpl.getTableName(PARTITION);
        try (Connection conn = TestMariaDb.connect()) {
            try {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db);
                try (Statement stmt = conn.createStatement()) {
                    FileReplicationQueueTableImpl.createTable(PARTITION, stmt, true);
                }
                // The row id must be 1, because the injected claim targets id = 1.
                TestMariaDb.execute(conn, "INSERT INTO `" + table + "` (id, operation_type, domain_fk, primary_nas_fk,"
                        + " backup_nas_fk, path, priority, queued_time) VALUES (1, 1, 3, 10, 20, 'a/b.wav', 1, 1000)");
                // Each test has its own flag, so exactly one claim is injected per poll run.
                boolean[] raced = new boolean[1];
                FileReplicationQueueTableImpl queue = new FileReplicationQueueTableImpl(PARTITION, null) {
                    @Override
                    protected Connection getConnection() throws java.sql.SQLException {
                        // Every connection poll opens goes through a proxy sharing the same flag,
                        // so only the first UPDATE across all of them triggers the claim.
                        return racedConnection(db, table, raced);
                    }
                };

                // A null result shows that poll handed out nothing once the row had been claimed
                // between its select and its update.
                assertNull(queue.poll());
            } finally {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }

    @Test
    void recordingReplicationPollDoesNotHandOutARowAnotherWorkerClaimed() throws Exception {
        String db = TestMariaDb.dbName("rec_repl_poll");
        String table = RecordingReplicationQueueImpl.getTableName(PARTITION);
        try (Connection conn = TestMariaDb.connect()) {
            try {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db);
                try (Statement stmt = conn.createStatement()) {
                    RecordingReplicationQueueImpl.createTable(PARTITION, stmt, true);
                }
                // A single row with id 1 is inserted as the only candidate for poll.
                TestMariaDb.execute(conn, "INSERT INTO `" + table + "` (id, recording_fk, operation_type, src_nas_fk,"
                        + " dst_nas_fk, queued_ts) VALUES (1, 5, 2, 10, 20, 1000)");
                boolean[] raced = new boolean[1];
                RecordingReplicationQueueImpl queue = new RecordingReplicationQueueImpl(PARTITION, null) {
                    @Override
                    protected Connection getConnection() throws java.sql.SQLException {
                        return racedConnection(db, table, raced);
                    }
                };

                // As in the file queue test, a null result means the row claimed by the other
                // worker was not handed out.
                assertNull(queue.poll());
            } finally {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }
}
