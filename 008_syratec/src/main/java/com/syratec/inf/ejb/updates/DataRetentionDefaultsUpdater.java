/*
 * Seeds the main database with default data retention types and purge schedule types by running
 * the insert SQL each type builds, in that order. A failure logs the full statement and rethrows
 * it, so the purge schedule insert never runs after the retention insert fails.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.DataRetentionType;
import com.syratec.inf.interfaces.PurgeScheduleType;

import java.sql.SQLException;

public class DataRetentionDefaultsUpdater extends MainDBUpdater {

  public DataRetentionDefaultsUpdater() {}

  @Override
  public void run() throws Exception {
    String sql = DataRetentionType.createInsertSQL();
    try {
      mainStmt.executeUpdate(sql);
    } catch (SQLException e) {
      log.error("Error while executing query:\n" + sql);
      throw e;
    }
    sql = PurgeScheduleType.createInsertSQL();
    try {
      mainStmt.executeUpdate(sql);
    } catch (SQLException e) {
      log.error("Error while executing query:\n" + sql);
      throw e;
    }
  }
}
