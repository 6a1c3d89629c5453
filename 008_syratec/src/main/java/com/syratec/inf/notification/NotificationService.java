/*
 * Runs the per-domain JMS messaging layer for this host, where AMF CSI callbacks mark domains
 * active and each active domain gets its own JMS topics, a session and publishers. Publishing,
 * subscribing, domain start and domain re-init all go through the current ReconnectState object,
 * and the package-visible *Impl methods here carry the actual JMS work. Discovery up/down events
 * for the configured JMS host swap that state through changestate. A publish that fails with a
 * JMSException is queued in a bounded list, and a re-init task tears the domain down, rebuilds it
 * and replays its queued messages. Shared maps and sets are concurrent or synchronized, and
 * generalRWLock's write side (sync, cleanup) excludes the read side taken by the CSI callback
 * bodies.
 */
package com.syratec.inf.notification;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.concurrent.SynchronizationUtils;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.ha.HaManagerService;
import com.syratec.ha.HaServiceInitializer;
import com.syratec.ha.HaUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocalHome;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.JMSDisconnectedException;
import com.syratec.inf.interfaces.JMSUtils;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.inf.notification.messages.HeartbeatMessage;
import com.syratec.jms.JmsProvider;
import com.syratec.jms.JmsUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanFieldAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.Pair;
import com.syratec.util.ThreadPool;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.management.ObjectName;

import net.java.kutils.locks.Prioritizable;
import net.java.kutils.locks.PriorityLock;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;
import org.saforum.ais.AisBadHandleException;
import org.saforum.ais.AisInvalidParamException;
import org.saforum.ais.AisLibraryException;
import org.saforum.ais.AisNoMemoryException;
import org.saforum.ais.AisNoResourcesException;
import org.saforum.ais.AisStatus;
import org.saforum.ais.AisTimeoutException;
import org.saforum.ais.AisTryAgainException;
import org.saforum.ais.AisUnavailableException;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

/**
 * Messaging layer for telephony events. Publishes events to the clients.
 *
 * NotificationService works in the following way.
 * AMF informs NotificationService of Domains that must be controlled.
 * The JMS server of this host is monitored through the discovery service:
 * when it is up we're "connected", when it goes down we're "disconnected".
 *
 * States of the service:
 *
 * [DISCONNECTED]                         <-- [CONNECTED]
 *                connected | ^ disconnected
 *                          v |
 *                        <-- [CONNECTED]
 * [any state] shutdown   ---->             [STOPPED]
 */
@VccService(
    name = NotificationService.SERVICE_NAME,
    roles = "core",
    haAware = true,
    dependsOn = {
        "EJB", "Discovery", "HAManager", "Persistence"
    })
@MBean(objectName = NotificationService.OBJECT_NAME, description = "Notification Service.")
public class NotificationService implements SetCsiCallback, RemoveCsiCallback, HostDiscoveryListener {

    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/inf/notification/NotificationService.java#2 $";

    public static final String SERVICE_NAME = "Notification";
    public static final String OBJECT_NAME = "five9.inf:service=Notification";

    @Inject Logger log;

    @Inject
    private HostDiscoveryService discoveryService;
    @Inject
    private HaManagerService haManagerService;

    // Used only by reinitJMSImpl to run ReInitMessagingTask away from the publishing thread; if
    // queuing a task throws, the task runs on the caller's thread instead.
    private final ThreadPool threadPool = new ThreadPool(null, "NotifyThreadPool", 1, true);

    // Built in initializeService from the canonical MBean object name, and supplies the threads of
    // notificationThreadPool.
    private F9ThreadFactory threadFactory;

    // Runs the AMF CSI callbacks so the AMF callback thread returns at once; it is null until
    // initializeService has built it, so no CSI callback may arrive before that.
    private ThreadPoolExecutor notificationThreadPool;

    // Fallbacks used when the config store has no value under the class-name-prefixed keys read in
    // initializeService.
    private static final int THREAD_POOL_DEFAULT_CORE_SIZE = 0;
    private static final int THREAD_POOL_DEFAULT_MAX_SIZE = 300;
    private static final int THREAD_POOL_DEFAULT_KEEP_ALIVE_SEC = 5;
    private static final boolean DEFAULT_ALLOW_CORE_THREAD_TIME_OUT = true;

    // The write lock is held by sync and cleanup for their whole domain loop; the read lock is
    // held by the CSI callback bodies, so a domain add or remove waits for a bulk operation but
    // not for another callback.
    private ReadWriteLock generalRWLock = new ReentrantReadWriteLock();

    // The JMS server host; if the domain host names none, initializeService uses this host's own
    // name, and only discovery events for exactly this name change the connection state.
    private String jmsHost = null;
    private String hostName = null;
    // Part of every real topic name built by createRealTopicName, so topics of the same domain on
    // different hosts do not collide.
    private Long hostId;

    // Copied into the web2campaign TopicInfo when the instance's field initialisers run, because
    // REQD_TOPICS is declared below it; a later JMX set changes only this field, not that entry.
    private int web2CampaignDefaultMaxDepth = 100;
    // Listeners told of per-domain server up and down; notifyUp and notifyDown iterate a copy, so
    // a listener may add or remove itself while being called.
    private final List<JMSConnectionListener> errLstnrs =
            Collections.synchronizedList(new ArrayList<JMSConnectionListener>());

    // Pairs a message that failed to publish with its domain, so deliverStuckedMsgs can take out
    // only that domain's entries.
    private static class StuckedMessage {
        Long domainId;
        NotificationMessage msg;
        StuckedMessage(Long domainId, NotificationMessage msg) {
            this.domainId = domainId;
            this.msg = msg;
        }
    }

    // Volatile so every thread sees the object last set by changestate; publishMessage,
    // createSubscriber, the client connection factory getters, domain start and domain re-init all
    // delegate to it.
    private volatile ReconnectState reconnectState = new INIT_State(this);

