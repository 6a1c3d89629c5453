/*
 * Wraps every session made by the given factory in a SerializingSession, so notifications on that
 * session go out one at a time. All sessions it makes share the one executor, which runs each
 * session's next queued send.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiSession;
import com.syratec.nice.cti.CtiSessionException;
import com.syratec.nice.cti.CtiSessionFactory;
import com.syratec.nice.cti.CtiSessionListener;
import com.syratec.nice.imm.ImmPackage;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.concurrent.Executor;

public final class SerializingSessionFactory implements CtiSessionFactory {
    private final Executor executor;
    private final CtiSessionFactory sessionFactory;

    public SerializingSessionFactory(final Executor executor, final CtiSessionFactory sessionFactory) {
        this.executor = Preconditions.checkNotNull(executor);
        this.sessionFactory = Preconditions.checkNotNull(sessionFactory);
    }

    @Override
    public CtiSession create(final String niceCtiHost,
                             final boolean niceLinkViaSipProxy,
                             final CtiSessionListener listener,
                             final EnumSet<ImmPackage> supportedImmPackages,
                             final Object sessionId) throws CtiSessionException {
        // An empty package set, a null id or a null host throws before any session is made; the id
        // becomes the session's tag through toString().
        Preconditions.checkArgument(!supportedImmPackages.isEmpty());
        Preconditions.checkNotNull(sessionId);
        Preconditions.checkNotNull(niceCtiHost);
        final SerializingSession ctiSession = new SerializingSession(listener, executor);
        // The wrapper passes itself to the delegate factory as listener, so the session's
        // callbacks pass through it before reaching the caller's listener.
        ctiSession.create(supportedImmPackages, sessionFactory, sessionId.toString(), niceCtiHost, niceLinkViaSipProxy);
        return ctiSession;
    }
}
