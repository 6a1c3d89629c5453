package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One page of the CRM data of a dialing list's records: the column names, the rows (a row per
 * record, the record id first) and whether more records follow the page.
 */
public class PDListCRMData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public and not final, unlike the other fields, so it can be changed after construction;
     * hasMoreRecords() reads it.
     */
    public boolean hasMoreRecords;
    private final String[] columnNames;
    private final String[][] crmData;

    public PDListCRMData(boolean hasMoreRecords, String[] columnNames, String[][] crmData) {
        this.hasMoreRecords = hasMoreRecords;
        this.columnNames = columnNames;
        this.crmData = crmData;
    }

    public boolean hasMoreRecords() {
        return hasMoreRecords;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * Returns the array itself, so changes made by the caller show in this object.
     */
    public String[][] getCRMData() {
        return crmData;
    }

    @Override
    public String toString() {
        return "PDListCRMData[columns=" + Arrays.toString(columnNames) + ", rows=" + crmData.length
                + ", hasMoreRecords=" + hasMoreRecords + "]";
    }
}
