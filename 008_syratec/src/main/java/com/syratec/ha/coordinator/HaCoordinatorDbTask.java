/*
 * Runs the database side of a coordinator election for one named object, kept as a single
 * vcc_coordinator row that holds the owning host name and the millisecond time of its last claim.
 * check, initActive and the election methods each open their own connection, read or write that
 * row, and report outcomes to the owning coordinator's state machine as DB_OK events carrying the
 * loaded DbData, or as DB_FAIL events. A canceled flag, set by cancel, makes later steps throw
 * DbCanceledException between connection, update and commit points. Static helpers read
 * coordinator rows without an instance.
 */
package com.syratec.ha.coordinator;

import com.syratec.ha.HaDatabaseException;
import com.syratec.ha.coordinator.HaDbCoordinator.Event;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class HaCoordinatorDbTask {
    
    final private static Logger LOG = Logger.getLogger(HaDbCoordinator.class);
    /**
     * Set by cancel and never cleared here; read and written only through the synchronized methods
     * below.
     */
    boolean canceled = false;
    HaDbCoordinator ctx;
    /**
     * timestamp holds a claim time from System.currentTimeMillis; a freshly inserted row gets 0.
     */
    public static final String CREATE_TABLE_SQL = 
        "CREATE TABLE IF NOT EXISTS vcc_coordinator (\n" +
        "    object_name varchar(250) NOT NULL PRIMARY KEY,\n" +
        "    data varchar(250) NOT NULL,\n" +
        "    timestamp bigint NOT NULL\n" +
        ")\n";

    /**
     * Unchecked, so it passes through methods that only declare SQL exceptions and is caught by
     * their RuntimeException handlers.
     */
    static class DbCanceledException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public DbCanceledException() {}
        public DbCanceledException(String string) {
            super(string);
        }
    }
    
    /**
     * In-memory copy of the coordinator row, where host comes from the data column.
     */
    static class DbData {
        String host;
        long timestamp;
        HaCoordinatorDbTask task;
        HaDbCoordinator ctx;

        public DbData(HaDbCoordinator ctx, String host, long timestamp, HaCoordinatorDbTask task) {
            super();
            this.ctx = ctx;
            this.host = host;
            this.timestamp = timestamp;
            this.task = task;
        }
        
        /**
         * A claim expires once more than 180000 ms have passed since its timestamp; e.g. a row
         * stamped 1,000,000 counts as expired from 1,180,001 on, and an inserted row stamped 0
         * counts as expired at once.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() - timestamp > 180000L;
        }
        
        public boolean isThisHost() {
            return ctx.haContext.thisHostName.equals(host);
        }
        
        public boolean isThisHostOrExpired() {
            return isThisHost() || isExpired();
        }

        @Override
        public String toString() {
            return "DbData: '" + host + "' " + timestamp;
        }
    }
    
    /**
     * INSERT IGNORE leaves an existing row untouched, so hosts racing to create it do not fail.
     * The timestamp of 0 makes the new row count as expired, so any host may claim it. objName is
     * concatenated as is and must already be an SQL literal.
     */
    public String getInsertStateLineSQL() {
        String sql = "INSERT IGNORE INTO vcc_coordinator ( object_name, timestamp, data) VALUES ( "+
                     ctx.objName + " , 0, \""+ctx.haContext.thisHostName+"\")";
        LOG.debug(sql);
        return sql;
        
    }
    
    /**
     * FOR UPDATE keeps the row locked until the caller's transaction commits or rolls back.
     * objName is inserted verbatim, so callers pass a quoted literal.
     */
    public static String getReadStateSQL(String objName, boolean forUpdate) {
        String lockSQL = forUpdate ? " FOR UPDATE" : "";
        return "SELECT data, timestamp "
            + "FROM vcc_coordinator WHERE object_name=" + objName + lockSQL;
    }
    
    public String getUpdateStateSQL(String hostName, long timestamp) {
        return "UPDATE vcc_coordinator SET data='"+ hostName+"', timestamp=" + timestamp
            + " WHERE object_name=" + ctx.objName;
    }
    
    /**
     * The prefix match takes every object whose name starts with objType, and only rows stamped
     * strictly after timeStamp.
     */
    public static String getReadAllLikeAndLaterThanSQL(String objType,long timeStamp) {
        return "SELECT data, timestamp "
            + "FROM vcc_coordinator WHERE object_name like '" + objType  + "%'"
            + " AND timeStamp>"+timeStamp;
    }

    public HaCoordinatorDbTask(HaDbCoordinator ctx) {
        this.ctx = ctx;
    }

    /**
     * Cancellation is checked both before and after the connection lookup, so a cancel that
     * arrives while waiting still stops the caller.
     */
    public Connection getDBConnection(boolean readWrite) throws SQLException, NamingException, DbCanceledException {
        checkCanceled();
        Connection connection = DBCon.getAppConnection(readWrite);
        checkCanceled();
        return connection;
    }
    
    synchronized void cancel() {
        canceled = true;
    }
    
    synchronized boolean isCanceled() {
        return canceled;
    }
    synchronized void checkCanceled() throws DbCanceledException {
        if (canceled) {
            throw new DbCanceledException();
        }
    }
    /**
     * Runs inside whatever transaction conn is in; the caller owns commit and rollback.
     */
    private void executeUpdate(Connection conn, String sql) throws SQLException {
        LOG.debug(ctx + "Going to execute query " + sql);
        try (Statement stmt = conn.createStatement()) {
            stmt.executeUpdate(sql);
        }
    }

    /**
     * Returns null when no row exists. With forUpdate the lock lasts only as long as the caller's
     * transaction, so it needs auto-commit off.
     */
    private DbData loadCoordinator(Connection conn, boolean forUpdate) throws SQLException, DbCanceledException {
        try (Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery(getReadStateSQL(ctx.objName, forUpdate))) {
                if (rs.next()) {
                    String host = rs.getString(1);
                    Long timestamp = rs.getLong(2);
                    DbData ret = new DbData(ctx, host, timestamp, this);
                    LOG.debug(ctx + "Load data from DB "+ ret);
                    return ret;
                } else {
                    return null;
                }
            }
        }
    }
    
    /**
     * A missing row, cancellation or any other error is reported as DB_FAIL instead of being
     * thrown.
     */
    public void check() {
        try {
            try (Connection conn = getDBConnection(true)) {
                DbData coordinator = loadCoordinator(conn, false);
                if (coordinator == null) {
                    throw new HaDatabaseException("No record");
                }
                ctx.fsm.onAsyncEvent(Event.DB_OK, coordinator);
            }
        } catch (Exception e) {
            LOG.debug(ctx, e);
            ctx.fsm.onAsyncEvent(Event.DB_FAIL, null);
        }
    }
    
    /**
     * ping passes this host as the new owner and no host to ignore. It refreshes the timestamp
     * when this host owns the row or may take it; otherwise it reports the live owner as DB_OK.
     */
    public void ping() {
        // even if I am not an active coordinator, pretend that I take a part in the election process
        startElection(ctx.haContext.thisHostName, null);
    }
    
    /**
     * Cancellation is only logged and raises no event; every other failure raises DB_FAIL.
     */
    public void startElection(String newHostName, String ignoreHost) {
        try {
            selectForUpdate(newHostName, ignoreHost);
        } catch (DbCanceledException e) {
            LOG.warn(ctx + "Canceled", e);
        } catch (RuntimeException | SQLException | NamingException e1) {
            LOG.error(ctx, e1);
            ctx.fsm.onAsyncEvent(Event.DB_FAIL, null);
        }
    }

    /**
     * Claims the row in one transaction: lock it, back off if another live host owns it, otherwise
     * write newHostName with the current time and commit.
     */
    public void selectForUpdate(String newHostName, String ignoreHost) throws SQLException, NamingException {
        DbData coordinator;
        try (Connection conn = getDBConnection(true)){
            // Saved so the finally block can restore it before the connection is closed.
            boolean oldAutocommit = conn.getAutoCommit();
            try {
                // Auto-commit must be off so the row lock from the read is held until the update
                // commits.
                conn.setAutoCommit(false);
                checkCanceled();
                coordinator = loadCoordinator(conn, true);
                if (coordinator == null) {
                    throw new SQLException("No cleanup state row found for domain ");
                }
                // Backs off only when the owner is another host, unexpired, non-empty and not
                // ignoreHost; e.g. owner B stamped 60 s ago backs this host off when ignoreHost is
                // null, but is overridden when ignoreHost is B.
                if (!coordinator.isThisHostOrExpired() && !coordinator.host.isEmpty() && !coordinator.host.equals(ignoreHost)) {
                    conn.rollback();
                    LOG.info("someone became coordinator while election + rollback");
                    ctx.fsm.onAsyncEvent(Event.DB_OK, coordinator);
                    return;
                }
                // The returned DbData names this host as owner; only the written row carries
                // newHostName.
                coordinator = new DbData(ctx, ctx.haContext.thisHostName, System.currentTimeMillis(), this);
                executeUpdate(conn, getUpdateStateSQL(newHostName, coordinator.timestamp));
                // A cancel arriving after the update still aborts before commit, and the catch
                // below rolls the update back.
                checkCanceled();
                conn.commit();
                LOG.debug(ctx + "Push data to DB "+ coordinator);
                // With a null newHostName the row is still written, but no event is raised.
                if (newHostName != null) {
                    ctx.fsm.onAsyncEvent(Event.DB_OK, coordinator);
                }
                return;
            } catch (SQLException | RuntimeException e) {
                //We got some exceptions, lets rollback and throw it
                conn.rollback();
                // Rethrown after rollback so startElection can tell cancellation from other
                // failures.
                throw e;
            } finally {
                //lets set the auto-commit back to the original value
                conn.setAutoCommit(oldAutocommit);
            }
        }
    }
    // Loads the coordinator record, creating it first if it does not exist yet
    void initActive() {
        try {
            DbData coordinator = null;
            // Each step opens a separate connection; no single transaction spans the read, the
            // insert and the reload.
            try (Connection conn = getDBConnection(true)) {
                coordinator = loadCoordinator(conn, false);
            }
            if (coordinator == null) {
                // if the data could not be found, lets try to insert a record into the table
                try (Connection conn = getDBConnection(true)){
                    try (Statement stmt = conn.createStatement()) {
                        // If another host inserted the row first, INSERT IGNORE keeps that row,
                        // and the reload returns it.
                        stmt.executeUpdate(getInsertStateLineSQL());
                        checkCanceled();
                    }
                }
                // lets load the data again
                try (Connection conn = getDBConnection(true)) {
                    coordinator = loadCoordinator(conn, false);
                }
            }
            // Still null only when neither the first read nor the reload after the insert found a
            // row.
            if (coordinator == null) {
                throw new HaDatabaseException("Cannot init coordinator");
            }
            ctx.fsm.onAsyncEvent(Event.DB_OK, coordinator);
        } catch (RuntimeException | HaDatabaseException
				| SQLException | NamingException e) {
            LOG.error(this, e);
            ctx.fsm.onAsyncEvent(Event.DB_FAIL, null);
        }
    }
    
   /**
    * Read-only lookup of the owner host for the plain name. It does not check expiry, and it
    * returns null both when no row exists and on any error.
    */
   public static String getCoordinator(String name) {
       return getCoordinator(name,false);
   }
   /**
    * Builds the single-quoted literal that getReadStateSQL expects as objName.
    */
   private static String quoted(String string){
       return "'"+string+"'";
   }
   public static String getCoordinator(String name, boolean readWrite) {
       try (Connection conn = DBCon.getAppConnection(readWrite)) {
           try (Statement stmt = conn.createStatement()) {
               try (ResultSet rs = stmt.executeQuery(getReadStateSQL(quoted(name), false))) {
                   if (rs.next()) {
                       String host = rs.getString(1);
                       LOG.debug("Load data from DB " + host + " "+ rs.getLong(2));
                       return host;
                   } else {
                       return null;
                   }
               }
           }
       } catch (Exception e) {
       	   LOG.warn("getCoordinator", e);
           return null;
       }
   }

    /**
     * Collects the distinct hosts owning any object whose name starts with type and whose claim is
     * recent. On error it returns whatever was gathered so far, possibly an empty set.
     */
    public static Set<String> getAllActiveCoordinatorOfType(String type) {
        HashSet<String> ret = new HashSet<>();
        try (Connection conn = DBCon.getAppConnection(true)) {
            try (Statement stmt = conn.createStatement()) {
                // e.g. at now 1,000,000 the cutoff is 820,000, so a row stamped 820,000 is left
                // out and one stamped 820,001 is included.
                try (ResultSet rs = stmt.executeQuery(getReadAllLikeAndLaterThanSQL(type,System.currentTimeMillis() - 180000L))) {
                    while (rs.next()) {
                        String host = rs.getString(1);
                        LOG.debug("Load data from DB " + host + " "+ rs.getLong(2));
                        ret.add(host);
                    }
                }
            }
        } catch (RuntimeException | SQLException | NamingException e){
        	LOG.warn("getAllActiveCoordinatorOfType", e);
        }
        return ret;
    }
   
}
