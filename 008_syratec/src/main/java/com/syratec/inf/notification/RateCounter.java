package com.syratec.inf.notification;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts events between reads and reports them as a per-second rate.
 */
public class RateCounter {
	
	private AtomicInteger rateCounter = new AtomicInteger();
	private volatile long lastRateReadingMs = System.currentTimeMillis();

	public void tick() {
		this.rateCounter.incrementAndGet();
	}
	
	public long getRate() {
		// read and reset rate counter
		int msgs = this.rateCounter.addAndGet(0);
		// Subtracting the value read, not setting zero, keeps ticks that arrive between the two
		// calls for the next reading.
		this.rateCounter.addAndGet(-1 * msgs);
		
		long prevRateReading = lastRateReadingMs;
		lastRateReadingMs = System.currentTimeMillis();
		
		// msgs is messages during last (lastRateReadingMs - prevRateReading)
		long rate = 0;
		// A zero-length interval yields a rate of 0, which avoids dividing by zero.
		if (lastRateReadingMs - prevRateReading > 0) {
			if (lastRateReadingMs - prevRateReading > 1000) {
				// period longer than a second: divide by the elapsed whole seconds
				rate = msgs / ((lastRateReadingMs - prevRateReading) / 1000) ;
			} else {
				// period up to a second: scale the count to messages per second
				rate = 1000 * msgs / (lastRateReadingMs - prevRateReading);
			}
		}
		return rate;
	}
}
