/*
 * Serializable carrier of a subscription id plus an array of rows, each row a map from string keys
 * to arbitrary values.
 */
package com.syratec.inf.dashboard.freedom.messages;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

public class StatsArgs implements Serializable{
	private static final long serialVersionUID = 5780054819812103349L;
	
	private String subscriptionId;
	/**
	 * Serialization succeeds only if the array's maps and every value inside them are
	 * serializable.
	 */
	private Map<String, Object>[] rows;
	
	public String getSubscriptionId() {
		return subscriptionId;
	}
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	public Map<String, Object>[] getRows() {
		return rows;
	}
	/**
	 * Keeps the caller's array reference, so later changes made through it show through here.
	 */
	public void setRows(Map<String, Object>[] rows) {
		this.rows = rows;
	}
	@Override
	public String toString() {
		// Arrays.toString prints each map's contents and prints "null" for a null array.
		return "StatsArgs [subscriptionId=" + subscriptionId + ", rows=" + Arrays.toString(rows) + "]";
	}
}
