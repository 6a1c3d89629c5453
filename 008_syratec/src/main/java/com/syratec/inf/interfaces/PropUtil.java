/*
 * Static helpers read JVM system properties and turn them into strings, ints, longs, doubles or
 * booleans. When a property is absent, blank or does not parse, they return the caller's default,
 * and a value that fails to parse is warned about on the class's own logger. Primitive overloads
 * delegate to the boxed forms. Overloads that take a Logger pass the result through logged, which
 * writes name = value at info level. The host-name methods all lead to getThisHostName, which
 * throws instead of falling back to a default. The single instance from get() offers the host name
 * as an instance method.
 */
package com.syratec.inf.interfaces;

import com.syratec.constants.client.SystemConstants;

import javax.naming.NameNotFoundException;

import org.jboss.logging.Logger;

/**
 * Reads the server's settings from system properties. A missing or unparsable value gives the
 * default; the forms taking a Logger write the value used to it. The name of this host is the
 * system property SystemConstants.JVM_DOMAINHOST (the name of its row in the host table).
 */
public class PropUtil {

    private static final Logger log = Logger.getLogger(PropUtil.class);

    /**
     * This is the same key as SystemConstants.JVM_DOMAINHOST, so both constants reach the same
     * property.
     */
    public static final String THIS_HOST_NAME_PROPERTY = SystemConstants.JVM_DOMAINHOST;
    public static final String ALLOW_DOMAINS_IN_MAIN_DB_PROPERTY = "vcc.allowDomainsInMainDb";
    public static final String FORCE_DATA_CENTER_SEPARATE_DS_PROPERTY = "vcc.forceDataCenterSeparateDS";

    /**
     * The singleton is created eagerly; the protected constructor still allows subclasses.
     */
    private static final PropUtil instance = new PropUtil();

    protected PropUtil() {
    }

    public static PropUtil get() {
        return instance;
    }

    // ------------------------------------------------------------------ this host

    /**
     * The name of this host; NameNotFoundException when the setting is missing.
     */
    public static String getThisHostName() throws NameNotFoundException {
        String name = System.getProperty(THIS_HOST_NAME_PROPERTY);
        // A value of only spaces counts as missing, and the returned name is trimmed, so " host1 "
        // gives "host1".
        if (name == null || name.trim().isEmpty()) {
            throw new NameNotFoundException("System property " + THIS_HOST_NAME_PROPERTY + " is not set");
        }
        return name.trim();
    }

    public String getThisHostNameThis() throws NameNotFoundException {
        // Instance form of getThisHostName, for callers that hold the object returned by get().
        return getThisHostName();
    }

    /**
     * As getThisHostName, with a missing setting reported as RuntimeInfException.
     */
    public static String getThisHostNameEx() throws RuntimeInfException {
        try {
            return getThisHostName();
        } catch (NameNotFoundException e) {
            // Turns the checked NameNotFoundException into an unchecked one, keeping it as the
            // cause.
            throw new RuntimeInfException("Can't identify current host. Check configs.", e);
        }
    }

    /**
     * The name of this (domain) host; NameNotFoundException when the setting is missing.
     */
    public static String getThisDomainHostName() throws NameNotFoundException {
        // Returns the same value as getThisHostName; no separate property is read for domain
        // hosts.
        return getThisHostName();
    }

    public static boolean allowDomainsInMainDb() {
        // Both flags are false when the property is unset, blank or not a recognised boolean word.
        return getSystemPropertyBoolean(ALLOW_DOMAINS_IN_MAIN_DB_PROPERTY, false);
    }

    public static boolean forceDataCenterSeparateDS() {
        return getSystemPropertyBoolean(FORCE_DATA_CENTER_SEPARATE_DS_PROPERTY, false);
    }

    // ------------------------------------------------------------------ strings

    public static String getSystemPropertyString(String name, String defaultValue) {
        String value = System.getProperty(name);
        // Unlike the numeric readers, this value is not trimmed, and an empty string is returned
        // as it is rather than replaced by the default.
        return value == null ? defaultValue : value;
    }

    public static String getSystemPropertyString(String name, String defaultValue, Logger logger) {
        return logged(name, getSystemPropertyString(name, defaultValue), logger);
    }

    // ------------------------------------------------------------------ numbers

    private static String raw(String name) {
        String value = System.getProperty(name);
        // Trimming lets " 42 " parse as 42; a null result means the property is absent.
        return value == null ? null : value.trim();
    }

