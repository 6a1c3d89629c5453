/*
 * Immutable event carrying a campaign's id, its new state, whether it ran out of numbers, and a
 * timestamp; CampaignsStateListener is typed on this class.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.campaign.common.CampaignState;

public class CampaignStateNotification {

   public final long campaignId;
   public final CampaignState state;
   public final boolean isOutOfNumbers;
   public final long timestamp;

   public CampaignStateNotification(long campaignId, CampaignState state, boolean isOutOfNumbers, long timestamp) {
      super();
      this.campaignId = campaignId;
      this.state = state;
      this.isOutOfNumbers = isOutOfNumbers;
      this.timestamp = timestamp;
   }

   /**
    * The text includes the id, state and out-of-numbers flag, but not the timestamp.
    */
   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("CampaignStateNotification [campaignId=");
      builder.append(campaignId);
      builder.append(", state=");
      builder.append(state);
      builder.append(", isOutOfNumbers=");
      builder.append(isOutOfNumbers);
      builder.append("]");
      return builder.toString();
   }
}
