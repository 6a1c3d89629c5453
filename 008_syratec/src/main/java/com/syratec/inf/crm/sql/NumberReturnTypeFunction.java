/*
 * Turns a comparison between a numeric SQL expression and a constant into a SQL condition.
 * Subclasses supply the expression through getFieldAlias() and the value standing for empty
 * through getEmptyValue(). A null empty value means SQL NULL plays that role, and the conditions
 * then add NULL checks. Empty is ordered below every number.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryConstant;
import com.syratec.cc.interfaces.QueryDispositionId;
import com.syratec.cc.interfaces.QueryLastNumberIndex;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.CompareOperator;

public abstract class NumberReturnTypeFunction implements SqlQueryParameter {

    /**
     * Accepts a NUMBER scalar, a disposition id or a last-number index; anything else, including a
     * scalar of another type, throws IllegalArgumentException.
     */
    public final String getSqlCompareString(CompareOperator operator, QueryConstant parameter) {
        String value = null;
        if (parameter instanceof QueryScalar) {
            final QueryScalar scalar = (QueryScalar) parameter;
            if (scalar.getType() != CRMFieldDataType.NUMBER) {
                throw new IllegalArgumentException(getClass().getName() + " can be compared to numbers only");
            }

            value = scalar.getValue();
        } else if (parameter instanceof QueryDispositionId) {
            final QueryDispositionId dispositionId = (QueryDispositionId) parameter;
            value = Long.toString(dispositionId.getId());

        }  else if (parameter instanceof QueryLastNumberIndex) {
            final QueryLastNumberIndex lastNumberIndex = (QueryLastNumberIndex) parameter;
            value = Long.toString(lastNumberIndex.getIndex());
        } else {
            throw new IllegalArgumentException(getClass().getName() + " can no be compared with " + parameter.getClass());
        }
        final String fieldAlias = getFieldAlias();

        // A null or empty constant means comparing with emptiness: because empty is the lowest
        // value, <= empty equals = empty and > empty equals <> empty.
        if (value == null || value.length() == 0) {
            switch (operator) {
                case EQUALS:
                case LESS_OR_EQUAL_THAN:

                    return fieldAlias + (getEmptyValue() == null ? " IS NULL " : " = " + getEmptyValue());

                case NOT_EQUAL_TO:
                case GREATER_THAN:
                    return fieldAlias + (getEmptyValue() == null ? " IS NOT NULL " : " <> " + getEmptyValue());
                case LESS_THAN:
                    // Nothing is below empty, so this is a constant false condition.
                    return " 0 ";

                case GREATER_OR_EQUAL_THAN:
                    // Everything is at least empty, so this is a constant true condition.
                    return " 1 ";


                case LIKE:
                case STARTS_WITH:
                case CONTAINS:
                case ENDS_WITH:
                    throw new IllegalArgumentException(getClass().getName() + " can not be used with operator " +
                            operator);

                default:
                    throw new IllegalArgumentException("unexpected operator " + operator);
            }
        } else {
            // For LESS_THAN with alias f, value 5 and a null empty value, the result is f <
            // (quoted 5) OR f IS NULL, so NULL rows count as below 5; EQUALS, GREATER_THAN and
            // GREATER_OR_EQUAL_THAN add AND f IS NOT NULL to keep them out.
            final String quotedValue = SqlUtil.quoteSQLString(value);

            switch (operator) {
                case EQUALS:
                    return fieldAlias + " = " + quotedValue
                            + (getEmptyValue() == null ? " AND " + fieldAlias + " IS NOT NULL " : "");

                case NOT_EQUAL_TO:
                    return fieldAlias + " <> " + quotedValue
                            + (getEmptyValue() == null ? " OR " + fieldAlias + " IS NULL " : "");

                case LESS_THAN:
                    return fieldAlias + " < " + quotedValue
                            + (getEmptyValue() == null ? " OR " + fieldAlias + " IS NULL " : "");

                case GREATER_THAN:
                    return fieldAlias + " > " + quotedValue
                            + (getEmptyValue() == null ? " AND " + fieldAlias + " IS NOT NULL " : "");

                case GREATER_OR_EQUAL_THAN:
                    return fieldAlias + " >= " + quotedValue
                            + (getEmptyValue() == null ? " AND " + fieldAlias + " IS NOT NULL " : "");

                case LESS_OR_EQUAL_THAN:
                    return fieldAlias + " <= " + quotedValue
                            + (getEmptyValue() == null ? " OR " + fieldAlias + " IS NULL " : "");

                case LIKE:
                case STARTS_WITH:
                case CONTAINS:
                case ENDS_WITH:
                    throw new IllegalArgumentException(getClass().getName() + " can not be used with operator " +
                            operator);

                default:
                    throw new IllegalArgumentException("unexpected operator " + operator);
            }
        }
    }
    
    public abstract Long getEmptyValue();
}
