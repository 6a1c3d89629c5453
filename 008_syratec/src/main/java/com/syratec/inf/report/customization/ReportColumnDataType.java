/*
 * Maps report field types to column data types, each with a numeric id and the fixed set of
 * restrictions a column of that type may carry. Field definitions are converted through
 * getReportFieldDataType, and stored ids are turned back into constants through getColumnDataType.
 * hasRestriction combines the field-type mapping with the restriction list to tell whether a field
 * type takes any options at all.
 */
package com.syratec.inf.report.customization;

import com.syratec.inf.report.interfaces.RepFieldType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public enum ReportColumnDataType {
    STRING(1),
    INTEGER(2),
    LONG(3),
    DOUBLE(4,
            Arrays.asList(
                    ReportColumnRestriction.DECIMAL,
                    ReportColumnRestriction.SEPARATOR
            )),
    DATE(5,
            Arrays.asList(
                    ReportColumnRestriction.DATE_FORMAT
            )),
    TIME(6,
            Arrays.asList(
                    ReportColumnRestriction.TIME_FORMAT
            )),
    DATE_TIME(7,
            Arrays.asList(
                    ReportColumnRestriction.DATE_FORMAT,
                    ReportColumnRestriction.TIME_FORMAT
            )),
    BOOLEAN(8),
    PERCENT(9,
            Arrays.asList(
                    ReportColumnRestriction.DECIMAL,
                    ReportColumnRestriction.SEPARATOR
            )),
    DURATION(10),
    ;

    private final int id;
    /**
     * Set once per constant and handed out only as an unmodifiable view, so every caller shares
     * the same fixed list.
     */
    private final Collection<ReportColumnRestriction> restrictions;

    /**
     * Constants built here get an empty list, which makes hasRestriction return false for them.
     */
    private ReportColumnDataType(int id) {
        this(id, new ArrayList<>());
    }

    private ReportColumnDataType(int id, Collection<ReportColumnRestriction> restrictions) {
        this.id = id;
        this.restrictions = restrictions;
    }

    /**
     * A null type throws NullPointerException from the enum switch, and any field type not listed
     * here becomes STRING.
     */
    public static ReportColumnDataType getReportFieldDataType(RepFieldType type) {
        switch (type) {
            case INTEGER:
                return ReportColumnDataType.INTEGER;
            case LONG:
                return ReportColumnDataType.LONG;
            case DOUBLE:
                return ReportColumnDataType.DOUBLE;
            case DATETIME:
                return ReportColumnDataType.DATE_TIME;
            case DATE:
                return ReportColumnDataType.DATE;
            case TIME:
                return ReportColumnDataType.TIME;
            case PERCENT:
                return ReportColumnDataType.PERCENT;
            case FLAG:
                return ReportColumnDataType.BOOLEAN;
            case DURATION:
                return ReportColumnDataType.DURATION;
            default:
                return ReportColumnDataType.STRING;
        }
    }

    public int getId() {
        return id;
    }

    /**
     * For example DOUBLE maps to a type with DECIMAL and SEPARATOR and gives true, while INTEGER
     * gives false.
     */
    public static boolean hasRestriction(RepFieldType type) {
        return !getReportFieldDataType(type).getRestrictions().isEmpty();
    }

    public Collection<ReportColumnRestriction> getRestrictions() {
        return Collections.unmodifiableCollection(restrictions);
    }

    /**
     * Linear search over the ids 1 to 10; an id with no match, such as 0, throws
     * IllegalArgumentException rather than returning null.
     */
    public static ReportColumnDataType getColumnDataType(int id) {
        for (ReportColumnDataType dataType : ReportColumnDataType.values()) {
            if (dataType.getId() == id) {
                return dataType;
            }
        }

        throw new IllegalArgumentException("can't map data_type " + id + " to " + " ReportColumnDataType!");
    }
}
