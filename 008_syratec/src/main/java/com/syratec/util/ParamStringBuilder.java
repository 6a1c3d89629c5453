/*
 * Accumulates name=value pairs joined by "; " and skips any value whose text StrUtils reports as
 * empty; appendIfNotEmpty returns the builder, so calls chain.
 */
package com.syratec.util;

/**
 * Builds a "name=value; name=value" text of parameters, leaving out empty values.
 */
public class ParamStringBuilder {

	static final String SEPARATOR = "; ";

	private final StringBuilder params = new StringBuilder();

	public ParamStringBuilder appendIfNotEmpty(String name, Object value) {
		String text = StrUtils.valueOf(value);
		if (!StrUtils.isEmpty(text)) {
			// The separator goes only between pairs: a=1 then b=2 gives "a=1; b=2".
			if (params.length() > 0) {
				params.append(SEPARATOR);
			}
			params.append(name).append('=').append(text);
		}
		return this;
	}

	public String getParamString() {
		return params.toString();
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
