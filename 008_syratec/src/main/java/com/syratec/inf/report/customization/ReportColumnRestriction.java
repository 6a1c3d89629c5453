/*
 * Lists the options a column may carry, each with a stored id and the kind of value it takes,
 * along with the allowed time and date patterns. getReportFieldRestriction turns a stored id back
 * into a constant. getDefaultValue gives the string a restriction holds when it has not been
 * customised.
 */
package com.syratec.inf.report.customization;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ReportColumnRestriction {
    DECIMAL(1, ReportColumnRestrictionType.INTEGER),
    SEPARATOR(2, ReportColumnRestrictionType.BOOLEAN),
    TIME_FORMAT(3, ReportColumnRestrictionType.VALUE_LIST),
    DATE_FORMAT(4, ReportColumnRestrictionType.VALUE_LIST),
    ;

    /**
     * Order matters: the first entry is the TIME_FORMAT default, and createTimeFormat accepts only
     * strings in this list.
     */
    public static final List<String> TIME_FORMATS = Collections.unmodifiableList(Arrays.asList(
            "HH:mm:ss",
            "HH:mm",
            "hh:mm a",
            "HH",
            "hh a",
            "H:mm",
            "h:mm a"
    ));

    /**
     * Order matters here too: the first entry is the DATE_FORMAT default, and createDateFormat
     * rejects anything not listed.
     */
    public static final List<String> DATE_FORMATS = Collections.unmodifiableList(Arrays.asList(
            "yyyy-MM-dd",
            "MM/dd/yyyy",
            "MM-dd-yyyy",
            "MM-dd-yy",
            "MMM dd",
            "yyyy",
            "dd MMM",
            "dd-MM",
            "MM-dd"
    ));

    private final int restrictionId;
    private final ReportColumnRestrictionType type;

    private ReportColumnRestriction(int restrictionId, ReportColumnRestrictionType type) {
        this.restrictionId = restrictionId;
        this.type = type;
    }

    public int getRestrictionId() {
        return restrictionId;
    }

    public ReportColumnRestrictionType getRestrictionType() {
        return type;
    }

    /**
     * Linear search; an id outside 1 to 4 throws IllegalArgumentException.
     */
    public static ReportColumnRestriction getReportFieldRestriction(int restrictionId) {
        for (ReportColumnRestriction restriction : ReportColumnRestriction.values()) {
            if (restriction.getRestrictionId() == restrictionId) {
                return restriction;
            }
        }

        throw new IllegalArgumentException("can't map restrictionId " + restrictionId + " to "
                + " ReportFieldRestriction!");
    }


    /**
     * Defaults are strings so they compare with stored values: DECIMAL gives "-1", SEPARATOR gives
     * "false", and each format gives its list's first pattern, such as "HH:mm:ss".
     */
    public String getDefaultValue(){
        switch (this) {
            case SEPARATOR:
                return "false";
            case TIME_FORMAT:
                return TIME_FORMATS.get(0);
            case DATE_FORMAT:
                return DATE_FORMATS.get(0);
            case DECIMAL:
            default:
                return "-1";
        }
    }
}
