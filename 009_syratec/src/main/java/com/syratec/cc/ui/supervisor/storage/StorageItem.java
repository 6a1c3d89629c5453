/*
 * Holds one value together with the gauge and owner it belongs to. The three fields are set only
 * in the constructor and have no setters, so a changed value needs a new item.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.Gauge;

public class StorageItem {
  private Gauge gauge;

  private GaugeOwner owner;

  private Object value;

  public Gauge getGauge() {
    return gauge;
  }

  public GaugeOwner getOwner() {
    return owner;
  }

  public Object getValue() {
    return value;
  }
  
  public StorageItem(Gauge gauge, GaugeOwner owner, Object value) {
    this.gauge = gauge;
    this.owner = owner;
    this.value = value;
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer("{gauge=");
    buf.append(gauge).append(", owner=").append(owner).append(", value=").append(value)
        .append("}");

    return buf.toString();
  }
}