    // Cap on toDeliver: once it holds this many entries, saveForDelivery drops the oldest before
    // adding a new one.
    private int DELIVERY_Q_LEN = 1000;
    // FIFO across all domains, guarded by its own monitor in saveForDelivery and
    // deliverStuckedMsgs.
    private final List<StuckedMessage> toDeliver = new LinkedList<StuckedMessage>();
    private final RateCounter requestRateCounter = new RateCounter();
    private final RateCounter jmsPublishingRateCounter = new RateCounter();
    // Taken only when useOldPublishingPrioritizer is true, with the message's priority as its
    // Prioritizable value, around each JMS publish.
    private final PriorityLock publishingPrioritizer = new PriorityLock();

    // A topic base name plus a depth value; the depth is 0 for every entry except web2campaign.
    private static class TopicInfo {
        public final String name;
        public final int maxDepth;

        TopicInfo(String name, int maxDepth) {
            this.maxDepth = maxDepth;
            this.name = name;
        }
    }

    private static TopicInfo topic(String name) {
        return topic(name, 0);
    }

    private static TopicInfo topic(String name, int maxDepth) {
        return new TopicInfo(name, maxDepth);
    }

    // Each domain gets one JMS topic per entry in createJMSTopics and loses them all in
    // cleanupDomain; names are made domain- and host-specific by createRealTopicName.
    private final TopicInfo[] REQD_TOPICS = {
        topic("supervisor"),
        topic("agent"),
        topic("freedom-agent"),
        topic("freedom-supervisor"),
        topic("freedom-stats"),
        topic("chat"),
        topic("request"),
        topic("administrator"),
        topic("web2campaign", web2CampaignDefaultMaxDepth),
        topic("user"),
        topic("stats_manager_subscription")
    };


    // Publishers exist only for these base names; entry i must line up with row i of
    // PUBLISHER_OPTS, e.g. "administrator" is index 6 and gets priority 6, so adding or removing a
    // name needs the matching row. A time-to-live of 0 means no expiry in JMS.
    private static final String[] REQD_PUBLISHERS = {
        "supervisor",
        "agent",
        "freedom-agent",
        "freedom-supervisor",
        "freedom-stats",
        "chat",
        // no publisher for "request"
        "administrator",
        "user"
    };

    /* DeliverMode, priority, timetoLive */
    private static final int[][] PUBLISHER_OPTS = {
        { DeliveryMode.NON_PERSISTENT, 4, 0},   /* Supervisor */
        { DeliveryMode.NON_PERSISTENT, 8, 0},   /* agent */
        { DeliveryMode.NON_PERSISTENT, 8, 0},   /* fd-agent */
        { DeliveryMode.NON_PERSISTENT, 8, 0},   /* fd-supervisor */
        { DeliveryMode.NON_PERSISTENT, 2, 0},   /* fd-stats */
        { DeliveryMode.NON_PERSISTENT, 2, 0},   /* chat */
        // no publisher for "request"
        { DeliveryMode.NON_PERSISTENT, 6, 0},   /* administrator */
        { DeliveryMode.NON_PERSISTENT, 8, 0},   /* user */
    };

    // Created lazily by getJmsProvider under jmsProviderLock; volatile so the unlocked null check
    // in the double-checked init sees a fully set reference.
    private volatile JmsProvider jmsProvider = null;
    private Lock jmsProviderLock = new ReentrantLock ();

    // Real topic name to Topic for all domains, filled by createJMSTopics and read by getTopic,
    // guarded by topicsLock.
    private final Map<String, Topic> topics = new HashMap<String, Topic>();
    private final ReadWriteLock topicsLock = new ReentrantReadWriteLock();

    // Per-domain re-init status in reconnectStatusHash: RUNNING blocks a second re-init, IDLE is
    // set after a successful initMessaging, and FAILED after a failed re-init task; a missing key
    // acts like any non-RUNNING value.
    private enum ReconnectStatus {
        IDLE, RUNNING, FAILED
    }

    private HostLocal host = null;

    // Holds a domain's handler only while its messaging is up; its presence makes an ACTIVE
    // request answer ERR_EXIST and a remove request answer OK.
    private final Map<Long, DomainNotificationHandler> notificationHandlers =
        Maps.newConcurrentMap();

    // Domains AMF asked to run; disconnects keep them here so startJMSForDomains can bring them
    // back, and only removeCsiCallbackSync takes one out.
    private final Set<Long> activeDomains =
            Collections.synchronizedSet(new HashSet<Long>());

    private final Map<Long, ReconnectStatus> reconnectStatusHash =
            Maps.newConcurrentMap();

    // Set once by destroyMBean; the sync loop and both CSI callback bodies check it and stop work.
    private volatile boolean stopRequested = false;

    // Starts from a system property, can be changed over JMX, and is read once per publish.
    @MBeanFieldAttribute(description = "Use old publishing prioritizer")
    private boolean useOldPublishingPrioritizer =
        Boolean.getBoolean("vcc.notification.useOldPublishingPrioritizer");

    @MBeanAttribute(description = "This host name.")
    public String getHostName() {
        return hostName;
    }

    @MBeanAttribute(description = "Default Web2Campaign MaxDepth")
    public int getWeb2CampaignDefaultMaxDepth() { return web2CampaignDefaultMaxDepth; }
    @MBeanAttribute public void setWeb2CampaignDefaultMaxDepth(int depth) { web2CampaignDefaultMaxDepth = depth; }

    /**
     * HA support field.
     */
    protected AmfHandle amfHandle = null;

