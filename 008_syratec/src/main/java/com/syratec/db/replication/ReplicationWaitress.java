/*
 * Base class for waiting on one replication link. Subclasses set the master and slave data source
 * names and an informer. The inherited waitForReplication and getReplicationDelay delegate to that
 * informer. Static helpers read a server's hostname and port global variables over a borrowed
 * connection to build a DSAddr, closing every JDBC resource through a Closer. Instance helpers
 * query the data source home to find which primary server, backup server or data center serves a
 * data source, and the replication record linking two servers.
 */
package com.syratec.db.replication;

import com.syratec.db.DataSources;
import com.syratec.inf.ReplicationPos;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DBServerLocal;
import com.syratec.inf.interfaces.DBServerReplLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PrimaryDBServerLocal;
import com.syratec.util.Closer;
import com.syratec.util.Closer1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.FinderException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

public abstract class ReplicationWaitress implements ReplicationSynchronizer {

    static ReplicationInformerFact factory = new ReplicationInformerFactImpl();

    protected String masterDataSourceName;
    protected String slaveDataSourceName;

    /**
     * Must be set by a subclass before waitForReplication(ReplicationPos, long) or
     * getReplicationDelay is called, because both use it directly.
     */
    protected ReplicationInformer informer;

    /**
     * The factory field is static, so a replacement is shared by all instances of every subclass.
     */
    protected static void setRepInfFact(ReplicationInformerFact factory) {
        ReplicationWaitress.factory = factory;
    }

    static final Logger log = Logger.getLogger(ReplicationWaitress.class);

    /**
     * Wraps the FinderException from the data center lookup, so callers only deal with
     * ReplicationException.
     */
    protected Long getThisDataCenter() throws ReplicationException {
        try {
            return EJBUtils.getThisDataCenter(false).getId();
        } catch (FinderException e) {
            throw new ReplicationException(e);
        }
    }

    /**
     * Opens a connection from ds, reads the hostname and port variables on it and returns them as
     * a DSAddr. The connection is registered with the closer right after it opens, so the finally
     * block closes it whether the reads succeed or throw. An SQLException is logged and replaced
     * by a ReplicationException that carries only a message.
     */
    protected static DSAddr getDSAddr(DataSource ds) throws ReplicationException {

        final Closer1<Throwable> closer = Closer.create(Throwable.class);


        try {

            final Connection conn = ds.getConnection();
            SqlHelper.addConToCloser(closer, conn);
            final String hostname = getHostName(conn);
            final int port = getPort(conn);

            return new DSAddr(hostname, port);

        } catch (SQLException e) {
            log.error("Unexpected exception.", e);
            throw new ReplicationException("Unexpected exception.");
        } finally {

            // A failure while closing is only logged, so it cannot replace the result or the
            // exception from the try block.
            try {
                closer.close();
            } catch (Throwable e) {
                log.error("Unexpected exception.", e);
            }

        }
    }

    private static String getHostName(final Connection conn) throws ReplicationException {
        return new HostGetter().getVar(conn, "hostname");
    }

    private static int getPort(final Connection conn) throws ReplicationException {
        return new PortGetter().getVar(conn, "port");
    }

    /**
     * PortGetter and HostGetter differ only in which ResultSet getter reads the Value column.
     */
    private static class PortGetter extends VarGetter<Integer> {
        public PortGetter() {
        }

        @Override
        public Integer getFromRs(ResultSet rs, String colname) throws SQLException {
            return rs.getInt(colname);
        }
    }

    private static class HostGetter extends VarGetter<String> {
        public HostGetter() {
        }

        @Override
        public String getFromRs(ResultSet rs, String colname) throws SQLException {
            return rs.getString(colname);
        }
    }


    /**
     * Template for reading one server variable: getVar runs the query, and getFromRs converts the
     * Value column of the first row to T.
     */
    private abstract static class VarGetter<T> {
        private static final Logger log = Logger.getLogger(VarGetter.class);

        public VarGetter() {
        }


        public abstract T getFromRs(ResultSet rs, String colname) throws SQLException;

        public T getVar(final Connection conn, String varName) throws ReplicationException {
            final Closer1<Throwable> closer = Closer.create(Throwable.class);


            try {


                // The variable name is bound as the LIKE pattern, and only the first matching row
                // is read.
                final PreparedStatement ps =
                        conn.prepareStatement("show global variables like ?");
                // Each resource is registered right after it is created, so the finally block
                // closes whatever was opened even when a later step throws.
                SqlHelper.addStmtToCloser(closer, ps);
                ps.setString(1, varName);
                final ResultSet rs = ps.executeQuery();
                SqlHelper.addRsToCloser(closer, rs);
                // With no matching row, this ReplicationException is not caught by the
                // SQLException handler and leaves the method unchanged.
                if (!rs.next()) {
                    throw new ReplicationException("Empty rs.");
                }
                return getFromRs(rs, "Value");


            } catch (SQLException e) {
                log.error("Unexpected exception.", e);
                throw new ReplicationException("Unexpected exception.");
            } finally {

                try {
                    closer.close();
                } catch (Throwable e) {
                    log.error("Unexpected exception.", e);
                }

            }
        }
    }

