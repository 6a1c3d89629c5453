/*
 * Renders a where condition as readable text, either with fixed English connectives or through a
 * localizer. BETWEEN prints its display name and both bounds; every other type prints its
 * description followed by its values.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.interfaces.WhereConditionType;

import java.util.Collection;

public final class WhereConditionUtil {
	private WhereConditionUtil() {
	}
	
	public static String format(WhereCondition condition) {
		if (condition.type == WhereConditionType.BETWEEN) {
			return condition.type.getDisplayName() + " " + condition.value1.toString() + " AND " + condition.value2.toString();
		} else {
			return condition.type.getDescription() + " " + formatValues(condition.value1, " or ");
		}
	} 

	public static String format(WhereCondition condition, ReportLocalizer localizer) {
		if (condition.type == WhereConditionType.BETWEEN) {
			// The localized AND text is concatenated with no added spaces, so spacing comes from
			// the localized string.
			return localizer.getLocalizedConditionDisplayName(condition.type) + " " + condition.value1.toString() 
				+ localizer.getValue(ReportKeys.REPORT_EXPORT_AND) + condition.value2.toString();
		} else {
			return localizer.getLocalizedConditionDescription(condition.type) + " " + formatValues(condition.value1, localizer.getValue(ReportKeys.REPORT_EXPORT_OR));
		}
	}

	/**
	 * A collection [a, b, c] becomes "a or b or c", with no delimiter before the first item. Any
	 * other value uses its toString.
	 */
	private static String formatValues(Object value, String orDelimiter) {
		if (value instanceof Collection) {
			StringBuilder result = new StringBuilder();
			String delimeter = "";
			for (Object o : (Collection<?>)value) {
				result.append(delimeter).append(o.toString());
				delimeter = orDelimiter;
			}
			return result.toString();
		} else {
			return value.toString();
		}
	}

}
