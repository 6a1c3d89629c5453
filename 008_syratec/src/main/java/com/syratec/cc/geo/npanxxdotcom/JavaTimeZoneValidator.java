package com.syratec.cc.geo.npanxxdotcom;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Tells whether Java knows a time zone name. TimeZone.getTimeZone silently falls back to GMT for
 * unknown names, so the name is looked up among the available ids instead.
 */
public final class JavaTimeZoneValidator {

    /**
     * Built once when the class loads. The lookup is exact and case sensitive, so
     * "america/new_york" is not a valid name.
     */
    private static final Set<String> JAVA_TIME_ZONES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(TimeZone.getAvailableIDs())));

    private JavaTimeZoneValidator() {
    }

    public static boolean isValidTimeZone(String timeZoneName) {
        return timeZoneName != null && JAVA_TIME_ZONES.contains(timeZoneName);
    }
}
