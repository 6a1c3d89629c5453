/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.html;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PlainReportRenderer;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;

public final class HtmlReportUtil {

    private HtmlReportUtil() {
    }

    /**
     * One HTML page with the rows as a table; the scripts are linked in the head, the chart
     * markup goes before the table and the style text into a style element (each may be null).
     */
    public static void createStreamHTML(MasterReport report, OutputStream out, List<String> scripts, String chart,
                                        String style) throws ReportProcessingException, IOException {
        PlainReportRenderer.writeHtml(report, out, scripts, chart, style);
    }
}
