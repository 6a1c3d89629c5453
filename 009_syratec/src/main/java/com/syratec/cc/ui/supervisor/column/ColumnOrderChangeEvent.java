/*
 * Event announcing a new order of gauges within one gauge group. The list is wrapped unmodifiable,
 * so listeners cannot change it, but it still reflects later changes the sender makes to the list
 * it passed in.
 */
package com.syratec.cc.ui.supervisor.column;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

public class ColumnOrderChangeEvent extends EventObject {

  public ColumnOrderChangeEvent(Object source, GaugeGroup group,
      List<Gauge> order) {
    super(source);
    this.group = group;
    this.order = Collections.unmodifiableList(order);
  }

  public GaugeGroup getGaugeGroup() {
    return group;
  }

  public List<Gauge> getOrder() {
    return order;
  }

  private final GaugeGroup group;

  private final List<Gauge> order;

  private static final long serialVersionUID = -196820287233485487L;

}
