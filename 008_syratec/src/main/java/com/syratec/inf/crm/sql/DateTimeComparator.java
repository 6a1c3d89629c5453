/*
 * Turns a comparison between a date/time column expression and a scalar constant into a SQL
 * condition string. The caller supplies the column expression, the marker for an empty column
 * value, and a time unit that renders the scalar's database value as SQL text. A null marker means
 * empty columns are SQL NULL, so the conditions add IS NULL or IS NOT NULL terms. A non-null
 * marker is compared like any other value.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.CompareOperator;
import com.syratec.util.StrUtils;

public class DateTimeComparator {

    public static String getSqlCompareString(final String fieldAlias, final Long emptyValue, final CompareOperator operator,
            final QueryScalar scalar, final TimeUnit t) {

        CRMFieldDataType type = scalar.getType();

        // Only DATE_TIME, DATE and TIME scalars are accepted. Other types fail before any SQL is
        // built.
        if (type != CRMFieldDataType.DATE_TIME && type != CRMFieldDataType.DATE && type != CRMFieldDataType.TIME) {
            throw new IllegalArgumentException(
                    "Illegal type of QueryScalar, expected: DATE_TIME|DATE|TIME, actual: " + type);
        }
        String value;
        String scalarDbValue = scalar.getValue();

        // An empty constant means "compare with empty". EQUALS and LESS_OR_EQUAL_THAN match only
        // empty columns, while GREATER_THAN and NOT_EQUAL_TO match only filled ones. LESS_THAN
        // matches nothing (" 0 ") and GREATER_OR_EQUAL_THAN matches everything (" 1 ").
        if (StrUtils.isEmpty(scalarDbValue)) {
            switch(operator) {
                case EQUALS:
                case LESS_OR_EQUAL_THAN:
                    return fieldAlias + (emptyValue == null ? " IS NULL " : " = " + emptyValue);
                case GREATER_THAN:
                case NOT_EQUAL_TO:
                    return fieldAlias + (emptyValue == null ? " IS NOT NULL " : " <> " + emptyValue);
                case LESS_THAN:
                    return " 0 ";
                case GREATER_OR_EQUAL_THAN:
                    return " 1 ";
                default:
                    throw new IllegalArgumentException("unexpected operator " + operator);
            }
        } else {

            value = t.getTimeString(type, scalarDbValue);
        }

        // This guards against a time unit that returned nothing for a non-empty value.
        if (value == null) {
            throw new IllegalArgumentException("Value should not be empty");
        }

        // Under a null marker, LESS_THAN, LESS_OR_EQUAL_THAN and NOT_EQUAL_TO also accept NULL
        // rows, while the other three exclude them, so empty columns rank lowest. For example,
        // alias "f" with LESS_THAN and value '10:00' gives "f < '10:00' OR f IS NULL ". The
        // fragment has no enclosing parentheses.
        switch (operator) {
            case EQUALS:
                return fieldAlias + " = " + value + (emptyValue == null ? " AND " + fieldAlias + " IS NOT NULL " : "");
            case LESS_OR_EQUAL_THAN:
                return fieldAlias + " <= " + value + (emptyValue == null ? " OR " + fieldAlias + " IS NULL " : "");
            case GREATER_THAN:
                return fieldAlias + " > " + value + (emptyValue == null ? " AND " + fieldAlias + " IS NOT NULL " : "");
            case NOT_EQUAL_TO:
                return fieldAlias + " <> " + value + (emptyValue == null ? " OR " + fieldAlias + " IS NULL " : "");
            case LESS_THAN:
                return fieldAlias + " < " + value + (emptyValue == null ? " OR " + fieldAlias + " IS NULL " : "");
            case GREATER_OR_EQUAL_THAN:
                return fieldAlias + " >= " + value + (emptyValue == null ? " AND " + fieldAlias + " IS NOT NULL " : "");
            default:
                throw new IllegalArgumentException("unexpected operator " + operator);
        }
    }
}
