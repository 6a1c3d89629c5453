/*
 * Tracks whether one remote host is up by polling it from a dedicated heartbeat thread, and tells
 * registered listeners when its state changes. Each poll connects over JMX, gets a remoting client
 * for the remote discovery service and asks it for its start time for this local host. The poll
 * then passes that value to reportRemoteStartTime, which compares it with the recorded start time
 * and the heartbeat timeout to decide up or down. Notifications run as tasks on an executor, so
 * listeners are called outside the state locks. State is guarded by hostLock; where the requestors
 * monitor is also needed, hostLock is taken first. startDiscovery starts polling and stopDiscovery
 * ends it.
 */
package com.syratec.discovery;

import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.HostDiscoveryException;
import com.syratec.jmx.MBeanUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.management.remote.JMXConnector;

import org.jboss.logging.Logger;
import org.jboss.remoting.transporter.TransporterClient;

/**
 * Inherits the used flag, which notifyHostDown reads when deciding whether to queue a down
 * notification.
 */
public class DiscoveryHostInfo extends DiscoveryConfRecord {

  private final Logger log;
  /**
  * Set of requestors to be notified on change state requestor -> hosttype
  */
  private Map<HostDiscoveryListener, Long> requestors = new HashMap<HostDiscoveryListener, Long>();
  private final String hostname;
  private final String localHostName;
  /**
   * Created in the constructor but started only by startDiscovery; calling startDiscovery twice
   * makes Thread.start throw IllegalThreadStateException.
   */
  private final HostHeartbeatThread thread;

  /**
   * Used by every instance's default notification executor and by the static timer pool; all its
   * threads join one group and carry the same name.
   */
  private static ThreadFactory threadFactory = new ThreadFactory() {
    ThreadGroup tg = new ThreadGroup("Discovery Thread Pool");

    public Thread newThread(Runnable r) {
      return new Thread(tg, r, "Discovery Thread Pool");
    }
  };
  /**
   *  Notification task executor
   */
  private Executor notifyQueue;

  private HostDiscoveryService parentDiscoveryService;
  private Set<HostDiscoveryService.ServiceCache.ServiceCacheValue> servicesOnHost =
          new HashSet<HostDiscoveryService.ServiceCache.ServiceCacheValue>();

  /**
   * Supplies the JMX and remoting calls made by the heartbeat thread; a new
   * DiscoveryHostInfoContext is used when the constructor is given null.
   */
  private final DiscoveryHostInfoContext context;

  public DiscoveryHostInfo(Logger log, String hostname, Integer hostType, HostDiscoveryService srv, Executor notifyQueue,
          String localHostName) {
    this(log, hostname, hostType, srv, notifyQueue, null/*context*/, localHostName);
  }

