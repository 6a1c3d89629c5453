/*
 * Formats epoch milliseconds as GMT timestamps with millisecond precision.
 */
package com.syratec.inf.interfaces;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class CRMDataFormatter {

    private static final SimpleDateFormat YYYY_MM_DD_HH_MM_SS_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    static {
        YYYY_MM_DD_HH_MM_SS_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("Etc/GMT-0"));
    }

    public static String format(long time) {
        // SimpleDateFormat keeps mutable state, so every caller locks the one shared instance. For
        // example, format(0) yields "1970-01-01 00:00:00.000".
        synchronized (YYYY_MM_DD_HH_MM_SS_DATE_FORMATTER) {
            return YYYY_MM_DD_HH_MM_SS_DATE_FORMATTER.format(new Date(time));
        }
    }

}
