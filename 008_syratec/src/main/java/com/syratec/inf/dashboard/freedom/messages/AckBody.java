package com.syratec.inf.dashboard.freedom.messages;

import java.io.Serializable;

/**
 * Body of the server's response: the id of a created subscription, or the error message.
 */
public class AckBody implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled from the server's response. A failed request sets the error message instead. Both
	 * stay null until set.
	 */
	private String subscriptionId;
	private String errorMessage;

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "AckBody [subscriptionId=" + subscriptionId + ", errorMessage=" + errorMessage + "]";
	}
}
