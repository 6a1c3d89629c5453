/*
 * Orders chart fields by display label, ignoring case, via StrUtils.compareIgnoreCase.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.util.StrUtils;

import java.util.Comparator;

class FieldsComparator implements Comparator<ChartField> {

  @Override
  public int compare(ChartField o1, ChartField o2) {
    return StrUtils.compareIgnoreCase(o1.getDisplay(), o2.getDisplay());
  }
}
