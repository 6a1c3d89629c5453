package com.syratec.cc.geo.validation;

import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;

/**
 * Category used in instances of {@link com.syratec.cc.geo.validation.Cause} and groups them by importance.
 * Note that entries order here reflects their logical importance starting from the lowest one.
 *
 */
public enum Category {
    /**
     * Minor important problem hasn't influence on execution, e.g. fields set by default silently .
     */
    MINOR_WARNING,

    /**
     * Major important problem which may lead to wrong execution.
     */
    MAJOR_WARNING,

    /**
     * Critical problem which stops execution.
     */
    ERROR,
    /**
     * Constant order is meaningful: byTopPriority compares ordinals, so new categories must be
     * placed by importance.
     */
    ;
    /* Note by default enums instances are comparable in order they are defined.
     * Now specify implicitly an ordering to compare them by their importance in descending order.
    */
    public static final Ordering<Category> byTopPriority = new Ordering<Category>() {
        @Override
        public int compare(Category left, Category right) {
            // Arguments are swapped so higher ordinals sort first, e.g. ERROR before MAJOR_WARNING
            // before MINOR_WARNING; adding a constant in the wrong position changes both priority
            // and compound cause category.
            return Ints.compare(right.ordinal(), left.ordinal());
        }
    };
}
