/*
 * Holds storage items keyed by their gauge. Putting an item whose gauge is already present
 * replaces the earlier item. Iteration follows HashMap order, not insertion order.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.Gauge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class OwnedItems implements Iterable<StorageItem> {
  private final Map<Gauge, StorageItem> hashItems = new HashMap<Gauge, StorageItem>(128);

  public void put(StorageItem item) {
    hashItems.put(item.getGauge(), item);
  }

  public StorageItem get(Gauge gauge) {
    return hashItems.get(gauge);
  }

  public Iterator<StorageItem> iterator() {
    return hashItems.values().iterator();
  }
}
