/*
 * Forwards Channel operations to a remote CommonChannelsController by registration id, and returns
 * fixed fallback values from DeadChannelPattern when the wrapper is dead or an AssignmentStrategy
 * filters the call. Assignable wrappers move between unassigned, being assigned and assigned under
 * a read-write lock plus the object monitor. startAssignment records an id, finishAssignment runs
 * queued work and then marks the wrapper assigned, and cancelAssignment or unassign run finalizers
 * and hand the virtual channel back. Work submitted while unassigned is queued: one-shot tasks
 * drain on the next assignment, and permanent ones replay on every assignment until release or
 * reset purges them.
 */
package com.syratec.telecom.registration.core.clientwrappers;

import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.OperationListener;
import com.syratec.telecom.registration.core.CoreChannelsController;
import com.syratec.telecom.registration.core.ListenersController;
import com.syratec.telecom.registration.core.VirtualChannelAllocator;
import com.syratec.telecom.registration.interfaces.channels.CommonChannelsController;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jboss.remoting.CannotConnectException;

/**
 * Client-side wrapper of a remote channel.
 * Operations issued while no virtual channel is assigned are postponed
 * and run once the wrapper gets assigned.
 */


public abstract class ChannelClientWrapper extends CoreWrapper implements Channel
{
    private static final String RCSID = "$Id:$";

    // Used to distinguish between several wrappers for the same chan.
    private static final AtomicLong counter = new AtomicLong(1);

    // instance wrapper id (string representation)
    private final String wrapId = "w#"+counter.getAndIncrement();

    /**
     * Null only for wrappers built by the non-assignable constructor; isAssignable() tests exactly
     * this, and unassignImpl releases nothing without it.
     */
    private final VirtualChannelAllocator chanAllocator; // may be null

    // name used while no virtual channel is assigned
    // may be used for displaying in formatted/logged string
    protected static final String UNASSIGNED_NAME = "<not allocated>";

    /**
     * Upper bound on allocate-and-retry rounds in ActivatingAssignmentStrategy when the task
     * signals an allocation race.
     */
    public static final int MAX_ASS_TRIES = 10;

    /**
     * The read lock covers task submission and removal, so these can overlap each other; the write
     * lock serializes assignment transitions, so submitTask never sees isAssigned() change while
     * it chooses between running and queuing.
     */
    private final ReadWriteLock asgnmtLock = new ReentrantReadWriteLock();

	/*
	 * Postponed tasks are ones that are submitted by client
	 * during the time period when the remote end is not available
	 * (not assigned at the moment, for example).
	 * They are required simply because the client must not be blocked in the case.
	 */

    public int ppTasksSize()
    {
        // Counts only one-shot tasks still waiting, since runPPTasks removes each one as it runs
        // it.
        return postponedTasks.size();
    }

    /**
     * Permanent tasks stay queued after running, so this count does not drop on assignment; only
     * release, reset or explicit removal lowers it.
     */
    public int pppTasksSize()
    {
        return permanentPostponedTasks.size();
    }

    // Per-object queue of postponed operational tasks (if any)
    // NOTE IMPORTANT: these queue is cleaned when the channel released
    private final Queue<Runnable> postponedTasks     = new ConcurrentLinkedQueue<>();
    /**
     * Replayed by runPPTasks on every assignment without being removed, unlike postponedTasks.
     */
    private final Queue<Runnable> permanentPostponedTasks   = new ConcurrentLinkedQueue<>();

    /**
     * Run once and removed by executeFinalizers on cancelAssignment or unassign; the default
     * onRelease discards them without running them.
     */
    private final Queue<Runnable> finalizers
            = new ConcurrentLinkedQueue<>();

    /**
     * Returns the same task so the caller can keep it as the handle for removeFinalizer.
     */
    protected Runnable addFinalizer(Runnable task)
    {
        finalizers.add(task);
        return task;
    }

    protected boolean removeFinalizer(Runnable task)
    {
        return finalizers.remove(task);
    }

    protected boolean submitTask(Runnable task)
    {
        return submitTask(task, false);
    }
    /**
     * Submits a task for execution
     * Might be postponed or might be executed immediately
     * @param task
     * @return  true if the task has been executed immediately
     */
    protected boolean submitTask(Runnable task, boolean permanent)
    {
        // ReentrantReadWriteLock lets a thread holding the write lock also take the read lock, so
        // tasks run inside a transition can still submit work.
        Lock rLock = asgnmtLock.readLock();
        if (log.isDebugEnabled())
            log.debug(String.format("%s submit task, perm=%b", getWrapDesc(), permanent));
        try {
            rLock.lock();
            if (isAssigned()) {
                // A permanent task runs now and is also queued so it replays on later assignments;
                // the method still returns true.
                task.run();
                if (permanent) {
                    postponeTask(task, true);
                    log.debug("permanent task has been postponed.");
                }
                return true;
            }
            // While unassigned nothing runs here; the task waits for finishAssignment and the
            // method returns false.
            postponeTask(task, permanent);
            log.debug("task has been postponed.");
            return false;
        } finally {
            rLock.unlock();
        }
    }

    protected VirtualChannelAllocator getAllocator()
    {
        return chanAllocator;
    }

