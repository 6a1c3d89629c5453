package com.syratec.ivr.common.util.systeminfo;

import java.util.Comparator;
import java.util.TimeZone;

/**
 * One key of the order of found system records: a field, the direction and the order of its
 * values (the order of its type unless another is set).
 */
public class SortCondition {

    private final String fieldName;
    private final boolean ascend;
    private final DataTypes type;
    private final TimeZone timeZone;
    /**
     * Not final: once set, it replaces the type's order for later comparisons, and setting null
     * brings the type's order back.
     */
    private Comparator<?> comparator;

    public SortCondition(String fieldName, boolean ascend, DataTypes type) {
        this(fieldName, ascend, type, null);
    }

    public SortCondition(String fieldName, boolean ascend, DataTypes type, TimeZone timeZone) {
        this.fieldName = fieldName;
        this.ascend = ascend;
        this.type = type;
        this.timeZone = timeZone;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isAscend() {
        return ascend;
    }

    public DataTypes getType() {
        return type;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * The comparator's type is not checked here; a mismatch only fails when values are compared.
     */
    public void setComparator(Comparator<?> comparator) {
        this.comparator = comparator;
    }

    /**
     * The order of two values of the field, reversed for a descending key.
     */
    @SuppressWarnings("unchecked")
    public int compare(Object left, Object right) {
        // The chosen order must accept values of this field's class, or compare throws
        // ClassCastException.
        Comparator<Object> cmp = comparator != null ? (Comparator<Object>) comparator : type.getUtility().getComparator();
        int result = cmp.compare(left, right);
        // For a descending key the sign is flipped, e.g. 3 against 5 gives a positive result, so 5
        // comes first.
        return ascend ? result : -result;
    }

    @Override
    public String toString() {
        return fieldName + (ascend ? " ASC" : " DESC");
    }
}
