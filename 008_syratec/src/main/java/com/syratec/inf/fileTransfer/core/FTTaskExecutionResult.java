/*
 * Carries the outcome of one transfer: its TransferStatus, its duration and an optional exception.
 * The two-argument constructor leaves the exception null.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.upload.TransferStatus;

public class FTTaskExecutionResult {
    private final Throwable exception;
    private final long duration;
    private TransferStatus transferStatus;

    public static enum Code {
        OK, LOGIN_ERROR, TRANSFER_ERROR, TIMEOUT_EXPIRATION, STOP
    }

    public FTTaskExecutionResult(TransferStatus code, long duration,
            Throwable exception) {
        this.transferStatus = code;
        this.duration = duration;
        this.exception = exception;
    }

    public FTTaskExecutionResult(TransferStatus code, long duration) {
        this(code, duration, null);
    }

    public long getDuration() {
        return duration;
    }

    public Throwable getException() {
        return exception;
    }

    public TransferStatus getCode() {
        return transferStatus;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(transferStatus);
        // A zero duration is left out of the text. For example, OK with a duration of 120 prints
        // "OK, duration=120,", while a zero duration prints just "OK".
        if (duration != 0)
            buf.append(", duration=").append(duration).append(',');
        if (exception != null)
            buf.append(", exception=").append(exception.toString());
        return buf.toString();
    }
}