  protected DiscoveryHostInfo(Logger log, String hostname, Integer hostType, HostDiscoveryService srv, Executor notifyQueue,
          DiscoveryHostInfo.DiscoveryHostInfoContext context, String localHostName) {

    super();

    this.context = (context != null) ? context : new DiscoveryHostInfoContext();
    this.log = log;
    this.localHostName = localHostName;
    parentDiscoveryService = srv;
    // With an unbounded queue, a ThreadPoolExecutor never grows past its core size of 1, so this
    // default runs notification tasks one at a time on one thread, in the order they were
    // submitted.
    if (notifyQueue == null)
      this.notifyQueue = new ThreadPoolExecutor(1, Integer.MAX_VALUE,
              60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
    else
      this.notifyQueue = notifyQueue;
    this.hostname = hostname;
    thread = new HostHeartbeatThread("Heartbeat detection thread for " + hostname);
    thread.setPriority(Thread.MAX_PRIORITY);
    // Daemon, so the heartbeat thread does not keep the JVM alive on its own.
    thread.setDaemon(true);
  }

  public void startDiscovery() {
    thread.start();
  }

  public void stopDiscovery( boolean join ) {
    // running is cleared before the interrupt, so when the interrupt wakes the thread from its
    // sleep, the loop condition stops it.
    thread.running = false;
    try {
      thread.interrupt();  
      if ( join ) {
        thread.join();
      }
    } catch (Exception e) {
      log.error("Can not stop heartbeat thread for " + hostname + ": " + e.toString());
    }
  }

  public String getHostname() {
    return hostname;
  }

  /**
   * servicesOnHost is guarded by its own monitor; since it is a set, adding an equal value twice
   * leaves one entry.
   */
  public void addService(HostDiscoveryService.ServiceCache.ServiceCacheValue scv) {
    synchronized (servicesOnHost) {
      servicesOnHost.add(scv);
    }
  }

  public void removeService(HostDiscoveryService.ServiceCache.ServiceCacheValue scv) {
    synchronized (servicesOnHost) {
        servicesOnHost.remove(scv);
    }
  }

  /**
   * The immediate notification carries only the newly added type (typeForNotify), while the map
   * keeps the flags accumulated over all calls. The requestor hears the current state right away
   * only when notification is allowed and the state has been settled; otherwise it waits for the
   * next change.
   */
  public void addRequestor(Integer hostType, HostDiscoveryListener requestor) {
    Long types = null;
    Long typeForNotify = FlagsUtil.set(0, hostType.intValue());
    synchronized (this.hostLock) {
      synchronized (this.requestors) {
        // Repeated calls for one requestor fold each new type into its stored flags through
        // FlagsUtil.set instead of replacing them.
        if (this.requestors.containsKey(requestor)) {
          types = this.requestors.get(requestor);
          types = new Long(FlagsUtil.set(types.longValue(), hostType.intValue()));
        } else {
          types = new Long(FlagsUtil.set(0, hostType.intValue()));
        }
        this.requestors.put(requestor, types);
        if ((allowNotification) && (initialized)) {
          HashMap<HostDiscoveryListener, Long> map = new HashMap<HostDiscoveryListener, Long>();
          map.put(requestor, typeForNotify);
          Runnable task = new DiscoveryNotifierTask(isUp, hostname, map);
          notifyQueue.execute(task);
        } else {
          log
                  .info("addRequestor hook, notification not allowed");
        }
      }
    }
  }

  /**
   * Clears the type from the requestor's flags and drops the entry when no flags remain or the
   * requestor was never registered. Then, while the host is up and notification is allowed, the
   * requestor gets a down notification for the removed type alone, even if it was never
   * registered.
   */
  public void removeRequestor(Integer hostType, HostDiscoveryListener requestor) {

    synchronized (this.hostLock) {
      synchronized (this.requestors) {
        Long types = null;
        if (this.requestors.containsKey(requestor)) {
          types = this.requestors.get(requestor);
          types = new Long(FlagsUtil.unset(types.longValue(), hostType.intValue()));
        }
        if (types != null && types.longValue() != 0) {
          this.requestors.put(requestor, types);
        } else {
          this.requestors.remove(requestor);
        }
      }
      // do not requestors the the owner of registered service to the host
      if (((allowNotification ) && (isUp))) {
        synchronized (this.requestors) {
          Long type = new Long(FlagsUtil.set(0, hostType.intValue()));
          HashMap<HostDiscoveryListener, Long> map = new HashMap<HostDiscoveryListener, Long>();
          map.put(requestor, type);
          Runnable task = new DiscoveryNotifierTask(false, hostname, map);
          notifyQueue.execute(task);
        }
      } else {
        log
                .info("addRequestor hook, notification not allowed");
      }
    }
  }

  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append( "isUp=" ).append(isUp).append(", timestamp=").append(timestamp).append(", start_time=").append(remoteStartTime).append(", allowNotify=")
            .append(allowNotification);
    buf.append( ", heartbeatThread=" ).append(thread.toString());
    buf.append(", requestors={").append(requestors.toString()).append("}");

    return buf.toString();
  }

  /**
   * Guards isUp, timestamp, remoteStartTime, allowNotification and initialized during every change
   * to them.
   */
  private Object hostLock = new Object();
  private volatile boolean isUp = false;
  private volatile boolean allowNotification = false;
  /**
   * Starts at construction time, so the heartbeat timeout counts from creation until the first
   * good poll refreshes it.
   */
  private volatile long timestamp = System.currentTimeMillis();
  /**
   * 0 means no remote start time is known; each transition to down resets it, so the next positive
   * report becomes the new baseline.
   */
  private volatile long remoteStartTime = 0;

