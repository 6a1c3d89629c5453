package com.syratec.inf.dc;

import java.io.Serializable;

/**
 * The outcome of a scheduled upload (import) told to the data controller's clients: how it ended,
 * a message and the short report.
 */
public class SumResourceData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * How an upload ended; ok when its data were imported (with or without problems).
     */
    public enum Result {
        EXCELLENT(true),
        SUCCESS(true),
        CANCELLED(false),
        CONFIG_ERROR(false),
        FILE_ERROR(false),
        IMPORT_ERROR(false),
        INTERNAL_ERROR(false),
        INTERNAL_FILE_ERROR(false),
        INTERNAL_IMPORT_ERROR(false),
        SYSTEM_RECOVERY(false);

        /**
         * True only for EXCELLENT and SUCCESS. Every other result means the data were not
         * imported.
         */
        public final boolean ok;

        private Result(boolean ok) {
            this.ok = ok;
        }
    }

    public final Result result;
    public final String message;
    /**
     * Not final and not a constructor argument: it is set afterwards, and the copy constructor
     * carries it over.
     */
    private String report;

    public SumResourceData(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public SumResourceData(SumResourceData other) {
        this.result = other.result;
        this.message = other.message;
        this.report = other.report;
    }

    /**
     * A copy; null for null.
     */
    public static SumResourceData copyOf(SumResourceData data) {
        return data == null ? null : new SumResourceData(data);
    }

    /**
     * The outcome as text: the result, followed by the message if there is one, e.g.
     * "FILE_ERROR: file not found".
     */
    public String resultMessage() {
        // A null result gives an empty name, so a null result with message "x" yields ": x".
        String name = result == null ? "" : result.name();
        return message == null || message.isEmpty() ? name : name + ": " + message;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    @Override
    public String toString() {
        return result + (message == null ? "" : ": " + message);
    }
}
