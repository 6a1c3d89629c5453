/*
 * Declares how column preferences are looked up for a set of gauges, and that the lookup may
 * reject arguments.
 */
package com.syratec.cc.ui.supervisor.column;

import com.syratec.cc.ui.supervisor.gauge.Gauge;

import java.util.Collection;

public interface IColumnPrefsManager {
    Collection<ColumnPreferences> getColumnPreferences(Collection<Gauge> gauges) throws IllegalArgumentException;
}
