/*
 * Turns call-center events (calls, agent states, campaign list stats, skill snapshots and campaign
 * starts) into Verint value objects and feeds them to a WfmIntegration as tasks on a one-thread
 * executor. While no executor exists, tasks wait in an in-memory list. updateWFMIntegration
 * creates the integration when WFM or scorecard is enabled, wires its name resolvers, CSV sinks
 * and current agent states, and exposes it to the peer through the SwitchoverManager. shutdown
 * lets pending tasks finish and writes the integration state to a backup file, which the
 * constructor restores if the file is under a day old. On switchover, this instance pauses the
 * peer, copies the peer's state, then makes the peer send its events here through the remote
 * proxy.
 */
package com.syratec.inf.stats.wfm;

import com.syratec.cc.campaign.CampaignsStateNotificationController;
import com.syratec.cc.campaign.common.CampaignState;
import com.syratec.cc.campaign.interfaces.CampaignStateNotification;
import com.syratec.cc.campaign.interfaces.CampaignsStateListener;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.stats.AgentStats;
import com.syratec.inf.stats.CallProps;
import com.syratec.inf.stats.CampaignStatsOptions;
import com.syratec.inf.stats.VerintConverters;
import com.syratec.inf.wfm.CSVFileSink;
import com.syratec.inf.wfm.SettingsImpl;
import com.syratec.inf.wfm.WFMStateDTO;
import com.syratec.inf.wfm.interfaces.OutputPathProvider;
import com.syratec.inf.wfm.interfaces.QueueNameResolver;
import com.syratec.inf.wfm.interfaces.Settings;
import com.syratec.inf.wfm.interfaces.WfmIntegration;
import com.syratec.inf.wfm.verint.value.AgentStatsValue;
import com.syratec.inf.wfm.verint.value.CallValue;
import com.syratec.inf.wfm.verint.value.QueueType;
import com.syratec.util.XMLConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections15.Predicate;
import org.jboss.logging.Logger;

/**
 * Entry point to the Verint WFM integration.
 * Converts call center events into a stream of stats for the
 * WfmIntegration. In addition, handles the configuration and the
 * lifecycle of the WfmIntegration.
 */
public class VerintWFMManagerImpl implements VerintWFMManager {

    private final Logger log;
    /**
     * Maximum age of a backup file that is still restored on startup: 86,400,000 ms.
     */
    private static final long MILLISECONDS_IN_DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Local integration; null while WFM and scorecard are both disabled, before creation and after
     * shutdown. Created only in setupWFMIntegration.
     */
    private WfmIntegration wfmIntegration;
    /**
     * Proxy to the integration registered under the same service name on the peer;
     * getWFMIntegration returns it instead of the local one once routeToRemote is set.
     */
    private WfmIntegration wfmIntegrationRemote;
    /**
     * Proxy to the peer's manager, used by switchover to pause, redirect and restart it; stays
     * null without a SwitchoverManager.
     */
    private VerintWFMManager verintWFMManagerRemote;

    private final Settings settings;
    private final VerintConverters converters;

    /**
     * Single-thread pool. It is null before creation and after shutdownExecutor, and in those
     * periods executeWFMTask buffers tasks in the list below.
     */
    ExecutorService executor;
    /**
     * Guarded by the instance lock, because executeWFMTask and createWFMTaskExecutor are both
     * synchronized; drained oldest first when an executor is created.
     */
    private final LinkedList<Runnable> tasks = new LinkedList<>();
    /**
     * Campaign id to start timestamp, filled from STARTING notifications; the converters read it
     * when building list stats.
     */
    private final Map<Long, Long> campaignStartTime = new ConcurrentHashMap<>();
    private final CustomerInfo customerInfo;
    private final CampaignStatsOptions campOptions;
    private final SwitchoverManager switchoverManager;
    private final StatsManager statsManager;
    // True if the traffic from switch callback shall be routed to the remote peer
    // Can be true during verint data transfer from PRIMARY to MAITENANCE instance
    private boolean routeToRemote;
    private DomainLocal domainLocal;
    private VerintWFMAbstractFactory verintWFMFactory;

