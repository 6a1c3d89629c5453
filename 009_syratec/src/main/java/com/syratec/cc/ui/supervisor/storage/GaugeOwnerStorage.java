/*
 * Get-or-create registry of gauge owners that keeps a map for lookup by ID and a list for index
 * access and iteration in creation order. get builds a missing owner through the subclass's create
 * and appends it to the list. remove and clear update both structures so they always hold the same
 * owners.
 */
package com.syratec.cc.ui.supervisor.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class GaugeOwnerStorage<ID, T extends GaugeOwner> implements GaugeOwners {
  
  private final Map<ID, T> items = new HashMap<ID, T>(128);
  
  private final List<GaugeOwner> list = new ArrayList<GaugeOwner>(128);

  public GaugeOwnerStorage() {
  }

  @SuppressWarnings("unchecked")
  public T get(Object rid) {
    ID id = (ID) rid;
    T result = items.get(id);
    if (result == null) {
      items.put(id, result = create(id));
      list.add(result);
    }
    
    return result;
  }
  
  public int size() {
    return list.size();
  }

  @SuppressWarnings("unchecked")
  public T at(int index) {
    return (T) list.get(index);
  }
  
  @SuppressWarnings("unchecked")
  public T remove(Object rid) {
    ID id = (ID) rid;
    T result = items.remove(id);
    if (result != null) {
      // list.remove scans the list, so a removal costs time proportional to the number of stored
      // owners.
      list.remove(result);
    }
    
    return result;
  }
  
  public Iterator<GaugeOwner> iterator() {
    return list.iterator();
  }

  public void clear() {
    list.clear();
    items.clear();
  }
  
  protected abstract T create(ID id);
}
