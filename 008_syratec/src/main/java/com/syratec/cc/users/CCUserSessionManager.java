/*
 * Tracks the call-center user sessions of one domain: it admits logins through a chain of checks,
 * indexes the live sessions by id, type, user and application type, ends and sweeps them, and
 * keeps clients informed during maintenance switchover. createUserSession runs under the read side
 * of mswLock, while updateMSWDesc replaces the maintenance state under the write side, so a state
 * change waits for the logins in progress. While a session is being built, a (username, session
 * type) marker and the under-construction counters hold its place, and the license counts add
 * those in-flight sessions to the live ones. A periodic Sweeper calls sweep, which submits cleanup
 * tasks for sessions with stale heartbeats and tracks them in activeSweepings. Switchover and
 * resource listeners registered in the constructor send announcement, relogin and completion
 * messages through the user messenger.
 */
package com.syratec.cc.users;

import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.auth.HashUtils;
import com.syratec.cc.AdministratorVersion;
import com.syratec.cc.AgentCommonVersion;
import com.syratec.cc.AgentVersion;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.ClientCommonVersion;
import com.syratec.cc.SupervisorVersion;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.CCOverallAdminSession;
import com.syratec.cc.interfaces.CCSupervisorSession;
import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.Five9AccessSettings;
import com.syratec.cc.interfaces.ForceLogoutException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.MaintenanceReconnectException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.SecurityAnswersUtils;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.TrustedIPInfo;
import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.cc.interfaces.UserSessionTypeToAuditApplicationTypeConverter;
import com.syratec.cc.interfaces.UserSessionTypeToRoleConverter;
import com.syratec.cc.interfaces.UserSessionValue;
import com.syratec.cc.jms.UserTopic;
import com.syratec.cc.spi.CCAgentSessionImpl;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.EmailSendingUtil;
import com.syratec.cc.utils.notification.ProxyUserEmailNotification;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DomainUserSessionImpl;
import com.syratec.inf.UserLaunchUtils;
import com.syratec.inf.UserSessionImpl;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.CompanyConstants;
import com.syratec.inf.interfaces.DomainUserSession;
import com.syratec.inf.interfaces.KnownException;
import com.syratec.inf.interfaces.MaintenanceHostType;
import com.syratec.inf.interfaces.MaintenanceServerState;
import com.syratec.inf.interfaces.UserLaunchException;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.maintenance.MaintenanceRemoteCommunicationException;
import com.syratec.inf.maintenance.MaintenanceStateInfo;
import com.syratec.inf.maintenance.ResourceListener;
import com.syratec.inf.maintenance.ResourceMigrationMode;
import com.syratec.inf.maintenance.ResourcesInfo;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.SupervisorInfoMessage;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationType;
import com.syratec.logging.Application;
import com.syratec.logging.LogUtils;
import com.syratec.logging.ResultStatus;
import com.syratec.logging.UserSessionTypeToModuleActionConverter;
import com.syratec.logging.exceptions.OperationLoggingException;
import com.syratec.messenger.user.UserMessageProducer;
import com.syratec.messenger.user.UserMessenger;
import com.syratec.sweeper.Sweepable;
import com.syratec.sweeper.Sweeper;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.KeyExtractor;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.MultiIndexMap;
import com.syratec.util.NetUtils;
import com.syratec.util.NonUniqueKey;
import com.syratec.util.Pair;
import com.syratec.util.ParamStringBuilder;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Sweepable so the Sweeper built in the constructor calls sweep once per period, and
 * ResourceListener so the maintenance manager reports moved and migrated AGENT, DOMAIN and
 * APPLICATION resources.
 */
public class CCUserSessionManager implements Sweepable, ResourceListener {
    private static final String RCSID = "$Id: //personal/dev.user/releases/8.0.6/mainframe/zion/source/java/com/syratec/cc/users/CCUserSessionManager.java#2 $";
    /**
     * Heartbeat timeout in seconds, used when the system property is unset; it is multiplied by
     * 1000, so the default gives 150000 ms, and a session whose last heartbeat is older than that
     * is swept.
     */
    private static final long SESSION_HEARTBEAT_TIMEOUT_DEFAULT = 150L;
    /**
     * milliseconds (the system property is given in seconds)
     */
    private static final long SESSION_HEARTBEAT_TIMEOUT =
            Long.getLong("five9.cc.users.SessionHeartbeatTimeout", SESSION_HEARTBEAT_TIMEOUT_DEFAULT) * 1000L;

    /**
     * Result message written into the audit record of a successful support login.
     */
    static final String SESSION_CREATED_SUCCESSFULLY = "Session created successfully";
    static final String SESSION_PARAM_NAME = "Session";
    static final String SW_NAME_PARAM_NAME = "SW Name";
    static final String SW_VERSION_PARAM_NAME = "SW Version";
    static final String APP_TYPE_PARAM_NAME = "App Type";
    /**
     * Log templates for logAuditSupportLogins, used when the user record cannot be found or the
     * audit write fails.
     */
    static final String CANNOT_FIND_USER_TO_LOG_SUPPORT_LOGIN_MSG = "Cannot find user (User ID: {}) to log Support Login operation";
    static final String CANNOT_LOG_SUPPORT_LOGIN_AS_AUDIT_RECORD_MSG = "Cannot log Support Login operation for user {} (User ID: {}) as audit record";
    /**
     * Text that showActiveSessions writes when the map holds no session.
     */
    public static final String NO_ACTIVE_SESSIONS = "No active sessions";

    private final org.slf4j.Logger log;
    private final CallCenterService ccs;
    /**
     * Expected version string for each client software name, filled in the constructor;
     * checkServerVersion rejects any software name that has no entry here.
     */
    private final java.util.Map<String, String> appVersions = new HashMap<>();

    private final TrustedIPManager trustedIPsManager;
    private final UserMessenger userMessenger;
    /**
     * Not final because setPublishService can replace it; userMessenger is built from the service
     * present at construction.
     */
    private PublishingService publishService;
    private final Sweeper sessionManagerSweeper;
    /**
     * Usernames of agents whose AGENT migration arrived before the DOMAIN migration; guarded by
     * its own monitor together with isDomainMigrated and flushed in onResourceMigrated.
     */
    private final List<String> agentsToMigrate = new ArrayList<>();
    /**
     * Set once the DOMAIN resource has migrated; after that, agent relogin requests are sent at
     * once instead of being queued.
     */
    private boolean isDomainMigrated = false;
    private final ExecutorService executorService;

    /**
     * Counters of sessions being built, keyed by raw session type; only "Agent" and
     * "DomainSupervisor" get entries, so other session types are not counted.
     */
    private final Map<String, SessionTypeCounter> sessionTypeUnderConstructionCounters =
            new HashMap<>();
    /**
     * Counters of sessions being built, keyed by application type; collectAppTypeCounter may
     * register one counter under several types, which then share its count.
     */
    private final Map<AgentApplicationType, AppTypeCounter> appTypeUnderConstructionCounters =
            new HashMap<>();
    /**
     * Kept as a field so getSalesforceAgentCount can add its in-flight count directly; it is
     * assigned inside the initializer below.
     */
    private final AppTypeCounter salceforceUnderConstructionCounter;
    {
        // The instance initializer runs before the constructor body and after the two maps above
        // are created. Each AppTypeCounter pairs its application type with the ExtentsLocal getter
        // that later supplies its license limit.
        sessionTypeUnderConstructionCounters.put("Agent", new SessionTypeCounter());
        sessionTypeUnderConstructionCounters.put("DomainSupervisor", new SessionTypeCounter());

        collectAppTypeCounter(new AppTypeCounter(AgentApplicationType.ADT_PLUS, ExtentsLocal::getNumADTPlusAgents));
        collectAppTypeCounter(new AppTypeCounter(AgentApplicationType.NETSUITE_PLUS, ExtentsLocal::getNumNetsuitePlusAgents));
        collectAppTypeCounter(new AppTypeCounter(AgentApplicationType.ORACLESC_PLUS, ExtentsLocal::getNumOraclePlusAgents));
        collectAppTypeCounter(new AppTypeCounter(AgentApplicationType.SVISOR_MOBILE, ExtentsLocal::getNumMobSupervisors));
        collectAppTypeCounter(new AppTypeCounter(AgentApplicationType.MSDYNAMICS_PLUS, ExtentsLocal::getNumMsDynamicsPlusAgents));
        collectAppTypeCounter(new AppTypeCounter(AgentApplicationType.ZENDESK_PLUS, ExtentsLocal::getNumZendeskPlusAgents));
        collectAppTypeCounter(new AppTypeCounter(AgentApplicationType.SERVICENOW_PLUS, ExtentsLocal::getNumServiceNowPlusAgents));
        // The assignment inside the call both sets the final field and registers the counter; this
        // counter is the only one here built with an extra name argument.
        collectAppTypeCounter(salceforceUnderConstructionCounter = new AppTypeCounter(AgentApplicationType.SALESFORCE,
                ExtentsLocal::getNumSFAgents, "Salesforce"));
        collectAppTypeCounter(new AppTypeCounter(AgentApplicationType.SVISOR_PLUS, ExtentsLocal::getNumSupervisorsPlus));
    }

    /**
     * Live sessions, indexed by session id and non-uniquely by session type, user id and
     * application type; insertions, removals and clearing synchronize on this object.
     */
    private final MultiIndexMap<CCUserSessionImpl> sessions;
    /**
     * Marks each (username, session type) whose session is being built, with the start time in
     * milliseconds; a second login for the same pair is refused while the mark exists.
     */
    private final ConcurrentHashMap<Pair<String, String>, Long> underConstruction;

    protected static final String CHECKER_SERVICE_ID = "UserSessionChecker";

    /**
     * Supplies a super user id from user name and hash when the login properties carry none;
     * setSuperUserIdByHashGetter can replace it.
     */
    private BiFunction<String, String, Long> superUserIdByHashGetter = UserLaunchUtils::getSuperUserId;

    /**
     * Decides whether the login credentials are a reconnect ticket; a true result exempts the
     * login from the security-answer requirement. setReconnectTicketChecker can replace it.
     */
    @VisibleForTesting
    private Function<LoginProperties, Boolean> reconnectTicketChecker =
            loginProps -> UserLaunchUtils.isReconnectTicket(loginProps.getUserName(), loginProps.getHash(),
                    loginProps.getSoftwareName());

