/*
 * Gauge owner of kind CAMPAIGN_LIST, identified by a CampaignListKey.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

public class GaugeCampaignList extends GaugeOwnerBase<CampaignListKey> {

  public GaugeCampaignList(CampaignListKey id) {
    super(OwnerKind.CAMPAIGN_LIST, id);
  }

}
