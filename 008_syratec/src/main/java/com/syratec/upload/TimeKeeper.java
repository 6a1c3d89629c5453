package com.syratec.upload;

import com.syratec.upload.interfaces.LastAccess;

import org.jboss.logging.Logger;

/**
 * This class checks time {@link LastAccess#getLastAccess()} of the supplied object and executes an action if time is
 * exceeded. When the object is stopped, the thread should be terminated. However for simplicity the thread is
 * interrupted externally.
 * 
 */
public final class TimeKeeper implements Runnable {

	private LastAccess observable = null;

	private Runnable action = null;

	private boolean notStop = true;

	private static final org.jboss.logging.Logger log = Logger.getLogger(TimeKeeper.class);

	public TimeKeeper(LastAccess observable, long maxTimeout, Runnable action) {
		this.action = action;
		this.observable = observable;
		this.maxTimeout = maxTimeout;
	}

	private long maxTimeout = -1;

	public synchronized void cancel() {
		notStop = false;
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				if (!notStop) {
					break;
				}
			}
			long current = System.currentTimeMillis();
			long duration = current - observable.getLastAccess();
			if (duration > maxTimeout) {
				cancel();
				action.run();
				break;
			}
			long timeToSleep = maxTimeout - duration;
			// Near the deadline, sleep a fixed slice instead of a tiny interval, e.g. maxTimeout
			// 60000 gives 200 ms; a maxTimeout below 10 sleeps that value.
			if (timeToSleep < 10) {
				timeToSleep = maxTimeout > 200 ? 200 : maxTimeout;
			}
			if (log.isTraceEnabled()) {
				log.trace("going to sleep for " + timeToSleep + " ms");
			}
			try {

				// Interruption only cuts the sleep short; the loop exits through the notStop check
				// set by cancel().
				Thread.sleep(timeToSleep);
			} catch (InterruptedException e) {
			}
		}
		log.trace("stopping TimeKeeper");
	}
}
