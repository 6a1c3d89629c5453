/*
 * Static formatters that turn extracted values into field strings. Timestamps go through the CRM
 * data formatter whatever the field. Numbers use the field's own formatter, built from its
 * restrictions, when the field is of NUMBER type, and plain toString otherwise. Phone strings pass
 * through unchanged.
 */
package com.syratec.cc.crm;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.inf.interfaces.CRMDataFormatter;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfoBase;

public class MappedFieldsFormatters {
	private MappedFieldsFormatters() {
		throw new IllegalStateException("Utility class should not be instantiated");
	}

	public static String formatTS(CRMFieldInfoBase fi, long value) {
		return CRMDataFormatter.format(value);
	}

	public static String formatNumber(CRMFieldInfoBase fi, Number value) {
		CRMFieldDataType dt = fi.getDataType();
		if (dt == CRMFieldDataType.NUMBER) {
			// The value is passed as a double, so an attempt count of 3 reaches the field's
			// formatter as 3.0.
			return ((Formatter)FormatterFactory.create(fi.getDataType(), fi.getRestrictions())).formatToDB(value.doubleValue());
		} else {
			return value == null ? null  : value.toString();
		}
	}

	public static String formatPhone(CRMFieldInfoBase fi, String value) {
		// Phone values are passed through unchanged.
		return value;
	}
}
