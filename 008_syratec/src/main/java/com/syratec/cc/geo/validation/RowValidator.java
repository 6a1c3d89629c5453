package com.syratec.cc.geo.validation;

import com.syratec.cc.geo.data.Row;

/**
 * This interface defines validation of a row. Its runtime instances must report its overall
 * validation result by calling methods of {@link ValidationResult}.
 * Instances of this interface must be thread safe and meant to be reused by multiple threads.
 */
public interface RowValidator {
    /**
     * Validates a given row and report the result to the result instance.
     *
     * @param row    a row instance to validate.
     * @param result a put the result of validation.
     */
    void validate(Row row, ValidationResult result);
}
