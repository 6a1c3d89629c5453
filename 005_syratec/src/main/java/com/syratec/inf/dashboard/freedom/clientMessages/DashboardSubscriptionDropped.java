package com.syratec.inf.dashboard.freedom.clientMessages;

/**
 * Tells the client that a subscription could not be created on the dashboard server and was
 * dropped.
 */
public class DashboardSubscriptionDropped extends BaseSubscriptionMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Why creating the subscription failed; which subscription it was is the id of the base
	 * message.
	 */
	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "DashboardSubscriptionDropped [subscriptionId=" + getSubscriptionId() + ", errorMessage="
				+ errorMessage + "]";
	}
}
