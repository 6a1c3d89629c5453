/*
 * Makes one table column match an expected type, nullability, default and definition. Each
 * constructor records the target and, except the raw-text one, builds the definition text from a
 * ColType. Each one then calls autodetectTableScope. run hands everything to
 * enforceColumnCorrectness on mainStmt.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;

public class ColumnUpdater extends MainDBUpdater
{
    protected final String tableName;
    protected final String columnName;
    /**
     * Not final, so ColumnForceUpdater can overwrite it after construction.
     */
    protected String columnType;
    private final String columnDefinition;
    protected final Object defaultValue;
    protected final AllowNull isNullable;

    public ColumnUpdater(String tableName, String columnName, ColType columnType)
    {
        this.tableName = tableName;
        this.columnName = columnName;
        this.columnType = columnType.getShortMySqlType();
        this.defaultValue = null;
        this.isNullable = AllowNull.YES;

        // Without a default, the column is built as nullable, and the definition gets a null
        // default.
        this.columnDefinition = buildColumnDefinition(columnName, columnType, isNullable, null);

        autodetectTableScope(tableName);
    }

    /**
     * The caller supplies both the type and the full definition as raw text, and nothing is
     * derived from a ColType.
     */
    public ColumnUpdater(String tableName, String columnName, String columnType, String columnDefinition)
    {
        this.tableName = tableName;
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnDefinition = columnDefinition;
        this.defaultValue = null;
        this.isNullable = AllowNull.YES;

        autodetectTableScope(tableName);
    }

    public ColumnUpdater(String tableName, String columnName, ColType columnType, Object defaultValue)
    {
        this.tableName = tableName;
        this.columnName = columnName;
        this.columnType = columnType.getShortMySqlType();
        this.defaultValue = defaultValue;
        // Nullability comes from an identity comparison with the inherited NULL marker. Passing
        // that marker makes the column nullable, and any other default object makes it NOT NULL.
        this.isNullable = (defaultValue == NULL) ? AllowNull.YES : AllowNull.NO;

        this.columnDefinition = buildColumnDefinition(columnName, columnType, isNullable, defaultValue);

        autodetectTableScope(tableName);
    }

    public ColumnUpdater(String tableName, String columnName, ColType columnType, AllowNull isNullable, Object defaultValue)
    {
        this.tableName = tableName;
        this.columnName = columnName;
        this.columnType = columnType.getShortMySqlType();
        this.defaultValue = defaultValue;
        this.isNullable = isNullable;

        this.columnDefinition = buildColumnDefinition(columnName, columnType, isNullable, defaultValue);

        autodetectTableScope(tableName);
    }

    public ColumnUpdater(String tableName, String columnName, ColType columnType, ForeignKeyConstraint constraint, Object defaultValue)
    {
        // Unlike the four-argument constructor, this one derives nullability from a Java null
        // default rather than from the NULL marker, then delegates.
        this(tableName, columnName, columnType, defaultValue == null ? AllowNull.YES : AllowNull.NO, defaultValue, constraint);
    }

    public ColumnUpdater(String tableName, String columnName, ColType columnType, AllowNull isNullable, Object defaultValue, ForeignKeyConstraint constraint)
    {
        this.tableName = tableName;
        this.columnName = columnName;
        this.columnType = columnType.getShortMySqlType();
        this.defaultValue = defaultValue;
        this.isNullable = isNullable;

        // The constraint must be non-null, since its toString text is appended to the definition.
        this.columnDefinition = buildColumnDefinition(columnName, columnType, isNullable, defaultValue, constraint.toString());

        autodetectTableScope(tableName);
    }

    @Override
    public void run() throws SQLException
    {
        log.info("ColumnUpdater - version check passed for " + name + " (" + tableName + "." + columnName + " " + columnType + ")");
        enforceColumnCorrectness(mainStmt, tableName, columnName, columnType, isNullable, defaultValue, false, columnDefinition);
    }
}