    /**
     * Searches only the permanent queue; a null task returns false before locking.
     */
    protected boolean removePermTask(Runnable task)
    {
        if(task == null) return false;
        Lock rLock = asgnmtLock.readLock();
        rLock.lock();
        try {
            if (log.isDebugEnabled()) log.debug("removing permamanent task");
            return permanentPostponedTasks.remove(task);
        } finally {
            rLock.unlock();
        }
    }

    protected boolean removeNonPermTask(Runnable task)
    {
        if(task == null) return false;
        Lock rLock = asgnmtLock.readLock();
        rLock.lock();
        try {
            if (log.isDebugEnabled()) log.debug("removing non-permanent task");
            return postponedTasks.remove(task);
        } finally {
            rLock.unlock();
        }
    }

    /**
     * Removes the task from the non-permanent queue or, if not found there, from the permanent one
     * @param task
     */
    protected boolean removeTask(Runnable task)
    {
        if (log.isDebugEnabled()) log.debug("removing task " + task + " from " + getWrapDesc());
        if(task == null) return false;
        Lock rLock = asgnmtLock.readLock();
        rLock.lock();
        try {
            // The one-shot queue is searched first, so a task present in both queues loses only
            // its one-shot entry per call.
            if (postponedTasks.remove(task)) {
                if (log.isDebugEnabled()) log.debug("removed from simple queue");
                return true;
            }
            if (permanentPostponedTasks.remove(task)) {
                if (log.isDebugEnabled()) log.debug("removed from permanent queue");
                return true;
            }
            if (log.isDebugEnabled())
                log.debug("task not found");
            return false;
        } finally {
            rLock.unlock();
        }
    }

    /**
     * The result is true only when every task was found in one of the queues, and an empty
     * collection gives false. Because &= always evaluates its right side, every task is still
     * tried after a miss; for example, with tasks {a, b} and only a queued, a is removed and the
     * result is false.
     */
    protected boolean removeTasks(Collection<Runnable> tasks)
    {
        Lock rLock = asgnmtLock.readLock();
        rLock.lock();
        try {
            if (tasks.isEmpty()) return false;
            if (log.isDebugEnabled()) log.debug("removing tasks");
            boolean rt = true;
            for (Runnable task : tasks) {
                rt &= postponedTasks.remove(task) || permanentPostponedTasks.remove(task);
            }
            return rt;
        } finally {
            rLock.unlock();
        }
    }

    protected void postponeTask(Runnable task)
    {
        postponeTask(task, false);
    }

    /**
     * Adds without taking the assignment lock or checking state; the caller has already decided
     * that the task should wait.
     */
    protected void postponeTask(Runnable task, boolean permanent)
    {
        if (permanent) {
            permanentPostponedTasks.add(task);
        } else {
            postponedTasks.add(task);
        }
    }

    // Cleans the queues of postponed tasks, called on reset and release
    private void purgePostponedTasks()
    {
        // Both queues are cleared, permanent tasks included, and none of their tasks run here.
        if(log.isTraceEnabled()) log.trace(String.format("About to clean postponed tasks (%d %d)",
            permanentPostponedTasks.size(),
            postponedTasks.size()
        ));
        permanentPostponedTasks.clear();
        postponedTasks.clear();
    }

    // doing something before unassign process is started
    // i.e. notifying session about unassign to clean up
    protected void onUnassign(){}
    // overridable method for release actions
    protected void onRelease()
    {
        // Finalizers are dropped without running, and the call id is set to the empty string, the
        // same cleared value that resetCallId uses.
        finalizers.clear();
        setCallId("");
    }

    /* --------- API METHODS --------- */

    /**
     * Assigns to VC id, starts assignment and finishes it
     * @param name    name of VC (may be null)
     */
    public final synchronized boolean assign(Long id, String name)
    {
        // The write lock is held across both phases, so no task can be submitted or removed
        // between startAssignment and finishAssignment. The finally block clears isBeingAttached
        // on every exit, whatever the outcome.
        Lock wLock = asgnmtLock.writeLock();
        wLock.lock();
        try {
            if(isAssigned()) return true;
            return startAssignment(id, name) && finishAssignment();
        } finally {
            isBeingAttached = false;
            wLock.unlock();
        }
    }

    /**
     * Hook for startAssignment(): the pair's first element becomes the regId and its second
     * element the name.
     */
    protected Pair<Long, String> allocateVC()
    {
        return null;
    }

    /**
     * Hook whose result only decides whether unassignImpl logs a warning; cancelAssignment ignores
     * it.
     */
    protected boolean releaseVC()
    {
        return false;
    }

    // NOTE: not final - may be overridden
    // actual implementation is placed in startAssignmentImpl(Long, String)
    public synchronized boolean startAssignment()
    {
        // Refuses while attached or mid-assignment, so an id in use is not overwritten; otherwise
        // it asks allocateVC for the id and name.
        if(isAttached || isBeingAttached) return false;
        Pair<Long, String> allocResult = allocateVC();
        return startAssignmentImpl(allocResult.first, allocResult.second);
    }

    // actual implementation is placed in startAssignmentImpl(Long, String)
    public synchronized boolean startAssignment(Long id, String name)
    {
        if(isAttached || isBeingAttached) return false;
        return startAssignmentImpl(id, name);
    }

