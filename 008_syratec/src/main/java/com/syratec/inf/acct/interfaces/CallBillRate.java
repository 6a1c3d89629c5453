package com.syratec.inf.acct.interfaces;

import java.io.Serializable;

/**
 * The bill rate that applies to one call: the per minute rate and surcharge, how call time is
 * rounded (a minimum billed time and the increment after it, in seconds), the carrier group(s)
 * the call is routed through, the time zone of the called area and the location (rate region).
 */
public class CallBillRate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private double minuteRate;
    private final double surcharge;
    private final double secMinimum;
    private final double secIncrement;
    private String group;
    private final Integer gmtOffset;
    private final String timeZone;
    private final boolean denied;
    private final boolean authorize;
    private long location;

    /**
     * @param secMinimum the minimum billed time, in seconds
     * @param secIncrement the billed time after the minimum grows in steps of this many seconds
     * @param group the carrier group(s), separated by commas
     * @param gmtOffset the GMT offset of the called area, in hours; null if not known
     * @param denied calls with this rate are not allowed
     * @param authorize the account must be authorized (have funds) for calls with this rate
     */
    public CallBillRate(String name, double minuteRate, double surcharge, double secMinimum, double secIncrement,
                        String group, Integer gmtOffset, String timeZone, boolean denied, boolean authorize,
                        short location) {
        this.name = name;
        this.minuteRate = minuteRate;
        this.surcharge = surcharge;
        this.secMinimum = secMinimum;
        this.secIncrement = secIncrement;
        this.group = group;
        this.gmtOffset = gmtOffset;
        this.timeZone = timeZone;
        this.denied = denied;
        this.authorize = authorize;
        // The constructor takes a short location; setLocation accepts any long.
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public double getMinuteRate() {
        return minuteRate;
    }

    /**
     * Only the rate, the group and the location can change after construction; the other fields
     * are fixed.
     */
    public void setMinuteRate(double minuteRate) {
        this.minuteRate = minuteRate;
    }

    public double getSurcharge() {
        return surcharge;
    }

    public double getSecMinimum() {
        return secMinimum;
    }

    public double getSecIncrement() {
        return secIncrement;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Integer getGmtOffset() {
        return gmtOffset;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean getDenied() {
        return denied;
    }

    public boolean getAuthorize() {
        return authorize;
    }

    public long getLocation() {
        return location;
    }

    public void setLocation(long location) {
        this.location = location;
    }

    /**
     * The billed time of a call of the given length, in seconds: nothing for a call that did not
     * last, at least the minimum, and beyond it whole increments rounded up. For example, with a
     * 6 second minimum and 6 second increments, 61.5 seconds are billed as 66.
     */
    public double getRoundedCallTime(double seconds) {
        // A call of zero or negative length is billed nothing, even when a minimum is set.
        if (seconds <= 0) {
            return 0;
        }
        // A call up to and including the minimum is billed exactly the minimum.
        if (seconds <= secMinimum) {
            return secMinimum;
        }
        // A zero or negative increment bills the exact time past the minimum; dividing by it would
        // give an infinite or negative count.
        if (secIncrement <= 0) {
            return seconds;
        }
        // Rounded up to whole increments: 61.5 seconds with a 6 second minimum and increment give
        // ceil(55.5 / 6) = 10 increments.
        double increments = Math.ceil((seconds - secMinimum) / secIncrement);
        return secMinimum + increments * secIncrement;
    }

    @Override
    public String toString() {
        return "CallBillRate [name=" + name + ", minuteRate=" + minuteRate + ", surcharge=" + surcharge
                + ", secMinimum=" + secMinimum + ", secIncrement=" + secIncrement + ", group=" + group
                + ", gmtOffset=" + gmtOffset + ", timeZone=" + timeZone + ", denied=" + denied + ", authorize="
                + authorize + ", location=" + location + "]";
    }
}
