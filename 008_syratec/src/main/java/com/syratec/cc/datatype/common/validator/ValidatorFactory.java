/*
 * Builds string validators for CRM fields: create reads the field's restriction values, picks a
 * typed validator from the SET or MULTISET restriction or else from the data type, and wraps it
 * with a formatter for the same type and restrictions in ValidatorImpl. ValidatorImpl turns the
 * input text into a typed value through the formatter's convertFromDB, then hands that value to
 * the typed validator. The smaller create*Validators methods chain a type check with
 * RequiredValidator inside a CompositeValidator when the field is required. Bounds stored as
 * restriction text are parsed here, and parse failures come out as IllegalArgumentException.
 */
package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.DataTypeUtils;
import com.syratec.cc.datatype.common.StringComponentType;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.EmailFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidDateException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidDateTimeException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidNumberException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidTimeException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidTimePeriodException;
import com.syratec.cc.datatype.common.validator.exceptions.LongValueException;
import com.syratec.cc.datatype.common.validator.exceptions.PhoneFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.URLFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.helper.CompositeValidator;
import com.syratec.helper.Validator;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Factory of {@link Validator Validator<String, ValidateException>}
 */
public class ValidatorFactory {

    private static final Logger LOG = new Logger(ValidatorFactory.class);

    /**
     * This sentinel marks text that could not be converted; validating it throws the type's
     * preset error, when one is set, instead of parsing it.
     */
    public static final String WRONG_VALUE = "7c26c097-fddf-4cdb-8c87-ab7670ade991-WRONG_VALUE-1f786a87-6bca-47f0-a92f-0daf805898fc";

    /**
     * Instances are never needed; every member is static.
     */
    private ValidatorFactory() {
    }

    /**
     * A lone SetValidator is returned for optional fields; for required ones the list puts the set
     * check ahead of the required check. It differs from createMultiValidators only in the false
     * flag passed to SetValidator.
     */
    public static <T> Validator<Collection<T>, ValidateException> createSetValidators(Collection<T> items,
                                                                                      boolean isReqyired) {
        if (isReqyired) {
            ArrayList<Validator<Collection<T>, ValidateException>> validators = new ArrayList<>();
            validators.add(new SetValidator<>(items, false));
            validators.add(RequiredValidator.getInstance());
            return new CompositeValidator<>(validators);
        } else {
            return new SetValidator<>(items, false);
        }
    }

    /**
     * Same shape as createSetValidators: DateValidator alone, or DateValidator followed by
     * RequiredValidator; note that max comes before min in the arguments.
     */
    public static Validator<Date, ValidateException> createDateValidators(Date max, Date min, boolean isReqyired) {
        if (isReqyired) {
            ArrayList<Validator<Date, ValidateException>> validators = new ArrayList<>();
            validators.add(new DateValidator(max, min));
            validators.add(RequiredValidator.getInstance());
            return new CompositeValidator<>(validators);
        } else {
            return new DateValidator(max, min);
        }
    }

    /**
     * Mirrors createDateValidators, but with DateTimeValidator for values that carry both date and
     * time.
     */
    public static Validator<Date, ValidateException> createDateTimeValidators(Date max, Date min, boolean isReqyired) {
        if (isReqyired) {
            ArrayList<Validator<Date, ValidateException>> validators = new ArrayList<>();
            validators.add(new DateTimeValidator(max, min));
            validators.add(RequiredValidator.getInstance());
            return new CompositeValidator<>(validators);
        } else {
            return new DateTimeValidator(max, min);
        }
    }

    public static <T> Validator<Collection<T>, ValidateException> createMultiValidators(Collection<T> items,
                                                                                        boolean isReqyired) {
        if (isReqyired) {
            ArrayList<Validator<Collection<T>, ValidateException>> validators = new ArrayList<>();
            validators.add(new SetValidator<>(items, true));
            validators.add(RequiredValidator.getInstance());
            return new CompositeValidator<>(validators);
        } else {
            return new SetValidator<>(items, true);
        }
    }

    /**
     * Unlike the date and set factories, this always returns a CompositeValidator, even with one
     * member, and puts the required check first. Precision and scale are passed through unchecked
     * here; create rejects them when null.
     */
    public static Validator<Double, ValidateException> createNumberValidators(int precision, int scale, Double min,
                                                                               Double max, boolean isReqyired) {
        ArrayList<Validator<Double, ValidateException>> validators = new ArrayList<>();

        if (isReqyired) {
            validators.add(RequiredValidator.getInstance());
        }
        validators.add(new NumberValidator(precision, scale, min, max));

        return new CompositeValidator<>(validators);
    }

