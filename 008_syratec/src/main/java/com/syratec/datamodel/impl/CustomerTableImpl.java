/*
 * Base class for tables in a customer database. It holds the table name, the DBInfo and an ID
 * generator, and gives subclasses connection helpers that pick between getConnection and
 * getRepConnection. It also offers readers that map SQL NULL to Java null, and builders for
 * equality and inequality SQL fragments that quote strings inline. Its generic fetch, count,
 * update and remove methods join the table name with SQL text supplied by the caller. They open
 * and close their own connection, and turn failures into EJBException. Subclasses supply only the
 * logger used in those error paths.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.CustomerTable;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdGen;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;

import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Base class for all customer tables
 *
 */
public abstract class CustomerTableImpl implements CustomerTable {

    private final String tableName;
    private final DBInfo dbInfo;
    private final IdGen idFactory;

    public long getNextId() {
        // Delegates to the ID generator given at construction, keyed by this table's name.
        return idFactory.getIdFor(getTableName(), 0L);
    }

    public CustomerTableImpl(String tableName, DBInfo dbInfo, IdGen idFactory) {
        this.tableName = tableName;
        this.dbInfo = dbInfo;
        this.idFactory = idFactory;
    }

    /**
     * readWrite true gives the connection from getConnection; false gives the one from
     * getRepConnection, both built from this table's DBInfo.
     */
    protected Connection chooseConnection(boolean readWrite) throws NamingException, SQLException {
        if (readWrite) {
            return getConnection(dbInfo);
        } else {
            return getRepConnection(dbInfo);
        }
    }

    protected Connection getConnection() throws NamingException, SQLException {
        return getConnection(dbInfo);
    }

    protected static Connection getConnection(DBInfo dbInfo) throws NamingException, SQLException {
        return DBCon.getCustomerConnection(dbInfo);
    }

    protected Connection getRepConnection() throws NamingException, SQLException {
        return getRepConnection(dbInfo);
    }

    protected static Connection getRepConnection(DBInfo dbInfo) throws NamingException, SQLException {
        return DBCon.getRepCustomerConnection(dbInfo);
    }

    /**
     * Null connections are ignored, and rollback failures are only logged as warnings, so the
     * method can be called inside a catch block without replacing the exception being handled.
     */
    protected static void rollbackTransaction(Logger log, Connection conn, String info) {
        if (conn != null) {
            try {
                conn.rollback();
            } catch (Exception e) {
                log.warn("Unable to rollback transaction " + info, e);
            }
        }
    }

    /**
     * Builds the name as name, then _id, then _category. For example ("rec", "a", 42) gives
     * "rec_42_a", and ("rec", "", null) gives "rec".
     */
    protected static String getTableName(String name, String category, Long id) {
        String tableName = name;

        if (id != null) {
            tableName += "_" + id;
        }

        if (category != null && category.length() > 0) {
            tableName += "_" + category;
        }

        return tableName;
    }

    public static Boolean getNullableBoolean(ResultSet rs, int columnIndex) throws SQLException {
        // JDBC returns false or 0 for SQL NULL, and wasNull is valid only after a read, so the
        // value is read first and then checked. The same pattern is used by every getNullable
        // method below.
        boolean value = rs.getBoolean(columnIndex);
        return rs.wasNull() ? null : (new Boolean(value));
    }

    public static Byte getNullableByte(ResultSet rs, int columnIndex) throws SQLException {
        byte value = rs.getByte(columnIndex);
        return rs.wasNull() ? null : (new Byte(value));
    }

    public static Short getNullableShort(ResultSet rs, int columnIndex) throws SQLException {
        short value = rs.getShort(columnIndex);
        return rs.wasNull() ? null : (new Short(value));
    }

    public static Integer getNullableInt(ResultSet rs, int columnIndex) throws SQLException {
        int value = rs.getInt(columnIndex);
        return rs.wasNull() ? null : (new Integer(value));
    }

    public static Long getNullableLong(ResultSet rs, int columnIndex) throws SQLException {
        long value = rs.getLong(columnIndex);
        return rs.wasNull() ? null : (new Long(value));
    }

    public static Long getNullableLong(ResultSet rs, String columnName) throws SQLException {
        long value = rs.getLong(columnName);
        return rs.wasNull() ? null : (new Long(value));
    }

    public static Double getNullableDouble(ResultSet rs, int columnIndex) throws SQLException {
        double value = rs.getDouble(columnIndex);
        return rs.wasNull() ? null : (new Double(value));
    }

    public static Float getNullableFloat(ResultSet rs, int columnIndex) throws SQLException {
        float value = rs.getFloat(columnIndex);
        return rs.wasNull() ? null : (new Float(value));
    }

    /**
     * A null value produces "col IS NULL" because "= NULL" never matches in SQL. CharSequence
     * values are quoted, for example ("name", "O'Brien") gives name='O''Brien', and other values
     * are appended with toString.
     */
    public static void addNullableEqual(StringBuilder out, String columnName, Object value) {
        out.append(columnName);

        if (value != null) {
            out.append('=');

            if (value instanceof CharSequence) {
                appendQuoted(out, (CharSequence) value);
            } else {
                out.append(value);
            }
        } else {
            out.append(" IS NULL");
        }
    }

    public static String makeNullableEqual(String columnName, Object value) {
        StringBuilder out = new StringBuilder(64);
        addNullableEqual(out, columnName, value);
        return out.toString();
    }

