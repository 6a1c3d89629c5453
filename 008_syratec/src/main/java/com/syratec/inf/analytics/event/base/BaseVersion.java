package com.syratec.inf.analytics.event.base;

import com.syratec.inf.analytics.event.Version;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Immutable Version implementation.
 * 
 *
 */

public final class BaseVersion implements Version {

    private final int major;
    private final int minor;
    private final String toString;

    public final static char SEPARATOR = '.';
    public final static String UNDEFINED_VERSION_FORMAT = "x.x";
    /**
     * Sentinel for any negative or unparsable version; it prints as "x.x".
     */
    public final static BaseVersion UNDEFINED = new BaseVersion(-1, -1);

    private BaseVersion(final int major, final int minor) {
        this.major = major;
        this.minor = minor;
        if (major < 0 || minor < 0) {
            this.toString = UNDEFINED_VERSION_FORMAT;
        }
        else {
            // For example, major 2 and minor 10 give "2.10".
            this.toString = Integer.toString(major) + String.valueOf(SEPARATOR) + Integer.toString(minor);
        }
    }

    @Override
    public int major() {
        return major;
    }

    @Override
    public int minor() {
        return minor;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;

        // Equal to any Version implementation that has the same numbers, not only to BaseVersion.
        if (!(obj instanceof Version))
            return false;

        Version version = (Version) obj;

        return (major == version.major() && minor == version.minor()
        );
    }

    @Override
    public int hashCode() {
        // Only major and minor feed the hash, which keeps it consistent with equals.
        int result = 17;

        result = 31 * result + major;
        result = 31 * result + minor;

        return result;
    }

    @Override
    public String toString() {
        return toString;
    }

    /**
     * Creates defined Version instance.
     * 
     * @param major Major Version
     * @param minor Minor Version
     * @return {@link BaseVersion} if major and minor is greater or equal than zero. Otherwise {@link BaseVersion#UNDEFINED}
     * @see BaseVersion#UNDEFINED
     */
    static public BaseVersion from(int major, int minor) {
        // Any negative part collapses to the shared UNDEFINED instance.
        if (major < 0 || minor < 0) {
            return UNDEFINED;
        }
        return new BaseVersion(major, minor);
    }

    /**
     * Parses Version from String in the format major.minor.
     * 
     * @param version Major and Minor number separated by period
     * @return {@link BaseVersion} if major and minor is greater or equal than zero. Otherwise {@link BaseVersion#UNDEFINED}
     * @throws NullPointerException version is null
     * @see BaseVersion#UNDEFINED
     */
    static public BaseVersion from(final String version) {

        if (Objects.requireNonNull(version).equals(UNDEFINED_VERSION_FORMAT)) {
            return UNDEFINED;
        }

        // split takes a regex, and a bare "." would match every character, so the separator
        // is quoted to be matched literally.
        String[] parts = version.split(Pattern.quote(String.valueOf(SEPARATOR)));

        // Exactly two parts are accepted: "1.2" parses, while "1.2.3" and "1" give UNDEFINED.
        if (parts.length == 2) {
            try {
                return from(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            }
            catch (NumberFormatException e) {
                // return UNDEFINED handled below
            }
        }

        return UNDEFINED;
    }

}
