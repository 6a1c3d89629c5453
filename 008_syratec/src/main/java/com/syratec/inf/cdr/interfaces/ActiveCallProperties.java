package com.syratec.inf.cdr.interfaces;

/**
 * Times of a call while it is going on.
 */
public class ActiveCallProperties {

	/**
	 * Every value starts at 0 and changes only through its setter; nothing here checks that
	 * disconnect comes after connect.
	 */
	private long connectTime;
	private long disconnectTime;
	private long queueTime;
	private long holdTime;
	private long lastUserId;
	/**
	 * Kept apart from hold and queue time; no total is derived here.
	 */
	private long acwTime;

	public long getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	public long getDisconnectTime() {
		return disconnectTime;
	}

	public void setDisconnectTime(long disconnectTime) {
		this.disconnectTime = disconnectTime;
	}

	public long getQueueTime() {
		return queueTime;
	}

	public void setQueueTime(long queueTime) {
		this.queueTime = queueTime;
	}

	public long getHoldTime() {
		return holdTime;
	}

	public void setHoldTime(long holdTime) {
		this.holdTime = holdTime;
	}

	/** The agent (user id) the call was with last; 0 if none. */
	public long getLastUserId() {
		return lastUserId;
	}

	public void setLastUserId(long lastUserId) {
		this.lastUserId = lastUserId;
	}

	/** After-call work (wrap-up) time. */
	public long getAcwTime() {
		return acwTime;
	}

	public void setAcwTime(long acwTime) {
		this.acwTime = acwTime;
	}
}