  public boolean isUp() {
    return isUp;
  }
  /**
   * Set the first time reportRemoteStartTime settles a state and never cleared afterwards.
   */
  private boolean initialized = false;

  /**
   * Only the first call after construction or after denyNotification has an effect. If the state
   * is already settled, that call replays the current up or down state to every requestor.
   */
  public void allowNotification() throws HostDiscoveryException {
    synchronized (hostLock) {
      if (!allowNotification) {
        allowNotification = true;
        log.info("Allow notification for " + hostname);
        if (initialized) {
          if (isUp) {
            notifyHostUp();
          } else {
            notifyHostDown();
          }
        }
      }
    }
  }

  /**
   * Leaves tasks already on the executor untouched.
   */
  public void denyNotification() {
    synchronized (hostLock) {
      allowNotification = false;
    }
  }

  private void updateTimestamp() {
    timestamp = System.currentTimeMillis();
  }

  /**
   * Called after every poll with the remote start time, or 0 when the poll failed. A positive
   * value equal to the recorded one refreshes the timestamp; a different one means the remote side
   * restarted or lost this host, so the host goes down at once. Example: recorded 1000, reported
   * 2000, so down is notified and the record reset to 0. On the next poll 2000 is recorded,
   * matches, refreshes the timestamp and, since the host is not up, brings it up again.
   */
  void reportRemoteStartTime(long startTime) {
    synchronized (hostLock) {
      if (startTime > 0) {
        // for backward compatibility when remote host is not new, we set the
        // timestamp
        if (remoteStartTime == 0) {
          remoteStartTime = startTime;
        }
        if (startTime != remoteStartTime) {
          initialized = true;
          log.error("Host " + hostname + " restarted or lost us at " + (new Date(startTime)).toString()
                  + " its GMT time.");
          synchronized (hostLock) {
            log.error("Host " + hostname + " is DOWN now.");
            isUp = false;
            remoteStartTime = 0;
            notifyHostDown();
          }
          return;
        } else {
          updateTimestamp();
        }
      }
      // A zero report never refreshes the timestamp. So once more than getHeartBeatTimeout
      // milliseconds pass since the last good poll or since construction, the host is declared
      // down.
      if (System.currentTimeMillis() - timestamp > parentDiscoveryService.getHeartBeatTimeout()) {
        if (timestamp > 0) {
          log.debug("Host " + hostname + " last heartbeat received "
                  + (String.valueOf((System.currentTimeMillis() - timestamp) / 1000) + " sec ago."));
        }
        // Reports down only for a host that was up or whose state was never settled. The first
        // stale check therefore tells requestors the initial down state, and a host already down
        // is not reported again.
        if (isUp || !initialized) {
          initialized = true;
          parentDiscoveryService.resetSpecialServerStatus(hostname, new Long(System.currentTimeMillis()));
          synchronized (hostLock) {
            log.error("Host " + hostname + " is DOWN now.");
            isUp = false;
            remoteStartTime = 0;
            notifyHostDown();
          }
        }
      } else {
        // Going up needs a positive start time; a fresh timestamp alone, such as one set by
        // informHostUP, never marks the host up.
        if (!initialized || !isUp) {
          if (startTime > 0) {
            initialized = true;
            log.error("Host " + hostname + " is UP now.");
            isUp = true;
            notifyHostUp();
          }
        }
      }
    }
  }

  /**
   * Task reporting host up or down to the given listeners.
   */
  private class DiscoveryNotifierTask implements Runnable {

    boolean isUp;
    String hostname;
    HashMap<HostDiscoveryListener, Long> listeners;

    public DiscoveryNotifierTask(boolean isUp, String hostname, HashMap<HostDiscoveryListener, Long> listeners) {
      this.hostname = hostname;
      this.isUp = isUp;
      this.listeners = listeners;
    }

