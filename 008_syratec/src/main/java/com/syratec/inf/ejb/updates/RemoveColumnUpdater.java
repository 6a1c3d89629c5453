/*
 * Drops one named column from one table when run. The constructor passes the table name to
 * autodetectTableScope, so that call is made before run calls removeColumn.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;

public class RemoveColumnUpdater extends MainDBUpdater {
    String tableName;
    String columnName;
    public RemoveColumnUpdater(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
        autodetectTableScope(tableName);
    }

    @Override
    public void run() throws SQLException {
        removeColumn(tableName, columnName);
    }
}
