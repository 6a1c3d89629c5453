/*
 * Static helpers that format timestamps as readable text in the JVM's default time zone. They also
 * compare Long and String values with null allowed, and convert time values between DB seconds and
 * JVM milliseconds, passing -1 through.
 */
package com.syratec.cc.campaign.nlm;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class Utils {

    private static final DateTimeFormatter HUMAN_TIME_FORMAT =
            DateTimeFormatter.ofPattern(" HH:mm:ss,SSS ").withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter HUMAN_DATE_TIME_FORMAT =
            DateTimeFormatter.ofPattern("E MMM dd HH:mm:ss z y").withZone(ZoneId.systemDefault());

    public static String getHumanDateTime(long timestamp) {
        StringBuilder sb = new StringBuilder(" ");

        // The formatted date is padded with one space on each side.
        HUMAN_DATE_TIME_FORMAT.formatTo(Instant.ofEpochMilli(timestamp), sb);

        return sb.append(' ').toString();
    }

    public static String getHumanTime(long timestamp) {
        return HUMAN_TIME_FORMAT.format(Instant.ofEpochMilli(timestamp));
    }

    public static String getRawAndHumanDateTime(long timestamp) {
        // Produces text such as " 1500(formatted date) ": the raw milliseconds followed by the
        // readable form in parentheses.
        StringBuilder sb = new StringBuilder(" " + timestamp + '(');

        HUMAN_DATE_TIME_FORMAT.formatTo(Instant.ofEpochMilli(timestamp), sb);

        return sb.append(") ").toString();
    }

    public static boolean areLongsEqual(Long l1, Long l2) {
        // Two nulls count as equal; a null and a non-null never do.
        return l1 != null ? l1.equals(l2) : l2 == null;
    }

    public static boolean areStringsEqual(String s1, String s2) {
        return s1 != null ? s1.equals(s2) : s2 == null;
    }

    /**
     * Helper to convert time field value between DB and JVM. In DB we store time
     * values as SECONDS in Integer And in JVM as MILLISECONDS in Long. The value -1 is kept as is.
     */
    public static long parseDbTimeFieldValue(long time) {
        // For example, 5 seconds becomes 5000 ms.
        return time != -1L ? time * 1000 : time;
    }

    public static long toDbTimeFieldValue(long time) {
        // Integer division truncates, so 1999 ms gives 1. Large values are capped at
        // Integer.MAX_VALUE to fit the Integer column, but negatives other than -1 are not bounded
        // below.
        time = time != -1L ? (time / 1000) : time;
        return Math.min(time, (long) Integer.MAX_VALUE);
    }

    public static String toDbTimeFieldValue(Long time) {
        // A null becomes the literal text NULL; otherwise the result is the converted seconds as a
        // decimal string.
        return time == null ? "NULL" : String.valueOf(toDbTimeFieldValue(time.longValue()));
    }
}
