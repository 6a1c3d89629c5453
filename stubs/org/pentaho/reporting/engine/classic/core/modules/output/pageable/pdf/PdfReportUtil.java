/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.pageable.pdf;

import java.io.IOException;
import java.io.OutputStream;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PlainReportRenderer;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;

/**
 * "PDF" output of the plain renderer: the rows as text (no page layout).
 */
public final class PdfReportUtil {

    private PdfReportUtil() {
    }

    /** False when the report could not be written. */
    public static boolean createPDF(MasterReport report, OutputStream out) {
        try {
            PlainReportRenderer.writeText(report, out);
            return true;
        } catch (ReportProcessingException | IOException e) {
            return false;
        }
    }
}
