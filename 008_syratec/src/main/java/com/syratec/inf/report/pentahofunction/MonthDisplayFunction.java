/*
 * Shows a month number from the current row using the configured pattern and locale tag, such as a
 * full month name. A value that can't be parsed comes back as its plain text.
 */
package com.syratec.inf.report.pentahofunction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jboss.logging.Logger;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

public class MonthDisplayFunction extends AbstractFunction {
    private String month;
    private String locale;
    private String format;
    
    private static final Logger LOG = Logger.getLogger(MonthDisplayFunction.class);

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
    
    public Object getValue() {
        Object value = super.getDataRow().get(getMonth());
        if(value == null){
            return null;
        }

        return getMonthValue(value, getLocale(), getFormat());
    }
    
    /**
     * Builds a Calendar at the current time, moves it to day 15 of the given month in the current
     * year, and formats it. Value 2 with pattern MMMM and tag en gives February.
     */
    public static String getMonthValue(Object value, String locale, String format) {
        Calendar c = Calendar.getInstance();
        try {
            // Day 15 instead of today's day keeps the date valid in every month. With today's day
            // 31, February would roll over into March.
            c.set(Calendar.DAY_OF_MONTH, 15);
            // Calendar months count from zero, hence the minus one. Calendar is lenient by
            // default, so 13 becomes January of the next year instead of failing.
            c.set(Calendar.MONTH, Integer.parseInt(value.toString()) - 1);
        }
        catch (Exception e) {
            // Only a value that is not an integer gets here, such as "Feb", and it is returned
            // unchanged.
            LOG.error("Error while parsing month: " + value);

            return value.toString();
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.forLanguageTag(locale));
        
        return sdf.format(c.getTime());
    }
}
