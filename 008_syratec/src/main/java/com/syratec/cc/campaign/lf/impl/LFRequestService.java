/*
 * Tracks asynchronous requests. requestAsync has the subclass build a task from a config, wraps it
 * so completion runs the subclass hooks and schedules a close, passes it to the rate-limited
 * executor, and registers it by id only once it is accepted. Callers then query state, block for
 * the result or cancel by id. closeRequest removes a task from the shared map and closes it; this
 * happens at expiry, after a result is fetched from an ended task, on cancellation, on bulk
 * cancellation by attribute and on shutdown.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.campaign.lf.RequestOperationException;
import com.syratec.cc.campaign.lf.RequestState;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableSet;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public abstract class LFRequestService<T, CFG> implements LFService<T, CFG> {

    protected final Supplier<LFLimits> limitsSupplier;
    /**
     * Keyed by request id; entries are added only after the executor accepts a task, and are
     * removed by closeRequest or cleared on shutdown.
     */
    private final ConcurrentHashMap<String, LFRequestTask<T>> registeredTasks;
    private final LFTasksRateLimitedExecutor<T> tasksRateLimitedExecutor;
    protected final LFServiceContext svcCntxt;
    protected final Logger logger;
    /**
     * Volatile so a shutdown written by one thread is seen by threads submitting in
     * pushTaskForExecution.
     */
    private volatile boolean shutdowned = false;

    public LFRequestService(LFServiceContext service, Logger logger, Supplier<LFLimits> limitsSupplier) {
        // The context's executor serves as both executor and scheduler, and scheduleClose also
        // uses it for delayed closes.
        this(service, logger, limitsSupplier, LFTasksRateLimitedExecutor.<T>builder()
                .limitsSupplier(limitsSupplier)
                .executor(service.getExecutor())
                .scheduler(service.getExecutor())
                .log(logger)
                .currentTimeProvider(service.getTimeProvider())
                .build());
    }

    LFRequestService(LFServiceContext service, Logger logger, Supplier<LFLimits> limitsSupplier,
                     LFTasksRateLimitedExecutor<T> tasksRateLimitedExecutor) {
        this.svcCntxt = service;
        this.logger = logger;
        this.registeredTasks = new ConcurrentHashMap<>();
        this.limitsSupplier = limitsSupplier;
        this.tasksRateLimitedExecutor = tasksRateLimitedExecutor;
    }

    protected abstract LFRequestTask<T> buildTask(CFG cfg);

    protected abstract void onRequestCompleted(T result, LFRequestTask<T> task);

    protected abstract void onRequestCompletedWithoutResult(LFRequestTask<T> task);

    /**
     * Runs in getResult's finally block on every fetch, even a failed one, and closes the task by
     * default.
     */
    protected void onGetResult(LFRequestTask<T> task) {
        task.close();
    }

    @Override
    public String requestAsync(CFG cfg, Object attribute) throws RequestOperationException {
        // Wrapping comes before submission, so the completion handler is in place before the task
        // can run.
        LFRequestTask<T> requestTask = wrapCreatedTask(buildTask(cfg), attribute);
        String requestId = requestTask.getId();
        pushTaskForExecution(requestTask);
        logger.debug("Request ", requestId, ", cfg ", cfg, " task ", requestTask);
        logger.info("Registered request ", requestId);
        return requestId;
    }

    @Override
    public T getResult(String requestId) throws RequestOperationException {
        LFRequestTask<T> task = registeredTasks.get(requestId);
        if (null != task) {
            try {
                // Blocks until the wrapped future completes, and that future completes only after
                // the completion handler has run.
                return task.getFutureResult().get();
            } catch (InterruptedException | ExecutionException | CancellationException  e) {
                logger.debug("getResult failed ", e);
                throw new RequestOperationException(RequestOperationException.Reason.TASK_COMPLETED_WITH_ERROR_OR_CANCELLED, "Request was complited with error");
            } finally {
                onGetResult(task);
                if (task.isEnded()) {
                    // Only ended tasks leave the map here, so a task that has not ended stays
                    // registered and can still be looked up.
                    closeRequest(requestId);
                }
            }
        }
        // An unknown or already closed id gives null rather than an exception.
        return null;
    }

    private RequestState getRequestState(Map<String, LFRequestTask<T>> registeredRequests, String requestId) {
        LFRequestTask<?> rc = registeredRequests.get(requestId);
        if (null != rc) {
            return rc.generateRequestState();
        } else {
            logger.debug("getRequestState: task not found ", requestId);
            return null;
        }
    }

    @Override
    public RequestState getRequestState(String requestId) {
        return getRequestState(registeredTasks, requestId);
    }

    @Override
    public void cancelRequest(String requestId) {
        try {
            LFRequestTask<T> task = registeredTasks.get(requestId);
            if (task != null) {
                logger.debug("Cancel task ", requestId);
                task.cancel();
            } else {
                logger.debug("cancelRequest: task not found ", requestId);
            }
        } finally {
            // In finally, so the entry is removed even if cancel throws or the id is unknown.
            closeRequest(requestId);
        }
    }

    protected String generateRequestId() {
        // Ids have the form domainId_GUID.
        return svcCntxt.getDomainInfoProvider().getDomainId() + "_" + GUIDGenerator.newGUID();
    }

    private void pushTaskForExecution(LFRequestTask<T> task) throws RequestOperationException {
        if (!shutdowned) {
            LFTasksRateLimitedExecutor.Result schedulingResult = tasksRateLimitedExecutor.addTaskAsync(task);
            if (schedulingResult != LFTasksRateLimitedExecutor.Result.ACCEPTED) {
                if (schedulingResult == LFTasksRateLimitedExecutor.Result.DISCARDED) {
                    // DISCARDED means the await limit was reached; any other non-accepted result
                    // is reported as a failed operation.
                    logger.debug("Discard task ", task, " due to ", RequestOperationException.Reason.DECLINE_NEW_TASK_DUE_TO_AWAIT_TASKS_LIMIT_REACHED);
                    throw new RequestOperationException(RequestOperationException.Reason.DECLINE_NEW_TASK_DUE_TO_AWAIT_TASKS_LIMIT_REACHED, "Limit of this kind of operations is reached");
                } else {
                    logger.debug("Discard task ", task, " due to ", RequestOperationException.Reason.TASK_COMPLETED_WITH_ERROR_OR_CANCELLED);
                    throw new RequestOperationException(RequestOperationException.Reason.TASK_COMPLETED_WITH_ERROR_OR_CANCELLED, "Operation failed");
                }
            }
            // Registering only after acceptance keeps rejected tasks out of the map.
            registeredTasks.put(task.getId(), task);
            logger.debug("requestId ", task.getId(), " registered for execution");
            // Checked again because onShutdown may have swept the map between the first check and
            // the put; closing here stops the new entry from being left behind.
            if (shutdowned) {
                closeRequest(task.getId());
            }
        }
    }

    private LFRequestTask<T> wrapCreatedTask(LFRequestTask<T> requestTask, Object attribute) {
        // adds completion handling and the given attribute to the built task
        return new WrappedTask<>(requestTask, requestTask.getFutureResult().whenComplete((res, error) -> {
            // A null result is handled the same way as an error or a cancellation.
            if (res != null) {
                logger.debug("Completed with result: ", requestTask);
                onRequestCompleted(res, requestTask);
            } else {
                // A task with no result is required to be ended; Verify throws VerifyException if
                // it is not.
                Verify.verify(requestTask.isEnded());
                if (requestTask.isCancelled()) {
                    logger.debug("Completed w/o result: ", requestTask, " cause=CANCELLED");
                } else {
                    // Unwrapped so the log shows the underlying cause rather than a completion
                    // wrapper.
                    Throwable orig = CFUtil.unwrap(error);
                    logger.debug("Completed w/o result: ", requestTask, " cause=", orig);
                }
                onRequestCompletedWithoutResult(requestTask);
            }
            // Runs on every completion, so each finished task is eventually closed when it
            // expires.
            scheduleClose(requestTask);
        }), attribute
        );
    }

    private void scheduleClose(LFRequestTask<T> requestTask) {
        // Example: expiredAt 10_000 with now 7_500 gives a delay of 2_500 ms, so the close is
        // scheduled; with now 10_200 the delay is negative and the close happens at once.
        long delay = requestTask.getExpiredAtMs() - svcCntxt.getTimeProvider().currentTimeMillis();
        String taskId = requestTask.getId();
        if (delay > 0) {
            svcCntxt.getExecutor().schedule(() -> {
                logger.debug("Scheduled close ", taskId);
                closeRequest(taskId);
            }, delay, TimeUnit.MILLISECONDS);
        } else {
            closeRequest(taskId);
        }
    }

    @Override
    public void closeRequest(String taskId) {
        try {
            logger.debug("Close request ", taskId);
            // remove returns the task to only one caller, so repeated or racing closes of the same
            // id close it once through this path.
            LFRequestTask<T> requestTask = registeredTasks.remove(taskId);
            if (requestTask != null) {
                logger.debug("Close task ", requestTask);
                requestTask.close();
            } else {
                logger.debug("closeRequest: task not found ", taskId);
            }
        } catch (Exception e) {
            logger.error("Suppress error on close task ", taskId, e);
        }
    }

    @Override
    public void onShutdown() {
        logger.debug("On shutdown");
        // Set first, so submissions that start after this point schedule nothing.
        shutdowned = true;
        try {
            tasksRateLimitedExecutor.onShutdown();
            // The ConcurrentHashMap key view tolerates closeRequest removing entries while it is
            // being iterated.
            registeredTasks.keySet().forEach(this::closeRequest);
            logger.info("Shutdowned. All tasks closed");
        } catch (RuntimeException e) {
            logger.error("Cleanup on shutdown failed ", e);
        } finally {
            // Clears the map even when the cleanup above threw.
            registeredTasks.clear();
        }
    }

    @Override
    public void cancelRequests(Object attribute) {
        logger.info("cancelRequests with attr ", attribute);
        try {
            int count = 0;
            // Tasks are closed, not cancelled, and the count includes every match even if another
            // thread removed it first.
            Iterator<LFRequestTask<T>> taskIter = registeredTasks.values().iterator();
            while (taskIter.hasNext()) {
                LFRequestTask<T> task = taskIter.next();
                if (task.getAttributes().contains(attribute)) {
                    closeRequest(task.getId());
                    count++;
                }

            }
            logger.info("Finished cancelRequests: ", count, " tasks closed with attr ", attribute);
        } catch (RuntimeException e) {
            logger.error("cancelRequests failed ", e);
        }
    }

    /**
     * Decorator that adds attributes and replaces the future with the handler-chained one; every
     * other call goes to the wrapped task.
     */
    private static class WrappedTask<T> implements LFRequestTask<T> {
        private final LFRequestTask<T> wrapped;
        private final Set<Object> attributes;
        private final CompletableFuture<T> futureResult;

        WrappedTask(LFRequestTask<T> wrapped, CompletableFuture<T> futureResult, Object attribute) {
            this.wrapped = wrapped;
            // Combines the built task's own attributes with the request attribute if it is not
            // null; ImmutableSet drops duplicates, and this set is what cancelRequests matches
            // against.
            ImmutableSet.Builder<Object> attrBuilder = ImmutableSet.builder().addAll(wrapped.getAttributes());
            if (null != attribute) {
                attrBuilder.add(attribute);
            }
            this.attributes = attrBuilder.build();
            this.futureResult = futureResult;
        }

        @Override
        public RequestState generateRequestState() {
            return wrapped.generateRequestState();
        }

        @Override
        public void cancel() {
            wrapped.cancel();
        }

        @Override
        public boolean isCancelled() {
            return wrapped.isCancelled();
        }

        @Override
        public boolean isReady() {
            return wrapped.isReady();
        }

        @Override
        public boolean isEnded() {
            return wrapped.isEnded();
        }

        @Override
        public T execute() {
            return wrapped.execute();
        }

        @Override
        public String getId() {
            return wrapped.getId();
        }

        @Override
        public void close() {
            wrapped.close();
        }

        @Override
        public long getCreatedAtMs() {
            return wrapped.getCreatedAtMs();
        }

        @Override
        public long getExpiredAtMs() {
            return wrapped.getExpiredAtMs();
        }

        @Override
        public CompletableFuture<T> getFutureResult() {
            // Returns the chained future, not the wrapped task's, so waiting on it includes the
            // completion handler.
            return futureResult;
        }

        @Override
        public CompletableFuture<Void> getFutureClosed() {
            return wrapped.getFutureClosed();
        }

        @Override
        public Set<Object> getAttributes() {
            return attributes;
        }

        @Override
        public String toString() {
            return "LFRequestService.WrappedTask(" +
                    "wrapped=" + wrapped +
                    ", attributes=" + getAttributes() +
                    ')';
        }
    }
}
