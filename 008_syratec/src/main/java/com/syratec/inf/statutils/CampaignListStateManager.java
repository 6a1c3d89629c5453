/*
 * Declares the contract for recording finished calls per campaign and list.
 */
package com.syratec.inf.statutils;

public interface CampaignListStateManager {
  void onCallFinished(long campaignCallStartTime, long crmId, long campaignId, long listId, boolean isContact);
  void shutdown(long timeoutMilliseconds);

}
