package com.syratec.cc.geo.validation;

import com.syratec.cc.geo.data.Row;

import org.apache.commons.lang.StringUtils;

/**
 * A template validator which reads a single column of a row and delegates it
 * to the specified column validator, depending on whether the column is missing,
 * empty or non-empty.
 */
public class RowValidatorTemplate {

    /**
     * Creates a row validator which validates given column using specified column validator.
     *
     * @param validator column validator to use.
     * @param column    column to validate.
     * @return instance of newly created row validator.
     */
    public static RowValidator create(final ColumnValidator validator, final String column) {
        return new RowValidator() {
            @Override
            public void validate(Row row, ValidationResult result) {
                // A null field means the column is absent, which is distinct from a present but
                // blank value.
                String rowValue = row.getField(column);
                if (rowValue != null) {
                    // clip string fields so blank strings count as empty
                    String value = StringUtils.trim(rowValue);
                    if (!value.isEmpty()) {
                        validator.validateNonEmpty(column, value, row, result);
                    } else {
                        validator.onEmpty(column, row, result);
                    }
                } else {
                    validator.onMissing(column, row, result);
                }
            }
        };
    }
}
