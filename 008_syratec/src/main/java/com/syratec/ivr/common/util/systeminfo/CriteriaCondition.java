package com.syratec.ivr.common.util.systeminfo;

import java.util.TimeZone;

/**
 * One criterion of a search for system records: a field, how it is compared, its type and the
 * value to compare with. A criterion may carry the object its value stands for (the user of an
 * extension, the campaign of a name).
 */
public class CriteriaCondition {

    private final String fieldName;
    private final ComparisonOperator operator;
    private final DataTypes type;
    private final Object value;
    private final Object additionalData;
    private final TimeZone timeZone;

    public CriteriaCondition(String fieldName, ComparisonOperator operator, DataTypes type, Object value) {
        // No additional data and no time zone.
        this(fieldName, operator, type, value, null, null);
    }

    public CriteriaCondition(String fieldName, ComparisonOperator operator, DataTypes type, Object value,
            Object additionalData, TimeZone timeZone) {
        this.fieldName = fieldName;
        this.operator = operator;
        this.type = type;
        this.value = value;
        this.additionalData = additionalData;
        this.timeZone = timeZone;
    }

    public String getFieldName() {
        return fieldName;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public DataTypes getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public Object getAdditionalData() {
        return additionalData;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Whether the given value of the field meets the criterion.
     */
    public boolean matches(Object fieldValue) {
        // The type must be set. The value must already be of the field's class (an item for a list
        // field), e.g. a Long for LONG; text given for a LONG field fails with ClassCastException.
        return type.getUtility().matches(fieldValue, operator, value);
    }

    @Override
    public String toString() {
        return fieldName + " " + operator + " " + value;
    }
}
