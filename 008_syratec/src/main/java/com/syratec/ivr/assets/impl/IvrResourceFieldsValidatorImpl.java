/*
 * Checks the fields of an IVR resource before it is stored, and turns each failure into an
 * InvalidIvrResourceException carrying a ValidationCause. validate looks up one validator per
 * requested field in an enum-keyed map and runs them one after another. The content validator
 * first applies null and size checks that hold for every type. It then passes the text to a second
 * map keyed by resource type: grammar files are checked as XML and alphanumeric files line by
 * line. The validators are enum singletons and lambdas kept in static maps that are built once
 * when the class loads.
 */
package com.syratec.ivr.assets.impl;

import com.syratec.cc.interfaces.InvalidIvrResourceException;
import com.syratec.cc.interfaces.IvrResourceFullValue;
import com.syratec.cc.interfaces.IvrResourceType;
import com.syratec.helper.Validator;
import com.syratec.ivr.assets.IvrResourceFieldsValidator;
import com.syratec.util.StrUtils;
import com.syratec.validators.ContentValidationFactory;
import com.syratec.validators.ObjectNameValidator;
import com.syratec.validators.ValidationResult;
import com.syratec.validators.exceptions.EmptyValueException;
import com.syratec.validators.exceptions.InvalidCharactersException;
import com.syratec.validators.exceptions.InvalidValueLengthException;
import com.google.common.base.Splitter;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

public class IvrResourceFieldsValidatorImpl implements IvrResourceFieldsValidator {

    /**
     * Shared name checker; its limit of 200 matches the length quoted in NameValidator's message.
     */
    private static final ObjectNameValidator nameValidator = new ObjectNameValidator(false, 200);
    private static final int MAX_ALPHANUM_ENTRY_LENGTH = 20;
    /**
     * Accepts either an empty string or 1 to 20 word characters and nothing else. For example
     * "ACCT_42" passes, while "ACCT 42" (it has a space) or any 21-character line fails.
     */
    private static final String ALPHANUM_PATTERN_STR = "^([\\w\\d]{1," + MAX_ALPHANUM_ENTRY_LENGTH + "})?$";
    public static final Pattern ALPHANUM_PATTERN = Pattern.compile(ALPHANUM_PATTERN_STR);

    /**
     * Built by initFieldValidators with entries for NAME, DESCRIPTION and CONTENT; validate looks
     * each requested field up here.
     */
    private static final Map<IvrResourceFullValue.Field, Validator<IvrResourceFullValue, InvalidIvrResourceException>> fieldValidators =
            initFieldValidators();

    /**
     * Type-specific content checks, reached only through ContentValidator after its null and size
     * checks have passed.
     */
    private static final Map<IvrResourceType, Validator<String, InvalidIvrResourceException>> contentValidators =
            initContentValidators();


    private static final Map<IvrResourceFullValue.Field, Validator<IvrResourceFullValue, InvalidIvrResourceException>>
    initFieldValidators() {
        Map<IvrResourceFullValue.Field, Validator<IvrResourceFullValue, InvalidIvrResourceException>> validators =
                new EnumMap<>(IvrResourceFullValue.Field.class);
        validators.put(IvrResourceFullValue.Field.NAME, NameValidator.INSTANCE);
        validators.put(IvrResourceFullValue.Field.DESCRIPTION, DescriptionValidator.INSTANCE);
        validators.put(IvrResourceFullValue.Field.CONTENT, ContentValidator.INSTANCE);
        return validators;
    }

    private static Map<IvrResourceType, Validator<String, InvalidIvrResourceException>> initContentValidators() {
        Map<IvrResourceType, Validator<String, InvalidIvrResourceException>> validators =
                new EnumMap<>(IvrResourceType.class);

        // Grammar content must pass the library's XML content validator, and that validator's
        // error cause is appended to the message.
        validators.put(IvrResourceType.GRAMMAR_FILE, content -> {
            ValidationResult r = ContentValidationFactory.of(com.syratec.validators.ContentValidator.ContentType.XML)
                    .validate(content);
            if (!r.isValid()) {
                throw new InvalidIvrResourceException("Ivr resource content is invalid: " + r.getErrorCause(),
                        InvalidIvrResourceException.ValidationCause.INVALID_GRAMMAR_CONTENT_FORMAT);
            }
        });

        validators.put(IvrResourceType.ALPHANUM_FILE, content -> {
            // Content made only of line breaks splits into no lines at all, so without this check
            // such a file would pass the line test below.
            if (StrUtils.isBlank(content)) {
                throw new InvalidIvrResourceException("Ivr resource content is empty",
                        InvalidIvrResourceException.ValidationCause.INVALID_ALPHANUM_CONTENT_FORMAT);
            }
            Optional<String> invalidLine = isAlphanumContentInvalid(content);
            if (invalidLine.isPresent()) {
                // The offending line is attached only when it has at most 20 characters, which
                // means it failed because of a bad character. A longer line, for example one of 25
                // characters, is passed as null and only the cause is reported.
                throw new InvalidIvrResourceException("Ivr resource content is invalid",
                        InvalidIvrResourceException.ValidationCause.INVALID_ALPHANUM_CONTENT_FORMAT,
                        invalidLine.get().length() <= MAX_ALPHANUM_ENTRY_LENGTH ? invalidLine.get() : null);
            }
        });

        return validators;
    }

