/*
 * Checked exception used to report that a campaign has been stopped.
 */
package com.syratec.cc.campaign.interfaces;

public class CampaignStoppedException extends Exception {

   public CampaignStoppedException() {
      super();
   }

   public CampaignStoppedException(String message) {
      super(message);
   }
}
