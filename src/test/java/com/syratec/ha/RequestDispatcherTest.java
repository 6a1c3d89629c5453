package com.syratec.ha;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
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

    /** A request that was sent successfully does not stay in the dispatcher's send bookkeeping. */
    @Test
    void successfulSendIsForgotten() throws Exception {
        // This is a real pool because the request is sent on the context's executor. It is shut
        // down in the finally block.
        ExecutorService executor = Executors.newCachedThreadPool();
        HaContext context = mock(HaContext.class);
        when(context.getExecutor()).thenReturn(executor);
        when(context.getThreadFactory()).thenReturn(Executors.defaultThreadFactory());
        HaComponentRegistry registry = mock(HaComponentRegistry.class);
        // Every target counts as registered, so the request is not held back for an unknown
        // component.
        when(registry.isRegistered(any())).thenReturn(true);
        when(context.getComponentRegistry()).thenReturn(registry);
        RequestDispatcher dispatcher = new RequestDispatcher(context);
        HaRequest request = mock(HaRequest.class);
        when(request.getInvocationId()).thenReturn(1L);
        when(request.getTargetComponent()).thenReturn(mock(HaServiceHandle.class));
        when(request.call()).thenReturn(AisStatus.OK);
        try {
            dispatcher.queueRequest(request);
            // call() shows the send ran. The bookkeeping can still be cleared after it on another
            // thread, so the map is polled below.
            verify(request, timeout(2000)).call();

            // m_pendingSendCompletion is private and read by reflection, so renaming the field
            // breaks this test.
            Field f = RequestDispatcher.class.getDeclaredField("m_pendingSendCompletion");
            f.setAccessible(true);
            Map<?, ?> pending = (Map<?, ?>) f.get(dispatcher);
            long end = System.currentTimeMillis() + 2000;
            // Polls every 10 ms for up to 2 seconds.
            while (!pending.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(pending.isEmpty());
        } finally {
            // Runs even when an assertion fails, so no dispatcher or pool threads outlive the
            // test.
            dispatcher.stop();
            executor.shutdown();
        }
    }
}