    // Actual version of startAssignment(...)
    private boolean startAssignmentImpl(Long id, String name)
    {
        // A null id leaves all state untouched and returns false. Example: name "vc7" and id 42
        // give wrapperName "vc7(regId=42)", and a null name prints as "null(regId=42)". Clearing
        // isCanceled keeps an earlier cancel from short-circuiting this attempt's
        // finishAssignment.
        if(log.isDebugEnabled()) log.debug("Starting assignment to " + id);
        if (id == null) return false;
        wrapperName = name + "(regId=" + id + ")";
        setRegId(id);
        isCanceled = false;
        isBeingAttached = true;
        return true;
    }

    /**
     * Only a wrapper that is being assigned and is not yet assigned can be canceled. This runs
     * finalizers, hands the VC back through releaseVC and clears the id and name. isCanceled stays
     * set, so a following finishAssignment reports true without attaching and clears the flag.
     */
    public boolean cancelAssignment()
    {
        log.debug("cancel assignment process.");
        Lock wLock = asgnmtLock.writeLock();
        wLock.lock();
        try {
            if (isAssigned() || !isBeingAssigned() ) {
                log.warn("can't cancel: " + getWrapDesc());
                return false;
            }
            isBeingAttached = false;
            isCanceled = true;
            executeFinalizers();
            releaseVC();
            setRegId(null);
            wrapperName = UNASSIGNED_NAME;
        } finally {
            wLock.unlock();
        }
        return true;
    }

    // finish assignment process;
    // NOTE: must be called ONLY after startAssignment(...) call
    public final boolean finishAssignment()
    {
        // Order matters. A canceled attempt returns true without attaching, and an already
        // assigned or never-started wrapper returns false. Only after that do queued tasks run,
        // before isAttached is set, so while they run they still see isAssigned() as false.
        // onAssigned runs last, with the write lock still held.
        Lock wLock = asgnmtLock.writeLock();
        wLock.lock();
        try {
            if (isCanceled) {
                isBeingAttached = false;
                isCanceled = false;
                return true;
            }
            if (isAssigned() || !isBeingAttached ) {
                return false;
            }
            runPPTasks();
            log.info("Channel " + wrapperName + " has been assigned");
            isAttached = true;
            wasAttached = true;
            isBeingAttached = false;
            onAssigned();
            return true;
        } finally {
            wLock.unlock();
        }
    }

    /**
     * Hook called at the end of finishAssignment while the write lock is still held.
     */
    protected void onAssigned(){}

    // Runs postponed tasks if any
    private void runPPTasks()
    {
        // One-shot tasks are polled off the queue before running, so each runs at most once;
        // permanent tasks are iterated in place and stay queued. A RuntimeException is logged and
        // the remaining tasks still run. The counts include failing tasks, so three one-shot tasks
        // and one permanent task log "perm: 1, not: 3".
        log.debug("running postponed tasks");
        int nonperm = 0;
        for (Runnable task = postponedTasks.poll(); task != null; task = postponedTasks.poll()) {
            try {
                nonperm++;
                task.run();
            } catch (RuntimeException e) {
                log.warn("Problem during execution of postponed task", e);
            }
        }
        int perm = 0;
        for (Runnable task : permanentPostponedTasks) {
            try {
                perm++;
                task.run();
            } catch (RuntimeException e) {
                log.warn("Problem during execution of postponed task", e);
            }
        }
        log.info(String.format("perm: %d, not: %d", perm, nonperm));
    }

    // Executes finalizers if any
    private void executeFinalizers()
    {
        // Each finalizer is removed before it runs, and any Throwable, errors included, is only
        // logged so later finalizers still run.
        for (Runnable task = finalizers.poll(); task != null; task = finalizers.poll()) {
            try {
                task.run();
            } catch (Throwable e) {
                log.warn("Problem during execution of finalizer", e);
            }
        }
    }

    /**
     * Its only caller, unassign, holds both the monitor and the write lock. Nothing happens for a
     * wrapper that is neither attached nor being attached, or that has no allocator. onUnassign
     * runs before the flags drop, so it still sees the assigned state. The postponed queues are
     * not purged here, so permanent tasks replay on the next assignment.
     */
    private void unassignImpl()
    {
        if ((!isBeingAttached && !isAttached) || null == chanAllocator) {
            log.warn("detached or not detachable - no release");
            return;
        }

        onUnassign();

        isAttached = false;
        isBeingAttached = false;

        executeFinalizers();
        wrapperName = "<not allocated>";
        // Clearing the cached name makes getChannelName fetch it again after the next assignment.
        channelName = null;
        if (!releaseVC())
            log.warn("can't release"); // no exception here: we do not want to return an error
        // after attempt to release resource

        setRegId(null);
        resetCallId();
    }

    /**
     * Non-assignable wrappers return before locking. A wrapper that is only being assigned is not
     * assigned, so it is left alone here; cancelAssignment handles that case.
     */
    public final synchronized void unassign()
    {
        if (!isAssignable()) return;
        Lock wLock = asgnmtLock.writeLock();
        wLock.lock();
        try {
            if (!isAssigned()) return;
            unassignImpl();
        } finally {
            wLock.unlock();
        }
    }

