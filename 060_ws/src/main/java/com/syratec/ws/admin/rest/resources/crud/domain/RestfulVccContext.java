/*
 * Turns the failures of one request's server calls into REST errors whose status and message name
 * the request's object. Every message is built by describe. Each method returns the exception and
 * leaves throwing it to the caller. Lombok makes the two fields final with getters and supplies
 * the builder.
 */
package com.syratec.ws.admin.rest.resources.crud.domain;

import com.syratec.ws.admin.rest.common.api.validation.DomainError;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;

import java.rmi.RemoteException;

import javax.ws.rs.core.Response;

import lombok.Builder;
import lombok.Value;

/**
 * The context of one REST request on an object: its type and id (either may be null).
 */
@Value
@Builder
public class RestfulVccContext implements VccContext {

    private static final long serialVersionUID = 1L;

    private final String objectType;
    private final String objectId;

    @Override
    public RestAdminException remoteError(RemoteException e) {
        return new RestAdminException(Response.Status.INTERNAL_SERVER_ERROR, describe("Remote call failed for"), e);
    }

    @Override
    public RestAdminException serverError(Exception e) {
        // The exception's own message follows after a colon only when it has one, e.g. "Server
        // error for skill with id '12': timeout".
        String message = describe("Server error for");
        return new RestAdminException(Response.Status.INTERNAL_SERVER_ERROR,
                e.getMessage() == null ? message : message + ": " + e.getMessage(), e);
    }

    @Override
    public RestAdminException notFound(Exception e) {
        return new RestAdminException(Response.Status.NOT_FOUND, describe("Not found:"), e);
    }

    @Override
    public RestAdminException notFound() {
        // Null is passed as the cause, so this 404 carries no underlying exception.
        return notFound(null);
    }

    @Override
    public RestAdminException notSupported() {
        return new RestAdminException(Response.Status.METHOD_NOT_ALLOWED, describe("Operation is not supported for"), null);
    }

    @Override
    public RestAdminException validationError(DomainError error) {
        // The domain error's message and then its code in parentheses follow the described object.
        return new RestAdminException(Response.Status.BAD_REQUEST,
                describe("Invalid request for") + ": " + error.getMessage() + " (" + error.getCode() + ")", null);
    }

    private String describe(String prefix) {
        // A null type reads as "object". For example, type "skill" and id "12" give "Not found:
        // skill with id '12'", and a null id leaves out the whole id part.
        StringBuilder sb = new StringBuilder(prefix).append(' ').append(objectType == null ? "object" : objectType);
        if (objectId != null) {
            sb.append(" with id '").append(objectId).append('\'');
        }
        return sb.toString();
    }
}
