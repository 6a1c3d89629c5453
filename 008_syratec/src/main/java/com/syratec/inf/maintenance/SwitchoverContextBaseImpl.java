/*
 * Holds the shared state of a switchover context and fans switchover callbacks out to listeners.
 * The state is the manager, its notify executor, the peer version, the migration type, the
 * notification context and the scheduled events. Each SwitchoverListener callback goes through the
 * inner ContextListener, which calls every registered listener in turn on the executor and waits
 * up to 600 s for each. Boolean answers are combined with AND, and error messages are collected
 * for sinkMessages. Resource callbacks instead call the resource listeners for the type directly
 * on the calling thread. setNotificaitonContext must be called before notifying, because listeners
 * receive that stored context rather than the argument passed in.
 */
package com.syratec.inf.maintenance;

import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.inf.maintenance.resources.ResourceType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.remoting.InvokerLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base functionality for {@link SwitchoverManagerContext}
 * Implemented as context will incapsulate a lot of additional functionality from {@link SwitchoverManagerInternal},
 * but will not implement state differences which is a part of the Strategy Pattern {@link SwitchoverContext}
 *
 */
public abstract class SwitchoverContextBaseImpl implements SwitchoverManagerContext 
{
    protected static final Logger log = LoggerFactory.getLogger(SwitchoverContextBaseImpl.class);

    /**
     * strategy function context for listener calls
     */
    private SwitchoverContext ntfCtx;
    /**
     * Holds the tasks created through scheduleEvent so cancelAllEvents can cancel them through the
     * manager. A task that has already fired stays here until it is cancelled or the set is
     * cleared.
     */
    private Set<ScheduledFuture<?>> scheduledEvents = new HashSet<ScheduledFuture<?>>();
    private final SwitchoverManagerInternal manager;
    private final ExecutorService exec;

    /**
     * Reported as "N/A" until a subclass calls setPeerVersion.
     */
    private String peerVersion = "N/A";

    /**
     * Null until setMigrationType is called, and set back to null by disconnectFromPeer.
     */
    private DomainMigrationMsg.MigrationType migrationType;

    protected SwitchoverContextBaseImpl(final SwitchoverManagerInternal manager)
    {
        this.manager = manager;
        // The executor is read from the manager once, here, and every ContextListener notification
        // is submitted to it.
        exec = manager.getNotifyExecutor();
    }

    protected SwitchoverContext notificationCtx()
    {
        return ntfCtx;
    }

    protected SwitchoverManagerInternal getManager()
    {
        return manager;
    }

    /**
     * Always returns the same ContextListener, so messages collected by one callback stay pending
     * until sinkMessages is called.
     */
    @Override
    public UniversalListener getNotifier() {
        return contextListener;
    }

    @Override
    public String getVersion()
    {
        return manager.getVersion();
    }

    @Override
    public String getPeerVersion()
    {
        return peerVersion;
    }

    protected void setPeerVersion(final String version)
    {
        peerVersion = version;
    }

    /**
     * This context, not the SwitchoverContext argument of the UniversalListener callbacks, is what
     * every SwitchoverListener receives. Its sinkErrorMessages is called after each boolean
     * callback.
     */
    public void setNotificaitonContext(final SwitchoverContext nctx)
    {
        ntfCtx = nctx;
    }

    @Override
    public abstract String getPeerLocator();