    /**
     * A null value produces "col IS NOT NULL". Here only String values are quoted; other types are
     * appended with toString.
     */
    public static void addNullableNotEqual(StringBuilder out, String columnName, Object value) {
        out.append(columnName);

        if (value != null) {
            out.append("!=");

            if (value instanceof String) {
                appendQuoted(out, (String) value);
            } else {
                out.append(value);
            }
        } else {
            out.append(" IS NOT NULL");
        }
    }

    public static String makeNullableNotEqual(String columnName, Object value) {
        StringBuilder out = new StringBuilder(64);
        addNullableNotEqual(out, columnName, value);
        return out.toString();
    }

    /**
     * Doubles each single quote and backslash inside the literal, so a\b' becomes 'a\\b'''.
     */
    private static void appendQuoted(StringBuilder out, CharSequence value) {
        out.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'' || c == '\\') {
                out.append(c);
            }
            out.append(c);
        }
        out.append('\'');
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    protected abstract Logger getLogger();

    /**
     * Fetch IDs from table for entire collection
     *
     * @param where
     * @param collectionLimit max amount of IDs to be fetched
     * @return
     * @throws EJBException
     */
    public Collection<Long> fetchIDs(String where, int collectionLimit) throws EJBException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            conn = getConnection();
            stmt = conn.createStatement();

            StringBuilder sql = new StringBuilder(512);

            sql.append("SELECT id FROM ").append(getTableName());

            if (where != null) {
                sql.append(" WHERE ").append(where);
            }

            rs = stmt.executeQuery(sql.toString());

            // A HashSet drops duplicate IDs, but the limit counts rows read, so duplicates still
            // use up the limit.
            Collection<Long> ids = new HashSet<Long>();

            while (rs.next()) {
                ids.add(rs.getLong(1));

                // A limit of zero or less means no limit; with a limit of 3, reading stops right
                // after the third row.
                if (collectionLimit > 0) {
                    collectionLimit--;

                    if (collectionLimit <= 0) {
                        break;
                    }
                }
            }

            return ids;
        } catch (NamingException e) {
            throw new EJBException("Unable to fetch ID(s) from " + getTableName(), e);
        } catch (SQLException e) {
            getLogger().error("Exception when fetching ID(s) from " + getTableName(), e);
            throw new EJBException("Unable to fetch ID(s) from " + getTableName());
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    public long count(String where) throws EJBException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            conn = getConnection();
            stmt = conn.createStatement();

            StringBuilder sql = new StringBuilder(512);

            // The alias r lets the caller's where text refer to columns as r.col; COUNT(id) counts
            // only rows whose id is not null.
            sql.append("SELECT COUNT(id) FROM ").append(getTableName()).append(" r ");

            if (where != null) {
                sql.append(" WHERE ").append(where);
            }

            rs = stmt.executeQuery(sql.toString());

            if (!rs.next()) {
                // This EJBException is thrown from inside the try, is not caught by the catch
                // blocks below, and reaches the caller directly after the finally block closes the
                // resources.
                throw new EJBException("Count query returned empty set for " + getTableName());
            }

            return rs.getLong(1);
        } catch (NamingException e) {
            throw new EJBException("Unable to count data in " + getTableName(), e);
        } catch (SQLException e) {
            getLogger().error("Exception when counting data in " + getTableName(), e);
            throw new EJBException("Unable to count data in " + getTableName());
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * whatAndWhere follows SET as given, for example "status=1 WHERE id=5"; without a WHERE part
     * every row is updated. The caller owns the Statement and its connection.
     */
    public int genericUpdate(Statement stmt, String whatAndWhere) throws SQLException {
        StringBuilder s = new StringBuilder(400);

        s.append("UPDATE ");
        s.append(getTableName());
        s.append(" SET ");
        s.append(whatAndWhere);

        return stmt.executeUpdate(s.toString());
    }

    public int genericUpdate(String whatAndWhere) throws EJBException {
        Connection conn = null;
        Statement stmt = null;

        try {
            conn = getConnection();
            stmt = conn.createStatement();

            return genericUpdate(stmt, whatAndWhere);
        } catch (SQLException e) {
            getLogger().error("Exception when updating " + getTableName(), e);
            throw new EJBException("Unable to update " + getTableName());
        } catch (Exception e) {
            throw new EJBException("Unable to update " + getTableName(), e);
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * A null where deletes every row in the table. The caller owns the Statement and its
     * connection.
     */
    public int genericRemove(Statement stmt, String where) throws SQLException {
        StringBuilder sql = new StringBuilder(256);

        sql.append("DELETE FROM ").append(getTableName());

        if (where != null) {
            sql.append(" WHERE ").append(where);
        }

        return stmt.executeUpdate(sql.toString());
    }

    public int genericRemove(String where) throws EJBException {
        Connection conn = null;
        Statement stmt = null;

        try {
            conn = getConnection();
            stmt = conn.createStatement();

            return genericRemove(stmt, where);
        } catch (SQLException e) {
            // With debug logging on, the full stack trace is logged at debug level; otherwise only
            // the message is logged, as a warning.
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("Exception when removing data from " + getTableName() + " (it's ok if you are removing account)", e);
            } else {
                getLogger().warn("Exception when removing data from " + getTableName() + " (it's ok if you are removing account): " + e.getMessage());
            }

            throw new EJBException("Unable to remove data from " + getTableName());
        } catch (Exception e) {
            throw new EJBException("Unable to remove data from " + getTableName(), e);
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }
}
