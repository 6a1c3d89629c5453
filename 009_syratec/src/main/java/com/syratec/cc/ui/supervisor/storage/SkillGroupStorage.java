package com.syratec.cc.ui.supervisor.storage;

/**
 * Creates skill group owners by id on first lookup.
 */
class SkillGroupStorage extends GaugeOwnerStorage<Long, GaugeSkillGroup> {

  @Override
  protected GaugeSkillGroup create(Long id) {
    return new GaugeSkillGroup(id);
  }

}
