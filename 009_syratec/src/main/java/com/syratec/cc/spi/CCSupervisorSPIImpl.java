/*
 * Runs the supervisor desktop client as one instance, built in the static initializer, filling in
 * CCSupervisor's login, connect, prepare and clean-up hooks. On login it loads the object cache
 * and Storage snapshots, sets up the SCC controller, starts a five-second agent-state timer and
 * opens a separate JMS connection for statistics; createSubscriptions adds supervisor, request and
 * chat listeners. Listeners decode messages by integer properties and queue handlers on
 * jmsTaskRunner, which batch changes into a StorageUpdater, many under the Storage singleton's
 * monitor, and flush once. Menu actions call the remote supervisor session for the selected agent,
 * session or skill and open Swing windows.
 */
package com.syratec.cc.spi;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.UILocalizationHelper;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.agent.sp.Softphone;
import com.syratec.cc.ui.agent.sp.SoftphoneHolder;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.login.LoginException;
import com.syratec.cc.ui.login.LoginType;
import com.syratec.cc.ui.model.StationedConnection;
import com.syratec.cc.ui.model.StationedConnectionImpl;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCacheManager;
import com.syratec.cc.ui.supervisor.Translator;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.scc.SccBrowserController;
import com.syratec.scc.SccBrowserReloadHandler;
import com.syratec.scc.SccController;
import com.syratec.scc.SccResponseHandler;
import com.syratec.scc.data.SccLoginType;
import com.syratec.scc.data.SccPage;
import com.syratec.scc.request.SccLoginRequest;
import com.syratec.scc.request.SccLoginRequestValue;
import com.syratec.scc.request.SccRequest;
import com.syratec.scc.request.SccShowPageRequest;
import com.syratec.scc.request.SccShowPageValue;
import com.syratec.scc.request.SccStartAgentStatisticsRequest;
import com.syratec.scc.request.SccStartAgentStatisticsRequestValue;
import com.syratec.scc.request.SccTurnOffLogsRequest;
import com.syratec.scc.request.SccTurnOffLogsRequestValue;
import com.syratec.scc.request.SccTurnOnLogsRequest;
import com.syratec.scc.request.SccTurnOnLogsRequestValue;
import com.syratec.scc.response.SccActiveInteractionsTotalsResponse;
import com.syratec.scc.response.SccAgentStatisticsResponse;
import com.syratec.scc.response.SccCanAcceptItemNotification;
import com.syratec.scc.response.SccFlashNotification;
import com.syratec.scc.response.SccInteractionReturnToQueueNotification;
import com.syratec.scc.response.SccLoginResponse;
import com.syratec.scc.response.SccLogoutResponse;
import com.syratec.scc.response.SccNetworkIsDownNotification;
import com.syratec.scc.response.SccNetworkIsUpNotification;
import com.syratec.scc.response.SccNewAcdNotification;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.SwingInvokerProxy;
import com.syratec.ui.UIUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;
import com.syratec.util.NamedThreadFactory;
import com.syratec.util.StrUtils;
import com.syratec.util.SystemPropertiesOrganizer;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import com.syratec.cc.Version;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.interfaces.UserSessionValue;
import com.syratec.cc.jms.TopicSelectorFactory;
import com.syratec.cc.ui.login.LoginData;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.settings.StatisticsSettings;
import com.syratec.cc.ui.supervisor.settings.TimeFormat;
import com.syratec.cc.ui.supervisor.storage.StorageUpdater;
import com.syratec.constants.client.supervisor.LogConstants;
import com.syratec.inf.interfaces.JMSDisconnectedException;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.ui.AboutDialog;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import javax.jms.JMSSecurityException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;
import javax.swing.SwingUtilities;
import org.apache.commons.lang.StringUtils;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.ParkedCall;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.ui.common.CommonTranslator;
import com.syratec.cc.ui.supervisor.ChatMonitorDialog;
import com.syratec.cc.ui.supervisor.EchoCallInfoDialog;
import com.syratec.cc.ui.supervisor.ParkedCallsModelData;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.ui.AbstractWindowHandler;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.ui.tables.Five9Table;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.RecordingTable;
import com.syratec.cc.ui.common.CallbacksController;
import com.syratec.cc.ui.common.RecordingsController;
import com.syratec.cc.ui.common.RecordingsPanel;
import com.syratec.cc.ui.common.StorageImpl;
import com.syratec.cc.ui.common.UserItem;
import com.syratec.cc.ui.common.UserLevelTable;
import com.syratec.cc.ui.common.vm.UserVMPanel;
import com.syratec.cc.ui.tables.SimpleCallbacksModelData;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.ui.ActionablePanel2;
import com.syratec.ui.TableBrowserAdapter;
import com.syratec.ui.UIAction;
import com.syratec.util.Getter;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EnumSet;
import java.util.List;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.ProfileWasChangedException;
import com.syratec.cc.interfaces.SkillAttributes;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.util.SerializableObject;
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import org.apache.commons.collections15.Predicate;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.ui.CreateTestCallDialog;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.supervisor.storage.GaugeUserSession;
import com.syratec.ui.SwingExecutor;
import com.syratec.util.Reference;
import com.syratec.util.Request;
import java.awt.FlowLayout;
import java.awt.event.WindowListener;
import java.util.Collections;
import javax.swing.JFrame;
import javax.swing.border.Border;
import org.apache.log4j.Level;
import com.syratec.cc.interfaces.AutodialCampaignSuppressedException;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.DialProfileInfo;
import com.syratec.cc.interfaces.ForceLogoutException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.MaxRunningCampaignsException;
import com.syratec.cc.interfaces.ProhibitedDialingModeException;
import com.syratec.cc.ui.CreateTestCallDialog2;
import com.syratec.cc.ui.RoledUserNameGetter;
import com.syratec.cc.ui.supervisor.SkillGroupDetailsFrame;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCache;
import com.syratec.cc.ui.supervisor.storage.GaugeSkillGroup;
import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue;
import java.util.Arrays;
import javax.swing.DefaultListModel;
import javax.swing.JTextArea;
import com.syratec.cc.ClientCommonVersion;
import com.syratec.cc.SupervisorVersion;
import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.cc.jms.SupervisorTopic;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.StatsContainer;
import com.syratec.scc.data.SccAgentStatus;
import com.syratec.ual.launcher.LaunchManager;
import java.util.prefs.Preferences;
import javax.jms.Topic;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.ui.LoginDialog;
import com.syratec.cc.ui.chat.IncomingMessage;
import com.syratec.cc.ui.chat.OutcomingMessage;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cc.ui.i18n.xfiles.XStrings;
import com.syratec.cc.ui.tables.InboxModelData;
import com.syratec.cc.ui.tables.InboxTableBrowser;
import com.syratec.cc.ui.tables.OutboxModelData;
import com.syratec.cc.ui.tables.OutboxTableBrowser;
import com.syratec.cc.ui.tables.SessionsModelData;
import com.syratec.cc.ui.tables.SessionsTableBrowser;
import com.syratec.messenger.supervisor.SuperMessageConsumer;
import com.syratec.messenger.supervisor.SuperMessenger;
import com.syratec.scc.browser.chromium.ChromiumBrowserFactory;
import java.awt.Color;
import com.syratec.cc.interfaces.AgentConfigTranslationValue;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.ui.login.StartWorkException;
import com.syratec.cc.ui.supervisor.dashboard.DashboardManager;
import com.syratec.inf.provider.SupervisorProviderClient;
import com.syratec.scc.request.SccLogoutRequest;
import com.syratec.scc.request.SccLogoutValue;
import java.util.TimeZone;

/**
 * Fields used here but not declared here, such as agentStateMap, cpgStateHash, campaignStatsHash,
 * skillsMap, chat, uf, jmsTaskRunner and currentSettings, are inherited. This class adds the
 * statistics connection, the softphone, the SCC controller and the per-skill caches, and overrides
 * the hooks.
 */
public final class CCSupervisorSPIImpl extends CCSupervisor {

    private static final Logger LOG = new Logger(CCSupervisorSPIImpl.class);
    private static final String PACKAGE_FOR_PREFS = "com.syratec.cc.ui.supervisor";
    /**
     * Total number of loading steps that start() hands to login(). The loading path reports
     * progress through updateLoadingStatus calls in loadObjectsCache, loadInitialData, initSCC and
     * initSoftphone, so keep this total in mind when adding or removing such a call.
     */
    private static final int LOADING_STEP_COUNT = 28;
    private static final long AGENTS_STATE_UPDATE_INTERVAL = 10L * 1000L;

    /**
     * Statistics traffic has its own JMS connection and session, created in createStatsSession and
     * closed in closeStatsSession. subscribeToSupervisorTopic returns null while
     * statsTopicConnection is still null, so no statistics subscriber exists before the connection
     * does.
     */
    private TopicConnection statsTopicConnection;
    private TopicSession statsTopicSession;
    /**
     * Current statistics subscriber. subscribeToStatistics closes and replaces it on every call,
     * so this field holds at most one listener feeding handleStatistics.
     */
    private TopicSubscriber statisticsSubscriber;

    /**
     * Publisher on the request topic, created together with the request subscription.
     * sendRequestMessage uses it to ask an agent's client for session history or message lists,
     * and the replies come back through RequestMessageListener.
     */
    private TopicPublisher requestPublisher;
    /**
     * Publisher on the chat topic, assigned inside createChatMonitor on chatSubscriptionExecutor
     * once the monitor subscription succeeds. Work that uses it, such as participant requests and
     * ending a chat, is queued on that same single-thread executor, so it runs after the
     * assignment whenever the monitor task was queued first.
     */
    private TopicPublisher chatSessionsPublisher;

    /**
     * Static, so a reconnect can tell whether a softphone was obtained before. initSoftphone fills
     * it from SoftphoneHolder and passes firstTime || softPhone == null, which forces a full
     * initialization while it is still null.
     */
    private static Softphone softPhone = null;
    /**
     * Result of initializeSoftphone in the last initSoftphone call. It decides whether the
     * softphone is stopped on connection close, whether makeEchoCall checks the call state, and
     * what usingSoftphone() returns.
     */
    private boolean softphoneEnabled;

    /**
     * Campaign statistics that arrived before any state was known for their campaign, keyed by
     * campaign id. handleStatistics parks them here, and campaignStateUpdate removes and applies
     * them once a state supplies the campaign type.
     */
    private final Map<Long, CampaignStatsValue> tempCampaignStats = new HashMap<Long, CampaignStatsValue>();
    /**
     * Last snapshot and last ACD stats seen per skill. The two saveSkillGroupSnapshot overloads
     * use these maps to drop repeats, and clearStatsHash empties both.
     */
    private final Map<Long, SkillGroupSnapshotValue> skillGroupSnapshots = new HashMap<Long, SkillGroupSnapshotValue>();
    private final Map<Long, ACDStatsValue> skillGroupStats = new HashMap<Long, ACDStatsValue>();
    /**
     * In-flight recording toggles keyed by agent id. Each RecordAgentCallsRequest registers itself
     * before calling the server and removes itself when it finishes, fails or times out.
     * agentStateUpdate hands every incoming state for that agent to the matching request.
     */
    private final Map<Long, RecordAgentCallsRequest> recordAgentCallsRequests =
            new HashMap<Long, RecordAgentCallsRequest>();

    /**
     * One worker thread shared by the agent-state timer and the skills-dialog column refresher, so
     * those periodic tasks never run at the same time.
     */
    private final ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(1, new NamedThreadFactory("AgentStateUpdater"));
    /**
     * Non-null while the agent-state timer is scheduled. The start and stop methods check it, so
     * repeated logins schedule only one task.
     */
    private ScheduledFuture<?> scheduledUpdaterHandle;

    private final StationedConnection connection;
    private final SupervisorObjectsCacheManager cacheManager;

    /**
     * Holds either a browser-backed controller or a placeholder whose requests do nothing. initSCC
     * assigns it, and doExitClient logs out of it and disposes it.
     */
    private SccController sccController;

    /**
     * Written by afterSessionCreated and read by doStartValidations. It is volatile so the read
     * sees the latest service object even when the two methods run on different threads.
     */
    private volatile SupervisorService supervisorService;

    /**
     * Pairs the JMS selector string with the window type, hour offset and window time it was built
     * from. One createStatisticsSelector call therefore drives both the subscription filter and
     * the requestStatistics arguments, and the two always describe the same settings.
     */
    private static class StatisticsSelector {

        public final int windowType;
        public final int hourOffset;
        public final int windowTime;
        public final String selector;

        public StatisticsSelector(int windowType, int hourOffset, int windowTime, String selector) {
            this.windowType = windowType;
            this.hourOffset = hourOffset;
            this.windowTime = windowTime;
            this.selector = selector;
        }
    }

    /**
     * Assigned at the end of the static initializer; the constructor runs while it is still null.
     */
    private static final CCSupervisorSPIImpl INSTANCE;

    /**
     * Builds the connection and the object cache, points Storage at that cache and registers
     * change listeners, so Storage, the gauges and the translator hear about disposition, user,
     * campaign and profile changes. It runs once, from the static initializer; any later call
     * finds INSTANCE set and throws Error.
     */
    private CCSupervisorSPIImpl() {
        connection = new StationedConnectionImpl(this);
        cacheManager = new SupervisorObjectsCacheManager();
        // Storage reads objects through the same cache that this client fills in loadObjectsCache.
        Storage.getInstance().setObjectsCache(cacheManager.getCache());
        cacheManager.getCache().getDispositions().addChangeListener(GaugesManager.getInstance());
        cacheManager.getCache().getDispositions().addChangeListener(Translator.getInstance());
        cacheManager.getCache().getDispositions().addChangeListener(Storage.getInstance());
        cacheManager.getCache().getUsers().addChangeListener(Storage.getInstance());
        cacheManager.getCache().getCampaigns().addChangeListener(Storage.getInstance());
        cacheManager.getCache().getProfiles().addChangeListener(Storage.getInstance());
        // Reason codes register Storage through a weak listener, unlike the other storages above.
        cacheManager.getCache().getReasonCodes().addWeakListener(Storage.getInstance());
        // Keeps this supervisor's own data in step. An update that includes the current user
        // reapplies that user's flags to the UI, and any user-storage event naming the current
        // user rebuilds skillsMap from the user's skill levels.
        cacheManager.getCache().getUsers()
                .addChangeListener(
                        (ObjectStorageChangeListener) SwingInvokerProxy.createProxy(
                                new ObjectStorageChangeListener<NamedIdObject<Long>>() {
                                    @Override
                                    public void onObjectStorageChanged(ObjectStorageChangeEvent<NamedIdObject<Long>> event) {
                                        if (event.getAction() == ObjectStorageChangeEvent.Action.UPDATE
                                                && event.getIds().contains(getUserId())) {
                                            updateUIForFlags(getObjectsCache().getUsers()
                                                    .findById(getUserId()).getFlags());
                                        }
                                        // When the current user's entry is gone, findById returns
                                        // null and the guard below leaves skillsMap untouched.
                                        if (event.getSource().getObjectType() == ObjectType.USER && event.getIds()
                                                .contains(getUserId())) {
                                            SupervisorUserValue thisValue = getObjectsCache()
                                                    .getUsers().findById(getUserId());
                                            if (thisValue != null) {
                                                // Cleared before refilling so that skills removed
                                                // from the user also vanish from skillsMap. Example:
                                                // levels for skills 10 and 20 become a single level
                                                // for 20, which leaves only key 20.
                                                skillsMap.clear();
                                                for (UserSkillLevelValue userGroup : thisValue.getUserSkillLevels()) {
                                                    skillsMap.put(userGroup.getUserGroupId(), userGroup);
                                                }
                                            }
                                        }
                                    }
                                }));
        // Guards against a second construction. During the static initializer this check passes,
        // because INSTANCE is assigned only after the constructor returns.
        if (INSTANCE != null) {
            throw new Error("Instance of CCSupervisorSPIImpl has been created already.");
        }
    }

    protected ImageIcon getSplashScreenIcon() {
        return CCImageCache.getSingleton().getIcon("resources/images/supervisorsplash.png");
    }

    /**
     * Order matters here. super runs first, then the SupervisorService is built from the new
     * session, and a RemoteException at that step becomes IllegalStateException, which aborts the
     * rest. Translations then load through a callback, the UI time zone is set, the softphone is
     * initialized, and the translator is told whether bit 62 of extentsFlags is set.
     */
    @Override
    protected void afterSessionCreated(LoginType loginType) {
        LOG.entering("afterSessionCreated", new Object[] { loginType });
        super.afterSessionCreated(loginType);
        try {
            supervisorService = new SupervisorService(getSupervisorSession());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        // get localization resources map
        UILocalizationHelper.initializeTranslations(getDomainLocales(),
                new UILocalizationHelper.InitializationCallback() {
                    @Override
                    public void onSuccess(Long selectedLocaleValueId) {
                        try {
                            cacheManager.getCache().initializeTranslations(getConfigurationTranslations(
                                    selectedLocaleValueId));
                        } catch (ObjectNotFoundException e) {
                            LOG.warn("Failed to initialize translation subsystem", e);
                        }
                    }

                    @Override
                    public void onRestartRequired() {
                        startLauncher();
                    }
                });
        updateUITimeZone();
        // Only an initial login starts the softphone from scratch; a reconnect restarts it.
        initSoftphone(LoginType.isInitialLogin(loginType));
        Translator.getInstance().setEuropeanDomain(
                FlagsUtil.isSet(extentsFlags, 62));
    }

    /**
     * Initializes the softphone station and the softphone, records whether the softphone is
     * enabled and makes this object its UI. When enabled, it sets the primary and backup SIP
     * proxies, logging any failure and carrying on. It then starts the softphone on first use or
     * restarts it on reconnect, and shows an error dialog if that fails.
     */
    private void initSoftphone(boolean firstTime) {
        LOG.entering("initSoftphone", new Object[] { firstTime });
        getConnection().initializeSoftphoneStation();
        softphoneEnabled = getConnection()
                .initializeSoftphone(firstTime || softPhone == null, getPersonalInfo().getStationType());
        softPhone = SoftphoneHolder.getInstance();
        softPhone.softphoneUI = this;
        if (softphoneEnabled) {
            try {
                getConnection().setSoftphoneSipProxies(getSupervisorSession().getSipProxy(),
                        getSupervisorSession().getBackupSipProxy());
            } catch (RemoteException e) {
                LOG.error("", e);
            } catch (FinderException e) {
                LOG.error("", e);
            }
            boolean started;
            if (firstTime) {
                updateLoadingStatus(MessageConstants.MSG_LOAD_SOFTPHONE);
                // A successful first start is followed by a 2000 ms pause before login continues.
                started = softPhone.start(false);
                if (started) {
                    Utils.threadSleep(2000L);
                }
            } else {
                started = softPhone.restart();
            }
            if (!started) {
                // Uses the plain not-installed message when no start error is known; otherwise it
                // formats the error text into the detailed variant.
                Five9OptionPane.showMessageDialog(null, softPhone.getStartError() == null ?
                        Messages.ERR_SOFTPHONE_NOT_INSTALLED :
                        MessageFormat.format(Messages.ERR_SOFTPHONE_NOT_INSTALLED_WD, softPhone.getStartError()));
            }
        }
    }

    /**
     * Precondition: createStatsSession has already set statsTopicConnection, because the heartbeat
     * controller's exception listener is attached to it here. The station is initialized only
     * after that listener is attached. A JMSException or RemoteException thrown before that point
     * skips station initialization and is only logged.
     */
    @Override
    protected void onConnectionCreated(LoginType loginType) {
        super.onConnectionCreated(loginType);

        try {
            statsTopicConnection.setExceptionListener(
                    getLoginConnection().getHeartbeatController().createJMSExceptionListener(getSession()));
            initializeStation();
        } catch (RemoteException e) {
            LOG.error("", e);
        } catch (JMSException e) {
            LOG.warn("Failed to set JMS exception listener for statistics topic connection", e);
        }
    }

    /**
     * Runs on its own thread so the connection callback returns at once. The Runnable handed to
     * initializeStation requests statistics with the current settings, using the same window type,
     * hour offset and window time as the statistics selector.
     */
    private void initializeStation() {
        new Thread("Initialize Station") {
            @Override
            public void run() {
                try {
                    getConnection().initializeStation(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StatisticsSelector ss = createStatisticsSelector();
                                getSupervisorSession().requestStatistics(ss.windowType, ss.hourOffset, ss.windowTime);
                            } catch (RemoteException e) {
                                LOG.error("Request statistics", e);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    LOG.error("", e);
                }
            }
        }.start();
    }

    /**
     * Stops the softphone before the superclass closes the connection, and only when this client
     * enabled the softphone.
     */
    @Override
    protected void onConnectionClosed() {
        if (softphoneEnabled) {
            softPhone.stop();
        }
        super.onConnectionClosed();
    }

    /**
     * The hangup runs on a new thread, while the notice that the station must be restarted is
     * shown on the calling thread.
     */
    protected void onStationDisconnected() {
        new Thread("Hangup Softhpone") {
            @Override
            public void run() {
                LOG.info("Hanging up softphone due to station disconnect notification");
                softPhone.hangup();
            }
        }.start();
        Five9OptionPane
                .showMessageDialog(getClientFrame(), com.syratec.cc.ui.i18n.supervisor.Messages.INFO_STATION_NEEDS_RESTART);
    }

    /**
     * Entry point used by main. login drives the whole sequence with LOADING_STEP_COUNT steps, and
     * main maps each checked exception it declares to a message.
     */
    public void start()
            throws PwdExpairedException, UserLockedOutException, InvalidVersionException, ServerUnavailableException,
            LoginException {
        LOG.entering("start", new Object[0]);
        login(LOADING_STEP_COUNT);
    }

    /**
     * Fills Storage with user sessions, chat sessions, station groups and campaign states, each
     * preceded by its own loading message. doPrepareClient calls it after the object cache is
     * loaded.
     */
    private void loadInitialData() {
        updateLoadingStatus(MessageConstants.MSG_LOAD_USER_SESSION);
        getUserSessions();
        updateLoadingStatus(MessageConstants.MSG_LOAD_CHAT_SESSION);
        getChatSessions();
        updateLoadingStatus(MessageConstants.MSG_LOAD_STATIONS);
        getStationGroups();
        updateLoadingStatus(MessageConstants.MSG_LOAD_CAMPAIGN_STATE);
        getCampaignStateValues();
    }

    /**
     * A browser controller is built only when text media is enabled, a browser exists, and either
     * no controller exists yet or its URL differs from the one in the personal info; otherwise a
     * placeholder controller is installed. The browser path sends a supervisor login and then
     * blocks for at most 4096 plus 8192 ms, about 12.3 s, waiting for the first totals response.
     */
    private void initSCC() {
        String sccURL = getPersonalInfo().getSoCoCareURL();
        if (isTextMediaEnabled() && sccBrowser != null &&
                (sccController == null || !StrUtils.equals(sccController.getSccURL(), sccURL))) {
            updateLoadingStatus(com.syratec.cc.ui.i18n.supervisor.Messages.MSG_LOADING_SCC);
            indeterminateLoadingStatus(true);
            // Tenant, user name and reconnect hash are captured as finals so that the reload
            // handler can send the same login after the page reloads.
            final String sccTenant = getPersonalInfo().getDomainName();
            final String sccUsername = getPersonalInfo().getUserName();
            final SecureValue sccPassword = getPersonalInfo().getReconnectHash();
            // Released once by the handler on an active-interactions totals response; the wait
            // below blocks on it.
            final CountDownLatch sccLoginLatch = new CountDownLatch(1);

            // Handles SCC responses for the supervisor. Only login, totals and agent statistics
            // responses are acted on; the other notifications are ignored.
            class SupervisorSccResponseHandler implements SccResponseHandler {

                private SccController sccController;
                private long agentStatsMsgCounter;
                /**
                 * Console logs are turned off once more than two statistics messages have arrived.
                 * The counter reaches 1, then 2, then 3, and the third message triggers the
                 * request.
                 */
                private final int agentStatsMsgCountToTurnLogsOff = 2;
                private boolean logsTurnedOff;
                private final boolean propLogsEnabled = Boolean
                        .getBoolean("five9.scc.supervisor.log.enabled");
                private final boolean envLogsEnabled = Boolean.valueOf(System.getenv("FIVE9_SCC_SUPERVISOR_LOG_ENABLED"));
                /**
                 * Logging is enabled when either the environment variable or the system property
                 * says true. Boolean.valueOf(null) is false, so an unset variable defers to the
                 * property.
                 */
                private final boolean logsEnabled = envLogsEnabled ? envLogsEnabled : propLogsEnabled;

                public void setController(SccController sccController) {
                    this.sccController = sccController;
                }

                public void handle(SccNetworkIsUpNotification message) {
                }

                public void handle(SccNetworkIsDownNotification message) {
                }

                public void handle(SccCanAcceptItemNotification message) {
                }

                public void handle(SccFlashNotification message) {
                }

                /**
                 * Switches the embedded page to the supervisor view and releases the latch. A
                 * later totals response counts down again, which has no further effect on a latch
                 * of one.
                 */
                public void handle(SccActiveInteractionsTotalsResponse message) {
                    sccController.sendRequest(new SccShowPageRequest(new SccShowPageValue(SccPage.SUPERVISOR)));
                    sccLoginLatch.countDown();
                }

                public void handle(SccLogoutResponse message) {
                }

                /**
                 * Starts agent statistics (value 4) after each login. The counters are reset so
                 * that log switching is applied again after a relogin or a page reload.
                 */
                public void handle(SccLoginResponse message) {
                    updateLoadingStatus();
                    sccController.sendRequest(new SccStartAgentStatisticsRequest(new SccStartAgentStatisticsRequestValue(
                            4)));
                    agentStatsMsgCounter = 0;
                    logsTurnedOff = false;
                }

                /**
                 * Pushes each batch of agent statuses into Storage. After the third message,
                 * unless logs were enabled, it turns console logs off once. It also binds
                 * Ctrl+Shift+Alt+F10 and F11 on the browser view, which turn the logs off and on
                 * again while that view has focus.
                 */
                public void handle(SccAgentStatisticsResponse message) {
                    sccAgentStateUpdate(message.getValue().getStats());
                    agentStatsMsgCounter++;
                    if (!logsEnabled && !logsTurnedOff && agentStatsMsgCounter > agentStatsMsgCountToTurnLogsOff) {
                        logsTurnedOff = true;
                        sccController.sendRequest(
                                new SccTurnOffLogsRequest(new SccTurnOffLogsRequestValue()));
                        LOG.info("Turning OFF SCC JavaScript console logs");
                        UIUtils.addAcceleratorForComponent(sccController.getView(), new AbstractAction() {
                                    private static final long serialVersionUID = 1L;

                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        turnOffSccLogs();
                                    }
                                }, KeyStroke.getKeyStroke(KeyEvent.VK_F10,
                                        InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK, false),
                                JComponent.WHEN_FOCUSED);
                        UIUtils.addAcceleratorForComponent(sccController.getView(), new AbstractAction() {
                                    private static final long serialVersionUID = 1L;

                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        turnOnSccLogs();
                                    }
                                }, KeyStroke.getKeyStroke(KeyEvent.VK_F11,
                                        InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK, false),
                                JComponent.WHEN_FOCUSED);
                    }
                }

                private void turnOffSccLogs() {
                    sccController.sendRequest(new SccTurnOffLogsRequest(new SccTurnOffLogsRequestValue()));
                }

                private void turnOnSccLogs() {
                    sccController.sendRequest(new SccTurnOnLogsRequest(new SccTurnOnLogsRequestValue()));
                }

                public void handle(SccInteractionReturnToQueueNotification message) {
                }

                public void handle(SccNewAcdNotification message) {
                }
            }
            SupervisorSccResponseHandler sccResponseHandler = new SupervisorSccResponseHandler();
            // A null URL becomes an empty string. The reload handler resends the login and the
            // statistics start, so a reloaded page returns to the same state.
            sccController = new SccBrowserController(sccBrowser, sccURL != null ? sccURL : "",
                    sccResponseHandler,
                    new SccBrowserReloadHandler() {
                        public void onReload() {
                            sccController.sendRequest(new SccLoginRequest(
                                    new SccLoginRequestValue(sccTenant, sccUsername, sccPassword,
                                            SccLoginType.SUPERVISOR)));
                            sccController.sendRequest(new SccStartAgentStatisticsRequest(
                                    new SccStartAgentStatisticsRequestValue(
                                            4)));
                        }
                    });
            // Set before the login request is sent, so the handler holds the controller before any
            // response to that login can arrive.
            sccResponseHandler.setController(sccController);
            sccController.sendRequest(new SccLoginRequest(
                    new SccLoginRequestValue(sccTenant, sccUsername, sccPassword, SccLoginType.SUPERVISOR)));

            indeterminateLoadingStatus(false);
            // wait 2^12 ms for the SCC login, then another 2^13 ms before giving up
            updateLoadingStatus();
            // The fast path makes two more status updates in the else branch. A slow login gets
            // one update after the first wait and, if the second wait also runs out, one more. A
            // timeout never throws; login simply continues.
            try {
                if (!sccLoginLatch.await(1L << 12L, TimeUnit.MILLISECONDS)) {
                    LOG.warn("Login to SCC takes too long");
                    updateLoadingStatus();
                    if (!sccLoginLatch.await(1L << 13L, TimeUnit.MILLISECONDS)) {
                        LOG.error("Login to SCC timed out");
                        LOG.debug("Stack trace", new Exception());
                        updateLoadingStatus();
                    }
                } else {
                    updateLoadingStatus();
                    updateLoadingStatus();
                }
            } catch (InterruptedException e) {
                // An interrupted wait is logged, and loading continues as if the wait had ended.
                LOG.warn("", e);
            }
        } else { // otherwise use a placeholder SCC controller
            sccController = new SccController() {
                @Override
                public <T> void sendRequest(SccRequest<T> request) {
                }

                @Override
                public <T> boolean sendRequestSynchronously(SccRequest<T> request, long timeout) {
                    return true;
                }

                @Override
                public JComponent getView() {
                    JLabel lbl = new JLabel(Strings.TEXT_SCC_PANEL_UNAVAILABLE, SwingConstants.CENTER);
                    lbl.setOpaque(false);
                    return lbl;
                }

                @Override
                public void dispose() {
                }

                @Override
                public String getSccURL() {
                    return "";
                }

                public void setSccURL(String sccURL) {
                }
            };
            // Reports progress in a single call, where the browser path spreads its updates over
            // several calls.
            updateLoadingStatus(5);
        }
    }

