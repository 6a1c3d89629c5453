package com.syratec.cc.auth;

import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.helper.CheckedFunction;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.modules.httpclient.api.Loanable;
import com.syratec.util.Listenable;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

import net.jcip.annotations.GuardedBy;

import org.jboss.logging.Logger;

/**
 * This class is responsible of loaning objects (or proxies to the objects) created by a {@link ObjectManager}. It
 * handles also the evictions of the objects. Method {@link #loan(CheckedFunction)} will obtain the objectManager at time
 * of invoking.
 */
public final class EvictingLoaner<T> implements OnConfigurationChanged, Loanable<T> {

    private final Logger logger;
    private final Listenable<OnConfigurationChanged> onConfigurationChanged;
    private final TaskScheduler taskScheduler;
    private final Duration evictionPeriod;

    /**
     * This {@link Supplier} is responsible for creating the {@link ObjectManager} that holds the actual objects
     * (ex. http clients) to be loaned.
     */
    private final Supplier<ObjectManager<T>> objectManagerSupplier;

    /**
     * The object manager that will serve loans to objects. If there is a config change this will be replaced by a new
     * object manager. The old manager will not serve new loans after the config change.
     */
    private volatile ObjectManager<T> activeObjectManager;

    /**
     * All object managers that are still monitored (for a config change one {@link ObjectManager} is
     * instantiated). The object managers that are disposed, meaning they are
     * {@link ManagerContext#isMarkedForShutdown} and
     * {@link ManagerContext#loanedObjectCount} is 0, are removed using a scheduled task.
     */
    private final Map<ObjectManager<T>, ManagerContext> managerToContext = Maps.newConcurrentMap();

    /**
     * There needs to be some synchronization around the {@link #activeObjectManager}. The
     * {@link #onConfigurationChanged} and {@link #loanObjectFromActiveManager(CheckedFunction)}  methods need to be
     * mutually exclusive.
     */
    private final Object notificationGuard = new Object();

    /**
     * The {@link EvictorTask} is run periodically in the background. Please refer to
     * {@link #start()} to see how the {@link EvictorTask} is scheduled.
     * The Evictor task is responsible of closing the expired objects in the object managers and removing the object
     * managers that are disposed.
     */
    private volatile EvictorTask evictorTask;


    private EvictingLoaner(EvictorParams evictorParams,
                           Supplier<ObjectManager<T>> managerSupplier) {
        onConfigurationChanged = evictorParams.getOnClientConfigChanged();
        taskScheduler = evictorParams.getTaskScheduler();
        evictionPeriod = evictorParams.getEvictionPeriod();
        logger = evictorParams.getLogger();
        objectManagerSupplier = managerSupplier;
    }

