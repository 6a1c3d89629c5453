/*
 * Runs JSFunction scripts on a caller-supplied executor under a time limit and parses the script
 * result into a list of Value. The work is done either by blocking the caller (executeFunction) or
 * by reporting to a ResultHandler (executeFunctionAsync). Both paths first ask the shared
 * LifeCycleTaskManager whether the function is marked bad, and refuse it with an
 * ExecutionException if so. A run that times out is marked bad and handed to a JSStopTask loop
 * that keeps calling stopTaskIfUncompleted on it; when that task finishes, the manager clears the
 * mark. In the async path, one-shot permissions let at most one outcome reach the caller.
 */
package com.syratec.ivr.variables.functions;

import com.syratec.ivr.variables.Value;
import com.syratec.util.Logger;
import com.google.common.annotations.VisibleForTesting;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.ClassFilter;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang.Validate;

/**
 * Single-element enum, so the whole program shares one task manager and one script engine through
 * INSTANCE.
 */
public enum JSFunctionExecutor {

    INSTANCE;
    
    public static final Logger LOG = new Logger(JSFunctionExecutor.class);
    public static final Logger STOP_LOGGER = new Logger(JSStopTask.class);

    /**
     * The blocking path always uses this limit, and the async builder falls back to it, as 1000
     * ms, when no timeout was given.
     */
    public static final int EXECUTION_TIMEOUT = 1; //seconds

    /**
     * Shared by every call on INSTANCE, so a function marked bad by one caller is refused for all
     * callers until its timed-out task finishes.
     */
    private final transient LifeCycleTaskManager taskManager = new LifeCycleTaskManager();

    /**
     * The class filter answers false for every class name, so scripts in this engine are not given
     * access to Java classes by name.
     */
    private static final ScriptEngine ENGINE = (new NashornScriptEngineFactory()).getScriptEngine(new ExcludeAllClassFilter());

    public ScriptEngine getEngine() {
        return ENGINE;
    }

    /**
     * Blocks until the task's future completes. The callback handed to JSTask schedules a cancel
     * of that future EXECUTION_TIMEOUT seconds later. A cancel surfaces here as
     * CancellationException, which marks the script bad and is rethrown as TimeoutException. A bad
     * script, or a result that fails to parse, becomes an ExecutionException.
     */
    public List<Value> executeFunction(ExecutorService executor, TaskScheduler scheduler,
                                       JSFunction function,
                                       List<Value> argValues) throws InterruptedException, TimeoutException, ExecutionException {

        final AtomicReference<Future<Object>> future = new AtomicReference<>(null);
        // Guards future so that the scheduled cancel waits for the submit block to release it
        // before reading the future.
        final Object lock = new Object();
        final JSTask jsTask;

        try {
            taskManager.checkScript(function);
            jsTask = new JSTask(function, argValues, taskManager, () -> scheduler.schedule(() -> {
                synchronized (lock) {
                    // The task can only arm this cancel after it was submitted, and the lock makes
                    // the cancel wait until future has been stored, so the reference is set here.
                    future.get().cancel(true);
                }
            }, EXECUTION_TIMEOUT, TimeUnit.SECONDS));
        } catch (BadScriptExecutionException e) {
            throw new ExecutionException(e);
        }

        Object jsResult;

        try {
            synchronized (lock) {
                future.getAndSet(executor.submit(jsTask));
            }
            // No timeout of its own here; the scheduled cancel is what ends an overlong run.
            jsResult = future.get().get();
        } catch (CancellationException e) {
            // Passes the cancelled future to the stop loop, unless the task already reported
            // finishing.
            taskManager.markScriptAsBad(jsTask, future.get(), executor);
            throw new TimeoutException();
        }

        try {
            return ResultParser.parseResult(function, jsResult);
        } catch (InvalidReturnValueTypeException e) {
            LOG.debug("Error while parsing JSFunction result occurred", e);
            throw new ExecutionException(e);
        }
    }

    /**
     * Lombok value class for executeFunctionAsync; every field except executionTimeoutMillis is
     * required non-null.
     */
    @lombok.Value
    @lombok.Builder(builderClassName = "Builder")
    public static final class ExecParams {
        @NonNull
        private final JSFunction function;
        @NonNull
        private final List<Value> argValues;
        private final long executionTimeoutMillis;
        @NonNull
        private final ExecutorService executor;
        @NonNull
        private final TaskScheduler scheduler;
        @NonNull
        private final ResultHandler resultHandler;