    /**
     * Works like assign(Long, String), except that the id and name come from allocateVC via
     * startAssignment().
     */
    public final synchronized boolean assign()
    {
        Lock wLock = asgnmtLock.writeLock();
        wLock.lock();
        try {
            if (isAssigned() ) return true;
            return startAssignment() && finishAssignment();
        } finally {
            isBeingAttached = false;
            wLock.unlock();
        }
    }

    /**
     * Creates non-assignable channel
     */
    public ChannelClientWrapper(
            CommonChannelsController remote,
            Long regId,
            ListenersController listenersCtrl )
    {
        // The wrapper is bound to a fixed regId and marked attached immediately, so submitted
        // tasks run at once.
        super(regId);

        this.remote = remote;
        this.listenersCtrl = listenersCtrl;
	/*
	 * A failure to connect is only logged here.
	 */
        try {
            // On CannotConnectException channelName stays null, so wrapperName reads, for example,
            // "null (rId=5)", and getChannelName retries because the cache is still empty.
            channelName = remote.getChannelName(regId);
        } catch (CannotConnectException e) {
            log.warn("Can't connect to TS. Don't report to discovery.", e);
        }
        wrapperName = channelName+" (rId=" + regId + ")";

        chanAllocator = null;   // not assignable

        isAttached = true;
        wasAttached = true;
    }

    /**
     * Creates assignable channel, not assigned.
     */
    public ChannelClientWrapper(
            CommonChannelsController remote,
            VirtualChannelAllocator chanAllocator,
            ListenersController listenersCtrl )
    {
        // Assignable but unassigned: the regId is null and both attach flags stay false until an
        // assignment finishes.
        super(null);
        this.remote = remote;
        this.listenersCtrl = listenersCtrl;
        this.chanAllocator = chanAllocator;
        wrapperName =  UNASSIGNED_NAME;
    }

    /**
     * Creates assignable channel, assigned to TS:id.
     */
    public ChannelClientWrapper(
            CommonChannelsController remote,
            Long id,
            VirtualChannelAllocator chanAllocator,
            ListenersController listenersCtrl )
    {
        // remote must be set before getChannelName() runs below; because the wrapper already
        // counts as assigned and the cache is empty, that call fetches the name from remote.
        super(id);
        this.listenersCtrl = listenersCtrl;
        this.chanAllocator = chanAllocator;

        this.remote = remote;
        isAttached = true;
        wasAttached = true;
        wrapperName = getChannelName()+"(regId="+id+")";
    }

    /**
     * Example output: "vc7(regId=42)w#3; [cId:abc] (op#=2)]", prefixed with "[DEAD] " once dead;
     * op# is the number of pending response handlers.
     */
    public String toString()
    {
        StringBuilder sb= new StringBuilder();
        if (hasDied()) sb.append("[DEAD] ");
        sb.append(wrapperName);
        sb.append(wrapId + ";");
        sb.append(" [cId:"+curCallId+"] ");
        sb.append(String.format("(op#=%d)]",rspHandlers.size()));
        return sb.toString();
    }

    public boolean isAssignable()
    {
        return (chanAllocator != null);
    }

    /**
     * Reads isAttached only, so a wrapper in the middle of an assignment reports false.
     */
    public boolean isAssigned()
    {
        return (isAttached);
    }

    public boolean isBeingAssigned()
    {
        return isBeingAttached;
    }

    /**
     * Finds out wheter this wrapper was attached some time before
     *
     * @return true if wrapper were attached some time ago
     */
    public boolean wasAssigned()
    {
        // Set at the first finished assignment, or at construction for wrappers built with an id,
        // and never cleared in this class.
        return wasAttached;
    }

    protected Long getChannelRegId(Channel chan)
    {
        return CoreChannelsUtils.getRegisteredChannelId(chan);
    }

    /**
     * Thrown by a task run under ActivatingAssignmentStrategy to report an allocation race; the
     * strategy then cancels and retries.
     */
    protected static class AssignmentException extends RuntimeException
    {
    }

    /**
     * filterInvocation returns true when the call must be answered locally instead of by the
     * remote end; implementations may change assignment state as a side effect.
     */
    private interface AssignmentStrategy
    {
        boolean filterInvocation();
    }

    private class ActivatingAssignmentStrategy implements AssignmentStrategy
    {
        private final Runnable task;
        protected ActivatingAssignmentStrategy(Runnable task) { this.task = task; }

        /**
         * An already assigned wrapper is not filtered and the task is skipped. Otherwise each
         * round starts an assignment, runs the task and finishes; an AssignmentException cancels
         * that round and retries. The call is filtered when startAssignment refuses, when
         * finishing fails, or after MAX_ASS_TRIES races.
         */
        public boolean filterInvocation()
        {
            if(isAssigned()) return false;
            for(int i=0; i<MAX_ASS_TRIES; i++)
            {
                if(!startAssignment()) return true;
                try {
                    task.run();
                } catch(AssignmentException e) {
                    log.info("race at allocation");
                    // Canceling clears isBeingAttached, which the next startAssignment requires
                    // before it accepts a fresh allocation.
                    cancelAssignment();
                    continue;
                }
                return !finishAssignment();
            }
            log.warn("can't allocate channel :( Give up.");
            return true;
        }
    }

