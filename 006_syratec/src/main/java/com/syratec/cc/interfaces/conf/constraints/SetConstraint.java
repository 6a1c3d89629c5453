/*
 * Serializable check that accepts a value only if the given set contains it. The set is stored as
 * passed, not copied.
 */
package com.syratec.cc.interfaces.conf.constraints;

import java.io.Serializable;
import java.util.Set;

import lombok.ToString;

@ToString
public class SetConstraint<T> implements Serializable {
    private final Set<T> allowedValues;

    public SetConstraint(Set<T> allowedValues) {
        this.allowedValues = allowedValues;
    }

    /**
     * Membership uses the set's own equality, and a null set makes this call throw.
     */
    public boolean contains(T value) {
        return allowedValues.contains(value);
    }
}