    // Reads executor sizing from config, resolves this host and its JMS host, picks the initial
    // state from the JMS status, registers with AMF and subscribes to discovery. Any failure is
    // rethrown as a RuntimeException so the service start fails, except an AMF failure, which is
    // only logged and leaves amfHandle null, so sendHAResponse then does nothing.
    @PostConstruct
    private void initializeService() {
        if(log.isInfoEnabled()) {
      log.info("Starting Notification Service");
    }
    try {
        threadFactory = F9ThreadFactoryFactory.newThreadFactory(
                new ObjectName(OBJECT_NAME).getCanonicalName());

        // Config keys are this class's fully qualified name plus a suffix such as
        // ".threadPoolCoreSize".
        int threadPoolCoreSize = LocalHomes.getVccConfigHome(false).getIntValue(
                NotificationService.class.getName() + ".threadPoolCoreSize",
                THREAD_POOL_DEFAULT_CORE_SIZE);
        int threadPoolMaxSize = LocalHomes.getVccConfigHome(false).getIntValue(
                NotificationService.class.getName() + ".threadPoolMaxSize",
                THREAD_POOL_DEFAULT_MAX_SIZE);
        int threadPoolKeepAliveSec =
                LocalHomes.getVccConfigHome(false).getIntValue(
                        NotificationService.class.getName() + ".threadPoolKeepAliveSec",
                        THREAD_POOL_DEFAULT_KEEP_ALIVE_SEC);
        boolean allowCoreThreadTimeOut =
                LocalHomes.getVccConfigHome(false).getBooleanValue(
                        NotificationService.class.getName() + ".allowCoreThreadTimeOut",
                        DEFAULT_ALLOW_CORE_THREAD_TIME_OUT);

        // With an unbounded LinkedBlockingQueue the executor grows past the core size only when
        // the queue is full, which never happens; with the default core size of 0 it starts a
        // single worker, so callbacks run one at a time in submission order.
        notificationThreadPool =
            new ThreadPoolExecutor(
                    threadPoolCoreSize,
                    threadPoolMaxSize,
                    threadPoolKeepAliveSec,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                            threadFactory.newThreadFactory("CsiCallbackThreadPool"));
        notificationThreadPool.allowCoreThreadTimeOut(allowCoreThreadTimeOut);

        this.host = EJBUtils.getThisHost(false);
        if (host == null) {
            throw new RuntimeInfException("Can't find this host");
        }

        this.hostName = host.getName();
        this.hostId = host.getId();

        DomainHostLocalHome domainHostHome = LocalHomes.getDomainHostHome(false);
        if (domainHostHome == null) {
            throw new RuntimeInfException("Can't find domain home interface");
        }

        this.jmsHost = host.getDomainHost().getJmsHost();
        if (jmsHost == null) {
            jmsHost = hostName;
        }

        // Each pair is a configured JMS server name and whether discovery reports it up; the log
        // lists them all before the state is chosen.
        Collection<Pair<String,Boolean>> servers = discoveryService.getJMSStatus();
        StringBuilder logB = new StringBuilder("JMS servers configured:\n");
        for (Pair<String,Boolean> info : servers) {
            logB.append(String.format("\t%s %s\n",
                    info.first,
                    info.second ? "up" : "down"));
        }
        this.log.info(logB.toString());

        // CONNECTED is chosen when the entry for jmsHost is found and either this host is the JMS
        // host or the server is up; each earlier non-matching entry sets DISCONNECTED. Example:
        // servers [(a,up),(b,down)], jmsHost b, hostName c gives DISCONNECTED twice; with hostName
        // b it ends CONNECTED.
        if (!servers.isEmpty()) {
            for (Pair<String,Boolean> info : servers) {
                if (info.first.equals(jmsHost) &&
                (hostName.equals(jmsHost) || info.second)) {
                    changestate(new CONNECTED_State(this));
                    break;
                }
                else {
                    changestate(new DISCONNECTED_State(this));
                }
            }
        }
        else {
          // With no JMS server configured the service enters STOPPED, and setCsiCallbackSync then
          // answers ERR_FAILED_OPERATION through its reconnectState.stopped() check.
          log.warn("Messaging isn't configured for this host");
          changestate(new STOPPED_State(this));
        }

        /* Start HA support stuff.
       * We wait for AMF & MBeanServer binding at this point,
       * that means that component had been added to COMPONENT_FAULTY state,
       * so AMF expects that we will activate component. */
      try {
        // This object receives both set and remove CSI callbacks from AMF.
        AmfHandle.Callbacks callbacks = new AmfHandle.Callbacks();
            callbacks.setCsiCallback = this;
            callbacks.removeCsiCallback = this;

            amfHandle = HaServiceInitializer.initializeHandle(
                    callbacks, null, OBJECT_NAME);

        amfHandle.getComponentRegistry().registerComponent();
      }
      catch (AisLibraryException ex) {
        log.error("Couldn't obtain amfHandle - high availability initialization failed.", ex);
      }

      // Discovery is watched only for a remote JMS host; when this host is the JMS host, no
      // subscription is made here.
      if (!jmsHost.equals(hostName)) {
        log.debug("Start monitoring for host " + this.jmsHost);
        discoveryService.subscribeJMS(jmsHost, this);
      }
      }
      catch (Exception e) {
        log.error("Can not start NotificationService");
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new RuntimeInfException("Can't start Notification service", e);
    }
    }

  // getJmsProvider runs before the try, so a JMSDisconnectedException escapes unwrapped, while
  // handler setup failures become InfException. The new handler replaces any map entry for the
  // domain, and listeners hear onServerUp only after it is stored.
  public void startJMSForDomain(Long domainId) throws InfException {
    getJmsProvider();
      try {
        notificationHandlers.put(domainId, initMessaging(domainId));
        log.info("created messaging setup for domain id - " + domainId);
        notifyUp(domainId);
      }
      catch (Exception e) {
          throw new InfException("Can't start messaging for domain " + domainId, e);
      }
  }

