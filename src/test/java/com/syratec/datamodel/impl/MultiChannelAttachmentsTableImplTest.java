/*
 * Checks that creating a multi-channel attachment without a datacenter records the
 * attachment-to-NAS link with a null datacenter column. A throwaway MariaDB database is created
 * and given the partition 4 tables. The table instance under test has its connections redirected
 * to that database and its transaction replaced by a mock. The database is dropped in the finally
 * block whether or not the assertion holds.
 */
package com.syratec.datamodel.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;

import com.syratec.cc.interfaces.MultiChannelAttachment;
import com.syratec.datamodel.Transaction;
import com.syratec.testdb.TestMariaDb;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class MultiChannelAttachmentsTableImplTest {

    @Test
    void createWithoutDatacenterStoresTheLocalCopyWithNullDatacenter() throws Exception {
        String db = TestMariaDb.dbName("mc_attachments");
        try (Connection conn = TestMariaDb.connect()) {
            try {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db);
                MultiChannelAttachmentsTableImpl.createTable(4L, conn, false);
                MultiChannelAttachmentsTableImpl table = new MultiChannelAttachmentsTableImpl(4L, null, null) {
                    @Override
                    protected Connection getConnection() throws java.sql.SQLException {
                        // A fresh connection is opened for each call and switched to the throwaway
                        // database, so every statement the table issues lands there.
                        Connection c = TestMariaDb.connect();
                        TestMariaDb.execute(c, "USE " + db);
                        return c;
                    }

                    @Override
                    protected Transaction beginJoinableTransaction() {
                        // A Mockito mock answers every Transaction call with a default value, so
                        // create runs without a real transaction manager.
                        return mock(Transaction.class);
                    }
                };

                // NAS 10 is given as the first argument; the attachment value carries a null id,
                // so the id comes from create.
                MultiChannelAttachment created = table.create(10L, new MultiChannelAttachment(null, "u-1", 0L, 1000L,
                        "guid", "a.pdf", "a/a.pdf", 5L, 0L));

                // The expected row is "<new id> 10 null": the id that create assigned, NAS 10, and
                // no datacenter. rows() joins columns with spaces.
                assertEquals(created.getId() + " 10 null", TestMariaDb.rows(conn,
                        "SELECT attachment_fk, nas_fk, datacenter_fk FROM " + table.getAttachmentsNasTable()));
            } finally {
                TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
            }
        }
    }
}
