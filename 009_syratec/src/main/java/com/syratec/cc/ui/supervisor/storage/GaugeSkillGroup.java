/*
 * Gauge owner of kind SKILLS, identified by a long id.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

public class GaugeSkillGroup extends GaugeOwnerBase<Long> {

  public GaugeSkillGroup(long id) {
    super(OwnerKind.SKILLS, id);
  }

}
