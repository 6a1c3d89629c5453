package com.syratec.cc.campaign.nlm.events;

/**
 * Marker interface for the event of NLM
 * 
 * You'd probably want to define concrete event
 * interfaces to define parameters of the event.
 *
 */
public interface Event {

	/**
	 * @return type of the event
	 */
	public EventType getType();
}
