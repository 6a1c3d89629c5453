/*
 * Reads the database server's current binary log position with SHOW MASTER STATUS and returns the
 * file name and position from the first row as a ReplicationPos. Callers either pass their own
 * connection, which stays open, or use the no-argument form, which opens an application connection
 * and closes it afterwards. A singleton instance offers the same lookup to code that wants an
 * object rather than a static call.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.ReplicationPos;
import com.syratec.inf.SqlUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ReplUtil {
    private static final ReplUtil INSTANCE = new ReplUtil();

    private ReplUtil() {
    }

    public static ReplUtil get() {
        return ReplUtil.INSTANCE;
    }

    public ReplicationPos getReplicationPosThis(Connection conn) throws SQLException {
        return getReplicationPos(conn);
    }

    public static ReplicationPos getReplicationPos(Connection conn) throws SQLException {

        ReplicationPos replicationPos = null;

        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.createStatement();
            rs   = stmt.executeQuery("SHOW MASTER STATUS");

            // No row gives null, as when binary logging is off.
            if (rs.next()) {
                replicationPos = new ReplicationPos(rs.getString(1), rs.getLong(2));
            }
        } finally {
            // Closing in finally releases the result set and then the statement even when the
            // query throws.
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
        }

        return replicationPos;
    }

    public static ReplicationPos getReplicationPos() throws Exception {

        Connection conn = null;

        try {
            conn = DBCon.getAppConnection(true);
            return ReplUtil.getReplicationPos(conn);
        } finally {
            SqlUtil.close(conn);
        }
    }
}
