/*
 * The client side of an agent's login. The constructor builds the agent data and the managers. At
 * the start of work, the session's configuration fills the permissions, the profile and the
 * objects cache before each manager added through addManager is started or told of the reconnect.
 * Messages on the agent topic pass through a single-threaded runner, so updates and manager
 * commands run one at a time in arrival order. Supervisor requests on the request topic are
 * answered with copies of the agent data. Remote calls with deferred results run as Request
 * objects on a cached pool, and their listeners hear the outcome on the Swing event thread.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.UserListListener;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.AgentConfig;
import com.syratec.cc.interfaces.BroadcastMessageListener;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.CCUserSessionMatch;
import com.syratec.cc.interfaces.LivePersonAccountConfig;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.SalesforceCase;
import com.syratec.cc.interfaces.TaskId;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.agent.AgentIssueData;
import com.syratec.cc.interfaces.agent.AgentManualCallsConfig;
import com.syratec.cc.interfaces.agent.AgentMiscConfig;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.jms.ChatAdapter;
import com.syratec.cc.jms.TopicSelectorFactory;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsCacheManager;
import com.syratec.cc.ui.UserApplicationChatUIFactory;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.agent.model.command.SimpleRequestListener;
import com.syratec.cc.ui.chat.IncomingMessage;
import com.syratec.cc.ui.chat.OutcomingMessage;
import com.syratec.cc.ui.login.BaseLoginConnection;
import com.syratec.cc.ui.login.LoginConnectionAdapter;
import com.syratec.cc.ui.login.LoginData;
import com.syratec.cc.ui.login.LoginType;
import com.syratec.cc.ui.login.LoginUI;
import com.syratec.cc.ui.login.StartWorkException;
import com.syratec.cc.ui.model.Connection;
import com.syratec.cc.ui.model.SalesforceListener;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.BriefSkillGroupSnapshotValue;
import com.syratec.inf.interfaces.CallbacksChangedEventValue;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyOutOfRangeValueException;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.inf.provider.AgentProviderClient;
import com.syratec.inf.station.StationInfo;
import com.syratec.inf.station.StationType;
import com.syratec.messenger.MethodMessageConsumer;
import com.syratec.messenger.agent.AgentMessageConsumer;
import com.syratec.messenger.objects.ObjectUpdateNotification;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;
import com.syratec.util.NamedThreadFactory;

import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.NamingException;

/**
 * The agent desktop's connection to the server: the agent session, the agent topic whose messages
 * go to the managers, the requests of supervisors, the chat, and the agent's managers and data.
 */
public class AgentConnection extends BaseLoginConnection<AgentInfoImpl> implements Connection<AgentInfoImpl> {

    private static final Logger LOG = new Logger(AgentConnection.class);

    /** How far the local clock may be from the server's before the agent is warned. */
    private static final long LOCAL_TIME_TOLERANCE = 60 * 1000L;

    /** A request of a supervisor on the "request" topic, and the answer to it. */
    private static final int REQUEST = 0;
    /**
     * Set as msgtype on the answers. The request subscription selects only msgtype REQUEST, so
     * answers published on the same topic do not come back to this listener.
     */
    private static final int RESPONSE = 1;

    /** What a supervisor may ask the agent's desktop for. */
    private static final int SESSION_HISTORY = 0;
    /**
     * These are the values of the reqtype property. RequestMessageListener answers each one with a
     * copy of the matching agent data list and logs any other value without answering.
     */
    private static final int SENT_MESSAGES = 1;
    private static final int RECEIVED_MESSAGES = 2;

    /** The agent's user data changed (permissions, user profile). */
    private static final int USER_UPDATE = 4;

    /** The broadcasts to all agents of the domain. */
    private static final int AGENT_BROADCAST = 99;

    /** The kinds of the check of the local clock: the first one may warn, the last one is final. */
    public enum CheckLocalTimeType {
        /**
         * Only FINAL makes checkLocalTime log a warning; INITIAL gets the same result object
         * without any log.
         */
        INITIAL,
        FINAL
    }

    /** The result of a check of the local clock against the server's. */
    public static class CheckLocalTimeResult {

