package com.syratec.cc.spi;
import com.syratec.cc.Version;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.interfaces.UserSessionValue;
import com.syratec.cc.jms.TopicSelectorFactory;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.agent.sp.Softphone;
import com.syratec.cc.ui.agent.sp.SoftphoneHolder;
import com.syratec.cc.ui.login.LoginData;
import com.syratec.cc.ui.model.StationedConnection;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCacheManager;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.settings.StatisticsSettings;
import com.syratec.cc.ui.supervisor.settings.TimeFormat;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageUpdater;
import com.syratec.constants.client.supervisor.LogConstants;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.inf.interfaces.JMSDisconnectedException;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.ui.AboutDialog;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.Logger;
import com.syratec.util.SystemPropertiesOrganizer;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.NamingException;
import javax.swing.SwingUtilities;
import org.apache.commons.lang.StringUtils;

public final class CCSupervisorSPIImpl extends CCSupervisor {
    private static final Logger LOG = new Logger(CCSupervisorSPIImpl.class);

    private static final SystemPropertiesOrganizer.IntegerProperty JMS_ACK_TYPE =
            new SystemPropertiesOrganizer.IntegerProperty("five9.stats.jms.ack_type",
                    3);

    private static final CCSupervisorSPIImpl INSTANCE;

    private TopicConnection statsTopicConnection;
    private TopicSession statsTopicSession;
    private TopicSubscriber statisticsSubscriber;

    private TopicPublisher requestPublisher;

    private TopicPublisher chatSessionsPublisher;

    private static Softphone softPhone = null;

    private final StationedConnection connection;

    private final SupervisorObjectsCacheManager cacheManager;

    private final ExecutorService chatSubscriptionExecutor = Executors.newSingleThreadExecutor();

