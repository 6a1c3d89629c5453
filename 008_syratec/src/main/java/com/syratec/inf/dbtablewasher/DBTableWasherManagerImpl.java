/*
 * Runs the cleanup tasks of one domain as a state machine, one step per execute call. The
 * constructor resolves the domain's partition and builds one task per entry in taskTypes. It
 * registers itself as each task's listener, so reports pass on to the outer listener. initialize
 * moves the washer to READY after initializing every task; callers then alternate prepareToExecute
 * and execute. Each execute runs the active task once and returns to READY, advancing to the next
 * task once the active one completes. After the last task completes, or on an error, the washer
 * goes through STOPPING to ENDED, and stop requests the same from outside.
 */
package com.syratec.inf.dbtablewasher;

import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.PartitionLocal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jboss.logging.Logger;

public class DBTableWasherManagerImpl implements DBTableWasherManager,
        DBTableWasherController, CleanupListener {

    private static final String RCSID = "$Id$";

    /**
     * READY allows a new step to be prepared, PREPARED means the next execute will run a task, and
     * STOPPING marks a stop request that an execute or a forced stop turns into ENDED.
     */
    enum State {
        NEW, INIT, READY, PREPARED, RUNNING, STOPPING, ENDED;
    }

    // Allowed state transitions: current state -> permitted next states
    private static final HashMap<State, State[]> transTable =
            new HashMap<State, State[]>();
    /**
     * Task order in the tasks list follows this HashSet's iteration order, not the order of the
     * add calls below.
     */
    private static final Set<CleanupTaskType> taskTypes =
            new HashSet<CleanupTaskType>();

    private final Logger log;
    private final DBInfo dbInfo;
    private final long partitionId;
    private final long domainId;
    private List<CleanupTask> tasks = new ArrayList<CleanupTask>();

    private State state = State.NEW;
    /**
     * Task run by the next execute; initialize sets it to the first task, and it becomes null once
     * the last task completes.
     */
    private volatile CleanupTask activeTask = null;
    private volatile long lastExecutionTime = 0;
    private volatile long initializationTime = 0;
    private volatile long completitionTime = 0;
    /**
     * True only after every task has completed; initialize resets it.
     */
    private volatile boolean isCompleted = false;

    private final CleanupListener listener;

    static {
        taskTypes.add(CleanupTaskType.DIALING_LIST);
        taskTypes.add(CleanupTaskType.STATIC_TTS_PROMPT);

        // ENDED may go back to INIT, so a finished washer can be initialized again; PREPARED can
        // only run or stop, so prepareToExecute must be followed by execute or stop.
        transTable.put(State.NEW, new State[] { State.INIT, State.ENDED });
        transTable.put(State.INIT, new State[] { State.INIT, State.READY,
                State.ENDED });
        transTable.put(State.READY, new State[] { State.PREPARED,
                State.ENDED });
        transTable.put(State.PREPARED, new State[] { State.RUNNING,
                State.STOPPING });
        transTable.put(State.RUNNING, new State[] { State.READY,
                State.STOPPING });
        transTable.put(State.STOPPING, new State[] { State.ENDED });
        transTable.put(State.ENDED, new State[] { State.INIT, State.READY,
                State.ENDED });
    }

    /**
     * Any failure in the partition lookup is rethrown unchecked with the domain id; the logger
     * category includes the domain id, so each domain logs separately.
     */
    DBTableWasherManagerImpl(Long domainId, CleanupListener listener) {
        this.domainId = domainId;
        PartitionLocal partLocal = null;
        try {
            partLocal = LocalHomes.getDomainHome(false).findById(domainId)
                    .getPartition();
        } catch (Exception e) {
            throw new RuntimeException(
                    "Could not find partition for domain " + domainId, e);
        }
        this.dbInfo = partLocal.getDBInfo();
        partitionId = partLocal.getId();
        this.listener = listener;
        this.log =
                Logger.getLogger(DBTableWasherService.class + "." + domainId);
        if (log.isDebugEnabled()) {
            log.debug("Construct cleanup tasks.");
        }
        for (CleanupTaskType type : taskTypes) {
            CleanupTask task = CleanupTaskFactory.construct(type, this);
            // Tasks report to this manager, whose syncObject logs the report and forwards it.
            task.setListener(this);
            tasks.add(task);
            if (log.isDebugEnabled()) {
                log.debug("Task: " + task);
            }
        }
    }

    /**
     * Looks up the allowed targets for the current state and returns the previous state; an
     * unlisted move throws and leaves the state unchanged, e.g. PREPARED to READY.
     */
    private State setState(State newState) throws IllegalStateException {
        for (State s : transTable.get(state)) {
            if (s.equals(newState)) {
                State oldState = state;
                state = newState;
                if (log.isDebugEnabled()) {
                    log.debug("Go from " + oldState + " to " + newState);
                }
                return oldState;
            }
        }
        throw new IllegalStateException("No way from " +
                state + " washer state to " + newState);
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    private boolean isStopping() {
        return state == State.STOPPING;
    }

    public synchronized boolean isReady() {
        return state == State.READY;
    }

    public synchronized boolean isEnded() {
        return state == State.ENDED;
    }

    public boolean isPrepared() {
        return state == State.PREPARED;
    }

    public long getCompletitionTime() {
        return completitionTime;
    }

    public long getInitializationTime() {
        return initializationTime;
    }

    public long getLastExecutionTime() {
        return lastExecutionTime;
    }

    public long getPartitionId() {
        return partitionId;
    }

    public long getDomainId() {
        return domainId;
    }

    public Logger gerLogger() {
        return log;
    }

    public DBInfo getDBInfo() {
        return dbInfo;
    }

    /**
     * Any failure, whether a bad transition or a task's initialize throwing, is caught and logged
     * and moves the washer to ENDED; that fallback itself throws from PREPARED or RUNNING. Called
     * from READY, it ends the washer, since READY cannot go to INIT.
     */
    public synchronized void initialize() throws IllegalStateException {
        try {
            if (log.isDebugEnabled()) {
                log.debug("Initialize tasks.");
            }
            setState(State.INIT);
            for (CleanupTask task : tasks) {
                task.initialize();
            }
            setState(State.READY);
            isCompleted = false;
            completitionTime = 0;
            // Each initialization restarts the run from the first task.
            activeTask = tasks.get(0);
            initializationTime = System.currentTimeMillis();
        } catch (Exception e) {
            setState(State.ENDED);
            log.error("Can not initialize cleanup task manager for domain " +
                    domainId, e);
        }
    }

    public synchronized void prepareToExecute() throws IllegalStateException {
        if (log.isDebugEnabled()) {
            log.debug("Prepare to execute");
        }
        setState(State.PREPARED);
    }

    /**
     * From PREPARED or RUNNING this only marks STOPPING, and the next execute finishes the move to
     * ENDED; every other state refuses STOPPING but permits ENDED, so the fallback ends the washer
     * at once.
     */
    public synchronized void stop() throws IllegalStateException {
        if (log.isDebugEnabled()) {
            log.debug("Stop");
        }
        try {
            setState(State.STOPPING);
        } catch (IllegalStateException ie) {
            setState(State.ENDED);
        }
    }

    /**
     * Works only from PREPARED or RUNNING, the only states allowed to reach STOPPING; elsewhere
     * the first step throws.
     */
    private void forceStop() {
        setState(State.STOPPING);
        setState(State.ENDED);
    }

    /**
     * The monitor is held for the state checks before and after the task runs but not during
     * activeTask.execute(). A stop can therefore mark STOPPING mid-run, and the second block then
     * ends the washer instead of advancing.
     */
    public void execute() throws IllegalStateException {
        try {
            if (log.isDebugEnabled()) {
                log.debug("Execute cleanup task on domain " + domainId);
            }
            synchronized (this) {
                // A stop that arrived between prepareToExecute and execute is finished here
                // without running the task.
                if (isStopping()) {
                    setState(State.ENDED);
                    return;
                } else if (isPrepared()) {
                    setState(State.RUNNING);
                } else {
                    throw new IllegalStateException(
                            "Can not execute task. Wrong state for task " +
                                    state);
                }
            }
            lastExecutionTime = System.currentTimeMillis();
            activeTask.execute();
            synchronized (this) {
                if (!isStopping()) {
                    if (activeTask.isCompleted()) {
                        if (log.isDebugEnabled()) {
                            log.debug("Execute cleanup task on domain " +
                                    domainId);
                        }
                        // Advances by list position: with two tasks, completing index 0 activates
                        // index 1 and returns to READY; completing index 1 calls get(2), which
                        // throws and ends the run as completed.
                        int idx = tasks.indexOf(activeTask);
                        if (idx < 0) {
                            log.error("Alien task " + activeTask);
                            forceStop();
                        }
                        else {
                            try {
                                activeTask = tasks.get(idx + 1);
                                setState(State.READY);
                            } catch (IndexOutOfBoundsException iob) {
                                // No more tasks left: the whole cleanup is done
                                activeTask = null;
                                isCompleted = true;
                                completitionTime = System.currentTimeMillis();
                                forceStop();
                            }
                        }
                    } else {
                        // The task is not done yet, so the same task runs again on the next
                        // prepare/execute pair.
                        setState(State.READY);
                    }
                } else {
                    setState(State.ENDED);
                }
            }
        } catch (Throwable t) {
            // Wrong-state errors thrown above also land here; forceStop then throws in turn if the
            // state cannot reach STOPPING.
            log.error("Exception when process task " + activeTask, t);
            forceStop();
        }
    }
    
    /**
     * The domainId parameter, not the field, is what gets logged and forwarded to the listener
     * given at construction.
     */
    public void syncObject(Long domainId, ResourceType resourceType, Long resourceId) {
        log.info("Complete cleanup for domain " + domainId
                + ", resource type - " + resourceType
                + " [" + resourceId + "]");
        listener.syncObject(domainId, resourceType, resourceId);
    }

    /**
     * Timestamps still at 0 print as the epoch date.
     */
    public String toString() {
        return "Cleanup procedures for domain [" + domainId + "]" +
                "\n Current state - " + state +
                " Initialized in - " + new Date(initializationTime) +
                " Latest execution time - " + new Date(lastExecutionTime) +
                "\n Active task - " + activeTask;
    }
}
