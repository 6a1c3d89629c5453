/*
 * Drives one service instance on one service unit through a state machine that is generated once,
 * at class load, from the serviceInstanceSm.xml resource beside this class. Callers and listeners
 * feed it named events through addActive, remove, the CSI callbacks and the replication and
 * data-center notifications. The machine calls back into the ev* and tr* methods, which set the
 * switchover and HA state, add or remove the unit's CSIs and arm timeout timers. The
 * remote-quiesced wait supplies the replication position that trWaitDbReplication waits for, and
 * each wait has a timer that sends its own completion event if no notification comes first. The
 * CSI set is guarded by the same lock the state machine holder uses.
 */
package com.syratec.ha;

import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.sm.SM;
import com.syratec.sm.SMGenerator;
import com.syratec.sm.SMHolder;
import com.syratec.util.JvmUtils;
import com.syratec.util.LoggingRunnable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.jboss.logging.Logger;
import org.saforum.ais.amf.CsiActiveDescriptor;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;

@SuppressWarnings("unchecked")
public class SiProcessor implements SiAssignment, CsiEventListener, DbReplicationWaitCallback {
  private static final String EV_ADD_ACTIVE = "ADD_ACTIVE";
  private static final String EV_ADD_ACTIVE_NO_SYNC = "ADD_ACTIVE_NO_SYNC";
  private static final String EV_WAIT_REMOTE_QUIESCED_COMPLETE = "WAIT_REMOTE_QUIESCED_COMPLETE";
  private static final String EV_WAIT_DB_REPL_COMPLETE = "WAIT_DB_REPL_COMPLETE";
  private static final String EV_REMOVE = "REMOVE";
  private static final String EV_ALL_CSI_REMOVED = "ALL_CSI_REMOVED";
  private static final String EV_SU_IN_SERVICE = "SU_IN_SERVICE";
  private static final String EV_ALL_CSI_ADDED = "ALL_CSI_ADDED";
  /**
   * Generated state machine class shared by all instances; the static initializer sets it or fails
   * class loading.
   */
  private static final Class<SM> m_smClass;

  SiProcessor(HaContext context, String serviceUnit, String serviceInstance) {
    m_context = context;
    m_serviceUnit = serviceUnit;
    m_serviceInstance = serviceInstance;
    // Logger and lock names carry the unit and instance names so that each SI's messages can be
    // told apart.
    log = Logger.getLogger(getClass().getName(), m_serviceUnit + "." + m_serviceInstance);
    String smLog = getClass().getSimpleName() + "." + m_serviceUnit + "." + m_serviceInstance;
    // The wrapped lock is fair, so waiting threads acquire it roughly in arrival order; this same
    // lock guards m_csis and is handed to the state machine holder.
    m_smLock = new ReentrantPriorityLock(1000030, new ReentrantLock(true), smLog);
    try {
      m_sm = new SMHolder(m_smClass, this, m_smLock, smLog);
    } catch (Exception e) {
      throw new HaRuntimeException("Failed to create SI state machine", e);
    }
  }

  /**
   * The operation times ride along as event data, and evAddActive keeps them for the later wait
   * timeouts, while the no-sync path does not touch them.
   */
  void addActive(OperationTimes operationTimes) {
    HaUtils.sendEvent(m_sm, EV_ADD_ACTIVE, operationTimes);
  }

  void addActiveNoSync() {
    HaUtils.sendEvent(m_sm, EV_ADD_ACTIVE_NO_SYNC, null);
  }

  void remove() {
    HaUtils.sendEvent(m_sm, EV_REMOVE, null);
  }

  void suInService() {
    HaUtils.sendEvent(m_sm, EV_SU_IN_SERVICE, null);
  }

  public void csiRemoved(CsiAssignment csi) {
    try {
      m_smLock.lockInterruptibly();
      // An unknown CSI is only logged. ALL_CSI_REMOVED fires only when this removal empties the
      // set, so removing the last CSI twice sends it once.
      if (!m_csis.remove(csi)) {
        log.error("CSI " + csi + " not found in this SI");
      } else {
        if (m_csis.size() == 0) {
          HaUtils.sendEvent(m_sm, EV_ALL_CSI_REMOVED, null);
        }
      }
    } catch (InterruptedException e) {
      log.error("Interrupted csiActiveAcknowledged for " + csi, e);
      // Restores the interrupt flag so callers further up the stack still see it.
      Thread.currentThread().interrupt();
      return;
    } finally {
      m_smLock.unlock();
    }
  }

