package com.syratec.inf.cdr.interfaces;

/**
 * Work to run for each listener of call detail records.
 */
public interface CDRListenerTask {

	/**
	 * runForAll hands this same instance to every enabled listener.
	 */
	void run(CDRListener listener);
}