    protected class ActivatingStrategyFactory
    {
        public AssignmentStrategy forTask(Runnable task)
        {
            return new ActivatingAssignmentStrategy(task);
        }
    }

    /**
     * Builds a new activating strategy per task, because each strategy carries the task it runs.
     */
    protected final ActivatingStrategyFactory ACTIVATING_STRATEGY = new ActivatingStrategyFactory();

    /**
     * Tears assignment down instead of building it: it cancels a pending assignment or unassigns
     * an assigned wrapper and then lets the call through. A wrapper in neither state is filtered.
     */
    protected final AssignmentStrategy PASSIVATING_STRATEGY
            = new AssignmentStrategy() {
        public boolean filterInvocation()
        {
            if (isBeingAttached) {
                cancelAssignment();
                return false;
            }
            if (isAssigned()) {
                unassign();
                return false;
            }
            return true;
        }
    };

    // Filters while not assigned
    protected final AssignmentStrategy ACTIVE_STRATEGY
            = new AssignmentStrategy() {
        public boolean filterInvocation()
        {
            return !isAssigned();
        }
    };

    // Never filters
    protected final AssignmentStrategy PASSIVE_STRATEGY
            = new AssignmentStrategy() {
        public boolean filterInvocation()
        {
            return false;
        }
    };

    // Also filters when id is null
    protected boolean filterInvocation(AssignmentStrategy strat, Long id)
    {
        // The strategy is evaluated first in every case, so its side effects happen even when id
        // is null and the call ends up filtered.
        return filterInvocation(strat) || id == null;
    }

    /**
     * Tells whether invocation must be locally processed
     */
    protected boolean filterInvocation(AssignmentStrategy strat)
    {
        // Non-assignable wrappers never consult the strategy, so only death filters them. For
        // assignable wrappers, hasDiedLogged() is reached only when the strategy lets the call
        // through.
        boolean isFiltered = isAssignable() && strat.filterInvocation();
        return isFiltered || hasDiedLogged();
    }


    protected int processDelayedTask(DelayedInvocation invocationTask, Channel argChan, int errVal)
    {
        return processDelayedTask(invocationTask, argChan, errVal, false, false);
    }


    /**
     * Builds the runnable that makes a two-channel remote call and stores its outcome in
     * resultRef. A channel parameter that is not a wrapper has its regId resolved when the task
     * runs. A wrapper parameter is checked at run time: if it is neither assigned nor being
     * assigned, the task moves itself into that wrapper's queue. If either wrapper lacks an id or
     * was released after the task was built, resultRef gets errVal instead of a remote call.
     */
    private Runnable getWrapperdTask(final DelayedInvocation invocationTask, final Channel argChan, final int errVal, final boolean permHere, final boolean permThere, final AtomicInteger resultRef) {
        Runnable task;
        if (!(argChan instanceof ChannelClientWrapper)) {
            // paramed channel is not a wrapper. just do it
            task = new Runnable()
            {
                public void run()
                {
                    invocationTask.invoke(resultRef, getChannelRegId(argChan));
                }
            };
        } else {
	/*
	 * We need to know whether the param channel has been released
	 * by the time this task is invoked.
	 */
            final ChannelClientWrapper paramWrap = (ChannelClientWrapper) argChan;
            // Release times captured now are compared at run time; release() updates
            // lastReleaseTime, so any release in between marks the task stale.
            final long paramRelTime = paramWrap.getLastReleaseTime();
            final long thisRelTime = getLastReleaseTime();

            task = new Runnable()
            {
                public void run()
                {
                    // Holding paramWrap's monitor keeps its synchronized assign, unassign and
                    // startAssignment methods out while the task checks and uses its id.
                    synchronized (paramWrap)
                    {
                        if (!paramWrap.isAssigned() && !paramWrap.isBeingAssigned())
                        {
                            // param channel is not assigned. move the task to it
                            log.info("moving task -> " + paramWrap);
                            // The task returns right after moving, so the caller's result stays 0;
                            // it runs later, when paramWrap's finishAssignment drains or replays
                            // that queue.
                            paramWrap.postponeTask(this, permThere);
                            return;
                        }
                        final Long paramId = getChannelRegId(paramWrap);
                        final Long myId = getRegId();
                        // Example: a task built when paramWrap's lastReleaseTime was 0 finds a
                        // newer time after a release and sets errVal, -2 for bridge, without
                        // calling the remote.
                        if ((paramId == null) || (myId == null) || (paramRelTime != paramWrap.getLastReleaseTime())
                                || thisRelTime != getLastReleaseTime())
                        {
                            log.error("bad channel(s): my:" + myId + ", param=" + paramWrap);
                            resultRef.set(errVal);
                            return;
                        }
                        invocationTask.invoke(resultRef, paramId);
                        // A permanent-there task queues itself on the parameter wrapper unless
                        // already queued there, so it runs again on that wrapper's next assignment.
                        if (permThere && !paramWrap.permanentPostponedTasks.contains(this))
                            paramWrap.postponeTask(this, true);
                    }
                }
            };
        }
        return task;
    }

