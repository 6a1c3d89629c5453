/*
 * Builds a column description from a field definition and keeps its native labels next to the
 * custom values inherited from ReportColumnValue. The constructor derives the type id and fills
 * the native labels from the localizer's version of the field, one label per total-row function.
 * merge then copies the id, type, restrictions and custom labels from another column onto this
 * one. The Lombok setters are private, so outside code cannot set the native labels, and equality
 * also compares the superclass fields.
 */
package com.syratec.inf.report.customization;

import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportLocalizer;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter(AccessLevel.PRIVATE)
@EqualsAndHashCode(callSuper = true)
public class ReportColumnFullValue extends ReportColumnValue implements Serializable{
    private static final long serialVersionUID = 1L;

    private String nativeLabel;
    private String nativeSumLabel;
    private String nativeMaxLabel;
    private String nativeMinLabel;
    private String nativeAvgLabel;
    private String nativeCntLabel;
    private String nativeDcntLabel;
    private String nativeGrpLabel;
    private String nativeColLabel;
    private String nativeRecLabel;
    private String nativeRowLabel;

    /**
     * The field must be a RepFieldDefImpl because it is cast for the localizer, and the type id
     * comes from the field-type mapping, so a DOUBLE field gives id 4.
     */
    public ReportColumnFullValue(String dsClass, RepFieldDef field, ReportLocalizer localizer) {
        super(dsClass, field.getName());
        setType(ReportColumnDataType.getReportFieldDataType(field.getType()).getId());

        RepFieldDefImpl localizedField = localizer.getLocalizedFieldDef(dsClass, (RepFieldDefImpl) field, null);

        // This is set before the loop, so if valuesList yields NO_FUNCTION, the summary display
        // computed for it replaces this label.
        setNativeLabel(localizedField.getDisplay());

        TotalRowFunction.valuesList().forEach(totalRowFunction ->
                setNativeSummaryDisplay(totalRowFunction, ReportContext.getSummaryColumnDisplay(totalRowFunction, localizedField, localizer))
        );
    }

    /**
     * Routes each function's display to its matching native label; a function not listed here
     * leaves every label unchanged.
     */
    private void setNativeSummaryDisplay(TotalRowFunction function, String value) {
        switch (function) {
            case MAX:
                setNativeMaxLabel(value);
                break;
            case MIN:
                setNativeMinLabel(value);
                break;
            case AVG:
                setNativeAvgLabel(value);
                break;
            case COUNT:
                setNativeCntLabel(value);
                break;
            case DISTINCT_COUNT:
                setNativeDcntLabel(value);
                break;
            case PERCENT_GROUP:
                setNativeGrpLabel(value);
                break;
            case PERCENT_REPORT:
                setNativeColLabel(value);
                break;
            case PERCENT_COUNT:
                setNativeRecLabel(value);
                break;
            case PERCENT_COLUMNS_RELATION:
                setNativeRowLabel(value);
                break;
            case SUM:
                setNativeSumLabel(value);
                break;
            case NO_FUNCTION:
                setNativeLabel(value);
        }
    }

    /**
     * Copies the id, type, restrictions and every custom label from the given column, leaving the
     * native labels from construction as they were.
     */
    public void merge(ReportColumnValue column) {
        this.setId(column.getId());
        this.setType(column.getType());
        this.setRestrictions(column.getRestrictions());
        this.setLabel(column.getLabel());
        this.setSumLabel(column.getSumLabel());
        this.setMaxLabel(column.getMaxLabel());
        this.setMinLabel(column.getMinLabel());
        this.setAvgLabel(column.getAvgLabel());
        this.setCntLabel(column.getCntLabel());
        this.setDcntLabel(column.getDcntLabel());
        this.setGrpLabel(column.getGrpLabel());
        this.setColLabel(column.getColLabel());
        this.setRecLabel(column.getRecLabel());
        this.setRowLabel(column.getRowLabel());
    }
}
