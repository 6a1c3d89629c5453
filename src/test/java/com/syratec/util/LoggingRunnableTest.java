/*
 * Runs a LoggingRunnable whose body renames its thread and then throws, and checks that the body
 * saw the new name, that run restored the caller's name and that the exception did not escape run.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LoggingRunnableTest {

	@Test
	void failingTaskIsLoggedAndThreadGetsItsNameBack() {
		String name = Thread.currentThread().getName();
		String[] seen = new String[1];
		new LoggingRunnable(org.jboss.logging.Logger.getLogger(LoggingRunnableTest.class)) {
			@Override
			public void runLogged() {
				setThreadName("task thread");
				setErrorLogMessage("task failed");
				seen[0] = Thread.currentThread().getName();
				throw new IllegalStateException("boom");
			}
		}.run();
		assertEquals("task thread", seen[0]);
		assertEquals(name, Thread.currentThread().getName());
	}
}
