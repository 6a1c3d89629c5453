/*
 * Builds stacked-chart JSON from the stored rows. processRows groups every row by its formatted
 * category value and then by its formatted comparison value. For each pair it folds the single
 * metric cell and its record counter into one ChartSummaryItem. getJSON, called afterwards, writes
 * one object per category: the category under the attribute name, plus one property per comparison
 * value.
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

public class StackedDataProducer extends ChartDataProducer {
	private static final Logger log = LoggerFactory.getLogger(StackedDataProducer.class);
	final String comparisonFieldName;
	final String attributeFieldName;
	final String metricFieldName;
	final int metricIndex;

	/**
	 * The outer key is the category display string and the inner key the comparison display
	 * string. Both keep first-seen order, so the JSON columns are not sorted.
	 */
	final Map<String, Map<String, ChartSummaryItem>> intermediate = new LinkedHashMap<String, Map<String, ChartSummaryItem>>();

	public StackedDataProducer(RepDataStorage storage, String attrFieldName, String comparisonFieldName, String metricFieldName) throws SQLException {
		super(storage);
		this.comparisonFieldName = comparisonFieldName;
		this.attributeFieldName = attrFieldName;
		this.metricFieldName = metricFieldName;
		this.metricIndex = getFieldIndex(metricFieldName);
	}

	@Override
	public void processRows() throws SQLException {
		int attributeIdx = getFieldIndex(attributeFieldName);
		int comparisonIdx  = getFieldIndex(comparisonFieldName);
		int metricIdx = getMetricsIndexes(metricFieldName)[0];
		// The record counter column is the one paired with the metric column and is read per row
		// alongside it.
		int recordCounterIdx = getRecordCounterIndex(metricIdx);

		for (int rowIndex = 0; rowIndex < storage.getRowCount(); rowIndex++) {
			Object[] currentRow = storage.getRow(rowIndex);
			String comparisonValue = storage.getContext().getLocalizer().formatCellValue(currentRow[comparisonIdx], storage.getFieldDefs()[comparisonIdx],
					"-");
			String categoryValue = storage.getContext().getLocalizer().formatCellValue(currentRow[attributeIdx], storage.getFieldDefs()[attributeIdx],
					"-");

			// Rows with the same category string add to the same inner map even when not adjacent;
			// rows (East, A, 5) and (East, B, 3) give {East: {A, B}}.
			Map<String, ChartSummaryItem> currentSeriesValue = intermediate.get(categoryValue);
			if (currentSeriesValue == null) {
				currentSeriesValue = new LinkedHashMap<String, ChartSummaryItem>();
				intermediate.put(categoryValue, currentSeriesValue);
			}

			ChartSummaryItem comparisonValueValue = currentSeriesValue.get(comparisonValue);

			if (comparisonValueValue == null) {
				RepFieldDefImpl valueField = storage.getFieldDefs()[metricIdx];
				comparisonValueValue = new ChartSummaryItem(valueField);
				currentSeriesValue.put(comparisonValue, comparisonValueValue);
			}

			Object value = currentRow[metricIdx];
			// The cell must hold an Integer or null, otherwise the cast throws ClassCastException.
			Integer recordCounterValue = (Integer) currentRow[recordCounterIdx];
			comparisonValueValue.updateSummary(recordCounterValue, value);
		}

	}

	@Override
	public String getJSON() {
		JSONArray array = new JSONArray();
		int counter = 0;
		try {
			for (String attr : intermediate.keySet()) {
				//limit amount of categories
				if (++counter > 100) {
					break;
				}
				Map<String, ChartSummaryItem> category = intermediate.get(attr);
				JSONObject field = new JSONObject();
				field.put(attributeFieldName, attr);

				for (String comparison : category.keySet()) {
					RepFieldDefImpl rfield = storage.getFieldDefs()[metricIndex];
					ChartSummaryItem summaryItem = category.get(comparison);
					Object value = getSummaryItemResult(rfield, summaryItem);
					field.put(comparison, value);
				}

				array.put(field);
			}
		} catch (JSONException e) {
			// The exception ends the loop and is only logged; the partial array is still returned.
			log.error("Failed to serialize data to JSON", e);
		}
		return array.toString();
	}

}
