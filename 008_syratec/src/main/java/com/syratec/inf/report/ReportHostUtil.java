/*
 * Hands out cached remote report-service accessors, one cache item per host name, and keeps each
 * one current by pinging it and reconnecting on a schedule. Callers use one of the two
 * getReportServiceAccessor methods, for one named host or for any configured host. Each polls
 * findAccessorInCache every 500 ms until it gets a non-null accessor or its timeout passes.
 * findAccessorInCache creates items only for hosts that ReportHostsProvider lists. An item either
 * checks its accessor inline under its own lock, or, when a recheck is due or no accessor is held,
 * hands the work to a shared fixed thread pool and returns null meanwhile. The cache map and the
 * lazily created pool are static and shared by all callers.
 */
package com.syratec.inf.report;

import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.interfaces.ReportServiceAccessException;
import com.syratec.jmx.MBeanUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

public class ReportHostUtil {

  private static final Logger log = Logger.getLogger(ReportHostUtil.class);

  /**
   * Guarded by synchronizing on the map itself in findAccessorInCache; entries are added there and
   * never removed by this class.
   */
  private static Map<String, ReportServiceAccessorCacheItem> rsAccessorsCache = new HashMap<String, ReportServiceAccessorCacheItem>();
  private static final int ACCESSORS_THREAD_POOL_SIZE = (int) PropUtil.getSystemPropertyInt("five9.reports.accessor.thread.count", Integer.valueOf(4), log);
  /**
   * Time until an item's accessor is rechecked and reconnected, default 600000 ms (ten minutes).
   */
  private static final long ACCESSORS_CACHE_LIFETIME = PropUtil.getSystemPropertyInt("five9.reports.accessor.retry.interval.ms", Integer.valueOf(10 * 60 * 1000), log).longValue(); // five9.reports.accessor.retry.interval.ms
  /**
   * Used only after a first non-blocking tryLock fails.
   */
  private static final long ACCESSOR_LOCK_TIMEOUT_MS = PropUtil.getSystemPropertyInt("five9.reports.accessor.lock.timeout.ms", Integer.valueOf(1000), log).longValue(); // five9.reports.accessor.lock.timeout.ms
  /**
   * Total time getReportServiceAccessor() keeps cycling over all hosts, default 15000 ms, about 30
   * passes at 500 ms each.
   */
  private static final long ANY_HOST_LOOKUP_TIMEOUT_MS = PropUtil.getSystemPropertyInt("five9.reports.service.access.timeout.anyhost.ms", Integer.valueOf(15000), log).longValue(); // five9.reports.service.access.timeout.anyhost.ms
  /**
   * With the 500 ms pause, the default 1000 ms allows about three or four lookups before the
   * named-host variant throws.
   */
  private static final long DEDICATED_HOST_LOOKUP_TIMEOUT_MS = PropUtil.getSystemPropertyInt("five9.reports.service.access.timeout.dedicatedhost.ms", Integer.valueOf(1000), log).longValue(); // five9.reports.service.access.timeout.dedicatedhost.ms

  private static ExecutorService reportHostBackgroundConnection;

  private ReportHostUtil() {
    super();
  }

  /**
   * nextUpdate and hasBackgroundTask are volatile because callers read them outside the lock while
   * pool threads write them.
   */
  protected static class ReportServiceAccessorCacheItem {
    private final String hostName;
    private ReportServiceAccessor accessor;
    /**
     * Starts at 0, so a new item is due at once.
     */
    private volatile long nextUpdate = 0;
    volatile boolean hasBackgroundTask = false;
    private ReentrantLock lock;

    public ReportServiceAccessorCacheItem(String hostName) {
      super();
      this.hostName = hostName;
      lock = new ReentrantLock();
    }

    public String getHostName() {
      return hostName;
    }

    /**
     * A new item has nextUpdate 0 and a null accessor, so its first call returns true unless a
     * background task is already set.
     */
    protected boolean longOperationNeeded() {
      final long ms = System.currentTimeMillis();
      return !hasBackgroundTask && (nextUpdate < ms || accessor == null);
    }

    /**
     * Never blocks on a reconnect. When work is due it queues it and returns null. Otherwise it
     * runs getAccessorInternal on the caller's thread, which then only pings, because nextUpdate
     * has not passed.
     */
    protected ReportServiceAccessor getAccessor() {

      if (log.isTraceEnabled()) {
        log.trace("getAccessor: " + hostName);
      }

      if (longOperationNeeded()) {

        if (log.isTraceEnabled()) {
          log.trace("getAccessor: long operation needed for " + hostName + " - will submit task into background thread pool");
        }

        // Set before submitting, so later callers see a refresh in flight and return null instead
        // of queuing another.
        hasBackgroundTask = true;

        doInBackground(new Runnable() {

          @Override
          public void run() {
            try {
              // The result is discarded; the task only updates the item's accessor and nextUpdate,
              // which a later getAccessor call picks up.
              ReportServiceAccessor res = getAccessorInternal();

              if (log.isTraceEnabled()) {
                log.trace("getAccessor: long operation result for " + hostName + " - " + (res != null ? "got accessor" : "failed"));
              }
            } finally {
              // Cleared in finally, so a refresh that throws still lets the next call re-evaluate.
              hasBackgroundTask = false;
            }
          }
        });

        if (log.isTraceEnabled()) {
          log.trace("getAccessor: returning null while background task is running for " + hostName);
        }

        // The caller that triggers a refresh always gets null; the polling loops retry after 500
        // ms.
        return null;
      }

      if (hasBackgroundTask) {
        return null;
      }

      return getAccessorInternal();
    }

