/*
 * Builds chart data from a pivot storage: one JSON object per pivot group value, with one total
 * per requested metric. The constructor refines the requested metric names and records, per pivot
 * group value, the matching non-total pivot columns. processRows sums those columns over all rows,
 * and getJSON writes each group's sums under the refined name plus "_total".
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.server.RepDataStorage;
import com.google.common.collect.LinkedListMultimap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatrixDataProducer extends ChartDataProducer {
  private static final Logger log = LoggerFactory.getLogger(MatrixDataProducer.class);

  final String attributeFieldName;
  /**
   * Both multimaps are keyed by pivot group value and kept parallel: the i-th name and the i-th
   * index under one key describe the same column.
   */
  final LinkedListMultimap<String, String> metricsFieldNames = LinkedListMultimap.create();
  final LinkedListMultimap<String, Integer> metricsIndexes = LinkedListMultimap.create();
  /**
   * Per pivot group value, holds one summary item per metric column, in the same positions as
   * metricsIndexes.
   */
  final LinkedListMultimap<String, ChartSummaryItem> intermediate = LinkedListMultimap.create();

  public MatrixDataProducer(RepDataStorage storage, String attributeFieldName, String[] metricsFieldNames) {
    super(storage);
    this.attributeFieldName = attributeFieldName;
    List<String> refinedMetricFieldNames = MatrixUtils.refineFieldNames(metricsFieldNames);
    fillMetricProperties(refinedMetricFieldNames);
  }

  void fillMetricProperties(List<String> metricsFieldNames) {
    for (int i = 0; i < storage.getFieldDefs().length; i++) {
      RepFieldDefImpl field = storage.getFieldDefs()[i];
      RepFieldDef pivotField = field.getPivotFieldDef();
      String refinedFieldName = MatrixUtils.getRefinedName(field.getAlias());
      // Only pivot columns whose refined alias was requested are taken; aliases ending in "_total"
      // are skipped.
      if (pivotField != null && ReportUtil.in(refinedFieldName, metricsFieldNames.toArray()) && !field.getAlias().endsWith("_total")) {
        String pivotGroupValue = field.getPivotGroupValue().toString();
        // LinkedListMultimap.get returns a live view, so adding to it stores the name under the
        // key and creates the key if absent.
        List<String> metricsForCurrentPivot = this.metricsFieldNames.get(pivotGroupValue);
        metricsForCurrentPivot.add(refinedFieldName);

        List<Integer> metricIndexForCurrentPivot = metricsIndexes.get(pivotGroupValue);
        metricIndexForCurrentPivot.add(i);
      }
    }
  }

  @Override
  public void processRows() throws SQLException {
    for (int rowIndex = 0; rowIndex < storage.getRowCount(); rowIndex++) {
      Object[] currentRow = storage.getRow(rowIndex);

      // Every pivot group key is visited for every row; no attribute column of the row is read
      // here.
      for (String attributeValue : metricsIndexes.keySet()) {
        List<ChartSummaryItem> currentMetricsValues = intermediate.get(attributeValue);
        List<Integer> metricIdxForCurrentPivot = metricsIndexes.get(attributeValue);
        // The items are built once, on the first row, in index order, so position i matches
        // position i in metricsIndexes.
        if (currentMetricsValues.isEmpty()) {
          for (int metricIndex : metricIdxForCurrentPivot) {
            currentMetricsValues.add(new ChartSummaryItem(storage.getFieldDefs()[metricIndex]));
          }
        }

        for (int metricValuesIdx = 0; metricValuesIdx < metricIdxForCurrentPivot.size(); metricValuesIdx++) {
          int metricIdx = metricIdxForCurrentPivot.get(metricValuesIdx);

          int rcIdx = getRecordCounterIndex(metricIdx);
          Object value = currentRow[metricIdx];
          Integer recordCounterValue = (Integer) currentRow[rcIdx];
          currentMetricsValues.get(metricValuesIdx).updateSummary(recordCounterValue, value);
        }
      }
    }
  }

  @Override
  public String getJSON() {
    JSONArray array = new JSONArray();
    int counter = 0;
    try {
      // Keys come in first-insertion order from the multimap; with no rows, intermediate stays
      // empty and the result is "[]".
      List<String> sorted = new ArrayList<>(intermediate.keySet());
      for (String attribute : sorted) {
        if (++counter > MAX_ATTRIBUTE_COUNT)
          break;
        JSONObject field = new JSONObject();
        field.put(attributeFieldName, attribute);

        List<Integer> metricsForCurrentPivot = metricsIndexes.get(attribute);

        for (int i = 0; i < metricsForCurrentPivot.size(); i++) {
          RepFieldDefImpl rfield = storage.getFieldDefs()[metricsForCurrentPivot.get(i)];
          ChartSummaryItem summaryItem = intermediate.get(attribute).get(i);
          Object value = getSummaryItemResult(rfield, summaryItem);
          // The refined metric name has no pivot id, so this gives the common total column name
          String fieldName = metricsFieldNames.get(attribute).get(i) + "_total";
          field.put(fieldName, value);
        }
        array.put(field);
      }
    } catch (JSONException e) {
      log.error("Failed to serialize data to JSON", e);
    }
    return array.toString();
  }
}
