/*
 * Checks that a NAS lookup that failed once is tried again: the subclass throws FinderException on
 * its first findAllNases call, returns one NAS with id 5 after that, and hands out a mocked
 * Transaction.
 */
package com.syratec.verint.nas;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;

import java.util.Collection;
import java.util.Collections;

import javax.ejb.FinderException;

import org.junit.jupiter.api.Test;

import com.syratec.datamodel.Transaction;
import com.syratec.inf.interfaces.NASFlags;
import com.syratec.storage.impl.NASValue;

class NasTrackerTest {

    @Test
    void failedNasLookupIsRetried() {
        NASValue nas = new NASValue();
        nas.setId(5L);
        nas.setFlags(1L << NASFlags.NAS_FOR_VERINT);
        NasTracker tracker = new NasTracker(null) {
            private int calls;

            @Override
            protected Collection<NASValue> findAllNases() throws FinderException {
                if (calls++ == 0) {
                    throw new FinderException("database down");
                }
                return Collections.singleton(nas);
            }

            @Override
            protected Transaction beginJoinableTrans() {
                return mock(Transaction.class);
            }
        };

        // The first lookup meets the exception and gives null; the second calls findAllNases again
        // and finds NAS 5, so the failure was not kept as an empty result.
        assertNull(tracker.getNASValue(5L));
        assertNotNull(tracker.getNASValue(5L));
    }
}
