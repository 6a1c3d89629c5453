/*
 * Creates each thread in the calling thread's group, with the fixed stack size and a name made of
 * the prefix plus the runnable's toString.
 */
package com.syratec.telecom.ac;

import java.util.concurrent.ThreadFactory;

public class BoardTaskThreadFactory implements ThreadFactory {
	private final long threadStackSize;
	private final String name;
	BoardTaskThreadFactory(long stackSize, String name) {
		threadStackSize = stackSize;
		this.name = name;
	}
	@Override
	public Thread newThread(Runnable r) {
		return new Thread(Thread.currentThread().getThreadGroup(), r, name + r.toString(), threadStackSize);
	}
}
