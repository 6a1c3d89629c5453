package com.syratec.cc.interfaces;

/**
 * Failure of a file export rule operation; the cause code tells callers which step failed.
 */
public class FileExportException extends Exception {

    /**
     * Branch on these codes, not on the message text.
     */
    public enum FileExportExceptionCause {
        FTP_ROLE_SERVER_NOT_FOUND,
        EXPORT_SERVICE_NOT_FOUND,
        FINDER_EXCEPTION,
        RULE_RUN_ERROR
    }

    /**
     * Set once; the constructor does not reject null.
     */
    private final FileExportExceptionCause exportExceptionCause;

    public FileExportException(String message, FileExportExceptionCause exportExceptionCause) {
        super(message);
        this.exportExceptionCause = exportExceptionCause;
    }

    public FileExportExceptionCause getExportExceptionCause() {
        return exportExceptionCause;
    }
}
