/*
 * Relays object change events to registered listeners on one background thread. notify packs the
 * action, type and value into an Event and queues it. The executor runs events one at a time in
 * call order, and each event calls every listener in the set. Because the class also implements
 * ObjectChangesListener, it can itself be registered with another manager as a relay.
 */
package com.syratec.cc.conf.interfaces;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jboss.logging.Logger;

/**
 * This component provides async notification machinery that execute all callbacks for receiving event in separated
 * thread. It guaranty that event handlers will receive all event in order
 */
public class AsyncObjectsManagerImpl<T, V> implements ObjectChangesListener<T, V>, ObjectsManager<T, V> {

    static final Logger log = Logger.getLogger(ObjectChangesListener.class);
    /**
     * Copy-on-write set: adding a listener that is already present returns false, and an add or
     * remove during delivery does not disturb a loop already iterating its snapshot.
     */
    private Collection<ObjectChangesListener<T, V>> listeners = new CopyOnWriteArraySet<>();

    /**
     * A single worker thread means events never overlap, and each listener sees them in the order
     * notify was called.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    public boolean addListener(ObjectChangesListener<T, V> listener) {
        if (log.isDebugEnabled()) {
            log.debug("Add listener " + listener);
        }
        return listeners.add(listener);
    }

    @Override
    public boolean removeListener(ObjectChangesListener<T, V> listener) {
        if (log.isDebugEnabled()) {
            log.debug("Remove listener " + listener);
        }
        return listeners.remove(listener);
    }

    @Override
    public void notify(Action action, T type, V newValue) {
        Event event = new Event(action, type, newValue);
        if (log.isDebugEnabled()) {
            log.debug("Receive event " + event);
        }
        // Returns at once, so the caller never waits for listeners or sees their failures.
        executorService.execute(event);
    }

    private class Event implements Runnable {
        private Action action;
        private T type;
        private V value;

        public Event(Action action, T type, V value) {
            this.action = action;
            this.type = type;
            this.value = value;
        }

        @Override
        public void run() {
            try {
                for (ObjectChangesListener<T, V> listener : listeners) {
                    // Catching per listener keeps one failing listener from stopping the rest from
                    // getting this event.
                    try {
                        listener.notify(action, type, value);
                    } catch (Exception e) {
                        log.error("Error when processing event " + this + " Listener " + listener, e);
                    }
                }
            } catch (Throwable t) {
                log.error("Error when processing event " + this, t);
            }
        }

        @Override
        public String toString() {
            return "Event for object type " + type + ". " + "Action " + action + ". " + "Value " + value;
        }
    }
}