    /**
     * Splits on LF or CRLF and drops empty lines, so blank lines between entries are allowed.
     * Returns the first line that does not match ALPHANUM_PATTERN, or empty when every line
     * matches. A line of only spaces is not empty and therefore fails.
     */
    private static Optional<String> isAlphanumContentInvalid(String content) {
        return Splitter.onPattern("\r?\n").omitEmptyStrings().splitToList(content).stream()
                .filter(line -> !ALPHANUM_PATTERN.matcher(line).matches())
                .findFirst();
    }

    /**
     * Static fields initialise in textual order, so both validator maps are already built when
     * this instance is created.
     */
    private static final IvrResourceFieldsValidator INSTANCE = new IvrResourceFieldsValidatorImpl();

    private IvrResourceFieldsValidatorImpl() {
    }

    public static IvrResourceFieldsValidator getInstance() {
        return INSTANCE;
    }

    @Override
    public void validate(IvrResourceFullValue value, Set<IvrResourceFullValue.Field> fieldsToValidate)
            throws InvalidIvrResourceException {
        // A null value fails with NULL_VALUE before any field is checked, even when
        // fieldsToValidate is empty.
        if (value == null) {
            throw new InvalidIvrResourceException("Ivr resource is null",
                    InvalidIvrResourceException.ValidationCause.NULL_VALUE);
        }
        // Checks run in the set's iteration order and stop at the first failure, so only one cause
        // is reported. With an EnumSet that order is the Field declaration order.
        for (IvrResourceFullValue.Field f : fieldsToValidate) {
            fieldValidators.get(f).validate(value);
        }
    }

    private enum NameValidator implements Validator<IvrResourceFullValue, InvalidIvrResourceException> {
        INSTANCE;

        @Override
        public void validate(IvrResourceFullValue value) throws InvalidIvrResourceException {
            try {
                // Empty names and names with bad characters share INVALID_NAME_FORMAT, so callers
                // cannot tell them apart by cause alone.
                nameValidator.validate(value.getName());
            } catch (EmptyValueException e) {
                throw new InvalidIvrResourceException("Ivr resource name is empty",
                        InvalidIvrResourceException.ValidationCause.INVALID_NAME_FORMAT);
            } catch (InvalidValueLengthException e) {
                throw new InvalidIvrResourceException("Ivr resource name exceeds max length 200",
                        InvalidIvrResourceException.ValidationCause.MAX_NAME_LENGTH);
            } catch (InvalidCharactersException e) {
                throw new InvalidIvrResourceException("Ivr resource name format is invalid",
                        InvalidIvrResourceException.ValidationCause.INVALID_NAME_FORMAT);
            }
        }
    }

    private enum DescriptionValidator implements Validator<IvrResourceFullValue, InvalidIvrResourceException> {
        INSTANCE;

        @Override
        public void validate(IvrResourceFullValue value) throws InvalidIvrResourceException {
            // A missing description is allowed. Only a present one longer than 250 chars fails, so
            // exactly 250 passes; the length counts UTF-16 chars, not bytes.
            if (value.getDescription() == null) {
                return;
            }
            if (value.getDescription().length() > 250) {
                throw new InvalidIvrResourceException("Ivr resource description exceeds max length 250",
                        InvalidIvrResourceException.ValidationCause.MAX_DESC_LENGTH);
            }
        }
    }

    private enum ContentValidator implements Validator<IvrResourceFullValue, InvalidIvrResourceException> {
        INSTANCE;

        @Override
        public void validate(IvrResourceFullValue value) throws InvalidIvrResourceException {
            // Null content gets the grammar cause for GRAMMAR_FILE and the alphanumeric cause for
            // every other type.
            if (value.getContent() == null) {
                throw new InvalidIvrResourceException("Ivr resource content is empty",
                        value.getType() == IvrResourceType.GRAMMAR_FILE ?
                                InvalidIvrResourceException.ValidationCause.INVALID_GRAMMAR_CONTENT_FORMAT :
                                InvalidIvrResourceException.ValidationCause.INVALID_ALPHANUM_CONTENT_FORMAT);
            }
            // The limit is 1,048,576 bytes of UTF-8, not characters. For example, 600,000 two-byte
            // characters such as "é" encode to 1,200,000 bytes and fail.
            int maxContentSize = 1024 * 1024;
            if (value.getContent().getBytes(Charset.forName("UTF8")).length > maxContentSize) {
                throw new InvalidIvrResourceException("Ivr resource content exceeds max size " + maxContentSize,
                        InvalidIvrResourceException.ValidationCause.MAX_CONTENT_SIZE_BYTES);
            }

            // Runs last, so null and size failures are reported before any format error.
            contentValidators.get(value.getType()).validate(value.getContent());
        }
    }
}
