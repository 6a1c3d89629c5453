package com.syratec.inf.dc;

import com.syratec.inf.ReplicationPos;

import java.sql.SQLException;
import java.util.List;

import javax.ejb.FinderException;
import javax.naming.NamingException;

/**
 * Provides minimal set of services or hooks for DCClient.
 */
public interface DCClientContext {
    /**
     * @return Data Center ID of this host
     */
    Long getThisDCId();

    /**
     * domainId is used as a partition id by callers.
     */
    List<String> getDomainHosts(Long domainId) throws Exception;

    DCNotifier createTransporterClient(String uri) throws Exception;

    /**
     * Replication position of the partition's customer database, used as the wait target.
     */
    ReplicationPos getPosition(Long domainId) throws FinderException, SQLException, NamingException;

    void destroyTransporterClient(DCNotifier notifier);

    /**
     * Time and thread hooks exist so sweeper timing can be substituted in tests.
     */
    void sleep(int ms) throws InterruptedException;

    long currentTimeMillis();

    Thread createSweeperThread(Runnable runnable);
}
