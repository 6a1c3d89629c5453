/*
 * Carries a gauge-group change: the group that changed and, optionally, the gauges affected, which
 * are handed out as a read-only view or as null when none were given.
 */
package com.syratec.cc.ui.supervisor.gauge;

import java.util.Collection;
import java.util.Collections;

public class GaugeSetChangeEvent {
  private final Collection<Gauge> changed;
  private final GaugeGroup group;

  /**
   * 
   * @param changed
   *          gauges affected, may be null
   * @param group
   *          group that changed
   */
  public GaugeSetChangeEvent(Collection<Gauge> changed, GaugeGroup group) {
    this.changed = changed;
    this.group = group;
  }

  public Collection<Gauge> getChangedGauges() {
    // The view wraps the caller's collection rather than copying it, so later changes to that
    // collection still show through.
    return changed != null
        ? Collections.unmodifiableCollection(changed)
        : null;
  }

  public GaugeGroup getGroup() {
    return group;
  }

}
