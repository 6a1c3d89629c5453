/*
 * Holds a time of day as one count of minutes since midnight, marked secure or not, and converts
 * to and from other values through the hour-and-minute pair that toTime returns. Assignment copies
 * the secure flag and that pair from any source value, so a source that cannot give a time fails
 * with its own TypeCastException. Range checking is separate: constructors and assign store any
 * hour and minute, and only check() rejects values outside 00:00 to 23:59. The static helpers
 * subtract two times into a minute count and add minutes with wrap-around into one day.
 */
package com.syratec.ivr.variables;

import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@lombok.EqualsAndHashCode
public class TimeValue extends Value {

    /**
     * Minutes since midnight, hour * 60 + minute, e.g. 13:45 is 825; it is not clamped when
     * stored, so it can pass a day or go negative until check() or getAddition wraps it.
     */
    protected int minutes;

    /**
     * Needed for reflective creation such as Value.clone's newInstance; gives a non-secure 00:00.
     */
    @SuppressWarnings("unused")
    TimeValue() {
        this(false);
    }

    TimeValue(boolean secure) {
        this(secure, 0, 0);
    }

    public TimeValue(boolean secure, int hour, int minute) {
        this.secure = secure;
        minutes = hour * 60 + minute;
    }

    @Override
    public void accept(ValueVisitor visitor) {
        visitor.visit(this);
    }

    protected TimeValue(boolean secure, int[] hourminute) {
        init(secure, hourminute);
    }

    private void init(boolean secure, int[] hourminutes) {
        this.secure = secure;
        this.minutes = hourminutes[0] * 60 + hourminutes[1];
    }

    @Override
    public Value assign(Value newValue) throws VariableException {
        // toTime is evaluated before init runs, so a source type without a time conversion throws
        // before any field changes.
        init(newValue.isSecure(), newValue.toTime());
        return this;
    }

    @Override
    public Value assign(boolean secure, String strValue) throws VariableException {
        // Parsing is left to StringValue's toTime, so the accepted string format is decided there.
        return assign(new StringValue(secure, strValue));
    }

    @Override
    public int compareTo(Value value2) throws VariableException {
        try {
            // Any argument that is not a TimeValue fails this cast and is reported as a
            // TypeCastException.
            TimeValue anotherTime = (TimeValue) value2;
            if (this.minutes > anotherTime.minutes) {
                return 1;
            }
            // Reached only when this is not greater, so this test holds just for equal minute
            // counts.
            if (this.minutes >= anotherTime.minutes) {
                return 0;
            }
            return -1;
        } catch (ClassCastException e) {
            throw new TypeCastException("Cannot compare TimeValue to another type");
        }
    }

    @Override
    public String convertToString() {
        // E.g. 90 minutes prints as 01:30.
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    public void check() throws VariableException {
        try {
            check(minutes / 60, minutes % 60);
        } catch (VariableException e) {
            // wrap the value into a single day before reporting the error
            minutes = minutes % (60 * 24);
            // % keeps the sign of a negative count, so -30 stays -30 and is lifted to 1410
            // (23:30), while 1500 (25:00) becomes 60 (01:00).
            if (minutes < 0) {
                minutes += (60 * 24);
            }
            throw e;
        }
    }

    public static void check(int hour, int minute) throws VariableException {
        if ((hour < 0)
                || (hour > 23)
                || (minute < 0)
                || (minute > 59)
                ) {
            throw new VariableException("Time is out of range: " + hour + ":" + minute);
        }
    }

    public static TimeValue createCurrentTimeValue(TimeZone timeZone) {
        Calendar cal = Calendar.getInstance(timeZone);
        return new TimeValue(false, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public static TimeValue createFromCalendar(Calendar cal) {
        return new TimeValue(false, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    @Override
    protected int[] toTime() throws TypeCastException {
        return new int[]{minutes / 60, minutes % 60};
    }

    @Override
    public Type getType() {
        return Type.TIME;
    }

    public static IntegerValue getDifference(TimeValue t1, TimeValue t2) {
        // Gives t1 minus t2 in minutes, which can be negative, e.g. 08:30 minus 10:00 gives -90;
        // the result is secure if either input is.
        return new IntegerValue(t1.isSecure() || t2.isSecure(), t1.minutes - t2.minutes);
    }

    /**
     * E.g. 23:30 (1410) plus 45 gives 1455, wrapped to 15 (00:15); 00:10 plus -20 gives -10,
     * wrapped to 1430 (23:50).
     */
    public static TimeValue getAddition(TimeValue t1, IntegerValue i2) throws VariableException {
        TimeValue sum = new TimeValue(t1.isSecure() || i2.isSecure(), 0, 0);
        // The sum goes through long and is then narrowed to int, and wrapped into one day as
        // check() does.
        sum.minutes = Math.floorMod((int) (t1.minutes + i2.toLong()), 60 * 24);
        return sum;
    }

    public int getHours() {
        return minutes / 60;
    }

    public int getMinute() {
        return minutes % 60;
    }

    public Calendar setTimeInCalendar(Calendar cal) {
        // Seconds and milliseconds are zeroed so the calendar holds exactly this minute; the date
        // fields are left as they were.
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, minutes % 60);
        cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
        return cal;
    }

}