        /**
         * True when the server and local clocks differ by no more than LOCAL_TIME_TOLERANCE, which
         * is 60 * 1000 ms, that is 60 seconds.
         */
        public final boolean ok;
        /**
         * Both times are milliseconds since the epoch, read when the check ran: the server's
         * first, then the local one.
         */
        public final long serverTime;
        public final long localTime;

        public CheckLocalTimeResult(boolean ok, long serverTime, long localTime) {
            this.ok = ok;
            this.serverTime = serverTime;
            this.localTime = localTime;
        }
    }

    /**
     * Copy-on-write, so the JMS listener, startWork and the broken-connection callback can iterate
     * while managers are being added, with no lock.
     */
    private final List<BaseManager<?, ?>> managers = new CopyOnWriteArrayList<BaseManager<?, ?>>();
    /**
     * A single thread: every agent-topic update, broadcast and manager command is queued here, so
     * they run in the order they arrived and never at the same time.
     */
    private final ExecutorService messageRunner = Executors.newSingleThreadExecutor(new NamedThreadFactory("Agent messages"));
    /**
     * An unbounded pool for Request objects, so a slow remote call holds back neither other
     * requests nor the message runner.
     */
    private final ExecutorService requests = Executors.newCachedThreadPool(new NamedThreadFactory("Agent connection requests"));
    private final ListenersProxy<ErrorListener> errorListeners = ListenersProxy.createSwingProxy(ErrorListener.class, LOG.getImpl());
    private final ListenersProxy<SalesforceListener> salesforceListeners = ListenersProxy.createSwingProxy(SalesforceListener.class, LOG.getImpl());
    private final UserFormat userFormat = new UserFormat();
    /**
     * Initialised in startWork, then updated by user-update messages, misc-config broadcasts and
     * the reason-codes callback of the login listener.
     */
    private final AgentPermissionsImpl agentPermissions = new AgentPermissionsImpl();
    private final AgentObjectsCache objectsCache = new AgentObjectsCache();
    /**
     * Writes the object updates into objectsCache. loadObjects wraps its bulk load in cacheUpdates
     * and flushUpdates.
     */
    private final ObjectsCacheManager cacheManager = new ObjectsCacheManager(objectsCache);
    private final AgentData agentData;
    private final TaskManager taskManager;
    private final SkillManager skillManager;
    private final CampaignManager campaignManager;
    private final CallbackManager callbackManager;
    private final RecordingsManager recordingsManager;
    private final CRMManager crmManager;
    private final ParkedCallManager parkedCallManager;
    private final AudioFileManager audioFileManager;
    /**
     * Volatile and created lazily by getSoftphoneManager, so isSoftphoneManagerInitialized can
     * read it from any thread without taking the lock.
     */
    private volatile SoftphoneManager softphoneManager;
    private final AudioDeviceSelector audioDeviceSelector = new AudioDeviceSelector(this);

    /**
     * Filled by doCreateSubscriptions, then closed and cleared by doCloseSubscriptions.
     */
    private final List<TopicSubscriber> subscribers = new ArrayList<TopicSubscriber>();
    /**
     * Sends the answers to supervisor requests; null while there are no subscriptions.
     */
    private TopicPublisher requestPublisher;
    private volatile Chat chat;
    private volatile LivePersonAccountConfig livePersonAccountConfig;
    /**
     * The session id seen at the last personal-info update. It is null before the first update, so
     * the first session always counts as new.
     */
    private volatile String lastSessionId;
    /**
     * Starts true. After each personal-info update it is true only when the session id differs
     * from the one seen before.
     */
    private volatile boolean virginACDSession = true;

    public AgentConnection(String version, LoginUI ui) {
        super(new AgentProviderClient(), "agent", version, ui);
        // agentData is built first so it can watch the task manager as soon as that exists. Every
        // manager receives this connection at construction.
        agentData = new AgentData(this);
        taskManager = new TaskManager(this);
        agentData.watch(taskManager);
        skillManager = new SkillManager(this);
        campaignManager = new CampaignManager(this);
        callbackManager = new CallbackManager(this);
        recordingsManager = new RecordingsManager(this);
        crmManager = new CRMManager(this);
        parkedCallManager = new ParkedCallManager(this);
        audioFileManager = new AudioFileManager(this);
        // When the connection breaks, each registered manager hears connectionLost. Switches of
        // reason codes go straight to the permissions.
        addListener(new LoginConnectionAdapter() {
            @Override
            public void onConnectionBroken() {
                for (BaseManager<?, ?> manager : managers) {
                    manager.connectionLost();
                }
            }

            @Override
            public void onReasonCodesEnabled(boolean enabled) {
                agentPermissions.setReasonCodesEnabled(enabled);
            }
        });
    }

