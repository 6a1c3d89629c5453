/*
 * Report exception carrying an integer data size limit, fixed at construction and read through
 * getDataSizeLimit.
 */
package com.syratec.inf.report.interfaces;

public class ReportResultSizeLimitException extends ReportException {

    private final int dataSizeLimit;

    public ReportResultSizeLimitException(String msg, int dataSizeLimit) {
        super(msg);
        this.dataSizeLimit = dataSizeLimit;
    }

    public int getDataSizeLimit() { return dataSizeLimit; }
}
