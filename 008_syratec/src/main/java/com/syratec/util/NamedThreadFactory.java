/*
 * Names each thread with the given name and a number from 1 upward, which the atomic counter keeps
 * unique across concurrent calls; the threads are daemons, so they never keep the JVM running.
 */
package com.syratec.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named "name-1", "name-2", ...
 */
public class NamedThreadFactory implements ThreadFactory {

	private final String name;
	private final AtomicInteger counter = new AtomicInteger();

	public NamedThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, name + "-" + counter.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
