/*
 * Base for session producers: createSession holds the user's write lock from the call-center
 * service while it decides to create, restore or replace that user's session. Subclasses build the
 * session object in createSessionObject and may override three hooks. prepareSessionRestore runs
 * before a restore, hasActiveCalls can block a replacement, and replaceSession removes the old
 * session. Every new session is initialized in createAndLogin with the replaced session, if any,
 * and destroyed if that fails. postCreate sends the first heartbeat and is not called by
 * createSession.
 */
package com.syratec.cc.users;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.CallProcessingException;
import com.syratec.cc.interfaces.DuplicateLoginException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.domain.LoginProperties;

import java.rmi.RemoteException;
import java.util.Objects;
import java.util.concurrent.locks.Lock;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class UserSessionProducerBase {
    protected static final org.slf4j.Logger log = LoggerFactory.getLogger(UserSessionProducer.class);

    private final CallCenterService ccs;

    protected CallCenterService getCCS() {
        return ccs;
    }

    private CCSessionId createId() {
        return CCSessionId.createID();
    }

    public UserSessionProducerBase(CallCenterService ccs) {
        this.ccs = ccs;
    }

    private CCUserSessionImpl createNewSession(LoginProperties props) throws RemoteException, ServerLoginException {
        log.info("Creating a new session for user " + props.getUserName());
        return createAndLogin(createId(), props);
    }

    /**
     * Returns the same cached session object; a CallProcessingException from the restore hook
     * becomes ServerUnavailableException code 1.
     */
    private CCUserSessionImpl restoreSession(CCUserSessionImpl oldSession) throws ServerUnavailableException {
        log.info("Restoring a session {} for user {}", oldSession.getSessionId(), oldSession.getUsername());
        try {
            prepareSessionRestore(oldSession.getUserId());
            return oldSession;
        } catch(CallProcessingException e) {
            log.warn("can't restore session", e);
            throw new ServerUnavailableException("Please restart the applicattion",
                                                 1);
        }
    }

    private void replaceSession(CCUserSessionImpl oldSession, CCUserSessionImpl newSession) {
        //удаляем старую сессию с сервера и уcтанавливаем на ней причину разрыва
        try {
            // The old session is marked as being replaced around the removal hook, and the new
            // session is told only after that hook returns.
            oldSession.startSessionReplacement();
            replaceSession(oldSession, newSession.getCCSessionId());
            oldSession.endSessionReplacement();
            newSession.onReplacedOtherSession();
        } catch(Exception e) {
            log.error("Can't replace session!!", e);
        }
    }

    private CCUserSessionImpl recreateSession(CCUserSessionImpl oldSession,
                                              LoginProperties props) throws RemoteException, ServerLoginException {
        log.info("Replacing a session {} for user {}", oldSession.getSessionId(), props.getUserName());
        // Active calls are checked before the force flag, so a login is rejected while calls are
        // active even when it is forced.
        if(hasActiveCalls(props.getUserId())) {
            throw DuplicateLoginException.forActiveCall();
        }
        //если force логин, удаляем сессию
        if(!props.isForce()) {
            throw DuplicateLoginException.forDuplicated(props.getUserName());
        }
        // The new session is created and initialized, with the old one passed as its previous
        // session, before the old one is removed. If initialization fails, the old session stays
        // in place.
        CCUserSessionImpl newSession = createAndLogin(createId(), props, oldSession);
        replaceSession(oldSession, newSession);
        return newSession;
    }

    public CCUserSessionImpl createSession(LoginProperties props,
                                           CCUserSessionImpl oldSession) throws RemoteException, ServerLoginException {
        log.debug("createSession for {}", props);
        // The per-user write lock makes concurrent logins for one user id run one at a time
        // through the create, restore or replace decision; finally always releases it.
        Lock lock = ccs.getOrCreateUserLock(props.getUserId()).writeLock();
        lock.lock();
        try {
            if(oldSession == null) { // we have no cached session at all, so lets create it
                return createNewSession(props);
            } else if(canRestoreExistingSession(props, oldSession)) {
                // restoring an existing session if it match requested: by session ID or by session type
                return restoreSession(oldSession);
            } else { // for other cases lets create a new session
                return recreateSession(oldSession, props);
            }
        } finally {
            lock.unlock();
        }
    }

    private static boolean canRestoreExistingSession(@NonNull LoginProperties props,
                                                     @NonNull CCUserSessionImpl oldSession) {
        String oldSessionId = oldSession.getSessionId();
        String requestedOldSessionId = props.getOldSessionId();
        if(oldSessionId.equals(requestedOldSessionId)) {
            return true;
        } else if(StringUtils.isBlank(requestedOldSessionId)) {
            UserSessionType requestedSessionType = props.getUserSessionType();
            UserSessionType oldSessionType = oldSession.getUserSessionType();
            return Objects.equals(requestedSessionType, oldSessionType) && isExtendedAdminSessionType(requestedSessionType);
        } else {
            return false;
        }
    }

    private static boolean isExtendedAdminSessionType(UserSessionType userSessionType) {
        return Objects.equals(userSessionType, UserSessionType.EXTENDED_ADMIN_SESSION)
               || Objects.equals(userSessionType, UserSessionType.OVERALL_ADMIN_SESSION);
    }

    /**
     * Default does nothing, so a restore cannot fail unless a subclass throws here.
     */
    protected void prepareSessionRestore(Long userId) throws CallProcessingException {
    }

    /**
     * Default reports no calls, so only the force flag decides whether a duplicate login may
     * replace the old session.
     */
    protected boolean hasActiveCalls(Long userId) {
        return false;
    }

    /**
     * Default logs the old session out through the service's session manager and does not use the
     * new session id.
     */
    protected void replaceSession(CCUserSessionImpl oldSession, CCSessionId newSessId)
            throws RemoteException, CallProcessingException, InvalidAccountException {
        ccs.getUserSessionManager().logoutSession(oldSession);
    }

    private CCUserSessionImpl createAndLogin(CCSessionId sessionId, LoginProperties props) throws RemoteException, ServerLoginException {
        return createAndLogin(sessionId, props, null);
    }

    /**
     * prevSess is null for a brand-new session. On failure the half-built session is destroyed; a
     * ServerLoginException is rethrown as is. Any other exception is logged and replaced by a
     * generic ServerUnavailableException.
     */
    private CCUserSessionImpl createAndLogin(CCSessionId sessionId, LoginProperties props, CCUserSessionImpl prevSess)
            throws RemoteException, ServerLoginException {
        CCUserSessionImpl result = createSessionObject(sessionId, props);
        try {
            result.initSession(prevSess);
            return result;
        } catch(ServerLoginException e) {
            log.error(e.getMessage(), e);
            result.destroy();
            throw e;
        } catch(Exception e) {
            log.error(e.getMessage(), e);
            result.destroy();
            throw ServerUnavailableException.newServUnavailable();
        }
    }

    protected abstract CCUserSessionImpl createSessionObject(CCSessionId sessionId, LoginProperties props) throws RemoteException, ServerLoginException;

    protected abstract String getSessionType();

    /**
     * createSession does not call this, so a caller that wants the first heartbeat must call it
     * after receiving the session.
     */
    public void postCreate(CCUserSessionImpl session) {
        session.sendHeartbeat();
    }
}
