package com.syratec.cc.workflow;

import java.util.Collection;

/**
 * Subscription contract for a source of workflow events.
 */
public interface EventProducer {

    /**
     * Method subscribes the producer for the given event
     */
    void subscribe(Event event);

    /**
     * Method subscribes the producer for the given collection of events
     */
    void subscribe(Collection<Event> events);

    /**
     * Method unsubscribes the producer from all events to which it subscribes.
     */
    void unsubscribeAll();

    /**
     * Unsubscribe the producer for the given event
     */
    void unsubscribe(Event event);

    /**
     * Unsubscribe the producer for the given Collection of events
     */
    void unsubscribe(Collection<Event> events);
}
