/*
 * Reports that a domain's user count has reached its licence limit, keeping the current total and
 * the maximum for callers; with 50 and 50 the message reads "User count limit is reached: 50 of
 * 50".
 */
package com.syratec.cc.interfaces;

/**
 * The domain has as many users as its licence allows.
 */
public class UserCountLimitException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int totalUsers;
	private final int maxUsers;

	public UserCountLimitException(int totalUsers, int maxUsers) {
		super("User count limit is reached: " + totalUsers + " of " + maxUsers);
		this.totalUsers = totalUsers;
		this.maxUsers = maxUsers;
	}

	public int getTotalUsers() {
		return totalUsers;
	}

	public int getMaxUsers() {
		return maxUsers;
	}
}
