package com.syratec.ivr.common;

import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.helper.CheckedSupplier;
import com.google.common.base.MoreObjects;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang.Validate;

public class CompletableFutureUtil {
    private static final Void NOTHING = null;

    private CompletableFutureUtil() {
    }

    /**
     * Strips one layer of ExecutionException or CompletionException; a wrapper with a null cause
     * is returned as is.
     */
    public static Throwable unwrap(Throwable t) {
        Validate.notNull(t, "error");

        if ((t instanceof ExecutionException) || (t instanceof CompletionException)) {
            return MoreObjects.firstNonNull(t.getCause(), t);
        }
        return t;
    }

    /**
     * Never double-wraps, so repeated wrapping keeps a single CompletionException layer.
     */
    public static CompletionException wrap(Throwable t) {
        Validate.notNull(t, "error");
        return (t instanceof CompletionException) ? (CompletionException)t : new CompletionException(t);
    }

    public static <T> CompletableFuture<T> successful(T o) {
        return CompletableFuture.completedFuture(o);
    }

    public static <T> CompletableFuture<T> failedFuture(Throwable e) {
        CompletableFuture<T> f = new CompletableFuture<>();
        f.completeExceptionally(e);
        return f;
    }
    
    /**
     * On failure, switches to the stage from fallback; on success, composes back onto the original
     * future so its value passes through unchanged.
     */
    public static <T> CompletableFuture<T> recoverWith(CompletableFuture<T> future, Function<Throwable, ? extends CompletionStage<T>> fallback) {
        return future
                .handle((response, error) -> error)
                .thenCompose(error -> error != null
                        ? fallback.apply(error)
                        : future);
    }

    /**
     * This method captures runtime exceptions thrown by the consumer.
     * @return promise that completes when input promise complete and consumer executed
     */
    public static <T> CompletableFuture<T> whenCompleteSafe(CompletionStage<T> input, BiConsumer<T, Throwable> consumer) {
        // The returned future completes only after the consumer ran; an exception from the
        // consumer replaces any original error.
        CompletableFuture<T> outcome = new CompletableFuture<>();
        input.handle((result, throwable) -> {
            Throwable lastError = throwable;
            try {
                consumer.accept(result, throwable);
            } catch (RuntimeException t){
                lastError = t;
            }finally {
                completeSomehow(outcome, result, lastError);
            }
            return NOTHING;
        });

        return outcome;
    }

    /**
     * Run the loop recursively in a non-blocking and stack-safe manner.
     * Waits for 2 asynchronous operations: first we wait for futureSupplier to finish and then for returned future.
     * Returns failure when any of 2 futures complete with error
     * Usage example:
     * <pre>
     * {@code
     * CompletableFuture<Integer> recursiveTailCall(List<T> input, Integer tailResult) {
     *      if(input.isEmpty()) {
     *          return CompletableFuture.completedFuture(tailResult);
     *      } else {
     *          return CompletableFutureUtil.recursiveTailCall(() -> recursiveTailCall(input.tail(), calculate(tailResult, input.head())), ctx.getExecutor());
     *      }
     * }
     * }
     * </pre>
     */
    public static <T> CompletableFuture<T> recursiveTailCall(Supplier<CompletionStage<T>> futureSupplier, Executor executor) {
        // Supplying the next stage on the executor breaks the call chain, so deep recursion does
        // not grow the stack; identity flattens the nested stage.
        return CompletableFuture
                .supplyAsync(futureSupplier, executor)
                .thenCompose(java.util.function.Function.identity());
    }

    public static <T> T orElseGet(CompletionStage<T> stage, Supplier<T> other) {
        CompletableFuture<T> future = stage.toCompletableFuture();
        // Returns the value only when the stage already finished; a failed finished stage makes
        // join throw CompletionException.
        return future.isDone() ? future.join() : other.get(); //join blocks if future is not done yet. So checking for done first
    }

    public static <T> CompletableFuture<T> withinTimeout(CompletableFuture<T> future, long duration, TimeUnit timeUnit, TaskScheduler scheduler) {
        // The timeout future is built first so the race can start at once.
        CompletableFuture<T> timeoutFuture = failAfter(duration, timeUnit, scheduler);
        // Whichever completes first wins; cancelling the timeout afterwards lets failAfter cancel
        // its scheduled task.
        return future.applyToEither(timeoutFuture, java.util.function.Function.identity()).whenComplete((t, throwable) -> {
            if (!timeoutFuture.isDone()) timeoutFuture.cancel(true);
        });
    }