    protected int processDelayedTask(DelayedInvocation invocationTask, Channel argChan, int errVal, boolean permHere, boolean permThere)
    {
        // The result starts at 0, and callers get that 0 whenever the task is queued instead of
        // run.
        final AtomicInteger result = new AtomicInteger(0);

        final Runnable task = getWrapperdTask(invocationTask, argChan, errVal, permHere, permThere, result);
        // Only logging depends on this test; submitTask has already decided whether the task ran
        // or was queued.
        if ( !submitTask(task, permHere) || permHere) {
            log.debug("Postponed");
        }
        return result.get();
    }


    public int breakBridge(final Channel breakFrom)
    {
        if(log.isDebugEnabled()) log.debug("breakBridge on " + getWrapDesc());
        // errVal comes from the dead-channel fallback (-2 for bridge operations) and serves both
        // as the filtered return and as the failure value inside the task.
        final int errVal = dc.breakBridge(breakFrom);

        // With ACTIVE_STRATEGY an unassigned assignable wrapper returns -2 at once instead of
        // queuing.
        if( filterInvocation(ACTIVE_STRATEGY) ) return errVal;

        DelayedInvocation task = new DelayedInvocation()
        {
            public void invoke(AtomicInteger result, Long paramId)
            {
                try {
                    result.set( remote.breakBridge(getRegId(), paramId) );
                } catch (CannotConnectException e) {
                    log.warn("Can't connect to TS", e);
                    // A lost connection calls suicide() and yields errVal instead of propagating
                    // the exception; the other remote methods below handle it the same way.
                    suicide();
                    result.set( errVal );
                }
            }
        };

        return processDelayedTask(task, breakFrom, errVal);
    }

    public int breakBridge(final Channel breakFrom, final boolean duplexFlag)
    {
        if(log.isDebugEnabled()) log.debug("breakBridge (2) on " + getWrapDesc());
        final int errVal = dc.breakBridge(breakFrom);

        if( filterInvocation(ACTIVE_STRATEGY) ) return errVal;

        DelayedInvocation task = new DelayedInvocation()
        {
            public void invoke(AtomicInteger result, Long paramId)
            {
                try {
                    result.set( remote.breakBridge(getRegId(), paramId, duplexFlag) );
                } catch (CannotConnectException e) {
                    log.warn("Can't connect to TS", e);
                    suicide();
                    result.set( errVal );
                }
            }
        };

        return processDelayedTask(task, breakFrom, errVal);
    }

    public int bridge(final Channel bridgeTo)
    {
        if(log.isDebugEnabled()) log.debug("bridge on " + getWrapDesc());
        final int errVal = dc.bridge(bridgeTo);

        if( filterInvocation(ACTIVE_STRATEGY) ) return errVal;

        DelayedInvocation task = new DelayedInvocation()
        {
            public void invoke(AtomicInteger result, Long paramId)
            {
                try {
                    final int bridgeResult = remote.bridge(getRegId(), paramId);
                    result.set( bridgeResult );
                } catch (CannotConnectException e) {
                    log.warn("Can't connect to TS", e);
                    suicide();
                    result.set( errVal );
                }
            }
        };
        return processDelayedTask(task, bridgeTo, errVal);
    }

    public int bridge(final Channel bridgeTo, final boolean duplexFlag)
    {
        if(log.isDebugEnabled()) log.debug("bridge (2) on " + getWrapDesc());
        final int errVal = dc.bridge(bridgeTo, duplexFlag);

        // Unlike the other bridge methods this uses PASSIVE_STRATEGY, so an unassigned assignable
        // wrapper is not filtered. submitTask queues the call, and it returns 0 until the task
        // runs on assignment.
        if( filterInvocation(PASSIVE_STRATEGY) ) return errVal;

        DelayedInvocation task = new DelayedInvocation()
        {
            public void invoke(AtomicInteger result, Long paramId)
            {
                try {
                    final int bridgeResult = remote.bridge(getRegId(), paramId, duplexFlag);
                    result.set( bridgeResult );
                } catch (CannotConnectException e) {
                    log.warn("Can't connect to TS", e);
                    suicide();
                    result.set( errVal );
                }
            }
        };
        return processDelayedTask(task, bridgeTo, errVal);
    }

    public String getChannelName()
    {
        if(log.isTraceEnabled()) log.trace("getChannelName on " + getWrapDesc());

        // PASSIVE_STRATEGY never filters, so this branch is taken only when hasDiedLogged()
        // reports death, giving for example "[DEAD CHANNEL] #42".
        if( filterInvocation(PASSIVE_STRATEGY) )
            return dc.getChannelName(getRegId());

        // Example for an unassigned wrapper: "<not allocated>;w#3".
        if (!isAssigned()) {
            return UNASSIGNED_NAME+";" + wrapId;
        }

        // The name is fetched once and cached; a connection failure leaves the cache null, so a
        // later call tries again.
        if (channelName == null && !filterInvocation(ACTIVE_STRATEGY)) {
            try {
                channelName = remote.getChannelName(getRegId());
            } catch (CannotConnectException e) {
                log.warn("Can't connect to TS", e);
            }
        }
        return channelName;
    }