        public static class Builder {
            /**
             * Rejects zero or negative values, then truncates to milliseconds; for example, 500
             * microseconds converts to 0 and is then replaced by the default in build().
             */
            public Builder executionTimeout(long timeout, @NonNull TimeUnit timeUnit) {
                Validate.isTrue(timeout > 0L, "timeout > 0L");
                this.executionTimeoutMillis = TimeUnit.MILLISECONDS.convert(timeout, timeUnit);
                return this;
            }

            public ExecParams build() {
                // Zero means no usable timeout was set, so the 1-second default becomes 1000 ms.
                if (executionTimeoutMillis == 0) {
                    executionTimeoutMillis =  TimeUnit.MILLISECONDS.convert(EXECUTION_TIMEOUT, TimeUnit.SECONDS);
                }
                return new ExecParams(function, argValues, executionTimeoutMillis, executor, scheduler, resultHandler);
            }
        }
    }

    /**
     * Called with exactly one of result or error non-null, which OneTimeResultHandler checks.
     */
    public interface ResultHandler {
        void handle(List<Value> result, Exception error);
    }

    @FunctionalInterface
    public interface Callback {
        void callback();
    }

    /**
     * Returns once the task is submitted, and the outcome goes to the handler; only the bad-script
     * check throws here. The timeout is scheduled when the task invokes the callback, not at
     * submit time. Whichever of JsTaskCompleter and TimeoutTaskCompleter first takes
     * permissionToCompleteTask reports the outcome.
     */
    public void executeFunctionAsync(@NonNull ExecParams params) throws ExecutionException {
        final JSFunction function = params.getFunction();
        final List<Value> argValues = params.getArgValues();
        final ResultHandler resultHandler = params.getResultHandler();
        final TaskScheduler scheduler = params.getScheduler();
        final ExecutorService executor = params.getExecutor();

        try {
            taskManager.checkScript(function);
        } catch (BadScriptExecutionException e) {
            throw new ExecutionException(e);
        }

        // Filled by the callback so that JsTaskCompleter can cancel the pending timeout; it stays
        // null if the callback has not run.
        final AtomicReference<TaskScheduler.ScheduledFuture> timeoutTaskFuture = new AtomicReference<>();
        // Shared by both completers; the first one to take it owns the report.
        final OneTimePermission permissionToCompleteTask = new OneTimePermission();

        // A second guard: the extra reports sent after a failed taskManager.onFinish or a failed
        // markScriptAsBad still reach resultHandler at most once.
        final ResultHandler oneTimeResultHandler = OneTimeResultHandler.wrap(resultHandler);
        final JsTaskCompleter jsTaskCompleter =
                new JsTaskCompleter(oneTimeResultHandler, function, permissionToCompleteTask, timeoutTaskFuture);

        final AtomicReference<Future<Object>> future = new AtomicReference<>(null);
        final AtomicReference<JSTask> jsTask = new AtomicReference<>(null);

        final Object lockObj = new Object();
        final Callback callback = new Callback() {
            @Override
            public void callback() {
                //waits until the submitting block below has set jsTask and future
                synchronized (lockObj) {
                    final long executionTimeoutMillis = params.getExecutionTimeoutMillis();
                    final Runnable timeoutTaskCompleter = new TimeoutTaskCompleter(
                            oneTimeResultHandler, jsTask, permissionToCompleteTask, executionTimeoutMillis, future, executor);
                    final TaskScheduler.ScheduledFuture timeoutFuture =
                            scheduler.schedule(timeoutTaskCompleter, executionTimeoutMillis, TimeUnit.MILLISECONDS);
                    timeoutTaskFuture.set(timeoutFuture);
                }
            }
        };

        // The task is built before submit because it needs the callback, and jsTask must hold it
        // before any timeout can mark it bad.
        synchronized (lockObj) {
            jsTask.getAndSet(new JSTask(function, argValues, jsTaskCompleter, callback));
            future.getAndSet(executor.submit(jsTask.get()));
        }
    }


