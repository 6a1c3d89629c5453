/*
 * Makes a CRM date, date-time or time column usable in date/time comparisons. A comparison first
 * passes a guard against time periods on TIME columns, then goes to the shared comparator, which
 * asks this field for its empty marker and time unit. The time unit is an inner class bound to the
 * zone the supplier returns at that moment. It formats calendar values with the formatter for the
 * column's CRM data type and quotes them as SQL strings. Values already in database form are only
 * quoted.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.interfaces.QueryConstant;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryTimePeriod;
import com.syratec.cc.interfaces.TimeProvider;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.util.CompareOperator;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.function.Supplier;

public class CrmDateTimeField extends CrmField implements DateTimeOrientedSqlQueryDbParameter {

    private final Supplier<TimeZone> timeZoneSupplier;

    /**
     * With a null marker, the comparator treats an empty CRM value as SQL NULL and emits IS NULL
     * or IS NOT NULL tests.
     */
    private static final Long EMPTY_VALUE = null;

    public CrmDateTimeField(QueryCrmFieldAlias alias, CRMFieldInfo fieldInfo, String tableAlias, String selectAlias,
            boolean includeToJoin, final Supplier<TimeZone> timeZoneSupplier) {
        super(alias, fieldInfo, tableAlias, selectAlias, includeToJoin);
        this.timeZoneSupplier = timeZoneSupplier;
    }

    private class CrmDateTimeFieldTimeUnit implements TimeUnit {

        private final TimeZone domainTimeZone;

        public CrmDateTimeFieldTimeUnit(final TimeZone timeZone) {
            this.domainTimeZone = timeZone;
        }

        @Override
        public String getTimeString(final GregorianCalendar calendar) {
            // The formatter is picked by the column's data type and the domain zone, so the text
            // written depends on both.
            final Formatter<Date> formatter = (Formatter<Date>) FormatterFactory.create(CrmDateTimeField.this.fieldInfo.getDataType(),
                    Collections.emptyList(), this.domainTimeZone);
            return SqlUtil.quoteSQLString(formatter.formatToDB(calendar.getTime()));
        }

        @Override
        public String getTimeString(final CRMFieldDataType type, final String dbValue) {
            // The value is taken as already in database form, and the data type argument is not
            // used here.
            return SqlUtil.quoteSQLString(dbValue);
        }

        @Override
        public final TimeZone getEffectiveTimeZone() {
            return this.domainTimeZone;
        }
    }

    @Override
    public String getSqlCompareString(final CompareOperator operator, final QueryConstant parameter,
            final TimeProvider timeProvider) {
        // Only time periods against a pure TIME column are rejected here. Scalars and other
        // parameter types still reach the comparator, which rejects any type it does not handle.
        if (parameter instanceof QueryTimePeriod && this.fieldInfo.getDataType() == CRMFieldDataType.TIME) {
            throw new IllegalArgumentException("unsupported query parameter type: " + parameter.getClass());
        }

        return Comparator.compare(this, operator, parameter, timeProvider);
    }

    @Override
    public Long getEmptyValue() {
        return EMPTY_VALUE;
    }

    @Override
    public TimeUnit getTimeUnit() {
        // The supplier is called on every request, so the next comparison sees any change in the
        // zone.
        return new CrmDateTimeFieldTimeUnit(this.timeZoneSupplier.get());
    }

}
