/*
 * Tracks one tenant's cleanup run and coordinates it across hosts through one row per domain in
 * domain_cleanup_state in the main database. A host calls loadOrCreateCleanupState and passes that
 * snapshot to lock, which claims the row only if nobody changed it meanwhile, then calls
 * updateHeartbeat while working and unlock at the end; a RUNNING row with a fresh heartbeat counts
 * as taken. Between batches, throttle waits on the replication delay of the tenant's database and
 * reports cancellation, which also turns on once the schedule disallows the current time.
 * setSettings must be called before the methods that dereference settings.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.interfaces.DataRetentionType;
import com.syratec.time.SystemTime;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

import org.jboss.logging.Logger;

public class TenantCleanupState {
	private Long domainId;
	private DomainCleanupSettings settings;

	/**
	 * Volatile so a flag set on one thread is seen by the thread running the cleanup loop.
	 */
	private volatile boolean running;
	private volatile boolean cancelRequested;

	// Reference to cleanup service 
	private final DBConnectionProvider cleanupMonitor;

	public static final Logger log =
			Logger.getLogger(TenantCleanupState.class);

	private boolean semaphoreLocked;
	private boolean forceRunNow;

	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;

	/**
	 * A RUNNING row whose heartbeat is older than this counts as abandoned, so another host may
	 * take over.
	 */
	public static final long MAX_LOCK_INTERVAL_MILLIS = 4 * 60 * 60 * 1000L; // 4 hours

	public static final long THROTTLING_REPLICATION_CHECK_INTERVAL = 3000;
	public static final long THROTTLING_SLEEP_MILLIS = 100;
	public static final long THROTTLING_NO_REPLICATION_DELAY_SLEEP_MILLIS = 500;
	public static final long THROTTLING_NO_ACTIVE_REPLICATION_SLEEP_MILLIS = 5000;
	public static final long THROTTLING_REPLICATION_CHECK_ERROR_SLEEP_MILLIS = 5000;

	/**
	 * Scales down the real sleep in throttlingDelay while the counted delay stays the same; it
	 * must not be 0.
	 */
	private static int throttlingDelayDivider = 1;

	static class CleanupState {
		private int state;
		private Long heartBeatTimestamp;
		private Long lastCleanupTimestamp;

		public CleanupState() {
			state = 0;
		}

		public CleanupState(int state, Long heartBeatTimestamp, Long lastCleanupTimestamp) {
			this.state = state;
			this.heartBeatTimestamp = heartBeatTimestamp;
			this.lastCleanupTimestamp = lastCleanupTimestamp;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public Long getHeartBeatTimestamp() {
			return heartBeatTimestamp;
		}

		public void setHeartBeatTimestamp(Long heartBeatTimestamp) {
			this.heartBeatTimestamp = heartBeatTimestamp;
		}

		public Long getLastCleanupTimestamp() {
			return lastCleanupTimestamp;
		}

		public void setLastCleanupTimestamp(Long lastCleanupTimestamp) {
			this.lastCleanupTimestamp = lastCleanupTimestamp;
		}

		public boolean isLocked() {
			// An IDLE state or a null heartbeat is never locked. Example: with a heartbeat at time
			// T, the row is locked at T+3h but stale at T+5h, so isLocked returns false.
			if (state == STATE_IDLE || heartBeatTimestamp == null)
				return false;
			long currentTime = SystemTime.asMillis();
			return heartBeatTimestamp >= currentTime - MAX_LOCK_INTERVAL_MILLIS;
		}

		@Override
		public int hashCode() {
			return Objects.hash(heartBeatTimestamp, lastCleanupTimestamp, state);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CleanupState other = (CleanupState) obj;
			return Objects.equals(heartBeatTimestamp, other.heartBeatTimestamp)
					&& Objects.equals(lastCleanupTimestamp, other.lastCleanupTimestamp)
					&& state == other.state;
		}

		@Override
		public String toString() {
			return "CleanupState [state=" + state + ", heartBeatTimestamp=" + heartBeatTimestamp +
					", lastCleanupTimestamp=" + lastCleanupTimestamp + "]";
		}
	}

	public static final String CREATE_TABLE_SQL =
			"CREATE TABLE IF NOT EXISTS domain_cleanup_state ("
					+ "\n    domain_fk bigint NOT NULL PRIMARY KEY,"
					+ "\n    state int NOT NULL,"
					+ "\n    host_fk bigint NULL,"
					+ "\n    heartbeat_time bigint NULL,"
					+ "\n    last_cleanup_time bigint NULL"
					+ "\n)\n";

	/**
	 * @param domainId
	 * @param cleanupMonitor provider of DB connections and replication delay
	 */
	public TenantCleanupState(long domainId, DataCleanupMonitor cleanupMonitor) {
		this.domainId = domainId;
		this.cleanupMonitor = cleanupMonitor;
	}

	public DomainCleanupSettings getSettings() {
		return settings;
	}

	public void setSettings(DomainCleanupSettings settings) {
		this.settings = settings;
	}

	public Connection getConnection() throws SQLException {
		return cleanupMonitor.getConnection(settings.getDBInfo(), false);
	}

	public Connection getMainDBConnection() throws SQLException {
		return cleanupMonitor.getConnection(null, false);
	}

	public Long getDomainId() {
		return domainId;
	}


	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isCancelRequested() {
		if (!cancelRequested) {
			// Once set here the flag stays true until setCancelRequested(false); forceRunNow skips
			// the schedule check entirely.
			if (!forceRunNow && !settings.isCleanupEnabledForTime(SystemTime.asMillis())) {
				log.info("Cleanup is disabled for current time: setting cancelRequested flag");
				cancelRequested = true;
			}
		}
		return cancelRequested;
	}

	public void setCancelRequested(boolean cancelRequested) {
		this.cancelRequested = cancelRequested;
	}

	/**
	 * Lock is distributed semaphore, locked only once globally per tenant.
	 * Meaning it is used by host who takes cleanup responsibility. During cleanup semaphore is re-locked to inform
	 * other hosts that cleanup is still active.
	 * 
	 * @see TenantCleanupState#running
	 * @see TenantCleanupState#isRunning() 
	 */
	boolean isSemaphoreLocked() {
		return semaphoreLocked;
	}

	void setSemaphoreLocked(boolean semaphoreLocked) {
		this.semaphoreLocked = semaphoreLocked;
	}

	public String getInsertStateLineSQL() {
		// INSERT IGNORE lets several hosts create the row at once without an error on the
		// domain_fk primary key; the new row starts IDLE with no timestamps.
		return "INSERT IGNORE INTO domain_cleanup_state (domain_fk, state) VALUES (" + domainId + ", 0)";
	}

	public String getReadStateSQL(boolean forUpdate) {
		String lockSQL = forUpdate ? " FOR UPDATE" : "";
		return "SELECT state, heartbeat_time, last_cleanup_time FROM domain_cleanup_state" +
				" WHERE domain_fk=" + domainId + lockSQL;
	}

	public String getUpdateStateSQL(CleanupState state) {
		// Null timestamps concatenate as the text null, which writes SQL NULL; for example, unlock
		// yields heartbeat_time=null.
		return "UPDATE domain_cleanup_state" +
				" SET state=" + state.state +
				", heartbeat_time=" + state.heartBeatTimestamp +
				", last_cleanup_time=" + state.lastCleanupTimestamp +
				" WHERE domain_fk=" + domainId;

	}

	public CleanupState loadDomainCleanupState(Connection conn, boolean forUpdate) throws SQLException {
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(getReadStateSQL(forUpdate))) {
			if (rs.next()) {
				int stateValue = rs.getInt(1);
				// getLong returns 0 for SQL NULL, so wasNull is checked to keep NULL distinct from
				// a real zero timestamp.
				Long heartbeat = rs.getLong(2);
				if (rs.wasNull()) {
					heartbeat = null;
				}
				Long lastCleanup = rs.getLong(3);
				if (rs.wasNull()) {
					lastCleanup = null;
				}
				return new CleanupState(stateValue, heartbeat, lastCleanup);
			}
			// A missing row for the domain gives null rather than an empty state.
			return null;
		}
	}

	/**
	 * @return state that preferably must be saved back to DB with the call to {@link #lock(CleanupState)}
	 */
	public CleanupState loadOrCreateCleanupState() throws SQLException {
		CleanupState state = loadDomainCleanupState();
		// First time domain is being cleaned up
		if (state == null) {
			try (Connection conn = getMainDBConnection(); Statement stmt = conn.createStatement()) {
				stmt.executeUpdate(getInsertStateLineSQL());
			}
			// Re-reading after the insert picks up the row whether this host inserted it or
			// another host inserted it first.
			state = loadDomainCleanupState();
		}
		if (state == null) {
			throw new SQLException("Cannot get cleanup state row for domain");
		}
		return state;
	}

	public CleanupState loadDomainCleanupState() throws SQLException {
		try (Connection conn = getMainDBConnection()) {
			return loadDomainCleanupState(conn, false);
		}
	}

	/**
	 * @param previousState - state that must be loaded from database. If it is the same state is updated to lock domain
	 */
	public boolean lock(CleanupState previousState) throws SQLException {
		try (Connection conn = getMainDBConnection()) {
			boolean oldAutocommit = conn.getAutoCommit();
			// Autocommit is off so the FOR UPDATE row lock holds until commit or rollback, making
			// concurrent lock attempts from other hosts wait and then see the changed row.
			conn.setAutoCommit(false);
			try {
				CleanupState newState = loadDomainCleanupState(conn, true);
				if (newState == null) {
					// Record should have been inserted at first loadOrCreateCleanupState() call
					throw new SQLException("No cleanup state row found for domain " + domainId);
				}

				// Compares state, heartbeat and last cleanup time, so any write by another host
				// since the snapshot was read, even a heartbeat, makes this attempt fail.
				if (!newState.equals(previousState)) {
					log.debug("State in DB changed by other host - ignoring update");
					conn.rollback();
					return false;
				}

				Long currentTime = SystemTime.asMillis();
				// Both timestamps are set to now, so the row reads as freshly heart-beaten and
				// isLocked holds for MAX_LOCK_INTERVAL_MILLIS.
				CleanupState lockedState = new CleanupState(STATE_RUNNING, currentTime, currentTime);
				updateState(conn, lockedState);
				conn.commit();
				return true;
			} catch (SQLException sqlError) {
				conn.rollback();
				throw sqlError;
			} catch (RuntimeException runtimeError) {
				conn.rollback();
				throw new SQLException("Exception while trying to lock tenant for cleanup", runtimeError);
			} finally {
				// Restores the caller's autocommit mode before try-with-resources closes the
				// connection.
				conn.setAutoCommit(oldAutocommit);
			}
		}
	}

	private static void executeUpdate(Connection conn, String sql) throws SQLException {
		log.debug("Going to execute query " + sql);
		try (Statement stmt = conn.createStatement()) {
			stmt.executeUpdate(sql);
		}
	}

	private void updateState(Connection conn, CleanupState state) throws SQLException {
		executeUpdate(conn, getUpdateStateSQL(state));
	}

	private void updateState(CleanupState state) throws SQLException {
		try (Connection conn = getMainDBConnection()) {
			updateState(conn, state);
		}
	}

	/** Unlock domain so that other host can pick up cleanup */
	public void unlock() throws SQLException {
		Long currentTime = SystemTime.asMillis();
		// A null heartbeat makes isLocked false at once, so other hosts need not wait for the
		// four-hour expiry.
		updateState(new CleanupState(STATE_IDLE, null, currentTime));
	}

	public void updateHeartbeat() throws SQLException {
		Long currentTime = SystemTime.asMillis();
		// Writes without reading the row first, and also advances last_cleanup_time.
		updateState(new CleanupState(STATE_RUNNING, currentTime, currentTime));
	}

	public void setForceRunNow(boolean forceRunNow) {
		this.forceRunNow = forceRunNow;
	}

	static void setThrottlingDelayDivider(int divider) {
		TenantCleanupState.throttlingDelayDivider = divider;
	}

	private void throttlingDelay(long millis) {
		if (millis >= 1000) {
			log.debug("Domain " + domainId + " cleanup: sleeping for " + millis + " millis");
		}

		long totalDelay = 0;
		// Each pass counts a full THROTTLING_SLEEP_MILLIS even when the divider shortens the real
		// sleep; for example, 3000 ms takes 30 passes, which with divider 10 sleep 10 ms each.
		// Cancellation is checked before every pass, so a cancel ends the wait within about one
		// step.
		while (totalDelay < millis) {
			try {
				if (isCancelRequested()) {
					// Not need to waste our host resources
					return;
				}
				Thread.sleep(THROTTLING_SLEEP_MILLIS / throttlingDelayDivider);
				totalDelay += THROTTLING_SLEEP_MILLIS;
			} catch (InterruptedException e) {
				log.debug(e);
				// Re-sets the interrupt flag so callers can still see the interruption after this
				// early return.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/***
	 * Check that replication lag in dependent DB is within limit. Sleep until replication lag is less than limit set.
	 * @return true if cleanup was cancelled so throttle can be forced to exit
	 */
	public boolean throttle() {
		// Only a lag above the threshold loops again, rechecking every
		// THROTTLING_REPLICATION_CHECK_INTERVAL; stopped replication (-1) and check errors (-2)
		// each wait once and then let the batch proceed.
		while (!isCancelRequested()) {
			int replicationDelay = getReplicationDelay();
			if (replicationDelay == -1) {
				log.warn("Replication is not running: sleeping for " + THROTTLING_NO_ACTIVE_REPLICATION_SLEEP_MILLIS);
				throttlingDelay(THROTTLING_NO_ACTIVE_REPLICATION_SLEEP_MILLIS);
				break;
			}
			if (replicationDelay == -2) {
				log.warn("Replication check error: sleeping for " + THROTTLING_REPLICATION_CHECK_ERROR_SLEEP_MILLIS);
				throttlingDelay(THROTTLING_REPLICATION_CHECK_ERROR_SLEEP_MILLIS);
				break;
			} else if (replicationDelay <= DataCleanupService.DATA_CLEANUP_SERVICE_THROTTLING_MIN_REPLICATION_DELAY) {
				// No throttling required - process next batch
				throttlingDelay(THROTTLING_NO_REPLICATION_DELAY_SLEEP_MILLIS);
				break;
			} else {
				throttlingDelay(THROTTLING_REPLICATION_CHECK_INTERVAL);
			}
		}
		// Re-read after waiting so a cancel that arrived during the sleep is reported.
		return isCancelRequested();
	}

	public int getReplicationDelay() {
		try {
			return cleanupMonitor.getReplicationDelay(settings.getDBInfo());
		} catch (SQLException e) {
			log.error("Cannot get replication delay for " + settings.getDBInfo(), e);
		}
		// A failed lookup returns 0 rather than -2, so throttle compares 0 with the threshold
		// instead of taking the error branch.
		return 0; // Let it pass quietly
	}

	public int getRetentionDays(DataRetentionType type) {
		DataRetentionTypeSettingValue setting = settings.getPeriodSettingsForType(type);
		if (setting == null) {
			// With no setting stored for the type, the type's own default day count applies.
			return type.getDefaultValueDays();
		}
		return setting.getRetentionPeriodDays();
	}

	public long getMinTsToKeep(DataRetentionType type) {
		// Retention days are negated, so 30 days passes -30 to startOfDay.
		return DomainCleanupSettings.startOfDay(-getRetentionDays(type));
	}

	@Override
	public int hashCode() {
		return Objects.hash(domainId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TenantCleanupState other = (TenantCleanupState) obj;
		// Equality and hash depend only on domainId, so states for the same domain with different
		// settings are equal.
		return domainId.equals(other.domainId);
	}

	@Override
	public String toString() {
		return "TenantCleanupState [domainId=" + domainId + " settings=" + settings + "]";
	}
}
