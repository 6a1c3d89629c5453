package com.syratec.cc.spi;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.gast.AgentPresence;

import com.syratec.audit.event.logger.ApplicationType;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.AgentIsNotLoggedInException;
import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.CCUserSessionMatch;
import com.syratec.cc.interfaces.CCUserSessionMatcher;
import com.syratec.cc.interfaces.HeartbeatConfig;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.cc.interfaces.UserSessionTypeToAuditApplicationTypeConverter;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.SecureValue;
import com.syratec.inf.StationUserSessionImpl;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.PwdMatchPreviousException;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.PwdVerificator;
import com.syratec.inf.interfaces.UserLaunchException;
import com.syratec.inf.UserLaunchUtils;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserTimeZone;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.interfaces.JMSDisconnectedException;
import com.syratec.inf.interfaces.StatsWindow;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationInfo;
import com.syratec.util.StrUtils;

import java.rmi.RemoteException;
import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Base of the session facades of the contact center (agent, supervisor, administrator and their
 * extended forms): the logged-in user, the session's life (login, heartbeats, logout) and what
 * every client session offers (messaging topics, tickets, password handling, chats).
 * <p>
 * A session is authenticated once {@link #initSession} has run and until it is logged out; the
 * operations of the facades call {@link #checkAccessSession()} first and fail on a session that
 * is logged out.
 */
public abstract class CCUserSessionImpl extends StationUserSessionImpl implements CCUserSession {

    /**
     * Key of the company property read by getSupportURL.
     */
    private static final String SUPPORT_URL_PROPERTY = "web.support_URL";

    protected final Logger log = Logger.getLogger(getClass());

    protected final CallCenterService ccs;
    protected final CCSessionId sessionID;
    protected final Long userId;
    protected final String username;
    /** Role name of the session: "Agent", "DomainSupervisor" or "DomainAdmin". */
    protected String sessionType;
    /** Flags of the user when the session started (the system user's for system users). */
    protected boolean[] userFlags;

    private final LoginProperties loginProperties;
    private final UserSessionType userSessionType;
    private final AgentApplicationType applicationType;
    private final String clientIp;
    private final long sessionStartTime;

    /**
     * Set to true once in initSession; logoutUnchecked takes it back with compareAndSet, so only
     * one logout goes through even across threads.
     */
    private final AtomicBoolean authenticated = new AtomicBoolean(false);
    /**
     * volatile, so the state flags and heartbeat time set by one thread are seen by others without
     * locking.
     */
    private volatile boolean goingToBeDestroyed;
    private volatile boolean beingReplaced;
    private volatile Calendar lastHeartbeat;
    private volatile String customerIp;
    private volatile SecureValue reconnectTicket;
    private volatile SecureValue topicTicket;

    public CCUserSessionImpl(CCSessionId sessionID, LoginProperties props, CallCenterService ccs)
            throws RemoteException, ServerLoginException {
        super(props, ccs, sessionID);
        this.ccs = ccs;
        this.sessionID = sessionID;
        this.loginProperties = props;
        this.userId = props.getUserId();
        this.username = props.getUserName();
        this.userSessionType = props.getUserSessionType();
        this.applicationType = props.getAgentApplicationType();
        // Example: EXTENDED_AGENT_SESSION gives "Agent".
        this.sessionType = roleOf(userSessionType);
        // Without a client address, clientIp and customerIp start as null.
        this.clientIp = props.getClientAddress() != null ? props.getClientAddress().getHostAddress() : null;
        this.customerIp = clientIp;
        // Taken at construction, not when initSession completes.
        this.sessionStartTime = System.currentTimeMillis();
        UserLocal user = getUser();
        // getUser gives null for a system user, whose flags then come from the system user value.
        this.userFlags = user != null ? user.getFlags() : getUserMain().getSystemUserValue().getFlags();
    }

    /**
     * The role name of a session type.
     */
    static String roleOf(UserSessionType type) {
        // A null type gives a null role; every type not listed below gives "DomainAdmin".
        if (type == null) {
            return null;
        }
        switch (type) {
            case AGENT_SESSION:
            case EXTENDED_AGENT_SESSION:
                return "Agent";
            case SUPERVISOR_SESSION:
            case EXTENDED_SUPERVISOR_SESSION:
            case SUPERVISOR_PLUS_SESSION:
                return "DomainSupervisor";
            default:
                return "DomainAdmin";
        }
    }

    // ---- life of the session

    /**
     * Completes the login: issues the session's reconnect and messaging tickets and marks the
     * session authenticated.
     *
     * @param previousSession the session of the same user this one replaces, or null
     */
    public void initSession(CCUserSessionImpl previousSession) throws RemoteException, ServerLoginException {
        if (previousSession != null) {
            // Only logged; the previous session is not changed here.
            log.info(getLogId() + ": replaces " + previousSession.getLogId());
        }
        try {
            EnumMap<UserLaunchUtils.Type, String> tickets = UserLaunchUtils.updateSessionTickets(username,
                    loginProperties.getSuperUserId(), loginProperties.getHash(), loginProperties.getSoftwareName());
            // When no tickets come back, both tickets stay null but the session is still
            // authenticated.
            if (tickets != null) {
                topicTicket = SecureValue.create(true, tickets.get(UserLaunchUtils.Type.TopicConnection));
                reconnectTicket = SecureValue.create(true, tickets.get(UserLaunchUtils.Type.Reconnect));
            }
        } catch (UserLaunchException e) {
            // Thrown before authenticated is set, so a failed ticket update leaves the session
            // logged out.
            throw new ServerUnavailableException("Cannot create session tickets: " + e.getMessage(), 1, e);
        }
        // Set before authenticated, so an authenticated session always has a heartbeat time.
        lastHeartbeat = Calendar.getInstance();
        authenticated.set(true);
        log.info(getLogId() + ": session initialized");
    }

    public boolean isAuthenticated() {
        return authenticated.get();
    }

    /**
     * Fails unless the session is logged in.
     *
     * @throws IllegalStateException for a session that is logged out
     */
    public void checkAccessSession() {
        // The base class's access check runs first, then the login state.
        checkAccess();
        if (!authenticated.get()) {
            throw new IllegalStateException("Session " + sessionID + " of " + username + " is not logged in");
        }
    }

    public boolean isSessionGoingToBeDestroyed() {
        return goingToBeDestroyed;
    }

    public void startSessionReplacement() {
        beingReplaced = true;
    }

    public void endSessionReplacement() {
        beingReplaced = false;
    }

    public boolean isBeingReplaced() {
        return beingReplaced;
    }

    /**
     * Called on a new session once it has taken the place of an older one of the same user.
     */
    public void onReplacedOtherSession() {
        log.info(getLogId() + ": replaced the previous session of the user");
    }

    @Override
    public boolean ready() {
        // Returns true or throws; never false.
        checkAccessSession();
        return true;
    }

    public void sendHeartbeat() {
        lastHeartbeat = Calendar.getInstance();
    }

    @Override
    public HeartbeatConfig sendHeartbeat(String txId) {
        checkAccessSession();
        sendHeartbeat();
        // The config is looked up by user and role on every heartbeat.
        return ccs.getConfigManager().getHeartbeatConfig(userId, sessionType);
    }

    public Calendar getLastHeartbeat() {
        return lastHeartbeat;
    }

    @Override
    public void logout(long reason) {
        // Sub-reason 0; whether the session was still logged in is ignored.
        logoutUnchecked(reason, 0L);
    }

    public void logoutUnchecked(long reasonId) {
        logoutUnchecked(reasonId, 0L);
    }

    /**
     * Ends the session once: the session manager is told and the session is destroyed.
     *
     * @return false when the session was already logged out
     */
    public boolean logoutUnchecked(long reasonId, long subReasonId) {
        // Only the call that flips authenticated from true to false goes on; later or concurrent
        // calls return false without telling the session manager again.
        if (!authenticated.compareAndSet(true, false)) {
            return false;
        }
        goingToBeDestroyed = true;
        log.info(getLogId() + ": logout, reason=" + reasonId + ", subReason=" + subReasonId);
        try {
            ccs.getUserSessionManager().endSession(sessionID, reasonId, subReasonId);
        } finally {
            // In finally: the session is destroyed even when the session manager throws, and the
            // exception still reaches the caller.
            destroy();
        }
        return true;
    }

    /**
     * Releases the session: it is no longer reachable by its clients.
     */
    public void destroy() {
        // Also clears authenticated, so a later logoutUnchecked returns false.
        authenticated.set(false);
        goingToBeDestroyed = true;
        try {
            // force=true unexports even while calls are in progress.
            UnicastRemoteObject.unexportObject(this, true);
        } catch (NoSuchObjectException e) {
            // A second destroy gets NoSuchObjectException, which is only logged.
            log.debug(getLogId() + ": already unexported");
        }
    }

    // ---- identity

    public CCSessionId getCCSessionId() {
        return sessionID;
    }

    @Override
    public String getSessionId() {
        return sessionID.getID();
    }

    public UserSessionType getUserSessionType() {
        return userSessionType;
    }

    public String getSessionType() {
        return sessionType;
    }

    public String getSessionType_NR() {
        return sessionType;
    }

    protected String getRole() {
        return sessionType;
    }

    protected String getRoleName() {
        return sessionType;
    }

    public RoledId getRoledUserId() {
        // A new RoledId on each call, from the user id and role name.
        return new RoledId(userId, sessionType);
    }

    public AgentApplicationType getApplicationType() {
        return applicationType;
    }

    protected ApplicationType getAuditApplicationType() {
        return userSessionType.convert(new UserSessionTypeToAuditApplicationTypeConverter());
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    @Override
    public Long getUserId() {
        return userId;
    }

    @Override
    public String getUsername() {
        // Only the base access check, not the login state.
        checkAccess();
        return username;
    }

    public String getUsername_NR() {
        return username;
    }

    @Override
    public String getFullName() {
        checkAccess();
        return getFullName_NR();
    }

    public String getFullName_NR() {
        UserLocal user = getUser();
        // A system user's full name comes from the system user value.
        return user != null ? user.getFullName() : getUserMain().getSystemUserValue().getFullName();
    }

    @Override
    public String getExtension() {
        checkAccessSession();
        UserLocal user = getUser();
        return user != null ? user.getExtension() : null;
    }

    /**
     * @return the user, or null for a system user
     */
    public UserLocal getUser() {
        return getUserMain().getUser();
    }

    @Override
    public boolean isSystemUser() {
        return getUser() == null;
    }

    @Override
    public boolean[] getFlags() {
        checkAccessSession();
        UserLocal user = getUser();
        // A system user gets the flags saved at session start; any other user gets the current
        // ones.
        return user != null ? user.getFlags() : userFlags;
    }

    public boolean userInRole(String role) {
        return getUserMain().getUserRoles().contains(role);
    }

    public String getClientIp() {
        return clientIp;
    }

    /**
     * The address of the customer on whose behalf the session works (the client's own address
     * unless the client tells another).
     */
    public String getCustomerIp() {
        return customerIp;
    }

    public void setCustomerIp(String customerIp) {
        this.customerIp = customerIp;
    }

    public String getLogId() {
        // The username, a space, then the session id.
        return username + " " + sessionID.getID();
    }

    public void toString(StringBuilder buf) {
        // Example output after the class name: {u s1;type=Agent;authenticated=true}.
        buf.append(getClass().getSimpleName()).append('{').append(getLogId())
                .append(";type=").append(sessionType)
                .append(";authenticated=").append(authenticated.get()).append('}');
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        toString(buf);
        return buf.toString();
    }

    protected String paramString() {
        return " [user=" + username + ", session=" + sessionID.getID() + "]";
    }

    // ---- domain settings seen by the client

    public TimeZone getDomainTimeZone() {
        return ccs.getConfigManager().getDefaultTimeZone();
    }

    /**
     * The time zone of the user: the domain's unless the user has the system's or a custom one.
     */
    protected TimeZone getTimeZone(UserValue user, TimeZone domainTimeZone) {
        UserTimeZone tz = user.getUserTimeZone();
        if (tz == null) {
            return domainTimeZone;
        }
        switch (tz.getUserTZSource()) {
            case SYSTEM:
                // The server JVM's default zone.
                return TimeZone.getDefault();
            case CUSTOM:
                // TimeZone.getTimeZone gives GMT for an unknown id instead of failing.
                return TimeZone.getTimeZone(tz.getUserTZID());
            default:
                return domainTimeZone;
        }
    }

    public PhoneUtils.NumberFormat getNumberFormat() {
        checkAccessSession();
        return ccs.getConfigManager().getNumberFormat();
    }

    @Override
    public PhoneUtils.NumberFormat getLocalizedNumberFormat() {
        checkAccessSession();
        return ccs.getConfigManager().getLocalizedNumberFormat();
    }

    @Override
    public TreeMap<Integer, String> getPhonePrefixMap() {
        checkAccessSession();
        return ccs.getConfigManager().getPhonePrefixMap();
    }

    public List<CRMFieldInfoLight> getCRMFieldInfos() {
        checkAccessSession();
        return ccs.getCRMTable().getCRMStructureExtLight();
    }

    @Override
    public String getSoCoCareURL() {
        checkAccessSession();
        return ccs.getSoCoCareURL();
    }

    /**
     * @return the support page of the company, or null when it has none
     */
    @Override
    public String getSupportURL() {
        checkAccessSession();
        Map<String, String> properties = LocalHomes.getCompanyPropertyHome(false)
                .getCompanyProperties(ccs.getPartitionLocal().getCompany().getId());
        String url = properties.get(SUPPORT_URL_PROPERTY);
        return StrUtils.isBlank(url) ? null : url;
    }

    // ---- messaging

    @Override
    public TopicConnectionFactory getConnectionFactory() throws RemoteException {
        checkAccessSession();
        try {
            return ccs.getPublishingService().getConnectionFactory();
        } catch (JMSDisconnectedException e) {
            // A messaging outage reaches the remote client as a RemoteException.
            throw new RemoteException("Messaging is not available", e);
        }
    }

    @Override
    public Topic getTopic(String topicName) throws RemoteException, NamingException {
        checkAccessSession();
        try {
            return ccs.getPublishingService().getTopic(topicName);
        } catch (InfException e) {
            // Only InfException is wrapped.
            throw new RemoteException("Cannot get topic " + topicName, e);
        }
    }

    @Override
    public SecureValue getSecureReconnectTicket() {
        // Has no checkAccessSession, unlike getSecureTopicTicket: the ticket is given out whether
        // or not the session is logged in, and is null when no tickets were issued.
        return reconnectTicket;
    }

    @Override
    public SecureValue getSecureTopicTicket() {
        checkAccessSession();
        return topicTicket;
    }

    @Override
    public Collection<RoledId> getUsersLoggedIn() {
        checkAccessSession();
        return ccs.getUserSessionManager().getUsersLoggedIn();
    }

    @Override
    public void chatCreated(String chatId, Topic chatTopic) {
        checkAccessSession();
        ccs.getChatSessionsManager().chatCreated(sessionID, chatId, chatTopic, getRoledUserId());
    }

    @Override
    public void chatDestroyed(String chatId) {
        checkAccessSession();
        ccs.getChatSessionsManager().chatDestroyed(sessionID, chatId);
    }

    /**
     * Sends the help request of this user to every other logged-in session the selector matches,
     * one message per user, addressed by its role and id.
     */
    @Override
    public Set<RoledId> sendHelpRequest(CCUserSessionMatch selector) {
        checkAccessSession();
        CCUserSessionMatcher matcher = new CCUserSessionMatcherImpl();
        String from = getRoledUserId().toString();
        Set<RoledId> recipients = new HashSet<RoledId>();
        for (CCUserSessionImpl session : ccs.getUserSessionManager().getSessions()) {
            // Skips this session, sessions not logged in and those the selector rejects.
            if (session == this || !session.isAuthenticated() || !selector.doesMatch(session, matcher)) {
                continue;
            }
            RoledId to = session.getRoledUserId();
            // The set decides duplicates: a RoledId already added gets no second message.
            if (recipients.add(to)) {
                ccs.getPublishingService().publishMessage(new HelpRequestMessage(from, to.toString()));
            }
        }
        return recipients;
    }

    // ---- time and station

    /**
     * The user's time zone; the domain's for a system user.
     */
    @Override
    public TimeZone getTimeZone() {
        checkAccessSession();
        TimeZone domainTimeZone = getDomainTimeZone();
        UserLocal user = getUser();
        return user != null ? getTimeZone(user.getUserValue(false), domainTimeZone) : domainTimeZone;
    }

    @Override
    public long getServerUtcTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The statistics window this session subscribed to; only supervisor sessions subscribe, so
     * null here.
     */
    public StatsWindow getStatsWindow() {
        return null;
    }

    @Override
    public StationInfo getStationInfo() {
        checkAccessSession();
        Station station = getStation();
        return station != null ? station.getStationInfo() : null;
    }

    // ---- password

    @Override
    public PwdPolicy getPasswordPolicy() {
        checkAccessSession();
        return ccs.getConfigManager().getPasswordPolicy();
    }

    /**
     * @return milliseconds until the password expires; Long.MAX_VALUE for system users
     */
    @Override
    public long getTimeToPasswordExpiration() {
        checkAccessSession();
        UserLocal user = getUser();
        return user != null ? user.getTimeToPasswordExpiration() : Long.MAX_VALUE;
    }

    @Override
    public boolean isPasswordBlacklisted(SecureValue password) {
        checkAccessSession();
        return ccs.getPasswordBlacklist().isBlacklisted(SecureValue.extract(password));
    }

    @Override
    public void changePassword(SecureValue newPassword) throws PwdMatchPreviousException, PwdPolicyViolationException {
        changePasswordImpl(newPassword, getCustomerIp());
    }

    /**
     * Sets a new password of the user after the domain's password policy (and the blacklist)
     * accepted it; it must differ from the previous ones.
     *
     * @param sourceIpAddresses where the change came from, for the audit log
     */
    protected void changePasswordImpl(SecureValue newPassword, String sourceIpAddresses)
            throws PwdMatchPreviousException, PwdPolicyViolationException {
        checkAccessSession();
        String password = SecureValue.extract(newPassword);
        PwdPolicy policy = ccs.getConfigManager().getPasswordPolicy();
        // Policy and blacklist are checked before any write; all failed rules are thrown together.
        Collection<PwdPolicyEntry> fails = PwdVerificator.verify(username, password, policy,
                ccs.getPasswordBlacklist()::isBlacklisted);
        if (!fails.isEmpty()) {
            throw new PwdPolicyViolationException(fails, policy);
        }
        // Built before the transaction, so the finally block can log it.
        Source source = Source.create(userId, username, getAuditApplicationType(), sourceIpAddresses);
        boolean success = false;
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            UserLocal user = getUser();
            if (user != null) {
                user.hashAndSetPassword(password);
            } else {
                getUserMain().hashAndSetPassword(password);
            }
            // success is set only after the commit, so an exception from hashing or committing
            // logs a failure.
            tx.commit();
            success = true;
        } finally {
            // A final copy for the lambda, since success is reassigned.
            final boolean result = success;
            // The audit event is logged in every case, with the outcome; an exception still
            // propagates.
            EventLoggerHolder.log(logger -> logger.onChangePassword(ccs.getDomainId(), source,
                    User.create(userId, username), result));
        }
    }

    // ---- work of supervisors on agents

    /**
     * @throws AgentIsNotLoggedInException unless the agent has an agent session
     */
    protected void checkAgentLoggedIn(long agentId) throws AgentIsNotLoggedInException {
        // Only a session in the "Agent" role counts; a supervisor session of the same user does
        // not.
        if (!ccs.getUserSessionManager().isUserLoggedWithRole(agentId, "Agent")) {
            throw new AgentIsNotLoggedInException("Agent " + agentId + " isn't logged in!");
        }
    }

    protected void checkAgentLoggedIn(Long agentId) throws AgentIsNotLoggedInException {
        if (agentId == null) {
            // A null id fails as an agent that is not logged in.
            throw new AgentIsNotLoggedInException("Agent is not specified");
        }
        checkAgentLoggedIn(agentId.longValue());
    }

    /**
     * The agent must be ready for calls (a test call is only placed to a ready agent); an agent
     * without presence or not ready for calls fails with IllegalStateException.
     */
    protected void checkAgentReady(long agentId) {
        // Presence is looked up by the id as a decimal string, e.g. 42 gives "42".
        AgentPresence presence = ccs.getAgentPresenceManager().getAgentPresence(Long.toString(agentId));
        Object callReady = presence == null || presence.getCurrentPresence() == null ? null
                : presence.getCurrentPresence().get(AcdTaskType.CALL.toString());
        // Rejects null and any non-Boolean value, as well as false.
        if (!Boolean.TRUE.equals(callReady)) {
            throw new IllegalStateException("Agent " + agentId + " is not ready for calls");
        }
    }
}
