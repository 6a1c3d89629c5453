/*
 * Extends the shared statistics base with this deployment's data sources and sinks: existence
 * checks through EJB local homes, domain settings read from the database, and supervisor
 * statistics published as SupervisorStatMessage through the call center's PublishingService. Each
 * call, agent and skill event goes first to the base class and then to a Verint WFM manager, so
 * both see the same stream. The instance also listens for maintenance-host switchovers, turning
 * their phases into the base class's preparing, started and cancelled steps. close() undoes the
 * registrations made in the constructor.
 */
package com.syratec.inf.stats;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsPeriod;
import com.syratec.cc.interfaces.CampaignPerformanceStatsProps;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.UserGroupLocalHome;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.inf.maintenance.ResourcesInfo;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.SupervisorStatMessage;
import com.syratec.inf.stats.wfm.VerintWFMManager;
import com.syratec.inf.stats.wfm.VerintWFMManagerImpl;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.XMLConfig;

import java.io.Serializable;
import java.util.Collection;
import java.util.TimeZone;

import javax.ejb.FinderException;

public class StatsManagerImpl extends StatsManagerBase implements SwitchoverListener {

    /**
     * Minimum gap between database reads of the domain settings; the flag getters below reuse
     * cached values until this much time has passed.
     */
    private static final long SHOULD_ZIP_STATISTICS_DB_CHECK_PERIOD = 10 * 60 * 1000L; // 10 minutes
    /**
     * Bounds for the full-update interval read from the domain, applied in
     * updateDomainStatisticsSettings: a stored 1 becomes 2 and a stored 2000 becomes 1440.
     */
    private static final int MIN_STATS_FULL_UPDATE_INTERVAL_MINUTES = 2;
    private static final int MAX_STATS_FULL_UPDATE_INTERVAL_MINUTES = 24 * 60;  // no more than once in a day

    /**
     * Time of the last attempted settings read, in epoch milliseconds; starting at 0 makes the
     * first flag lookup always read the database.
     */
    private long shouldZipStatisticsLastDbCheck;
    /**
     * Domain flag bits cached by updateDomainStatisticsSettings and tested by the zip and
     * full-update getters.
     */
    private long domainFlags;

    private final PublishingService publisher;
    private final SwitchoverManager switchoverManager;
    private final VerintWFMManager verintWFMManager;
    private final DomainLocal domainLocal;
    private final com.syratec.datamodel.CustomerInfo info;
    private final StatsSubscriptionControlTopic statsSubscriptionControl;

    /**
     * Global and per-domain views of the same kryo property group; the domain property is read
     * with the global one as its default.
     */
    VccConfig kryoGlobalConfig;
    VccConfig kryoDomainConfig;

    /**
     * Order matters here: the base class gets a customer-info wrapper and an SLA provider, the
     * subscription topic is built with this object as its listener, init() runs, and only then is
     * the WFM manager created with campOptions. For non-PCO domains the instance registers for
     * switchover events, and if registration reports this host as maintenance host the WFM manager
     * is switched over before start(), which runs for every domain.
     */
    public StatsManagerImpl(CallCenterService ccs, SwitchoverManager switchoverManager, F9ThreadFactory threadFactory) {
        super(new CustomerInfoWrapper(ccs.getCustomerInfo()), new SkillSLASettingsProviderImpl(ccs.getObjectsManager().getCache()), threadFactory);
        this.info = ccs.getCustomerInfo();
        this.publisher = ccs.getPublishingService();
        this.switchoverManager = switchoverManager;
        this.domainLocal = ccs.getDomainLocal();
        this.statsSubscriptionControl = new StatsSubscriptionControlTopic(info.getDomainId(), log, publisher, this);

        kryoGlobalConfig = new VccConfig("com.syratec.inf.stats.kryo");
        kryoDomainConfig = VccConfig.createDomainSpecificConfig("com.syratec.inf.stats.kryo", this.domainId);

        init();

        this.verintWFMManager = new VerintWFMManagerImpl(this.info, campOptions, ccs, switchoverManager, this);

        if (!ccs.isPCODomain()) {
            boolean isMaintenanceHost = switchoverManager.addSwitchoverListener(this);
            if (isMaintenanceHost) {
                verintWFMManager.switchover();
            }
        }

        verintWFMManager.start(); // TODO how this should be tied to maintenance host ???
    }

    @Override
    public void createSubscribers() {
        this.statsSubscriptionControl.createSubscribers();
    }

    /**
     * Teardown order: stop switchover notifications, close the stats subscription topic, close the
     * base class, then shut down the WFM manager.
     */
    @Override
    public synchronized void close() {
        if (this.switchoverManager != null) {
            this.switchoverManager.removeSwitchoverListener(this);
        }
        this.statsSubscriptionControl.close();
        super.close();
        verintWFMManager.shutdown();
    }

    /**
     * The domain's default time zone from its XML config; on XMLConfigException the error is
     * logged and DomainConfig's default zone is returned instead.
     */
    TimeZone getDomainTimeZone(){
        try{
            return domainLocal.getDomainConfig().getDefaultTimeZone();
        }catch(XMLConfig.XMLConfigException e){
            log.error("Failed to get time zone for domain=" + domainId + " from settings. Using default timezone");
            return DomainConfig.DEF_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE;
        }
    }

