/*
 * Drives MultiUpdateLogger with mocks: a factory supplies the per-item logger, and an id function
 * gives each item its id.
 */
package com.syratec.logging.objectlogger;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.logging.interfaces.ITransactionChangesCollector;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MultiUpdateLoggerTest {

    /** An object added without an id is skipped; the snapshotted one is still logged. */
    @Test
    @SuppressWarnings("unchecked")
    void newObjectWithoutIdIsSkipped() {
        ObjectUpdateLogger<String> itemLogger = mock(ObjectUpdateLogger.class);
        ObjectUpdateLoggerFactory<String> factory = mock(ObjectUpdateLoggerFactory.class);
        when(factory.createLogger()).thenReturn(itemLogger);
        // The id function returns null for the empty string and the string itself otherwise.
        MultiUpdateLogger<String> logger = new MultiUpdateLogger<>(s -> s.isEmpty() ? null : s, factory);
        ITransactionChangesCollector transaction = mock(ITransactionChangesCollector.class);

        logger.doSnapshot(List.of("a"));
        // The empty string has no id and is skipped; "a", matched to its snapshot, is passed on to
        // the item logger.
        logger.fixChanges(Arrays.asList("", "a"), transaction);

        verify(itemLogger).fixChanges("a", transaction);
    }
}
