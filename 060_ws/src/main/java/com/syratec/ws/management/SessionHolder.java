package com.syratec.ws.management;

import com.syratec.ws.exceptions.InvalidAccountException;
import com.syratec.ws.exceptions.ServiceUnavailableException;
import com.syratec.ws.exceptions.SessionClosedException;
import com.syratec.ws.exceptions.UserAlreadyLoggedInException;
import com.syratec.ws.management.SessionManagerService.CallCounterObtainer;
import com.syratec.ws.management.cause.SessionCloseCause;
import com.syratec.ws.management.limits.DomainLimitsModel;
import com.syratec.ws.management.limits.OperationType;

import java.util.concurrent.ScheduledExecutorService;

import lombok.Builder;
import lombok.Getter;

/**
 * Holds the session of one user of a web service: made on the first request (signing in on the VCC
 * server), then handed out to the same client until it is closed, when it can no longer be used.
 * A session of a domain whose web-service access is off is refused, and the session's calls are
 * counted against its domain's limits, both as the database keeps them.
 * While it is open, the server session is pinged; a failed ping closes it through the listener.
 * The web services say how the server session and the session are made.
 */
public abstract class SessionHolder<TSession extends Session, TSessionAttributes extends SessionAttributes<TSessionAttributes>,
        TVccSessionContext extends VccSessionContext<?>> {

    /** Milliseconds between two pings of the server session (system property, default 60000). */
    public static final long PING_PERIOD = Long.getLong("vcc.ws.session.pingPeriod", 60000L);

    /** What a request brings for making its session. */
    @Getter
    @Builder
    public static class SessionParams<TSession extends Session, TSessionAttributes extends SessionAttributes<TSessionAttributes>> {
        private final String clientId;
        private final DomainLimitsModel domainLimitsModel;
        private final ScheduledExecutorService executor;
        /**
         * Typed on any holder, so one listener can serve the holders of every web service.
         */
        private final PingThread.Listener<SessionHolder<?, ?, ?>> listener;
    }

    protected final String userName;
    protected final CallCounterObtainer callCounterObtainer;
    /**
     * Volatile so readers outside the lock see the latest merged attributes.
     */
    protected volatile TSessionAttributes sessionAttributes;

    /**
     * Volatile because getSessionId and toString read it without the lock.
     */
    volatile TSession session;
    private volatile TVccSessionContext vccContext;
    private volatile String clientId;
    private volatile boolean closed;
    private volatile SessionCloseCause closeCause;
    /**
     * Only touched inside the synchronized getSession and closeSession.
     */
    private PingThread<SessionHolder<?, ?, ?>> pingThread;

    protected SessionHolder(String userName, CallCounterObtainer callCounterObtainer, TSessionAttributes sessionAttributes) {
        this.userName = userName;
        this.callCounterObtainer = callCounterObtainer;
        this.sessionAttributes = sessionAttributes;
    }

    /** Signs the user in on the VCC server. */
    protected abstract TVccSessionContext createVccContext(SessionParams<TSession, TSessionAttributes> params)
            throws InvalidAccountException, ServiceUnavailableException;

    /** Makes the web-service session over the server session. */
    protected abstract TSession createSession(TVccSessionContext vccContext, SessionParams<TSession, TSessionAttributes> params)
            throws InvalidAccountException, ServiceUnavailableException;

    /** The user's domain, before any session is made. */
    protected abstract long loadDomainId() throws SessionClosedException;

    public String getUserName() {
        return userName;
    }

    /** Whether a request of this client may use the session (a session not yet bound to a client fits any). */
    public boolean isCorrectClientId(String clientId) {
        // Read once into a local, so the null check and the comparison see the same value while
        // another thread binds the client. A null id on either side matches.
        String own = this.clientId;
        return own == null || clientId == null || own.equals(clientId);
    }

    public synchronized TSession getSession(SessionParams<TSession, TSessionAttributes> params)
            throws SessionClosedException, InvalidAccountException, UserAlreadyLoggedInException, ServiceUnavailableException {
        // A closed holder never reopens; every later request is refused with the first close
        // cause.
        if (closed) {
            throw new SessionClosedException("Session of " + userName + " is closed: " + closeCause);
        }
        if (!isCorrectClientId(params.getClientId())) {
            throw new UserAlreadyLoggedInException("User " + userName + " is already logged in with another client");
        }
        // Only the first request builds the session; later requests get the same object back.
        if (session == null) {
            long domainId = loadDomainId();
            // Limits are loaded before signing in. Calls are then counted against current values,
            // and a domain with access off never reaches the server.
            if (!params.getDomainLimitsModel().load(domainId)) {
                throw new SessionClosedException("Web-service access of domain " + domainId + " is off");
            }
            TVccSessionContext context = createVccContext(params);
            // If createSession throws, the server session is closed so it does not stay signed in;
            // the exception still reaches the caller.
            try {
                session = createSession(context, params);
            } finally {
                if (session == null) {
                    context.close();
                }
            }
            vccContext = context;
            // Without a client id the session stays unbound, and any client may use it until one
            // binds it.
            if (params.getClientId() != null) {
                clientId = params.getClientId();
            }
            // Without an executor or a listener the server session is never pinged.
            if (params.getExecutor() != null && params.getListener() != null) {
                // Pings run on the executor's threads, outside this lock; a failure hands this
                // holder to the listener.
                pingThread = new PingThread<SessionHolder<?, ?, ?>>(this, context::ping, params.getListener())
                        .start(params.getExecutor(), PING_PERIOD);
            }
        }
        return session;
    }

    /** Counts a call of the session against the limits of its domain; a call over a limit is refused. */
    public void registerCall(OperationType operationType) throws SessionClosedException, ServiceUnavailableException {
        // Not synchronized: the counters holder locks itself. Before the server session exists,
        // the domain comes from loadDomainId.
        long domainId = getDomainId();
        // A refused call is not counted.
        if (!callCounterObtainer.getDomainCountersHolder(domainId).register(operationType)) {
            throw new ServiceUnavailableException("Limit of " + operationType.humanName + " calls of domain " + domainId + " reached");
        }
    }

    public synchronized void updateSessionAttributes(TSessionAttributes attributes, String clientId) {
        if (attributes != null) {
            // The first attributes are taken as they are; later ones are merged through update.
            sessionAttributes = sessionAttributes == null ? attributes : sessionAttributes.update(attributes);
        }
        // The client is bound at most once and only after the session exists; a later client never
        // rebinds it.
        if (this.clientId == null && clientId != null && session != null) {
            this.clientId = clientId;
        }
    }

    public String getSessionId() {
        // Read once so the null check and the call see the same session.
        TSession s = session;
        return s == null ? null : s.getSessionId();
    }

    public long getDomainId() throws SessionClosedException {
        TVccSessionContext context = vccContext;
        // Until a server session exists, the domain is looked up again on every call.
        return context != null ? context.getDomainId() : loadDomainId();
    }

    public synchronized void closeSession(SessionCloseCause cause) {
        // Closing twice does nothing, and the first cause is kept.
        if (closed) {
            return;
        }
        closed = true;
        closeCause = cause;
        // Pings stop first, so none reaches the server session while it is being closed.
        if (pingThread != null) {
            pingThread.stop();
        }
        // The web-service session is closed before the server session it runs over.
        if (session != null) {
            session.close(cause);
        }
        if (vccContext != null) {
            vccContext.close();
        }
    }

    @Override
    public String toString() {
        // Reads the fields without the lock, so during a close it may show mixed state.
        return getClass().getSimpleName() + "(user=" + userName + ", client=" + clientId + ", session=" + getSessionId()
                + (closed ? ", closed: " + closeCause : "") + ")";
    }
}
