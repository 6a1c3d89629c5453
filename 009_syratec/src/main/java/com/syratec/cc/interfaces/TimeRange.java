/*
 * Fixed set of named time ranges held as singleton constants, each identified by a string id.
 * getTypeByID finds a constant by id and, for an unknown id, logs an error and returns DAY.
 * readResolve routes deserialization through that lookup, so a deserialized TimeRange is always
 * one of the shared constants.
 */
package com.syratec.cc.interfaces;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Represents any time range
 */
public final class TimeRange implements Serializable {

    private static final long serialVersionUID = -5825818323803047588L;

    private static final Logger log = Logger.getLogger(TimeRange.class);

    private final String id;

    /**
     * Private, so new instances are created only by the constant declarations in this class.
     */
    private TimeRange(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TimeRange: " + id;
    }

    public String getID() {
        return id;
    }

    public final static TimeRange HOUR = new TimeRange("range_hour");

    public final static TimeRange DAY = new TimeRange("range_day");

    public final static TimeRange WEEK = new TimeRange("range_week");

    public final static TimeRange MONTH = new TimeRange("range_month");

    public final static TimeRange LIFE = new TimeRange("range_life");

    public final static TimeRange SHIFT = new TimeRange("range_shift");

    /**
     * Must come after the constants it lists, because static initializers run in text order and an
     * earlier position would fill it with nulls. Its order also sets the order of VALUES and of
     * the lookup.
     */
    private final static TimeRange[] PRIVATE_VALUES = {HOUR, DAY, WEEK, MONTH, LIFE, SHIFT};

    public final static TimeRange DEFAULT = DAY;

    /**
     * Read-only view over the private array. The array is never modified in this class, so the
     * list stays fixed.
     */
    public final static List<TimeRange> VALUES =
        Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

    public static TimeRange getTypeByID(String id) {

        for (TimeRange element : PRIVATE_VALUES) {
            // Calling equals on the constant's id means a null id matches nothing and falls back
            // to DEFAULT instead of throwing; "range_year" would also return DAY.
            if (element.id.equals(id)) {
                return element;
            }
        }

        log.error("TimeRange type with wrong name: \"" + id + "\" is searched for");
        return DEFAULT;
    }

    Object readResolve() throws ObjectStreamException {
        // Swaps each deserialized copy for the matching shared constant, keeping identity
        // comparisons valid.
        return getTypeByID(id);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes by id only, matching equals; since the ids are distinct, each constant gets its
        // own id-based hash.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TimeRange other = (TimeRange) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
