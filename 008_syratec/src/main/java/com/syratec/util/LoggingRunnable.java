package com.syratec.util;

/**
 * A task whose failure is logged instead of being lost in the executor. Subclasses do their work
 * in {@link #runLogged()}. The stack at creation is kept, to tell where a queued task came from.
 */
public abstract class LoggingRunnable implements Runnable {

	/** Where the task was created. */
	public final Throwable creationStack = new Throwable("created here");

	private final org.jboss.logging.Logger jbossLog;
	private final org.slf4j.Logger slf4jLog;

	protected LoggingRunnable(org.jboss.logging.Logger log) {
		this.jbossLog = log;
		this.slf4jLog = null;
	}

	protected LoggingRunnable(org.slf4j.Logger log) {
		this.jbossLog = null;
		this.slf4jLog = log;
	}

	public abstract void runLogged() throws Exception;

	@Override
	public void run() {
		try {
			runLogged();
		} catch (Throwable t) {
			String message = "Task " + this + " failed";
			if (jbossLog != null) {
				jbossLog.error(message, t);
			} else {
				slf4jLog.error(message, t);
			}
		}
	}
}
