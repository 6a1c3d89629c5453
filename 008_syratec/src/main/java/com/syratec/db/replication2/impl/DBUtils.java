/*
 * Writes and reads marker rows in the replication_positions table, so a position recorded through
 * one datasource can be detected through another. generatePosition inserts a fresh GUID tagged
 * with this data center, after running a throttled cleanup on the same connection. checkPosition
 * reports whether the row for a GUID is visible. The data center id and the last cleanup time are
 * static state shared by all callers.
 */
package com.syratec.db.replication2.impl;

import com.syratec.db.replication.ReplicationException;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.GUIDGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.FinderException;
import javax.sql.DataSource;

public class DBUtils {
  /**
   * Defaults to 15 minutes (900000 ms). It is both the minimum gap between cleanups and the age
   * past which rows are deleted, in whole seconds (900).
   */
  private static final long CLEANUP_INTERVAL_MS =
          PropUtil.getSystemPropertyLong("com.syratec.replication2.cleanupIntervalMs", (1000l * 60 * 15));
  private static volatile long lastCleanupTs = 0l;

  /**
   * Also fills datacenterId on first use, and generatePosition relies on that before it binds
   * datacenterId to its insert.
   */
  private static void cleanup(Connection conn) throws SQLException, FinderException {
    if (datacenterId == null) {
      // a bit racing datacenterId static var is not critical
      datacenterId = (Long) EJBUtils.getThisDataCenter(true).getPrimaryKey();
    }
    long now = System.currentTimeMillis();
    // A call 10 minutes after the last cleanup skips the delete when the default interval is used.
    // The timestamp is set before deleting, so a failed delete still waits a full interval before
    // the next try.
    if (lastCleanupTs < now - CLEANUP_INTERVAL_MS) {
      lastCleanupTs = now;
      PreparedStatement stmt = null;
      try {
        stmt = conn.prepareStatement("DELETE FROM replication_positions " +
                                                         " WHERE ts < SUBDATE(NOW(), INTERVAL ? SECOND)" +
                                                         " AND (datacenter_fk = ? OR datacenter_fk IS NULL)");
        stmt.setLong(1, CLEANUP_INTERVAL_MS / 1000);
        stmt.setLong(2, datacenterId);
        stmt.executeUpdate();
      } finally {
        SqlUtil.close(stmt);
      }
    }
  }

  private static volatile Long datacenterId;

  public static String generatePosition(DataSource dataSource) throws ReplicationException {
    PreparedStatement stmt;
    Connection conn = null;
    stmt = null;
    String pos = GUIDGenerator.newGUID();
    try {
      conn = dataSource.getConnection();
      // The cleanup has to come before the insert, since it is what sets datacenterId.
      cleanup(conn);
      stmt = conn.prepareStatement("INSERT INTO replication_positions " +
                                         "(position, datacenter_fk) VALUES (?, ?)");
      stmt.setString(1, pos);
      stmt.setLong(2, datacenterId);
      stmt.executeUpdate();
    } catch (SQLException | FinderException e) {
      throw new ReplicationException(e);
    } finally {
      SqlUtil.close(stmt);
      SqlUtil.close(conn);
    }
    return pos;
  }

  static boolean checkPosition(DataSource dataSource, String pos) throws ReplicationException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      conn = dataSource.getConnection();
      stmt = conn.prepareStatement("SELECT 1 FROM replication_positions WHERE position=?");
      stmt.setString(1, pos);
      rs = stmt.executeQuery();
      // No row means the marker is not yet visible on this datasource, or it has already been
      // cleaned up.
      if (!rs.next()) {
        return false;
      }
      rs.getInt(1);
      return true;
    } catch (SQLException e) {
      throw new ReplicationException(e);
    } finally {
      SqlUtil.close(rs);
      SqlUtil.close(stmt);
      SqlUtil.close(conn);
    }
  }
}
