/*
 * Behaves like ColumnUpdater, except that it replaces the stored short type with an empty string
 * after the superclass constructor has run. As a result, run logs and passes an empty type, while
 * the column definition built from the ColType stays the same.
 */
package com.syratec.inf.ejb.updates;

public class ColumnForceUpdater extends ColumnUpdater
{
    public ColumnForceUpdater(String tableName, String columnName, ColType columnType, Object defaultValue)
    {
        super(tableName, columnName, columnType, defaultValue);
        this.columnType = "";
    }

    public ColumnForceUpdater(String tableName, String columnName, ColType columnType)
    {
        super(tableName, columnName, columnType);
        this.columnType = "";
    }
}
