/*
 * Read-only view of a coloring rule: its owner, color, priority, comparison type and compared
 * value, plus a gauge that is only set when isGaugeSpecified says so.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.cc.ui.supervisor.alert.ComparisonType;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;

import java.awt.Color;

public interface IRule {

  GaugeOwner getOwner();

  Color getColor();

  int getPriority();

  ComparisonType getComparisonType();

  Object getValue();

  boolean isGaugeSpecified();

  Gauge getGauge();

}