  // Iterates a copy of activeDomains so concurrent adds and removes cannot break the loop; a
  // failing domain is logged and the rest still start.
  void startJMSForDomains() {
    HashSet<Long> activeDomainsCopy;
    activeDomainsCopy = new HashSet<>(activeDomains);
        for (Long id : activeDomainsCopy) {
            try {
                startJMSForDomain(id);
            } catch (InfException e) {
              log.error("Exception while starting domain " + id, e);
            }
        }
    }

  // Double-checked lazy init; a failed attempt stores nothing, so the next call tries JmsUtils
  // again.
  private JmsProvider getJmsProvider() throws JMSDisconnectedException {
    if (jmsProvider == null) {
      jmsProviderLock.lock();
      try {
                if (jmsProvider == null) {
          try {
                        jmsProvider = JmsUtils.getJmsProvider(jmsHost);
          }
          catch (Exception e) {
            throw new JMSDisconnectedException(e);
                    }
                }
          }
          finally {
        jmsProviderLock.unlock();
            }
        }
        return jmsProvider;
    }

  // Holds the write lock while retrying at once, with no delay, until the provider is reachable
  // and every deployed domain starts, or stop is requested.
  @MBeanOperation(
      description = "synchronize operation. Should not be used any more. Kept for recovery purposes.",
      impactType = MBeanOperation.ImpactType.ACTION)
  @Deprecated
  public void sync() throws Exception {
    Lock lock = generalRWLock.writeLock();
    lock.lock();
    try {
            while (!stopRequested()) {
                try {
                    if (jmsHost == null) {
                        jmsHost = hostName;
                    }
                    getJmsProvider();

                    Collection<Long> domains = haManagerService.getDeployedDomainsOnThisHost();
                    for (Long domainId : domains) {
            startJMSForDomain(domainId);
                    }
                } catch (Exception e) {
                    String msg = "Error configuring Notification service ";
                    log.error(msg + e.getMessage());
                    if (log.isDebugEnabled()) {
                        log.debug(msg + " due to ", e);
                    }
                    continue;
                }
                break;
            }
            if (!stopRequested()) {
                log.info("Synced up notification service");
            } else {
              log.info("Notification service sync: service stop requested");
            }
        } finally {
            lock.unlock();
        }
    }

    // We have only one AMF component - "NotificationService"
    // but each csi reference domain instance of Service
    public static String HA_CSI_NAME_PREFIX = "domain";

    // Answers AMF for the given invocation id; with no amfHandle it only logs, so callers behave
    // the same without HA.
    private void sendHAResponse(long invocation, AisStatus aisStatus) throws AisLibraryException, AisTimeoutException, AisTryAgainException, AisBadHandleException, AisInvalidParamException, AisNoMemoryException, AisNoResourcesException, AisUnavailableException {
        if (null != this.amfHandle) {
            this.amfHandle.response(invocation, aisStatus);
        }
        else {
            log.debug("High Availability is not configured. Probably, failed to start.");
        }
    }

    /**
     * Only one HA Component per virtual machine allowed. So I used static
     * variable for it name. And, CsiName will always be calculated with this
     * component name.
     */
    public static String HA_COMPONENT_NAME = "notificationService";

    /**
   * Start new domain operation.
   * @param invocation
   * @param componentName - already known as HA_COMPONENT_NAME
   * @param haState - required status (ACTIVE, QUIESCED, QUIESCING, STANDBY)
   * @param csiDescriptor - have domain reference:
   *                    - csiName (domain/domainId)
   *                    - csiFlags
   *                    - CsiAttributeList (null in our case?)
   */
  @Override
  public void setCsiCallback(long invocation, String componentName, HaState haState, CsiDescriptor csiDescriptor) {
    // AMF receives no answer here; the worker thread later calls sendHAResponse with the same
    // invocation id.
    notificationThreadPool.execute(() -> setCsiCallbackSync(invocation, componentName, haState, csiDescriptor));
  }

  // The asserts take effect only with assertions enabled. Stop and STOPPED checks come first, so
  // no domain is started after destroyMBean, and only ACTIVE does real work.
  public void setCsiCallbackSync(long invocation, String componentName, HaState haState, CsiDescriptor csiDescriptor) {
    assert null != componentName : "componentName should not be null.";
    assert null != haState : "haState should not be null.";
    assert null != csiDescriptor : "csiDescriptor should not be null.";
    if (log.isDebugEnabled()) {
      log.debug("HaState."+haState.name() +" requested for csi '" + csiDescriptor.csiName + "' " +
          "(componentName='" + componentName + "', invocation=" + invocation + ").");
    }
    try {
      if (stopRequested()) {
        log.info("Notification service sync: service stop requested");
          sendHAResponse(invocation, AisStatus.ERR_INTERRUPT);
        return;
      }
      if (reconnectState.stopped()) {
        log.error("Notification service sync: messaging isn't configured on this system");
          sendHAResponse(invocation, AisStatus.ERR_FAILED_OPERATION);
        return;
      }

      // The csiName carries the domain id, documented as "domain/domainId", and HaUtils extracts
      // it.
      Long domainId = HaUtils.getDomainIdFromCsiName(csiDescriptor.csiName);

            switch (haState) {
                case ACTIVE:
                    Lock lock = generalRWLock.readLock();
                    lock.lock();
                    try {
                        // An already running domain answers ERR_EXIST; the break leaves the switch
                        // and the finally still releases the read lock.
                        if (notificationHandlers.containsKey(domainId)) {
                            sendHAResponse(invocation, AisStatus.ERR_EXIST);
                            break;
                        }
                        // Added before startDomain so a later reconnect restarts it even if the
                        // current state does not start it now.
                        activeDomains.add(domainId);
                        // activate
            reconnectState.startDomain(domainId);
          // OK is sent only after startDomain returns; if it throws, the outer catch answers
          // ERR_INIT while the domain stays in activeDomains.
          sendHAResponse(invocation, AisStatus.OK);

                    } finally {
                        lock.unlock();
                    }
                    break;
                case QUIESCED:
                case QUIESCING:
                case STANDBY:
                    if (log.isDebugEnabled()) {
                        log.debug("Unsupported HaState." + haState.name() + " has been requested (componentName='" + componentName + "', invocation=" + invocation + ",  csiName='" + csiDescriptor.csiName + "').");
                    }
                    sendHAResponse(invocation, AisStatus.ERR_NOT_SUPPORTED);
                    break;
                // and LOCKED_INSTANTIATION | LOCKED | UNKNOWN
                default:
                    log.error("Unknown HaState." + haState.name() + " has been requested. (componentName='" + componentName + ", invocation=" + invocation + ", csiName='" + csiDescriptor.csiName + ").");
                    sendHAResponse(invocation, AisStatus.ERR_NOT_SUPPORTED);
                    break;
            }
        } catch (Exception e) {
            String msg = "Error configuring Notification service for " + csiDescriptor.csiName;
            log.error(msg + e.getMessage());
            if (log.isDebugEnabled()) {
                log.debug(msg + " due to ", e);
            }
            try {
                sendHAResponse(invocation, AisStatus.ERR_INIT);
            } catch (Exception ex) {
                log.error("Error, giving response to AMF.", ex);
            }
        }
    }

