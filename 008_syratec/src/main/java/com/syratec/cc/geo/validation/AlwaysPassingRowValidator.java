package com.syratec.cc.geo.validation;

import com.syratec.cc.geo.data.Row;

/**
 * This row validator can be used in case no real validation is required.
 */
public enum AlwaysPassingRowValidator implements RowValidator {
    INSTANCE;

    /**
     * Reports every row as valid and never calls onBad, so no row passed here is ever rejected.
     */
    @Override
    public void validate(Row row, ValidationResult result) {
        result.onValid(row);
    }
}
