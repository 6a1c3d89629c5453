/*
 * Holds the state of one report execution: the query, its import parameters and group fields, the
 * data source, the result storage, the table model builder and a row cursor. Column names and
 * types are read from the storage's field definitions, so both are empty until a storage is set.
 * The storage is closed when this object is finalized.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ReportExecutionContext {

    private ReportDataSource dataSource;
    private RepDataStorage storage;
    private List<GroupInfo> groupFields;
    private final String query;
    private final List<String> importParameters;
    private TableModelBuilder tableModelBuilder;
    /**
     * Default true; only the four-argument constructor or the setter changes it.
     */
    private boolean groupHeaderRequired = true;
    /**
     * Read position kept for callers; this class only stores it.
     */
    private int lastRowRead = 0;
    /**
     * Default label "records" until a caller sets another.
     */
    private String reportItemsName = "records";
    private boolean summary;

    public String getReportItemsName() {
        return reportItemsName;
    }

    public void setReportItemsName(String reportItemsName) {
        this.reportItemsName = reportItemsName;
    }

    public boolean isSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }

    /**
     * One alias per field definition, in storage order, so index i matches index i of
     * getColumnTypes. With no storage the result is an empty Vector.
     */
    public Vector<String> getColumnNames() {
        if (getStorage() == null)
            return new Vector<String>(0);

        Vector<String> columnNames = new Vector<String>(getStorage().getFieldDefs().length);
        for (RepFieldDefImpl name : getStorage().getFieldDefs()) {
            columnNames.add(name.getAlias());
        }
        return columnNames;
    }

    public List<RepFieldType> getColumnTypes() {
        // Collections.emptyList is immutable, while the list built below can be modified.
        if (getStorage() == null)
            return Collections.emptyList();
        List<RepFieldType> columnTypes = new ArrayList<RepFieldType>(getStorage().getFieldDefs().length);
        for (RepFieldDefImpl f : getStorage().getFieldDefs()) {
            columnTypes.add(f.getType());
        }
        return columnTypes;
    }

    public int getLastRowRead() {
        return lastRowRead;
    }

    public void setLastRowRead(int lastRowRead) {
        this.lastRowRead = lastRowRead;
    }

    /**
     * The lists are stored as given, without copying.
     */
    public ReportExecutionContext(List<GroupInfo> groupFields, String query, List<String> importParameters) {
        this.groupFields = groupFields;

        this.query = query;
        this.importParameters = importParameters;

    }

    public ReportExecutionContext(List<GroupInfo> groupFields,
                                  String query,
                                  List<String> importParameters,
                                  boolean groupHeaderRequired) {
        this(groupFields, query, importParameters);
        setGroupHeaderRequired(groupHeaderRequired);
    }



    /**
     * Derived only from the query, so two contexts with the same query share an id. For example,
     * query "q1" gives "q1_storage", and a null query gives "null_storage".
     */
    public String getStorageId() {
        return query + "_storage";
    }

    public TableModelBuilder getReportDataSet() {
        return tableModelBuilder;
    }

    /**
     * Pairs with getReportDataSet; both use the tableModelBuilder field.
     */
    public void setReporDataSet(TableModelBuilder builder) {
        this.tableModelBuilder = builder;
    }

    public List<String> getImportParameters() {
        return importParameters;
    }

    /**
     * Closes only the storage held at collection time; setStorage does not close a storage it
     * replaces.
     */
    @Override
    protected void finalize() throws Throwable {
        if (storage != null)
            storage.close();
    }

    public List<GroupInfo> getGroupFields() {
        return groupFields;
    }

    public void setGroupFields(List<GroupInfo> groupFields) {
        this.groupFields = groupFields;
    }

    public RepDataStorage getStorage() {
        return storage;
    }

    public String getQuery() {
        return query;
    }

    public ReportDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(ReportDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setStorage(RepDataStorage storage) {
        this.storage = storage;
    }


    /**
     * Clears the storage's cache but keeps the storage itself, so getStorage still returns it.
     */
    public void clearStorageCache() {
        if (storage != null)
            storage.clearCache();
    }

    public boolean isGroupHeaderRequired() {
        return groupHeaderRequired;
    }

    public void setGroupHeaderRequired(boolean groupHeaderRequired) {
        this.groupHeaderRequired = groupHeaderRequired;
    }
}
