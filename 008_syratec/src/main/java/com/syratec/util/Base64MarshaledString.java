/*
 * Wraps a String so that JAXB writes it as single-line Base64 of its UTF-8 bytes and reads it
 * back; otherwise it acts as the plain string, taking its CharSequence calls, equality and hashing
 * from the wrapped value.
 */
package com.syratec.util;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A string that JAXB writes as the Base64 form of its UTF-8 bytes, so any characters survive the
 * XML.
 */
@XmlJavaTypeAdapter(Base64MarshaledString.Adapter.class)
public final class Base64MarshaledString implements Serializable, CharSequence {

	private static final long serialVersionUID = 1L;

	/** Writes the string as Base64 text and reads it back. */
	public static class Adapter extends XmlAdapter<String, Base64MarshaledString> {
		@Override
		public Base64MarshaledString unmarshal(String v) {
			// Text that is not Base64 makes Base64.decode throw IllegalArgumentException; a null
			// XML value stays null.
			return v == null ? null : new Base64MarshaledString(new String(Base64.decode(v), StandardCharsets.UTF_8));
		}

		@Override
		public String marshal(Base64MarshaledString v) {
			// DONT_BREAK_LINES keeps the value on one line, so no newlines enter the XML text.
			return v == null ? null : Base64.encode(v.value.getBytes(StandardCharsets.UTF_8), Base64.DONT_BREAK_LINES);
		}
	}

	private final String value;

	public Base64MarshaledString(String value) {
		this.value = value;
	}

	public String getWrappedString() {
		return value;
	}

	@Override
	public int length() {
		return value.length();
	}

	@Override
	public char charAt(int index) {
		return value.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return value.subSequence(start, end);
	}

	public String substring(int beginIndex) {
		return value.substring(beginIndex);
	}

	public String substring(int beginIndex, int endIndex) {
		return value.substring(beginIndex, endIndex);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only to another wrapper of an equal string and never to a plain String, even
		// though hashCode matches the string's.
		return obj instanceof Base64MarshaledString && value.equals(((Base64MarshaledString) obj).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
