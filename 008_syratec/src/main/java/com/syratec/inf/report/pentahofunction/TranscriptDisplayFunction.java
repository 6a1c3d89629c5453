package com.syratec.inf.report.pentahofunction;

import org.jboss.logging.Logger;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

/**
 *
 * Function that formats transcript id for reporting
 *
 */
public class TranscriptDisplayFunction extends AbstractFunction {

    /**
     * logger
     */
    private static final Logger log = Logger.getLogger(TranscriptDisplayFunction.class);
    /**
     * Name of the field in the query that keeps ; separated transcript
     * values, each made of at least three comma separated parts
     */
    private String transcriptValue;
    private String isExportedFlag;

    /**
     * @return the transcriptValue
     */
    public String getTranscriptValue() {
        return transcriptValue;
    }

    /**
     * @param transcriptValue the transcriptValue to set
     */
    public void setTranscriptValue(String transcriptValue) {
        this.transcriptValue = transcriptValue;
    }

    /**
     * @return the isExportedFlag
     */
    public String getIsExportedFlag() {
        return isExportedFlag;
    }

    /**
     * @param isExportedFlag the isExportedFlag to set
     */
    public void setIsExportedFlag(String isExportedFlag) {
        this.isExportedFlag = isExportedFlag;
    }

    /**
     * @param string function name
     */
    public TranscriptDisplayFunction(String string) {
        super(string);
    }

    /**
     * default constructor
     */
    public TranscriptDisplayFunction() {
    }

    /**
     * Function main method that returns the value to be displayed. Checks if we
     * are doing export to format accordingly.
     */
    @Override
    public Object getValue() {
        Object row = getDataRow().get(getTranscriptValue());
        // A missing field gives an empty cell.
        if (row == null) {
            return "";
        }
        // check if we are doing export
        return isExported() ? formatForExport(row.toString()) : formatForInternalViewer(row.toString());
    }

    /**
     * checks if we are doing export
     *
     * @return true when the exported flag is "TRUE"
     */
    private boolean isExported() {
        // The comparison is case sensitive, and null or any other value selects the viewer format.
        return "TRUE".equals(isExportedFlag);
    }

    /**
     * if we are doing export, replace the value with a fixed label
     *
     * @param value original string
     * @return the label "Transcript"
     */
    public static Object formatForExport(String value) {
            // The input is ignored, so the export output is this label for any non-null value,
            // including malformed ones.
            return "Transcript";
    }

    /**
     * Format transcript value in a way that internal viewer can recognize it.
     * The first three parts of each entry are passed to loadTranscript.
     *
     * @param value Transcript value
     * @return configuration string
     */
    protected static Object formatForInternalViewer(String value) {
        StringBuilder result = new StringBuilder();
        boolean firstValue = true;
        for (String transcript : value.split(";\\s*")) {
            String[] transcriptParts = transcript.split(",\\s*");
            // Entries with fewer than three parts are logged and skipped, so a wholly malformed
            // value yields an empty result.
            if (transcriptParts.length < 3) {
                log.error("Wrong number of parameters for transcript:" + transcript);
                continue;
            }
            if (!firstValue) {
                result.append("||");
            }
            result.append("display=").append("Transcript").append("|");
            result.append("href=").append("#").append("|");
            // Every part goes through the array, but only the first three are formatted and any
            // extra parts are silently ignored. Parts are quoted without escaping.
            String onclickJS = String.format("loadTranscript('%1$s'---'%2$s'---'%3$s'---this)", (Object[]) transcriptParts);
            result.append("onclick=").append(onclickJS);
            firstValue = false;
        }
        // Returns the StringBuilder itself rather than a String, unlike the recording function.
        return result;
    }
}
