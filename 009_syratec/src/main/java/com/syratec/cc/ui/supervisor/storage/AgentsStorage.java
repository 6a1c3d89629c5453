/*
 * Owner storage keyed by Long ids that creates a GaugeAgent on first lookup.
 */
package com.syratec.cc.ui.supervisor.storage;

class AgentsStorage extends GaugeOwnerStorage<Long, GaugeAgent> {

  @Override
  protected GaugeAgent create(Long id) {
    return new GaugeAgent(id);
  }

}
