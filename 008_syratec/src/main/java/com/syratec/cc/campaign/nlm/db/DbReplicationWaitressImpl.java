/*
 * Blocks until the database behind a DbConnectionProvider has replicated up to a recorded binary
 * log file and position, then returns that connection. It returns null when replication is
 * stopped, when the deadline passes, when the thread is interrupted, or when anything is thrown.
 * The public waitForReplication loop takes a new connection for each attempt and hands it to the
 * package-private overload. That overload runs MySQL's master_pos_wait with a server-side wait of
 * at most three seconds and maps the answer to an AwaitResult. Between delayed attempts the loop
 * sleeps for the time left before replTime plus waitTimeout, capped at ten seconds per step.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.inf.SqlUtil;
import com.syratec.util.interfaces.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Actual implementation that waits for replication with regards to last
 * replication statement.
 */
class DbReplicationWaitressImpl implements DbReplicationWaitress {

		private final Logger log;
		private final CurrentTimeProvider currTime;
		/**
		 * Binary log file name and position that the replica must reach; they are passed as the
		 * first two master_pos_wait arguments.
		 */
		private final String replFileName;
		private final long replPos;
		/**
		 * replTime plus waitTimeout is the deadline in currTime's milliseconds; a negative
		 * waitTimeout skips the replication check entirely.
		 */
		private final long replTime;
		private final long waitTimeout;
		/**
		 * Longest single sleep between delayed attempts, so the deadline is rechecked at least
		 * every ten seconds.
		 */
		private static final long STEP_WAIT_TIME_MS = 10000L;
		private static final int REPLICATION_POS_WAIT_TIME_SECS = 3;
		private final String sql;
		private final int posWaitTimeoutSecs;

		DbReplicationWaitressImpl(Logger log, String replFileName, long replPos, long replTime, long waitTimeout) {
				this(log, System::currentTimeMillis, replFileName, replPos, replTime, waitTimeout);
		}

		DbReplicationWaitressImpl(Logger log, CurrentTimeProvider currTime, String replFileName, long replPos, long replTime, long waitTimeout) {
				this.log = log;
				this.currTime = currTime;
				this.replFileName = replFileName;
				this.replPos = replPos;
				this.replTime = replTime;
				this.waitTimeout = waitTimeout;
				// Server-side wait per query is waitTimeout clamped to 0..3, e.g. 60000 gives 3, 2
				// gives 2, and -5 gives 0.
				posWaitTimeoutSecs = (int)Math.max(0L, Math.min(REPLICATION_POS_WAIT_TIME_SECS, waitTimeout));
				sql = "select master_pos_wait( ?, ?, ? )";
		}

		/**
		 * The caller owns the returned connection; null means replication was not confirmed.
		 */
		@Override
		public DbConnectionProvider.ExtConnection waitForReplication(DbConnectionProvider provider) {
				Connection conn = null;
				try {
						for (; ; ) {
								DbConnectionProvider.ExtConnection extConn = provider.getExtConnection();
								final Connection conn2 = conn = extConn.getConnection();
								if (waitTimeout < 0) {
										logResult(conn2, "Replication is not checked due to waitTimeout is less than 0 : ");
										// Clearing conn keeps the finally block from closing the
										// connection being returned.
										conn = null;

										return extConn;
								}
								AwaitResult waitResult = waitForReplication(conn2);
								if (AwaitResult.REACHED.equals(waitResult)) {
										logResult(conn2, "Replication is completed : ");
										conn = null;

										return extConn;
								}
								// STOPPED ends waiting at once, and the loop exit then returns
								// null.
								if (!AwaitResult.DELAYED.equals(waitResult)) {
										logResult(conn2, "Stop await of replication:");
										SqlUtil.close(conn2);
										conn = null;
										break;
								}
								logResult(conn2, "Replication is delayed : ");
								SqlUtil.close(conn2);
								conn = null;
								// Sleeps at most the remaining time, then recomputes it; e.g. with
								// 4000 ms left it sleeps 4000 ms, gets 0, and the loop ends.
								long waitTime = waitTime();
								if (waitTime > 0) {
										Thread.sleep(waitTime);
										waitTime = waitTime();
								}
								if (waitTime <= 0) {
										break;
								}
						}
						logResult(conn, "Time was expired:");
						return null;
				} catch (InterruptedException e) {
						log.debug("DbRepWaitress: Interrupted: ", e.toString());
						return null;
				} catch (Throwable th) {
						log.error("DbRepWaitress: Unexpected exception:", th);
						return null;
				} finally {
						SqlUtil.close(conn);
				}
		}

