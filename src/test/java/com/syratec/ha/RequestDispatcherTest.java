/*
 * Tests how RequestDispatcher sends HA requests on a real cached thread pool. newDispatcher wraps
 * a mocked context whose registry answers true for every component, so queued requests are
 * dispatched without registration getting in the way. One test reads the private pending-send map
 * by reflection to confirm that a successful send is removed from it. The other checks that a
 * second request to the same component waits until a response carrying the first invocation id
 * arrives. Each test stops the dispatcher and shuts the pool down in finally.
 */
package com.syratec.ha;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.saforum.ais.AisStatus;

class RequestDispatcherTest {

    private static RequestDispatcher newDispatcher(ExecutorService executor) {
        HaContext context = mock(HaContext.class);
        when(context.getExecutor()).thenReturn(executor);
        when(context.getThreadFactory()).thenReturn(Executors.defaultThreadFactory());
        HaComponentRegistry registry = mock(HaComponentRegistry.class);
        // Any component passed to isRegistered counts as registered.
        when(registry.isRegistered(any())).thenReturn(true);
        when(context.getComponentRegistry()).thenReturn(registry);
        return new RequestDispatcher(context);
    }

    /** A request that was sent successfully does not stay in the dispatcher's send bookkeeping. */
    @Test
    void successfulSendIsForgotten() throws Exception {
        ExecutorService executor = Executors.newCachedThreadPool();
        RequestDispatcher dispatcher = newDispatcher(executor);
        HaRequest request = mock(HaRequest.class);
        when(request.getInvocationId()).thenReturn(1L);
        when(request.getTargetComponent()).thenReturn(mock(HaServiceHandle.class));
        when(request.call()).thenReturn(AisStatus.OK);
        try {
            dispatcher.queueRequest(request);
            // Waits up to two seconds for a dispatcher thread to call the request.
            verify(request, timeout(2000)).call();

            // The private field is looked up by name, so renaming it breaks this test.
            Field f = RequestDispatcher.class.getDeclaredField("m_pendingSendCompletion");
            f.setAccessible(true);
            Map<?, ?> pending = (Map<?, ?>) f.get(dispatcher);
            // Polls for up to two seconds, because the entry can be removed on the dispatcher's
            // thread after call() has returned.
            long end = System.currentTimeMillis() + 2000;
            while (!pending.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(pending.isEmpty());
        } finally {
            dispatcher.stop();
            executor.shutdown();
        }
    }

    /** A second request to the same component is sent only after the first one has its reply. */
    @Test
    void secondRequestToComponentWaitsForReplyOfFirst() throws Exception {
        ExecutorService executor = Executors.newCachedThreadPool();
        RequestDispatcher dispatcher = newDispatcher(executor);
        HaServiceHandle component = mock(HaServiceHandle.class);
        HaRequest first = mock(HaRequest.class);
        when(first.getInvocationId()).thenReturn(1L);
        when(first.getTargetComponent()).thenReturn(component);
        when(first.call()).thenReturn(AisStatus.OK);
        HaRequest second = mock(HaRequest.class);
        when(second.getInvocationId()).thenReturn(2L);
        when(second.getTargetComponent()).thenReturn(component);
        when(second.call()).thenReturn(AisStatus.OK);
        try {
            dispatcher.queueRequest(first);
            dispatcher.queueRequest(second);
            verify(first, timeout(2000)).call();
            // after(500).never() waits the whole half second and fails if second.call() ran at any
            // point in it.
            verify(second, after(500).never()).call();

            // The response carries invocation id 1, the first request's id, and this is what must
            // release the second request.
            dispatcher.respond(new BasicResponse(1L, AisStatus.OK));
            verify(second, timeout(2000)).call();
        } finally {
            dispatcher.stop();
            executor.shutdown();
        }
    }
}
