/*
 * Immutable, serializable holder of supervisor and mobile session limits alongside the current
 * logged-in counts. The constructor does no range checks, so a count may be larger than its limit.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Information about supervisor and mobile session limits.
 */
public final class UserLimits
    implements Serializable
{
	private final int supervisorLimit;

	private final int mobileLimit;

	private final int supervisorsLoggedin;

	private final int mobileLoggedin;

	public UserLimits(int supervisorLimit, int mobileLimit, int supervisorsLoggedin, int mobileLoggedin)
	{
		this.supervisorLimit = supervisorLimit;
		this.mobileLimit = mobileLimit;
		this.supervisorsLoggedin = supervisorsLoggedin;
		this.mobileLoggedin = mobileLoggedin;
	}

	public int getSupervisorLimit()
	{
		return supervisorLimit;
	}

	public int getMobileLimit()
	{
		return mobileLimit;
	}

	public int getSupervisorsLoggedin()
	{
		return supervisorsLoggedin;
	}

	public int getMobileLoggedin()
	{
		return mobileLoggedin;
	}
}
