package com.syratec.inf.cdr.interfaces;

/**
 * Times of a call while it is going on.
 */
public class ActiveCallProperties {

	private long connectTime;
	private long disconnectTime;
	private long queueTime;
	private long holdTime;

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
}
