/*
 * Priority lock whose lock() waits interruptibly. On interrupt it restores the thread's interrupt
 * flag and throws an unchecked HaRuntimeException.
 */
package com.syratec.ha;

import com.syratec.concurrent.locks.ReentrantPriorityLock;

import java.util.concurrent.locks.Lock;

public class HaReentrantPriorityLock extends ReentrantPriorityLock {

	public HaReentrantPriorityLock(int priority, Lock wrappedLock, String name) {
		super(priority, wrappedLock, name);
	}

	@Override
	public void lock() {
		try {
			super.lockInterruptibly();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new HaRuntimeException("Interrupted", e);
		}
	}

}
