/*
 * Holds one report column's customization: the data source and field it points to, a numeric type
 * code, a list of restriction values and optional labels for each summary function.
 * getColumnFormat turns the restrictions into a format pattern picked by the column's data type,
 * reading each restriction through findRestriction. getSummaryDisplay maps a total-row function to
 * its label. isEqualWORestrictions and isDefault compare or test the label and restriction state,
 * using builder copies where fields must be cleared.
 */
package com.syratec.inf.report.customization;

import com.syratec.inf.report.interfaces.TotalRowFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jboss.logging.Logger;

@AllArgsConstructor
@RequiredArgsConstructor
@Data
@Builder(toBuilder = true)
@EqualsAndHashCode
public class ReportColumnValue implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    @NonNull
    private final String dsName;
    @NonNull
    private final String fieldName;
    private int type;
    private List<ReportColumnRestrictionValue> restrictions;
    private String label;
    private String sumLabel;
    private String maxLabel;
    private String minLabel;
    private String avgLabel;
    private String cntLabel;
    private String dcntLabel;
    private String grpLabel;
    private String colLabel;
    private String recLabel;
    private String rowLabel;

    private final static Logger LOG = Logger.getLogger(ReportColumnValue.class);

    /**
     * dsName and fieldName are final and have no setters, so this constructor or the builder are
     * the only ways to set them from another value.
     */
    public ReportColumnValue(ReportColumnFullValue fullValue) {
        this.id = fullValue.getId();
        this.dsName = fullValue.getDsName();
        this.fieldName = fullValue.getFieldName();
        this.type = fullValue.getType();
        this.restrictions = fullValue.getRestrictions();
        this.label = fullValue.getLabel();
        this.sumLabel = fullValue.getSumLabel();
        this.maxLabel = fullValue.getMaxLabel();
        this.minLabel = fullValue.getMinLabel();
        this.avgLabel = fullValue.getAvgLabel();
        this.cntLabel = fullValue.getCntLabel();
        this.dcntLabel = fullValue.getDcntLabel();
        this.grpLabel = fullValue.getGrpLabel();
        this.colLabel = fullValue.getColLabel();
        this.recLabel = fullValue.getRecLabel();
        this.rowLabel = fullValue.getRowLabel();
    }

    /**
     * Returns null when there are no restrictions, when the needed restrictions are absent, or
     * when the data type has no case here and control falls out of the switch.
     */
    public String getColumnFormat() {
        if (restrictions != null && !restrictions.isEmpty()) {
            ReportColumnDataType dataType = ReportColumnDataType.getColumnDataType(type);
            switch (dataType) {
                case DOUBLE:
                case PERCENT:
                    String decimalValue = findRestriction(ReportColumnRestriction.DECIMAL);
                    String separator = findRestriction(ReportColumnRestriction.SEPARATOR);
                    String startPart = "0";
                    String decimalPart = ".00####";
                    // Only the exact string "true" turns on grouping; any other value, including
                    // "TRUE", leaves the plain "0" start.
                    boolean useSeparator = separator != null && "true".equals(separator);
                    if (useSeparator) {
                        startPart = "#,##0";
                    }
                    // With neither a decimal nor a separator restriction there is no pattern; with
                    // only the separator, the result is "#,##0.00####".
                    if (decimalValue == null) {
                        if (!useSeparator) {
                            return null;
                        }
                    } else {
                        // For example decimal "2" with separator "true" on a PERCENT column gives
                        // "#,##0.00%". If the value is not an integer, the error is logged and the
                        // default ".00####" stays.
                        try {
                            decimalPart = getDecimalPart(decimalValue);
                        } catch (NumberFormatException e) {
                            LOG.error("Incorrect decimal restriction value: " + decimalValue);
                        }
                    }
                    return startPart + decimalPart + (dataType.equals(ReportColumnDataType.PERCENT) ? "%" : "");
                case DATE:
                    return findRestriction(ReportColumnRestriction.DATE_FORMAT);
                case TIME:
                    return findRestriction(ReportColumnRestriction.TIME_FORMAT);
                case DATE_TIME:
                    String dateValue = findRestriction(ReportColumnRestriction.DATE_FORMAT);
                    String timeValue = findRestriction(ReportColumnRestriction.TIME_FORMAT);
                    // Both parts are required; one alone gives no pattern rather than a half
                    // pattern.
                    if (dateValue == null || timeValue == null) {
                        return null;
                    }
                    return dateValue + " " + timeValue;
            }
        }
        return null;
    }

    /**
     * Maps a count of 0 to 6 to that many fixed fraction digits. Any other integer, negatives
     * included, falls back to two fixed and four optional digits. A non-integer string throws
     * NumberFormatException, which getColumnFormat catches.
     */
    private static String getDecimalPart(String decimalValue) {
        int value = Integer.parseInt(decimalValue);
        switch (value) {
            case 0:
                return "";
            case 1:
                return ".0";
            case 2:
                return ".00";
            case 3:
                return ".000";
            case 4:
                return ".0000";
            case 5:
                return ".00000";
            case 6:
                return ".000000";
            default:
                return ".00####";
        }
    }

    /**
     * Each function reads its own label field, which may be null; a function with no case here
     * also gives null.
     */
    public String getSummaryDisplay(TotalRowFunction function) {
        switch (function) {
            case MAX:
                return getMaxLabel();
            case MIN:
                return getMinLabel();
            case AVG:
                return getAvgLabel();
            case COUNT:
                return getCntLabel();
            case DISTINCT_COUNT:
                return getDcntLabel();
            case PERCENT_GROUP:
                return getGrpLabel();
            case PERCENT_REPORT:
                return getColLabel();
            case PERCENT_COUNT:
                return getRecLabel();
            case PERCENT_COLUMNS_RELATION:
                return getRowLabel();
            case SUM:
                return getSumLabel();
            default:
        }
        return null;
    }

    /**
     * Matches on restriction id; if several entries share the id, findAny may return any of them.
     * Reads the field directly, so callers must first check that restrictions is not null, as
     * getColumnFormat does.
     */
    private String findRestriction(ReportColumnRestriction restriction) {
        String result = restrictions.stream()
            .filter(r -> r.getRestrictionId() == restriction.getRestrictionId())
            .map(ReportColumnRestrictionValue::getValue)
            .findAny()
            .orElse(null);
        if (result == null) {
            LOG.warn("Cannot find report column restriction " + restriction + ". Restrictions=" + Arrays.toString(restrictions.toArray()));
        }
        return result;
    }

    public boolean isEqualWORestrictions(ReportColumnValue v) {
        // A null id on this object gives false even when the other id is also null.
        if (getId() != null && getId().equals(v.getId())) {
            // compare copies with restrictions and ids cleared
            ReportColumnValue cloneThis = this.toBuilder().build();
            ReportColumnValue cloneV = v.toBuilder().build();
            cloneThis.setRestrictions(null);
            cloneV.setRestrictions(null);
            cloneThis.setId(null);
            cloneV.setId(null);
            return cloneThis.equals(cloneV);
        }
        return false;
    }

    public List<ReportColumnRestrictionValue> getRestrictions() {
        // When the field is null a new empty list is returned, so changes made to it are not kept
        // on this object.
        return restrictions == null ? new ArrayList<>() : restrictions;
    }

    /**
     * Only null counts as unset, so an empty label string still marks the column as changed.
     */
    public boolean isDefault() {
        boolean changed = label != null || sumLabel != null || maxLabel != null || minLabel != null || avgLabel != null || cntLabel != null
            || dcntLabel != null || grpLabel != null || colLabel != null || recLabel != null || rowLabel != null;
        if (restrictions != null && !restrictions.isEmpty()) {
            changed = changed || restrictions.stream().anyMatch(r -> !r.isDefaultValue());
        }
        return !changed;
    }
}
