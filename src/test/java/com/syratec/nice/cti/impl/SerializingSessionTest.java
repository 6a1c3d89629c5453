/*
 * Checks that a session which queues notifications moves on to the next queued one when the
 * current one fails. A mocked factory hands back a mocked wrapped session, and the failure
 * callback is called on the session under test as the wrapped session would call it.
 */
package com.syratec.nice.cti.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.nice.cti.CtiNotificationListener;
import com.syratec.nice.cti.CtiSession;
import com.syratec.nice.cti.CtiSessionFactory;
import com.syratec.nice.cti.CtiSessionListener;
import com.syratec.nice.imm.ImmPackage;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class SerializingSessionTest {

    /** A failed notification lets the next queued one go out. */
    @Test
    void failureSendsTheNextQueuedNotification() throws Exception {
        CtiSession wrapped = mock(CtiSession.class);
        CtiSessionFactory factory = mock(CtiSessionFactory.class);
        when(factory.create(anyString(), anyBoolean(), any(), any(), any())).thenReturn(wrapped);
        // Runnable::run runs any work handed to it at once on the calling thread, so the effects
        // of the failure are visible as soon as the call returns.
        SerializingSession session = new SerializingSession(mock(CtiSessionListener.class), Runnable::run);
        // create must come first, because it is what builds the wrapped session through the
        // factory.
        session.create(EnumSet.of(ImmPackage.CALL_STATE), factory, "tag", "host", false);
        CtiNotificationListener first = mock(CtiNotificationListener.class);

        session.sendNotification("first", ImmPackage.CALL_STATE, first);
        session.sendNotification("second", ImmPackage.CALL_STATE, mock(CtiNotificationListener.class));
        // Only one failure is reported, and it belongs to "first", the notification in flight.
        session.onNotificationFailure();

        verify(first).onNotificationFailure();
        // The session passes itself as the listener, so the wrapped session's outcome comes back
        // to it and not to the caller's listener.
        verify(wrapped).sendNotification("second", ImmPackage.CALL_STATE, session);
    }
}
