package com.syratec.pwdpolicy;

import java.util.concurrent.BlockingQueue;

/**
 * Holds the queue of passwords waiting for the audit (null while the audit is stopped).
 */
public interface PasswordAuditQueueHolder {

	/**
	 * Null while the audit is stopped, so check it before offering an entry.
	 */
	BlockingQueue<PasswordAuditEntry> get();

	/** Puts the new queue (or null) in place and returns the old one. */
	BlockingQueue<PasswordAuditEntry> getAndSet(BlockingQueue<PasswordAuditEntry> queue);
}
