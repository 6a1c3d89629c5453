/*
 * Runs a database-backed leader election for one named coordinator as a state machine that moves
 * from INIT through ACTIVATING_ACTIVE and ELECTION to either COORDINATOR or ACTIVE. Each database
 * step runs as an HaCoordinatorDbTask on the executor, and its result comes back as DB_OK data,
 * which handleDbResult stores in dbData. Cluster view changes from the data-center listener arrive
 * as JGROUPS_VIEW events and update hosts. Whether another host may stay coordinator depends on
 * that view. When the known coordinator host changes, registered listeners are called and a
 * message goes out to all hosts. init starts the machine, and stop ends it and shuts down the
 * executor.
 */
package com.syratec.ha.coordinator;

import com.syratec.dccom.DCComProvider;
import com.syratec.dccom.DCComViewListener;
import com.syratec.dccom.DCComViewProvider;
import com.syratec.ha.HaContext;
import com.syratec.ha.HaManagerServiceMBean;
import com.syratec.ha.HaUtils;
import com.syratec.jmx.MBeanUtils;
import com.syratec.mcl.fsm.MclContext;
import com.syratec.mcl.fsm.MclFsm;
import com.syratec.mcl.fsm.MclState;
import com.syratec.util.StrUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.jboss.logging.Logger;

public class HaDbCoordinator implements MclContext {
  /**
   * Drives every transition with this object as context; handlers schedule and cancel RETRY and
   * TIMEOUT events on it.
   */
  final MclFsm<HaDbCoordinator, Event, Object, StateHandler> fsm;

  enum Event {
    STOP,
    JGROUPS_VIEW,
    INITIALIZE,
    DB_FAIL,
    TIMEOUT,
    DB_OK,
    RETRY,
    ON_ENTER,
    ADD_LISTENER;
  }

  private static final Logger LOG = Logger.getLogger(HaDbCoordinator.class);
  /**
   * Counts database tasks now running on the executor; it throttles new tasks and scales their
   * timeout.
   */
  AtomicInteger dbActiveCount = new AtomicInteger(0);

  /**
   * Always taken through lock(), which waits up to 60 seconds, never locked directly.
   */
  ReentrantLock lock = new ReentrantLock();
  final List<HaCoordinatorListener> listeners = new LinkedList<>();

  DCComViewProvider dcComViewProvider;
  final HaContext haContext;
  final ExecutorService executor;

  /**
   * Latest coordinator record; replaced only by initInitialDbData and handleDbResult.
   */
  HaCoordinatorDbTask.DbData dbData;
  /**
   * Replaced on every executeDbTask call, including throttled ones, so cancel() targets the newest
   * task.
   */
  HaCoordinatorDbTask task;
  /**
   * Host last announced as coordinator; null until notifyAndRetry first sets it.
   */
  String coordinator;
  /**
   * RETRY delays in milliseconds, both 30 seconds.
   */
  static final long PING_TIME = 30000;
  static final long CHECK_TIME = 30000;
  static final long EXPIRIED_TIME = 180000;
  /**
   * Cap on concurrent database tasks.
   */
  static final int MAX_ACTIVE_DB_COUNT = 10;
  final String objName;
  final String coordinatorName;
  /**
   * Hosts in the latest cluster view; null until the first view arrives.
   */
  Set<String> hosts = null;
  /**
   * One timer for every instance constructed without its own.
   */
  static final Timer sharedTimer = new Timer();

  public HaDbCoordinator(String name, ExecutorService executor, HaContext haContext, Timer timer, DCComViewProvider dcComViewProvider) {
    this.dcComViewProvider = dcComViewProvider;
    this.coordinatorName = name;
    // Quoted name that prefixes toString and so every log line.
    this.objName = "\"" + name + "\"";
    this.haContext = haContext;
    this.executor = executor;
    fsm = new MclFsm<>(State.INIT, this, executor, Event.class, timer == null ? sharedTimer : timer);
  }

  /**
   * Hands each host-view change to the state machine asynchronously; data-center list changes are
   * ignored.
   */
  DCComViewListener dcComViewListener = new DCComViewListener() {
    @Override
    public void viewHosts(String dataCenterName, Set<String> hosts) {
      fsm.onAsyncEvent(Event.JGROUPS_VIEW, hosts);
    }

    @Override
    public void viewDataCenters(Set<String> dataCenterNames) {
    }
  };

