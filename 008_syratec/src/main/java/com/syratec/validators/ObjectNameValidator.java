package com.syratec.validators;

import com.syratec.validators.exceptions.EmptyValueException;
import com.syratec.validators.exceptions.InvalidCharactersException;
import com.syratec.validators.exceptions.InvalidValueLengthException;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Checks the name of a configuration object: it must not be blank, must be at most
 * {@link #MAX_LENGTH} characters (or the maximum given), and must hold no control characters; unless Unicode is
 * allowed, only ASCII characters.
 */
public class ObjectNameValidator {

	public static final int MAX_LENGTH = 250;

	private final boolean unicodeAllowed;
	private final int maxLength;

	public ObjectNameValidator(boolean unicodeAllowed) {
		this(unicodeAllowed, MAX_LENGTH);
	}

	public ObjectNameValidator(boolean unicodeAllowed, int maxLength) {
		this.unicodeAllowed = unicodeAllowed;
		this.maxLength = maxLength;
	}

	/**
	 * @throws EmptyValueException when the name is null or blank
	 * @throws InvalidValueLengthException when the name is too long
	 * @throws InvalidCharactersException when the name holds characters not allowed
	 */
	public void validate(String name) throws EmptyValueException, InvalidValueLengthException, InvalidCharactersException {
		// trim drops every character up to U+0020, so a name of only such characters counts as
		// empty.
		if (name == null || name.trim().isEmpty()) {
			throw new EmptyValueException();
		}
		// Length counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
		// twice against maxLength.
		if (name.length() > maxLength) {
			throw new InvalidValueLengthException(maxLength);
		}
		// Each bad character is reported once, in order of first appearance.
		Set<Integer> invalid = new LinkedHashSet<Integer>();
		// Walks by code point, so a surrogate pair is checked and reported as one character.
		for (int i = 0; i < name.length();) {
			int c = name.codePointAt(i);
			// Without Unicode only 0x20 to 0x7E pass, since 0x00 to 0x1F and 0x7F are control
			// characters.
			if (Character.isISOControl(c) || (!unicodeAllowed && c > 0x7E)) {
				invalid.add(c);
			}
			i += Character.charCount(c);
		}
		if (!invalid.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (int c : invalid) {
				sb.appendCodePoint(c);
			}
			throw new InvalidCharactersException(sb.toString());
		}
	}
}