  public void csiActiveAcknowledged(CsiAssignment csi) {
    try {
      boolean allCsiActive = true;

      m_smLock.lockInterruptibly();
      try {
        // Checks every CSI, not just the one acknowledged; with an empty set the flag stays true
        // and ALL_CSI_ADDED is still sent, after the lock is released.
        for (CsiAssignment a : m_csis) {
          if (!HaState.ACTIVE.equals(a.getAcknowledgedHaState())) {
            allCsiActive = false;
            break;
          }
        }
      } finally {
        m_smLock.unlock();
      }

      if (allCsiActive) {
        HaUtils.sendEvent(m_sm, EV_ALL_CSI_ADDED, null);
      }
    } catch (InterruptedException e) {
      log.error("Interrupted csiActiveAcknowledged for " + csi, e);
      Thread.currentThread().interrupt();
      return;
    }
  }

  public void dbReplicationPositionMet(DbReplicationPos position) {
    if (log.isDebugEnabled()) {
      log.debug("Replication position met " + position);
    }
    // Only a notification equal to the awaited position completes the wait; any other is logged
    // and ignored, leaving the timer to end the wait.
    if (m_dbPosToWait.equals(position)) {
      m_dbPosToWait = DbReplicationPos.getWaitForever();
      HaUtils.sendEvent(m_sm, EV_WAIT_DB_REPL_COMPLETE, null);
    } else {
      log.error("Unexpected/old DB replication position notification " + position);
    }
  }

  public void dbReplicationPositionWaitTimeout(DbReplicationPos position, long timeoutMs) {
    if (log.isDebugEnabled()) {
      log.debug("Replication position " + position + " wait timeout " + timeoutMs + " is reported. State machine timer will handle it.");
    }
  }

  public void dataCenterNotification(SuSiHaStateMsg msg) {
    // Only a QUIESCED report with a valid replication position ends the remote-quiesced wait
    // early, and that position becomes the replication target in evWaitRemoteQuiescedComplete.
    if (HaState.QUIESCED.equals(msg.getHaState()) && msg.getDbReplicationPos().isValid()) {
      HaUtils.sendEvent(m_sm, EV_WAIT_REMOTE_QUIESCED_COMPLETE, msg.getDbReplicationPos());
    }
  }

  // SiAssignment interface implementation

  public String getServiceInstanceName() {
    return m_serviceInstance;
  }

  public String getServiceUnitName() {
    return m_serviceUnit;
  }

  public SwitchoverState getSwitchoverState() {
    return m_switchoverState.get();
  }

  public HaState getHaState() {
    return m_haState;
  }

  // java.lang.Object

  @Override
  public boolean equals(Object obj) {
    // Identity is the unit and instance name pair, matching hashCode; mutable state plays no part.
    if (obj == null) return false;
    if (obj == this) return true;
    if (obj.getClass() != getClass()) {
      return false;
    }
    SiProcessor rhs = (SiProcessor) obj;
    return new EqualsBuilder().append(m_serviceUnit, rhs.m_serviceUnit).append(m_serviceInstance, rhs.m_serviceInstance).isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(23, 43).append(m_serviceUnit).append(m_serviceInstance).toHashCode();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "." + m_serviceUnit + "." + m_serviceInstance;
  }

  public String dumpDebug() {
    return ToStringBuilder.reflectionToString(this);
  }

  // State machine actions and transitions

  public void evAddActive(SM owner, Object appData) {
    // Activation starts by publishing OUT_OF_SERVICE with QUIESCED, and keeps the operation times
    // passed to addActive for the remote-quiesced and replication timeouts.
    m_switchoverState.setAndNotify(SwitchoverState.OUT_OF_SERVICE);
    m_haState = HaState.QUIESCED;
    m_operationTimes = (OperationTimes) appData;
  }

  public void evAddActiveNoSync(SM owner, Object appData) {
    m_switchoverState.setAndNotify(SwitchoverState.OUT_OF_SERVICE);
    m_haState = HaState.QUIESCED;
  }