    /**
     * Chain order is required check, then the optional regex, then PhoneValidator with the same
     * number format that create gives the formatter and the error.
     */
    public static Validator<String, ValidateException> createPhoneValidators(final String regExp,
                                                                            final boolean isReqyired,
                                                                            final PhoneUtils.NumberFormat nmf) {
        ArrayList<Validator<String, ValidateException>> validators = new ArrayList<>();
        if (isReqyired) {
            validators.add(RequiredValidator.getInstance());
        }
        if (regExp != null) {
            validators.add(new RegexpValidator(regExp));
        }

        validators.add(new PhoneValidator(nmf));

        return new CompositeValidator<>(validators);
    }

    /**
     * The format check for EMAIL or URL comes first, then required, regex and length; the declared
     * return type is CompositeValidator rather than Validator.
     */
    public static CompositeValidator<String, ValidateException> createStringValidators(Integer max, Integer min,
                                                                                       boolean isReqyired,
                                                                                       String regExp,
                                                                                       StringComponentType type) {
        ArrayList<Validator<String, ValidateException>> validators = new ArrayList<>();

        // No default branch: TEXT and any other component type add no format validator.
        switch (type) {
            case EMAIL:
                validators.add(EmailValidator.INSTANCE);
                break;
            case URL:
                validators.add(URLValidator.INSTANCE);
                break;
        }
        if (isReqyired) {
            validators.add(RequiredValidator.getInstance());
        }

        if (regExp != null) {
            validators.add(new RegexpValidator(regExp));
        }

        // Always added, even when both max and min are null.
        validators.add(new StringLengthValidator(max, min));


        return new CompositeValidator<>(validators);
    }

    /**
     * Same pattern as the date factories, using TimeValidator.
     */
    public static Validator<Date, ValidateException> createTimeValidators(Date max, Date min, boolean isReqyired) {
        if (isReqyired) {
            ArrayList<Validator<Date, ValidateException>> validators = new ArrayList<>();
            validators.add(new TimeValidator(max, min));
            validators.add(RequiredValidator.getInstance());
            return new CompositeValidator<>(validators);
        } else {
            return new TimeValidator(max, min);
        }
    }

    /**
     * Bounds here are Long values, parsed by create with Long.valueOf from the MAX and MIN
     * restrictions.
     */
    public static Validator<Long, ValidateException> createTimePeriodValidators(Long max, Long min, boolean isReqyired) {
        if (isReqyired) {
            ArrayList<Validator<Long, ValidateException>> validators = new ArrayList<>();
            validators.add(new TimePeriodValidator(max, min));
            validators.add(RequiredValidator.getInstance());
            return new CompositeValidator<>(validators);
        } else {
            return new TimePeriodValidator(max, min);
        }
    }

    /**
     * Creates validator according to data type and restrictions.
     *
     * @param dataType      type of data
     * @param restrictions  restrictions
     * @return validator object
     */
    @Deprecated
    public static Validator<String, ValidateException> create(CRMFieldDataType dataType,
                                                              Collection<CRMFieldRestrictionValue> restrictions) {
        // Delegates with PhoneUtils.DEFAULT_FORMAT as the phone number format.
        return create(dataType, restrictions, PhoneUtils.DEFAULT_FORMAT);
    }

