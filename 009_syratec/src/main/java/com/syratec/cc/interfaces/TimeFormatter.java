/*
 * Converts between text of the form hours:minutes:seconds and a duration held as a Date whose
 * millisecond value counts from the epoch, for a Swing formatted text field. stringToValue splits
 * the text, rejects minutes or seconds above 59, builds milliseconds and checks them against
 * optional bounds through isValidValue. valueToString reverses this for a Date or Long. Bounds set
 * through setMinimum and setMaximum should be Dates or Longs; any other type fails the comparison
 * with a ClassCastException.
 */
package com.syratec.cc.interfaces;

import com.syratec.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JFormattedTextField;

/**
 Formatter for Time strings, parsed as "###:##:##" (hours are unlimited). "0:00:00" is
 the formatted string for values that are neither a Date nor a Long.
 */
public class TimeFormatter extends JFormattedTextField.AbstractFormatter {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = new Logger(TimeFormatter.class);

    public static final String DEFAULT_STRING = "0:00:00";

    private Comparable<?> min;
    private Comparable<?> max;


    /**
     * A Date object of the value.
     */
    @Override
    public Object stringToValue(String value)
            throws ParseException {
        LOG.entering("stringToValue", new Object[]{value});
        // String.split drops trailing empty parts, so both "12:30" and "1:2:" yield two parts and
        // are rejected. A null value throws NullPointerException here.
        String[] parts = value.split(":");

        if (parts.length != 3) {
            throw new ParseException("Wrong format of unlimited time (should be \"###:##:##\")", 0);
        }

        int hours;
        try {
            // Non-numeric hours silently become 0, so "x:05:00" parses as five minutes.
            hours = Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            hours = 0;
        }

        int mins;
        try {
            mins = Integer.parseInt(parts[1]);

            if (mins > 59) {
                // This ParseException is not a NumberFormatException, so it escapes the catch
                // below. "0:60:00" is rejected, while "0:ab:00" becomes zero minutes.
                throw new ParseException("Wrong format of unlimited time (should be \"###:##:##\")", 0);
            }

        } catch (NumberFormatException e) {
            mins = 0;
        }

        int secs;
        try {
            secs = Integer.parseInt(parts[2]);

            if (secs > 59) {
                throw new ParseException("Wrong format of unlimited time (should be \"###:##:##\")", 0);
            }

        } catch (NumberFormatException e) {
            secs = 0;
        }

        // For example, "1:02:03" gives 3600+120+3 = 3723 seconds, then 3723000 ms.
        long time = (hours * 60 * 60) + (mins * 60) + secs;

        // convert to milis (long)
        time *= 1000;

        Object o = new Date(time);

        try {
            // Passing true makes a bound of incompatible type raise ClassCastException, which is
            // rewrapped as a ParseException with the original as cause.
            if (!isValidValue(o, true)) {
                throw new ParseException("Value not within min/max range", 0);
            }
        } catch (ClassCastException cce) {
            ParseException e = new ParseException("Class cast exception comparing values: " + cce, 0);
            e.initCause(cce);
            throw e;
        }
        return o;
    }


    @Override
    public String valueToString(Object value) throws ParseException {

        long milis;

        if (value instanceof Date) {
            milis = ((Date) value).getTime();
        } else if (value instanceof Long) {
            milis = ((Long) value);
        } else {
            // Any other value, including null, is shown as "0:00:00".
            return DEFAULT_STRING;
        }

        // format everything except hours
        DateFormat df = new SimpleDateFormat(":mm:ss");
        // GMT keeps the local offset out of the minutes and seconds. Hours come separately from
        // integer division, so they can pass 23: 90000000 ms gives 25 + ":00:00" = "25:00:00".
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return ((milis / (3600 * 1000))) + df.format( new Date(milis));

    }

    public Comparable<?> getMaximum() {
        return max;
    }

    public void setMaximum(Comparable<?> max) {
        this.max = max;
    }

    public Comparable<?> getMinimum() {
        return min;
    }

    public void setMinimum(Comparable<?> min) {
        this.min = min;
    }

    /**
     * Turns Date values and bounds into millisecond Longs before comparing, so Date bounds work
     * against Date values. It returns false below min and true when max is null or value is at
     * most max. With wantsCCE false, a type mismatch returns false instead of throwing.
     */
    private boolean isValidValue(Object value, boolean wantsCCE) {

        Comparable<?> min = getMinimum();
        Comparable<?> max = getMaximum();

        try {

            if (min != null) {

                if (value instanceof Date) {
                    value = ((Date) value).getTime();
                }

                if (min instanceof Date) {
                    min = ((Date) min).getTime();
                }

                //noinspection unchecked
                int comparison = ((Comparable) min).compareTo(value);
                // Only min strictly greater fails, so a value equal to min is accepted.
                if (comparison > 0) {
                    return false;
                }
            }
        } catch (ClassCastException cce) {
            if (wantsCCE) { throw cce; } else { return false; }
        }

        try {

            if (max == null) {
                return true;
            }

            if (value instanceof Date) {
                value = ((Date) value).getTime();
            }

            if (max instanceof Date) {
                max = ((Date) max).getTime();
            }

            //noinspection unchecked
            int comparison = ((Comparable) max).compareTo(value);
            // The upper bound is inclusive: a value equal to max passes.
            if (comparison >= 0) {
                return true;
            }

            return false;

        } catch (ClassCastException cce) {
            if (wantsCCE) { throw cce; } else { return false; }
        }
    }
}
