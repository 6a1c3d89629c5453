package com.syratec.inf.crm;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.interfaces.InfException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * This class can save types of removed fields in internal directory table ( "crm_fields_being_deleted" ) and at some moment
 * it jobs is to remove data from real table according to list of types from this (in memory) collection and directory table.
 */
public class DelayedRemoveFieldsExecutor {

    /**
     * Removal is done in two phases. Data rows are deleted in batches by a background task, and
     * the directory record is dropped only after the type has had no data for longer than a grace
     * period.
     */
    private static final Logger log = Logger.getLogger(DelayedRemoveFieldsExecutor.class);

    /**
     * Special values of state for this object used for state machine
     */
    private enum State {
        NOT_INITIALIZED,
        INITIALIZED,
        STARTED,
        STOPPED
    }

    // Current state
    private State state = State.NOT_INITIALIZED;

    // Possible transition between states
    protected static final HashMap<State, State[]> transTable = new HashMap<>();

    // Mutex for synchronization
    private final Object mutex = new Object();

    static {
        // The allowed transitions are NOT_INITIALIZED→INITIALIZED→STARTED, with STOPPED reachable
        // from any state. STOPPED→STOPPED is allowed, so shutdown can be repeated, but a stopped
        // executor cannot restart.
        transTable.put(State.NOT_INITIALIZED, new State[]{State.INITIALIZED,
                    State.STOPPED
            });
        transTable.put(State.INITIALIZED, new State[]{State.STARTED,
                    State.STOPPED
            });
        transTable.put(State.STARTED, new State[]{State.STOPPED
            });
        transTable.put(State.STOPPED, new State[]{State.STOPPED
            });
    }

    // Maximum count of threads for processing delayed requests
    private static final int MAX_THREADS_COUNT = 1;

    //  Table name
    private static final String TABLE_NAME = "crm_fields_being_deleted";

    /**
     * Reading record behaviors.
     */
    final private static String SQL_READ_CRM_FIELDS_BEING_DELETED =
        "Select type from " + TABLE_NAME +
        " where partition_fk = ?";

    /**
     * Inserting record behaviors.
     */
    final private static String SQL_INSERT_CRM_FIELDS_BEING_DELETED =
        "Insert into " + TABLE_NAME +
        " Set partition_fk = ?, type = ?";

    /**
     * Deleting record behaviors.
     */
    final private static String SQL_DELETE_CRM_FIELDS_BEING_DELETED =
        "Delete from " + TABLE_NAME +
        " where partition_fk = ? and type = ?";

    // Field Store. Scheduled thread pool for removing data from crm_table table according to field info from special internal table.
    private ScheduledExecutorService threadPool;

    // List of ids of CRM field types being deleted currently.
    private Set<Integer> fields = new HashSet<>();

    // Delayed request processor
    private RequestProcessor requestProcessor = new RequestProcessor();

    // SQL for deleting data from CRM table ( first part )
    private String sqlDeleteData;

    // SQL for selecting any data from CRM table ( first part )
    private String sqlSelectData;

    // Connector for customer db
    private DBConnector connectorToCustomerDB;

    // Long value as DB partition ID
    private Long partitionId;


    /**
     * Basic constructor.
     *
     * @param tableName               name of CRM data table
     * @param partitionId             long
     * @param connectorToCustomerDB   DBConnector
     * @param threadFactory           F9ThreadFactory
     */
    DelayedRemoveFieldsExecutor(String tableName, Long partitionId, DBConnector connectorToCustomerDB, F9ThreadFactory threadFactory) {
        this.connectorToCustomerDB = connectorToCustomerDB;
        this.partitionId = partitionId;
        // A single thread runs the removal task, so runs never overlap each other.
        threadPool = Executors.newScheduledThreadPool(MAX_THREADS_COUNT, threadFactory);
        // The type list and closing parenthesis are appended per run by createRemoveRequest.
        sqlDeleteData = "Delete from " + tableName + " where type in ( ";
        sqlSelectData = "Select type from " + tableName + " where type = ? Limit 1";
    }

