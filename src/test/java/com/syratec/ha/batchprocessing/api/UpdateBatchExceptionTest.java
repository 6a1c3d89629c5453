/*
 * Checks that UpdateBatchException.handle passes a wrapped MigrationBatchNotFoundException to the
 * handler's handleBatchNotFound override.
 */
package com.syratec.ha.batchprocessing.api;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class UpdateBatchExceptionTest {

    /** A batch-not-found failure reaches the update handler's own batch-not-found callback. */
    @Test
    void batchNotFoundReachesHandlerOverride() {
        // assertSame below requires the handler to receive this exact instance, not a new
        // exception built from it.
        MigrationBatchNotFoundException notFound = new MigrationBatchNotFoundException(7);
        AtomicReference<MigrationBatchNotFoundException> seen = new AtomicReference<>();
        // The anonymous handler overrides only the not-found callback.
        new UpdateBatchException(notFound).handle(new UpdateBatchExceptionHandler() {
            @Override
            public void handleBatchNotFound(MigrationBatchNotFoundException e) {
                seen.set(e);
            }
        });
        assertSame(notFound, seen.get());
    }
}