  /**
   * Each component gets its own ACTIVE CSI. A failed add is logged and skipped, so m_csis then
   * holds fewer entries and the all-added check covers only the CSIs that were added.
   */
  public void evAddAllCsi(SM owner) {
    // add ACTIVE CSI to all components of this service unit
    for (HaServiceHandle h : m_context.getComponentRegistry().getServiceUnitComponents(m_serviceUnit)) {
      // add CSI
      CsiDescriptor descr = HaUtils.newActiveCsiDescriptor(m_serviceInstance, CsiDescriptor.CsiFlags.ADD_ONE,
            CsiActiveDescriptor.TransitionDescriptor.NEW_ASSIGN);
      try {
        m_csis.add(m_context.getCsiManager().addCsi(m_serviceUnit, h.getComponentName(), HaState.ACTIVE, descr));
      } catch (Exception e) {
        log.error("Failed to add CSI " + ReflectionToStringBuilder.toString(descr) + " to " + h.getComponentName(), e);
      }
    }
  }

  public void evRemoveAllCsi(SM owner) {
    // remove CSI from all components of this service unit
    for (HaServiceHandle h : m_context.getComponentRegistry().getServiceUnitComponents(m_serviceUnit)) {
      // Removal does not touch m_csis here; entries leave it only in csiRemoved, and the last one
      // triggers ALL_CSI_REMOVED.
      m_context.getCsiManager().removeCsi(m_serviceUnit, h.getComponentName(), m_serviceInstance);
    }
  }
  
  public boolean trActivating(SM owner) {
    m_switchoverState.setAndNotify(SwitchoverState.ACTIVATING);
    m_haState = HaState.QUIESCED;
    return true;
  }

  public boolean trWaitRemoteQuiesced(SM owner) {
    m_switchoverState.setAndNotify(SwitchoverState.WAITING_REMOTE_QUIESCED);
    m_haState = HaState.QUIESCED;
    // This timeout is in milliseconds, and the log shows whole seconds, so 90500 ms prints as 90
    // sec.
    long timeoutMs = m_operationTimes.getRemoteQuiescedWaitTimeoutMs();
    if (log.isInfoEnabled()) {
      log.info("Waiting remote DC quiesced for " + timeoutMs / 1000 + " sec.");
    }
    // On expiry the timer hands the work to the executor, which sends the completion event with a
    // wait-forever position instead of one reported by the remote side.
    m_remoteQuiescedTimeoutTimer = new TimerTask() {
      @Override
      public void run() {
        m_context.getExecutor().execute(new LoggingRunnable(log) {
          public void runLogged() throws Exception {
            setErrorLogMessage("Problem triggering WaitRemoteQuiesced timer");
            HaUtils.sendEvent(m_sm, EV_WAIT_REMOTE_QUIESCED_COMPLETE, DbReplicationPos.getWaitForever());
          }
        });
      }
    };
    m_context.getTimer().schedule(m_remoteQuiescedTimeoutTimer, timeoutMs);
    return true;
  }

  public boolean trWaitDbReplication(SM owner) {
    m_switchoverState.setAndNotify(SwitchoverState.WAITING_DB_REPLICATION);
    m_haState = HaState.QUIESCED;
    // This timeout is in seconds: 30 sec schedules the timer at 30000 ms and is passed unchanged
    // to the replication waiter, whose callbacks are this object's dbReplicationPosition methods.
    final long timeoutSec = m_operationTimes.getDbReplicationWaitTimeoutSec();
    log.info("Waiting for DB replication position " + m_dbPosToWait + " for " + timeoutSec + " sec.");
    m_dbReplicationTimeoutTimer = new TimerTask() {
      @Override
      public void run() {
        m_context.getExecutor().execute(new LoggingRunnable(log) {
          public void runLogged() throws Exception {
            setErrorLogMessage("Problem triggering WaitDbReplication timer");
            if (log.isDebugEnabled()) {
              log.debug("Replication position " + m_dbPosToWait + " wait timeout sec " + timeoutSec);
            }
            // Clears the target before sending, so a late notification for the old position no
            // longer matches and is only logged.
            m_dbPosToWait = DbReplicationPos.getWaitForever();
            HaUtils.sendEvent(m_sm, EV_WAIT_DB_REPL_COMPLETE, null);
          }
        });
      }
    };
    // The timer is armed before the waiter starts, so a position met at once can already cancel it
    // in evWaitDbReplicationComplete.
    m_context.getTimer().schedule(m_dbReplicationTimeoutTimer, timeoutSec * 1000);
    m_context.getDbReplicationWaiter().waitForPosition(this, m_dbPosToWait, timeoutSec);
    return true;
  }

