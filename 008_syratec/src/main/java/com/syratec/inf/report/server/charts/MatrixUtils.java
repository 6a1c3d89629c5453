/*
 * Static helpers shared by the chart producers: one tells whether a name is the storage's pivot
 * field, the others strip the last underscore-separated part from aliases.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.server.PivotRepDataStorageImpl;
import com.syratec.inf.report.server.RepDataStorage;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MatrixUtils {
	public static boolean isPivotFieldName(String fieldName,
			RepDataStorage storage) {
		// A non-pivot storage has no pivot field; otherwise fieldName must be non-null, because
		// equals is called on it.
		if (!(storage instanceof PivotRepDataStorageImpl)) {
			return false;
		}
		PivotRepDataStorageImpl st = (PivotRepDataStorageImpl) storage;
		return fieldName.equals(st.getPivotFieldDef().getAlias());

	}

	/**
	 * removes the trailing "_" separated suffix of the alias
	 */
	static String getRefinedName(String fieldAlias) {
		// split drops trailing empty strings, so "sales_sum_2" gives "sales_sum", while "sales_"
		// splits to one part and is returned unchanged.
		List<String> parts = Arrays.asList(fieldAlias.split("_"));
		if (parts.size() > 1) {
			return Joiner.on('_').join(parts.subList(0, parts.size() - 1));
		} else {
			return fieldAlias;
		}
	}

	static List<String> refineFieldNames(String[] fieldNames) {
		List<String> refinedMetricFieldNames = new ArrayList<String>(
				fieldNames.length);
		for (String metricFieldName : fieldNames) {
			refinedMetricFieldNames.add(MatrixUtils
					.getRefinedName(metricFieldName));
		}
		return refinedMetricFieldNames;
	}
}