    @Override
    protected CampaignPerformanceStatsProps readPerformanceStatsProps() {
        CampaignPerformanceStatsPeriod period = CampaignPerformanceStatsPeriod.ROLLING_30_DAYS;
        boolean isEuropeanDomain = FlagsUtil.isSet(domainLocal.getPartition().getAccount().getExtents().getFlags(), 62);
        if (isEuropeanDomain) {
            period = CampaignPerformanceStatsPeriod.SINCE_MIDNIGHT;
        }
        return new CampaignPerformanceStatsProps(period, getDomainTimeZone());
    }

    /**
     * Looks the campaign up through its partition's local home; a FinderException is logged and
     * mapped to null so callers treat the campaign as deleted.
     */
    private PDCampaignLocal readCampaign(long campaignId) {
        try {
            PDCampaignLocalHome lh = PDCampaignUtil.getLocalHome(partitionId);
            return lh.findByPrimaryKey(campaignId);
        } catch (FinderException ex) {
            log.warn("Campaign with id=" + campaignId + " does not exist!!! Treat as deleted...");
            return null;
        }
    }

    /**
     * Three-valued result: flag bit 27 of an existing campaign, or null when readCampaign finds
     * none.
     */
    @Override
    protected Boolean isCampaignOutbound(long campaignId) {
        PDCampaignLocal localCampaign = readCampaign(campaignId);
        if (localCampaign != null) {
            return FlagsUtil.isSet(localCampaign.getFlags(), 27);
        } else {
            return null;
        }
    }

    /**
     * Existence is shown by findByPrimaryKey returning without FinderException; the bean it finds
     * is discarded.
     */
    @Override
    protected boolean doesACDExist(long userGroupId) {
        try {
            UserGroupLocalHome lh = CustomerLocalHomes.getUserGroupHome(partitionId);
            lh.findByPrimaryKey(userGroupId);
            return true;
        } catch (FinderException ex) {
            log.warn("Skill with id=" + userGroupId + " does not exist!!! Treat as deleted...");
            return false;
        }
    }

    /**
     * Result comes from checkUserRole with the "Agent" role; a FinderException yields false.
     */
    @Override
    protected boolean doesAgentExist(long agentId) {
        try {
            return LocalHomes.getUserMainHome(false).checkUserRole(agentId, "Agent");
        } catch (FinderException ex) {
            log.warn("Agent with id=" + agentId + " does not exist!!! Treat as deleted...");
            return false;
        }
    }

    /**
     * Refreshes all cached domain settings together (flags, full-update interval and kryo switch),
     * then logs them through dumpStatsManagerOptions.
     */
    private void updateDomainStatisticsSettings() {
        if (System.currentTimeMillis() - shouldZipStatisticsLastDbCheck > SHOULD_ZIP_STATISTICS_DB_CHECK_PERIOD) {
            // The timestamp moves before the read, so a failed read is also not retried until the
            // period has passed again.
            shouldZipStatisticsLastDbCheck = System.currentTimeMillis();
            log.debug("Checking DomainFlags.ZIP_SUPERVISOR_STATS(#32) in DB");
            try {
                // This local variable shadows the domainLocal field and holds a fresh lookup by
                // domainId.
                DomainLocal domainLocal = LocalHomes.getDomainHome(false).findById(domainId);
                domainFlags = domainLocal.getFlags();
                statsFullUpdateIntervalMinutes = domainLocal.getSupervisorStatsFullUpdateIntervalMinutes();
                if(statsFullUpdateIntervalMinutes < MIN_STATS_FULL_UPDATE_INTERVAL_MINUTES){
                    statsFullUpdateIntervalMinutes = MIN_STATS_FULL_UPDATE_INTERVAL_MINUTES;
                }else if(statsFullUpdateIntervalMinutes > MAX_STATS_FULL_UPDATE_INTERVAL_MINUTES){
                    statsFullUpdateIntervalMinutes = MAX_STATS_FULL_UPDATE_INTERVAL_MINUTES;
                }
                // Domain "enabled" property, defaulting to the global "enabled" property, which
                // itself defaults to kryoEnabledDefault.
                kryoEnabled = kryoDomainConfig.getBooleanProperty("enabled", kryoGlobalConfig.getBooleanProperty("enabled", kryoEnabledDefault));
                dumpStatsManagerOptions();
            } catch (FinderException e) {
                log.error("Error while reading domain settings", e);
            }
        }
    }

    /**
     * Delta notifications per full update: the interval minutes are multiplied by 60 and divided
     * by currentDeltaNotifyInterval, then cast to int; for example 5 minutes with an interval of
     * 10 gives 300 / 10 = 30.
     */
    protected int getFullStatsUpdateRate() {
        return  (int)(statsFullUpdateIntervalMinutes * 60 / currentDeltaNotifyInterval);
    }

