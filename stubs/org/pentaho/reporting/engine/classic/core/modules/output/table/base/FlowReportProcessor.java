/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.base;

import java.io.IOException;
import java.io.OutputStream;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PlainReportRenderer;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.modules.output.table.html.FlowHtmlOutputProcessor;
import org.pentaho.reporting.engine.classic.core.modules.output.table.html.HtmlPrinter;

/**
 * Writes the report as one HTML page into the content location of the output processor's
 * printer.
 */
public class FlowReportProcessor {

    private final MasterReport report;
    private final FlowHtmlOutputProcessor outputProcessor;

    public FlowReportProcessor(MasterReport report, FlowHtmlOutputProcessor outputProcessor) {
        this.report = report;
        this.outputProcessor = outputProcessor;
    }

    public void processReport() throws ReportProcessingException {
        HtmlPrinter printer = outputProcessor.getPrinter();
        if (printer == null || printer.getContentLocation() == null || printer.getContentNameGenerator() == null) {
            throw new ReportProcessingException("The HTML printer has no content location");
        }
        String name = printer.getContentNameGenerator().generateName(null, "text/html");
        try (OutputStream out = printer.getContentLocation().createItem(name)) {
            PlainReportRenderer.writeHtml(report, out, null, null, null);
        } catch (IOException e) {
            throw new ReportProcessingException("Cannot write " + name, e);
        }
    }

    public void close() {
    }
}
