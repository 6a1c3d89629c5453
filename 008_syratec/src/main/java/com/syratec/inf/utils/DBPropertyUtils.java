/*
 * Stores named string values in a db_properties key-value table, with helpers that treat one entry
 * as a stored version number for database views. Values are written by an upsert on the name key
 * and read back with a single select. Write failures are only logged. Read failures reach the
 * caller, and the version check turns them into false.
 */
package com.syratec.inf.utils;

import com.syratec.inf.SqlUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.jboss.logging.Logger;

public final class DBPropertyUtils {
    /**
     * name is the primary key, so each name holds at most one value; names are limited to 48
     * characters and values to 250.
     */
    public static final String CREATE_DB_PROPERTIES_TABLE = "CREATE TABLE IF NOT EXISTS `db_properties` (" +
            "`name` varchar(48) NOT NULL PRIMARY KEY," +
            "`value` varchar(250) NULL) " +
            "ENGINE=InnoDB";
    public static final String VIEWS_VERSION = "views_version";
    public static final String DEFAULT_VALUE = "";

    private DBPropertyUtils() {
    }

    /**
     * Returns true only when the stored value parses as a long equal to upToDateViewsVersion. A
     * missing row (empty default), a NULL or non-numeric value, or an SQL error gives false. For
     * example, stored "12" checked against 12 is true, and against 13 is false.
     */
    public static boolean checkViewsVersion(Connection con, String name, long upToDateViewsVersion, Logger log) {
        try {
            String value = DBPropertyUtils.getValue(con, name, DBPropertyUtils.DEFAULT_VALUE, log);
            if (DBPropertyUtils.DEFAULT_VALUE.equals(value) || upToDateViewsVersion != Long.parseLong(value)) {
                return false;
            }
        } catch (SQLException | NumberFormatException e) {
            log.info("There is issue in determining whether the curent value is up to date for " + name, e);
            return false;
        }
        return true;
    }

    public static void setViewsVersion(Connection con, String name, Long upToDateViewsVersion, Logger log) {
        setValue(con, name, upToDateViewsVersion.toString(), log);
    }

    /**
     * Name and value are quoted into the SQL text, and the upsert either inserts a new row or
     * replaces the existing row's value. SQL errors are logged and swallowed, so callers cannot
     * tell that a save failed.
     */
    public static void setValue(Connection con, String name, String value, Logger log) {
        final String quotedName = SqlUtil.quoteSQLString(name);
        final String quotedValue = SqlUtil.quoteSQLString(value);
        try {
            try (Statement updateViewsVersionStatement = con.createStatement()) {
                updateViewsVersionStatement.executeUpdate(
                        String.format("INSERT INTO `db_properties` (`name`, `value`) VALUES(%1$s, %2$s) ON DUPLICATE KEY UPDATE `value`=%2$s",
                                quotedName,
                                quotedValue));
            }
        } catch (SQLException e) {
            log.info(String.format("There is issue when saving date to db_properties with name = %1$s, value = %2$s in db_properties", name,
                    value), e);
        }
    }

    /**
     * Returns the first column of the matching row, which is null if NULL is stored, or
     * defaultValue when no row matches.
     */
    public static String getValue(Connection con, String name, String defaultValue, Logger log) throws SQLException {
        try (Statement selectViewsVersionStatement = con.createStatement()) {
            try (ResultSet rs = selectViewsVersionStatement.executeQuery(
                    String.format("SELECT value FROM db_properties WHERE name = %1$s", SqlUtil.quoteSQLString(name)))) {
                if (rs.next()) {
                    return rs.getString(1);
                } else {
                    log.info(String.format("db_properties does not contain entry for name = " + name));
                    return defaultValue;
                }
            }
        }
    }
}