    /**
     * Pulls the domain, the campaign notification controller and the object cache from the
     * CallCenterService, and builds settings from the partition, domain and provider ids.
     */
    public VerintWFMManagerImpl(
                    CustomerInfo info,
                    CampaignStatsOptions campOptions,
                    CallCenterService ccs,
                    SwitchoverManager switchoverManager,
                    StatsManager statsManager) {

        this(info, campOptions,
                        ccs.getDomainLocal(),
                        ccs.getCampaignController().getCampaignsStateNotificationController(),
                        ccs.getObjectsManager().getCache(),
                        switchoverManager,
                        statsManager,
                        new SettingsImpl(info.getPartitionId(), info.getDomainId(), EJBUtils.getThisProviderId()),
                        new VerintWFMFactory());

    }

    /**
     * Takes every collaborator directly, so settings and the integration factory can be replaced.
     */
    VerintWFMManagerImpl(
                    CustomerInfo info,
                    CampaignStatsOptions campOptions,
                    DomainLocal domainLocal,
                    CampaignsStateNotificationController campaignStateNotificationContoller,
                    CCObjectsCache cache,
                    SwitchoverManager switchoverManager,
                    StatsManager statsManager,
                    Settings settings,
                    VerintWFMAbstractFactory verintWFMFactory) {

        // The logger name carries domain and partition; for example, domain 5 and partition 3 give
        // "VerintWFMManagerImpl.D5.T3".
        log = Logger.getLogger("VerintWFMManagerImpl.D"+info.getDomainId()+".T"+info.getPartitionId());

        this.customerInfo = info;
        this.campOptions = campOptions;
        this.statsManager = statsManager;
        this.switchoverManager = switchoverManager;
        this.domainLocal = domainLocal;
        this.settings = settings;
        this.verintWFMFactory = verintWFMFactory;
        // The listener is registered before the integration exists; its tasks go through
        // executeWFMTask and are dropped while WFM and scorecard are both disabled.
        initCampaignStateListener(campaignStateNotificationContoller);
        this.converters = new VerintConverters(cache, settings);

        // Registers this object under "<class>.T<partition>" so the peer can call pause, start and
        // routeEventsToRemotePeer, and gets a proxy for the same name on the peer.
        if (switchoverManager != null) {
            String verintWFMManagerRemoteName = VerintWFMManagerImpl.getRemoteServiceName(VerintWFMManagerImpl.class, customerInfo.getPartitionId());
            switchoverManager.registerRemoteCallHandler(verintWFMManagerRemoteName, this);
            verintWFMManagerRemote = switchoverManager.createRemoteServiceProxy(verintWFMManagerRemoteName, VerintWFMManager.class);
        }

        // Reading the backup deletes it. A null result (no file, older than a day, unreadable)
        // creates a fresh integration. Either path also creates the executor, so tasks run before
        // start is called.
        if (settings.isVerintWfmEnabled() || settings.isScorecardEnabled()) {
            String json = getWFMStateFromBackupFile();
            if (json == null) {
                // Create new WfmIntegration object
                updateWFMIntegration();
            } else {
                // Create new WfmIntegration object using backedup state
                updateWFMIntegration(WFMStateDTO.fromJSON(json));
            }
        }

        log.info("VerintWFMManagerImpl is created.");
    }

    /**
     * After pause the executor is gone. When updateWFMIntegration returns false, because of
     * routing to the peer, disabled settings or a failed creation, a new executor is made here so
     * buffered tasks run. In the routing case they run against the remote proxy.
     */
    @Override
    public void start() {
        log.info("Starting VerintWFMManager");
        // if updateWFMIntegration(); returned true then wfmTaskExecutor is already created
        if(!updateWFMIntegration()){
            createWFMTaskExecutor();
        }
    }

    @Override
    public synchronized void pause() {
        log.info("Pausing VerintWFMManager");
        // The pool finishes tasks it already holds but this does not wait; new tasks are buffered
        // until an executor is created again.
        shutdownExecutor();
        if  (wfmIntegration != null) {
            // The integration is stopped but kept along with its state, so a switching peer can
            // still read it through the proxy.
            wfmIntegration.stop();
        }
    }

