/*
 * Turns columns into a list of their names, keeping the input order; the varargs form wraps its
 * arguments and delegates to the collection form.
 */
package com.syratec.cc.geo.data;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.util.Arrays;
import java.util.Collection;

public class ColumnUtils {

	private ColumnUtils() {}

	public static Collection<String> namesOf(Column... columns) {
		return namesOf(Arrays.asList(columns));
	}

	public static Collection<String> namesOf(Collection<Column> columns) {
		return FluentIterable.from(columns)
				.transform(new Function<Column, String>() {
					@Override public String apply(Column input) {
						return input.column();
					}
				}).toList();
	}
}
