/*
 * Supplies connections and the replication lag in seconds for a database.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBConnectionProvider {
    Connection getConnection(DBInfo dbInfo, boolean readOnly) throws SQLException;
    int getReplicationDelay(DBInfo dbInfo) throws SQLException;
}