    /**
     * Answers hasSession queries from the peer host; it is registered as a remote call handler
     * under CHECKER_SERVICE_ID plus the partition id.
     */
    public final SessionChecker sessionCheckerServer;
    /**
     * Proxy to the same checker service on the peer host, used by checkReconnectDuringMaintenance.
     */
    private final SessionChecker peerSessionChecker;

    /**
     * Factory that returns, for each login, a producer which builds the session for the requested
     * type.
     */
    private final UserSessionProducer sessionProducer;

    // this hash is used to track sessions which are currently under sweeping procedure
    // and to keep information for cancelling sweeping task if user session is blocked for a long time
    private final MultiIndexMap<UserSessionSweeping>
            activeSweepings = new MultiIndexMap<>(1, new Class[]{UserSessionSweeping.SessionIdKey.class});

    /**
     * 1 * 60 * 1000 = 60000 ms between sweeps; sweep warns when one pass takes longer. A cleanup
     * task may run for USER_SWEEPING_DURATION_LIMIT, 30000 ms, before sweepZombieSessions cancels
     * it.
     */
    public static final
    long SWEEPING_PERIOD = 1 * 60 * 1000L; // task period in milliseconds
    /**
     * limit in milliseconds
     */
    private static final long USER_SWEEPING_DURATION_LIMIT = 30 * 1000L;

    /**
     * Sub-reason recorded per ended session id, used to spot a session reported twice; folded into
     * logoutReasonCounters once it holds more than 5000 entries, or whenever statistics are read.
     */
    private final Map<CCSessionId, Integer> logoutReasons = new HashMap<>();
    /**
     * Running total per sub-reason; this map and logoutReasons are both guarded by the
     * logoutReasons monitor.
     */
    private final Map<Integer, Integer> logoutReasonCounters = new HashMap<>();

    // MSW fields
    private final ReadWriteLock mswLock = new ReentrantReadWriteLock();
    /**
     * Current maintenance host type and countdown that are sent to clients; only updateMSWDesc
     * replaces it, and it does so under the write lock.
     */
    private MaintenanceServerState mswState;
    /**
     * Wall-clock time in ms at which migration is expected to start, or 0 when no countdown is
     * pending.
     */
    private long mswTimeOfStartMSec;
    private SwitchoverListener mswListener;

    /**
     * Builds the session indexes, fills the version table and wires up maintenance handling. The
     * switchover listener is created before registration, and resource and switchover listeners
     * are registered only when isPCODomain is false. The initial maintenance state, the remote
     * checker registration and the peer proxy are all set while the write lock is held. The
     * sweeper starts last, after every field it reads has been set.
     */
    public CCUserSessionManager(CallCenterService ccs, ExecutorService executorService, int capacity, String loggerName,
                                TrustedIPManager trustedIPsManager,
                                UserSessionProducer sessionProducer) {
        this.ccs = ccs;
        // The logger name is the caller's prefix plus the simple class name; for example, prefix
        // "cc.d1" gives "cc.d1.CCUserSessionManager".
        log = LoggerFactory.getLogger(loggerName + "." + getClass().getSimpleName());
        publishService = ccs.getPublishingService();
        userMessenger = new UserMessageProducer(publishService);
        this.trustedIPsManager = trustedIPsManager;
        this.sessionProducer = sessionProducer;

        // Four indexes: the session id, the type name from getSessionTypeName, the user id, and
        // the application type, with null stored as NONE.
        sessions = new MultiIndexMap<>(capacity, new Class[]{CCSessionIdKey.class, SessionTypeKey.class, UserIdKey.class, SessionAppTypeKey.class});

        underConstruction = new ConcurrentHashMap<>();

        this.executorService = executorService;

        // Each expected version joins component versions with "@"; component versions "A", "B" and
        // "C" give "A@B@C", and the client must send exactly that string.
        appVersions.put("agent", AgentVersion.getVersion() + "@" + ClientCommonVersion.getVersion() + "@" + AgentCommonVersion.getVersion());
        appVersions.put("webserviceAgentBridge", "13.0.2" + "@" + ClientCommonVersion.getVersion() + "@" + AgentCommonVersion.getVersion());
        appVersions.put("domainAdmin", AdministratorVersion.getVersion() + "@" + ClientCommonVersion.getVersion());
        appVersions.put("domainSupervisor", SupervisorVersion.getVersion() + "@" + ClientCommonVersion.getVersion());

        SwitchoverManager mswManager = ccs.getMaintenanceManager();

        initMSWListener();
        // Listener registration is skipped when isPCODomain is true, and stop skips the removal
        // under the same test.
        if (!this.ccs.isPCODomain()) {
            mswManager.addResourceListener(this, ResourceType.AGENT, ResourceType.DOMAIN);
            mswManager.addSwitchoverListener(mswListener);
        }

        sessionCheckerServer = new SessionCheckerImpl(this);
        sessionManagerSweeper = new Sweeper("sessionManager,domainId=" + ccs.getDomainId(),
                this, SWEEPING_PERIOD, executorService);

        mswLock.writeLock().lock();
        try {
            MaintenanceStateInfo info = mswManager.getStateInfo();
            // Only when the stage is 2 is the seconds-to-next-event value passed as the countdown;
            // otherwise 0 is passed, which leaves mswTimeOfStartMSec at 0.
            updateMSWDesc(info.isPrimary(), info.isStarted(), 2 == info.getStage() ? info.getSecToNextEvent() : 0);

            // stop builds the same id to unregister the handler.
            final String sessionCheckerId = CHECKER_SERVICE_ID + "-" + ccs.getPartitionId();
            mswManager.registerRemoteCallHandler(sessionCheckerId, sessionCheckerServer);
            peerSessionChecker = mswManager.createRemoteServiceProxy(sessionCheckerId, SessionChecker.class);
        } finally {
            mswLock.writeLock().unlock();
        }

        sessionManagerSweeper.start();
    }

    /**
     * Registers one counter under every application type it reports, so a lookup by any of those
     * types reaches the same shared count.
     */
    private void collectAppTypeCounter(AppTypeCounter counter) {
        for (AgentApplicationType appType : counter.getAppTypes()) {
            appTypeUnderConstructionCounters.put(appType, counter);
        }
    }

    /**
     * Undoes the constructor's registrations and stops the sweeper; a failure there is logged and
     * shutdown goes on. Next it runs one last zombie sweep, whose cleanup tasks are already queued
     * when ExecutorService.shutdown is called, and shutdown still runs previously submitted tasks.
     */
    public void stop() {
        SwitchoverManager mswManager = ccs.getMaintenanceManager();
        if (!ccs.isPCODomain()) {
            mswManager.removeSwitchoverListener(mswListener);
            mswManager.removeResourceListener(this);
        }
        String sessionCheckerId = CHECKER_SERVICE_ID + "-" + ccs.getPartitionId();
        mswManager.unregisterRemoteCallHandler(sessionCheckerId);

        try {
            sessionManagerSweeper.stop();
        } catch (Throwable t) {
            log.error("Error stopping CCS: Session Manager Sweeper failed ", t);
        }

        sweepZombieSessions();
        executorService.shutdown();
    }

    /**
     * Counts live sessions per UserSessionType; a type with no session is absent from the map, not
     * zero. For example, two agent sessions and one admin session give two entries, with values 2
     * and 1.
     */
    public Map<UserSessionType, Integer> getActiveSessionsSummary() {
        Map<UserSessionType, Integer> map = new EnumMap<>(UserSessionType.class);
        for (CCUserSessionImpl session : sessions) {
            UserSessionType type = session.getUserSessionType();
            map.merge(type, 1, Integer::sum);
        }
        return map;
    }

    /**
     * Appends each session's own description, one per line, or NO_ACTIVE_SESSIONS when the map is
     * empty.
     */
    public void showActiveSessions(StringBuilder buf) {
        if (sessions.isEmpty()) {
            buf.append(NO_ACTIVE_SESSIONS);
        } else {
            for (CCUserSessionImpl session : sessions) {
                session.toString(buf);
                buf.append("\n");
            }
        }
    }

    /**
     * Agent sessions get an extra block with the raw session start time, labelled uptime, and the
     * station.
     */
    public String showUserStatus() {
        StringBuilder buf = new StringBuilder();
        for (UserSessionImpl userSession : getSessionsSnapshot()) {
            buf.append(userSession);
            if (userSession instanceof CCAgentSessionImpl) {
                buf.append("Details{ uptime=");
                buf.append(userSession.getSessionStartTime());
                buf.append(", station=");
                buf.append(((CCAgentSessionImpl) userSession).getStation());
            }
            buf.append('\n');
        }
        return buf.toString();
    }