    @RequiredArgsConstructor(staticName = "wrap")
    private static class OneTimeResultHandler implements ResultHandler {
        /**
         * Per-wrapper flag: the first valid handle call is forwarded and later ones are dropped.
         */
        private final OneTimePermission permissionToHandle = new OneTimePermission();

        @NonNull
        private final ResultHandler delegate;

        @Override
        public void handle(List<Value> result, Exception error) {
            // Throws IllegalArgumentException when both arguments are null or both are non-null,
            // before the permission is taken, so a malformed call does not use up the single
            // delivery.
            Validate.isTrue((result == null)? (error != null) : (error == null),
                    "Only result OR error MUST be non-null");
            final boolean permissionGranted = permissionToHandle.grantPermission();
            if (permissionGranted) {
                delegate.handle(result, error);
            }
        }
    }

    /**
     * Listener for each async JSTask. It always updates the manager and cancels the timeout, but
     * it reports to the caller only if it wins permissionToCompleteTask.
     */
    private class JsTaskCompleter implements OnFinishTaskListener {

        private final OneTimePermission permissionToCompleteTask;
        private final ResultHandler resultHandler;
        private final AtomicReference<TaskScheduler.ScheduledFuture> timeoutTaskFuture;
        private final JSFunction function;

        private JsTaskCompleter(ResultHandler resultHandler, JSFunction function,
                                OneTimePermission permissionToCompleteTask,
                                AtomicReference<TaskScheduler.ScheduledFuture> timeoutTaskFuture) {
            this.permissionToCompleteTask = permissionToCompleteTask;
            this.resultHandler = resultHandler;
            this.timeoutTaskFuture = timeoutTaskFuture;
            this.function = function;
        }

        @Override
        public void onFinish(JSTask task, Object jsResult, Exception error) {

            // Taken first, so a timeout firing at the same moment cannot also claim the report.
            final boolean canCompleteJsTask = permissionToCompleteTask.grantPermission();
            try {
                // Runs even when the timeout won, so the bad-script mark and the stop-loop entry
                // for this task are cleared.
                taskManager.onFinish(task, jsResult, error);
            } catch (RuntimeException e) {
                LOG.debug("Error onFinish", e);
                if (canCompleteJsTask) {
                    resultHandler.handle(null, new ExecutionException(e));
                }
            } finally {
                // Null when the callback never scheduled a timeout.
                final TaskScheduler.ScheduledFuture timeoutTask = timeoutTaskFuture.get();
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                }
            }