  /**
   * Removes the view listener first so no new views arrive, handles STOP synchronously under the
   * lock, then waits up to 5 seconds for the executor; a timeout is only logged.
   */
  public void stop() {
    dcComViewProvider.removeListener(dcComViewListener);
    final Lock lck = lock();
    try {
      fsm.onEvent(Event.STOP, null);
    } finally {
      lck.unlock();
    }
    executor.shutdown();
    try {
      if (!executor.awaitTermination(5, TimeUnit.SECONDS))
        throw new HaCoordinatorDbTask.DbCanceledException("timeout on stop");
    } catch (Exception e) {
      LOG.warn(this + "timeout on stop");
    }
  }

  public void init() {
    dcComViewProvider.addListener(dcComViewListener);
    // INITIALIZE seeds dbData and moves INIT to ACTIVATING_ACTIVE.
    fsm.onAsyncEvent(Event.INITIALIZE, null);
  }

  /**
   * Per-state logic; state is the back-reference the State constructor fills in.
   */
  static abstract class StateHandler {
    State state;

    public abstract State onEvent(HaDbCoordinator context, Event e, Object data);
  }

  /**
   * Fallback for events a state does not handle itself. DB_FAIL and TIMEOUT keep the state and
   * retry in 10 s. TIMEOUT also cancels the running task, and DB_FAIL cancels the pending TIMEOUT.
   * STOP cancels the task and all pending events and returns to INIT.
   */
  State handleDefault(Event ev, Object data) {
    State state = fsm.getState().getHandler().state;
    switch (ev) {
      case DB_FAIL:
        fsm.cancelEvent(Event.TIMEOUT);
        fsm.scheduleEvent(Event.RETRY, null, 10000);
        return state;
      case TIMEOUT:
        task.cancel();
        fsm.scheduleEvent(Event.RETRY, null, 10000);
        return state;
      case STOP:
        task.cancel();
        fsm.cancelAllEvents();
        return State.INIT;
      case JGROUPS_VIEW:
        hosts = (Set<String>) data;
        return state;
      default:
        LOG.info(this + " ignore" + ev);
        return state;
    }
  }

  boolean isHostInView(String hostName) {
    boolean ret = false;
    final Lock lck = lock();
    try {
      // A null host is never in view; with no view yet every host counts as present, so a missing
      // view alone never forces an election.
      ret = (hostName == null ? false : (hosts == null ? true : hosts.contains(hostName)));
    } finally {
      lck.unlock();
    }
    LOG.debug(this + " Host is in view: " + ret);
    return ret;
  }

  /**
   * Starts r on a fresh task and arms a TIMEOUT without changing state; the result arrives later
   * as an event.
   */
  State executeDbTask(Consumer<HaCoordinatorDbTask> r) {
    task = new HaCoordinatorDbTask(this);
    final State state = fsm.getState().getHandler().state;
    // With 10 tasks already running nothing starts, and RETRY comes back in 20 s.
    if (dbActiveCount.get() >= MAX_ACTIVE_DB_COUNT) {
      fsm.scheduleEvent(Event.RETRY, null, 20000);
      return state;
    }
    executor.execute(() -> {
      try {
        // Counted inside the task and released in finally, so a throwing r still frees its slot.
        dbActiveCount.incrementAndGet();
        r.accept(task);
      } finally {
        dbActiveCount.decrementAndGet();
      }
    });
    // With 2 other tasks running the timeout is (2+1)*10000 = 30 s, or 40 s if the new task has
    // already incremented the count.
    fsm.scheduleEvent(Event.TIMEOUT, null, (dbActiveCount.get() + 1) * 10000);
    return state;
  }

  HaContext getHaContext() {
    return haContext;
  }

  void initInitialDbData() {
    // Seeds a record for this host at the current time, so the first ON_ENTER of ACTIVATING_ACTIVE
    // has something to test for expiry.
    dbData = new HaCoordinatorDbTask.DbData(this, haContext.thisHostName, System.currentTimeMillis(), null);
    LOG.debug(this + " init data" + dbData);
  }

