package com.syratec.cc.workflow;

/**
 * Receiver of workflow events from registered producers.
 */
public interface EventSubscriber {
    
    /**
     * Connects the subscriber to the producer
     */
    void registerEventProducer(EventProducer producer);
    
    /**
     * Disconnects the subscriber from the producer
     */
    void unRegisterEventProducer(EventProducer producer);
    
    /**
     * The method processes the given event. 
     */
    void postEvent(Event event);
}
