/*
 * Wraps a report data storage as a table model that returns cell values formatted for display. The
 * constructor decides once per column, from its field type, whether values need formatting.
 * getValueAt passes each raw cell through format. format returns the null placeholder or the raw
 * value, computes a percent-of-report share, or hands the value to the inherited localizer. Pivot
 * columns get their group value as a name prefix.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.server.xml.ReportTemplate;

import org.jboss.logging.Logger;

/**
 * Formatting values according to their types
 */
public class FormattedTableModel extends TableModelWrapper {

    private static final Logger log = Logger.getLogger(FormattedTableModel.class);

    /**
     * One entry per column, in field-definition order; false makes format return the raw value. It
     * is filled only in the constructor, so it reflects the field types at construction time.
     */
    private boolean[]                      formatInternallyFlags;
    private String                         nullValueString                  = "-";


    public FormattedTableModel(RepDataStorage storage) {
        super(storage);

        // --- calculate 'formatInternallyFlags':
        formatInternallyFlags = new boolean[storage.getFieldDefs().length];
        for (int i = 0; i < storage.getFieldDefs().length; i++) {
            RepFieldDef field = storage.getFieldDefs()[i];
            switch (field.getType()) {
            case WEEK:
            case DATE:
            case DATE_HOUR:
            case DATETIME:
            case DATETIME_MS:
            case TIME:
            case YEAR:
            case DURATION:
            case HOUR_OF_DAY:
            case PERCENT:
            case PERCENT_OF_REPORT:
            case RECORDING:
            case TRANSCRIPT:
            case LONG:
            case MONTH_OF_YEAR:
            case DAY_OF_WEEK:
                formatInternallyFlags[i] = true;
                break;
            case DOUBLE:
                // A DOUBLE column stays unformatted only when it is a CRM field of CURRENCY data
                // type; every other DOUBLE falls through to true.
                if (field instanceof RepFieldDefForCRMType) {
                    RepFieldDefForCRMType crmField = (RepFieldDefForCRMType) field;
                    if (crmField.getCRMFieldDataType() == CRMFieldDataType.CURRENCY) {
                        formatInternallyFlags[i] = false;
                        break;
                    }
                }

                formatInternallyFlags[i] = true;
                break;
            default:
                formatInternallyFlags[i] = false;
            }
        }
    }

    public void setNullValueString(String nullValueString) {
        this.nullValueString = nullValueString;
    }

    public Object format(Object value, int columnIndex) {
        // Checked before the flag, so a null in any column shows the placeholder, which is "-"
        // unless setNullValueString changed it.
        if (value == null) {
            return nullValueString;
        }
        if (!formatInternallyFlags[columnIndex]) {
            return value;
        }

        // The share is the cell value over the sum of the divisor column that ReportTemplate
        // picks. For example, 25 with a sum of 200 gives 0.125, which goes to the percent format.
        // A zero sum, or any exception while parsing or finding the divisor, yields the
        // placeholder.
        if (storage.getFieldDefs()[columnIndex].getType() == RepFieldType.PERCENT_OF_REPORT) {
            try {
                Double v = Double.valueOf(value.toString());
                double div = ReportTemplate.getDivisorFieldForPercentsCalculation(storage.getFieldDefs()[columnIndex],
                        storage).getSum();
                if (div != 0) {
                    return localizer.getPercentFormat().format(v / div);
                } else {
                    return nullValueString;
                }
            } catch (Exception e) {
                log.error("Exception during getting divisor field for %col calculation: " + e.getMessage());
                return nullValueString;
            }
        }

        return localizer.formatCellValue(value, storage.getFieldDefs()[columnIndex], nullValueString);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return format(super.getValueAt(rowIndex, columnIndex), columnIndex);
    }

    @Override
    public String getColumnName(int columnIndex) {
        RepFieldDefImpl field = fieldDefs[columnIndex];
        String currentColumnName = field.getDisplay();
        // A pivot column reads as group value, slash, display name, for example "East / Count".
        if (field.getPivotFieldDef() != null) {
            return field.getPivotGroupValue() + " / " + currentColumnName;
        }

        return currentColumnName;
    }
}
