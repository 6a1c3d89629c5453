/*
 * Keeps the backlog in a temporary database table holding only ids and destination ids, created on
 * the first add over a customer connection that is held until the backlog empties or close is
 * called. Full entries are reloaded through the queue table on peek. The size field is a local
 * count kept in step with the row counts of deletes and inserts. An open connection stands for a
 * non-empty backlog, so remove closes it when the count drops to zero.
 */
package com.syratec.filetransfer.common;

import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.datamodel.impl.FileExportQueueTableImpl;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class BacklogTable implements Backlog {
    private static final Logger LOG = Logger.getLogger(BacklogTable.class);
    private final DBInfo dbInfo;
    private final FileExportQueueTableImpl fileExportQueueTableImpl;
    private Connection conn = null;
    private long size = 0;

    public BacklogTable(FileExportQueueTableImpl fileExportQueueTableImpl) {
        this.fileExportQueueTableImpl = fileExportQueueTableImpl;
        dbInfo = fileExportQueueTableImpl.getDBInfo();
    }

    /**
     * A subclass can override this to supply another connection; the temporary table exists only
     * on the connection returned here.
     */
    protected Connection getConnection() throws NamingException, SQLException {
        return DBCon.getCustomerConnection(dbInfo);
    }

    @Override
    public boolean add(FileExportQueueValue value) {
        // Snapshot of the count; the result reports whether this call changed it, so re-adding an
        // existing id (delete 1, insert 1) yields false.
        final long prevSize = size;

        try {
            if (conn == null) {
                conn = getConnection();

                // the backlog lives in a temporary table bound to this connection
                try (Statement st = conn.createStatement()) {
                    st.execute("Create temporary table if not exists  "
                            + " file_export_backlog ("
                            + "    id bigint not null,"
                            + "     ftp_destination_fk bigint not null,"
                            + "    primary key (id),"
                            + "    key ftp_destination_fk_index(ftp_destination_fk)"
                            + "  )");
                }
            }

            // Deleting any existing row first turns add into an upsert by id, because the primary
            // key would reject a second insert.
            try (PreparedStatement st = conn.prepareStatement("delete from file_export_backlog where id = ?")) {
                st.setLong(1, value.getId());
                size = size - st.executeUpdate();
            }

            try (PreparedStatement st = conn.prepareStatement("insert into file_export_backlog (id, ftp_destination_fk) values (?, ?)")) {
                st.setLong(1, value.getId());
                st.setLong(2, value.getFtpDestinationId());
                size = size + st.executeUpdate();
            }
        } catch (NamingException | SQLException e) {
            // Errors are logged, not thrown; the result still compares the count with its
            // snapshot.
            LOG.warn("add(" + value.getId() + ") exception", e);
        }

        return size != prevSize;
    }

    @Override
    public boolean canAdd() {
        // The table has no capacity limit, so adding is never refused.
        return true;
    }

    @Override
    public void close() {
        if (conn != null) {
            try (Statement st = conn.createStatement()) {
                st.execute("drop temporary table if exists file_export_backlog");
            } catch (Exception e) {
                LOG.warn("close() exception in drop", e);
            }

            try {
                conn.close();
            } catch (Exception e) {
                LOG.warn("close() exception in close", e);
            }

            conn = null;
        }
    }

    @Override
    public boolean isEmpty() {
        // Relies on remove dropping the connection once size reaches zero; before the first add
        // the connection is also null.
        return conn == null;
    }

    @Override
    public FileExportQueueValue peek(Collection<Long> blackList) {
        long fileId = 0;
        boolean found = false;

        if (conn != null) {
            StringBuilder str = null;

            // Joins the blacklist ids with commas, e.g. [3, 7] gives "3,7", for a not-in filter;
            // an empty blacklist leaves the query unfiltered.
            for (Long id : blackList) {
                if (str == null) {
                    str = new StringBuilder().append(id);
                } else {
                    str.append(",").append(id);
                }
            }

            String filter;

            if (str == null) {
                filter = "";
            } else {
                filter = " where ftp_destination_fk not in (" + str.toString() + ") ";
            }

            // Takes one qualifying row; with no order by, which row comes back is up to the
            // database.
            try (PreparedStatement st = conn.prepareStatement("select id from file_export_backlog " + filter + " limit 1")) {
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        fileId = rs.getLong(1);
                        found = true;
                    }
                }
            } catch (Exception e) {
                LOG.warn("peek() exception", e);
            }
        }

        if (found) {
            try {
                // Loads the full entry by id from the queue table; if that fails, the error is
                // logged and null returned.
                return fileExportQueueTableImpl.get(fileId);
            } catch (Exception e) {
                LOG.warn("peek() exception", e);
            }
        }

        return null;
    }

    @Override
    public boolean remove(FileExportQueueValue value) {
        int rowsAffected = 0;

        if (conn != null) {
            try (PreparedStatement st = conn.prepareStatement("delete from file_export_backlog where id = ?")) {
                st.setLong(1, value.getId());
                rowsAffected = st.executeUpdate();
                size = size - rowsAffected;
            } catch (Exception e) {
                LOG.warn("remove(" + value.getId() + ") exception", e);
            }

            // Closing at zero drops the temporary table and releases the connection, which makes
            // isEmpty true; the next add creates both again.
            if (size <= 0) {
                close();
            }
        }

        return rowsAffected > 0;
    }

    @Override
    public long size() {
        return size;
    }
}
