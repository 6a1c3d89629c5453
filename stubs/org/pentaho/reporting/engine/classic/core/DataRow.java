/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core;

/**
 * The values of the current row (table columns, expression values or parameters) by name.
 */
public interface DataRow {

    Object get(String name);
}
