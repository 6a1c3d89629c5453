/*
 * Campaign-side contract: how many calls to create and at what priority, resets of that count,
 * time-based recalculation, dialing rate, new call records and statistics updates.
 */
package com.syratec.cc.campaign.pa.interfaces;

public interface PACampaignData {

	int getNewCallsPriority();
	int getCallsToCreateCount();
	int getUndistributedMaterialCallsCount();

	int resetCallsToCreate();
	int resetCallsToCreate(int count);

	int calculateCallsToCreate(long timeNow);

	boolean hasAvailableAgents();

	void recalcInternalParams(long currMillis);

	PACallData getNewCallData(long timeNow);

	double getDialingRate(long now);

	void setPassive(boolean passive);

	void updateCampaignStatistic(long prevLogoutTime, long logoutTime);

}
