package com.syratec.cc.geo.validation;

import com.syratec.cc.geo.data.Row;

/**
 * The interface will be notified when row is discovered bad during validation.
 */
public interface BadRowReporter {
    /**
     * Called in case the passed row is not valid.
     *
     * @param row   an instance to validate.
     * @param cause a reason why row is not valid.
     */
    void onBad(Row row, Cause cause);
}