  public boolean trQuiescing(SM owner) {
    m_switchoverState.setAndNotify(SwitchoverState.QUIESCING);
    m_haState = HaState.QUIESCING;
    return true;
  }

  public boolean trQuiesced(SM owner) {
    // HA state is set before the SI manager is told, and the switchover notification follows, so
    // both see QUIESCED.
    m_haState = HaState.QUIESCED;
    m_context.getSiManager().siQuiesced(this);
    m_switchoverState.setAndNotify(SwitchoverState.QUIESCED);
    return true;
  }

  public boolean trActive(SM owner) {
    m_haState = HaState.ACTIVE;
    m_context.getSiManager().siActive(this);
    m_switchoverState.setAndNotify(SwitchoverState.ACTIVE);
    return true;
  }

  public void evWaitRemoteQuiescedComplete(SM owner, Object appData) {
    // From the timer this is the wait-forever position; from dataCenterNotification it is the
    // remote side's position. Cancelling a pending timer keeps it from sending a second completion
    // event.
    m_dbPosToWait = (DbReplicationPos) appData;
    if (m_remoteQuiescedTimeoutTimer != null) {
      m_remoteQuiescedTimeoutTimer.cancel();
      m_remoteQuiescedTimeoutTimer = null;
    }
  }

  public void evWaitDbReplicationComplete(SM owner, Object appData) {
    // Whether completion came from the waiter or the timer, the timer is dropped; cancelling a
    // task that has already run has no effect.
    if (m_dbReplicationTimeoutTimer != null) {
      m_dbReplicationTimeoutTimer.cancel();
      m_dbReplicationTimeoutTimer = null;
    }
  }

  static {
    String stateMachineUri = null;
    try {
      // A missing resource makes getResource return null, and the resulting exception is rethrown
      // with the class path to help diagnose it.
      stateMachineUri = SiProcessor.class.getResource("serviceInstanceSm.xml").toURI().toString();
      m_smClass = SMGenerator.generate(SiProcessor.class.getName() + "$", SiProcessor.class, stateMachineUri);
    } catch (Exception e) {
      throw new HaRuntimeException("Failed to generate SI state machine " + stateMachineUri + " from " + JvmUtils.getClassPath(SiProcessor.class, SiProcessor.class), e);
    }
  }

  /**
   * Holds the published switchover state: each change is stored at once, and the notifier is
   * called asynchronously on the executor.
   */
  private class SwitchoverStateKeeper {
    void setAndNotify(final SwitchoverState newState) {
      m_state = newState;
      // The timestamp is taken at the change, so a delayed notification still reports when the
      // state changed.
      final long timestamp = System.currentTimeMillis();
      m_context.getExecutor().submit(new LoggingRunnable(log) {
        public void runLogged() throws Exception {
          setErrorLogMessage("Error notifying about SwitchoverState change " + SiProcessor.this.toString());
          m_context.getSwitchoverStateNotifier().siSwitchoverStateChanged(SiProcessor.this, newState, timestamp);
        }
      });
    }
    SwitchoverState get() {
      return m_state;
    }
    public String toString() {
      return m_state.toString();
    }
    private volatile SwitchoverState m_state = SwitchoverState.UNKNOWN_SWITCHOVER_STATE;
  }

  private final Logger log;
  private final HaContext m_context;
  private final ReentrantPriorityLock m_smLock;
  private final SMHolder m_sm;
  private final String m_serviceUnit;
  private final String m_serviceInstance;
  private volatile DbReplicationPos m_dbPosToWait = DbReplicationPos.getWaitForever();
  private volatile TimerTask m_remoteQuiescedTimeoutTimer = null;
  private volatile TimerTask m_dbReplicationTimeoutTimer = null;
  private volatile OperationTimes m_operationTimes = null;
  private final SwitchoverStateKeeper m_switchoverState = new SwitchoverStateKeeper();
  private volatile HaState m_haState = HaState.QUIESCED;
  /**
   * Synchronized set of the CSIs added to this SI; checks that span several entries also take
   * m_smLock.
   */
  private final Set<CsiAssignment> m_csis = Collections.synchronizedSet(new HashSet<CsiAssignment>());
}
