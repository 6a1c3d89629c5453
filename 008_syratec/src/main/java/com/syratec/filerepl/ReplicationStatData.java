/*
 * Holds replication statistics: a running error count and one maximum delay per replicable file
 * type. The delay map only grows, because setMaxDelayForType keeps the larger of the stored and
 * new value, and toString prints each type's delay in enum order followed by the error count.
 */
package com.syratec.filerepl;

import java.io.Serializable;
import java.util.EnumMap;

public class ReplicationStatData implements Serializable {
    private static final long serialVersionUID = 1L;
    private final EnumMap<ReplicableFileType, Integer> delays = new EnumMap<ReplicableFileType, Integer>(ReplicableFileType.class);
    private int errors;

    /**
     * Adds to the running count, unlike setErrors, which overwrites it.
     */
    public void addErrors(int errors) {
        this.errors += errors;
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    /**
     * Package-private no-argument form that starts the error count and all four named delays at
     * zero.
     */
    ReplicationStatData() {
        this(0, 0, 0, 0, 0);
    }

    public ReplicationStatData(int err, int greet, int prompt, int rec, int customres) {
        errors = err;

        delays.put(ReplicableFileType.GREETING, greet);
        delays.put(ReplicableFileType.PROMPT, prompt);
        delays.put(ReplicableFileType.RECORDING, rec);
        delays.put(ReplicableFileType.CUSTOM_RESOURCE, customres);
    }

    /**
     * A type missing from the map reads as 0 instead of null, so callers never unbox a null.
     */
    public int getMaxDelayForType(ReplicableFileType type) {
        Integer result = delays.get(type);
        if (result == null) {
            return 0;
        } else {
            return result;
        }
    }

    /**
     * Stores the value when the type has no entry, otherwise only when it exceeds the stored one:
     * with 30 stored, 20 is ignored and 45 replaces it.
     */
    public void setMaxDelayForType(ReplicableFileType type, long value) {
        Integer delay = delays.get(type);
        if (delay == null) {
            delays.put(type, (int) value);
        } else if ((int) value > delay) {
            delays.put(type, (int) value);
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (ReplicableFileType type : ReplicableFileType.values()) {
            sb.append(type).append(':').append(getMaxDelayForType(type)).append(';');
        }
        sb.append("err=").append(errors).append(']');
        return sb.toString();
    }
}