		@SuppressWarnings("WeakerAccess")
		enum AwaitResult {

				DELAYED,
				STOPPED,
				REACHED
		}

		/**
		 * Runs master_pos_wait once and maps the result: NULL gives STOPPED, -1 (the timeout
		 * result) or any other negative value gives DELAYED, and zero or more gives REACHED. SQL
		 * errors propagate to the caller.
		 */
		@SuppressWarnings("WeakerAccess")
		AwaitResult waitForReplication(Connection conn) throws SQLException {
				Long waitResult = null;
				ResultSet rs = null;
				PreparedStatement stmt = null;
				try {
						stmt = conn.prepareStatement(sql);
						stmt.setString(1, replFileName);
						stmt.setLong(2, replPos);
						stmt.setInt(3, posWaitTimeoutSecs);
						rs = stmt.executeQuery();
						if (rs.next()) {
								waitResult = rs.getLong(1);
								// getLong returns 0 for SQL NULL, so wasNull is needed to tell "no
								// replication" apart from "reached".
								if (rs.wasNull()) {
										waitResult = null;
								}
						}
				} finally {
						SqlUtil.close(rs);
						SqlUtil.close(stmt);
				}
				if (waitResult == null) {
						logResult(conn, "No replication is configured:");
						return AwaitResult.STOPPED;
				}
				if (waitResult == -1L) {
						logResult(conn, "Replication timeout of " + posWaitTimeoutSecs + "(sec) exceeded:");
						return AwaitResult.DELAYED;
				}
				if (waitResult >= 0L) {
						return AwaitResult.REACHED;
				}

				logResult(conn, "Undocumented waitResult=" + waitResult + " received:");
				return AwaitResult.DELAYED;
		}

		/**
		 * Remaining time before the deadline, clamped to 0..10000 ms; e.g. replTime 1000,
		 * waitTimeout 30000 and now 5000 give 26000, which is capped to 10000.
		 */
		private long waitTime() {
				long waitTime = replTime + waitTimeout - currTime.currentTimeMillis();
				return Math.max(0L, Math.min(waitTime, STEP_WAIT_TIME_MS));
		}

		/**
		 * The URL lookup runs only when debug logging is on, which avoids a metadata call
		 * otherwise.
		 */
		private void logResult(Connection conn, String msg) {
				if (log.isDebugEnabled()) {
						String dbUrl = getDbUrl(conn);

						log.debug("DbRepWaitress: ", msg, this, ", dbUrl=", dbUrl);
				}
		}

		private String getDbUrl(Connection conn) {
				String dbUrl;
				try {
						// A null connection, as after the loop exits, is logged with an empty URL.
						dbUrl = (conn == null) ? "" : conn.getMetaData().getURL();
				} catch (SQLException e) {
						dbUrl = "";
						log.debug("DbRepWaitress: Can not read dbUrl:", e.getMessage());
				}
				return dbUrl;
		}

		@Override
		public String toString() {
				return "DbReplicationWaitressImpl{" + "replFileName='" + replFileName + '\'' + ", replPos=" + replPos + ", replTime=" + replTime + ", waitTimeout=" + waitTimeout + '}';
		}
		
}
