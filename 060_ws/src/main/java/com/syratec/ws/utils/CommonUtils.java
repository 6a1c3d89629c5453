package com.syratec.ws.utils;

/**
 * Small conversions shared by the web services.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** The id as the web services send it: its decimal form; null for null. */
    public static String convertId(Long id) {
        // Plain decimal with no grouping: 1234567 gives "1234567".
        return id == null ? null : id.toString();
    }
}
