package com.syratec.inf.report.pentahofunction;

import com.syratec.cc.datatype.common.formatter.TimePeriodFormatter;

import java.math.BigDecimal;

import org.jboss.logging.Logger;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

/**
 *
 * This function formats a time period given in milliseconds according to
 * the configured format string.
 */
public class TimeDisplayFunction extends AbstractFunction {

    private String timeStamp;
    private String format;
    private boolean needsRounding = true;
    private static final Logger LOG = Logger.getLogger(TimeDisplayFunction.class);

    /**
     * default constructor
     */
    public TimeDisplayFunction() {
    }

    /**
     * Constructor with function name
     *
     * @param name function name
     */
    public TimeDisplayFunction(String name) {
        super(name);
    }

    /**
     * Get name of the time stamp field.
     *
     * @return the timeStamp
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Set name of the time stamp field
     *
     * @param timeStamp the timeStamp to set
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Get time format used to display formatted time
     *
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * Set time format used to display formatted time
     *
     * @param format the format to set
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Set whether the field needs time rounding.
     *
     * @param roundingOn boolean value as String
     */
    public void setNeedsRounding(String roundingOn) {
        // Only the exact lowercase "true" enables rounding, and any other value, including null,
        // disables it.
        needsRounding = "true".equals(roundingOn);
    }

    /**
     * Get whether the field needs to round the value.
     *
     * @return value
     */
    public String getNeedsRounding() {
        return String.valueOf(needsRounding);
    }

    /**
     * @return the time stamp field value formatted with the configured format,
     * or null if the field is empty
     */
    public Object getValue() {
        Object raw = getDataRow().get(getTimeStamp());
        if (raw == null) {
            return null;
        }
        // The value goes through BigDecimal so that decimal strings such as "1234.0" are accepted.
        // longValue truncates the fraction.
        return format(new BigDecimal(raw.toString()).longValue(), getFormat(), needsRounding);
    }

    public static String format(Long ts, String format) {
        return format(ts, format, true);
    }

    public static String format(Long ts, String format, boolean needsRounding) {

        String result = "";

        // all incoming values are in milliseconds
        if (ts < 0) {
            LOG.error("Incorrect time value: " + ts);
            return "-";
        }

        // round to whole seconds unless rounding is off and the format shows milliseconds
        if (needsRounding || !format.endsWith("SSS")) {
            // The value is rounded to the nearest whole second, so 1499 becomes 1000 and 1500
            // becomes 2000. This path is taken whenever rounding is on, or when the format does
            // not end in "SSS".
            result += TimePeriodFormatter.format(((ts + 500) / 1000) * 1000, format, false);
        } else {
            result += TimePeriodFormatter.format(ts, format, false);
        }

        return result;
    }
}
