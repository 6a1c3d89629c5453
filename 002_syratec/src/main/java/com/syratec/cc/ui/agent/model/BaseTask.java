package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.interfaces.TaskId;
import com.syratec.cc.ui.agent.model.command.AsyncQueuedCommand;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.QueuedCommand;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.agent.model.command.TinyQueuedCommand;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;

import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

/**
 * The common part of the tasks: the information they came with, their listeners (called on the
 * event thread), the contact record and the comments, and their commands. Task commands run on
 * the task manager's queue.
 */
public abstract class BaseTask<I extends TaskInfo, L, EL> extends AgentTask {

    /**
     * Shared by every task of every category, so indexes are unique across kinds and rise in
     * creation order.
     */
    private static final AtomicInteger TASK_COUNTER = new AtomicInteger();

    protected final Logger log;
    private final TaskManager manager;
    private final TaskCategory category;
    /**
     * Set once at construction; the first task created gets 1, the next 2, and so on.
     */
    private final int taskIndex = TASK_COUNTER.incrementAndGet();
    private final Class<L> listenerClass;
    private final Class<EL> errorListenerClass;
    private final ListenersProxy<L> listeners;
    private final ListenersProxy<EL> errorListeners;
    private final ListenersProxy<AgentTaskListener> agentTaskListeners;
    private final CRMRecordManager recordManager;
    /**
     * Guarded by this: it is replaced under the lock and read through the synchronized getter.
     */
    private CRMLoader crmLoader;
    /**
     * Volatile: the task info is read outside any lock, from threads other than the one that sets
     * it.
     */
    private volatile I taskInfo;
    private volatile String comments;
    private volatile boolean alive = true;

    protected BaseTask(TaskManager manager, TaskCategory category, Class<L> listenerClass, Class<EL> errorListenerClass) {
        this.log = new Logger(getClass());
        this.manager = manager;
        this.category = category;
        this.listenerClass = listenerClass;
        this.errorListenerClass = errorListenerClass;
        this.listeners = ListenersProxy.createSwingProxy(listenerClass, log.getImpl());
        this.errorListeners = ListenersProxy.createSwingProxy(errorListenerClass, log.getImpl());
        this.agentTaskListeners = ListenersProxy.createSwingProxy(AgentTaskListener.class, log.getImpl());
        this.recordManager = new CRMRecordManager(manager.getConnection());
        // Starts as an empty loader (no number, no lookup result), and every later assignment is a
        // new loader, so getCRMLoader never returns null.
        this.crmLoader = new CRMLoader(manager.getConnection(), null, null);
    }

    // ---------------------------------------------------------------- identity

    public TaskCategory getTaskCategory() {
        return category;
    }

    /** The order the tasks came in (a later task has a higher index). */
    public int getTaskIndex() {
        return taskIndex;
    }

    @Override
    public I getTaskInfo() {
        return taskInfo;
    }

    protected void setTaskInfo(I taskInfo) {
        this.taskInfo = taskInfo;
    }

    /** The id the server knows this task by. */
    protected TaskId getTaskId() {
        // Before the task info is set, the id carries a null call session id.
        return new TaskId(category.getId(), taskInfo == null ? null : taskInfo.getCallSessionId());
    }

    @Override
    public boolean isAlive() {
        // Both must hold: after finish() the task is dead even while the manager still holds it.
        return alive && manager.isTaskAlive(this);
    }

    protected TaskManager getManager() {
        return manager;
    }

    protected CCAgentSession getAgentSession() throws RemoteException {
        return manager.getAgentSession();
    }

    // ---------------------------------------------------------------- listeners

    public void addListener(L listener) {
        listeners.addListener(listener);
    }

    public void removeListener(L listener) {
        listeners.removeListener(listener);
    }

    public void addErrorListener(EL listener) {
        errorListeners.addListener(listener);
    }

    public void removeErrorListener(EL listener) {
        errorListeners.removeListener(listener);
    }

    @Override
    public void addAgentTaskListener(AgentTaskListener listener) {
        agentTaskListeners.addListener(listener);
    }

    @Override
    public void removeAgentTaskListener(AgentTaskListener listener) {
        agentTaskListeners.removeListener(listener);
    }

