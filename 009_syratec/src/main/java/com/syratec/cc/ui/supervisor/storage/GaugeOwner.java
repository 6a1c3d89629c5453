/*
 * Base type for objects that own gauge values; each subclass reports its OwnerKind.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

public abstract class GaugeOwner {
  public abstract OwnerKind getKind();
}
