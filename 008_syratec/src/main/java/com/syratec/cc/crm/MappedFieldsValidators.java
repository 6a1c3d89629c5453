package com.syratec.cc.crm;

import com.syratec.cc.datatype.common.formatter.DateFormatter;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.formatter.NumberFormatter;
import com.syratec.cc.datatype.common.formatter.PhoneFormatter;
import com.syratec.cc.datatype.common.formatter.StringFormatter;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfoBase;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CrmMappedContentType;
import com.syratec.inf.interfaces.MappedFieldRestrictionsValidationException;
import com.syratec.inf.interfaces.ValueDomain;
import com.syratec.inf.interfaces.ValueDomains;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Validations of INF center's CrmFieldInfos restrictions agains CRM fields values types.
 * Restrictions may contain bounds for values. In such cases it is possible to validate the mapped
 * fields restrictions agains the CRM field value domain by using some formatters.
 */
public class MappedFieldsValidators {

    /**
     * This turns the text of a restriction into the domain's value type, so that it can be
     * compared with the natural bounds.
     */
    @FunctionalInterface
    protected interface RestrictionValueParser<T> {
        T parse(String valueString) throws MappedFieldRestrictionsValidationException;
    }

    /**
     * This sends a value through the field's formatter and back again. It throws when the
     * formatter rejects the value under the field's restrictions.
     */
    @FunctionalInterface
    protected interface TwoWayChecker<T> {
        void twoWayCheck(T value) throws ValidateException;
    }

    public interface FieldInfoRestrictionsValidator {
        void validate(CRMFieldInfoBase fi) throws MappedFieldRestrictionsValidationException;
    }

    /**
     * These restrictions bound or shape a value. None of them may be applied to an unbound domain.
     */
    static final Set<CRMFieldRestrictionType> limitingRestrictions = ImmutableSet
            .<CRMFieldRestrictionType>builder()
            .addAll(Arrays.asList(
                    CRMFieldRestrictionType.MIN,
                    CRMFieldRestrictionType.MAX,
                    CRMFieldRestrictionType.REGEXP,
                    CRMFieldRestrictionType.SET,
                    CRMFieldRestrictionType.MULTISET,
                    CRMFieldRestrictionType.PRECISION,
                    CRMFieldRestrictionType.SCALE
            )).build();

    /**
     * These restrictions select values by pattern or membership. They are rejected for range
     * domains, which are only checked through MIN and MAX.
     */
    static final Set<CRMFieldRestrictionType> discreteRestrictions = ImmutableSet
            .<CRMFieldRestrictionType>builder()
            .addAll(Arrays.asList(
                    CRMFieldRestrictionType.REGEXP,
                    CRMFieldRestrictionType.SET,
                    CRMFieldRestrictionType.MULTISET
            )).build();

    static final Map<Class<? extends Comparable<?>>, RestrictionValueParser<?>> someParsers =
            ImmutableMap.<Class<? extends Comparable<?>>, RestrictionValueParser<?>>builder()
            .put(String.class, (s) -> s)
            .put(Long.class, s -> Double.valueOf(s).longValue())
            .put(Integer.class, s -> Double.valueOf(s).intValue())
            .put(Short.class, s -> Double.valueOf(s).shortValue())
            .put(Byte.class, s -> Double.valueOf(s).byteValue())
            .put(Double.class, s -> Double.valueOf(s))
            .put(Float.class, s -> Double.valueOf(s).floatValue()).build();


    /**
     * Validation of restrictions that only provides bounds to the field value.
     * If resulting available values domain is determined by restrictions only (no natural domain
     * exists as in case of enum fields), it is needed to check only restrictions themselves
     * (members of some/all in this case to be in range of natural values).
     */
    public static class RangeValidator<T extends Comparable<T>> implements FieldInfoRestrictionsValidator {

        protected RestrictionValueParser<T> restrictionValueParser;
        ValueDomains.Range<T> domain;

        public RangeValidator(ValueDomains.Range<T> domain) {
            this.domain = domain;
            // The parser is chosen once per validator from the domain's value type. Types missing
            // from someParsers get a parser that always throws.
            this.restrictionValueParser = MappedFieldsValidators.getRestrictionValueParser(domain.getType());
        }

