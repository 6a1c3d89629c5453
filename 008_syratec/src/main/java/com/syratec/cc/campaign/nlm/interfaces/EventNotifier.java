package com.syratec.cc.campaign.nlm.interfaces;

import com.syratec.cc.campaign.nlm.events.EventType;

/**
 * There are DispatcherService in campaign,
 * that sends updates to various listeners.
 * 
 * The same logic we expect to see in NLM.
 * NLM sends events and the other components
 * can subscribe on it.
 * 
 * It's a little bit complicated to extend different
 * interfaces when providing implementation for this.
 * So, forward it to this class. NlmImpl should 
 * implement this method. 
 *
 */
public interface EventNotifier {
	
    /**
     * Adds event subscriber to NLM.
     * <p>
     * Includes checking for not being reached timeout for new subscribe creation.
     *
     * @param type       type of an event.
     * @param subscriber subscriber.
     *
     * @return {@code success -> true, timeout -> false}
     */
	boolean subscribe(EventType type, EventSubscriber subscriber);

	/**
	 * Unsubscribe subscriber from the NLM.
	 * All future notifications for this subscriber
	 * won't be invoked.
	 * 
	 * @param subscriber
	 */
    void unsubscribe(EventSubscriber subscriber);
}
