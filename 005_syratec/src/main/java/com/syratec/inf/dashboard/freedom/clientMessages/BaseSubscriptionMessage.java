/*
 * A serializable carrier for a single subscription id, with a getter, a setter and a toString for
 * logging.
 */
package com.syratec.inf.dashboard.freedom.clientMessages;

import java.io.Serializable;

public class BaseSubscriptionMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String subscriptionId;

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String subsciptionId) {
		this.subscriptionId = subsciptionId;
	}
	public String toString() {
		return "BaseSubscriptionMessage [subsciptionId=" + subscriptionId + "]";
	}
}
