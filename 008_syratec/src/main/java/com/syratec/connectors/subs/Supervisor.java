/*
 * Runs one background job at a time that brings a domain's stored subscription status in line with
 * a feature flag, activating or deactivating each supervised item in turn. start and
 * onStatusChanged record the newest flag value and bump a version under a lock; if no job is
 * running, startNewTask reads the stored status, derives a pending target, writes it and chains
 * processTask on the executor. processTask handles one item per step and rechecks the version and
 * the alive flag before each one. On a stop or on completion it stores the status and clears the
 * in-progress flag; on a newer version it starts a fresh job instead.
 */
package com.syratec.connectors.subs;

import com.syratec.cc.campaign.interfaces.DbConnectionProvider;
import com.google.common.base.Verify;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.annotation.concurrent.GuardedBy;

import lombok.Builder;
import lombok.Getter;

import org.jboss.logging.Logger;

//Supervisor class supervises task, which activates/de-activates SupervisedItem one by one.
//Only one task could be running.
public class Supervisor {

    /**
     * Set by start and cleared by stop; onStatusChanged ignores changes while it is false, and a
     * running job halts at its next step once it turns false.
     */
    private final AtomicBoolean alive = new AtomicBoolean();

    /**
     * True from the moment a job is scheduled until it halts, completes or fails; while it is
     * true, onStatusChanged only records the new flag and version, and the running job picks them
     * up.
     */
    @GuardedBy("lock") private boolean jobIsInProgress;
    @GuardedBy("lock") private boolean latestFeatureStatus;
    /**
     * Bumped on every accepted status change. A job carries the value it started with and stops as
     * soon as this differs, so two quick changes (versions 1 and 2) collapse into one job for the
     * latest flag.
     */
    @GuardedBy("lock") private int changeVersion;

    private final Executor executor;
    private final Supplier<Set<SupervisedItem>> itemsSupplier;
    private final DbConnectionProvider connectionProvider;
    private final long domainId;
    private final Logger log;

    private final Object lock = new Object();

    /**
     * No work starts here; start must be called before any status change is acted on.
     */
    @Builder
    public Supervisor(Executor executor, Supplier<Set<SupervisedItem>> itemsSupplier, DbConnectionProvider connectionProvider, long domainId, Logger log) {
        this.executor = executor;
        this.itemsSupplier = itemsSupplier;
        this.log = log;
        this.domainId = domainId;
        this.connectionProvider = connectionProvider;

        jobIsInProgress = false;
        changeVersion = 0;
    }

    /**
     * Only the first call after construction or after stop marks the supervisor alive and
     * schedules a job for the given flag; repeated calls just log.
     */
    public void start(boolean featureEnabled) {
        if (alive.compareAndSet(false, true)) {
            onStatusChanged(featureEnabled);
        }
        log.info("Started");
    }

    public void stop() {
        log.info("Stopped");
        alive.set(false);
    }

    public void onStatusChanged(boolean featureEnabled) {
        if (alive.get()) {
            synchronized (lock) {
                latestFeatureStatus = featureEnabled;
                changeVersion++;
                // Checking and setting the flag inside the same lock means a second chain is never
                // created while one is in progress.
                if (!jobIsInProgress) {
                    jobIsInProgress = true;
                    startNewTask(latestFeatureStatus, changeVersion);
                }
            }
        }
    }

    private CompletableFuture<Task> startNewTask(boolean featureEnabled, int version) {
        log.info("Start processing status change: featureEnabled="+featureEnabled + ", version="+version);

        // Already completed, so the combine step waits only on the database read, and the flag
        // used is the one captured when the job was scheduled.
        CompletableFuture<Boolean> getFeatureStatus = CompletableFuture.completedFuture(featureEnabled);

        return CompletableFuture.supplyAsync(this::readStatus, executor)
                .thenCombineAsync(getFeatureStatus, (dbStatus, featureStatus) -> {
                    Status currentStatus = calcStatus(dbStatus, featureStatus);

                    // Storing the pending status first means an interrupted job leaves a pending
                    // value in the database; the next job reads it, calcStatus finds it unequal to
                    // the target, and every item is processed again from the start.
                    writeStatus(currentStatus);

                    // The item supplier is queried anew for every job, and the iterator it yields
                    // is consumed across the job's steps.
                    Task task = Task.builder()
                            .currentStatus(currentStatus)
                            .items(itemsSupplier.get().iterator())
                            .version(version)
                            .build();

                    log.info("Processing started: " + task);
                    return task;
                }, executor)
                .thenComposeAsync(this::processTask, executor)
                .whenComplete((task, error) -> {
                    if (error != null) {
                        log.error("Supervisor's task failed ", error);
                        // a failed task must not block later status changes
                        synchronized (lock) {
                            jobIsInProgress = false;
                        }
                    }
                    else {
                        log.info("Processing finished: " + task);
                    }
                });
    }

