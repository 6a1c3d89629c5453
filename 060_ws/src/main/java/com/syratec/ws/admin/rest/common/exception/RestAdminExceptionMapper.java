/*
 * Turns each RestAdminException into a JSON response carrying the exception's own status; server
 * errors go to the error log, all others only to debug, and the body is built with Gson as a plain
 * string.
 */
package com.syratec.ws.admin.rest.common.exception;

import com.google.gson.JsonObject;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers a {@link RestAdminException} with its status and an API_ERROR body holding the status,
 * the time and the message.
 */
@Provider
public class RestAdminExceptionMapper implements ExceptionMapper<RestAdminException> {

    private static final Logger log = LoggerFactory.getLogger(RestAdminExceptionMapper.class);

    @Override
    public Response toResponse(RestAdminException exception) {
        // A 404 or 400 is logged at debug level only; a 500 goes to the error log with its stack
        // trace.
        if (exception.getStatus().getFamily() == Response.Status.Family.SERVER_ERROR) {
            log.error(exception.getMessage(), exception);
        } else {
            log.debug(exception.getMessage(), exception);
        }
        JsonObject body = new JsonObject();
        body.addProperty("httpStatus", exception.getStatus().getStatusCode());
        body.addProperty("timestamp", System.currentTimeMillis());
        body.addProperty("message", exception.getMessage());
        body.addProperty("kind", "API_ERROR");
        // The body is already a string, so the entity is sent as is with the JSON media type.
        return Response.status(exception.getStatus()).type(MediaType.APPLICATION_JSON_TYPE).entity(body.toString()).build();
    }
}
