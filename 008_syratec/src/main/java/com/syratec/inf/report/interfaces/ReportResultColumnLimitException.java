/*
 * Size-limit exception whose limit counts columns; getColumnsLimit returns the same value as
 * getDataSizeLimit.
 */
package com.syratec.inf.report.interfaces;

public class ReportResultColumnLimitException extends ReportResultSizeLimitException {
    public ReportResultColumnLimitException(String msg, int columnsLimit) {
        super(msg, columnsLimit);
    }

    public int getColumnsLimit() {
        return getDataSizeLimit();
    }
}
