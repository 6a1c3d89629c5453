package com.syratec.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Renders objects with the values of their fields, going into the fields' own objects (those of
 * the application's classes), collections, maps and arrays. Each object is rendered once; a
 * second visit shows {@code <ClassName@hash>}, so cycles end. In suppressed mode byte arrays
 * show only their length and long strings are cut.
 */
public class DeepToStringHelper {

	/** Base64 text longer than this is cut by {@link #encodeBase64WithEllipsis}. */
	static final int MAX_BASE64_LENGTH = 64;
	/** Strings longer than this are cut in suppressed mode. */
	static final int MAX_SUPPRESSED_STRING_LENGTH = 256;
	private static final String ELLIPSIS = "...";

	private final boolean suppress;
	/**
	 * IdentityHashMap keys on the instance, so equal but distinct objects are each rendered, and
	 * equals/hashCode of rendered objects are never called.
	 */
	private final IdentityHashMap<Object, Boolean> visited = new IdentityHashMap<>();
	private final StringBuilder out = new StringBuilder();

	protected DeepToStringHelper(boolean suppress) {
		this.suppress = suppress;
	}

	public static String deepToString(Object value, boolean suppress) {
		// Each call gets a new helper, so the visited set of one rendering never carries over to
		// another. One helper is not meant for concurrent use.
		DeepToStringHelper h = new DeepToStringHelper(suppress);
		h.append(value);
		return h.out.toString();
	}

	/**
	 * The data in Base64, cut after {@value #MAX_BASE64_LENGTH} characters with an ellipsis and
	 * the byte count, e.g. {@code "SGVsbG8...(1024 bytes)"}; "null" for null.
	 */
	public static String encodeBase64WithEllipsis(byte[] data) {
		if (data == null)
			return "null";
		String text = Base64.encode(data, Base64.DONT_BREAK_LINES);
		// E.g. 100 bytes give 136 Base64 characters (34 groups of 4), shown as the first 64, then
		// "...(100 bytes)".
		return text.length() <= MAX_BASE64_LENGTH ? text
				: text.substring(0, MAX_BASE64_LENGTH) + ELLIPSIS + "(" + data.length + " bytes)";
	}

	/** Whether the object's fields are rendered (true for the application's own classes). */
	protected boolean isExpanded(Class<?> type) {
		// Enums are not expanded and print through their toString.
		return type.getName().startsWith("com.syratec.") && !type.isEnum();
	}

	private void append(Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof byte[] && suppress) {
			out.append("byte[").append(((byte[]) value).length).append(']');
		} else if (value instanceof CharSequence) {
			String s = value.toString();
			// E.g. a 300-character string prints its first 256 characters followed by "...".
			if (suppress && s.length() > MAX_SUPPRESSED_STRING_LENGTH)
				s = s.substring(0, MAX_SUPPRESSED_STRING_LENGTH) + ELLIPSIS;
			out.append('"').append(s).append('"');
		} else if (value.getClass().isArray()) {
			if (enter(value)) {
				out.append('[');
				int n = Array.getLength(value);
				for (int i = 0; i < n; i++) {
					if (i > 0)
						out.append(", ");
					append(Array.get(value, i));
				}
				out.append(']');
			}
		} else if (value instanceof Collection) {
			if (enter(value)) {
				out.append('[');
				boolean first = true;
				for (Object o : (Collection<?>) value) {
					if (!first)
						out.append(", ");
					first = false;
					append(o);
				}
				out.append(']');
			}
		} else if (value instanceof Map) {
			if (enter(value)) {
				out.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					if (!first)
						out.append(", ");
					first = false;
					append(e.getKey());
					out.append('=');
					append(e.getValue());
				}
				out.append('}');
			}
		} else if (isExpanded(value.getClass())) {
			if (enter(value))
				appendFields(value);
		} else {
			// Any other type, for example Integer or a library class, prints through toString.
			out.append(value);
		}
	}

	/** Marks the object visited; false (after writing a reference) when it was already. */
	private boolean enter(Object value) {
		// The object is marked before its contents are rendered, so a cycle back to it, or any
		// later shared reference, prints as a reference.
		if (visited.put(value, Boolean.TRUE) == null)
			return true;
		out.append('<').append(value.getClass().getSimpleName()).append('@')
				.append(Integer.toHexString(System.identityHashCode(value))).append('>');
		return false;
	}

	private void appendFields(Object value) {
		out.append(value.getClass().getSimpleName()).append('{');
		boolean first = true;
		// Fields of the class come first, then those of each superclass. A field hidden by a
		// subclass prints under the same name twice.
		for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// skipped along with static ones.
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
					continue;
				if (!first)
					out.append(", ");
				first = false;
				out.append(f.getName()).append('=');
				try {
					// setAccessible can throw a RuntimeException where access is refused; the
					// field then shows "?".
					f.setAccessible(true);
					append(f.get(value));
				} catch (RuntimeException | IllegalAccessException e) {
					out.append('?');
				}
			}
		}
		out.append('}');
	}
}
