/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.rtf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PlainReportRenderer;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;

/**
 * RTF output of the plain renderer: the report's lines of text as paragraphs of a plain RTF
 * document, the fields separated by tabs.
 */
public final class RTFReportUtil {

    private RTFReportUtil() {
    }

    public static void createRTF(MasterReport report, OutputStream out) throws ReportProcessingException, IOException {
        StringBuilder b = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Helvetica;}}\\f0\\fs20\n");
        for (String line : PlainReportRenderer.textLines(report)) {
            for (char c : line.toCharArray()) {
                if (c == '\\' || c == '{' || c == '}') {
                    b.append('\\').append(c);
                } else if (c == '\t') {
                    b.append("\\tab ");
                } else if (c == '\n') {
                    b.append("\\line ");
                } else if (c > 127) {
                    // a UTF-16 unit as a signed 16-bit number, '?' for readers without Unicode
                    b.append("\\u").append((int) (short) c).append('?');
                } else {
                    b.append(c);
                }
            }
            b.append("\\par\n");
        }
        out.write(b.append("}\n").toString().getBytes(StandardCharsets.US_ASCII));
    }
}
