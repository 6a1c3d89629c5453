/*
 * Derives chart field lists for non-pivot reports from the storage's field definitions, in
 * definition order. Each chosen field is wrapped as a ChartField of alias, display name and type.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.server.RepDataStorage;

import java.util.ArrayList;
import java.util.List;

public class TabularAttributesAndMetricsProvider extends
		ChartAttributesAndMetricsProvider {

	public TabularAttributesAndMetricsProvider(RepDataStorage storage) {
		super(storage);
	}

	@Override
	public List<ChartField> initAttributesFields() {
		List<ChartField> result = new ArrayList<ChartField>();
		for (RepFieldDefImpl field : storage.getFieldDefs()) {
			// A field whose type can be a metric is never offered as a category, so the two lists
			// never share a field.
			if (fieldCanBeAttribute(field) && !fieldCanBeMetric(field.getType())) {
				result.add(new ChartField(field.getAlias(), field.getDisplay(),
						field.getType()));
			}
		}
		return result;
	}

	@Override
	public List<ChartField> initMetricsFields() {
		List<ChartField> result = new ArrayList<ChartField>();
		for (RepFieldDefImpl field : storage.getFieldDefs()) {
			// Visibility is checked explicitly only for metrics; attributes rely on
			// fieldCanBeAttribute alone.
			if (fieldCanBeMetric(field.getType()) && field.isVisible()) {

				result.add(new ChartField(field.getAlias(), field.getDisplay(),
						field.getType()));
			}
		}
		return result;
	}
}
