/*
 * Adds a foreign-key column to a table. The ColumnUpdater superclass is given the column
 * definition together with a ForeignKeyConstraint, and run then creates the key via
 * createForeignKey. The constructors chain down to the two full ones, filling in defaults on the
 * way: column name "<referenced>_fk", referenced column "id", constraint name
 * "fk_<table>_<referenced>", type LONG and nullable YES.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;

public class FKColumnUpdater extends ColumnUpdater {

    /**
     * The referenced column used when a constructor is given only table names.
     */
    protected static final String DEFAULT_PK_COLUMN_NAME = "id";

    private final String constraintName;
    private final String referencedTableName;
    private final String referencedTableColumnName;

    public FKColumnUpdater(String tableName, String referenceColumnName, String referencedTableName, String referencedTableColumnName, AllowNull isNullable) {
        // The constraint name is derived from the table names, e.g. "orders" and "customer" give
        // "fk_orders_customer".
        this(tableName, referenceColumnName, referencedTableName, referencedTableColumnName, isNullable, generateConstraintName(tableName, referencedTableName));
    }

    public FKColumnUpdater(String tableName, String referenceColumnName, String referencedTableName, String referencedTableColumnName, AllowNull isNullable, String constraintName) {
        super(tableName, referenceColumnName, ColType.LONG, isNullable, null,
                new ForeignKeyConstraint(constraintName, referenceColumnName, referencedTableName, referencedTableColumnName));
        this.constraintName = constraintName;
        this.referencedTableName = referencedTableName;
        this.referencedTableColumnName = referencedTableColumnName;
    }

    /**
     * The only constructor that takes a column type. Its column is always nullable.
     */
    public FKColumnUpdater(String tableName, String referenceColumnName, ColType colType, String referencedTableName, String referencedTableColumnName, String constraintName) {
        super(tableName, referenceColumnName, colType, AllowNull.YES, null,
                new ForeignKeyConstraint(constraintName, referenceColumnName, referencedTableName, referencedTableColumnName));
        this.constraintName = constraintName;
        this.referencedTableName = referencedTableName;
        this.referencedTableColumnName = referencedTableColumnName;
    }

    public FKColumnUpdater(String tableName, String referenceColumnName, String referencedTableName, String referencedTableColumnName, String constraintName) {
        this(tableName, referenceColumnName, referencedTableName, referencedTableColumnName, AllowNull.YES, constraintName);
    }

    public FKColumnUpdater(String tableName, String referenceColumnName, String referencedTableName, String referencedTableColumnName) {
        this(tableName, referenceColumnName, referencedTableName, referencedTableColumnName, generateConstraintName(tableName, referencedTableName));
    }

    protected FKColumnUpdater(String tableName, String referencedTableName, String referencedTableColumnName) {
        this(tableName, generateFKColumnName(referencedTableName), referencedTableName, referencedTableColumnName);
    }

    /**
     * For example, ("station", "station_group") gives column station_group_fk referencing
     * station_group.id, constraint fk_station_station_group, nullable.
     */
    public FKColumnUpdater(String tableName, String referencedTableName) {
        this(tableName, referencedTableName, DEFAULT_PK_COLUMN_NAME);
    }

    private static String generateFKColumnName(String referencedTableName) {
        return referencedTableName + "_fk";
    }

    private static String generateConstraintName(String tableName, String referencedTableName) {
        return "fk_" + tableName + "_" + referencedTableName;
    }

    @Override
    public void run() throws SQLException {
        // The superclass step runs first, so the foreign key is created only after it returns
        // without an SQLException.
        super.run();
        createForeignKey(mainStmt, constraintName, tableName, columnName, referencedTableName, referencedTableColumnName);
    }

}
