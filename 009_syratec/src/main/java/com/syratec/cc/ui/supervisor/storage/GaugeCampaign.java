/*
 * Gauge owner of kind CAMPAIGNS, identified by a long id.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

public class GaugeCampaign extends GaugeOwnerBase<Long> {

  public GaugeCampaign(long id) {
    super(OwnerKind.CAMPAIGNS, id);
  }

}
