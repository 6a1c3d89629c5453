/*
 * Gauge owner of kind AGENTS, identified by a long id.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

public class GaugeAgent extends GaugeOwnerBase<Long> {

  public GaugeAgent(long id) {
    super(OwnerKind.AGENTS, id);
  }

}