    /**
     * Acknowledge mode for the statistics topic session. It is read from a system property with
     * default 3 and passed to createTopicSession.
     */
    private static final SystemPropertiesOrganizer.IntegerProperty JMS_ACK_TYPE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.stats.jms.ack_type", 3);
    private static final String LOCALIZATION_PREFERENCE_FOR_LOCALE = "Localization.Locale.SupervisorUI";
    private static final String DEFAULT_LOCALE_ON_START = "en-US";

    /**
     * Single thread for all chat-topic work: the monitor subscription, publisher creation,
     * participant requests, ending chats, and creating and closing monitor subscribers. Tasks run
     * in submission order, which lets later tasks rely on the chatSessionsPublisher set by an
     * earlier one.
     */
    private final ExecutorService chatSubscriptionExecutor = Executors.newSingleThreadExecutor();

    /**
     * Loads eight object types in a fixed order, each preceded by a loading message. cacheUpdates
     * is called first and flushUpdates runs in finally, so the flush happens even if a loader
     * throws. Each loader already catches its own exceptions, so one failed type still lets the
     * rest load.
     */
    private void loadObjectsCache() {
        try {
            cacheManager.cacheUpdates();

            updateLoadingStatus(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOADING_USERS);
            getUsers();
            updateLoadingStatus(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOADING_AGENT_GROUPS);
            getAgentGroups();
            updateLoadingStatus(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOADING_SKILLS);
            getSkills();
            updateLoadingStatus(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOADING_CAMPAIGNS);
            getCampaigns();
            updateLoadingStatus(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOADING_LISTS);
            getLists();
            updateLoadingStatus(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOADING_DISPOSITIONS);
            getDispositions();
            updateLoadingStatus(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOADING_PROFILES);
            getProfiles();
            updateLoadingStatus(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOADING_REASONCODES);
            getReasonCodes();
        } finally {
            cacheManager.flushUpdates();
        }
    }

    protected String getAppType() {
        return "domainSupervisor";
    }

    public StationedConnection getConnection() {
        return connection;
    }

    public static CCSupervisorSPIImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The selector limits the request topic to responses addressed to this user's id. The
     * publisher on the same topic is the one sendRequestMessage uses.
     */
    private void createRequestSubscription() throws JMSException, NamingException, RemoteException {
        final String selector = TopicSelectorFactory.createRequestTopicResponseSelector(getUserId());
        subscribeToTopic("request", selector, new RequestMessageListener());
        requestPublisher = createTopicPublisher("request");
    }

    private void createSupervisorSubscription() throws JMSException, NamingException, RemoteException {
        // Excludes type 6, the statistics messages, which createStatisticsSelector requests with
        // (type = 6) over the separate statistics connection. Everything else on the topic goes to
        // SupervisorMessageListener.
        String selector = "type <> 6";
        subscribeToTopic("supervisor", selector, new SupervisorMessageListener());
    }

    /**
     * Shows a chat broadcast in the status bar with the default color.
     */
    protected void onChatBroadcastMessage(String msg) {
        setStatus(null, MessageFormat.format(com.syratec.constants.client.MessageConstants.MSG_BROADCAST_COLON, msg));
    }
    /**
     * Delegates to the superclass chat subscription with the user preferences and the user format.
     * The two true flags and the null argument are passed as they stand.
     */
    private void createChatSubscription() throws JMSException, NamingException, RemoteException {
        super.createChatSubscription(userPrefs, uf, true, true, null);
    }

    /**
     * Reads all campaign states and applies them while holding the Storage monitor.
     * campaignStateUpdate takes the same monitor again, which is fine because Java monitors are
     * reentrant. Any failure is logged.
     */
    private void getCampaignStateValues() {
        try {
            synchronized(Storage.getInstance()) {
                Collection<CampaignStateValue> values = getSupervisorSession().getCampaignStateValues();
                campaignStateUpdate(values);
            }
        } catch (Exception e) {
            LOG.error("Error while getting campaign state: ", e);
        }
    }

    /**
     * Each loader below fills one object-cache storage through init with the full list from the
     * server. A failure is logged as a warning, and loading moves on to the next type.
     */
    private void getDispositions() {
        LOG.entering("getDispositions");
        try {
            cacheManager.getCache().getDispositions().init(getSupervisorSession().getDispositions());
        } catch (Exception e) {
            LOG.warn("Error while loading dispositions", e);
        }
    }

    private void getUsers() {
        LOG.entering("getUsers");
        try {
            cacheManager.getCache().getUsers().init(getSupervisorSession().getUsers());
        } catch (Exception e) {
            LOG.warn("Error while loading users", e);
        }
    }

    private void getCampaigns() {
        LOG.entering("getCampaigns");
        try {
            cacheManager.getCache().getCampaigns().init(getSupervisorSession().getCampaigns());
        } catch (Exception e) {
            LOG.warn("Error while loading campaigns", e);
        }
    }

    private void getProfiles() {
        LOG.entering("getProfiles");
        try {
            cacheManager.getCache().getProfiles().init(getSupervisorSession().getProfiles());
        } catch (Exception e) {
            LOG.warn("Error while loading profiles", e);
        }
    }

    private void getSkills() {
        LOG.entering("getSkill");
        try {
            cacheManager.getCache().getSkills().init(getSupervisorSession().getSkills());
        } catch (Exception e) {
            LOG.warn("Error while loading skills", e);
        }
    }

    private void getLists() {
        LOG.entering("getLists");
        try {
            cacheManager.getCache().getLists().init(getSupervisorSession().getLists());
        } catch (Exception e) {
            LOG.warn("Error while loading lists", e);
        }
    }

    private void getAgentGroups() {
        LOG.entering("getAgentGroup");
        try {
            cacheManager.getCache().getAgentGroups().init(getSupervisorSession().getAgentGroups());
        } catch (Exception e) {
            LOG.warn("Error while loading agent groups", e);
        }
    }

    private void getReasonCodes() {
        LOG.entering("getReasonCodes");
        try {
            cacheManager.getCache().getReasonCodes().init(getSupervisorSession().getReasonCodes());
        } catch (Exception e) {
            LOG.warn("Error while loading reason codes", e);
        }
    }

    /**
     * Clears the station entries and rebuilds them from the server's station groups in one
     * StorageUpdater batch, flushed once. All of this happens under the Storage monitor, so other
     * code holding that monitor never sees the emptied state.
     */
    private void getStationGroups() {
        try {
            Storage storage = Storage.getInstance();
            synchronized(storage) {
                storage.clear(OwnerKind.STATIONS);
                StorageUpdater updater = new StorageUpdater(storage);
                Collection<StationGroupValue> c = getSupervisorSession().getStationGroups();
                for (StationGroupValue sgv : c) {
                    LOG.debug("Number of stations in " + sgv.getName() + ": "+sgv.getStations().length);
                    updater.updateStation(sgv);
                }
                updater.flush();
            }
        } catch (Exception e) {
            LOG.error("Error while loading stations groups: ", e);
        }
    }

    /**
     * Rebuilds chat sessions under the Storage monitor. It clears the local map and the stored
     * sessions, queues the chat monitor, then adds each active session and queues a
     * participant-list request for it. Because createChatMonitor queues first on the single chat
     * executor, each request runs after chatSessionsPublisher has been set, provided the monitor
     * succeeded.
     */
    private void getChatSessions() {
        try {
            synchronized(Storage.getInstance()) {
                chatSessionMap.clear();

                Storage.getInstance().clear(OwnerKind.CHAT_SESSIONS);

                // The chat monitor is created before the active chat sessions are fetched.
                createChatMonitor(chat.getTopic());

                Collection<ChatSessionValue> c = getSupervisorSession().getActiveChatSessionValues();
                for (final ChatSessionValue csv : c) {
                    addChatSessionValue(csv);

                    // Participant lists are requested one at a time on the
                    // chat subscription executor.
                    chatSubscriptionExecutor.execute(new Runnable() {
                        public void run() {
                            try {
                                chat.requestParticipantUpdate(csv.getChatId(), chatSessionsPublisher);
                            } catch (Exception e) {
                                LOG.warn("", e);
                                Utils.displayError(getClientFrame(), MessageConstants.MSG_REQUEST_CHAT_PARTICIPANTS, e, false);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), MessageConstants.MSG_REQUEST_CHAT_PARTICIPANTS, e, false);
        }
    }

    /**
     * Replaces the stored user sessions with the server's active ones in one batch under the
     * Storage monitor; errors are only logged.
     */
    private void getUserSessions() {
        try {
            synchronized(Storage.getInstance()) {
                Storage.getInstance().clear(OwnerKind.USER_SESSIONS);
                StorageUpdater updater = new StorageUpdater(Storage.getInstance());
                Collection<UserSessionValue> c = getSupervisorSession().getActiveUserSessionValues();
                for (UserSessionValue userSessionValue : c) {
                    updater.updateUserSession(userSessionValue);
                }
                updater.flush();
            }
        } catch (Exception e) {
            LOG.error("error while getting user sessions: ", e);
        }
    }

    /**
     * Builds the statistics filter from the current settings. Example: a DAY range, rolling period
     * value R and a zone of UTC-5 outside daylight time give zoneOffset -5 and hourOffset (24 + 5)
     * % 24 = 5. The selector is then (type = 6) AND (window_type = 3) AND (window_time = R) AND
     * (hour_offset = 5). LIFE and HOUR keep hourOffset at -1 and omit the hour clause.
     */
    private StatisticsSelector createStatisticsSelector() {
        StatisticsSettings settings = SettingsManager.getInstance().getSettings();
        StringBuffer selector = new StringBuffer();
        selector.append("(type = 6)");
        selector.append(" AND ");
        TimeRange timeRange = settings.getTimeRange();
        selector.append(String.format("(%1$s = %2$d)", "window_type",  getWindowTypeFor(timeRange)));
        selector.append(" AND ");
        long rollingTimePeriod = settings.getRollingTimePeriod().getTime();
        selector.append(String.format("(%1$s = %2$d)", "window_time", rollingTimePeriod));

        //calculating timezone offset
        int zoneOffset = settings.getTimeZone().getRawOffset()/60/60/1000;
        // Adds one hour while the zone is in daylight time now; for example, a raw offset of +1 in
        // summer becomes 2.
        if(settings.getTimeZone().inDaylightTime(new Date())) {
            zoneOffset++;
        }

        //hour offset for the selected time range
        int hourOffset = -1;
        if (timeRange == TimeRange.DAY
            || timeRange == TimeRange.WEEK
            || timeRange == TimeRange.MONTH)
        {
            // Maps the zone offset into 0..23: zoneOffset +3 gives (24 - 3) % 24 = 21, and -5
            // gives 5.
            hourOffset = (24 - zoneOffset) %24;
        } else if(timeRange == TimeRange.SHIFT) {
            // Shifts that result by the configured shift start hour. A zone of +2 in daylight time
            // (3) with a shift at hour 8 gives (24 - 3 + 8) % 24 = 5.
            hourOffset = (24 - zoneOffset + settings.getTimeShift().getHour()) % 24;
        }

        if(hourOffset >= 0) {
            selector.append(String.format(" AND (%1$s = %2$d)", "hour_offset", hourOffset));
        }

        LOG.debug(String.format("New statistics filter: %1$s", selector.toString()));

        // The window type is computed again from the same range, and the rolling period is
        // narrowed to int for the request arguments.
        return new StatisticsSelector(
                getWindowTypeFor(timeRange), hourOffset, (int)rollingTimePeriod, selector.toString());
    }

    /**
     * Applies changed statistics settings and returns at once when they equal the ones in use.
     * Otherwise it switches between 12- and 24-hour format, refreshes the outbound manager table
     * on the event thread and resubscribes on a new thread. That thread calls the synchronized
     * subscribeToStatistics, so it waits until this synchronized method has returned.
     */
    public synchronized void settingsChanged() {
        LOG.entering("settingsChanged");
        StatisticsSettings settings = SettingsManager.getInstance().getSettings();

        if (currentSettings != null && currentSettings.equals(settings))
            // No changes to the statistics settings.
            return;

        // Stored before any work begins. doCleanClient resets it to null, so the first call after
        // a reconnect always applies the settings.
        currentSettings = settings;

        if (currentSettings.getTimeFormat() == TimeFormat.TF_24_HOUR_BASED) {
            uf.set24HFormat();
        } else {
            uf.set12HFormat();
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                outboundCampaignManagerStateTableModel.dataChanged();
            }
        });

        new Thread() {
            @Override
            public void run() {
                subscribeToStatistics();
            }
        }.start();
    }

    /**
     * Opens the statistics connection with the user name and the topic ticket. On
     * JMSSecurityException it retries once: with the login password when that is not blank,
     * otherwise with the same ticket after a one-second pause. A second failure, like any
     * JMSException here, becomes JMSDisconnectedException. The session is non-transacted, and the
     * connection is started so delivery can begin.
     */
    public synchronized void createStatsSession(LoginData loginData) throws RemoteException, JMSDisconnectedException {
        LOG.entering("createStatsSession");
        TopicConnectionFactory tcFactory = getSupervisorSession().getConnectionFactory();
        try {
            String jmsUsername = getPersonalInfo().getUserName();
            String jmsPassword = getPersonalInfo().getTopicTicketHash().getValue();
            try {
                statsTopicConnection = tcFactory.createTopicConnection(
                        jmsUsername, jmsPassword);
            } catch (JMSSecurityException e) {
                LOG.debug("Failed to create JMS topic connection using topic ticket", e);
                if(!StringUtils.isBlank(loginData.getPassword().getValue())){
                    jmsPassword = loginData.getPassword().getValue();
                    LOG.debug("Going to try with password");
                    statsTopicConnection = tcFactory.createTopicConnection(
                            jmsUsername, jmsPassword);
                } else {
                    LOG.debug("Going to wait for a seconds and retry");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException x) {
                        // ignored, the retry follows anyway
                    }
                    statsTopicConnection = tcFactory.createTopicConnection(
                            jmsUsername, jmsPassword);
                }
            }
            statsTopicSession = statsTopicConnection.createTopicSession(
                    false, JMS_ACK_TYPE.get());
            statsTopicConnection.start();
        } catch (JMSException e) {
            throw new JMSDisconnectedException(e);
        }
    }

    /**
     * Closes the session, then the connection, each in its own try, so a failure closing the
     * session still lets the connection close. Errors are logged at debug and trace level.
     */
    public synchronized void closeStatsSession() {
        LOG.entering("closeStatsSession");
        try {
            if (statsTopicSession != null)
                statsTopicSession.close();
        } catch (JMSException e) {
            LOG.debug(e.getMessage());
            LOG.trace("closeStatsSession()", e);
        }
        try {
            if (statsTopicConnection != null)
                statsTopicConnection.close();
        } catch (JMSException e) {
            LOG.debug(e.getMessage());
            LOG.trace("UserApplicationBase.destroySubscriptions()", e);
        }
    }

    public void subscribeToStatistics() {
        subscribeToStatistics(true);
    }

    /**
     * Synchronized with settingsChanged and the stats session methods. It closes the previous
     * subscriber before subscribing, so the old and new filters never both deliver, then
     * subscribes with the selector built from the current settings. Each message is handled on
     * jmsTaskRunner, after which the time range and rolling period controllers are refreshed on
     * the event thread. Remote, naming and JMS errors are only logged; an error during
     * subscription leaves statisticsSubscriber null.
     */
    public synchronized void subscribeToStatistics(boolean requestStatistics) {
        LOG.entering("subscribeToStatistics");
        try {
            if (statisticsSubscriber != null) {
                statisticsSubscriber.close();
                statisticsSubscriber = null;
            }

            // The selector and the request arguments come from one call, so they always describe
            // the same settings.
            StatisticsSelector ss = createStatisticsSelector();
            statisticsSubscriber = subscribeToSupervisorTopic(ss.selector, new MessageListener() {
                @Override
                public void onMessage(Message message) {
                    LOG.entering("statistics listener");
                    LOG.trace(message);
                    jmsTaskRunner.execute(new Runnable() {
                        private boolean first = true;

                        @Override
                        public void run() {
                            handleStatistics((ObjectMessage) message);

                            if (first) {
                                first = false;

                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        timeRangeController.update();
                                        rollingTimePeriodController.update();
                                    }
                                });
                            }
                        }
                    });
                }
            });

