/*
 * Hands out one shared validator for each content type, and each validator reports problems as a
 * ValidationResult rather than throwing. XML is checked by a SAX parse whose handler ignores every
 * event, so only well-formedness and the DOCTYPE ban decide the result. JSON is checked by walking
 * Jackson tokens without building any objects.
 */
package com.syratec.validators;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Gives the {@link ContentValidator} of a content type. XML must be well formed and may hold no
 * DOCTYPE (so no entities, which could reach outside the document); JSON must be one well-formed
 * value.
 */
public final class ContentValidationFactory {

	private static final String DISALLOW_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl";

	private static final ContentValidator XML = new ContentValidator() {
		@Override
		public ValidationResult validate(String content) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				factory.setFeature(DISALLOW_DOCTYPE, true);
				factory.newSAXParser().parse(new InputSource(new StringReader(content)), new DefaultHandler());
				return ValidationResult.valid();
			} catch (SAXParseException e) {
				// A rejected DOCTYPE is told apart from other syntax errors only by the parser's
				// message text; the SAX line and column go into the result.
				boolean doctype = e.getMessage() != null && e.getMessage().contains("DOCTYPE");
				return ValidationResult.invalid(
						doctype ? ValidationResult.ErrorCause.ELEMENT_IS_NOT_ALLOWED : ValidationResult.ErrorCause.BAD_FORMAT,
						e.getMessage(), e.getLineNumber(), e.getColumnNumber());
			} catch (Exception e) {
				// Covers failures that have no position, such as parser setup errors or a null
				// content, since StringReader throws on null.
				return ValidationResult.invalid(ValidationResult.ErrorCause.BAD_FORMAT, e.getMessage(), null, null);
			}
		}
	};

	private static final ContentValidator JSON = new ContentValidator() {
		// Duplicate keys in one object, as in {"a":1,"a":2}, become a parse error instead of being
		// accepted.
		private final ObjectMapper mapper = new ObjectMapper().enable(JsonParser.Feature.STRICT_DUPLICATE_DETECTION);

		@Override
		public ValidationResult validate(String content) {
			try (JsonParser parser = mapper.getFactory().createParser(content)) {
				// No first token means the text is empty or only whitespace.
				if (parser.nextToken() == null) {
					return ValidationResult.invalid(ValidationResult.ErrorCause.BAD_FORMAT, "No content", 1, 1);
				}
				// Moves to the end of the first object or array; a scalar such as 42 has no
				// children, so the parser stays on it.
				parser.skipChildren();
				// Any further token, as in "{} []", is trailing content; trailing whitespace alone
				// gives null and passes.
				if (parser.nextToken() != null) {
					JsonLocation l = parser.getCurrentLocation();
					return ValidationResult.invalid(ValidationResult.ErrorCause.BAD_FORMAT, "Content after the JSON value",
							l.getLineNr(), l.getColumnNr());
				}
				return ValidationResult.valid();
			} catch (JsonProcessingException e) {
				JsonLocation l = e.getLocation();
				return ValidationResult.invalid(ValidationResult.ErrorCause.BAD_FORMAT, e.getOriginalMessage(),
						l == null ? null : l.getLineNr(), l == null ? null : l.getColumnNr());
			} catch (Exception e) {
				return ValidationResult.invalid(ValidationResult.ErrorCause.BAD_FORMAT, e.getMessage(), null, null);
			}
		}
	};

	private ContentValidationFactory() {
	}

	/**
	 * A null type throws NullPointerException from the switch.
	 */
	public static ContentValidator of(ContentValidator.ContentType type) {
		switch (type) {
			case XML:
				return XML;
			case JSON:
				return JSON;
			default:
				throw new IllegalArgumentException("No validator for " + type);
		}
	}
}