    /**
     * setCsiCallback(...) operation helper to make it easily accessible from JMX.
     */
    @MBeanOperation(description="Manages domains - start or stop them")
    public void setCsiCallback(
        @MBeanParameter(name="invocation")long invocation,
        @MBeanParameter(name="haState", description = "required status (ACTIVE, QUIESCED, QUIESCING, STANDBY)")String haState,
        @MBeanParameter(name="csiName", description = "domain reference in format 'domain/domainId'")String csiName
        )
    {
        // haState must be an exact HaState constant name, or valueOf throws
        // IllegalArgumentException; the request then takes the same asynchronous path as an AMF
        // callback.
        Preconditions.checkArgument(!StringUtils.isBlank(haState), "haState should not be null");
        Preconditions.checkArgument(!StringUtils.isBlank(csiName), "csiName should not be null");
        HaState haS = HaState.valueOf(haState);
        CsiDescriptor descriptor = new CsiDescriptor();
        descriptor.csiName = csiName;
        setCsiCallback(invocation, /*componentName*/HA_COMPONENT_NAME, haS, descriptor);
    }

    // The flag is set before the state's onStop so callbacks already in flight see it; shutdown
    // still runs queued callbacks, and those answer ERR_INTERRUPT.
    @PreDestroy
    protected void destroyMBean() {
    log.info("Stopping Notification Service");
        stopRequested = true;
        changestate(reconnectState.onStop());
        notificationThreadPool.shutdown();
    }

    // Builds a handler from this host's connection factory, then creates all topics and then all
    // publishers; on failure the handler is destroyed and the error wrapped, and topics already
    // created stay on the provider. The status is set to IDLE only on success.
    private DomainNotificationHandler initMessaging(long domainId) throws InfException {
        log.info("Attempting initMessaging for domain " + domainId);

    // Initializes Queue Connection Factory, Session and Topic Publishers
    try {
        TopicConnectionFactory topicConFactory = getConnectionFactory();
        DomainNotificationHandler handler = new DomainNotificationHandler(topicConFactory);
            // Publishing
            try {
                // Creating JMS topics
                createJMSTopics(domainId);
                // Creating publishers
                createPublishers(handler, domainId);
        	reconnectStatusHash.put(domainId, ReconnectStatus.IDLE);
                                log.info("initMessaging for domain " + domainId + " is OK");
                return handler;
            } catch (Exception e) {
                log.error("Unable to initMessaging", e);
                handler.destroy();
                // we do not want to activate partly initialized domain
                throw e;
            }
        } catch (Exception e) {
            throw new InfException("Unable to init messaging for domain " + domainId, e);
        }
    }

    // Uses this host's name, not jmsHost, when asking the provider for a factory.
    private TopicConnectionFactory getConnectionFactory() throws JMSDisconnectedException {
        return getJmsProvider().getTopicConnectionFactory(hostName);
    }

    TopicConnectionFactory getConnectionFactoryToClient() throws JMSDisconnectedException {
        return reconnectState.getTopicFactory();
    }

    TopicConnectionFactory getSecureConnectionFactoryToClient() throws JMSDisconnectedException {
        return reconnectState.getSecureTopicFactory();
    }

    // JMSDisconnectedException passes through as it is; any other exception is wrapped in one, so
    // callers handle a single type.
    TopicConnectionFactory getConnectionFactoryToClientImpl() throws JMSDisconnectedException {
        try {
            return getConnectionFactory();
        }
        catch (JMSDisconnectedException e) {
      throw e;
        }
        catch (Exception e) {
      throw new JMSDisconnectedException(e);
        }
    }

    TopicConnectionFactory getSecureConnectionFactoryToClientImpl() throws JMSDisconnectedException {
        try {
            return getJmsProvider().getSecureTopicConnectionFactory();
        }
        catch (Exception e) {
      throw new JMSDisconnectedException(e);
        }
    }

    // The first failing topic throws InfException without the cause attached; topics created
    // before it stay on the provider and in the map.
    private void createJMSTopics(long domainId) throws InfException {
    if(log.isDebugEnabled()) {
      log.debug("Creating JMS Topics for domain - " + domainId);
    }

    for (TopicInfo topicInfo : REQD_TOPICS) {
      String realTopicName = createRealTopicName(domainId, topicInfo.name);

      Topic topic;
                    try {
                        topic = getJmsProvider().createTopic(hostName,
                realTopicName);
                    }
                    catch (Exception e) {
                        throw new InfException("Can't create a topic " + realTopicName);
            }

            topicsLock.writeLock().lock();
            try {
                topics.put(realTopicName, topic);
            } finally {
                topicsLock.writeLock().unlock();
            }
      log.info("Created topic [" + realTopicName + "]");
        }

    log.info("Created JMSTopics for domain - " + domainId);
    }

