/*
 * Double dispatch over the formatter kinds: each formatter's visit passes itself to the matching
 * accept, so a visitor handles every kind in its own method, and any accept may throw
 * ValidateException.
 */
package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

/**
 * Visitor of the formatters, one method per kind.
 */
public interface FormatterVisitor {

	void accept(BooleanFormatter f) throws ValidateException;

	void accept(DateFormatter f) throws ValidateException;

	void accept(NumberFormatter f) throws ValidateException;

	void accept(PhoneFormatter f) throws ValidateException;

	void accept(SetFormatter f) throws ValidateException;

	void accept(StringFormatter f) throws ValidateException;

	void accept(TimePeriodFormatter f) throws ValidateException;
}