    @Override
    public String getPeerHost()
    {
        // The peer locator is parsed with the JBoss Remoting InvokerLocator, and any exception
        // during parsing, for example on a malformed locator, makes this return null instead of
        // propagating.
        try
        {
            final InvokerLocator locator = new InvokerLocator(getPeerLocator());
            return locator.getHost();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public DistributedServicesInternal getDisrtibutedServicesMgr() {
        return manager.getDisrtibutedServicesMgr();
    }

    @Override
    public void initRemotingServices() 
    {
        manager.initRemotingServices();
    }

    /**
     * Adapts void listener callbacks to NotificationPerformer. Because reduceLeft always yields
     * null, notifyEvery returns null for these.
     */
    private static abstract class VoidNotificationPerformer implements NotificationPerformer<Void>
    {
        public abstract void performImpl(SwitchoverListener listener);

        @Override
        public Void perform(SwitchoverListener listener)
        {
            performImpl(listener);
            return null;
        }

        @Override
        public Void reduceLeft(Void cur, Void upd)
        {
            return null;
        }
    }

    /**
     * perform runs on an executor thread for one listener. reduceLeft folds each listener's result
     * into an accumulator that starts as null.
     */
    private static interface NotificationPerformer<T>
    {
        T perform(SwitchoverListener listener);

        T reduceLeft(T cur, T upd);
    }

    /**
     * Does nothing in this class. onResourceMovedIn calls it once for each listener that answers
     * ASYNC.
     */
    protected void addResourceRef(ResourceType type, Object id)
    {

    }

    /**
     * Always answers false in this class.
     */
    protected boolean removeResourceRef(ResourceType type, Object id)
    {
        return false;
    }

    /**
     * Notifies listeners one by one through the notification executor
     */
    private final class ContextListener implements UniversalListener
    {
        /**
         * Collects error messages drained from the notification context after each boolean
         * callback.
         */
        private LinkedList<String> messages = new LinkedList<String>();

        @Override
        public Collection<String> sinkMessages() {
            // The list is swapped for a fresh one and a read-only view of the old one is returned,
            // so each message is handed out once.
            final Collection<String> tmp = messages;
            messages = new LinkedList<String>();
            return Collections.unmodifiableCollection(tmp);
        }

        private <T> T notifyEvery(final NotificationPerformer<T> p)
        {
            T result = null;

            // The loop runs over a copy of the listener set, so listeners added or removed during
            // a notification round do not change this round. Each listener is submitted and
            // awaited before the next one, so they run one at a time.
            for (final SwitchoverListener listener : new CopyOnWriteArraySet<SwitchoverListener>(getManager().getSwitchoverListeners()))
            {
                log.info("Notifying {}", listener);

                try
                {
                    final SwitchoverListener lst = listener;
                    final Future<T> future = exec.submit(new Callable<T>() {
                        @Override
                        public T call()
                        throws Exception
                        {
                            // Whatever setThreadName(null) returns is passed back to it in
                            // finally, even when perform throws.
                            final String name = getManager().setThreadName(null);
                            try
                            {
                                return p.perform(lst);
                            }
                            finally
                            {
                                getManager().setThreadName(name);
                            }
                        }
                    });
                    // Example: the first listener answers in 5 s and the second blocks. After 600
                    // s the get throws TimeoutException, which is logged, and the result stays the
                    // first listener's answer.
                    final T rt = future.get(600, TimeUnit.SECONDS);
                    // Only reached when get returns, so a listener that throws or times out
                    // contributes nothing to the result.
                    result = p.reduceLeft(result, rt);
                }
                catch (final Throwable e)
                {
                    // failing listeners are logged and skipped
                    log.warn("notification exception on " + listener, e);
                }
            }

            return result;
        }

        @Override
        public boolean onMaintenanceHostConnected(final SwitchoverContext ignore) 
        {
            final Boolean result = notifyEvery(new NotificationPerformer<Boolean>() {
                @Override
                public Boolean perform(final SwitchoverListener listener) 
                {
                    final Boolean rt = listener.onMaintenanceHostConnected(ntfCtx);
                    final Collection<String> msgs = ntfCtx.sinkErrorMessages();
                    messages.addAll(msgs);
                    log.info("version check: {} - [{}] {}", listener, rt ? "OK" : "FAILED", msgs);
                    return rt;
                }

                @Override
                public Boolean reduceLeft(Boolean a, Boolean b) 
                {
                    // The first answer received is taken as is, and later answers are ANDed in.
                    // For example, true, false, true gives false.
                    if (a == null)
                        return b;

                    return a && b;
                }
            });

            // A null result, meaning no listeners or every listener failed, counts as acceptance.
            // For example, a single listener that throws yields true.
            return result == null || result ? true : false;
        }

        @Override
        public void onMaintenanceHostDisonnected(final SwitchoverContext ignore) 
        {
            notifyEvery(new VoidNotificationPerformer() {
                @Override
                public void performImpl(final SwitchoverListener listener) 
                {
                    listener.onMaintenanceHostDisonnected(ntfCtx);
                }
            });
        }

        @Override
        public boolean onPrepareSwitchover(final SwitchoverContext ignore, final int announcementSec, final int switchoverMaxDurationMin) 
        {
            final Boolean result = notifyEvery(new NotificationPerformer<Boolean>() {
                @Override
                public Boolean perform(final SwitchoverListener listener) 
                {
                    final Boolean rt = listener.onPrepareSwitchover(ntfCtx, announcementSec, switchoverMaxDurationMin);
                    final Collection<String> msgs = ntfCtx.sinkErrorMessages();
                    messages.addAll(msgs);
                    log.info("onPrepareSwitchover: {} - [{}] {}", listener, rt, msgs);
                    return rt;
                }

                @Override
                public Boolean reduceLeft(Boolean a, Boolean b) 
                {
                    if (a == null)
                        return b;

                    return a && b;
                }
            });

            // Null, from no listeners or only failures, counts as true, the same as for the
            // connect check.
            return result == null || result ? true : false;
        }

        @Override
        public void onReadyToSwitchover(final SwitchoverContext ignore, final ResourcesInfo alsoIgnore) 
        {
            notifyEvery(new VoidNotificationPerformer() {
                @Override
                public void performImpl(final SwitchoverListener listener) 
                {
                    // Each listener fills its own fresh ResourcesInfo. It is handed to the
                    // resources manager only on the primary host; elsewhere it is just logged when
                    // non-empty.
                    final ResourcesInfo rsp = new ResourcesInfo();

                    listener.onReadyToSwitchover(ntfCtx, rsp);

                    if (!rsp.isEmpty())
                    {
                        log.info("Got {} from {}.", rsp, listener);
                    }

                    if (ntfCtx.isPrimaryHost())
                    {
                        manager.getResourcesMgr().add(rsp);
                    }
                }
            });
        }

        @Override
        public void onSwitchoverCanceled(final SwitchoverContext ignore) 
        {
            notifyEvery(new VoidNotificationPerformer() {
                @Override
                public void performImpl(final SwitchoverListener listener) 
                {
                    listener.onSwitchoverCanceled(ntfCtx);
                }
            });
        }

        @Override
        public void onSwitchoverCompleteRequested(final SwitchoverContext ignore) 
        {
            notifyEvery(new VoidNotificationPerformer() {
                @Override
                public void performImpl(final SwitchoverListener listener) 
                {
                    listener.onSwitchoverCompleteRequested(ntfCtx);
                }
            });
        }

        @Override
        public void onSwitchoverCompleted(final SwitchoverContext ignore) 
        {
            notifyEvery(new VoidNotificationPerformer() {
                @Override
                public void performImpl(final SwitchoverListener listener) 
                {
                    listener.onSwitchoverCompleted(ntfCtx);
                }
            });
        }

        @Override
        public void onSwitchoverStarted(final SwitchoverContext ignore) 
        {
            notifyEvery(new VoidNotificationPerformer() {
                @Override
                public void performImpl(final SwitchoverListener listener) 
                {
                    listener.onSwitchoverStarted(ntfCtx);
                }
            });
        }

        @Override
        public void onSwitchoverAllNotified(final SwitchoverContext ctx) {
            notifyEvery(new VoidNotificationPerformer() {
                @Override
                public void performImpl(final SwitchoverListener listener) 
                {
                    listener.onSwitchoverAllNotified(ntfCtx);
                }
            });
        }

        @Override
        public void onSwitchoverPreCompleted(final SwitchoverContext ignore) {
            notifyEvery(new VoidNotificationPerformer() {
                @Override
                public void performImpl(final SwitchoverListener listener) 
                {
                    listener.onSwitchoverPreCompleted(ntfCtx);
                }
            });
        }


        @Override
        public void onResourceMigrated(final ResourceType type, final Object id) 
        {
            // Resource listeners are called directly on the caller's thread, without the executor
            // or any timeout. An exception from one listener stops the loop and reaches the
            // caller.
            for (final ResourceListener listener : manager.getResourcesMgr().getResourceListenersFor(type))
            {
                log.info("Notify {}", listener);
                listener.onResourceMigrated(type, id);
            }
        }

        @Override
        public ResourceMigrationMode onResourceMovedIn(final ResourceType type, final Object id) 
        {
            //ASYNC is highest priority of migration mode
            boolean asyncResult = false;

            // Every listener is called even after one has answered ASYNC. For example, SYNC,
            // ASYNC, SYNC gives ASYNC with addResourceRef called once; two ASYNC answers call it
            // twice, and no listeners give SYNC.
            for (final ResourceListener listener : manager.getResourcesMgr().getResourceListenersFor(type))
            {
                log.info("Notify {}", listener);
                if (listener.onResourceMovedIn(type, id) == ResourceMigrationMode.ASYNC)
                {
                    asyncResult = true;
                    addResourceRef(type, id);
                }
            }
            return asyncResult ? ResourceMigrationMode.ASYNC: ResourceMigrationMode.SYNC;
        }

        @Override
        public void onResourceMovedOut(final ResourceType type, final Object id) 
        {
            for (final ResourceListener listener : manager.getResourcesMgr().getResourceListenersFor(type))
            {
                log.info("Notify {}", listener);
                listener.onResourceMovedOut(type, id);
            }
        }
    }

    /**
     * notifications to all listeners {@link SwitchoverListener} and {@link ResourceListener}
     */
    private final ContextListener contextListener = new ContextListener();

    /**
     * The task is dropped from local tracking before the manager cancels it.
     */
    @Override
    public void cancelEvent(final ScheduledFuture<?> task) {
        scheduledEvents.remove(task);
        manager.cancelEvent(task);
    }

    @Override
    public void cancelAllEvents() 
    {
        // Each tracked task is cancelled through the manager, and only then is the set cleared.
        for (final ScheduledFuture<?> task : scheduledEvents)
        {
            manager.cancelEvent(task);
        }
        scheduledEvents.clear();
    }

    @Override
    public ScheduledFuture<?> scheduleEvent(final SwitchoverManagerEvent event, final long timeSec, final Object data) {
        // The returned task is also recorded so cancelAllEvents can cancel it later.
        final ScheduledFuture<?> task = manager.scheduleEvent(event, timeSec, data);
        scheduledEvents.add(task);
        return task;
    }

    @Override
    public void sendEvent(final SwitchoverManagerEvent event) 
    {
        // Delegates with null data.
        manager.sendEvent(event, null);
    }

    @Override
    public void sendEvent(final SwitchoverManagerEvent event, final Object data)
    {
        manager.sendEvent(event, data);
    }

    @Override
    public boolean checkSubscribersOnConnect(String version) {

        // Goes through the notifier, so a false result means at least one listener answered false.
        // Listeners that failed or timed out do not count.
        final Boolean checkVersion = getNotifier().onMaintenanceHostConnected(null);

        if (checkVersion == false) {
            return false;
        }

        return true;
    }

    @Override
    public void disconnectFromPeer() {
        // The migration type is cleared before the manager stops network services.
        migrationType = null;
        getManager().stopNetworkServices();
    }

    @Override
    public SwitchoverResourcesManager getResourcesMgr() {
        return manager.getResourcesMgr();
    }

    @Override
    public DomainMigrationMsg.MigrationType getMigrationType() {
        return migrationType;
    }

    @Override
    public void setMigrationType(DomainMigrationMsg.MigrationType migrationType) {
        this.migrationType = migrationType;
    }

}
