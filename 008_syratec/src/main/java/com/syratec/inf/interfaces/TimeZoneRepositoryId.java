/*
 * Wraps a time zone id string as an immutable key that can be sorted, compared and serialized.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of a time zone in the time zones repository: the zone id.
 */
public final class TimeZoneRepositoryId implements Comparable<TimeZoneRepositoryId>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    private TimeZoneRepositoryId(String value) {
        this.value = value;
    }

    public static TimeZoneRepositoryId fromTimeZone(String timeZoneId) {
        // This is the only way to build one; a null id fails here with a NullPointerException
        // naming timeZoneId, so value is never null in the methods below.
        return new TimeZoneRepositoryId(Objects.requireNonNull(timeZoneId, "timeZoneId"));
    }

    @Override
    public int compareTo(TimeZoneRepositoryId other) {
        // Uses plain String order, which is case-sensitive.
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TimeZoneRepositoryId && value.equals(((TimeZoneRepositoryId) o).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
