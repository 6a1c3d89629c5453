/*
 * Limits values to a caller-supplied set, with contains delegating membership to it.
 */
package com.syratec.cc.interfaces.conf.constraints;

import java.io.Serializable;
import java.util.Set;

import lombok.ToString;

@ToString
public class SetConstraint<T> implements Serializable {
    private final Set<T> allowedValues;

    public SetConstraint(final Set<T> allowedValues) {
        // Kept by reference, so later changes to the caller's set change what contains accepts.
        this.allowedValues = allowedValues;
    }

    public boolean contains(final T value) {
        return allowedValues.contains(value);
    }
}
