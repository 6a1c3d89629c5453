package com.syratec.inf;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * JDBC helpers: quiet closing, quoting of values into SQL text, IN lists, and small query runners
 * on the application and customer databases.
 */
public class SqlUtil {

	private static final Logger log = Logger.getLogger(SqlUtil.class);

	/**
	 * Works on the result of a query run by runDBQueryOnRepCustomerConnection.
	 */
	public interface DBQueryOp {
		void execute(ResultSet rs) throws Exception;
	}

	/**
	 * Works on the result of a query run by execute.
	 */
	public interface ResultSetHandler {
		void HandleResultSet(ResultSet rs) throws SQLException;
	}

	/**
	 * Only static members; being protected, instances come only from subclasses or this package.
	 */
	protected SqlUtil() {
	}

	// ------------------------------------------------------------------ closing

	public static void close(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
				log.warn("Cannot close connection", e);
			}
		}
	}

	public static void close(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {
				log.warn("Cannot close statement", e);
			}
		}
	}

	public static void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				log.warn("Cannot close result set", e);
			}
		}
	}

	public static void setAutoCommitTrue(Connection conn) {
		if (conn != null) {
			try {
				conn.setAutoCommit(true);
			} catch (Exception e) {
				log.warn("Cannot restore auto-commit", e);
			}
		}
	}

	public static void rollback(Connection conn) {
		if (conn != null) {
			try {
				conn.rollback();
			} catch (Exception e) {
				log.warn("Cannot roll back", e);
			}
		}
	}

	// ------------------------------------------------------------------ quoting

	/**
	 * Escapes a value for use inside a quoted SQL string literal: backslashes and both quote
	 * characters get a backslash, and NUL, newline, return and Ctrl-Z are written as escapes.
	 */
	public static String escapeSQL(String value) {
		return escape(value, true);
	}

	private static String escape(String value, boolean escapeBackslash) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 8);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				// Outside LIKE patterns a backslash is doubled. In a pattern it stays single so it
				// still escapes the wildcard: escapeLikeSymbols("50%") gives 50\%, and quoting
				// with likePattern gives '50\%'.
				sb.append(escapeBackslash ? "\\\\" : "\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\0':
				sb.append("\\0");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\u001A':
				sb.append("\\Z");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The value as a quoted SQL string literal; NULL for null.
	 */
	public static String quoteSQLString(String value) {
		return quoteSQLString(value, false);
	}

	/**
	 * With likePattern the backslashes of the value are kept as they are, since they escape the
	 * wildcards of a LIKE pattern (see escapeLikeSymbols).
	 */
	public static String quoteSQLString(String value, boolean likePattern) {
		if (value == null) {
			return "NULL";
		}
		// For example, O'Neil becomes 'O\'Neil'.
		return "'" + escape(value, !likePattern) + "'";
	}

	public static String escapeQuoteSQL(String value) {
		return quoteSQLString(value);
	}

	public static String escapeQuoteSQL(Object value) {
		// Non-string values are quoted too, so 5 becomes '5'.
		return value == null ? "NULL" : quoteSQLString(value.toString());
	}

	/**
	 * Makes the LIKE wildcards and the escape character of the value match literally.
	 */
	public static String escapeLikeSymbols(String value) {
		if (value == null) {
			return null;
		}
		// The backslash must be doubled first, or the backslashes just added before % and _ would
		// be doubled as well. For example, 10%_a\b gives 10\%\_a\\b.
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	// ------------------------------------------------------------------ IN lists

	/**
	 * " IN (a,b,c)" for the values; strings are quoted, other values written as they print. An
	 * empty collection gives " IN (NULL)", which matches no row.
	 */
	public static String getInStatement(Collection<?> values) {
		StringBuilder sb = new StringBuilder();
		appendInStatement(sb, values);
		return sb.toString();
	}

	public static void appendInStatement(StringBuilder sb, Collection<?> values) {
		sb.append(" IN (");
		// "IN ()" is not valid SQL. NULL keeps it valid, and "NOT IN (NULL)" also selects no row
		// rather than all of them.
		if (values == null || values.isEmpty()) {
			sb.append("NULL");
		} else {
			Iterator<?> it = values.iterator();
			while (it.hasNext()) {
				Object value = it.next();
				if (value == null) {
					sb.append("NULL");
				} else if (value instanceof Number || value instanceof Boolean) {
					sb.append(value);
				} else {
					sb.append(quoteSQLString(value.toString()));
				}
				if (it.hasNext()) {
					sb.append(',');
				}
			}
		}
		sb.append(')');
	}

	// ------------------------------------------------------------------ parameters

	public static void setParams(PreparedStatement stmt, Object... params) throws SQLException {
		// A null array sets nothing. A null element is passed to setObject as is.
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			// JDBC parameter indexes start at 1.
			stmt.setObject(i + 1, params[i]);
		}
	}

	// ------------------------------------------------------------------ logged execution

	public static ResultSet executeLoggedQuery(Statement stmt, String sql, Logger logger) throws SQLException {
		long start = System.currentTimeMillis();
		try {
			return stmt.executeQuery(sql);
		} finally {
			if (logger != null && logger.isDebugEnabled()) {
				logger.debug("SQL (" + (System.currentTimeMillis() - start) + " ms): " + sql);
			}
		}
	}

	public static int executeLoggedUpdate(Statement stmt, String sql, Logger logger) throws SQLException {
		long start = System.currentTimeMillis();
		// The log line follows the update, so an update that throws is not logged.
		int rows = stmt.executeUpdate(sql);
		if (logger != null && logger.isDebugEnabled()) {
			logger.debug("SQL (" + (System.currentTimeMillis() - start) + " ms, " + rows + " rows): " + sql);
		}
		return rows;
	}

	/**
	 * Sets the warning logging level (log_warnings) of the statement's session and returns the
	 * previous one. With no statement, or when the server refuses, the given level is returned
	 * and nothing changes.
	 */
	public static long setLogWarnings(Statement stmt, long logLevel) {
		if (stmt == null) {
			return logLevel;
		}
		try {
			Connection conn = stmt.getConnection();
			// If the SELECT gives no row, the requested level is what the caller gets back.
			long previous = logLevel;
			try (Statement s = conn.createStatement()) {
				// The old level is read before the SET, so the caller can pass the result back in
				// to restore it.
				try (ResultSet rs = s.executeQuery("SELECT @@session.log_warnings")) {
					if (rs.next()) {
						previous = rs.getLong(1);
					}
				}
			}
			try (PreparedStatement s = conn.prepareStatement("SET SESSION log_warnings = ?")) {
				s.setLong(1, logLevel);
				s.execute();
			}
			return previous;
		} catch (SQLException e) {
			log.debug("Cannot set log_warnings: " + e.getMessage());
			return logLevel;
		}
	}

	// ------------------------------------------------------------------ small queries

	/**
	 * The first column of the first row as a Long; null when there is no row or the value is NULL.
	 */
	public static Long executeQueryReturningSingleLong(Connection conn, String sql, Object[] params) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			setParams(stmt, params);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					long value = rs.getLong(1);
					// getLong gives 0 for SQL NULL; wasNull tells that apart from a real 0.
					return rs.wasNull() ? null : Long.valueOf(value);
				}
				return null;
			}
		}
	}

	/**
	 * The first two columns of the first row; null when there is no row.
	 */
	public static Pair<Long, Long> executeQueryReturningSingleLongPair(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			setParams(stmt, params);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? readLongPair(rs) : null;
			}
		}
	}

	public static List<Pair<Long, Long>> executeQueryReturningListPair(Connection conn, String sql, Object[] params) throws SQLException {
		List<Pair<Long, Long>> result = new ArrayList<Pair<Long, Long>>();
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			setParams(stmt, params);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					result.add(readLongPair(rs));
				}
			}
		}
		return result;
	}

	private static Pair<Long, Long> readLongPair(ResultSet rs) throws SQLException {
		// wasNull refers to the last column read, so each check must follow its own getLong.
		long first = rs.getLong(1);
		Long a = rs.wasNull() ? null : Long.valueOf(first);
		long second = rs.getLong(2);
		Long b = rs.wasNull() ? null : Long.valueOf(second);
		return new Pair<Long, Long>(a, b);
	}

	/**
	 * Runs a query on the customer's reporting replica (the application's when dbInfo is null) and
	 * hands the result to op.
	 */
	public static void runDBQueryOnRepCustomerConnection(DBInfo dbInfo, String sql, DBQueryOp op) throws Exception {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// A null dbInfo runs on the application's reporting connection.
			conn = dbInfo == null ? DBCon.getRepAppConnection() : DBCon.getRepCustomerConnection(dbInfo);
			stmt = DBCon.createRepStatement(conn);
			rs = stmt.executeQuery(sql);
			// op must read the rows here; the result set is closed as soon as it returns.
			op.execute(rs);
		} finally {
			// Closed in reverse order of opening. Each close logs and swallows its own failure, so
			// the later ones still run and an exception from op still propagates.
			close(rs);
			close(stmt);
			close(conn);
		}
	}

	public static int runDBUpdate(DBInfo dbInfo, String sql) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = appOrCustomer(dbInfo);
			stmt = conn.createStatement();
			return stmt.executeUpdate(sql);
		} finally {
			close(stmt);
			close(conn);
		}
	}

	/**
	 * Runs an update on the application database.
	 */
	public static int execute(String sql) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = appOrCustomer(null);
			stmt = conn.createStatement();
			return stmt.executeUpdate(sql);
		} finally {
			close(stmt);
			close(conn);
		}
	}

	/**
	 * Runs a query on the application database and hands the result to the handler.
	 */
	public static void execute(String sql, boolean readWrite, ResultSetHandler handler) throws SQLException {
		List<String> sqls = new ArrayList<String>(1);
		sqls.add(sql);
		execute(sqls, readWrite, handler);
	}

	/**
	 * Runs the queries in turn on one connection of the application database, handing each result
	 * to the handler.
	 */
	public static void execute(List<String> sqls, boolean readWrite, ResultSetHandler handler) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = app(readWrite);
			stmt = conn.createStatement();
			// All queries share one statement. Each result set is closed before the next query, so
			// the handler must not keep it.
			for (String sql : sqls) {
				ResultSet rs = stmt.executeQuery(sql);
				try {
					handler.HandleResultSet(rs);
				} finally {
					close(rs);
				}
			}
		} finally {
			close(stmt);
			close(conn);
		}
	}

	/**
	 * A connection of the customer's database, or of the application database (read-write) for
	 * null; a missing data source is reported as SQLException.
	 */
	private static Connection appOrCustomer(DBInfo dbInfo) throws SQLException {
		try {
			return dbInfo == null ? DBCon.getAppConnection(true) : DBCon.getCustomerConnection(dbInfo);
		} catch (NamingException e) {
			// NamingException is wrapped so callers deal only with SQLException.
			throw new SQLException(e.getMessage(), e);
		}
	}

	private static Connection app(boolean readWrite) throws SQLException {
		try {
			return DBCon.getAppConnection(readWrite);
		} catch (NamingException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	// ------------------------------------------------------------------ tables

	public static String quoteIdentifier(String name) {
		// A backtick in the name is doubled, so a`b becomes `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * Names of the application database's tables matching the LIKE pattern.
	 */
	public static ArrayList<String> getTableNames(String pattern, boolean readWrite) throws SQLException {
		ArrayList<String> result = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = app(readWrite);
			stmt = conn.prepareStatement("SHOW TABLES LIKE ?");
			stmt.setString(1, pattern);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} finally {
			close(stmt);
			close(conn);
		}
		return result;
	}

	public static boolean tableExists(String tableName, boolean readWrite) throws SQLException {
		// The name is escaped so _ and % match literally; otherwise a_b would also find axb.
		return !getTableNames(escapeLikeSymbols(tableName), readWrite).isEmpty();
	}

	public static void deleteTable(String tableName) throws SQLException {
		execute("DROP TABLE IF EXISTS " + quoteIdentifier(tableName));
	}

	public static void renameTable(String oldName, String newName) throws SQLException {
		execute("RENAME TABLE " + quoteIdentifier(oldName) + " TO " + quoteIdentifier(newName));
	}

	/**
	 * The kind of the table of the statement's database; null when there is no such table.
	 */
	public static DBTableType getTableTypeIfExists(Statement stmt, String tableName) throws SQLException {
		// The pattern keeps the backslashes added by escapeLikeSymbols, hence likePattern is true.
		ResultSet rs = stmt.executeQuery("SHOW FULL TABLES LIKE " + quoteSQLString(escapeLikeSymbols(tableName), true));
		try {
			while (rs.next()) {
				// The name in column 1 is compared again, ignoring case; column 2 of SHOW FULL
				// TABLES holds the type.
				if (tableName.equalsIgnoreCase(rs.getString(1))) {
					// An unknown type gives null, the same as a missing table.
					return DBTableType.fromSqlName(rs.getString(2));
				}
			}
			return null;
		} finally {
			close(rs);
		}
	}
}
