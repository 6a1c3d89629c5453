/*
 * Runs an ordered batch of SQL queries on one pooled connection and feeds each result to subclass
 * hooks, with optional cancellation from another thread. execute() takes a connection, after any
 * replication wait, and opens one statement; if cancellation is enabled it records the server
 * connection id in a wiper item. It then builds the query list, puts the dependency queries in
 * front and runs them in order. It switches state between IDLE and RUNNING under stateLock around
 * each query. cancel() sets the canceled flag and, while a query runs, hands the wiper item to
 * dbExecutorsWiper, whose callback issues KILL QUERY; execute() then checks the connection before
 * closing it. The geo receiver callbacks write values read by dependency queries into the
 * parameters of later queries.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ConnectionParams;
import com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ExtConnection;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiperItem;
import com.syratec.cc.campaign.nlm.db.DbReplicationWaitress;
import com.syratec.cc.campaign.nlm.db.GeoDatasetVersionReceiver;
import com.syratec.cc.campaign.nlm.db.GeoMetaReceiver;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.inf.SqlUtil;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import net.jcip.annotations.GuardedBy;

public abstract class DbCancellableExecutor<T extends DbConnectionProvider, R> extends DbBaseExecutor
    implements GeoDatasetVersionReceiver, GeoMetaReceiver {

    //=============================================================================================================
    //	Data Members
    //=============================================================================================================
    private static final long INVALID_CON_ID = 0;

    /**
     * Guards canceled, wasKilled and state, which are shared between the executing thread and
     * threads calling either cancel method.
     */
    private final Object stateLock = new Object();

    /**
     * Assigned in execute() just before the loop. The geo callbacks iterate it, so they depend on
     * being called after that assignment.
     */
    private List<QueryParams> listOfQueryParams;

    /**
     * Written by the executing thread and read by cancel() on other threads, hence volatile. It
     * stays null when cancellation is disabled or before the statement is created.
     */
    private volatile DbExecutorsWiperItemImpl currentWiperItem = null;

    /**
     * Makes only the first public cancel() call do any work.
     */
    private final AtomicBoolean wasRequestOnCancelation = new AtomicBoolean(false);

    /**
     * Set just before KILL QUERY is sent, so execute() cleanup knows to probe the connection with
     * SELECT 1.
     */
    @GuardedBy("stateLock")
    private boolean wasKilled = false;

    @GuardedBy("stateLock")
    private boolean canceled = false;

    /**
     * RUNNING spans building and executing one query. Only in that state does the kill path send
     * KILL QUERY.
     */
    @GuardedBy("stateLock")
    private ExecutorFsm state = ExecutorFsm.IDLE;

    //=============================================================================================================
    // Protected Member Data
    //=============================================================================================================

    protected DbReplicationWaitress dbReplicationWaitress = new EmptyDbReplicationWaitressImpl();
    protected boolean breakExecutionOnDelay = false;

    protected final T connectionProvider;
    private final boolean canBeCanceled;
    protected final Logger log;
    /**
     * Turns one QueryParams plus effectiveRestrictions into the SQL text that executeSqlStatement
     * runs.
     */
    private final BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder;

    private final DbExecutorsWiper dbExecutorsWiper;

    protected final GeoDatasetVersionReader geoVersionReader;
    protected final GeoMetaReader geoMetaReader;

    //=============================================================================================================
    //	Constructor
    //=============================================================================================================

    protected DbCancellableExecutor(
        T provider,
        RestrictionsImpl restrictions,
        boolean canBeCanceled,
        Logger log,
        BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder,
        DbExecutorsWiper dbExecutorsWiper) {
        super(restrictions);
        this.connectionProvider = provider;
        this.canBeCanceled = canBeCanceled;
        this.log = log;
        this.queryBuilder = queryBuilder;
        this.dbExecutorsWiper = dbExecutorsWiper;
        this.geoVersionReader = new GeoDatasetVersionReader();
        this.geoMetaReader = new GeoMetaReader();
    }

    //=============================================================================================================
    //	Interface methods
    //=============================================================================================================

    @Override
    public void setupReplicationPositionWaiter(DbReplicationWaitress waitress, boolean breakExecutionOnDelay) {
        // Replaces the default waitress, which getExtConnection() consults before falling back to
        // the provider.
        this.dbReplicationWaitress = waitress;
        this.breakExecutionOnDelay = breakExecutionOnDelay;
        log.debug(new Object[] { "Set waitForReplicationPosition:", dbReplicationWaitress });
    }

    //=============================================================================================================
    //	Private methods
    //=============================================================================================================

    private List<QueryParams> addDependencies(List<QueryParams> listOfQueryParams) {
        // Gathers the direct dependencies of every requested type and expands them transitively.
        // It then prepends one QueryParams per dependency type, deepest first, so each dependency
        // is read before the queries needing it. Example: [A] where A needs B and B needs C
        // becomes [C, B, A]. With no dependencies the input list itself is returned.
        List<QueryParams> result;
        Set<QueryType> dependencies = new HashSet<>();
        for (QueryParams pramas : listOfQueryParams) {
            dependencies.addAll(pramas.getQueryType().getDependencies());
        }
        if (!dependencies.isEmpty()) {
            result = new LinkedList<>();
            Iterable<QueryType> orderedDeps = processDepsInDepth(dependencies);
            for (QueryType type : orderedDeps) {
                result.add(new QueryParams(type));
            }
            result.addAll(listOfQueryParams);
        } else {
            result = listOfQueryParams;
        }
        return result;
    }

    /**
     * Walks the dependency graph level by level. Level 0 is the given set, and each next level
     * holds the dependencies of the previous one; the loop stops at the first empty level.
     */
    private Iterable<QueryType> processDepsInDepth(Set<QueryType> dependencies) {
        List<Set<QueryType>> allDeps = new LinkedList<>();
        Set<QueryType> currlevel = dependencies;
        do {
            allDeps.add(currlevel);
            Set<QueryType> prevlevel = currlevel;
            currlevel = new HashSet<>();
            for (QueryType type : prevlevel) {
                for (QueryType dep : type.getDependencies()) {
                    currlevel.add(dep);
                }
            }
        } while (!currlevel.isEmpty());

        // Levels are reversed so the deepest come first, and the filter keeps only the first
        // occurrence of each type. Example: {B, C} with B needing C gives levels [{B, C}, {C}],
        // reversed to C, B, C, and filtered to C, B. The filter is lazy and its set persists, so a
        // second walk of the returned Iterable would yield nothing; addDependencies walks it once.
        return Iterables.filter(Iterables.concat(Lists.reverse(allDeps)), new Predicate<QueryType>() {
            private final HashSet<QueryType> uniqFilter = new HashSet<>();

            @Override
            public boolean apply(QueryType input) {
                return uniqFilter.add(input);
            }
        });
    }

    //=============================================================================================================
    //	Abstract methods
    //=============================================================================================================

    protected abstract String getLoggerHeader();

    /**
     * Create a new instance of {@link Statement} 
     * @param connection {@link DbConnectionProvider.ExtConnection}
     * @exception SQLException if a underlying sql error occurs
     * @return statement A new instance of {@link Statement}
     */
    protected abstract Statement createStatement(ExtConnection connection) throws SQLException;
    
    /**
     * Executes an sql statement
     * @param queryType the query type
     * @param stmt the sql statement previously created
     * @param query the sql query to be executed
     * @return result object or null 
     */
    protected abstract R executeSqlStatement(QueryType queryType, Statement stmt, String query) throws SQLException;
    /**
     * Called from execute()'s finally for every non-null result, including when the loop returns
     * because of cancellation.
     */
    protected abstract void closeResult(QueryType queryType, R result) throws SQLException;

    //=============================================================================================================
    //	Other methods
    //=============================================================================================================

    @Override
    public void execute() throws SQLException {

        // queryLog gathers per-query type and timestamps. It is appended to commonLog in the
        // single debug line written at the end.
        StringBuilder queryLog = new StringBuilder();
        StringBuilder commonLog = new StringBuilder(getLoggerHeader());
        commonLog.append("[").append(hashCode()).append("]");
        // A cancel that arrives before execution starts returns here without taking a connection.
        synchronized (stateLock) {
            if (canceled) {
                commonLog.append("Was canceled, execution is not started");
                log.debug(new Object[] { commonLog.toString() });
                return;
            }
        }

        commonLog.append("[").append(System.currentTimeMillis()); // start execution

        // Obtained outside the try, so if this throws, the cleanup and logging in the outer
        // finally do not run.
        ExtConnection extConnection = getExtConnection();

        try {
            commonLog.append(",").append(System.currentTimeMillis()); // get connection
            // The statement is closed by try-with-resources before the outer finally closes the
            // connection.
            try (Statement stmt = createStatement(extConnection)) {

                // The id must be read on this same statement's connection, because KILL QUERY
                // targets it. If reading fails, the id stays 0 and the kill path only logs that
                // the id is unknown.
                if (canBeCanceled()) {
                    ConnectionParams connectionParams = extConnection.getConnectionParams();
                    long connectionId = readConnectionId(stmt);
                    currentWiperItem = new DbExecutorsWiperItemImpl(connectionId, connectionParams);
                }

                listOfQueryParams = buildSelectQueryParams();
                listOfQueryParams = addDependencies(listOfQueryParams);
                for (QueryParams queryParams : listOfQueryParams) {
                    queryLog.append("[").append(queryParams.getQueryType());
                    queryLog.append(",").append(System.currentTimeMillis());
                    R result = null;
                    String query = null;
                    try {
                        // The cancel check and the switch to RUNNING share one lock. A cancel
                        // therefore either stops the next query before it starts or sees RUNNING
                        // and queues the kill.
                        synchronized (stateLock) {
                            if (canceled) {
                                return;
                            }
                            state = ExecutorFsm.RUNNING;
                        }
                        query = queryBuilder.apply(queryParams, effectiveRestrictions);
                        result = executeSqlStatement(queryParams.getQueryType(), stmt, query);
                        // Back to IDLE after the query returns. If canceled meanwhile, the result
                        // is not read, but the finally below still closes it.
                        synchronized (stateLock) {
                            state = ExecutorFsm.IDLE;
                            if (canceled) {
                                return;
                            }
                        }
                        queryLog.append(",").append(System.currentTimeMillis()); // executing
                        if (result != null) {
                            read(queryParams.getQueryType(), result);
                        }
                    } finally {
                        // This also covers the case where executeSqlStatement threw, for example
                        // because the query was killed. The return on canceled discards that
                        // exception, and the inner finally still closes any result.
                        try {
                            synchronized (stateLock) {
                                state = ExecutorFsm.IDLE;
                                if (canceled) {
                                    StringBuilder logMsg = new StringBuilder(getLoggerHeader());
                                    logMsg.append("[").append(hashCode()).append("]").append("Was canceled, leaving execution");
                                    log.debug(new Object[]{logMsg.toString()});
                                    // a canceled executor leaves silently, dropping any pending exception
                                    return;
                                }
                            }
                        } finally {
                            if (result != null) {
                                closeResult(queryParams.getQueryType(), result);
                            }
                        }
                    }
                    queryLog.append(",").append(System.currentTimeMillis()).append("]");
                    // Subclass hook for stopping before the remaining queries. onEndReading still
                    // runs after a break.
                    if (!needToExecNextQuery()) {
                        break;
                    }
                }

                // Reached only when the loop ends normally or breaks, never after a cancellation
                // return or an exception.
                onEndReading();
            }
        } finally {

            boolean killed = false;
            boolean revived = false;
            try {
                try {
                    // Failures here are logged and swallowed so the state check, connection probe
                    // and close still happen.
                    onLeavingExecution();
                } catch (Exception ex) {
                    StringBuilder logMsg = new StringBuilder(getLoggerHeader());
                    logMsg.append("[").append(hashCode()).append("]").append("Error onLeavingExecution() ");
                    log.error(new Object[]{logMsg.toString(), ex});
                }
                synchronized (stateLock) {
                    // Every path out of the loop resets state, so a non-IDLE value here is logged
                    // as an error and forced back.
                    if (state != ExecutorFsm.IDLE) {
                        StringBuilder logMsg = new StringBuilder(getLoggerHeader());
                        logMsg.append("[").append(hashCode()).append("]").append("Executor MUST be in ");
                        logMsg.append(ExecutorFsm.IDLE).append(" state instead of ").append(state);
                        log.error(new Object[]{logMsg.toString()});
                        state = ExecutorFsm.IDLE;
                    }
                    // After a kill, the connection is probed with SELECT 1. The outcome only feeds
                    // the final log line, and the connection is closed either way.
                    if (wasKilled) {
                        killed = true;
                        revived = reviveConnection(extConnection.getConnection());
                    }
                }
            } finally {
                // Reads the volatile field once so the log line and the null check use the same
                // value.
                DbExecutorsWiperItemImpl wiperItem = currentWiperItem;
                if (!Objects.isNull(extConnection)) {
                    extConnection.close();
                }
                commonLog.append(",").append(System.currentTimeMillis()).append("]");
                commonLog.append("[wiperItem "); commonLog.append(wiperItem == null ? "unkw" : wiperItem.toString()).append("]");
                commonLog.append("[killed "); commonLog.append(killed).append(", ");
                commonLog.append("revived "); commonLog.append(revived).append("]");

                commonLog.append(queryLog);
                log.debug(new Object[]{commonLog.toString()});
            }
        }

    }

    protected abstract void read(QueryType queryType, R result) throws SQLException;

    protected abstract void onEndReading() throws SQLException;

    protected void onLeavingExecution() {
    }

    protected boolean needToExecNextQuery() {
        return true;
    }

    /**
     * Called through a wiper item with a connection supplied by the wiper, not the executing one.
     * Holding stateLock during the kill blocks the executing thread at its next state change until
     * the kill returns. IDLE means the query already finished, so nothing is killed.
     */
    private void cancel(Connection connection, DbExecutorsWiperItemImpl wiperItem) {
        synchronized (stateLock) {
            if (!canceled) {
                StringBuilder logMsg = new StringBuilder(getLoggerHeader());
                logMsg.append("[").append(hashCode()).append("]").append("[").append(state).append("]");
                logMsg.append("Not canceled executor can not be killed ");
                log.error(new Object[]{logMsg.toString()});
                return;
            }
            switch (state) {
            case IDLE:
                StringBuilder logMsg = new StringBuilder(getLoggerHeader());
                logMsg.append("[").append(hashCode()).append("]").append("[").append(state).append("]");
                logMsg.append("Skip killing, already finished itself");
                log.debug(new Object[]{logMsg.toString()});
                break;
            case RUNNING:
                long connectionId = wiperItem.getConnectionId();
                // 0 marks that readConnectionId failed or found no row.
                if (connectionId != INVALID_CON_ID) {
                    // MySQL-style KILL QUERY ends the statement running on that server connection
                    // but not the connection itself. wasKilled is set first, so it stays true even
                    // if the kill throws.
                    try (Statement stmt = connection.createStatement()){
                        wasKilled = true;
                        stmt.execute("KILL QUERY " + connectionId);
                        StringBuilder logMsg2 = new StringBuilder(getLoggerHeader());
                        logMsg2.append("[").append(hashCode()).append("]").append("[").append(state).append("]");
                        logMsg2.append("["); logMsg2.append(connectionId); logMsg2.append("]").append("Query is killed");
                        log.debug(new Object[]{logMsg2.toString()});
                    } catch (SQLException e) {
                        StringBuilder logMsg2 = new StringBuilder(getLoggerHeader());
                        logMsg2.append("[").append(hashCode()).append("]").append("[").append(state).append("]");
                        logMsg2.append("Query killing fails: ");
                        log.error(new Object[] {logMsg2.toString(), e});
                    }
                } else {
                    StringBuilder logMsg2 = new StringBuilder(getLoggerHeader());
                    logMsg2.append("[").append(hashCode()).append("]").append("[").append(state).append("]");
                    logMsg2.append("Connection id is unknown");
                    log.error(new Object[] {logMsg2.toString()});
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void cancel() {
        if (!canBeCanceled()) {
            log.debug(new Object[]{"query cancelation is disabled"});
            return;
        }

        if (wasRequestOnCancelation.compareAndSet(false, true)) {
            synchronized (stateLock) {
                canceled = true;
                if (state == ExecutorFsm.RUNNING) {
                    DbExecutorsWiperItem wiperItem = currentWiperItem;
                    if (wiperItem != null) {
                        dbExecutorsWiper.collectExecutor(wiperItem);
                    } else {
                        StringBuilder logMsg = new StringBuilder(getLoggerHeader());
                        logMsg.append("[").append(hashCode()).append("]").append("[").append(state).append("]");
                        logMsg.append("Current wiper item is null, skip cancel request");
                        log.warn(new Object[]{logMsg.toString()});
                    }
                    StringBuilder logMsg = new StringBuilder(getLoggerHeader());
                    logMsg.append("[").append(hashCode()).append("]").append("[").append(state).append("]");
                    logMsg.append("Cancel request is processed");
                    log.debug(new Object[]{logMsg.toString()});
                }
            } // sync
        }
    }

    @Override
    protected final boolean canBeCanceled() {
        return canBeCanceled;
    }

    /**
     * Returns the id of the connection behind stmt, or 0 if the query fails or returns no row.
     * Errors are logged, not thrown.
     */
    private long readConnectionId(Statement stmt) {
        long id = INVALID_CON_ID;
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery("SELECT CONNECTION_ID()");
            if (rs.next()) {
                id = rs.getLong(1);
            }
        } catch (SQLException e) {
            log.error(new Object[] { "Exception while getting connection id ", e });
        } finally {
            SqlUtil.close(rs);
        }
        return id;
    }

    /**
     * Returns true only if SELECT 1 comes back as 1. Any SQLException is logged and yields false.
     */
    private boolean reviveConnection(Connection connection) {
        boolean alive = false;
        try (Statement stmt = connection.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("SELECT 1")) {
                alive = rs.next() && (rs.getInt(1) == 1);
            }
        } catch (SQLException e) {
            StringBuilder logMsg = new StringBuilder(getLoggerHeader());
            logMsg.append("[").append(hashCode()).append("]");
            logMsg.append("Failed to revive connection");
            log.error(new Object[]{logMsg.toString(), e});
        }
        return alive;
    }

    protected abstract List<QueryParams> buildSelectQueryParams();

    //=============================================================================================================
    //	Inner classes
    //=============================================================================================================

    private class DbExecutorsWiperItemImpl implements DbExecutorsWiperItem {
        /**
         * Carries the executing connection's server id and parameters to dbExecutorsWiper. Its
         * cancel(Connection) routes back into the outer class's private kill logic.
         */
        private final long connectionId;
        private final ConnectionParams connectionParams;

        /**
         * Makes a single item issue at most one kill, however many times the wiper calls it.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean(false);

        private DbExecutorsWiperItemImpl(long connectionId, ConnectionParams connectionParams) {
            this.connectionId = connectionId;
            this.connectionParams = connectionParams;
        }

        @Override
        public void cancel(Connection c) {
            if (cancelled.compareAndSet(false, true)) {
                DbCancellableExecutor.this.cancel(c, this);
            }
        }

        public long getConnectionId() {
            return connectionId;
        }

        @Override
        public ConnectionParams getConnectionParams() {
            return connectionParams;
        }

        @Override
        public String toString() {
            StringBuilder msg = new StringBuilder("WiperItem [conId=");
            msg.append(connectionId).append(", conParams=");
            msg.append(connectionParams).append("]");
            return msg.toString();
        }

    }

    /**
     * finite state machine
     */
    private enum ExecutorFsm {
        IDLE, RUNNING
    }

    @Override
    public void onReadGeoDatasetVersion(long version) {
        for (QueryParams param : listOfQueryParams) {
            if (param.getQueryType().getDependencies().contains(QueryType.QT_GET_GEO_DATASET_VERSION)) {
                param.getQueryType().setParameterByName("geoVersion", version, param.getParams());
            }
        }
    }

    @Override
    public void onRead(Map<String, Map<Long, Set<Integer>>> geoMeta) {
        for (QueryParams param : listOfQueryParams) {
            if (param.getQueryType().getDependencies().contains(QueryType.QT_GET_GEO_META)) {
                param.getQueryType().setParameterByName("geoMeta", geoMeta, param.getParams());
            }
        }
    }

    protected ExtConnection getExtConnection() {
        // A null from the waitress means falling back to a plain connection from the provider.
        ExtConnection con = dbReplicationWaitress.waitForReplication(connectionProvider);
        return Objects.isNull(con) ? connectionProvider.getExtConnection() : con;
    }

    private static void close(ResultSet rs) throws SQLException {
        if (rs != null) rs.close();
    }
    
    private static void close(Statement stmt) throws SQLException {
        if (stmt != null) stmt.close();
    }
}
