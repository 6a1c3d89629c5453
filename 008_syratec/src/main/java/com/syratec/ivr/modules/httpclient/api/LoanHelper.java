/*
 * Loan-pattern helpers that lend a resource to a function and, except for
 * loanSingletonResourceAsync, close it afterwards. The async variants close once the function's
 * future settles, or at once if the function throws. loanResourceSync closes before returning.
 * Exceptions from the lent function come back as a failed future rather than being thrown. apply()
 * swaps a null future for CompletableFutureUtil.nullFuture(). close() logs a close failure when
 * the work already failed and propagates it otherwise.
 */
package com.syratec.ivr.modules.httpclient.api;

import com.syratec.helper.CheckedConsumer;
import com.syratec.helper.CheckedFunction;
import com.syratec.helper.CheckedSupplier;
import com.syratec.ivr.common.CompletableFutureUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoanHelper {

    private static final Logger log = LoggerFactory.getLogger(LoanHelper.class);

    private LoanHelper() {
    }

    public static <T extends Closeable, R> CompletableFuture<R> loanFutureResourceAsync(CompletableFuture<T> resourceFuture,
                                                                                        CheckedFunction<? super T, CompletableFuture<R>, Exception> consumerFunc) {

        // Runs only if resourceFuture completes normally; if it fails, no resource exists and the
        // failure passes through without any close.
        return resourceFuture.thenCompose(resource -> {
            CompletableFuture<R> resultFuture;
            try {
                resultFuture = apply(consumerFunc, resource);
            } catch (Throwable e) {
                resultFuture = CompletableFutureUtil.failedFuture(e);
            }

            // With a failure present, a close IOException is only logged. On success it is
            // rethrown, and the returned future completes exceptionally with it.
            return resultFuture
                    .whenComplete((ignored, throwable) -> close(resource, throwable != null));
        });

    }

    /**
     * Call loan resource asynchronously when {@link CompletableFuture} resource is provided by {@link CheckedSupplier}
     *
     */
    public static <T extends Closeable, R> CompletableFuture<R> loanFutureResourceAsync(CheckedSupplier<? extends CompletableFuture<T>, Throwable> resourceFutureSupplier,
                                                                                        CheckedFunction<? super T, CompletableFuture<R>, Exception> consumerFunc) {

        // The supplier is turned into a future by CompletableFutureUtil.errorsToFuture and handed
        // to the overload above, so closing follows the same rules.
        return loanFutureResourceAsync(CompletableFutureUtil.errorsToFuture(resourceFutureSupplier), consumerFunc);
    }

    public static <T extends Closeable> CompletableFuture<Void> loanResourceSync(CheckedSupplier<? extends T, Exception> resourceSupplier,
                                                                                  CheckedConsumer<? super T, Exception> consumer) {

        T resource = null;
        try {
            // The consumer runs synchronously, and the resource is closed before this method
            // returns.
            resource = resourceSupplier.get();
            consumer.accept(resource);
            close(resource, false);
        } catch (Throwable e) {
            // If the supplier threw, resource is still null and close does nothing. A close
            // IOException from the success path also lands here, so close runs again in error mode
            // and that IOException becomes the failure.
            close(resource, true);
            return CompletableFutureUtil.failedFuture(e);
        }

        return CompletableFutureUtil.nullFuture();
    }

    /**
     * Calls the consumer with the resource from resourceSupplier.get() and returns a completableFuture
     * which completes after the resource is closed. Exceptions of resourceSupplier.get() and of the consumer
     * complete the returned future exceptionally.
     */
    public static <T extends Closeable, R> CompletableFuture<R> loanResourceAsync(CheckedSupplier<? extends T, Exception> resourceSupplier,
                                                                                   CheckedFunction<? super T, CompletableFuture<R>, Exception> consumerFunc) {

        T resource = null;
        // Set once the function has returned a future. From then on the whenComplete callback owns
        // closing, and the catch block must not close again.
        boolean resourceConsumedAsync = false;
        try {
            resource = resourceSupplier.get();

            CompletableFuture<R> resultFuture = apply(consumerFunc, resource);
            resourceConsumedAsync = true;

            // Resource is reassigned above, and lambdas may only capture effectively final
            // variables, hence the copy.
            T finalResource = resource;
            return resultFuture
                    .whenComplete((r, throwable) -> close(finalResource, throwable != null));

        } catch (Throwable e) {
            if (!resourceConsumedAsync) {
                // Reached only when the supplier or the function threw; error mode logs a close
                // failure instead of letting it replace e.
                close(resource, true);
            }
            return CompletableFutureUtil.failedFuture(e);
        }
    }


    /**
     * Call loan resource asynchronously when resource already exists; the resource is not closed.
     */
    public static <T, R> CompletableFuture<R> loanSingletonResourceAsync(T resource, CheckedFunction<? super T, CompletableFuture<R>, Exception> consumerFunc) {
        // The caller keeps ownership, so nothing closes the resource here; exceptions are only
        // turned into a failed future.
        try {
            return apply(consumerFunc, resource);
        } catch (Throwable e) {
            return CompletableFutureUtil.failedFuture(e);
        }
    }

    private static <T, R> CompletableFuture<R> apply(CheckedFunction<? super T, CompletableFuture<R>, Exception> consumerFunc, T resource) throws Exception {
        CompletableFuture<R> resultFuture = consumerFunc.apply(resource);
        // Callers chain whenComplete on the result, which would throw NullPointerException if the
        // function returned null.
        return resultFuture != null ? resultFuture : CompletableFutureUtil.nullFuture();
    }

    /**
     * SneakyThrows lets the IOException escape even though the method declares no checked
     * exception.
     */
    @SneakyThrows
    private static <T extends Closeable> void close(T resource, boolean isCloseOnError) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (IOException e) {
            // On the error path the close failure is logged at debug so the original exception
            // stays the reported one; on the success path it propagates.
            if (isCloseOnError) {
                log.debug("Failed to close resource=" + resource, e);
            } else {
                throw e;
            }
        }
    }

}
