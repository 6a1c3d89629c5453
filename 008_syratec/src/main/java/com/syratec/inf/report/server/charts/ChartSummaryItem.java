/*
 * Wraps a storage SummaryItem built from one metric field, so chart producers can accumulate that
 * field's values per chart cell and read back the sum and count.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.server.RepDataStorageImpl;

public class ChartSummaryItem {
  final RepDataStorageImpl.SummaryItem summaryItem;
  final TotalRowFunction aggregation;
  
  public ChartSummaryItem(RepFieldDefImpl field) {
    this.summaryItem = new RepDataStorageImpl.SummaryItem(field);
    this.aggregation = field.getAggregate();
  }

  public void updateSummary(Integer recordCounter, Object value) {
    // Rows with a null counter or value are skipped and add nothing to the sum or count.
    if (recordCounter == null || value == null) {
      return;
    }
    summaryItem.add(value, null, recordCounter);
  }

  public Double getSum() {
    return summaryItem.getSum();
  }

  public int getRecordCount() {
    return summaryItem.getCntItem();
  }
}
