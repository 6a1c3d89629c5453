/*
 * Stand-in for JNIWrapper/JExcel (com.jniwrapper), the automation bridge to Microsoft Excel: no
 * registry serves it, and Excel (a host program) is not on this machine. Only the members the
 * project calls; creating the Excel application fails with ExcelException, so the dashboards and
 * exports take their "Excel is not available" path.
 */
package com.jniwrapper.win32.jexcel;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * An open Excel workbook; only an Application creates one, so none exists on this host.
 */
public class Workbook {

    Workbook() {
    }

    public Application getApplication() {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public File getFile() {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public List<Worksheet> getWorksheets() {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public Worksheet getWorksheet(String name) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public Worksheet addWorksheet(String name) throws ExcelException {
        throw new ExcelException(Application.NOT_AVAILABLE);
    }

    public void removeWorksheet(Worksheet worksheet) throws ExcelException {
        throw new ExcelException(Application.NOT_AVAILABLE);
    }

    public void save() throws IOException {
        throw new IOException(Application.NOT_AVAILABLE);
    }

    public void saveAs(File file, FileFormat format, boolean replaceExisting) throws IOException {
        throw new IOException(Application.NOT_AVAILABLE);
    }

    public void setSaved(boolean saved) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    /**
     * Does nothing here, unlike JExcel, which closes the workbook.
     */
    public void close(boolean saveChanges) {
    }

    public void setEventHandler(WorkbookEventHandler handler) {
        throw new UnsupportedOperationException(Application.NOT_AVAILABLE);
    }

    public void removeEventHandler() {
    }
}
