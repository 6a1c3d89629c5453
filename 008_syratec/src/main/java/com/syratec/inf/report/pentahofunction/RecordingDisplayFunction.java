package com.syratec.inf.report.pentahofunction;

import org.jboss.logging.Logger;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

/**
 * Function that formats recording trail for reporting
 *
 */
public class RecordingDisplayFunction extends AbstractFunction {

    /**
     * logger
     */
    private static final Logger log = Logger.getLogger(RecordingDisplayFunction.class);
    /**
     * Name of the field in the query that keeps ; separated values of the
     * following format:
     * recording uuid, recording start time stamp, length of the recording (in milliseconds)
     */
    private String recordingValue;
    /**
     * Only the exact value "TRUE" turns on export formatting.
     */
    private String isExportedFlag;

    /**
     * @return the recordingValue
     */
    public String getRecordingValue() {
        return recordingValue;
    }

    /**
     * @param recordingValue the recordingValue to set
     */
    public void setRecordingValue(String recordingValue) {
        this.recordingValue = recordingValue;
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
    public RecordingDisplayFunction(String string) {
        super(string);
    }

    /**
     * default constructor
     */
    public RecordingDisplayFunction() {
    }

    /**
     * Function main method that returns the value to be displayed. Checks if we
     * are doing export to format accordingly.
     */
    @Override
    public Object getValue() {
        Object row = getDataRow().get(getRecordingValue());
        // A missing field gives an empty cell instead of null.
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
        // The comparison is case sensitive, so "true" or a null flag selects the internal viewer
        // format.
        return "TRUE".equals(isExportedFlag);
    }

    /**
     * if we are doing export, replace formatted values with
     * just time string
     *
     * @param value original string
     * @return formatted string
     */
    public static Object formatForExport(String value) {
        StringBuilder export = new StringBuilder();

        // If there are multiple entries in the recording parameter
        for (String recording : value.split(";\\s*")) {
            // If the recording parameter is missing data.
            String[] recs = recording.split(",\\s*");
            // Entries with fewer than three parts are logged and dropped, so the result is empty
            // when every entry is malformed.
            if (recs.length < 3) {
                log.error("Wrong number of paramters for recording:" + recording);
                continue;
            }
            // Entries are joined with single spaces, and no separator is added ahead of the first
            // entry that is kept.
            if (export.length() > 0) {
                export.append(" ");
            }
            export.append(getRecordItem(recs[1], recs[2]));
        }
        return export.toString();
    }

    /**
     * Format recording value in a way that internal viewer can recognize it.
     * Value format: [recording id, recording start, recording length in
     * milliseconds]+
     *
     * @param value Recording value
     * @return configuration string
     */
    protected static Object formatForInternalViewer(String value) {
        StringBuilder result = new StringBuilder();
        boolean firstValue = true;
        for (String recording : value.split(";\\s*")) {
            String[] recs = recording.split(",\\s*");
            if (recs.length < 3) {
                log.error("Wrong number of parameters for recording:" + recording);
                continue;
            }
            // The "||" separator goes only between kept entries, because firstValue is still true
            // after skipped malformed ones.
            if (!firstValue) {
                result.append("||");
            }
            result.append("display=").append(getRecordItem(recs[1], recs[2])).append("|");
            result.append("href=").append("#").append("|");
            // The recording id is placed inside single quotes without escaping, so an id
            // containing a quote would break the generated onclick.
            result.append("onclick=").append("loadRecording('" + recs[0] + "')");
            firstValue = false;
        }
        return result.toString();
    }

    /**
     * Format text that is to be displayed
     *
     * @param timeStamp internal
     * @param length internal
     * @return internal
     */
    private static String getRecordItem(String timeStamp, String length) {
        // Lengths are rounded to the nearest whole second before splitting, so 1499 ms gives 1 and
        // 1500 ms gives 2. A non-numeric length makes parseLong throw, and that aborts the whole
        // value instead of skipping one entry.
        long len = (Long.parseLong(length) + 500) / 1000;
        // Whole minutes with no upper cap, so 3725 s shows as 62:05 rather than rolling over into
        // hours.
        long minutes = (len - len % 60) / 60;
        long seconds = len % 60;
        // The start time stamp is printed exactly as received, followed by the length in
        // parentheses, for example "ts(2:05)".
        return String.format("%1$s(%2$d:%3$02d)", timeStamp, minutes, seconds);
    }
}