    /**
     * A package-private hook for joining the manager list. Only managers in that list get the
     * startWork, postReconnect, message and connectionLost calls.
     */
    void addManager(BaseManager<?, ?> manager) {
        managers.add(manager);
    }

    @Override
    protected AgentInfoImpl createPersonalInfo() {
        return new AgentInfoImpl();
    }

    // ---------------------------------------------------------------- the session

    public CCAgentSession getAgentSession() throws RemoteException {
        // The same session object as getSession, seen through its agent interface.
        return (CCAgentSession) getSession();
    }

    @Override
    protected void updatePersonalInfo() throws RemoteException {
        super.updatePersonalInfo();
        // The id is read after the base update, so it is the one just fetched. Ids A then A leave
        // virginACDSession false; ids A then B set it true.
        String sessionId = getPersonalInfo().getSessionId();
        // A session the server made anew (not the one the desktop had before) starts with a fresh
        // agent state in the ACD.
        virginACDSession = lastSessionId == null || !lastSessionId.equals(sessionId);
        lastSessionId = sessionId;
    }

    /** Whether the session is a new one in the ACD (not the session the desktop had before a reconnect). */
    public boolean isVirginACDSession() {
        return virginACDSession;
    }

    @Override
    protected boolean startWork(LoginData loginData, LoginType loginType) throws StartWorkException, RemoteException {
        LOG.entering("startWork", loginType);
        CCAgentSession session = getAgentSession();
        // User info and agent config are fetched once for each start of work. They feed the
        // permissions, the user profile and the LivePerson account config.
        UserInfo userInfo = session.getUserInfo();
        AgentConfig agentConfig = session.getAgentConfig();
        livePersonAccountConfig = agentConfig.getLivePersonAccountConfig();
        // Permissions, profile and the objects cache are all ready before the managers below are
        // started or told of the reconnect.
        agentPermissions.init(userInfo, agentConfig);
        getPersonalInfo().setUserProfile(userInfo.getUserProfile());
        loadObjects(session);
        // The base start runs before any manager is touched, and its result is returned as it is.
        boolean result = super.startWork(loginData, loginType);
        for (BaseManager<?, ?> manager : managers) {
            // An initial login starts each manager; any other login type is passed to
            // postReconnect.
            if (LoginType.isInitialLogin(loginType)) {
                manager.startWork();
            } else {
                manager.postReconnect(loginType);
            }
        }
        return result;
    }

    /** Fills the objects cache with what the server has for the agent. */
    private void loadObjects(CCAgentSession session) throws RemoteException {
        // A bulk load: the cache is cleared, then refilled one object type at a time between
        // cacheUpdates and flushUpdates. flushUpdates sits in the finally block, so it runs even
        // when one of the fetches fails.
        cacheManager.cacheUpdates();
        try {
            objectsCache.clear();
            cacheManager.objectUpdate(ObjectType.USER, session.getUsers());
            cacheManager.objectUpdate(ObjectType.CAMPAIGN, session.getCampaigns());
            cacheManager.objectUpdate(ObjectType.SKILL, session.getAllSkills());
            cacheManager.objectUpdate(ObjectType.REASONCODE, session.getReasonCodes());
            cacheManager.objectUpdate(ObjectType.DISPOSITION, session.getDispositions());
            cacheManager.objectUpdate(ObjectType.CRM_FIELD, session.getAgentCRMFieldInfos());
            cacheManager.objectUpdate(ObjectType.AGENT_GROUP, session.getAgentGroups());
            cacheManager.objectUpdate(ObjectType.CAV, session.getCAVs());
            cacheManager.objectUpdate(ObjectType.SPEEDDIAL, session.getSpeedDials());
        } catch (RemoteException e) {
            // A RemoteException passes through unchanged; any other failure is wrapped, so callers
            // handle only RemoteException.
            throw e;
        } catch (Exception e) {
            throw new RemoteException("cannot load the configuration of the agent", e);
        } finally {
            cacheManager.flushUpdates();
        }
    }

