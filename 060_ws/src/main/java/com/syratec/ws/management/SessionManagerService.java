/*
 * Keeps at most one session holder per user name in a concurrent map and hands out sessions,
 * creating holders on demand. Subclasses supply the service identity, the app version and the
 * concrete holder, and may veto new holders through checkIfCanCreateNewSession. Holders are closed
 * from management operations, from ping failures reported through the listener, from failed
 * getSession calls, or from all at once on shutdown; each close goes through one private method
 * that removes the holder only if it is still mapped. Start-up records the service URL and
 * version, and shutdown removes that record and then closes every session.
 */
package com.syratec.ws.management;

import com.syratec.cc.Version;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.ws.constants.WsService;
import com.syratec.ws.exceptions.InvalidAccountException;
import com.syratec.ws.exceptions.ServerException;
import com.syratec.ws.exceptions.ServerExceptionFactory;
import com.syratec.ws.exceptions.ServiceUnavailableException;
import com.syratec.ws.exceptions.SessionClosedException;
import com.syratec.ws.exceptions.UserAlreadyLoggedInException;
import com.syratec.ws.management.cause.SessionCloseCause;
import com.syratec.ws.management.cause.SessionClosedForcibleCause;
import com.syratec.ws.management.limits.CallCounterState;
import com.syratec.ws.management.limits.CallCountersHolder;
import com.syratec.ws.utils.HostUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

