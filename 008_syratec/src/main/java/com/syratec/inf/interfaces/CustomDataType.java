/*
 * Decides whether one field data type, made of a CRMFieldDataType plus its restriction values, is
 * compatible with another. isCompatible treats the receiver as the target and the argument as the
 * source, picks value parsers that suit the type, and then runs a short-circuit chain of
 * per-restriction checks in the nested DataTypeComparator. Single-valued restrictions are read
 * pairwise through getValues. MIN, MAX, PRECISION and SCALE then go through
 * verifyValuesCompatibility with a Min or Max comparator, while SET and MULTISET go through
 * verifySetItemsCompatibility. In every check a restriction absent on the target passes, and one
 * present on the target but absent on the source fails.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.formatter.SetItem;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.util.Logger;
import com.syratec.util.Pair;
import com.syratec.util.UnsafeGetter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class CustomDataType {

    /**
     * Used by the min, max, precision and scale checks to record the values that failed to parse
     * or compare before they return false.
     */
    private static final Logger LOG = new Logger(CustomDataType.class);

    private final CRMFieldDataType type;

    private final Collection<CRMFieldRestrictionValue> restrictions;

    /**
     * Both arguments are stored by reference; the restriction collection is not copied, so later
     * changes made by the caller show up in every check.
     */
    public CustomDataType(CRMFieldDataType type, Collection<CRMFieldRestrictionValue> restrictions) {
        this.type = type;
        this.restrictions = restrictions;
    }

    public CRMFieldDataType getType() {
        return type;
    }

    public Collection<CRMFieldRestrictionValue> getRestrictions() {
        return restrictions;
    }

    public boolean isCompatible(CustomDataType other) {
        // A STRING target with no restrictions accepts any source, even one of another type, so
        // this test must run before the type-equality test.
        if (getType() == CRMFieldDataType.STRING && getRestrictions().isEmpty()) {
            return true;
        }
        // Otherwise the types must be identical; there is no widening, for example from NUMBER to
        // CURRENCY.
        if (getType() != other.getType()) {
            return false;
        }
        // These comparators turn MIN and MAX restriction text into comparable values, so the
        // parser chosen must match how bounds of that type are written.
        ValueComparator<?, ?> minComparator = null;
        ValueComparator<?, ?> maxComparator = null;
        switch (getType()) {
            case STRING:
            case EMAIL:
            case URL:
            case PERCENT:
                // Text-like types and PERCENT keep their MIN and MAX as whole numbers, parsed with
                // Integer.valueOf.
                minComparator = new MinValueComparator<Integer, NumberFormatException>(INTEGER_GETTER);
                maxComparator = new MaxValueComparator<Integer, NumberFormatException>(INTEGER_GETTER);
                break;
            case NUMBER:
            case CURRENCY:
                minComparator = new MinValueComparator<Double, NumberFormatException>(DOUBLE_GETTER);
                maxComparator = new MaxValueComparator<Double, NumberFormatException>(DOUBLE_GETTER);
                break;
            case DATE:
                minComparator = new MinValueComparator<Date, ParseException>(DATE_GETTER);
                maxComparator = new MaxValueComparator<Date, ParseException>(DATE_GETTER);
                break;
            case DATE_TIME:
                minComparator = new MinValueComparator<Date, ParseException>(DATETIME_GETTER);
                maxComparator = new MaxValueComparator<Date, ParseException>(DATETIME_GETTER);
                break;
            case TIME:
                minComparator = new MinValueComparator<Date, ParseException>(TIME_GETTER);
                maxComparator = new MaxValueComparator<Date, ParseException>(TIME_GETTER);
                break;
            case TIME_PERIOD:
                // TIME_PERIOD bounds are parsed as longs.
                minComparator = new MinValueComparator<Long, NumberFormatException>(LONG_GETTER);
                maxComparator = new MaxValueComparator<Long, NumberFormatException>(LONG_GETTER);
                break;
            // BOOLEAN skips every restriction check, so any BOOLEAN source fits a BOOLEAN target.
            case BOOLEAN:
                return true;
            // PHONE selects no comparator and goes straight on to the restriction checks.
            case PHONE:
                break;
            // A type with no case here yields an exception instead of a result, so a new
            // CRMFieldDataType value needs its own case.
            default:
                throw new IllegalStateException("Unknown DataType" + getType());
        }
        DataTypeComparator dataTypecomparator = new DataTypeComparator();

        // Every check receives the restrictions in (target, source) order. Because && stops at the
        // first failing check, the later checks and their error logging only run when all earlier
        // ones pass.
        return dataTypecomparator.isRequiredCompatible(restrictions, other.getRestrictions())
                && dataTypecomparator.isMaxCompatible(restrictions, other.getRestrictions(), maxComparator)
                && dataTypecomparator.isMinCompatible(restrictions, other.getRestrictions(), minComparator)
                && dataTypecomparator.isPrecisionCompatible(restrictions, other.getRestrictions())
                && dataTypecomparator.isScaleCompatible(restrictions, other.getRestrictions())
                && dataTypecomparator.isMultisetCompatible(restrictions, other.getRestrictions())
                && dataTypecomparator.isSetCompatible(restrictions, other.getRestrictions())
                && dataTypecomparator.isRegexpCompatible(restrictions, other.getRestrictions())
                && dataTypecomparator.isCurrencyCompatible(restrictions, other.getRestrictions());
    }

    /**
     * Holds no state, so creating a new instance for each isCompatible call costs nothing beyond
     * the allocation.
     */
    private static class DataTypeComparator {

        /**
         * The source minimum must not be below the target minimum. For example, target MIN 5 and
         * source MIN 10 compares 10 >= 5 and passes, while source MIN 3 fails. Any exception from
         * parsing or comparing is logged and turned into false.
         */
        public <T extends Comparable<T>, E extends Exception> boolean isMinCompatible(Collection<CRMFieldRestrictionValue> targerRestriction,
                Collection<CRMFieldRestrictionValue> sourceRestriction, ValueComparator<T, E> comparator) {
            Pair<String, String> values = getValues(targerRestriction, sourceRestriction, CRMFieldRestrictionType.MIN);
            try {
                return verifyValuesCompatibility(values, comparator);
            } catch (Exception e) {
                LOG.error("verifyMinValues: min1=" + values.first + " min2=" + values.second, e);
                return false;
            }
        }

        /**
         * The source maximum must not exceed the target maximum. For example, target MAX 100 and
         * source MAX 50 passes, while source MAX 150 fails. Errors are logged and give false.
         */
        public <T extends Comparable<T>, E extends Exception> boolean isMaxCompatible(Collection<CRMFieldRestrictionValue> targerRestriction,
                Collection<CRMFieldRestrictionValue> sourceRestriction, ValueComparator<T, E> comparator) {
            Pair<String, String> values = getValues(targerRestriction, sourceRestriction, CRMFieldRestrictionType.MAX);
            try {
                return verifyValuesCompatibility(values, comparator);
            } catch (Exception e) {
                LOG.error("verifyMaxValues: max1=" + values.first + " max2=" + values.second, e);
                return false;
            }
        }

        /**
         * Patterns are compared as plain text, so two patterns that match the same inputs but are
         * written differently are still incompatible.
         */
        public boolean isRegexpCompatible(Collection<CRMFieldRestrictionValue> targerRestriction, Collection<CRMFieldRestrictionValue> sourceRestriction) {
            Pair<String, String> values = getValues(targerRestriction, sourceRestriction, CRMFieldRestrictionType.REGEXP);
            if (values.first == null) {
                return true;
            } else if (values.second == null) {
                return false;
            }

            return values.first.equals(values.second);
        }

        /**
         * REQUIRED is compared as text: when the target sets it, the source must carry the same
         * string.
         */
        public boolean isRequiredCompatible(Collection<CRMFieldRestrictionValue> targerRestriction, Collection<CRMFieldRestrictionValue> sourceRestriction) {
            Pair<String, String> values = getValues(targerRestriction, sourceRestriction, CRMFieldRestrictionType.REQUIRED);
            if (values.first == null) {
                return true;
            } else if (values.second == null) {
                return false;
            }

            return values.first.equals(values.second);
        }

        /**
         * SET and MULTISET share one item-matching rule and differ only in the restriction type
         * they read.
         */
        public boolean isSetCompatible(Collection<CRMFieldRestrictionValue> targerRestriction, Collection<CRMFieldRestrictionValue> sourceRestriction) {
            return verifySetItemsCompatibility(getCollectionValues(targerRestriction, sourceRestriction, CRMFieldRestrictionType.SET));
        }

        public boolean isMultisetCompatible(Collection<CRMFieldRestrictionValue> targerRestriction, Collection<CRMFieldRestrictionValue> sourceRestriction) {
            return verifySetItemsCompatibility(getCollectionValues(targerRestriction, sourceRestriction, CRMFieldRestrictionType.MULTISET));
        }

        /**
         * Precision follows the max rule. For example, target 10 and source 8 passes because 10 >=
         * 8, while source 12 fails. Only NumberFormatException is caught here, so any other
         * exception escapes from isCompatible.
         */
        public boolean isPrecisionCompatible(Collection<CRMFieldRestrictionValue> targerRestriction, Collection<CRMFieldRestrictionValue> sourceRestriction) {
            Pair<String, String> values = getValues(targerRestriction, sourceRestriction, CRMFieldRestrictionType.PRECISION);
            try {
                return verifyValuesCompatibility(values, new MaxValueComparator<Integer, NumberFormatException>(INTEGER_GETTER));
            } catch (NumberFormatException e) {
                LOG.error("isPrecisionCompatible prec1:" + values.first + " prec2=" + values.second, e);
                return false;
            }
        }

        /**
         * Scale uses the same rule as precision: the target scale must be at least the source
         * scale.
         */
        public boolean isScaleCompatible(Collection<CRMFieldRestrictionValue> targerRestriction, Collection<CRMFieldRestrictionValue> sourceRestriction) {
            Pair<String, String> values = getValues(targerRestriction, sourceRestriction, CRMFieldRestrictionType.SCALE);
            try {
                return verifyValuesCompatibility(values, new MaxValueComparator<Integer, NumberFormatException>(INTEGER_GETTER));
            } catch (NumberFormatException e) {
                LOG.error("isScaleCompatible scale1:" + values.first + " scale2=" + values.second, e);
                return false;
            }
        }

        /**
         * When the target names a currency type, the source must name exactly the same one.
         */
        public boolean isCurrencyCompatible(Collection<CRMFieldRestrictionValue> targerRestriction, Collection<CRMFieldRestrictionValue> sourceRestriction) {
            Pair<String, String> values = getValues(targerRestriction, sourceRestriction, CRMFieldRestrictionType.CURRENCY_TYPE);
            if (values.first == null) {
                return true;
            } else if (values.second == null) {
                return false;
            }

            return values.first.equals(values.second);
        }
    }

    /**
     * The target's value comes first and the source's second; callers read null as meaning the
     * restriction is absent on that side.
     */
    private static Pair<String, String> getValues(Collection<CRMFieldRestrictionValue> targerRestriction, Collection<CRMFieldRestrictionValue> sourceRestriction,
            CRMFieldRestrictionType restrictionType) {
        return new Pair<String, String>(CRMFieldRestrictionValue.getValueByType(targerRestriction, restrictionType),
                CRMFieldRestrictionValue.getValueByType(sourceRestriction, restrictionType));
    }

    /**
     * The same target-then-source pairing, but for restriction types that can hold several values,
     * such as SET and MULTISET.
     */
    private static Pair<Collection<String>, Collection<String>> getCollectionValues(Collection<CRMFieldRestrictionValue> targerRestriction,
            Collection<CRMFieldRestrictionValue> sourceRestriction, CRMFieldRestrictionType restrictionType) {
        return new Pair<Collection<String>, Collection<String>>(
                CRMFieldRestrictionValue.getValuesByType(targerRestriction, restrictionType),
                CRMFieldRestrictionValue.getValuesByType(sourceRestriction, restrictionType));
    }

    /**
     * The target must hold at least as many items as the source. After both lists are sorted, each
     * of the first n positions, where n is the source size, must pair items with equal values. A
     * disabled target item never matches an enabled source item. For example, target [a, b, c] and
     * source [a, b] compares a with a and b with b, and c is never examined.
     */
    private static boolean verifySetItemsCompatibility(Pair<Collection<String>, Collection<String>> values) {
        if (values.first == null) {
            return true;
        } else if (values.second == null) {
            return false;
        }

        // The items are copied into new ArrayLists so they can be sorted here without touching the
        // collections returned by createFromDB.
        List<SetItem> targetItems = new ArrayList<SetItem>(SetItem.createFromDB(values.first));
        List<SetItem> sourceItems = new ArrayList<SetItem>(SetItem.createFromDB(values.second));

        // With fewer target items than source items, at least one source item has no partner, so
        // the check fails before any sorting.
        if (targetItems.size() < sourceItems.size()) {
            return false;
        }

        // Sorting both lists by SetItem's natural order lets items be paired by index instead of
        // searched for.
        Collections.sort(targetItems);
        Collections.sort(sourceItems);

        for (int i = 0; i < sourceItems.size(); i++) {
            SetItem targetItem = targetItems.get(i);
            SetItem sourceItem = sourceItems.get(i);

            // Items that are unequal by equals still pass if their values match, unless the target
            // item is disabled while the source item is enabled.
            if (!targetItem.equals(sourceItem)) {
                if (!targetItem.getValue().equals(sourceItem.getValue())) {
                    return false;
                } else if (!targetItem.isEnabled() && sourceItem.isEnabled()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Parsing is shared here: get delegates to the supplied getter, so the Min and Max subclasses
     * differ only in compare.
     */
    private static abstract class ValueComparatorImpl<T extends Comparable<T>, E extends Exception>
            implements ValueComparator<T, E> {

        private final UnsafeGetter<String, T, E> getter;

        protected ValueComparatorImpl(UnsafeGetter<String, T, E> getter) {
            this.getter = getter;
        }

        @Override
        public T get(String text) throws E {
            return getter.get(text);
        }

    }

    private static class MinValueComparator<T extends Comparable<T>, E extends Exception>
            extends ValueComparatorImpl<T, E> {

        MinValueComparator(UnsafeGetter<String, T, E> getter) {
            super(getter);
        }

        @Override
        public boolean compare(T target, T source) {
            // True when source >= target, which is the rule for lower bounds.
            return source.compareTo(target) >= 0;
        }

    }

    private static class MaxValueComparator<T extends Comparable<T>, E extends Exception>
            extends ValueComparatorImpl<T, E> {

        MaxValueComparator(UnsafeGetter<String, T, E> getter) {
            super(getter);
        }

        @Override
        public boolean compare(T target, T source) {
            // True when target >= source; this rule serves MAX, PRECISION and SCALE.
            return target.compareTo(source) >= 0;
        }

    }

    /**
     * Integer.valueOf throws NumberFormatException on text that is not an integer, such as "5.5".
     * The callers catch it and return false.
     */
    private static UnsafeGetter<String, Integer, NumberFormatException> INTEGER_GETTER = new UnsafeGetter<String, Integer, NumberFormatException>() {

        @Override
        public Integer get(String obj) throws NumberFormatException {
            return Integer.valueOf(obj);
        }

    };

    /**
     * Parses TIME_PERIOD bounds; text that is not a long raises NumberFormatException.
     */
    private static UnsafeGetter<String, Long, NumberFormatException> LONG_GETTER = new UnsafeGetter<String, Long, NumberFormatException>() {

        @Override
        public Long get(String obj) throws NumberFormatException {
            return Long.valueOf(obj);
        }

    };

    /**
     * Double.valueOf accepts decimal text such as "12.50", as NUMBER and CURRENCY bounds need.
     */
    private static UnsafeGetter<String, Double, NumberFormatException> DOUBLE_GETTER = new UnsafeGetter<String, Double, NumberFormatException>() {

        @Override
        public Double get(String obj) throws NumberFormatException {
            return Double.valueOf(obj);
        }

    };

    /**
     * Parses with FormatterFactory's default date format. A ParseException propagates to
     * isMinCompatible or isMaxCompatible, which log it and return false.
     */
    private static UnsafeGetter<String, Date, ParseException> DATE_GETTER = new UnsafeGetter<String, Date, ParseException>() {

        @Override
        public Date get(String obj) throws ParseException {
            return FormatterFactory.getDefaultDateFormat().parse(obj);
        }

    };

    /**
     * Same as DATE_GETTER, but uses the default time format for TIME bounds.
     */
    private static UnsafeGetter<String, Date, ParseException> TIME_GETTER = new UnsafeGetter<String, Date, ParseException>() {

        @Override
        public Date get(String obj) throws ParseException {
            return FormatterFactory.getDefaultTimeFormat().parse(obj);
        }

    };

    /**
     * Same as DATE_GETTER, but uses the default date-time format for DATE_TIME bounds.
     */
    private static UnsafeGetter<String, Date, ParseException> DATETIME_GETTER = new UnsafeGetter<String, Date, ParseException>() {

        @Override
        public Date get(String obj) throws ParseException {
            return FormatterFactory.getDefaultDateTimeFormat().parse(obj);
        }

    };

    /**
     * A null target value returns true and a null source value returns false; otherwise both
     * values are parsed and compared. Parse errors are not caught here: they propagate as E to the
     * caller.
     */
    private static <T extends Comparable<T>, E extends Exception> boolean verifyValuesCompatibility(Pair<String, String> values, ValueComparator<T, E> comparator)
            throws E {
        if (values.first == null) {
            return true;
        } else if (values.second == null) {
            return false;
        }
        // The target value is parsed first, so a malformed target value fails before the source
        // value is read.
        T val1 = comparator.get(values.first);
        T val2 = comparator.get(values.second);
        return comparator.compare(val1, val2);
    }

    /**
     * Joins parsing of restriction text, through get inherited from UnsafeGetter, with an ordering
     * test. verifyValuesCompatibility passes the target value to compare first and the source
     * value second.
     */
    private interface ValueComparator<T extends Comparable<T>, E extends Exception> extends UnsafeGetter<String, T, E> {

        boolean compare(T target, T source);
    }
}
