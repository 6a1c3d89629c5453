/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.xls;

import java.io.IOException;
import java.io.OutputStream;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PlainReportRenderer;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;

/**
 * "Excel" output of the plain renderer: the rows as tab-separated text.
 */
public final class ExcelReportUtil {

    private ExcelReportUtil() {
    }

    public static void createXLS(MasterReport report, OutputStream out) throws ReportProcessingException, IOException {
        PlainReportRenderer.writeText(report, out);
    }

    public static void createXLSX(MasterReport report, OutputStream out) throws ReportProcessingException, IOException {
        PlainReportRenderer.writeText(report, out);
    }
}
