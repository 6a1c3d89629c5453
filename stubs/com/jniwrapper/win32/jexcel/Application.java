/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.jexcel;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The Excel application. There is none on this host: starting it fails.
 */
public class Application {

    static final String NOT_AVAILABLE = "Microsoft Excel is not available on this host";

    public Application() throws ExcelException {
        throw new ExcelException(NOT_AVAILABLE);
    }

    public Workbook createWorkbook(String name) throws ExcelException {
        throw new ExcelException(NOT_AVAILABLE);
    }

    public Workbook openWorkbook(File file) throws ExcelException, FileNotFoundException {
        throw new ExcelException(NOT_AVAILABLE);
    }

    public Workbook openWorkbook(File file, boolean readOnly) throws ExcelException, FileNotFoundException {
        throw new ExcelException(NOT_AVAILABLE);
    }

    public void close(boolean saveChanges) {
    }

    /** Quits Excel (no application is ever made here, so there is nothing to quit). */
    public void close() {
        close(false);
    }

    /** Shows or hides the Excel window (there is none here). */
    public void setVisible(boolean visible) {
    }
}
