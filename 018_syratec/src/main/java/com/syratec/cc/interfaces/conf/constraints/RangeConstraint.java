/*
 * Holds inclusive bounds and a default for any Comparable type, refuses construction unless min <=
 * default <= max, and tests candidate values with isIn.
 */
package com.syratec.cc.interfaces.conf.constraints;

import java.io.Serializable;

public class RangeConstraint<T extends Comparable<T>> implements Serializable {
    private final T min;
    private final T max;
    private final T def;

    public RangeConstraint(final T min, final T max, final T def) {
        // Equal values such as (5, 5, 5) pass; a null min throws NullPointerException before the
        // check.
        if ((min.compareTo(def) <= 0) && (def.compareTo(max) <= 0)) {
            this.min = min;
            this.max = max;
            this.def = def;
        } else {
            throw new IllegalArgumentException("(min <= def <= max == true) but " + min + " <= " + def + "<=" + max + " == false");
        }
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    public T getDefault() {
        return def;
    }

    public boolean isIn(final T v) {
        // Both ends count: for [1, 10], isIn(10) is true and isIn(11) is false.
        return ((min.compareTo(v) <= 0) && (max.compareTo(v) >= 0));
    }

    @Override
    public String toString() {
        return "[ min=" + min + ", max=" + max + ", default=" + def + " ]";
    }
}
