package com.syratec.cc.spi;

import com.syratec.cc.ClientCommonVersion;
import com.syratec.cc.SupervisorVersion;
import com.syratec.cc.Version;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.UserSessionValue;
import com.syratec.cc.jms.SupervisorTopic;
import com.syratec.cc.jms.TopicSelectorFactory;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.UILocalizationHelper;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageUpdater;
import com.syratec.constants.client.supervisor.LogConstants;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StatsContainer;
import com.syratec.scc.data.SccAgentStatus;
import com.syratec.ual.launcher.LaunchManager;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.prefs.Preferences;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import org.apache.log4j.Level;

public final class CCSupervisorSPIImpl extends CCSupervisor {

    /** Logger. */
    private static final Logger LOG = new Logger(CCSupervisorSPIImpl.class);

    private TopicPublisher chatSessionsPublisher;

    private final Map<Long, CampaignStatsValue> tempCampaignStats = new HashMap<Long, CampaignStatsValue>();

    private final Map<Long, SkillGroupSnapshotValue> skillGroupSnapshots = new HashMap<Long, SkillGroupSnapshotValue>();
    private final Map<Long, ACDStatsValue> skillGroupStats = new HashMap<Long, ACDStatsValue>();

    private final Map<Long, RecordAgentCallsRequest> recordAgentCallsRequests = new HashMap<Long, RecordAgentCallsRequest>();

    private static final CCSupervisorSPIImpl INSTANCE;

    private void campaignManagerStateUpdate(StorageUpdater updater, CampaignManagerStateValue value) {
        // The cache is updated before the storage update is queued. Unlike other stats, this
        // happens without an equality check.
        cpgManagerStateHash.put(value.getCampaignId(), value);
        updater.updateCampaign(value);
    }

