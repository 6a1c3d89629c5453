/*
 * Blocks the caller until a Guava rate limiter grants one permit, then always allows.
 */
package com.syratec.cc.geo.dataset;

public class BlockingRateLimiter implements RateLimiter {

	private final com.google.common.util.concurrent.RateLimiter rateLimiter;

	public BlockingRateLimiter(double permitsPerSecond) {
		rateLimiter = com.google.common.util.concurrent.RateLimiter.create(permitsPerSecond);
	}

	@Override public boolean limit() {
		rateLimiter.acquire();
		return true;
	}
}
