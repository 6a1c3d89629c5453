/*
 * Builds chart data grouped on three levels: category value, then cluster-by value, then
 * comparison value, with each leaf summing one metric. processRows fills the nested map from every
 * storage row. getJSON then writes one object per category that holds, for each cluster, an object
 * mapping each comparison value to the summarised metric. An unknown metric alias fails in the
 * constructor with SQLException.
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

public class ClusteredDataProducer extends ChartDataProducer {
  private static final Logger log = LoggerFactory.getLogger(ClusteredDataProducer.class);

  final String categoryFieldName;
  final String comparisonFieldName;
  final String metricFieldName;
  final String clusterByFieldName;
  final int metricIndex;
  /**
   * Category to cluster to comparison to summary; LinkedHashMap keeps first-seen order at every
   * level, and that is the order written to JSON.
   */
  final Map<String, Map<String,Map<String,ChartSummaryItem>>> intermediate = new LinkedHashMap<>();

  public ClusteredDataProducer(RepDataStorage storage, String categoryFieldName, String comparisonFieldName,
                               String metricFieldName, String clusterByFieldName) throws SQLException {
    super(storage);
    this.categoryFieldName = categoryFieldName;
    this.comparisonFieldName = comparisonFieldName;
    this.metricFieldName = metricFieldName;
    this.clusterByFieldName = clusterByFieldName;
    metricIndex = getFieldIndex(metricFieldName);
  }

  @Override
  public void processRows() throws SQLException {
    int attributeIdx = getFieldIndex(categoryFieldName);
    int comparisonIdx = getFieldIndex(comparisonFieldName);
    int metricIdx = getFieldIndex(metricFieldName);
    int clusterByIdx = getFieldIndex(clusterByFieldName);
    // The counter column is chosen from the metric field, so averages divide by that metric's own
    // record count.
    int recordCounterIdx = getRecordCounterIndex(metricIdx);

    for (int rowIndex = 0; rowIndex < storage.getRowCount(); rowIndex++) {
      Object[] currentRow = storage.getRow(rowIndex);
      // Grouping keys are the localised text, not raw values, so two values that format the same
      // share one summary item.
      String comparisonValue = storage.getContext().getLocalizer().formatCellValue(currentRow[comparisonIdx],
          storage.getFieldDefs()[comparisonIdx], "-");
      String attributeValue = storage.getContext().getLocalizer().formatCellValue(currentRow[attributeIdx],
          storage.getFieldDefs()[attributeIdx], "-");
      String clusterValue = storage.getContext().getLocalizer().formatCellValue(currentRow[clusterByIdx],
          storage.getFieldDefs()[clusterByIdx], "-");
      Map<String, Map<String,ChartSummaryItem>> currentAttrValue = intermediate.get(attributeValue);
      if (currentAttrValue == null) {
        currentAttrValue = new LinkedHashMap<>();
        intermediate.put(attributeValue, currentAttrValue);
      }
      Map<String,ChartSummaryItem> currentClusterValue = currentAttrValue.get(clusterValue);
      if (currentClusterValue == null) {
        currentClusterValue = new LinkedHashMap<>();
        currentAttrValue.put(clusterValue, currentClusterValue);
      }
      ChartSummaryItem comparisonValueValue = currentClusterValue.get(comparisonValue);
      if (comparisonValueValue == null) {
        // A summary item is created the first time a category, cluster and comparison combination
        // appears, seeded with the metric field definition.
        RepFieldDefImpl valueField = storage.getFieldDefs()[metricIdx];
        comparisonValueValue = new ChartSummaryItem(valueField);
        currentClusterValue.put(comparisonValue, comparisonValueValue);
      }
      Object value = currentRow[metricIdx];
      // The counter cell must hold an Integer, otherwise the cast throws ClassCastException.
      Integer recordCounterValue = (Integer) currentRow[recordCounterIdx];
      comparisonValueValue.updateSummary(recordCounterValue, value);
    }
  }

  @Override
  public String getJSON() {
    // Output shape is [{categoryFieldName: category, clusterValue: {comparisonValue: number}}];
    // with no rows the result is "[]".
    JSONArray array = new JSONArray();
    int counter = 0;
    try {
      for (String attr : intermediate.keySet()) {
        // The counter is raised before the check, so exactly the first MAX_ATTRIBUTE_COUNT
        // categories are written.
        if (++counter > MAX_ATTRIBUTE_COUNT)
          break;
        JSONObject field = new JSONObject();
        field.put(categoryFieldName, attr);

        Map<String, Map<String,ChartSummaryItem>> clusterBy = intermediate.get(attr);

        for (String clusterName : clusterBy.keySet()) {
          Map<String,ChartSummaryItem> comparison = clusterBy.get(clusterName);

          JSONObject clusterJSON = new JSONObject();
          for (String comparisonName : comparison.keySet()) {
            RepFieldDefImpl rfield = storage.getFieldDefs()[metricIndex];
            ChartSummaryItem summaryItem = comparison.get(comparisonName);
            Object value = getSummaryItemResult(rfield, summaryItem);
            clusterJSON.put(comparisonName, value);
          }
          field.put(clusterName, clusterJSON);
        }
        array.put(field);
      }
    } catch (JSONException e) {
      // On a JSON error the array built so far is still returned.
      log.error("Failed to serialize data to JSON", e);
    }
    return array.toString();
  }
}
