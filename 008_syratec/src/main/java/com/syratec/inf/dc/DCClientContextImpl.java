/*
 * Supplies DCClient's Holder with everything it needs from outside: this data center's id, the
 * host names of a partition's domain, the partition's replication position, remote client creation
 * and destruction, and the clock, sleep and thread factory the sweeper uses. The no-argument
 * constructor takes shared instances from the collaborators' static accessors, and the other
 * constructor accepts them directly. Each method delegates to one of these collaborators or to the
 * JDK.
 */
package com.syratec.inf.dc;

import com.syratec.db.SqlProcUtil;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ReplicationPos;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PartitionLocalHome;
import com.syratec.inf.interfaces.ReplUtil;
import com.syratec.util.RemotingTransporterClient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.FinderException;
import javax.naming.NamingException;

/**
 * Default implementation of DCClientContext.
 */
public class DCClientContextImpl implements DCClientContext {
    private final Long thisDCId;
    private final PartitionLocalHome partitionLocalHome;
    private final SqlProcUtil sqlProcUtil;
    private final DBCon dbCon;
    private final ReplUtil replUtil;

    public DCClientContextImpl() {
        this(EJBUtils.getCurrentDataCenterId(), LocalHomes.get().getPartitionHomeThis(false),
                SqlProcUtil.get(), DBCon.get(), ReplUtil.get());
    }

    public DCClientContextImpl(Long thisDCId, PartitionLocalHome partitionLocalHome, SqlProcUtil sqlProcUtil,
                               DBCon dbCon, ReplUtil replUtil) {
        this.thisDCId = thisDCId;
        this.partitionLocalHome = partitionLocalHome;
        this.sqlProcUtil = sqlProcUtil;
        this.dbCon = dbCon;
        this.replUtil = replUtil;
    }

    @Override
    public Long getThisDCId() {
        return thisDCId;
    }

    @Override
    public List<String> getDomainHosts(Long domainId) throws Exception {
        List<String> dhs = new LinkedList<String>();
        // The connection and statement are closed by try-with-resources even when the no-hosts
        // exception is thrown inside.
        try (Connection conn = dbCon.getAppConnectionThis(false)) {
            try (Statement stmt = conn.createStatement()) {
                Long domainHostId = sqlProcUtil.getDomainHostIdByPartitionIdThis(conn, domainId);
                if (domainHostId == null) {
                    throw new Exception("No domain hosts found for partition with ID " + domainId);
                }
                try (ResultSet rs = stmt.executeQuery(
                        "SELECT h.name FROM host h JOIN domain_host dh ON h.id=dh.host_fk WHERE dh.id="
                                + domainHostId
                )) {
                    while (rs.next()) {
                        dhs.add(rs.getString(1));
                    }
                }
            }
        }
        if (dhs.isEmpty()) {
            throw new Exception("No domain hosts found for partition with ID " + domainId);
        }
        return dhs;
    }

    @Override
    public DCNotifier createTransporterClient(String uri) throws Exception {
        return RemotingTransporterClient.createTransporterClient(uri, DCNotifier.class);
    }

    @Override
    public ReplicationPos getPosition(Long domainId) throws FinderException, SQLException, NamingException {
        // Finds the partition to get its database info, opens a customer connection to that
        // database, and reads the replication position through it. The connection is closed on
        // return.
        DBInfo dbInfo = partitionLocalHome.findById(domainId).getDBInfo();
        try (Connection conn = dbCon.getCustomerConnectionThis(dbInfo)) {
            return replUtil.getReplicationPosThis(conn);
        }
    }

    @Override
    public void destroyTransporterClient(DCNotifier notifier) {
        RemotingTransporterClient.destroyTransporterClient(notifier);
    }

    @Override
    public void sleep(int millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    @Override
    public Thread createSweeperThread(Runnable sweeperRunnable) {
        // The thread is returned unstarted; Holder.releaseEntry starts it.
        return new Thread(sweeperRunnable, "DCClientSweeper");
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
