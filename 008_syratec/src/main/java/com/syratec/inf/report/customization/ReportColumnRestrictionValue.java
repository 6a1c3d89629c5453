/*
 * Carries one restriction setting for a column as a restriction id plus a string value, with an
 * optional primary key and column id. The static factories build a value for each restriction kind
 * and check formats against the allowed lists. isDefaultValue compares the value with the
 * restriction's default.
 */
package com.syratec.inf.report.customization;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.jetbrains.annotations.NotNull;

/**
 * A restriction value applied to a report column.
 */
@Data
@AllArgsConstructor
public class ReportColumnRestrictionValue implements Serializable {

    private Long pk;

    @NotNull
    private int restrictionId;
    private Long columnId;
    @NotNull
    private String value;

    /**
     * Leaves pk and columnId null.
     */
    public ReportColumnRestrictionValue(int restrictionId, String value) {
        this(null, restrictionId, null, value);
    }

    /**
     * For example createDecimal(2) gives restriction id 1 with value "2".
     */
    public static ReportColumnRestrictionValue createDecimal(int decimal) {
        return new ReportColumnRestrictionValue(
                ReportColumnRestriction.DECIMAL.getRestrictionId(),
                String.valueOf(decimal)
        );
    }

    public static ReportColumnRestrictionValue createSeparator(boolean separator) {
        return new ReportColumnRestrictionValue(
                ReportColumnRestriction.SEPARATOR.getRestrictionId(),
                String.valueOf(separator)
        );
    }

    /**
     * The format must match a TIME_FORMATS entry exactly, so "HH:mm" passes while "HH:mm:ss.SSS"
     * throws.
     */
    public static ReportColumnRestrictionValue createTimeFormat(String format) {
        if (!ReportColumnRestriction.TIME_FORMATS.contains(format)) {
            throw new IllegalArgumentException("format not from ReportFieldRestriction.TIME_FORMATS " + format);
        }
        return new ReportColumnRestrictionValue(
                ReportColumnRestriction.TIME_FORMAT.getRestrictionId(),
                format
        );
    }

    /**
     * Same exact-match check against DATE_FORMATS, so "yyyy-MM-dd" passes and "dd/MM/yyyy" throws.
     */
    public static ReportColumnRestrictionValue createDateFormat(String format) {
        if (!ReportColumnRestriction.DATE_FORMATS.contains(format)) {
            throw new IllegalArgumentException("format not from ReportFieldRestriction.DATE_FORMATS " + format);
        }
        return new ReportColumnRestrictionValue(
                ReportColumnRestriction.DATE_FORMAT.getRestrictionId(),
                format
        );
    }

    /**
     * Compares by string equality, so createSeparator(false) and createDecimal(-1) both count as
     * default. A null value throws NullPointerException, and an unknown restriction id throws
     * IllegalArgumentException.
     */
    public boolean isDefaultValue() {
        return value.equals(ReportColumnRestriction.getReportFieldRestriction(restrictionId).getDefaultValue());
    }
}