            if (canCompleteJsTask) {
                try {
                    if (error != null) {
                        resultHandler.handle(null, new ExecutionException(error));
                    } else {
                        // Parse failures, including InvalidReturnValueTypeException, are caught
                        // below and reported as ExecutionException.
                        List<Value> values = ResultParser.parseResult(function, jsResult);
                        resultHandler.handle(values, null);
                    }
                } catch (Exception e) {
                    LOG.debug("Error while parsing JSFunction result occurred", e);
                    resultHandler.handle(null, new ExecutionException(e));
                }
            }
        }
    }

    /**
     * Scheduled by the callback to run after executionTimeoutMillis; it acts only if the task has
     * not already claimed permissionToCompleteTask.
     */
    private class TimeoutTaskCompleter implements Runnable {
        private final OneTimePermission permissionToCompleteTask;
        private final AtomicReference<JSTask> jsTask;
        private final long executionTimeoutMillis;
        private final AtomicReference<Future<Object>> future;
        private final ExecutorService executor;
        private final ResultHandler oneTimeResultHandler;

        private TimeoutTaskCompleter(ResultHandler oneTimeResultHandler,
                                     AtomicReference<JSTask> jsTask,
                                     OneTimePermission permissionToCompleteTask,
                                     long executionTimeoutMillis, AtomicReference<Future<Object>> future,
                                     ExecutorService executor) {
            this.permissionToCompleteTask = permissionToCompleteTask;
            this.jsTask = jsTask;
            this.executionTimeoutMillis = executionTimeoutMillis;
            this.future = future;
            this.executor = executor;
            this.oneTimeResultHandler = oneTimeResultHandler;
        }

        @Override
        public void run() {
            final boolean canCompleteTimeoutTask = permissionToCompleteTask.grantPermission();
            if (canCompleteTimeoutTask) {
                //if jsTask.onFinish() in TaskCompleter is not executed yet,
                //the marking script as bad PREVENTS running same script on next time
                try {
                    // Reads the references when it runs; the submit block set them before the
                    // callback could schedule this.
                    taskManager.markScriptAsBad(jsTask.get(), future.get(), executor);
                } catch (RuntimeException e) {
                    // After this return, the finally block still sends a TimeoutException, but the
                    // one-time handler drops it, so the caller sees this RuntimeException.
                    oneTimeResultHandler.handle(null, e);
                    return;
                } finally {
                    // On the normal path this is the only report, for example "Timeout after 1000
                    // millis".
                    oneTimeResultHandler
                            .handle(null, new TimeoutException("Timeout after " + executionTimeoutMillis + " millis"));
                }
            }
        }
    }

    /**
     * compareAndSet from false to true succeeds for exactly one caller, however many threads race.
     */
    private static class OneTimePermission {
        private final AtomicBoolean isResultHandled = new AtomicBoolean(false);
        private boolean grantPermission() {
            return isResultHandled.compareAndSet(false, true);
        }
    }

    /**
     * Delayed-execution hook used by both paths to arm timeouts; cancel is used only to drop a
     * pending async timeout.
     */
    public interface TaskScheduler {
        interface ScheduledFuture {
            void cancel();
        }

        ScheduledFuture schedule(Runnable task, long delay, TimeUnit unit);
    }

    /**
     * Thrown by checkScript while the function still has an unfinished timed-out task; both entry
     * points wrap it in ExecutionException.
     */
    public static class BadScriptExecutionException extends Exception { }

    public static class InvalidReturnValueTypeException extends Exception {
        InvalidReturnValueTypeException() { }

        InvalidReturnValueTypeException(Throwable thr) {
            super(thr);
        }
    }

    public static class InvalidArgumentTypeException extends RuntimeException {
        InvalidArgumentTypeException() { }

        InvalidArgumentTypeException(String message) {
            super(message);
        }

        InvalidArgumentTypeException(Throwable thr) {
            super(thr);
        }
    }

    private static class ExcludeAllClassFilter implements ClassFilter {
        @Override
        public boolean exposeToScripts(String s) {
            return false;
        }
    }

    /**
     * Loop, submitted to a caller's executor, that about once a second calls stopTaskIfUncompleted
     * for each task in the map; it exits after finish() clears shouldRun.
     */
    public static class JSStopTask implements Runnable {

        /**
         * This is the manager's own map, so removals made in onFinish are seen on the next pass.
         */
        private final ConcurrentHashMap<JSTask, Future> timedOutTasks;
        /**
         * volatile, so the loop sees a finish() called from another thread.
         */
        private volatile boolean shouldRun = true;

        JSStopTask( ConcurrentHashMap<JSTask, Future> timedOutTasks ) {
            this.timedOutTasks = timedOutTasks;
        }

        @Override
        public void run() {
            STOP_LOGGER.debug("Stop task started");
            while (shouldRun) {
                STOP_LOGGER.debug("Count of timed out tasks: " + timedOutTasks.size());

                for (JSTask task : timedOutTasks.keySet()) {
                    Future futureForTask = timedOutTasks.get(task);
                    task.stopTaskIfUncompleted( futureForTask );
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    STOP_LOGGER.debug("Stop task interrupted", e);
                    // An interrupt ends the loop by throwing out of run.
                    throw new RuntimeException(e);
                }
            }
            STOP_LOGGER.debug("Stop task finished");
        }

        private void finish() {
            shouldRun = false;
        }

    }

    /**
     * onFinish logs an error when a task reports finishing while still NOT_STARTED.
     */
    enum TaskStatus {
        NOT_STARTED,
        IN_PROGRESS,
        COMPLETED,
        STOPPED
    }

    public static interface OnFinishTaskListener {
        public void onFinish(JSTask task, Object result, Exception error);
    }

    /**
     * Tracks functions whose timed-out tasks are still running. badScripts and finishedTasks are
     * changed under badScriptLock, while the timed-out map and stopTask are changed under lock.
     */
    public static class LifeCycleTaskManager implements OnFinishTaskListener {

        /**
         * Maps a function to its unfinished timed-out tasks; a key is kept only while its set is
         * non-empty, which is what checkScript tests.
         */
        private final ConcurrentHashMap<JSFunction, Set<JSTask>> badScripts = new ConcurrentHashMap<>();
        private final ConcurrentHashMap<JSTask, Future> timedOutTasks = new ConcurrentHashMap<>();

        private final ReentrantReadWriteLock badScriptLock = new ReentrantReadWriteLock();
        /**
         * Finished tasks are recorded so a late timeout does not mark them bad; weak keys let them
         * be garbage-collected.
         */
        private final Set<JSTask> finishedTasks = Collections.newSetFromMap(new WeakHashMap<JSTask, Boolean>());

        private volatile JSStopTask stopTask;
        private final Object lock = new Object();

        /**
         * Called from markScriptAsBad with the write lock held.
         */
        public void addTimedOutTask( JSTask task, Future future, ExecutorService executor ) {

            synchronized (lock) {
                timedOutTasks.put(task, future);

                // A loop starts only on the change from zero to one entry. For example, the first
                // timeout gives size 1 and submits a loop, and a second gives size 2 and joins it.
                // After the map empties, the next timeout starts a fresh loop and replaces
                // stopTask.
                if (timedOutTasks.size() == 1) {

                    LOG.debug("Stop task is submitted");
                    stopTask = new JSStopTask(timedOutTasks);
                    executor.submit(stopTask);
                }
            }
        }

        /**
         * Listener for the blocking path directly and for the async path through JsTaskCompleter;
         * it undoes what markScriptAsBad recorded for this task.
         */
        @Override
        public void onFinish( JSTask task, Object jsResult, Exception error ) {
            LOG.debug("onComplete  :  thread = " + task.getThreadName());

            // Recorded first, so a markScriptAsBad that takes the write lock after this point
            // returns early.
            badScriptLock.writeLock().lock();
            try {
                finishedTasks.add(task);
            } finally {
                badScriptLock.writeLock().unlock();
            }

            synchronized (lock) {
                timedOutTasks.remove(task);
                // Emptying the map ends the current loop after its present sleep.
                if (timedOutTasks.isEmpty() && stopTask != null) {
                    stopTask.finish();
                }
            }

            JSFunction function = task.getFunction();

            badScriptLock.writeLock().lock();
             try {
                 Set<JSTask> set = badScripts.get(function);
                 if (set != null) {
                     set.remove(task);
                     if (set.isEmpty()) {
                         // Removing the key lets checkScript accept the function again.
                         badScripts.remove(task.getFunction());
                     }
                 }
             } finally {
                 badScriptLock.writeLock().unlock();
             }

            if (task.getTaskStatus() == JSFunctionExecutor.TaskStatus.NOT_STARTED) {
                LOG.error("onComplete BEFORE START, thread  = " + task.getThreadName());
            }
        }

        /**
         * Returns without marking when the task is already in finishedTasks, which covers a
         * timeout that races a completion.
         */
        public void markScriptAsBad( JSTask task, Future future, ExecutorService executor ) {
            badScriptLock.writeLock().lock();
            try {
                JSFunction function = task.getFunction();
                if (finishedTasks.contains(task)) {
                    return;
                }
                Set<JSTask> set = badScripts.get(function);
                if (set == null) {
                    // These sets are plain HashSets; every add and remove on them happens under
                    // the write lock.
                    set = new HashSet<>();
                }
                set.add(task);
                badScripts.put(function, set);

                // This is called while the write lock is held. The timed-out map has its own lock.
                addTimedOutTask( task, future, executor );
            } finally {
                badScriptLock.writeLock().unlock();
            }
        }

        /**
         * The read lock lets concurrent checks proceed but makes them wait while a mark or clear
         * holds the write lock.
         */
        @VisibleForTesting
        void checkScript( JSFunction function ) throws BadScriptExecutionException {
            badScriptLock.readLock().lock();
            try {
                if (badScripts.containsKey(function)) {
                    throw new BadScriptExecutionException();
                }
            } finally {
                badScriptLock.readLock().unlock();
            }
        }
    }

}
