/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core;

import javax.swing.table.TableModel;

/**
 * Gives the rows of a named query.
 */
public interface DataFactory {

    TableModel queryData(String query, DataRow parameters) throws ReportProcessingException;
}
