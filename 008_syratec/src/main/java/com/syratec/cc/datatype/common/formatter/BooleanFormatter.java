/*
 * Converts boolean field text in both directions, reading database and display input by the same
 * rules. A value is written as "true" or "false"; no value becomes null for the database and empty
 * text for display.
 */
package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.datatype.common.validator.exceptions.InvalidBooleanException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

/**
 * Boolean fields: stored as "true"/"false"; "1"/"0" and "yes"/"no" are read too, in any case.
 */
public enum BooleanFormatter implements Formatter<Boolean> {
	INSTANCE;

	@Override
	public Boolean convertFromDB(String s) throws ValidateException {
		// Blank or whitespace-only text means no value, not false.
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		String v = s.trim();
		if ("true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v)) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(v) || "0".equals(v) || "no".equalsIgnoreCase(v)) {
			return Boolean.FALSE;
		}
		// Any other word, such as "2" or "y", is rejected, and the exception carries the untrimmed
		// text.
		throw new InvalidBooleanException(s);
	}

	@Override
	public Boolean convertFromUI(String s) throws ValidateException {
		return convertFromDB(s);
	}

	@Override
	public String formatToDB(Boolean value) {
		return value != null ? value.toString() : null;
	}

	@Override
	public String formatToUI(Boolean value) {
		return value != null ? value.toString() : "";
	}

	@Override
	public void visit(FormatterVisitor visitor) throws ValidateException {
		visitor.accept(this);
	}
}
