/*
 * Forwards campaign state notifications to GracefulModeManager, reporting whether each campaign,
 * keyed by its id as a decimal string, still counts as running. The logger is optional; without
 * it, debug and error output is skipped.
 */
package com.syratec.gast;

import com.syratec.cc.campaign.common.CampaignState;
import com.syratec.cc.campaign.interfaces.CampaignStateNotification;
import com.syratec.cc.campaign.interfaces.CampaignsStateListener;

import org.slf4j.Logger;

public class CampaignsStateAdapter implements CampaignsStateListener {

	public CampaignsStateAdapter(GracefulModeManager gmManager, Logger logger) {
		super();
		this.gmManager = gmManager;
		this.logger = logger;
	}

	public CampaignsStateAdapter(GracefulModeManager gmManager) {
		this(gmManager, null);
	}

	private void logDebug_(String message) {
		if(null != logger)
			logger.debug(message);
	}

	private void logError_(String message, Exception e) {
		if(null != logger)
			logger.error(message, e);
	}

	private final GracefulModeManager gmManager;

	private Logger logger = null;

	@Override
	public void onStateChanged(CampaignStateNotification state) {
		logDebug_("onStateChanged(" + state.toString() + ")");

		long campaignId = state.campaignId;
		// STARTING and STOPPING count as running alongside RUNNING, so a campaign that is starting
		// up or winding down still counts as running; any other state counts as stopped.
		boolean	campaignRunning = 
				CampaignState.STARTING == state.state
				|| CampaignState.RUNNING == state.state
				|| CampaignState.STOPPING == state.state;
		boolean outOfNumbers = state.isOutOfNumbers;

		try {
			// Out of numbers overrides the state, e.g. id 42 RUNNING and out of numbers sends
			// ("42", false). Failures are logged, never rethrown to the notifier.
			gmManager.setCampaignRunning(Long.toString(campaignId),
					campaignRunning && !outOfNumbers);
		} catch (Exception e) {
			logError_("error", e);
		}
	}
}
