/*
 * Stores audit events for one customer domain in SQL tables and tracks, per agent, which record of
 * each event type is still open (has no end timestamp). Callers pass events to add, which queues
 * them on a single-thread executor. Category 2 events other than the pass-through types go to
 * AgentStateTracker, which closes earlier open records and writes new ones through saveState,
 * closeState and saveList; all other events are written directly by saveGenericEvent. Each saved
 * event gets a row in the main table and a matching row in the event table that points back to the
 * same id. On construction the executor first reloads open records from the database, and close
 * queues a final forced close of open records before shutting the executor down.
 */
package com.syratec.inf.cdr.audit;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.DBInfo;
import com.syratec.inf.MetaTableImpl;
import com.syratec.inf.interfaces.AgentActiveSkillsChangedEventValue;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.AgentLoginEventValue;
import com.syratec.inf.interfaces.AgentLogoutEventValue;
import com.syratec.inf.interfaces.AuditException;
import com.syratec.inf.interfaces.AuditTable;
import com.syratec.inf.interfaces.DBInfoConnectionFactory;
import com.syratec.inf.interfaces.EventValue;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.interfaces.UserEventValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class AuditTableImpl extends MetaTableImpl implements AuditTable, RecordIdGen {
	private static final Logger log = Logger.getLogger(AuditTableImpl.class);

	/**
	 * Sizes each agent's per-type slot array; events and loaded records with a larger type are
	 * ignored by the tracker.
	 */
	public static final int MAX_EVENT_TYPE_ID = Collections.max(UserEventValue.values());
	public static final String AUDIT_LIST_CATEGORY = "audit_list";
	public static final String AUDIT_EVENT = "audit_event";
	public static final String AUDIT_SCC = "audit_scc";

	protected boolean readOnly = false;
	protected long domainId = 0;
	final CustomerInfo info;
	final IdGen idFactory;
	/**
	 * Static and shared by every instance; when set it replaces MetaTableImpl.getConnection for
	 * all connections opened here.
	 */
	static DBInfoConnectionFactory connectionFactory;
	protected ExecutorService executor;
	/**
	 * Volatile because add reads it without the lock that close takes when setting it.
	 */
	protected volatile boolean closed;
	protected final String listTableName;
	protected final String eventTableName;
	protected final String sccTableName;


	/**
	 * Used only from tasks on the executor's single thread, which is why its HashMap and arrays
	 * need no locking.
	 */
	AgentStateTracker stateTracker;

	public AuditTableImpl(String name, String category, CustomerInfo info, boolean readOnly) throws Exception {
		super(info.getDBInfo());
		log.info("Creating AuditTableImpl...");
		this.info = info;
		this.idFactory = info.getIdFactory();
		this.domainId = info.getDomainId();
		if (name == null) {
			throw new IllegalArgumentException("Name cannot be null");
		}
		this.readOnly = readOnly;
		// Opens and closes one connection so that a bad database configuration fails construction
		// instead of failing later in background tasks.
		try (Connection conn = getConn()) {
			log.debug("Connection test passed.");
		} catch (SQLException e) {
			throw new AuditException("AuditTableImpl connection check failed", e);
		}
		// The four table names all come from the same name and partition id and differ only in
		// category, matching the names built by create and remove.
		this.tableName = getTableName(name, category, info.getPartitionId());
		this.listTableName = getTableName(name, AUDIT_LIST_CATEGORY, info.getPartitionId());
		this.eventTableName = getTableName(name, AUDIT_EVENT, info.getPartitionId());
		this.sccTableName = getTableName(name, AUDIT_SCC, info.getPartitionId());
		stateTracker = new AgentStateTracker();
		// A single thread runs every task in submission order, so the load queued next finishes
		// before any event queued by add is processed.
		executor = Executors.newSingleThreadExecutor();
		executor.execute(() ->stateTracker.load());
		log.info("AuditTableImpl creation done. Loading of agent states from DB will be performed in background...");
	}

	public void close() {
		// The flag check and set are under the lock so only the first caller runs the shutdown
		// below; later calls just log and return.
		synchronized (this) {
			if(closed){
				log.warn("AuditTable is already closed");
				return;
			}
			log.info("Closing AuditTable for domain " + domainId);
			closed = true;
		}
		try {
			// Queued behind any pending events so those are processed first, then every agent with
			// an open type 1 record gets its records closed at the shutdown time.
			executor.execute(() -> stateTracker.forceLogout(System.currentTimeMillis()));
			executor.shutdown();
			// Waits at most 60 seconds for queued work; shutdownNow afterwards interrupts whatever
			// is still running.
			executor.awaitTermination(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.warn("Audit table termination is interrupted", e);
			Thread.currentThread().interrupt();
		}
		executor.shutdownNow();
		log.info("Finished shutdown of AuditTable for domain " + domainId);
	}

	protected Connection getConn() throws Exception {
		return getConn(dbInfo);
	}

	protected static Connection getConn(DBInfo dbInfo) throws Exception {
		if (connectionFactory != null) {
			return connectionFactory.getConnection(dbInfo);
		} else {
			return MetaTableImpl.getConnection(dbInfo);
		}
	}

	/**
	 * The id column has no auto-increment: ids come from getNextId so the event table can
	 * reference them.
	 */
	public static String getCreateAuditTableSQL(String tableName) {
		return "CREATE TABLE IF NOT EXISTS " + tableName + " (\n" +
				"id BIGINT NOT NULL PRIMARY KEY, \n" +
				"ts BIGINT NOT NULL, \n" +
				"event_category INT NOT NULL, \n" +
				"event_type INT NOT NULL, \n" +
				"object_id BIGINT NOT NULL, \n" +
				"object2_id BIGINT NOT NULL, \n" +
				"object3_id BIGINT, \n" +
				"end_ts BIGINT NULL, \n" +
				"INDEX ts_idx (ts), \n" +
				"INDEX end_ts_index (end_ts), \n" +
				"INDEX `event_category_event_type_index` (`event_category`, `event_type`), \n" +
				"INDEX `object_index` (`object_id`), \n" +
				"INDEX `event_category_object_event_type_ts_index` (`event_category`, `object_id`, `event_type`, `ts`), \n" +
				"INDEX `event_category_object2_event_type_index` (`event_category`, `object2_id`, `event_type`), \n" +
				"INDEX `event_category_object3_event_type_index` (`event_category`, `object3_id`, `event_type`) \n" +
				")";
	}

	public static String getCreateAuditListTableSQL(String listTableName) {
		return "CREATE TABLE IF NOT EXISTS " + listTableName + "( \n" +
				"list_id BIGINT NOT NULL, \n" +
				"list_type INT NOT NULL, \n" +
				"object_id BIGINT NOT NULL, \n" +
				"PRIMARY KEY (list_id, list_type, object_id)\n" +
				")";
	}

	/**
	 * Here id is auto-increment; the link to the main table is vcc_audit_fk, which holds the main
	 * table's id.
	 */
	public static String getCreateAuditEventTableSQL(String eventTableName) {
		return "CREATE TABLE IF NOT EXISTS " + eventTableName + " (\n" +
				"id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, \n" +
				"vcc_audit_fk BIGINT, \n" +
				"ts BIGINT NOT NULL, \n" +
				"event_type INT NOT NULL, \n" +
				"user_fk BIGINT NOT NULL, \n" +
				"end_ts BIGINT NULL, \n" +
				"INDEX ts_idx (ts), \n" +
				"INDEX end_ts_index (end_ts), \n" +
				"INDEX event_type_index (event_type), \n" +
				"INDEX user_index (user_fk), \n" +
				"INDEX vcc_audit_index (vcc_audit_fk), \n" +
				"INDEX user_event_type_ts_index (user_fk, event_type, ts))";
	}

	/**
	 * Holds at most one row per event-table id.
	 */
	public static String getCreateAuditSccTableSQL(String sccTableName) {
		return "CREATE TABLE IF NOT EXISTS " + sccTableName + " (\n" +
				"audit_event_fk BIGINT NOT NULL PRIMARY KEY, \n" +
				"active_interactions INT, \n" +
				"added_interactions INT, \n" +
				"removed_interactions INT)";
	}

	public static String getDropTableSQL(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	public static void create(String name, String category, Long id, DBInfo dbInfo) throws CreateException {
		try {
			String tableName = getTableName(name, category, id);
			String listTableName = getTableName(name, AUDIT_LIST_CATEGORY, id);
			String eventTableName = getTableName(name, AUDIT_EVENT, id);
			String sccTableName = getTableName(name, AUDIT_SCC, id);
			// Each statement uses its own connection, so a failure partway leaves the tables
			// created so far in place.
			executeQuery(getCreateAuditTableSQL(tableName), dbInfo);
			executeQuery(getCreateAuditEventTableSQL(eventTableName), dbInfo);
			executeQuery(getCreateAuditListTableSQL(listTableName), dbInfo);
			executeQuery(getCreateAuditSccTableSQL(sccTableName), dbInfo);
		} catch (AuditException e) {
			log.error("exception in create", e);
			throw new CreateException("Could not create audit table.");
		}
	}

	public static void remove(String name, String category, Long id, DBInfo dbInfo) throws RemoveException {
		try {
			String tableName = getTableName(name, category, id);
			String listTableName = getTableName(name, AUDIT_LIST_CATEGORY, id);
			String eventTableName = getTableName(name, AUDIT_EVENT, id);
			String sccTableName = getTableName(name, AUDIT_SCC, id);
			// Drops in the reverse of the creation order used by create.
			executeQuery(getDropTableSQL(sccTableName), dbInfo);
			executeQuery(getDropTableSQL(listTableName), dbInfo);
			executeQuery(getDropTableSQL(eventTableName), dbInfo);
			executeQuery(getDropTableSQL(tableName), dbInfo);
		} catch (AuditException e) {
			log.error("exception in remove", e);
			throw new RemoveException("Could not remove audit table.");
		}
	}

	@Override
	public long getNextId() {
		// These ids are used for both the main table's id and the event table's vcc_audit_fk.
		return idFactory.getIdFor(getTableName(), 0L);
	}

	/**
	 * In-memory copy of one main-table row for an agent; endTs null means the record is still
	 * open.
	 */
	static class AgentEventStateData {
		long id; // unique id of event, same as id of record in audit table
		long agentId;
		int eventType;
		long ts;
		long object2Id;
		long object3Id;
		Long endTs;

		AgentEventStateData(long id, long agentId, int eventType, long ts, long object2Id, long object3Id, Long endTs) {
			this.id = id;
			this.agentId = agentId;
			this.eventType = eventType;
			this.ts = ts;
			this.object2Id = object2Id;
			this.object3Id = object3Id;
			this.endTs = endTs;
		}

		boolean isUnfinished() {
			return endTs == null;
		}

		@Override
		public String toString() {
			return "AgentEventStateData [id=" + id + ", agentId=" + agentId + ", eventType=" + eventType + ", ts=" + ts
					+ ", object2Id=" + object2Id + ", object3Id=" + object3Id + ", endTs=" + endTs + "]";
		}
	}



	AgentEventStateData createAgentEventStateData(long id, long agentId, int eventType, long ts, long object2Id, long object3Id, Long endTs) {
		return new AgentEventStateData(id, agentId, eventType, ts, object2Id, object3Id, endTs);
	}

	String getUnfinishedEventsLoadSQL() {
		return getUnfinishedEventsLoadSQL("");
	}

	/**
	 * The filter is pasted between the WHERE clause and ORDER BY, so it must start with " AND" and
	 * end in whitespace. The ordering by agent, type and time lets later open records of one type
	 * replace earlier ones during loading.
	 */
	String getUnfinishedEventsLoadSQL(String filter) {
		return "SELECT " +
				"   pa1.id id, " +
				"   pa1.object_id, " +
				"   pa1.event_type, " +
				"   pa1.ts ts, " +
				"   pa1.object2_id, " +
				"   pa1.object3_id, " +
				"   pa1.end_ts \n" +
				"FROM " + tableName + " pa1 \n" +
				"WHERE pa1.end_ts IS NULL \n" +
				filter +
				"ORDER BY pa1.object_id, pa1.event_type, pa1.ts";
	}

	/**
	 * The reader is called once per row; any failure, including connection errors, is rethrown as
	 * SQLException carrying the query text.
	 */
	void executeReadSQL(String sql, RecordReader reader) throws SQLException {
		log.debug("Going to execute query on " + dbInfo + " : " + sql);
		try(Connection conn = getConn();
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql)){
			while (rs.next()) {
				reader.onRecord(rs);
			}
		} catch (SQLException e) {
			throw new SQLException("Exception while executing select query " + sql, e);
		} catch (Exception e) {
			throw new SQLException("Unexpected exception while executing select query " + sql, e);
		}
	}

	/**
	 * Updates the main row and its event-table mirror with the same end time. The in-memory endTs
	 * is set even when an update fails, so a closed record is never closed again and a second call
	 * does nothing.
	 */
	void closeState(AgentEventStateData state, long endTs) {
		if (state.endTs == null) {
			try {
				executeQuery("UPDATE " + tableName + " SET end_ts=" + endTs + " WHERE id=" + state.id, dbInfo);
				executeQuery("UPDATE " + eventTableName + " SET end_ts=" + endTs + " WHERE vcc_audit_fk=" + state.id, dbInfo);
			} catch (AuditException e) {
				log.error("Exception while trying to close state " + state, e);
			}
			state.endTs = endTs;
		}
	}

	void saveState(AgentEventStateData state) throws AuditException {
		// Zero id or timestamp mean "not yet assigned"; both are filled in here, and the object is
		// changed in place so the caller's stored copy keeps them.
		if(state.id == 0){
			state.id = getNextId();
		}
		if (state.ts == 0) {
			state.ts = System.currentTimeMillis();
		}
		try (Connection conn = getConn();
			 PreparedStatement stmt = conn.prepareStatement(
					 getEventInsertSQL(!state.isUnfinished()))) {
			if (log.isTraceEnabled()) {
				log.trace("adding event " + state + " to table " + tableName);
			}
			int i = 1;
			stmt.setLong(i++, state.id);
			stmt.setLong(i++, state.ts);
			// The category is always written as 2, since this path only saves records from the
			// agent state tracker.
			stmt.setInt(i++, 2);
			stmt.setInt(i++, state.eventType);
			stmt.setLong(i++, state.agentId);
			stmt.setLong(i++, state.object2Id);
			stmt.setLong(i++, state.object3Id);
			if (!state.isUnfinished()) {
				stmt.setLong(i++, state.endTs);
			}
			stmt.executeUpdate();
			try (PreparedStatement stmt1 = conn.prepareStatement(
					getEventInsertSQLEventTable(!state.isUnfinished()))){

				if (log.isTraceEnabled()) {
					log.trace("adding event " + state + " to table " + eventTableName);
				}
				i = 1;
				// The event-table row gets its own auto-increment id; state.id goes into
				// vcc_audit_fk.
				stmt1.setLong(i++, state.id);
				stmt1.setLong(i++, state.ts);
				stmt1.setInt(i++, state.eventType);
				stmt1.setLong(i++, state.agentId);
				if (!state.isUnfinished()) {
					stmt1.setLong(i++, state.endTs);
				}
				stmt1.executeUpdate();
			}

		} catch (SQLException e) {
			throw new AuditException("Exception while trying to save audit event " + state, e);
		} catch (Exception e) {
			throw new AuditException("Exception while trying to save audit event " + state, e);
		}
	}

	public static final int AUDIT_LIST_TYPE_SKILL = 1;

	long getNextListId() {
		return idFactory.getIdFor(listTableName);
	}

	/**
	 * Builds one multi-row insert. For skills [7, 9] with list id 42 it produces "INSERT INTO
	 * <list> (list_type, list_id, object_id) VALUES (1,42,7), (1,42,9)". A list id is taken even
	 * for an empty list, and then returned without any row written.
	 */
	long saveList(List<Long> skillList) throws AuditException{
		StringBuilder sql = new StringBuilder();
		long listId = getNextListId();
		for (Long skillId : skillList) {
			if (sql.length() == 0) {
				sql.append("INSERT INTO " + listTableName + " (list_type, list_id, object_id) VALUES ");
			} else {
				sql.append(", ");
			}
			sql.append("(");
			sql.append(AUDIT_LIST_TYPE_SKILL);
			sql.append(",");
			sql.append(listId);
			sql.append(",");
			sql.append(skillId);
			sql.append(")");
		}
		if (sql.length() > 0) {
			String query = sql.toString();
			executeQuery(query, dbInfo);
		}
		return listId;
	}


	List<AgentEventStateData> loadUnfinishedStates() throws SQLException {
		return loadUnfinishedStates("");
	}

	List<AgentEventStateData> loadUnfinishedStates(String filter) throws SQLException {
		List<AgentEventStateData> res = new ArrayList<>();
		executeReadSQL(getUnfinishedEventsLoadSQL(filter), rs -> {
			try {
				// getLong returns 0 for SQL NULL, so wasNull is needed to tell an open record from
				// an end time of 0.
				Long endTs = rs.getLong(7);
				if(rs.wasNull()){
					endTs = null;
				}
				res.add(createAgentEventStateData(
						rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getLong(4), rs.getLong(5), rs.getLong(6), endTs));
			} catch (SQLException e) {
				// A row that cannot be read is logged and skipped, and the rest of the result is
				// still loaded.
				log.error("Exception while reading audit record", e);
			}
		});
		return res;
	}

	static boolean isPassThroughEvent(int eventType) {
		// event types saved directly, bypassing agent state tracking
		switch (eventType) {
			case 5:
			case 25:
			case 26:
			case 27:
			case 28:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Holds, for one agent, the latest record of each event type, indexed directly by type id.
	 */
	class AgentState {
		private final long agentId;
		private final AgentEventStateData[] states = new AgentEventStateData[MAX_EVENT_TYPE_ID + 1]; // one slot per event type id

		AgentState(long agentId) {
			this.agentId = agentId;
		}

		Long getAgentId() {
			return agentId;
		}

		AgentEventStateData getStateData(int stateId) {
			if (stateId > MAX_EVENT_TYPE_ID || stateId < 0) {
				return null;
			}
			return states[stateId];
		}

		/**
		 * Rows arrive ordered by type and time, so an earlier open record of the same type is
		 * closed at its own start time (zero duration) before the newer one takes the slot.
		 */
		void loadedUnfinishedState(AgentEventStateData dbRecord) {
			if (dbRecord.eventType > MAX_EVENT_TYPE_ID) {
				log.debug("ignoring loaded db record: " + dbRecord);
				return;
			}
			AgentEventStateData state = states[dbRecord.eventType];
			if (state != null) {
				closeState(state, state.ts);
			}
			states[dbRecord.eventType] = dbRecord;
		}

		private long getMaxUnfinishedEventTimestamp() {
			long lastUnfinishedEventTimestamp = 0;
			for (AgentEventStateData state: states) {
				if (state != null && state.isUnfinished() && lastUnfinishedEventTimestamp < state.ts) {
					lastUnfinishedEventTimestamp = state.ts;
				}
			}
			return lastUnfinishedEventTimestamp;
		}

		/**
		 * The domain-wide latest open timestamp is used as the end time. Example: an agent with
		 * open type 1 and type 15 records and a domain maximum of 5000 gets both closed at 5000;
		 * an agent whose only record is type 2 keeps it open, but type 2 is closed too when any
		 * other type is present.
		 */
		void loadCompleted(long timeStamp, long lastUnfinishedEventTimestamp) {
			if (lastUnfinishedEventTimestamp != 0) {
				boolean hasUnfinishedOther = false;
				for (AgentEventStateData state : states) {
					if (state != null && state.eventType != 2) {
						hasUnfinishedOther = true;
					}
				}
				for (AgentEventStateData state : states) {
					if (state != null && (state.eventType != 2 || hasUnfinishedOther)) {
						log.info("loadCompleted: Closing unfinished event " + state);
						closeState(state, lastUnfinishedEventTimestamp);
					}
				}
			}
		}

		/**
		 * Records in allowedEvents are closed at the new event's time; those in wrongEvents are
		 * closed at their own start time, giving zero duration. Example: a type 1 event at 1000
		 * closes an open type 2 at 1000 and every other open type at its own start; a type 2 event
		 * does the reverse. Types 5, 6, 11, 15 and 18 to 23 close every open type except 1 and 2
		 * at the new event's time, including an earlier record of the same type.
		 */
		private void closeStatesIfNecessary(int eventType, long endTs) {
			List<Integer> allowedEvents = new ArrayList<>();
			List<Integer> wrongEvents = new ArrayList<>();
			switch (eventType) {
				case 1:
					allowedEvents.add(2);
					wrongEvents.addAll(UserEventValue.values());
					wrongEvents.remove((Integer) 2);
					break;
				case 2:
					allowedEvents.addAll(UserEventValue.values());
					allowedEvents.remove((Integer) 2);
					wrongEvents.add(2);
					break;
				case 5:
				case 6:
				case 11:
				case 15:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					allowedEvents.addAll(UserEventValue.values());
					allowedEvents.remove((Integer) 1);
					allowedEvents.remove((Integer) 2);
					break;
				default:
					break;
			}
			// Every index comes from UserEventValue.values(), whose maximum sized the array, so
			// these lookups stay in range.
			for (int event: allowedEvents) {
				AgentEventStateData eventState = states[event];
				if (eventState != null && eventState.isUnfinished()) {
					closeState(eventState, endTs);
				}
			}
			for (int event: wrongEvents) {
				AgentEventStateData eventState = states[event];
				if (eventState != null && eventState.isUnfinished()) {
					closeState(eventState, eventState.ts);
				}
			}
		}

		/**
		 * Reads this agent's open type 2 record straight from the database into slot 2; if several
		 * exist, the first row, which has the earliest timestamp, is used.
		 */
		void fixPossibleLogoutAfterMGR(long timeStamp) {
			// if there is incomplete LOGOUT events
			try {
				String filter =
						" AND pa1.object_id=" + agentId +
						" AND pa1.event_type=" + 2 + " \n";
				List<AgentEventStateData> records = loadUnfinishedStates(filter);
				if (!records.isEmpty()) {
					AgentEventStateData logout = records.get(0);
					log.info("Unfinished LOGOUT record is read which was missing during domain start - caused by MGR/MM: " + logout);
					states[2] = logout;
				}
			} catch (SQLException e) {
				log.error("Exception while trying to load unfinished Logout event", e);
			}
		}

		void updateState(EventValue ev) {
			int eventType = ev.getEventType();
			if (eventType > MAX_EVENT_TYPE_ID) {
				log.debug("ignoring event " + ev);
				return;
			}
			// A second type 15 event with the same object2Id while the first is still open is
			// dropped, so no duplicate record is written.
			if (eventType == 15) {
				AgentEventStateData notReady = states[eventType];
				if (notReady != null && notReady.isUnfinished() && notReady.object2Id == ev.getObject2Id()) {
					log.debug("ignoring duplicate not ready event");
					return;
				}
			}
			log.debug("updateState " + ev);
			long ts = ev.getTimestamp();
			// An empty type 2 slot is refilled from the database first, so the closing step below
			// can close that record at this event's time.
			if (eventType == 1 && states[2] == null) {
				fixPossibleLogoutAfterMGR(ts);
			}
			// Earlier records must be closed before setState replaces the slot for this type,
			// otherwise the record being replaced would stay open in the database.
			closeStatesIfNecessary(eventType, ts);
			setState(ev);
		}

		void setState(EventValue ev) {
			// A new id is always drawn here, even if the event already had one.
			AgentEventStateData eventState = new AgentEventStateData(
					getNextId(),
					ev.getObjectId(),
					ev.getEventType(),
					ev.getTimestamp(),
					ev.getObject2Id(),
					ev.getObject3Id(),
					ev.getEndTimestamp()
			);
			try {
				saveState(eventState);
			} catch (AuditException e) {
				log.error("Exception while trying to save audit event " + ev, e);
			}
			// The slot is updated even when saving failed, so later events are processed against
			// this record.
			states[ev.getEventType()] = eventState;
		}

		void updateSkillList(AgentActiveSkillsChangedEventValue ev) {
			log.debug("updateSkillList : " + ev);
			List<Long> skills = ev.getActiveSkills();
			// Outside initialization a change of skills is recorded as an instant type 2 record
			// followed by a new type 1 record at the event time, keeping the previous record's
			// application type or JAVA_AGENT when there is none.
			if (!ev.isSkillsInitializaton()) {  // record a logout followed by a new login
				long timeStamp = ev.getTimestamp();
				int logoutReasonCode = 0;
				AgentEventStateData eventState = states[1];
				AgentApplicationType applicationType = AgentApplicationType.JAVA_AGENT;
				if (eventState != null) {
					applicationType = AgentApplicationType.findById(eventState.object3Id);
					if (eventState.isUnfinished()) {
						closeState(eventState, timeStamp);
					}
				}
				eventState = states[2];
				if (eventState != null && eventState.isUnfinished()) {
					closeState(eventState, timeStamp);
				}
				// The reason code is always 0 here.
				AgentLogoutEventValue logout = new AgentLogoutEventValue(agentId, domainId, logoutReasonCode);
				logout.setTimestamp(timeStamp);
				setState(logout);
				// setState stored the logout record in slot 2, so it is read back from there and
				// closed at its own start time.
				eventState = states[2];
				closeState(eventState, timeStamp); // instant record
				AgentLoginEventValue login = new AgentLoginEventValue(agentId, domainId, timeStamp, applicationType);
				setState(login);
			}
			// This is the record just written above, or the existing type 1 record during
			// initialization; with no such record, or no skills, nothing is saved.
			AgentEventStateData login = states[1];
			if (skills != null && !skills.isEmpty() && login != null) {
				try {
					long listId = saveList(skills);
					login.object2Id = listId;
					// Only the main table row is updated, since the event table has no object2_id
					// column.
					String sql = "UPDATE " + tableName + " SET object2_id=" + listId + " WHERE id = " + login.id;
					executeQuery(sql, dbInfo);
				} catch (AuditException e) {
					log.error("Error while saving skill list" + ev, e);
				}
			}
		}

		void forceLogout(long timeStamp) {
			AgentEventStateData login = states[1];
			// Acts only while a type 1 record is open; then every other open record except type 2
			// is closed at the given time.
			if (login != null && login.endTs == null) {
				log.info("forceLogout() for agent " + agentId);
				for (AgentEventStateData state: states) {
					if (state != null && state.eventType != 2) {
						closeState(state, timeStamp);
					}
				}
			}
		}
	}

	class AgentStateTracker {
		// Map of agentid to state
		protected Map<Long, AgentState> agentMap = new HashMap<>();

		/**
		 * Creates and registers an empty state the first time an agent id is seen.
		 */
		AgentState getAgentState(Long agentId) {
			AgentState state = agentMap.get(agentId);
			if (state == null) {
				state = new AgentState(agentId);
				agentMap.put(agentId, state);
			}
			return state;
		}

		private long getMaxUnfinishedEventTimestamp() {
			long lastUnfinishedEventTimestamp = 0;
			for (AgentState agentState : agentMap.values()) {
				lastUnfinishedEventTimestamp = Math.max(lastUnfinishedEventTimestamp, agentState.getMaxUnfinishedEventTimestamp());
			}
			if (lastUnfinishedEventTimestamp > 0) {
				log.info("Last unfinished event timestamp for domain is " + lastUnfinishedEventTimestamp);
			}
			return lastUnfinishedEventTimestamp;
		}

		/**
		 * Runs as the executor's first task. Load failures are logged and initialization still
		 * finishes with whatever rows were read, so events are processed afterwards against
		 * partial state.
		 */
		void load() {
			log.info("Starting AuditTable initialization");
			long startTs = System.currentTimeMillis();
			log.debug("Loading states from DB");
			try {
				for (AgentEventStateData dbRecord : loadUnfinishedStates()) {
					Long agentId = dbRecord.agentId;
					AgentState agentState = getAgentState(agentId);
					agentState.loadedUnfinishedState(dbRecord);
				}
			} catch (SQLException e) {
				log.error("Error while loading of unfinished audit states from DB", e);
			}
			long ts = System.currentTimeMillis();
			// Taken across all agents before any are closed, so every agent's leftovers share one
			// end time.
			long lastUnfinishedEventTimestamp = getMaxUnfinishedEventTimestamp();
			for (AgentState agentState: agentMap.values()) {
				agentState.loadCompleted(ts, lastUnfinishedEventTimestamp);
			}
			long endTs = System.currentTimeMillis();
			log.info("AuditTable initialization finished in " + (endTs - startTs) + " millis");
		}

		void forceLogout(long timeStamp) {
			log.debug("forceLogout");
			for (AgentState state: agentMap.values()) {
				state.forceLogout(timeStamp);
			}
		}

		void updateState(EventValue ev) {
			getAgentState(ev.getObjectId()).updateState(ev);
		}

		void updateSkillList(AgentActiveSkillsChangedEventValue ev) {
			getAgentState(ev.getObjectId()).updateSkillList(ev);
		}
	}

	@Override
	public void add(EventValue ev) throws AuditException{
		// Read-only tables throw to the caller; the other rejections below only return or log.
		if(readOnly){
			AuditException ie = new AuditException("Read-only audit table, cannot add.");
			log.error("read only exception",ie);
			throw ie;
		}

		// Category 2 events of type 0 are dropped without a log entry.
		if (ev.getEventCategory() == 2 &&
				ev.getEventType() == 0) {
			return;
		}
		if (closed) {
			log.error("AuditTable is already closed when trying to log event " + ev);
			return;
		}
		if (ev.getTimestamp() == 0) {
			// Stamped on the caller's thread, so the record shows when the event was submitted,
			// not when the queue reached it.
			ev.setTimestamp(System.currentTimeMillis()); // stamped before the event is queued for saving
		}
		// Saving happens on the executor thread; failures there are only logged, so add never
		// reports a database error.
		executor.execute(() -> {
			try {
				addInternal(ev);
			} catch (AuditException e) {
				log.error("Exception while saving audit event " + ev, e);
			}
		});
	}

	void addInternal(EventValue ev) throws AuditException {
		if(ev.getEventCategory() == 2
				&& !isPassThroughEvent(ev.getEventType())){
			// Type 18 is cast to the skills event class and handled as a skill-list change instead
			// of a state record.
			if(ev.getEventType() == 18) {
				AgentActiveSkillsChangedEventValue skillEvent = (AgentActiveSkillsChangedEventValue) ev;
				stateTracker.updateSkillList(skillEvent);
				return;
			}
			stateTracker.updateState(ev);
			return;
		}
		saveGenericEvent(ev);
	}

	String getEventInsertSQL(boolean hasEndTs) {
		List<String> fields = new ArrayList<>(Arrays.asList("id", "ts", "event_category", "event_type", "object_id", "object2_id", "object3_id"));
		if (hasEndTs) {
			fields.add("end_ts");
		}
		return buildInsertSql(tableName, fields);
	}
	String getEventInsertSQLEventTable(boolean hasEndTs) {
		List<String> fields = new ArrayList<>(Arrays.asList("vcc_audit_fk", "ts", "event_type", "user_fk"));
		if (hasEndTs) {
			fields.add("end_ts");
		}
		return buildInsertSql(eventTableName, fields);
	}

	/**
	 * For fields [a, b] and table t this gives "INSERT INTO t(a, b) VALUES (?,?)"; the
	 * placeholders always match the field count.
	 */
	String buildInsertSql(String tableName, List<String> fields) {

		return "INSERT INTO " + tableName + "(" +
				String.join(", ", fields) + ") VALUES (" +
				fields.stream().map(x -> "?").collect(Collectors.joining(",")) +
				")";
	}

	/**
	 * Writes the main-table row and its event-table mirror on one connection, with one shared id
	 * and the same timestamp, falling back to the current time when it is 0.
	 */
	void saveGenericEvent(EventValue ev) throws AuditException {
		try (Connection conn = getConn()) {
			long timeStamp = ev.getTimestamp();
			if (timeStamp == 0) {
				timeStamp = System.currentTimeMillis();
			}
			// The same id goes into the main table's id and the event table's vcc_audit_fk.
			Long id = getNextId();
			try (PreparedStatement stmt = conn.prepareStatement(getEventInsertSQL(ev.getEndTimestamp() != null))) {
				if (log.isTraceEnabled()) {
					log.trace("adding event " + ev.getEventType() + " to table " + tableName);
				}
				int i = 1;
				stmt.setLong(i++, id);
				stmt.setLong(i++, timeStamp);
				stmt.setInt(i++, ev.getEventCategory());
				stmt.setInt(i++, ev.getEventType());
				stmt.setLong(i++, ev.getObjectId());
				stmt.setLong(i++, ev.getObject2Id());
				stmt.setLong(i++, ev.getObject3Id());
				if (ev.getEndTimestamp() != null) {
					stmt.setLong(i++, ev.getEndTimestamp());
				}
				stmt.executeUpdate();
			}
			try (PreparedStatement stmt = conn.prepareStatement(getEventInsertSQLEventTable(ev.getEndTimestamp() != null))) {
				if (log.isTraceEnabled()) {
					log.trace("adding event " + ev.getEventType() + " to table " + eventTableName);
				}
				int i = 1;
				stmt.setLong(i++, id);
				stmt.setLong(i++, timeStamp);
				stmt.setInt(i++, ev.getEventType());
				stmt.setLong(i++, ev.getObjectId());
				if (ev.getEndTimestamp() != null) {
					stmt.setLong(i++, ev.getEndTimestamp());
				}
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			throw new AuditException("Exception while trying to save event " + ev, e);
		} catch (Exception e) {
			throw new AuditException("Exception while trying to save event " + ev, e);
		}
	}

	/**
	 * Opens a fresh connection for every statement, so consecutive calls are not grouped in one
	 * transaction.
	 */
	static void executeQuery(String sql, DBInfo dbInfo) throws AuditException {
		log.debug("Going to execute query on " + dbInfo + " : " + sql);
		try (Connection conn = getConn(dbInfo);
			 Statement stmt = conn.createStatement()){
			stmt.executeUpdate(sql);
		} catch (SQLException e) {
			throw new AuditException("Exception while executing query " + sql, e);
		} catch (Exception e) {
			throw new AuditException("Exception while executing query " + sql, e);
		}
	}

	/**
	 * Called once per result row. It cannot throw SQLException, so implementations handle read
	 * errors themselves, as loadUnfinishedStates does.
	 */
	public interface RecordReader {
		void onRecord(ResultSet rs);
	}
}