  void handleDbResult(Object data) {
    final HaCoordinatorDbTask.DbData newData = (HaCoordinatorDbTask.DbData) data;
    // Results of a cancelled task throw; State.onEvent catches this and keeps the state, so stale
    // results never reach dbData.
    if (newData.task.isCanceled()) {
      throw new HaCoordinatorDbTask.DbCanceledException();
    }
    fsm.cancelEvent(Event.TIMEOUT);
    dbData = newData;
  }

  static enum State implements MclState<HaDbCoordinator, Event, Object, StateHandler> {
    INIT(new StateHandler() {

      @Override
      public State onEvent(HaDbCoordinator ctx, Event ev, Object data) {
        switch (ev) {
          case INITIALIZE:
            ctx.initInitialDbData();
            return ACTIVATING_ACTIVE;
          default:
            return ctx.handleDefault(ev, data);
        }
      }
    }),
    ACTIVATING_ACTIVE(new StateHandler() {
      @Override
      public State onEvent(HaDbCoordinator ctx, Event ev, Object data) {
        switch (ev) {
          case ON_ENTER:
          case RETRY:
            // Expiry is checked before any read, so an expired record goes straight to ELECTION.
            return ctx.dbData.isExpired() ? State.ELECTION : ctx.executeDbTask(HaCoordinatorDbTask::initActive);
          case DB_OK:
            ctx.handleDbResult(data);
            // This host goes ACTIVE only when the record names another unexpired host that is in
            // the view.
            return (ctx.dbData.isThisHostOrExpired() || !ctx.isHostInView(ctx.dbData.host)) ? State.ELECTION : State.ACTIVE;
          default:
            return ctx.handleDefault(ev, data);
        }
      }
    }),
    ELECTION(new StateHandler() {
      @Override
      public State onEvent(HaDbCoordinator ctx, Event ev, Object data) {
        switch (ev) {
          case ON_ENTER: {
            // The holder is excluded only when it is another, unexpired, non-empty host that fails
            // the remote check. RETRY passes no host to exclude.
            String ignoreHost = (ctx.dbData.isThisHostOrExpired() || ctx.dbData.host.isEmpty() || ctx.checkRemote(ctx.dbData.host)) ? null
                : ctx.dbData.host;
            return ctx.executeDbTask(task -> task.startElection(ctx.haContext.thisHostName, ignoreHost));
          }
          case RETRY:
            return ctx.executeDbTask(task -> task.startElection(ctx.haContext.thisHostName, null));
          case DB_OK:
            ctx.handleDbResult(data);
            // The winner becomes COORDINATOR; every other host becomes ACTIVE.
            return ctx.dbData.isThisHost() ? State.COORDINATOR : State.ACTIVE;
          default:
            return ctx.handleDefault(ev, data);
        }
      }
    }),
    COORDINATOR(new StateHandler() {
      @Override
      public State onEvent(HaDbCoordinator ctx, Event ev, Object data) {
        switch (ev) {
          case STOP: {
            // Cancels the running task and starts an election with an empty host name. ACTIVE
            // hosts that read an empty host start an election.
            ctx.task.cancel();
            ctx.executeDbTask(task -> task.startElection("", null));
            ctx.fsm.cancelAllEvents();
            return State.INIT;
          }
          case ON_ENTER:
            // Announces this host if it changed and schedules the first ping.
            ctx.notifyAndRetry(PING_TIME);
            return state;
          case RETRY: {
            ctx.executeDbTask(HaCoordinatorDbTask::ping);
            return state;
          }
          case DB_OK:
            ctx.handleDbResult(data);
            // Losing the record to another host sends this one back to ELECTION.
            if (!ctx.dbData.isThisHost()) {
              return State.ELECTION;
            } else {
              ctx.fsm.scheduleEvent(Event.RETRY, null, CHECK_TIME);
              return State.COORDINATOR;
            }
          default:
            return ctx.handleDefault(ev, data);
        }
      }
    }),
    ACTIVE(new StateHandler() {
      @Override
      public State onEvent(HaDbCoordinator ctx, Event ev, Object data) {
        switch (ev) {
          case JGROUPS_VIEW:
            ctx.hosts = (Set<String>) data;
            // RETRY, TIMEOUT and the running task are all dropped, so the old check cannot land
            // after the switch.
            if (!ctx.hosts.contains(ctx.coordinator)) {
              ctx.fsm.cancelEvent(Event.RETRY);
              ctx.fsm.cancelEvent(Event.TIMEOUT);
              ctx.task.cancel();
              return ELECTION;
            }
            return state;
          case ON_ENTER:
            ctx.notifyAndRetry(HaDbCoordinator.PING_TIME);
            return state;
          case RETRY: {
            return ctx.executeDbTask(HaCoordinatorDbTask::check);
          }
          case DB_OK:
            ctx.handleDbResult(data);
            // An empty, expired or own-host record means no other coordinator holds the role.
            if (ctx.dbData.isThisHostOrExpired() || ctx.dbData.host.isEmpty()) {
              return State.ELECTION;
            } else {
              ctx.notifyAndRetry(CHECK_TIME);
              return ACTIVE;
            }
          default:
            return ctx.handleDefault(ev, data);
        }
      }
    });

