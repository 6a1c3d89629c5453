/*
 * Serializable holder for one subscription's settings: a PayloadType, the selected names, a
 * subscription id and a where map. DashboardMessageFactory serializes it with Gson as the payload
 * of create and update requests.
 */
package com.syratec.inf.dashboard.freedom;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public class DashboardSubscriptionValue implements Serializable {

	private static final long serialVersionUID = -703808330416066009L;

	private PayloadType type;
	private Collection<String> select;
	/**
	 * On input to updateSubsription this holds the caller's local id, which that method replaces
	 * in place with the dashboard-side id before sending.
	 */
	private String subscriptionId;
	private Map<String, Object> where;


	public PayloadType getType() {
		return type;
	}

	public void setType(PayloadType type) {
		this.type = type;
	}

	public Map<String, Object> getWhere() {
		return where;
	}

	public void setWhere(Map<String, Object> where) {
		this.where = where;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public Collection<String> getSelect() {
		return select;
	}

	public void setSelect(Collection<String> select) {
		this.select = select;
	}

	@Override
	public String toString() {
		return "DashboardSubscriptionValue [type=" + type + ", select=" + select + ", subscriptionId=" + subscriptionId + ", where=" + where + "]";
	}
}
