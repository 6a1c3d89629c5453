/*
 * Runs a desktop client's server session from login to logout: it logs in, keeps the session
 * alive, relays server push messages to listeners and reconnects after a break. login() repeatedly
 * tries an automatic login from launch system properties or saved reconnect data, then falls back
 * to credentials taken from the LoginUI. createSession() then builds the session in a fixed order:
 * personal info, reconnect data, JMS topic connection, subscriptions, heartbeat, password checks,
 * startWork. Server messages on the user topic reach UserMessengerImpl, which hands most listener
 * notifications to a single-thread executor. A broken heartbeat or a maintenance relogin request
 * makes ReconnectManager run doReopen on one background thread, which closes and logs in again
 * until it succeeds or gives up. Session, JMS objects, personal info and host type are shared
 * mutable fields, and several are mirrored into system properties so a later login or a new
 * instance can reuse them.
 */
package com.syratec.cc.ui.login;

import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.DuplicateLoginException;
import com.syratec.cc.interfaces.HeartbeatConfig;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.InvalidAccountExceptionHandlerHelper;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.Notice;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.jms.UserTopic;
import com.syratec.cc.ui.HeartbeatClient;
import com.syratec.cc.ui.HeartbeatController;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.common.pwdpolicy.PwdChangeCause;
import com.syratec.cc.ui.common.pwdpolicy.PwdTranslator;
import com.syratec.cc.ui.hook.ApplicationHook;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.xfiles.XStrings;
import com.syratec.cc.ui.model.PersonalInfoImpl;
import com.syratec.cc.ui.uiangel.UIAngelConnection;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.JMSDisconnectedException;
import com.syratec.inf.interfaces.MaintenanceHostType;
import com.syratec.inf.interfaces.MaintenanceServerState;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.interfaces.PwdMatchPreviousException;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.PwdVerificator;
import com.syratec.inf.provider.ProviderClient;
import com.syratec.inf.station.InvalidStation;
import com.syratec.inf.station.StationType;
import com.syratec.messenger.user.UserMessageConsumer;
import com.syratec.messenger.user.UserMessenger;
import com.syratec.messenger.user.UserMessengerAdapter;
import com.syratec.ual.launcher.Launcher;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.LateredListenersProxy;
import com.syratec.ui.Platform;
import com.syratec.ui.Strings;
import com.syratec.util.ExceptionHandlerProxy;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Log;
import com.syratec.util.Logger;
import com.syratec.util.NamedThreadFactory;
import com.syratec.util.SystemPropertiesOrganizer;

import java.awt.Window;
import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.NamingException;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Subclasses supply the concrete personal-info object and the extra JMS subscriptions that are
 * opened and closed with each session; startWork, validateSpecificUserPermissions and
 * onReasonCodesEnabled are hooks they may override.
 */
public abstract class BaseLoginConnection<TPersonalInfo extends PersonalInfoImpl> implements LoginConnection<TPersonalInfo>
{

    private static final Logger LOG = new Logger(BaseLoginConnection.class);

    /**
     * Both monitoring settings are read with System.getenv by MonitoredListener.create and
     * JmsMonitorTask, so they come from the process environment; the default watchdog wait is
     * 10000 ms, that is 10 s.
     */
    private static final String PROP_JMS_MONITORING_ENABLED = "five9.jms.monitoring.enabled";
    private static final String PROP_JMS_MONITOR_WAIT_TIME_MSEC = "five.jms.monitor.wait.time.msec";
    private static final int DEF_JMS_MONITOR_WAIT_TIME_MSEC = 10000;

    /**
     * doReopen loops while i < 540 starting at 1, so it makes at most 539 login attempts with
     * 20000 ms between them, roughly 539 × 20 s ≈ 3 hours before it reports failure.
     */
    private static final int RECONNECT_ATTEMPT_COUNT = 60 * 9;
    private static final int RECONNECT_INTERVAL = 20000;

    private static final String SEPARATOR = ",";

    /**
     * Runs the watchdog tasks created by MonitoredListener; it is used only when JMS monitoring is
     * enabled.
     */
    private final ThreadPoolExecutor jmsMonitorExecutor = createJmsMonitorExecutor();

    /**
     * Most events go out through laterProxy(); only onSessionCreated in createSession goes through
     * proxy().
     */
    private final LateredListenersProxy<LoginConnectionListener> listeners = LateredListenersProxy.create(LoginConnectionListener.class, LOG.getImpl());

    private final ProviderClient pc;

    private final String userRoleName;

    protected LoginUI ui;

    /**
     * One worker thread with a FIFO queue, so listener notifications handed over by
     * UserMessengerImpl run one at a time, in the order the JMS messages arrived, and off the JMS
     * delivery thread.
     */
    private final ThreadPoolExecutor executor = createExecutor();

    private final HeartbeatController heartbeatController;

    /**
     * Registered as a listener in the constructor, so connection-broken and maintenance-relogin
     * events reach it like any other listener.
     */
    private final ReconnectManager reconnectManager = new ReconnectManager();

    /**
     * Set by a forced-logout message and not cleared by this class; from then on
     * UserMessageListener drops every user-topic message.
     */
    private boolean isForcedLogout = false;

    /**
     * Chosen by createConnection(boolean) and by login()'s error handling, then passed to
     * onSessionCreated, startWork and onConnectionCreated so they can tell an autologin,
     * auto-reconnect or relogin from a manual login.
     */
    private LoginType loginType = LoginType.LOGIN;

    /**
     * Null whenever there is no connection; createSession first assigns the raw session, then
     * replaces it with an exception-reporting proxy once startup succeeds.
     */
    private CCUserSession userSession;

    private TopicConnection topicConnection;

    private TopicSession topicSession;

    private TopicSession heartbeatTopicSession;

    private TPersonalInfo personalInfo;

    /**
     * Milliseconds by which the last ping's JMS timestamp was ahead of the local clock; negative
     * when the local clock is ahead.
     */
    private long timeAdjustment = 0;

    private MaintenanceHostType hostType;

    /**
     * Cleared when the client or the server rejects softphone use, and passed to ui.takeData on
     * every later prompt.
     */
    private boolean isSoftphoneEnabled = true;

    protected BaseLoginConnection(ProviderClient pc, String appType, String version, LoginUI ui)
    {
        LOG.entering("<init>", pc, appType, version);

        // The host type carries over from the launch property, defaulting to IDLE_PRIMARY; an
        // unknown name makes valueOf throw and the constructor fail.
        setHostType(MaintenanceHostType.valueOf(
                System.getProperty("five9.launch.maintenance.host_type", MaintenanceHostType.IDLE_PRIMARY.toString())));
        this.pc = initProviderClient(pc, appType, version);
        this.ui = ui;
        this.userRoleName = appTypeName2UserRoleName(appType);

        this.personalInfo = createPersonalInfo();

        // The heartbeat client reads the userSession field at each call, so after createSession
        // swaps in the proxy the heartbeats go through it; a broken server link and a broken JMS
        // link both end in onConnectionBroken, which reaches ReconnectManager.
        heartbeatController = new HeartbeatController(new HeartbeatClient()
        {
            @Override
            public HeartbeatConfig sendHeartbeat(String txId) throws RemoteException
            {
                return userSession.sendHeartbeat(txId);
            }

            @Override
            public void onVccConnectionBroken()
            {
                onConnectionBroken();
            }

            @Override
            public void onJmsConnectionBroken()
            {
                onConnectionBroken();
            }
        });

        // Without this registration a broken connection would be reported to listeners but no
        // reconnect would ever start.
        addListener(reconnectManager);
    }

    /**
     * Called from this class's constructor and after each failed session, so implementations run
     * before the subclass constructor body and must not depend on subclass fields.
     */
    protected abstract TPersonalInfo createPersonalInfo();

    /**
     * onConnectionClosed fires only if a session actually existed; a null reason closes locally
     * without a server logout.
     */
    public void close(Long reason)
    {
        LOG.entering("close", reason);
        if (doCloseConnection(reason))
            listeners.laterProxy().onConnectionClosed();
        LOG.exiting("close");
    }

