/*
 * Manages the columns of a database table at runtime, using customer connections built from the
 * DBInfo given at construction. Subclasses set tableName. The field methods then run DESC to list
 * or count the columns, or ALTER TABLE to add or drop one. Each of them opens its own connection
 * and closes it before returning. Removing a column is blocked by isRequiredField.
 */
package com.syratec.inf;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MetaTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.jboss.logging.Logger;

public abstract class MetaTableImpl implements MetaTable {

  private static final Logger log = Logger.getLogger(MetaTableImpl.class);
  /**
   * Left null by the constructor; it must be set before any field method runs, because it is
   * placed unquoted into every statement.
   */
  public String tableName = null;
  protected final DBInfo dbInfo;

  public MetaTableImpl(DBInfo dbInfo) {
    this.dbInfo = dbInfo;
  }

  protected Connection getConnection() throws Exception {
    return getConnection(dbInfo);
  }

  /**
   * Appends the id and then the category, so ("crm", "x", 5) gives "crm_5_x". A null id is
   * skipped, and a null or empty category is skipped, so ("crm", null, null) gives "crm".
   */
  protected static String getTableName(String name, String category, Long id) {
    String tableName = name;
    if (id != null)
      tableName += "_" + id;
    if (category != null && category.length() > 0)
      tableName += "_" + category;
    return tableName;
  }

  protected static Connection getConnection(DBInfo dbInfo) throws Exception {
    return DBCon.getCustomerConnection(dbInfo);
  }

  protected Connection getRepConnection() throws Exception {
    return getRepConnection(dbInfo);
  }

  protected static Connection getRepConnection(DBInfo dbInfo) throws Exception {
    // With no DBInfo, the application-level replica connection is returned instead of a customer
    // one.
    if (dbInfo == null) {
      return DBCon.getRepAppConnection();
    } else {
      return DBCon.getRepCustomerConnection(dbInfo);
    }
  }

  protected static void closeConnection(Connection conn) {
    SqlUtil.close(conn);
  }

  /**
   * Treats every field as required by default, so removeField always throws unless a subclass
   * overrides this to allow some names.
   */
  protected boolean isRequiredField(String fieldName) {
    return true;
  }

  // Quotes a column name so it cannot break out of the DDL statement
  private static String quoteIdentifier(String identifier) {
    // Embedded backticks are doubled, so a`b becomes `a``b`.
    return "`" + identifier.replace("`", "``") + "`";
  }

  public String getTableName() {
    return tableName;
  }

  public int getFieldCount() throws Exception {
    int fieldCount = 0;
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getFieldCount");
    }

    Connection conn = null;
    Statement stmt = null;

    try {
      conn = getConnection();
      stmt = conn.createStatement();
      // DESC returns one row per column, so the row count is the column count. SQL errors
      // propagate to the caller after cleanup.
      ResultSet rs = stmt.executeQuery("DESC " + tableName);
      try {
        while (rs.next()) {
          rs.getString("Field");
          fieldCount++;
        }
      } finally {
        rs.close();
      }
    } finally {
      // make sure all connections are closed
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Exception e) {
          log.error("Error while closing statement", e);
        }
      }
      SqlUtil.close(conn);
    }

    return fieldCount;
  }

  public void addField(String fieldName) throws Exception {

    if (log.isDebugEnabled()) {
      log.debug("Attempting to addField " + fieldName + " to table " + tableName);
    }

    if (fieldName == null) {
      throw new NullPointerException("Cannot add field with null value");
    }

    Connection conn = getConnection();
    Statement stmt = conn.createStatement();
    try {
      // Existing rows get an empty string in the new column because of NOT NULL DEFAULT ''.
      stmt.executeUpdate("ALTER TABLE " + tableName + " ADD " + quoteIdentifier(fieldName) + " VARCHAR(255) BINARY NOT NULL DEFAULT ''");
    } catch (Exception e) {
      log.error("Error while adding field to table " + tableName, e);
      // The failure is logged and rethrown; the statement and the connection are still closed in
      // the finally block.
      throw e;
    } finally {
      SqlUtil.close(stmt);
      SqlUtil.close(conn);
    }
  }

  public void removeField(String fieldName) throws Exception {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to removeField " + fieldName + " from crm table " + tableName);
    }

    // Both argument checks run before any connection is opened, so a rejected name costs no
    // database work.
    if (fieldName == null) {
      throw new NullPointerException("Cannot remove field with null value");
    }

    if (isRequiredField(fieldName)) {
      log.warn(fieldName + " is a required field, cannot remove from table " + tableName);
      throw new InfException(fieldName + " is a required field, cannot remove.");
    }

    Connection conn = getConnection();
    Statement stmt = conn.createStatement();
    try {
      stmt.executeUpdate("ALTER TABLE " + tableName + " DROP COLUMN " + quoteIdentifier(fieldName));
    } catch (Exception e) {
      log.error("Error while removing field from table " + tableName, e);
      throw e;
    } finally {
      SqlUtil.close(stmt);
      SqlUtil.close(conn);
    }
  }

  public String[] getFieldNames() {

    ArrayList fieldNames = new ArrayList(10);

    if (log.isDebugEnabled()) {
      log.debug("Attempting to getFieldNames");
    }

    Connection conn = null;
    Statement stmt = null;

    try {
      conn = getConnection();
      stmt = conn.createStatement();
      ResultSet rs = stmt.executeQuery("DESC " + tableName);
      try {
        while (rs.next()) {
          // Names are kept in the order DESC returns them.
          fieldNames.add(rs.getString("Field"));
        }
      } finally {
        rs.close();
      }
    } catch (Exception e) {
      log.error("Error while getting field names for table " + tableName, e);
      // Errors are not rethrown here. Callers get an empty array, which looks the same as a table
      // with no columns, and the finally block still closes the statement and the connection.
      return new String[0];
    } finally {
      // make sure all connections are closed
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Exception e) {
          log.error("Error while closing statement", e);
        }
      }
      SqlUtil.close(conn);
    }

    String[] fields = new String[fieldNames.size()];
    for (int i = 0; i < fieldNames.size(); i++) {
      fields[i] = (String) fieldNames.get(i);
    }
    return fields;

  }
}
