/*
 * Keeps a per-partition registry of DCListener objects and sends data-modification notifications
 * to them. Notifications run either synchronously in the caller's thread, or asynchronously on a
 * thread pool whose load is limited by a counter of requests in flight. addListener and
 * removeListener maintain the map; readers look up a partition's list under a lock on the map and
 * iterate it outside that lock. initializeService starts a transporter server at the locator built
 * from the port and timeout settings and creates the thread pool, and destroyMBean stops both, so
 * the async path needs the service started first. Management operations let an operator list
 * listeners and send notifications built from a resource name and comma-separated key=value data.
 */
package com.syratec.inf.dc;

import com.syratec.db.replication.ReplicationException;
import com.syratec.inf.DSInfo;
import com.syratec.inf.ReplicationPos;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;

import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.transporter.TransporterServer;

@VccService(name = "DataController", roles = { "core" }, dependsOn = { "EJB" })
@MBean(objectName = "five9.inf:service=DataController", description = "Data Controller.")
public class DataControllerService implements DCNotifier, DCSubscriber {

    public static final String SERVICE_NAME = "DataController";
    public static final String OBJECT_NAME = "five9.inf:service=DataController";

    private final Logger log;

    // Maps partition id to its listeners and is guarded by synchronizing on the map itself. A key
    // is present only while its list is non-empty, because removeListener drops emptied lists;
    // sendExtendedResourceChangeNotification relies on this in its containsKey check.
    private Map<Long, List<DCListener>> listeners = new HashMap<Long, List<DCListener>>();
    // These limits come from system properties read once at construction, with the given defaults
    // when a property is missing or not an integer.
    private int serverPort = getInteger("five9.dc.serverPort", 2008);
    private int timeout = getInteger("five9.dc.serverTimeout", 60000);
    // Volatile because notifyAsyncAboutDataModification reads it on each call without holding a
    // lock, while a management call may change it.
    private volatile int maxAsyncQueueSize = getInteger("five9.dc.maxAsyncQueueSize", 2000);
    private int maxThreadsForAsyncQueue = getInteger("five9.dc.maxThreadsForAsyncQueue", 100);

    private TransporterServer server = null;
    private ExecutorService threadPool = null;
    // Counts async requests in flight: one slot per request, however many listeners that request
    // reaches.
    private AtomicInteger queueSize = new AtomicInteger();

    private final DataControllerContext context;

    @Inject
    public DataControllerService(Logger log, DataControllerContext context) {
        this.log = log;
        this.context = context;
    }

