/*
 * Builds JSON for a chart with one or more metric series per category. processRows groups rows by
 * the formatted category value and keeps, per category, one ChartSummaryItem per requested metric,
 * in request order. getJSON, run afterwards, writes one object per category that maps each metric
 * name to its summarized result.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.server.RepDataStorage;
import com.google.common.collect.LinkedListMultimap;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabularDataProducer extends ChartDataProducer {
	private static final Logger log = LoggerFactory
			.getLogger(TabularDataProducer.class);

	final String categoryFieldName;
	final String[] valuesFieldNames;
	final int[] metricIdxs;

	/**
	 * get returns a live list view, so adding to it stores items in the multimap. Position i in
	 * each category's list belongs to metricIdxs[i].
	 */
	final LinkedListMultimap<String, ChartSummaryItem> intermediate = LinkedListMultimap
			.create();

	public TabularDataProducer(RepDataStorage storage,
			String categoryFieldName, String[] valuesFieldNames)
					throws SQLException {
		super(storage);
		this.categoryFieldName = categoryFieldName;
		this.valuesFieldNames = valuesFieldNames;
		this.metricIdxs = getMetricsIndexes(valuesFieldNames);
	}

	@Override
	public void processRows() throws SQLException {
		int attributeIdx = getFieldIndex(categoryFieldName);
		for (int rowIndex = 0; rowIndex < storage.getRowCount(); rowIndex++) {
			Object[] currentRow = storage.getRow(rowIndex);

			String attributeValue = storage
					.getContext()
					.getLocalizer()
					.formatCellValue(currentRow[attributeIdx],
							storage.getFieldDefs()[attributeIdx], "-");

			List<ChartSummaryItem> currentMetricsValues = intermediate
					.get(attributeValue);
			// An empty view means a new category. Its items are created in metricIdxs order so the
			// positional lookup below lines up.
			if (currentMetricsValues.isEmpty()) {
				for (int metricIdx : metricIdxs) {
					currentMetricsValues.add(new ChartSummaryItem(storage
							.getFieldDefs()[metricIdx]));
				}
			}

			for (int seriesValuesIdx = 0; seriesValuesIdx < metricIdxs.length; seriesValuesIdx++) {
				int metricIdx = metricIdxs[seriesValuesIdx];
				// Each metric has its own record counter column, found from that metric's index on
				// every row.
				int rcIdx = getRecordCounterIndex(metricIdxs[seriesValuesIdx]);
				Integer recordCounterValue = (Integer) currentRow[rcIdx];

				Object value = currentRow[metricIdx];
				currentMetricsValues.get(seriesValuesIdx).updateSummary(
						recordCounterValue, value);
			}
		}
	}

	@Override
	public String getJSON() {
		JSONArray array = new JSONArray();
		int counter = 0;
		try {
			for (String category : intermediate.keySet()) {
				// limit amount of categories
				if (++counter > 100) {
					break;
				}
				JSONObject field = new JSONObject();
				field.put(categoryFieldName, category);
				// Pairs the i-th metric index with the i-th requested name; with category field
				// "region" and names ["sales", "qty"] this gives {region: "East", sales: r0, qty:
				// r1}.
				for (int i = 0; i < metricIdxs.length; i++) {
					RepFieldDefImpl rfield = storage.getFieldDefs()[metricIdxs[i]];
					ChartSummaryItem summaryItem = intermediate.get(category)
							.get(i);
					Object value = getSummaryItemResult(rfield, summaryItem);
					field.put(valuesFieldNames[i], value);
				}
				array.put(field);
			}
		} catch (JSONException e) {
			log.error("Failed to serialize data to JSON", e);
		}
		return array.toString();
	}
}
