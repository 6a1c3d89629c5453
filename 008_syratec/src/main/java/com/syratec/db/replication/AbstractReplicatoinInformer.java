/*
 * Base for replication informers backed by one DataSource. Each public method borrows a
 * connection, calls an abstract hook, and closes the connection. The hook's result is then mapped
 * to an outcome: null means replication has stopped, -1 means the wait timed out, and any
 * SQLException is wrapped in ReplicationException.
 */
package com.syratec.db.replication;

import com.syratec.inf.SqlUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public abstract class AbstractReplicatoinInformer implements ReplicationInformer {
	protected final static String CHANNEL_NAME = "Channel_Name";
	private final DataSource dataSource;
	
	public AbstractReplicatoinInformer(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	protected abstract Long waitForReplication(Connection con, String masterLogFile, long masterLogPos, int timeout) throws SQLException;
	
	/**
	 * S0022 is the SQL state for an unknown column, so an absent column becomes -1 instead of an
	 * error; any other failure is rethrown.
	 */
	protected int findColumn(ResultSet rs, String columnLabel) throws SQLException {
		try {
			return rs.findColumn(columnLabel);
		} catch (SQLException e) {
			//it means that we don't have such a column. this is OK.
			if ("S0022".equals(e.getSQLState())) {
				return -1;			
			} else {
				throw e;
			}
		}
	}
	
	/**
	 * JDBC getLong gives 0 for SQL NULL, so wasNull is checked to tell a real 0 from NULL.
	 */
	protected Long getNullableLong(ResultSet rs, int columnindex) throws SQLException {
		long value = rs.getLong(columnindex);
		if (rs.wasNull()) {
			return null;
		} else {
			return value;
		}
	}
	
	protected Long getNullableLong(ResultSet rs, String columnName) throws SQLException {
		long value = rs.getLong(columnName);
		if (rs.wasNull()) {
			return null;
		} else {
			return value;
		}
	}
	
	protected abstract Long getReplicationDelay(Statement st) throws SQLException;
	
	/**
	 * Returns null either when the result set has no row or when the first column is NULL; the
	 * public waitForReplication reports both cases as a stopped replication.
	 */
	protected static Long extractWaitResult(ResultSet rs) throws SQLException {
		Long waitResult = null;
		if(rs.next()) {
			waitResult = rs.getLong(1);
			if(rs.wasNull()) {
				waitResult = null;
			}
		}
		return waitResult;
	}

	@Override
	public void waitForReplication(String masterLogFile, long masterLogPos, int timeout) throws ReplicationException {
		try {
			Connection con = null;
			Long waitResult = null;

			try {
				con = dataSource.getConnection();
				waitResult = waitForReplication(con, masterLogFile, masterLogPos, timeout);
			} finally {
				// The connection is released before the result is examined, so the exceptions
				// below are thrown after it is closed.
				SqlUtil.close(con);
			}

			if (waitResult == null) {
				throw new ReplicationStoppedException();
			} else if (waitResult == -1) {
				throw new ReplicationTimeoutException();
			}
		} catch (SQLException e) {
			throw new ReplicationException(e);
		}
	}

	@Override
	public long getReplicationDelay() throws ReplicationException {
		try {
			Connection con = null;
			Statement st = null;

			try {
				con = dataSource.getConnection();
				st = con.createStatement();
				
				Long replicationDelay = getReplicationDelay(st);
				if (replicationDelay == null) {
					throw new ReplicationStoppedException();
				} else {
					return replicationDelay;
				}
			} finally {
				SqlUtil.close(st);
				SqlUtil.close(con);
			}
		} catch (SQLException e) {
			throw new ReplicationException(e);
		}
	}
	
}
