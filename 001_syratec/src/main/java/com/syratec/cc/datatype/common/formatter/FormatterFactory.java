package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.CRMFieldDataType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is responsible for creating concrete formatter for given CRMFieldDataType.
 * <p>
 * The method {@link #create(com.syratec.inf.interfaces.CRMFieldDataType, Collection)} creates a new formatter instance which
 * is responsible for formatting the value in CustField (field of specified CRMFieldDataType)
 * according to user settings (number format, date format etc.).
 * <p>
 * This class can be configured by {@link Visitor} interface to customize the
 * resulting formatter. Without a visitor the date and time formats are taken from the restrictions.
 * To provide your own visitor implementation
 * use method {@link #create(com.syratec.inf.interfaces.CRMFieldDataType, Collection, java.util.TimeZone, FormatterFactory.Visitor, com.syratec.cc.interfaces.PhoneUtils.NumberFormat)}
 */
public class FormatterFactory {

	/**
	 * Separator for text values.
	 */
	public static final String TEXT_SEMICOLON = ";";

	/**
	 * Default time pattern for the time field
	 */
	public static final String DEFAULT_TIME_PATTERN = "HH:mm:ss.SSS";
	/**
	 * Default date pattern for date field
	 */
	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * Default date-time pattern for date-time field
	 */
	public static final String DEFAULT_DATE_TIME_PATTERN = DEFAULT_DATE_PATTERN + " " + DEFAULT_TIME_PATTERN;
	/**
	 * Default format for a TimeDuration object
	 */
	public static final String DEFAULT_TIME_PERIOD_FORMAT = "hh:mm:ss.SSS";


	/**
	 * Create {@link Formatter formatter} for given CRMFieldDataType
	 *
	 * @param type type of the field
	 * @param rest restrictions
	 */
	public static Formatter<?> create(final CRMFieldDataType type, final Collection<CRMFieldRestrictionValue> rest) {
		// Uses the JVM default zone and the default phone number format.
		return create(type, rest, TimeZone.getDefault(), PhoneUtils.DEFAULT_FORMAT);
	}

	/**
	 * Create {@link Formatter formatter} for given CRMFieldDataType
	 *
	 * @param type type of the field
	 * @param rest restrictions
	 * @param nf   number format
	 */
	public static Formatter<?> create(final CRMFieldDataType type, final Collection<CRMFieldRestrictionValue> rest,
	                                  final PhoneUtils.NumberFormat nf) {
		return create(type, rest, TimeZone.getDefault(), nf);
	}

	/**
	 * Create {@link Formatter formatter} for given CRMFieldDataType
	 *
	 * @param type type of the field
	 * @param rest restrictions
	 * @param tz   time zone
	 */
	public static Formatter<?> create(final CRMFieldDataType type, final Collection<CRMFieldRestrictionValue> rest,
	                                  final TimeZone tz) {
		// A null visitor makes the date and time patterns come from the restrictions.
		return create(type, rest, tz, null, PhoneUtils.DEFAULT_FORMAT);
	}

	/**
	 * Create {@link Formatter formatter} for given CRMFieldDataType
	 *
	 * @param type type of the field
	 * @param rest restrictions
	 * @param tz   time zone
	 * @param nf   number format
	 */
	public static Formatter<?> create(final CRMFieldDataType type, final Collection<CRMFieldRestrictionValue> rest,
	                                  final TimeZone tz, final PhoneUtils.NumberFormat nf) {
		return create(type, rest, tz, null, nf);
	}

	/**
	 * Create {@link Formatter formatter} for given CRMFieldDataType
	 *
	 * @param type               type of the field
	 * @param rest               restrictions
	 * @param tz                 time zone
	 * @param visitor            visitor (see {@link Visitor} interface)
	 * @param numberFormatterNum phone number format
	 */
	public static Formatter<?> create(final CRMFieldDataType type, final Collection<CRMFieldRestrictionValue> rest,
	                                  final TimeZone tz, final Visitor visitor, final PhoneUtils.NumberFormat numberFormatterNum) {
		Formatter<?> f;
		// MULTISET is checked before SET, so a field that has both is built from the MULTISET
		// items only.
		if (CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.MULTISET) != null) {
			final Collection<String> setItems = CRMFieldRestrictionValue.getValuesByType(rest, CRMFieldRestrictionType.MULTISET);
			f = createSetFormatter(type, rest, setItems, numberFormatterNum);
		}
		else if (CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.SET) != null) {
			final Collection<String> setItems = CRMFieldRestrictionValue.getValuesByType(rest, CRMFieldRestrictionType.SET);
			f = createSetFormatter(type, rest, setItems, numberFormatterNum);
		}
		else {
			switch (type) {
				case NUMBER:
					// PRECISION and SCALE must be present and numeric; otherwise Integer.parseInt
					// throws NumberFormatException.
					final int len = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.PRECISION));
					final int prec = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.SCALE));
					f = NumberFormatter.create(len, prec, null, null);
					break;
				case PERCENT:
					final int len1 = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.PRECISION));
					final int prec1 = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.SCALE));
					f = NumberFormatter.create(len1, prec1, null, "%");
					break;
				case CURRENCY:
					// CURRENCY_TYPE must hold a numeric currency id.
					int currId = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.CURRENCY_TYPE));
					final int len2 = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.PRECISION));
					final int prec2 = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.SCALE));
					f = NumberFormatter.create(len2, prec2, CurrencyType.getCurrencyTypeById(currId), null);
					break;
				case STRING:
				case EMAIL:
				case URL:
					f = StringFormatter.INSTANCE;
					break;
				case DATE:
					// The visitor, when given, fully replaces the pattern read from the
					// restrictions; a null pattern from either source falls back to the default.
					f = createDateFormatter(type, (visitor == null) ?
							getDateFormat(rest) : visitor.getDateFormat(rest), tz);
					break;
				case TIME:
					f = createDateFormatter(type, (visitor == null) ?
							getTimeFormat(rest) : visitor.getTimeFormat(rest), tz);
					break;
				case DATE_TIME:
					f = createDateFormatter(type, (visitor == null) ?
							getDateTimeFormat(rest) : visitor.getDateTimeFormat(rest), tz);
					break;
				case BOOLEAN:
					f = BooleanFormatter.INSTANCE;
					break;
				case PHONE:
					f = new PhoneFormatter(numberFormatterNum);
					break;
				case TIME_PERIOD:
					// The TIME_PERIOD_FORMAT value is passed on as is and may be null when that
					// restriction is absent.
					f = new TimePeriodFormatter(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.TIME_PERIOD_FORMAT));
					break;
				default:
					// Any other type, including one added to CRMFieldDataType later, fails here.
					throw new IllegalArgumentException("CRMFieldDataType unknown");
			}
		}

		return f;
	}

	/**
	 * Get date format string
	 */
	public static String getDateFormat(Collection<CRMFieldRestrictionValue> rest) {
		return CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.DATE_FORMAT);
	}

	/**
	 * Get time format string
	 */
	public static String getTimeFormat(Collection<CRMFieldRestrictionValue> rest) {
		return CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.TIME_FORMAT);
	}

	/**
	 * Get date time format string
	 */
	public static String getDateTimeFormat(Collection<CRMFieldRestrictionValue> rest) {
		// A date-time pattern is built only when both restrictions exist, e.g. "MM/dd/yyyy" and
		// "HH:mm" give "MM/dd/yyyy HH:mm"; if either is missing the result is null and the default
		// pattern is used.
		final String tFormat = CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.TIME_FORMAT);
		final String dFormat = CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.DATE_FORMAT);
		String dtFormat = null;
		if (tFormat != null && dFormat != null) {
			dtFormat = dFormat + " " + tFormat;
		}
		return dtFormat;
	}

	/**
	 * Create set formatter
	 */
	private static Formatter<?> createSetFormatter(CRMFieldDataType type, Collection<CRMFieldRestrictionValue> rest,
	                                               Collection<String> setItems, PhoneUtils.NumberFormat nf) {
		Formatter<?> f;
		switch (type) {
			case NUMBER:
				final int len3 = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.PRECISION));
				final int prec3 = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.SCALE));
				f = new SetFormatter<>(NumberFormatter.create(len3, prec3, null, null), setItems);
				break;
			case PERCENT:
				final int len4 = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.PRECISION));
				final int prec4 = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.SCALE));
				f = new SetFormatter<>(NumberFormatter.create(len4, prec4, null, "%"), setItems);
				break;
			case CURRENCY:
				int currId = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.CURRENCY_TYPE));
				final int len5 = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.PRECISION));
				final int prec5 = Integer.parseInt(CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.SCALE));
				f = new SetFormatter<>(NumberFormatter.create(len5, prec5, CurrencyType.getCurrencyTypeById(currId), null), setItems);
				break;
			case STRING:
			case EMAIL:
			case URL:
				f = new SetFormatter<>(StringFormatter.INSTANCE, setItems);
				break;
			case PHONE:
				f = new SetFormatter<>(new PhoneFormatter(nf), setItems);
				break;
			default:
				// Only number, percent, currency, string, email, URL and phone fields can carry a
				// set; date, time and boolean types end here.
				throw new IllegalArgumentException("CRMFieldDataType unsupports the SET, MULTISET");
		}
		return f;
	}

	/**
	 * Create date/time formatter
	 */
	private static Formatter<Date> createDateFormatter(CRMFieldDataType type, String format, TimeZone tz) {
		Formatter<Date> f;
		switch (type) {
			case DATE:
				// Unlike TIME and DATE_TIME, the zone for DATE is applied inside getDateFormatter,
				// which also keeps its DB format in that zone instead of GMT.
				final DateFormat ftd = (format == null) ? getDefaultDateFormatLocalTz() : new SimpleDateFormat(format);
				f = DateFormatter.getDateFormatter(ftd, tz);
				break;
			case TIME:
				final DateFormat ft = (format == null) ? getDefaultTimeFormatLocalTz() : new SimpleDateFormat(format);
				// Only the UI format takes tz; the DB format of a time or date-time formatter
				// stays in GMT.
				ft.setTimeZone(tz);
				f = DateFormatter.getTimeFormatter(ft);
				break;
			case DATE_TIME:
				final DateFormat fdd = (format == null) ? getDefaultDateTimeFormatLocalTz() : new SimpleDateFormat(format);
				fdd.setTimeZone(tz);
				f = DateFormatter.getDateTimeFormatter(fdd);
				break;
			default:
				throw new IllegalArgumentException("CRMFieldDataType can't hold Date value");
		}
		return f;
	}



	/**
	 * Visitor pattern interface. Use to implement custom formatters
	 */
	public interface Visitor {

		/**
		 * Get date format
		 */
		String getDateFormat(final Collection<CRMFieldRestrictionValue> rest);

		/**
		 * Get time format
		 */
		String getTimeFormat(final Collection<CRMFieldRestrictionValue> rest);

		/**
		 * Get date time format
		 */
		String getDateTimeFormat(final Collection<CRMFieldRestrictionValue> rest);
	}

	/**
	 * Each call returns a new SimpleDateFormat set to GMT; SimpleDateFormat is not thread-safe, so
	 * a fresh instance is never shared between callers.
	 */
	public static DateFormat getDefaultDateFormat() {
		return DateFormatter.toGmt(getDefaultDateFormatLocalTz());
	}

	public static DateFormat getDefaultTimeFormat() {
		return DateFormatter.toGmt(getDefaultTimeFormatLocalTz());
	}

	public static DateFormat getDefaultDateTimeFormat() {
		return DateFormatter.toGmt(getDefaultDateTimeFormatLocalTz());
	}

	/**
	 * Get default date format in local time zone
	 */
	public static DateFormat getDefaultDateFormatLocalTz() {
		return new SimpleDateFormat(DEFAULT_DATE_PATTERN);
	}

	/**
	 * Get default time format in local time zone
	 */
	public static DateFormat getDefaultTimeFormatLocalTz() {
		return new SimpleDateFormat(DEFAULT_TIME_PATTERN);
	}

	/**
	 * Get default date time format in local time zone
	 */
	public static DateFormat getDefaultDateTimeFormatLocalTz() {
		return new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
	}

}
