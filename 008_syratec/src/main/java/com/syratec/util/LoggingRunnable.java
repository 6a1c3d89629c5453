package com.syratec.util;

/**
 * A task whose failure is logged instead of being lost in the executor. Subclasses do their work
 * in {@link #runLogged()}. The stack at creation is kept, to tell where a queued task came from.
 * While it runs, a task may name its thread ({@link #setThreadName}) and set the message logged
 * should it fail ({@link #setErrorLogMessage}); the thread gets its own name back afterwards.
 */
public abstract class LoggingRunnable implements Runnable {

	/** Where the task was created. */
	public final Throwable creationStack = new Throwable("created here");

	private final org.jboss.logging.Logger jbossLog;
	private final org.slf4j.Logger slf4jLog;

	/**
	 * Set and read on the thread that runs the task.
	 */
	private String errorLogMessage;

	protected LoggingRunnable(org.jboss.logging.Logger log) {
		this.jbossLog = log;
		this.slf4jLog = null;
	}

	protected LoggingRunnable(org.slf4j.Logger log) {
		this.jbossLog = null;
		this.slf4jLog = log;
	}

	public abstract void runLogged() throws Exception;

	/** The message logged with the failure, in place of the default one. */
	protected void setErrorLogMessage(String message) {
		this.errorLogMessage = message;
	}

	/** Names the running thread until the task ends. */
	protected void setThreadName(String name) {
		Thread.currentThread().setName(name);
	}

	@Override
	public void run() {
		Thread thread = Thread.currentThread();
		// The name is saved before running and restored in finally, so a pooled thread does not
		// keep a name set by setThreadName.
		String threadName = thread.getName();
		try {
			runLogged();
		} catch (Throwable t) {
			String message = errorLogMessage != null ? errorLogMessage : "Task " + this + " failed";
			// The constructor used sets exactly one of the two loggers.
			if (jbossLog != null) {
				jbossLog.error(message, t);
			} else {
				slf4jLog.error(message, t);
			}
		} finally {
			thread.setName(threadName);
		}
	}
}