    /**
     * Launcher.started() runs in finally, so it is reported whether login succeeds or throws; an
     * invalid version is shown in the UI before being rethrown to the caller.
     */
    public void open() throws PwdExpairedException, UserLockedOutException, InvalidVersionException, ServerUnavailableException, LoginException
    {
        Logger.setAccountId("login:" + getUserName());
        LOG.entering("open");
        try
        {
            login();
        }
        catch (InvalidVersionException e)
        {
            ui.invalidVersion();
            throw e;
        }
        finally
        {
            Launcher.started();
        }
    }

    /**
     * The goto-primary property is set to true only when onPrimary is requested and the client
     * currently sits on a maintenance host; createConnection reads it for the next login and
     * clears it afterwards.
     */
    public void reopen(final Long reason, boolean onPrimary)
    {
        LOG.entering("reopen", reason, onPrimary);

        Boolean goToPrimary = onPrimary && MaintenanceHostType.isOnMaintenanceHost(getHostType());
        setSystemProperty("five9.launch.maintenance.goto.primary", goToPrimary.toString());

        reconnectManager.reconnect(reason);
    }

    public void stopReconnect()
    {
        reconnectManager.stopReconnect();
    }

    public ProviderClient getProviderClient()
    {
        return pc;
    }

    /**
     * A null reason comes from a broken connection, so the loop waits one interval before the
     * first try; explicit reasons such as -2 or -4 from reopen or maintenance relogin try
     * immediately.
     */
    private static boolean waitBeforeFirstReconnectAttemp(final Long reason)
    {
        return reason == null;
    }

    /**
     * Returns true on the first login that succeeds and false after a fatal error, an interrupt or
     * exhausted attempts, in which case the UI gets a reconnect-failed message chosen by the
     * failure type.
     */
    boolean doReopen(final Long reason)
    {
        LOG.entering("doReopen", reason);
        listeners.laterProxy().onConnectionReopening();

        String msg = XStrings.RECONNECT_FAILED_MSG;
        try
        {
            for (int i = 1; i < RECONNECT_ATTEMPT_COUNT; ++i)
            {
                // stopReconnect interrupts this thread; Thread.interrupted clears the flag, and an
                // interrupt that arrives during sleep lands in the InterruptedException catch
                // instead.
                if (Thread.interrupted())
                {
                    LOG.info("Reconnect attempt has been iterrupted.");
                    break;
                }
                // Example: with reason null the thread sleeps 20 s before attempt 1; with reason
                // -2 attempt 1 starts at once and attempt 2 follows 20 s later.
                if (i > 1 || waitBeforeFirstReconnectAttemp(reason))
                    Thread.sleep(RECONNECT_INTERVAL);

                LOG.info("Reconnect attempt #" + i);

                // Closing before each attempt sends the given reason as logout on the first pass;
                // later passes usually find userSession already null and do nothing.
                close(reason);
                try
                {
                    login();
                    return true;
                }
                catch (ServerUnavailableException e)
                {
                    LOG.info("Sleep for 20 seconds...");
                    // Reason 8 also tells the UI that a switchover is running; in every case the
                    // loop goes on to the next attempt.
                    if (e.getReason() == 8)
                        ui.switchoverInProgress();
                }
                catch (InvalidVersionException e)
                {
                    LOG.info("Invalid Version! Server ver. " + e.getServerVersion() +
                            " Client ver. " + e.getClientVersion());
                    ui.invalidVersion();
                    return false;
                }
                catch (LoginException e)
                {
                    // A LoginException caused by reason 21 is retried, which is how login()'s
                    // fatal handling of reason 21 during reconnect becomes another attempt; any
                    // other LoginException leaves the loop and its message becomes the failure
                    // text.
                    if (e.getCause() != null && e.getCause() instanceof InvalidAccountException)
                        if (((InvalidAccountException)e.getCause()).getReason() == 21)
                        {
                            LOG.info("Sleep for 20 seconds...");
                            continue;
                        }
                    throw e;
                }
            }
        }
        catch (PwdExpairedException e)
        {
            LOG.info(e.getMessage());
            msg = Messages.WARN_PWD_EXPAIRED;
        }
        catch (UserLockedOutException e)
        {
            LOG.info(e.getMessage());
            msg = Messages.WARN_ACCOUNT_LOCKED_OUT;
        }
        catch (LoginException e)
        {
            msg = e.getMessage();
        }
        catch (InterruptedException e)
        {
            LOG.info("Reconnect attempt has been iterrupted.");
        }
        catch (Throwable e)
        {
            LOG.error("Unknown error during reopen connection", e);
        }

        LOG.error("Reconnect Failed: " + msg);
        ui.reconnectFailed(msg);
        return false;
    }

    /**
     * Turns connection-broken and maintenance-relogin events into a background doReopen, and keeps
     * the login data captured at the last successful session for automatic reconnect.
     */
    class ReconnectManager extends LoginConnectionAdapter
    {
        private LoginData reconnectLoginData;
        private Five9OptionPane.DialogController dialogController = null;
        private Thread thread;

        @Override
        public void onMaintenanceRelogin(boolean force)
        {
            LOG.entering("ReconnectManager.onMaintenanceRelogin", force);
            // For a non-forced request the user is asked first, in a dialog attached to the first
            // visible window; any answer other than option 0 abandons the relogin.
            if (!force)
            {
                Window parentWnd = null;
                Window[] windows = Window.getWindows();
                for (Window window : windows)
                {
                    if (window.isVisible())
                    {
                        parentWnd = window;
                        break;
                    }
                }

                boolean isOnMaintenanceHost = MaintenanceHostType.isOnMaintenanceHost(getHostType());
                String msg = isOnMaintenanceHost ? Messages.QUEST_MAINTENANCE_RELOGIN_PRIMARY_HOST
                        : Messages.QUEST_MAINTENANCE_RELOGIN_MAINTENANCE_HOST;

                dialogController = Five9OptionPane.createConfirmDialogController(parentWnd, msg, Messages.CAPTION_MAINTENANCE_RELOGIN_INVITE);

                if (0 != dialogController.showDialog())
                    return;
            }
            else if (dialogController != null)
            {
                dialogController.closeDialog();
                dialogController = null;
            }

            heartbeatController.stop();

            // Clearing the session id makes createConnection hand the provider a null old session,
            // so the relogin starts a new session instead of resuming the current one.
            reconnectLoginData.setSessionId(null);

            reconnect(force ? -4L : -2L);
        }

        @Override
        public void onConnectionBroken()
        {
            LOG.entering("ReconnectManager.onConnectionBroken");
            reconnect(null);
        }

        /**
         * Synchronized together with the isAlive check, so at most one reconnect thread runs; a
         * request made while one is alive is dropped along with its reason.
         */
        private synchronized void reconnect(final Long reason)
        {
            LOG.entering("ReconnectManager.reconnect", reason);
            if (thread != null && thread.isAlive())
                return;

            thread = new Thread(new Runnable()
            {
                public void run()
                {
                    doReopen(reason);
                }
            }, "Reconnect Thread");

            thread.start();
        }

        /**
         * Only interrupts; doReopen notices at the top of its loop or while sleeping, so a login
         * call already in progress still finishes.
         */
        synchronized void stopReconnect()
        {
            if (null != thread)
                thread.interrupt();
        }

        LoginData getReconnectLoginData()
        {
            return reconnectLoginData;
        }

        void setReconnectLoginData(LoginData reconnectLoginData)
        {
            this.reconnectLoginData = reconnectLoginData;
        }

        /**
         * True once any session has succeeded, until a StartWorkException clears the data; login()
         * uses it to log in with force and to suppress some error messages.
         */
        boolean isReconnectAttempt()
        {
            return reconnectLoginData != null;
        }
    }