    @Override
    public void shutdown() {
        log.info("Shutting down VerintWFMManager");

        // Tasks already submitted are allowed to finish before the integration is closed.
        ExecutorService pending = executor;
        shutdownExecutor();
        if (pending != null) {
            try {
                pending.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        if (wfmIntegration != null) {
            // Saved after pending tasks finished, so the backup includes their effects; nulling
            // the field lets a later executeWFMTask build a new integration if WFM is enabled.
            saveWFMStateToBackupFile();
            wfmIntegration.close();
            wfmIntegration = null;
        }
        if (switchoverManager != null) {
            String svcName = getWFMIntegrationRemoteName();
            // Both handlers registered by this instance are removed: the integration one and the
            // manager one.
            switchoverManager.unregisterRemoteCallHandler(svcName);
            switchoverManager.unregisterRemoteCallHandler(getRemoteServiceName(VerintWFMManagerImpl.class, customerInfo.getPartitionId()));
            wfmIntegrationRemote = null;
        }

        log.info("VerintWFMManager shut down");
    }

    @Override
    public void routeEventsToRemotePeer() {
        log.info("Routing events to the remote peer");
        routeToRemote = true;
    }

    @Override
    public void switchover() {
        // Ensures a local integration exists to receive the transferred state, or shuts it down if
        // WFM has been disabled.
        updateWFMIntegration();

        if (!settings.isVerintWfmEnabled() && !settings.isScorecardEnabled() ) {
            log.info("[WFM/Switchover] Verint WFM is disabled, no need for switchover");
            return;
        }

        if (verintWFMManagerRemote == null) {
            log.error("Remote is not initialized. Ignoring switchover request.");
            return;
        }

        try {

            log.info("[WFM/Switchover] Stop processing incoming stats on PRIMARY. Queue them");
            // Stops the peer's executor so its state stays fixed during the transfer; the peer
            // buffers events arriving in the meantime in its task list.
            verintWFMManagerRemote.pause();

            log.info("[WFM/Switchover] Transfer state from PRIMARY");
            updateWFMStateFromRemotePeer();

            log.info("[WFM/Switchover] Route events from PRIMARY to MAINTANANCE");
            verintWFMManagerRemote.routeEventsToRemotePeer();

            log.info("[WFM/Switchover] Start processing events from PRIMARY");
            // The peer gets a new executor, and its buffered and new tasks now reach this
            // instance's integration through the proxy. A failure at any step is only logged;
            // steps already done are not undone.
            verintWFMManagerRemote.start();

        } catch (Exception e) {
            log.error("[WFM/Switchover] failed", e);
        }
    }

    @Override
    public void onSkillCall(final CallProps props) {
        executeWFMTask(new WFMTask() {
            @Override
            public void task() {
                // Only callType values 2, 7, 257 and 258 count as inbound here. A null type counts
                // as not inbound, so nothing is sent.
                boolean isInboundCall = props.callType != null && (props.callType.intValue() == 2
                                || props.callType.intValue() == 7
                                || props.callType.intValue() == 257
                                || props.callType.intValue() == 258);
                if (isInboundCall && settings.isQueueTypeSkill()) {
                    final CallValue callSkillQueue = converters.convert(props, QueueType.SKILL);
                    getWFMIntegration().onSkillCall(callSkillQueue);
                }
            }
        });
    }

    /**
     * Call enters the queue
     */
    @Override
    public void onSkillCallStarted(final CallProps props) {
        executeWFMTask(new WFMTask() {
            @Override
            public void task() {
                // A narrower set than onSkillCall: only types 2 and 7 count as inbound when the
                // call enters the queue.
                boolean isInboundCall = props.callType != null &&
                                (props.callType.intValue() == 2 ||
                                                props.callType.intValue() == 7);
                if (isInboundCall && settings.isQueueTypeSkill()) {
                    final CallValue callSkillQueue = converters.convert(props, QueueType.SKILL);
                    getWFMIntegration().onSkillCallStarted(callSkillQueue);
                }

            }
        });
    }

    @Override
    public void onCampaignCall(final CallProps props) {
        executeWFMTask(new WFMTask() {
            @Override
            public void task() {

                boolean isInboundCall = props.callType != null && (props.callType.intValue() == 2 ||
                        props.callType.intValue() == 7);
                // Non-inbound calls always go to the campaign queue, while inbound ones go there
                // only with campaign queue type enabled. With both types enabled, a type 7 call is
                // reported twice, once as CAMPAIGN and once as SKILL.
                if (!isInboundCall || (isInboundCall && settings.isQueueTypeCampaign())) {
                    final CallValue callCampaignQueue = converters.convert(props, QueueType.CAMPAIGN);
                    getWFMIntegration().onCampaignCall(callCampaignQueue);
                }
                if (isInboundCall && settings.isQueueTypeSkill()) {
                    final CallValue callSkillQueue = converters.convert(props, QueueType.SKILL);
                    getWFMIntegration().onCampaignCall(callSkillQueue);
                }

            }
        });
    }

    @Override
    public void onAgentCall(final CallProps props) {
        executeWFMTask(new WFMTask() {
            @Override
            public void task() {
                // Agent calls use the campaign-call entry point with the AGENT queue type and no
                // call-type filter.
                final CallValue agentCall = converters.convert(props, QueueType.AGENT);
                getWFMIntegration().onCampaignCall(agentCall);
            }
        });
    }

    @Override
    public void onCampaignCallStarted(final CallProps props) {
        executeWFMTask(new WFMTask() {
            @Override
            public void task() {
                // No inbound check here: with both queue types enabled each start is reported once
                // per type.
                if (settings.isQueueTypeCampaign()) {
                    final CallValue callCampaignQueue = converters.convert(props, QueueType.CAMPAIGN);
                    getWFMIntegration().onCampaignCallStarted(callCampaignQueue);
                }
                if (settings.isQueueTypeSkill()) {
                    final CallValue callSkillQueue = converters.convert(props, QueueType.SKILL);
                    getWFMIntegration().onCampaignCallStarted(callSkillQueue);
                }

            }
        });
    }

    @Override
    public void onNewAgentState(final AgentStateValue newStateValue) {
        executeWFMTask(new WFMTask() {
            @Override
            public void task() {
                // Conversion happens on the executor thread, when the task runs, not when the
                // event arrives.
                getWFMIntegration().onAgentStateChange(converters.convert(newStateValue));
            }
        });
    }

    @Override
    public void onCampaignListStatsChange(Collection<CampaignListStatsValue> changedCampaignListStats) {
        if (changedCampaignListStats.isEmpty()) {
            return;
        }

        // Each element is copied on the caller's thread, so later changes to the caller's objects
        // do not reach the task that runs afterwards.
        final Collection<CampaignListStatsValue> stats = new LinkedList<CampaignListStatsValue>();
        for (CampaignListStatsValue statElement : changedCampaignListStats) {
            stats.add(new CampaignListStatsValue(statElement));
        }

        executeWFMTask(new WFMTask() {
            @Override
            public void task() {
                getWFMIntegration().onCampaignListStatsChange(
                                converters.convert(stats, campaignStartTime));
            }

        });
    }

    @Override
    public void onUpdateSkillSnapshot(final SkillGroupSnapshotValue snapshot) {
        // Snapshots without a skill id are ignored
        if (snapshot.getSkillId() == 0) return;

        executeWFMTask(new WFMTask() {
            @Override
            public void task() {
                getWFMIntegration().onSkillSnapshot(converters.convert(snapshot));
            }
        });
    }

    /**
     * With partition 3 this gives "com.syratec.inf.wfm.interfaces.WfmIntegration.T3".
     */
    String getWFMIntegrationRemoteName() {
        return VerintWFMManagerImpl.getRemoteServiceName(WfmIntegration.class, customerInfo.getPartitionId());
    }

    static String getRemoteServiceName(Class<?> klass, long tenantId) {
        return klass.getCanonicalName() + ".T" + tenantId;
    }

    /**
     * Needs a non-null wfmIntegration. The file is overwritten in UTF-8, a null state writes
     * nothing, and write errors are only logged.
     */
    private void saveWFMStateToBackupFile() {
        log.info("Saving state to the backup file");
        Path path = settings.getVerintDomainBackup();
        String stateStr = wfmIntegration.getWFMState();
        if (stateStr != null) {
            try {
              Files.write(path, stateStr.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ex) {
                log.error("Cannot backup Verint state.", ex);
            }
        }
    }

    //This method used only for cases of switchover
    private void updateWFMStateFromRemotePeer() {
        // Copies the peer's state JSON into the local integration, then deletes this instance's
        // backup, so the next construction does not restore that older file.
        log.info("Updating state from the remote peer");
        if (wfmIntegrationRemote == null) {
            log.error("Remote is not initialized. Ignoring state transfer request.");
            return;
        }
        String json = wfmIntegrationRemote.getWFMState();
        log.trace(json);
        wfmIntegration.setWFMState(json);
        deleteWFMStateBackupFile();
    }

    //This method used when app is beeing loaded and file that was saved on shutdown exists
    private String getWFMStateFromBackupFile() {
        log.info("Updating state from the backup file");
        String json = null;
        File file = null;
        Path path = settings.getVerintDomainBackup();
        if (path == null) {
            log.error("Path for backup file is null.");
            return null;
        }

        try{
            // toFile throws UnsupportedOperationException for paths outside the default file
            // system.
            file = path.toFile();
        } 
        catch (UnsupportedOperationException e) {
            log.error("There are issue with openning of backup file.");
            return null;
        }

        if (file != null && file.exists()) {
            try {
                // Age is measured from the modification time: a file written 23 hours ago is read,
                // one written 25 hours ago is ignored. A lastModified of 0 (unknown) makes it look
                // old.
                if (new Date().getTime() - file.lastModified() < MILLISECONDS_IN_DAY) {
                    json = new String( Files.readAllBytes(path), StandardCharsets.UTF_8);
                }
            } catch (IOException ex) {
                log.error("Cannot read file: " + path, ex);
            } finally {
                // Runs even when the file was too old or unreadable, so a backup is used at most
                // once.
                try {
                    // Delete file regardless of it modification time
                    Files.delete(path);
                } catch (IOException ex) {
                    log.warn("Cannot delete file: " + path);
                }
            }
        }
        return json;
    }

    private void deleteWFMStateBackupFile() {
        Path path = settings.getVerintDomainBackup();
        try {
            Files.deleteIfExists(path);
        } catch (IOException ex) {
            log.warn("Cannot delete file: " + path);
        }
    }


    /**
     * Each call first tries to create the integration. The task is dropped when no local
     * integration exists; otherwise it runs now or waits for the next executor. Holding the lock
     * keeps it from landing in the list after createWFMTaskExecutor drained it.
     */
    private synchronized  void executeWFMTask(WFMTask task) {
        updateWFMIntegration();
        if (wfmIntegration == null) {
            return;
        }
        if (executor != null) {
            executor.execute(task);
        } else {
            tasks.add(task);
        }

    }

    // returns true if WFMTaskExecutor is already created
    private boolean updateWFMIntegration() {
        return updateWFMIntegration(null);
    }

    // returns true if WFMTaskExecutor is already created
    private boolean updateWFMIntegration(WFMStateDTO dto) {
        // Returns true only when a local integration exists or was just built. It returns false
        // when both features are disabled (closing an existing integration via shutdown), when
        // routing to the peer, or when creation threw.
        try {
            if (!settings.isVerintWfmEnabled() && !settings.isScorecardEnabled()) {
                if (wfmIntegration != null) {
                    log.info("VerintWFM is not enabled but wfmIntegration is not null.");
                    shutdown();
                }
                return false;
            } else if( routeToRemote ) {
                return false;
            }
            if (wfmIntegration == null) {
                log.info("VerintWFM is enabled: creating wmfIntegration");

                // Wiring finishes before the executor drains buffered tasks, so they see a fully
                // set-up integration; it is started after that.
                setupWFMIntegration(dto);
                log.info("VerintWFM is enabled: creating wmfTaskExecutor");
                createWFMTaskExecutor();
                wfmIntegration.start();
            }
            return true;
        } catch (Exception e) {
            log.error("", e);
        }
        return false;
    
    }

    private synchronized void createWFMTaskExecutor() {
        if (executor == null) {
            log.info("Creating WFM task executor");
            // One thread keeps tasks in submission order, which matters for state changes such as
            // campaign start times.
            executor = Executors.newFixedThreadPool(1);
            while (!tasks.isEmpty()) {
                // pop removes from the head, so buffered tasks are submitted oldest first.
                executor.execute(tasks.pop());
            }
        } else {
            log.warn("Executor has been already created");
        }
    }


    WfmIntegration getWFMIntegration() {
        // Read when a task runs, so a task buffered before routing changed goes to the peer if it
        // runs afterwards.
        return routeToRemote ? wfmIntegrationRemote :  wfmIntegration;
    }

    private void setupWFMIntegration(WFMStateDTO dto) {
        log.info("Setting up Verint WFM Integration");

        // A null dto yields an integration with no restored state; the zone comes from the domain
        // configuration.
        wfmIntegration = verintWFMFactory.create(settings,
                        campOptions, getDomainZoneId(), dto);

        wfmIntegration.setCampaignNameResolver(new QueueNameResolver(){
            @Override
            public String getName(Long id) {
                return converters.getCampaignName(id);
            }
        });
        wfmIntegration.setSkillNameResolver(new QueueNameResolver(){
            @Override
            public String getName(Long id) {
                return converters.getSkillName(id);
            }
        });

        // Agent-state CSV uses '|' as delimiter, while the other sinks use ','. Each path comes
        // from settings through a provider the sink calls.
        wfmIntegration.setAgentStatsSink(new CSVFileSink(new OutputPathProvider(){
            @Override
            public Path getPath() {
                return settings.getAgentStatePath();
            }}, '|'));

        wfmIntegration.setInboundStatsSink(new CSVFileSink(new OutputPathProvider(){
            @Override
            public Path getPath() {
                return settings.getInboundStatsPath();
            }}, ','));

        wfmIntegration.setOutboundStatsSink(new CSVFileSink(new OutputPathProvider(){
            @Override
            public Path getPath() {
                return settings.getOutboundStatsPath();
            }}, ','));

        wfmIntegration.setListStatsSink(new CSVFileSink(new OutputPathProvider(){
            @Override
            public Path getPath() {
                return settings.getListStatsPath();
            }}, ','));

        wfmIntegration.setScorecardStatsSink(new CSVFileSink(new OutputPathProvider(){
            @Override
            public Path getPath() {
                return settings.getScorecardStatsPath();
            }}, ','));

        // Seeds the integration with the current state of every agent that has one. Agents with a
        // null state value are skipped, and a repeated agent id keeps the last value.
        Map<Long,AgentStatsValue> agentStates = new HashMap<>();
        for (AgentStats agentStat : statsManager.getAllAgentStats()) {
            Long agentId = agentStat.getAgentId();
            AgentStateValue stateValue = agentStat.getStateValue();
            if (stateValue == null) {
                continue;
            }
            agentStates.put(agentId, converters.convert(stateValue));
        }
        wfmIntegration.setAgentStates(agentStates);

        //setup communication via SwitchoverManager
        if (switchoverManager != null) {
            String svcName = getWFMIntegrationRemoteName();

            // A proxy left from an earlier setup means a handler is still registered under this
            // name, so it is removed before registering the new integration.
            if (wfmIntegrationRemote != null) {
                log.error("Unexpected to see wfmIntegrationRemote initialized.");
                switchoverManager.unregisterRemoteCallHandler(svcName);
            }
            log.info("Registering RemoteCallHandler for WFM integration: " + svcName);
            switchoverManager.registerRemoteCallHandler(svcName, wfmIntegration);
            wfmIntegrationRemote = switchoverManager.createRemoteServiceProxy(svcName, WfmIntegration.class);
        }
    }

    /**
     * Does not wait for running tasks; shutdown waits on the captured pool itself.
     */
    private synchronized void shutdownExecutor() {
        log.info("Shutting down task executor");
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Falls back to the DomainConfig default zone when the domain configuration cannot be read.
     */
    ZoneId getDomainZoneId() {
        try {
            return domainLocal.getDomainConfig().getDefaultTimeZone().toZoneId();
        } catch (XMLConfig.XMLConfigException e) {
            log.error("", e);
            log.error("Failed to get time zone for domain=" + customerInfo.getDomainId() + " from settings. Using default timezone");
            return DomainConfig.DEF_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE.toZoneId();
        }
    }

    /**
     * Start times are stored inside a WFM task, so they are written on the executor thread in
     * order with the list-stats conversions that read them, and skipped when no integration
     * exists.
     */
    private void initCampaignStateListener(CampaignsStateNotificationController campaignsStateNotificationController) {
        CampaignsStateListener listener = new CampaignsStateListener() {

            @Override
            public void onStateChanged(final CampaignStateNotification state) {
                if (state.state == CampaignState.STARTING) {
                    executeWFMTask(new WFMTask() {
                        @Override
                        public void task() {
                            campaignStartTime.put(state.campaignId, state.timestamp);
                        }
                    });
                }
            }
        };
        // The filter and the listener's own check both accept only STARTING, so other states never
        // queue a task.
        Predicate<CampaignStateNotification> filter = new Predicate<CampaignStateNotification>() {
            @Override
            public boolean evaluate(CampaignStateNotification notification) {
                // Filter passed with the listener; it matches STARTING notifications.
                return notification.state == CampaignState.STARTING;
            }
        };
        campaignsStateNotificationController.addAsyncCampaignsStateListener(listener, filter);
    }
}
