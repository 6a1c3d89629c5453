/*
 * Names the three dialing modes a campaign can be configured with.
 */
package com.syratec.cc.campaign.interfaces;

public enum CampaignDialMode {

   VERTICAL_DIALING,

   LIST_PENETRATION,

   EXTENDED_STRATEGY
}
