/*
 * Unchecked exceptions that carry an HTTP status with the message, built through static factories
 * that pick the status: NOT_FOUND for lookups, INTERNAL_SERVER_ERROR for server and remote
 * failures, BAD_REQUEST through IncorrectArgumentException, or whatever an ApiErrorTemplate holds.
 * Being unchecked, they pass up through mapper code without throws clauses, and
 * RestAdminExceptionMapper reads the status to build the response.
 */
package com.syratec.ws.admin.rest.common.exception;

import com.syratec.cc.objects.ObjectType;

import javax.ws.rs.core.Response;

/**
 * An error of a REST admin request, answered with its HTTP status and message (see
 * {@link RestAdminExceptionMapper}). Messages given with arguments are {@link String#format}
 * patterns.
 */
public class RestAdminException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** The kind of operation on the server that failed. */
    public enum RemoteOperationType {
        CREATE, READ, UPDATE, DELETE
    }

    /** A request argument is wrong: answered with 400. */
    public static class IncorrectArgumentException extends RestAdminException {

        private static final long serialVersionUID = 1L;

        public IncorrectArgumentException(String message) {
            super(Response.Status.BAD_REQUEST, message, null);
        }
    }

    private final Response.Status status;

    public RestAdminException(Response.Status status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public Response.Status getStatus() {
        return status;
    }

    /**
     * A null type puts the text null in the message, e.g. null with id '7' not found, instead of
     * throwing a NullPointerException.
     */
    public static RestAdminException objectNotFoundById(ObjectType objectType, Object id) {
        return objectNotFoundById(objectType == null ? null : objectType.getName(), id);
    }

    public static RestAdminException objectNotFoundById(String objectType, Object id) {
        return new RestAdminException(Response.Status.NOT_FOUND,
                String.format("%s with id '%s' not found", objectType, id), null);
    }

    public static RestAdminException objectNotFoundByName(ObjectType objectType, String name) {
        return new RestAdminException(Response.Status.NOT_FOUND,
                String.format("%s with name '%s' not found", objectType == null ? null : objectType.getName(), name), null);
    }

    public static RestAdminException serverError(String message, Object... args) {
        return serverError(null, message, args);
    }

    /**
     * The cause is kept as the exception's cause, so the mapper's error log shows its stack trace
     * too.
     */
    public static RestAdminException serverError(Throwable cause, String message, Object... args) {
        return new RestAdminException(Response.Status.INTERNAL_SERVER_ERROR, format(message, args), cause);
    }

    /**
     * Builds the subtype rather than a plain RestAdminException with the same status, so it can be
     * caught apart from other errors.
     */
    public static RestAdminException incorrectArgument(String message, Object... args) {
        return new IncorrectArgumentException(format(message, args));
    }

    public static RestAdminException remoteOperationFailed(Throwable cause, RemoteOperationType operation,
            ObjectType objectType) {
        return remoteOperationFailed(cause, operation, objectType == null ? null : objectType.getName());
    }

    public static RestAdminException remoteOperationFailed(Throwable cause, RemoteOperationType operation,
            String objectType) {
        // The operation's name is lower-cased into the message, e.g. UPDATE on campaign gives
        // Failed to update campaign.
        return new RestAdminException(Response.Status.INTERNAL_SERVER_ERROR,
                String.format("Failed to %s %s", operation.name().toLowerCase(), objectType), cause);
    }

    /** A call to the server about an object of the type failed. */
    public static RestAdminException remoteOperationFailed(Throwable cause, ObjectType objectType) {
        return new RestAdminException(Response.Status.INTERNAL_SERVER_ERROR,
                String.format("Remote operation on %s failed", objectType == null ? null : objectType.getName()), cause);
    }

    /**
     * Copies the template's status, message and cause; a template never given errorDetails carries
     * its status's reason phrase as the message.
     */
    public static RestAdminException fromErrorTemplate(ApiErrorTemplate template) {
        return new RestAdminException(template.getStatus(), template.getMessage(), template.getCause());
    }

    /**
     * Skipping String.format when args is null or empty keeps a message such as 100% done from
     * throwing on a stray % sign.
     */
    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
