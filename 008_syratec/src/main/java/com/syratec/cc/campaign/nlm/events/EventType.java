package com.syratec.cc.campaign.nlm.events;

/**
 * Type of event of NLM (new list manager)
 * 
 * Each event type should have their own
 * description. 
 * 
 *
 */
public enum EventType {
	
    ON_STATE_CHANGED,    		// sent when NLM switches its state: start, stop, turn off, etc
    ON_OUT_OF_NUMBERS_STATUS_CHANGED, // sent when NLM switches the status of out of numbers
	STATISTIC_SYNCED,			// sent when new statistic was synced in callDB
	/**
	 * GO_AHEAD_SLEEPING carries no parameters; it is published as a GoAheadSleeping instance. New
	 * types need a matching Event implementation.
	 */
	GO_AHEAD_SLEEPING			// sent NP/PRE campaign before go to sleep
	;

   
	// add new types as you need
	
}
