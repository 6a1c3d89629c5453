/*
 * Checked exception carrying the count of running campaigns; a count of 3 gives the message "There
 * is(are) 3 running campaign(s)."
 */
package com.syratec.inf.interfaces;

public class CampaignsAreRunningException extends Exception {

	private final int runningCampaignsCount;

	public CampaignsAreRunningException(int runningCampaignsCount) {
		super("There is(are) " + runningCampaignsCount + " running campaign(s).");
		this.runningCampaignsCount = runningCampaignsCount;
	}

	public int getRunningCampaignsCount() {
		return runningCampaignsCount;
	}
}
