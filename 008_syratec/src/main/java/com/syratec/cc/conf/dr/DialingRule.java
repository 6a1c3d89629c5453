package com.syratec.cc.conf.dr;

import com.syratec.util.StateProvince;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * A rule that forbids dialing numbers of a state (or of some of its area codes, zip codes) at
 * some times: on days of the week or within a range of dates, all day or within a time range.
 * <p>
 * The start and end moments are kept as decimal numbers YYYYMMDDhhmm (see
 * {@link #convertDateTime}); a day-of-week rule uses only their hours and minutes. Days of week
 * are a mask: bit 0 Sunday, bit 1 Monday, ... bit 6 Saturday.
 */
public class DialingRule implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Every day of the week, as java.util.Calendar days. */
    public static final Set<Integer> allWeekDays = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY)));

    /**
     * Bits 0..6, one per day of the week.
     */
    private static final int ALL_DAYS_MASK = 0x7F;

    /**
     * Which days the rule applies to.
     */
    public enum DateRestriction {
        DAY_OF_WEEK,
        DATE_RANGE
    }

    /**
     * Which part of those days the rule applies to.
     */
    public enum TimeRestriction {
        ALL_DAY,
        TIME_RANGE
    }

    protected long id; // 0 for a rule not stored yet
    protected String name;
    protected StateProvince state = StateProvince.ANY;
    protected boolean enabled = true;
    protected List<String> values = new ArrayList<>();
    /**
     * The default start and end are both 200801010000.
     */
    protected long startDateTime = convertDateTime(2008, 1, 1, 0, 0);
    protected long endDateTime = convertDateTime(2008, 1, 1, 0, 0);
    protected int daysOfWeek;
    protected TimeZone timeZone;
    protected boolean manualCallsRestricted;
    protected DateRestriction dateRestriction = DateRestriction.DATE_RANGE;
    protected TimeRestriction timeRestriction = TimeRestriction.TIME_RANGE;

    public DialingRule() {
    }

    /**
     * @return the moment as the decimal number YYYYMMDDhhmm
     */
    public static long convertDateTime(int year, int month, int day, int hour, int minute) {
        // Each field takes two decimal digits, so month, day, hour and minute must be 0..99 or
        // they carry into the next field. For example, (2008, 1, 1, 0, 0) gives 200801010000.
        return (((year * 100L + month) * 100L + day) * 100L + hour) * 100L + minute;
    }

    private static int field(long dateTime, long divisor) {
        // Reads the two digits at the divisor's place. For example, field(200801010000, 1000000) =
        // 200801 % 100 = 1, the month.
        return (int) ((dateTime / divisor) % 100);
    }

    private static long withField(long dateTime, long divisor, int value) {
        // Replaces the two digits in place and leaves the rest. For example,
        // withField(200801010000, 100, 9) gives 200801010900. A value outside 0..99 spills into
        // the neighbouring field.
        return dateTime - field(dateTime, divisor) * divisor + value * divisor;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StateProvince getState() {
        return state;
    }

    public void setState(StateProvince state) {
        this.state = state;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the area codes or zip codes of the state the rule is limited to; empty for the whole
     * state
     */
    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        // The rule keeps its own copy, so later changes to the caller's list do not reach it. Null
        // becomes an empty list. getValues returns this copy itself.
        this.values = values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    /**
     * @return the time zone the rule's times are in, or null for the time zone of each number
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isFixedTimeZoneSet() {
        // True when the rule's times are read in this zone rather than each number's own.
        return timeZone != null;
    }

    public boolean isManualCallsRestricted() {
        return manualCallsRestricted;
    }

    public void setManualCallsRestricted(boolean manualCallsRestricted) {
        this.manualCallsRestricted = manualCallsRestricted;
    }

    public DateRestriction getDateRestriction() {
        return dateRestriction;
    }

    public void setDateRestriction(DateRestriction dateRestriction) {
        this.dateRestriction = dateRestriction;
    }

    public TimeRestriction getTimeRestriction() {
        return timeRestriction;
    }

    public void setTimeRestriction(TimeRestriction timeRestriction) {
        this.timeRestriction = timeRestriction;
    }

    public int getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(int daysOfWeek) {
        // Bits above 6 are dropped, so 0xFF is stored as 0x7F.
        this.daysOfWeek = daysOfWeek & ALL_DAYS_MASK;
    }

    /**
     * @return whether the rule forbids dialing at any time: every day of the week, all day
     */
    public boolean isFullProhibition() {
        // This masks again because the protected field may be set without going through the
        // setter.
        return dateRestriction == DateRestriction.DAY_OF_WEEK && timeRestriction == TimeRestriction.ALL_DAY
                && (daysOfWeek & ALL_DAYS_MASK) == ALL_DAYS_MASK;
    }

    public int getStartMonth() {
        return field(startDateTime, 1000000L);
    }

    public int getStartDay() {
        return field(startDateTime, 10000L);
    }

    public int getStartHour() {
        return field(startDateTime, 100L);
    }

    public int getStartMinute() {
        return field(startDateTime, 1L);
    }

    public int getEndMonth() {
        return field(endDateTime, 1000000L);
    }

    public int getEndDay() {
        return field(endDateTime, 10000L);
    }

    public int getEndHour() {
        return field(endDateTime, 100L);
    }

    public int getEndMinute() {
        return field(endDateTime, 1L);
    }

    /**
     * No setter touches the digits above the month, so the year stays at the default.
     */
    public void setStartMonth(int month) {
        startDateTime = withField(startDateTime, 1000000L, month);
    }

    public void setStartDay(int day) {
        startDateTime = withField(startDateTime, 10000L, day);
    }

    public void setStartHour(int hour) {
        startDateTime = withField(startDateTime, 100L, hour);
    }

    public void setStartMinute(int minute) {
        startDateTime = withField(startDateTime, 1L, minute);
    }

    public void setEndMonth(int month) {
        endDateTime = withField(endDateTime, 1000000L, month);
    }

    public void setEndDay(int day) {
        endDateTime = withField(endDateTime, 10000L, day);
    }

    public void setEndHour(int hour) {
        endDateTime = withField(endDateTime, 100L, hour);
    }

    public void setEndMinute(int minute) {
        endDateTime = withField(endDateTime, 1L, minute);
    }

    @Override
    public String toString() {
        return "DialingRule{id=" + id + ", name=" + name + ", state=" + state + ", enabled=" + enabled
                + ", values=" + values + ", " + dateRestriction + "/" + timeRestriction
                + ", start=" + startDateTime + ", end=" + endDateTime + ", daysOfWeek=" + daysOfWeek
                + ", timeZone=" + (timeZone == null ? null : timeZone.getID())
                + ", manualCallsRestricted=" + manualCallsRestricted + "}";
    }
}