    /**
     * Each flag getter first refreshes the settings if the check period has lapsed, then answers
     * from the cache; zipping follows bit 32, the ZIP_SUPERVISOR_STATS flag named in the debug
     * log.
     */
    @Override
    protected boolean getShouldZipStatisticsFlag() {
        updateDomainStatisticsSettings();
        return FlagsUtil.isSet(domainFlags, 32);
    }

    @Override
    protected boolean getKryoEnabledFlag() {
        updateDomainStatisticsSettings();
        return kryoEnabled;
    }

    /**
     * Full updates are disabled when bit 48 of the cached domain flags is set.
     */
    @Override
    protected boolean getDisableFullStatisticsUpdatesFlag() {
        updateDomainStatisticsSettings();
        return FlagsUtil.isSet(domainFlags, 48);
    }

    /**
     * Wraps the base class's payload and its metadata into a SupervisorStatMessage and hands it to
     * the publishing service.
     */
    @Override
    protected void publishMessage(int type, long timeToLive, int tz, int time, Serializable msg, boolean isFull) {
        publisher.publishMessage(new SupervisorStatMessage(type, timeToLive, tz, time, msg, isFull));
    }

    /**
     * Every event hook calls the base class first, then forwards the same object to the WFM
     * manager.
     */
    @Override
    public void onSkillCallStarted(CallProps props) {
        super.onSkillCallStarted(props);
        this.verintWFMManager.onSkillCallStarted(props);
    }

    @Override
    public void onSkillCallHandled(CallProps props) {
        super.onSkillCallHandled(props);
        this.verintWFMManager.onSkillCall(props);
    }

    @Override
    public void onCampaignCallHandled(CallProps props) {
        super.onCampaignCallHandled(props);
        this.verintWFMManager.onCampaignCall(props);
    }

    @Override
    public void onAgentCallHandled(CallProps props) {
        // Calls marked ignoreForGeneralStatistics skip the base statistics but still reach the WFM
        // manager.
        if (!props.ignoreForGeneralStatistics) {
            super.onAgentCallHandled(props);
        }
        this.verintWFMManager.onAgentCall(props);
    }

    @Override
    public void onCampaignCallStarted(CallProps props) {
        super.onCampaignCallStarted(props);
        this.verintWFMManager.onCampaignCallStarted(props);
    }

    @Override
    public void onNewAgentState(AgentStateValue newStateValue) {
        super.onNewAgentState(newStateValue);
        this.verintWFMManager.onNewAgentState(newStateValue);
    }

    @Override
    public void onCampaignListStatsChange(Collection<CampaignListStatsValue> changedCampaignListStats) {
        super.onCampaignListStatsChange(changedCampaignListStats);
        this.verintWFMManager.onCampaignListStatsChange(changedCampaignListStats);
    }

    @Override
    public  void onUpdateSkillSnapshot(SkillGroupSnapshotValue snaphot){
        super.onUpdateSkillSnapshot(snaphot);
        this.verintWFMManager.onUpdateSkillSnapshot(snaphot);
    }

    /**
     * Among the switchover callbacks, only cancel, prepare and ready change statistics state; the
     * rest only log. Returning true accepts the connection.
     */
    @Override
    public boolean onMaintenanceHostConnected(SwitchoverContext ctx) {
        log.info("onMaintenanceHostConnected " + ctx);
        return true;
    }

    @Override
    public void onMaintenanceHostDisonnected(SwitchoverContext ctx) {
        log.info("onMaintenanceHostDisonnected " + ctx);
    }

    @Override
    public void onSwitchoverCanceled(SwitchoverContext ctx) {
        log.info("onSwitchoverCanceled " + ctx);
        switchoverCancelled();
    }

    /**
     * Returning true agrees to the switchover once switchoverPreparing() has run.
     */
    @Override
    public boolean onPrepareSwitchover(SwitchoverContext ctx, int announcementSec, int switchoverMaxDurationMin) {
        log.info("onPrepareSwitchover " + ctx + " in " + announcementSec + " seconds: flushing stats");
        switchoverPreparing();
        return true;
    }

    /**
     * This ready signal, not onSwitchoverStarted, triggers the base class's switchoverStarted()
     * step.
     */
    @Override
    public void onReadyToSwitchover(SwitchoverContext ctx, ResourcesInfo rsp) {
        log.info("onReadyToSwitchover " + ctx);
        switchoverStarted();
    }

    @Override
    public void onSwitchoverStarted(SwitchoverContext ctx) {
        log.info("onSwitchoverStarted " + ctx);
    }

    @Override
    public void onSwitchoverCompleteRequested(SwitchoverContext ctx) {
        log.info("onSwitchoverCompleteRequested " + ctx);
    }

    @Override
    public void onSwitchoverPreCompleted(SwitchoverContext ctx) {
        log.info("onSwitchoverPreCompleted " + ctx);
    }

    @Override
    public void onSwitchoverCompleted(SwitchoverContext ctx) {
        log.info("onSwitchoverCompleted " + ctx);
    }

    @Override
    public void onSwitchoverAllNotified(SwitchoverContext ctx) {
        log.info("onSwitchoverAllNotified " + ctx);
    }
}
