/*
 * Builds chart data for a pivot storage in which each pivot group value has its own metric column.
 * Rows are grouped by the formatted attribute value, and for each group every pivot column gets
 * one ChartSummaryItem. getJSON then writes one object per attribute value, mapping each pivot
 * group value to its summarised metric. The attribute name, the intermediate map and the
 * pivot-to-column map come from MatrixStackedDataProducer, and processRows must run before
 * getJSON.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.server.RepDataStorage;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ComparisonAsPivotMatrixDataProducer extends MatrixStackedDataProducer {

  private static final Logger log = LoggerFactory.getLogger(ComparisonAsPivotMatrixDataProducer.class);

  public ComparisonAsPivotMatrixDataProducer(RepDataStorage storage, String attributeFieldName, String comparisonFieldName, String metricsFieldName) {
    super(storage, attributeFieldName, comparisonFieldName, metricsFieldName);
  }

  @Override
  public void processRows() throws SQLException {
    // Only the attribute index is resolved here; metric columns come from metricsFieldIndexes,
    // keyed by pivot group value.
    int attributeIdx = getFieldIndex(attributeFieldName);

    for (int rowIndex = 0; rowIndex < storage.getRowCount(); rowIndex++) {
      Object[] currentRow = storage.getRow(rowIndex);

      String attributeValue = storage.getContext().getLocalizer().formatCellValue(currentRow[attributeIdx], storage.getFieldDefs()[attributeIdx], "-");
      Map<String,ChartSummaryItem> currentMetricsValues = intermediate.get(attributeValue);
      if (currentMetricsValues == null) {
        currentMetricsValues = new LinkedHashMap<>();
        intermediate.put(attributeValue, currentMetricsValues);
      }

      for (String pivotGroupValue : metricsFieldIndexes.keySet()) {
        int metricIdxForCurrentPivot = metricsFieldIndexes.get(pivotGroupValue);
        // Each pivot column may have its own counter, so the counter index is looked up per pivot
        // rather than once.
        int rcIdx = getRecordCounterIndex(metricIdxForCurrentPivot);

        // Items are created lazily per attribute and pivot value, in metricsFieldIndexes iteration
        // order, which becomes the key order in each JSON object.
        ChartSummaryItem comparisonValueValue = currentMetricsValues.get(pivotGroupValue);
        if (comparisonValueValue == null) {
          RepFieldDefImpl metricField = storage.getFieldDefs()[metricIdxForCurrentPivot];
          comparisonValueValue = new ChartSummaryItem(metricField);
          currentMetricsValues.put(pivotGroupValue, comparisonValueValue);
        }


        Object value = currentRow[metricIdxForCurrentPivot];
        Integer recordCounterValue = (Integer) currentRow[rcIdx];
        comparisonValueValue.updateSummary(recordCounterValue, value);
      }
    }
  }

  @Override
  public String getJSON() {
    JSONArray array = new JSONArray();
    int counter = 0;
    try {
      for (String attribute : intermediate.keySet()) {
        // At most MAX_ATTRIBUTE_COUNT attribute values are written; the rest are dropped.
        if (++counter > MAX_ATTRIBUTE_COUNT)
          break;
        JSONObject field = new JSONObject();
        field.put(attributeFieldName, attribute);

        Map<String,ChartSummaryItem> currentMetricsValues = intermediate.get(attribute);

        for (String comparisonValue : currentMetricsValues.keySet()) {
          // The inner map's keys were taken from metricsFieldIndexes, so this lookup finds the
          // matching metric column.
          Integer metricsForCurrentPivot = metricsFieldIndexes.get(comparisonValue);
          RepFieldDefImpl rfield = storage.getFieldDefs()[metricsForCurrentPivot];
          ChartSummaryItem summaryItem = currentMetricsValues.get(comparisonValue);
          Object value = getSummaryItemResult(rfield, summaryItem);
          field.put(comparisonValue, value);
        }
        array.put(field);
      }
    } catch (JSONException e) {
      log.error("Failed to serialize data to JSON", e);
    }
    return array.toString();
  }
}
