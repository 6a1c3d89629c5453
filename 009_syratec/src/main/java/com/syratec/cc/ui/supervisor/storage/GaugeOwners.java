/*
 * Iterable collection of gauge owners with lookup and removal by untyped id, positional access and
 * clearing.
 */
package com.syratec.cc.ui.supervisor.storage;

import java.util.Iterator;

public interface GaugeOwners extends Iterable<GaugeOwner> {

  public GaugeOwner get(Object id);

  public GaugeOwner remove(Object id);

  public int size();

  public GaugeOwner at(int index);

  public Iterator<GaugeOwner> iterator();

  public void clear();
}
