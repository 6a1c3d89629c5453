package com.syratec.cc.campaign.nlm.interfaces;

import com.syratec.cc.campaign.nlm.events.Event;

/**
 * Class use it to subscribe to event from NLM.
 * 
 * NLM calls methods onEvent() when subscribed
 * element is occurred. 
 *
 */
public interface EventSubscriber {
	
	public void onEvent(Event event);

	
}