    /** Adds the listener as each kind of listener of this task it is. */
    void subscribe(Object listener) {
        // A listener may implement several of the interfaces; each check is separate, so it is
        // added to every set it fits.
        if (listenerClass.isInstance(listener)) {
            addListener(listenerClass.cast(listener));
        }
        if (errorListenerClass.isInstance(listener)) {
            addErrorListener(errorListenerClass.cast(listener));
        }
        if (listener instanceof AgentTaskListener) {
            addAgentTaskListener((AgentTaskListener) listener);
            final AgentTaskListener agentTaskListener = (AgentTaskListener) listener;
            // A listener coming in later still hears that the task is there.
            if (alive) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        agentTaskListener.taskInitiated(BaseTask.this);
                    }
                });
            }
        }
    }

    /**
     * Mirrors subscribe(): removes the listener from every set whose type it has.
     */
    void unsubscribe(Object listener) {
        if (listenerClass.isInstance(listener)) {
            removeListener(listenerClass.cast(listener));
        }
        if (errorListenerClass.isInstance(listener)) {
            removeErrorListener(errorListenerClass.cast(listener));
        }
        if (listener instanceof AgentTaskListener) {
            removeAgentTaskListener((AgentTaskListener) listener);
        }
    }

    /**
     * Calls on the proxy reach every current listener on the event thread, not on the caller's
     * thread.
     */
    protected L notifier() {
        return listeners.proxy();
    }

    protected EL errorNotifier() {
        return errorListeners.proxy();
    }

    protected AgentTaskListener agentNotifier() {
        return agentTaskListeners.proxy();
    }

    // ---------------------------------------------------------------- contact record and comments

    @Override
    public CRMRecordManager getRecordManager() {
        return recordManager;
    }

    @Override
    public synchronized CRMLoader getCRMLoader() {
        return crmLoader;
    }

    /** Looks up the records of the task's number (unless the server found them already). */
    protected void loadCRMRecords(CallInfo callInfo) {
        CRMLoader loader;
        // The new loader is kept in a local, so the lines below read this loader even if
        // setCRMRecord swaps in another one meanwhile.
        synchronized (this) {
            // callInfo must not be null; it is dereferenced here.
            loader = crmLoader = new CRMLoader(manager.getConnection(), CallInfo.getCustomerNumber(callInfo),
                    callInfo.getCRMLookupResult());
        }
        CRMRecordValue record = callInfo.getCRMRecordValue();
        // A record sent by the server wins; otherwise a lookup with exactly one match picks that
        // record. Zero or several matches leave the current record as it is.
        if (record == null && loader.getRecords().size() == 1) {
            record = loader.getRecords().iterator().next();
        }
        if (record != null) {
            recordManager.setRecord(record);
        }
        // Called even when no record was set, since the loaded records changed in any case.
        loadedCRMRecordsChanged();
    }

    @Override
    public void setCRMRecord(final CRMRecordValue record, final SetCRMRecordOption option) {
        // Runs on the manager's queue, so it is ordered with the task's other commands.
        manager.addCommand(new TinyCmd("setCRMRecord") {
            @Override
            protected void work() {
                recordManager.setRecord(record);
                // REMOVE_LOADED drops the looked-up candidates by putting in an empty loader.
                if (option == SetCRMRecordOption.REMOVE_LOADED) {
                    synchronized (BaseTask.this) {
                        crmLoader = new CRMLoader(manager.getConnection(), null, null);
                    }
                    loadedCRMRecordsChanged();
                }
                // Local record first, then the server is told, then the listeners.
                attachCRMRecord(record);
                crmRecordChanged();
            }
        });
    }

    /** Tells the server the record of the task; nothing by default. */
    protected void attachCRMRecord(CRMRecordValue record) {
    }

    protected abstract void crmRecordChanged();

    protected abstract void loadedCRMRecordsChanged();

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    // ---------------------------------------------------------------- life

    /** The command for the server's offer of this task. */
    protected abstract QueuedCommand incomingTaskCmd(CallInfo callInfo);

    /** The command for a task that was going on when the desktop (re)connected. */
    protected abstract QueuedCommand activeTaskCmd(CallInfo callInfo, boolean disconnected, RecordingInfo recInfo);

    /** The connection was lost: the task cannot go on. */
    void connectionLost() {
        finish();
    }

    /** Ends the task: listeners hear it, and the task manager drops it. */
    protected void finish() {
        // A task already ended is not ended again, so listeners and the manager hear of the end
        // once per call sequence.
        if (!alive) {
            return;
        }
        alive = false;
        // Order: the task's own listeners, then the agent task listeners, then the manager drops
        // the task.
        taskFinished();
        agentNotifier().taskFinished(this);
        manager.taskFinished(this);
    }

    /** Tells this task's own listeners that it ended. */
    protected abstract void taskFinished();

    protected void started() {
        agentNotifier().taskInitiated(this);
    }

    protected void processed() {
        agentNotifier().taskProcessed(this);
    }

    // ---------------------------------------------------------------- commands

    protected abstract class TinyCmd extends TinyQueuedCommand {
        protected TinyCmd(String name) {
            super(BaseTask.this.log, name);
        }
    }

    protected abstract class AsyncCmd extends AsyncQueuedCommand {
        protected AsyncCmd(String name) {
            super(BaseTask.this.log, name);
        }

        /** Records the failure of a server call. */
        protected boolean failedCall(Exception e) {
            // A RemoteException counts as REMOTE, any other exception as GENERAL; always returns
            // false.
            return failed(e instanceof RemoteException ? ErrorCause.REMOTE : ErrorCause.GENERAL, e);
        }
    }

    /** A request on the task whose outcome goes to a listener (which may be null). */
    protected abstract class RequestCmd<T> extends AsyncCmd {
        private final RequestListener<T> listener;
        protected T result;

        protected RequestCmd(String name, RequestListener<T> listener) {
            super(name);
            this.listener = listener;
        }

        @Override
        protected void done() {
            if (listener != null) {
                // The result is copied before posting, so the listener gets the value as it was
                // when done() ran.
                final T value = result;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        listener.done(value);
                    }
                });
            }
        }

        @Override
        protected void failure() {
            if (listener != null) {
                // The error and details are copied for the same reason as the result in done().
                final ErrorCause cause = error;
                final Throwable reason = details;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        listener.failed(cause, reason);
                    }
                });
            }
        }
    }

    /**
     * The command that ends the task on the server (with a disposition); done() ends the task
     * here. The task manager may wrap it to move the agent to task completion first.
     */
    public abstract class FinalizationCmd extends AsyncCmd {

        protected FinalizationCmd(String name) {
            super(name);
        }

        @Override
        protected boolean init() {
            // A task that ended, or that the manager no longer holds, fails with ILLEGAL_STATE.
            // Since failure() does nothing, this is only logged.
            if (!isAlive()) {
                return failed(ErrorCause.ILLEGAL_STATE, null, "the task ended already");
            }
            return true;
        }

        @Override
        protected abstract boolean process();

        @Override
        protected void done() {
            // Ending the task here means it ends only after the server call succeeded.
            finish();
        }

        /**
         * Does nothing, so after a failure the task stays alive.
         */
        @Override
        protected void failure() {
        }
    }
}
