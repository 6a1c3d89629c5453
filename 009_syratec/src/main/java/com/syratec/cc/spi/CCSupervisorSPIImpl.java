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
import com.syratec.scc.response.SccAgentStatisticsResponseValue;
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

public final class CCSupervisorSPIImpl extends CCSupervisor {

    private static final Logger LOG = new Logger(CCSupervisorSPIImpl.class);
    private static final String PACKAGE_FOR_PREFS = "com.syratec.cc.ui.supervisor";
    private static final int LOADING_STEP_COUNT = 28;
    /**
     * This is 10 seconds, in milliseconds.
     */
    private static final long AGENTS_STATE_UPDATE_INTERVAL = 10L * 1000L;

    private TopicConnection statsTopicConnection;
    private TopicSession statsTopicSession;
    private TopicSubscriber statisticsSubscriber;

    private TopicPublisher requestPublisher;
    private TopicPublisher chatSessionsPublisher;

    private static Softphone softPhone = null;
    private boolean softphoneEnabled;

    private final Map<Long, CampaignStatsValue> tempCampaignStats = new HashMap<Long, CampaignStatsValue>();
    private final Map<Long, SkillGroupSnapshotValue> skillGroupSnapshots = new HashMap<Long, SkillGroupSnapshotValue>();
    private final Map<Long, ACDStatsValue> skillGroupStats = new HashMap<Long, ACDStatsValue>();
    private final Map<Long, RecordAgentCallsRequest> recordAgentCallsRequests =
            new HashMap<Long, RecordAgentCallsRequest>();

    /**
     * A single thread runs scheduled agent state updates, so updates never overlap one another.
     */
    private final ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(1, new NamedThreadFactory("AgentStateUpdater"));
    private ScheduledFuture<?> scheduledUpdaterHandle;

    private final StationedConnection connection;
    private final SupervisorObjectsCacheManager cacheManager;

    private SccController sccController;

    private volatile SupervisorService supervisorService;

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

    private static final CCSupervisorSPIImpl INSTANCE;

    private CCSupervisorSPIImpl() {
        connection = new StationedConnectionImpl(this);
        cacheManager = new SupervisorObjectsCacheManager();
        Storage.getInstance().setObjectsCache(cacheManager.getCache());
        cacheManager.getCache().getDispositions().addChangeListener(GaugesManager.getInstance());
        cacheManager.getCache().getDispositions().addChangeListener(Translator.getInstance());
        cacheManager.getCache().getDispositions().addChangeListener(Storage.getInstance());
        cacheManager.getCache().getUsers().addChangeListener(Storage.getInstance());
        cacheManager.getCache().getCampaigns().addChangeListener(Storage.getInstance());
        cacheManager.getCache().getProfiles().addChangeListener(Storage.getInstance());
        cacheManager.getCache().getReasonCodes().addWeakListener(Storage.getInstance());
        // The listener is wrapped in a Swing invoker proxy so the UI flag update and the skills
        // map rebuild run on the event thread. The skills map is rebuilt only when this user's
        // value is still in the cache.
        cacheManager.getCache().getUsers()
                .addChangeListener(
                        (ObjectStorageChangeListener) SwingInvokerProxy.createProxy(
                                new ObjectStorageChangeListener<NamedIdObject<Long>>() {
                                    @Override
                                    public void onObjectStorageChanged(ObjectStorageChangeEvent<NamedIdObject<Long>> event) {
                                        // UPDATE events for this user refresh the UI flags. Any
                                        // user event for this user, including add or remove,
                                        // rebuilds the skills map.
                                        if (event.getAction() == ObjectStorageChangeEvent.Action.UPDATE
                                                && event.getIds().contains(getUserId())) {
                                            updateUIForFlags(((SupervisorUserValue) getObjectsCache().getUsers()
                                                    .findById(getUserId())).getFlags());
                                        }
                                        if (event.getSource().getObjectType() == ObjectType.USER && event.getIds()
                                                .contains(getUserId())) {
                                            SupervisorUserValue thisValue = (SupervisorUserValue) getObjectsCache()
                                                    .getUsers().findById(getUserId());
                                            if (thisValue != null) {
                                                skillsMap.clear();
                                                for (UserSkillLevelValue userGroup : thisValue.getUserSkillLevels()) {
                                                    skillsMap.put(userGroup.getUserGroupId(), userGroup);
                                                }
                                            }
                                        }
                                    }
                                }));
        // This check runs after the listeners are registered, so a second construction adds
        // listeners to the shared Storage singleton before throwing.
        if (INSTANCE != null) {
            throw new Error("Instance of CCSupervisorSPIImpl has been created already.");
        }
    }