    // Returns the parsed property, or the default when the property is absent or malformed; for
    // example "abc" for the server port still yields 2008.
    private static final int getInteger(String key, int defaultValue) {
        String value = System.getProperty(key);
        int result = defaultValue;
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    @MBeanAttribute(description = "Locator URI")
    public String getLocatorURI() {
        StringBuilder s = new StringBuilder(256);
        s.append("rmi://");
        s.append(context.getThisHostName());
        s.append(':');
        s.append(serverPort);
        s.append("/?timeout=");
        s.append(timeout);
        return s.toString();
    }

    @MBeanAttribute(description = "Server port")
    public int getServerPort() {
        return serverPort;
    }

    // Only the next startServer call uses the new port; a server that is already running keeps its
    // locator.
    @MBeanAttribute
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    @MBeanAttribute(description = "Timeout")
    public int getTimeout() {
        return timeout;
    }

    @MBeanAttribute
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @MBeanAttribute(description = "Current queue size")
    public int getCurrentQueueSize() {
        return queueSize.get();
    }

    @MBeanAttribute(description = "Max async queue size")
    public int getMaxAsyncQueueSize() {
        return maxAsyncQueueSize;
    }

    // Rejects values below 1. Otherwise the value is stored in the volatile field that
    // notifyAsyncAboutDataModification compares against on each request.
    @MBeanOperation(description = "Set maximum queue size for asynchronous requests. The change has effect for stopped service only.")
    public void setMaxAsyncQueueSize(@MBeanParameter(name="maxQueueSize", description="Queue size") Integer maxQueueSize) {
        if (maxQueueSize < 1) {
            throw new InvalidParameterException("The queue size must be greater than 0.");
        }

        maxAsyncQueueSize = maxQueueSize;
    }

    @MBeanAttribute(description = "Max threads for async requests")
    public int getMaxThreadsForAsyncQueue() {
        return maxThreadsForAsyncQueue;
    }

    // Rejects values below 1, then calls shutdown on any current pool and builds a new one with
    // the new size. After shutdown the old pool still runs the tasks it has already accepted but
    // takes no new ones. A pool is created here even if the service was not started.
    @MBeanOperation(description = "Set maximum threads count for handling async. requests. The change has effect for stopped service only.")
    public void setMaxThreadsForAsyncQueue(@MBeanParameter(name="maxThreadsCount", description="Threads count") Integer maxThreadsCount) {
        if (maxThreadsCount < 1) {
            throw new InvalidParameterException("The threads number must be greater than 0.");
        }

        maxThreadsForAsyncQueue = maxThreadsCount;
        ExecutorService tp = threadPool;
        if (tp != null) {
            tp.shutdown();
        }
        createThreadPool();
    }

    // Replaces the pool reference with one built by the context for the configured thread count.
    private void createThreadPool() {
        this.threadPool = context.createExecutor(maxThreadsForAsyncQueue);
    }


    /**
     * Returns the listeners list of given partition (a copy-on-write list, safe to iterate)
     */
    private List<DCListener> cloneList(Long partitionId) {
        List<DCListener> list;
        // Returns null when no listener is registered for the partition. Only the map lookup holds
        // the lock; callers iterate afterwards without it.
        synchronized(listeners) {
            list = listeners.get(partitionId);
        }
        return list;
    }

    // Calls each listener of the partition in turn, in the caller's thread and in registration
    // order. A listener that throws stops the loop, and the exception reaches the caller.
    public void notifyDataModificationStarted(Long partitionId, List<? extends Resource> resources) {
        // The start time is taken only when debug logging is on, since it is used only for the
        // debug timing line.
        long startTime = 0;
        if (log.isDebugEnabled()) {
            startTime = System.currentTimeMillis();
            log.debug("notifyDataModificationStarted("+partitionId+','+resources+") invoked");
        }
        if (partitionId == null) {
            throw new IllegalArgumentException("partitionId is null");
        }

        List<DCListener> list = cloneList(partitionId);
        if (list != null) {
            for(DCListener listener: list) {
                if (log.isTraceEnabled()) {
                    log.trace("notifyDataModificationStarted["+partitionId+"]: notify "+listener);
                }
                listener.onDataModificationStarted(partitionId, resources);
            }
        }
        if (log.isDebugEnabled()) {
            long executionTime = System.currentTimeMillis() - startTime;
            log.debug("notifyDataModificationStarted("+partitionId+','+resources+") completed, executionTime="+executionTime);
        }
    }

    // Same pattern as notifyDataModificationStarted, but it calls onDataModificationCompleted on
    // each listener.
    public void notifyDataModificationCompleted(Long partitionId, List<? extends Resource> resources) {
        long startTime = 0;
        if (log.isDebugEnabled()) {
            log.debug("notifyDataModificationCompleted("+partitionId+','+resources+") invoked");
            startTime = System.currentTimeMillis();
        }
        if (partitionId == null) {
            throw new IllegalArgumentException("partitionId is null");
        }

        List<DCListener> list = cloneList(partitionId);
        if (list != null) {
            for(DCListener listener: list) {
                if (log.isTraceEnabled()) {
                    log.trace("notifyDataModificationCompleted["+partitionId+"]: notify "+listener);
                }
                listener.onDataModificationCompleted(partitionId, resources);
            }
        }
        if (log.isDebugEnabled()) {
            long executionTime = System.currentTimeMillis() - startTime;
            log.debug("notifyDataModificationCompleted("+partitionId+','+resources+") completed, executionTime="+executionTime);
        }
    }

    // Queues one task per listener; each task calls started and then completed. The request takes
    // one queue slot, which the last party to finish gives back. Returns at once when the
    // partition has no listeners. It throws QueueFullException when the limit is already reached.
    // A null partition id is not rejected here.
    public void notifyAsyncAboutDataModification(final Long partitionId, final List<? extends Resource> resources) throws QueueFullException {
        List<DCListener> list = cloneList(partitionId);
        if (list == null || list.size() == 0) {
            return;
        }

        // Here we will count left async. listeners. Used by successfully scheduled listeners
        // tasks.  We should do that, so the invoker thread can reset the queue counter
        // if it will fails with the task submitting. Now we should trust that only one
        // invoker is submitting tasks for a single request. Otherwise the race conditions
        // would be possible here.
        final AtomicInteger leftListenersForTheRequest;
        final AtomicInteger queueSize = this.queueSize;

        int notified = 0;
        // The initial 1 is the invoker's own hold. It keeps the count above zero while tasks are
        // still being submitted, so an early-finishing task cannot release the slot too soon.
        leftListenersForTheRequest = new AtomicInteger(1);

        // update the queue size and fail if the max queue size limit is reached
        int qSize = queueSize.addAndGet(1);
        if (qSize > maxAsyncQueueSize) {
            qSize = queueSize.decrementAndGet();
            log.warn("Rejecting async request due to maximum requests in queue condition. maxAsyncQueueSize=" + maxAsyncQueueSize +
                ", current queueSize=" + qSize);
            throw new QueueFullException("Rejecting by reaching maximum queue size = " + maxAsyncQueueSize);
        }

        try {
            for(DCListener listener: list) {
                // The count is raised before execute so that the task's own decrement can never
                // bring it below the invoker's hold.
                leftListenersForTheRequest.addAndGet(1);
                final DCListener actualListener = listener;
                threadPool.execute(new Runnable() {
                    public void run() {
                        try {
                            actualListener.onDataModificationStarted(partitionId, resources);
                            actualListener.onDataModificationCompleted(partitionId, resources);
                        } finally {
                            // Runs even if a listener throws. Whoever brings the count to zero, a
                            // task or the invoker, releases the slot exactly once.
                            if (leftListenersForTheRequest.decrementAndGet() == 0) {
                                int qSize = queueSize.decrementAndGet();
                                if (log.isDebugEnabled()) {
                                    log.debug("last async listener for the request. QueueSize="+qSize);
                                }
                            }
                        }
                    }
                });
                ++notified;
            }
        } catch (Throwable t) {
            // Drops the increment made for the listener whose submission failed. With two
            // listeners and the second failing, the count goes 1→2→3, then this makes it 2, the
            // finally makes it 1, and the first task's finish makes it 0.
            leftListenersForTheRequest.decrementAndGet();
            // Scheduling error. Currently report the error. No retry supported.
            // Preferrably we should retry the scheduling for a specific listener.
            log.error("Could not run notification for all listeners. Successfully scheduled=" +
                    notified + ", total listeners for now=" + list.size(), t);

        } finally {
            // Gives up the invoker's hold. If every task has already finished, the invoker frees
            // the queue slot here.
            if (leftListenersForTheRequest.decrementAndGet() == 0) {
                qSize = queueSize.decrementAndGet();
                if (log.isDebugEnabled()) {
                    log.debug("Invoker updates the QueueSize to " + qSize + ", notified=" + notified);
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("notifyAsyncAboutDataModification("+partitionId+','+resources+") proccessed for " +
                    notified + " listeners");
        }
    }

    // Registers a listener, creating the partition's list on first use. Null arguments are
    // rejected.
    public void addListener(Long partitionId, DCListener listener) {
        if (log.isDebugEnabled()) {
            log.debug("addListener("+partitionId+','+listener+") invoked");
        }
        if (partitionId == null) {
            throw new IllegalArgumentException("partitionId is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized(listeners) {
            List<DCListener> list = listeners.get(partitionId);
            if (list == null) {
                // A copy-on-write list lets notifiers iterate without the map lock while add and
                // remove run concurrently.
                list = new CopyOnWriteArrayList<DCListener>();
                list.add(listener);
                listeners.put(partitionId, list);
            } else if(!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    // Unregisters a listener. Nothing happens if the partition or the listener is not registered.
    public void removeListener(Long partitionId, DCListener listener) {
        if (log.isDebugEnabled()) {
            log.debug("removeListener("+partitionId+','+listener+") invoked");
        }
        if (partitionId == null) {
            throw new IllegalArgumentException("partitionId is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized(listeners) {
            List<DCListener> list = listeners.get(partitionId);
            if (list != null) {
                list.remove(listener);
                // Removing the emptied list keeps the rule that map keys are only partitions with
                // listeners.
                if (list.isEmpty()) {
                    listeners.remove(partitionId);
                }
            }
        }
    }

    // Writes a header for the partition, then one line per listener's toString, or "No listeners
    // found" when the partition has none.
    @MBeanOperation(description = "Show listeners for given partition")
	public String showListeners(@MBeanParameter(name="partitionId", description="Partition ID") Long partitionId) {
		StringBuilder s = new StringBuilder(128);
		s.append("---------- Partition ");
		s.append(partitionId);
		s.append(" ----------\n");
		List<DCListener> list = cloneList(partitionId);
		if (list != null) {
			for (DCListener listener : list) {
				s.append(listener);
				s.append('\n');
			}
		} else {
			s.append("No listeners found\n");
		}
		s.append('\n');
		return s.toString();
	}

    // Builds the per-partition report for every registered partition, or a single "No listeners
    // found" line when there are none.
    @MBeanOperation(description = "Show All listeners")
    public String showListeners() {
        StringBuilder s = new StringBuilder(256);
        List<Long> partitions;
        synchronized(listeners) {
            // The keys are copied under the lock, so the per-partition calls that follow do not
            // hold it and cannot fail on a concurrent change to the map.
            partitions = new LinkedList<Long>(listeners.keySet());
        }
        if (partitions.isEmpty()) {
            return "No listeners found\n";
        }
        for(Long partitionId: partitions) {
            s.append(showListeners(partitionId));
        }
        return s.toString();
    }

    // Builds one resource with id -1 from the resource name and sends it through the async path.
    // An unknown name returns an error listing all type names. A full queue propagates as
    // QueueFullException.
    @MBeanOperation(description = "Send notification \"notifyDataModificationStarted()\" and \"notifyDataModificationCompleted()\" to all listeners.")
    public String sendResourceChangeNotification(@MBeanParameter(name="partitionId", description="Partition the resource is changed for") Long partitionId, @MBeanParameter(name="resourceName", description="Name of the resource i.e. CRM, DNC etc.") String resourceName) throws QueueFullException {
    	ResourceType resourceType = ResourceType.getTypeByName(resourceName);
    	Resource resource = resourceType == null ? null : ResourceFactory.construct(resourceType, Long.valueOf(-1));
    	if (resource == null) {
    		StringBuilder strBuf = new StringBuilder(256);
    		strBuf.append("ERROR: Unsupportet resource name " + resourceName);
    		strBuf.append("\nSupported names are:");
    		for ( ResourceType rt: ResourceType.values() ) {
    			strBuf.append("\n" + rt);
    		}
    		return strBuf.toString();
    	}
    	List<Resource> list = new ArrayList<Resource>();
    	list.add(resource);
    	notifyAsyncAboutDataModification(partitionId, list);
    	return "Listeners have been notified.";
    }

    // Selects which notify calls sendExtendedResourceChangeNotification makes: both phases
    // synchronously, both through the async queue, or only one phase synchronously.
    private enum NotificationType {
        BOTH_SYNC,
        BOTH_ASYNC,
        START_SYNC,
        COMPLETE_SYNC;
    }

    // Turns an operator's text input into one resource and delivers it in the given mode. It
    // returns a status or error string rather than throwing for an unknown partition, an unknown
    // name or a full queue.
    private String sendExtendedResourceChangeNotification(
            Long partitionId,
            String resourceName,
            String serializedData, NotificationType mode) {

        if (partitionId == null) {
            throw new IllegalArgumentException("partitionId is null");
        }

        // Check if there is partition we can notify at all
        synchronized(listeners) {
            // Stops early when the partition has no listeners, before any parsing. The lock is
            // released before notifying, so a listener may still be removed in between.
            if (!listeners.containsKey(partitionId)) {
                return "No listeners were found for partitionId=" + partitionId;
            }
        }

        ResourceType resourceType = ResourceType.getTypeByName(resourceName);
        if (resourceType == null) {
            StringBuilder strBuf = new StringBuilder(256);
            strBuf.append("ERROR: Unsupportet resource name " + resourceName);
            strBuf.append("\nSupported names are:");
            for (ResourceType rt : ResourceType.values()) {
                    strBuf.append("\n" + rt);
            }
            return strBuf.toString();
        }

        Properties properties = new Properties();
        try {
            // Commas become line breaks, so "id=5,isStateDRChangedOnly=true" loads as two
            // properties.
            properties.load(new StringReader(serializedData.replaceAll(
                    ",", "\n")));
        } catch (IOException ioex) {
            return "ERROR: Provided 'data' was formatted incorrectly: " + serializedData;
        }

        // A missing "id" gives -1; a non-numeric id throws NumberFormatException out of this
        // method.
        Long resId = Long.valueOf(properties.getProperty("id", "-1"));
        Resource resource;
        if (resourceType == ResourceType.DIALING_RULES || resourceType == ResourceType.CRM_RECORDS) {
            if (resourceType == ResourceType.DIALING_RULES) {
                // Boolean.valueOf gives true only for "true" in any letter case, so an absent key
                // means false.
                Boolean isStateDRChangedOnly = Boolean.valueOf(properties.getProperty("isStateDRChangedOnly"));
                resource = ResourceFactory.construct(resourceType, resId, isStateDRChangedOnly);
            } else
            {
                // Every CRM_RECORDS key is required. An absent or unparsable enum or number value
                // throws instead of returning an error string. The result is one update
                // notification wrapped by CRMRecordsResource.construct.
                CRMRecordsResource.CrmChangeStatus crmChangeStatus = CRMRecordsResource.CrmChangeStatus.valueOf(properties.getProperty("crmChangeStatus"));

                Long recordId = Long.valueOf(properties.getProperty("recordId"));
                CRMRecordsResource.ListChangeStatus listChangeStatus = CRMRecordsResource.ListChangeStatus.valueOf(properties.getProperty("listChangeStatus"));
                Long listId = Long.valueOf(properties.getProperty("listId"));
                Boolean callAsap = Boolean.valueOf(properties.getProperty("callAsap"));
                Long scheduledTime = Long.valueOf(properties.getProperty("scheduledTime"));

                Collection<CRMRecordsResource.UpdateNotification> notifications = new ArrayList<CRMRecordsResource.UpdateNotification>(1);
                notifications.add(new CRMRecordsResource.UpdateNotification(crmChangeStatus, recordId, listChangeStatus, listId, callAsap, scheduledTime));
                resource = CRMRecordsResource.construct(notifications);
            }
        }
        else
        {
            // Other types are built with no data; CRM and DNC also ignore the id.
            resource = ResourceFactory.construct(resourceType, resId, null);
        }
        
        // Guards against a factory or construct call that returns null, answering with the list of
        // supported types.
        if (resource == null) {
            StringBuilder strBuf = new StringBuilder(256);
            strBuf.append("ERROR: Unsupportet resource type " + resourceType);
            strBuf.append("\nSupported types are:");
            for (ResourceType rt : ResourceType.values()) {
                    strBuf.append("\n" + rt);
            }
            return strBuf.toString();
        }
        List<Resource> list = new ArrayList<Resource>();
        list.add(resource);

        // BOTH_SYNC calls started and then completed, each over all listeners in turn, rather than
        // calling both for one listener before the next.
        switch (mode) {
            case BOTH_SYNC:
                notifyDataModificationStarted(partitionId, list);
                notifyDataModificationCompleted(partitionId, list);
                break;
            case BOTH_ASYNC:
                try {
                    notifyAsyncAboutDataModification(partitionId, list);
                } catch (QueueFullException ex) {
                    return "Rejecting by reaching maximum queue size = " + maxAsyncQueueSize;
                }
                break;
            case START_SYNC:
                notifyDataModificationStarted(partitionId, list);
                break;
            case COMPLETE_SYNC:
                notifyDataModificationCompleted(partitionId, list);
                break;
        }
        
        return "Listeners have been notified.";
    }    

    @MBeanOperation(description = "Send notification \"notifyDataModificationStarted()\" and \"notifyDataModificationCompleted()\" to all listeners in async way.")
    public String sendExtendedResourceChangeNotificationAsync(@MBeanParameter(name = "partitionId", description = "Partition the resource is changed for") Long partitionId, @MBeanParameter(name = "resourceName", description = "Name of the resource i.e. CRM, DNC etc.") String resourceName, @MBeanParameter(name = "serializedData", description = "Serialized data") String serializedData) {
        return sendExtendedResourceChangeNotification(partitionId, resourceName, serializedData, NotificationType.BOTH_ASYNC);
    }

    @MBeanOperation(description = "Send notification \"notifyDataModificationStarted()\" and \"notifyDataModificationCompleted()\" to all listeners in sync way.")
    public String sendExtendedResourceChangeNotificationSync(@MBeanParameter(name = "partitionId", description = "Partition the resource is changed for") Long partitionId, @MBeanParameter(name = "resourceName", description = "Name of the resource i.e. CRM, DNC etc.") String resourceName, @MBeanParameter(name = "serializedData", description = "Serialized data") String serializedData) {
        return sendExtendedResourceChangeNotification(partitionId, resourceName, serializedData, NotificationType.BOTH_SYNC);
    }

    @MBeanOperation(description = "Send notification \"notifyDataModificationStarted()\" to all listeners in a sync way.")
    public String sendExtendedResourceStartNotificationSync(@MBeanParameter(name = "partitionId", description = "Partition the resource is changed for") Long partitionId, @MBeanParameter(name = "resourceName", description = "Name of the resource i.e. CRM, DNC etc.") String resourceName, @MBeanParameter(name = "serializedData", description = "Serialized data") String serializedData) {
        return sendExtendedResourceChangeNotification(partitionId, resourceName, serializedData, NotificationType.START_SYNC);
    }

    @MBeanOperation(description = "Send notification \"notifyDataModificationCompleted()\" to all listeners in a sync way.")
    public String sendExtendedResourceCompleteNotificationSync(@MBeanParameter(name = "partitionId", description = "Partition the resource is changed for") Long partitionId, @MBeanParameter(name = "resourceName", description = "Name of the resource i.e. CRM, DNC etc.") String resourceName, @MBeanParameter(name = "serializedData", description = "Serialized data") String serializedData) {
        return sendExtendedResourceChangeNotification(partitionId, resourceName, serializedData, NotificationType.COMPLETE_SYNC);
    }

    // The server is created before the pool. If server creation throws, no pool exists and async
    // requests cannot run.
    private void startServer() throws Exception {
        InvokerLocator locator = new InvokerLocator(getLocatorURI());
        server = context.createTransporterServer(locator, this);

        createThreadPool();
    }

    // The pool is shut down only when a server exists, so a pool created by
    // setMaxThreadsForAsyncQueue on a stopped service stays open.
    private void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
            threadPool.shutdown();
            threadPool = null;
        }
    }

    // Logs a startup failure and rethrows it, so the container sees that initialization failed.
    @PostConstruct
    protected void initializeService() throws Exception {
    	try {
            startServer();
        } catch (Exception e) {
        	log.error("Exception when starting Data Controller", e);
            throw e;
        }
        log.info("Data Controller successfully started");
    }

    // Stop errors are logged as warnings and not rethrown, and the stopped message is logged
    // afterwards in every case.
    @PreDestroy
    private void destroyMBean() {
        try {
            stopServer();
        } catch (Exception e) {
        	log.warn("Exception when stopping Data Controller: " + e);
        }

        log.info("Data Controller successfully stopped");
    }

    // Returns at once when the data center is the current one. Otherwise it finds the partition's
    // data source and waits until replication reaches pos. Lookup and replication failures are
    // logged, not thrown, so the caller goes on without waiting.
    @Override
    public void waitReplication(Long partitionId, Long dataCenterId, ReplicationPos pos, long timeout) {
        // no need to wait replication for the same data center
        if (dataCenterId.equals(context.getCurrentDataCenterId()))
            return;

        try {
            DSInfo dsInfo = context.getLocalHomes().getPartitionHomeThis(false).findById(partitionId).getDSInfo();
            // Timeout is passed divided by 1000 using integer division, so 2500 becomes 2 and
            // anything under 1000 becomes 0.
            context.getReplicationUtils().getCustToCustRepWaitressThis(dsInfo).waitForReplication(pos, timeout / 1000);
        } catch (FinderException e) {
            log.error("Can not find partition or wait replication", e);
        } catch (ReplicationException ex) {
            log.error("Can not find partition or wait replication", ex);
        }
    }

}
