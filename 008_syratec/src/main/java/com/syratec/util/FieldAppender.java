package com.syratec.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the text of named values for toString methods, e.g. {@code {id=5, name=x}}.
 */
public class FieldAppender {

	/** Marks a field that {@link #objectToString} and {@link #deepObjectToString} leave out. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Ignore {
	}

	public static final String DEFAULT_SEPARATOR = ", ";
	public static final String DEFAULT_NAME_VALUE_SEPARATOR = "=";
	public static final String DEFAULT_PREFIX = "{";
	public static final String DEFAULT_SUFFIX = "}";

	private final String separator;
	private final String nameValueSeparator;
	private final String prefix;
	private final String suffix;
	private final StringBuilder text = new StringBuilder();
	/**
	 * Keeps a separator from being put before the first entry; it never turns true again once
	 * something is appended.
	 */
	private boolean empty = true;

	public FieldAppender() {
		this(DEFAULT_SEPARATOR, DEFAULT_NAME_VALUE_SEPARATOR, DEFAULT_PREFIX, DEFAULT_SUFFIX);
	}

	/**
	 * @param separator put between the entries
	 * @param nameValueSeparator put between a name and its value
	 * @param prefix put before all entries
	 * @param suffix put after all entries
	 */
	public FieldAppender(String separator, String nameValueSeparator, String prefix, String suffix) {
		this.separator = separator;
		this.nameValueSeparator = nameValueSeparator;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	/** Appends "name=value"; the name is any object in its string form (e.g. an id). */
	public FieldAppender append(Object name, Object value) {
		nextEntry();
		// The name appears in its string form, so a null name shows as "null".
		text.append(name).append(nameValueSeparator).append(valueToString(value));
		return this;
	}

	/** Adds a value with no name. */
	public FieldAppender appendValue(Object value) {
		nextEntry();
		text.append(valueToString(value));
		return this;
	}

	private void nextEntry() {
		if (!empty) {
			text.append(separator);
		}
		empty = false;
	}

	/** True while nothing has been appended. */
	public boolean isEmpty() {
		return empty;
	}

	@Override
	public String toString() {
		return prefix + text + suffix;
	}

	/** Arrays are shown element by element; everything else by its toString. */
	static String valueToString(Object value) {
		// Arrays are expanded element by element, nested ones recursively, instead of showing type
		// and hash. For example, new int[] {1, 2} gives "[1, 2]".
		if (value == null || !value.getClass().isArray()) {
			return String.valueOf(value);
		}
		StringBuilder sb = new StringBuilder("[");
		int length = Array.getLength(value);
		for (int i = 0; i < length; i++) {
			if (i > 0) {
				// Array elements always use the default separator, whatever separator this
				// appender was built with.
				sb.append(DEFAULT_SEPARATOR);
			}
			sb.append(valueToString(Array.get(value, i)));
		}
		return sb.append(']').toString();
	}

	/** The simple class name and the instance fields the object's class declares. */
	public static String objectToString(Object obj) {
		return fieldsToString(obj, false);
	}

	/** Like {@link #objectToString(Object)}, with the fields of the superclasses as well. */
	public static String deepObjectToString(Object obj) {
		return fieldsToString(obj, true);
	}

	private static String fieldsToString(Object obj, boolean withSuperclasses) {
		if (obj == null) {
			return "null";
		}
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// Superclasses are inserted at the front, so base class fields print before subclass
		// fields. Object is never included.
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = withSuperclasses ? c.getSuperclass() : null) {
			classes.add(0, c);
		}
		FieldAppender fa = new FieldAppender();
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				// Static fields, synthetic fields (such as an inner class's reference to its outer
				// instance) and fields marked Ignore are left out.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)) {
					continue;
				}
				try {
					field.setAccessible(true);
					fa.append(field.getName(), field.get(obj));
				} catch (Exception e) {
					fa.append(field.getName(), "?");
				}
			}
		}
		// For example, a Point with x=1 and y=2 gives "Point{x=1, y=2}".
		return obj.getClass().getSimpleName() + fa;
	}
}
