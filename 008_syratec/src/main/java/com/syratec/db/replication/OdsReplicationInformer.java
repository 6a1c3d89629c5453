/*
 * Tracks replication through a replicator_tool row in a separate control database, not through the
 * replica itself. waitForReplication polls that row once a second until its binlog file index and
 * position reach the requested ones. It throws a stopped exception when no row with status 2 or 3
 * exists, and a timeout exception once the limit passes. getReplicationDelay reads the current
 * master position from the named JNDI data source, then returns zero if the replicator has reached
 * it, or else the seconds since the row's last_transaction_time. Control connections come from the
 * static conGetter, and pauses come from the static sleeper.
 */
package com.syratec.db.replication;

import com.syratec.inf.ReplicationPos;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DBOdsReplPropsFullValue;
import com.syratec.time.SystemTime;
import com.syratec.util.Closer;
import com.syratec.util.Closer1;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

class OdsReplicationInformer implements ReplicationInformer {

    /**
     * This field and sleeper are static and non-final, so replacing either one changes the
     * behaviour of every instance.
     */
    protected static OdsConGetter conGetter = new OdsConGetterImpl();

    protected final DBOdsReplPropsFullValue odsProps;
    private Logger log;


    public OdsReplicationInformer(String masterDsName, DBOdsReplPropsFullValue odsProps, org.jboss.logging.Logger log) {
        this.masterDsName = masterDsName;
        this.log = log;
        this.odsProps = odsProps;
    }

    protected Connection getOdsConnection() throws SQLException {
        return conGetter.getOdsConnection(this.odsProps);
    }

    /**
     * Name of JNDI datasource
     */
    protected final String masterDsName;

    protected static Sleeper sleeper = new SleeperImpl();

    @Override
    public void waitForReplication(String file, long pos, int timeout) throws ReplicationException {
        // The closer holds the connection and statement for the whole wait, and the finally block
        // releases them.
        Closer1<Throwable> closer = Closer.create(Throwable.class);
        try {
            Connection con = this.getOdsConnection();
            SqlHelper.addConToCloser(closer, con);
            Statement stmt = con.createStatement();
            SqlHelper.addStmtToCloser(closer, stmt);
            long startTime = SystemTime.asMillis();
            // The requested file is reduced to its numeric suffix once, before polling starts.
            long binLogFileIndex = getBinLogFileIndex(file);

            for(;;) {
                try {
                    // Each iteration sleeps first, so even a target that has already been reached
                    // costs about one second.
                    sleeper.sleep(1000);
                } catch ( InterruptedException ie ) {
                    log.debug("interrupted");
                    // Interruption ends the wait with a plain ReplicationException.
                    throw new ReplicationException();
                }

                final long curTime = SystemTime.asMillis();

                // The timeout is in seconds, and 0 disables it. With timeout 5, the loop throws on
                // the first check where more than 5000 ms have passed, which is usually the sixth
                // poll.
                if(timeout != 0 &&
                        (curTime - startTime) > timeout * 1000L) {
                    throw new ReplicationTimeoutException();
                }

                // A per-iteration closer releases each poll's ResultSet before the next sleep; the
                // statement is reused.
                Closer1<Throwable> closer1 = Closer.create(Throwable.class);
                try {
                    String query = "select replication_filename, replication_position from replicator_tool " +
                        "where replicator_tool_id = " + this.odsProps.getControldbReplicatorId() + " and replicator_process_status in (2, 3)";
                    ResultSet rs = stmt.executeQuery(query);
                    SqlHelper.addRsToCloser(closer1, rs);
                    if (!rs.next()) {
                        // Losing the row mid-wait, for example when the status changes away from 2
                        // or 3, ends the wait with this exception.
                        throw new ReplicationStoppedException();
                    }
                    String repBinLogFileName = rs.getString("replication_filename");
                    long repPos = rs.getLong("replication_position");
                    long repBinLogFileIndex = getBinLogFileIndex(repBinLogFileName);
                    // Progress is compared as (file index, position). A later file always counts
                    // as reached, and in the same file the target position must be at or below the
                    // replicator's position. For example, a target of (42, 500) is reached by (43,
                    // 10) or (42, 500), but not by (42, 499).
                    if (binLogFileIndex < repBinLogFileIndex) {
                        break;
                    } else if (binLogFileIndex == repBinLogFileIndex) {
                        if (pos <= repPos) {
                            break;
                        }
                    }
                } finally {
                    try {
                        closer1.close();
                    } catch (Throwable e) {
                        log.error("Unexpected exception in close.", e);
                    }
                }
            }
        } catch(ReplicationTimeoutException | ReplicationStoppedException ex) {
            // Timeout and stopped exceptions are rethrown as they are; everything else, including
            // SQL errors and a bad file name, is wrapped below.
            throw ex;
        } catch(Throwable t) {
            throw new ReplicationException("UnexpectedException in waitForReplication.", t);
        } finally {
            try {
                // Close failures are logged, not thrown, so they never replace the exception from
                // the wait.
                closer.close();
            } catch (Throwable e) {
                log.error("Unexpected exception in close.", e);
            }
        }
    }

