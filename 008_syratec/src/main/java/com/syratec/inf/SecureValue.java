package com.syratec.inf;

import java.io.Serializable;
import java.util.Objects;

/**
 * A string value that may be secret (a password, card digits, a secure call variable). A secure
 * value never shows in toString, so it can be logged and passed around as is; getValue gives the
 * plain text to the code that needs it.
 */
public final class SecureValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/** What toString writes instead of a secure value. */
	public static final String MASK = "***";

	private final boolean secure;
	private final String value;

	private SecureValue(boolean secure, String value) {
		this.secure = secure;
		this.value = value;
	}

	public static SecureValue create(boolean secure, String value) {
		return new SecureValue(secure, value);
	}

	public static SecureValue create(Boolean secure, String value) {
		// A null flag counts as not secure, so toString would show the value.
		return new SecureValue(secure != null && secure.booleanValue(), value);
	}

	public String getValue() {
		return value;
	}

	public boolean isSecure() {
		return secure;
	}

	public boolean isEmpty() {
		return value == null || value.isEmpty();
	}

	/**
	 * The plain value; null for null.
	 */
	public static String extract(SecureValue sv) {
		return sv == null ? null : sv.value;
	}

	/**
	 * Whether there is no value at all.
	 */
	public static boolean isNull(SecureValue sv) {
		// Unlike isEmpty, an empty string counts as a value here.
		return sv == null || sv.value == null;
	}

	public static boolean isEmpty(SecureValue sv) {
		return sv == null || sv.isEmpty();
	}

	/**
	 * Whether there is no value, or only white space.
	 */
	public static boolean isBlank(SecureValue sv) {
		return sv == null || sv.value == null || sv.value.trim().isEmpty();
	}

	public static boolean isSecure(SecureValue sv) {
		return sv != null && sv.secure;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SecureValue)) {
			return false;
		}
		SecureValue other = (SecureValue) o;
		// The flag takes part, so the same text as secure and as not secure is unequal.
		return secure == other.secure && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(Boolean.valueOf(secure), value);
	}

	/**
	 * The value, or the mask when it is secure (a null value shows as null either way).
	 */
	@Override
	public String toString() {
		if (value == null) {
			// A missing secret prints as "null", not as the mask.
			return "null";
		}
		return secure ? MASK : value;
	}
}
