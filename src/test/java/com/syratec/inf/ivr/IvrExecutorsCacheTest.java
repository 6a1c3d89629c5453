/*
 * Checks that walking the collection returned by getAllCachedIvrExecutors is not disturbed when
 * putIvrExecutor adds another executor during the walk.
 */
package com.syratec.inf.ivr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.ivr.common.IvrExecutor;

import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class IvrExecutorsCacheTest {

	private static IvrExecutor executor(long id) {
		IvrExecutor executor = mock(IvrExecutor.class);
		when(executor.getId()).thenReturn(id);
		return executor;
	}

	/** The listed executors can be walked while another executor is put into the cache. */
	@Test
	void listedExecutorsSurviveLaterPut() {
		IvrExecutorsCache cache = new IvrExecutorsCache(mock(Logger.class));
		List<IvrExecutorReference> refs = new ArrayList<>();
		refs.add(cache.putIvrExecutor(executor(1)));
		refs.add(cache.putIvrExecutor(executor(2)));

		int seen = 0;
		for (IvrExecutor e : cache.getAllCachedIvrExecutors()) {
			if (seen++ == 0) {
				// The third executor is added on the first pass of the loop, while the walk is
				// still in progress.
				refs.add(cache.putIvrExecutor(executor(3)));
			}
		}

		// Exactly two items are seen: the walk neither fails nor picks up the executor added
		// during it.
		assertEquals(2, seen);
	}
}
