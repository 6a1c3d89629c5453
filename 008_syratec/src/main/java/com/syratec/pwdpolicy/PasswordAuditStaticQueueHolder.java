package com.syratec.pwdpolicy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The JVM-wide password audit queue, shared by the code that queues passwords and the audit
 * service that checks them.
 */
public enum PasswordAuditStaticQueueHolder implements PasswordAuditQueueHolder {
	/**
	 * A one-constant enum gives a single instance per JVM.
	 */
	INSTANCE;

	/**
	 * Swapped atomically, so only the caller of getAndSet gets the old queue back.
	 */
	private final AtomicReference<BlockingQueue<PasswordAuditEntry>> queue = new AtomicReference<BlockingQueue<PasswordAuditEntry>>();

	@Override
	public BlockingQueue<PasswordAuditEntry> get() {
		return queue.get();
	}

	@Override
	public BlockingQueue<PasswordAuditEntry> getAndSet(BlockingQueue<PasswordAuditEntry> newQueue) {
		return queue.getAndSet(newQueue);
	}
}