    /**
     * Creates validator according to data type and restrictions.
     *
     * @param dataType      type of data
     * @param restrictions  restrictions
     * @param nmf           phone number format
     * @return validator object
     */
    public static Validator<String, ValidateException> create(CRMFieldDataType dataType,
                                                              Collection<CRMFieldRestrictionValue> restrictions,
                                                              PhoneUtils.NumberFormat nmf) {
        LOG.entering("create", dataType, restrictions);
        try {
            // The formatter is built from the same type, restrictions and phone format as the
            // validator chosen below, so the value convertFromDB produces matches what that
            // validator expects.
            Formatter<?> formatter = FormatterFactory.create(dataType, restrictions, nmf);

            // Both start null; error stays null for SET, MULTISET, STRING and BOOLEAN fields.
            Validator<?, ValidateException> validator = null;
            ValidateException error = null;

            // Computed once and shared by every branch below.
            boolean isReqyired = DataTypeUtils.hasRestrictionValue(restrictions, CRMFieldRestrictionType.REQUIRED);
            // SET wins over MULTISET, and either one skips the data type switch, so an unsupported
            // data type is not rejected when a set restriction is present.
            if (CRMFieldRestrictionValue.getValueByType(restrictions, CRMFieldRestrictionType.SET) != null) {
                Collection<String> items = DataTypeUtils.getRestrictionValues(restrictions, CRMFieldRestrictionType.SET);
                validator = createSetValidators(items, isReqyired);
            } else if (CRMFieldRestrictionValue.getValueByType(restrictions, CRMFieldRestrictionType.MULTISET) != null) {
                Collection<String> items = DataTypeUtils.getRestrictionValues(restrictions,
                        CRMFieldRestrictionType.MULTISET);
                validator = createMultiValidators(items, isReqyired);
            } else {
                // Each value is null when its restriction is absent; the switch treats a null MIN
                // or MAX as no bound.
                final String precision = DataTypeUtils.getRestrictionValue(restrictions, CRMFieldRestrictionType.PRECISION);
                final String scale = DataTypeUtils.getRestrictionValue(restrictions, CRMFieldRestrictionType.SCALE);
                final String minValue = DataTypeUtils.getRestrictionValue(restrictions, CRMFieldRestrictionType.MIN);
                final String maxValue = DataTypeUtils.getRestrictionValue(restrictions, CRMFieldRestrictionType.MAX);
                final String regExp = DataTypeUtils.getRestrictionValue(restrictions, CRMFieldRestrictionType.REGEXP);

                // DATE bounds use the local-time-zone date format, while TIME and DATE_TIME bounds
                // use the default formats; all three are fetched even though at most one is used.
                DateFormat defaultDateFormat = FormatterFactory.getDefaultDateFormatLocalTz();
                DateFormat defaultTimeFormat = FormatterFactory.getDefaultTimeFormat();
                DateFormat defaultDateTimeFormat = FormatterFactory.getDefaultDateTimeFormat();

                switch (dataType) {
                    case NUMBER:
                    case CURRENCY:
                    case PERCENT:
                        // Example: PRECISION "10", SCALE "2", MIN "0" and no MAX give
                        // NumberValidator(10, 2, 0.0, null); a missing SCALE throws, and "abc" for
                        // PRECISION ends in "Unparseble number".
                        if (precision == null || scale == null) {
                            throw new IllegalArgumentException("Precision and scale can't be null");
                        }
                        validator = createNumberValidators(
                                Integer.parseInt(precision),
                                Integer.parseInt(scale),
                                minValue != null ? Double.valueOf(minValue) : null,
                                maxValue != null ? Double.valueOf(maxValue) : null,
                                isReqyired);
                        // The error is thrown for WRONG_VALUE input; types that leave it null,
                        // such as STRING and BOOLEAN, validate that sentinel as ordinary text.
                        error = new InvalidNumberException("");
                        break;
                    // TEXT adds no format check, so only the required, regex and length rules
                    // apply; a MAX such as "5.5" fails Integer.valueOf and becomes "Unparseble
                    // number".
                    case STRING:
                        validator = createStringValidators(maxValue != null ? Integer.valueOf(maxValue) : null,
                                minValue != null ? Integer.valueOf(minValue) : null, isReqyired, regExp,
                                StringComponentType.TEXT);
                        break;
                    // Same bounds as STRING, plus EmailValidator at the head of the chain.
                    case EMAIL:
                        validator = createStringValidators(maxValue != null ? Integer.valueOf(maxValue) : null,
                                minValue != null ? Integer.valueOf(minValue) : null, isReqyired, regExp,
                                StringComponentType.EMAIL);
                        error = new EmailFormatException("");
                        break;
                    // Same bounds as STRING, plus URLValidator at the head of the chain.
                    case URL:
                        validator = createStringValidators(maxValue != null ? Integer.valueOf(maxValue) : null,
                                minValue != null ? Integer.valueOf(minValue) : null, isReqyired, regExp,
                                StringComponentType.URL);
                        error = new URLFormatException("");
                        break;
                    // A MAX or MIN that the date format can't parse raises ParseException, caught
                    // below as "Unparseble date/time".
                    case DATE:
                        validator = createDateValidators(
                                maxValue != null ? defaultDateFormat.parse(maxValue) : null,
                                minValue != null ? defaultDateFormat.parse(minValue) : null,
                                isReqyired);
                        error = new InvalidDateException("");
                        break;
                    // The TIME_FORMAT restriction only feeds the error; the bounds are always
                    // parsed with the default time format.
                    case TIME:
                        final String timeFormat = DataTypeUtils.getRestrictionValue(restrictions,
                                CRMFieldRestrictionType.TIME_FORMAT);

                        validator = createTimeValidators(
                                maxValue != null ? defaultTimeFormat.parse(maxValue) : null,
                                minValue != null ? defaultTimeFormat.parse(minValue) : null,
                                isReqyired);
                        error = new InvalidTimeException(timeFormat, "");
                        break;
                    // Both format restrictions are used only by the error; bounds go through the
                    // default date-time format.
                    case DATE_TIME:
                        final String t_Format = DataTypeUtils.getRestrictionValue(restrictions,
                                CRMFieldRestrictionType.TIME_FORMAT);
                        final String d_Format = DataTypeUtils.getRestrictionValue(restrictions,
                                CRMFieldRestrictionType.DATE_FORMAT);

                        validator = createDateTimeValidators(
                                maxValue != null ? defaultDateTimeFormat.parse(maxValue) : null,
                                minValue != null ? defaultDateTimeFormat.parse(minValue) : null,
                                isReqyired);
                        error = new InvalidDateTimeException(t_Format, d_Format, "");
                        break;
                    // No required, regex or range check is applied to booleans.
                    case BOOLEAN:
                        validator = BooleanValidator.INSTANCE;
                        break;
                    // MIN and MAX are not used for phone fields; only REGEXP, REQUIRED and the
                    // number format are.
                    case PHONE:
                        validator = createPhoneValidators(regExp, isReqyired, nmf);
                        error = new PhoneFormatException("", nmf);
                        break;

                    // Example: MAX "3600" and MIN "60" become Long bounds 3600 and 60; "1.5" fails
                    // Long.valueOf.
                    case TIME_PERIOD:
                        validator = createTimePeriodValidators(
                                maxValue != null ? Long.valueOf(maxValue) : null,
                                minValue != null ? Long.valueOf(minValue) : null, isReqyired);
                        error = new InvalidTimePeriodException("");
                        break;
                    // Reached only when neither SET nor MULTISET is present.
                    default:
                        throw new IllegalArgumentException("CRMFieldDataType unknown");

                }
            }

            // Raw ValidatorImpl: the formatter and validator types are matched by the switch
            // above, not by the compiler.
            return new ValidatorImpl(formatter, validator, error);
        } catch (ParseException pe) {
            LOG.error("Unparseble date/time", pe);
            throw new IllegalArgumentException("Unparseble date/time");
        } catch (NumberFormatException ne) {
            LOG.error("Unparseble number", ne);
            throw new IllegalArgumentException("Unparseble number");
        }
    }

