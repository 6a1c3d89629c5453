package com.syratec.inf.report.server.charts.data;

/**
 * One chart of a report page as the chart editor describes it: the category field, the value
 * fields and the chart's properties. Read from the report's chart JSON.
 */
public class ChartDesc {

	private String categoryField;

	private String[] valueFields;

	private ChartProperties properties;

	public String getCategoryField() {
		return categoryField;
	}

	public void setCategoryField(String categoryField) {
		this.categoryField = categoryField;
	}

	public String[] getValueFields() {
		return valueFields;
	}

	public void setValueFields(String[] valueFields) {
		this.valueFields = valueFields;
	}

	public ChartProperties getProperties() {
		return properties;
	}

	public void setProperties(ChartProperties properties) {
		this.properties = properties;
	}

	@Override
	public String toString() {
		// Arrays.toString lists the value fields' contents; a missing field prints as "null".
		return "ChartDesc [categoryField=" + categoryField + ", valueFields=" + java.util.Arrays.toString(valueFields)
				+ ", properties=" + properties + "]";
	}
}
