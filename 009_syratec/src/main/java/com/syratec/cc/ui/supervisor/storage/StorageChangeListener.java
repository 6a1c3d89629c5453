/*
 * Receives storage notifications for changed values and for removed owners.
 */
package com.syratec.cc.ui.supervisor.storage;

import java.util.EventListener;

public interface StorageChangeListener extends EventListener {

  public void onStorageChange(StorageChangeEvent event);

  public void onStorageOwnerRemoved(StorageChangeEvent event);
}
