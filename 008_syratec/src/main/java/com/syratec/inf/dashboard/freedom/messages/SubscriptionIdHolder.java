package com.syratec.inf.dashboard.freedom.messages;

/**
 * Payload naming one subscription, as sent with a DELETE request.
 */
public class SubscriptionIdHolder {
	/**
	 * Fixed at construction with no setter, so a holder names exactly one subscription.
	 */
	private String subscriptionId;

	public SubscriptionIdHolder(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	@Override
	public String toString() {
		return "SubscriptionIdHolder [subscriptionId=" + subscriptionId + "]";
	}
}
