/*
 * Contract that takes a storage item, together with its gauge and owner, and returns a StorageItem
 * for it.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.StorageItem;

public interface StorageItemFilter {
  StorageItem filter(StorageItem itemToFilter, Gauge gaugeToFilter, GaugeOwner owner);
}
