/*
 * Owner storage keyed by CampaignListKey that creates a GaugeCampaignList on first lookup.
 */
package com.syratec.cc.ui.supervisor.storage;

public class CampaignListsStorage extends GaugeOwnerStorage<CampaignListKey, GaugeCampaignList> {

  @Override
  protected GaugeCampaignList create(CampaignListKey id) {
    return new GaugeCampaignList(id);
  }

}