            // doPrepareClient passes false here. subscribeToStatistics(), used by settingsChanged,
            // passes true so that the server sends a fresh set of values for the new filter.
            if (requestStatistics) {
                getSupervisorSession().requestStatistics(ss.windowType, ss.hourOffset, ss.windowTime);
            }
        } catch (RemoteException e) {
            LOG.error("", e);
        } catch (NamingException e) {
            LOG.error("", e);
        } catch (JMSException e) {
            LOG.error("", e);
        }
    }

    /**
     * Creates a subscriber on the supervisor topic through the statistics session, with noLocal
     * false, and attaches the listener. It returns null when the statistics connection has not
     * been created yet.
     */
    private TopicSubscriber subscribeToSupervisorTopic(
            String selector,
            MessageListener listener)
            throws RemoteException, JMSException, NamingException
    {
        if (statsTopicConnection != null)
        {
            TopicSubscriber result = statsTopicSession.createSubscriber(
                    this.getSupervisorSession().getTopic("supervisor"), selector,
                    false);
            result.setMessageListener(listener);
            return result;
        }
        return null;
    }

    /**
     * Maps a time range to the window type that is sent to the server and placed in the selector:
     * LIFE 0, WEEK 1, MONTH 2, DAY and SHIFT 3, HOUR 4, anything else -1. DAY and SHIFT are told
     * apart only by the hour_offset clause.
     */
    private static int getWindowTypeFor(TimeRange timeRange) {
        if (timeRange == TimeRange.LIFE) {
            return 0;
        } else if (timeRange == TimeRange.DAY) {
            return 3;
        } else if (timeRange == TimeRange.WEEK) {
            return 1;
        } else if (timeRange == TimeRange.MONTH) {
            return 2;
        } else if (timeRange == TimeRange.SHIFT) {
            return 3;
        } else if (timeRange == TimeRange.HOUR) {
            return 4;
        } else {
            return -1;
        }
    }


    /**
     * Shows the About dialog with the application title, version and build strings and this
     * client's icon, parented to the client frame.
     */
    @Override
    protected void about() {
        new AboutDialog(
                MessageFormat.format(MessageConstants.MSG_APPLICATION_BUILD, "Acme", "Service Edition"),
                MessageFormat.format(MessageConstants.MSG_VERSION, Version.VERSION_ID),
                MessageFormat.format(MessageConstants.MSG_BUILD_ID_DSTAMP_TSTAMP,
                        "20042022-dh01_nn-13.0.32",
                        "20220420",
                        "0550"),
                "Copyright (c) 2001-2021 Acme Inc. All Rights Reserved.",
                CCImageCache.getSingleton().getIcon("resources/images/domainSupervisor.png"),
                getClientFrame());
    }

    /**
     * Hangs up any connected call and asks the server to restart the station.
     */
    @Override
    protected void restartStation() {
        // Refuses while this supervisor is monitoring any agent. Otherwise a connected softphone
        // call is hung up and followed by a 3 s pause, the restart flag is set, and the server's
        // restart result goes to Utils.handleRestartStation, which receives this method as its
        // retry action. Any failure clears the flag through SoftphoneHolder and shows an error
        // that names the station.
        if(isMonitoringAgent()) {
            Five9OptionPane.showWarningDialog(getClientFrame(), LogConstants.LOG_NOT_RESTART_STATION_WHILE_MONITOR_AGENT);
            return;
        }
        try {
            if(softPhone.isCallConnected()){
                softPhone.hangup();
                Thread.sleep(3000);
            }
            softPhone.setRestartStationCalled(true);
            Utils.handleRestartStation(getClientFrame(), getSession().restartStation(), new Runnable() {
                public void run() {
                    restartStation();
                }
            });
        } catch (Exception e) {
            SoftphoneHolder.getInstance().setRestartStationCalled(false);
            LOG.warn("", e);
            Utils.displayError(
                    getClientFrame(),
                    MessageFormat.format(
                            MessageConstants.MSG_RESTART_STATAION,
                            getPersonalInfo().getStationName()),
                            e,
                            false);
        }
    }

    /**
     * Table source over a collection owned by the caller and held by reference, so a caller that
     * changes it and calls update() shows the change. It also formats values with the client's
     * user format. Only one listener is kept, through a weak reference, and addListener replaces
     * any earlier one.
     */
    private class TableDataSourceImpl<T> implements
            TableDataSource<T>, UserFormatter{

        private final Collection<T> values;
        private WeakReference<Runnable> listener;

        public TableDataSourceImpl(Collection<T> values) {
            this.values = values;
        }

        public void addListener(WeakReference<Runnable> listener) {
            this.listener = listener;
        }

        public UserFormatter getUserFormatter() {
            return this;
        }

        @Override
        public Collection<T> getValues() {
            return values;
        }

        @Override
        public String format(Object o, String fmt) {
            return uf.fmt(o, fmt);
        }

        public void update() {
            // Does nothing when no listener was added or the referent has been garbage-collected.
            Runnable runner = listener != null ? listener.get() : null;
            if (runner != null) {
                runner.run();
            }
        }
    }

    /**
     * Returns a message for the caller to show, or null. It refuses while monitoring, and when the
     * softphone is enabled but has no connected call, it refreshes the echo-call UI and returns
     * the not-connected message. Otherwise it shows an info dialog, blocks on the remote echo
     * call, translates the integer result into text, and always disposes the dialog on the event
     * thread.
     */
    @Override
	protected String makeEchoCall() {
    	LOG.entering("makeEchoCall", new Object[]{});
    	
		if (isMonitoringAgent()) {
			return MessageConstants.MSG_CANT_MAKE_ECHO_CALL_MONITORING_IS_PERFORMED;
		} else if(softphoneEnabled && !softPhone.isCallConnected()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateUIforMakeEchoCall(true);
				}
			});
			return Messages.ERR_CANT_MAKE_ECHO_CALL_STATION_NOT_CONNECTED;
		}

		final EchoCallInfoDialog ecid = new EchoCallInfoDialog(getClientFrame(),
				new EchoCallInfoDialog.EchoCallInfoDialogCallback() {

					// Cancel refreshes the UI at once and sends the remote cancel on a separate
					// thread, so the dialog does not wait for the server.
					@Override
					public void cancelEchoCall() {
						updateUI();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									getSession().cancelEchoCall();
								} catch (RemoteException e) {
									LOG.error("Remote exception when invoking session method", e);
								}
							}
						}).start();
					}

                    private void updateUI() {
                        updateUIforMakeEchoCall(true);
                    }
				});
		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ecid.setVisible(true);
				}
			});
			// Blocks the calling thread until the server answers; the dialog was queued for
			// display before this call.
			int result = getSession().makeEchoCall();
			return CommonTranslator.echoCallError(result);
		} catch (RemoteException re){
			LOG.error("Remote exception when invoking session method", re);
		} finally {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ecid.dispose();
				}
			});
		}
		// Reached only after a RemoteException, which has already been logged.
		return null;
	}

	/**
	 * Returns true if this supervisor is currently monitoring any agent.
	 *
	 * @return true if any agent is being monitored by this user.
	 */
	private boolean isMonitoringAgent() {
		// Linear scan of all agent states that returns true at the first one monitored by this
		// user, and false when the map is empty.
		LOG.entering("isMonitoringAgent", new Object[]{});
		for (final AgentStateValue check : agentStateMap.values()) {
			if (check.isBeingMonitored(getUserId())) {
				return true;
			}
		}

		return false;
	}

    /**
     * Under the Storage monitor, takes the selected chat session and asks for confirmation. On
     * yes, it queues work on the chat executor: publish an end message (type 15) naming the chat
     * and this user's roled id, then tell the server the chat is destroyed. A publish failure
     * shows an error and skips the server call.
     */
    @Override
    protected void endChatSession() {
    	LOG.entering("endChatSession", new Object[]{});
        synchronized (Storage.getInstance()) {
            final ChatSessionValue csv = getSelectedChatSession();
            if (csv == null) {
                return;
            }

            Object[] obj = {
                    MessageConstants.MSG_REALLY_END_CHAT_SESSION,
                    MessageFormat.format(MessageConstants.MSG_ID_COLON_SPACE, csv.getChatId())
            };

            if (JOptionPane.showConfirmDialog(getClientFrame(), obj,
                    UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) ==
                    JOptionPane.YES_OPTION) {
                chatSubscriptionExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            final TopicPublisher pub = chatSessionsPublisher;

                            Message msg = createTopicSessionMessage();
                            msg.setIntProperty("type", 15);
                            msg.setStringProperty("id", csv.getChatId());
                            msg.setStringProperty("from",
                                    new RoledId(getUserId(), getRole()).toString());
                            // The arguments are delivery mode, priority and a time to live of
                            // 3,600,000 ms, which is one hour.
                            pub.publish(msg, 2, 4, 3600000L);
                        } catch (Exception e) {
                            LOG.warn("", e);
                            Utils.displayError(getClientFrame(),
                                    MessageConstants.MSG_END_CHAT_SESSION, e, false);
                            return;
                        }

                        try {
                            getSupervisorSession().chatDestroyed(csv.getChatId());
                        } catch (Exception e) {
                            LOG.warn("", e);
                            Utils.displayError(getClientFrame(),
                                    MessageConstants.MSG_CHAT_DESTROYED, e, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens one monitor window per chat id through WindowSingletonManager. create() asks for
     * confirmation, creates the topic subscriber on the chat executor and waits for it before
     * building the dialog. A decline or any failure returns null.
     */
    @Override
    protected void monitorChatSession() {
    	LOG.entering("monitorChatSession", new Object[]{});
        synchronized (Storage.getInstance()) {
            final ChatSessionValue csv = getSelectedChatSession();
            if (csv == null) {
                return;
            }

            WindowSingletonManager.getInstance().show(csv.getChatId(), new AbstractWindowHandler() {
                public Window create() {
                    Object[] obj = {
                            MessageConstants.MSG_REALLY_MONITOR_CHAT_SESSION,
                            MessageFormat.format(MessageConstants.MSG_ID_COLON_SPACE, csv.getChatId())
                    };

                    if (JOptionPane.showConfirmDialog(getClientFrame(), obj,
                            UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) ==
                            JOptionPane.YES_OPTION) {
                        // Subscriber creation is queued behind earlier chat-executor work, such as
                        // creating the chat monitor, so it runs in order with that work.
                        Future<TopicSubscriber> f = chatSubscriptionExecutor.submit(new Callable<TopicSubscriber>() {
                            @Override
                            public TopicSubscriber call() {
                                try {
                                    return createTopicSubscriber(chat.getTopic());
                                } catch (Exception e) {
                                    LOG.error("Failed to monitor chat session", e);
                                    Utils.displayError(getClientFrame(),
                                            MessageConstants.MSG_MONITOR_CHAT_SESSION, e, false);
                                    return null;
                                }
                            }
                        });

                        try {
                            // Waits at most 32768 ms for the subscriber. Timeout, interruption and
                            // execution errors each show the monitor error and end with a null
                            // window.
                            TopicSubscriber sub = f.get(32768, TimeUnit.MILLISECONDS);
                            ChatMonitorDialog cmd = new ChatMonitorDialog(getClientFrame(), chat, csv.getChatId(),
                                    Chat.makeChatUserId(getUserId(), getRole()), csv.getLeader(),
                                    getTopicSession(), chatSessionsPublisher,
                                    sub,
                                    csv.getParticipants(), getObjectsCache().getUsers());

                            return cmd;
                        } catch (InterruptedException e) {
                            LOG.error("Failed to monitor chat session", e);
                            Utils.displayError(getClientFrame(),
                                    MessageConstants.MSG_MONITOR_CHAT_SESSION, e, false);
                        } catch (ExecutionException e) {
                            LOG.error("Failed to monitor chat session", e);
                            Utils.displayError(getClientFrame(),
                                    MessageConstants.MSG_MONITOR_CHAT_SESSION, e, false);
                        } catch (TimeoutException e) {
                            LOG.error("Failed to monitor chat session", e);
                            Utils.displayError(getClientFrame(),
                                    MessageConstants.MSG_MONITOR_CHAT_SESSION, e, false);
                        }
                    }

                    return null;
                }
            });
        }
    }
    
    /**
     * Asks the selected agent's client for the messages it sent (request type 1). The reply
     * arrives on the request topic, and RequestMessageListener shows it. The state check and the
     * request run while holding the agent value's monitor.
     */
    @Override
    protected void viewMessagesSent() {
    	LOG.entering("viewMessagesSent", new Object[]{});
    	AgentStateValue asv = getSelectedAgent();
		if (asv == null) {
			return;
		}

		synchronized (asv) {
			// State 0 is the no-active-session case, as the warning shown here says.
			if (asv.getState() == 0) {
                Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(
                        MessageConstants.MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_MSG_SENT,
                        asv.getUsername()));
                return;
			}

			try {
				sendRequestMessage(1, asv.getId());
			} catch (Exception e) {
				LOG.warn("", e);
				Utils.displayError(getClientFrame(),
						MessageConstants.MSG_REQUEST_MESSAGES_SENT, e, false);
			}
		}
    }
    
    /**
     * Same flow as viewMessagesSent with request type 2, answered by the received-messages branch
     * of RequestMessageListener.
     */
    @Override
    protected void viewMessagesReceived() {
    	LOG.entering("viewMessagesReceived", new Object[]{});
    	AgentStateValue asv = getSelectedAgent();
		if (asv == null) {
			return;
		}

		synchronized (asv) {
			if (asv.getState() == 0) {
                Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(
                        MessageConstants.MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_MSG_RECEIVED,
                        asv.getUsername()));
                return;
			}

			try {
				sendRequestMessage(2, asv.getId());
			} catch (Exception e) {
				LOG.warn("", e);
				Utils.displayError(getClientFrame(),
						MessageConstants.MSG_REQUEST_MESSAGES_RECEIVED, e, false);
			}
		}
    }
    
    /**
     * Same flow with request type 0. The reply is the call session list, which is filtered by
     * skills before display.
     */
    @Override
    protected void viewSessionHistory() {
    	LOG.entering("viewSessionHistory", new Object[]{});
    	AgentStateValue asv = getSelectedAgent();
		if (asv == null) {
			return;
		}

		synchronized (asv) {
			if (asv.getState() == 0) {
                Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(
                        MessageConstants.MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_SESSION_HISTORY,
                        asv.getUsername()));
                return;
			}

			try {
				sendRequestMessage(0, asv.getId());
			} catch (Exception e) {
				LOG.warn("", e);
				Utils.displayError(getClientFrame(),
						MessageConstants.MSG_REQUEST_SESSION_HISTORY, e, false);
			}
		}
    }

	// Returns null when the user may see data for all skills (no filtering).
	private Set<Long> getMySkillFilter() {
		// Otherwise returns the skill ids assigned to this supervisor in Storage. Callers keep
		// only rows whose skill, or whose campaign's skills, are in that set.
		if (getCanViewDataForAllSkillsFlag()) {
			return null;
		}
		return Storage.getInstance().getUserAssignedSkills(getUserId());
	}

    /**
     * Loads the selected agent's parked calls and keeps those whose skill is in the supervisor's
     * filter or whose campaign has such a skill. It warns when none remain; otherwise it opens a
     * table window. The window's Refresh button reloads and refilters with the same rules and
     * replaces the model's values.
     */
    @Override
    protected void viewParkedCalls() {
    	LOG.entering("viewParkedCalls", new Object[]{});
    	AgentStateValue asv = getSelectedAgent();
		if (asv == null) {
			return;
		}

		synchronized (asv) {
			if (asv.getState() == 0) {
                Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(
                        com.syratec.cc.ui.i18n.supervisor.Messages.MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_PARKED_CALLS,
                        asv.getUsername()));
                return;
			}

			try {
				final Long agentId = asv.getId();
				final Collection<ParkedCall> unfilteredParkedCalls = getSupervisorSession().getParkedCallsList(
						agentId);
				final Set<Long> mySkills = getMySkillFilter();
				final Collection<ParkedCall> parkedCalls = new ArrayList<>();
				if (mySkills == null) {
					parkedCalls.addAll(unfilteredParkedCalls);
				} else {
					for (final ParkedCall call : unfilteredParkedCalls) {
						if (mySkills.contains(call.getSkillId()) || isCampaignWithSelectedSkills(call.getCampaignId(), mySkills)) {
							parkedCalls.add(call);
						}
					}
				}
				// The selection is read again here to get the name used in the warning and the
				// window title.
				final String username = getSelectedAgent().getUsername();
				if (parkedCalls.size() == 0) {
					Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(
							com.syratec.cc.ui.i18n.supervisor.Messages.MSG_DOES_NOT_HAVE_PARKED_CALLS, username));
					return;
				}
				String title = MessageFormat.format(Strings.CAPTION_PARKED_CALLS, username);
				final JTable table = new Five9Table();

				final ParkedCallsModelData parkedCallsModel = new ParkedCallsModelData(
						new TableDataSourceImpl<>(parkedCalls),
						table, getObjectsCache(), getPersonalInfo().getPhoneNumberFormat());
				// The refresh listener reuses the agentId captured when the window opened, so it
				// keeps showing that agent even after the selection changes.
				displayTableWithRefreshOption(table, title, new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent event) {
						try {
							final Collection<ParkedCall> unfilteredParkedCalls = getSupervisorSession().getParkedCallsList(
									agentId);
							final Set<Long> mySkills = Storage.getInstance().getUserAssignedSkills(getUserId());
							final Collection<ParkedCall> update = new ArrayList<>();
							// The same filter as getMySkillFilter, written out: with the
							// all-skills flag every call passes; otherwise a call passes by its
							// skill id or by a campaign skill.
							if (getCanViewDataForAllSkillsFlag()) {
								update.addAll(unfilteredParkedCalls);
							} else {
								for (final ParkedCall call : unfilteredParkedCalls) {
									if (mySkills.contains(call.getSkillId()) || isCampaignWithSelectedSkills(call.getCampaignId(), mySkills)) {
										update.add(call);
									}
								}
							}
							parkedCallsModel.updateValues(update);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				LOG.warn("", e);
				Utils.displayError(getClientFrame(),
						com.syratec.cc.ui.i18n.supervisor.Messages.MSG_REQUEST_PARKED_CALLS, e, false);
			}
		}
    }

	/**
	 * Passes the campaign id to the server to reset that campaign's drop-call statistics.
	 */
	@Override
	public void resetCampaignDropCallStats(final CampaignStateValue csv)
			throws RemoteException, CampaignException,
			CanNotCreateCampaignMgrInstanceException,
			CampaignDoesNotExistException {
		LOG.entering("resetCampaignDropCallStats", new Object[]{csv});
		getSupervisorSession().resetCampaignDropCallStats(csv.getCampaignId());
	}

    /**
     * Adapts supervisor user values to UserItem for both the Getter and the Transformer interface,
     * which StorageImpl.create and CollectionUtils.collect take respectively.
     */
    private static final class UserConvertor implements Getter<SupervisorUserValue, UserItem>, Transformer<SupervisorUserValue, UserItem> {
        @Override
        public UserItem get(SupervisorUserValue value) {
            return new UserItemImpl(value);
        }

        @Override
        public UserItem transform(SupervisorUserValue value) {
            return new UserItemImpl(value);
        }
    }

    /**
     * UserItem view that reads each property from the wrapped user value on every call.
     */
    private static final class UserItemImpl implements UserItem {
        private final SupervisorUserValue original;

        public UserItemImpl(SupervisorUserValue original) {
            this.original = original;
        }

        public String getName() {
            return original.getName();
        }

        @Override
        public Long getId() {
            return original.getId();
        }

        public boolean isActive() {
            return original.isActive();
        }

        public boolean hasAgentRole() {
            return original.hasAgentRole();
        }
    }


    /**
     * Counts the selected agent's call recordings (uploaded ones included, filtered by the
     * supervisor's skills) plus voicemails of every status. It warns when the total is zero;
     * otherwise it opens a window with voicemail and recordings tabs. Example: 3 recordings and 2
     * voicemails give 5, so the window opens. Count errors are shown and stop the action.
     */
    @Override
    protected void viewRecordings() {
        LOG.entering("viewRecordings");

        final AgentStateValue asv = getSelectedAgent();
        if (asv == null) {
            return;
        }

        final long userId = asv.getId();
        final String username = asv.getUsername();
        final Set<Long> skillFilter = getMySkillFilter();

        // Call recordings and voicemails counted together
        long count = 0;
        try {
            count = getSupervisorSession().getCallRecordingCount(new Address(new Address.Agent(userId, true)), true, skillFilter);
            // The voicemail count is the first member of the returned pair.
            count += getSupervisorSession().getVoicemailCount(new Address(new Address.Agent(userId, true)), EnumSet.allOf(VMStatus.class)).first;
        } catch (RemoteException e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), com.syratec.cc.ui.i18n.common.Strings.TEXT_GET_RECORDINGS, e, false);
            return;
        } catch (DatabaseException e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), com.syratec.cc.ui.i18n.common.Strings.TEXT_GET_RECORDINGS, e, false);
            return;
        }

        if (count == 0) {
            Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(Messages.WARN_AGENT_DOESNT_HAVE_RECORDINGS, username));
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String title = MessageFormat.format(com.syratec.cc.ui.i18n.common.Strings.CAPTION_VOICEMAIL_RECORDINGS, username);

                RecordingTable table = new RecordingTable(username, uf, getObjectsCache().getCampaigns(), getPersonalInfo().getPhoneNumberFormat());
                // The current user is resolved from the user storage by name each time it is asked
                // for.
                final RecordingsController<SupervisorUserValue> recordingsController = new RecordingsController<SupervisorUserValue>(table, new RecordingsController.RecordingsProcessor<SupervisorUserValue>() {
                    @Override
                    public SupervisorUserValue getCurrentUser() {
                        ObjectStorage<SupervisorUserValue> users = getObjectsCache().getUsers();
                        return users.findById(users.findIdByName(username));
                    }

                    public Collection<SupervisorUserValue> getUsers() {
                        return getObjectsCache().getUsers().getValues();
                    }

                    // File-not-found and database errors are wrapped as FinderException with the
                    // original as the cause, matching the declared throws clause.
                    public RemoteBlockFile getRecording(Long recordingId) throws RemoteException, FinderException {
                        try {
                            return getSupervisorSession().getRecording(recordingId);
                        } catch (java.io.FileNotFoundException e) {
                            FinderException fe = new FinderException();
                            fe.initCause(e);
                            throw fe;
                        } catch (DatabaseException e) {
                            FinderException fe = new FinderException();
                            fe.initCause(e);
                            throw fe;
                        }
                    }

                    public void removeRecording(Long recordingId) throws Exception {
                        getSupervisorSession().removeCallRecording(recordingId);
                    }
                });

                RecordingsPanel recPanel = new RecordingsPanel(
                        table, recordingsController, new RecordingsPanel.Callback() {
                    // Both callbacks evaluate getMySkillFilter on each call, so a change in the
                    // supervisor's skills applies to the next page or count fetched.
                    public List<RecordingValue> getCallRecordings(Selector<RecordingField> selector, boolean showUploaded) throws DatabaseException, IllegalArgumentException, RemoteException {
                        return getSupervisorSession().getCallRecordings(new Address(new Address.Agent(userId, true)), selector, showUploaded, getMySkillFilter());
                    }

                    public long getCallRecordingsCount(boolean showUploaded) throws RemoteException, ObjectNotFoundException, DatabaseException {
                        return getSupervisorSession().getCallRecordingCount(new Address(new Address.Agent(userId, true)), showUploaded, getMySkillFilter());
                    }
                }, "com.syratec.cc.ui.supervisor");

                // Voicemail tab callbacks. All queries address the agent by userId. PIN reset is
                // turned off: getAllowResetPin returns false and both reset methods throw
                // UnsupportedOperationException.
                UserVMPanel userVMPanel = new UserVMPanel(
                        new UserVMPanel.Callback() {
                            public UserItem getCurrentUser() {
                                return new UserItemImpl(getObjectsCache().getUsers().findById(userId));
                            }

                            public ObjectStorage<?> getCampaigns() {
                                return getObjectsCache().getCampaigns();
                            }

                            public UserFormat getUserFormat() {
                                return uf;
                            }

                            public Collection<UserItem> getUsers() {
                                return CollectionUtils.collect(getObjectsCache().getUsers().getValues(), new UserConvertor());
                            }

                            public RemoteBlockFile getVoicemailRecording(Long recordingId) throws RemoteException, FinderException {
                                try {
                                    return getSupervisorSession().getRecording(recordingId);
                                } catch (java.io.FileNotFoundException e) {
                                    FinderException fe = new FinderException();
                                    fe.initCause(e);
                                    throw fe;
                                } catch (DatabaseException e) {
                                    FinderException fe = new FinderException();
                                    fe.initCause(e);
                                    throw fe;
                                }
                            }

                            public void removeVoicemail(long voicemailId) throws RemoteException, VoicemailNotFoundException, DatabaseException {
                                // Passes this supervisor's own id together with the voicemail id.
                                getSupervisorSession().removePersonalVoicemail(voicemailId, getUserId());
                            }

                            public void transferVoicemail(long voicemailId, Long userId, Address recipient) throws RemoteException, VoicemailException, VoicemailNotFoundException, DatabaseException {
                                // The second argument is passed as null; the target user id and
                                // the recipient address come from the panel.
                                getSupervisorSession().transferVoicemail(voicemailId, null, userId, recipient);
                            }

                            public List<VoicemailValue> getVoicemail(Selector<VoicemailField> selector) throws DatabaseException, RemoteException {
                                return getSupervisorSession().getVoicemails(new Address(new Address.Agent(userId, true)), EnumSet.allOf(VMStatus.class), selector);
                            }

                            public int getVoicemailCount() throws RemoteException, DatabaseException {
                                return getSupervisorSession().getVoicemailCount(new Address(new Address.Agent(userId, true)), EnumSet.allOf(VMStatus.class)).first;
                            }

                            public boolean getAllowResetPin() {
                                return false;
                            }

                            public void resetPin(String pin) {
                                throw new UnsupportedOperationException();
                            }

                            public void resetPin() {
                                throw new UnsupportedOperationException();
                            }

                            public PhoneUtils.NumberFormat getNumberFormat() {
                                return getPersonalInfo().getPhoneNumberFormat();
                            }
                        }, "com.syratec.cc.ui.supervisor");

                userVMPanel.setBorder(new EmptyBorder(com.syratec.ui.UIConstants.INSETS));

                int hgap = 7;
                int vgap = 7;

                JPanel panel = new JPanel(new GridBagLayout());


                // The tabbed pane spans the row and takes all extra space. The Close button then
                // sits on its own row, anchored right, with top and right gaps of 7.
                GridBagConstraints c = new GridBagConstraints();
                c.gridwidth = GridBagConstraints.REMAINDER;
                c.weightx = 1;
                c.weighty = 1;
                c.fill = GridBagConstraints.BOTH;

                JTabbedPane tabbedPane = new JTabbedPane();

                tabbedPane.addTab(com.syratec.cc.ui.i18n.common.Strings.CAPTION_USER_VOICEMAIL_TAB, userVMPanel);
                tabbedPane.addTab(com.syratec.cc.ui.i18n.common.Strings.CAPTION_USER_RECORDINGS_TAB, recPanel);

                panel.add(tabbedPane, c);

                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                c.weighty = 0;
                c.insets = new Insets(vgap, 0, 0, hgap);

                final JButton btnClose = new JButton(com.syratec.cc.ui.i18n.common.Strings.ACTION_CLOSE);
                btnClose.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        UIUtils.getWindowForComponent(btnClose).dispose();
                    }
                });

                panel.add(btnClose, c);

                // 650 plus three look-and-feel width gaps, by 500. It is used as the preferred
                // size and also passed on as the minimum window size.
                Dimension dim = new Dimension(650 + UIUtils.LAF_DEPENDENT_WIDTH_GAP * 3, 500);
                panel.setPreferredSize(dim);

                // Persists the tabbed pane's state under a fixed key; it reaches WindowPersistence
                // through displayComponent.
                final IPersistentItem<JTabbedPane> tabPI = Persistency.createPersistentItem(tabbedPane, "voicemail_recordings_tab_pane");

                displayComponent(panel, title, false, new EmptyBorder(vgap, hgap, vgap, hgap), dim, tabPI);

                // Both panels load their data after the window has been requested.
                recPanel.refresh();
                userVMPanel.refresh();
            }
        });
    }

    /**
     * True when the campaign exists in the cache and any of its skills is in the set; a null id or
     * an unknown campaign gives false. Example: campaign skills {5, 9} with set {9} gives true,
     * and with set {7} gives false.
     */
    private boolean isCampaignWithSelectedSkills(final Long campaignId, final Set<Long> acceptableSkills) {
        SupervisorCampaignValue campaign = campaignId == null ? null : getObjectsCache().getCampaigns().findById(campaignId);
        if (campaign != null) {
            for (long skillId : campaign.getSkills()) {
                if (acceptableSkills.contains(skillId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Loads the selected agent's callbacks and keeps those that pass the supervisor's skill
     * filter. It warns when none remain; otherwise it opens a table window with Move, Export and
     * Close actions. Load errors are shown and end the action.
     */
    @Override
    protected void viewCallbacks() {
        LOG.entering("viewCallbacks");

        final AgentStateValue asv = getSelectedAgent();
        if (asv == null) {
            return;
        }

        final String username = asv.getUsername();
        final Long userId = asv.getId();

        Collection<CallbackValue> unfilteredCallbacksData;
        try {
            unfilteredCallbacksData = getSupervisorSession().getCallbacks(userId);
        } catch (RemoteException e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), com.syratec.cc.ui.i18n.common.Strings.TEXT_GET_AGENT_CALLBACKS, e, false);
            return;
        } catch (FinderException e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), com.syratec.cc.ui.i18n.common.Strings.TEXT_GET_AGENT_CALLBACKS, e, false);
            return;
        }

        // Keep only callbacks whose campaign or skill passes the supervisor's skill filter
        final Collection<CallbackValue> callbacksData = new ArrayList<CallbackValue>();
        final Set<Long> skillFilter = getMySkillFilter();
        for (CallbackValue v : unfilteredCallbacksData) {
            // A callback passes when there is no filter, when its campaign has a filtered skill,
            // or when its call user group id is itself in the filter.
            if (skillFilter == null || isCampaignWithSelectedSkills(v.getCampaignId(), skillFilter) ||
                    (v.getCallUserGroup() != null && skillFilter.contains(v.getCallUserGroup()))) {
                callbacksData.add(v);
            }
        }

        if (callbacksData.isEmpty()) {
            Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_DOES_NOT_HAVE_CALLBACKS, username));
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                String title = MessageFormat.format(com.syratec.cc.ui.i18n.common.Strings.CAPTION_CALLBACKS, username);

                final JTable table = new Five9Table();

                // The source wraps callbacksData itself, so moveCallback can remove a row from
                // that list and call update() to run whatever listener was registered on the
                // source.
                final TableDataSourceImpl<CallbackValue> callbacksDataSource = new TableDataSourceImpl<CallbackValue>(callbacksData);
                new SimpleCallbacksModelData(
                        callbacksDataSource,
                        getObjectsCache().getUsers(),
                        getObjectsCache().getSkills(),
                        getObjectsCache().getCampaigns(),
                        table, getPersonalInfo().getPhoneNumberFormat());

                // Installs the browser behaviour on the table, with the title, the callback icon
                // and the comments column passed as given.
                new TableBrowserAdapter(title, table, title,
                        1,
                        CCImageCache.getSingleton().getIcon("resources/images/callback.png"),
                        new Object[]{com.syratec.constants.client.UIConstants.COLUMN_COMMENTS},
                        null).install();

                final CallbacksController callbacksController = new CallbacksController(table, new CallbacksController.CallbacksProcessor() {
                    // Built once per window: a user storage over the cached users, converted to
                    // UserItem by UserConvertor.
                    private final com.syratec.cc.ui.common.Storage<UserItem> localUsersStorage = StorageImpl.create(getObjectsCache().getUsers(), new UserConvertor());


                    public UserItem getCurrentUser() {
                        return localUsersStorage.findById(userId);
                    }

                    public com.syratec.cc.ui.common.Storage<UserItem> getUsers() {
                        return localUsersStorage;
                    }

                    public ObjectStorage<?> getSkills() {
                        return getObjectsCache().getSkills();
                    }

                    public ObjectStorage<?> getCampaigns() {
                        return getObjectsCache().getCampaigns();
                    }

                    // Moves the callback on the server first. The row is removed and the table
                    // notified only if that call returns normally.
                    public void moveCallback(CallbackValue callback, Long userIdTo) throws Exception {
                        getSupervisorSession().moveCallback(callback, userId, userIdTo);
                        callbacksData.remove(callback);
                        callbacksDataSource.update();
                    }

                    public void removeCallback(CallbackValue callback) throws Exception {
                    }

                    public ObjectStorage<?> getUsersOriginal() {
                        return getObjectsCache().getUsers();
                    }

                    public PhoneUtils.NumberFormat getNumberFormat() {
                        return getPersonalInfo().getPhoneNumberFormat();
                    }
                });

                final UIAction moveAction = new UIAction("move", com.syratec.cc.ui.i18n.common.Strings.ACTION_MOVE_CALLBACKS) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        callbacksController.move();
                    }
                };

                final UIAction exportAction = new UIAction("export", com.syratec.cc.ui.i18n.common.Strings.ACTION_EXPORT_CALLBACKS) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        callbacksController.export();
                    }
                };

                UIAction closeAction = new UIAction("close", com.syratec.cc.ui.i18n.common.Strings.ACTION_CLOSE) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        UIUtils.getWindowForComponent(table).dispose();
                    }
                };

                // Move and Export stay disabled until at least one row is selected; the selection
                // listener keeps both in step with the selection count.
                moveAction.setEnabled(false);
                exportAction.setEnabled(false);

                table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        boolean enable = table.getSelectedRowCount() > 0;
                        exportAction.setEnabled(enable);
                        moveAction.setEnabled(enable);
                    }
                });

                ActionablePanel2 actionablePanel =
                        new ActionablePanel2(null, table, false, new Action[]{moveAction, exportAction, closeAction});
                actionablePanel.setBorder(new EmptyBorder(com.syratec.ui.UIConstants.INSETS));
                actionablePanel.getButtonsPanel().setBorder(new EmptyBorder(2, 0, 0, 0));
                actionablePanel.setPreferredSize(new Dimension(600, 500));
                UIUtils.justifyComponentsDimensions(
                        new Component[]{
                                actionablePanel.getButton(moveAction),
                                actionablePanel.getButton(exportAction),
                                actionablePanel.getButton(closeAction)});

                int hgap = 7;
                int vgap = 7;

                displayComponent(actionablePanel, title, false, new EmptyBorder(vgap, hgap, 2, hgap));
            }
        });
    }

    /**
     * Swing worker that locks an agent and opens the dialog for editing the agent's skills
     */
    private class EditAgentSkills extends SwingWorker<SupervisorUserValue, Void>
    {
        /**
         * Flow: the constructor takes the cached user, doInBackground locks it on the server, done
         * builds the skills table and dialog, and closing the dialog cancels the refresher and
         * unlocks the agent on a background thread. The dialog edits the value returned by
         * SerializableObject.copy, and Save sends that value to the server.
         */
        private final long STATES_UPDATE_INTERVAL = 5000;

        private final long agentId;
        private final SupervisorUserValue user;

        private UserLevelTable<UserSkillLevelValue> userLevelTable;
        private ScheduledFuture<?> scheduledDataUpdater;

        /**
         * Create swing worker
         *
         * @param agentId agent identifier
         */
        public EditAgentSkills(long agentId) {
            this.agentId = agentId;
            // Holds the value returned by SerializableObject.copy. doInBackground returns this
            // same object, so done's agent and user refer to one value, and edits made through
            // either are seen by getUserSkillLevels.
            user = SerializableObject.copy(getObjectsCache().getUsers().findById(agentId));
        }

        private void lockAgent()
                throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException
        {
            updateObjectLock(ObjectType.USER, agentId, true);
        }

        private void unlockAgent()
                throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException
        {
            updateObjectLock(ObjectType.USER, agentId, false);
        }

        /**
         * Locks the agent and returns the user on success. An already-locked agent produces a
         * warning naming the lock holder and returns null. Any other error is shown, an unlock is
         * attempted, and null is returned too, so done opens no dialog.
         */
        @Override
        public SupervisorUserValue doInBackground() {

            try {
                lockAgent();
                return user;
            }
            catch (ObjectAlreadyLockedException e) {
                Five9OptionPane.showWarningDialog(getClientFrame(),
                        MessageFormat.format(
                                com.syratec.cc.ui.i18n.supervisor.Messages.WARN_USER_ALREADY_LOCKED,
                                user.getName(),
                                getObjectsCache().getUsers()
                                        .getName(e.getLockOwner().getUserId()),
                                e.getLockOwner().getRole()));
            }
            catch (Exception e) {
                LOG.error("", e);
                Utils.displayError(getClientFrame(), "EditAgentSkills[" + user.getName() + "]", e,
                        false);
                try {
                    unlockAgent();
                }
                catch (RuntimeException x) {
                    LOG.error("", e);
                }
                catch (Exception x) {
                    LOG.error("", e);
                }
            }
            return null;
        }

        /**
         * No filter means every skill is visible.
         */
        private boolean isSkillVisibleForThisSupervisor(Long skillId) {
            Set<Long> supervisorSkills = getMySkillFilter();
            if (supervisorSkills == null) {
                return true;
            }
            return supervisorSkills.contains(skillId);
        }

        /**
         * Blocks only a supervisor limited to assigned skills who is editing their own skills.
         * Example: with the flag false and agentId equal to this user, the result is false and a
         * warning is shown; with the flag true, or another agent, the result is true.
         */
        private boolean checkIfOperationAllowed() {
            boolean operationIsAllowed = getCanViewDataForAllSkillsFlag()
                    || agentId != getUserId();
            if (!operationIsAllowed) {
                Five9OptionPane.showWarningDialog(userLevelTable, Strings.TEXT_MODIFY_OWN_SKILL);
            }
            return operationIsAllowed;
        }

        /**
         * Returns the user's skill levels limited to the skills this supervisor may see, which is
         * what the table displays.
         */
        Collection<UserSkillLevelValue> getUserSkillLevels() {
            return CollectionUtils.select(user.getUserSkillLevels(),
                    new Predicate<UserSkillLevelValue>()
                    {
                        public boolean evaluate(UserSkillLevelValue object) {
                            return isSkillVisibleForThisSupervisor(
                                    object.getUserGroupId());
                        }
                    });
        }

        /**
         * Builds the dialog once the lock worker finishes, if it returned a user. The table's
         * custom state column is moved to position 1, a refresh of that column is scheduled every
         * 5000 ms on the shared scheduler, and the Add, Remove and Save actions are built. Cache
         * listeners are then registered and the dialog is shown through Utils.swingInvokeLater.
         * Exceptions are only logged.
         */
        @Override
        public void done() {
            try {
                final SupervisorUserValue agent = get();
                if (agent != null) {
                    userLevelTable = new UserLevelTable<UserSkillLevelValue>(
                            com.syratec.cc.ui.i18n.common.Strings.TEXT_SKILLS,
                            "resources/images/skill.png",
                            new UserLevelTableCallback(agent, agentStateMap));
                    // The last column is the custom logged-in/out column supplied by
                    // UserLevelTableCallback; it is moved next to the skill name.
                    userLevelTable.moveColumn(userLevelTable.getColumnCount() - 1, 1);

                    // The refresher updates only the last column, the custom state column, and it
                    // is cancelled when the dialog closes.
                    if (scheduledDataUpdater == null) {
                        scheduledDataUpdater = scheduler.scheduleAtFixedRate(new Runnable() {
                            public void run() {
                                userLevelTable
                                        .updateColumnData(userLevelTable.getColumnCount() - 1);
                            }
                        }, 5000, 5000, TimeUnit.MILLISECONDS);
                    }

                    UIAction actionAdd = new UIAction(
                            "cmdAdd",
                            com.syratec.constants.client.UIConstants.BUTTON_ADD) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (!checkIfOperationAllowed()) {
                                return;
                            }
                            // Candidates are skills the supervisor may see that the table does not
                            // already list. An empty result shows a warning and stops.
                            Collection<SupervisorUserGroupValue> skillsToAdd = CollectionUtils
                                    .select(getObjectsCache().getSkills().getValues(),
                                            new Predicate<SupervisorUserGroupValue>()
                                            {
                                                public boolean evaluate(SupervisorUserGroupValue object) {
                                                    if (!isSkillVisibleForThisSupervisor(
                                                            object.getId())) {
                                                        return false;
                                                    }
                                                    for (UserSkillLevelValue userSkillLevel : userLevelTable
                                                            .getItems()) {
                                                        if (userSkillLevel.getUserGroupId() == object.
                                                                getId()) {
                                                            return false;
                                                        }
                                                    }
                                                    return true;
                                                }
                                            });
                            if (skillsToAdd.isEmpty()) {
                                Five9OptionPane.showWarningDialog(
                                        userLevelTable,
                                        com.syratec.cc.ui.i18n.common.Strings.TEXT_NO_SKILLS_TO_ADD);
                                return;
                            }

                            JList listOfSkills = createItemList(skillsToAdd, CCImageCache
                                    .getSingleton().getIcon("resources/images/skill.png"));
                            Object[] msg = new Object[]{
                                    MessageFormat.format(
                                            com.syratec.cc.ui.i18n.common.Strings.TEXT_SELECT_SKILL_TO_ADD,
                                            agent.getName()),
                                    UIUtils.createScrollPane(listOfSkills)};

                            if (JOptionPane.showConfirmDialog(UIUtils
                                            .getWindowForComponent(userLevelTable), msg,
                                    com.syratec.cc.ui.i18n.common.Strings.CAPTION_SELECT_SKILL,
                                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

                                // Each selected skill is added at the default level, and the table
                                // is then reloaded once from the edited user.
                                for (Object obj : listOfSkills.getSelectedValues()) {
                                    SupervisorUserGroupValue grp = (SupervisorUserGroupValue) obj;
                                    UserSkillLevelValue userSkillLevelValue = new UserSkillLevelValue(
                                            grp.getId(), grp.getName(), agentId,
                                            SkillAttributes.DEFAULT_LEVEL);
                                    agent.addUserSkillLevel(userSkillLevelValue);
                                    LOG.debug("adding skill: " + userSkillLevelValue);
                                }
                                userLevelTable.setData(getUserSkillLevels());
                            }
                        }
                    };

                    UIAction actionRemove = new UIAction(
                            "cmdRemove",
                            com.syratec.constants.client.UIConstants.BUTTON_REMOVE) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (!checkIfOperationAllowed()) {
                                return;
                            }
                            Collection<UserSkillLevelValue> selectedSkills = userLevelTable
                                    .getSelectedItems();
                            // Removal needs a selection; with none, a warning is shown.
                            if (selectedSkills.size() == 0) {
                                Five9OptionPane.showWarningDialog(
                                        UIUtils.getWindowForComponent(userLevelTable),
                                        com.syratec.cc.ui.i18n.common.Strings.TEXT_NO_SKILLS_SELECTED);
                                return;
                            }

                            // A limited supervisor removing every visible skill of the agent must
                            // confirm first, and answering No cancels the whole removal.
                            if (!getCanViewDataForAllSkillsFlag() &&
                                    selectedSkills.size() == userLevelTable.getItems().size()) {
                                Five9OptionPane.Button res = Five9OptionPane.showConfirmDialog(
                                        UIUtils.getWindowForComponent(userLevelTable),
                                        Strings.TEXT_REMOVE_LAST_SKILL,
                                        Five9OptionPane.Button.NO, Five9OptionPane.YES_NO);
                                if (res == Five9OptionPane.Button.NO) {
                                    return;
                                }
                            }

                            // A single selected skill offers Yes and No; several skills add Yes to
                            // All and Cancel. After Yes to All, the remaining skills are removed
                            // without asking.
                            boolean yesToAll = false;
                            Five9OptionPane.Button[] buttons = selectedSkills.size() == 1 ?
                                    Five9OptionPane.YES_NO :
                                    Five9OptionPane.YES_YESTOALL_NO_CANCEL;

                            for (UserSkillLevelValue userSkillLevel : selectedSkills) {
                                switch (yesToAll ? Five9OptionPane.Button.YES :
                                        Five9OptionPane.showConfirmDialog(
                                                UIUtils.getWindowForComponent(userLevelTable),
                                                MessageFormat.format(
                                                        com.syratec.cc.ui.i18n.common.Strings.TEXT_REMOVE_SKILL_FROM,
                                                        userSkillLevel.getUserGroupName(),
                                                        user.getName()),
                                                Five9OptionPane.Button.YES, buttons)) {
                                    // Falls through so this skill is removed as well. No matches
                                    // no case, so that skill is kept and the loop goes on. Cancel,
                                    // or closing the prompt, stops the loop and keeps the removals
                                    // already made.
                                    case YES_TO_ALL:
                                        yesToAll = true;
                                        // fall down
                                    case YES:
                                        agent.removeUserSkillLevel(userSkillLevel);
                                        userLevelTable.setData(getUserSkillLevels());
                                        break;
                                    case CANCEL:
                                    case NULL: // X
                                        return;
                                }
                            }
                        }
                    };

                    UIAction actionSave = new UIAction(
                            "cmdSave",
                            com.syratec.constants.client.UIConstants.BUTTON_SAVE_STRING) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (!checkIfOperationAllowed()) {
                                return;
                            }
                            // Disabled while saving so a second click cannot start another save.
                            // The window is disposed when the save worker ends, whatever the
                            // outcome.
                            setEnabled(false);
                            new SwingWorker<SupervisorUserValue, Void>() {

                                @Override
                                public SupervisorUserValue doInBackground() {
                                    try {
                                        saveAgent(agent);
                                    }
                                    catch (ProfileWasChangedException e) {
                                        // A changed profile shows a warning and still returns the
                                        // agent. Other errors are only logged and return null, and
                                        // the dialog closes either way.
                                        LOG.info(
                                                "Exception during the save agent",
                                                e);
                                        String msg = MessageFormat.format(
                                                Strings.TEXT_USER_CHANGED_WARNING,
                                                agent.getName());
                                        Five9OptionPane.showWarningDialog(
                                                UIUtils.getWindowForComponent(userLevelTable), msg,
                                                true);
                                    }
                                    catch (Exception e) {
                                        LOG.error(
                                                "Exception during the save agent",
                                                e);
                                        return null;
                                    }
                                    return agent;
                                }

                                @Override
                                public void done() {
                                    UIUtils.getWindowForComponent(userLevelTable).dispose();
                                }
                            }.execute();
                        }
                    };

                    // Registers the user and skill change listeners before the table is first
                    // filled.
                    notificatorSubscription();

                    userLevelTable.setData(getUserSkillLevels());
                    // A user with a profile set gets a notice, and Add and Remove are disabled in
                    // the panel.
                    boolean isInProfile = agent.isUserProfileSet();
                    JPanel c = new EditSkillsPanel(userLevelTable, actionAdd, actionRemove,
                            actionSave, isInProfile);

                    final int hgap = 7;
                    final int vgap = 7;
                    final String title = MessageFormat
                            .format(Strings.TEXT_SKILLS_WITH_PARAMETER, agent.getName());

                    Utils.swingInvokeLater(new Runnable()
                    {
                        @Override
                        public void run() {
                            JDialog dlg = new JDialog(getClientFrame());
                            dlg.setTitle(title);
                            dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

                            dlg.addWindowListener(new WindowAdapter()
                            {
                                // Closing by any means, including Cancel, ends here: the refresher
                                // is cancelled and the agent unlocked on a new thread, so the
                                // event thread does not wait for the server.
                                @Override
                                public void windowClosed(WindowEvent e) {
                                    // Use a thread here because there is no reason
                                    // to wait for server call synchronously
                                    // and close dialog in UI thread before
                                    // the server call ends.
                                    new Thread()
                                    {
                                        @Override
                                        public void run() {
                                            if (scheduledDataUpdater != null) {
                                                scheduledDataUpdater.cancel(false);
                                                scheduledDataUpdater = null;
                                            }
                                            try {
                                                unlockAgent();
                                            }
                                            catch (Exception e) {
                                                LOG.error("", e);
                                            }
                                        }
                                    }.start();
                                }
                            });

                            JPanel panel = new JPanel(new BorderLayout());
                            panel.setBorder(new EmptyBorder(hgap, vgap, 2, vgap));
                            panel.add(c);

                            dlg.getContentPane().add(panel);
                            dlg.pack();
                            dlg.setLocationRelativeTo(getClientFrame());
                            dlg.setVisible(true);
                        }
                    });
                }
            }
            catch (Exception e) {
                LOG.error("", e);
            }
        }

        /**
         * Keeps the dialog's user in step with the cache. A user update for this agent copies the
         * cached skill levels into the user and reloads the table. A skill update looks at the
         * changed skills in order and, at the first one the user has, drops it if the user is no
         * longer in that group and the level was not added in this dialog. A skill removal drops
         * the first matching level. Each handler returns after its first match.
         */
        private void notificatorSubscription() {
            cacheManager.getCache().getUsers().addChangeListener(
                    SwingInvokerProxy.createProxy(
                            new ObjectStorageChangeListener<SupervisorUserValue>()
                            {
                                @Override
                                public void onObjectStorageChanged(
                                        ObjectStorageChangeEvent<SupervisorUserValue> e) {
                                    if (e.getAction()
                                            == ObjectStorageChangeEvent.Action.UPDATE) {
                                        if (e.getIds().contains(user.getId())) {
                                            user.copyUserSkillLevelsFrom(cacheManager.getCache()
                                                    .getUsers().findById(user.getId()));
                                            userLevelTable.setData(getUserSkillLevels());
                                        }
                                    }
                                }
                            }));

            cacheManager.getCache().getSkills().addChangeListener(
                    SwingInvokerProxy.createProxy(new ObjectStorageChangeListener<NamedIdObject<Long>>()
                    {
                        @Override
                        public void onObjectStorageChanged(
                                ObjectStorageChangeEvent<NamedIdObject<Long>> event) {
                            switch (event.getAction()) {
                                case UPDATE:
                                    for (NamedIdObject<Long> o : event.getValues()) {
                                        Long id = o.getId();
                                        for (UserSkillLevelValue userSkillLevel : user
                                                .getUserSkillLevels()) {
                                            if (userSkillLevel.getUserGroupId() == id) {
                                                SupervisorUserGroupValue ugfv = getObjectsCache()
                                                        .getSkills().findById(id);
                                                if (!userIsInGroup(ugfv, user.getId())
                                                        && !user.getAddedUserSkillLevels()
                                                        .contains(userSkillLevel)) {
                                                    user.removeUserSkillLevel(userSkillLevel);
                                                    userLevelTable.setData(getUserSkillLevels());
                                                }
                                                return;
                                            }
                                        }
                                    }
                                    break;
                                case REMOVE:
                                    for (NamedIdObject<Long> o : event.getValues()) {
                                        Long id = o.getId();
                                        for (UserSkillLevelValue userSkillLevel : user
                                                .getUserSkillLevels()) {
                                            if (userSkillLevel.getUserGroupId() == id) {
                                                user.removeUserSkillLevel(userSkillLevel);
                                                userLevelTable.setData(getUserSkillLevels());
                                                return;
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }));
        }
    }

    /**
     * Layout from top to bottom: the table in a scroll pane that takes all extra space, an
     * optional profile notice, and a button row with Add and Remove, a stretching spacer, then
     * Save and Cancel.
     */
    static class EditSkillsPanel extends JPanel
    {
        /**
         * Create panel
         *
         * @param userLevelTable table of skills
         * @param actionAdd      add skill action
         * @param actionRemove   remove skill action
         * @param actionSave     save skills change action
         * @param isInProfile    true - user with profile set, false - otherwise
         */
        public EditSkillsPanel(final UserLevelTable<UserSkillLevelValue> userLevelTable,
                final Action actionAdd, final Action actionRemove, final Action actionSave,
                final boolean isInProfile) {
            super(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1;
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            JScrollPane scrollPane = new JScrollPane(userLevelTable);
            // Paints the empty area below the rows in the table's background color.
            scrollPane.getViewport().setBackground(userLevelTable.getBackground());
            add(scrollPane, c);

            if (isInProfile) {
                c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
                c.weightx = 1;
                c.weighty = 0;
                add(new JLabel(Strings.TEXT_USER_WITH_PROFILE_NOTICE, CCImageCache.getSingleton()
                        .getIcon("resources/images/warn.png"), SwingConstants.LEADING), c);
            }

            c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
            c.weightx = 1;
            c.weighty = 0;
            JPanel buttons = new JPanel(new GridBagLayout());
            add(buttons, c);

            c.insets = com.syratec.ui.UIConstants.SMALL_INSETS;
            c.gridwidth = 1;
            c.weightx = 0;
            c.weighty = 0;

            JButton btnAdd = new JButton(actionAdd);
            JButton btnRemove = new JButton(actionRemove);
            buttons.add(btnAdd, c);
            buttons.add(btnRemove, c);
            c.weightx = 1;
            // The only component with weight 1 in the button row, so it takes the extra width and
            // pushes Save and Cancel to the right.
            buttons.add(new JPanel(), c);
            c.weightx = 0;
            JButton btnSave = new JButton(actionSave);
            buttons.add(btnSave, c);
            JButton btnCancel = new JButton(
                    new AbstractAction(com.syratec.constants.client.UIConstants.BUTTON_CANCEL) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Disposing the window fires windowClosed, where the skills dialog
                            // cancels its refresher and unlocks the agent.
                            UIUtils.getWindowForComponent(EditSkillsPanel.this).dispose();
                        }
                    });
            buttons.add(btnCancel, c);
            UIUtils.justifyComponentsDimensions(new Component[]{btnAdd, btnRemove, btnSave,
                    btnCancel});

            // Add and Remove are disabled for users with a profile, while Save and Cancel stay
            // enabled.
            if (isInProfile) {
                btnAdd.setEnabled(false);
                btnRemove.setEnabled(false);
            }

        }


    }

    /**
     * Connects UserLevelTable to skill levels. The name and level are read from the item, and
     * setLevel writes the level and passes the item to the user. The custom column shows logged in
     * when the agent's current state lists the skill among its active skills, and logged out
     * otherwise.
     */
    private static final class UserLevelTableCallback implements UserLevelTable.Callback<UserSkillLevelValue> {
        private final SupervisorUserValue lwtUser;
        private final Map<Long, AgentStateValue> agentStateMap;

        public UserLevelTableCallback(SupervisorUserValue lwtUser, Map<Long, AgentStateValue> agentStateMap) {
            this.lwtUser = lwtUser;
            this.agentStateMap = agentStateMap;
        }

        @Override
        public String getItemName(UserSkillLevelValue item) {
            return item.getUserGroupName();
        }

        @Override
        public Long getLevel(UserSkillLevelValue item) {
            return item.getLevel();
        }

        @Override
        public void setLevel(UserSkillLevelValue item, Long level) {
            item.setLevel(level);
            // The item is changed in place and then passed to the user, so the user value records
            // the new level.
            lwtUser.updateUserSkillLevel(item);
        }

        @Override
        public String getCustomValue(UserSkillLevelValue item) {
            final AgentStateValue asv = agentStateMap.get(lwtUser.getId());
            return asv.getActiveSkills().contains(Long.valueOf(item.getUserGroupId())) ? Strings.TEXT_LOGGED_IN : Strings.TEXT_LOGGED_OUT;
        }

        public boolean showCustomColumn() {
            return true;
        }

        public String getCustomColumnName() {
            return com.syratec.cc.ui.i18n.common.Strings.TEXT_STATE;
        }
    }

    /**
     * Starts the lock-and-edit worker for the selected agent's id.
     */
    @Override
    protected void editAgentSkills() {
        new EditAgentSkills(getSelectedAgent().getId()).execute();
    }

    /**
     * Shortcut for a scrollable frame with the standard empty dialog border.
     */
    void displayComponent(final Component comp, final String frameTitle) {
        displayComponent(comp, frameTitle, true, UIUtils.createEmptyDialogBorder());
    }

    void displayComponent(final Component comp, final String frameTitle, final boolean scrollable, final Border border) {
        displayComponent(comp, frameTitle, scrollable, border, (WindowListener) null, null);
    }

    void displayComponent(final Component comp, final String frameTitle, final boolean scrollable, final Border border, final Dimension minDimension, final IPersistentItem<?> persistentItems) {
        displayComponent(comp, frameTitle, scrollable, border, (WindowListener) null, minDimension, persistentItems);
    }

    void displayComponent(final Component comp, final String frameTitle, final boolean scrollable, final Border border, final WindowListener windowListener) {
        // The cast null makes persistentItems null rather than an array holding null, so the full
        // overload takes its empty-array branch.
        displayComponent(comp, frameTitle, scrollable, border, windowListener, null, (IPersistentItem<?>[]) null);
    }

    /**
     * Builds and shows a new disposable frame through Utils.swingInvokeLater, with the title, the
     * supervisor icon and the optional window listener. The component is wrapped in an adjusted
     * scroll pane when scrollable, and the frame is centered on the client frame.
     * WindowPersistence is keyed by the frame title and gets an empty item array when none are
     * passed. A given minDimension becomes the minimum size.
     */
    void displayComponent(final Component comp,
            final String frameTitle,
            final boolean scrollable,
            final Border border,
            final WindowListener windowListener,
            final Dimension minDimension,
            final IPersistentItem<?>... persistentItems) {
        Utils.swingInvokeLater(new Runnable() {
            public void run() {
                JFrame f = new JFrame();
                f.setTitle(frameTitle);
                f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                f.setIconImage(CCImageCache.getSingleton().getImage("resources/images/domainSupervisor.png"));
                if (windowListener != null) {
                    f.addWindowListener(windowListener);
                }
                final JPanel panel = new JPanel(new BorderLayout());
                panel.setBorder(border);
                if (scrollable) {
                    JScrollPane scroll = UIUtils.adjustScrollPane(new JScrollPane(comp), comp.getPreferredSize().width);
                    panel.add(scroll);
                } else {
                    panel.add(comp);
                }
                f.getContentPane().add(panel);
                f.pack();
                f.setLocationRelativeTo(getClientFrame());
                if (persistentItems != null) {
                    new WindowPersistence(f, frameTitle, persistentItems);
                } else {
                    new WindowPersistence(f, frameTitle, new IPersistentItem[0]);
                }
                if (minDimension != null) {
                    f.setMinimumSize(minDimension);
                }
                f.setVisible(true);
            }
        });
    }

    /**
     * The same kind of frame as displayComponent, without persistence or size limits, plus a
     * right-aligned Refresh button wired to the given listener.
     */
    void displayTableWithRefreshOption(final Component comp, final String frameTitle, final ActionListener actionListener) {
        displayTableWithRefreshOption(comp, frameTitle, actionListener, true, UIUtils.createEmptyDialogBorder());
    }

    void displayTableWithRefreshOption(final Component comp, final String frameTitle, final ActionListener actionListener, final boolean scrollable, final Border border) {
        Utils.swingInvokeLater(new Runnable() {
            public void run() {
                JFrame f = new JFrame();
                f.setTitle(frameTitle);
                f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                f.setIconImage(CCImageCache.getSingleton().getImage("resources/images/domainSupervisor.png"));
                final JPanel panel = new JPanel(new BorderLayout());
                panel.setBorder(border);
                if (scrollable) {
                    JScrollPane scroll = UIUtils.adjustScrollPane(new JScrollPane(comp), comp.getPreferredSize().width);
                    panel.add(scroll);
                } else {
                    panel.add(comp);
                }
                JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
                JButton button = new JButton(Strings.ACTION_REFRESH);
                button.addActionListener(actionListener);
                buttonPanel.add(button);
                panel.add(buttonPanel, BorderLayout.SOUTH);
                f.getContentPane().add(panel);
                f.pack();
                f.setLocationRelativeTo(getClientFrame());
                f.setVisible(true);
            }
        });
    }

    /**
     * Sends a test call to the selected agent, but only if the agent is in state 1 and ready for
     * calls. With valid campaigns, a dialog collects an optional number and campaign. Without
     * valid campaigns, or when the campaign lookup failed, the user may confirm a call with
     * neither.
     */
    @Override
    protected void sendTestCall() {
        LOG.entering("sendTestCall");
        final AgentStateValue asv = getSelectedAgent();
        if ((asv == null) || !checkIfCanTakeCalls(asv)) {
            return;
        }
        final long userId = asv.getId();
        final String agentName = asv.getUsername();

        Collection<?> campaigns = null;
        try {
            campaigns = getSupervisorSession().getValidCampaignsForAgent(userId);
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_GET_VALID_CAMPAIGNS_FOR_AGENT, agentName), e, false);
        }
        if ((campaigns != null) && !campaigns.isEmpty()) {
            // campaigns is assigned twice, so it is not effectively final; the Reference carries
            // it into the anonymous Runnable.
            final Reference<Collection<?>> campaignsRef = new Reference<Collection<?>>(campaigns);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    CreateTestCallDialog ctcd = new CreateTestCallDialog(getClientFrame(), campaignsRef.get(), getObjectsCache().getCampaigns()) {
                        protected void ok() {
                            String number = null;
                            final Long campaign;
                            // An editable number field is converted to E.164 with the user's
                            // number format. A null result shows an error on the field and keeps
                            // the dialog open.
                            if (numberField.isEditable()) {
                                number = PhoneUtils.localizedToE164(numberField.getText(), getPersonalInfo().getPhoneNumberFormat());
                                if (number == null) {
                                    UIUtils.showErrorMessage(this, numberField, Messages.WARN_PHONE_INVALID_GENERAL);
                                    return;
                                }
                            }
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    dispose();
                                }
                            });

                            if (listOfCampaigns.isEnabled()) {
                                campaign = listOfCampaigns.getSelectedValue();
                            } else {
                                campaign = null;
                            }
                            // The campaign id is sent as its cached name, or null when the list is
                            // disabled or nothing is selected.
                            sendTestCall(userId, number, (campaign == null) ? null : getObjectsCache().getCampaigns().getName(campaign));
                        }
                    };
                    ctcd.setTitle(MessageFormat.format(MessageConstants.MSG_SEND_TEST_CALL_TO, agentName));
                    ctcd.listOfCampaigns.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
                    ctcd.setVisible(true);
                }
            });
        } else {
            Object[] msg = {MessageFormat.format(MessageConstants.MSG_NOT_MEMBER_OF_SKILLS, agentName), MessageConstants.MSG_STILL_LIKE_SEND_TEST_CALL};
            if (JOptionPane.showConfirmDialog(getClientFrame(), msg, UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                sendTestCall(userId, null, null);
            }
        }
    }

    /**
     * State 1 combined with ready for calls passes; anything else shows a warning with the agent's
     * name and fails.
     */
    private boolean checkIfCanTakeCalls(AgentStateValue asv) {
        if (asv.getState() == 1 && asv.isReadyForCalls()) {
            return true;
        } else {
            Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_NOT_READY_TAKE_CALL, asv.getUsername()));
            return false;
        }
    }

    /**
     * Checks the agent again against the latest state in agentStateMap, because that state may
     * have changed while the dialog was open; a missing entry ends silently. Success shows a sent
     * notice, and failure shows an error.
     */
    private void sendTestCall(long userId, String number, String campaignName) {

        final AgentStateValue asv = agentStateMap.get(userId);
        if (asv == null || !checkIfCanTakeCalls(asv)) {
            return;
        }
        try {
            getSupervisorSession().sendTestCall(userId, number, campaignName);
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), MessageConstants.MSG_SEND_TEST_CALL, e, false);
            return;
        }
        final String msgText = MessageFormat.format(MessageConstants.MSG_TEST_CALL_SENT_TO, asv.getUsername());
        Five9OptionPane.showMessageDialog(getClientFrame(), msgText);
    }

    /**
     * Request messages carry msgtype 0, the request type, and the target and sender ids. They are
     * sent with persistent delivery, default priority and a time to live of 60 * 60 * 1000 =
     * 3,600,000 ms.
     */
    private void sendRequestMessage(final int requestType, long userIdTo) throws Exception {
        Message msg = createTopicSessionMessage();
        msg.setIntProperty("msgtype", 0);
        msg.setIntProperty("reqtype", requestType);
        msg.setLongProperty("to", userIdTo);
        msg.setLongProperty("from", getUserId());
        requestPublisher.publish(msg, javax.jms.DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, 60 * 60 * 1000);
    }

    /**
     * Opens a chat with the selected agent in the Agent role, only when the agent is logged in.
     */
    @Override
    protected void requestChatWithAgent() {
        LOG.entering("requestChatWithAgent");
        final AgentStateValue asv = getSelectedAgent();
        if (asv == null) {
            return;
        }
        if (!asv.isLoggedIn()) {
            Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_CANNOT_CHAT_WITH_AGENT_NOT_LOGGED_IN, asv.getUsername()));
            return;
        }
        requestChatWithUser(Chat.makeChatUserId(asv.getId().longValue(), "Agent"));
    }

    /**
     * Sends a one-off message to the selected agent in the Agent role, only when the agent is
     * logged in.
     */
    @Override
    protected void sendMessageToAgent() {
        LOG.entering("sendMessageToAgent");
        final AgentStateValue asv = getSelectedAgent();
        if (asv == null) {
            return;
        }
        if (!asv.isLoggedIn()) {
            Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_CANNOT_SEND_MSG_TO_AGENT_NOT_LOGGED_IN, asv.getUsername()));
            return;
        }
        sendMessageToUser(Chat.makeChatUserId(asv.getId().longValue(), "Agent"));
    }

    // ------------------------------ MONITOR AGENT ------------------------------
    @Override
    protected void monitorAgent(final Long agentId, final MonitorType monitorType) throws Exception {
        // Calls the server first, so a failure throws before any local change. The local agent
        // state is then updated at once rather than waiting for the server's next state message.
        getSupervisorSession().monitorAgent(agentId, monitorType);
        updateAgentMonitoring(agentId, monitorType);
    }

    @Override
    protected void stopMonitoringAgent(final Long agentId) throws Exception {
        getSupervisorSession().monitorAgent(agentId, MonitorType.OFF);
        updateAgentMonitoring(agentId, MonitorType.OFF);
    }

    /**
     * Records this supervisor's monitor type on the agent's state and runs the state through
     * agentStateUpdate, so the UI and the popup menu refresh. An unknown agent is only logged.
     */
    private void updateAgentMonitoring(final Long agentId, final MonitorType monitorType) {
        final AgentStateValue asv = agentStateMap.get(agentId);
        if (asv != null) {
            asv.updateAgentMonitoring(getUserId(), monitorType);
            agentStateUpdate(Collections.singleton(asv));
        } else {
            LOG.error("Failed to get AgentStateValue for " + agentId);
        }
    }

    // ------------------------------ SWITCH AGENT VM READY/NOT READY STATE ------------------------------
    @Override
    protected void switchAgentVMReadyNotReadyState() {
        // Toggles the selected logged-in agent's voicemail readiness. Agents that cannot take
        // voicemail skill calls (voice off, or flag 37 not set) and agents in state 7 get
        // warnings. State 4 returns silently, and any other state flips isReadyForVMs on the
        // server.
        final AgentStateValue asv = getSelectedAgent();
        if (asv == null) {
            return;
        }
        if (!asv.isLoggedIn()) {
            Five9OptionPane.showWarningDialog(getClientFrame(),
                    MessageFormat.format(com.syratec.cc.ui.i18n.supervisor.Messages.WARN_CANNOT_SWITCH_VM_STATE_AGENT_LOGGED_OUT, asv.getUsername()));
            return;
        }
        try {
            final SupervisorUserValue userValue = getObjectsCache().getUsers().findById(asv.getId());
            final boolean[] flags = userValue.getFlags();
            if (((userValue.isVoiceEnabled() == null) && isTextMediaEnabled()) || // inherits voice media but voice is not enabled
                    Boolean.FALSE.equals(userValue.isVoiceEnabled()) || // does not inherit voice media and voice is not enabled
                    FlagsUtil.isNotSet(flags, 37)) {// agent cannot be added to voicemail skill
                Five9OptionPane.showWarningDialog(getClientFrame(),
                        MessageFormat.format(com.syratec.cc.ui.i18n.supervisor.Messages.WARN_CANNOT_SWITCH_VM_STATE_AGENT_CANNOT_RECEIVE_SKILL_VM, asv.getUsername()));
            } else if (asv.getState() == 7) {
                Five9OptionPane.showWarningDialog(getClientFrame(),
                        MessageFormat.format(com.syratec.cc.ui.i18n.supervisor.Messages.WARN_CANNOT_SWITCH_VM_STATE_AGENT_PROCESSING_VM, asv.getUsername()));
            } else if (asv.getState() == 4) {
                return;
            } else {
                getSupervisorSession().setAgentVMState(asv.getId(), !asv.isReadyForVMs());
            }
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), Strings.ACTION_SWITCH_AGENT_VM_READY_VM_NOT_READY_STATE, e, false);
        }
    }

    // ------------------------------ RECORD AGENT CALLS ------------------------------
    @Override
    protected void setRecordAgentCallsEnabled(final AgentStateValue asv, final boolean enable) {
        // Starts an asynchronous request; errors thrown while starting it are logged and shown.
        LOG.entering("setRecordAgentCallsEnabled", enable);
        try {
            new RecordAgentCallsRequest(asv, enable).start();
        } catch (Exception e) {
            LOG.error("setRecordAgentCallsEnabled", e);
            Utils.displayError(getClientFrame(), Strings.ACTION_RECORD_CALLS_THIS_SESSION, e, false);
        }
    }

    /**
     * Optimistic recording toggle. construct sets the wanted session recording state locally,
     * registers the request and calls the server. Incoming agent states then either match the
     * wanted state, which ends the request, or are overwritten with it while waiting. A failure or
     * the 5000 ms timeout restores the opposite state and deregisters the request.
     */
    private class RecordAgentCallsRequest extends Request<Object> {

        private final Long agentId;
        private final boolean enable;

        private static final long TIMEOUT_FOR_RESPONSE = 5000;

        public RecordAgentCallsRequest(AgentStateValue asv, boolean enable) {
            super(TIMEOUT_FOR_RESPONSE, SwingExecutor.getInstance());
            this.agentId = asv.getId();
            this.enable = enable;
        }

        /**
         * Called from agentStateUpdate after the new state is already in agentStateMap.
         * Re-applying the wanted state there keeps a server state that has not caught up yet from
         * flipping the display back.
         */
        public void update(AgentStateValue asv) {
            LOG.entering(Level.TRACE, "RecordAgentCallsRequest.update", asv);
            if (asv != null && asv.getId().equals(agentId)) {
                if (asv.getRecState(AgentStateValue.RecStateType.SESSION) == getRecState(enable)) {
                    done();
                } else {
                    setRecState(enable);
                }
            }
        }

        private AgentStateValue.RecState getRecState(boolean enable) {
            return (enable) ? AgentStateValue.RecState.RS_ON : AgentStateValue.RecState.RS_OFF;
        }

        /**
         * Writes the session recording state onto the agent's current entry in agentStateMap while
         * holding that map's monitor.
         */
        private void setRecState(boolean enable) {
            LOG.entering(Level.TRACE, "RecordAgentCallsRequest.setRecState", enable);
            synchronized (agentStateMap) {
                final AgentStateValue asv = agentStateMap.get(agentId);
                asv.setRecState(AgentStateValue.RecStateType.SESSION, getRecState(enable));
            }
        }

        /**
         * The local state is set and the request registered before the remote call, so a
         * confirming state that arrives during the call is matched.
         */
        public Object construct() throws Exception {
            LOG.entering("RecordAgentCallsRequest.construct");

            setRecState(enable);
            recordAgentCallsRequests.put(agentId, this);
            getSupervisorSession().setAgentRecordingState(agentId, getRecState(enable));
            return null;
        }

        /**
         * Failure and timeout both restore the previous state (the opposite of enable) and
         * deregister the request. A failure shows the error, and a timeout shows a timed-out
         * message.
         */
        public void failed(Throwable t) {
            LOG.entering("RecordAgentCallsRequest.failed");
            setRecState(!enable);
            recordAgentCallsRequests.remove(agentId);
            LOG.warn("", t);
            Utils.displayError(getClientFrame(), Strings.ACTION_RECORD_CALLS_THIS_SESSION, t, false);
        }

        public void finished() {
            LOG.entering("RecordAgentCallsRequest.finished");
            recordAgentCallsRequests.remove(agentId);
        }

        public void timedout() {
            LOG.entering("RecordAgentCallsRequest.timedout");
            setRecState(!enable);
            recordAgentCallsRequests.remove(agentId);
            UIUtils.displayError(getClientFrame(), Strings.ACTION_RECORD_CALLS_THIS_SESSION, Strings.TEXT_RECORD_ALL_CALLS_OPERATION_TIMED_OUT);
        }
    }

    /**
     * Asks the server for agent states changed since lastShortUpdate and applies them. A fetch
     * error is logged at debug level and returns before lastShortUpdate moves, so the next poll
     * asks for the same period again. After applying, lastShortUpdate becomes the server's current
     * UTC time.
     */
    private void getUpdatedAgentStates() throws RemoteException {
        LOG.entering(Level.TRACE, "getUpdatedAgentStates");

        final Collection<AgentStateValue> c;
        try {
            c = getSupervisorSession().getUpdatedAgentState(lastShortUpdate);
        } catch (Exception e) {
            LOG.debug(e.getMessage());
            LOG.trace("CCSupervisorSPIImpl.getUpdatedAgentStates", e);
            return;
        }
        if (c != null) {
            agentStateUpdate(c);
        }
        lastShortUpdate = getSupervisorSession().getServerUtcTimeMillis();
    }

    /**
     * User name and role of the selected user session; the role has already been converted from
     * the displayed session type.
     */
    private static class SessionData {

        private final String username;
        private final String sessionType;

        public SessionData(String username, String sessionType) {
            this.username = username;
            this.sessionType = sessionType;
        }

        public String getSessionType() {
            return sessionType;
        }

        public String getUsername() {
            return username;
        }

    }

    /**
     * Reads the selected session's user name and displayed session type from the Storage gauges
     * under the Storage monitor. It returns null when nothing is selected.
     */
    private SessionData getSelectedSessionData() {
        final Storage storage = Storage.getInstance();
        final GaugesManager gmanager = GaugesManager.getInstance();
        synchronized (storage) {
            final GaugeUserSession session = getSelectedUserSession();
            if (session == null) {
                return null;
            }
            final String selectedUsername =
                    (String) storage.getValue(session, gmanager
                            .getGauge("user_sessions/userName")).getValue();
            final String selectedSessionType =
                    (String) storage.getValue(session, gmanager
                            .getGauge("user_sessions/sessionType")).getValue();
            return new SessionData(selectedUsername, getRoleBySessionType(selectedSessionType));
        }
    }

	/**
	 * Compares the displayed type with the localized role labels: admin maps to DomainAdmin,
	 * supervisor to DomainSupervisor, agent to Agent, and anything else to the bracketed none
	 * text.
	 */
	private String getRoleBySessionType(String sessionType)
	{
		if (com.syratec.cc.ui.i18n.common.Strings.INFO_ROLE_ADMIN.equals(sessionType))
		{
			return "DomainAdmin";
		}
		else if (com.syratec.cc.ui.i18n.common.Strings.INFO_ROLE_SUPER.equals(sessionType))
		{
			return "DomainSupervisor";
		}
		else if (com.syratec.cc.ui.i18n.common.Strings.INFO_ROLE_AGENT.equals(sessionType))
		{
			return "Agent";
		}
		else
		{
			return com.syratec.i18n.Translator.bracket(com.syratec.cc.ui.i18n.common.Strings.TEXT_NONE);
		}
	}

	/**
	 * Forcibly logs out the selected session after confirmation, but refuses this supervisor's own
	 * supervisor session. The confirmation runs through UIUtils.swingInvokeAndWait, and the answer
	 * comes back through a Reference. Server reasons 0 and 1 map to specific messages; anything
	 * else shows the exception description.
	 */
	@Override
	protected void logoutUser()
	{
		LOG.entering("logoutUser");
		SessionData data = getSelectedSessionData();
		if (data == null)
		{
			return;
		}
		if (data.getUsername().equals(getPersonalInfo().getUserName()) 
				&& data.getSessionType().equals("DomainSupervisor"))
		{
			Five9OptionPane.showWarningDialog(getClientFrame(), MessageConstants.MSG_CANNOT_LOG_YOURSELF_OUT);
			return;
		}
		
		final Reference<Boolean> confirmed = new Reference<Boolean>(false);
		final String message = MessageFormat.format(MessageConstants.MSG_LOGOUT_FROM_SESSION, 
				data.getUsername(), 
				RoledUserNameGetter.translateRole(data.getSessionType()));
		UIUtils.swingInvokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				confirmed.set(JOptionPane.showConfirmDialog(getClientFrame(), message, UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION);
			}
		});
		if (confirmed.get())
		{
			// Every catch assigns a message, and success returns before the error display.
			String error = "";
			try
			{
				getSupervisorSession().forcibleLogout(data.getUsername(), data.getSessionType());
				return;
			}
			catch (ForceLogoutException e)
			{
				switch (e.getReason())
				{
				case 0:
					error = com.syratec.cc.ui.i18n.supervisor.Messages.ERR_FORCESTOP_SESSION_NOT_FOUND;
					break;
				case 1:
					error = com.syratec.cc.ui.i18n.supervisor.Messages.ERR_FORCESTOP_SERVER_ERRORS;
					break;
				default:
					error = Utils.getExceptionDescription(e);
				}
			}
			catch (Exception e)
			{
				error = Utils.getExceptionDescription(e);
			}
			UIUtils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_LOGOUT_USER, data.getUsername()), error);
		}
	}

	/**
	 * Starts a chat with the selected session's user, resolved by name, in that session's role.
	 * Chatting with one's own supervisor session is refused.
	 */
	@Override
	protected void requestChatWithUser()
	{
	    SessionData data = getSelectedSessionData();
	    if (data == null)
	    {
	        return;
	    }
		if (data.getUsername().equals(getPersonalInfo().getUserName()) 
				&& data.getSessionType().equals("DomainSupervisor"))
		{
			Five9OptionPane.showWarningDialog(getClientFrame(), MessageConstants.MSG_CANNOT_CHAT_WITH_YOURSELF);
			return;
		}
        RoledId userToChatWith = Chat.makeChatUserId(getObjectsCache().getUsers().findIdByName(data.getUsername()), data.getSessionType()); 
        requestChatWithUser( userToChatWith );
	}	    
		
	/**
	 * Shared by both chat entry points: it confirms with the target's chat name, then creates the
	 * session and shows any failure.
	 */
	private void requestChatWithUser( final RoledId userToChatWith )
	{
        if (JOptionPane.showConfirmDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_REQUEST_CHAT_WITH, chat.getChatUserName(userToChatWith)), UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
        {
        	try
        	{
				createChatSession(userToChatWith);
			} 
        	catch (Exception e)
			{
				LOG.warn("", e);
				Utils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_REQUEST_CHAT, userToChatWith), e, false);
			}
        }
	}

	/**
	 * Sends a message to the selected session's user in that session's role, refusing one's own
	 * supervisor session.
	 */
	@Override
	protected void sendMessageToUser()
	{
	    SessionData data = getSelectedSessionData();
	    if (data == null)
	    {
	        return;
	    }
		if (data.getUsername().equals(getPersonalInfo().getUserName()) 
				&& data.getSessionType().equals("DomainSupervisor"))
		{
			Five9OptionPane.showWarningDialog(getClientFrame(), Messages.INFO_CANNOT_SEND_MESSAGE_TO_YOURSELF);
			return;
		}
        RoledId userToSendTo = Chat.makeChatUserId(getObjectsCache().getUsers().findIdByName(data.getUsername()), data.getSessionType()); 
        sendMessageToUser( userToSendTo );
	}
	
    /**
     * Asks for the text through UIUtils.swingInvokeLater and sends it to this single recipient
     * when the input pane is confirmed.
     */
    private void sendMessageToUser(final RoledId userToSendTo)
	{
		UIUtils.swingInvokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				final JTextArea text = UIUtils.createTextArea();
				if (UIUtils.showTextInputPane(getClientFrame(), 
						UIConstants.TITLE_SEND_MESSAGE,
						MessageFormat.format(MessageConstants.MSG_PLS_ENTER_MSG_TO_SEND_TO, 
								RoledUserNameGetter.get(userToSendTo, getObjectsCache().getUsers())), 
						text))
				{
					sendMessage(text.getText(), new RoledId[]{userToSendTo});
				}
			}
		});
	}

	/**
	 * Saves the whole user value, including edited skill levels, through the supervisor session.
	 */
	@Override
	protected void saveAgent(SupervisorUserValue agent) throws Exception
	{
		getSupervisorSession().saveUser(agent);
	}
		
	/**
	 * Needs at least one selected skill. The dialog's OK reads the call count, timeout and
	 * priority spinners, the campaign when its list is enabled, and the skill ids currently in the
	 * dialog's list. It then sends the calls and shows how many were sent; errors are shown.
	 */
	@Override
	protected void sendTestCallToSkills()
	{
		LOG.entering("sendTestCallToSkills");
		List<Long> skills = getSelectedSkillGroups();
		if (skills.size() == 0)
		{
			Five9OptionPane.showWarningDialog(getClientFrame(), MessageConstants.MSG_MUST_SELECT_AT_LEAST_ONE_SKILL);
			return;
		}
		CreateTestCallDialog2 ctcd = new CreateTestCallDialog2(getClientFrame(), skills, 
				uf, getObjectsCache().getCampaigns(), getObjectsCache().getSkills())
		{
			@Override
			protected void ok()
			{
				try
				{
		          int callsToSend = (Integer)numberOfCallsModel.getValue();
		          int timeout     = (Integer)callTimeoutModel.getValue();
	              int priority    = (Integer)priorityModel.getValue();
		          Long campaignId = null;
		          if (listOfCampaigns.isEnabled())
		          {
		              campaignId = listOfCampaigns.getSelectedValue();
		          }
		          @SuppressWarnings("unchecked")
				  ArrayList<Long> skills = new ArrayList(Arrays.asList(((DefaultListModel)listOfSkills.getModel()).toArray()));
		          getSupervisorSession().sendTestCallsToSkills(skills, campaignId, callsToSend, priority, timeout);
		          Five9OptionPane.showMessageDialog(this, MessageFormat.format(MessageConstants.MSG_SENT_TEST_CALLS, Integer.toString(callsToSend)));
				}
				catch (Exception e)
				{
					CCSupervisorSPIImpl.LOG.warn("", e);
					Utils.displayError(getClientFrame(), MessageConstants.MSG_SENT_TEST_CALL_TO_SKILLS, e, false);
				}
			}
		};
		ctcd.setVisible(true);
	}

	/**
	 * Opens a details frame for the selected skill and keeps it current. A daemon thread refetches
	 * the detailed snapshot every 10 s, stores it and updates the view on the event thread, and
	 * stops on any error or once the frame is hidden. The first snapshot, fetched here, is also
	 * written to Storage after the thread starts.
	 */
	@Override
	protected void getDetailedACDSnapshot()
	{
		LOG.entering("getDetailedACDSnapshot");
	    GaugeSkillGroup skill = getSelectedSkillGroup();
	    if (skill == null)
	    {
	    	return;
	    }
		final Long skillId = skill.getId();
		try 
		{
			DetailedSkillGroupSnapshotValue snapshot = getSupervisorSession().getDetailedACDSnapshot(skillId);
			// A null snapshot means the server returned none for this skill; a warning names the
			// skill, and no frame is opened.
			if (snapshot == null)
			{
				Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_COULD_NOT_GET_DETAILED_SNAPSHOT, getObjectsCache().getSkills().getName(skillId)));
				return;
			}
			
			LOG.info(MessageFormat.format(LogConstants.LOG_DETAIL_SNAPSHOT_ID_AGENT_TASK_QSIZE, snapshot.getSkillId(), Integer.toString(snapshot.getReadyForCallAgentCount()),Integer.toString(snapshot.getInQueueCallCount())));
			final SkillGroupDetailsFrame sgdf = new SkillGroupDetailsFrame(snapshot, this);
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					while (true)
					{
                        DetailedSkillGroupSnapshotValue snap = null;
                        try
						{
							// The first pass fetches at once, so a snapshot is fetched twice when
							// the frame opens.
							snap = getSupervisorSession().getDetailedACDSnapshot(skillId);
                            // Put latest snapshot into storage
                            StorageUpdater updater = new StorageUpdater(Storage.getInstance());
                            updater.updateSkillGroup(snap.getSnapshot());
                            updater.flush();
                            LOG.info(String.format("Detailed Snapshot Thread %1$d::%2$d::%3$d", snap.getSkillId(), snap.getReadyForCallAgentCount(),snap.getInQueueCallCount()));
						}
						catch (Exception e)
						{
							LOG.error(MessageFormat.format(LogConstants.LOG_ERR_SNAPSHOT_THREAD, skillId, e.toString()), e);
							break;
						}

						if (!sgdf.isVisible())
						{
							break;
						}
						// snap is reassigned on each pass, so a Reference hands this pass's value
						// to the event-thread Runnable.
						final Reference<DetailedSkillGroupSnapshotValue> snapRef = new Reference<DetailedSkillGroupSnapshotValue>(snap);
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								sgdf.updateView(snapRef.get(), uf, getObjectsCache());
							}
						});
						
						// refresh interval
						try
						{
							Thread.sleep(10000);
						}
						catch (InterruptedException e)
						{
							break;
						}
						// Visibility is checked both before and after the sleep, so hiding the
						// frame stops polling within one 10 s interval.
						if (!sgdf.isVisible())
						{
							break;
						}
					}
				}
			});
			thread.setName(MessageFormat.format("SkillGroupSnapshotThread[{0}]", snapshot.getSkillId()));
			thread.setDaemon(true);
			// The frame is made visible before the thread starts, so the thread's first visibility
			// check does not end the loop at once.
			sgdf.setVisible(true);
			thread.start();
            // Put latest snapshot into storage
            StorageUpdater updater = new StorageUpdater(Storage.getInstance());
            updater.updateSkillGroup(snapshot.getSnapshot());
            updater.flush();
        } 
		catch (Exception e)
		{
			LOG.warn("", e);
			Utils.displayError(getClientFrame(), MessageConstants.MSG_GET_DETAILED_ACD_SNAPSHOT, e, false);
		}
	}

	/**
	 * Fetches dial profile info by id from the supervisor session.
	 */
	@Override
	public DialProfileInfo getDialProfileInfo(Long profileId) 
    throws RemoteException, ObjectNotFoundException
    {
		return getSupervisorSession().getDialProfileInfo(profileId);
    }

    @Override
    protected void refreshCampaignRuntimeStatistic( List<Long> campaignIds ) throws Exception
    {
    	getSupervisorSession().refreshCampaignRuntimeStatistic(campaignIds);
    }

    @Override
	public Map<String,Collection<String>> checkCampaignQueueTime(CampaignStateValue csv, int lessThanTimeMs)
    throws CampaignException, RemoteException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException
    {
    	return getSupervisorSession().checkCampaignQueueTime(csv.getCampaignId(), lessThanTimeMs);
    }

    /**
     * This and the following campaign operations pass the campaign id from the state value to the
     * supervisor session and let its exceptions reach the caller.
     */
    @Override
	public void startCampaign(CampaignStateValue csv)
    throws RemoteException, FinderException, CampaignException, IllegalCampaignStateException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, MaintenanceModeStartedException, MaxRunningCampaignsException, ProhibitedDialingModeException, AutodialCampaignSuppressedException
    {
    	getSupervisorSession().startCampaign(csv.getCampaignId());
    }
    
    @Override
	public void stopCampaign(CampaignStateValue csv)
    throws RemoteException, CampaignException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, MaintenanceModeStartedException
    {
    	getSupervisorSession().stopCampaign(csv.getCampaignId());
    }
    
    @Override
	public void forceStopCampaign(CampaignStateValue csv)
    throws RemoteException, FinderException, CampaignException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException
    {
    	getSupervisorSession().forceStopCampaign(csv.getCampaignId());
    }
    
    @Override
	public void resetCampaign(CampaignStateValue csv)
    throws RemoteException, FinderException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException
    {
    	getSupervisorSession().resetCampaign(csv.getCampaignId());
    }
    		
	@Override
	public void resetCampaignDispositions(CampaignStateValue csv,
			Collection<Long> dispositions, Long after, Long before)
	throws RemoteException, FinderException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException
	{
		// Also passes the acting user's name and role, together with the disposition ids and the
		// optional after and before bounds.
		getSupervisorSession().resetCampaignDispositions(csv.getCampaignId(), dispositions, after, before, getPersonalInfo().getUserName(), getPersonalInfo().getRoledId().getRole());
	}
	
	
	@Override
	public void resetDialingListsPosition(CampaignStateValue csv)
	throws RemoteException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException
	{
		getSupervisorSession().resetDialingListsPosition(csv.getCampaignId());
	}

    @Override
    public void updateObjectLock(final ObjectType objectType, final Long objectId, final boolean lock)
            throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException 
    {
        // The object id travels as a string, and a null id becomes the empty string.
        getSupervisorSession().updateObjectLock(objectType, objectId != null ? objectId.toString() : "", lock);
    }
    
    @Override
    public SupervisorObjectsCache getObjectsCache() {
        return cacheManager.getCache();
    }

    /**
     * The same user storage as getObjectsCache().getUsers().
     */
    public ObjectStorage<?> getUserStorage() {
        return cacheManager.getCache().getUsers();
    }    
    
    @Override
    public void sendEmail(String from, String replyTo, String to, String subject, String body) throws RemoteException {
    	getSupervisorSession().sendEmail(from, replyTo, to, subject, body);
    }
    
    @Override
    public List<CampaignListStatsValue> getCampaignListStats(long campaignId, int step, int maxSteps, boolean allowAllLists, boolean allowIndividualLists) throws RemoteException {
    	return getSupervisorSession().getCampaignListStats(campaignId, step, maxSteps, allowAllLists, allowIndividualLists);
    }
	
	/**
	 * Dispatches on campaigntype. Values 0 and 2 carry a campaign state and update it, 1 and 5
	 * carry a campaign id and remove it, 6 is ignored, and other values are logged. Errors are
	 * logged and shown.
	 */
	private void handleCampaignMessage( final ObjectMessage message ) 
    {
		try
		{
			final int cpgActionType = message.getIntProperty("campaigntype");
			switch (cpgActionType)
			{
				case 0:
					campaignStateUpdate((CampaignStateValue)message.getObject());
					break;
				case 1:
                    removeCampaignValue((Long)message.getObject());
                    break;
				case 2:
					campaignStateUpdate((CampaignStateValue)message.getObject());
					break;
				case 5:
					removeCampaignValue((Long)message.getObject());
					break;
                case 6:
                    break;
				default:
					LOG.error("Cannot handle supervisor message: " + message);
					break;
			}
		}
		catch (Exception e)
		{
			LOG.error("", e);
			Utils.displayError(getClientFrame(), MessageConstants.MSG_HANDLE_CAMPAIGN_MESSAGE, e, false);
		}
	}

	private void campaignStateUpdate(CampaignStateValue value)
	{
		campaignStateUpdate(Collections.singleton(value));
	}
	
	/**
	 * Applies campaign states in one batch under the Storage monitor. For each state it keeps the
	 * previous one, stores and pushes the new one, and clears its waiting flag. It adds
	 * not-applicable drop stats for non-outbound campaigns and applies statistics parked before
	 * the state was known. On first sight or a state change, it shows any system message and
	 * updates the random monitor's pool. One flush at the end.
	 */
	private void campaignStateUpdate(Collection<CampaignStateValue> values)
	{
		Storage storage = Storage.getInstance();
		
        synchronized (storage) 
        {
			StorageUpdater updater = new StorageUpdater(Storage.getInstance());
			for (CampaignStateValue value : values)
			{
				// The previous state decides below whether this is a first sighting or a state
				// change.
				CampaignStateValue oldCsv = cpgStateHash.get(value.getCampaignId());	

		        cpgStateHash.put(value.getCampaignId(), value);
	
				updater.updateCampaign( value );
				
		        // Removes the campaign from those waiting for a state update.
		        removeFromCampaignsWaitingForStateUpdate(value.getCampaignId());

		        if (!value.isOutbound()) {
		            // For non-outbound campaigns, the returned drop-call stats, when not null, go
		            // into the same batch.
		            CampaignPerformanceStatsValue cpsv = saveCampaignDropCallStatsNA(value.getCampaignId());
		            if (cpsv != null) {
		                updater.updateCampaign(cpsv);
		            }
		        }

				
		        // temp stats
		        {
		            // Parked stats need the campaign type, which only the state carries; remove
		            // makes each parked value apply only once.
		            CampaignStatsValue csv = tempCampaignStats.remove(value.getCampaignId());
		            if (csv != null)
		            {
		                updater.updateCampaign(csv, value.getType());
		            }
		        }

				
				// Nothing below runs when the state number is unchanged.
				if (oldCsv == null || oldCsv.getState() != value.getState())
				{
					String message = MessageFormat.format(GenericConstants.CON_PARAM_COLON_PARAM, value.getCampaignName(), value.getSysMsg());
		             
					if (canViewPopupForCampaign(value.getCampaignId()))
					{
						switch (value.getState())
						{
						case 0:
						case 2:
						case 3:
							// States 0, 2 and 3 show a new system message only if the campaign was
							// seen before and the message is newer. A previous time of 100 and a
							// new time of 150 shows it, while equal times do not. A message equal
							// to the empty constant is never shown.
							if (value.getSysMsg() != null && oldCsv != null && (oldCsv.getSysMsgTime() == null || value.getSysMsgTime() > oldCsv.getSysMsgTime()))
							{
								if (!value.getSysMsg().equals(GenericConstants.CON_EMPTY))
								{
									UIUtils.showScrollableMessage(getClientFrame(), message);
								}
							}
							break;
						case 1:
							// State 1 shows any non-empty system message when the campaign was
							// seen before. A first-seen campaign shows no popup in any state.
							if (oldCsv != null && value.getSysMsg() != null && value.getSysMsg().length()!=0)
							{
								UIUtils.showScrollableMessage(getClientFrame(), message);
							}
							break;
						default:
							break;
						}
					}	            		
	            
					// The random monitor's agent pool is refreshed only on a first sighting or a
					// state change.
					randomMonitor.updateAgentPool(value);
				}
			}
            
            updater.flush();
        }
	}

    /**
     * Records the campaign manager state and pushes it into the caller's batch; the caller does
     * the flush.
     */
    private void campaignManagerStateUpdate(StorageUpdater updater, CampaignManagerStateValue value) {
        cpgManagerStateHash.put(value.getCampaignId(), value);
        updater.updateCampaign(value);
    }

    /**
     * Only acdtype 2 is handled: the message object is the id of a skill to remove from Storage.
     * Other values are logged.
     */
    private void handleACDMessage(ObjectMessage message) {
        try {
            final int acdActionType = message.getIntProperty("acdtype");
            switch (acdActionType) {
                case 2:
                    removeACDSkill(message.getObject());
                    break;
                default:
                    LOG.error("Cannot handle ACDMessage: " + message);
                    break;
            }
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), MessageConstants.MSG_HANDLE_ACD_MESSAGE, e, false);
        }
    }

    private void removeACDSkill(final Object id) {
        LOG.entering("removeACDSkill", id);
        try {
            final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
            updater.remove(OwnerKind.SKILLS, id);
            updater.flush();
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), MessageConstants.MSG_REMOVE_ACD_SKILL, e, false);
        }
    }

    /**
     * Save new skill group snapshot if there is no previous or the last one is different.
     *
     * @param sgsv new skill group snapshot
     * @return true if skill group snapshot was saved
     */
    private boolean saveSkillGroupSnapshot(SkillGroupSnapshotValue sgsv) {
        // Equality with the stored snapshot means nothing changed, so callers skip the Storage
        // update. The map is keyed by skill id and cleared by clearStatsHash.
        LOG.entering(Level.TRACE, "saveSkillGroupSnapshot", sgsv);
        final SkillGroupSnapshotValue oldSgsv = skillGroupSnapshots.get(sgsv.getSkillId());
        if (oldSgsv != null && oldSgsv.equals(sgsv)) {
            return false;
        }
        skillGroupSnapshots.put(sgsv.getSkillId(), sgsv);
        LOG.trace(String.format("updateACDSnapshot=%1$d::%2$d::%3$d", sgsv.getSkillId(), sgsv.getReadyForCallAgentCount(), sgsv.getInQueueCallCount()));
        return true;
    }

    /**
     * Save new skill group stats if there is no previous or the last one is different.
     *
     * @param asv new skill group stats
     * @return true if skill group stats was saved
     */
    private boolean saveSkillGroupSnapshot(ACDStatsValue asv) {
        // Same rule for ACD stats, kept in a separate map keyed by user group id, so a snapshot
        // and ACD stats for one skill never suppress each other.
        LOG.entering(Level.TRACE, "saveSkillGroupSnapshot", asv);
        ACDStatsValue oldAsv = skillGroupStats.get(asv.getUserGroupId());
        if (oldAsv != null && oldAsv.equals(asv)) {
            return false;
        }
        skillGroupStats.put(asv.getUserGroupId(), asv);
        LOG.trace(String.format("updateACDSnapshot: skillId=%1$d, longestQueueTime=%2$d", asv.getUserGroupId(), asv.getLongestQueueTime()));
        return true;
    }

    /**
     * agenttype 0 carries an agent state to apply, and 1 carries the id of a removed agent; other
     * values are logged.
     */
    private void handleAgentMessage(ObjectMessage message) {
        try {
            LOG.entering("handleAgentMessage", message);
            final int agentActionType = message.getIntProperty("agenttype");
            switch (agentActionType) {
                case 0:
                    agentStateUpdate(Collections.singleton((AgentStateValue) message.getObject()));
                    break;
                case 1:
                    agentRemoved((Long) message.getObject());
                    break;
                default:
                    LOG.error("Cannot handle AgentMessage: " + message);
                    break;
            }
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), MessageConstants.MSG_HANDLE_AGENT_MESSAGE, e, false);
        }
    }

    /**
     * Under the Storage monitor, it stores and pushes the state only when it differs from the last
     * one, and then updates the random monitor pool. The pending recording request is consulted
     * even for an unchanged state, so a repeat of the wanted state still completes the request.
     */
    private void agentStateUpdate(StorageUpdater updater, AgentStateValue asv) {
        synchronized (Storage.getInstance()) {
            final AgentStateValue old = agentStateMap.get(asv.getId());
            if (old == null || !old.equals(asv)) {
                agentStateMap.put(asv.getId(), asv);
                updater.updateAgent(asv.getId(), asv);
                randomMonitor.updateAgentPool(asv);
            }
            final RecordAgentCallsRequest r = recordAgentCallsRequests.get(asv.getId());
            if (r != null) {
                r.update(asv);
            }
        }
    }

    /**
     * Applies several states in one batch, flushes once, and then refreshes the agent popup menu.
     */
    private void agentStateUpdate(Collection<AgentStateValue> states) {
        LOG.entering("agentStateUpdate", states);
        final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
        for (AgentStateValue state : states) {
            agentStateUpdate(updater, state);
        }
        updater.flush();
        updateAgentPopupMenu();
    }

    /**
     * Rewrites the state duration of every known agent. It runs on every timer tick, so durations
     * advance between server messages.
     */
    private void updateAgentStateDuration() {
        LOG.entering(Level.TRACE, "updateAgentStateDuration");
        if (agentStateMap.isEmpty()) {
            return;
        }
        final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
        final Collection<AgentStateValue> states = agentStateMap.values();
        for (AgentStateValue asv : states) {
            updater.updateAgentStateDuration(asv.getId(), asv);
        }
        updater.flush();
    }

    /**
     * Refreshes the state-since values; the timer calls this only when the time adjustment has
     * changed.
     */
    private void updateAgentStateSince() {
        LOG.entering(Level.TRACE, "updateAgentStateSince");
        if (agentStateMap.isEmpty()) {
            return;
        }
        final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
        final Collection<AgentStateValue> states = agentStateMap.values();
        for (AgentStateValue asv : states) {
            updater.updateAgentStateSince(asv.getId(), asv);
        }
        updater.flush();
    }

    /**
     * Agent statuses from SCC go into Storage in one batch, and each is stored only when it
     * differs from the last status for that agent.
     */
    private void sccAgentStateUpdate(Collection<SccAgentStatus> states) {
        LOG.entering(Level.TRACE, "sccAgentStateUpdate", states);
        final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
        for (SccAgentStatus state : states) {
            sccAgentStateUpdate(updater, state);
        }
        updater.flush();
    }

    private void sccAgentStateUpdate(StorageUpdater updater, SccAgentStatus status) {
        LOG.entering(Level.TRACE, "sccAgentStateUpdate");
        synchronized (Storage.getInstance()) {
            final SccAgentStatus old = sccAgentStateMap.get(status.getAgentId());
            if (old == null || !old.equals(status)) {
                sccAgentStateMap.put(status.getAgentId(), status);
                updater.updateAgent(status.getAgentId(), status);
            }
        }
    }

    /**
     * Drops the agent from agentStateMap and from the stored agents.
     */
    private void agentRemoved(Long id) {
        LOG.entering("agentRemoved", id);
        agentStateMap.remove(id);
        final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
        updater.remove(OwnerKind.AGENTS, id);
        updater.flush();
    }

    /**
     * chattype 0 carries a new chat session, and 1 carries the id of a destroyed chat; other
     * values are logged.
     */
    private void handleChatMessage(ObjectMessage message) {
        try {
            final int chatActionType = message.getIntProperty("chattype");
            switch (chatActionType) {
                case 0:
                    chatCreated((ChatSessionValue) message.getObject());
                    break;
                case 1:
                    chatDestroyed((String) message.getObject());
                    break;
                default:
                    LOG.error("Cannot handle ChatMessage: " + message);
                    break;

            }
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), MessageConstants.MSG_HANDLE_CHANT_MESSAGE, e, false);
        }
    }

    private void chatCreated(ChatSessionValue csv) {
        LOG.entering("chatCreated", csv.getChatId());
        addChatSessionValue(csv);
    }

    static {
        // log version
        LOG.info(Version.title("Supervisor", SupervisorVersion.getVersion())
                + ", " + Version.title("Client Common", ClientCommonVersion.getVersion())
                + LaunchManager.getOSinfo());
        // Order matters: preferences and icons come first, then localization is initialized with
        // the preference key and the default locale, and only then is the instance built, whose
        // constructor wires Storage and the listeners. INSTANCE is null until this assignment, so
        // any earlier call to getInstance returns null.
        userPrefs = Preferences.userNodeForPackage(CCSupervisor.class);
        CCImageCache.getSingleton().loadSupervisorIcons();
        UILocalizationHelper.initialize(
                userPrefs, "Localization.Locale.SupervisorUI", "en-US");
        INSTANCE = new CCSupervisorSPIImpl();
    }

    /**
     * Subscribes the chat monitor listener on the chat topic and creates the chat publisher, both
     * on the chat executor. chatSessionsPublisher is set only when both steps succeed.
     */
    private void createChatMonitor(final Topic chatTopic) {
        LOG.entering("createChatMonitor", chatTopic);
        chatSubscriptionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LOG.entering("createChatMonitor.execute", chatTopic);
                try {
                    subscribeToTopic(chatTopic, createChatMonitorSelector(), new ChatMonitorMessageListener());
                    final TopicPublisher publisher = createTopicPublisher(chatTopic);
                    chatSessionsPublisher = publisher;
                } catch (Exception e) {
                    LOG.warn("", e);
                    Utils.displayError(getClientFrame(), MessageConstants.MSG_CREATE_CHAT_MONITOR, e, false);
                }
            }
        });
    }

    /**
     * Removes the chat from the map and from Storage under the Storage monitor, then closes its
     * monitor subscriber, if there is one, on the chat executor where subscribers are created. An
     * unknown id does nothing beyond the Storage removal.
     */
    protected void chatDestroyed(String chatId) {
        LOG.entering("chatDestroyed", chatId);
        ChatSessionValue csv = null;
        synchronized (Storage.getInstance()) {
            csv = chatSessionMap.remove(chatId);
            final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
            updater.remove(OwnerKind.CHAT_SESSIONS, chatId);
            updater.flush();
        }
        final ChatSessionValue finalCsv = csv;
        chatSubscriptionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (finalCsv != null) {
                    LOG.entering("chatDestroyed.execute", finalCsv.getChatId());
                    try {
                        if (finalCsv.getMonitorSubscriber() != null) {
                            finalCsv.getMonitorSubscriber().close();
                        }
                    } catch (Exception e) {
                        LOG.error("Failed to destroy chat", e);
                    }
                }
            }
        });
    }

    private String createChatMonitorSelector() {
        return TopicSelectorFactory.createChatTopicMonitorSelector();
    }

    /**
     * usertype 0 carries a new user session to store, and 1 carries the id of a session to remove;
     * other values are logged.
     */
    private void handleUserMessage(ObjectMessage message) {
        try {
            final int userActionType = message.getIntProperty("usertype");
            switch (userActionType) {
                case 0:
                    userLoggedIn((UserSessionValue) message.getObject());
                    break;
                case 1:
                    userLoggedOut((String) message.getObject());
                    break;
                default:
                    LOG.error("Cannot handle UserMessage: " + message);
                    break;

            }
        } catch (Exception e) {
            LOG.warn("Cannot handle user message", e);
            Utils.displayError(getClientFrame(), MessageConstants.MSG_HANDLE_USER_MESSAGE, e, false);
        }
    }

    private void userLoggedIn(UserSessionValue sv) {
        final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
        updater.updateUserSession(sv);
        updater.flush();
    }

    private void userLoggedOut(String sessionID) {
        final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
        updater.remove(OwnerKind.USER_SESSIONS, sessionID);
        updater.flush();
    }

    /**
     * notificationSource names a SupervisorTopic source constant, and an unknown or missing name
     * makes valueOf throw, which is logged and shown. Campaign popups appear only if the
     * supervisor may see popups for that campaign. Workflow-rule popups carry their own caption,
     * and other sources are shown after a warning is logged.
     */
    private void handlePopupNotificationMessage(Message message) {
        try {
            final SupervisorTopic.NotificationSource notificationSource = SupervisorTopic.NotificationSource.valueOf(message.getStringProperty("notificationSource"));
            final String messageText = message.getStringProperty("notificationText");
            switch (notificationSource) {
                case CAMPAIGN: {
                    final long campaignId = message.getLongProperty("CAMPAIGN_ID");
                    if (canViewPopupForCampaign(campaignId)) {
                        UIUtils.showScrollableMessage(getClientFrame(), messageText);
                    }
                    break;
                }
                case WORKFLOW_RULE:
                    UIUtils.showScrollableMessage(getClientFrame(), com.syratec.cc.ui.i18n.common.Strings.CAPTION_WORKFLOW_RULE_NOTIFICATION, messageText);
                    break;
                default:
                    LOG.warn("Unknown notfication source in SupervisorTopic.POPUP_NOTIFICATION message: " + notificationSource);
                    UIUtils.showScrollableMessage(getClientFrame(), messageText);
            }


        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), "HandlePopupNotificationMessage", e, false);
        }
    }

    /**
     * Unpacks a statistics message and applies each item by type into one StorageUpdater, skipping
     * values equal to the last ones stored. It then flushes once and refreshes the agent popup
     * menu. With trace logging on, it also counts items per class and logs the totals. Any
     * exception is logged, and the rest of the batch is dropped without a flush.
     */
    private void handleStatistics(ObjectMessage message) {
        LOG.entering("handleStatistics", message);
        try {
            final StatsContainer.PerfStats perfStats = new StatsContainer.PerfStats();
            final Collection<?> items = StatsContainer.unpack(message.getObject(), perfStats);
            LOG.debug("Unpacked statistics: " + perfStats);

            final Storage storage = Storage.getInstance();
            final StorageUpdater updater = new StorageUpdater(storage);

            final Map<String, Long> counters = new HashMap<String, Long>();
            LOG.debug("received " + items.size() + " stats values");

            for (final Object stats : items) {
                if (LOG.isTraceEnabled()) {
                    final String key = stats.getClass().getName();
                    Long counter = counters.get(key);
                    if (counter == null) {
                        counter = 0L;
                    }
                    counters.put(key, ++counter);
                }
                if (stats instanceof AgentStatsValue) {
                    final AgentStatsValue asv = (AgentStatsValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Agent statistics: " + asv);
                    }
                    // Agent stats are pushed only when saveAgentStatsValue returns true for that
                    // user id.
                    if (saveAgentStatsValue(asv.getUserId(), asv)) {
                        updater.updateAgent(asv.getUserId(), asv);
                    }
                } else if (stats instanceof CampaignStatsValue) {
                    final CampaignStatsValue csv = (CampaignStatsValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Campaign statistics: " + csv);
                    }

                    // Changed campaign stats are stored. If no state is known for the campaign
                    // yet, they are parked in tempCampaignStats for campaignStateUpdate. Example:
                    // stats for campaign 42 that arrive before its state are parked, while id 0 is
                    // pushed at once with type 0.
                    long id = csv.getCampaignId();
                    final CampaignStatsValue old = campaignStatsHash.get(id);
                    if (old == null || !old.equals(csv)) {
                        // campaignStatsHash, cpgStateHash and tempCampaignStats are read and
                        // written here under the Storage monitor, the same one campaignStateUpdate
                        // holds.
                        synchronized (storage) {
                            campaignStatsHash.put(id, csv);

                            CampaignStateValue state = cpgStateHash.get(id);
                            // stats for a campaign whose state is not known yet are kept aside
                            if (state == null && id != 0) {
                                tempCampaignStats.put(id, csv);
                            } else {
                                int type = (state != null ? state.getType() : 0);
                                updater.updateCampaign(csv, type);
                            }
                        }
                    }
                    // Runs for every campaign item, changed or not, with the message's window_type
                    // property.
                    updateCampaignManagerDetails(csv, message.getIntProperty("window_type"));
                } else if (stats instanceof CampaignListStatsValue) {
                    final CampaignListStatsValue clsv = (CampaignListStatsValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Campaign list stats value: " + clsv);
                    }
                    // List stats are pushed to Storage, and the manager details refreshed, only
                    // when saveCampaignListStats returns true.
                    if (saveCampaignListStats(clsv)) {
                        updater.updateCampaign(clsv);
                        updateCampaignManagerDetails(clsv);
                    }
                } else if (stats instanceof CampaignPerformanceStatsValue) {
                    final CampaignPerformanceStatsValue cpsv = (CampaignPerformanceStatsValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Campaign performance stats value: " + cpsv);
                    }
                    // Drop-call stats are pushed only when saveCampaignDropCallStats returns true.
                    if (saveCampaignDropCallStats(cpsv)) {
                        updater.updateCampaign(cpsv);
                    }
                } else if (stats instanceof AgentStateValue) {
                    final AgentStateValue asv = (AgentStateValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Agent state: " + asv);
                    }
                    // Agent states inside statistics take the same path as agent messages,
                    // including the check for pending recording requests.
                    agentStateUpdate(updater, asv);
                } else if (stats instanceof ACDStatsValue) {
                    final ACDStatsValue asv = (ACDStatsValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("ACD stats: " + asv);
                    }
                    if (saveSkillGroupSnapshot(asv)) {
                        updater.updateSkillGroup(asv);
                    }
                } else if (stats instanceof SkillGroupSnapshotValue) {
                    final SkillGroupSnapshotValue sgsv = (SkillGroupSnapshotValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("SkillGroupSnapshot: " + sgsv);
                    }
                    if (saveSkillGroupSnapshot(sgsv)) {
                        updater.updateSkillGroup(sgsv);
                    }
                } else if (stats instanceof CampaignManagerStateValue) {
                    final CampaignManagerStateValue cmsv = (CampaignManagerStateValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("CampaignManagerStateValue stats: " + cmsv);
                    }
                    campaignManagerStateUpdate(updater, cmsv);
                } else {
                    LOG.error(MessageFormat.format(LogConstants.LOG_CANNOT_HANDLE_USER_MESSAGE, stats));
                }
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("Statistics summary: ");
                for (Map.Entry<String, Long> entry : counters.entrySet()) {
                    LOG.debug(entry.getKey() + ": " + entry.getValue());
                }
            }
            // One flush covers every item in the message.
            updater.flush();
            updateAgentPopupMenu();
        } catch (Exception e) {
            LOG.error("Cannot handle statistics", e);
        }
    }

    /**
     * Entry point of program
     */
    public static void main(String[] args) {
        // Browser factory initialization comes before start. An expired password, a locked account
        // or an unavailable server shows a message and exits, while a version mismatch is only
        // logged. A login exception for a session with an active call shows the logout-failed
        // message, any other login cause exits with status 0, and anything else is a fatal error.
        try {
            ChromiumBrowserFactory.initialization();
            CCSupervisorSPIImpl.getInstance().start();
        } catch (PwdExpairedException e) {
            UIUtils.displayErrorAndExit(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOGIN,
                    Messages.WARN_PWD_EXPAIRED);
        } catch (UserLockedOutException e) {
            UIUtils.displayErrorAndExit(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOGIN,
                    Messages.WARN_ACCOUNT_LOCKED_OUT);
        } catch (InvalidVersionException e) {
            LOG.error("Versions mismatch", e);
        } catch (ServerUnavailableException e) {
            String msg = UIUtils.getErrorString(e);
            UIUtils.displayErrorAndExit(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOGIN, !StrUtils.isBlank(msg) ? msg
                    : XStrings.ERR_SERVER_UNAVAILABLE);
        } catch (LoginException e) {
            if (e.getExceptionCause() == LoginException.Cause.SESSION_WITH_ACTIVE_CALL) {
                UIUtils.displayErrorAndExit(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOGIN,
                        com.syratec.constants.client.MessageConstants.MSG_LOGOUT_FAILED);
            } else {
                System.exit(0);
            }
        } catch (Throwable e) {
            LOG.error("error during application startup", e);
            UIUtils.displayFatalErrorAndExit(Utils.getExceptionDescription(e));
        }
    }



    /**
     * Handles messages on the supervisor topic: type 0 users, 1 chats, 2 agents, 3 skills, 4
     * campaigns, 5 popups, 7 campaign settings and 1000 object-cache changes. Each becomes a task
     * run on jmsTaskRunner, off the listener thread. Type 6 never arrives here, because the
     * subscription selector excludes it.
     */
    class SupervisorMessageListener implements MessageListener {
        @Override
        public void onMessage(final Message message) {
            LOG.entering("supervisor message listener");
            LOG.trace(message);
            try {
                int type = message.getIntProperty("type");
                Runnable task = null;
                switch (type) {
                case 0:
                    LOG.debug("SupervisorTopic.USER_ACTION");
                    task = new Runnable() {
                        public void run() {
                            handleUserMessage((ObjectMessage) message);
                        }
                    };
                    break;
                case 1:
                    LOG.debug("SupervisorTopic.CHAT_ACTION");
                    task = new Runnable() {
                        public void run() {
                            handleChatMessage((ObjectMessage) message);
                        }
                    };
                    break;
                case 2:
                    LOG.debug("SupervisorTopic.AGENT_ACTION");
                    task = new Runnable() {
                        public void run() {
                            handleAgentMessage((ObjectMessage) message);
                        }
                    };
                    break;
                case 3:
                    LOG.debug("SupervisorTopic.ACD_ACTION");
                    task = new Runnable() {
                        public void run() {
                            handleACDMessage((ObjectMessage) message);
                        }
                    };
                    break;
                case 4:
                    LOG.debug("SupervisorTopic.CAMPAIGN_ACTION");
                    task = new Runnable() {
                        public void run() {
                            handleCampaignMessage((ObjectMessage) message);
                        }
                    };
                    break;
                case 5:
                    LOG.debug("SupervisorTopic.POPUP_NOTIFICATION");
                    task = new Runnable() {
                        public void run() {
                            handlePopupNotificationMessage(message);
                        }
                    };
                    break;
                case 7:
                    LOG.debug("SupervisorTopic.CAMPAIGNS_SETTINGS_UPDATE");
                    task = new Runnable() {
                        public void run() {
                            try {
                                // Rebuilds the prioritization settings from two boolean
                                // properties, caches them for
                                // getOutboundCampaignPrioritizationSettings, and refreshes the
                                // campaign table.
                                OutboundCampaignPrioritizationSettings newSettings = new OutboundCampaignPrioritizationSettings(
                                        message.getBooleanProperty("obcPrioritizationPriority"), message.getBooleanProperty("obcPrioritizationRatio"));

                                cachedOutboundCampaignPrioritizationSettings.set(newSettings);
                                campaignStateTableModel.dataChanged();

                                LOG.debug("CAMPAIGNS_SETTINGS_UPDATE: " + newSettings);
                            } catch (JMSException e) {
                                LOG.error ("", e);
                            }
                        }
                    };
                    break;
                case 1000: {
                    // SuperMessageConsumer calls back into the Messenger, which keeps the
                    // resulting task. If the consumer calls neither method, the task stays null
                    // and nothing is queued.
                    Messenger messenger = new Messenger();
                    SuperMessageConsumer.getInstance().consumeMessage(messenger, message);
                    task = messenger.getTask();
                    break;
                }
                default:
                    LOG.error(MessageFormat.format(LogConstants.LOG_CANNOT_HANDLE_MESSAGE, message));
                }
                if (task != null) {
                    jmsTaskRunner.execute(task);
                }
            } catch (Exception e) {
                LOG.warn("", e);
                Utils.displayError(getClientFrame(), MessageConstants.MSG_RECEIVE_MESSAGE, e, false);
            }
        }
    }


    /**
     * Receives object-cache callbacks and turns them into a single task; since setTask overwrites,
     * a later callback replaces an earlier one.
     */
    private final class Messenger implements SuperMessenger {
        private Runnable task;

        public Runnable getTask() {
            return task;
        }

        private void setTask(Runnable task) {
            this.task = task;
        }

        /**
         * Queues removal of the ids from the cache storage for that object type.
         */
        public void objectRemoved(final Long domainId, final ObjectType objectType, final java.util.Set<Long> objectIds) {
            LOG.entering("objectRemoved", new Object[] { objectType, objectIds });

            setTask(new Runnable() {
                public void run() {
                    cacheManager.objectRemove(objectType, objectIds, null);
                }
            });
        }

        /**
         * Queues an update of the cache storage for that object type with the given values.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void objectUpdated(final Long domainId, final ObjectType objectType, final Collection values) {
            LOG.entering("objectUpdated", new Object[] { objectType, values });

            setTask(new Runnable() {
                public void run() {
                    cacheManager.objectUpdate(objectType, values);
                }
            });
        }
    }


    /**
     * Shows replies to sendRequestMessage by reqtype: 0 call sessions, 1 sent messages, 2 received
     * messages. The sender id is resolved to a name for titles and warnings, and each table window
     * is built in a task on jmsTaskRunner.
     */
    class RequestMessageListener implements MessageListener {

        /**
         * Unchecked cast of the message object to a collection; an empty collection shows the
         * warning before it is returned.
         */
        private <T> Collection<T> extractData(Message message, String warningMsg) throws JMSException {
            Collection<T> data = (Collection<T>) ((ObjectMessage) message).getObject();
            if (data.isEmpty()) {
                Five9OptionPane.showWarningDialog(getClientFrame(), warningMsg);
            }
            return data;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public void onMessage(final Message message) {
            LOG.entering("request message listener");
            LOG.trace(message);
            Runnable task = null;
            try {
                final long fromId = message.getLongProperty("from");
                final String from = getObjectsCache().getUsers().getName(fromId);
                switch (message.getIntProperty("reqtype")) {
                // Sessions pass the filter by skill id or, when the campaign id is not 0, by a
                // campaign skill.
                case 0:
                	LOG.debug("RequestTopic.SESSION_HISTORY");
                	String noDataMsg = MessageFormat.format(MessageConstants.MSG_NOT_TAKEN_ANY_CALLS, from);
                    // extractData() raises warning message when no data found!
					Collection<CallSession> srcSessionData = extractData(message, noDataMsg);
					final Collection<CallSession> sessionsData = new ArrayList<CallSession>(srcSessionData.size());
                    Set<Long> mySkills = getMySkillFilter();
                    for (CallSession session : srcSessionData) {
                        if ((mySkills == null) ||
                            mySkills.contains(session.getSkillId()) ||
                            ((session.getCampaign() != 0l) && isCampaignWithSelectedSkills(session.getCampaign(), mySkills))) {
                            sessionsData.add (session);
                        }
					}

					// An empty source was already warned about by extractData, so the warning is
					// repeated only when filtering removed every row.
					if (sessionsData.isEmpty()) {
						if (!srcSessionData.isEmpty()) {
							// Show warning message if there are no data for my skill
							Five9OptionPane.showWarningDialog(getClientFrame(), noDataMsg);
						}
						return;
					}

                    task = new Runnable() {
                        public void run() {
                            String title = MessageFormat.format(UIConstants.TITLE_SESSION_HISTORY, from);
                            JTable table = new Five9Table();
                            new SessionsModelData(new TableDataSourceImpl<CallSession>(sessionsData), getObjectsCache()
                                    .getCampaigns(), getObjectsCache().getDispositions(), table, getPersonalInfo().getPhoneNumberFormat());
                            SessionsTableBrowser sb = new SessionsTableBrowser(table, from);
                            sb.install();
                            displayComponent(table, title);
                        }
                    };
                    break;
                case 1:
                	LOG.debug("RequestTopic.SENT_MESSAGES");
                    final Collection<OutcomingMessage> data = extractData(
                            message, MessageFormat
                            .format(MessageConstants.MSG_NOT_SENT_MESSAGES, from));
                    if (data.isEmpty()) {
                        return;
                    }

                    task = new Runnable() {
                        public void run() {
                            String title = MessageFormat.format(UIConstants.TITLE_SENT_MESSAGE_HISTORY, from);
                            JTable table = new Five9Table();
                            new OutboxModelData(new TableDataSourceImpl<OutcomingMessage>(data), table, getObjectsCache()
                                                .getUsers());
                            OutboxTableBrowser tb = new OutboxTableBrowser(table, from);
                            tb.install();
                            displayComponent(table, title);
                        }
                    };
                    break;
                case 2:
                	LOG.debug("RequestTopic.RECEIVED_MESSAGES");
                    Collection<IncomingMessage> data2 = extractData(message, MessageFormat.format(MessageConstants
                            .MSG_NOT_RECEIVED_MESSAGES, from));
                    if (data2.isEmpty()) {
                        return;
                    }
                    // A limited supervisor sees messages that have no skills, and messages with at
                    // least one assigned skill.
                    if (!getCanViewDataForAllSkillsFlag()) {
                        Set<Long> assignedSkills = Storage.getInstance().getUserAssignedSkills(getUserId());
                        List<IncomingMessage> filteredData = new ArrayList<IncomingMessage>();
                        for (IncomingMessage mes : data2) {
                            if (mes.getSkillIds() == null || mes.getSkillIds().size() == 0) {
                                // Include message with "non defined" skill always
                                filteredData.add(mes);
                            } else {
                                for (Long skillId : mes.getSkillIds()) {
                                    if (assignedSkills.contains(skillId)) {
                                        // Include message at least if it is associated with any my skill
                                        filteredData.add(mes);
                                        break;
                                    }
                                }
                            }
                        }
                        data2 = filteredData;
                    }
                    final List<IncomingMessage> filteredData = (List<IncomingMessage>) data2;
                    task = new Runnable() {
                        public void run() {
                            String title = MessageFormat.format(UIConstants.TITLE_RECEIVED_MESSAGE_HISTORY, from);
                            JTable table = new Five9Table();
                            new InboxModelData(new TableDataSourceImpl<IncomingMessage>(filteredData), table,
                                    getObjectsCache().getUsers());
                            InboxTableBrowser tb = new InboxTableBrowser(table, from);
                            tb.install();
                            displayComponent(table, title);
                        }
                    };
                    break;
                default:
                    LOG.error(MessageFormat.format(LogConstants.LOG_COULD_NOT_HANDLE_REQUEST_MESSAGE,
                            message));
                    return;
                }
                if (task != null) {
                    jmsTaskRunner.execute(task);
                }
            } catch (Exception e) {
                LOG.warn("", e);
                Utils.displayError(getClientFrame(), MessageConstants.MSG_HANDLE_REQUEST_MESSAGE, e, false);
            }
        }
    }

    /**
     * Handles chat monitor messages: type 12 means a participant arrived, 13 that a participant
     * left, and 17 carries a full participant list. Each is queued on jmsTaskRunner, and other
     * types are logged and dropped.
     */
    private class ChatMonitorMessageListener implements MessageListener {

        /**
         * The task classes carry the id and the sender or participants in fields, because the
         * locals in onMessage are reassigned and cannot be captured by the anonymous subclasses.
         */
        private abstract class HandleParticipantListUpdateTask implements Runnable {
            protected String id;
            protected RoledId from;

            public HandleParticipantListUpdateTask(String id, RoledId from) {
                this.id = id;
                this.from = from;
            }
        }

        private abstract class HandleParticipantListTask implements Runnable {
            protected String id;
            protected Collection<RoledId> participants;

            public HandleParticipantListTask(String id, Collection<RoledId> participants) {
                this.id = id;
                this.participants = participants;
            }
        }

        @SuppressWarnings("unchecked")
        public void onMessage(final Message message) {
            LOG.entering("onMessage");
            try {
                int msgType = message.getIntProperty("type");
                String id = message.getStringProperty("id");
                Collection<RoledId> participants = null;
                RoledId from = null;
                Runnable task = null;
                switch (msgType) {
                case 12:
                    LOG.debug("ChatTopic.ARRIVED - " + id);
                    from = RoledId.fromString(message.getStringProperty("from"));
                    LOG.debug("received from " + from);
                    task = new HandleParticipantListUpdateTask(id, from) {
                        public void run() {
                            chatParticipantArrived(this.id, this.from);
                        }
                    };
                    break;
                case 13:
                    LOG.debug("ChatTopic.LEAVE - " + id);
                    from = RoledId.fromString(message.getStringProperty("from"));
                    LOG.debug("received from " + from);
                    task = new HandleParticipantListUpdateTask(id, from) {
                        public void run() {
                            chatParticipantLeft(this.id, this.from);
                        }
                    };
                    break;
                case 17:
                    LOG.debug("ChatTopic.PARTICIPANT_RESP - " + id);
                    participants = (Collection<RoledId>) ((ObjectMessage) message).getObject();
                    LOG.debug("participant list: " + String.valueOf(participants));
                    task = new HandleParticipantListTask(id, participants) {
                        public void run() {
                            chatParticipantUpdate(this.id, this.participants);
                        }
                    };
                    break;
                default:
                    LOG.error(MessageFormat.format("Could not handle chat monitor message", message));
                    return;
                }
                if (task != null) {
                    jmsTaskRunner.execute(task);
                }
            } catch (Exception e) {
                LOG.error("Could not handle chat monitor mesage.", e);
                Utils.displayError(getClientFrame(), MessageConstants.MSG_RECEIVE_CHAT_MESSAGE, e, false);
            }
        }
    }

    @Override
    protected LoginDialog getLoginDialog() {
        return new SPISupervisorLogin();
    }

    /**
     * The supervisor version and the common library version, joined by @.
     */
    @Override
    protected String getLocalVersion() {
        return SupervisorVersion.getVersion() + "@" + ClientCommonVersion.getVersion();
    }

    @Override
    protected String getClientTitle() {
        return UIConstants.TITLE_DOMAIN_SUPERVISOR;
    }

    /**
     * Chat first, then the supervisor topic, then requests. The statistics subscription is set up
     * separately in doPrepareClient.
     */
    @Override
    public void createSubscriptions() throws JMSException, NamingException, RemoteException {
        LOG.entering("createSubscriptions");
        createChatSubscription();
        createSupervisorSubscription();
        createRequestSubscription();
    }

    /**
     * Closes the chat subscription, then the statistics session and connection.
     */
    @Override
    public void destroySubscriptions() {
        LOG.entering("destroySubscriptions");
        closeChatSubscription();
        closeStatsSession();
    }

    /**
     * Resets client state for a reconnect: the statistics caches, currentSettings (so settings are
     * applied again), every Storage kind, the object cache, and the agent-state timer.
     */
    @Override
    protected synchronized void doCleanClient() {
        LOG.entering("doCleanClient");
        clearStatsHash();

        // Remove temporary data
        currentSettings = null;

        // Cached data
        for (OwnerKind ownerKind : OwnerKind.values()) {
            Storage.getInstance().clear(ownerKind);
        }
        cacheManager.clear();

        stopAgentsStateUpdate();
    }

    /**
     * Marks the connection as down, clears popups, and shows the reconnect message in red.
     */
    @Override
    protected void doCleanGui() {
        LOG.entering("doCleanGui");
        connectionStateChanged(false);
        UIUtils.clearPopups(getClientFrame());
        setStatus(Color.RED, Messages.RECONNECT_MSG);
    }

    /**
     * Order matters: the object cache loads before the Storage snapshots, SCC comes next, then the
     * settings (which spawn a statistics resubscribe), then the agent timer. Last come the
     * statistics connection and a subscription without a new request. A statistics connection
     * failure is only logged, and preparation continues.
     */
    @Override
    protected void doPrepareClient(LoginData loginData) {
        LOG.entering("doPrepareClient");
        loadObjectsCache();
        loadInitialData();
        initSCC();
        settingsChanged();
        startAgentsStateUpdate();
        try {
            createStatsSession(loginData);
            subscribeToStatistics(false);
        } catch (JMSDisconnectedException e) {
            LOG.warn("createStatsSession", e);
        } catch (RemoteException e) {
            LOG.warn("createStatsSession", e);
        }
    }

    @Override
    protected void doPrepareGui()
    {
    	LOG.entering("doPrepareGui");
        // After the superclass runs, applies the server flags, clears the status, marks the
        // connection as up and forces the frame visible. With an integrated softphone, it warns
        // when there are no audio input or output devices, treating null and empty alike.
        super.doPrepareGui();

        try
        {
            updateUIForFlags( getSupervisorSession().getFlags() );
            setStatus( null, GenericConstants.CON_SPACE );
            connectionStateChanged( true );

            UIUtils.showWindowAnyway( getClientFrame() );

            //check for audio devices
            if ( softPhone.isIntegratedPhone() )
            {
                if ( softPhone.getAudioInputDevices() == null
                        || softPhone.getAudioOutputDevices() == null
                        || softPhone.getAudioInputDevices().length == 0 || softPhone.getAudioOutputDevices().length == 0
                        )
                {
                    String message = MessageFormat.format( com.syratec.cc.ui.i18n.common.Strings.TEXT_NO_AUDIO_DEVICES, "Five9", "Supervisor" );
                    Five9OptionPane.showWarningDialog( getClientFrame(), message );
                }
            }
        }
        catch( RemoteException e )
        {
            LOG.error( "doPrepareGui", e );
        }
    }

    /**
     * Shows the frame, then loads the saved preferences.
     */
    protected void doShowUI() {
    	LOG.entering("doShowUI");
        getClientFrame().setVisible( true );

        loadPrefs();
    }
    
    /**
     * Fixed rate of 5000 ms with a 5000 ms initial delay; the null check keeps it to one task per
     * login.
     */
    private void startAgentsStateUpdate()
    {
        LOG.entering( "startAgentsStateUpdate" );
        if( scheduledUpdaterHandle == null )
        {
            scheduledUpdaterHandle = scheduler.scheduleAtFixedRate( new AgentStateUpdateTimerTask(), 5000, 5000, TimeUnit.MILLISECONDS );
        }
    }

    /**
     * cancel(false) lets a tick that is already running finish, and clearing the handle allows a
     * later start.
     */
    private void stopAgentsStateUpdate()
    {
        LOG.entering( "stopAgentsStateUpdate" );
        if( scheduledUpdaterHandle != null )
        {
            scheduledUpdaterHandle.cancel( false );
            scheduledUpdaterHandle = null;
        }
    }

    /**
     * Read on every tick, so polling can be turned on or off at runtime; only the exact value on
     * enables it.
     */
    private boolean isAgentStatePollingEnabled()
    {
        return "on".equals( System.getProperty( "five9.supervisor.agent.state.polling" ) );
    }

    private class AgentStateUpdateTimerTask implements Runnable
    {
        /**
         * Budget for polling: each tick adds 5000, and each poll subtracts 10000. Starting from 0,
         * tick 1 reaches 5000 and polls (down to -5000), and tick 2 reaches 0 and polls (down to
         * -10000). Tick 3 reaches -5000 and skips, tick 4 polls again, and so on.
         */
        private long weight = 0;
        /**
         * Starts at 0, so any non-zero adjustment triggers updateAgentStateSince on the first
         * tick.
         */
        private long prevTimeAdjustment = 0;

        @Override
        public void run()
        {
            // Catches Throwable because a fixed-rate scheduled task that throws is not run again;
            // a failed tick is only logged.
            try
            {
                // durations refresh every tick, polling only every other tick
                weight += 5000;
                if( weight >= 0 )
                {
                    if( isAgentStatePollingEnabled() )
                    {
                        getUpdatedAgentStates();
                    }
                    weight -= 10000;
                }

                updateAgentStateDuration();
                if( prevTimeAdjustment != getTimeAdjustment() )
                {
                    prevTimeAdjustment = getTimeAdjustment();
                    updateAgentStateSince();
                }
            }
            catch( Throwable t )
            {
                LOG.warn( "Failed to update agent state duration.", t );
            }
        }
    }


    protected void doLogout()
    {
    }

    /**
     * After the superclass exit work, shuts the dashboard down if it is supported, logs out of SCC
     * waiting at most 10 s, and disposes the controller. Runtime errors from SCC are logged so the
     * exit goes on.
     */
    @Override
    protected void doExitClient() {
    	LOG.entering("doExitClient");
        super.doExitClient();

        if (DashboardManager.getInstance().isSupported()) {
            DashboardManager.getInstance().shutdown();
            LOG.info("dashboard has been shut down");
        }
        
        if (sccController != null) {
            // send logout message to SCC and dispose 
            try {
                sccController.sendRequestSynchronously((SccRequest) new SccLogoutRequest( new SccLogoutValue()), TimeUnit.SECONDS.toMillis(10));                
                sccController.dispose();
            }
            catch (RuntimeException e) {
                LOG.error("", e);
            }
        }        
    }

    public boolean isPbxMode()
    {
        return false;
    }

    @Override
    public boolean usingSoftphone()
    {
        return softphoneEnabled;
    }

    /**
     * Static helper that reports whether the group contains the user id.
     */
    public static boolean userIsInGroup( SupervisorUserGroupValue group, Long id )
    {
        return group.containsUser( id );
    }

    /**
     * Applies the new time adjustment on jmsTaskRunner, queued with the message-handling tasks
     * rather than run on the caller's thread.
     */
    protected void setTimeAdjustment( final long timeAdjustment )
    {
    	LOG.entering("setTimeAdjustment");

        jmsTaskRunner.execute( new Runnable()
        {
            @Override
            public void run()
            {
                Storage.getInstance().setTimeAdjustment( timeAdjustment );
            }
        } );
    }

    @Override
    protected SupervisorProviderClient createProviderClient()
    {
        return new SupervisorProviderClient();
    }

    
    /**
     * Clears the superclass statistics plus the parked campaign stats and the per-skill stats and
     * snapshots, so the next values received are all treated as new.
     */
    @Override
    protected void clearStatsHash() {
    	LOG.entering("clearStatsHash");

        super.clearStatsHash();
        tempCampaignStats.clear();
        skillGroupStats.clear();
        skillGroupSnapshots.clear();
    }

    /**
     * Maintenance start and end both only refresh which actions are enabled.
     */
    protected void onMaintenanceCompleted()
    {
        actionsEnabler.update();
    }

    protected void onMaintenanceStarted()
    {
        actionsEnabler.update();
    }
    
    /**
     * Sets the UI time zone from the server, or the JVM default when the server returns null. On
     * error it logs and keeps the default zone. The user format then picks up the zone.
     */
    @Override
    public void updateUITimeZone() {
        try {
            TimeZone tz = getSupervisorSession().getTimeZone();
            Utils.initUITimeZone(tz == null ? TimeZone.getDefault() : tz );
        }
        catch ( Exception e ) {
            LOG.warn( "Time Zone was not detected",e);
            TimeZone.setDefault( TimeZone.getDefault() );
        }
        getUserFormat().updateTimeZone(); //for updating time zone
    }
    
    
    /**
     * Returns 3 when the server configuration cannot be read.
     */
    @Override
    public long getSoftphoneDefaultFlags() {
        try {
            return getSupervisorSession().getMiscConfig().getSoftphoneDefaultFlags();
        }
        catch ( Exception e ) {
            LOG.error( "", e );
        }

        return 3L; 
    }

    
    /**
     * Fetched lazily and cached; supervisor-topic settings messages also overwrite the cache. A
     * remote failure returns null and caches nothing, so the next call tries again.
     */
    @Override
    public OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings()
    {
        LOG.entering( "getOutboundCampaignPrioritizationSettings" );

        try
        {
            OutboundCampaignPrioritizationSettings result = cachedOutboundCampaignPrioritizationSettings.get();
            if ( result == null )
            {
                result = getSupervisorSession().getOutboundCampaignPrioritizationSettings();

                cachedOutboundCampaignPrioritizationSettings.set( result );
            }
            return result;
        }
        catch ( RemoteException e )
        {
            LOG.error("Can't get OutboundCampaignPrioritizationSettings" , e);

            return null;
        }
    }
    
    
    /**
     * A remote failure gives an empty list, so translation setup proceeds with no translations.
     */
    @Override
    public Collection<AgentConfigTranslationValue> getConfigurationTranslations(final long localeId) throws ObjectNotFoundException
    {
        LOG.entering("getConfigurationTranslations");

        try
        {
            return getSupervisorSession().getConfigurationTranslations( localeId );
        }
        catch ( RemoteException e )
        {
            LOG.error("Can't execute getConfigurationTranslations" , e);

            return Collections.emptyList();
        }
    }

    /**
     * Null when the server call fails.
     */
    @Override
    public Long getLocaleId()
    {
        LOG.entering("getLocaleId");

        try
        {
            return getSupervisorSession().getLocaleId();
        }
        catch ( RemoteException e )
        {
            LOG.error("Can't execute getLocaleId" , e);

            return null;
        }
    }

    /**
     * An empty set when the call fails; afterSessionCreated hands this set to the translation
     * helper.
     */
    @Override
    public Set<LocaleValue> getDomainLocales()
    {
        LOG.entering("getDomainLocales");

        try
        {
            return getSupervisorSession().getDomainLocales();
        }
        catch ( RemoteException e )
        {
            LOG.error("Can't execute getDomainLocales" , e);

            return Collections.emptySet();
        }
    }
    
    /**
     * Relies on afterSessionCreated having already set supervisorService.
     */
    protected void doStartValidations() throws StartWorkException
    {
		supervisorService.validatePermissions();
    }

}
