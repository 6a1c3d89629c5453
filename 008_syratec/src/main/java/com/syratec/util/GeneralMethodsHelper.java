package com.syratec.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * toString, equals and hashCode of objects from a list of their named fields.
 */
public final class GeneralMethodsHelper {

	private GeneralMethodsHelper() {
	}

	/** The named values that make an object what it is. */
	public static class NamedFieldsHolder {
		private final List<String> names = new ArrayList<String>();
		private final List<Object> values = new ArrayList<Object>();

		/**
		 * Names may repeat, and the order of appending is kept.
		 */
		public NamedFieldsHolder append(String name, Object value) {
			names.add(name);
			values.add(value);
			return this;
		}
	}

	public static String doToString(NamedFieldsHolder fields) {
		FieldAppender fa = new FieldAppender();
		for (int i = 0; i < fields.names.size(); i++) {
			fa.append(fields.names.get(i), fields.values.get(i));
		}
		return fa.toString();
	}

	public static int doHashCode(NamedFieldsHolder fields) {
		// Only the values are hashed. Equal holders have equal values, so they hash alike.
		return Objects.hash(fields.values.toArray());
	}

	/** Equal when both hold the same names with equal values. */
	public static boolean doEquals(NamedFieldsHolder fields, NamedFieldsHolder other) {
		// Order matters: the same fields appended in another order are not equal.
		return fields.names.equals(other.names) && fields.values.equals(other.values);
	}
}
