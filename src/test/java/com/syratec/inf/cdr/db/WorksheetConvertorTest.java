package com.syratec.inf.cdr.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.testdb.TestMariaDb;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WorksheetConvertorTest {

    @Test
    void convertsThePartitionsSerializedWorksheetsIntoWorksheetRowsAndItems() throws Exception {
        String db = TestMariaDb.dbName("wsconv");
        try (Connection conn = TestMariaDb.connect()) {
            try {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db,
                        "CREATE TABLE partition_domains (partition_fk bigint, domain_fk bigint)",
                        "CREATE TABLE pd_campaign (id bigint PRIMARY KEY, domain_fk bigint)",
                        "CREATE TABLE pd_question (id bigint PRIMARY KEY, pd_campaign_fk bigint, name varchar(100))",
                        "CREATE TABLE partition_5_crm_session (session_id varchar(64), campaign_fk bigint, worksheet blob, modified bigint)",
                        "CREATE TABLE account_7_cdr_session (id bigint PRIMARY KEY, session_guid varchar(64))",
                        "INSERT INTO partition_domains VALUES (5, 1)", "INSERT INTO pd_campaign VALUES (3, 1)",
                        "INSERT INTO pd_question VALUES (31, 3, 'Interested?'), (32, 3, 'Comment')",
                        "INSERT INTO account_7_cdr_session VALUES (42, 'guid-1')");
                Map<String, String> worksheet = new HashMap<>();
                worksheet.put("Interested?", "yes");
                worksheet.put("Comment", "call back, it's late");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(worksheet);
                }
                try (PreparedStatement ps = conn.prepareStatement("INSERT INTO partition_5_crm_session VALUES ('guid-1', 3, ?, 1700000000000)")) {
                    ps.setBytes(1, bytes.toByteArray());
                    ps.executeUpdate();
                }

                WorksheetConvertor.main(new String[] {"--host=" + TestMariaDb.HOST, "--port=" + TestMariaDb.PORT,
                        "--user=" + TestMariaDb.USER, "--password=" + TestMariaDb.PASSWORD, "--db=" + db, "--part=5", "--acct=7"});

                assertEquals("42 3 1700000000000", TestMariaDb.rows(conn, "SELECT session_fk, campaign_fk, start_time FROM account_7_session_worksheet"));
                assertEquals("31 yes,32 call back, it's late", TestMariaDb.rows(conn, "SELECT i.pd_question_fk, i.answer"
                        + " FROM account_7_session_worksheet_items i JOIN account_7_session_worksheet w ON w.id=i.worksheet_fk"
                        + " ORDER BY i.pd_question_fk"));
            } finally {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }
}
