/*
 * Gauge owner of kind STATIONS, identified by a Long id.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

public class GaugeStation extends GaugeOwnerBase<Long> {

  public GaugeStation(Long id) {
    super(OwnerKind.STATIONS, id);
  }

}
