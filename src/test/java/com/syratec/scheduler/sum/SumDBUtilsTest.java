/*
 * Runs the private temp-table lookup query against a test MariaDB database. It checks that the
 * query lists upload_tmp_1 and leaves out uploads, whose name only begins with upload.
 */
package com.syratec.scheduler.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.testdb.TestMariaDb;

import java.lang.reflect.Field;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

class SumDBUtilsTest {

    @Test
    void theTempTableLookupListsNoTableWhoseNameOnlyStartsWithUpload() throws Exception {
        // Gives the database name this test works in.
        String db = TestMariaDb.dbName("sum_temp_tables");
        // The query format is a private constant, so it is read by reflection and formatted with
        // the database name and an age.
        Field fmt = SumDBUtils.class.getDeclaredField("LOOKUP_TEMP_TABLES_QUERY_FMT");
        fmt.setAccessible(true);
        try (Connection conn = TestMariaDb.connect()) {
            try {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db,
                        "CREATE TABLE " + db + ".uploads (id INT)", "CREATE TABLE " + db + ".upload_tmp_1 (id INT)");

                // a negative age lists the tables just made
                assertEquals("upload_tmp_1", TestMariaDb.rows(conn, String.format((String) fmt.get(null), db, -1)));
            } finally {
                // Drops the database even when the assertion fails, so a rerun starts clean.
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }
}
