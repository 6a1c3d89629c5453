/*
 * Holds the current DomainStateInfo, replaces it when the domain state changes, and then tells a
 * Listener.
 */
package com.syratec.cc.spi;

import com.syratec.util.FieldAppender;
import com.syratec.util.Getter;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class DomainStateHolder {
    private final Lock lock = new ReentrantLock();
    private final Listener listener;
    private final Getter<Object, Long> domainIdGetter;
    private DomainStateInfo domainStateInfo;

    public DomainStateHolder(final DomainStateInfo state, final Getter<Object, Long> domainIdGetter,
                             final Listener listener) {
        super();
        this.domainStateInfo = state;
        this.domainIdGetter = domainIdGetter;
        this.listener = listener;
    }

    /**
     * The swap happens under the lock, but the listener is called after unlocking, so the callback
     * never runs while the lock is held. A repeated state returns early with no callback. A null
     * domain id is stored as 0, and the timestamp is taken at the moment of change.
     */
    public void stateUpdated(final DomainState newState) {
        boolean changed = false;
        lock.lock();
        try {
            final DomainState oldState = domainStateInfo.getState();
            if (oldState == newState) return;
            final Long domainId = domainIdGetter.get(null);
            domainStateInfo = new DomainStateInfo(null == domainId ? 0 : domainId, newState, System.currentTimeMillis());
            changed = true;
        } finally {
            lock.unlock();
        }
        if (changed) listener.onChanged(this);
    }

    public DomainStateInfo getDomainStateInfo() {
        return domainStateInfo;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }

    public interface Listener {
        void onChanged(DomainStateHolder source);
    }
}
