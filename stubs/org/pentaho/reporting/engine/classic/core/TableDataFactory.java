/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Serves table models by query name.
 */
public class TableDataFactory implements DataFactory {

    private final Map<String, TableModel> tables = new HashMap<>();

    public TableDataFactory() {
    }

    public TableDataFactory(String name, TableModel table) {
        addTable(name, table);
    }

    public void addTable(String name, TableModel table) {
        tables.put(name, table);
    }

    @Override
    public TableModel queryData(String query, DataRow parameters) throws ReportProcessingException {
        TableModel table = tables.get(query);
        if (table == null) {
            throw new ReportProcessingException("Query '" + query + "' is not recognized");
        }
        return table;
    }
}
