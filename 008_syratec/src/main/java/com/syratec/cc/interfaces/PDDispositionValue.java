package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;
import java.util.Objects;

/**
 * A disposition (call result): its flags, name, description, redial timeout and transfer number,
 * and its system result. The system result is the id of the built-in result a disposition stands
 * for (0 or less, e.g. -3 Busy) or, for a custom disposition, its own id; it is the key under which
 * calls are counted.
 */
public class PDDispositionValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private long flags;
    private String name;
    private String description;
    private long timeout;
    private long systemResult;
    private String numberForTransfersAndConferences;

    /**
     * Leaves id and the strings null, and flags, timeout and system result 0.
     */
    public PDDispositionValue() {
    }

    public PDDispositionValue(Long id, long flags, String name, String description, long timeout, long systemResult,
                              String numberForTransfersAndConferences) {
        this.id = id;
        this.flags = flags;
        this.name = name;
        this.description = description;
        this.timeout = timeout;
        this.systemResult = systemResult;
        this.numberForTransfersAndConferences = numberForTransfersAndConferences;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Whether the value stands for a stored disposition (has an id).
     */
    public boolean hasIdentity() {
        return id != null;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getSystemResult() {
        return systemResult;
    }

    public void setSystemResult(long systemResult) {
        this.systemResult = systemResult;
    }

    public String getNumberForTransfersAndConferences() {
        return numberForTransfersAndConferences;
    }

    public void setNumberForTransfersAndConferences(String numberForTransfersAndConferences) {
        this.numberForTransfersAndConferences = numberForTransfersAndConferences;
    }

    /**
     * The id and name of the disposition, for the logs.
     */
    public String dumpId() {
        // A value without an id prints as "null (name)".
        return id + " (" + name + ")";
    }

    /**
     * A built-in disposition (or a copy of one): its system result is 0 or less.
     */
    public boolean isSystem() {
        // 0 counts as built-in too, so a value from the no-argument constructor is a system one
        // until setSystemResult is called.
        return systemResult <= 0;
    }

    /**
     * Key of the disposition in the call counters: its system result.
     */
    public Long getMapKey() {
        // Boxed from the long system result; dispositions with the same system result share one
        // key.
        return systemResult;
    }

    /**
     * Equal when both are stored dispositions with the same id and all their fields match; a value
     * without an id equals only itself.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A value without an id is never equal to another object, even one with the same fields;
        // only the identity check above makes it equal.
        if (!hasIdentity() || !(other instanceof PDDispositionValue)) {
            return false;
        }
        PDDispositionValue that = (PDDispositionValue) other;
        // id is not null here, since hasIdentity passed; that.canEqual(this) lets a subclass
        // refuse, which keeps equals symmetric.
        return that.hasIdentity() && that.canEqual(this) && id.equals(that.id) && isIdentical(that);
    }

    /**
     * Whether the other value can be equal to this one; subclasses that add fields narrow it so
     * that equals stays symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof PDDispositionValue;
    }

    /**
     * Whether all fields but the id match.
     */
    public boolean isIdentical(Object other) {
        if (!(other instanceof PDDispositionValue)) {
            return false;
        }
        PDDispositionValue that = (PDDispositionValue) other;
        // The id is not compared, so two dispositions that differ only by id are identical.
        return flags == that.flags && timeout == that.timeout && systemResult == that.systemResult
                && Objects.equals(name, that.name) && Objects.equals(description, that.description)
                && Objects.equals(numberForTransfersAndConferences, that.numberForTransfersAndConferences);
    }

    @Override
    public int hashCode() {
        // Hashes the fields equals compares, so equal values hash alike. They all have setters, so
        // a value must not change while it is in a hash set or is a map key.
        return Objects.hash(id, flags, name, description, timeout, systemResult, numberForTransfersAndConferences);
    }

    @Override
    public String toString() {
        return "PDDispositionValue[id=" + id + ", name=" + name + ", flags=" + flags + ", systemResult=" + systemResult
                + "]";
    }
}
