/*
 * Declares where default column preferences for a gauge, and the gauge order within a group, come
 * from.
 */
package com.syratec.cc.ui.supervisor.column;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;

import java.util.List;

public interface DefaultColumnPrefsProvider {
    ColumnPreferences getDefaultColumnPreferences(Gauge gauge);

    List<Gauge> getOrder(GaugeGroup group);
}
