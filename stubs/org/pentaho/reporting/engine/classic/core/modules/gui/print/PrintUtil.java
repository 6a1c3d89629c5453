/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.gui.print;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PlainReportRenderer;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;

/**
 * Prints the report's rows as lines of text on the printer the user picks in the print dialog.
 */
public final class PrintUtil {

    private PrintUtil() {
    }

    public static void print(MasterReport report) throws PrinterException, ReportProcessingException {
        final List<String> lines = new ArrayList<>();
        // This stub prints each report row as one line of monospaced text, with the values four
        // spaces apart, while Pentaho's PrintUtil prints the laid-out report pages.
        for (Object[] row : PlainReportRenderer.rows(report).getValues()) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < row.length; i++) {
                if (i > 0) {
                    b.append("    ");
                }
                b.append(row[i] == null ? "" : row[i].toString());
            }
            lines.add(b.toString());
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        if (report.getName() != null) {
            job.setJobName(report.getName());
        }
        job.setPrintable(new Printable() {
            @Override
            public int print(Graphics g, PageFormat pf, int pageIndex) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
                int lineHeight = g2.getFontMetrics().getHeight();
                int perPage = Math.max(1, (int) (pf.getImageableHeight() / lineHeight));
                int first = pageIndex * perPage;
                if (first >= lines.size() && !(pageIndex == 0 && lines.isEmpty())) {
                    return NO_SUCH_PAGE;
                }
                int x = (int) pf.getImageableX();
                int y = (int) pf.getImageableY() + lineHeight;
                for (int i = first; i < Math.min(lines.size(), first + perPage); i++, y += lineHeight) {
                    g2.drawString(lines.get(i), x, y);
                }
                return PAGE_EXISTS;
            }
        });
        if (job.printDialog()) {
            job.print();
        }
    }
}
