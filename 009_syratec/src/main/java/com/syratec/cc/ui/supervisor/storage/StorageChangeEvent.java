/*
 * Describes which owners changed within one gauge group; a null group matches every group and
 * every owner kind. Owners are exposed read-only.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

import java.util.Collection;
import java.util.Collections;

public class StorageChangeEvent {

  private Collection<GaugeOwner> owners;

  private GaugeGroup gaugeGroup;

  public StorageChangeEvent(GaugeGroup gaugeGroup, GaugeOwner owner) {
    this.gaugeGroup = gaugeGroup;
    // A single owner becomes an immutable one-element list.
    owners = Collections.nCopies(1, owner);
  }

  public StorageChangeEvent(GaugeGroup gaugeGroup, Collection<GaugeOwner> owners) {
    this.gaugeGroup = gaugeGroup;
    // An unmodifiable view, so later changes to the passed collection still show through it.
    this.owners = Collections.unmodifiableCollection(owners);
  }

  public boolean containsGaugeGroup(GaugeGroup group) {
    // Groups are compared by identity, not by equals.
    return gaugeGroup == null ? true : gaugeGroup == group;
  }

  public boolean containsOwnerKind(OwnerKind kind) {
    return gaugeGroup == null ? true : gaugeGroup.getOwnerKind().equals(kind);
  }
  
  public Collection<GaugeOwner> getOwners()
  {
    return owners;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("{ ");
    buf.append("group=").append(gaugeGroup).append(", ");
    buf.append("owners=").append(owners);
    buf.append(" }");

    return buf.toString();
  }

}
