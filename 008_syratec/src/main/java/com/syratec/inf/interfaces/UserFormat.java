package com.syratec.inf.interfaces;

import com.syratec.constants.client.UserFormatConstants;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes values the way the user reads them. The pattern is one of UserFormatConstants: the call
 * type and call length patterns name a kind of value (a call type code, a length in
 * milliseconds written as h:mm:ss), the others are date patterns (for dates) or number patterns
 * (for numbers). Times follow the user's choice of a 12 or 24 hour clock and the current time
 * zone.
 */
public class UserFormat implements UserFormatter {

    private boolean hours24 = false;
    private TimeZone timeZone = TimeZone.getDefault();

    public synchronized void set24HFormat() {
        hours24 = true;
    }

    public synchronized void set12HFormat() {
        hours24 = false;
    }

    /**
     * Takes the current default time zone (after the user's zone was set as the default).
     */
    public synchronized void updateTimeZone() {
        timeZone = TimeZone.getDefault();
    }

    @Override
    public String format(Object value, String pattern) {
        return fmt(value, pattern);
    }

    /**
     * The value written after the pattern; an empty string for null.
     */
    public String fmt(Object value, String pattern) {
        if (value == null) {
            return "";
        }
        if (pattern == null) {
            return String.valueOf(value);
        }
        // The call type and call length patterns are checked before the value's class, so a Date
        // given with one of them is written with String.valueOf.
        if (pattern.equals(UserFormatConstants.CALL_TYPE_STRING)) {
            return value instanceof Number ? CallTypes.format(((Number) value).longValue()) : String.valueOf(value);
        }
        if (pattern.equals(UserFormatConstants.CALL_LENGTH_STRING)) {
            return value instanceof Number ? formatLength(((Number) value).longValue()) : String.valueOf(value);
        }
        if (value instanceof Date || value instanceof Calendar) {
            Date date = value instanceof Calendar ? ((Calendar) value).getTime() : (Date) value;
            return formatDate(date, pattern);
        }
        if (value instanceof Number) {
            // A new DecimalFormat on each call, because DecimalFormat is not thread-safe and fmt
            // is not synchronized.
            NumberFormat nf = new DecimalFormat(pattern);
            return nf.format(value);
        }
        return String.valueOf(value);
    }

    /**
     * Synchronized so hours24 and timeZone are read consistently with the setters.
     */
    private synchronized String formatDate(Date date, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(hours24 ? to24Hours(pattern) : pattern);
        df.setTimeZone(timeZone);
        return df.format(date);
    }

    /**
     * The pattern with a 24 hour clock: 'h' becomes 'H' and the am/pm marker goes.
     */
    static String to24Hours(String pattern) {
        StringBuilder sb = new StringBuilder(pattern.length());
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                // Quoted text is copied unchanged, so a quoted 'h' or 'a' stays literal.
                quoted = !quoted;
                sb.append(c);
            } else if (quoted) {
                sb.append(c);
            } else if (c == 'h') {
                sb.append('H');
            } else if (c != 'a') {
                sb.append(c);
            }
        }
        // The trim removes the space the dropped marker leaves: "h:mm a" becomes "H:mm " and then
        // "H:mm".
        return sb.toString().trim();
    }

    /**
     * A length in milliseconds as h:mm:ss (a negative length counts as 0).
     */
    static String formatLength(long millis) {
        // Example: 3725000 ms is 3725 s, giving 1:02:05. Fractions of a second are dropped, and
        // hours do not wrap: 90000000 ms gives 25:00:00.
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format("%d:%02d:%02d", hours, minutes, secs);
    }
}
