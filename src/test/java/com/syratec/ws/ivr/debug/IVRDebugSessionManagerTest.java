/*
 * Drives IVRDebugSessionManager against an in-memory RemoteDebugService that keeps the listener
 * handed to initDebugSession and records cancelled ids. The tests play the server side by calling
 * that stored listener, then read the results back from the IvrDebugSession, checking order,
 * timeout, end of stream and the life cycle of a registered session.
 */
package com.syratec.ws.ivr.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.ivr.debug.DebugSessionNotFound;
import com.syratec.ivr.debug.RemoteDebugService;
import com.syratec.ivr.debug.UpdateDebugStateListener;
import com.syratec.ws.ivr.exceptions.NoSuchSessionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IVRDebugSessionManagerTest {

    /** The server side: keeps the listener of each initialized session. */
    private final Map<String, UpdateDebugStateListener> listeners = new HashMap<>();
    /**
     * Ids passed to cancelDebugSession, in call order; removeSession is expected to add to it.
     */
    private final List<String> cancelled = new ArrayList<>();

    private final RemoteDebugService server = new RemoteDebugService() {
        @Override
        public void initDebugSession(String id, UpdateDebugStateListener listener) throws DebugSessionNotFound {
            // Any id starting with "unknown" is rejected, letting a test check that a failed init
            // leaves no session registered.
            if (id.startsWith("unknown")) {
                throw new DebugSessionNotFound("id = " + id);
            }
            listeners.put(id, listener);
        }

        @Override
        public void updateDebugState(String id, String state) {
        }

        @Override
        public void cancelDebugSession(String id) {
            cancelled.add(id);
        }
    };

    /**
     * The lookup ignores the domain id and gives this one service for every domain.
     */
    private final IVRDebugSessionManager manager = new IVRDebugSessionManager(domainId -> server, 50, false);

    @Test
    void connectedSessionReceivesStaticDataAndUpdatesInOrder() throws Exception {
        IvrDebugSession session = manager.createDebugSession("s1", 7L);
        // Events are pushed before anything is read, so the session must buffer the start data and
        // each update until asked.
        listeners.get("s1").onStart("{\"script\":\"main\"}");
        listeners.get("s1").onStateUpdated("{\"step\":1}");
        listeners.get("s1").onStateUpdated("{\"step\":2}");

        assertSame(session, manager.getSession("s1"));
        assertEquals("{\"script\":\"main\"}", session.getStaticData());
        assertEquals("{\"step\":1}", session.getUpdateState());
        assertEquals("{\"step\":2}", session.getUpdateState());
        // With both updates taken the queue is empty, and getUpdateState gives up with a timeout
        // instead of blocking.
        assertThrows(TimeoutResponseException.class, session::getUpdateState);
        // A second session under an id that is still registered is refused.
        assertThrows(SessionAlreadyExistException.class, () -> manager.createDebugSession("s1", 7L));
    }

    @Test
    void endedOrFailedSessionsAreReportedAndRemovedSessionsAreCancelled() throws Exception {
        IvrDebugSession session = manager.createDebugSession("s2", 7L);
        listeners.get("s2").onStateUpdated("{\"step\":1}");
        listeners.get("s2").onEnd();
        assertEquals("{\"step\":1}", session.getUpdateState());
        // Updates queued before onEnd are still delivered first; only then does the end show up as
        // DebugConnectionException.
        assertThrows(DebugConnectionException.class, session::getUpdateState);

        // removeSession returns the removed session and also cancels it on the server.
        assertSame(session, manager.removeSession("s2"));
        assertEquals(List.of("s2"), cancelled);
        assertThrows(NoSuchSessionException.class, () -> manager.getSession("s2"));
        assertThrows(DebugSessionNotFound.class, () -> manager.createDebugSession("unknown-1", 7L));
        // The init failure left nothing behind, so the id is as unknown as one never created.
        assertThrows(NoSuchSessionException.class, () -> manager.getSession("unknown-1"));
    }
}
