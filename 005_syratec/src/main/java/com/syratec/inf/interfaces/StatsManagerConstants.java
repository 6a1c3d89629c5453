/*
 * Holds shared int and boolean constants for statistics: distinct codes that select a statistics
 * window, durations in milliseconds, a few default values, and window lengths counted in minutes.
 */
package com.syratec.inf.interfaces;

/**
 * Statistics manager constants
 */
public interface StatsManagerConstants {

    final static int STAT_WINDOW_LIFETIME = 0;
    final static int STAT_WINDOW_CURRENT_WEEK = 1;
    final static int STAT_WINDOW_CURRENT_MONTH = 2;
    final static int STAT_WINDOW_HOURLY = 3;
    final static int STAT_WINDOW_ROLLING_HOUR = 4;
    final static int STAT_WINDOW_COUNT = 5;
    final static int STAT_WINDOW_ROLLING_30_DAYS = 6;

    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000), so one hour, MS_IN_HOUR = 3600000,
     * splits into 12 such steps.
     */
    final static int ROLLING_HOUR_STEP = 5 * 60 * 1000;
    final static int MS_IN_HOUR = 60 * 60 * 1000;
    /**
     * Equals 86400000 ms, well under Integer.MAX_VALUE, so keeping it an int does not overflow.
     */
    final static int MS_IN_DAY = 24 * MS_IN_HOUR;

    final static int DEF_SPEED_OF_ANSWER = 20000;
    final static int DEF_MINIMUM_TIME = 5000;
    final static boolean DEF_QCB_USE_TOTAL_QUEUE_TIME = true;

    //Window times in minutes
    final static int STAT_WINDOW_TIME_UNDEFINED = 0;
    final static int STAT_WINDOW_TIME_5_MINUTES = 5;
    final static int STAT_WINDOW_TIME_10_MINUTES = 10;
    final static int STAT_WINDOW_TIME_15_MINUTES = 15;
    final static int STAT_WINDOW_TIME_30_MINUTES = 30;
    final static int STAT_WINDOW_TIME_1_HOUR = 60;
    final static int STAT_WINDOW_TIME_2_HOURS = 120;
    final static int STAT_WINDOW_TIME_3_HOURS = 180;
    final static int STAT_WINDOW_TIME_TODAY = 60 * 24;//24 hours

}
