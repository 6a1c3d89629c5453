/*
 * A rate limiter that never waits and always grants permission.
 */
package com.syratec.cc.geo.data;

import com.syratec.cc.geo.dataset.RateLimiter;

public enum NullRateLimiter implements RateLimiter {
	INSTANCE;

	@Override public boolean limit() {
		return true;
	}
}