    /**
     * Runs one step of a job and reschedules itself; a snapshot of alive, version and pending
     * state taken under the lock decides whether the job goes on.
     */
    private CompletableFuture<Task> processTask(Task task) {

        boolean continueCurrentTask;
        synchronized (lock) {
            continueCurrentTask = alive.get() && changeVersion == task.getVersion() && task.getCurrentStatus().isPending();
        }

        if (continueCurrentTask) {
            Task nextTask;
            // Each step handles exactly one item; an exception from activate or deactivate fails
            // the whole chain.
            if (task.getItems().hasNext()) {

                SupervisedItem item = task.getItems().next();
                if (task.getCurrentStatus() == Status.PENDING_ENABLE) {
                    item.activate();
                }
                else {
                    item.deactivate();
                }
                nextTask = task;
            }
            else {
                // With the items exhausted, the pending status becomes its final one; the next
                // step finds it no longer pending and takes the exit branch, which stores it.
                if (task.getCurrentStatus() == Status.PENDING_ENABLE) {
                    nextTask = task.toBuilder().currentStatus(Status.ENABLED).build();
                }
                else {
                    nextTask = task.toBuilder().currentStatus(Status.DISABLED).build();
                }
            }
            // Rescheduling through the executor instead of looping gives the version and alive
            // check a chance to run between every two items.
            return CompletableFuture.completedFuture(nextTask).thenComposeAsync(this::processTask, executor);
        }
        else {
            // Runs outside the lock; it stores the final status on completion, or the
            // still-pending one after a stop or a newer change.
            writeStatus(task.getCurrentStatus());

            synchronized (lock) {
                if (!alive.get()) {
                    log.debug("Current task is stopped: " + task);
                    jobIsInProgress = false;
                    return CompletableFuture.completedFuture(task);
                }
                else if (changeVersion != task.getVersion()) {
                    log.debug("Next change's version detected");
                    // jobIsInProgress stays true here, and the new job's future becomes this
                    // chain's result, so changes made meanwhile are served without a second chain.
                    return startNewTask(latestFeatureStatus, changeVersion);
                }
                else {
                    log.debug("Current task is finished: " + task);
                    jobIsInProgress = false;
                    return CompletableFuture.completedFuture(task);
                }
            }
        }
    }

    /**
     * Maps the stored status and the flag to the work needed. Stored DISABLED with flag true gives
     * PENDING_ENABLE; stored ENABLED with flag true gives ENABLED, so no item is touched. A
     * pending stored value never equals the target and so yields a pending status again.
     */
    private Status calcStatus(Status from, boolean featureStatus) {
        Status to = featureStatus ? Status.ENABLED : Status.DISABLED;

        if (from == to) {
            return to;
        }
        else if (to == Status.DISABLED) {
            return Status.PENDING_DISABLE;
        }
        else {
            return Status.PENDING_ENABLE;
        }
    }

    /**
     * Runs on the executor; the SQLException is wrapped unchecked so it fails the future and
     * reaches the whenComplete handler in startNewTask.
     */
    private Status readStatus() {
        try {
            int intStatus = SubscriptionStatusDbMeta.readDbStatus(connectionProvider::getConnection, domainId);
            return Status.of(intStatus);
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeStatus(Status currentStatus) {
        try {
            SubscriptionStatusDbMeta.writeDbStatus(connectionProvider::getConnection, domainId, currentStatus.getIndex());
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The index is the value kept in the database; isPending marks the states in which a job still
     * has items to process.
     */
    private enum Status {
        DISABLED(0, false),
        PENDING_ENABLE(1, true),
        PENDING_DISABLE(2, true),
        ENABLED(3, false);

        private final int index;
        private final boolean isPending;

        Status(int indx, boolean isPending) {
            this.index = indx;
            this.isPending = isPending;
        }

        public boolean isPending() {
            return isPending;
        }

        public int getIndex() {
            return index;
        }

        /**
         * An index outside 0 to 3 makes Guava's Verify throw VerifyException, so the null return
         * is never reached.
         */
        public static Status of(int indx) {
            for (Status status : Status.values()) {
                if (status.getIndex() == indx) {
                    return status;
                }
            }
            Verify.verify(false);
            return null;
        }
    }

    /**
     * The fields are final, so a status change goes through toBuilder, which keeps the same
     * iterator and version; toString leaves the iterator out.
     */
    @Getter
    @Builder(toBuilder = true)
    private static class Task {
        private final Status currentStatus;
        private final int version;
        private final Iterator<SupervisedItem> items;

        @Override
        public String toString() {
            return "Supervisor.Task(" +
                    "currentStatus=" + getCurrentStatus() +
                    ", version=" + getVersion() +
                    ')';
        }
    }
}
