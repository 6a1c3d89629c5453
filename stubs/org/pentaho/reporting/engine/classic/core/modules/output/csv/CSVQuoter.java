/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.csv;

/**
 * Quotes CSV values: a value holding the separator, a quote or a line break is enclosed in
 * quotes, with its quotes doubled.
 */
public class CSVQuoter {

    private String separator = ",";

    public CSVQuoter() {
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String doQuoting(String value) {
        if (value.contains(separator) || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0
                || value.indexOf('\r') >= 0) {
            return '"' + value.replace("\"", "\"\"") + '"';
        }
        return value;
    }
}
