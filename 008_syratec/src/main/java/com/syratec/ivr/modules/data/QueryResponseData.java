/*
 * Collects what a web service answers a Query module. Records are appended one map per record,
 * from field name to value. An error can be set in the constructor or later with setError.
 * hasError depends only on the error code, so records and an error can be held at the same time.
 */
package com.syratec.ivr.modules.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a web service answered a Query module: the records, field by field, or an error with its
 * code and description.
 */
public class QueryResponseData {

    private final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private String errorCode;
    private String errorDescription;

    public QueryResponseData() {
    }

    public QueryResponseData(String errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public void addRecord(Map<String, String> record) {
        data.add(record);
    }

    public List<Map<String, String>> getData() {
        return data;
    }

    /**
     * A description set together with a null code does not count as an error.
     */
    public boolean hasError() {
        return errorCode != null;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setError(String errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    @Override
    public String toString() {
        return hasError() ? "error " + errorCode + ": " + errorDescription : data.size() + " records";
    }
}
