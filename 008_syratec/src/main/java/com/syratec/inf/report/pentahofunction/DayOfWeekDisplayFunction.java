/*
 * Turns a day-of-week number in the current row into its full standalone name in a locale given as
 * a language tag. A value that is not a valid day number comes back as its plain text.
 */
package com.syratec.inf.report.pentahofunction;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;

import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

public class DayOfWeekDisplayFunction extends AbstractFunction {
    private String dayOfWeek;
    private String locale;

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Object getValue() {
        Object value = super.getDataRow().get(getDayOfWeek());
        if(value == null){
            return null;
        }

        return getDayOfWeekValue(value, getLocale());
    }
    
    /**
     * DayOfWeek.of accepts 1 to 7 with 1 as Monday, so "3" with tag "en" gives Wednesday. "8",
     * "3.0" or any non-integer throws, and the catch returns the text unchanged, so "3.0" stays
     * "3.0".
     */
    public static String getDayOfWeekValue(Object value, String locale){
        try {
            return DayOfWeek.of(Integer.valueOf(value.toString())).
                getDisplayName(TextStyle.FULL_STANDALONE, Locale.forLanguageTag(locale));
        }
        catch (Exception e) {
            return value.toString();
        }
    }
}
