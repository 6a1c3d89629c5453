/*
 * Numeric constants shared by the number list manager: time sentinels and limits in milliseconds,
 * retry limits, buffer sizes and the number-slot count.
 */
package com.syratec.cc.campaign.nlm;

/**
 * Class contains constants, declared across Number List Manager source code.
 * 
 */
public final class Constant
{
    public static final long UNSPECIFIED_TIME = -1L;
    /**
     * Both limits sit one step inside the long range, one below Long.MAX_VALUE and one above
     * Long.MIN_VALUE.
     */
    public static final long MAX_AVAILABLE_TIME = Long.MAX_VALUE - 1L;
    public static final long MIN_AVAILABLE_TIME = Long.MIN_VALUE + 1L;
    public static final long ZERO_TIMEOUT = 0L;
    public static final long ONE_MINUTE_MILLIS = 60 * 1000L;
    public static final long ONE_SECOND_MILLIS = 1000L;
    public static final long BUFFERS_SIZE_MIN_INSPECTION_INTERVAL = 1000L; // 1 sec;
    public static final int MAX_DATA_WRITING_FAIL_ATTEMPTS = 5;
    public static final int MAX_READING_FAIL_ATTEMPTS = 3;
    public static final int DEFAULT_BUFFER_SIZE = 500;
    public static final int MINIMUM_BUFFER_SIZE = 100;
    /**
     * 15 * 60000 = 900000 ms.
     */
    public static final long BUFFER_LIFE_TIME = 15 * ONE_MINUTE_MILLIS;
    /**
     * Upper bound of the number-slot loops in CachedDataProviderImpl and DialSettingsAnalyzer.
     */
    public static final int MAX_PHONE_NUMBERS_COUNT = 3;
    public static final int RESET_INDEX = -1;
    public static final int MAX_NUMBER_DIAL_ATTEMPTS = java.lang.Integer.MAX_VALUE;
    public static final int MAX_NUMBER_REDIAL_ATTEMPTS = java.lang.Integer.MAX_VALUE;
    public static final long UNSPECIFIED_OBJECT_ID = -1L;
}
