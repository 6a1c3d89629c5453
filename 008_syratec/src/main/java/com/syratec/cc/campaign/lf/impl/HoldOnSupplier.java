/*
 * Debounces an inner supplier. A changed value is returned only once the hold-on period has passed
 * since the change was first seen, except while nothing is set yet. Every get is serialized on
 * syncObj.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.util.interfaces.Logger;
import com.google.common.base.Objects;

import java.time.Duration;
import java.util.function.Supplier;

import lombok.Builder;

public class HoldOnSupplier<T> implements Supplier<T> {

	private final Supplier<T> supplier;
	private final Supplier<Long> currentTimeProvider;
	private final Duration holdOnPeriod;
	private final Object syncObj = new Object();
	private final Logger logger;

	/**
	 * Epoch millis after which a pending change may be applied. Zero means no change is pending.
	 */
	private long applyAfter;
	private T current;

	@Builder
	public HoldOnSupplier(final Supplier<T> supplier, final Supplier<Long> currentTimeProvider, final Duration holdOnPeriod, final Logger logger) {

		this.supplier = supplier;
		this.currentTimeProvider = currentTimeProvider;
		this.holdOnPeriod = holdOnPeriod;
		this.logger = logger;
	}

	@Override
	public T get() {

		synchronized (syncObj) {
			final T latest = supplier.get();
			if (!Objects.equal(latest, current)) {

				final long currTimeMillis = currentTimeProvider.get();

				// a changed value is applied only after the hold-on period has passed, unless nothing is applied yet
				if (applyAfter == 0) {
					applyAfter = currTimeMillis + holdOnPeriod.toMillis();
					logger.debug("Detected new: ", latest, " holdOn prev before: ", applyAfter);
				}

				// Example with holdOnPeriod 5 s and current A: B first seen at t=1000 sets
				// applyAfter to 6000, and A is still returned. B read at t=6000 is applied. If A
				// comes back in between, applyAfter stays set for the next change.
				if (current == null || applyAfter <= currTimeMillis) {
					logger.debug("Applied: ", latest, " prev: ", current);
					applyAfter = 0;
					current = latest;
				}
			}
			return current;
		}
	}
}
