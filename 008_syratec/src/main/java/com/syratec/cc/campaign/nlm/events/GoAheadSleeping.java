package com.syratec.cc.campaign.nlm.events;

/**
 * NLM sends go ahead sleeping event, when campaign
 * has no dialed records and there are no numbers
 * on the list and we want to go to sleep.
 *
 */
public class GoAheadSleeping implements Event {

	@Override
	public EventType getType() {
		return EventType.GO_AHEAD_SLEEPING;
	}
	
	@Override
	public String toString() {
		// Prints only the type, since this event carries no parameters.
		return "{" +
			"" + getType() +
		"}";
	}
}