    /**
     * Under the item's lock, pings the held accessor and, if the recheck time had passed on entry,
     * builds a new one. Returns null when the lock is not obtained, the ping fails without a due
     * reconnect, or the connect fails.
     */
    public ReportServiceAccessor getAccessorInternal() {
      // Taken before waiting on the lock; it decides reconnectDue and gives the elapsed time
      // logged on a connect failure.
      final long ms = System.currentTimeMillis();
      try {
        if (log.isTraceEnabled()) {
          log.trace("getAccessor: tryLock " + hostName);
        }
        if (!lock.tryLock()) {
          if (!lock.tryLock(ACCESSOR_LOCK_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            log.warn("Failed to get lock for report host " + hostName + " in " + ACCESSOR_LOCK_TIMEOUT_MS + " ms");
            return null;
          }
        }
        if (log.isTraceEnabled()) {
          log.trace("getAccessor: got lock " + hostName);
        }
      } catch (InterruptedException e1) {
        log.warn("Failed to get report host " + hostName + " in " + ACCESSOR_LOCK_TIMEOUT_MS + " ms");
        return null;
      }
      // This try starts only once the lock is held, so the unlock in finally always pairs with a
      // successful tryLock.
      try {
        ReportServiceAccessor acc = null;
        final boolean reconnectDue = nextUpdate < ms;
        if (accessor != null) {
          try {
            // Moved ahead before the remote ping, so while the ping runs other callers no longer
            // see the item as due.
            nextUpdate = System.currentTimeMillis() + ACCESSORS_CACHE_LIFETIME;
            if (log.isTraceEnabled()) {
              log.trace("getAccessor: trying to ping " + hostName);
            }
            ReportServiceStateAccessor rmiState = accessor.pingExtended();
            // A null state or a false ping drops the accessor.
            if (rmiState != null && rmiState.ping()) {
              if (log.isTraceEnabled()) {
                log.trace("getAccessor: ping successful - returning accessor to host " + hostName);
              }
              return accessor;
            }
            accessor = null;
          } catch (Exception e) {
            log.error("Error while checking report service status " + hostName + " : trying to reconnect...", e);
            nextUpdate = System.currentTimeMillis() + ACCESSORS_CACHE_LIFETIME;
            accessor = null;
          }
        }

        // Uses the due state taken on entry, not the value just pushed forward by a
        // ping. So a reconnect runs only if nextUpdate was already past when this call started.
        if (reconnectDue) {
          nextUpdate = System.currentTimeMillis() + ACCESSORS_CACHE_LIFETIME;
          try {
            if (log.isTraceEnabled()) {
              log.trace("getAccessor: calling getReportServiceAccessorNoCache " + hostName);
            }
            acc = getReportServiceAccessorNoCache(hostName);
            // The held accessor is always null here, since a successful ping has already returned;
            // a new accessor is kept only if its ping succeeds.
            if (acc.ping()) {
              accessor = acc;
            }
          } catch (Exception e) {
            // Connect failures are logged, not thrown, and the method returns null.
            log.error("Cannot connect to report host " + hostName + " - connection attempt took " + (System.currentTimeMillis() - ms) + " ms", e);
          }
          // Set again after the attempt, so the ten-minute window counts from the end of a slow
          // connect.
          nextUpdate = System.currentTimeMillis() + ACCESSORS_CACHE_LIFETIME;
        }

        return accessor;
      } finally {
        try {
          if (log.isTraceEnabled()) {
            log.trace("getAccessor: releasing lock " + hostName);
          }
          lock.unlock();
        } catch (RuntimeException e) {
          log.error("IllegalMonitorStateException while trying to unlock", e);
        }
      }
    }
  }

  /**
   * Resolves the report-service remote interface for the host through MBeanUtils and pings it
   * once. Any exception from lookup or ping is logged and wrapped in ReportServiceAccessException.
   */
  @SuppressWarnings("unchecked")
  // disables warnings MBeanUtils.getInterface()
  public static ReportServiceAccessor getReportServiceAccessorNoCache(String hostName) throws ReportServiceAccessException {

    ReportServiceAccessor accessor = null;
    try {
      accessor = MBeanUtils.getInterface(hostName, "five9.inf:service=Report", ReportServiceAccessor.class);
      ReportServiceStateAccessor rmiState = accessor.pingExtended();
      if (rmiState == null || !rmiState.ping()) {
        return accessor;
      }

      if (log.isTraceEnabled()) {
        log.trace("getReportServiceAccessorNoCache(" + hostName + "): ping successful - returning accessor to host " + hostName);
      }
      return accessor;
    } catch (Exception e) {
      log.error("Cannot connect to report service on host " + hostName, e);
      throw new ReportServiceAccessException("Cannot retrieve remote interface for report server " + hostName, e);
    }
  }

