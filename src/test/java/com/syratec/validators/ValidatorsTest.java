/*
 * Checks name validation (blank, too long, non-ASCII when ASCII is required, control characters)
 * and the content validation of XML and JSON, where a document type declaration is refused and a
 * JSON error gives its row.
 */
package com.syratec.validators;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.validators.exceptions.EmptyValueException;
import com.syratec.validators.exceptions.InvalidCharactersException;
import com.syratec.validators.exceptions.InvalidValueLengthException;

import org.junit.jupiter.api.Test;

class ValidatorsTest {

	@Test
	void objectNameRules() {
		// Built with false and 5: "abcdef" has 6 characters and fails with max length 5, and in
		// "café" only é is reported.
		ObjectNameValidator ascii = new ObjectNameValidator(false, 5);
		assertThrows(EmptyValueException.class, () -> ascii.validate("  "));
		assertEquals(5, assertThrows(InvalidValueLengthException.class, () -> ascii.validate("abcdef")).getMaxLength());
		assertEquals("é", assertThrows(InvalidCharactersException.class, () -> ascii.validate("café")).getInvalidCharsStr());
		// The one-argument form with true accepts é but still refuses the tab in "a\tb".
		assertDoesNotThrow(() -> new ObjectNameValidator(true).validate("café"));
		assertThrows(InvalidCharactersException.class, () -> new ObjectNameValidator(true).validate("a\tb"));
	}

	@Test
	void xmlWithDoctypeIsNotAllowedAndBadJsonIsLocated() {
		// The input carries a DOCTYPE with an entity declaration; the result is
		// ELEMENT_IS_NOT_ALLOWED, not a format error, while plain nested elements pass.
		ValidationResult xml = ContentValidationFactory.of(ContentValidator.ContentType.XML)
				.validate("<!DOCTYPE x [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><x>&e;</x>");
		assertEquals(ValidationResult.ErrorCause.ELEMENT_IS_NOT_ALLOWED, xml.getErrorCause());
		assertTrue(ContentValidationFactory.of(ContentValidator.ContentType.XML).validate("<a><b/></a>").isValid());
		ValidationResult json = ContentValidationFactory.of(ContentValidator.ContentType.JSON).validate("{\"a\":\n 1,}");
		assertEquals(ValidationResult.ErrorCause.BAD_FORMAT, json.getErrorCause());
		// The trailing comma after 1 sits on the second line, so row 2 is reported.
		assertEquals(Integer.valueOf(2), json.getRow());
	}
}
