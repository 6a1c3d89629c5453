/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.jexcel;

/**
 * Told before a workbook is closed or saved; returning false cancels the default action.
 */
public interface WorkbookEventHandler {

    boolean beforeClose(WorkbookEventObject eventObject);

    boolean beforeSave(WorkbookEventObject eventObject);
}
