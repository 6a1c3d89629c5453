/*
 * Computes the delay before each reconnection attempt: the first attempt waits initialTimeout, and
 * each later attempt up to checkedAttempts adds failCost. Past checkedAttempts the delay stops
 * growing and each call logs a warning. reset returns to the first-attempt state.
 */
package com.syratec.nice.cti.impl;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;

public class PrimitiveCtiConnectionStrategy implements CtiConnectionStrategy {
	
	private final Logger logger;
	
	private final long initialTimeout;
	private final long failCost;
	private final long checkedAttempts;
	
	private long nextTimeout = 0;
	private long currentAttempt = 0;

	public PrimitiveCtiConnectionStrategy(long initialTimeout, long failCost, long checkedAttempts, Logger parentLogger) {
		
		Preconditions.checkArgument(initialTimeout >= 0, "Persistent timeout couldn't be less than 0.");
		Preconditions.checkArgument(failCost >= 0, "Fail cost couldn't be less than 0.");
		Preconditions.checkArgument(checkedAttempts >= 1,
				"We must have at least one attempt for a reconnection. Recieved limit is " + checkedAttempts);
		
		this.logger = Preconditions.checkNotNull(parentLogger);
		this.initialTimeout = initialTimeout;
		this.failCost = failCost;
		this.checkedAttempts = checkedAttempts;
		this.nextTimeout = this.initialTimeout;
		
	}
	
	@Override
	public synchronized long getNextConnectionTimeout() {
		// new iteration
		
		++currentAttempt;
		
		// Example with initialTimeout 1000, failCost 500, checkedAttempts 3: calls return 1000,
		// 1500, 2000, then 2000 with a warning on each further call.
		if(currentAttempt > checkedAttempts) {
			logger.warn("Failed attempts reached: " + currentAttempt);
		}
		else if(currentAttempt > 1) {
			nextTimeout += failCost;
		}
		
		return nextTimeout;
	}

	@Override
	public synchronized void reset() {
		currentAttempt = 0;
		nextTimeout = initialTimeout;
	}
	
	
    
}
