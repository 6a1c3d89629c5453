package com.syratec.util.expirable;

/**
 * Folds the live entries of an {@link ExpirableDataset}: called for each entry with the result so
 * far, returns the new result.
 */
public interface Extractor<R, T> {

	/**
	 * Gets the initial value for the oldest entry, then each previous return value.
	 */
	R extract(R accumulated, T current);
}
