package com.syratec.util;

/**
 * A monitor that remembers a signal: a signal sent before the wait begins is not lost. Both
 * methods must be called while holding the object's monitor.
 */
public class ObjectPlus {

	private boolean signaled;

	/**
	 * Waits until a signal was sent, at most timeout milliseconds (0 waits without limit), and
	 * takes the signal.
	 *
	 * @return whether the signal came
	 */
	public boolean waitSignal(long timeout) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeout;
		// Checked again after every wakeup. wait may return early, and with notifyAll only the
		// first waiter to run takes the signal.
		while (!signaled) {
			long left = timeout == 0 ? 0 : deadline - System.currentTimeMillis();
			if (timeout != 0 && left <= 0) {
				return false;
			}
			wait(left);
		}
		signaled = false;
		return true;
	}

	/** Signals every waiting thread. */
	public void sendSignalAll() {
		signaled = true;
		notifyAll();
	}
}
