/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.excel;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.types.VariantBool;

/**
 * The COM peer of a worksheet; only a Worksheet gives one, so none exists on this host.
 */
public class _Worksheet {

    _Worksheet() {
    }

    public void setEnableCalculation(VariantBool enable) {
        throw new UnsupportedOperationException("Microsoft Excel is not available on this host");
    }

    public void calculate(Int32 reserved) {
        throw new UnsupportedOperationException("Microsoft Excel is not available on this host");
    }
}