    /**
     * Runs every login check, then builds the session through a producer while a construction mark
     * for (username, session type) is held. The read lock spans the whole login, so the
     * maintenance state cannot be replaced mid-login. A failing check throws before any mark is
     * made. A failure during the build still releases the mark and the counters in the finally
     * block.
     */
    public DomainUserSession createUserSession(LoginProperties loginProps)
            throws RemoteException, ServerLoginException {
        log.info("Login request: {}", loginProps);

        // Checked before the lock is taken, so a login is refused at once when logins are
        // disabled.
        if (ccs.isLoginDisabled()) {
            throw ServerUnavailableException.newLoginDisabled();
        }

        mswLock.readLock().lock();
        try {
            // The maintenance redirect is checked first, then the client IP, then the client
            // version, so a client that should move to the peer host is told so before the other
            // checks run.
            checkMaintenance(loginProps);

            checkClientAddress(loginProps.getClientAddress(), loginProps.isSupportLogin());
            checkServerVersion(loginProps);

            // An explicit superUserId takes precedence; otherwise one is looked up by name and
            // hash, and null means an ordinary login.
            Long superUserId = loginProps.getSuperUserId() != null ? loginProps.getSuperUserId()
                    : superUserIdByHashGetter.apply(loginProps.getUserName(), loginProps.getHash());
            if (superUserId != null) {
                // A proxy login must pass the access settings check. On success, the notification
                // email is sent on the executor so the login does not wait for mail. Proxy logins
                // skip checkSecurityConditions.
                checkSuperUserMode(ccs.getDomainId(), superUserId, loginProps);
                executorService.submit(() -> {
                    ProxyUserEmailNotification.send(ccs.getEmailSender(), ccs.getDomainLocal(),
                            loginProps.getUserName(), loginProps.getUserId(), superUserId);
                });
            } else {
                // Either the reconnect flag or a reconnect ticket exempts the login from the
                // security-answer requirement.
                checkSecurityConditions(loginProps.getUserId(), loginProps.isSupportLogin(),
                        loginProps.isReconnect() || reconnectTicketChecker.apply(loginProps));
            }

            UserSessionProducerBase producer = sessionProducer.createSessionProducer(ccs, loginProps);

            CCUserSessionImpl session = null;
            // An existing session of the same user and type is handed to the producer, and its
            // application type is passed to the counters; a session with a null application type
            // counts as NONE.
            CCUserSessionImpl oldSession = getExistedSession(loginProps.getUserName(), producer.getSessionType());
            AgentApplicationType oldAppType = oldSession == null ? null :
                    ((oldSession.getApplicationType() == null) ? AgentApplicationType.NONE : oldSession.getApplicationType());
            // Throws ServerUnavailableException if a session for the same user and type is already
            // being built.
            Pair<String, String> sesDesc = startSessionCostruction(loginProps.getUserName(), producer.getSessionType(),
                    loginProps.getAgentApplicationType(), oldAppType);
            try {
                session = producer.createSession(loginProps, oldSession);
                log.info("Created session: {}", session);
            } finally {
                // Runs even when createSession throws: addSession ignores null and unauthenticated
                // sessions, and completeSessionCostruction always removes the mark and reverses
                // the counting made at start.
                addSession(session);
                completeSessionCostruction(producer.getSessionType(), loginProps.getAgentApplicationType(), oldAppType, sesDesc);
            }

            // Reached only when creation succeeded; an exception from createSession propagates
            // after the finally block.
            producer.postCreate(session);

            // Called after addSession, as notifyUserLoggedIn requires.
            notifyUserLoggedIn(session);

            // An agent logging in on a PSTN station with a station name triggers the login
            // notification email; the display name falls back to the username when the full name
            // is empty.
            if ("Agent".equals(session.getSessionType()) &&
                    StationType.PSTN.getVCCName().equals(loginProps.getStationType()) &&
                    StrUtils.isNotEmpty(loginProps.getStation())) {
                String username = StrUtils.isNotEmpty(session.getFullName_NR()) ?
                        session.getFullName_NR() : session.getUsername_NR();
                sendEmailNotification(username, true);
            }

            ccs.getChatSessionsManager().sweepChatSessionsForLeader(session.getRoledUserId());
            ccs.onStartSession(session.getRoledUserId());

            // Writes an audit record only when the login is a support login.
            logAuditSupportLogins(loginProps, ResultStatus.SUCCESS, SESSION_CREATED_SUCCESSFULLY);

            return session;
        } finally {
            // The lock is released and the final log line written for every outcome, including
            // thrown exceptions.
            mswLock.readLock().unlock();
            log.info("Fulfilled login request: {}", loginProps);
        }
    }

    /**
     * Writes an audit record only for support logins. Its parameters are the session title, the
     * software name and version, and the application type unless it is NONE. A missing user or a
     * failing audit write is logged, and the login still goes on.
     */
    private void logAuditSupportLogins(LoginProperties loginProps, ResultStatus resultStatus, String resultMessage) {
        if (loginProps.isSupportLogin()) {
            ParamStringBuilder paramStringBuilder = new ParamStringBuilder();
            UserSessionType userSessionType = loginProps.getUserSessionType();
            paramStringBuilder.appendIfNotEmpty(SESSION_PARAM_NAME, userSessionType.getTitle());
            paramStringBuilder.appendIfNotEmpty(SW_NAME_PARAM_NAME, loginProps.getSoftwareName());
            paramStringBuilder.appendIfNotEmpty(SW_VERSION_PARAM_NAME, loginProps.getSoftwareVersion());
            AgentApplicationType agentAppType = loginProps.getAgentApplicationType();
            if (agentAppType != AgentApplicationType.NONE) {
                paramStringBuilder.appendIfNotEmpty(APP_TYPE_PARAM_NAME, agentAppType.getTitle());
            }

            Long userId = loginProps.getUserId();
            UserMainLocal userMainLocal;
            try {
                userMainLocal = LocalHomes.getUserMainHome(false).findByPrimaryKey(userId);
            } catch (FinderException e) {
                log.error(CANNOT_FIND_USER_TO_LOG_SUPPORT_LOGIN_MSG, userId, e);
                return;
            }
            try {
                LogUtils.logOperation(Application.VCC, userSessionType.convert(UserSessionTypeToModuleActionConverter.INSTANCE),
                        userMainLocal, NetUtils.inetAddressToString(loginProps.getClientAddress()), resultStatus, resultMessage,
                        ccs.getDomainName(), null, paramStringBuilder.getParamString());
            } catch (OperationLoggingException e) {
                log.error(CANNOT_LOG_SUPPORT_LOGIN_AS_AUDIT_RECORD_MSG, userMainLocal.getName(), userId, e);
                return;
            }
        }
    }

