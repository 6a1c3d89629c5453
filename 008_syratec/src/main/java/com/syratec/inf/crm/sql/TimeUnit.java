/*
 * Converts stored date values into epoch-based time strings for SQL. GetUtcTimeInMillis parses a
 * stored value with a formatter built for the data type and a time zone. Milliseconds puts that
 * instant into a calendar in its domain zone and renders the epoch count. Seconds changes only the
 * rendering, to whole seconds.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.inf.interfaces.CRMFieldDataType;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public interface TimeUnit {

	String getTimeString(GregorianCalendar calendar);

	String getTimeString(CRMFieldDataType dataType, String value);

	TimeZone getEffectiveTimeZone();

	public static class GetUtcTimeInMillis {

		/**
		 * Returns emptyValue when the formatter yields no date, and wraps a ValidateException in
		 * an IllegalArgumentException, so callers only see unchecked failures.
		 */
		public static Long calc(CRMFieldDataType dataType, String value, TimeZone tz,
				Long emptyValue) {
			Formatter<Date> formatter = (Formatter<Date>) FormatterFactory.create(dataType, Collections.emptyList(), tz);
			try {
				Date date = formatter.convertFromDB(value);
				if (date == null) {
					return emptyValue;
				}
				return date.getTime();
			} catch (ValidateException ve) {
				throw new IllegalArgumentException("Value can not be converted from DB format", ve);
			}
		}
	}
	
	public static class Milliseconds implements TimeUnit {

		final private TimeZone domainTz;
		public Milliseconds(TimeZone domainTz) {
			this.domainTz = domainTz;
		}

		@Override
		public String getTimeString(GregorianCalendar calendar) {
			return String.valueOf(calendar.getTimeInMillis());
		}

		@Override
		public final String getTimeString(CRMFieldDataType dataType, String value) {
			// Passing null as emptyValue makes an empty stored value return null rather than a
			// time string.
			Long millis = GetUtcTimeInMillis.calc(dataType, value, domainTz, null);
			if (millis == null) {
				return null;
			}
			GregorianCalendar calendar = new GregorianCalendar(domainTz);
			calendar.setTimeInMillis(millis);
			return getTimeString(calendar);
		}

		@Override
		public final TimeZone getEffectiveTimeZone() {
			return domainTz;
		}
	}
	
	public static class Seconds extends Milliseconds {
		public Seconds(TimeZone domainTz) {
			super(domainTz);
		}

		@Override
		public String getTimeString(GregorianCalendar calendar) {
			// Integer division truncates, so 1500 ms renders as 1.
			return String.valueOf(calendar.getTimeInMillis() / 1000);
		}
	}
}