    public boolean isColocatedWith(Channel chan)
    {
        if(log.isDebugEnabled()) log.debug("isColocatedWith on " + getWrapDesc());

        // The parameter's id is resolved before filtering, so a null id also routes the call to
        // the local fallback, which answers false.
        final Long paramId = getChannelRegId(chan);
        if( filterInvocation(ACTIVE_STRATEGY, paramId) )
            return dc.isColocatedWith(chan);

        try {
            return remote.isColocatedWith(getRegId(), paramId);
        } catch (CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return dc.isColocatedWith(chan);
        }
    }

    public int reset()
    {
        if(log.isDebugEnabled()) log.debug("reset on " + getWrapDesc());

        // The queues are purged before the filter check, so even a filtered reset drops all
        // one-shot and permanent tasks before returning -1.
        purgePostponedTasks();

        if(filterInvocation(ACTIVE_STRATEGY)) return dc.reset();

        try {
            return remote.reset(getRegId());
        } catch (CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return dc.reset();
        }
    }

    public void shutdown()
    {
        throw new UnsupportedOperationException("shutdown can't be called on wrapper");
    }

    public int stop()
    {
        if(log.isDebugEnabled()) log.debug("stop() on " + getWrapDesc());

        final Long id = getRegId();
        // Unassign and cancel set the regId to null, so with PASSIVE_STRATEGY such a wrapper is
        // still filtered through the null id and returns -1 locally.
        if(filterInvocation(PASSIVE_STRATEGY,  id)) return dc.stop();

        try {
            return remote.stop(id);
        } catch (CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return dc.stop();
        }
    }

    public void notifyAboutDeath()
    {
        // The superclass death handling runs first. Then every pending response handler is removed
        // from both listenersCtrl and this wrapper and told about a network error.
        super.notifyAboutDeath();

        // Release and remove handlers
        synchronized(rspHandlers)
        {
            for( Long rqId : rspHandlers.keySet() )
            {
                // The handler used is the one listenersCtrl returned, so a handler already removed
                // there is skipped by the null check below.
                AsyncRspHandler handler = removeRspHandler(rqId);

                // the handler may already have been removed
                if(null != handler)
                    handler.processNetworkError();
            }
            rspHandlers.clear();
        }
    }

    public String getCallId()
    {
        return curCallId;
    }

    protected void resetCallId()
    {
        setCallId("");
    }

    public void setCallId(String callId)
    {
        // Null is rejected. The empty string is the cleared value used by resetCallId and
        // onRelease, while "<null>" is only the initial value.
        if (callId == null)
            throw new NullPointerException("CallID can't be null");
        curCallId = callId;
    }

    public void setController(CoreChannelsController controller)
    {
        this.controller=controller;
    }

    /**
     * For internal use.
     * Channel should take care of correct formatting methods themselfs.
     *
     * @return string with some info about channel
     */
    protected String getWrapDesc()
    {
        // Example: "wId=w#3; regId=42; cId=abc", with " [DEAD]" appended once the wrapper is dead.
        return	"wId=" + wrapId	+
                "; regId=" + getRegId() +
                "; cId="+curCallId + (hasDied() ? " [DEAD]":"");

    }

    protected ListenersController getListenersCtrl()
    {
        return listenersCtrl;
    }

    /**
     * Mirrors the handlers this wrapper registered with listenersCtrl, keyed by request id;
     * AsyncRspChanHandler consults it to drop responses for requests this wrapper no longer owns.
     */
    private final Map<Long, AsyncRspHandler> rspHandlers
            = new ConcurrentHashMap<>();

    /**
     * The request id comes from listenersCtrl and is also recorded locally; a dead wrapper
     * registers nothing and returns null.
     */
    protected Long addRspHandler(AsyncRspHandler handler)
    {
        if (!hasDied()) {
            Long rqId = listenersCtrl.addRspHandler(handler);
            rspHandlers.put(rqId, handler);
            if(log.isDebugEnabled()) log.debug("adding a handler "+handler+" for rqId#"+rqId + " - " + getWrapDesc());
            return rqId;
        }
        log.warn("Channel's dead. responce handler won't be added");
        return null;
    }

    protected abstract class AsyncRspChanHandler extends AsyncRspHandler
    {
        protected AsyncRspChanHandler(OperationListener lst, String name) { super(lst, name); }
        protected AsyncRspChanHandler(OperationListener lst) { super(lst); }

        protected abstract void process(Object[] results);

        /**
         * Results are processed only while the request id is still in this wrapper's map, so
         * responses that arrive after removal or death are logged and ignored.
         */
        public final void onResponse(Long rqId, Object[] result)
        {
            if(rspHandlers.get(rqId) != null)
            {
                process(result);
            }
            else
                log.warn("Request "+rqId+" is not valid for wrapper " + getWrapDesc());
        }

        public void onComplete(Long rqId)
        {
            if(log.isDebugEnabled()) log.debug("rqId#"+rqId+" is complete - " + getWrapDesc());
            // Removes the local entry before passing completion to the superclass, and warns when
            // the entry was already gone.
            if(rspHandlers.remove(rqId) == null)
            {
                log.warn("No handler for rqId: " + rqId);
            }
            super.onComplete(rqId);
        }
    }

