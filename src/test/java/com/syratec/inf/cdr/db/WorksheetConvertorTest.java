/*
 * Runs WorksheetConvertor against a scratch database made per test through TestMariaDb and dropped
 * in a finally block. The tool reads Java-serialized String maps stored as worksheets in partition
 * 5's crm session table, matches answers to question ids by name through the partition, campaign
 * and question tables, and finds each session id by guid in account 7's cdr session table. Results
 * are read back from account_7_session_worksheet and its items table. Two tests run the tool twice
 * on one database, resetting a static counter by reflection between runs.
 */
package com.syratec.inf.cdr.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.testdb.TestMariaDb;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WorksheetConvertorTest {

    @Test
    void convertsThePartitionsSerializedWorksheetsIntoWorksheetRowsAndItems() throws Exception {
        // dbName gives each test its own database, so the tests share no tables.
        String db = TestMariaDb.dbName("wsconv");
        try (Connection conn = TestMariaDb.connect()) {
            try {
                // Partition 5 holds domain 1, campaign 3 belongs to domain 1, its questions 31 and
                // 32 are matched to worksheet keys by name, and cdr session 42 carries guid-1.
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db,
                        "CREATE TABLE partition_domains (partition_fk bigint, domain_fk bigint)",
                        "CREATE TABLE pd_campaign (id bigint PRIMARY KEY, domain_fk bigint)",
                        "CREATE TABLE pd_question (id bigint PRIMARY KEY, pd_campaign_fk bigint, name varchar(100))",
                        "CREATE TABLE partition_5_crm_session (session_id varchar(64), campaign_fk bigint, worksheet blob, modified bigint)",
                        "CREATE TABLE account_7_cdr_session (id bigint PRIMARY KEY, session_guid varchar(64))",
                        "INSERT INTO partition_domains VALUES (5, 1)", "INSERT INTO pd_campaign VALUES (3, 1)",
                        "INSERT INTO pd_question VALUES (31, 3, 'Interested?'), (32, 3, 'Comment')",
                        "INSERT INTO account_7_cdr_session VALUES (42, 'guid-1')");
                // The worksheet is a plain HashMap serialized with ObjectOutputStream, the form
                // the tool reads back from the blob column.
                Map<String, String> worksheet = new HashMap<>();
                worksheet.put("Interested?", "yes");
                // The comma and apostrophe in this answer must come through the conversion
                // unchanged.
                worksheet.put("Comment", "call back, it's late");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(worksheet);
                }
                // The stream is closed before its bytes are taken, so the serialized form is
                // complete; the row links guid-1 to campaign 3 with a modified time that becomes
                // the start time.
                try (PreparedStatement ps = conn.prepareStatement("INSERT INTO partition_5_crm_session VALUES ('guid-1', 3, ?, 1700000000000)")) {
                    ps.setBytes(1, bytes.toByteArray());
                    ps.executeUpdate();
                }

                // Connection settings, partition 5 and account 7 are passed as --name=value
                // options.
                WorksheetConvertor.main(new String[] {"--host=" + TestMariaDb.HOST, "--port=" + TestMariaDb.PORT,
                        "--user=" + TestMariaDb.USER, "--password=" + TestMariaDb.PASSWORD, "--db=" + db, "--part=5", "--acct=7"});

                // As the expected strings show, columns are joined by spaces and rows by commas:
                // one worksheet for session 42, campaign 3, starting at the modified time.
                assertEquals("42 3 1700000000000", TestMariaDb.rows(conn, "SELECT session_fk, campaign_fk, start_time FROM account_7_session_worksheet"));
                // Items link to their worksheet through worksheet_fk and hold each answer under
                // its question id, ordered here by question.
                assertEquals("31 yes,32 call back, it's late", TestMariaDb.rows(conn, "SELECT i.pd_question_fk, i.answer"
                        + " FROM account_7_session_worksheet_items i JOIN account_7_session_worksheet w ON w.id=i.worksheet_fk"
                        + " ORDER BY i.pd_question_fk"));
            } finally {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }

    /**
     * Same schema as the first test but with only question 31; each test adds its own cdr
     * sessions.
     */
    private static void createSchema(Connection conn, String db) throws Exception {
        TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db,
                "CREATE TABLE partition_domains (partition_fk bigint, domain_fk bigint)",
                "CREATE TABLE pd_campaign (id bigint PRIMARY KEY, domain_fk bigint)",
                "CREATE TABLE pd_question (id bigint PRIMARY KEY, pd_campaign_fk bigint, name varchar(100))",
                "CREATE TABLE partition_5_crm_session (session_id varchar(64), campaign_fk bigint, worksheet blob, modified bigint)",
                "CREATE TABLE account_7_cdr_session (id bigint PRIMARY KEY, session_guid varchar(64))",
                "INSERT INTO partition_domains VALUES (5, 1)", "INSERT INTO pd_campaign VALUES (3, 1)",
                "INSERT INTO pd_question VALUES (31, 3, 'Interested?')");
    }

    /**
     * Stores a one-answer worksheet for campaign 3 under the given guid, with modified as its
     * time.
     */
    private static void addCrmSession(Connection conn, String guid, long modified) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new HashMap<>(Collections.singletonMap("Interested?", "yes")));
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO partition_5_crm_session VALUES (?, 3, ?, ?)")) {
            ps.setString(1, guid);
            ps.setBytes(2, bytes.toByteArray());
            ps.setLong(3, modified);
            ps.executeUpdate();
        }
    }

    /** Each run of the tool is a new JVM, where the static counter starts at 1. */
    private static boolean runTool(Connection conn, String counterName) throws Exception {
        // counterName names a static long field; setLong with a null target works only because the
        // field is static, and the tool then runs in-process on the shared connection for
        // partition 5 and account 7, returning its success flag.
        Field counter = WorksheetConvertor.class.getDeclaredField(counterName);
        counter.setAccessible(true);
        counter.setLong(null, 1L);
        return new WorksheetConvertor(conn, 5, 7).convert();
    }

    /**
     * Both runs start the counter at 1, yet the result must be one worksheet each for sessions 42
     * and 43 and two items in all, so the second run neither overwrites nor repeats the first's
     * rows.
     */
    @Test
    void aSecondRunAddsTheNewSessionsAfterTheRowsOfTheFirst() throws Exception {
        String db = TestMariaDb.dbName("wsconv_rerun");
        try (Connection conn = TestMariaDb.connect()) {
            try {
                createSchema(conn, db);
                TestMariaDb.execute(conn, "INSERT INTO account_7_cdr_session VALUES (42, 'guid-1'), (43, 'guid-2')");
                // Only guid-1 exists for the first run; guid-2 is added afterwards so only the
                // second run can pick it up.
                addCrmSession(conn, "guid-1", 1700000000000L);
                assertTrue(runTool(conn, "idCounter"));
                addCrmSession(conn, "guid-2", 1700000001000L);

                assertTrue(runTool(conn, "idCounter"));

                assertEquals("42 1700000000000,43 1700000001000", TestMariaDb.rows(conn,
                        "SELECT session_fk, start_time FROM account_7_session_worksheet ORDER BY session_fk"));
                assertEquals("2", TestMariaDb.rows(conn, "SELECT count(*) FROM account_7_session_worksheet_items"));
            } finally {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }

    /**
     * The first run meets a crm session whose guid has no cdr row; after a second run with guid-1
     * added, session 1 must carry guid-1's time, so the unmatched session left nothing that
     * blocked it.
     */
    @Test
    void aSessionWithoutCdrRowDoesNotHideARealSessionOfALaterRun() throws Exception {
        String db = TestMariaDb.dbName("wsconv_nocdr");
        try (Connection conn = TestMariaDb.connect()) {
            try {
                createSchema(conn, db);
                TestMariaDb.execute(conn, "INSERT INTO account_7_cdr_session VALUES (1, 'guid-1')");
                addCrmSession(conn, "guid-lost", 1700000000000L); // no cdr session for it
                // This test resets sessidCounter rather than idCounter.
                assertTrue(runTool(conn, "sessidCounter"));
                addCrmSession(conn, "guid-1", 1700000005000L);

                assertTrue(runTool(conn, "sessidCounter"));

                assertEquals("1700000005000", TestMariaDb.rows(conn,
                        "SELECT start_time FROM account_7_session_worksheet WHERE session_fk=1"));
            } finally {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }
}
