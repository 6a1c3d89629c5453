/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.html;

import org.pentaho.reporting.libraries.repository.ContentLocation;
import org.pentaho.reporting.libraries.repository.DefaultNameGenerator;

/**
 * Where the HTML page (content) and its data items go.
 */
public interface HtmlPrinter {

    void setContentWriter(ContentLocation location, DefaultNameGenerator nameGenerator);

    void setDataWriter(ContentLocation location, DefaultNameGenerator nameGenerator);

    void setUrlRewriter(SingleRepositoryURLRewriter rewriter);

    ContentLocation getContentLocation();

    DefaultNameGenerator getContentNameGenerator();
}
