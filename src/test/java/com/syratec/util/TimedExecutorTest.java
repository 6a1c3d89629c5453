/*
 * Checks the three outcomes of TimedExecutor.execute: the function's result, its exception wrapped
 * in ExecutionThrownException with the original as cause, and ExecutionFailedException when the 50
 * ms limit ends before a 5-second sleep.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class TimedExecutorTest {

	@Test
	void returnsThrowsOrTimesOut() throws Exception {
		assertEquals(Integer.valueOf(4), TimedExecutor.execute(x -> x * 2, 2, 1000));
		TimedExecutor.ExecutionThrownException e = assertThrows(TimedExecutor.ExecutionThrownException.class,
				() -> TimedExecutor.execute(x -> { throw new IOException("boom"); }, 1, 1000));
		assertEquals("boom", e.getCause().getMessage());
		assertThrows(TimedExecutor.ExecutionFailedException.class,
				() -> TimedExecutor.execute(x -> { Thread.sleep(5000); return x; }, 1, 50));
	}
}
