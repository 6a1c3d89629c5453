/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.com.types;

/**
 * A COM class id, looked up by its program id in the registry of COM classes. This host has no
 * COM registry, so no program id is registered.
 */
public class CLSID {

    public CLSID(String progId) {
        throw new IllegalStateException("COM class \"" + progId + "\" is not registered on this host");
    }
}
