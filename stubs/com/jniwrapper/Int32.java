/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper;

/**
 * A 32-bit integer parameter.
 */
public class Int32 {

    private final long value;

    public Int32(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
