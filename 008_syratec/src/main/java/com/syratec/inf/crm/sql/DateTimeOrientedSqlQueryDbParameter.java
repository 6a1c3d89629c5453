/*
 * Gives date/time query parameters a shared comparison path. Implementers supply a time unit and
 * an empty-value marker. The nested comparator sends time-period constants to the period
 * comparator and scalar constants to the scalar date/time comparator, passing each the field's
 * alias, marker and time unit. Only the period comparator receives the time provider.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryConstant;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.QueryTimePeriod;
import com.syratec.cc.interfaces.TimeProvider;
import com.syratec.util.CompareOperator;
import com.google.common.base.Verify;

public interface DateTimeOrientedSqlQueryDbParameter extends SqlQueryParameter {

    final class Comparator {

        public static String compare(final DateTimeOrientedSqlQueryDbParameter field, final CompareOperator operator,
                final QueryConstant parameter, final TimeProvider timeProvider) {
            // The period check comes first, and any constant that is neither a period nor a scalar
            // is rejected.
            if (parameter instanceof QueryTimePeriod) {
                return QueryTimePeriodComparator.getSqlCompareString(field.getFieldAlias(), field.getEmptyValue(),
                        operator, (QueryTimePeriod) parameter, field.getTimeUnit(), timeProvider);
            }
            else if (parameter instanceof QueryScalar) {
                return DateTimeComparator.getSqlCompareString(field.getFieldAlias(), field.getEmptyValue(), operator,
                        (QueryScalar) parameter, field.getTimeUnit());
            }
            else {
                throw new IllegalArgumentException("unsupported query parameter type: " + parameter.getClass());
            }
        }
    }

    TimeUnit getTimeUnit();

    /**
     * Null marks empty values as SQL NULL, while a number makes comparisons use that number
     * instead.
     */
    Long getEmptyValue();

    // date/time comparisons need a time provider; this overload must not be used
    @Override
    default String getSqlCompareString(final CompareOperator operator, final QueryConstant parameter) {
        // Guava's verify(false) always throws VerifyException, so the return is never reached.
        Verify.verify(false);
        return null;
    }

    default String getSqlCompareString(final CompareOperator operator, final QueryConstant parameter,
            final TimeProvider timeProvider) {
        return Comparator.compare(this, operator, parameter, timeProvider);
    }
}
