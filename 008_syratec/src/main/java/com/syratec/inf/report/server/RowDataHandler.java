/*
 * Row callback: onRowData receives each row's values, and endWriting finishes the output.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.ReportException;

public interface RowDataHandler {
    public void onRowData(Object[] data) throws ReportException;
    public void endWriting() throws ReportException;
}
