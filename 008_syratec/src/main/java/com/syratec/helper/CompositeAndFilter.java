package com.syratec.helper;

import java.util.Arrays;
import java.util.List;

/**
 * Passes what every one of its filters passes (everything when it has none).
 */
public class CompositeAndFilter<T> implements Filter<T> {

	private final List<Filter<T>> filters;

	@SafeVarargs
	public CompositeAndFilter(Filter<T>... filters) {
		// Fixed-size list over the given array; filters cannot be added later.
		this.filters = Arrays.asList(filters);
	}

	@Override
	public boolean verify(T obj) {
		for (Filter<T> filter : filters) {
			// Stops at the first failing filter; later filters are not called.
			if (!filter.verify(obj)) {
				return false;
			}
		}
		return true;
	}
}