public abstract class SessionManagerService
<TSession extends Session, TSessionAttributes extends SessionAttributes<TSessionAttributes>, TVccSessionContext extends VccSessionContext<?>>
extends LimitManagerService
implements SessionManager<TSession, TSessionAttributes>
{
    /**
     * Keyed by user name. A holder is added only through putIfAbsent in getSessionHolder and
     * removed only through the two-argument remove in the private closeSession.
     */
    private final ConcurrentMap<String, SessionHolder<TSession, TSessionAttributes, TVccSessionContext>> holders =
        new ConcurrentHashMap<String, SessionHolder<TSession, TSessionAttributes, TVccSessionContext>>();
    
    private final PingThreadListener pingThreadListener = new PingThreadListener();
    private final String webServiceVersion;

    public SessionManagerService() {
        String wsVersion = String.format("v. %s (r. %s)", "13.0.00", "13.0");
    	String vccVersion = String.format("v. %s (b. %s)", "13.0.75", "25082022-dh01_nn-13.0.75");
        // %n inserts the platform line separator, so the version text comes back as two lines, one
        // for WS and one for VCC.
        webServiceVersion = String.format("WS %s%nVCC %s", wsVersion, vccVersion);
        log.info(String.format("%n%n===== Five9 %s WebServices %s VCC %s =====%n===== Zion versions: WS v. %s   VCC v. %s (b. %s)   APP %s =====%n%n",
        	service().getName(), wsVersion, vccVersion, "13.0.00",
                Version.VERSION_ID, "25082022-dh01_nn-13.0.75", getAppVersion()));
    }

    protected abstract WsService service();
    
    protected String serviceContextRoot() {
    	// Builds "/" + prefix + "-13.0.00"; a prefix of "x", for example, yields "/x-13.0.00".
    	// startService turns this path into the service URL.
    	return new StringBuilder().append("/").append(service().getPrefix()).append("-").append("13.0.00").toString();
    }

    @MBeanAttribute(description = "WS and VCC Versions")
    public String getVersion() {
        return webServiceVersion;
    }
    
    @MBeanOperation(description = "Print session", impactType = ImpactType.INFO)
    public SessionHolder<TSession, TSessionAttributes, TVccSessionContext> printSession(
    	@MBeanParameter(name="userName") String userName
        )
    {
        log.entering(Level.DEBUG, "printSession", new Object[] { userName });
        // Returns null when the user has no holder.
        return holders.get(userName);
    }
    
    @MBeanOperation(description = "Print all sessions", impactType = ImpactType.INFO)	
    public String printAllSessions() {
        log.entering(Level.DEBUG, "printAllSessions", new Object[] {});
        return holders.values().toString();
    }
    
    @MBeanOperation(description = "Close session", impactType = ImpactType.ACTION)
    @Override
    public String closeSession(
    	@MBeanParameter(name="userName") String userName
        )
    {
        log.entering(Level.DEBUG, "closeSession", new Object[] { userName });
        SessionHolder<?, ?, ?> holder = holders.get(userName);
        if (holder != null) {
            closeSession(holder, new SessionClosedForcibleCause());
        }
        // String.valueOf renders a missing holder as "null", so the caller always gets a string,
        // even when nothing was closed.
        return String.valueOf(holder);
    }

    @Override
    public String closeSession(String userName, String clientId) {
        log.entering(Level.DEBUG, "closeSession", new Object[]{userName, clientId});
        SessionHolder<?, ?, ?> holder = holders.get(userName);
        if (holder != null) {
            // The holder is closed only when the client id matches; on a mismatch the session
            // stays open and the holder is still returned.
            if (holder.isCorrectClientId(clientId)) {
                closeSession(holder, new SessionClosedForcibleCause());
            } else {
                log.debug("ClientId missmatch nothing is closed - user: " + userName + "clientId: " + clientId);
            }
        }
        return String.valueOf(holder);
    }

    @MBeanOperation(description = "Close all sessions", impactType = ImpactType.ACTION)    
    public String closeAllSessions() {
        log.entering(Level.DEBUG, "closeAllSessions", new Object[] {});
        SessionCloseCause closeCause = new SessionClosedForcibleCause();
        Collection<SessionHolder<?, ?, ?>> removed = new ArrayList<SessionHolder<?,?,?>>();
        // The private closeSession removes each holder from the map during this loop;
        // ConcurrentHashMap iteration tolerates that. The returned text lists every holder that
        // was visited.
        for (SessionHolder<?, ?, ?> holder: holders.values()) {
        	closeSession(holder, closeCause);
        	removed.add(holder);
        }
        
        return removed.toString();
    }
    
    @Override
    public TSession getSession(String userName, String clientId) throws SessionClosedException, InvalidAccountException, UserAlreadyLoggedInException, ServiceUnavailableException
    {
        log.entering(Level.TRACE, "getSession", new Object[] {userName });
        // Null attributes are passed, so an existing holder keeps its attributes. Unlike the
        // three-argument overload, a failure here leaves the holder in the map.
        return getSessionHolder(userName, null, clientId).getSession(SessionHolder.SessionParams.<TSession, TSessionAttributes>builder().clientId(clientId).domainLimitsModel(getDomainModel()).executor(scheduledExecutor).listener(pingThreadListener).build());
    }

    public String getActiveSessionId(String userName) {
        // Blank or null names return null before the map is read.
        if (StringUtils.isBlank(userName)) {
            return null;
        }
        SessionHolder<TSession, TSessionAttributes, TVccSessionContext> activeSession = holders.get(userName);
        if (activeSession == null) {
            return null;
        }
        return activeSession.
            getSessionId();
    }

    @Override
    public TSession getSession(String userName, TSessionAttributes sessionAttributes, String clientId)
        throws SessionClosedException, InvalidAccountException, UserAlreadyLoggedInException, ServiceUnavailableException
    {
        log.entering(Level.TRACE, "getSession", new Object[] {userName, sessionAttributes });

        final SessionHolder<TSession, TSessionAttributes, TVccSessionContext> sh =
            getSessionHolder(userName, sessionAttributes, clientId);
        try {
            return sh.getSession(SessionHolder.SessionParams.<TSession, TSessionAttributes>builder().clientId(clientId).domainLimitsModel(getDomainModel()).executor(scheduledExecutor).listener(pingThreadListener).build());
        } catch (SessionClosedException e) {
           // A closed session makes the whole holder be closed and dropped, so the next call for
           // this user starts with a new holder.
           closeSession(userName);
           throw e;
        } catch (Exception e) {
           // For other failures, the holder is dropped only if it never got a session; a user
           // whose session already exists keeps it.
           if (sh.session == null) {
               closeSession(userName);
           }
           throw e;
        }
    }

    private SessionHolder<TSession, TSessionAttributes, TVccSessionContext> getSessionHolder(String userName, TSessionAttributes sessionAttributes,
        String clientId) throws UserAlreadyLoggedInException, SessionClosedException
    {
        SessionHolder<TSession, TSessionAttributes, TVccSessionContext> justCreatedHolder = null;
        // Two threads can both see no holder and both build one; putIfAbsent lets only the first
        // be stored, and the second thread's holder is discarded in favour of the stored one.
        SessionHolder<TSession, TSessionAttributes, TVccSessionContext> alreadyCreatedHolder = holders.get(userName);

        if (alreadyCreatedHolder == null) {
            // The subclass hook runs only when no holder exists yet, so reusing a holder is never
            // refused by it.
            checkIfCanCreateNewSession(sessionAttributes);
            justCreatedHolder = createSessionHolder(userName, callCounterObtainer, sessionAttributes);
            alreadyCreatedHolder = holders.putIfAbsent(userName, justCreatedHolder);
        }
        if (alreadyCreatedHolder == null) {
            log.trace("going to create new session holder for user " + userName);
            assert (justCreatedHolder != null);
            return justCreatedHolder;
        } else {
            log.trace("Reuse of the session holder for user " + userName);
            // A reused holder takes the caller's attributes and client id, including the null
            // attributes passed by getDomainId and the two-argument getSession.
            alreadyCreatedHolder.updateSessionAttributes(sessionAttributes, clientId);
            return alreadyCreatedHolder;
        }
    }

    /**
     * Does nothing by default; subclasses can throw here to refuse a new holder before one is
     * created.
     */
    protected void checkIfCanCreateNewSession(TSessionAttributes sessionAttributes) throws SessionClosedException {
    }
    
    protected abstract SessionHolder<TSession, TSessionAttributes, TVccSessionContext> createSessionHolder(
    	String userName, CallCounterObtainer callCounterObtainer, TSessionAttributes sessionAttributes
        );

    private void closeSession(SessionHolder<?, ?, ?> holder, SessionCloseCause closeCause) {
        log.entering("closeSession", new Object[] { holder, closeCause });
        // in case an equal holder is in the map, we remove by the current holder; otherwise, no session removed 
        holders.remove(holder.getUserName(), holder);
        // The holder is closed even if the map entry already pointed to a different holder and
        // nothing was removed.
        holder.closeSession(closeCause);
    }
    
    public interface CallCounterObtainer {
        public CallCountersHolder getDomainCountersHolder(long domainId);
    }
    
    
    private class PingThreadListener implements PingThread.Listener<SessionHolder<?, ?, ?>> {

        @Override
        public void onFailure(SessionHolder<?, ?, ?> holder, SessionCloseCause cause) {
            log.entering("onFailure", new Object[] { holder, cause });
            // A ping failure closes and unregisters the holder, passing on the cause reported by
            // the ping thread.
            closeSession(holder, cause);
        }

    }

    private final CallCounterObtainer callCounterObtainer = new CallCounterObtainer() {
        @Override
        public CallCountersHolder getDomainCountersHolder(long domainId) {
            // Delegates to this service's own getDomainCountersHolder, which gives holders access
            // to the domain call counters without holding the service itself.
            return SessionManagerService.this.getDomainCountersHolder(domainId);
        }
    };
    
    @PostConstruct 
 	private void startService() throws Exception {
	try {
		// Failure is logged and rethrown, so a service that cannot record its URL and version does
		// not finish starting.
		String serviceUrl = HostUtils.createServiceURL(serviceContextRoot());
		HostUtils.updateDbVersion(service(), getAppVersion(), serviceUrl);
	} catch (Exception ex) {
		log.warn("Exception while start", ex);
		ex.printStackTrace();
		throw ex;
	}
  }
    
    protected abstract String getAppVersion();

    @PreDestroy
    private void stopService() throws Exception {
	try {
		// Failure is logged but not rethrown, so closeAllSessions still runs on shutdown.
		HostUtils.cleanupDbVersion(service(), getAppVersion());
	} catch (Exception ex) {
		log.warn("Failed to cleanup ws_host record", ex);
	}
	closeAllSessions();
   }

    @Override
    public Map<Long, Collection<CallCounterState>> getCountersState(String userName) throws InvalidAccountException,
            UserAlreadyLoggedInException, ServiceUnavailableException, ServerException, SessionClosedException {
        // This goes through getSessionHolder, so asking for counters creates a holder for the user
        // if none exists.
        long domainId = getDomainId(userName, null);
        log.info("Getting domain counters holder for domain " + domainId + " user name " + userName);
        CallCountersHolder countersHolder = getDomainCountersHolder(domainId);
        Map<Long,Collection<CallCounterState>> countersState = countersHolder.getCountersState();
        if (countersState == null) {
            // A domain with no counter state is reported as an internal fault rather than returned
            // as null.
            throw ServerExceptionFactory.internalFault("No counters state for domain: " + domainId);
        }
        return countersState;
    }

    @Override
    public long getDomainId(String userName, String clientId) throws SessionClosedException, UserAlreadyLoggedInException {

        final SessionHolder<TSession, TSessionAttributes, TVccSessionContext> sessionHolder =
                getSessionHolder(userName, null, clientId); 					// obtain or create session holder
        return sessionHolder.getDomainId(); 									// get domain id
    }
}
