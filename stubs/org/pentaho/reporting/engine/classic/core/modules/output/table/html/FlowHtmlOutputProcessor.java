/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.html;

public class FlowHtmlOutputProcessor {

    private HtmlPrinter printer;

    public HtmlPrinter getPrinter() {
        return printer;
    }

    public void setPrinter(HtmlPrinter printer) {
        this.printer = printer;
    }
}
