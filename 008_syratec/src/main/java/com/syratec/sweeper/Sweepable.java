package com.syratec.sweeper;

/**
 * Something that is swept (its stale entries removed) from time to time by a {@link Sweeper}.
 */
public interface Sweepable {

	/**
	 * Runs on the sweeper's executor, never overlapping itself; failures are logged there.
	 */
	void sweep();

	/**
	 * How many sessions the target holds, for status reports; a target that keeps no sessions
	 * holds none.
	 */
	default int totalSessions() {
		return 0;
	}
}
