/*
 * Broadcasts replication enable and disable requests to every data center and host over
 * DCComProvider, and answers replication statistics queries through JMX. Statistics calls go to a
 * MasterReplicationStatManager that is built on the data-center data source in initializeMBean, so
 * no statistics operation works before that callback has run. Some operations first turn a
 * replication id into its NASFileReplicationLocal entity to get the primary and backup NAS.
 * Checked messaging and lookup failures are rethrown as RuntimeException, so JMX callers see them
 * as unchecked errors.
 */
package com.syratec.filerepl.jmx;

import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.filerepl.DetailedNASReplicationStat;
import com.syratec.filerepl.MasterReplicationMessage;
import com.syratec.filerepl.MasterReplicationStatManager;
import com.syratec.filerepl.NASReplicationStat;
import com.syratec.filerepl.ReplicationStatData;
import com.syratec.filerepl.interfaces.NASFileReplicationLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;

import org.slf4j.Logger;

@VccService(
        name = FileReplicationMasterService.SERVICE_NAME, roles = {"web-sat", "web-service", "web"},
        dependsOn = {"EJB", "DCComRmq"})
@MBean(objectName = FileReplicationMasterService.OBJECT_NAME)
public class FileReplicationMasterService {

    public static final String SERVICE_NAME = "FileReplicationMaster";
    public static final String OBJECT_NAME = "five9.inf:service=FileReplicationMaster";

    @Inject
    private Logger log;

    @Inject
    private DCComProvider dcomProvider;

    // Stays null until initializeMBean runs, and every statistics operation dereferences it.
    private MasterReplicationStatManager statManager;

    @PostConstruct
    protected void initializeMBean() throws Exception {
        statManager = new MasterReplicationStatManager(DBCon.getDataCenterDS());
    }

    @PreDestroy
    private void destroyService() {

    }

    @MBeanOperation
    public void startFileReplicaion(Long replicationId) {
        log.info("Start file replication {}.", replicationId);
        try {
            // Both targets are the ALL constants, so each data center and host receives the
            // message, and each listening FileReplicationService toggles the replication in its
            // own sessions.
            dcomProvider.sendMessage(DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL,
                    MasterReplicationMessage.createEnableMsg(replicationId));
        } catch (DCComException e) {
            // Wrapping the exception keeps the operation signature free of checked exceptions
            // while the failure still reaches the JMX caller.
            throw new RuntimeException(e);
        }
    }

    @MBeanOperation
    public void stopFileReplication(Long replicationId) {
        log.info("Stop file replication {}.", replicationId);
        try {
            dcomProvider.sendMessage(DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL,
                    MasterReplicationMessage.createDisableMsg(replicationId));
        } catch (DCComException e) {
            throw new RuntimeException(e);
        }
    }

    private NASFileReplicationLocal findNASRep(Long id) {
        try {
            // Looks the id up with findByPrimaryKey; an unknown id is logged and then fails the
            // whole operation instead of returning null.
            return LocalHomes.getNASFileReplicationHome(false).findByPrimaryKey(id);
        } catch (FinderException e) {
            log.warn("Can't find replication with id " + id);
            throw new RuntimeException(e);
        }
    }

    @MBeanOperation
    public ReplicationStatData getDomainStatistics(Long domainId) {
        return statManager.getDomainStatistics(domainId);
    }

    @MBeanOperation
    public String getDomainStatisticsStr(Long domainId) {
        // Delegates to the one-argument overload and returns the result's toString, for JMX
        // clients that cannot display a ReplicationStatData.
        return getDomainStatistics(domainId).toString();
    }

    @MBeanOperation
    public ReplicationStatData getDomainStatistics(Long domainId, Long replicationId) {
        final NASFileReplicationLocal repl = findNASRep(replicationId);
        NASLocal primNAS = repl.getPrimaryNAS();
        NASLocal backupNAS = repl.getBackupNAS();
        // Without both NAS ids there is no pair to query, so five -1 values are returned in place
        // of real statistics.
        if (primNAS == null || backupNAS == null) {
            log.warn("At least one of NASes configured for file replication is null. Primary={}, backup={}.", primNAS, backupNAS);
            return new ReplicationStatData(-1, -1, -1, -1, -1);
        }
        return statManager.getDomainStatistics(domainId, primNAS.getId(), backupNAS.getId());
    }

    @MBeanOperation
    public DetailedNASReplicationStat getDomainsStatistics(Long replicationId) {
        return statManager.getDomainsStatistics(findNASRep(replicationId));
    }

    @MBeanOperation
    public Collection<NASReplicationStat> getReplicationsStatistics(Collection<Long> replicationIds) {
        return statManager.getReplicationsStatistics(replicationIds);
    }

    @MBeanOperation
    public NASReplicationStat getReplicationsStatistics(Long replicationId) {
        // Wraps the single id so the collection-based manager call can be reused.
        Collection<NASReplicationStat> result = statManager.getReplicationsStatistics(Collections.singleton(replicationId));
        // Exactly one result is expected for one id; any other count fails the call instead of
        // returning an arbitrary element.
        if (result.size() != 1) {
            throw new RuntimeException("Internal error");
        }
        return result.iterator().next();
    }

    @MBeanOperation
    public DetailedNASReplicationStat getDomainsStatistics(Collection<Long> domains) {
        return statManager.getDomainsStatistics(domains);
    }
}
