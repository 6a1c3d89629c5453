package com.syratec.ivr.common.util.systeminfo;

import java.util.Comparator;

/**
 * The types of the fields of system records, and how each is read from text, ordered and matched
 * by a criterion. Dates and times are held as epoch milliseconds; list fields hold arrays, and a
 * criterion on a list field names one item.
 */
public enum DataTypes {
    /**
     * Text is ordered with regard to case, and a missing text comes first.
     */
    STRING(new ScalarUtility<String>(new StringCriteriaComparator(false)) {
        @Override
        public Object convertFromString(String value) {
            return value;
        }
    }),
    LONG(new LongUtility()),
    /**
     * A missing number comes first. Criterion text is trimmed before parsing, e.g. " 2.5 " gives
     * 2.5.
     */
    NUMBER(new ScalarUtility<Double>(Comparator.nullsFirst(Comparator.<Double>naturalOrder())) {
        @Override
        public Object convertFromString(String value) {
            return Double.valueOf(value.trim());
        }
    }),
    /**
     * Dates and times order, match and parse like LONG, so a criterion must give the millisecond
     * count itself, e.g. "0" for the epoch start.
     */
    DATE(new LongUtility()),
    TIME(new LongUtility()),
    /**
     * For list types, criterion text becomes one item, not a list.
     */
    LONG_ARRAY(new ArrayUtility<Long>(new LongCriteriaComparator()) {
        @Override
        public Object convertFromString(String value) {
            return Long.valueOf(value.trim());
        }
    }),
    /**
     * Unlike the number types, text items are taken as given, without trimming.
     */
    STRING_ARRAY(new ArrayUtility<String>(new StringCriteriaComparator(false)) {
        @Override
        public Object convertFromString(String value) {
            return value;
        }
    }),
    SKILLS(new ArrayUtility<Long>(new LongCriteriaComparator()) {
        @Override
        public Object convertFromString(String value) {
            return Long.valueOf(value.trim());
        }
    }),
    CAMPAIGNS(new ArrayUtility<Long>(new LongCriteriaComparator()) {
        @Override
        public Object convertFromString(String value) {
            return Long.valueOf(value.trim());
        }
    }),
    ;

    private final DataTypeUtility utility;

    DataTypes(DataTypeUtility utility) {
        this.utility = utility;
    }

    public DataTypeUtility getUtility() {
        return utility;
    }

    /**
     * Reading, ordering and matching the values of one type.
     */
    public abstract static class DataTypeUtility {

        /**
         * The value a criterion gives as text, as a value of the field (an item for a list field).
         *
         * @throws NumberFormatException for a number that is none
         */
        public abstract Object convertFromString(String value);

        /**
         * The default order of field values.
         */
        public abstract Comparator<Object> getComparator();

        /**
         * Whether the field value meets the criterion.
         */
        public abstract boolean matches(Object fieldValue, ComparisonOperator operator, Object criterionValue);
    }

    private abstract static class ScalarUtility<T> extends DataTypeUtility {

        private final Comparator<T> comparator;

        ScalarUtility(Comparator<T> comparator) {
            this.comparator = comparator;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Comparator<Object> getComparator() {
            // Unchecked cast: comparing a value of another class fails with ClassCastException.
            return (Comparator<Object>) (Comparator<?>) comparator;
        }

        @Override
        public boolean matches(Object fieldValue, ComparisonOperator operator, Object criterionValue) {
            // A missing value matches only a missing value, so two missing values match.
            if (fieldValue == null || criterionValue == null) {
                return fieldValue == criterionValue;
            }
            // CONTAINS checks for a part only when the field value is text. The criterion value is
            // turned to text with toString.
            if (operator == ComparisonOperator.CONTAINS && fieldValue instanceof String) {
                return ((String) fieldValue).contains(criterionValue.toString());
            }
            // Equality by the type's order, so for STRING case counts: "Abc" does not match "abc".
            return getComparator().compare(fieldValue, criterionValue) == 0;
        }
    }

    private static class LongUtility extends ScalarUtility<Long> {

        LongUtility() {
            super(new LongCriteriaComparator());
        }

        @Override
        public Object convertFromString(String value) {
            // Trimmed, so " 42 " gives 42. "4.2" or empty text throws NumberFormatException.
            return Long.valueOf(value.trim());
        }
    }

    private abstract static class ArrayUtility<T> extends DataTypeUtility {

        private final Comparator<T> itemComparator;
        private final Comparator<T[]> comparator;

        ArrayUtility(Comparator<T> itemComparator) {
            this.itemComparator = itemComparator;
            // Whole lists are ordered item by item, with the item order.
            this.comparator = new ArrayCriteriaComparator<T>(itemComparator);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Comparator<Object> getComparator() {
            return (Comparator<Object>) (Comparator<?>) comparator;
        }

        /**
         * A list field meets a criterion when one of its items equals the criterion's item.
         */
        @Override
        @SuppressWarnings("unchecked")
        public boolean matches(Object fieldValue, ComparisonOperator operator, Object criterionValue) {
            if (fieldValue == null || criterionValue == null) {
                // Unlike scalar types, a missing value never matches, not even a missing
                // criterion.
                return false;
            }
            // The operator is not looked at: EQUALS and CONTAINS both mean "some item equals the
            // criterion". The field value must be an object array such as Long[], not long[].
            for (Object item : (Object[]) fieldValue) {
                // Missing items are skipped rather than handed to the item order.
                if (item != null && itemComparator.compare((T) item, (T) criterionValue) == 0) {
                    return true;
                }
            }
            return false;
        }
    }
}
