/*
 * Exposes per-domain debug sessions over HTTP for connecting, polling, reading static data and
 * disconnecting, with each call handed to the injected IVRDebugSessionManager. A client connects
 * first, then reads the session's update state and static data by the same session id, and finally
 * disconnects. Every failure goes through getErrorResponse, which logs it and returns HTTP 500
 * with a JSON error body. The manager is the only state the endpoints share.
 */
package com.syratec.ws.ivr.debug.resources;

import com.syratec.ivr.debug.DebugSessionNotFound;
import com.syratec.ws.ivr.IVRSessionManagerFactory;
import com.syratec.ws.ivr.debug.ConcurrentUpdateStateException;
import com.syratec.ws.ivr.debug.DebugConnectionException;
import com.syratec.ws.ivr.debug.IVRDebugSessionManager;
import com.syratec.ws.ivr.debug.IvrDebugSession;
import com.syratec.ws.ivr.debug.SessionAlreadyExistException;
import com.syratec.ws.ivr.debug.TimeoutResponseException;
import com.syratec.ws.ivr.debug.error.ErrorAnswer;
import com.syratec.ws.ivr.exceptions.CreationFailedException;
import com.syratec.ws.ivr.exceptions.NoSuchSessionException;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("debug/{domainId}")
public class DebugService {

    private static final Logger LOG = LoggerFactory.getLogger(DebugService.class);

    /**
     * The placeholder takes the raw session id from the path, so the message echoes back exactly
     * what the client sent.
     */
    private static final String ERR_SESSION_NOT_FOUND = "Debug session with id: '%s' not found";
    private static final String ERR_INTERNAL_SERVER_ERROR = "Internal server error. session_id: '%s'";
    /**
     * Comes from the constructor argument, or from IVRSessionManagerFactory when the no-argument
     * constructor is used; every endpoint reads it and none reassigns it.
     */
    private final IVRDebugSessionManager sessionManager;

    public DebugService(IVRDebugSessionManager manager) {
        this.sessionManager = manager;
    }

    public DebugService() {
        this(IVRSessionManagerFactory.getDebugSessionManager());
    }

    @GET
    @Path("/connect_session/{session_id}")
    public Response connectSession(@PathParam("domainId") Long domainId, @PathParam("session_id") String sessionId,
                                   @Context HttpServletRequest request) {
        try {
            // The domain id from the path is used only here, to bind the new session to its
            // domain; the other endpoints look sessions up by id alone.
            sessionManager.createDebugSession(sessionId, domainId);
        } catch (SessionAlreadyExistException e) {
            // A second connect for an id that already has a session is reported as an error, not
            // treated as a reconnect.
            final String errorMessage = "Debug session has been already initialized. Session_id: " + sessionId;
            return getErrorResponse(errorMessage, e);
        } catch (CreationFailedException | RemoteException e) {
            final String errorMessage = String.format(ERR_INTERNAL_SERVER_ERROR, sessionId);
            return getErrorResponse(errorMessage, e);
        } catch (DebugSessionNotFound e) {
            final String errorMessage = String.format(ERR_SESSION_NOT_FOUND, sessionId);
            return getErrorResponse(errorMessage, e);
        }
        LOG.debug("debug session connected: " + sessionId);
        // The returned id joins the session id and the backend id with an underscore. With session
        // id "abc" and backend id "b1", the body is {"sessionId":"abc_b1"}; with no backend header
        // it is {"sessionId":"abc_"}.
        return Response.ok("{\"sessionId\":\"" + sessionId + "_" + getBackendId(request) + "\"}").build();
    }


    @GET
    @Path("/get_update/{session_id}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getUpdate(@PathParam("session_id") String sessionId, @Context HttpServletRequest request) {
        LOG.debug("getUpdate for " + sessionId);
        final IvrDebugSession session;
        try {
            session = sessionManager.getSession(sessionId);
            // A single call can end in a timeout, a connection failure or a concurrent-update
            // error, and each is caught separately below.
            return Response.ok().entity(session.getUpdateState()).build();
        } catch (NoSuchSessionException e) {
            final String errorMessage = String.format(ERR_SESSION_NOT_FOUND, sessionId);
            return getErrorResponse(errorMessage, e);
        } catch (DebugConnectionException e) {
            final String errorMessage = String.format(ERR_INTERNAL_SERVER_ERROR, sessionId);
            return getErrorResponse(errorMessage, e);
        } catch (TimeoutResponseException e) {
            LOG.debug("TimeoutResponseException was thrown. getUpdate receives nothing. timeout expired");
            // When the timeout expires with no update, this returns 200 with an empty JSON object,
            // so the client sees "nothing new" rather than an error.
            return Response.ok().entity("{}").build();
        } catch (ConcurrentUpdateStateException e) {
            return getErrorResponse("Trying to concurrent modify debug state for session " + sessionId, e);
        }
    }

    @GET
    @Path("/get_static_data/{session_id}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getStaticData(@PathParam("session_id") String sessionId, @Context HttpServletRequest request) {
        LOG.debug("getStaticData for " + sessionId);
        final IvrDebugSession session;
        try {
            session = sessionManager.getSession(sessionId);
            final String value = session.getStaticData();
            // A null from the session is turned into "{}", so this endpoint never sends an empty
            // body on success.
            return value != null ? Response.ok().entity(value).build() : Response.ok().entity("{}").build();
        } catch (NoSuchSessionException e) {
            final String errorMessage = String.format(ERR_SESSION_NOT_FOUND, sessionId);
            return getErrorResponse(errorMessage, e);
        }
    }

    @POST
    @Path("disconnect/{session_id}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response disconnectSession(@PathParam("session_id") String sessionId, @Context HttpServletRequest request) {
        LOG.debug("disconnect for " + sessionId);
        try {
            // The session is taken out of the manager before it is cancelled; if the removal
            // throws, cancel is never reached and an error is returned.
            IvrDebugSession session = sessionManager.removeSession(sessionId);
            session.cancel();
        } catch (NoSuchSessionException | DebugSessionNotFound e) {
            final String errorMessage = String.format(ERR_SESSION_NOT_FOUND, sessionId);
            return getErrorResponse(errorMessage, e);
        } catch (RemoteException e) {
            final String errorMessage = String.format(ERR_INTERNAL_SERVER_ERROR, sessionId);
            return getErrorResponse(errorMessage, e);
        }
        return Response.ok().entity("{}").build();
    }

    private Response getErrorResponse(String errorMessage, Exception e) {
        LOG.error(errorMessage, e);
        // Failures of every kind, not-found included, map to status 500; they differ only in the
        // message inside the JSON body.
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ErrorAnswer.getJson(errorMessage)).build();
    }

    private String getBackendId(HttpServletRequest request) {
        String id = request.getHeader("five9-backend-id");
        // A missing header yields an empty string, which keeps the connect response well formed.
        return null == id ? "" : id;
    }

}
