package com.syratec.cc.workflow;

import java.util.Collection;

/**
 * Receives the events it needs from the workflow manager.
 */
public interface EventHandler {

    /**
     * @return the events the handler must be subscribed to (duplicates kept)
     */
    Collection<Event> getNeededEvens();

    /**
     * Event declares no members, so handlers test the concrete event class.
     */
    void onEvent(Event event);
}
