/*
 * Sets the default value of one column. The constructor records the target and detects the table's
 * scope, and run applies the default through the shared mainStmt.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;

public class ColumnDefaultValueUpdater extends MainDBUpdater
{
    private final String tableName;
    private final String columnName;
    private final String columnDefaultValue;

    public ColumnDefaultValueUpdater(String tableName, String columnName, String columnDefaultValue)
    {
        this.tableName = tableName;
        this.columnName = columnName;
        this.columnDefaultValue = columnDefaultValue;
        autodetectTableScope(tableName);
    }

    @Override
    public void run() throws SQLException
    {
        updateColumnDefaultValue(mainStmt, tableName, columnName, columnDefaultValue);
    }
}
