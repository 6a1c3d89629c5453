package com.syratec.scheduler.info;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Class that helps to create {@link StringFrom#toString(Object)} method that returns all non-null object fields taken
 * from class definition, quoting string values.
 *
 * @param <T>
 *            information class
 */
public class StringFrom<T> {

	@Data
	private static final class FieldInfo {
		private final Field field;
		private final String fieldName;
		private final boolean shouldQuote;
	}

	private static List<FieldInfo> getFieldsInfo(Class<?> type) {
		// Only fields declared by this exact class are listed, not inherited ones. Static fields
		// are included, and the JDK does not guarantee the order.
		Field[] fields = type.getDeclaredFields();
		List<FieldInfo> fieldsInfo = new ArrayList<>(fields.length);

		for (Field field : fields) {
			field.setAccessible(true);

			// This is true for String and also for its supertypes such as Object or CharSequence,
			// so an Object field is quoted whatever it holds.
			boolean shouldQuote = field.getType().isAssignableFrom(String.class);
			fieldsInfo.add(new FieldInfo(field, field.getName(), shouldQuote));
		}

		return fieldsInfo;
	}

	private final List<FieldInfo> fieldsInfo;

	/**
	 * @param type
	 *            type of class that the object will give
	 */
	public StringFrom(Class<T> type) {
		this.fieldsInfo = getFieldsInfo(type);
	}

	/**
	 * @param o
	 *            object of type related to the collection declared fields
	 * @return string representation of an object
	 */
	public String toString(T o) {
		// Null fields are skipped together with their separator, e.g. name="x", note=null, count=3
		// gives (name='x', count=3). If every field is null the result is ().
		StringBuilder builder = new StringBuilder();
		builder.append('(');
		boolean first = true;

		try {
			for (FieldInfo fieldInfo : fieldsInfo) {
				Object value = fieldInfo.field.get(o);
				if (value == null) {
					continue;
				}

				if (first) {
					first = false;
				} else {
					builder.append(", ");
				}
				builder.append(fieldInfo.fieldName).append('=');
				if (fieldInfo.shouldQuote) {
					builder.append('\'').append(value).append('\'');
				} else {
					builder.append(value);
				}

			}
			builder.append(')');
			return builder.toString();
		} catch (IllegalAccessException e) {
			// The fields were made accessible at construction, so this checked exception is
			// rethrown unchecked.
			throw new SecurityException(e);
		}
	}
}
