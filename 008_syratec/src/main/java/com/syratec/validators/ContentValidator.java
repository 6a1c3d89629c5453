package com.syratec.validators;

/**
 * Checks that a text is well-formed content of its type.
 */
public interface ContentValidator {

	enum ContentType {
		JSON,
		XML
	}

	/**
	 * The validators of ContentValidationFactory return every failure as a result rather than
	 * throwing.
	 */
	ValidationResult validate(String content);
}
