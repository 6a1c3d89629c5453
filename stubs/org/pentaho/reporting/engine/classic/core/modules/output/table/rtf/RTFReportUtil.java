/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.rtf;

import java.io.IOException;
import java.io.OutputStream;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PlainReportRenderer;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;

/**
 * "RTF" output of the plain renderer: the rows as text.
 */
public final class RTFReportUtil {

    private RTFReportUtil() {
    }

    public static void createRTF(MasterReport report, OutputStream out) throws ReportProcessingException, IOException {
        PlainReportRenderer.writeText(report, out);
    }
}
