package com.syratec.cc.geo.validation;

import com.syratec.cc.geo.common.MessageConstants;
import com.syratec.cc.geo.data.Row;

/**
 * An implementation of {@link ColumnValidator} which rejects any rows with empty and missing columns,
 * but accepts them in case of column values are not empty.
 * If value of column {@code columnName} is blank, a row is rejected with minor warning cause.
 * If a column {@code columnName} is missing, a row is rejected with major warning cause.
 * In any other case row is accepted.
 */
public class DefaultColumnValidator implements ColumnValidator {
    private final CauseInterner causeInterner;

    /**
     * Creates a default column validator with given cause interner.
     *
     * @param causeInterner a cause interner to use.
     */
    public DefaultColumnValidator(CauseInterner causeInterner) {
        this.causeInterner = causeInterner;
    }

    /**
     * @return interner specified during construction of the validator.
     */
    protected CauseInterner getCauseInterner() {
        return causeInterner;
    }

    @Override
    public void onEmpty(String column, Row row, ValidationResult result) {
        // Blank values are reported as minor warnings and missing columns as major warnings;
        // neither path calls onValid.
        reportEmpty(Category.MINOR_WARNING, column, row, result);
    }

    @Override
    public void onMissing(String column, Row row, ValidationResult result) {
        reportMissing(Category.MAJOR_WARNING, column, row, result);
    }

    @Override
    public void validateNonEmpty(String column, String value, Row row, ValidationResult result) {
        reportValid(row, result);
    }

    /**
     * Helper method which rejects a row with cause of empty column.
     *
     * @param category a category of cause to report.
     * @param column   a column name of named row's field.
     * @param row      a named row being read.
     * @param result   a target bad row reporter.
     */
    protected void reportEmpty(Category category, String column, Row row, BadRowReporter result) {
        // Interning makes repeated identical causes across many rows share one instance, since
        // equal column and category give equal causes.
        result.onBad(row, causeInterner.intern(Cause.create(category, MessageConstants.requiredColumnEmpty(column))));

    }

    /**
     * Helper static method which reports a row as valid.
     *
     * @param row    a named row being read.
     * @param result a target validation result.
     */
    protected static void reportValid(Row row, ValidationResult result) {
        result.onValid(row);
    }

    /**
     * Helper method which rejects a row with cause of missing column.
     *
     * @param category a category of cause to report.
     * @param column   a column name of named row's field.
     * @param row      a named row being read.
     * @param result   a target bad row reporter.
     */
    protected void reportMissing(Category category, String column, Row row, BadRowReporter result) {
        result.onBad(row, causeInterner.intern(Cause.create(category, MessageConstants.requiredColumnMissing(column))));
    }

    /**
     * Helper method which rejects a row with cause of a non-empty column failing validation.
     *
     * @param category a category of cause to report.
     * @param column   a column name of named row's field.
     * @param causedBy caused by.
     * @param row      a named row being read.
     * @param result   a target bad row reporter.
     */
    protected void reportFailedNonEmpty(Category category, String column, Row row, String causedBy, BadRowReporter result) {
        // The message combines column and causedBy, so differing causedBy texts yield distinct
        // interned causes.
        result.onBad(row, causeInterner.intern(Cause.create(category, MessageConstants.columnValidationFailed(column, causedBy))));
    }

}