    /**
     * This function should be called manually after the object is constructed. It instantiates the object manager,
     * listens to changes of configuration, and schedules the task that closes expired objects and removes disposed
     * object managers ({@link EvictorTask}).
     */
    public void start() {
        // Listener registration and the first manager happen under the guard. A change
        // notification arriving meanwhile waits here, then finds a non-null active manager to
        // mark.
        synchronized (notificationGuard) {
            onConfigurationChanged.addListener(this);
            activeObjectManager = objectManagerSupplier.get();
            // The supplier must return a distinct, non-equal manager on every call. An equal one
            // would replace this map entry, and the later mark would then land on the active
            // manager's context.
            managerToContext.put(activeObjectManager, ManagerContext.create());
        }

        // The task receives the same map, not a copy, so its removals also drop managers from
        // managerToContext.
        evictorTask = EvictorTask.<T>builder()
                .managersToMonitor(managerToContext)
                .taskScheduler(taskScheduler)
                .evictionPeriod(evictionPeriod)
                .logger(logger)
                .build();

        // The first run comes one evictionPeriod after start. Its handle is not kept, so a
        // shutdown before it fires is handled by the flag check at the top of run.
        taskScheduler.schedule(evictorTask, evictionPeriod.toMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public <R> CompletableFuture<R> loan(CheckedFunction<T, CompletableFuture<R>, Exception> consumerFunc) {
        return loanObjectFromActiveManager(consumerFunc);
    }

    /**
     * The {@link EvictingLoaner#loan(CheckedFunction)} implementation is made in such a way that each loan operation is
     * using only one object manager. Because the same object could be used for several asynchronous operations, and
     * because we need to know if there are any outstanding objects of an object manager, keeping the loaned object
     * count per object manager is the easiest way to achieve this scenario. The count is decremented when the returned
     * future completes.
     */
    private <R> CompletableFuture<R> loanObjectFromActiveManager(CheckedFunction<T, CompletableFuture<R>, Exception> consumerFunc) {
        final ObjectManager<T> objectManager;
        final ManagerContext managerContext;

        // Pick the active objectManager and count the loan without a configuration change in between.
        synchronized (notificationGuard) {
            // Picking and counting under the guard means a change cannot mark this manager while
            // its new loan is still uncounted. Otherwise the evictor could see zero loans and shut
            // the manager down under the loan.
            objectManager = activeObjectManager;
            managerContext = managerToContext.get(objectManager);
            managerContext.incrementLoanCount();
        }

        // whenComplete runs on both normal and exceptional completion, so each counted loan is
        // released once its future settles. For example, two loans in flight on a replaced manager
        // keep it alive until both settle; the next evictor run then shuts it down.
        return CompletableFutureUtil.errorsToFuture(() -> objectManager.loan(consumerFunc))
                .whenComplete((r, throwable) -> managerContext.decrementLoanCount());
    }

    @Override
    public void onConfigurationChanged() {
        synchronized (notificationGuard) {
            if (logger.isInfoEnabled()) {
                logger.info("onConfigurationChanged received. Creating a new object manager.");
            }
            // The previous manager keeps serving its outstanding loans. It is only marked here,
            // and the evictor closes it once its count reaches zero.
            final ObjectManager<T> previousManager = activeObjectManager;
            activeObjectManager = objectManagerSupplier.get();
            managerToContext.put(activeObjectManager, ManagerContext.create());
            // previousManager is null only when this is called before start has set a manager.
            if (previousManager != null) {
                final ManagerContext previousManagerContext = managerToContext.get(previousManager);
                previousManagerContext.markForShutdown();
            }
        }
    }

    /**
     * Will shutdown the loaner object by stopping the evictor task, cancelling its pending run, and for each object
     * manager call {@link ObjectManager#onShutdown()} which would close the objects managed by the respective object
     * manager.
     */
    public void shutdown() {
        synchronized (notificationGuard) {
            onConfigurationChanged.removeListener(this);
        }

        // evictorTask is null if start was never called.
        if (evictorTask != null) {
            try {
                // Setting the task's flag first stops its rescheduling and ends its loops at their
                // next flag check. Its shutdown also closes expired objects on every manager.
                evictorTask.shutdown();
            } catch (RuntimeException e) {
                logger.error("Failed to shutdown evictor task", e);
            }
        }

        // Every manager is shut down here, whether or not it still has outstanding loans.
        for (ObjectManager<T> managerToShutdown : managerToContext.keySet()) {
            try {
                managerToShutdown.onShutdown();
            } catch (Exception e) {
                logger.error("Failed to shutdown object manager " + managerToShutdown, e);
            }
        }
        managerToContext.clear();
    }

    protected Logger getLogger() {
        return logger;
    }

    public interface ObjectManager<T> extends Loanable<T> {
        /**
         * Is called by an {@link EvictingLoaner} when shutting down and, after an {@link OnConfigurationChanged}
         * signal, once the replaced manager is disposed.
         */
        void onShutdown() throws IOException;

        /**
         * Implementation should deregister and close any objects currently held by the manager, for which it is
         * confirmed that there are no more references.
         */
        void closeExpiredObjects();
    }

    /**
     * It ensures the evictor task is rescheduled if it is not shutdown. For an existing object manager, first call
     * {@link ObjectManager#closeExpiredObjects()}. For disposed {@link ManagerContext}, call
     * {@link ObjectManager#onShutdown()} and remove from monitor.
     */
    @Builder
    private static class EvictorTask<T> implements Runnable {
        @NonNull
        private final Map<ObjectManager<T>, ManagerContext> managersToMonitor;
        @NonNull
        private final TaskScheduler taskScheduler;
        @NonNull
        private final Logger logger;
        @NonNull
        private final Duration evictionPeriod;
        /**
         * Volatile because run reads it on scheduler threads without holding schedulerGuard.
         */
        private volatile boolean isShutdownRequested;

        /**
         * This lock prevents {@link TaskScheduler#schedule(Runnable, long, TimeUnit)} to be called concurrently after
         * {@link #shutdown()}.
         */
        private final Object schedulerGuard = new Object();

        /**
         * It is needed to guarantee that the task that is waiting in a queue is cancelled, after {@link #shutdown()} is
         * called.
         */
        @GuardedBy("schedulerGuard")
        private TaskScheduler.ScheduledFuture pendingScheduledTask;

        public void shutdown() {
            synchronized (schedulerGuard) {
                isShutdownRequested = true;
                if (pendingScheduledTask != null) {
                    pendingScheduledTask.cancel();
                }
            }

            managersToMonitor.keySet().forEach(this::closeExpiredMangerObjects);

            if (logger.isInfoEnabled()) {
                logger.info("Evictor task shutdown completed");
            }
        }

        @Override
        public void run() {
            if (isShutdownRequested) {
                return;
            }

            try {
                // Close expired objects of all monitored object managers
                evictExpiredObjects();

                // Monitor the state of managers. After a configuration change, old object managers could still be
                // held until their loans complete.
                removeDisposedManagers();
            } catch (RuntimeException e) {
                logger.error("Error while running evictor tasks", e);
            } finally {
                // This is in finally so that a failing pass still schedules the next one. Each
                // pass schedules its own successor instead of running at a fixed rate.
                rescheduleEvictorTask();
            }
        }

        private void rescheduleEvictorTask() {
            try {
                // The flag check and the stored handle share a lock with shutdown. Either shutdown
                // sees this handle and cancels it, or it sets the flag first and nothing is
                // scheduled.
                synchronized (schedulerGuard) {
                    if (!isShutdownRequested) {
                        pendingScheduledTask = taskScheduler.schedule(
                                this,
                                evictionPeriod.toMillis(),
                                TimeUnit.MILLISECONDS);
                    }
                }
            } catch (RuntimeException e) {
                // If scheduling throws, no further run is scheduled and nothing retries it.
                logger.error("Failed to reschedule evictor task.", e);
            }
        }

        /**
         * Call {@link ObjectManager#closeExpiredObjects()} on every monitored {@link ObjectManager} while no shutdown
         * is requested.
         */
        private void evictExpiredObjects() {
            for (ObjectManager<T> manager : managersToMonitor.keySet()) {
                // The flag is checked per manager, so a shutdown cuts a pass short.
                if (!isShutdownRequested) {
                    closeExpiredMangerObjects(manager);
                }
            }
        }

        /**
         * The {@link ObjectManager#closeExpiredObjects()} implementation can throw exceptions. This wrapper logs
         * runtime exceptions instead of propagating them.
         */
        private void closeExpiredMangerObjects(ObjectManager<T> manager) {
            try {
                manager.closeExpiredObjects();
            } catch (RuntimeException e) {
                logger.error("Error when evicting manager's objects " + manager, e);
            }
        }

        /**
         * Iterate the entries and shut down and remove the managers that are disposed.
         */
        private void removeDisposedManagers() {
            // The concurrent map allows entryIt.remove during iteration. A manager added by a
            // concurrent change may or may not be visited in this pass.
            final Iterator<Map.Entry<ObjectManager<T>, ManagerContext>> entryIt = managersToMonitor.entrySet().iterator();
            while (!isShutdownRequested && entryIt.hasNext()) {
                final Map.Entry<ObjectManager<T>, ManagerContext> entry = entryIt.next();
                final ManagerContext managerContext = entry.getValue();
                final ObjectManager manager = entry.getKey();
                // The active manager is never marked, so it is never removed here.
                if (managerContext.isDisposed()) {
                    try {
                        // An IOException is logged and the entry is still removed. A runtime
                        // exception ends the pass in run and leaves the entry to be retried on the
                        // next run.
                        manager.onShutdown();
                    } catch (IOException e) {
                        logger.error("Error while shutting down disposed manager=" + manager, e);
                    }

                    try {
                        entryIt.remove();
                        if (logger.isDebugEnabled()) {
                            logger.debug("Object manager " + manager + " removed from monitoring.");
                        }
                    } catch (RuntimeException e) {
                        logger.error("Error while removing disposed managers", e);
                    }
                }
            }

        }

    }

    /**
     * Parameters that are passed to the {@link EvictingLoaner}. The {@link #onClientConfigChanged} will be used to
     * listen to affected {@link OnConfigurationChanged} events. {@link #evictionPeriod} is the period of time between
     * successive runs of the {@link EvictingLoaner.EvictorTask}.
     */
    @Value
    @Builder
    public static class EvictorParams {
        @NonNull
        private final Listenable<OnConfigurationChanged> onClientConfigChanged;
        @NonNull
        private final TaskScheduler taskScheduler;
        @NonNull
        private final Logger logger;

        /**
         * When unset, the next run is scheduled one second after the previous run ends.
         */
        @Builder.Default
        private final Duration evictionPeriod = Duration.ofSeconds(1);
    }

    /**
     * Factory method to create an evictable loaner.
     *
     * @param evictorParams   Various parameters
     * @param managerSupplier This is responsible of creating the {@link ObjectManager}. When a change of configuration
     *                        is received, a new object manager is created. After this point, the old object manager
     *                        no longer serves new loans.
     * @param <T>             The type of the objects that can be loaned to client.
     * @return the created loaner; {@link #start()} has to be called before use
     */
    public static <T> EvictingLoaner<T> create(@NonNull EvictorParams evictorParams,
                                               @NonNull Supplier<ObjectManager<T>> managerSupplier) {

        return new EvictingLoaner<>(evictorParams, managerSupplier);
    }

    /**
     * A manager is disposed only when it is marked and its loan count is zero.
     */
    @Data
    private static class ManagerContext {
        /**
         * No getter, so the count changes only through the increment and decrement methods.
         */
        @Getter(AccessLevel.NONE)
        private final AtomicInteger loanedObjectCount = new AtomicInteger();
        private volatile boolean isMarkedForShutdown;

        void markForShutdown() {
            isMarkedForShutdown = true;
        }

        private boolean hasExternalReferences() {
            return loanedObjectCount.get() > 0;
        }

        public boolean isDisposed() {
            return isMarkedForShutdown && !hasExternalReferences();
        }

        private void incrementLoanCount() {
            loanedObjectCount.incrementAndGet();
        }

        private void decrementLoanCount() {
            loanedObjectCount.decrementAndGet();
        }

        public static ManagerContext create() {
            return new ManagerContext();
        }
    }
}
