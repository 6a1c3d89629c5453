/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.jexcel.format;

/**
 * Horizontal alignment of a cell's text.
 */
public enum TextAlignment {
    RIGHT
}
