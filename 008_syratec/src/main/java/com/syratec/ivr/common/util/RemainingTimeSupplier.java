package com.syratec.ivr.common.util;

import java.util.function.Function;
import java.util.function.LongSupplier;

public interface RemainingTimeSupplier<E extends Throwable> {
    /**
     * Returns the remaining time that is allowed for the current operation in milliseconds.
     *
     * @return the remaining time, always greater than 0
     * @throws E if the time is over
     */
    long checkAndGetRemainingTimeMillis() throws E;

    /**
     * The start time is taken once, when the supplier is created, not on first use.
     */
    static <E extends Throwable> RemainingTimeSupplier<E> createForTimeout(long timeoutMillis
            , Function<Long, E> timeoutExceptionSupplier, LongSupplier currentTimeSupplierMillis) {
        final long startProcessingTimeMillis = currentTimeSupplierMillis.getAsLong();

        return () -> {
            final long processingTimeMillis = currentTimeSupplierMillis.getAsLong() - startProcessingTimeMillis;
            final long remainingTimeMillis = timeoutMillis - processingTimeMillis;

            // Zero counts as timed out, so a returned value is always at least 1.
            if (remainingTimeMillis <= 0) {
                // The exception gets the elapsed time, e.g. a timeout of 1000 checked at 1200 ms
                // passes 1200.
                throw timeoutExceptionSupplier.apply(processingTimeMillis);
            }

            return remainingTimeMillis;
        };
    }

    static <E extends Throwable> RemainingTimeSupplier<E> createForTimeout(long timeoutMillis
            , Function<Long, E> timeoutExceptionSupplier) {
        return createForTimeout(timeoutMillis, timeoutExceptionSupplier, System::currentTimeMillis);
    }
}