    /**
     * Default that always throws. A subclass that needs an informer through this method must
     * override it.
     */
    protected ReplicationInformer getInformer() throws ReplicationException {
        throw new ReplicationException("methode getInformer have to be overriden if used.");
    }

    /**
     * Only the positional overload is implemented here. A subclass must override this one to
     * support waits without a position.
     */
    @Override
    public void waitForReplication(long timeout) throws ReplicationException {
        throw new ReplicationException("Unsupported if not overriden.");
    }

    @Override
    public void waitForReplication(ReplicationPos replPos, long timeout) throws ReplicationException {
        if (replPos == null) {
            throw new ReplicationException("No replication position to wait for!");
        }
        // The file and position of replPos become the target, and the long timeout is narrowed to
        // int for the informer.
        informer.waitForReplication(replPos.getFile(), replPos.getPos(), (int) timeout);
    }

    public long getReplicationDelay() throws ReplicationException {
        return informer.getReplicationDelay();
    }

    protected static final String mainDSName = DataSources.MAIN_DB_RW_POOL_NAME;
    protected static final String repMainDSName = DataSources.MAIN_DB_REP_POOL_NAME;

    /**
     * Looks up the primary server of datasourceFrom and returns it when its own server is in
     * dataCenterId. Otherwise it returns the primary server linked to the backup server when that
     * backup is in dataCenterId. Example: with the primary in data center 1 and the backup in 2,
     * an id of 2 gives the backup's primary server. Returns null when the name is null, nothing
     * matches, or the lookup throws FinderException, which is only logged at debug.
     */
    protected PrimaryDBServerLocal findDbServerByDataSourceNameAndDataCenter(String datasourceFrom, Long dataCenterId) {
        PrimaryDBServerLocal dbServer = null;
        if (datasourceFrom != null) {
            try {
                dbServer = LocalHomes.getDataSourceHome(false).findByName(datasourceFrom).getPrimaryDBServer();
                if (dbServer == null) {
                    return dbServer;
                }
                DBServerLocal dbs = dbServer.getDBServer();
                if (dbs != null && dbs.getDataCenter().getId().equals(dataCenterId)) {
                    return dbServer;
                }
                DBServerLocal bdbs = dbServer.getBackupDBServer();
                if (bdbs != null && bdbs.getDataCenter().getId().equals(dataCenterId)) {
                    return bdbs.getPrimaryDBServer();
                }
            } catch (FinderException e) {
                // ignore
                log.debug("Can not find db server associated with data source " + datasourceFrom);
            }
        }
        return null;
    }

    /**
     * Given the slave data center, returns the data center of the other server in the
     * primary/backup pair. Example: with the primary in 1 and the backup in 2, a slaveDC of 2
     * gives 1 and a slaveDC of 1 gives 2. Every other case, including a missing server or a
     * FinderException, ends in the ReplicationException below.
     */
    public Long findMasterDCByDataSourceAndSlaveDC(String datasourceFrom, Long slaveDC) throws ReplicationException {
        PrimaryDBServerLocal dbServer = null;
        if (datasourceFrom != null) {
            try {
                dbServer = LocalHomes.getDataSourceHome(false).findByName(datasourceFrom).getPrimaryDBServer();
                if (dbServer != null) {
                    DBServerLocal dbs = dbServer.getDBServer();
                    DBServerLocal bdbs = dbServer.getBackupDBServer();
                    if (dbs != null && bdbs != null) {
                        if (dbs.getDataCenter().getId().equals(slaveDC)) {
                            return bdbs.getDataCenter().getId();
                        }
                        if (bdbs.getDataCenter().getId().equals(slaveDC)) {
                            return dbs.getDataCenter().getId();
                        }
                    }
                }
            } catch (FinderException e) {
                // ignore
                log.debug("Can not find db server associated with data source " + datasourceFrom);
            }
        }

        throw new ReplicationException("Can not find datacenter for dsName = " + datasourceFrom + "; "
                + "slaveDataCenterId = " + slaveDC);
    }

    /**
     * Any Throwable from the home lookup or the finder becomes a ReplicationException, and the
     * original exception is not attached to it.
     */
    protected DBServerReplLocal findReplByServerIds(Long slaveDBServerId, Long masterDBServerId) throws ReplicationException {
        try {
            return LocalHomes.getDBServerReplHome(false)
                    .findByServerIds(slaveDBServerId, masterDBServerId);
        } catch (Throwable e) {
            throw new ReplicationException("Replication not configured in SAT.");
        }
    }

    /**
     * A null name and the main pool name both resolve to the main application data source. Any
     * other name goes to the customer data source lookup.
     */
    protected DataSource getDataSourceByName(String dsName) throws ReplicationException {
        try {
            if (dsName == null || mainDSName.equals(dsName)) {
                return DBCon.getAppDS(true);
            } else {
                return DBCon.getCustomerDS(dsName);
            }
        } catch (NamingException e) {
            throw new ReplicationException("Could not find" + dsName, e);
        }
    }

}