    private static void badValue(String name, String value) {
        log.warn("System property " + name + " has a bad value '" + value + "', the default is used");
    }

    /**
     * Returns the value unchanged so any read can be wrapped in it; with a null logger it only
     * passes the value through.
     */
    private static <T> T logged(String name, T value, Logger logger) {
        if (logger != null) {
            logger.info(name + " = " + value);
        }
        return value;
    }

    public static Integer getSystemPropertyInt(String name, Integer defaultValue) {
        String value = raw(name);
        // A value that is empty after trimming gets the default without a warning.
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            // Integer.valueOf throws NumberFormatException for text such as "1.5" or values beyond
            // the int range like "3000000000", so these also fall back to the default after a
            // warning.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            badValue(name, value);
            return defaultValue;
        }
    }

    public static int getSystemPropertyInt(String name, int defaultValue) {
        // The boxed default passed in is non-null, so the result here is never null and unboxing
        // cannot throw.
        return getSystemPropertyInt(name, Integer.valueOf(defaultValue)).intValue();
    }

    public static Integer getSystemPropertyInt(String name, Integer defaultValue, Logger logger) {
        return logged(name, getSystemPropertyInt(name, defaultValue), logger);
    }

    public static int getSystemPropertyInt(String name, int defaultValue, Logger logger) {
        // The value logged is the one already resolved, so the log shows the default when the
        // property was missing or bad.
        return logged(name, Integer.valueOf(getSystemPropertyInt(name, defaultValue)), logger).intValue();
    }

    /**
     * The value is kept within min..max; a value outside is replaced by the nearer bound.
     */
    public static int getSystemPropertyInt(String name, int defaultValue, int min, int max, Logger logger) {
        // Clamping runs after parsing and defaulting, so the default is clamped too. With min 1
        // and max 10, a property of "25" logs a warning and returns 10, and a missing property
        // with default 0 returns 1. The warnings go to the class logger; only the final value goes
        // to the caller's logger.
        int value = getSystemPropertyInt(name, defaultValue);
        if (value < min) {
            log.warn("System property " + name + " = " + value + " is below " + min);
            value = min;
        } else if (value > max) {
            log.warn("System property " + name + " = " + value + " is above " + max);
            value = max;
        }
        return logged(name, Integer.valueOf(value), logger).intValue();
    }

    public static Long getSystemPropertyLong(String name, Long defaultValue) {
        String value = raw(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            // Long.valueOf accepts no decimal point or suffix, so "10L" or "1.0" fall back to the
            // default.
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            badValue(name, value);
            return defaultValue;
        }
    }

    public static long getSystemPropertyLong(String name, long defaultValue) {
        return getSystemPropertyLong(name, Long.valueOf(defaultValue)).longValue();
    }

    public static Long getSystemPropertyLong(String name, Long defaultValue, Logger logger) {
        return logged(name, getSystemPropertyLong(name, defaultValue), logger);
    }

    public static long getSystemPropertyLong(String name, long defaultValue, Logger logger) {
        return logged(name, Long.valueOf(getSystemPropertyLong(name, defaultValue)), logger).longValue();
    }

    public static double getSystemPropertyDouble(String name, double defaultValue) {
        String value = raw(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", and
            // returns them as parsed.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            badValue(name, value);
            return defaultValue;
        }
    }

    public static double getSystemPropertyDouble(String name, double defaultValue, Logger logger) {
        return logged(name, Double.valueOf(getSystemPropertyDouble(name, defaultValue)), logger).doubleValue();
    }

    // ------------------------------------------------------------------ booleans

    /**
     * "true"/"yes"/"on"/"1" and "false"/"no"/"off"/"0", in any case; anything else gives the
     * default.
     */
    public static boolean getSystemPropertyBoolean(String name, boolean defaultValue) {
        String value = raw(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        // Matching ignores case, so "YES" and "Off" are recognised, while "2" or "y" reach the
        // warning and the default.
        String v = value.toLowerCase();
        if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
            return true;
        }
        if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
            return false;
        }
        badValue(name, value);
        return defaultValue;
    }

    public static boolean getSystemPropertyBoolean(String name, boolean defaultValue, Logger logger) {
        return logged(name, Boolean.valueOf(getSystemPropertyBoolean(name, defaultValue)), logger).booleanValue();
    }
}