    /**
     * Each listener gets its own flags value; a null key is skipped, and a Throwable from one
     * listener is logged so the rest are still notified.
     */
    public void run() {
      Iterator<HostDiscoveryListener> i = this.listeners.keySet().iterator();
      while (i.hasNext()) {
        HostDiscoveryListener req = i.next();
        if (req != null) {
          Long types = listeners.get(req);
          try {
            if (isUp) {
              req.notifyHostUp(hostname, types);
            } else {
              req.notifyHostDown(hostname, types);
            }
          } catch (Throwable e) {
            log.error("Can not notify listener in discovery: ", e);
          }
          log.info("Notification done for " + hostname + ": " + (isUp ? "Up" : "Down"));
        }
      }
    }
  };

  /**
   * Copies requestors into a new map, so requestors added or removed later do not change who is
   * told. It is skipped only while notification is denied and the state is unsettled; once
   * initialized, tasks are queued even when notification is denied.
   */
  private void notifyHostUp() {
    if (!allowNotification && !initialized) {
      log.info("notifyHostUp hook, notification not allowed");
    } else {
      synchronized (requestors) {
        Runnable task = new DiscoveryNotifierTask(true, hostname, new HashMap<HostDiscoveryListener, Long>(requestors));
        this.notifyQueue.execute(task);
      }
    }
  }

  /**
   * Skipped only when notification is denied, the used flag is set and the state is unsettled.
   * With the used flag cleared, a down notification goes out even before the first decision.
   */
  private void notifyHostDown() {
    // do not requestors the the owner of registered service to the host
    if ((!allowNotification && isUsed()) && !initialized) {
      log.info("notifyHostDown hook, notification not allowed");
    } else {
      synchronized (requestors) {
        Runnable task = new DiscoveryNotifierTask(false, hostname, new HashMap<HostDiscoveryListener, Long>(requestors));
        this.notifyQueue.execute(task);
      }
    }
  }

  /**
   * Only postpones the heartbeat timeout; the host is marked up only by a later report with a
   * positive start time.
   */
  public void informHostUP() {
    synchronized (hostLock) {
      updateTimestamp();
    }
  }

  /**
   * Does nothing for a host that is already down, so it never sends a second down notification.
   */
  public void informHostDown() {
    synchronized (hostLock) {
      if (isUp) {
        log.error("Host " + hostname + " is DOWN now.");
        isUp = false;
        remoteStartTime = 0;
        notifyHostDown();
      }
    }
  }

  /**
   * Runs the task on the same executor as this host's notifications.
   */
  public void execute(Runnable aTask) {
    this.notifyQueue.execute(aTask);
  }

  /**
   * Scheduler for the heartbeat timeout tasks
   */
  static ScheduledThreadPoolExecutor threadPool =new ScheduledThreadPoolExecutor(1, threadFactory);
  /**
   * Armed by startTimer and disarmed by stopTimer through toRun. stopTimer's cancel does not
   * interrupt a task that has already begun, so toRun stops such a late-firing task from
   * interrupting a poll that has finished.
   */
  public class HostHeartbeatTask extends TimerTask{
    
    HostHeartbeatThread thread = null;
    volatile boolean toRun = false;
    
    public HostHeartbeatTask(HostHeartbeatThread thread) {
      this.thread = thread;
    }
    public void run() {
      if ( toRun ) {
        thread.interruptWait();
      }
    }
    public void setRun( boolean toRun ) {
      this.toRun = toRun;
    }
  }
    
  private class HostHeartbeatThread extends Thread {

    volatile boolean running = true;
    HostHeartbeatTask timerTask = new HostHeartbeatTask(this);
    ScheduledFuture<?> timerFuture = null;
    
    public HostHeartbeatThread(String name) {
      super(name);
    }

    /**
     * Interrupts the heartbeat thread to break out of a poll that has run past its deadline; run's
     * finally block clears the interrupted status again.
     */
    protected void interruptWait() {
      
      synchronized (threadPool) {
        if (log.isDebugEnabled()) {
          log.debug("Discovery delay for host '" + hostname + "' too long, interrupt it");
        }
        interrupt();
      }
    }

    /**
     * The deadline is twice the connection timeout plus one second; with a 5000 ms connection
     * timeout the task fires after 11000 ms. The timer pool is static with one thread for all
     * hosts, and its monitor orders arming, disarming and interrupting across every heartbeat
     * thread.
     */
    public void startTimer() {
      
      synchronized (threadPool) {
        if (log.isTraceEnabled()) {
          log.trace("Timer started: " + timerTask);
        }
        timerFuture = threadPool.schedule(timerTask, parentDiscoveryService.getHeartBeatConnectionTimeout() * 2L + 1000L,
                TimeUnit.MILLISECONDS);
        timerTask.setRun(true);
      }
    }

