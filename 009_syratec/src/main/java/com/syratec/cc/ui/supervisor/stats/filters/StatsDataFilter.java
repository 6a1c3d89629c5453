/*
 * A Filter over GaugeOwner values that also supplies a display name and tooltip.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.helper.Filter;

public interface StatsDataFilter extends Filter<GaugeOwner> {
  String getName();
  String getToolTip();
}
