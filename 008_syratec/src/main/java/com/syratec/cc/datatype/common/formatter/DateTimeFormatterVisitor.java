package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.interfaces.CRMFieldRestrictionValue;

import java.util.Collection;

/**
 * Date and time patterns for showing field values in lists and descriptions: the patterns of the
 * field where it has them, else the defaults. Unlike the plain factory, a date-time field with only
 * one of its two patterns keeps that one and takes the default for the other.
 */
public final class DateTimeFormatterVisitor implements FormatterFactory.Visitor {

	private static final DateTimeFormatterVisitor INSTANCE = new DateTimeFormatterVisitor();

	private DateTimeFormatterVisitor() {
	}

	public static DateTimeFormatterVisitor getInstance() {
		return INSTANCE;
	}

	@Override
	public String getDateFormat(Collection<CRMFieldRestrictionValue> rest) {
		String format = FormatterFactory.getDateFormat(rest);
		// The fallback is per pattern, so a field with only a time pattern still gets the default
		// date pattern.
		return format != null ? format : FormatterFactory.DEFAULT_DATE_PATTERN;
	}

	@Override
	public String getTimeFormat(Collection<CRMFieldRestrictionValue> rest) {
		String format = FormatterFactory.getTimeFormat(rest);
		return format != null ? format : FormatterFactory.DEFAULT_TIME_PATTERN;
	}

	@Override
	public String getDateTimeFormat(Collection<CRMFieldRestrictionValue> rest) {
		// Joined by one space, e.g. a field with only a date pattern gets that pattern plus the
		// default time pattern.
		return getDateFormat(rest) + " " + getTimeFormat(rest);
	}
}
