/*
 * Owner storage keyed by Long ids that creates a GaugeCampaign on first lookup.
 */
package com.syratec.cc.ui.supervisor.storage;

class CampaignStorage extends GaugeOwnerStorage<Long, GaugeCampaign> {

  @Override
  protected GaugeCampaign create(Long id) {
    return new GaugeCampaign(id);
  }

}
