package com.syratec.ivr.common.util.systeminfo;

/**
 * A field of a system record could not be read.
 */
public class SystemInfoDataAccessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it can pass through Cursor getters, which declare no checked exceptions.
     */
    public SystemInfoDataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