    /**
     * Each loader logs and swallows its own failure, so one failed category leaves that cache
     * uninitialised while the remaining categories still load.
     */
    private void loadObjectsCache() {
        try {
            // Cache updates are held between cacheUpdates and flushUpdates. The finally block
            // makes sure the flush happens even if a load throws.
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

    private void createRequestSubscription() throws JMSException, NamingException, RemoteException {
        final String selector = TopicSelectorFactory.createRequestTopicResponseSelector(getUserId());
        subscribeToTopic("request", selector, new RequestMessageListener());
        requestPublisher = createTopicPublisher("request");
    }

    private void createSupervisorSubscription() throws JMSException, NamingException, RemoteException {
        // Statistics messages (type 6) are left out here because they arrive through the separate
        // statistics subscriber.
        String selector = "type <> 6";
        subscribeToTopic("supervisor", selector, new SupervisorMessageListener());
    }

    protected void onChatBroadcastMessage(String msg) {
        setStatus(null, MessageFormat.format(com.syratec.constants.client.MessageConstants.MSG_BROADCAST_COLON, msg));
    }
    private void createChatSubscription() throws JMSException, NamingException, RemoteException {
        super.createChatSubscription(userPrefs, uf, true, true, null);
    }

    private void getCampaignStateValues() {
        try {
            // Holding the Storage lock makes the fetch and the update atomic with respect to the
            // other loaders that also lock Storage.
            synchronized(Storage.getInstance()) {
                Collection<CampaignStateValue> values = getSupervisorSession().getCampaignStateValues();
                campaignStateUpdate(values);
            }
        } catch (Exception e) {
            LOG.error("Error while getting campaign state: ", e);
        }
    }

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

    private void getStationGroups() {
        try {
            Storage storage = Storage.getInstance();
            // Station entries are cleared and rebuilt under one lock, so readers that also lock
            // Storage never see a half-filled station list.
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

    private void getChatSessions() {
        try {
            synchronized(Storage.getInstance()) {
                // The chat session map and the stored chat sessions are cleared together, so the
                // two stay consistent while they are reloaded.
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
     * Builds the JMS message selector for statistics from the current settings, together with the
     * window parameters that are later sent in requestStatistics. For example, a DAY range with a
     * 0 rolling period and a UTC zone gives "(type = 6) AND (window_type = 3) AND (window_time =
     * 0) AND (hour_offset = 0)".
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
        // Daylight time is checked against the current moment only, so a selector built before a
        // daylight-time change keeps the old offset until it is rebuilt.
        if(settings.getTimeZone().inDaylightTime(new Date())) {
            zoneOffset++;
        }

        //hour offset for the selected time range
        int hourOffset = -1;
        if (timeRange == TimeRange.DAY
            || timeRange == TimeRange.WEEK
            || timeRange == TimeRange.MONTH)
        {
            // Day, week and month windows are keyed by the UTC hour at which local midnight falls.
            // With a raw offset of +2 and daylight time active, zoneOffset is 3, so the hour
            // offset is (24 - 3) % 24 = 21; with an offset of 0 it is 24 % 24 = 0.
            hourOffset = (24 - zoneOffset) %24;
        } else if(timeRange == TimeRange.SHIFT) {
            // A shift window starts at the shift hour in local time, so the shift hour is added
            // before the modulo. With a zone offset of -5 and a shift hour of 8, this gives (24 +
            // 5 + 8) % 24 = 13.
            hourOffset = (24 - zoneOffset + settings.getTimeShift().getHour()) % 24;
        }

        // The hour offset is never negative for the ranges handled above, because zoneOffset stays
        // within one day and the result is taken modulo 24.
        if(hourOffset >= 0) {
            selector.append(String.format(" AND (%1$s = %2$d)", "hour_offset", hourOffset));
        }

        LOG.debug(String.format("New statistics filter: %1$s", selector.toString()));

        return new StatisticsSelector(
                getWindowTypeFor(timeRange), hourOffset, (int)rollingTimePeriod, selector.toString());
    }

    /**
     * Does nothing when the statistics settings are equal to the last ones applied. Resubscribing
     * runs on a new thread so that the network calls do not block the caller.
     */
    public synchronized void settingsChanged() {
        LOG.entering("settingsChanged");
        StatisticsSettings settings = SettingsManager.getInstance().getSettings();

        if (currentSettings != null && currentSettings.equals(settings))
            // No changes to the statistics settings.
            return;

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

        // subscribeToStatistics is synchronized on this object, so this thread waits until any
        // stats session setup or teardown that is in progress has finished.
        new Thread() {
            @Override
            public void run() {
                subscribeToStatistics();
            }
        }.start();
    }

    /**
     * If the topic ticket is rejected, a non-blank login password is tried next. Otherwise the
     * same credentials are retried once after one second. Any JMS failure is reported as
     * JMSDisconnectedException.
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
            // The session is not transacted. Its acknowledge mode comes from
            // five9.stats.jms.ack_type, which defaults to 3 (DUPS_OK_ACKNOWLEDGE in javax.jms).
            statsTopicSession = statsTopicConnection.createTopicSession(
                    false, JMS_ACK_TYPE.get());
            // The connection is started only after the session exists, so message delivery begins
            // once subscribers can be created.
            statsTopicConnection.start();
        } catch (JMSException e) {
            throw new JMSDisconnectedException(e);
        }
    }

    /**
     * The session is closed before the connection. Each close failure is logged and then ignored,
     * so the second close is still attempted.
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

    public synchronized void subscribeToStatistics(boolean requestStatistics) {
        LOG.entering("subscribeToStatistics");
        try {
            // The old subscriber is closed before the selector is rebuilt, so no more than one
            // statistics listener is active on this session. If the subscription fails, the field
            // stays null.
            if (statisticsSubscriber != null) {
                statisticsSubscriber.close();
                statisticsSubscriber = null;
            }

            StatisticsSelector ss = createStatisticsSelector();
            statisticsSubscriber = subscribeToSupervisorTopic(ss.selector, new MessageListener() {
                @Override
                public void onMessage(Message message) {
                    LOG.entering("statistics listener");
                    LOG.trace(message);
                    jmsTaskRunner.execute(new Runnable() {
                        // This flag is held per message because each incoming message creates a
                        // new Runnable. As a result, every message schedules the controller
                        // update, not only the first one.
                        private boolean first = true;

                        @Override
                        public void run() {
                            // The message is cast to ObjectMessage with no type check, so a
                            // message of any other type fails inside the runnable on
                            // jmsTaskRunner.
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

            // The listener is attached before statistics are requested, so an early reply to the
            // request is not lost.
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

    private TopicSubscriber subscribeToSupervisorTopic(
            String selector,
            MessageListener listener)
            throws RemoteException, JMSException, NamingException
    {
        // This returns null when no stats connection exists. subscribeToStatistics then stores
        // null, and the next call skips the close.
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
     * DAY and SHIFT both map to window type 3, so they are told apart only by their hour offset.
     * An unknown range maps to -1, which then appears as window_type = -1 in the selector.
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
        if(isMonitoringAgent()) {
            Five9OptionPane.showWarningDialog(getClientFrame(), LogConstants.LOG_NOT_RESTART_STATION_WHILE_MONITOR_AGENT);
            return;
        }
        try {
            // The 3000 ms wait after hanging up gives the call time to end before the restart is
            // requested.
            if(softPhone.isCallConnected()){
                softPhone.hangup();
                Thread.sleep(3000);
            }
            softPhone.setRestartStationCalled(true);
            Utils.handleRestartStation(getClientFrame(), getSession().restartStation(), new Runnable() {
                public void run() {
                    // This runnable calls restartStation again when the restart handling triggers
                    // it, and the monitoring check is repeated on each call.
                    restartStation();
                }
            });
        } catch (Exception e) {
            // The flag is cleared through SoftphoneHolder, while it was set on the static
            // softPhone field.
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
}
