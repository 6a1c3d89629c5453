/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.jexcel;

import com.jniwrapper.win32.automation.types.Variant;

/**
 * A range of cells of a worksheet; only a Worksheet gives one, so none exists on this host.
 */
public class Range {

    Range() {
    }

    public void setValue2(Variant value) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public void setNumberFormat(String format) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }
}