    /**
     * Fails with TimeoutException after the duration; for example 2 seconds gives "Timeout after
     * 2000ms".
     */
    public static <T> CompletableFuture<T> failAfter(long duration, TimeUnit timeUnit, TaskScheduler scheduler) {
        CompletableFuture<T> timedOutFuture = new CompletableFuture<>();
        TaskScheduler.ScheduledFuture scheduledFuture = scheduler.schedule(
                () -> timedOutFuture.completeExceptionally(new TimeoutException("Timeout after " + timeUnit.toMillis(duration) + "ms")), duration, timeUnit);
        timedOutFuture.whenComplete((t, throwable) -> {
                    // Only a cancellation releases the scheduled task; a fired timeout needs no
                    // cleanup.
                    if (throwable != null && throwable instanceof CancellationException) {
                        scheduledFuture.cancel();
                    }
                }
        );
        return timedOutFuture;
    }

    /**
     * Callbacks on the returned future run on the executor, not on the thread that completed the
     * source.
     */
    public static <T> CompletableFuture<T> completeAsync(CompletionStage<T> future, Executor executor) {
        CompletableFuture<T> target = new CompletableFuture<>();
        future.whenCompleteAsync((res, t) -> completeSomehow(target, res, t), executor);
        return target;
    }

    public static <T> CompletableFuture<T> completeAsyncIfNotDone(CompletableFuture<T> future, Executor executor) {
        // A completed future is rewrapped without an executor hop; join's exception becomes a
        // failed future.
        if (future.isDone()) { //simply wrap the error
            return CompletableFutureUtil.errorsToFuture(() -> {
                T result = future.join();
                return CompletableFuture.completedFuture(result);
            });
        }
        return completeAsync(future, executor);
    }

    /**
     * This helper is used to binding the functions that throw exceptions to CompletableFuture without explicit try/catch.
     * Usage:
     * <pre>
     * {@code
     * recursiveTailCall(() -> errorsToFuture(() -> checkedNext(input.tail()).thenApply(res -> calculate(input.head(), res))), ctx.getExecutor());
     * }
     * </pre>
     */
    public static <T> CompletableFuture<T> errorsToFuture(CheckedSupplier<? extends CompletableFuture<T>, Throwable> futureSupplier) {
        // Any throwable, checked or not, turns into a failed future; a null result becomes a
        // future of null.
        CompletableFuture<T> resultFuture;
        try {
            resultFuture = futureSupplier.get();
        } catch (Throwable e) {
            resultFuture = failedFuture(e);
        }
        return resultFuture != null ? resultFuture : nullFuture();
    }

    private static <T> void completeSomehow(CompletableFuture<T> outcome, T result, Throwable throwable) {
        if(throwable == null) {
            outcome.complete(result);
        } else {
            outcome.completeExceptionally(throwable);
        }
    }

    public static <T> CompletableFuture<T> nullFuture() {
        return CompletableFuture.completedFuture(null);
    }

    public static Void nothing() {
        return NOTHING;
    }

    /**
     * This is kind of traditional solution to describe the computations short-circuit behavior.
     * It helps to return from the method early, on certain condition.<br>
     * If short-circuit is desired - it allows to return outcome.<br>
     * If the execution must go forward - continueProcessing returns an already completed future.
     */
    public static class ShortCircuitCF<T> {
        /**
         * notCompleted is never completed here, so chaining on it stops further steps while result
         * holds the value.
         */
        private final CompletableFuture<T> result = new CompletableFuture<>();
        private final CompletableFuture<T> notCompleted = new CompletableFuture<>();

        public CompletableFuture<T> stopProcessingWithResult(T result) {
            this.result.complete(result);
            return notCompleted;
        }

        public CompletableFuture<T> continueProcessing(T result) {
            return CompletableFuture.completedFuture(result);
        }

        public CompletableFuture<T> getResult() {
            return result;
        }
    }
}
