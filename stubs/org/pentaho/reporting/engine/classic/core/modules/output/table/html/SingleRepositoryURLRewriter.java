/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.html;

/**
 * Rewrites links to data items relative to the content item within one repository; the plain
 * renderer writes no data items, so nothing is rewritten.
 */
public class SingleRepositoryURLRewriter {
}
