package com.syratec.cc.ui.agent.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The contact records found for a caller's number: the first page, then more pages from the
 * server while it has more.
 */
class CRMLoaderTest {

    private AgentConnection connection;
    private CCAgentSession session;
    /**
     * The loader must pass back the cursor of the page it last got, so the first cursor asks for
     * the second page.
     */
    private final CRMCursor first = mock(CRMCursor.class);
    private final CRMCursor second = mock(CRMCursor.class);
    private final CRMRecordValue a = new CRMRecordValue(1L);
    private final CRMRecordValue b = new CRMRecordValue(2L);

    @BeforeEach
    void setUp() throws Exception {
        connection = mock(AgentConnection.class);
        session = mock(CCAgentSession.class);
        when(connection.getAgentSession()).thenReturn(session);
    }

    /** The next page is asked for from where the first ended and added to the records. */
    @Test
    void moreRecordsAreLoadedFromTheCursor() throws Exception {
        // This stub matches only this number, the first cursor and LIMIT. Any other arguments get
        // Mockito's default null answer, so a wrong request shows up as a missing second record.
        when(session.lookupCustomers("9255550100", first, CRMLoader.LIMIT))
                .thenReturn(new CRMLookupResult(Collections.singletonList(b), second, false));
        CRMLoader loader = new CRMLoader(connection, "9255550100",
                new CRMLookupResult(Collections.singletonList(a), first, true));
        // The initial result is built with true as its last argument, so more records are reported
        // before any load.
        assertTrue(loader.hasMoreMorecords());

        Runnable listener = loadAndWait(loader);

        assertEquals(Arrays.asList(a, b), new ArrayList<CRMRecordValue>(loader.getRecords()));
        // The second page came back with false, so nothing more is reported.
        assertFalse(loader.hasMoreMorecords());
        // A call made once nothing more is reported must not reach the session. The verify below
        // allows exactly one lookup.
        loader.loadMoreRecords();
        verify(session).lookupCustomers(any(), any(), anyInt());
        // Using the listener here keeps it strongly reachable until the end. It was only added
        // through addWeakListener.
        listener.run();
    }

    /** A failed request ends the loading: the records stay, the listener hears, nothing more is asked. */
    @Test
    void failedRequestStopsLoading() throws Exception {
        // The failure is thrown for exactly the request the loader should make.
        when(session.lookupCustomers("9255550100", first, CRMLoader.LIMIT)).thenThrow(new RemoteException("down"));
        CRMLoader loader = new CRMLoader(connection, "9255550100",
                new CRMLookupResult(Collections.singletonList(a), first, true));

        Runnable listener = loadAndWait(loader);

        assertEquals(Collections.singletonList(a), new ArrayList<CRMRecordValue>(loader.getRecords()));
        // After a failure, no more records are reported even though the initial result said there
        // were more.
        assertFalse(loader.hasMoreMorecords());
        loader.loadMoreRecords();
        verify(session).lookupCustomers(any(), any(), anyInt());
        listener.run();
    }

    /**
     * Records found by criteria load more by the same criteria, each under its own key; a result
     * without a number or criteria has nothing more to load.
     */
    @Test
    void criteriaLoaderAsksByCriteriaAndAPlainResultHasNoMore() throws Exception {
        Map<String, String> byName = Collections.singletonMap("last_name", "Smith");
        Map<String, String> byMail = Collections.singletonMap("email", "smith@example.test");
        // Keys 0 and 1 follow the order of the list given to forCriteria. The stub matches only an
        // equal map, so any other keying leaves the second page unloaded.
        Map<Object, Map<String, String>> criteria = new HashMap<Object, Map<String, String>>();
        criteria.put(0, byName);
        criteria.put(1, byMail);
        when(session.lookupCustomersByCriteria(criteria, first, CRMLoader.LIMIT))
                .thenReturn(new CRMLookupResult(Collections.singletonList(b), second, false));
        CRMLoader loader = CRMLoader.forCriteria(connection, Arrays.asList(byName, byMail),
                new CRMLookupResult(Collections.singletonList(a), first, true));

        Runnable listener = loadAndWait(loader);

        assertEquals(Arrays.asList(a, b), new ArrayList<CRMRecordValue>(loader.getRecords()));
        // With no number and no criteria, nothing more is reported, even though the result was
        // built with true.
        assertFalse(new CRMLoader(connection, null, new CRMLookupResult(new ArrayList<CRMRecordValue>(), first, true))
                .hasMoreMorecords());
        // The criteria loader never falls back to the lookup by number.
        verify(session, never()).lookupCustomers(any(), any(), anyInt());
        listener.run();
    }

    /** Loads the next page and waits for the listener; the listener is returned to keep it held. */
    private static Runnable loadAndWait(CRMLoader loader) throws InterruptedException {
        // Loading may end on another thread, so the latch waits for the listener.
        final CountDownLatch notified = new CountDownLatch(1);
        Runnable listener = notified::countDown;
        loader.addWeakListener(listener);
        loader.loadMoreRecords();
        // await returns false after 5 seconds, so a listener that is never called fails the test
        // instead of hanging it.
        assertTrue(notified.await(5, TimeUnit.SECONDS));
        return listener;
    }
}