    /**
     * The JMS password is the topic ticket hash from personal info, or the login password when
     * that hash is blank; a second session is kept for heartbeats because a JMS session delivers
     * its messages serially, so pings do not queue behind user messages.
     */
    private void createTopicConnection(LoginData loginData) throws JMSDisconnectedException, RemoteException
    {
        LOG.entering("createTopicConnection", loginData);

        TopicConnectionFactory tcFactory = userSession.getConnectionFactory();
        String jmsUsername = getPersonalInfo().getUserName();
        String jmsPassword = getPersonalInfo().getTopicTicketHash().getValue();

        if (StringUtils.isBlank(jmsPassword))
            jmsPassword = loginData.getPassword().getValue();

        try
        {
            topicConnection = tcFactory.createTopicConnection(jmsUsername, jmsPassword);
            topicSession = topicConnection.createTopicSession(false, JMS_ACK_TYPE.get());
            heartbeatTopicSession = topicConnection.createTopicSession(false, JMS_ACK_TYPE.get());
            // The connection is started only after both sessions exist, so no delivery begins
            // before the sessions are set up.
            topicConnection.start();
        }
        catch (JMSException e)
        {
            // Wrapping JMS errors lets createSession tell a JMSSecurityException cause, mapped to
            // an account error, from other failures, mapped to server unavailable.
            throw new JMSDisconnectedException(e);
        }
    }

    /**
     * Acknowledgement mode for both topic sessions, taken from a system property with default 3.
     */
    private static final SystemPropertiesOrganizer.IntegerProperty JMS_ACK_TYPE =
            new SystemPropertiesOrganizer.IntegerProperty("five9.jms.ack_type", 3);

    private void createUserSubscription() throws JMSDisconnectedException, RemoteException
    {
        LOG.entering("createUserSubscription");
        try
        {
            String userMessageSelector = UserTopic.createNamedRoleSelector(getPersonalInfo().getUserName(), "*");
            String userRoleMessageSelector = UserTopic.createNamedRoleSelector(getPersonalInfo().getUserName(), userRoleName);
            // The selector accepts messages for this user in any role, for this user in this role,
            // and the listed broadcast message types.
            String userBroadcastMessageSelector = UserTopic.createMsgTypeSelector(7, 108, 109, 111, 110, 3, 11);

            String selector = "(" + userMessageSelector + ") OR ( " + userRoleMessageSelector + ") OR (" + userBroadcastMessageSelector + ")";
            Topic userTopic = getTopic("user");
            subscribeToTopic(userTopic, selector, new UserMessageListener());

            // Pings are limited to this user and role and to message type 1, the only type
            // PingMessageListener acts on.
            String pingSelector = userRoleMessageSelector + " AND " + UserTopic.createMsgTypeSelector(1);
            LOG.info("heartbeat subscription selector: " + pingSelector);
            heartbeatTopicSession.createSubscriber(
                userTopic, pingSelector, false).setMessageListener(MonitoredListener.create(jmsMonitorExecutor, new PingMessageListener()));
        }
        catch (JMSException e)
        {
            throw new JMSDisconnectedException(e);
        }
        catch (NamingException e)
        {
            throw new JMSDisconnectedException(e);
        }
    }

    /**
     * A null selector subscribes to every message on the topic; subscribers live on topicSession,
     * so closing that session in destroyTopicConnection also ends them.
     */
    protected TopicSubscriber subscribeToTopic(Topic topic, String selector, MessageListener listener) throws NamingException, JMSException, RemoteException
    {
        LOG.entering("subscribeToTopic", topic, selector, listener);
        TopicSubscriber subscriber = selector == null ?
                topicSession.createSubscriber(topic) :
                topicSession.createSubscriber(topic, selector, false);
        subscriber.setMessageListener(MonitoredListener.create(jmsMonitorExecutor, listener));
        return subscriber;
    }

    protected TopicPublisher createTopicPublisher(Topic topic) throws JMSException
    {
        return topicSession.createPublisher(topic);
    }

    protected Topic getTopic(String topicName) throws RemoteException, NamingException
    {
        return userSession.getTopic(topicName);
    }

    /**
     * The timestamp is appended for logging; if it cannot be read, the plain toString is used.
     */
    private static String messageToString(Message message)
    {
        try
        {
            return message.toString() + ", timestamp: " + message.getJMSTimestamp();
        }
        catch (JMSException e)
        {
            LOG.trace("Can't get JMS message timestamp.", e);
            return message.toString();
        }
    }

    /**
     * When monitoring is enabled, each message starts a watchdog on the monitor executor, then the
     * real listener runs on the JMS thread; finally sets and signals a per-message flag so the
     * watchdog can tell whether the listener finished in time.
     */
    private static final class MonitoredListener implements MessageListener
    {
        private static final Logger LOG = new Logger(MonitoredListener.class);

        private final ThreadPoolExecutor executor;

        private final MessageListener listener;

        public static MessageListener create(ThreadPoolExecutor executor, MessageListener listener)
        {
            // Monitoring is on only when the environment value is exactly "true"; otherwise the
            // listener is returned unwrapped and no watchdog tasks exist.
            boolean jmsMonitoringEnabled = "true".equals(System.getenv(PROP_JMS_MONITORING_ENABLED));
            LOG.debug("jmsMonitoringEnabled: " + jmsMonitoringEnabled);

            return jmsMonitoringEnabled ? new MonitoredListener(executor, listener) : listener;
        }

        private MonitoredListener(ThreadPoolExecutor executor, MessageListener listener)
        {
            this.executor = executor;
            this.listener = listener;
        }

        @Override
        public void onMessage(Message msg)
        {
            // A fresh flag per message gives each watchdog its own monitor to wait on.
            AtomicBoolean taskDone = new AtomicBoolean(false);
            executor.execute(new JmsMonitorTask(msg, taskDone));
            LOG.trace("executor usage: activeCount = " + executor.getActiveCount() +
                    "; currentPoolSize = " + executor.getPoolSize() +
                    "; largestPoolSize = " + executor.getLargestPoolSize() +
                    "; queueSize = " + executor.getQueue().size());

            try
            {
                listener.onMessage(msg);
            }
            finally
            {
                // notifyAll requires holding the flag's monitor, and setting the flag inside the
                // same lock means a watchdog that wakes up reads true.
                synchronized (taskDone)
                {
                    taskDone.set(true);
                    taskDone.notifyAll();
                }
            }
        }
    }

    /**
     * Waits up to the configured time for the listener; if it is still running, logs the message
     * and two full thread dumps taken 200 ms apart so stuck threads can be compared.
     */
    private static final class JmsMonitorTask implements Runnable
    {
        private static final Logger LOG = new Logger(JmsMonitorTask.class);

        private static final int MAX_WAIT_TIME_MSEC = initMaxWaitTimeMSec();

        private final Message msg;

        private final AtomicBoolean taskDone;

        public JmsMonitorTask(Message msg, AtomicBoolean taskDone)
        {
            this.msg = msg;
            this.taskDone = taskDone;
        }

