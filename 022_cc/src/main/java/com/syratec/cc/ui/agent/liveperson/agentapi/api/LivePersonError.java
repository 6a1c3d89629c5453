/*
 * Immutable error record made of an HTTP status and four strings. composeErrorMessage turns it
 * into the multi-line text that LivePersonKnownException uses as its message.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

public final class LivePersonError {

    private final int httpStatus;
    private final String time;
    private final String message;
    private final String internalCode;
    private final String reason;

    public LivePersonError(int httpStatus, String time, String message, String internalCode, String reason) {
        this.httpStatus = httpStatus;
        this.time = time;
        this.message = message;
        this.internalCode = internalCode;
        this.reason = reason;
    }

    /**
     * The format is chosen by whether reason is null, and httpStatus never appears in the text.
     * Example: time "t", code "c", message "m" and no reason give "Time: t.\nInternal Code:
     * c.\nError: m."; adding reason "r" inserts "Reason: r" before the Error line.
     */
    public String composeErrorMessage() {
        if (reason == null) {
            return String.format("Time: %1$s.\nInternal Code: %2$s.\nError: %3$s.", time, internalCode, message);
        }
        else {
            return String.format("Time: %1$s.\nInternal Code: %2$s.\nReason: %3$s\nError: %4$s.",
                    time, internalCode, reason, message);
        }
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getInternalCode() {
        return internalCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }
}
