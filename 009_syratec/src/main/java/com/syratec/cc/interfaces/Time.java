package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * A time of day (hours, minutes, seconds), e.g. the start of a shift. As a single number it is the
 * count of seconds since midnight.
 */
public final class Time implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    private final int hour;
    private final int minute;
    private final int second;

    /**
     * @throws IllegalArgumentException when a part is out of its range
     */
    public Time(int hour, int minute, int second) {
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
            throw new IllegalArgumentException("Invalid time " + hour + ":" + minute + ":" + second);
        }
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * @param time seconds since midnight, as given by {@link #getTime()}
     * @throws IllegalArgumentException when it is not within one day
     */
    public Time(int time) {
        // The check sits in the first argument because this(...) must come first. Example: 3725
        // gives 1:02:05.
        this(checkDay(time) / 3600, time / 60 % 60, time % 60);
    }

    private static int checkDay(int time) {
        if (time < 0 || time >= SECONDS_PER_DAY) {
            throw new IllegalArgumentException("Invalid time " + time);
        }
        return time;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /**
     * Seconds since midnight.
     */
    public int getTime() {
        // The inverse of Time(int): 01:02:05 gives 3600 + 120 + 5 = 3725. The result is always
        // within 0 to 86399.
        return hour * 3600 + minute * 60 + second;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing the second count is the same as comparing all three parts, since each time has
        // exactly one count.
        return o instanceof Time && ((Time) o).getTime() == getTime();
    }

    @Override
    public int hashCode() {
        return getTime();
    }

    @Override
    public String toString() {
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
