/*
 * Holds a disposition's details for supervisor views and supplies one shared ordering for lists of
 * them. equals and hashCode use all five fields, while the ordering looks only at name and id.
 * Because of that, two values may sort as equal yet still differ under equals.
 */
package com.syratec.cc.interfaces.supervisor;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * A disposition as supervisors see it: id, name, flags, description and system result.
 */
public class SupervisorDispositionValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Built once and shared. Names compare ignoring case, with null names first; ties on name fall
     * back to id, with null ids first. Example: "alpha" (id 7) sorts before "Beta" (id 2), and two
     * entries named "Busy" with ids 5 and 3 sort as 3 then 5.
     */
    private static final Comparator<SupervisorDispositionValue> COMPARATOR = Comparator
            .comparing(SupervisorDispositionValue::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))
            .thenComparing(SupervisorDispositionValue::getId, Comparator.nullsFirst(Comparator.naturalOrder()));

    private final Long id;
    private final String name;
    private final long flags;
    private final String description;
    private final long systemResult;

    public SupervisorDispositionValue(Long id, String name, long flags, String description, long systemResult) {
        this.id = id;
        this.name = name;
        this.flags = flags;
        this.description = description;
        this.systemResult = systemResult;
    }

    /**
     * Orders dispositions by name, ignoring case, then by id.
     */
    public static Comparator<SupervisorDispositionValue> getComparator() {
        // Returns the same instance on every call.
        return COMPARATOR;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public long getFlags() {
        return flags;
    }

    public String getDescription() {
        return description;
    }

    public long getSystemResult() {
        return systemResult;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SupervisorDispositionValue)) {
            return false;
        }
        SupervisorDispositionValue that = (SupervisorDispositionValue) o;
        // Compares the primitive fields first, then the object fields null-safely; description
        // counts here even though toString leaves it out.
        return flags == that.flags && systemResult == that.systemResult && Objects.equals(id, that.id)
                && Objects.equals(name, that.name) && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal values get equal hash codes.
        return Objects.hash(id, name, flags, description, systemResult);
    }

    @Override
    public String toString() {
        // The description is left out of this text.
        return "{id=" + id + " name=" + name + " flags=" + flags + " systemResult=" + systemResult + '}';
    }
}
