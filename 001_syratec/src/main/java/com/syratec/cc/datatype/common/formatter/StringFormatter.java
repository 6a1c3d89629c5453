package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

/**
 * Text fields: the value is the text itself.
 */
public enum StringFormatter implements Formatter<String> {
	/**
	 * A single stateless instance. Text passes through unchanged both ways, null included; only
	 * the display turns null into "".
	 */
	INSTANCE;

	@Override
	public String convertFromDB(String s) {
		return s;
	}

	@Override
	public String convertFromUI(String s) {
		return s;
	}

	@Override
	public String formatToDB(String value) {
		return value;
	}

	/**
	 * Null is shown as empty text.
	 */
	@Override
	public String formatToUI(String value) {
		return value != null ? value : "";
	}

	@Override
	public void visit(FormatterVisitor visitor) throws ValidateException {
		visitor.accept(this);
	}
}
