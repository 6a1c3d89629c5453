package com.syratec.ws.admin.rest.common.exception;

import javax.ws.rs.core.Response;

/**
 * The status, message and cause of an API error, built step by step and turned into a
 * {@link RestAdminException} with {@link RestAdminException#fromErrorTemplate}.
 */
public class ApiErrorTemplate {

    private final Response.Status status;
    private String message;
    private Throwable cause;

    private ApiErrorTemplate(Response.Status status) {
        this.status = status;
        // The message starts as the reason phrase of the status, e.g. "Bad Request", until
        // errorDetails replaces it.
        this.message = status.getReasonPhrase();
    }

    public static ApiErrorTemplate badRequest() {
        return new ApiErrorTemplate(Response.Status.BAD_REQUEST);
    }

    /** The message, followed by the cause's own message when it has one. */
    public ApiErrorTemplate errorDetails(Throwable cause, String message) {
        this.cause = cause;
        // E.g. "Invalid date" with a cause whose message is "x" gives "Invalid date: x". A cause
        // without a message leaves the message as given.
        this.message = cause == null || cause.getMessage() == null ? message : message + ": " + cause.getMessage();
        return this;
    }

    public Response.Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }
}
