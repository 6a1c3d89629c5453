/*
 * Receives two kinds of column events: preference changes, and a new order of one group's gauges.
 */
package com.syratec.cc.ui.supervisor.column;

public interface ColumnPrefsChangeListener {

  void onColumnPrefsChange(ColumnPrefsChangeEvent e);

  void onColumnOrderChange(ColumnOrderChangeEvent e);

}
