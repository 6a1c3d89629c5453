/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.jexcel;

import com.jniwrapper.win32.jexcel.format.TextAlignment;

/**
 * A cell of a worksheet; only a Worksheet gives one, so none exists on this host.
 */
public class Cell {

    Cell() {
    }

    public String getString() {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public Double getNumber() {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public String getNumberFormat() {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public void setValue(String value) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public void setColumnWidth(double width) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public void setHorizontalAlignment(TextAlignment alignment) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }
}
