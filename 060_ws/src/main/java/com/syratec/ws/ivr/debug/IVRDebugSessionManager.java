package com.syratec.ws.ivr.debug;

import com.syratec.ivr.debug.DebugSessionNotFound;
import com.syratec.ivr.debug.RemoteDebugService;
import com.syratec.ws.ivr.exceptions.CreationFailedException;
import com.syratec.ws.ivr.exceptions.NoSuchSessionException;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The IVR debug sessions connected through this web service, by id. Connecting a session makes it
 * reachable by the server (exported for remote calls) and hands it to the server's debug service
 * of the domain as the listener of the debug session the administrator started there.
 */
public class IVRDebugSessionManager {

    private static final Logger LOG = LoggerFactory.getLogger(IVRDebugSessionManager.class);

    /**
     * Looked up per domain for each new session.
     */
    private final RemoteDebugServiceLocator locator;
    private final long updateTimeoutMillis;
    private final boolean exportSessions;
    /**
     * Sessions are keyed by id. An id is reserved here before the server is contacted.
     */
    private final ConcurrentMap<String, IvrDebugSession> sessions = new ConcurrentHashMap<>();

    /**
     * @param exportSessions whether sessions are exported for remote calls (false when the server's
     *                       debug service runs in this JVM)
     */
    public IVRDebugSessionManager(RemoteDebugServiceLocator locator, long updateTimeoutMillis, boolean exportSessions) {
        this.locator = locator;
        this.updateTimeoutMillis = updateTimeoutMillis;
        this.exportSessions = exportSessions;
    }

    public IvrDebugSession createDebugSession(String sessionId, Long domainId)
            throws SessionAlreadyExistException, CreationFailedException, RemoteException, DebugSessionNotFound {
        RemoteDebugService remoteService;
        try {
            // Any failure of the lookup becomes a CreationFailedException, with the cause kept.
            remoteService = locator.getRemoteDebugService(domainId);
        } catch (Exception e) {
            throw new CreationFailedException("Cannot reach the debug service of domain " + domainId, e);
        }
        if (remoteService == null) {
            throw new CreationFailedException("No debug service for domain " + domainId);
        }
        IvrDebugSession session = new IvrDebugSession(sessionId, domainId, remoteService, updateTimeoutMillis);
        // Reserved before export and init, so a second create with the same id fails without
        // reaching the server.
        if (sessions.putIfAbsent(sessionId, session) != null) {
            throw new SessionAlreadyExistException("Debug session " + sessionId + " already exists");
        }
        // Set only after the server accepted the listener. Until then, the finally block undoes
        // the reservation and the export.
        boolean connected = false;
        try {
            if (exportSessions) {
                // Port 0 exports on an anonymous port chosen by the runtime.
                UnicastRemoteObject.exportObject(session, 0);
            }
            // Failures here (RemoteException, DebugSessionNotFound) propagate to the caller after
            // the cleanup below.
            remoteService.initDebugSession(sessionId, session);
            connected = true;
            LOG.debug("debug session {} of domain {} connected", sessionId, domainId);
            return session;
        } finally {
            if (!connected) {
                // Removes the entry only while it still maps to this session, so an entry created
                // by another call with the same id is left alone.
                sessions.remove(sessionId, session);
                unexport(session);
            }
        }
    }

    public IvrDebugSession getSession(String sessionId) throws NoSuchSessionException {
        IvrDebugSession session = sessions.get(sessionId);
        if (session == null) {
            throw new NoSuchSessionException("Debug session " + sessionId + " not found");
        }
        return session;
    }

    /** Disconnects the session from the server and forgets it. */
    public IvrDebugSession removeSession(String sessionId)
            throws NoSuchSessionException, DebugSessionNotFound, RemoteException {
        // Removed first, so no other call gets the session. It stays forgotten even if the cancel
        // below fails.
        IvrDebugSession session = sessions.remove(sessionId);
        if (session == null) {
            throw new NoSuchSessionException("Debug session " + sessionId + " not found");
        }
        try {
            // If this throws, the session is still unexported and the exception propagates.
            session.getRemoteService().cancelDebugSession(sessionId);
        } finally {
            // The session is not cancelled on this side here: a reader waiting on it is not
            // released by this call.
            unexport(session);
        }
        return session;
    }

    private void unexport(IvrDebugSession session) {
        if (exportSessions) {
            try {
                // force = true unexports even while remote calls are in progress.
                UnicastRemoteObject.unexportObject(session, true);
            } catch (NoSuchObjectException e) {
                // not exported
            }
        }
    }
}