    /**
     * Rejects logins whose account lacks enough security answers or still has an old-format
     * password hash. Runs in a joinable transaction that is committed only when no exception is
     * thrown; when one is, try-with-resources closes the transaction without committing.
     */
    private void checkSecurityConditions(final Long userId, final boolean isSupportLogin, boolean isReconnect)
            throws InvalidAccountException {

        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            final boolean canChangePassword;
            final Long securityAnswersSpecified;
            final boolean isSecurityAnswersRequired;

            // Support logins skip the user record lookup and never require security answers; only
            // the password hash check still applies to them.
            if (isSupportLogin) {
                canChangePassword = true; // Support Login never requires password change
                securityAnswersSpecified = null; // no security answers required for Support Login
                isSecurityAnswersRequired = false; // no security answers required for Support Login
            } else {
                final UserLocal userLocal;
                try {
                    // A user not found for this partition and domain gets the same
                    // incorrect-credentials exception as a missing main user record below, so the
                    // client cannot tell the two cases apart.
                    userLocal = CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(userId, ccs.getDomainId(), true);
                } catch (ObjectNotFoundException e) {
                    log.warn("{} User ID: \"{}\"", InvalidAccountException.getIncorrectCredentialsMsg(), userId, e);
                    throw InvalidAccountException.forIncorrectCredentials();
                }

                // Bit 17 of the user's flags becomes canChangePassword, which is passed into the
                // exception.
                canChangePassword = FlagsUtil.isSet(userLocal.getFlags(), 17);

                // A null count means no requirement applies. Example: a count of 2 on a
                // non-reconnect login gives 2 < 3, so answers are required; the same account on a
                // reconnect is let through.
                securityAnswersSpecified = SecurityAnswersUtils.getSecurityAnswersCount(ccs.getDomainSettingsLocal(), userLocal);
                isSecurityAnswersRequired = !isReconnect &&
                        securityAnswersSpecified != null && securityAnswersSpecified < 3L;
            }

            final String password;
            try {
                password = LocalHomes.getUserMainHome(false).findByPrimaryKey(userId).getPasswordHash();
            } catch (FinderException e) {
                log.error("{} User ID: \"{}\"", InvalidAccountException.getIncorrectCredentialsMsg(), userId, e);
                throw InvalidAccountException.forIncorrectCredentials();
            }

            final boolean isOldPasswordHash = HashUtils.isOldPasswordHash(password);

            if (isSecurityAnswersRequired || isOldPasswordHash) {
                // The answer count is reported only when the answers are a cause; the login URL
                // comes from getLoginUrl.
                final InvalidAccountException e = InvalidAccountException.forLackOfSecurityAttributes(
                        isSecurityAnswersRequired ? securityAnswersSpecified : null, isOldPasswordHash,
                        canChangePassword, getLoginUrl());
                log.warn(e.getMessage());
                throw e;
            }

            tx.commit();
        }
    }

    /**
     * Swaps the lookup and returns the previous one, so a caller can restore it later.
     */
    BiFunction<String, String, Long> setSuperUserIdByHashGetter(BiFunction<String, String, Long> func) {
        BiFunction<String, String, Long> old = superUserIdByHashGetter;
        superUserIdByHashGetter = func;
        return old;
    }

    /**
     * Denies a proxy login unless access settings exist and allow access at the current time. A
     * denial is first logged as an audit event naming the login user as the source and the super
     * user, then InvalidAccountException is thrown. orgId receives the domain id from
     * createUserSession.
     */
    private void checkSuperUserMode(Long orgId, Long superUserId, LoginProperties loginProps) throws InvalidAccountException {
        Five9AccessSettings five9AccessSettings = ccs.getConfigManager().getFive9AccessSettings();
        if (five9AccessSettings == null || !five9AccessSettings.isAccessAllowed(System.currentTimeMillis())) {
            Source source = Source.create(loginProps.getUserId(), loginProps.getUserName(),
                    loginProps.getUserSessionType().convert(new UserSessionTypeToAuditApplicationTypeConverter()), null);
            User superUser = User.create(superUserId, null);
            EventLoggerHolder.log(logger -> logger.onProxyUserAccessForbidden(orgId, source, superUser));

            throw InvalidAccountException.forSuperUserModeAccessForbidden();
        }
    }

    /**
     * Reads the company's "web.login_URL" property. A missing property is logged as a warning, and
     * a missing or blank value falls back to the company defaults.
     */
    public String getLoginUrl() {
        final Long companyId = ccs.getPartitionLocal().getCompany().getId();
        String loginUrl = null;
        try {
            loginUrl = LocalHomes.getCompanyPropertyHome(false)
                    .findByCompanyIdAndPropertyName(companyId, "web.login_URL").getValue();
        } catch (FinderException e) {
            log.warn("Cannot find \"{}\" property for Company ID \"{}\"", "web.login_URL", companyId, e);
        }
        return StrUtils.isBlank(loginUrl) ? CompanyConstants.DEFAULT_COMPANY_PROPERTIES.get("web.login_URL")
                : loginUrl;
    }

    /**
     * Sends the PSTN login or logout notice on the executor, and only when the domain
     * configuration lists recipient addresses; the login flag selects which kind of notice is
     * sent.
     */
    private void sendEmailNotification(String username, boolean login) {
        String emailAddress = ccs.getConfigManager().getDomainConfig().getLoginPstnNotificationEmails();
        if (StrUtils.isNotEmpty(emailAddress)) {
            Runnable emailSendingTask = () -> {
                EmailSendingUtil.sendPstnUserNotificationEmail(ccs.getEmailSender(), username, emailAddress, login);
            };
            executorService.submit(emailSendingTask);
        }
    }

    /**
     * Support logins bypass the trusted IP list; for all other logins, trustedIPsManager decides
     * whether the address is allowed.
     */
    private void checkClientAddress(InetAddress clientAddress, boolean supportLogin) throws InvalidAccountException {
        if (supportLogin) {
            log.info("Support user login. Skip IP check.");
            return;
        }
        if (!trustedIPsManager.isAllowed(clientAddress))
            throw InvalidAccountException.forInvalidIP();
    }

    private void checkMaintenance(LoginProperties props) throws MaintenanceReconnectException {
        // extended admin, overall admin and extended supervisor sessions skip the maintenance reconnect check
        if (props.getUserSessionType() != UserSessionType.EXTENDED_ADMIN_SESSION &&
                props.getUserSessionType() != UserSessionType.OVERALL_ADMIN_SESSION &&
                props.getUserSessionType() != UserSessionType.EXTENDED_SUPERVISOR_SESSION) {
            checkReconnectDuringMaintenance(props);
        }
    }

    /**
     * Check if the client software version is the same as that of the server
     *
     * @param logReq login parameters containing info about client software name and version
     * @throws InvalidServerVersionException if client and server versions do not match
     */
    private void checkServerVersion(LoginProperties logReq) throws InvalidServerVersionException {
        // The software name, held in sessType, is the key into appVersions. Example: name "agent"
        // with the exact joined version passes; a null or unknown name leaves serverVersion null,
        // and the exception is built with null as the server version.
        String sessType = logReq.getSoftwareName();
        String serverVersion = null;

        if (sessType != null) {
            serverVersion = appVersions.get(sessType);
        }

        if (serverVersion != null) {
            if (serverVersion.equals(logReq.getSoftwareVersion())) {
                return; // OK
            }
        }

        throw new InvalidServerVersionException(serverVersion, logReq.getSoftwareVersion());
    }

    /**
     * Runs under the caller's read lock. While migration is in progress, it asks the peer host
     * whether it holds the old session id or a session for the same user and role. A communication
     * failure is logged at debug and treated as no session, so the login continues on this host.
     * On a match it throws MaintenanceReconnectException with the peer core host name, so the
     * client reconnects there.
     */
    private void checkReconnectDuringMaintenance(LoginProperties props) throws MaintenanceReconnectException {
        if (mswState.isMigrationInProgress()) {
            boolean hasSession = false;
            try {
                hasSession = peerSessionChecker.hasSession(props.getOldSessionId(),
                        props.getUserId(),
                        props.getUserSessionType().getTitle());
            } catch (MaintenanceRemoteCommunicationException e) {
                log.debug("peerSessionChecker.hasSession failed: " + e);
            }
            if (hasSession) {
                log.info("redirect " + props.getOldSessionId() + " to primary.");
                throw new MaintenanceReconnectException("Should reconnect.",
                        MaintenanceUtils.getPeerCoreHost().getHostName());
            }
        } else
            log.debug("No active maintenance");
    }

    /**
     * Logs out every session of every type, not forcibly, with fixed reason codes. It then clears
     * the map to drop anything still left, and logs the statistics, which folds in the pending
     * logout reasons.
     */
    public void onStopCCService() {
        logoutUser("*", "*", false, -4L, 3L);
        synchronized (sessions) {
            sessions.clear();
        }
        log.info(getLogoutStatistic());
    }

    /**
     * Varargs helper that packs the values into one Object[] for the logger call.
     */
    private static Object[] objs(Object... o) {
        return o;
    }

    /**
     * A user name of "*" or null means all users.
     */
    public boolean logoutUser(String userNameToLogout, String sessionTypeToLogout,
                              boolean forcible, long reasonId, long subReasonId) {

        return logoutUser(new UserNameSessionFilter(userNameToLogout), sessionTypeToLogout, forcible, reasonId, subReasonId);
    }

    /**
     * A null userId means all users.
     */
    public boolean logoutUser(Long userId, String sessionTypeToLogout, boolean forcible, long reasonId, long subReasonId) {
        return logoutUser(new UserIdSessionFilter(userId), sessionTypeToLogout, forcible, reasonId, subReasonId);
    }

    /**
     * A null or "*" session type means any type and scans the whole map; any other type scans only
     * that type's index. Matches are collected into a separate list before any logout runs. The
     * result is true when anything matched, even if its logout failed or returned false.
     */
    private boolean logoutUser(SessionFilter sessionFilter, String sessionTypeToLogout, boolean forcible, long reasonId, long subReasonId) {

        log.debug("Attempting to logout - {}, sessionType={}, forcible={}", objs(sessionFilter, sessionTypeToLogout, forcible));
        boolean anySession = sessionTypeToLogout == null || sessionTypeToLogout.equals("*");
        String sessionType = sessionTypeToLogout == null ? "*" : sessionTypeToLogout;
        Iterable<CCUserSessionImpl> userSessions = sessions;
        if (!anySession) {
            userSessions = sessions.getCollection(SessionTypeKey.class, sessionTypeToLogout);
        }
        LinkedList<CCUserSessionImpl> sessionsToRemove = new LinkedList<>();
        for (CCUserSessionImpl session : userSessions) {
            if (sessionFilter.accepted(session)) {
                sessionsToRemove.add(session);
            }
        }
        for(CCUserSessionImpl session: sessionsToRemove) {
            String userName = session.getUsername_NR();
            String sessionId = session.getSessionId();
            String sessionTypeName = getSessionTypeName(session);
            log.debug("Logging out - username=<{}>, sessionType=<{}>", userName, sessionTypeName);
            try {
                if (forcible) {
                    try {
                        // A forcible logout deletes the reconnect ticket first; a failure there is
                        // only logged at debug, and the logout goes on.
                        UserLaunchUtils.deleteTicket(userName,
                                session.getSecureReconnectTicket().getValue(), null);
                    } catch (
                            UserLaunchException e) {
                        log.debug("Error deleting reconnect ticket for username=<{}>, ticket=<{}>.", userName, session.getSecureReconnectTicket().getValue());
                    }
                }
                // The forced-logout message is sent only when logoutUnchecked reports that a
                // logout happened. Its selector uses the requested type, which is "*" when any
                // type was asked for, and subReasonId is narrowed to int.
                if (session.logoutUnchecked(reasonId, subReasonId)) {
                    if (forcible) {
                        userMessenger.forcedLogout(UserTopic.createSelectorId(userName, sessionType), sessionId, (int) subReasonId);
                    }
                    log.info("Logout of  username=<{}>, sessionType=<{}>  successful.", userName, sessionTypeName);
                }
            } catch (RuntimeException e) {
                // A runtime failure for one session is logged, and the loop goes on with the
                // remaining sessions.
                log.error("Error while forcibly loggin out " + userName + ", session " + session, e);
            }
        }
        return !sessionsToRemove.isEmpty();
    }

    /**
     * Forcible logout by user name; when no session matches, ForceLogoutException.notFound is
     * thrown.
     */
    public void forcibleLogout(String username, String sessionType, long reasonId, int subReasonId) throws ForceLogoutException {
        log.debug("Attempting forcibleLogout(EXTERNAL)");

        if (logoutUser(username, sessionType, true, reasonId, subReasonId)) return;

        throw ForceLogoutException.notFound();
    }

    /**
     * Copies every live session into a new list.
     */
    public Collection<CCUserSessionImpl> getSessions() {
        Collection<CCUserSessionImpl> ss = new ArrayList<>();
        for (CCUserSessionImpl s : sessions) {
            ss.add(s);
        }
        return ss;
    }

    /**
     * Supervisor sessions come from the type index; the debug guards avoid building log strings
     * when debug is off.
     */
    public Collection<? extends CCUserSession> getSupervisorSessions() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getSupervisorSessions");
        }
        Collection<CCUserSessionImpl> supervisors = sessions.getCollection(SessionTypeKey.class, "DomainSupervisor");
        if (log.isDebugEnabled()) {
            log.debug("Returned " + supervisors.size() + " session(s).");
        }
        return supervisors;
    }

    /**
     * Counts live agent sessions only; unlike getAllAgentCount, sessions under construction are
     * not included.
     */
    public int getActiveAgentCount() {
        int count = sessions.getCollection(SessionTypeKey.class, "Agent").size();
        log.debug("Got active agent count of " + count);
        return count;
    }

    /**
     * Counts active agent sessions together with agent sessions under construction.
     */
    int getAllAgentCount() {
        return getActiveAgentCount() + sessionTypeUnderConstructionCounters.get("Agent").getCount();
    }

    /**
     * In-flight count of the grouped counter plus the live sessions of every subtype in the group.
     */
    public int getSalesforceAgentCount() {
        int result = salceforceUnderConstructionCounter.getCount();
        for (AgentApplicationType appType: AgentApplicationType.SALESFORCE) {
            result += sessions.getCollection(SessionAppTypeKey.class, appType).size();
        }
        return result;
    }

    /**
     * Live supervisor sessions plus supervisor sessions under construction.
     */
    public int getSupervisorCount() {
        return sessions.getCollection(SessionTypeKey.class, "DomainSupervisor").size() +
                sessionTypeUnderConstructionCounters.get("DomainSupervisor").getCount();
    }

    /**
     * Includes sessions under construction, through getClientsCount.
     */
    public int getMobileSupervisorCount() {
        return getClientsCount(AgentApplicationType.SVISOR_MOBILE);
    }

    public int getSupervisorPlusCount() {
        return getClientsCount(AgentApplicationType.SVISOR_PLUS);
    }

    /**
     * Returns null, with a warning, for a type that has no registered counter; callers treat null
     * as no limit check and zero in-flight sessions.
     */
    private AppTypeCounter getAppTypeUnderConstructionCounter(AgentApplicationType appType) {
        AppTypeCounter underConstruction = appTypeUnderConstructionCounters.get(appType);
        if (underConstruction == null) {
            log.warn("There is no UnderConstructionCounter for appType:{}", appType);
        }
        return underConstruction;
    }

    /**
     * Check that the given application type is under its limit or has
     * no application type license count.
     */
    public void checkClientsCount(AgentApplicationType appType) throws KnownException {
        // A type without a counter passes unchecked. Otherwise the counter checks the live count
        // against the account extents, using the ExtentsLocal getter it was registered with.
        AppTypeCounter underConstruction = getAppTypeUnderConstructionCounter(appType);

        int alreadyCreated = getAlreadyCreatedSessionCount(appType);

        log.debug("checkClientsCount(): appType = " + appType + "; alreadyCreated = " + alreadyCreated +
                "; underConstruction = " + underConstruction);
        if (underConstruction != null) {
            underConstruction.checkLimit(alreadyCreated, ccs.getPartitionLocal().getAccount().getExtents());
        }
    }

    /**
     * Counts created sessions of the given application type together with those under construction.
     */
    public int getClientsCount(AgentApplicationType appType) {
        AppTypeCounter underConstruction = getAppTypeUnderConstructionCounter(appType);

        return getAlreadyCreatedSessionCount(appType) + (underConstruction == null ? 0 : underConstruction.getCount());
    }

    /**
     * For a type in the grouped set, every subtype's live count is summed; subtypes with 3 and 4
     * live sessions give 7 for any one of them.
     */
    private int getAlreadyCreatedSessionCount(AgentApplicationType appType) {
        if (!AgentApplicationType.SALESFORCE.contains(appType)) {
            return sessions.getCollection(SessionAppTypeKey.class, appType).size();
        }

        // all Salesforce subtypes share the common limit
        int count = 0;
        for (AgentApplicationType salesforceAppType : AgentApplicationType.SALESFORCE) {
            count += sessions.getCollection(SessionAppTypeKey.class, salesforceAppType).size();
        }

        return count;
    }

    /**
     * Cleans up every session by id with fixed reason codes and stops early once the service
     * reports it is not started. The report lists each id handled and the total; it is also called
     * on the primary host when a switchover completes.
     */
    public String resetUserSessions() {
        log.info("Going to reset all user sessions");
        StringBuilder buf = new StringBuilder();
        buf.append("resetUserSessions:\n");
        int counter = 0;

        for (CCSessionId sessID : getSessionIdsSnapshot()) {
            if (!ccs.isStarted()) {
                break;
            }
            counter++;
            if (log.isDebugEnabled()) {
                log.debug("reseting user session for " + sessID);
            }
            cleanupSession(sessID, -6L, 3L);

            buf.append("id = ").append(sessID.toString()).append("\n");
        }

        buf.append("Total: ").append(counter).append(" sessions.");
        return buf.toString();
    }

    /**
     * Logs the session out; if the logout throws, the session is removed directly so it does not
     * stay in the map. An unknown id only leads to the warning. Sweeper tasks and
     * resetUserSessions call this method.
     */
    void cleanupSession(CCSessionId sessionID, long reasonId, long subReasonId) {

        log.debug("Attempting to cleanupSession");
        DomainUserSessionImpl pdSession = (DomainUserSessionImpl) sessions.get(sessionID);
        if (pdSession != null) {
            try {
                pdSession.logoutUnchecked(reasonId, subReasonId);
            } catch (Exception e) {
                log.error("Very bad. cleanup throws", e);
                removeSession(sessionID);
            }
        }
        log.warn("Session has terminated unexpectedly: " + pdSession);
    }

    /**
     * Final step of ending a session: type-specific service callbacks, the logout notification,
     * removal from the map and recording of the reason, in that order. An unknown id gives a
     * warning and an early return.
     */
    public void endSession(CCSessionId sessionID, long reasonId, long subReasonId) {
        log.debug("Attempting to endSession");
        UserSessionImpl session = (UserSessionImpl) sessions.get(sessionID);
        if (session == null) {
            log.warn("Attempted to end unknown session, SessionID: " + sessionID);
            return;
        }

        if (session instanceof CCAgentSession) {
            ccs.onEndAgentSession(sessionID, session, reasonId, subReasonId);

            Station station =
                    ((CCAgentSessionImpl) session).getStation();
            // PSTN agents with a station name trigger the logout notification email, matching the
            // login notice sent in createUserSession.
            if (StationType.PSTN.equals(station.getStationType()) &&
                    StrUtils.isNotEmpty(station.getStationName())) {
                String username = StrUtils.isNotEmpty(session.getFullName_NR()) ?
                        session.getFullName_NR() : session.getUsername_NR();
                sendEmailNotification(username, false);
            }
        } else if (session instanceof CCSupervisorSession) {
            ccs.onEndSupervisorSession(session);
        } else if (session instanceof CCAdminSession) {
            ccs.onEndAdminSession(session);
        }

        ccs.notifyUserLogout(sessionID.toString());
        // Removal may release the APPLICATION resource when the last agent leaves.
        removeSession(sessionID);

        reportLogoutReason(sessionID, subReasonId);

        log.info("Ended session " + session);
    }

    public int totalSessions() {
        return sessions.size();
    }

    /**
     * True while createUserSession holds the construction mark for this user and type.
     */
    public boolean isUnderConstruction(String username, String sessionType) {
        return underConstruction.containsKey(new Pair<>(username, sessionType));
    }

    public boolean containsSession(CCSessionId sessionID) {
        return sessions.get(CCSessionIdKey.class, sessionID) != null;
    }

    /**
     * A null or empty id returns false without being parsed.
     */
    public boolean containsSession(String sessionID) {
        if (StrUtils.isEmpty(sessionID))
            return false;
        return containsSession(CCSessionId.createID(sessionID));
    }

    public UserSessionImpl getUserSession(CCSessionId sessionID) {
        return (UserSessionImpl) sessions.get(sessionID);
    }

    /**
     * Finds the user's session whose class-derived type name ("Agent", "DomainAdmin" or
     * "DomainSupervisor") equals sessionType. A null argument is logged as an error and gives
     * null.
     */
    public UserSessionImpl getUserSessionForUser(Long userId, String sessionType) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getUserSessionForUser with id " + userId + " and sessionType " + sessionType);
        }
        if (null != userId && null != sessionType) {
            Collection<CCUserSessionImpl> sessionsByUserId = sessions.getCollection(UserIdKey.class, userId);
            if (null != sessionsByUserId) {
                for (CCUserSessionImpl session : sessionsByUserId) {
                    if (sessionType.equals(getSessionTypeName(session))) {
                        return session;
                    }
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("Have no session with userId " + userId + " and sessionType " + sessionType);
            }
        } else {
            log.error("getUserSessionForUser called with userId or sessionType equal to null");
        }
        return null;
    }

    /**
     * Same match as getUserSessionForUser, but returns the session id; null arguments give null
     * without an error log.
     */
    public CCSessionId getUserSessionIdForUser(Long userId, String sessionType) {
        log.debug("Attempting to getUserSessionIdForUser {}", userId);
        if (userId != null && sessionType != null) {
            for (CCUserSessionImpl session : sessions.getCollection(UserIdKey.class, userId)) {
                log.debug("type1: {} type2: {}", sessionType, getSessionTypeName(session));
                if (sessionType.equals(getSessionTypeName(session))) {
                    return session.getCCSessionId();
                }
            }
        }
        log.debug("Have no session for user #{}", userId);
        return null;
    }

    /**
     * An empty role string matches every session type.
     */
    public boolean isUserLoggedIn(long userId) {
        String anyRole = "";
        return isUserLoggedWithRole(userId, anyRole);
    }

    /**
     * Iterates under the sessions monitor and compares the role with getSessionType, not with the
     * class-derived name.
     */
    public boolean isUserLoggedWithRole(long userId, String role) {
        synchronized (sessions) {
            for (Iterator iterator = sessions.iterator(); iterator.hasNext(); ) {
                DomainUserSessionImpl userSession = (DomainUserSessionImpl) iterator.next();
                if (userSession.getUserId().equals(userId) &&
                        (role.length() == 0 || role.equals(userSession.getSessionType())))
                    return true;
            }
        }
        return false;
    }

    /**
     * Collects roled ids of users with live sessions and skips sessions that can log into any
     * domain; the set keeps one entry when a user has several sessions with the same roled id.
     */
    public Collection<RoledId> getUsersLoggedIn() {
        Set<RoledId> result = new HashSet<>(sessions.size());
        for (Iterator iterator = sessions.iterator(); iterator.hasNext(); ) {
            UserSessionImpl userSession = (UserSessionImpl) iterator.next();
            if (userSession.canLoginToAnyDomain()) {
                continue;
            }
            if (userSession instanceof CCUserSessionImpl) {
                result.add(userSession.getRoledUserId());
            } else {
                result.add(new RoledId(userSession.getUserId(), userSession.getUsername_NR()));
            }
        }
        log.debug("Got {} users logged in", result.size());
        return result;
    }

    /**
     * Builds one value per live session and skips sessions that can log into any domain, as
     * getUsersLoggedIn does.
     */
    public Collection<UserSessionValue> getActiveUserSessionValues() {
        ArrayList<UserSessionValue> al = new ArrayList<>(sessions.size());
        log.debug("Attempting to getActiveSessionValues");
        for (CCUserSessionImpl session : sessions) {
            if (session.canLoginToAnyDomain()) {
                continue;
            }
            UserSessionValue sv =
                    new UserSessionValue(session.getUserId(), session.getUsername_NR(), session.getFullName(),
                            session.getSessionType(), session.getCCSessionId().toString(),
                            new Date(session.getSessionStartTime()), session.getStationName());
            al.add(sv);
        }
        log.debug("Got {} active user session value(s)", al.size());
        return al;
    }

    /**
     * Publishes all active session values in one SupervisorInfoMessage, carried in a new
     * ArrayList.
     */
    public void requestActiveUsersSessions() {
        log.debug("Request active users sessions");
        publishService.publishMessage(new SupervisorInfoMessage(8,
                0,
                new ArrayList<>(getActiveUserSessionValues())));
    }

    /**
     * Derives the type name from the session's interfaces, checked in the order agent, admin,
     * supervisor; the first match wins, and any other class gives null.
     */
    private static String getSessionTypeName(final DomainUserSessionImpl userSession) {
        if (userSession instanceof CCAgentSession) {
            return "Agent";
        } else if(userSession instanceof CCAdminSession) {
            return "DomainAdmin";
        } else if(userSession instanceof CCSupervisorSession) {
            return "DomainSupervisor";
        } else {
            return null;
        }
    }

    /**
     * Called once per SWEEPING_PERIOD; a pass of 75000 ms exceeds the 60000 ms period and logs a
     * warning.
     */
    public void sweep() {
        long sweepingBegin = System.currentTimeMillis();

        sweepZombieSessions();
        sweepCompletedSweepings();

        long sweepingEnd = System.currentTimeMillis();
        long sweepingDuration = sweepingEnd - sweepingBegin;

        if (sweepingDuration > SWEEPING_PERIOD) {
            log.warn("Sweeping initiation takes too long - " +
                    sweepingDuration + "milliseconds , while the period is " + SWEEPING_PERIOD + " milliseconds.");
        }
    }

    /**
     * Starts a cleanup task for each session that is not already being swept and whose heartbeat
     * is stale or cannot be read, and watches tasks already started. A task running longer than
     * USER_SWEEPING_DURATION_LIMIT is cancelled with interrupt and its future set to null. Such an
     * entry stays in activeSweepings, and no new task is started for that session afterwards.
     */
    private void sweepZombieSessions() {
        assert (null != this.sessions) : "sessions should not be null";

        log.debug("Attempting to sweep user sessions - sessions.size={}", sessions.size());

        for (CCUserSessionImpl session : sessions) {
            assert (null != session) : "session should not be null";
            CCSessionId sessId = session.getCCSessionId();
            assert (null != sessId) : "sessionId should not be null";

            // this session could be in the active sweepings hash or have never been checked
            UserSessionSweeping sweeping = activeSweepings.get(UserSessionSweeping.SessionIdKey.class, sessId);

            if (null == sweeping) {
                // this session wasn't inserted into the active sweeping hash yet
                log.debug("Attempting to check disconnect status: {}", sessId);
                try {
                    log.debug("Checking heartbeat: {}", session);

                    long now = System.currentTimeMillis();
                    Calendar lastHeartbeat = session.getLastHeartbeat();
                    // With the default timeout of 150000 ms, a heartbeat 160000 ms old starts a
                    // cleanup task, and one 100000 ms old leaves the session alive.
                    if (now - lastHeartbeat.getTimeInMillis() > SESSION_HEARTBEAT_TIMEOUT) {
                        // The second lookup under the lock keeps two passes from both submitting a
                        // task for the same session.
                        synchronized (activeSweepings) {
                            // cover an extremely rare case - user session was inserted into this hash between queries
                            UserSessionSweeping sweepingAgain =
                                    activeSweepings.get(UserSessionSweeping.SessionIdKey.class, sessId);
                            if (null == sweepingAgain) {
                                Runnable sweepingTask = new LoggingRunnable(log) {
                                    public void runLogged() {
                                        setThreadName("Sweeper sessionId=" + sessId);
                                        // Uses fixed reason codes; the branch for a failed
                                        // heartbeat check below passes sub-reason -3 instead of 5.
                                        cleanupSession(sessId, -4L, 5L);
                                    }
                                };
                                Future future = executorService.submit(sweepingTask);
                                // Recording the future lets later passes tell whether the task
                                // finished or is blocked.
                                activeSweepings.add(new UserSessionSweeping(sessId, future));
                            }
                        }
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Session still alive: " + session);
                        }
                    }
                } catch (Exception ex) {
                    // A failing heartbeat check is handled like a stale heartbeat: a cleanup task
                    // is submitted for the session.
                    log.error("Error while checking last heartbeat, ", ex);
                    synchronized (activeSweepings) {
                        // cover an extremely rare case - user session was inserted into this hash between queries
                        UserSessionSweeping sweepingAgain =
                                activeSweepings.get(UserSessionSweeping.SessionIdKey.class, sessId);
                        if (null == sweepingAgain) {
                            Runnable sweepingTask = () -> cleanupSession(sessId, -4L, -3L);

                            Future future = executorService.submit(sweepingTask);
                            activeSweepings.add(new UserSessionSweeping(sessId, future));
                        }
                    }
                } catch (Throwable t) {
                    // Errors that are not Exceptions are only logged; no task is submitted for the
                    // session.
                    log.error(" !!!!! Can't sweep user session !!!!!", t);
                }
            } else { // this user session has been checked before
                Future future = sweeping.getFuture();
                if (null != future) {
                    // A finished or cancelled entry is removed, so the next pass checks the
                    // heartbeat again if the session is still in the map.
                    if (future.isDone() || future.isCancelled()) {
                        // sweeping of this user session has already been completed or cancelled
                        activeSweepings.removeValue(sweeping);
                    } else { // check if sweeping of this user session blocked
                        long duration = System.currentTimeMillis() - sweeping.getTimestamp();
                        if (duration > USER_SWEEPING_DURATION_LIMIT) {
                            future.cancel(true); // cancel the task if possible
                            sweeping.setFuture(null);
                            log.error("Session " + sessId + " didn't die for " + USER_SWEEPING_DURATION_LIMIT +
                                    " milliseconds and marked as BLOCKED.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes entries whose tasks are done or cancelled, including those of sessions already gone
     * from the map, which sweepZombieSessions never visits; entries with a null future are kept.
     */
    private void sweepCompletedSweepings() {
        // check all user sessions in the hash of the active sweepings
        Collection<CCSessionId> sweepingSessionIds =
                activeSweepings.getKeys(UserSessionSweeping.SessionIdKey.class);

        for (CCSessionId sessionId : sweepingSessionIds) {
            UserSessionSweeping activeSweeping =
                    activeSweepings.get(UserSessionSweeping.SessionIdKey.class, sessionId);
            if (null != activeSweeping) {
                Future future = activeSweeping.getFuture();
                if (null != future && (future.isDone() || future.isCancelled())) {
                    activeSweepings.remove(sessionId);
                }
            }
        }

    }

    /**
     * Records the sub-reason once per session id; a second report for the same id only warns, with
     * a stack trace at debug level. Above 5000 entries the map is folded into the counters, which
     * keeps it bounded.
     */
    private void reportLogoutReason(CCSessionId sessionID, long subReasonId) {
        synchronized (logoutReasons) {
            if (!logoutReasons.containsKey(sessionID)) {
                logoutReasons.put(sessionID, (int) subReasonId);
                if (logoutReasons.size() > 5000) {
                    countLogoutStatistics();
                }
            } else {
                String msg = "Session " + sessionID + " is already logged out.";
                log.warn(msg);
                if (log.isDebugEnabled())
                    log.debug(msg + " Details: ", new Throwable());
            }
        }
    }

    /**
     * Caller must hold the logoutReasons monitor. Example: pending values 5, 5 and -3 add 2 to the
     * counter for 5 and 1 to the counter for -3, then clear the map, so ids folded earlier are no
     * longer seen as duplicates.
     */
    private void countLogoutStatistics() {
        for (Integer reason : logoutReasons.values()) {
            Integer counter = logoutReasonCounters.get(reason);
            if (counter == null) {
                counter = 0;
            }
            counter++;
            logoutReasonCounters.put(reason, counter);
        }
        logoutReasons.clear();
    }

    /**
     * Folds pending reasons first so the totals are complete; each entry is written as the reason
     * text, then its count, then " | ".
     */
    public String getLogoutStatistic() {
        StringBuilder buf = new StringBuilder();
        buf.append("Logout statistic for domain ");
        buf.append(ccs.getDomainId());
        buf.append(": ");
        synchronized (logoutReasons) {
            countLogoutStatistics();

            for (java.util.Map.Entry<Integer, Integer> entry : logoutReasonCounters.entrySet()) {
                buf.append(LogoutReason.convertReasonToString(entry.getKey()));
                buf.append(entry.getValue());
                buf.append(" | ");
            }
        }
        return buf.toString();
    }

    /**
     * Returns the sessions map itself as the iterable.
     */
    private Iterable<? extends DomainUserSessionImpl> getSessionsSnapshot() {
        return sessions;
    }

    private Collection<CCSessionId> getSessionIdsSnapshot() {
        return sessions.getKeys(CCSessionIdKey.class);
    }


    /**
     * Linear scan by username and raw session type that returns the first match; a null type
     * throws NullPointerException explicitly.
     */
    CCUserSessionImpl getExistedSession(String userName, String sessionType) {
        if (sessionType == null) {
            throw new NullPointerException("sessionType is null");
        }

        for (CCUserSessionImpl userSession : sessions) {
            if (log.isTraceEnabled()) {
                log.trace("Going to check if duplicate for " + userSession);
            }

            if (userSession.getUsername_NR().equals(userName) &&
                    sessionType.equals(userSession.getSessionType_NR())) {
                return userSession;
            }
        }

        return null;
    }

    /**
     * Logs out one session with reason -6 and sub-reason 2. A forced-logout message goes to the
     * username-and-type selector only when the logout took effect, and runtime failures are
     * logged.
     */
    void logoutSession(CCUserSessionImpl session) {
        int logoutSubReason = 2;
        String userName = session.getUsername_NR();
        String sessionType = session.getSessionType_NR();
        String sessionId = session.getSessionId();
        try {
            if (session.logoutUnchecked(-6L,
                    logoutSubReason)) {
                String selector = UserTopic.createSelectorId(userName, sessionType);
                userMessenger.forcedLogout(selector, sessionId, logoutSubReason);
                log.info("Logout of user=<{}>, sessionType=<{}> successful.", userName, sessionType);
            } else {
                log.info("Session is already unauthorized");
            }
        } catch (RuntimeException e) {
            log.error("Error while forcibly log out " + userName + ", session " + sessionType, e);
        }
    }

    /**
     * Releases the APPLICATION resource only on the primary host; the read lock is reentrant, so
     * removeSession can call this while already holding it.
     */
    private void unlockMSWApplication() {
        mswLock.readLock().lock();
        try {
            SwitchoverManager mgr = ccs.getMaintenanceManager();
            if (mgr.getStateInfo().isPrimary()) {
                log.debug("release APPLICATION#{}.", ccs.getApplicationId());
                mgr.releaseResource(ResourceType.APPLICATION, ccs.getApplicationId());
            }
        } finally {
            mswLock.readLock().unlock();
        }
    }

    /**
     * Removes the session and, when no agent session remains, releases the APPLICATION resource,
     * matching onSwitchoverStarted, which releases it when there are no agents.
     */
    private void removeSession(CCSessionId id) {
        mswLock.readLock().lock();
        try {
            synchronized (sessions) {
                boolean removed = sessions.remove(id) != null;
                log.debug("Session {} removed ({}).", id, removed);

                // this block was executed under the session monitor
                if (sessions.getCollection(SessionTypeKey.class, "Agent").isEmpty()) {
                    unlockMSWApplication();
                }
            }
        } finally {
            mswLock.readLock().unlock();
        }
    }

    /**
     * Only authenticated sessions are stored; null is ignored, which lets createUserSession call
     * this from its finally block.
     */
    private void addSession(CCUserSessionImpl session) {
        if (session == null)
            return;
        synchronized (sessions) {
            if (session.isAuthenticated())
                sessions.put(session);
        }
    }

    /**
     * Sends an optional relogin request to every supervisor and admin session while holding the
     * sessions monitor.
     */
    private void reloginAdminsAndSupervisors() {
        synchronized (sessions) {
            for (CCUserSessionImpl sup : sessions.getCollection(SessionTypeKey.class, "DomainSupervisor")) {
                sendOptionalMigrationRequest(sup.getUsername_NR(), "DomainSupervisor");
            }
            for (CCUserSessionImpl admin : sessions.getCollection(SessionTypeKey.class, "DomainAdmin")) {
                sendOptionalMigrationRequest(admin.getUsername_NR(), "DomainAdmin");
            }
        }
    }

    /**
     * True only for the APPLICATION resource carrying this service's application id.
     */
    private boolean isThisApplication(ResourceType type, Object id) {
        return type.equals(ResourceType.APPLICATION) && id.equals(ccs.getApplicationId());
    }

    @Override
    public ResourceMigrationMode onResourceMovedIn(ResourceType type, Object id) {
        if (isThisApplication(type, id)) {
            updateMSWDesc(true/*isPrimary*/, false, 0);
            sendMigrationComplete();
        }
        return ResourceMigrationMode.SYNC;
    }

    @Override
    public void onResourceMovedOut(ResourceType type, Object id) {
        if (isThisApplication(type, id)) {
            synchronized (sessions) {
                for (CCUserSessionImpl session : sessions) {
                    sendMigrationRequest(session.getUsername_NR(), session.getSessionType_NR());
                }
                sendMigrationComplete();
            }
        }
    }

    @Override
    public void onResourceMigrated(ResourceType type, Object id) {
        if (type.equals(ResourceType.DOMAIN) && id.equals(ccs.getDomainId())) {
            reloginAdminsAndSupervisors();
            synchronized (agentsToMigrate) {
                for (String agent : agentsToMigrate) {
                    sendMigrationRequest(agent, "Agent");
                }
                agentsToMigrate.clear();
                isDomainMigrated = true;
            }
            return;
        }

        if (!type.equals(ResourceType.AGENT)) {
            return;
        }

        // The raw cast lets an Object id be passed to the user-id index lookup.
        CCUserSessionImpl sess = (CCUserSessionImpl) ((MultiIndexMap) sessions).get(UserIdKey.class, id);
        if (sess == null) {
            log.info("foreign user " + id);
            return;
        }

        log.info("Good bye, dear " + id + ". domainMigrated=" + isDomainMigrated);
        String username = sess.getUsername_NR();

        boolean notify = true;
        // The flag is read under the same monitor that the flush uses, so each agent is either
        // queued before the flush or notified directly.
        synchronized (agentsToMigrate) {
            if (!isDomainMigrated) {
                log.info("Domain is not migrated. Postpone user relogin notification.");
                agentsToMigrate.add(username);
                notify = false;
            }
        }

        if (notify) {
            sendMigrationRequest(username, "Agent");
        }
    }

    /**
     * Callers hold the read lock. When a start time is pending, the remaining seconds are written
     * into the state before sending; a start 45000 ms away gives 45.
     */
    private void sendServerStateSnapshot(String username, String role) {
        log.info("send MMM state to " + UserTopic.createSelectorId(username, role) + "; state=" + mswState);
        if (mswTimeOfStartMSec != 0) {
            int remains = (int) (mswTimeOfStartMSec - System.currentTimeMillis()) / 1000;
            if (remains > 0) {
                mswState.setRemainingTimeToStart(remains);
            }
        }
        userMessenger.sendMaintenanceState(UserTopic.createSelectorId(username, role), mswState);
    }

    /**
     * Mandatory relogin request (true), sent with the current host type.
     */
    private void sendMigrationRequest(String username, String role) {
        log.info("send MMM migration request to " + username +
                "; selector=" + UserTopic.createSelectorId(username, role));
        userMessenger.requestMaintenanceRelogin(UserTopic.createSelectorId(username, role), true, mswState.getHostType());
    }

    /**
     * Optional relogin request (false), sent with the current host type.
     */
    private void sendOptionalMigrationRequest(String username, String role) {
        log.info("send MMM migration request to " + username +
                "; selector=" + UserTopic.createSelectorId(username, role));
        userMessenger.requestMaintenanceRelogin(UserTopic.createSelectorId(username, role), false, mswState.getHostType());
    }

    /**
     * Broadcast to all clients, carrying the announcement time, the maximum duration and the
     * current host type.
     */
    private void sendMigrationAnouncement(int announcementSec, int switchoverMaxDurationSec) {
        log.info("send MMM announcement broadcast");
        userMessenger.announceMaintenanceMigration(announcementSec, switchoverMaxDurationSec, mswState.getHostType());
    }

    private void sendMigrationCancel() {
        userMessenger.cancelMaintenanceMigration(mswState.getHostType());
    }

    private void sendMigrationStarted() {
        userMessenger.startMaintenanceMigration(mswState.getHostType());
    }

    private void sendMigrationComplete() {
        userMessenger.completeMaintenanceMigration(mswState.getHostType());
    }

    /**
     * Sends on the executor; the read lock keeps the state from being replaced mid-send.
     */
    public void sendMaintenanceState(DomainUserSessionImpl session) {
        executorService.execute(() -> {
            mswLock.readLock().lock();
            try {
                sendServerStateSnapshot(session.getUsername_NR(), session.getSessionType_NR());
            } finally {
                mswLock.readLock().unlock();
            }
        });
    }

    /**
     * Host type comes from two flags: primary and started gives MIGRATION_PRIMARY, primary and
     * idle gives IDLE_PRIMARY, otherwise MIGRATION_MAINTENANCE or IDLE_MAINTENANCE. Example: time
     * 30 while not started sets the start to now plus 30000 ms; started or 0 clears it to 0.
     */
    private void updateMSWDesc(boolean isPrimary, boolean isStarted, int time) {
        mswLock.writeLock().lock();
        try {
            MaintenanceHostType type; // MaintenanceMode
            if (isPrimary) {
                if (isStarted)
                    type = MaintenanceHostType.MIGRATION_PRIMARY;
                else
                    type = MaintenanceHostType.IDLE_PRIMARY;
            } else {
                if (isStarted)
                    type = MaintenanceHostType.MIGRATION_MAINTENANCE;
                else
                    type = MaintenanceHostType.IDLE_MAINTENANCE;
            }
            if (isStarted)
                time = 0; // not relevant when started
            mswState = new MaintenanceServerState(type, time);
            if (time != 0) {
                mswTimeOfStartMSec = System.currentTimeMillis() + 1000 * time;
            } else {
                mswTimeOfStartMSec = 0;
            }
            log.info("new MM state: " + mswState);
        } finally {
            mswLock.writeLock().unlock();
        }
    }

    /**
     * Switchover callbacks that update the maintenance state and message clients; they are
     * registered only when isPCODomain is false.
     */
    private void initMSWListener() {
        mswListener = new SwitchoverListenerHelper(toString()) {

            @Override
            public void onSwitchoverPreCompleted(SwitchoverContext ctx) {
                // The maintenance host returns early; only the other host asks its sessions to
                // relogin here.
                if (ctx.isMaintenanceHost()) {
                    return;
                }
                synchronized (sessions) {
                    for (CCUserSessionImpl session : sessions) {
                        sendMigrationRequest(session.getUsername_NR(), session.getSessionType_NR());
                    }
                }
            }

            @Override
            public void onSwitchoverCompleted(SwitchoverContext ctx) {
                // isPrimary is passed as the inverse of isPrimaryHost; the primary host then
                // resets all of its sessions.
                updateMSWDesc(!ctx.isPrimaryHost(), false, 0/*time*/);
                sendMigrationComplete();
                if (!ctx.isPrimaryHost()) {
                    return;
                }
                // clear sessions on the primary host
                resetUserSessions();
            }

            @Override
            public void onSwitchoverCanceled(SwitchoverContext ctx) {
                // A cancel returns to the idle state in the host's own role and tells clients the
                // migration is cancelled.
                updateMSWDesc(ctx.isPrimaryHost(), false, 0/*time*/);
                sendMigrationCancel();
            }

            @Override
            public boolean onPrepareSwitchover(SwitchoverContext ctx, int announcementSec, int switchoverMaxDurationMin) {
                log.debug("onPrepareSwitchover");
                // announcementSec becomes the countdown, so clients later receive the remaining
                // seconds.
                updateMSWDesc(ctx.isPrimaryHost(), false, announcementSec);
                sendMigrationAnouncement(announcementSec, switchoverMaxDurationMin);
                // migration is never denied
                return true;
            }

            @Override
            public void onReadyToSwitchover(SwitchoverContext ctx, ResourcesInfo rsp) {
                // Only the non-maintenance host adds this application to the resources list, under
                // the sessions monitor.
                if (ctx.isMaintenanceHost()) {
                    return;
                }
                synchronized (sessions) {
                    rsp.add(ResourceType.APPLICATION, ccs.getApplicationId());
                }
            }

            @Override
            public void onSwitchoverStarted(SwitchoverContext ctx) {
                // Every host records the started state; only the primary host goes on to notify
                // clients and release resources.
                updateMSWDesc(ctx.isPrimaryHost(), true/*isStarted*/, 0/*time*/);

                if (!ctx.isPrimaryHost())
                    return;
                sendMigrationStarted();
                // release the application if there are no agents
                if (sessions.getCollection(SessionTypeKey.class, "Agent").isEmpty()) {
                    ccs.getMaintenanceManager().releaseResource(ResourceType.APPLICATION, ccs.getApplicationId());
                }

                kickWebAdmins();
            }

            // Logs out, with code 0, the sessions in the "Agent" type index that implement
            // CCOverallAdminSession.
            private void kickWebAdmins() throws ClassCastException, NullPointerException {
                for (CCUserSessionImpl adminSession : sessions.getCollection(SessionTypeKey.class, "Agent")) {
                    if (adminSession instanceof CCOverallAdminSession) {
                        adminSession.logoutUnchecked(0L);
                    }
                }
            }
        };
    }

    /**
     * Sends one maintenance message chosen by a case-insensitive name, with fixed host types and
     * timings. RELOGIN is optional and FRELOGIN mandatory, and both need a role of agent, admin or
     * supervisor; a bad role or an unknown message throws IllegalArgumentException.
     */
    public void testMSWJMS(String user, String role, String msg) {
        String f9Role = null;
        if (role.equalsIgnoreCase("agent")) {
            f9Role = "Agent";
        } else if (role.equalsIgnoreCase("admin")) {
            f9Role = "DomainAdmin";
        } else if (role.equalsIgnoreCase("supervisor")) {
            f9Role = "DomainSupervisor";
        }

        if (msg.equalsIgnoreCase("ANNOUNCE")) {
            userMessenger.announceMaintenanceMigration(10, 100, MaintenanceHostType.IDLE_PRIMARY);
        } else if (msg.equalsIgnoreCase("CANCEL")) {
            userMessenger.cancelMaintenanceMigration(MaintenanceHostType.IDLE_PRIMARY);
        } else if (msg.equalsIgnoreCase("START")) {
            userMessenger.startMaintenanceMigration(MaintenanceHostType.MIGRATION_PRIMARY);
        } else if (msg.equalsIgnoreCase("RELOGIN")) {
            if (f9Role == null) {
                throw new IllegalArgumentException("bad role: " + role);
            }
            userMessenger.requestMaintenanceRelogin(UserTopic.createSelectorId(user, f9Role), false, MaintenanceHostType.MIGRATION_PRIMARY);
        } else if (msg.equalsIgnoreCase("FRELOGIN")) {
            if (f9Role == null) {
                throw new IllegalArgumentException("bad role: " + role);
            }
            userMessenger.requestMaintenanceRelogin(UserTopic.createSelectorId(user, f9Role), true, MaintenanceHostType.MIGRATION_PRIMARY);
        } else if (msg.equalsIgnoreCase("COMPLETE")) {
            userMessenger.completeMaintenanceMigration(MaintenanceHostType.IDLE_PRIMARY);
        } else {
            throw new IllegalArgumentException("bad message: " + msg);
        }
    }

    public String toString() {
        return "User sessions manager. Domain=" + ccs.getDomainName();
    }

    /**
     * Non-unique index key: the user id, so one user may map to several sessions.
     */
    public static class UserIdKey implements NonUniqueKey, KeyExtractor<CCUserSessionImpl, Long> {
        public Long getKey(CCUserSessionImpl val) {
            return val.getUserId();
        }
    }

    /**
     * Sessions with no derived type name are indexed under "" rather than null.
     */
    public static class SessionTypeKey implements NonUniqueKey, KeyExtractor<CCUserSessionImpl, String> {
        public String getKey(CCUserSessionImpl val) {
            String type = getSessionTypeName(val);
            return (type != null) ? type : "";
        }
    }

    /**
     * A null application type is indexed as NONE.
     */
    public static class SessionAppTypeKey implements NonUniqueKey, KeyExtractor<CCUserSessionImpl, AgentApplicationType> {
        public AgentApplicationType getKey(CCUserSessionImpl val) {
            AgentApplicationType appType = val.getApplicationType();
            return appType == null ? AgentApplicationType.NONE : appType;
        }
    }

    /**
     * Unique index key used by containsSession and by getKeys for the session id snapshot.
     */
    public static class CCSessionIdKey implements KeyExtractor<CCUserSessionImpl, CCSessionId> {
        public CCSessionId getKey(CCUserSessionImpl val) {
            return val.getCCSessionId();
        }
    }

    /**
     * Publishes a SupervisorInfoMessage with code 0 and the session details; sessions that can log
     * into any domain are not announced. Errors are logged rather than thrown, so a publishing
     * failure does not fail the login.
     */
    public void notifyUserLoggedIn(CCUserSessionImpl userSession) {
        // should be called after the session is added to the session container of the session manager

        if (userSession.canLoginToAnyDomain()) {
            return;
        }

        try {
            Long userId = userSession.getUserId();
            String username = userSession.getUsername_NR();
            String fullName = userSession.getFullName();
            String sessionType = userSession.getSessionType();
            String sessionID = userSession.getSessionId();
            Date sessionStart = new Date(userSession.getSessionStartTime());
            String stationName = userSession.getStationName();

            UserSessionValue usv = new UserSessionValue(userId, username, fullName, sessionType,
                    sessionID, sessionStart, stationName);
            publishService.publishMessage(new SupervisorInfoMessage(0, 0, usv));
        } catch (Exception e) {
            log.error("Error while publishing user login message", e);
        }
    }

    public void setTrustedIPs(TrustedIPInfo info) {
        trustedIPsManager.setTrustedIPInfo(info);
    }

    public TrustedIPInfo getTrustedIPs() {
        return trustedIPsManager.getTrustedIPInfo();
    }

    /**
     * Adjusts counters when a build starts (started true) and when it ends (false), passing
     * oldAppType on. Session types other than "Agent" and "DomainSupervisor" have no counter, and
     * application types without one are skipped after a warning.
     */
    private void countSessionsUnderConstruction(String sessionType, AgentApplicationType appType,
                                                AgentApplicationType oldAppType, boolean started) {
        SessionTypeCounter sessionTypeCounter = sessionTypeUnderConstructionCounters.get(sessionType);
        if (sessionTypeCounter != null) {
            sessionTypeCounter.countSession(oldAppType, started);
        }

        AppTypeCounter appTypeCounter = getAppTypeUnderConstructionCounter(appType);
        if (appTypeCounter != null) {
            appTypeCounter.countSession(oldAppType, started);
        }
    }

    /**
     * Example: a second login by user "a" as "Agent" while the first is still being built finds
     * the timestamp and throws ServerUnavailableException, leaving the counters untouched.
     */
    private Pair<String, String> startSessionCostruction(String username, String sessionType,
            AgentApplicationType appType, AgentApplicationType oldAppType) throws ServerUnavailableException {
        Pair<String, String> sesDesc = new Pair<>(username, sessionType);
        Long timeStamp = underConstruction.get(sesDesc);

        if (timeStamp != null) {
            log.error("Sesion is under construction since: " + new Date(timeStamp));
            throw new ServerUnavailableException("Session for this user is under construction, " +
                    "please try again later.", 1);
        }
        underConstruction.put(sesDesc, System.currentTimeMillis());
        countSessionsUnderConstruction(sessionType, appType, oldAppType, true /*started*/);
        return sesDesc;
    }

    /**
     * A null descriptor skips the map removal, but the counters are still decremented.
     */
    private void completeSessionCostruction(String sessionType, AgentApplicationType appType,
                                            AgentApplicationType oldAppType, Pair<String, String> sesDesc) {
        if (sesDesc != null) {
            underConstruction.remove(sesDesc);
        }
        countSessionsUnderConstruction(sessionType, appType, oldAppType, false /*started*/);
    }

    void setPublishService(PublishingService publishService) {
        this.publishService = publishService;
    }

    void setReconnectTicketChecker(Function<LoginProperties, Boolean> reconnectTicketChecker) {
        this.reconnectTicketChecker = reconnectTicketChecker;
    }

    /**
     * Server side of the peer query, holding the manager whose sessions it inspects.
     */
    public static class SessionCheckerImpl implements SessionChecker {
        private final CCUserSessionManager manager;

        public SessionCheckerImpl(CCUserSessionManager manager) {
            this.manager = manager;
        }

        @Override
        public boolean hasSession(String sessionId, long userID, String userSessionType) {
            // A null session id skips the id check; the session type title is converted to a role
            // name and matched against the user's sessions.
            boolean hasSessionID = sessionId != null && manager.getUserSession(CCSessionId.createID(sessionId)) != null;
            String role = UserSessionType.findByTitle(userSessionType).convert(UserSessionTypeToRoleConverter.INSTANCE);
            return hasSessionID || manager.getUserSessionIdForUser(userID, role) != null;
        }
    }

    /**
     * Predicate used by logoutUser to choose which sessions in the scanned collection to log out.
     */
    private interface SessionFilter {
        boolean accepted(CCUserSessionImpl session);
    }

    private static class UserNameSessionFilter implements SessionFilter {
        private final String userName;
        private final boolean anyUser;

        public UserNameSessionFilter(String userName) {
            // A null user name or "*" accepts every session.
            this.anyUser = userName == null || userName.equals("*");
            this.userName = userName;
        }

        @Override
        public boolean accepted(CCUserSessionImpl session) {
            return anyUser || session.getUsername_NR().equals(userName);
        }

        @Override
        public String toString() {
            return "username=" + userName;
        }
    }

    private static class UserIdSessionFilter implements SessionFilter {
        private final Long userId;
        private final boolean anyUser;

        public UserIdSessionFilter(Long userId) {
            // A null userId accepts every session.
            this.anyUser = userId == null;
            this.userId = userId;
        }

        @Override
        public boolean accepted(CCUserSessionImpl session) {
            return anyUser || session.getUserId().equals(userId);
        }

        @Override
        public String toString() {
            return "userId=" + userId;
        }
    }

    /**
     * Interface shared by the local handler and the remote proxy to the peer host.
     */
    public interface SessionChecker {
        boolean hasSession(String sessionId, long userID, String userSessionType);
    }
}
