package com.syratec.cc.geo.validation;

import com.syratec.cc.geo.data.Row;

/**
 * An interface is used a target point of results put during execution of {@link RowValidator}.
 * A row validator is expected to put this result once it completed validation of a row.
 */
public interface ValidationResult extends BadRowReporter {
    /**
     * Called by validator in case the passed row is valid and must be accepted and transferred to the target.
     *
     * @param row an instance to accept.
     */
    void onValid(Row row);
}
