/*
 * Builds chart JSON for a pivot report whose pivot field is the chart attribute, so each pivot
 * group value becomes one category. The constructor scans the field definitions once to map each
 * pivot group value of the chosen metric to its column index. processRows then walks every stored
 * row and, for each such group, folds the metric cell and its record counter into a
 * ChartSummaryItem keyed by the row's formatted comparison value. getJSON must run after
 * processRows and turns that map into one JSON object per group.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.cc.utils.StringComparator;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.server.RepDataStorage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatrixStackedDataProducer extends ChartDataProducer {
	private static final Logger log = LoggerFactory
			.getLogger(MatrixStackedDataProducer.class);

	//Pivot group values mapped to metric names and to their field indexes
	final Map<String, String> metricsFieldNames = new LinkedHashMap<String, String>();
	/**
	 * Key order follows the field definitions, and processRows visits groups in this order, so
	 * intermediate and the JSON output keep it too.
	 */
	final Map<String, Integer> metricsFieldIndexes = new LinkedHashMap<String, Integer>();
	//Intermediate map which contains all metric field values
	final Map<String, Map<String, ChartSummaryItem>> intermediate = new LinkedHashMap<String, Map<String, ChartSummaryItem>>();

	protected MatrixStackedDataProducer(RepDataStorage storage,
			String attributeFieldName, String comparisonFieldName,
			String metricsFieldName) {
		super(storage);
		this.attributeFieldName = attributeFieldName;
		this.comparisonFieldName = comparisonFieldName;
		fillMetricProperties(MatrixUtils.getRefinedName(metricsFieldName));
	}

	/**
	 * The attribute is checked first, so it wins if both names are the pivot field; if neither is,
	 * no producer is returned and IllegalArgumentException is thrown.
	 */
	public static ChartDataProducer getMatrixStackedDataProducer(
			RepDataStorage storage, String attributeFieldName,
			String comparisonFieldName, String metricsFieldName) {
		if (MatrixUtils.isPivotFieldName(attributeFieldName, storage)) {
			return new MatrixStackedDataProducer(storage, attributeFieldName,
					comparisonFieldName, metricsFieldName);
		} else if (MatrixUtils.isPivotFieldName(comparisonFieldName, storage)) {
			return new ComparisonAsPivotMatrixDataProducer(storage,
					attributeFieldName, comparisonFieldName, metricsFieldName);
		} else {
			throw new IllegalArgumentException(
					"Either attribute or comparison must be pivoted");
		}
	}

	final String attributeFieldName;
	final String comparisonFieldName;

	/**
	 * A field qualifies only with a pivot definition, an alias whose refined form equals the
	 * metric name, and no "_total" ending. For example, metric "sales_sum_x" refines to
	 * "sales_sum"; then "sales_sum_3" matches and "sales_sum_total" is skipped. A repeated group
	 * value keeps the later index.
	 */
	void fillMetricProperties(String metricsFieldName) {
		for (int i = 0; i < storage.getFieldDefs().length; i++) {
			RepFieldDefImpl field = storage.getFieldDefs()[i];
			RepFieldDef	pivotField = field.getPivotFieldDef();
			String refinedFieldName = MatrixUtils.getRefinedName(field.getAlias());
			if (pivotField != null && refinedFieldName.equals(metricsFieldName) && !field.getAlias().endsWith("_total")) {
				String pivotGroupValue = field.getPivotGroupValue().toString();
				metricsFieldNames.put(pivotGroupValue, refinedFieldName);
				metricsFieldIndexes.put(pivotGroupValue, i);
			}
		}
	}

	@Override
	public void processRows() throws SQLException {
		int comparisonIdx = getFieldIndex(comparisonFieldName);

		for (int rowIndex = 0; rowIndex < storage.getRowCount(); rowIndex++) {
			Object[] currentRow = storage.getRow(rowIndex);
			// Process each metric related to current pivot group
			for (String pivotGroupValue : metricsFieldIndexes.keySet()){
				// Let's get the map of metrics related to current pivot
				Map<String, ChartSummaryItem> currentMetricsValues = intermediate.get(pivotGroupValue);
				// Let's get current metric fields info
				int metricIdxForCurrentPivot = metricsFieldIndexes.get(pivotGroupValue);
				// The cast below needs this record counter cell to hold an Integer or null.
				int rcIdxCurrentPivot = getRecordCounterIndex(metricIdxForCurrentPivot);

				// Create structure if does not exist
				if (currentMetricsValues == null) {
					// Every group gets its map on the first row, so with zero rows intermediate
					// stays empty and getJSON returns "[]".
					currentMetricsValues = new LinkedHashMap<String, ChartSummaryItem>();
					intermediate.put(pivotGroupValue, currentMetricsValues);
				}
				// Get comparison value
				String comparisonValue = storage.getContext().getLocalizer()
						.formatCellValue(currentRow[comparisonIdx],
								storage.getFieldDefs()[comparisonIdx], "-");
				// Items are keyed by the localized display string, so distinct raw values that
				// format the same merge into one item.
				ChartSummaryItem comparisonValueValue = currentMetricsValues
						.get(comparisonValue);

				if (comparisonValueValue == null) {
					RepFieldDefImpl valueField = storage.getFieldDefs()[metricIdxForCurrentPivot];

					comparisonValueValue = new ChartSummaryItem(valueField);
					currentMetricsValues.put(comparisonValue,
							comparisonValueValue);
				}

				Object value = currentRow[metricIdxForCurrentPivot];
				Integer recordCounterValue = (Integer) currentRow[rcIdxCurrentPivot];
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
				// limit amount of categories
				if (++counter > 100) {
					break;
				}
				JSONObject field = new JSONObject();
				field.put(attributeFieldName, attribute);
				Integer metricsForCurrentPivot = metricsFieldIndexes.get(attribute);

				
				Map<String, ChartSummaryItem> currentMetricsValues = intermediate.get(attribute);
				List<String> sortedComparisons = new ArrayList<String>(currentMetricsValues.keySet());
				// Comparisons are sorted with StringComparator here, so each group lists its
				// columns in sorted order rather than first-seen order.
				Collections.sort(sortedComparisons, StringComparator.comparator());
				for (String comparisonValue : sortedComparisons) {
					RepFieldDefImpl rfield = storage.getFieldDefs()[metricsForCurrentPivot];
					ChartSummaryItem summaryItem = currentMetricsValues
							.get(comparisonValue);
					Object value = getSummaryItemResult(rfield, summaryItem);
					field.put(comparisonValue, value);
				}
				array.put(field);
			}
		} catch (JSONException e) {
			// A JSONException stops the loop and is only logged; the array built so far is still
			// returned.
			log.error("Failed to serialize data to JSON", e);
		}
		return array.toString();
	}
}