    protected interface AsyncInvocation
    {
        void invoke(Long opId);
    }

    /**
     * The remote call is still invoked when addRspHandler returned null for a dead wrapper. On any
     * Throwable the handler is unregistered if it was registered, and the error goes to
     * processException.
     */
    protected void proceedAsyncRemoteCall(AsyncRspHandler handler, AsyncInvocation task)
    {
        Long opId = addRspHandler(handler);
        try {
            task.invoke(opId);
        } catch(Throwable e) {
            if (opId != null)
                removeRspHandler(opId);
            processException(e);
        }
    }

    // Used to allow childs to control smth when release happen
    private long lastReleaseTime = 0;
    /**
     * Zero until the first release; getWrapperdTask compares it to detect a release between
     * creating and running a task.
     */
    protected long getLastReleaseTime()
    {
        return lastReleaseTime;
    }

    /**
     * Order: the superclass release, then the new timestamp that invalidates earlier delayed
     * tasks, then purging both task queues, then the onRelease hook.
     */
    public final void release()
    {
        super.release();
        lastReleaseTime = System.currentTimeMillis();
        purgePostponedTasks();
        onRelease();
    }

    /**
     * Allocates remote resources of the channel in the given mode
     */
    public void allocateResources(ChannelMode mode)
    {
        log.debug("allocateResources() "+ getWrapDesc());
        final Long id = getRegId();
        // Unassigned assignable wrappers and dead wrappers skip the remote call silently.
        if( filterInvocation(ACTIVE_STRATEGY) ) return;

        try {
            remote.allocateResources(id, mode);
        } catch (CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
        }
    }

    public void releaseResources()
    {
        log.debug("releaseResources() "+ getWrapDesc());
        // release() runs first and unconditionally, so the local queues and finalizers are cleared
        // even when the remote call is then filtered out.
        release();
        final Long id = getRegId();

        if ( filterInvocation(ACTIVE_STRATEGY) ) return;

        try {
            remote.releaseResources(id);
        } catch (CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
        }
    }

    private AsyncRspHandler removeRspHandler(long rqId)
    {
        if(log.isDebugEnabled()) log.debug("removing rqId#" + rqId + " - " + getWrapDesc());
        // Returns the handler listenersCtrl held; the local map entry is removed either way.
        AsyncRspHandler result = listenersCtrl.removeRspHandler(rqId);
        rspHandlers.remove(rqId);
        return result;
    }


    public void addChannelListener(ChannelListener listener)
    {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeChannelListener(ChannelListener listener)
    {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


    /**
     * Receives the shared result holder and the parameter channel's regId, resolved when the task
     * runs.
     */
    protected interface DelayedInvocation
    {
        void invoke(AtomicInteger result, Long paramId);
    }

    /**
     * Fallback answers for filtered or failed calls: -2 for bridge operations, -1 for reset and
     * stop, false for co-location, and a marked name.
     */
    private static final class DeadChannelPattern {
        public int breakBridge(Channel breakFrom, boolean duplexFlag)
        {
            return -2;
        }
        public int breakBridge(Channel breakFrom)
        {
            return -2;
        }
        public int bridge(Channel bridgeTo, boolean duplexFlag)
        {
            return -2;
        }
        public int bridge(Channel bridgeTo)
        {
            return -2;
        }
        public String getChannelName(Long id)
        {
            return "[DEAD CHANNEL] #" + id;
        }
        public boolean isColocatedWith(Channel chan)
        {
            return false;
        }
        public int reset()
        {
            return -1;
        }
        public int stop()
        {
            return -1;
        }

    }
    private static final DeadChannelPattern dc = new DeadChannelPattern();

    /**
     * Carries a checked exception through code paths that allow only unchecked ones; getEntry
     * returns it.
     */
    protected class DelayedExceptionHolder extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        private final Exception exception;

        protected DelayedExceptionHolder(Exception e)
        {
            this.exception = e;
        }

        public Exception getEntry()
        {
            return exception;
        }
    }

    /**
     * Display name for logs and toString; the assignment methods switch it between UNASSIGNED_NAME
     * and the "name(regId=id)" form.
     */
    private String wrapperName = UNASSIGNED_NAME;
    /**
     * Cached remote name, read by getChannelName without the assignment lock and cleared by
     * unassignImpl.
     */
    private volatile String channelName;

    private boolean wasAttached = false; // turned true at first assigning and stays true
    /**
     * Set when an assignment finishes, or at construction for wrappers built with an id;
     * isAssigned reports this flag.
     */
    private boolean isAttached = false;
    /**
     * True between a successful startAssignment and its finish, its cancel, or the end of an
     * assign call.
     */
    private boolean isBeingAttached = false;
    /**
     * Set by cancelAssignment and consumed by the next finishAssignment, which then returns true
     * without attaching; startAssignmentImpl clears it.
     */
    private boolean isCanceled = false;

    private CommonChannelsController remote;
    private final ListenersController listenersCtrl;

    private CoreChannelsController controller;
    /**
     * Initial marker until the first setCallId; cleared values use the empty string instead.
     */
    private String curCallId = "<null>";
}
