/*
 * Turns a raw GMT offset in milliseconds into a GMT time zone ID, and checks that an offset is
 * within plus or minus 23:59.
 */
package com.syratec.cc.conf.util;

public class TimeZoneUtils {
    
    public static String createTimeZoneIdByGmtOffset(int rawOffset) {
        StringBuilder timeZoneId = new StringBuilder("GMT");
        // Integer division drops leftover seconds. For example, 19800000 ms gives 330 minutes and
        // the ID GMT+5:30, while 0 gives plain GMT.
        int rawOffsetInMin = (rawOffset / 1000) / 60;
        if (rawOffsetInMin != 0) {
            timeZoneId.append(rawOffsetInMin > 0 ? "+" : "-");
            timeZoneId.append(String.valueOf(Math.abs(rawOffsetInMin / 60)));
            timeZoneId.append(":");
            int minutes = Math.abs(rawOffsetInMin % 60);
            if (minutes < 10) timeZoneId.append("0");
            timeZoneId.append(String.valueOf(minutes));
        }
        return timeZoneId.toString();
    }

    public static boolean isGmtOffsetLegal(int rawOffset) {
        int rawOffsetInMin = (rawOffset / 1000) / 60;
        return rawOffsetInMin >= -(23 * 60 + 59) && rawOffsetInMin <= (23 * 60 + 59);
    }
}
