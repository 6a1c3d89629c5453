package com.syratec.cc.acd;

import java.util.concurrent.TimeUnit;

/**
 * Time windows over which the handled-task statistics of the MinCallsHandled and MinHandleTime
 * algorithms are gathered. The database value is the window length in milliseconds. Windows of
 * a day or longer are aligned to local midnight.
 */
public enum SkillTransferAlgorithmTimeWindow {
    /**
     * The interval doubles as the database value, so no two windows may share a length; ofDbValue
     * returns the first match.
     */
    E15minutes(TimeUnit.MINUTES.toMillis(15), 0),
    E30minutes(TimeUnit.MINUTES.toMillis(30), 0),
    E1hour(TimeUnit.HOURS.toMillis(1), 0),
    E2hours(TimeUnit.HOURS.toMillis(2), 0),
    E4hours(TimeUnit.HOURS.toMillis(4), 0),
    E8hours(TimeUnit.HOURS.toMillis(8), 0),
    /**
     * Only the daily window is aligned, to one day: 86,400,000 ms for both interval and align.
     */
    E1day(TimeUnit.DAYS.toMillis(1), TimeUnit.DAYS.toMillis(1));

    private final long interval;
    private final long align;

    SkillTransferAlgorithmTimeWindow(long interval, long align) {
        this.interval = interval;
        this.align = align;
    }

    /**
     * @return window length in milliseconds
     */
    public long interval() {
        return interval;
    }

    /**
     * @return 0 for a window that starts when it is scheduled, else the alignment in milliseconds
     */
    public long align() {
        return align;
    }

    public long getDbValue() {
        return interval;
    }

    /**
     * An unknown value gives the default window, E15minutes.
     */
    public static SkillTransferAlgorithmTimeWindow ofDbValue(long dbValue) {
        for (SkillTransferAlgorithmTimeWindow window : values()) {
            if (window.interval == dbValue) {
                return window;
            }
        }
        // An unstored length, e.g. 600000 (10 minutes), falls back to 15 minutes rather than
        // failing.
        return E15minutes;
    }
}
