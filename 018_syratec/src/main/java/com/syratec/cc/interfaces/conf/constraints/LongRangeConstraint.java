/*
 * Fixes RangeConstraint's type to Long, keeping its min <= default <= max check and inclusive isIn
 * test.
 */
package com.syratec.cc.interfaces.conf.constraints;

import java.io.Serializable;

public class LongRangeConstraint extends RangeConstraint<Long> implements Serializable {
    public LongRangeConstraint(final Long min, final Long max, final Long def) {
        super(min, max, def);
    }
}
