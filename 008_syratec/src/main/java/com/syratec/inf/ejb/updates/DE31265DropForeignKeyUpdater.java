/*
 * Removes a foreign key from one partition's file_request table in the customer database, then
 * drops the index of the same name if MySQL kept it. The information_schema lookup drives
 * everything: when it finds no foreign key, run returns without touching the table, so a second
 * run does nothing. Only the first foreign key the lookup returns is handled in a run.
 */
package com.syratec.inf.ejb.updates;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jboss.logging.Logger;

public class DE31265DropForeignKeyUpdater extends LocalDomainUpdater {

  private static final Logger LOG = Logger.getLogger(DE31265DropForeignKeyUpdater.class);

  public DE31265DropForeignKeyUpdater(boolean needMainDb, boolean needCustomerDb) {
    super(needMainDb, needCustomerDb);
  }

  @Override
  public void run() throws SQLException {
    // domain.partitionId comes from LocalDomainUpdater; partition 7 gives
    // "partition_7_file_request".
    String tableName = "partition_" + domain.partitionId + "_file_request";
    String constraintName;
    try (PreparedStatement st = customerConn.prepareStatement(SELECT_CONSTRAINT_SQL)) {
      st.setString(1, tableName);
      try (ResultSet rs = st.executeQuery()) {
        // Only the first row is read; any further foreign keys on the table are left for a later
        // run.
        if (rs.next()) {
          constraintName = rs.getString(1);
        } else {
          return;//table doesn't exists or constraint already droppped
        }
      }
    }
    LOG.debug(tableName + " CONSTRAINT_NAME " + constraintName);
    // The drop must run before the index check, because MySQL will not drop an index while a
    // foreign key still uses it.
    try (PreparedStatement st = customerConn.prepareStatement(dropForeigKeySQL(tableName, constraintName))) {
      st.execute();
    }
    LOG.info(tableName + " FOREIGN KEY " + constraintName + " droppped");
    // MySQL can keep the index that backed a foreign key after the key is dropped, so the index is
    // looked up by the constraint's name and dropped only if it exists.
    try (PreparedStatement st = customerConn.prepareStatement(showIndexSQL(tableName))) {
      st.setString(1, constraintName);
      try (ResultSet rs = st.executeQuery()) {
        if (!rs.next()) {
          return;
        }
      }
    }
    try (PreparedStatement st = customerConn.prepareStatement(dropIndexSQL(tableName, constraintName))) {
      st.execute();
    }

    LOG.info(tableName + " INDEX " + constraintName + " droppped");
  }

  /**
   * Matches by table name alone, across every schema the connection can see, and keeps only
   * FOREIGN KEY constraints.
   */
  public static final String SELECT_CONSTRAINT_SQL = "SELECT CONSTRAINT_NAME "
                                                     + " FROM information_schema.TABLE_CONSTRAINTS "
                                                     + " WHERE TABLE_NAME=? "
                                                     + "   AND CONSTRAINT_TYPE='FOREIGN KEY'";

  /**
   * Identifiers cannot be bound as parameters, so the table and constraint names are placed in
   * backticks inside the SQL text.
   */
  private static String dropForeigKeySQL(String tableName, String constraintName) {
    return "ALTER TABLE `" + tableName + "` DROP FOREIGN KEY `" + constraintName + "`";
  }

  private static String showIndexSQL(String tableName) {
    return "SHOW INDEXES FROM `" + tableName + "` WHERE Key_name=?";
  }

  private static String dropIndexSQL(String tableName, String constraintName) {
    return "ALTER TABLE `" + tableName + "` DROP INDEX `" + constraintName + "`";
  }
}