    private final StateHandler handler;

    State(StateHandler hdlr) {
      this.handler = hdlr;
      // Links each handler back to its constant so handlers can return their own state.
      this.handler.state = this;
    }

    @Override
    public MclState<HaDbCoordinator, Event, Object, StateHandler> onEvent(HaDbCoordinator ctx, Event ev, Object data) {
      LOG.debug(ctx + " onEvent " + ev);
      State state = this;
      try {
        state = handler.onEvent(ctx, ev, data);
      } catch (HaCoordinatorDbTask.DbCanceledException e) {
        LOG.info(ctx + "ignore");
      } catch (Exception e) {
        LOG.error(ctx + "Exception ", e);
      }
      LOG.info(ctx + " " + ev + "->" + state);
      return state;
    }

    @Override
    public void onEnter(HaDbCoordinator ctx) {
      // Entry becomes an ON_ENTER event, so entry logic lives in each handler's switch.
      onEvent(ctx, Event.ON_ENTER, null);
    }

    @Override
    public void onLeave(HaDbCoordinator ctx) {
    }

    @Override
    public StateHandler getHandler() {
      return handler;
    }

  }

  @Override
  public String toString() {
    return objName + " " + fsm.getState() + " ";
  }

  /**
   * Calls the remote HaManager MBean on the executor and waits at most 5 seconds. Returns true if
   * the call completes, and false on interruption, failure or timeout.
   */
  protected boolean checkRemote(String hostName) {
    LOG.debug(this + "checkRemote ");
    try {
      executor.submit(() -> {
        final HaManagerServiceMBean haMBean = MBeanUtils.getInterface(hostName, "five9.ha:service=HaManager",
            HaManagerServiceMBean.class);
        return haMBean.isAlive();
      }).get(5, TimeUnit.SECONDS);
      return true;
    } catch (InterruptedException | ExecutionException | TimeoutException e) {
      LOG.warn(e.getMessage(), e);
    }
    return false;
  }

  @Override
  public Lock lock() {
    try {
      if (!lock.tryLock(60, TimeUnit.SECONDS)) {
        throw new RuntimeException("could not lock");
      }
    } catch (Exception e) {
      LOG.error(this + " could not lock" + lock, e);
      throw new RuntimeException("could not lock");
    }
    return lock;
  }

  public void addListener(HaCoordinatorListener l) {
    final Lock lck = lock();
    try {
      listeners.add(l);
      // A listener added after a coordinator is known hears it at once, on the executor rather
      // than under the lock.
      if (!StrUtils.isEmpty(coordinator)) {
        executor.execute(() -> l.coordinatorChanged(coordinator));
      }
    } finally {
      lck.unlock();
    }
  }

  /**
   * Schedules the next RETRY after time ms. When dbData names a different host than last
   * announced, records that host, calls each listener and sends an HaCoordinatorMsg to all hosts.
   */
  protected void notifyAndRetry(long time) {
    fsm.scheduleEvent(Event.RETRY, null, time);
    if (!dbData.host.equals(coordinator)) {
      coordinator = dbData.host;
      listeners.forEach(l -> l.coordinatorChanged(coordinator));
      HaUtils.sendDCComMessage(LOG, haContext.thisDataCenterName, DCComProvider.HOST_ALL, new HaCoordinatorMsg(coordinatorName, coordinator),
          null);
    }
  }
}