    // The read lock covers only the lookup; an unknown name throws InfException instead of
    // returning null.
    Topic getTopic(String topicName) throws InfException {
        topicsLock.readLock().lock();
        Topic topic;
        try {
            topic = topics.get(topicName);
        } finally {
            topicsLock.readLock().unlock();
        }
        if (topic == null) {
            throw new InfException("Unable to find topic by name " + topicName);
        }
        return topic;
    }

    // Each publisher's topic must already be in the topics map, so createJMSTopics must run first,
    // as initMessaging does.
    private void createPublishers(DomainNotificationHandler handler, long domainId)
        throws JMSException, InfException {
    log.debug("Attempting to create JMS Publishers for domain - " + domainId);

    for (int i = 0; i < REQD_PUBLISHERS.length; i++) {

      String topicName = createRealTopicName(domainId, REQD_PUBLISHERS[i]);

      if(log.isDebugEnabled()) {
        log.debug("Attempting to create a publisher for topic " + topicName);
      }

        Topic topic = getTopic(topicName);
            TopicPublisher publisher = handler.createPublisher(REQD_PUBLISHERS[i], topic);

            // These are publisher defaults only; publishMessageImpl passes delivery mode, priority
            // and expiry per call, which take their place for that message.
            publisher.setDeliveryMode(PUBLISHER_OPTS[i][0]);
            publisher.setPriority(PUBLISHER_OPTS[i][1]);
            publisher.setTimeToLive(PUBLISHER_OPTS[i][2]);

      log.debug("Created publisher for topic " + topic);
        }
    }

  // Combines domain id, base name and hostId through JMSUtils.
  public String createRealTopicName(Long domainId, String topicName) {
        return JMSUtils.createRealTopicName(domainId, topicName, hostId);
    }

  // The caller must make sure the domain has a handler; for an unknown domain the handler is null
  // and this throws NullPointerException.
  public TopicSession getTopicSession(Long domainId) {
        DomainNotificationHandler handler = notificationHandlers.get(domainId);
        return handler.getTopicSession();
    }

    @MBeanAttribute(description = "Publishing to JMS server rate, msg/sec")
    public long getJmsPublishingRate() {
        return jmsPublishingRateCounter.getRate();
    }

    @MBeanAttribute(description = "Publishing requests rate (to this service), msg/sec")
    public long getPublishingRequestsRate() {
        return requestRateCounter.getRate();
    }

    // Every request is counted for the rate attribute, including ones the current state does not
    // publish.
    public void publishMessage(Long domainId, final NotificationMessage msg) {
        requestRateCounter.tick();
        reconnectState.onMessage(domainId, msg);
    }

    // Without a handler the message is not queued, and a re-init starts unless one is RUNNING.
    // With a handler the message is built on the domain's session and published; a JMSException
    // queues it and re-inits the domain, an InterruptedException from the prioritizer restores the
    // interrupt flag, and any other failure is only logged.
    void publishMessageImpl(Long domainId, final NotificationMessage msg) {
        DomainNotificationHandler handler = notificationHandlers.get(domainId);
        if (handler == null) {
            ReconnectStatus stat = reconnectStatusHash.get(domainId);
            if (stat == null || stat != ReconnectStatus.RUNNING) {
                log.error("Domain "+ domainId
                    + "'s messaging, is in erroneous state. Attempting to reinit");
            reinitJMS(domainId);
            }

            return;
        }
        String topicName = msg.getTopicName();
        TopicSession topicSession = handler.getTopicSession();
        TopicPublisher publisher = handler.getTopicPublisher(topicName);
        Message message = null;

        if (publisher == null) {
        log.warn("Domain " + domainId + " - could not find publisher for topic " +
                 topicName);
            return;
        }

        try {
            message = msg.build(topicSession);

            // Trace text is built if either the service log or the message's own log traces, and
            // goes to the service log when it traces, otherwise to the message's log.
            if (log.isTraceEnabled() || msg.getLog().isTraceEnabled()) {
                String text = "Domain " + domainId + " - Attempting publishMessage - topicName=" +
                        topicName + ", message=" + message;
                if(log.isTraceEnabled()) {
          log.trace(text);
        } else {
          msg.getLog().trace(text);
        }
            }

            boolean useLock = useOldPublishingPrioritizer;
            if (useLock) {
                publishingPrioritizer.lockInterruptibly(new Prioritizable() {
            public int getPriorityValue() {
                        return msg.getPriority();
            }
          });
            }
            try {
                publisher.publish(message, msg.getDeliveryMode(),
                                  msg.getPriority(),
                                  msg.getExpirationTimeout());
                jmsPublishingRateCounter.tick();
            } finally {
                if (useLock) {
                    publishingPrioritizer.unlock();
                }
            }
      } catch (Throwable e) {
            log.error("Domain " + domainId + " - error while publishing " + message +
                      " to " + publisher, e);

            if (e instanceof JMSException) {
              saveForDelivery(domainId, msg);
              reinitJMS(domainId);
            }

            if (e instanceof InterruptedException) {
                log.warn("Interrupted!");
                Thread.currentThread().interrupt();
            }
        }
    }

    // Heartbeats are never queued. At 1000 entries the oldest is removed before the add, so the
    // size stays at 1000.
    void saveForDelivery(Long domainId, NotificationMessage msg) {
      if (msg instanceof HeartbeatMessage)
        return;

      log.debug("Placing message " + msg + ", domain " + domainId + " to delivery queue");

        synchronized (toDeliver) {
            if (toDeliver.size() == DELIVERY_Q_LEN) {
                log.info("Message delivery queue is full, removing oldest element");
                toDeliver.remove(0);
            }
            toDeliver.add(new StuckedMessage(domainId, msg));
        }
    }

