package com.syratec.cc.datatype.common.formatter;

import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.Logger;
import com.syratec.util.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for converting between formatted value and DB representations
 * <p>
 * Handles human readable to DB and from DB formatted values
 */
public final class DefaultValueTranslator {

    /**
     * Time fields that are applicable as time period
     */
    public static final Collection<Integer> TIME_FIELDS = Arrays.asList(
            Calendar.YEAR,
            Calendar.MONTH,
            Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY,
            Calendar.MINUTE,
            Calendar.SECOND
    );

    private static final Logger LOG = new Logger(DefaultValueTranslator.class);

    public static final String FIELD_SEPARATOR = ";";

    public static final String PAIR_SEPARATOR = ",";

    /**
     * Converts string representation of value that can be DATE, TIME or DATETIME
     * into {@link Date} object. When the value can't be parsed with the format of
     * the type, it is read as a period of TIME_FIELDS deltas, which are added to
     * the current time in the GMT time zone
     *
     * @param value String representation of {@link Date} object
     * @param type  CRMField datatype
     * @return parsed {@link Date} object or the current GMT time with delta values applied
     * @see #convertToMap(String)
     */
    public static Date convertToDate(final String value, final CRMFieldDataType type) throws ParseException {
        return convertToDate(value, type, getFormat(type));
    }

    public static Date convertToDate(final String value, final CRMFieldDataType type, DateFormat formatter)
            throws ParseException {
        LOG.entering("convertToDate", value, type, formatter);

        // A null value yields null, never the current time, and the formatter is not consulted.
        if (value == null) return null;

        // The type's own format is tried first; only a value it rejects is read as a period such
        // as "5,2;12,-30".
        try {
            return formatter.parse(value);
        } catch (final ParseException e) {
            final Map<Integer, Integer> fields = convertToMap(value);
            if (fields != null) {
                // Deltas are applied to "now" in GMT, so the result does not depend on the
                // server's default zone.
                final Calendar c = Calendar.getInstance(Time.getGmtTz());
                for (Integer f : fields.keySet()) {
                    // Calendar.add rolls higher fields, so "5,40" with day 25 lands in the
                    // following month.
                    c.add(f, fields.get(f));
                }
                return c.getTime();
            } else {
                // The original format error is rethrown when the value is not a period, so the
                // caller sees why the date parse failed.
                throw e;
            }
        }
    }

    /**
     * @param values period string value
     * @return Map of values and it's fields or null if input has 0 components
     *         or a component isn't a pair
     * @throws IllegalArgumentException - if a time field can't be parsed or
     *                                  isn't one of TIME_FIELDS
     */
    public static Map<Integer, Integer> convertToMap(String values) {
        LOG.entering("convertToMap", values);

        final Map<Integer, Integer> fields = new HashMap<Integer, Integer>();
        // Components are split on ";" and each is split on ","; "1,1;2,-3" gives {YEAR:1,
        // MONTH:-3}.
        for (String value : values.split(FIELD_SEPARATOR)) {
            String[] pair = value.split(PAIR_SEPARATOR);
            // Any component without exactly two parts makes the whole value "not a period" rather
            // than an error, letting the date parse error surface.
            if (pair.length != 2) return null;

            Integer timeField = null;
            Integer timeFieldValue = null;
            try {
                // When parsing fails, the field stays null and is rejected below as unexpected.
                timeField = Integer.valueOf(pair[0]);
                timeFieldValue = Integer.valueOf(pair[1]);
            } catch (NumberFormatException e) {
                LOG.warn("Couldn't parse the time field/value", e);
            }

            // A null or unlisted field, for example 7 "DAY_OF_WEEK", aborts the conversion instead
            // of being ignored.
            if (!TIME_FIELDS.contains(timeField)) {
                throw new IllegalArgumentException("The time field is unexpected: " + timeField);
            }

            // A field given twice keeps the last value; deltas are not summed.
            fields.put(timeField, timeFieldValue);
        }
        // Reached only with at least one component, so null here is defensive.
        return fields.size() != 0 ? fields : null;
    }

    /**
     * Only the three date and time types have a format; any other type fails fast.
     */
    static DateFormat getFormat(final CRMFieldDataType type) {
        switch (type) {
            case DATE_TIME:
                return FormatterFactory.getDefaultDateTimeFormat();
            case DATE:
                return FormatterFactory.getDefaultDateFormat();
            case TIME:
                return FormatterFactory.getDefaultTimeFormat();
            default:
                throw new IllegalArgumentException("Unsupported data type:" + type);
        }
    }
}