    /**
     * Checks if given state can be put to current state
     *
     * @param newState      new state of current object
     *
     * @throws InfException if there is no way to transition
     */
    private void canSetState(State newState) throws InfException {
        setState(newState, true);
    }

    /**
     * Change current state to new one
     *
     * @param newState      new state of current object
     *
     * @throws InfException if there is no way to transition
     */
    private void setState(State newState) throws InfException {
        setState(newState, false);
    }

    /**
     *  Change current state to new one if testOnly is false. Otherwise only checks transition availability
     *
     * @param newState      new state of current object
     * @param testOnly      if true method only check state changing is available
     *
     * @throws InfException if there is no way to transition
     */
    private void setState(State newState, boolean testOnly) throws InfException {
        // When testOnly is true, this only validates the transition and throws if it is not
        // allowed, so callers can check before doing side effects and commit the state afterwards.
        State old = state;
        for (State s : transTable.get(state)) {
            if (s.equals(newState)) {
                if (!testOnly) {
                    state = newState;
                    if (log.isTraceEnabled()) {
                        log.trace(this + " delayed request processor state has been changed from " + old + " to "
                                + newState);
                    }
                }
                return;
            }
        }
        log.warn(this + " no way from " + state + " delayed request processor state to " + newState);
        throw new InfException("No way from " + state + " delayed request processor state to " + newState);
    }

    /**
     * Initialize object ( ie read crm field types of the partition from crm_fields_being_deleted table )
     *
     * @throws InfException   on initialization error
     */
    private void init() throws InfException {
        State newState = State.INITIALIZED;
        // The transition is checked first but committed only after the directory has loaded
        // without an SQLException, so a failed init leaves the state unchanged.
        canSetState(newState);

        Connection conn = connectorToCustomerDB.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.prepareStatement(SQL_READ_CRM_FIELDS_BEING_DELETED);
            stmt.setLong(1, partitionId);

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Loads the types left pending in this partition's directory table, so deletions
                // interrupted earlier are resumed.
                fields.add(rs.getInt(1));
            }

