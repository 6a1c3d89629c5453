package com.syratec.cc.campaign.nlm.events;

import com.syratec.cc.campaign.nlm.interfaces.NumberListManager;

/**
 * The state in NLM was changing.
 * 
 * A new event occurs when NLM
 * has started / stopped the list
 * controlling. 
 * 
 * So, as a parameter we indicate
 * what happened in NLM.
 * 
 *
 */
public class StateChanges implements Event {
	
	/**
	 * Tells subscribers why the state changed; null is not rejected here.
	 */
	private final NumberListManager.StateCause cause;
	
	public StateChanges(NumberListManager.StateCause cause) {
		this.cause = cause;
	}

	@Override
	public EventType getType() {
		return EventType.ON_STATE_CHANGED;
	}

	public NumberListManager.StateCause getCause() {
		return cause;
	}
	
	@Override
	public String toString() {
		// Uses the cause's own toString, so UNCLASSIFIED prints as an empty string.
		return "{" + getType() + ", cause=" + cause+"}";
	}	
}
