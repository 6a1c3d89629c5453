/*
 * Lists chart attributes and metrics for a pivot storage. Attributes are the pivot's source group
 * fields followed by the pivot field itself. Metrics are the storage's total columns whose type
 * can be charted as a metric.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.server.PivotRepDataStorageImpl;
import com.syratec.inf.report.server.RepDataStorage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MatrixAttributesAndMetricsProvider extends ChartAttributesAndMetricsProvider {

  public MatrixAttributesAndMetricsProvider(RepDataStorage storage) {
    super(storage);
  }

  @Override
  public List<ChartField> initAttributesFields() {
    // The storage must be a PivotRepDataStorageImpl, otherwise this cast throws
    // ClassCastException.
    PivotRepDataStorageImpl st = (PivotRepDataStorageImpl) this.storage;
    List<ChartField> result = new ArrayList<>(st.getPivotSrcGroupFields().length);
    for (int i = 0; i < st.getPivotSrcGroupFields().length; i++) {
      // Group field entries are indexes into the source fields, not into the storage's own field
      // list.
      int fieldIdx = st.getPivotSrcGroupFields()[i];
      RepFieldDefImpl groupField = st.getSourceFields()[fieldIdx];
      result.add(new ChartField(groupField.getAlias(), groupField.getDisplay(), groupField.getType()));
    }
    RepFieldDefImpl pivotField = st.getPivotFieldDef();
    result.add(new ChartField(pivotField.getAlias(), pivotField.getDisplay(), pivotField.getType()));
    return result;
  }

  /**
   * The set holds the refined alias of every storage field, with duplicates merged.
   */
  public Set<String> getRefinedColumnNames() {
    Set<String> result = new HashSet<>();
    for (RepFieldDefImpl field : storage.getFieldDefs()) {
      result.add(MatrixUtils.getRefinedName(field.getAlias()));
    }
    return result;
  }

  @Override
  public List<ChartField> initMetricsFields() {
    List<ChartField> result = new ArrayList<>();
    Set<String> refinedColumnNames = getRefinedColumnNames();
    for (RepFieldDefImpl field : storage.getFieldDefs()) {
      String refinedColumnName = MatrixUtils.getRefinedName(field.getAlias());
      // Only fields whose name ends in "_total" and whose type passes fieldCanBeMetric become
      // metrics, kept in storage order.
      if (refinedColumnNames.contains(refinedColumnName) && field.getName().endsWith("_total") && fieldCanBeMetric(field.getType())) {
        result.add(new ChartField(field.getAlias(), field.getDisplay(), field.getType()));
      }
    }
    return result;
  }
}