    private void handleACDMessage(ObjectMessage message) {
        try {
            final int acdActionType = message.getIntProperty("acdtype");
            // Only ACD action type 2 is handled, and it removes the skill. Every other type is
            // logged as an error.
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
            // Each removal uses its own updater. Nothing reaches storage until flush is called.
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
        LOG.entering(Level.TRACE, "saveSkillGroupSnapshot", sgsv);
        final SkillGroupSnapshotValue oldSgsv = skillGroupSnapshots.get(sgsv.getSkillId());
        // An equal snapshot is neither stored nor reported. The caller uses false to skip the
        // storage update.
        if (oldSgsv != null && oldSgsv.equals(sgsv)) {
            return false;
        }
        skillGroupSnapshots.put(sgsv.getSkillId(), sgsv);
        // The log line shows skill id, ready agent count and queued call count, in that order.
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
        LOG.entering(Level.TRACE, "saveSkillGroupSnapshot", asv);
        ACDStatsValue oldAsv = skillGroupStats.get(asv.getUserGroupId());
        // Keyed by getUserGroupId, in a map separate from the snapshots, so ACD stats and
        // snapshots for one skill do not replace each other.
        if (oldAsv != null && oldAsv.equals(asv)) {
            return false;
        }
        skillGroupStats.put(asv.getUserGroupId(), asv);
        LOG.trace(String.format("updateACDSnapshot: skillId=%1$d, longestQueueTime=%2$d", asv.getUserGroupId(), asv.getLongestQueueTime()));
        return true;
    }

    private void handleAgentMessage(ObjectMessage message) {
        try {
            LOG.entering("handleAgentMessage", message);
            final int agentActionType = message.getIntProperty("agenttype");
            switch (agentActionType) {
                case 0:
                    // A single state is wrapped so that it goes through the batch path, which
                    // flushes once and refreshes the popup menu.
                    agentStateUpdate(Collections.singleton((AgentStateValue) message.getObject()));
                    break;
                case 1:
                    // The payload must be a Long agent id; any other type throws
                    // ClassCastException, which is handled below.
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

    private void agentStateUpdate(StorageUpdater updater, AgentStateValue asv) {
        // Agent state changes and RecordAgentCallsRequest updates happen under the storage lock,
        // the same lock used by the campaign stats and chat paths.
        synchronized (Storage.getInstance()) {
            final AgentStateValue old = agentStateMap.get(asv.getId());
            // An equal repeated state is not stored again and does not reach the storage or the
            // random monitor.
            if (old == null || !old.equals(asv)) {
                agentStateMap.put(asv.getId(), asv);
                updater.updateAgent(asv.getId(), asv);
                randomMonitor.updateAgentPool(asv);
            }
            // A pending record request gets every state for its agent, even one equal to the
            // cached state.
            final RecordAgentCallsRequest r = recordAgentCallsRequests.get(asv.getId());
            if (r != null) {
                r.update(asv);
            }
        }
    }

    private void agentStateUpdate(Collection<AgentStateValue> states) {
        LOG.entering("agentStateUpdate", states);
        final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
        for (AgentStateValue state : states) {
            agentStateUpdate(updater, state);
        }
        updater.flush();
        updateAgentPopupMenu();
    }

    private void updateAgentStateDuration() {
        LOG.entering(Level.TRACE, "updateAgentStateDuration");
        // Returns early without creating an updater or flushing when no agent state is known.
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

    private void updateAgentStateSince() {
        LOG.entering(Level.TRACE, "updateAgentStateSince");
        // Same early return as updateAgentStateDuration when no agent state is known.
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
            // An equal status changes nothing. Only new or changed statuses replace the map entry
            // and update storage.
            if (old == null || !old.equals(status)) {
                sccAgentStateMap.put(status.getAgentId(), status);
                updater.updateAgent(status.getAgentId(), status);
            }
        }
    }

    private void agentRemoved(Long id) {
        LOG.entering("agentRemoved", id);
        // The agent leaves the state map before storage is updated, so the duration and since
        // refreshes no longer see it.
        agentStateMap.remove(id);
        final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
        updater.remove(OwnerKind.AGENTS, id);
        updater.flush();
    }

    private void handleChatMessage(ObjectMessage message) {
        try {
            final int chatActionType = message.getIntProperty("chattype");
            // Type 0 carries a ChatSessionValue and type 1 carries a String chat id.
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
        // Preferences are read from the node of the CCSupervisor package, not this subclass's
        // package.
        userPrefs = Preferences.userNodeForPackage(CCSupervisor.class);
        CCImageCache.getSingleton().loadSupervisorIcons();
        UILocalizationHelper.initialize(
                userPrefs, "Localization.Locale.SupervisorUI", "en-US");
        // The instance is built last in the static initializer, after userPrefs, the supervisor
        // icons and localization are set up, so the constructor already sees them.
        INSTANCE = new CCSupervisorSPIImpl();
    }

    /**
     * A single worker thread runs the chat subscription and the subscriber closes strictly in
     * submission order, and never on the thread that delivers messages.
     */
    private final ExecutorService chatSubscriptionExecutor = Executors.newSingleThreadExecutor();

    private void createChatMonitor(final Topic chatTopic) {
        LOG.entering("createChatMonitor", chatTopic);
        chatSubscriptionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LOG.entering("createChatMonitor.execute", chatTopic);
                try {
                    subscribeToTopic(chatTopic, createChatMonitorSelector(), new ChatMonitorMessageListener());
                    final TopicPublisher publisher = createTopicPublisher(chatTopic);
                    // Stays unset until the subscription above succeeds, and stays unset if it
                    // throws.
                    chatSessionsPublisher = publisher;
                } catch (Exception e) {
                    LOG.warn("", e);
                    Utils.displayError(getClientFrame(), MessageConstants.MSG_CREATE_CHAT_MONITOR, e, false);
                }
            }
        });
    }

    protected void chatDestroyed(String chatId) {
        LOG.entering("chatDestroyed", chatId);
        ChatSessionValue csv = null;
        // The map removal and the storage removal happen under the storage lock, while the
        // subscriber close is done later on the executor, outside that lock.
        synchronized (Storage.getInstance()) {
            csv = chatSessionMap.remove(chatId);
            final StorageUpdater updater = new StorageUpdater(Storage.getInstance());
            updater.remove(OwnerKind.CHAT_SESSIONS, chatId);
            updater.flush();
        }
        // The anonymous Runnable needs an effectively final copy of the removed session.
        final ChatSessionValue finalCsv = csv;
        chatSubscriptionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The session is null when chatSessionMap had no entry for this id, for example
                // after a duplicate destroy message; then nothing is closed.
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

    private void handleUserMessage(ObjectMessage message) {
        try {
            final int userActionType = message.getIntProperty("usertype");
            // Type 0 carries a UserSessionValue and type 1 carries a String session id.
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

    private void handlePopupNotificationMessage(Message message) {
        try {
            // An unknown or missing notificationSource makes valueOf throw. That exception goes to
            // the catch below and an error is shown instead of a popup.
            final SupervisorTopic.NotificationSource notificationSource = SupervisorTopic.NotificationSource.valueOf(message.getStringProperty("notificationSource"));
            final String messageText = message.getStringProperty("notificationText");
            switch (notificationSource) {
                case CAMPAIGN: {
                    final long campaignId = message.getLongProperty("CAMPAIGN_ID");
                    // A campaign popup is shown only if canViewPopupForCampaign allows it for this
                    // campaign. Otherwise it is dropped silently.
                    if (canViewPopupForCampaign(campaignId)) {
                        UIUtils.showScrollableMessage(getClientFrame(), messageText);
                    }
                    break;
                }
                case WORKFLOW_RULE:
                    UIUtils.showScrollableMessage(getClientFrame(), com.syratec.cc.ui.i18n.common.Strings.CAPTION_WORKFLOW_RULE_NOTIFICATION, messageText);
                    break;
                default:
                    // Reached only for enum constants other than CAMPAIGN and WORKFLOW_RULE. The
                    // text is still shown, without a caption.
                    LOG.warn("Unknown notfication source in SupervisorTopic.POPUP_NOTIFICATION message: " + notificationSource);
                    UIUtils.showScrollableMessage(getClientFrame(), messageText);
            }


        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), "HandlePopupNotificationMessage", e, false);
        }
    }

    private void handleStatistics(ObjectMessage message) {
        LOG.entering("handleStatistics", message);
        try {
            final StatsContainer.PerfStats perfStats = new StatsContainer.PerfStats();
            // perfStats is filled by unpack and is only used for the debug log.
            final Collection<?> items = StatsContainer.unpack(message.getObject(), perfStats);
            LOG.debug("Unpacked statistics: " + perfStats);

            final Storage storage = Storage.getInstance();
            final StorageUpdater updater = new StorageUpdater(storage);

            final Map<String, Long> counters = new HashMap<String, Long>();
            LOG.debug("received " + items.size() + " stats values");

            for (final Object stats : items) {
                // Items are counted per runtime class name only when trace is on, for the summary
                // logged after the loop.
                if (LOG.isTraceEnabled()) {
                    final String key = stats.getClass().getName();
                    Long counter = counters.get(key);
                    if (counter == null) {
                        counter = 0L;
                    }
                    // The first item of a class starts from 0, so its count becomes 1.
                    counters.put(key, ++counter);
                }
                if (stats instanceof AgentStatsValue) {
                    final AgentStatsValue asv = (AgentStatsValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Agent statistics: " + asv);
                    }
                    if (saveAgentStatsValue(asv.getUserId(), asv)) {
                        updater.updateAgent(asv.getUserId(), asv);
                    }
                } else if (stats instanceof CampaignStatsValue) {
                    final CampaignStatsValue csv = (CampaignStatsValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Campaign statistics: " + csv);
                    }

                    long id = csv.getCampaignId();
                    final CampaignStatsValue old = campaignStatsHash.get(id);
                    // Equal repeated stats neither replace the cached value nor queue a storage
                    // update.
                    if (old == null || !old.equals(csv)) {
                        // Uses the same lock as agentStateUpdate and chatDestroyed, so the
                        // campaign caches and the storage queue change together with respect to
                        // those paths.
                        synchronized (storage) {
                            campaignStatsHash.put(id, csv);

                            CampaignStateValue state = cpgStateHash.get(id);
                            // stats for a campaign whose state is not known yet are kept aside
                            if (state == null && id != 0) {
                                tempCampaignStats.put(id, csv);
                            } else {
                                // The type falls back to 0 only when id is 0, because a missing
                                // state with a non-zero id was diverted to tempCampaignStats
                                // above.
                                int type = (state != null ? state.getType() : 0);
                                updater.updateCampaign(csv, type);
                            }
                        }
                    }
                    // Runs for every campaign stats value, even when the value equals the cached
                    // one and the storage update above was skipped.
                    updateCampaignManagerDetails(csv, message.getIntProperty("window_type"));
                } else if (stats instanceof CampaignListStatsValue) {
                    final CampaignListStatsValue clsv = (CampaignListStatsValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Campaign list stats value: " + clsv);
                    }
                    if (saveCampaignListStats(clsv)) {
                        updater.updateCampaign(clsv);
                        updateCampaignManagerDetails(clsv);
                    }
                } else if (stats instanceof CampaignPerformanceStatsValue) {
                    final CampaignPerformanceStatsValue cpsv = (CampaignPerformanceStatsValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Campaign performance stats value: " + cpsv);
                    }
                    if (saveCampaignDropCallStats(cpsv)) {
                        updater.updateCampaign(cpsv);
                    }
                } else if (stats instanceof AgentStateValue) {
                    final AgentStateValue asv = (AgentStateValue) stats;
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Agent state: " + asv);
                    }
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
                    // Items of any unlisted type are logged and skipped, and the rest of the batch
                    // is still processed.
                    LOG.error(MessageFormat.format(LogConstants.LOG_CANNOT_HANDLE_USER_MESSAGE, stats));
                }
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("Statistics summary: ");
                for (Map.Entry<String, Long> entry : counters.entrySet()) {
                    LOG.debug(entry.getKey() + ": " + entry.getValue());
                }
            }
            // One flush applies every update queued from this message. An exception inside the
            // loop skips both the flush and the popup menu refresh.
            updater.flush();
            updateAgentPopupMenu();
        } catch (Exception e) {
            LOG.error("Cannot handle statistics", e);
        }
    }
}
