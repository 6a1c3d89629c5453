/*
 * Calls that M2PNotificationsProxy forwards to the registered M2PNotificationsHandler.
 */
package com.syratec.cc.campaign.impl.switchover;

public interface M2PNotifications {

	void onForceToStopCampaign(long campaignId);
	
	void onCampaignControllerStarted();
	
}
