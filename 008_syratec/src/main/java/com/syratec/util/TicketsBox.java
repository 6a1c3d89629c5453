package com.syratec.util;

import java.util.function.LongSupplier;

/**
 * Paces an activity to at most a number of tickets per second: {@link #getTicketOrWait()} hands
 * out a ticket at once while the current second has some left, else waits for the next second.
 */
public class TicketsBox {

	private static final long SECOND = 1000L;

	private final int ticketsPerSecond;
	private final LongSupplier clock;
	private long secondStart;
	private int ticketsGiven;

	public TicketsBox(int ticketsPerSecond, LongSupplier clock) {
		if (ticketsPerSecond <= 0) {
			throw new IllegalArgumentException("ticketsPerSecond must be positive: " + ticketsPerSecond);
		}
		this.ticketsPerSecond = ticketsPerSecond;
		this.clock = clock;
		this.secondStart = clock.getAsLong();
	}

	public synchronized void getTicketOrWait() throws InterruptedException {
		while (true) {
			long now = clock.getAsLong();
			// The window restarts at now, so idle time does not bank tickets for later.
			if (now - secondStart >= SECOND) {
				secondStart = now;
				ticketsGiven = 0;
			}
			if (ticketsGiven < ticketsPerSecond) {
				ticketsGiven++;
				return;
			}
			// Waits until the window ends, at least 1 ms as wait(0) waits forever: start 5000, now
			// 5400 waits 600.
			wait(Math.max(1L, secondStart + SECOND - now));
		}
	}
}
