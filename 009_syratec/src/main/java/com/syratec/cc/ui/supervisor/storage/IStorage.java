/*
 * Iterable store of StorageItem values, looked up by owner and gauge, with listeners registered
 * for change notifications.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.Gauge;

public interface IStorage extends Iterable<StorageItem> {
    
  void addStorageChangeListener(StorageChangeListener listener);

  void removeStorageChangeListener(StorageChangeListener listener);
  
  StorageItem getValue(GaugeOwner owner, Gauge gauge);
}
