package com.syratec.ha.batchprocessing;

import java.io.Serializable;
import java.util.Set;

/**
 * Executes a set of batch items of type {@code T}.
 *
 */
public interface BatchExecutorService<T extends Serializable> {

	/**
	 * Runs the given items; the set is the unit of work handed over in one call.
	 */
	void execute(Set<T> set);
}