    protected ImageIcon getSplashScreenIcon() {
        return CCImageCache.getSingleton().getIcon("resources/images/supervisorsplash.png");
    }

    @Override
    protected void afterSessionCreated(LoginType loginType) {
        LOG.entering("afterSessionCreated", new Object[] { loginType });
        super.afterSessionCreated(loginType);
        try {
            // The supervisor service must exist before anything below runs. A remote failure is
            // rethrown unchecked, which aborts the session setup.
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
        initSoftphone(LoginType.isInitialLogin(loginType));
        Translator.getInstance().setEuropeanDomain(
                FlagsUtil.isSet(extentsFlags, 62));
    }

    private void initSoftphone(boolean firstTime) {
        LOG.entering("initSoftphone", new Object[] { firstTime });
        getConnection().initializeSoftphoneStation();
        // The softphone is fully initialized on the first login or when no static instance exists;
        // on a relogin the existing one is reused and restarted.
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
                started = softPhone.start(false);
                if (started) {
                    // This gives a freshly started softphone two seconds before loading continues.
                    // A restart does not wait.
                    Utils.threadSleep(2000L);
                }
            } else {
                started = softPhone.restart();
            }
            if (!started) {
                // A start failure is shown to the user but does not stop login. The detailed
                // message is used only when the softphone reports an error.
                Five9OptionPane.showMessageDialog(null, softPhone.getStartError() == null ?
                        Messages.ERR_SOFTPHONE_NOT_INSTALLED :
                        MessageFormat.format(Messages.ERR_SOFTPHONE_NOT_INSTALLED_WD, softPhone.getStartError()));
            }
        }
    }

    @Override
    protected void onConnectionCreated(LoginType loginType) {
        super.onConnectionCreated(loginType);

        try {
            // This runs after super.onConnectionCreated, on the assumption that
            // statsTopicConnection has been set by then. A RemoteException skips station
            // initialization.
            statsTopicConnection.setExceptionListener(
                    getLoginConnection().getHeartbeatController().createJMSExceptionListener(getSession()));
            initializeStation();
        } catch (RemoteException e) {
            LOG.error("", e);
        } catch (JMSException e) {
            LOG.warn("Failed to set JMS exception listener for statistics topic connection", e);
        }
    }

    private void initializeStation() {
        // Station initialization runs on its own thread so the caller is not blocked. Statistics
        // are requested only from the callback, once the station is ready.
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

    @Override
    protected void onConnectionClosed() {
        // The softphone is stopped only if this session enabled it, and before the superclass
        // closes the connection.
        if (softphoneEnabled) {
            softPhone.stop();
        }
        super.onConnectionClosed();
    }

    protected void onStationDisconnected() {
        // The hangup runs on a separate thread because the dialog below blocks until it is
        // dismissed.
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

    public void start()
            throws PwdExpairedException, UserLockedOutException, InvalidVersionException, ServerUnavailableException,
            LoginException {
        LOG.entering("start", new Object[0]);
        // LOADING_STEP_COUNT (28) must equal the number of updateLoadingStatus steps taken during
        // login; the SCC branches each take the same count so the total holds.
        login(LOADING_STEP_COUNT);
    }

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

    private void initSCC() {
        String sccURL = getPersonalInfo().getSoCoCareURL();
        // SCC is built only when text media is enabled and a browser exists, and again only when
        // there is no controller yet or the URL has changed. Otherwise the existing controller is
        // kept and no loading steps are used.
        if (isTextMediaEnabled() && sccBrowser != null &&
                (sccController == null || !StrUtils.equals(sccController.getSccURL(), sccURL))) {
            updateLoadingStatus(com.syratec.cc.ui.i18n.supervisor.Messages.MSG_LOADING_SCC);
            indeterminateLoadingStatus(true);
            final String sccTenant = getPersonalInfo().getDomainName();
            final String sccUsername = getPersonalInfo().getUserName();
            final SecureValue sccPassword = getPersonalInfo().getReconnectHash();
            final CountDownLatch sccLoginLatch = new CountDownLatch(1);

            class SupervisorSccResponseHandler implements SccResponseHandler {

                private SccController sccController;
                private long agentStatsMsgCounter;
                private final int agentStatsMsgCountToTurnLogsOff = 2;
                private boolean logsTurnedOff;
                private final boolean propLogsEnabled = Boolean
                        .getBoolean("five9.scc.supervisor.log.enabled");
                private final boolean envLogsEnabled = Boolean.valueOf(System.getenv("FIVE9_SCC_SUPERVISOR_LOG_ENABLED"));
                /**
                 * The environment variable wins when it is "true"; otherwise the system property
                 * decides.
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
                 * The login latch is counted down only by the active-interactions totals response,
                 * not by the login response, so initSCC waits until the supervisor page can be
                 * shown.
                 */
                public void handle(SccActiveInteractionsTotalsResponse message) {
                    sccController.sendRequest(new SccShowPageRequest(new SccShowPageValue(SccPage.SUPERVISOR)));
                    sccLoginLatch.countDown();
                }

                public void handle(SccLogoutResponse message) {
                }

                public void handle(SccLoginResponse message) {
                    updateLoadingStatus();
                    sccController.sendRequest(new SccStartAgentStatisticsRequest(new SccStartAgentStatisticsRequestValue(
                            4)));
                    // The counter and flag are reset on every login response, so after a reload
                    // the log switch-off runs again, and the accelerators are registered on the
                    // view once more.
                    agentStatsMsgCounter = 0;
                    logsTurnedOff = false;
                }

                public void handle(SccAgentStatisticsResponse message) {
                    sccAgentStateUpdate(((SccAgentStatisticsResponseValue) message.getValue()).getStats());
                    agentStatsMsgCounter++;
                    // Console logs are turned off only once per login, after the third agent
                    // statistics message (counter > 2), and only when neither the system property
                    // nor the environment variable enables them. The SHIFT+CTRL+ALT+F10 and F11
                    // accelerators are registered only at that point, so they can toggle the logs
                    // by hand later.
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
            // The controller gets an empty URL rather than null when the personal info gives no
            // SCC URL.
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
            // The handler needs the controller before the login request is sent, because responses
            // call sccController.sendRequest.
            sccResponseHandler.setController(sccController);
            sccController.sendRequest(new SccLoginRequest(
                    new SccLoginRequestValue(sccTenant, sccUsername, sccPassword, SccLoginType.SUPERVISOR)));

            indeterminateLoadingStatus(false);
            // wait 2^12 ms for the SCC login, then another 2^13 ms before giving up
            updateLoadingStatus();
            try {
                // Waits up to 4096 ms (1 << 12) for the SCC totals response that counts the latch
                // down; if that runs out, a warning is logged and a second wait of 8192 ms (1 <<
                // 13) follows, about 12.3 s in all. The startup continues either way, so a timeout
                // never aborts login.
                if (!sccLoginLatch.await(1L << 12L, TimeUnit.MILLISECONDS)) {
                    LOG.warn("Login to SCC takes too long");
                    // This step stands for the first wait that ran out, so the step count matches
                    // the fast path.
                    updateLoadingStatus();
                    if (!sccLoginLatch.await(1L << 13L, TimeUnit.MILLISECONDS)) {
                        LOG.error("Login to SCC timed out");
                        LOG.debug("Stack trace", new Exception());
                        updateLoadingStatus();
                    }
                } else {
                    // Two steps are advanced here because the slow path advances once after each
                    // timed-out wait; both paths move the progress bar by the same total.
                    updateLoadingStatus();
                    updateLoadingStatus();
                }
            } catch (InterruptedException e) {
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
            // This advances the same five loading steps the live SCC path uses (the status before
            // the wait plus the wait steps), so LOADING_STEP_COUNT stays correct.
            updateLoadingStatus(5);
        }
    }

    /**
     * The JMS acknowledge mode for statistics is set by "five9.stats.jms.ack_type", with a default
     * of 3.
     */
    private static final SystemPropertiesOrganizer.IntegerProperty JMS_ACK_TYPE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.stats.jms.ack_type", 3);
    private static final String LOCALIZATION_PREFERENCE_FOR_LOCALE = "Localization.Locale.SupervisorUI";
    private static final String DEFAULT_LOCALE_ON_START = "en-US";

}