    public void stopTimer() {
      synchronized (threadPool) {
        if (log.isTraceEnabled()) {
          log.trace("Timer destroyed: " + timerTask);
        }
        timerTask.setRun(false);
        if (timerFuture != null) {
          timerFuture.cancel(false);
          timerFuture = null;
        }
      }
    }

    @Override
    public void run() {
      // The remoting client is kept across iterations and rebuilt only after a failure, so a
      // healthy host costs one remote call per poll.
      HostDiscoveryServiceMBean service = null;
      while (running) {
        try {
          long startTime = 0;
          try {
            startTime = 0;
            startTimer();
            if (service == null) {
              long msTimeout = parentDiscoveryService.getHeartBeatConnectionTimeout();
              // JMX timeout in whole seconds, at least 1: 500 ms gives 1 and 2500 ms gives 2.
              int secsTimeout = (msTimeout < 1000) ? 1 : (int) (msTimeout / 1000);
              // The connector is closed as soon as the remoting client is fetched; later polls use
              // the client alone.
              try ( final JMXConnector conn = context.mBeanUtilsConnectToJMXServer(getHostname(), secsTimeout) ) {
                
                service = context.mBeanUtilsGetInterface(conn,
                        "five9.discovery:service=Discovery", HostDiscoveryServiceMBean.class).getRemotingClient();
              }
            }
            if (service != null) {
              startTime = service.getStartTime(localHostName);
            }
          } catch (Throwable e) {
            if (log.isTraceEnabled())
              log.trace("Host " + hostname + " discovery failed due to", e);

            if (isUp()) {
              log.warn("Host " + hostname + " discovery failed");
              if (log.isDebugEnabled()) {
                log.debug("Host " + hostname + " discovery failed due to", e);
              }
            }
            if (service != null) {
              destroyTransporterClient(service);
            }
            service = null;
          } finally {
            this.stopTimer();
            // Clears a pending timer interrupt so it cannot cut short the sleep below. An
            // interrupt from stopDiscovery is cleared too, but running is already false, so the
            // loop ends after the sleep.
            interrupted(); // clearing interrupted status
            // Runs after every poll, good or failed, so failures count toward the heartbeat
            // timeout.
            reportRemoteStartTime(startTime);
          }
          try {
            // Polls are spaced by the connection timeout, measured from the end of the previous
            // poll.
            sleep( parentDiscoveryService.getHeartBeatConnectionTimeout() );
          } catch (Throwable e) {
            // just ignore
          }
        } catch (Throwable e) {
          // Keeps the heartbeat loop alive after any unexpected error; the next iteration polls
          // again.
          log.info("Exception during discovery: ", e);
        }
      }
    }
  }
  /**
   * Errors while tearing down the client are logged and swallowed, so the failure handling in run
   * still goes on to drop the client reference.
   */
  private void destroyTransporterClient(HostDiscoveryServiceMBean service) {
    try {
      context.transporterClientDestroyTransporterClient(service);
    } catch (Exception ex) {
      log.error("Exception on Destroying Transporter Client", ex);
    }
  }

  /**
   * Instance wrappers around static MBeanUtils and TransporterClient calls; a context passed to
   * the protected constructor can replace them.
   */
  static class DiscoveryHostInfoContext{
    
    public  JMXConnector mBeanUtilsConnectToJMXServer(String remoteHost, int responseTimeoutSecs)throws IOException {
      return MBeanUtils.connectToJMXServer(remoteHost, responseTimeoutSecs);
    }
    public <T> T mBeanUtilsGetInterface(JMXConnector jmxConnector, String objectName, Class<T> interfaceClass) throws IOException {
      return MBeanUtils.getInterface(jmxConnector, objectName, interfaceClass);
    }
    public void transporterClientDestroyTransporterClient(Object transporterClient) {
      TransporterClient.destroyTransporterClient(transporterClient);
    }
    
  }
}
