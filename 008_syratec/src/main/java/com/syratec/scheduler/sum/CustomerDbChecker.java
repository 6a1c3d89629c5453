package com.syratec.scheduler.sum;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Checks CUSTOMER database for consistency with incoming data import request info
 */
public class CustomerDbChecker {

	private final DBInfo dbInfo;
	
	/**
	 * The %s slot takes the comma-joined ID list, so the query returns one row per ID that exists
	 * in the table.
	 */
	private static final String LIST_QUERY_FMT = "SELECT id FROM pd_list WHERE id IN (%s)";
	private static final String CAMPAIGN_QUERY_FMT = "SELECT id FROM pd_campaign WHERE id IN (%s)";

	protected CustomerDbChecker(DBInfo dbInfo) {
		this.dbInfo = dbInfo;
	}

	/**
	 * Checks CUSTOMER database for consistency with incoming data import request info.
	 * @param importType - type of the data import
	 * @param objectIds - object IDs specified in data import API request
	 */
	public void checkDbState(SumAppClasses.SumImportType importType, Collection<Long> objectIds) throws DbCheckException {
		if (importType == null)
			throw new NullPointerException("importType is null");
		if (objectIds == null)
			throw new NullPointerException("objectIds is null");

		// The null checks above run first, so a null importType fails with its own message instead
		// of the switch's NullPointerException.
		switch (importType) {
			case CRM:
			case DNC:
				// Currently we have nothing to check for the CRM import
				return;
				
			case CALL_LIST:
				// A call-list import targets exactly one list, so a count of zero or of two or
				// more is rejected before any database work.
				if (objectIds.size() != 1) 
					throw new IllegalArgumentException("There should be one and only one list ID");
				
				checkTheirCount(LIST_QUERY_FMT, objectIds);
				return;

			case DISPOSITIONS:
				// An empty collection would give an empty IN () clause, so it is rejected here.
				if (objectIds.size() == 0)
					throw new IllegalArgumentException("There should be at least one campaign ID");
				
				checkTheirCount(CAMPAIGN_QUERY_FMT, objectIds);
				return;
		
			default:
				throw new IllegalArgumentException(String.format("Illegal SumImportType value \"%s\"", importType));
		}
	}

	/**
	 * Runs query <em>query</em> and counts the rows it returns.
	 * @param query - query string to execute
	 * @return resulting row count
	 * @throws SQLException - on SQL error
	 */
	private int checkTheyExist(String query) throws SQLException {
		// The connection is opened per call and closed in the finally block along with the result
		// set, on both success and failure.
		Connection conn = SumUtils.getCustomerDBConnection(dbInfo);
		ResultSet rs = null;
		try {
			rs = SumUtils.executeSelectSQL(conn, query, "CustomerDbChecker.checkTheyExist");
			int count = 0;
			while (rs.next())
				count++;
			
			return count;
		}
		finally {
			SqlUtil.close(rs);
			SqlUtil.close(conn);
		}
	}
	
	/**
	 * Checks whether all objects with the given IDs exist
	 * @param queryFormat - mask for query in which objectIds are substituted
	 * @throws DbCheckProblemException - on SQL error
	 * @throws DbCheckFailedException - if not all objectids found in table
	 */
	private void checkTheirCount(String queryFormat, Collection<Long> ids) throws DbCheckProblemException, DbCheckFailedException {
		int count;
		try {
			// Any failure, including a connection or SQL error, becomes DbCheckProblemException,
			// so callers can tell "could not check" apart from "check failed".
			count = checkTheyExist(String.format(queryFormat, SumUtils.commaString(ids)));
		} catch (Exception e) {
			throw new DbCheckProblemException(e);
		}

		// The row count is compared with the collection size, so duplicate IDs in a collection
		// make the count fall short and fail the check even when every object exists. For example,
		// IDs 5, 5, 7 give 2 rows against a size of 3.
		if (count != ids.size())
			throw new DbCheckFailedException();
	}

	/**
	 * Base class for all exceptions thrown by data
	 * import requests data verifier class.
	 *
	 */
	public static class DbCheckException extends Exception {
		private static final long serialVersionUID = 1L;
		public DbCheckException() { }
		public DbCheckException(String message, Throwable cause) { super(message, cause); }
		public DbCheckException(String message) { super(message); }
		public DbCheckException(Throwable cause) { super(cause); }
	}

	/**
	 * DB replication is late or in bogus state exception.
	 */
	public static class DbCheckReplicationException extends DbCheckException {
		private static final long serialVersionUID = 1L;
		public DbCheckReplicationException() { }
		public DbCheckReplicationException(String message, Throwable cause) { super(message, cause); }
		public DbCheckReplicationException(String message) { super(message); }
		public DbCheckReplicationException(Throwable cause) { super(cause); }
	}

	/**
	 * Database checking process can't be executed exception. 
	 */
	public static class DbCheckProblemException extends DbCheckException {
		private static final long serialVersionUID = 1L;
		public DbCheckProblemException() { }
		public DbCheckProblemException(String message, Throwable cause) { super(message, cause); }
		public DbCheckProblemException(String message) { super(message); }
		public DbCheckProblemException(Throwable cause) { super(cause); }
	}

	/**
	 * Database checking process executed with fail result exception.
	 */
	public static class DbCheckFailedException extends DbCheckException {
		private static final long serialVersionUID = 1L;
		public DbCheckFailedException() { }
		public DbCheckFailedException(String message, Throwable cause) { super(message, cause); }
		public DbCheckFailedException(String message) { super(message); }
		public DbCheckFailedException(Throwable cause) { super(cause); }
	}
}
