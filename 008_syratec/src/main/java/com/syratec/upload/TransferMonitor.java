/*
 * Expires a transfer when its deadline passes: the constructor schedules this task on a shared
 * daemon timer at the context's expiration time, and run calls expire unless the transfer has
 * already finished.
 */
package com.syratec.upload;

import com.syratec.upload.interfaces.TransferContext;

import java.util.Timer;
import java.util.TimerTask;

import org.jboss.logging.Logger;

public class TransferMonitor extends TimerTask {

	private static final org.jboss.logging.Logger log = Logger.getLogger(TransferMonitor.class);

	public TransferMonitor(TransferContext context) {
		this.context = context;
		// A deadline already in the past is clamped to a delay of 0, so the task runs at once; a
		// TimerTask can be scheduled only once, so each monitor serves one context.
		timer.schedule(this, Math.max(0L, context.getExpirationTime() - System.currentTimeMillis()));
	}

	private TransferContext context = null;

	private static Timer timer = new Timer("file download expiration timer", true);

	@Override
	public void run() {
		try {
			if (context.isFinished()) {
				log.warn("Monitor wasn't stopped, but transfer was finished (collision in time?)");
				return;
			}
			// The check is repeated while holding the context's lock, so expire cannot run after
			// code that marks the transfer finished under that same lock.
			synchronized (context) {
				if (context.isFinished()) {
					log.warn("Monitor wasn't stopped, but transfer was finished (collision in time?)");
					return;
				}
				if (log.isDebugEnabled()) {
					log.debug("Job expired, trying to terminate transfer");
				}
				context.expire();
			}
		} catch (Throwable e) {
			log.error("fail while expiring the transfer", e);
		}
	}

	@Override
	public boolean cancel() {
		context = null;
		return super.cancel();
	}
}
