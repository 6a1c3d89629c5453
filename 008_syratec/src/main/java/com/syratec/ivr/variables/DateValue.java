/*
 * Holds a calendar date as year, month and day, together with a secure flag inherited from Value.
 * A date can be built from numbers, from a Calendar or from any Value whose toDate yields those
 * three numbers. Comparison, string output and range checking all work on the three fields
 * directly. Midnight Calendar conversions support day differences and day addition, and a result
 * is secure when either operand is.
 */
package com.syratec.ivr.variables;

import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

/**
 * The type Date value.
 */
@EqualsAndHashCode
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DateValue extends Value {
	// This array contains number of days
	// for each month of a non-leap year.
	private static int[] daysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * month is 1-based, from 1 to 12; the Calendar conversions add or subtract one to match
	 * Calendar's zero-based months. None of the fields are range-checked until check() is called.
	 */
	protected int year;
	protected int month;
	protected int day;

	/**
	 * The no-argument form gives today's date in the default time zone, not secure.
	 */
	DateValue() {
		this (false);
	}

	DateValue(boolean secure) {
		this (secure, Calendar.getInstance());
	}
    /**
     * Instantiates a new Date value.
     *
     * @param secure whether the value is secure
     * @param year  the year
     * @param month the month
     * @param day   the day
     */
    public DateValue(boolean secure, int year, int month, int day) {
		// Stores the fields as given without validation, so values such as month 13 are kept until
		// check() rejects them.
		init(secure, new int[] { year, month, day });
    }

    public DateValue(boolean secure, Calendar cal) {
        // Calendar.MONTH counts from 0, so a January calendar gives 0, which is stored as month 1.
        this (secure, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

	public static DateValue create(boolean secure, String date) throws VariableException {
		// Starts from today's date, and assign then overwrites all three fields and the secure
		// flag with the parsed text.
		DateValue value = new DateValue();
		value.assign(secure, date);
		return value;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

    @Override
    public void accept(ValueVisitor visitor) {
        visitor.visit(this);
    }

    protected DateValue(boolean secure, int[] yearmonthday) {
		init (secure, yearmonthday);
	}

	/**
	 * Expects the array in year, month, day order with at least three elements.
	 */
	private void init(boolean secure, int[] yearmonthday) {
		this.secure = secure;
		year = yearmonthday[0];
		month = yearmonthday[1];
		day = yearmonthday[2];
	}

	@Override
	public Value assign(Value newValue) throws VariableException {
		// The secure flag is taken from the source value, not kept from this date.
		init(newValue.isSecure(), newValue.toDate());
		return this;
	}

    @Override
    public Value assign(boolean secure, String strValue) throws VariableException {
		// Turning the text into year, month and day is left to StringValue's toDate, and any
		// VariableException it throws is passed on.
		return assign(new StringValue(secure, strValue));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syratec.ivr.variables.Value#compareTo (com.syratec.ivr.variables.Value)
     */
    @Override
    public int compareTo(Value value2) throws VariableException {
        try {
            DateValue anotherDate = (DateValue) value2;
            // Compares year first, then month, then day, returning -1, 0 or 1.
            if (year < anotherDate.year) {
                return -1;
            }
            if (year > anotherDate.year) {
                return 1;
            }
            if (month < anotherDate.month) {
                return -1;
            }
            if (month > anotherDate.month) {
                return 1;
            }
            if (day < anotherDate.day) {
                return -1;
            }
            // At this point day is not below the other day, so this test holds only when the days
            // are equal; for example, 2024-03-05 against 2024-03-04 falls through and returns 1.
            if (day <= anotherDate.day) {
                return 0;
            }
            return 1;
        } catch (ClassCastException e) {
            // A non-DateValue argument fails the cast and is reported as a TypeCastException.
            throw new TypeCastException("Cannot compare DateValue to another type");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syratec.ivr.variables.Value#convertToString ()
     */
    @Override
    public String convertToString() {
        // Month and day are zero-padded to two digits, so 2024, 3, 5 gives "2024-03-05"; the year
        // is not padded.
        return String.format("%d-%02d-%02d", year, month, day);
    }

    /**
     * Check.
     */
    public void check() {
        check(year, month, day);
    }

    /**
     * Check.
     *
     * @param year  the year
     * @param month the month
     * @param day   the day
     */
    public static void check(int year, int month, int day) {
        // A year divisible by 4 allows 29 days in February, so check(2024, 2, 29) passes, while
        // check(2023, 2, 29) fails because daysInMonth[1] is 28.
        if (year < 0 || month < 1 || month > 12 || day < 1 || day > ((year % 4 == 0) && (month == 2) ? 29 : daysInMonth[month - 1])) {
            throw new RuntimeException("Date is out of range");
        }
    }

    /**
     * Creates the current date value.
     *
     * @return the date value
     */
    public static DateValue createCurrentDateValue(TimeZone timeZone) {
        // Today's date is read in the given time zone, so near midnight the result can differ from
        // the default zone's date; the value is not secure.
        Calendar cal = Calendar.getInstance(timeZone);
        return new DateValue(false, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public Type getType() {
        return Type.DATE;
    }

	@Override
	protected int[] toDate() throws TypeCastException {
		return new int[] { year, month, day };
	}

	public  Calendar getCalendar() {
		return getCalendar(TimeZone.getDefault());
	}

	public  Calendar getCalendar(TimeZone timeZone) {
		// A null zone falls back to the default zone. The time is set to midnight with zero
		// milliseconds, so two calendars for the same date and zone hold equal times.
		Calendar cal = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : timeZone);
		cal.set(year, month - 1, day, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal;
	}

	Calendar toCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Forcing DST_OFFSET to 0 makes both dates in getDifference use only the raw zone offset,
        // so their millisecond gap is a whole number of days.
        cal.set(Calendar.DST_OFFSET, 0);
        return cal;
	}
	
	public static IntegerValue getDifference(DateValue d1, DateValue d2) throws VariableException {
		long res = d1.toCalendar().getTimeInMillis() - d2.toCalendar().getTimeInMillis();
		// Integer division truncates, and the result is negative when d1 is earlier; for example,
		// 2024-03-10 minus 2024-03-01 gives 9.
		return new IntegerValue(d1.isSecure() || d2.isSecure(), res / 1000 / 60 / 60/ 24);
	}
	
	public static DateValue getAdditon(DateValue d1, IntegerValue i1) throws VariableException {
		Calendar cal = d1.toCalendar();
		// Calendar.add rolls the date over month and year ends, so 2024-01-31 plus 1 gives
		// 2024-02-01; a negative count moves the date backwards.
		cal.add(Calendar.DAY_OF_MONTH, (int)i1.toLong());
		return new DateValue(d1.isSecure() || i1.isSecure(), cal);
	}
}
