/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer. The PDF
 * itself is written by Apache PDFBox.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.pageable.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PlainReportRenderer;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;

/**
 * PDF output of the plain renderer: the report's lines of text on A4 pages, a new page when
 * one is full.
 */
public final class PdfReportUtil {

    private static final float MARGIN = 50, FONT_SIZE = 10, LEADING = 14;

    private PdfReportUtil() {
    }

    /** False when the report could not be written. */
    public static boolean createPDF(MasterReport report, OutputStream out) {
        try (PDDocument doc = new PDDocument()) {
            // Only the report's text lines go into the PDF. Pentaho's PdfReportUtil renders the
            // report's full page layout.
            List<String> lines = PlainReportRenderer.textLines(report);
            PDFont font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDRectangle box = PDRectangle.A4;
            int perPage = (int) ((box.getHeight() - 2 * MARGIN) / LEADING);
            for (int first = 0; first < lines.size(); first += perPage) {
                PDPage page = new PDPage(box);
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(font, FONT_SIZE);
                    text.setLeading(LEADING);
                    text.newLineAtOffset(MARGIN, box.getHeight() - MARGIN);
                    for (String line : lines.subList(first, Math.min(lines.size(), first + perPage))) {
                        text.showText(printable(font, line));
                        text.newLine();
                    }
                    text.endText();
                }
            }
            doc.save(out);
            return true;
        } catch (ReportProcessingException | IOException e) {
            return false;
        }
    }

    /** The line with tabs as spaces and each character the font cannot show as '?'. */
    private static String printable(PDFont font, String line) {
        StringBuilder b = new StringBuilder(line.length());
        line.replace("\t", "    ").codePoints().forEach(cp -> {
            String c = new String(Character.toChars(cp));
            try {
                font.encode(c);
                b.append(c);
            } catch (IOException | IllegalArgumentException e) {
                b.append('?');
            }
        });
        return b.toString();
    }
}
