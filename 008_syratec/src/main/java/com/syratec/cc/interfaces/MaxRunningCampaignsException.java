package com.syratec.cc.interfaces;

/**
 * As many campaigns run as allowed.
 */
public class MaxRunningCampaignsException extends Exception {
	private static final long serialVersionUID = 1L;

	public MaxRunningCampaignsException() {
		super("Maximum number of running campaigns is reached");
	}
}
