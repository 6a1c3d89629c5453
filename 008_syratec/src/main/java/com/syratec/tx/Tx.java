package com.syratec.tx;

/**
 * One request waiting for its response (see {@link TxMgr}). A response that comes before the
 * wait starts is kept, so it is not lost.
 */
public class Tx {

	private final TxMgr mgr;
	private final String id;
	private boolean responded;
	private Object response;

	Tx(TxMgr mgr, String id) {
		this.mgr = mgr;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	synchronized void respond(Object response) {
		this.response = response;
		// The flag, not the response, marks arrival, since null is a valid response.
		this.responded = true;
		notifyAll();
	}

	/**
	 * Waits for the response and ends the transaction.
	 *
	 * @param timeout milliseconds to wait at most; 0 waits without limit
	 * @return the response; null when none came in time (or null was the response)
	 */
	public synchronized Object waitResponse(long timeout) {
		try {
			long deadline = System.currentTimeMillis() + timeout;
			// The loop covers spurious wake-ups and a response set before waiting began.
			while (!responded) {
				long left = timeout == 0 ? 0 : deadline - System.currentTimeMillis();
				if (timeout != 0 && left <= 0) {
					break;
				}
				// wait(0) waits without limit, as timeout 0 asks.
				wait(left);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the response so far, usually null, is returned.
			Thread.currentThread().interrupt();
		} finally {
			// Always deregisters, so a late response finds no transaction.
			release();
		}
		return response;
	}

	/** Ends the transaction without waiting (e.g. when the request could not be sent). */
	public void release() {
		mgr.remove(this);
	}

	@Override
	public String toString() {
		return "Tx " + id + " of " + mgr.getName();
	}
}