    // ---------------------------------------------------------------- subscriptions

    @Override
    protected void doCreateSubscriptions(TopicSession topicSession) throws RemoteException, JMSException, NamingException {
        long userId = getPersonalInfo().getUserId();
        // The agent-topic selector takes messages addressed to this user or to no one. For user 42
        // the selector is "(to = 42) OR (to IS NULL)", so domain-wide broadcasts without a to
        // property arrive as well.
        subscribers.add(subscribeToTopic(getTopic("agent"), "(to = " + userId + ") OR (to IS NULL)", new AgentMessageListener()));
        // Takes only requests addressed to this user with msgtype REQUEST (0).
        subscribers.add(subscribeToTopic(getTopic("request"), "to = " + userId + " AND msgtype = " + REQUEST,
                new RequestMessageListener()));
        // A publisher on the same request topic, used by RequestMessageListener to send its
        // answers.
        requestPublisher = createTopicPublisher(getTopic("request"));
        // The chat is built last and receives the cache's users, so it sees whatever the cache
        // holds at this point.
        createChat(topicSession);
    }

    @Override
    protected void doCloseSubscriptions() throws JMSException {
        // A close is tried for each subscriber and for the publisher. If one of them throws, the
        // rest are skipped, but the finally block still clears the lists, drops the publisher and
        // closes the chat.
        try {
            for (TopicSubscriber subscriber : subscribers) {
                subscriber.close();
            }
            if (requestPublisher != null) {
                requestPublisher.close();
            }
        } finally {
            subscribers.clear();
            requestPublisher = null;
            // The chat's sessions are closed before the reference is dropped.
            if (chat != null) {
                chat.closeChatSessions();
                chat = null;
            }
        }
    }

    private void createChat(TopicSession topicSession) throws RemoteException, NamingException, JMSException {
        AgentInfoImpl pi = getPersonalInfo();
        // The chat listens with a selector built from the user's roled id, and its user list comes
        // from the cached users.
        String selector = TopicSelectorFactory.createChatTopicSelector(pi.getRoledId(), true, false, false);
        Chat newChat = new Chat(getTopic("chat"), topicSession, pi.getRoledId(), pi.isSystemUser(), selector,
                objectsCache.getUsers(), null, new UserApplicationChatUIFactory());
        // Broadcast chat messages are stored in agentData as incoming messages labelled Broadcast
        // and stamped with the local time.
        newChat.addBroadcastMessageListener(new BroadcastMessageListener() {
            @Override
            public void onMessage(String msg) {
                agentData.messageReceived(new IncomingMessage(null, "Broadcast", msg, new Date(), null));
            }
        });
        // The chat asks the session for the logged-in users whenever it needs them; a remote
        // failure is logged and yields null.
        newChat.setUserListListener(new UserListListener() {
            @Override
            public Collection<RoledId> getUserList() {
                try {
                    return getSession().getUsersLoggedIn();
                } catch (RemoteException e) {
                    LOG.error("cannot get the users logged in", e);
                    return null;
                }
            }
        });
        // Each chat created or destroyed is reported to the server session. A failure is only
        // logged, so the chat itself goes on.
        newChat.setChatListener(new ChatAdapter() {
            @Override
            public void chatCreated(String chatId, javax.jms.Topic chatTopic) {
                try {
                    getSession().chatCreated(chatId, chatTopic);
                } catch (RemoteException e) {
                    LOG.error("cannot tell the chat created", e);
                }
            }

            @Override
            public void chatDestroyed(String chatId) {
                try {
                    getSession().chatDestroyed(chatId);
                } catch (RemoteException e) {
                    LOG.error("cannot tell the chat destroyed", e);
                }
            }
        });
        // Assigned only after every listener is attached, so readers of the volatile field never
        // see a half-wired chat.
        chat = newChat;
    }

    /** Hands the messages of the agent topic to the managers, in the order they came. */
    private class AgentMessageListener implements MessageListener {

