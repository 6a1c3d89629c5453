/*
 * Moves switched domains to the farm of their backup data center and sends the resulting
 * domain-migration events to Freedom in the background. handleDomains runs handleHaOperation in
 * the caller's thread. One transaction calls updateDomainFarm for each domain and commits, and the
 * events are then stamped with a replication position and time. notifyFreedom adds the batch to
 * the shared queue, which is guarded by its own lock, and starts a QueueHandler thread if none is
 * running. That thread polls batches in order, and sendEvents fans each batch out to the executor
 * as one task per cluster, waiting for all of them before the next batch.
 */
package com.syratec.ha;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication2.impl.DBUtils;
import com.syratec.freedom.FdmEvents;
import com.syratec.freedom.FreedomMetadataPublisher;
import com.syratec.freedom.FreedomNotifier;
import com.syratec.ha.util.RevisionVersionGenerator;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterMemberLocal;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainBeanLoggerFactory;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.logging.Action;
import com.syratec.logging.Application;
import com.syratec.logging.TransactionChangesCollector;
import com.syratec.logging.objectlogger.ObjectUpdateLogger;
import com.syratec.util.Pair;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreedomHandler {
    protected static Logger log = LoggerFactory.getLogger(FreedomHandler.class);
    /**
     * Used as the executor's core size when the messaging clusters cannot be looked up.
     */
    private static final int DEF_POOL_SIZE = 15;

    protected final ThreadFactory threadFactory;
    /**
     * access to this field should be synchronized on it's own.
     * list is a list of pair of cluster and events for that cluster
     * Cluster -- FreedomMetadataPublisher.RabbitMQCluster
     * Events -- collection of FreedomMetadataPublisher.Event
     */
    protected Queue<List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>>> queue = new LinkedList<>();
    /**
     * Non-null while a QueueHandler thread is draining the queue; it is read, set and cleared only
     * while holding the queue lock, so at most one handler runs the loop at a time.
     */
    protected Thread queueHandler;

    private final ThreadPoolExecutor executor;

    private final RevisionVersionGenerator versionGenerator = RevisionVersionGenerator.get();

    public FreedomHandler(F9ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
        // Core size comes from calcPoolSize. Because of allowCoreThreadTimeOut below, idle
        // threads, core ones included, end after 300 seconds, so an idle handler keeps no pool
        // threads.
        executor = new ThreadPoolExecutor(calcPoolSize(), Integer.MAX_VALUE, 300L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), threadFactory.newThreadFactory("FdmRMQ") );
        executor.allowCoreThreadTimeOut( true );
        log.info(dump());

    }

    public void stop() {
        // Interrupts running send tasks and discards queued ones. The QueueHandler thread is not
        // stopped, and later batches are rejected by the executor, which sendEvents catches and
        // logs.
        executor.shutdownNow();
    }

    public String dump() {
        // Built for logging: the handler itself, the executor state, its pending tasks and the
        // pool sizes.
        return new StringBuilder().append(this).append("\n")
                .append(executor.toString()).append("\n")
                .append("tasks in queue: ").append(executor.getQueue().toString()).append("\n")
                .append("threads in the pool: ").append("core pool size: ").append(executor.getCorePoolSize()).append(executor.getPoolSize()).toString();
    }


    /**
     * Runs on its own thread, which notifyFreedom starts when none is active.
     */
    protected class QueueHandler implements Runnable {
        @Override
        public void run() {
            Thread.currentThread().setName(getClass().getSimpleName());
            log.debug("QueueHandler.run() started;");
            for(;;)
                try {
                    List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>> events = null;
                    synchronized(queue) {
                        events = queue.poll();
                        log.debug("events = " + events);
                        // Clearing queueHandler and leaving the loop under the same lock that
                        // notifyFreedom uses means a batch added after the last poll always finds
                        // queueHandler null and starts a new thread, so no batch stays stuck in
                        // the queue.
                        if ( events == null ) {
                            queueHandler = null;
                            log.debug("QueueHandler.run() finished.");
                            break;
                        }
                    }
                    // Sent outside the lock, so notifyFreedom can keep queueing while a batch is
                    // being sent; sendEvents blocks until every task of the batch has finished.
                    sendEvents(events);
                } catch (Throwable e) {
                    log.error("Error sending events to freedom", e);
                }

        }
    }

    /**
     * Keys are domain ids and values are the targets to switch to. The database work runs in the
     * caller's thread; only the sending is asynchronous.
     */
    public void handleDomains(Map<Long, DeploymentTarget> switchedDomains) {
        log.debug("handleDomains switchedDomains = " + Arrays.toString(switchedDomains.entrySet().toArray()));
        List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>> events = handleHaOperation(switchedDomains);

        notifyFreedom(events);

    }

    /**
     * Returns at once; batches are sent in the order they were queued.
     */
    public void notifyFreedom(List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>> events) {
        log.debug("Queueing events for freedom " + events);
        synchronized ( queue) {
            log.debug("queue size: " + queue.size());
            queue.add(events);
            if ( queueHandler == null ) {
                queueHandler = threadFactory.newThread(new QueueHandler());
                queueHandler.start();
            }
        }
    }

    /**
     * update farm information and prepare information about updated domains to send to Freedom
     */
    protected List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>> handleHaOperation(Map<Long, DeploymentTarget> switchedDomains) {
        // Null if the transaction fails at any point; the method then returns an empty
        // list rather than throwing.
        FdmEvents events = null;

        try {
            // Every domain update shares this transaction and change collector. A RuntimeException
            // here discards all events, while failures for a single domain are caught inside
            // updateDomainFarm and skip only that domain.
            try (Transaction t = TransactionUtils.beginJoinableTransaction()) {

                events = FdmEvents.createByReadOnlyDatabase();
                final TransactionChangesCollector changes = new TransactionChangesCollector(null, Application.VCC, Action.GR, null);

                for (Map.Entry<Long, DeploymentTarget> entry : switchedDomains.entrySet()) {
                    updateDomainFarm(entry.getKey(), entry.getValue(), events, changes);
                }

                // Change records gathered by updateDomainFarm are logged before the commit.
                changes.logChanges();
                t.commit();
            }
        } catch (RuntimeException e) {
            events = null;
            log.error("Unexpected exception during update of freedom farm switchedDomains="+switchedDomains, e);
        }

        try {
            // The position and time are taken after the transaction block has closed and are
            // passed to produceEvents for every event of this call; if the position can't be
            // generated, no event is sent.
            String pos = DBUtils.generatePosition(DBCon.getAppDS(true));
            long posTime = System.currentTimeMillis();
            log.info("replication position {} and timestamp {} of events was set", pos, posTime);

            return events == null ? new ArrayList<>() : events.produceEvents(pos, posTime);
        } catch (ReplicationException | NamingException e) {
            log.error("Unexpected exception during update of freedom farm switchedDomains="+switchedDomains, e);
            return new ArrayList<>();
        }

    }

    /**
     * get recommended pool size for executor: one and a half per messaging cluster, or the default on lookup failure
     */
    private static int calcPoolSize() {
        try {
            // One and a half threads per messaging cluster, rounded down by integer division: 4
            // clusters give 6 threads, and 3 give 4.
            return LocalHomes.getClusterHome(false).findByClusterRole(ClusterRole.MESSAGING.getId()).size() * 3 / 2;
        } catch (FinderException e) {
            log.error("", e);
            return DEF_POOL_SIZE;
        }
    }

    /**
     * switch domain farm and construct notification event
     */
    private void updateDomainFarm(Long domainId, DeploymentTarget target, FdmEvents events, TransactionChangesCollector changes) {
        try {
            DomainLocal domainLocal = LocalHomes.getDomainHome(true).findById(domainId);

            Long targetDc = null;
            DomainHostLocal pdh = domainLocal.getDomainHost();
            DomainHostLocal bdh = domainLocal.getBackupDCDomainHost();
            Long oldCoreHostId = null;
            Long newCoreHostId = null;
            
            // For PRIMARY the domain returns to its primary host, so the backup host is the old
            // core host; BACKUP is the reverse. Any other target leaves targetDc null, so the farm
            // check below fails and the domain is only logged as ignored.
            if ( DeploymentTarget.PRIMARY.equals(target) ) {
            	oldCoreHostId = bdh.getHost().getId();
            	newCoreHostId = pdh.getHost().getId();
                targetDc = getDcId(pdh);
            }
            
            if ( DeploymentTarget.BACKUP.equals(target) ) {
            	oldCoreHostId = pdh.getHost().getId();
            	newCoreHostId = bdh.getHost().getId();
                targetDc = getDcId(bdh);
            }
            
            FarmLocal currentFarm = domainLocal.getFarm();
            
            // A domain with no farm is skipped without a log entry.
            if ( currentFarm != null ) {
                FarmLocal bdcFarm = currentFarm.getBdcFarm();
                Long bdcFarmDc = getDcId(bdcFarm);
                
                // The farm is switched only when the target host's data center equals that of the
                // current farm's BDC farm. For example, switching to BACKUP onto a host in data
                // center 7 requires the BDC farm to resolve to 7 as well.
                if ( targetDc != null && targetDc.equals(bdcFarmDc) ) {
	                ObjectUpdateLogger<DomainLocal> logger = DomainBeanLoggerFactory.DOMAIN_UPDATE_LOGGER_FACTORY.createLogger();
	                // Taking a snapshot before the changes and calling fixChanges after them lets
	                // the logger record the difference into the shared collector.
	                logger.doSnapshot(domainLocal);
	
	                domainLocal.setFarm(bdcFarm);
	                // A fresh revision version key marks the domain entity as changed.
	                domainLocal.setEntityVersion(versionGenerator.generateRevisionVersionKey());
	
	                logger.fixChanges(domainLocal, changes);
	
	                Long currentFarmId = currentFarm.getId();
	                Long bdcFarmId = bdcFarm.getId();
	                FreedomMetadataPublisher.Event event = FreedomNotifier.createDomainMigratedEvent(domainId, currentFarmId, bdcFarmId, oldCoreHostId, newCoreHostId);
	
	                // The event is registered under both the old and the new farm id.
	                events.add(event, Sets.newHashSet(currentFarmId, bdcFarmId));
	                log.info("add event(domainId={}, currentFarmId={}, bdcFarmId={}, oldCoreHostId={}, newCoreHostId={}", domainId, currentFarmId, bdcFarmId, oldCoreHostId, newCoreHostId);
	                
                } else {
                    log.info("Notification for domain  with id {} and target {} was ignored cause {} not equals to bdcFarmDc {}", domainId, target, targetDc, bdcFarmDc);
                }
            }

        } catch (RuntimeException | FinderException e) {
            log.error("Unexpected exception during update of freedom farm for domainId="+domainId, e);
        }
    }

    private static Long getDcId(DomainHostLocal dhl) {
        // Follows the host, then the provider, then the data center; a null anywhere in the chain
        // throws, and updateDomainFarm catches it.
        return dhl.getHost().getProvider().getDataCenter().getId();
    }

    /**
     * Returns the data center of the first cluster member whose data center resolves, trying
     * clusters and members in iteration order and logging each failure before trying the next.
     * Returns null for a farm without members, for a null farm, or when every lookup fails.
     */
    private static Long getDcId(FarmLocal farm) {
    	
        Long dcId = null;

        try {
	        for ( Object object : farm.getClusters() ) {
	        	try {
		            ClusterLocal cluster = (ClusterLocal) object;
		
		
		            for ( Object obj : cluster.getClusterMembers() ) {
		            	try {
			                ClusterMemberLocal member = (ClusterMemberLocal) obj;
			            	DataCenterLocal dcl = member.getDataCenter();
			            	
			            	// Returns at the first member that resolves; other members are not
			            	// checked against it.
			            	return dcl.getId();
			            	
		            	} catch ( Throwable t ) {
		            		log.info("Can not resolve datacenter of member " + obj, t);
		            	}
		            }
	        	} catch ( Throwable t ) {
	        		log.info("Can not resolve datacenter of cluster " + object, t);
	        	}
            }
        } catch ( Throwable t ) {
            log.error("Can not resolve datacenter of farm", t);
        }

        return dcId;
    }

    /**
     * send aggregated events into freedom
     */
    protected void sendEvents(List<Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>>> events) {
        try {
            // invokeAll waits for every per-cluster task, so batches never overlap. An interrupt,
            // or a rejection after stop(), ends the wait and is logged.
            executor.invokeAll(events.stream()
                    .map(FreedomHandler::createTask)
                    .collect(Collectors.toList())
            );
        } catch (InterruptedException | RuntimeException e) {
            log.info("", e);
        }
    }

    /**
     * Each task catches its own RuntimeException, so one failing cluster does not affect the
     * others in the batch; returning null satisfies Callable<Void>.
     */
    private static Callable<Void> createTask(Pair<FreedomMetadataPublisher.RabbitMQCluster, Collection<FreedomMetadataPublisher.Event>> event) {
        return () -> {
            try {
                FreedomNotifier.notifyFreedom(event.first, event.second);
            } catch (RuntimeException e) {
                log.error("can't notify freedom", e);
            }
            return null;
        };
    }

}
