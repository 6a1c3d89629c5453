package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.datatype.common.validator.exceptions.InvalidDateException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidDateTimeException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidTimeException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.util.StrUtils;
import com.syratec.util.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateFormatter implements Formatter<Date> {

	public static final TimeZone GMT = Time.getGmtTz();
	public static final int MAX_YEAR = 3000;
	public static final int MIN_YEAR = 1000;

	private final DateFormat frmtUI;
	protected final DateFormat frmtDB;
	private static final int LENGTH_OF_DATE_TIME_WITH_TZ = 28;

	/**
	 * DateFormatter constructor
	 *
	 * @param dbFormatter database date formatter
	 * @param uiFormatter UI date formatter
	 */
	DateFormatter(final DateFormat dbFormatter, final DateFormat uiFormatter) {
		this(dbFormatter, uiFormatter, GMT);
	}

	/**
	 * DateFormatter constructor
	 *
	 * @param dbFormatter database date formatter
	 * @param uiFormatter UI date formatter
	 * @param tz          time zone
	 */
	DateFormatter(final DateFormat dbFormatter, final DateFormat uiFormatter, final TimeZone tz) {
		// The DB format is cloned before its zone is set, so the caller's instance keeps its own
		// zone and this formatter owns its copy.
		frmtDB = (DateFormat) dbFormatter.clone();
		frmtDB.setTimeZone(tz);
		// The UI format is kept as passed, not cloned; any later change to it by the caller shows
		// up here.
		frmtUI = uiFormatter;
	}

	/**
	 * Implements convertFromDB method
	 */
	@Override
	public Date convertFromDB(final String s) throws ValidateException {
		if (StrUtils.isEmpty(s)) {
			return null;
		}
		try {
			return frmtDB.parse(s);
		}
		catch (ParseException e) {
			// error() is expected to throw, so the return below is reached only if a subclass's
			// error() returns normally.
			error(s);
		}
		return null;
	}

	/**
	 * Implements convertFromUI method
	 */
	@Override
	public Date convertFromUI(final String s) throws ValidateException {
		if (StrUtils.isEmpty(s)) {
			return null;
		}
		try {
			// A trimmed length of 28 matches the pattern below with a numeric zone offset, e.g.
			// "2020-01-02 03:04:05.678+0100" (10 + 1 + 12 + 5 characters); the check runs before
			// frmtUI so that form is accepted whatever the UI pattern is.
			if (s.trim().length() == LENGTH_OF_DATE_TIME_WITH_TZ) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").parse(s);
			}
			return frmtUI.parse(s);
		}
		catch (ParseException e) {
			error(s);
		}
		return null;
	}

	/**
	 * Implements formatToDB method
	 */
	@Override
	public String formatToDB(final Date value) {
		return (value != null) ? frmtDB.format(value) : null;
	}

	/**
	 * Implements formatToUI method
	 */
	@Override
	public String formatToUI(final Date value) {
		// A null value gives an empty string for the UI but null for the DB.
		return (value != null) ? frmtUI.format(value) : "";
	}

	/**
	 * Implements visitor method
	 */
	@Override
	public void visit(FormatterVisitor visitor) throws ValidateException {
		visitor.accept(this);
	}

	protected abstract void error(String s) throws ValidateException;

	/**
	 * Get date formatter
	 */
	public static DateFormatter getDateFormatter(final DateFormat uiFormat, final TimeZone uiTz) {
		// This sets the zone on the caller's DateFormat itself, so the change is visible to
		// whoever holds it.
		uiFormat.setTimeZone(uiTz);
		return new DateFormatter(new SimpleDateFormat("yyyy-MM-dd"), uiFormat, uiTz) {
			@Override
			protected void error(String s) throws ValidateException {
				throw new InvalidDateException(s);
			}
		};
	}

	public static DateFormatter getTimeFormatter(final DateFormat uiFormat) {
		return new DateFormatter(FormatterFactory.getDefaultTimeFormat(), uiFormat) {
			@Override
			public Date convertFromDB(final String s) throws ValidateException {
				if (StrUtils.isEmpty(s)) {
					return null;
				}
				try {
					// A parsed time-only value falls on the epoch date; it is moved onto today's
					// date, taken in UTC, so the returned Date carries the current day.
					return translateTimeToCurrentDateWithUTC(frmtDB.parse(s));
				}
				catch (ParseException e) {
					error(s);
				}
				return null;
			}

			@Override
			protected void error(String s) throws ValidateException {
				throw new InvalidTimeException(s);
			}
		};
	}

	/**
	 * Time formatter for CSV import: the database form is written in the given time zone, the
	 * same zone the caller's UI format reads the values in.
	 */
	public static DateFormatter getTimeFormatterCSV(final DateFormat uiFormat, final TimeZone tz) {
		return new DateFormatter(FormatterFactory.getDefaultTimeFormat(), uiFormat, tz) {
			@Override
			protected void error(String s) throws ValidateException {
				throw new InvalidTimeException(s);
			}
		};
	}

	public static DateFormatter getDateTimeFormatter(final DateFormat uiFormat) {
		return new DateFormatter(FormatterFactory.getDefaultDateTimeFormat(), uiFormat) {
			@Override
			protected void error(String s) throws ValidateException {
				throw new InvalidDateTimeException(s);
			}
		};
	}

	/**
	 * Set GMT time zone to format.
	 *
	 * @param df formatter
	 * @return return "df" formatter with updated time zone
	 */
	public static DateFormat toGmt(final DateFormat df) {
		df.setTimeZone(GMT);
		return df;
	}

	/**
	 * This method, AFAICT, tries to translate any time value to the current date
	 * using UTC time zone
	 */
	public static final Date translateTimeToCurrentDateWithUTC(Date timeRaw) {
		return translateTimeToCurrentDateWithTZ(timeRaw, ZoneId.of("UTC"));
	}

	/**
	 * This method takes a Date and a time zone and using that time zone and todays date
	 * builds a new date
	 */
	public static final Date translateTimeToCurrentDateWithTZ(Date timeRaw, ZoneId timeZone) {
		Date result;
		if (timeRaw != null) {
			// Today's year, month and day come from the system default zone, while the time of day
			// is kept in timeZone; near midnight the two may disagree on the date.
			ZonedDateTime currentZdt = ZonedDateTime.now();
			int year = currentZdt.getYear();
			Month month = currentZdt.getMonth();
			int day = currentZdt.getDayOfMonth();

			// Setting year, month and day in this order keeps the wall-clock time in timeZone;
			// e.g. 10:15 on 1970-01-01 becomes 10:15 today.
			currentZdt = ZonedDateTime.ofInstant(timeRaw.toInstant(), timeZone)
					.withYear(year)
					.withMonth(month.getValue())
					.withDayOfMonth(day);

			result = Date.from(currentZdt.toInstant());
		}
		else {
			result = null;
		}
		return result;
	}

}