        @Override
        public void run()
        {
            try
            {
                synchronized (taskDone)
                {
                    LOG.trace("start waiting for " + MAX_WAIT_TIME_MSEC + " msec");
                    // If the listener finished before this wait started, the wait runs the full
                    // timeout, then finds the flag set and logs nothing.
                    taskDone.wait(MAX_WAIT_TIME_MSEC);
                    LOG.trace("taskDone: " + taskDone.get());
                    if (!taskDone.get())
                    {
                        LOG.info("too long task for message: " + msg);
                        LOG.info("THREAD DUMP 1:\n" + getThreadDump());
                        Thread.sleep(200);
                        LOG.info("THREAD DUMP 2:\n" + getThreadDump());
                    }
                }
            }
            catch (InterruptedException e)
            {
                LOG.debug("interrupted");
                // Restoring the interrupt status lets the pool thread see that it was interrupted.
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Read once when the class loads; for example "5000" gives 5000, while "abc" is logged and
         * the 10000 default is used.
         */
        private static int initMaxWaitTimeMSec()
        {
            String value = System.getenv(PROP_JMS_MONITOR_WAIT_TIME_MSEC);
            if (value == null)
                return DEF_JMS_MONITOR_WAIT_TIME_MSEC;

            try
            {
                return Integer.parseInt(value);
            }
            catch (Exception e)
            {
                LOG.info("invalid value: " + PROP_JMS_MONITOR_WAIT_TIME_MSEC + " = " + value);
                return DEF_JMS_MONITOR_WAIT_TIME_MSEC;
            }
        }
    }

    /**
     * Handles heartbeat pings: hands the transaction id to the heartbeat controller and tracks the
     * clock difference to the server.
     */
    private class PingMessageListener implements MessageListener
    {
        private final Logger LOG = new Logger(PingMessageListener.class);

        @Override
        public void onMessage(Message message)
        {
            LOG.entering("onMessage", messageToString(message));
            try
            {
                int type = message.getIntProperty("type");
                if (type == 1)
                {
                    LOG.debug("MSG_PING");
                    // Example: JMS timestamp 1,000,500 and local time 1,000,000 give 500; the
                    // value also includes delivery time, since the timestamp is set when the
                    // message is sent.
                    long diff = message.getJMSTimestamp() - System.currentTimeMillis();
                    String txId = message.getStringProperty("txId");
                    heartbeatController.onHeartbeatAnswer(txId);
                    // Listeners are told only when the difference changes, so a steady offset does
                    // not notify on every ping.
                    if (timeAdjustment != diff)
                    {
                        timeAdjustment = diff;
                        listeners.laterProxy().onTimeAdjustmentChanged(timeAdjustment);
                    }
                }
                else
                    LOG.debug("ignore unexpected message: " + type);
            }
            catch (JMSException e)
            {
                LOG.error("Error processing JMS message", e);
            }
            LOG.exiting("onMessage");
        }
    }

    /**
     * Routes user-topic messages through UserMessageConsumer to the callbacks of one
     * UserMessengerImpl.
     */
    private class UserMessageListener implements MessageListener
    {
        private final Logger LOG = new Logger(UserMessageListener.class);

        private final UserMessenger userMessenger = new UserMessengerImpl();

        public void onMessage(Message message)
        {
            LOG.entering("onMessage", messageToString(message));
            try
            {
                if (!isForcedLogout)
                    UserMessageConsumer.getInstance().consumeMessage(userMessenger, message);
            }
            catch (JMSException e)
            {
                LOG.error("Error processing JMS message", e);
            }
            LOG.exiting("onMessage");
        }
    }

    /**
     * Empty hook, run on the Swing event thread after listeners have received
     * onReasonCodesEnabled.
     */
    protected void onReasonCodesEnabled(boolean enabled)
    {
    }

    /**
     * Callbacks run on the JMS delivery thread; most update state right away and post the listener
     * notification to the single executor, while logger-level changes are applied in place.
     */
    private class UserMessengerImpl extends UserMessengerAdapter
    {
        @Override
        public void forcedLogout(String to, String sessionId, int reasonCode)
        {
            LOG.debug("MSG_FORCED_LOGOUT: " + to + "; " + reasonCode);
            // The flag and heartbeat stop take effect on the JMS thread before listeners hear of
            // the logout, so later user messages are already dropped.
            isForcedLogout = true;
            heartbeatController.stop();
            executor.execute(new Runnable()
            {
                public void run()
                {
                    listeners.laterProxy().onForcedLogout();
                }
            });
        }

        @Override
        public void reasonCodesEnabled(final boolean enabled)
        {
            LOG.entering("MSG_REASON_CODES_ENABLED", enabled);
            executor.execute(new Runnable()
            {
                public void run()
                {
                    // Listeners are notified on the executor thread first; the subclass hook is
                    // then queued to the Swing event thread.
                    listeners.laterProxy().onReasonCodesEnabled(enabled);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onReasonCodesEnabled(enabled);
                        }
                    });
                }
            });
        }

        @Override
        public void switchedToBackupDomainHost(String to, final String reason)
        {
            LOG.debug("MSG_SWITCHED_TO_BACKUP: " + to + "; " + reason);
            executor.execute(new Runnable()
            {
                public void run()
                {
                    listeners.laterProxy().onSwitchToBDC(reason);
                }
            });
        }

        @Override
        public void switchedToPrimaryDomainHost(String to, final String reason)
        {
            LOG.debug("MSG_SWITCHED_TO_PRIMARY: " + to + "; " + reason);
            executor.execute(new Runnable()
            {
                public void run()
                {
                    listeners.laterProxy().onSwitchToPDC(reason);
                }
            });
        }

        @Override
        public void setLoggerLevel(String to, String className, String level)
        {
            LOG.debug("MSG_SET_LOGGER_LEVEL: " + to + "; " + className + "; " + level);
            Log.setLevel(className, level);
        }

        @Override
        public void setLoggerLevel(String className, String level)
        {
            LOG.debug("MSG_BROADCAST_SET_LOGGER_LEVEL: " + className + "; " + level);
            Log.setLevel(className, level);
        }

        @Override
        public void sendMaintenanceState(String to, final MaintenanceServerState state)
        {
            LOG.entering("MSG_MSW_SNAPSHOT", to, state);

            // Maintenance mode is read from the host type held before this message, which is what
            // decides between completing and announcing.
            boolean inMaintenanceMode = isInMaintenanceMode();
            MaintenanceHostType hostType = state.getHostType();

            switch (hostType)
            {
                case IDLE_PRIMARY:
                case IDLE_MAINTENANCE:
                    // Example: held MIGRATION_PRIMARY and incoming IDLE_MAINTENANCE give
                    // inMaintenanceMode true, so the migration completes and the host type becomes
                    // IDLE_MAINTENANCE; when not in maintenance a zero remaining time skips the
                    // announcement.
                    if (inMaintenanceMode)
                        completeMaintenanceMigration(state.getHostType());
                    else if (state.getRemainingTimeToStart() != 0)
                        announceMaintenanceMigration(state.getRemainingTimeToStart(), 0, state.getHostType());
                    break;
                case MIGRATION_PRIMARY:
                case MIGRATION_MAINTENANCE:
                    startMaintenanceMigration(state.getHostType());
                    break;
                default:
                    // An unknown host type throws on the JMS thread before the snapshot is posted,
                    // so listeners never receive that state.
                    throw new IllegalStateException("Unknown MaintenanceHostType: " + state.getHostType());
            }

            executor.execute(new Runnable()
            {
                public void run()
                {
                    listeners.laterProxy().onMaintenanceState(state);
                }
            });
        }

        @Override
        public void announceMaintenanceMigration(final int announcementSec, int switchoverMaxDurationMin, MaintenanceHostType state)
        {
            LOG.entering("MSG_MSW_ANOUNCE", state);

            // The host type is updated on the JMS thread before listeners run, so getHostType
            // already returns the new value when they are called.
            setHostType(state);

            executor.execute(new Runnable()
            {
                public void run()
                {
                    listeners.laterProxy().onMaintenanceAnounce(announcementSec);
                }
            });
        }

        @Override
        public void cancelMaintenanceMigration(MaintenanceHostType state)
        {
            LOG.entering("MSG_MSW_CANCELED", state);

            setHostType(state);

            executor.execute(new Runnable()
            {
                public void run()
                {
                    listeners.laterProxy().onMaintenanceCanceled();
                }
            });
        }

        @Override
        public void completeMaintenanceMigration(MaintenanceHostType state)
        {
            LOG.entering("MSG_MSW_COMPLETE", state);

            setHostType(state);

            executor.execute(new Runnable()
            {
                public void run()
                {
                    listeners.laterProxy().onMaintenanceCompleted();
                }
            });
        }

        @Override
        public void requestMaintenanceRelogin(String to, final boolean force, MaintenanceHostType state)
        {
            LOG.entering("MSG_MSW_RELOGIN: ", to, force, state);

            // onMaintenanceRelogin runs on the executor thread and reaches ReconnectManager, whose
            // non-forced path shows a confirmation dialog.
            setHostType(state);

            executor.execute(new Runnable()
            {
                public void run()
                {
                    onMaintenanceRelogin(force);
                }
            });
        }