    // Matching entries are removed under the lock but republished outside it, through
    // publishMessage and the current state, so a new failure can queue them again without
    // deadlock; their order is kept.
    void deliverStuckedMsgs(Long domainId) {
        List<NotificationMessage> toSend = new LinkedList<NotificationMessage>();
        synchronized (toDeliver) {
            if (toDeliver.size() == 0) {
                return;
            }

            Iterator<StuckedMessage>i = toDeliver.iterator();
            while (i.hasNext()) {
                StuckedMessage m = i.next();
        if(m.domainId.equals(domainId)) {
                    toSend.add(m.msg);
                    i.remove();
                }
            }
        }

    for (NotificationMessage msg : toSend) {
      log.debug("Flushing away " + msg + ", domain " + domainId + " from delivery queue");
      publishMessage(domainId, msg);
    }
    }

    private void reinitJMS(Long domainId) {
        reconnectState.reinitDomain(domainId);
    }

    // A RUNNING domain is skipped so repeated publish failures start only one re-init; a FAILED or
    // IDLE status allows another.
    void reinitJMSImpl(Long domainId) {
        // Check whether reconnection is already in progress
    ReconnectStatus rs = reconnectStatusHash.get(domainId);

    if (rs == ReconnectStatus.RUNNING) {
      log.debug("JMS has already been reinitialized.");
      return ;
        }

        // Set the status to RUNNING
        reconnectStatusHash.put(domainId, ReconnectStatus.RUNNING);

        Runnable task = new ReInitMessagingTask(domainId);

        try {
            threadPool.addRequest(task);
        } catch (Throwable t) {
            log.error("error while adding re-init messaging task to thread pool", t);
            task.run();
        }
    }

    // Cleanup errors are ignored so a half-torn-down domain can still be rebuilt; a failed rebuild
    // marks the domain FAILED so a later publish can retry it.
    private class ReInitMessagingTask implements Runnable {
    private Long domainId;
    ReInitMessagingTask(Long domainId) {
            this.domainId = domainId;
    }

        @Override
        public void run() {
      log.debug("going to re-initialize messaging for domain " + domainId);

            try {
                cleanupDomain(domainId);
            }
            catch (Throwable e) {
                // cleanup failures do not prevent re-initialization
            }

            try {
                startJMSForDomain(domainId);
                deliverStuckedMsgs(domainId);
            }
            catch (Throwable e) {
                    log.error("error while re-initializing messaging", e);
                reconnectStatusHash.put(domainId, ReconnectStatus.FAILED);
            }
        }
    }

    // Cleans up every active domain under the write lock but leaves activeDomains unchanged, so
    // those domains can be started again.
    void cleanup() {
    Lock lock = generalRWLock.writeLock();
        lock.lock();
        try {
      HashSet<Long> activeDomainsCopy = new HashSet<Long>(activeDomains);
            for (Long i : activeDomainsCopy) {
                cleanupDomain(i);
            }
        }
        finally {
            lock.unlock();
        }
    }

    // Listeners hear onServerDown before the handler is destroyed; topics stay on the provider.
    private void disconnectForDomain(Long id) {
      notifyDown(id);
      DomainNotificationHandler handler = notificationHandlers.get(id);
      if (handler != null) {
        handler.destroy();
        notificationHandlers.remove(id);
      }
    }

    // Runs without generalRWLock over a copy of activeDomains; only handlers are dropped, topics
    // are kept.
    void disconnectForDomains() {
      HashSet<Long> activeDomainsCopy = new HashSet<Long>(activeDomains);
            for (Long id : activeDomainsCopy) {
            disconnectForDomain(id);
      }
    }

    // Each topic removal is tried on its own; destroyJMSTopic already logs its own failures, so
    // the loop goes on through every REQD_TOPICS entry.
    void cleanupDomain(Long domainId) {
        log.info("cleanup domain " + domainId);

        disconnectForDomain(domainId);

        // Destroy JMS Topics
        log.debug("Destroying JMS Topics for domain - " + domainId);
        for (TopicInfo topicInfo : REQD_TOPICS) {
            String topicName = topicInfo.name;
            try {
                destroyJMSTopic(domainId, topicName);
            } catch (Throwable e) {
                log.warn("Problem destroying JMS topic " + topicName, e);
            }
        }

        log.info("Destroyed JMSTopics for domain - " + domainId);
    }

    // Removes only the domain's web2campaign topic on the provider; the domain's handler and
    // publishers are not touched.
    @MBeanOperation
    public void cleanupWeb2Campaign(
            @MBeanParameter(name="domainId",description = "Domain ID")Long domainId) {
        log.info("cleanup Web2Cmp for domain " + domainId);
        destroyJMSTopic(domainId, "web2campaign");
    }

