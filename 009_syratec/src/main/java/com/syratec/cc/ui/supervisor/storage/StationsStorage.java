package com.syratec.cc.ui.supervisor.storage;

/**
 * Creates station owners by id on first lookup.
 */
public class StationsStorage extends GaugeOwnerStorage<Long, GaugeStation> {

  @Override
  protected GaugeStation create(Long id) {
    return new GaugeStation(id);
  }

}
