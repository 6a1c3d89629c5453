/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.function;

/**
 * A named value computed from the data row.
 */
public interface Expression {

    String getName();

    Object getValue();

    /** A fresh copy for a new report run. */
    Expression getInstance();
}