    /**
     * Adapts a typed validator to raw strings by converting each text with the formatter first.
     */
    private static final class ValidatorImpl<T> implements Validator<String, ValidateException> {
        private static final Logger LOG = new Logger(ValidatorImpl.class);

        private final Formatter<T> formatter;
        private final Validator<T, ValidateException> validator;
        /**
         * Shared across calls: each WRONG_VALUE input throws this same instance.
         */
        private final ValidateException wrongValueException;

        public ValidatorImpl(Formatter<T> f, Validator<T, ValidateException> v, ValidateException wrongValue) {
            this.formatter = f;
            this.validator = v;
            wrongValueException = wrongValue;
        }


        /**
         * Order matters: sentinel check, then conversion and typed validation, then the length
         * limit, so a long text reaches the length limit only if the typed validator accepts it.
         */
        @Override
        public void validate(String text) throws ValidateException {
            LOG.trace("validate:" + text);

            // Checked before conversion so the formatter never sees the sentinel; when the error
            // is null the sentinel falls through to normal checks.
            if (WRONG_VALUE.equals(text) && wrongValueException != null) {
                throw wrongValueException;
            }

            // The try covers both the conversion and the typed check, so a ValidateException from
            // either gets the raw text attached.
            try {
                validator.validate(formatter.convertFromDB(text));
            } catch (ValidateException e) {
                // Records the original string rather than the converted value, so error reports
                // show what the user entered.
                e.setValidatedValue(text);
                throw e;
            }

            // values longer than 2040 characters are rejected
            if (text != null && text.length() > 2040) {
                throw new LongValueException(text, 2040);
            }
        }
    }

    /**
     * Accepts every value, null included, so boolean fields never fail typed validation.
     */
    private enum BooleanValidator implements Validator<Boolean, ValidateException> {
        INSTANCE;

        @Override
        public void validate(Boolean t) throws ValidateException {
        }
    }
}