        /**
         * Handles AGENT_BROADCAST messages against a BroadcastReader of this connection.
         */
        private final MethodMessageConsumer broadcastConsumer = new MethodMessageConsumer(new BroadcastReader(), AGENT_BROADCAST);
        /**
         * Receives the user-update and object-update messages. Objects go to the cache manager;
         * user info goes to the permissions and to the profile.
         */
        private final AgentMessengerAdapter reader = new AgentMessengerAdapter() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void objectUpdated(Long domainId, ObjectType objectType, Collection<?> values) {
                // A raw cast: the values arrive as Collection<?> and are handed on without a type.
                cacheManager.objectUpdate(objectType, (Collection) values);
            }

            @Override
            public void objectRemoved(Long domainId, ObjectType objectType, Set<Long> objectIds) {
                cacheManager.objectRemove(objectType, objectIds, null);
            }

            @Override
            public void userUpdated(long agentId, UserInfo userInfo) {
                agentPermissions.setUserInfo(userInfo);
                // The profile is refreshed together with the permissions, so both reflect the same
                // UserInfo.
                getPersonalInfo().setUserProfile(userInfo.getUserProfile());
            }
        };

        @Override
        public void onMessage(final Message message) {
            try {
                // The int property type picks one of three routes. Each route only queues work on
                // the single message runner, so the JMS delivery thread returns at once.
                final int type = message.getIntProperty("type");
                LOG.debug("agent message " + type);
                // User and object updates are read by AgentMessageConsumer into the reader above;
                // the managers never see these types.
                if (type == USER_UPDATE || type == ObjectUpdateNotification.MSG_TYPE) {
                    later(new Runnable() {
                        public void run() {
                            try {
                                AgentMessageConsumer.getInstance().consumeMessage(reader, message);
                            } catch (JMSException e) {
                                LOG.error("cannot read the agent message " + message, e);
                            }
                        }
                    });
                    return;
                }
                // Broadcasts are read by broadcastConsumer, which calls the BroadcastReader
                // methods on the runner thread.
                if (type == AGENT_BROADCAST) {
                    later(new Runnable() {
                        public void run() {
                            try {
                                broadcastConsumer.consumeMessage(message);
                            } catch (JMSException e) {
                                LOG.error("cannot read the broadcast", e);
                            }
                        }
                    });
                    return;
                }
                // Any other type goes to every manager in list order. A manager that returns a
                // command has it queued; one that returns null ignores the message. The body is
                // read once and shared by all of them.
                Object body = message instanceof ObjectMessage ? ((ObjectMessage) message).getObject() : null;
                for (BaseManager<?, ?> manager : managers) {
                    Runnable command = manager.getMessageCommand(type, message, body);
                    if (command != null) {
                        later(command);
                    }
                }
            } catch (JMSException e) {
                LOG.error("cannot read the agent message " + message, e);
            }
        }

    }

    /**
     * Wraps the command, so a RuntimeException is logged, and later queued commands still run in
     * order.
     */
    private void later(final Runnable command) {
        messageRunner.execute(new Runnable() {
            public void run() {
                try {
                    command.run();
                } catch (RuntimeException e) {
                    LOG.error("agent message failed", e);
                }
            }
        });
    }

    /** The broadcasts of the domain's configuration for the agents. */
    public class BroadcastReader {

        /**
         * Called by broadcastConsumer on the message runner. Each method passes its data to the
         * one manager, listener set or permissions object it concerns.
         */
        public void callbacksChanged(CallbacksChangedEventValue event) {
            callbackManager.callbacksChanged(event);
        }

        public void salesforceCaseChanged(SalesforceCase salesforceCase) {
            // The case goes to every registered SalesforceListener through the proxy.
            salesforceListeners.proxy().onSalesforceCaseUpdated(salesforceCase);
        }

        public void miscConfigChanged(AgentMiscConfig config) {
            agentPermissions.setMiscConfig(config);
        }

        public void skillStatsSnapshot(List<BriefSkillGroupSnapshotValue> snapshot) {
            skillManager.setSkillsStatus(snapshot);
        }
    }

    /** Answers the requests of supervisors for the agent's call results and messages. */
    private class RequestMessageListener implements MessageListener {

        @Override
        public void onMessage(Message message) {
            try {
                // reqtype names the data wanted. from is the asker's user id, which becomes the
                // answer's to.
                int requestType = message.getIntProperty("reqtype");
                long from = message.getLongProperty("from");
                Serializable data;
                switch (requestType) {
                    case SESSION_HISTORY:
                        // Each answer is a fresh ArrayList copy: it is serializable for the
                        // ObjectMessage, and it does not change when the agent data does.
                        data = new ArrayList<Object>(agentData.getCallResults());
                        break;
                    case SENT_MESSAGES:
                        data = new ArrayList<Object>(agentData.getOutcomingMessages());
                        break;
                    case RECEIVED_MESSAGES:
                        data = new ArrayList<Object>(agentData.getIncomingMessages());
                        break;
                    default:
                        LOG.warn("unknown request " + requestType + " from " + from);
                        return;
                }
                // The answer is made on the shared topic session. Its from and to are swapped
                // against the request, and reqtype is echoed, so the asker can match the answer to
                // its request.
                ObjectMessage answer = getTopicSession().createObjectMessage(data);
                answer.setIntProperty("msgtype", RESPONSE);
                answer.setIntProperty("reqtype", requestType);
                answer.setLongProperty("to", from);
                answer.setLongProperty("from", getPersonalInfo().getUserId());
                // Non-persistent, at default priority, with a time-to-live of 60 * 60 * 1000 ms,
                // that is one hour, after which an unread answer expires.
                requestPublisher.publish(answer, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, 60 * 60 * 1000L);
            } catch (JMSException e) {
                LOG.error("cannot answer the request " + message, e);
            }
        }
    }

    // ---------------------------------------------------------------- managers and data

    public AgentPermissions getAgentPermissions() {
        return agentPermissions;
    }

    public AgentObjectsCache getObjectsCache() {
        return objectsCache;
    }

    public AgentData getAgentData() {
        return agentData;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public SkillManager getSkillManager() {
        return skillManager;
    }

    public CampaignManager getCampaignManager() {
        return campaignManager;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public RecordingsManager getRecordingsManager() {
        return recordingsManager;
    }

    public CRMManager getCRMManager() {
        return crmManager;
    }

    public ParkedCallManager getParkedCallManager() {
        return parkedCallManager;
    }

    public AudioFileManager getAudioFileManager() {
        return audioFileManager;
    }

    public AudioDeviceSelector getAudioDeviceSelector() {
        return audioDeviceSelector;
    }

    /** The manager of the embedded softphone, made the first time it is asked for. */
    public synchronized SoftphoneManager getSoftphoneManager() {
        if (softphoneManager == null) {
            softphoneManager = new SoftphoneManager(this);
        }
        return softphoneManager;
    }

    /**
     * Reads the volatile field without creating the manager.
     */
    public boolean isSoftphoneManagerInitialized() {
        return softphoneManager != null;
    }

    /**
     * Null while there are no subscriptions, since doCloseSubscriptions clears it.
     */
    public Chat getChat() {
        return chat;
    }

    public LivePersonAccountConfig getLivePersonAccountConfig() {
        return livePersonAccountConfig;
    }

    @Override
    public UserFormat getUserFormat() {
        return userFormat;
    }

    @Override
    public boolean usingSoftphone() {
        return getPersonalInfo().getStationType() == StationType.Softphone;
    }

    @Override
    public boolean isStationSelected() {
        // A null type and StationType.EMPTY both count as no station selected.
        StationType type = getPersonalInfo().getStationType();
        return type != null && type != StationType.EMPTY;
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.addListener(listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        errorListeners.removeListener(listener);
    }

    public void addSalesforceListener(SalesforceListener listener) {
        salesforceListeners.addListener(listener);
    }

    public void removeSalesforceListener(SalesforceListener listener) {
        salesforceListeners.removeListener(listener);
    }

    // ---------------------------------------------------------------- requests

    /** A request of the connection, run off the event thread; its listener hears on the event thread. */
    private abstract class Request<T> extends BaseRequestCommand<T> {

        /**
         * The listener may be null, as in logIssue; the outcome is then recorded but told to no
         * one.
         */
        Request(String name, RequestListener<T> listener) {
            super(LOG, name, listener);
        }

        @Override
        protected T doProcess() {
            try {
                return call();
            } catch (Exception e) {
                failed(e instanceof RemoteException ? ErrorCause.REMOTE : ErrorCause.GENERAL, e);
                return null;
            }
        }

        abstract T call() throws Exception;

        /**
         * Runs process on the request pool, then calls the listener on the event thread: done when
         * no error was recorded, failed with the cause and details otherwise.
         */
        void start() {
            requests.execute(new Runnable() {
                public void run() {
                    final T result = process();
                    final RequestListener<T> listener = getListener();
                    if (listener == null) {
                        return;
                    }
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (getError() == null) {
                                listener.done(result);
                            } else {
                                listener.failed(getError(), getDetails());
                            }
                        }
                    });
                }
            });
        }
    }

    public void addNumberToDnc(final String number) {
        // The caller gets no result. Only a failure is reported, through the error listeners,
        // together with the number.
        new Request<Object>("addNumberToDnc", new RequestListener<Object>() {
            public void done(Object value) {
            }

            public void failed(ErrorCause cause, Throwable details) {
                errorListeners.proxy().failedAddingNumberToDNC(number, cause, details);
            }
        }) {
            Object call() throws Exception {
                getAgentSession().addNumberToDnc(number);
                return null;
            }
        }.start();
    }

    public void changePassword(final SecureValue password, RequestListener<SecureValue> listener) {
        new Request<SecureValue>("changePassword", listener) {
            SecureValue call() throws Exception {
                // Returns the password that was just set, so the listener receives the value it
                // asked for.
                getSession().changePassword(password);
                return password;
            }
        }.start();
    }

    public PwdPolicy getPasswordPolicy() throws RemoteException, PwdPolicyOutOfRangeValueException {
        return getSession().getPasswordPolicy();
    }

    public boolean isPasswordBlacklisted(SecureValue password) throws RemoteException {
        return getSession().isPasswordBlacklisted(password);
    }

    public void getSupportURL(RequestListener<URL> listener) {
        new Request<URL>("getSupportURL", listener) {
            URL call() throws Exception {
                // The session returns the URL as a string. A malformed one makes new URL throw,
                // and the request fails as GENERAL.
                return new URL(getSession().getSupportURL());
            }
        }.start();
    }

    public void getConnectivityTestURL(RequestListener<URL> listener) {
        new Request<URL>("getConnectivityTestURL", listener) {
            URL call() throws Exception {
                return new URL(getAgentSession().getConnectivityTestURL());
            }
        }.start();
    }

    public void getManualCallsConfig(RequestListener<AgentManualCallsConfig> listener) {
        new Request<AgentManualCallsConfig>("getManualCallsConfig", listener) {
            AgentManualCallsConfig call() throws Exception {
                return getAgentSession().getManualCallsConfig();
            }
        }.start();
    }

    /** The data of an issue the agent reports: when, and on which call. */
    public AgentIssueData createIssueData() {
        // The call session id comes from the current call task when it has task info; otherwise it
        // is null.
        CallTask callTask = taskManager.getCallTask();
        String callSessionId = callTask == null || callTask.getTaskInfo() == null ? null
                : callTask.getTaskInfo().getCallSessionId();
        // Stamped with the local clock at the moment of creation, not with the server time.
        return new AgentIssueData(System.currentTimeMillis(), callSessionId);
    }

    public void logIssue(final String message, final AgentIssueData data) {
        // No listener is given, so a failure is recorded on the request and heard by no one.
        new Request<Object>("logIssue", null) {
            Object call() throws Exception {
                getAgentSession().logIssue(message, data);
                return null;
            }
        }.start();
    }

    public void transferParkedCall(final String callSessionId, final Address address, final int style,
                                   final long postTransferDisposition, final long postTransferDispositionTimeout,
                                   RequestListener<Object> listener) {
        new Request<Object>("transferParkedCall", listener) {
            Object call() throws Exception {
                // The call session id is wrapped in a TaskId of the CALL category.
                getAgentSession().transferParkedCall(new TaskId(TaskCategory.CALL.getId(), callSessionId), address, style,
                        postTransferDisposition, postTransferDispositionTimeout);
                return null;
            }
        }.start();
    }

    // ---------------------------------------------------------------- the station

    public StationInfo getStationInfo() {
        try {
            // A remote failure is logged and yields null, so callers need to handle a missing
            // station info.
            return getSession().getStationInfo();
        } catch (RemoteException e) {
            LOG.error("cannot get the station info", e);
            return null;
        }
    }

    public void restartStation(RequestListener<Integer> listener) {
        new Request<Integer>("restartStation", listener) {
            Integer call() throws Exception {
                // The station's integer answer is handed to the listener as the result.
                return getSession().restartStation();
            }
        }.start();
    }

    public void makeEchoCall(RequestListener<Integer> listener) {
        new Request<Integer>("makeEchoCall", listener) {
            Integer call() throws Exception {
                return getSession().makeEchoCall();
            }
        }.start();
    }

    public void cancelEchoCall(RequestListener<Object> listener) {
        new Request<Object>("cancelEchoCall", listener) {
            Object call() throws Exception {
                return getSession().cancelEchoCall();
            }
        }.start();
    }

    /** Compares the local clock with the server's; the final check of a wrong clock is logged. */
    public CheckLocalTimeResult checkLocalTime(CheckLocalTimeType type) throws RemoteException {
        // The server time is fetched first and the local time is read afterwards, so the delay of
        // the remote call adds to the measured difference.
        long serverTime = getSession().getServerUtcTimeMillis();
        long localTime = System.currentTimeMillis();
        // With server 10,000 and local 75,000 the difference is 65,000 ms, over the tolerance, so
        // ok is false. With local 65,000 it is 55,000 ms, and ok is true.
        boolean ok = Math.abs(serverTime - localTime) <= LOCAL_TIME_TOLERANCE;
        // Only a failed FINAL check logs. The result is returned in every case, and the caller
        // decides what to show.
        if (!ok && type == CheckLocalTimeType.FINAL) {
            LOG.warn("The local time " + new Date(localTime) + " differs from the server time " + new Date(serverTime));
        }
        return new CheckLocalTimeResult(ok, serverTime, localTime);
    }

    /**
     * The same check, run on the request pool; the result or error reaches the listener on the
     * event thread.
     */
    public void checkLocalTime(final CheckLocalTimeType type, RequestListener<CheckLocalTimeResult> listener) {
        new Request<CheckLocalTimeResult>("checkLocalTime", listener) {
            CheckLocalTimeResult call() throws Exception {
                return checkLocalTime(type);
            }
        }.start();
    }

    // ---------------------------------------------------------------- messages and chats

    public void requestHelp(RequestListener<Set<RoledId>> listener, final CCUserSessionMatch selector,
                            boolean notifySkillSupervisors, boolean notifyGroupSupervisors) {
        new Request<Set<RoledId>>("requestHelp", listener) {
            Set<RoledId> call() throws Exception {
                return getSession().sendHelpRequest(selector);
            }
        }.start();
    }

    public void requestLoggedUsers(final SimpleRequestListener<Collection<RoledId>> listener) {
        // A failure is turned into an empty list, so the simple listener always hears done and
        // never an error.
        new Request<Collection<RoledId>>("requestLoggedUsers", new RequestListener<Collection<RoledId>>() {
            public void done(Collection<RoledId> value) {
                listener.done(value);
            }

            public void failed(ErrorCause cause, Throwable details) {
                listener.done(Collections.<RoledId>emptyList());
            }
        }) {
            Collection<RoledId> call() throws Exception {
                return getSession().getUsersLoggedIn();
            }
        }.start();
    }

    /** Sends the message to each of the users; a failure for one does not stop the others. */
    public void sendMessage(String message, RoledId... recipients) {
        // Each recipient is handled on its own. The message is recorded in agentData only after
        // its send succeeds, and a failure is logged before the loop goes on, so no exception
        // reaches the caller.
        for (RoledId recipient : recipients) {
            try {
                chat.sendMessage(message, recipient);
                agentData.messageSent(new OutcomingMessage(recipient, message, new Date()));
            } catch (Exception e) {
                LOG.error("cannot send the message to " + recipient, e);
            }
        }
    }

    public void createChatSession(RoledId initiator) {
        try {
            // A chat with the single initiator; a failure is logged and never thrown.
            chat.createChatSession(Collections.singleton(initiator));
        } catch (Exception e) {
            LOG.error("cannot create the chat with " + initiator, e);
        }
    }

    /** The user session, or an exception when there is no connection. */
    @Override
    public CCUserSession getSession() throws RemoteException {
        return super.getSession();
    }
}