    /**
     * Takes the text after the last dot as a number, so "binlog.000042" gives 42. A name without a
     * dot is parsed whole, and a non-numeric suffix throws NumberFormatException.
     */
    protected static long getBinLogFileIndex(String name) {
        String[] parts = name.split("\\.");
        return Long.parseLong(parts[parts.length - 1]);
    }

    /**
     * This uses the same reached-position test as waitForReplication, but it queries once and does
     * not poll.
     */
    private long getReplicationDelay(long binLogFileIndex, long pos) throws ReplicationException {

        Closer1<Throwable> closer = Closer.create(Throwable.class);
        try {
            Connection con = this.getOdsConnection();
            SqlHelper.addConToCloser(closer, con);
            Statement stmt = con.createStatement();
            SqlHelper.addStmtToCloser(closer, stmt);
            ResultSet rs = stmt.executeQuery("select replication_filename, replication_position, last_transaction_time from replicator_tool " +
                    "where replicator_tool_id = " + this.odsProps.getControldbReplicatorId() + " and replicator_process_status in (2, 3)");
            SqlHelper.addRsToCloser(closer, rs);
            if(!rs.next()) {
                throw new ReplicationStoppedException();
            }

            String repBinLogFileName = rs.getString("replication_filename");
            long repBinLogFileIndex = getBinLogFileIndex(repBinLogFileName);
            long repPos = rs.getLong("replication_position");
            long lastTransTime = rs.getLong("last_transaction_time");
            // Once the replicator has reached the master position, the delay is 0, whatever its
            // last transaction time.
            if(binLogFileIndex < repBinLogFileIndex) return 0;
            else if(binLogFileIndex == repBinLogFileIndex) {
                if(pos <= repPos) return 0;
            }

            long curTime = SystemTime.asMillis();
            // last_transaction_time is taken as milliseconds and the difference is turned into
            // whole seconds. For example, 100000 ms minus 92500 ms gives 7.
            long temp_rep = (curTime - lastTransTime) / 1000;

            // A result of zero or less, such as when the last transaction time is ahead of the
            // local clock, is reported as 0.
            if(temp_rep <= 0) return 0;
            else return temp_rep;

        } catch(ReplicationStoppedException ex) {
            throw ex;
        } catch(Throwable t) {
            throw new ReplicationException("UnexpectedException in getReplicationDelay.", t);
        } finally {
            try {
                closer.close();
            } catch (Throwable e) {
                log.error("Unexpected exception in close.", e);
            }
        }
    }


    @Override
    public long getReplicationDelay() throws ReplicationException {
        Closer1<Throwable> closer = Closer.create(Throwable.class);
        try {
            // The master position comes from the JNDI data source, while the replicator state
            // comes from the control database, so each call opens two separate connections.
            DataSource odsMasterDs = getDataSourceByName(this.masterDsName);
            Connection con = odsMasterDs.getConnection();
            SqlHelper.addConToCloser(closer, con);
            Statement stmt = con.createStatement();
            SqlHelper.addStmtToCloser(closer, stmt);
            // The master's current file and position become the target that the replicator is
            // measured against.
            ReplicationPos rp = SqlHelper.getMasterPos(stmt, log);
            String binLogFileName = rp.getFile();
            long binLogFileIndex = getBinLogFileIndex(binLogFileName);
            long pos = rp.getPos();
            return getReplicationDelay(binLogFileIndex, pos);

        } catch(ReplicationStoppedException ex) {
            throw ex;
        } catch(Throwable t) {
            throw new ReplicationException("UnexpectedException in getReplicationDelay.", t);
        } finally {
            try {
                closer.close();
            } catch (Throwable e) {
                log.error("Unexpected exception in close.", e);
            }
        }
    }

    protected static DataSource getDataSourceByName(String dsName)
        throws ReplicationException {

        try {
            // Only NamingException is wrapped; anything else from the lookup passes through
            // unchanged.
            return DBCon.getCustomerDS(dsName);
        } catch ( NamingException e ) {
            throw new ReplicationException("Could not find" + dsName, e);
        }
    }

    @Override
    public String toString() {
        return "OdsReplicationInformer masterDsName = " + this.masterDsName + "; odsProps = " + this.odsProps;
    }
}
