/*
 * Callback interface through which gauge-set change events are delivered to interested code.
 */
package com.syratec.cc.ui.supervisor.gauge;

public interface GaugeSetChangeListener {
  void onGaugesSetChanged(GaugeSetChangeEvent event);
}