  /**
   * Returns an accessor to a concrete reporting host which in this provider's configuration.
   * 
   * @throws ReportServiceAccessException when timeout is reached
   */
  public static ReportServiceAccessor getReportServiceAccessor(String hostName) throws ReportServiceAccessException {
    if (log.isDebugEnabled()) {
      log.debug("getReportServiceAccessor(\"" + hostName + "\") called");
    }

    final long startTime = System.currentTimeMillis();

    while (true) {
      // Returns null both for hosts ReportHostsProvider does not list and for items being
      // refreshed, so an unlisted host also waits out the full timeout before the exception.
      ReportServiceAccessor accessor = findAccessorInCache(hostName);
      if (accessor != null) {
        return accessor;
      }

      final long timeElapsed = System.currentTimeMillis() - startTime;
      // Strict comparison: at exactly 1000 ms elapsed another attempt still runs.
      if (timeElapsed > DEDICATED_HOST_LOOKUP_TIMEOUT_MS) {
        log.error("Cannot get access to report host " + hostName + " in " + timeElapsed + " ms. Giving up.");
        throw new ReportServiceAccessException("Cannot retrieve remote interface for report server " + hostName);
      }
      if (log.isDebugEnabled()) {
        log.error("Cannot get acess to report host " + hostName + " in " + timeElapsed + " ms. Will retry...");
      }

      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
      }

    }
  }

  static synchronized void doInBackground(Runnable task) {
    if (reportHostBackgroundConnection == null) {
      reportHostBackgroundConnection = Executors.newFixedThreadPool(ACCESSORS_THREAD_POOL_SIZE);
    }
    reportHostBackgroundConnection.execute(task);
  }

  /**
   * If no such accessor in the cache (or cannot be resolved thru IC - return null immediately without throwing an exception)
   */
  public static ReportServiceAccessor findAccessorInCache(String hostName) {
    if (log.isTraceEnabled()) {
      log.trace("findAccessorInCache: " + hostName);
    }
    ReportServiceAccessorCacheItem item = null;
    // Lookup and insert share the map's monitor, so concurrent first calls create one item per
    // host.
    synchronized (rsAccessorsCache) {
      item = rsAccessorsCache.get(hostName);
      if (item == null) {
        // The host list is consulted only on a cache miss; an item already cached stays usable
        // after its host leaves the list.
        final List<String> reportHosts = ReportHostsProvider.getSingleton().getReportHostsList();
        if (reportHosts.isEmpty() || !reportHosts.contains(hostName)) {
          log.info("ReportHostsProvider does not contain host for: " + hostName);
          return null;
        }
        item = new ReportServiceAccessorCacheItem(hostName);
        rsAccessorsCache.put(hostName, item);
      }
    }
    // Called outside the monitor, so a slow ping on one host does not block lookups for others.
    return item.getAccessor();
  }

  /**
   * Returns an accessor to any reporting host which in this provider's configuration.
   * 
   * @throws ReportServiceAccessException when timeout is reached or no report hosts found
   */
  public static ReportServiceAccessor getReportServiceAccessor() throws ReportServiceAccessException {

    if (log.isDebugEnabled()) {
      log.debug("getReportServiceAccessor() called");
    }

    ReportHostsProvider repHostProvider = ReportHostsProvider.getSingleton();

    final long startTime = System.currentTimeMillis();

    // The list is fetched again on each pass and arrives shuffled, so the host order differs
    // between passes and calls.
    while (true) {
      final List<String> reportHosts = repHostProvider.getReportHostsList();
      if (reportHosts.isEmpty()) {
        // An empty configuration fails at once, without waiting for the timeout.
        throw new ReportServiceAccessException("Cannot find a report service in the configuration");
      }
      for (String reportHost : reportHosts) {
        ReportServiceAccessor rsa = findAccessorInCache(reportHost);
        if (rsa != null) {
          if (log.isDebugEnabled()) {
            log.debug("Returned report service accessor for host " + reportHost);
          }
          // The first host whose item yields an accessor wins; the rest are not touched on this
          // pass.
          return rsa;
        }

        if (log.isDebugEnabled()) {
          log.debug("Skipping invalid service accessor for host " + reportHost);
        }
      }

      final long timeElapsed = System.currentTimeMillis() - startTime;
      if (timeElapsed > ANY_HOST_LOOKUP_TIMEOUT_MS) {
        log.error("Cannot get any working report host in " + timeElapsed + " ms. Giving up.");
        throw new ReportServiceAccessException("Report Service is not accessible. Try relogin later.");
      }
      if (log.isDebugEnabled()) {
        log.debug("Cannot get any working report host in " + timeElapsed + " ms. Will retry...");
      }

      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        // The interrupt flag is restored and the loop keeps going until a host answers or the
        // timeout passes.
        Thread.currentThread().interrupt();
      }

    }

  }

}
