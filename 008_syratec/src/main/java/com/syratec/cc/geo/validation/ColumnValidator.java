package com.syratec.cc.geo.validation;

import com.syratec.cc.geo.data.Row;

/**
 * A column validator is responsible for validation of a row column.
 */
public interface ColumnValidator {
    /**
     * Called in case a given column is blank.
     *
     * @param column a column name.
     * @param row    a row being read.
     * @param result a validation result to report in case of bad row for instance.
     */
    void onEmpty(String column, Row row, ValidationResult result);

    /**
     * Called in case a given column is not present in the row.
     *
     * @param column a column name.
     * @param row    a row being read.
     * @param result a validation result to report in case of bad row for instance.
     */
    void onMissing(String column, Row row, ValidationResult result);
    
    /**
     * Called in case a given column is not empty.
     * Correctness of value must be checked by column validator.
     *
     * @param column a column name.
     * @param value  column value got by {@code row.getField(columnName)}.
     * @param row    a row being read.
     * @param result a validation result to report in case of bad row for instance.
     */
    void validateNonEmpty(String column, String value, Row row, ValidationResult result);
}