  /**
   * Stop domain operation.
   * @param invocation
   * @param componentName - already known as HA_COMPONENT_NAME
   * @param csiName       - contains domainId reference
   * @param csiFlags      - should be null
   */
  @Override
  public void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags) {
    // Like setCsiCallback, the answer to AMF is sent later from notificationThreadPool.
    notificationThreadPool.execute(() -> removeCsiCallbackSync(invocation, componentName, csiName, csiFlags));
  }

  // getJmsProvider fails when the JMS server cannot be reached, and that answers ERR_INIT;
  // otherwise the answer depends only on whether a handler is registered for the domain.
  public void removeCsiCallbackSync(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags) {
        if (log.isDebugEnabled()) {
      log.debug("removeCsiCallback requested for csi '" + csiName + "' (componentName='" + componentName + "', invocation=" + invocation + ").");
        }
        try {
            if(stopRequested()) {
        log.info("Notification service sync: service stop requested");

                sendHAResponse(invocation, AisStatus.ERR_INTERRUPT);
                return;
            }

            // Check if we are connected
            getJmsProvider();

            Long domainId =  HaUtils.getDomainIdFromCsiName(csiName);
            Lock lock = generalRWLock.readLock();
            lock.lock();
            try {
                DomainNotificationHandler handler = notificationHandlers.get(domainId);

                if (null != handler) {
          try {
              // The domain is dropped from activeDomains so a later reconnect does not start it
              // again.
              cleanupDomain(domainId);
              // Removed only after cleanupDomain returns normally; a failing cleanup answers
              // ERR_FAILED_OPERATION and keeps the domain listed.
              activeDomains.remove(domainId);
                    }
                    catch (Exception e) {
                        sendHAResponse(invocation, AisStatus.ERR_FAILED_OPERATION);
                        return;
                    }
            sendHAResponse(invocation, AisStatus.OK);
        } else {
          sendHAResponse(invocation, AisStatus.ERR_NOT_EXIST);
        }
            }
            finally {
                lock.unlock();
            }
        }
        catch (Exception e) {
            String msg = "Error configuring Notification service for " + csiName;
            log.error(msg + e.getMessage());
            if(log.isDebugEnabled()) {
                log.debug(msg + " due to ", e);
            }
            try {
                sendHAResponse(invocation, AisStatus.ERR_INIT);
            } catch (Exception ex) {
                log.error("Error, giving response to AMF.", ex);
            }
        }
    }

    private boolean stopRequested() {
        return stopRequested;
    }

    // Failures are logged, not thrown; the Topic stays in the topics map.
    private void destroyJMSTopic(long domainId, String topicName) {
        if(log.isDebugEnabled()) {
      log.debug("Destroying JMS Topic for domain - " + domainId + " :" + topicName);
    }
    	String realTopicName = createRealTopicName(domainId, topicName);

        try {
            getJmsProvider().removeTopic(realTopicName);

            log.info("Destroyed topic \"" + realTopicName + "\"");
      } catch (Exception e) {
            log.warn("Problem destroying JMS topic " + realTopicName, e);
      }
    }

  // Listener exceptions are swallowed so one failing listener does not stop the others from being
  // told.
  private void notifyDown(Long domainId) {
    ArrayList<JMSConnectionListener> errLstnrsCopy;
    errLstnrsCopy = new ArrayList<JMSConnectionListener>(errLstnrs);
      for (JMSConnectionListener l : errLstnrsCopy) {
            try {
              l.onServerDown(domainId);
            }
            catch (Throwable e) {
            }
        }
    }

  private void notifyUp(Long domainId) {
    ArrayList<JMSConnectionListener> errLstnrsCopy;
    errLstnrsCopy = new ArrayList<JMSConnectionListener>(errLstnrs);
      for (JMSConnectionListener l : errLstnrsCopy) {
            try {
              l.onServerUp(domainId);
            }
            catch (Throwable e) {
            }
        }
    }

    // Sends onServerUp for every active domain, handler or not, iterating a copy of the set.
    void notifyUpAll() {
    HashSet<Long> activeDomainsCopy;
    activeDomainsCopy = new HashSet<Long>(activeDomains);
        for (Long d : activeDomainsCopy) {
            notifyUp(d);
        }
    }

  /**
   * Registers the connection listener and creates a subscriber for the topic.
   *
   * @param topicName
   * @return TopicSubscriber for a created session.
   */
  public TopicSubscriber createSubscriber(Long domainId, String topicName,String selector, MessageListener msgLstnr,
                                          JMSConnectionListener errLstnr) {
    // Locking on the synchronized list, which is its own mutex, makes the contains-then-add check
    // atomic, so a listener is registered once for all domains.
    synchronized (errLstnrs) {
            if (!errLstnrs.contains(errLstnr)) {
                errLstnrs.add(errLstnr);
            }
        }

    // The listener is registered even if the current state then does not create a subscriber.
    return reconnectState.createSubscriber(domainId, topicName, selector, msgLstnr);
  }

  // Returns null after logging on any failure, e.g. an unknown topic name. The subscriber is
  // wrapped by SynchronizationUtils.makeSynchronized together with its session, and the false
  // argument means messages published through the same connection are also delivered.
  TopicSubscriber createSubscriberImpl(Long domainId, String topicName,String selector, MessageListener msgLstnr) {
    TopicSubscriber subscr = null;
    try {
        Topic topic = getTopic(topicName);
        TopicSession topicSession = getTopicSession(domainId);
        subscr = (TopicSubscriber) SynchronizationUtils.makeSynchronized(
                            TopicSubscriber.class,
                            topicSession.createSubscriber(topic, selector, false),
                topicSession
        );

        subscr.setMessageListener(msgLstnr);
    }
    catch (Exception e) {
      log.error("Unable to create createSubscriber(" + topicName + ")", e);
    }
    return subscr;
  }

  // domainId is not used; the listener is removed for every domain.
  public void removeErrorListener(Long domainId, JMSConnectionListener errLstnr) {
    errLstnrs.remove(errLstnr);
    }

    // Only events for jmsHost change state; the type argument is ignored.
    @Override
    public void notifyHostUp(String hostname, long type) {
      log.debug("JMS server " + hostname + " is up!");
      if (jmsHost.equals(hostname)) {
        changestate(reconnectState.onConnected());
        }
    }

    @Override
    public void notifyHostDown(String hostname, long type) {
      log.debug("JMS server " + hostname + " is down!");
      if (jmsHost.equals(hostname)) {
        changestate(reconnectState.onDisconnected());
        }
    }

    // Logs only when the state name changes, but always swaps the object and calls onEnter, even
    // for a state with the same name.
    private void changestate(ReconnectState state) {
    if (!reconnectState.getName().equals(state.getName())) {
      log.info("Changed state: " + reconnectState.getName() + " -> " + state.getName());
        }
        reconnectState = state;
        reconnectState.onEnter();
    }

    // The answer comes from the current state object, so it follows the latest changestate.
    public boolean isConnected() {
      return reconnectState.connected();
    }
}
