package com.syratec.inf.cdr.interfaces;

/**
 * A receiver of call detail records: each session created is also created in every listener,
 * which gets the calls of the session proxy.
 */
public interface CDRListener {

	CDRListenerType getType();

	/**
	 * CDRListeners checks this before every task, so a listener turned off later gets no further
	 * tasks.
	 */
	boolean isEnabled();

	/** Runs the task for this listener on the listener's own thread, in posting order. */
	void runTask(CDRListenerTask task);

	/** Runs the work on the listener's own thread, in posting order. */
	void run(Runnable task);

	CDRSession createSession(SessionParams params, CDRSession proxySession);

	CDRSession restoreSession(SessionParams params, CDRSession proxySession);

	void shutdown();
}