        private void validateRangeRestriction(CRMFieldRestrictionValue v)
                throws MappedFieldRestrictionsValidationException {
            switch (v.getRestrictionType()) {
                case MIN:
                    // A MIN is accepted only if it does not lie above the natural low bound, so
                    // the restriction may widen the range but never narrow it. For example,
                    // natural low 0 with MIN "5" fails, and MIN "-5" passes.
                    if (domain.getLow().compareTo(restrictionValueParser.parse(v.getValue())) < 0) {
                        throw new MappedFieldRestrictionsValidationException(
                                "MIN restriction is narrower than natural value low bound");
                    }
                    break;
                case MAX:
                    // This mirrors the MIN rule. MAX must not lie below the natural high bound, so
                    // natural high 100 with MAX "50" fails.
                    if (domain.getHigh().compareTo(restrictionValueParser.parse(v.getValue())) > 0) {
                        throw new MappedFieldRestrictionsValidationException(
                                "MAX restriction is narrower than natural value high bound");
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void validate(CRMFieldInfoBase fi) throws MappedFieldRestrictionsValidationException {
            for (CRMFieldRestrictionValue v : fi.getRestrictions()) {
                // Discrete restrictions fail at once, before any MIN or MAX on the same field has
                // been checked.
                if (discreteRestrictions.contains(v.getRestrictionType())) {
                    throw new MappedFieldRestrictionsValidationException(
                            "Discrete restrictions are not applicable to values bounded by range");
                }

                validateRangeRestriction(v);

            }
            // test if restrictions confirm when applied to natural values bounds
            TwoWayChecker<T> twc = getTwoWayChecker(fi, domain.getType());
            // This records which bound was reached before the failure, so the message names "low"
            // when the first check throws and "high" when the second one does.
            boolean lowOk = false;
            try {
                twc.twoWayCheck(domain.getLow());
                lowOk = true;
                twc.twoWayCheck(domain.getHigh());
            } catch (ValidateException e) {
                throw new MappedFieldRestrictionsValidationException(
                        String.format("Field restrictions do not correspond to %s bound of value bounded by range: %s",
                                lowOk ? "high" : "low", domain), e);
            }
        }
    }

    /**
     * Validation of restrictions of fields that have finite set of possible values - like enum fields.
     * If resulting valid values domain is determined by intersection of both the possible values and
     * restrictions, we need to check that every natural value is valid when confronted with restrictions, though
     * there could be no values confirming the restrictions in the natural domain.
     */
    public static class LovValidator<T> implements FieldInfoRestrictionsValidator {
        protected ValueDomains.ListOfValues<T> domain;

        public LovValidator(ValueDomains.ListOfValues<T> domain) {
            this.domain = domain;
        }

        @Override
        public void validate(CRMFieldInfoBase fi) throws MappedFieldRestrictionsValidationException {
            TwoWayChecker<T> twc = getTwoWayChecker(fi, domain.getType());

            // All failing values are collected instead of stopping at the first one, so the
            // message lists every list member that the restrictions reject.
            Set<T> errors = new HashSet<>();
            for (T v : domain.getLov()) {
                try {
                    twc.twoWayCheck(v);
                } catch (ValidateException e) {
                    errors.add(v);
                }
            }
            if (!errors.isEmpty()) {
                throw new MappedFieldRestrictionsValidationException(String.format(
                        "Field restrictions do not correspond to possible values %s of the list: %s", errors, this));
            }
        }

    }

    /**
     * Validation of restrictions for fields that have no finite set of possible values.
     * Such fields can be only limited by their natural type bounds - no additional bounds could be used.
     */
    public static class UnboundValidator<T> implements FieldInfoRestrictionsValidator {
        protected ValueDomains.Unbound<T> domain;

        public UnboundValidator(ValueDomains.Unbound<T> domain) {
            this.domain = domain;
        }

        @Override
        public void validate(CRMFieldInfoBase fi) throws MappedFieldRestrictionsValidationException {
            for (CRMFieldRestrictionValue r : fi.getRestrictions()) {
                // Any one limiting restriction rejects the whole field, and the message lists the
                // complete set instead of the single offending type.
                if (limitingRestrictions.contains(r.getRestrictionType())) {
                    throw new MappedFieldRestrictionsValidationException(
                            String.format("Following field restrictions are not applicable to unbound values: %s",
                                    limitingRestrictions));
                }
            }
            // fails if the field data type is incompatible with the natural value type
            getTwoWayChecker(fi, domain.getType());
        }
    }

    /**
     * This is thrown when the field data type's formatter cannot handle the domain's value type.
     */
    public static class IncompatibleTypesException extends MappedFieldRestrictionsValidationException {

        public IncompatibleTypesException(CRMFieldDataType t, Class<?> cl) {
            super(String.format("Field data type %s is incompatible with type %s", t.toString(), cl.toString()));
        }
    }

    /**
     * Creates a function that formats values via the formatter created for field data type and restrictions and
     * back - using correct format transformation and converting to CRM data type when possible or leaving as is
     * when compatible (e.g. string to string)
     * @param fi fied info with restrictions that must be satisfied by checked values
     * @param cl natural value type
     * @return TwoWayChecker object with twoWayCheck method
     * @throws MappedFieldRestrictionsValidationException
     */
    @SuppressWarnings("unchecked")
    private static <T> TwoWayChecker<T> getTwoWayChecker(CRMFieldInfoBase fi, Class<T> cl)
            throws MappedFieldRestrictionsValidationException {
        Formatter<?> formatter = FormatterFactory.create(fi.getDataType(), fi.getRestrictions());


        if (formatter instanceof NumberFormatter) {
            if (Number.class.isAssignableFrom(cl)) {
                // The number is first formatted according to the field info, then parsed back by
                // the formatter. The formatter's restrictions raise ValidateException when the
                // value does not fit them.
                return v -> formatter.convertFromDB(MappedFieldsFormatters.formatNumber(fi, (Number) v));
            }
        } else if (formatter instanceof DateFormatter) {
            Formatter<Date> df = (Formatter<Date>) formatter;
            if (Number.class.isAssignableFrom(cl)) {
                // The number is read as a timestamp of type long and formatted to text before it
                // is parsed back. Any fractional part is dropped by longValue().
                return v -> df.convertFromDB(MappedFieldsFormatters.formatTS(fi, ((Number) v).longValue()));
            } else if (Date.class.isAssignableFrom(cl)) {
                // The date goes to its DB form and back again. Only the exceptions thrown on the
                // way matter, because the parsed result is not used.
                return v -> {Date date = df.convertFromDB(df.formatToDB((Date)v));};
            }
        } else if (formatter instanceof StringFormatter || formatter instanceof PhoneFormatter) {
            // there is no common for them base and moreover for other and more
            // sophisticated formatters does not exist.
            if (String.class == cl) {
                return v -> formatter.convertFromDB((String) v);
            }
        }
        // This is reached for every pairing not handled above, such as a Date value with a
        // NumberFormatter or a non-String value with a StringFormatter.
        throw new IncompatibleTypesException(fi.getDataType(), cl);
    }

    public void validate(CRMFieldInfoLight fi) throws MappedFieldRestrictionsValidationException {
        // Fields with no mapped content, or with NONE, are skipped, because they have no value
        // domain to check against.
        if (fi.getMappedContentType() == null || fi.getMappedContentType() == CrmMappedContentType.NONE) {
            return;
        }

        // A field without restrictions always passes. Both a null list and an empty list count as
        // no restrictions.
        if (fi.getRestrictions() == null || fi.getRestrictions().isEmpty()) {
            return;
        }

        FieldInfoRestrictionsValidator validator = getValidator(fi.getMappedContentType());
        // getValidator returns null for a domain kind it does not handle. That case is reported
        // with the domain's class in the message.
        if (validator == null) {
            throw new MappedFieldRestrictionsValidationException(
                    String.format("No validators implemented for Value domain of type %s", fi.getMappedContentType()
                            .getValueDomain().getClass()));
        }

        validator.validate(fi);
    }

    /**
     * Returns for given type some parser - a functional interface object.
     * If there is no parser for desired type the {@link #getDefaultParser(Class) } result shall be returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> RestrictionValueParser<T> getRestrictionValueParser(Class<T> cl) {
        // getOrDefault builds the default parser on every call. That parser only throws when parse
        // is actually invoked, so an unsupported type fails only once a MIN or MAX restriction is
        // met.
        return (RestrictionValueParser<T>) someParsers.getOrDefault(cl, getDefaultParser(cl));
    }

    /**
     * Function that is called if no specific parser exists.
     * This method may be extended manually or a technology
     * can be applied that is able to check if string-parse capabilities are implemented in given class and call them.
     * If implementation of {@link #getRestrictionValueParser(Class)} will not be extended, it will return constant
     * result of function throwing an exception about capabilities of this implementation.
     * @param cl class to create parser for
     * @return parser which will throw an exception about inability to parse
     */
    private static <T> RestrictionValueParser<T> getDefaultParser(Class<T> cl) {
        // The exception is thrown only when parse runs, not when the parser is created.
        return s -> {
            throw new MappedFieldRestrictionsValidationException(String.format(
                    "No conversion from String to %s supported in this implementation", cl)
            );
        };
    }

    static FieldInfoRestrictionsValidator getValidator(CrmMappedContentType ct) {
        ValueDomain<?> dv = ct.getValueDomain();
        // The raw-typed casts tie the validator's type parameter to the domain's declared type,
        // which getType() returns.
        if (dv instanceof ValueDomains.Range) {
            return new RangeValidator<>((ValueDomains.Range) dv);
        } else if (dv instanceof ValueDomains.ListOfValues) {
            return new LovValidator<>((ValueDomains.ListOfValues) dv);
        } else if (dv instanceof ValueDomains.Unbound) {
            return new UnboundValidator<>((ValueDomains.Unbound) dv);
        }
        return null;
    }
}
