/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core;

/**
 * Thrown when a report has nothing to lay out.
 */
public class EmptyReportException extends ReportProcessingException {

    private static final long serialVersionUID = 1L;

    public EmptyReportException(String message) {
        super(message);
    }
}