        @Override
        public void startMaintenanceMigration(MaintenanceHostType state)
        {
            LOG.entering("MSG_MSW_STARTED", state);

            setHostType(state);

            executor.execute(new Runnable()
            {
                public void run()
                {
                    listeners.laterProxy().onMaintenanceStarted();
                }
            });
        }

        @Override
        public void stationDisconnected(String to)
        {
            LOG.entering("MSG_STATION_DISCONNECTED: ", to);
            executor.execute(new Runnable()
            {
                public void run()
                {
                    listeners.laterProxy().onStationDisconnected();
                }
            });
        }

        @Override
        public void resetDispositionTaskCompleted(String to, final boolean success)
        {
            LOG.entering("MSG_RESET_DISPOSITION_COMPLETED: ", to, "; success: ", success);
            executor.execute(new Runnable()
            {
                public void run()
                {
                    listeners.laterProxy().onResetCampaignDispositionsCompleted(success);
                }
            });
        }
    }

    /**
     * Subclasses overriding this must still notify listeners, or ReconnectManager never starts a
     * reconnect.
     */
    protected void onConnectionBroken()
    {
        LOG.entering("onConnectionBroken");

        listeners.laterProxy().onConnectionBroken();
    }

    protected void onMaintenanceRelogin(boolean force)
    {
        LOG.entering("onMaintenanceRelogin", force);

        listeners.laterProxy().onMaintenanceRelogin(force);
    }

    /**
     * Each close has its own try so one failure does not skip the rest; the fields are nulled in
     * finally, so later calls do nothing and getTopicSession returns null.
     */
    private void destroyTopicConnection()
    {
        LOG.entering("destroyTopicConnection");
        try
        {
            try
            {
                doCloseSubscriptions();
            }
            catch (JMSException e)
            {
                LOG.debug(e.getMessage());
                LOG.trace("UserApplicationBase.destroySubscriptions()", e);
            }
            try
            {
                if (topicSession != null)
                    topicSession.close();
            }
            catch (JMSException e)
            {
                LOG.debug(e.getMessage());
                LOG.trace("UserApplicationBase.destroySubscriptions()", e);
            }
            try
            {
                if (heartbeatTopicSession != null)
                    heartbeatTopicSession.close();
            }
            catch (JMSException e)
            {
                LOG.debug(e.getMessage());
                LOG.trace("UserApplicationBase.destroySubscriptions()", e);
            }
            try
            {
                if (topicConnection != null)
                    topicConnection.close();
            }
            catch (JMSException e)
            {
                LOG.debug(e.getMessage());
                LOG.trace("UserApplicationBase.destroySubscriptions()", e);
            }
        }
        catch (final RuntimeException e)
        {
            LOG.debug(e.getMessage());
            LOG.trace("UserApplicationBase.destroySubscriptions()", e);
        }
        finally
        {
            topicConnection = null;
            topicSession = null;
            heartbeatTopicSession = null;
        }
        LOG.exiting("destroyTopicConnection");
    }

    private boolean isReconnectAttempt()
    {
        return reconnectManager.isReconnectAttempt();
    }

    protected CCUserSession createConnection(LoginData loginData, boolean force) throws LoginException,
            InvalidAccountException, DuplicateLoginException, PwdExpairedException, UserLockedOutException,
            InvalidVersionException, ServerUnavailableException, SoftphoneNotSupportedException, RemoteException, InvalidStation
    {
        LOG.entering("createConnection", loginData, force);

        StationType stationType = loginData.getStationType();
        if (stationType != null)
        {
            // The softphone check here fails before the server is contacted; createSession checks
            // again against the station type the server reports.
            if (stationType == StationType.Softphone && !isSoftphoneSupported())
                throw new SoftphoneNotSupportedException();

            String station = loginData.getStation();
            // A missing station is checked as an empty string, while the provider is given null
            // instead of a normalized value.
            stationType.checkStation(station == null ? "" : station);

            pc.setStationType(stationType.getVCCName());
            pc.setStation(station == null ? null : stationType.normalizeStation(station));
        }
        else
        {
            pc.setStationType(null);
            pc.setStation(null);
        }

        pc.setOldSession(loginData.getSessionId());
        pc.setUsername(loginData.getUsername());
        pc.setAccessToken(loginData.getAccessToken());
        pc.setPassword(loginData.getPassword());
        pc.setHash(loginData.getPasswordHash());

        String gotoPrimary = System.getProperty("five9.launch.maintenance.goto.primary");
        boolean toPrimary = Boolean.TRUE.toString().equals(gotoPrimary);
        pc.setMaintenanceHostType(toPrimary);

        pc.setForce(force);

        LOG.debug(
                "inMaintenanceMode - " + isInMaintenanceMode() +
                        "; isOnMaintenanceHost - " + MaintenanceHostType.isOnMaintenanceHost(getHostType()) +
                        "; gotoPrimary - " + toPrimary);

        createSession(loginData);

        // The goto-primary flag is cleared only after createSession returns; if it throws, the
        // flag stays set for the next attempt.
        setSystemProperty("five9.launch.maintenance.goto.primary", null);

        return userSession;
    }

    /**
     * Returns null when there is nothing to log in with automatically, and login() then prompts:
     * blank launch user or hash, super-user mode for roles other than DomainAdmin, or saved
     * reconnect data without a password hash.
     */
    CCUserSession createConnection(boolean force) throws LoginException, InvalidAccountException,
            DuplicateLoginException, PwdExpairedException, UserLockedOutException, InvalidVersionException,
            ServerUnavailableException, SoftphoneNotSupportedException, RemoteException, InvalidStation
    {
        LOG.entering("createConnection", force);

        LoginData autoLoginData = reconnectManager.getReconnectLoginData();
        loginType = LoginType.LOGIN;
        if (autoLoginData == null)
        {
            if (StringUtils.isBlank(getUserName()) || StringUtils.isBlank(getUserHash()))
                return null;
            // In super-user mode the credential fields are disabled and null is returned, so the
            // user is prompted without editable credentials.
            if (!userRoleName.equals("DomainAdmin") && isSuperUserMode())
            {
                ui.disableCredentialsFields();
                return null;
            }
            String sessionId = System.getProperty("five9.launch.session_id");
            String station = System.getProperty("five9.launch.station_id");
            String property = System.getProperty("five9.launch.station_type");
            StationType stationType = property == null ? null : StationType.getType(property);
            autoLoginData = LoginData.createAutoLoginData(
                    getUserName(), SecureValue.create(true, getUserHash()), stationType, station, sessionId);
            loginType = LoginType.AUTOLOGIN;
        }
        else
        {
            if (autoLoginData.getPasswordHash() == null || StringUtils.isBlank(autoLoginData.getPasswordHash().getValue()))
            {
                loginType = LoginType.LOGIN;
                // Reconnect data without a hash cannot log in silently, so listeners are asked to
                // reopen manually.
                listeners.laterProxy().onConnectionReopeningManually();
                return null;
            }
            loginType = LoginType.AUTORECONNECT;
        }
        return createConnection(autoLoginData, force);
    }

    public LoginType getLoginType()
    {
        return loginType;
    }

    private synchronized CCUserSession createSession(LoginData loginData) throws LoginException, InvalidAccountException, DuplicateLoginException,
            PwdExpairedException, UserLockedOutException, ServerUnavailableException, SoftphoneNotSupportedException,
            InvalidVersionException, RemoteException
    {
        LOG.entering("createSession", loginType);

        try
        {
            // A runtime failure while obtaining the session becomes ServerUnavailableException
            // reason 1 after cleanup.
            userSession = pc.getCCUserSession();
        }
        catch (RuntimeException e)
        {
            LOG.error(e);
            onCreateSessionFailed();
            throw new ServerUnavailableException(1, e);
        }

        LOG.debug("Session created");
        Launcher.started();

        try
        {
            updatePersonalInfo();

            // Reconnect data is saved before the remaining steps and only a StartWorkException
            // clears it again, so a later failure still leaves auto-reconnect possible.
            reconnectManager.setReconnectLoginData(LoginData.createAutoLoginData(loginData, getPersonalInfo()));

            createTopicConnection(loginData);

            UIAngelConnection.getInstance().onLogin(getPersonalInfo().getSessionId());

            // The station type now comes from the server's personal info, so softphone support is
            // checked a second time.
            if (getPersonalInfo().getStationType() == StationType.Softphone && !isSoftphoneSupported())
                throw new SoftphoneNotSupportedException();

            createUserSubscription();
            // The heartbeat is started with the raw session and restarted with the proxied one
            // once startWork has succeeded.
            heartbeatController.start(userSession);

            validatePassword(getLoggedInData(), userSession);
            if (System.getProperty("java.version", "").startsWith("1.7"))
                ui.acceptNotice(new Notice(0, XStrings.WARN_SHORT_JRE7_SUPPORT_IS_ENDED, XStrings.WARN_JRE7_SUPPORT_IS_ENDED));
            validateSpecificUserPermissions();

            ApplicationHook.process(userSession, ui);

            listeners.proxy().onSessionCreated(loginType);

            doCreateSubscriptions(topicSession);
            
            startWork(loginData, loginType);

            // The proxy reports remote exceptions to the heartbeat controller, so a failing call
            // after login can be treated as a broken connection.
            userSession = ExceptionHandlerProxy.createProxy(
                    userSession, heartbeatController.createRemoteExceptionListener(), false);
            heartbeatController.start(userSession);

            // The JMS exception listener is attached last, so an error during startup goes to the
            // catch blocks instead of the heartbeat controller.
            topicConnection.setExceptionListener(heartbeatController.createJMSExceptionListener(userSession));

            listeners.laterProxy().onConnectionCreated(loginType);

            return userSession;
        }
        catch (JMSDisconnectedException e)
        {
            // A JMS security failure becomes account error 16, which login() neither displays nor
            // retries but uses to reset the login type.
            if (e.getCause() instanceof JMSSecurityException)
            {
                LOG.warn(e);
                onCreateSessionFailed();
                throw new InvalidAccountException(e.getCause().getMessage(), 16);
            }
            else
                LOG.error("System is not ready", e);

            // Other JMS failures tear down the topic connection and log out with -3, reported as
            // server unavailable reason 2; personal info is kept on this path.
            destroyTopicConnection();

            userSession.logout(-3L);

            throw new ServerUnavailableException(2, e);
        }
        catch (SoftphoneNotSupportedException e)
        {
            onCreateSessionFailed();
            throw e;
        }
        catch (LoginException e)
        {
            onCreateSessionFailed();
            throw e;
        }
        catch (VCCServerRuntimeException e)
        {
            LOG.error(e);
            onCreateSessionFailed();
            throw new ServerUnavailableException(1, e);
        }
        catch (SecurityException e)
        {
            LOG.error(e);
            onCreateSessionFailed();
            throw new ServerUnavailableException(1, e);
        }
        catch (StartWorkException e)
        {
            onCreateSessionFailed();
            // Clearing reconnect data ends reconnect mode; reason 32 maps to NOT_ALLOWED_TO_USE in
            // login(), which then shows the StartWorkException's own message.
            reconnectManager.setReconnectLoginData(null);
            ui.doneProgress(false);
            throw new InvalidAccountException(32, e);
        }
        catch (RuntimeException e)
        {
            onCreateSessionFailed();
            throw e;
        }
        catch (Exception e)
        {
            LOG.error(e);
            onCreateSessionFailed();
            throw new ServerUnavailableException(1, e);
        }
    }

    /**
     * Logs out with -2 and replaces personal info, so getLoggedInData does not reuse data from the
     * failed attempt.
     */
    private void onCreateSessionFailed()
    {
        doCloseConnection(-2L);
        personalInfo = createPersonalInfo();
    }

    /**
     * Returns false when there is no session; a null reason skips the server logout, logout errors
     * are only logged, and the UIAngel logout and the nulled session happen in every case.
     */
    protected boolean doCloseConnection(final Long reason)
    {
        LOG.entering("doCloseConnection", reason, userSession);
        if (userSession == null)
            return false;
        
        heartbeatController.stop();
        destroyTopicConnection();
        try
        {
            if (reason != null)
                userSession.logout(reason);
        }
        catch (Throwable t)
        {
            LOG.info(t);
        }
        finally
        {
            UIAngelConnection.getInstance().onLogout(getPersonalInfo().getSessionId());
            userSession = null;
        }

        return true;
    }

    private static boolean isSoftphoneSupported()
    {
        return Platform.isSoftphoneEnabled();
    }

    protected void updatePersonalInfo() throws RemoteException
    {
        LOG.entering("updatePersonalInfo");
        getPersonalInfo().update(userSession, userRoleName);
    }

    protected abstract void doCreateSubscriptions(TopicSession topicSession) throws RemoteException, JMSException, NamingException;

    protected abstract void doCloseSubscriptions() throws JMSException;

    /**
     * Callers get a RemoteException instead of null when no session exists.
     */
    public CCUserSession getSession() throws RemoteException
    {
        if (userSession == null)
            throw new RemoteException("There is no connection to VCC");
        return userSession;
    }

    public TopicSession getTopicSession()
    {
        return topicSession;
    }

    public TPersonalInfo getPersonalInfo()
    {
        return personalInfo;
    }

    /**
     * Writes the current user, reconnect hash, session id and station into the launch properties
     * that createConnection(boolean) reads for autologin; the hash is written only when present,
     * and a null station type is stored as the EMPTY type's name.
     */
    public void keepPersonalInfo()
    {
        setSystemProperty("five9.launch.user", personalInfo.getUserName());
        if(personalInfo.getReconnectHash() != null)
            setSystemProperty("five9.launch.hash", personalInfo.getReconnectHash().getValue());
        setSystemProperty("five9.launch.session_id", personalInfo.getSessionId());
        setSystemProperty("five9.launch.station_id", personalInfo.getStationName());
        StationType stationType = personalInfo.getStationType();
        setSystemProperty("five9.launch.station_type", stationType == null ? StationType.EMPTY.getVCCName() : stationType.getVCCName());
    }

    /**
     * System.setProperty rejects a null value, so null clears the property instead.
     */
    private static void setSystemProperty(String property, String value)
    {
        if (value != null)
            System.setProperty(property, value);
        else
            System.clearProperty(property);
    }

    /**
     * Null until the server has assigned a session id, which makes validatePassword and the login
     * prompt work without saved login data.
     */
    private LoginData getLoggedInData()
    {
        return getPersonalInfo().getSessionId() == null ? null : LoginData.createManualLoginData(getPersonalInfo());
    }

    @Override
    public long getTimeAdjustment()
    {
        return timeAdjustment;
    }

    @Override
    public void addListener(LoginConnectionListener listener)
    {
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(LoginConnectionListener listener)
    {
        listeners.removeListener(listener);
    }

    /**
     * Provider hosts are comma separated; StringTokenizer skips empty tokens, so "a,,b" adds a and
     * b.
     */
    private static ProviderClient initProviderClient(ProviderClient pc, String appType, String version)
    {
        String hosts = System.getProperty("five9.provider.hosts");
        if (hosts != null)
        {
            StringTokenizer toker = new StringTokenizer(hosts, SEPARATOR);
            while (toker.hasMoreTokens())
                pc.addProvider(toker.nextToken());
        }

        pc.setAppType(appType);
        pc.setAppVersion(version);

        pc.setJreVersion(String.format("%s (%s %s by %s on %s %s_%s)",
                System.getProperty("java.version"),
                System.getProperty("java.vm.name"), System.getProperty("java.vm.version"),
                System.getProperty("java.vendor"),
                System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch")));

        // Force starts false; createConnection sets it per attempt.
        pc.setForce(Boolean.FALSE);

        return pc;
    }

    /**
     * Any app type other than domainAdmin or domainSupervisor maps to Agent.
     */
    private static String appTypeName2UserRoleName(String appType)
    {
        if (appType.equals("domainAdmin"))
            return "DomainAdmin";
        else if (appType.equals("domainSupervisor"))
            return "DomainSupervisor";
        else
            return "Agent";
    }

    /**
     * One core thread with an unbounded queue; it is started at once and shut down in finalize.
     */
    private static ThreadPoolExecutor createExecutor()
    {
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        threadPoolExecutor.prestartCoreThread();
        return threadPoolExecutor;
    }

    @Override
    public String getUserRoleName()
    {
        return userRoleName;
    }

    /**
     * Derived from the stored host type on every call.
     */
    @Override
    public boolean isInMaintenanceMode()
    {
        return MaintenanceHostType.isMigrationInProgress(getHostType());
    }

    @Override
    public MaintenanceHostType getHostType()
    {
        return hostType;
    }

    @Override
    public HeartbeatController getHeartbeatController()
    {
        return heartbeatController;
    }

    private void setHostType(MaintenanceHostType state)
    {
        LOG.entering("setHostType", state);
        hostType = state;
        // Persisting the host type lets a new instance's constructor start with the same value.
        System.setProperty("five9.launch.maintenance.host_type", state.toString());
    }

    private void login() throws PwdExpairedException, UserLockedOutException, InvalidVersionException,
            ServerUnavailableException, LoginException
    {
        LOG.entering("login");

        // autologin on startup & reconnect
        LoginData data = null;

        // During a reconnect the first attempt logs in with force right away.
        boolean force = isReconnectAttempt();
        // only rejected credentials count as a failed try
        int i = 1;
        while (true)
        {
            ui.initProgress();
            ui.setProgressStep(0);

            try
            {
                CCUserSession userSession;
                // Only the first pass uses automatic data; after ui.takeData every pass uses what
                // the user entered.
                if (data == null)
                {
                    Logger.setAccountId("autologin:" + getUserName());
                    userSession = createConnection(force);
                    if (userSession != null)
                        Logger.setAccountId("login:" + getUserName());
                }
                else
                {
                    Logger.setAccountId("login:" + data.getUsername());
                    userSession = createConnection(data, force);
                }
                // A null session means no automatic data was usable, so control falls through to
                // the prompt.
                if (userSession != null)
                {
                    ui.storeLoginPrefs(getLoggedInData());
                    ui.doneProgress(false);
                    return;
                }
            }
            catch (DuplicateLoginException e)
            {
                LOG.warn(e.getMessage());

                // Reason 2 is fatal; when already forcing, the duplicate becomes server
                // unavailable; if the user confirms a forced login, the same data is retried at
                // once without prompting or counting a try.
                if (e.getReason() == 2)
                    throw new LoginException(LoginException.Cause.SESSION_WITH_ACTIVE_CALL);
                if (force)
                    throw new ServerUnavailableException(1);
                force = ui.confirmForcedLogin();
                if (force)
                    continue;
            }
            catch (SoftphoneNotSupportedException e)
            {
                LOG.warn(e);
                isSoftphoneEnabled = false;
                ui.showError(LoginError.ILLEGAL_ARCHITECTURE_FOR_SOFTPHONE);
            }
            catch (InvalidStation e)
            {
                LOG.warn(e.getMessage());
                ui.displayError(Utils.getExceptionDescription(e));
            }
            catch (InvalidAccountException e)
            {
                LOG.warn(e.getMessage());

                // A fatal result from the handler means the UI has already shown why, and login
                // stops.
                if (e.handle(new InvalidAccountExceptionHandler(ui)).isFatalError())
                    throw new LoginException(e);

                int reason = e.getReason();
                LoginError loginError = InvalidAccountException2LoginError(reason, data);

                // A credentials rejection on the first automatic launch login is shown as an
                // expired autologin instead.
                if (loginError == LoginError.INCORRECT_CREDENTIALS && loginType == LoginType.AUTOLOGIN && i == 1)
                    loginError = LoginError.EXPIRED_AUTOLOGIN;

                try
                {
                    // Fatal reasons still pass through finally, so their error is shown before the
                    // LoginException leaves.
                    if (FATAL_REASONS.contains(reason))
                        throw new LoginException(e);

                    if (SOFTPHONE_NOT_SUPPORTED_REASONS.contains(reason))
                        isSoftphoneEnabled = false;

                    if (INVALID_CREDENTIALS_REASONS.contains(reason))
                    {
                        // During reconnect a credentials rejection ends login; loginError is set
                        // before the throw so finally can show it, and reason 35 carries the
                        // forced-logout text.
                        if (isReconnectAttempt())
                        {
                            String msg = null;
                            if (35 == reason)
                                msg = Strings.MSG_FORCED_LOGOUT;
                            loginError = LoginError.CREDENTIALS_CHANGED;
                            throw new LoginException(msg);
                        }
                        ++i;
                    }
                }
                finally
                {
                    // Shows the error except for reason 16, for 21 and 28 during reconnect, and
                    // for 35 during reconnect; example: 27 during reconnect passes all three tests
                    // and shows CREDENTIALS_CHANGED.
                    if (16 != reason &&
                            ((28 != reason && 21 != reason) || !isReconnectAttempt()) &&
                            (!isReconnectAttempt() || 35 != reason))
                    {
                        if (loginError != null && loginError.equals(LoginError.NOT_ALLOWED_TO_USE))
                            ui.displayError(e.getCause().getMessage());
                        else
                            displayError(loginError, e);
                    }

                    if (SHOW_LOGIN_WND_ON_ERROR_REASONS.contains(reason))
                    {
                        // During reconnect these reasons, except 32, switch to a manual relogin;
                        // otherwise the next prompt is a normal login.
                        if (isReconnectAttempt() && reason != 32)
                        {
                            loginType = LoginType.RELOGIN;
                            listeners.laterProxy().onConnectionReopeningManually();
                        }
                        else
                        {
                            loginType = LoginType.LOGIN;
                        }
                    }
                }
            }
            catch (RemoteException e)
            {
                LOG.info(e);
                throw new ServerUnavailableException(2);
            }
            // Example with a maximum of 3: the third credentials rejection makes i 4, the progress
            // is closed and login ends as canceled; takeData's first argument is true when i
            // equals the maximum.
            if (i > ui.getMaxLoginTries())
            {
                ui.doneProgress(true);
                throw new LoginException(LoginException.Cause.USER_CANCELED);
            }
            // The prompt is prefilled only on the first pass, with super-user data or the last
            // session's data.
            if (data == null)
            {
                Launcher.started();
                ui.loadProperties(isSuperUserMode() ? LoginData.createSuperUserLoginData(getUserName()) : getLoggedInData());
            }
            data = ui.takeData(i == ui.getMaxLoginTries(), isSoftphoneEnabled);
            // In super-user mode the entered password hash is replaced by the launch hash on every
            // pass.
            if (isSuperUserMode())
                data.setPasswordHash(SecureValue.create(true, getUserHash()));
        }
    }

    /**
     * Errors with no mapped LoginError fall back to the exception's description.
     */
    private void displayError(LoginError loginError, Exception e)
    {
        if (loginError != null)
            ui.showError(loginError);
        else
            ui.displayError(com.syratec.cc.ui.Utils.getExceptionDescription(e));
    }

    private void validatePassword(LoginData data, CCUserSession userSession) throws RemoteException, LoginException
    {
        LOG.entering("validatePassword", data, userSession);
        if (userSession == null)
            return;

        boolean[] flags = userSession.getFlags();
        boolean canChangePwd = FlagsUtil.isSet(flags, 17);
        PwdPolicy policy = userSession.getPasswordPolicy();
        Integer pwdTimeLife = policy.getPolicyEntryValue(PwdPolicyEntry.TIMELIFE);
        // Milliseconds are truncated to whole days; for example 216,000,000 ms (2.5 days) gives 2.
        int daysToPwdExpire = (int)(userSession.getTimeToPasswordExpiration() / 24 / 3600 / 1000);
        // When flag 17 is clear the user can only be warned about soon expiry.
        if (!canChangePwd)
        {
            if (PwdVerificator.isPasswordSoonExpired(daysToPwdExpire, pwdTimeLife))
                ui.showMessage(MessageFormat.format(Messages.WARN_PWD_SOON_EXPIRED_NOTIFY_ADMIN, daysToPwdExpire));
            return;
        }

        PwdChangeCause cause;

        boolean forceChangePwd = FlagsUtil.isSet(flags, 16);
        // Flag 16 forces a change; otherwise a change is offered only when expiry is near and the
        // user agrees.
        if (forceChangePwd)
            cause = PwdChangeCause.FORCED;
        else if (!PwdVerificator.isPasswordSoonExpired(daysToPwdExpire, pwdTimeLife))
            return;
        else if (ui.updatePasswordNow(daysToPwdExpire))
            cause = PwdChangeCause.CUSTOMER;
        else
            return;

        while (true)
        {
            SecureValue newPwd = ui.getNewPassword(data, policy, cause, pwd ->
            {
                try
                {
                    // A failing blacklist query counts as not blacklisted, so the check never
                    // blocks a password on its own.
                    return userSession.isPasswordBlacklisted(pwd);
                }
                catch (RemoteException e)
                {
                    LOG.error(e);
                    return false;
                }
            });
            // A null password means the user gave up; a reuse or policy error lets the user try
            // again, and declining ends the loop.
            if (newPwd == null)
                break;
            try
            {
                userSession.changePassword(newPwd);
                return;
            }
            catch (PwdMatchPreviousException e)
            {
                if (ui.repeatUpdatePassword(Messages.WARN_PWD_REUSE_ATTEMPT))
                    continue;
            }
            catch (PwdPolicyViolationException e)
            {
                if (ui.repeatUpdatePassword(PwdTranslator.translate(e.getFails(), e.getPolicy())))
                    continue;
            }
            break;
        }
        // Leaving a mandatory change without success cancels the login.
        if (cause.isManadatory())
            throw new LoginException(LoginException.Cause.USER_CANCELED);
    }

    /**
     * The default just readies the session; a StartWorkException thrown here fails the login with
     * account reason 32.
     */
    protected boolean startWork(LoginData loginData, LoginType lt) throws StartWorkException, RemoteException
    {
        LOG.entering("startWork", loginData, lt);
        return userSession.ready();
    }

    protected void finalize() throws Throwable
    {
        LOG.entering("finalize");

        executor.shutdown();

        super.finalize();
    }

    protected void setUi(LoginUI ui)
    {
        this.ui = ui;
    }

    /**
     * Throwing StartWorkException here fails the login the same way as from startWork.
     */
    protected void validateSpecificUserPermissions() throws StartWorkException, RemoteException
    {
    }

    private static String getUserName()
    {
        // XML entities in the launch user are decoded, for example "a&amp;b" becomes "a&b"; a
        // missing property gives null.
        return StringEscapeUtils.unescapeXml(System.getProperty("five9.launch.user"));
    }

    private static String getUserHash()
    {
        return System.getProperty("five9.launch.hash");
    }

    private static Long getSuperUserId()
    {
        try
        {
            // Long.valueOf throws NumberFormatException for a missing or non-numeric value, so
            // both yield null.
            return Long.valueOf(System.getProperty("five9.super.user.id"));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private static boolean isSuperUserMode()
    {
        return StringUtils.isNotBlank(getUserHash()) && getSuperUserId() != null;
    }

    /**
     * Shows the message for a missing security attribute and marks the error fatal, so login()
     * stops instead of prompting again.
     */
    private static final class InvalidAccountExceptionHandler extends InvalidAccountExceptionHandlerHelper
    {
        private final LoginUI ui;
        private boolean isFatalError;

        public InvalidAccountExceptionHandler(LoginUI ui)
        {
            this.ui = ui;
        }

        public boolean isFatalError()
        {
            return isFatalError;
        }

        @Override
        public void handleLackOfSecurityAttributes(
                InvalidAccountException e, boolean areSecurityAnswersRequired, boolean isPasswordChangeRequired,
                boolean canChangePassword, String loginPageUrl)
        {
            String message;
            // A required password change shows the change page if the user may change it,
            // otherwise the expired message; missing security answers come next; any other case is
            // not allowed to run.
            if (isPasswordChangeRequired)
                message = canChangePassword ?
                        MessageFormat.format(XStrings.WARN_NEED_NEW_PWD, loginPageUrl) :
                        Messages.WARN_PWD_EXPAIRED;
            else if (areSecurityAnswersRequired)
                message = MessageFormat.format(XStrings.WARN_NEED_SECURITY_ANSWERS, loginPageUrl);
            else
                message = XStrings.WARN_NOT_ALLOWED_TO_RUN_APP;
            ui.displayError(message);
            isFatalError = true;
        }
    }

    /**
     * With an unbounded queue the pool adds threads only beyond core size when the queue rejects,
     * so two threads serve watchdogs and further tasks wait in the queue.
     */
    private static ThreadPoolExecutor createJmsMonitorExecutor()
    {
        return new ThreadPoolExecutor(
                2, 50, 2, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("JMS MONITOR"));
    }

    private static String getThreadDump()
    {
        // Includes locked monitors and synchronizers for every live thread.
        return Arrays.toString(ManagementFactory.getThreadMXBean().dumpAllThreads(true, true));
    }

    /**
     * Reason 23 depends on whether the attempt was automatic, where data is still null; unlisted
     * reasons return null and the exception's description is shown.
     */
    private static LoginError InvalidAccountException2LoginError(int reason, LoginData data)
    {
        switch (reason)
        {
        case 4:
            return LoginError.NO_PASSWORD;
        case 2:
            return LoginError.NO_USERNAME;
        case 23:
            return data == null ? LoginError.INCORRECT_AUTOLOGIN_STATION_ID : LoginError.INCORRECT_STATION_ID;
        case 25:
            return LoginError.EMBEDDED_SOFTPHONE_NOT_ALLOWED;
        case 26:
            return LoginError.ILLEGAL_ARCHITECTURE_FOR_SOFTPHONE;
        case 27:
            return LoginError.AMBIGUOUS_USERNAME;
        case 29:
            return LoginError.PROHIBITED_IP;
        case 13:
            return LoginError.USER_NOT_ACTIVE;
        case 28:
            return LoginError.STATION_IS_IN_USE;
        case 33:
        case 35:
            return LoginError.INCORRECT_CREDENTIALS;
        case 32:
            return LoginError.NOT_ALLOWED_TO_USE;
        default:
            return null;
        }
    }

    /**
     * Reasons that end login at once; 21 appears here and is still retried by doReopen, which
     * checks the wrapped reason.
     */
    private static final Set<Integer> FATAL_REASONS = new HashSet<Integer>(Arrays.asList(new Integer[] {
            7, 8, 9, 21, 12, 14, 18, 20, 19, 15, 11, 29, 37
    }));

    /**
     * Only these reasons count toward the maximum login tries, and during reconnect they end it
     * with a credentials error.
     */
    private static final Set<Integer> INVALID_CREDENTIALS_REASONS = new HashSet<Integer>(Arrays.asList(new Integer[] {
            27, 35
    }));

    /**
     * Either reason clears isSoftphoneEnabled before the next prompt.
     */
    private static final Set<Integer> SOFTPHONE_NOT_SUPPORTED_REASONS = new HashSet<Integer>(Arrays.asList(new Integer[] {
            26, 25
    }));

    /**
     * After these reasons the next login is either a manual relogin or a normal login, decided in
     * login()'s finally block.
     */
    private static final Set<Integer> SHOW_LOGIN_WND_ON_ERROR_REASONS = new HashSet<Integer>(Arrays.asList(new Integer[] {
            16, 28, 32
    }));
}
