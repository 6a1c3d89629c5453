/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.jexcel;

import com.jniwrapper.win32.automation.OleMessageLoop;
import com.jniwrapper.win32.excel._Worksheet;

/**
 * A worksheet of a workbook; only a Workbook creates one, so none exists on this host.
 */
public class Worksheet {

    Worksheet() {
    }

    public String getName() {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public Cell getCell(int row, int column) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public Cell getCell(String address) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public Range getRange(String address) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public void setVisible(boolean visible) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public void setEventHandler(WorksheetEventHandler handler) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public OleMessageLoop getOleMessageLoop() {
        return OleMessageLoop.getInstance();
    }

    public _Worksheet getPeer() {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }
}
