package com.syratec.sweeper;

/**
 * Something that is swept (its stale entries removed) from time to time by a {@link Sweeper}.
 */
public interface Sweepable {

	void sweep();
}