            // There are no exceptions so set new state
            setState(newState);

        } catch (SQLException e) {
            log.error("Initialization failed for " + partitionId, e);
            throw new InfException("Initialization failed for " + partitionId, e);

        } finally {
            CRMTableImpl.closeResultSet(rs);
            CRMTableImpl.closeStatement(stmt);
            CRMTableImpl.closeConnection(conn);
        }
    }

    /**
     * Remembers id of CRM field type which data should be deleted later
     *
     * @param type                      id of CRM field type being deleting
     * @param conn                      connection used to save the type
     * @throws InfException             if processor is not started
     * @throws SQLException             on saving to DB errors
     */
    public void removeField(int type, Connection conn) throws SQLException, InfException {
        // Only allowed in STARTED state. The directory row is written on the caller's connection,
        // so it joins the caller's transaction and is not closed here.
        synchronized (mutex) {
            if (state != State.STARTED) {
                throw new InfException("Delayed request processor is not started");
            }

            PreparedStatement stmt = null;
            try {
                stmt = conn.prepareStatement(SQL_INSERT_CRM_FIELDS_BEING_DELETED);
                stmt.setLong(1, partitionId);
                stmt.setInt(2, type);
                stmt.execute();

            } finally {
                CRMTableImpl.closeStatement(stmt);
            }

            // The in-memory set is updated only after the insert succeeds. If the insert throws,
            // the type is neither recorded nor scheduled.
            fields.add(type);
            requestProcessor.schedule();
        }
    }

    /**
     * Returns list of crm field types currently being deleting
     *
     * @return list of ids of crm field type
     */
    public Collection<Integer> getFields() {
        ArrayList list;
        synchronized (mutex) {
            // Returns a copy, so the background task can iterate without holding the mutex.
            list = new ArrayList(fields);
        }
        return list;
    }

    /**
     * Starts delayed request processing ( runs thread pool )
     *
     * @throws InfException on start error 
     */
    public void startDelayedRequests() throws InfException {
        synchronized (mutex) {
            // init runs under the mutex and must succeed before STARTED. A second call fails in
            // init because INITIALIZED cannot be re-entered.
            init();
            State newState = State.STARTED;
            canSetState(newState);

            requestProcessor.schedule();

            setState(newState);
        }
    }

    /**
     * One of main method. Normally it should be run at program stopping. It shuts down the thread pool.
     *
     * @throws InfException on shutdown error 
     */
    public void shutdown() throws InfException {
        synchronized (mutex) {
            State newState = State.STOPPED;
            canSetState(newState);

            // shutdown lets an already scheduled delayed task still run, and stops new scheduling.
            threadPool.shutdown();

            setState(newState);
        }
    }

    /**
     * Inner class for removing CRM data from CRM table
     */
    private class RequestProcessor implements Runnable {

        /**
         * Grace period after a type's data first appears empty, before its directory row is
         * deleted. For example, found empty at t, then deleted on a run after t+60s.
         */
        private static final int POSTPONE_COMPLETE_REMOVING_TIMEOUT = 60000;  // Timeout before type is removed from CRM fields directory table after its data has been removed from CRM data table
        private static final int LIMIT_FOR_REMOVE_RECORDS = 10000;    // Limit for removing at one pass
        private static final long MAX_REQUEST_DURATION = 2000;           // Max duration for remove request for increasing sleep timeout
        private static final long MAX_SLEEP_TIMEOUT = 10000;             // Max sleep timeout in ms
        private static final long MIN_SLEEP_TIMEOUT = 1000;              // Min sleep timeout in ms
        private static final long INC_TIMEOUT_STEP = 3000;               // Increase step for new timeout in ms
        private static final long DEC_TIMEOUT_STEP = 1000;               // Decrease step for new timeout in ms
        private static final long INIT_SLEEP_TIMEOUT = 4000;             // Initial value for sleep timeout in ms
        private static final long MAX_KEEP_ALIVE_TIME = 100000;          // If this timeout exceeded from latest measured request we will use initial sleep timeout
        private static final long NOT_MEASURED = -1;                     // This is special value for schedule procedure just to not set latest duration and latest exec time

        // Latest request duration in ms
        private long latestRequestDuration = 0;

        // Latest remove request execution time
        private long latestRequestExecutionTime = 0;

        // Timeout in ms for next request
        private long previousSleepTimeout = INIT_SLEEP_TIMEOUT;

        // Has this job been scheduled for running at next iteration
        private boolean requestScheduled = false;

        // Copy of field types being deleted
        private Collection<Integer> copyOfFields;

        // This is map crm field type -> time ( in ms ) when all data of this type has been removed
        private Map<Integer, Long> timeWhenRemovingLatestDataForType = new HashMap<>();

        /**
         * Each run deletes up to 10000 rows for the pending types, checks which types are now
         * empty, clears those past the grace period, and reschedules itself while any types
         * remain.
         */
        @Override
        public void run() {
            Connection conn = null;
            List<Integer> competelyRemovedFieldTypes = null; // CRM field types which data has been removed completely ( with timeout not less than POSTPONE_COMPLETE_REMOVING_TIMEOUT )
            long duration = 0;

            try {
                // First of all we should remove data from CRM table for those field types which are located in CRM - fields directory table
                conn = connectorToCustomerDB.getConnection();
                long requestStartTime = System.currentTimeMillis();
                removeData(conn);
                long requestStopTime = System.currentTimeMillis();
                duration = requestStopTime - requestStartTime;
                // Now if all data for field type has been removed completely we should check and if so we have to remove corresponding record from CRM - fields directory table
                competelyRemovedFieldTypes = checkRemoveDataCompleted(conn);
            } catch (Throwable t) {
                log.error("Cannot process request to delete CRM data from partition " + partitionId + " for type(s) ( " + copyOfFields + " )", t);
            } finally {
                CRMTableImpl.closeConnection(conn);
            }

            try {
                // Check and clear flags that this field type is being deleting currently
                removeFieldDataCompleted(competelyRemovedFieldTypes);
            } catch (Throwable t) {
                log.error("Cannot process request to complete delete CRM data from partition " + partitionId + " for type(s) ( " + copyOfFields + " )", t);
            }

            schedule(duration);
        }

        /**
         * Schedules next delayed remove request
         *
         * @param durationTime  how long request ran
         */
        protected void schedule(long durationTime) {
            // Runs under the mutex because it is called both from the task and from
            // removeField/startDelayedRequests.
            synchronized (mutex) {
                if (durationTime > NOT_MEASURED) {
                    latestRequestDuration = durationTime;
                    latestRequestExecutionTime = System.currentTimeMillis();
                }

                // Check if there is no need in additional requests
                copyOfFields = getFields();
                if (copyOfFields.size() > 0) {
                    // Adaptive delay. After a slow run (over 2s), the delay grows by 3s up to 10s.
                    // After a fast run, it shrinks by 1s down to 1s. When the delay is already at
                    // the bound, or no run has happened in the last 100s, it resets to 4s. For
                    // example, 4000 after a slow run becomes 7000, then 10000, then 4000.
                    long timeout = INIT_SLEEP_TIMEOUT;
                    if (MAX_KEEP_ALIVE_TIME > (System.currentTimeMillis() - latestRequestExecutionTime)) {
                        if (latestRequestDuration > MAX_REQUEST_DURATION) {
                            if (previousSleepTimeout < MAX_SLEEP_TIMEOUT) {
                                timeout = previousSleepTimeout + INC_TIMEOUT_STEP;
                                if (timeout > MAX_SLEEP_TIMEOUT) {
                                    timeout = MAX_SLEEP_TIMEOUT;
                                }
                            } // Otherwise use initial value for sleep timeout
                        } else {
                            if (previousSleepTimeout > MIN_SLEEP_TIMEOUT) {
                                timeout = previousSleepTimeout - DEC_TIMEOUT_STEP;
                                if (timeout < MIN_SLEEP_TIMEOUT) {
                                    timeout = MIN_SLEEP_TIMEOUT;
                                }
                            } // If previous timeout is equal to MIN_SLEEP_TIMEOUT than use initial value for sleep timeout
                        }
                    }
                    previousSleepTimeout = timeout;
                    threadPool.schedule(requestProcessor, previousSleepTimeout, TimeUnit.MILLISECONDS);
                    // This flag keeps schedule() from queuing a duplicate task while one is
                    // pending. After shutdown, threadPool.schedule throws
                    // RejectedExecutionException.
                    requestScheduled = true;
                }    else {
                    requestScheduled = false;
                }
            }
        }

        /**
         * Just makes schedule with undefined timeout
         */
        protected void schedule() {
            // The flag is read without the mutex. The overloaded schedule takes the mutex itself.
            if (!requestScheduled) {
                schedule(NOT_MEASURED);
            }
        }

        /**
         * Delete crm data for InnoDB ( start from special dynamic table )
         */
        private void removeData(Connection conn) throws SQLException {
            Statement stmt = null;
            try {
                String sqlRemoveRequest = createRemoveRequest();
                stmt = conn.createStatement();
                stmt.execute(sqlRemoveRequest);
            } finally {
                CRMTableImpl.closeStatement(stmt);
            }
        }

        /**
         * Check if record completely removed for InnoDB ...
         */
        private List<Integer> checkRemoveDataCompleted(Connection conn) throws SQLException {

            /**
             * Then selection CRM field types with completely un-deleted data
             */
            PreparedStatement stmt = null;
            List<Integer> currentlyRemovedFieldTypes = new ArrayList<>();
            try {
                stmt = conn.prepareStatement(sqlSelectData);

                // First of all we should find out if we have removed data
                for (Integer type : copyOfFields) {
                    // LIMIT 1 makes this an existence check. No row means all data for the type is
                    // gone.
                    stmt.setInt(1, type);
                    ResultSet rs = null;
                    try {
                        rs = stmt.executeQuery();
                        if (!rs.next()) {
                            // There are no record with such CRM field type so do all what we need
                            currentlyRemovedFieldTypes.add(type);
                        }
                    } finally {
                        CRMTableImpl.closeResultSet(rs);
                    }
                }
            } finally {
                CRMTableImpl.closeStatement(stmt);
            }

            // Then find out fields types which data has been just removed ( no timeout )
            long currentTime = System.currentTimeMillis();
            List<Integer> completelyRemovedFieldTypes = new ArrayList<>();
            for (Integer type : currentlyRemovedFieldTypes) {
                Long removedIn = timeWhenRemovingLatestDataForType.get(type);
                // Types are only marked as first seen empty here. The map is never cleared, so a
                // type removed again later uses its old timestamp.
                if (removedIn == null) {
                    // First time no data found for this type, so remember the time
                    timeWhenRemovingLatestDataForType.put(type, currentTime);
                } else {
                    // if that's not the first time we have to check timeout
                    if ((currentTime - removedIn) > POSTPONE_COMPLETE_REMOVING_TIMEOUT) {
                        completelyRemovedFieldTypes.add(type);
                    } // otherwise let it be removed at the time when timeout is expired
                }
            }
            return completelyRemovedFieldTypes;
        }

        /**
         * Remove info about completely removed data for given type from directory
         *
         * @param competedFieldTypes   CRM field types which data has been removed completely
         * @throws InfException        if the types cannot be removed from directory table
         */
        private void removeFieldDataCompleted(List<Integer> competedFieldTypes) throws InfException {
            if (competedFieldTypes.size() == 0) {
                return;
            }
            Connection conn = connectorToCustomerDB.getConnection();

            Integer processedType = null;
            /**
             * Then removing from CRM - fields directory table all fields that completely removed from data table
             */
            PreparedStatement stmt = null;
            try {
                stmt = conn.prepareStatement(SQL_DELETE_CRM_FIELDS_BEING_DELETED);
                for (Integer type : competedFieldTypes) {
                    processedType = type;
                    stmt.setLong(1, partitionId);
                    stmt.setInt(2, type);
                    stmt.execute();
                }
            } catch (SQLException e) {
                // The SQLException cause is not attached. Types before the failing one may already
                // be deleted from the directory.
                throw new InfException("Cannot remove type " + processedType + " for partition " + partitionId + " from " + TABLE_NAME);
            } finally {
                CRMTableImpl.closeStatement(stmt);
                CRMTableImpl.closeConnection(conn);
            }
            // Now we can remove information about this type from internal list ( in memory ) of field being deleting
            // Using field variable
            synchronized (mutex) {
                // Removed from memory only after every directory delete succeeded.
                fields.removeAll(competedFieldTypes);
            }
        }

        /**
         * Creates remove request for InnoDb table.
         */
        private String createRemoveRequest() {
            StringBuilder sql = new StringBuilder(256);
            sql.append(sqlDeleteData);
            boolean isFirstItem = true;

            // Using field variable
            for (Integer type : copyOfFields) {
                // Types are Integers appended directly. An empty list cannot reach here because
                // schedule only runs the task while types remain.
                if (isFirstItem) isFirstItem = false;
                else sql.append(", ");
                sql.append(type);
            }

            sql.append(" ) ");
            sql.append("Limit ");
            // LIMIT bounds each pass, so large tables are cleared over several runs.
            sql.append(LIMIT_FOR_REMOVE_RECORDS);

            return sql.toString();
        }
    }

}
