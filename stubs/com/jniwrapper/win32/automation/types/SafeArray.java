/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.automation.types;

import java.lang.reflect.Array;

/**
 * An automation array of the given bounds, filled by index.
 */
public class SafeArray {

    private final int[] bounds;
    private final Object[] elements;

    public SafeArray(int[] bounds, Class<?> elementType) {
        this.bounds = bounds.clone();
        int size = 1;
        for (int b : bounds) {
            size *= b;
        }
        this.elements = (Object[]) Array.newInstance(elementType, size);
    }

    public void set(int[] index, Object value) {
        int offset = 0;
        for (int i = 0; i < bounds.length; i++) {
            if (index[i] < 0 || index[i] >= bounds[i]) {
                throw new ArrayIndexOutOfBoundsException(index[i]);
            }
            offset = offset * bounds[i] + index[i];
        }
        elements[offset] = value;
    }
}
