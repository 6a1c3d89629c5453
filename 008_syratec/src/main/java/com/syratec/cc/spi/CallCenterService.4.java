package com.syratec.cc.spi;
import com.syratec.cc.acd.AgentStateListener;
import com.syratec.cc.acd.AgentStateListenerFanout;
import com.syratec.cc.acd.AgentStateManager;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.LeaveMessageForCallMgrImpl;
import com.syratec.cc.campaign.interfaces.LeaveMessageForCallMgr;
import com.syratec.cc.chat.CCChatSessionsManager;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.monitoring.MonitorManager;
import com.syratec.cc.cm.monitoring.RandomMonitorManager;
import com.syratec.cc.conf.AniGroupConfManager;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.conf.ExtensionChecker;
import com.syratec.cc.conf.MrcpHeaders;
import com.syratec.cc.connectors.manager.ConnectorManager;
import com.syratec.cc.connectors.manager.ConnectorManagerFactory;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.custresources.CCCustomResourcesMgr;
import com.syratec.cc.di.DependManagerImpl;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.eventLog.EventLoggerImpl;
import com.syratec.cc.interaction.InteractionFeature;
import com.syratec.cc.interaction.InteractionSessionManager;
import com.syratec.cc.interaction.impl.InteractionSessionManagerImpl;
import com.syratec.cc.interfaces.AniGroupUtil;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CustomerSettingsUtil;
import com.syratec.cc.interfaces.DialProfileLocalHome;
import com.syratec.cc.interfaces.DialProfileUtil;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.SumManager;
import com.syratec.cc.lu.LiveUpdateManager;
import com.syratec.cc.ownership.ObjectOwnershipManager;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.skill.CCSkillManager;
import com.syratec.cc.ssl.CCCertificateManager;
import com.syratec.cc.userprofile.CCUserProfileManager;
import com.syratec.cc.users.CCUserManager;
import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.cc.users.TrustedIPManager;
import com.syratec.cc.users.UserSessionProducer;
import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.cc.vm.impl.ComplexVmNotifier;
import com.syratec.cc.workflow.WorkflowManager;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.dao.impl.customer.DomainScheduleDaoImpl;
import com.syratec.datamodel.impl.VoicemailTableImpl;
import com.syratec.dataservices.DataservicesUtils;
import com.syratec.dataservices.vccconfig.ConfigEventsPublisherService;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.gast.AgentGracefulModeAdapter;
import com.syratec.gast.AgentPresenceAcdAdapter;
import com.syratec.gast.AgentPresenceManager;
import com.syratec.gast.AgentStateGASTListener;
import com.syratec.gast.CampaignsCacheAdapter;
import com.syratec.gast.CampaignsStateAdapter;
import com.syratec.gast.GastSettingsAdapter;
import com.syratec.gast.GracefulModeManager;
import com.syratec.gast.RouterAgentFanout;
import com.syratec.gast.UsersCacheAdapter;
import com.syratec.i18n.LocalizationManager;
import com.syratec.inf.DSInfo;
import com.syratec.inf.DomainPasswordBlacklist;
import com.syratec.inf.PasswordBlacklist;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.cdr.audit.AuditTableImpl;
import com.syratec.inf.dialreg.DialRegistryService;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.core.FTAssistantImpl;
import com.syratec.inf.fileTransfer.core.FTDomainConfig;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.MailUtil;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.notification.NotificationService;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.stats.StatsManagerImpl;
import com.syratec.ivr.assets.IvrResourceManager;
import com.syratec.ivr.assets.impl.IvrResourceManagerImpl;
import com.syratec.ivr.backup.IvrBackupManager;
import com.syratec.ivr.backup.IvrRestoreManager;
import com.syratec.ivr.backup.impl.BackupManagerImpl;
import com.syratec.ivr.backup.impl.RestoreManagerImpl;
import com.syratec.ivr.debug.IvrDebugRequestManager;
import com.syratec.ivr.scheduler.domain.DomainScheduleManager;
import com.syratec.ivr.scheduler.domain.impl.DomainScheduleManagerImpl;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.messenger.agent.AgentMessageProducer;
import com.syratec.scheduler.sum.SumManagerImpl;
import com.syratec.service.annotations.VccService;
import com.syratec.sweeper.Sweeper;
import com.syratec.toolkit.WebCustomizationManagerImpl;
import com.syratec.toolkit.interfaces.WebCustomizationManager;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.PerfUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import javax.inject.Inject;
import org.jboss.logging.Logger;
import org.slf4j.LoggerFactory;

@VccService
@MBean(description = "Call Center Service, deployed per each customer domain." )
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener
        {

    @Inject
    private NotificationService notificationService;

    @Inject
    private DialRegistryService dialRegistryService;


    private Logger log = null;



    private DomainLocal domainLocal = null;

    private ExecutorService executorService = null;


    private PartitionLocal partLocal = null;
    private ExtentsLocal extentsLocal = null;

    private volatile CCUserSessionManager sessionManager = null;
    private volatile CCChatSessionsManager chatManager = null;

    private volatile CallManagerImpl callManager = null;
    private volatile SwitchoverManager mmanager;

    private int jmxInvocationTimeout = 90;

    private WebCustomizationManager webCustomizationManager;

    private long partitionId;
    private String domain;
    private Long domainId;
    private CustomerInfo custInfo;
    private DSInfo dsInfo;
    private DomainSettingsLocal domainSettingsLocal;

    private volatile StatsManagerImpl statsManager = null;
    private volatile LocalizationManager localizationManager;


    private volatile ConfigEventsPublisherService configEventsPublisherService;
    private volatile CCEventBus eventBus;
    private volatile CCObjectsCacheManager objectsManager;

    private final PublishingService publishingService;
    private final AgentMessageProducer agentMessenger;
    private AuditTableImpl auditTable;

	private MonitorManager monitorManager =  null;
    private RandomMonitorManager randomMonitorManager = null;
    private LiveUpdateManager liveUpdateManager = null;
    private volatile AgentStateManager agentStateManager;
    private volatile CCACDManager acdManager;
    private RouterAgentFanout routerAgentFanout;
    private volatile CCCampaignController cpgController = null;
    private volatile LeaveMessageForCallMgr leaveMessageForCallMgr = null;
    private volatile CCConfigurationManager configurationManager = null;
    private CCSkillManager skillManager = null;
    private volatile CCUserProfileManager userProfileManager = null;
    private volatile CCCrmManager crmManager = null;
    private volatile CCVoicemailManager vmManager = null;
    private volatile ComplexVmNotifier vmNotifier;
    private volatile CCUserManager userManager = null;
    private volatile CCCertificateManager certManager = null;
    private volatile ConnectorManager connectorManager = null;
    private SurveyController surveyCtrl;
    private SumManager sumManager = null;
    private PromptManager promptManager = null;
    private ObjectOwnershipManager objectOwnershipManager = null;
    private IvrDebugRequestManager ivrDebugRequestManager = null;
    private volatile WorkflowManager autoRulesManager = null;
	private EventLogger eventLogger = null;
    private volatile DependManagerImpl dependManager = null;
    private FTDomainConfig fileTransferDomainConfig = null;
    private ExtensionChecker extChecker = null;

    private AniGroupConfManager aniGroupConfManager;

    private GracefulModeManager gracefulModeManager = null;
    private AgentPresenceManager agentPresenceManager = null;
    private volatile CCCustomResourcesMgr customResourcesManager = null;
    private volatile boolean    				isPcoDomain = false;

    private IvrBackupManager ivrBackupManager = null;
    private IvrRestoreManager ivrRestoreManager = null;
    private volatile Map<InteractionFeature, InteractionSessionManager> interactionSessionManagers = Maps.newHashMap();
    private IvrResourceManager ivrResourceManager = null;
    private DomainScheduleManager domainScheduleManager = null;
    private volatile PasswordBlacklist passwordBlacklistManager = null;
    private Sweeper chatManagerSweeper;

    private final MrcpHeaders domainDefaultMrcptHeaders = new MrcpHeaders();

	/**
	 * Builds every per-domain manager in dependency order; domainLocal, partLocal, extentsLocal,
	 * log, executorService and the injected services must already be set, because the first lines
	 * read them directly. Any exception not caught locally aborts the whole initialization and
	 * leaves the fields assigned so far in place.
	 */
	private void initVars() throws Exception{

		domain = domainLocal.getName();

        domainId = domainLocal.getId();
        partitionId = partLocal.getId();
        PerfUtils.startSimple("closeFactoryForPartition");
        // The IdFactory for this partition is dropped from the cache so that it is created again
        // for this startup. A failure here is only logged and does not stop initialization.
        try{
            log.debug("Remove IdFactory for partition " + partitionId + " from cache");
            IdFactory.closeFactoryForPartition(partitionId);
        }catch (Exception e){
            log.warn("Exception while trying to remove IdFactory for partition " + partitionId, e);
        }
        custInfo = partLocal.getCustomerInfo();
        dsInfo = partLocal.getDSInfo();
        // Falls back to 90 when the config property is absent, which matches the field default.
        jmxInvocationTimeout = LocalHomes.getVccConfigHome(false).getIntValue("com.syratec.cc.spi.ccs.jmsConnectionTimeOut", 90);
        isPcoDomain = getDomainLocal().isPCODomain();
        PerfUtils.startSimple("mmanager");
		mmanager = MaintenanceUtils.getMaintenanceManager(domainId);
        PerfUtils.startSimple("domainSettingsLocal");
        domainSettingsLocal = domainLocal.getDomainSettings();

		localizationManager = new LocalizationManager(this);
        randomMonitorManager = new RandomMonitorManager(this);

        // The objects manager is created early because its cache feeds the voicemail notifier, the
        // extension checker, the survey controller and the cache change listeners further down.
        objectsManager = createObjectsManager();

        PerfUtils.startSimple("setNotificationParameters");
        // Publishing must get its parameters before any manager that may publish is constructed.
        publishingService.setNotificationParameters(notificationService, domainId, getLogger());

        PerfUtils.startSimple("dependManage");
        dependManager = new DependManagerImpl(this);
        long speechCompleteTimeout = CCUtils.getLongPropertyValue("DefaultSpeechCompleteTimeout", 1000);
        log.info("Setting SPEECH_COMPLETE_TIMEOUT MRCP header to " + speechCompleteTimeout);
        // The default speech complete timeout, 1000 unless the property is set, is stored as a
        // string header value for every MRCP request of the domain.
        domainDefaultMrcptHeaders.addMrcpHeader("SPEECH_COMPLETE_TIMEOUT", Long.toString(speechCompleteTimeout));

        PerfUtils.start("configurationManager");
        try {
            // The configuration manager is created before the call, voicemail and graceful mode
            // wiring, which read settings from it; stop() sits in finally so the timer is closed
            // even when the constructor throws.
            configurationManager = new CCConfigurationManager(this, domainLocal,
                    getThreadFactory());
        } finally {
            PerfUtils.stop();
        }
        PerfUtils.startSimple("callManagerImpl");
        CallManagerImpl callManagerImpl = new CallManagerImpl(getLogger().getName(), this, getDomainId(), domainLocal, getThreadFactory().newThreadFactory("callManager"), dialRegistryService);
        callManager = callManagerImpl;
        // getChannelService() is checked only after callManager is assigned; a missing channel
        // service is fatal and stops initialization here, before any of the later managers are
        // created.
        if (getChannelService() == null) {
            Exception e = new Exception("Channel service not found");
            log.fatal(e.getMessage(), e);
            throw e;
        }

        PerfUtils.startSimple("monitorManager");
        monitorManager = new MonitorManager(this);

        PerfUtils.startSimple("liveUpdateManager");
        liveUpdateManager = new LiveUpdateManager(this);

        F9ThreadFactory vmThreadFactory = getThreadFactory().newThreadFactory("voicemailManager");
        PerfUtils.startSimple("crmManager");
        crmManager = new CCCrmManager(this, getThreadFactory().newThreadFactory("crmManager"));

        CCObjectsCache objectsCache = objectsManager.getCache();

        DialProfileLocalHome dialProfileHome = DialProfileUtil.getLocalHome(partitionId);
        PerfUtils.startSimple("vmManager");
        vmNotifier = new ComplexVmNotifier(domainId, agentMessenger, dialProfileHome, objectsCache,
                MailUtil.getJavamailSession(),
                domainSettingsLocal.getVm2EmailReplyToAddr(),
                domainSettingsLocal.getVm2EmailMaxVmSize(),
                log.getName() + '.');

        // Voicemail gets its own cached pool and a one-thread scheduled pool, both built from the
        // voicemail thread factory, so its work is kept apart from the shared executorService.
        vmManager = new CCVoicemailManager(domainLocal,
                configurationManager,
                CustomerLocalHomes.getUserGroupHome(partitionId),
                Executors.newCachedThreadPool(vmThreadFactory),
                Executors.newScheduledThreadPool(1, vmThreadFactory),
                new VoicemailTableImpl(partitionId, custInfo.getDBInfo()),
                vmNotifier,
                log.getName());

        PerfUtils.startSimple("sessionManager");
        // The session manager is sized from the agent limit: with getMaxAgents() of 100, 100 *
        // 0.75 + 1 = 76.0, cast to 76; with 0 agents the size is 1, so it is never zero.
        sessionManager = new CCUserSessionManager(this, executorService, (int) ((extentsLocal.getMaxAgents() * 0.75) + 1), getLogger().getName(), new TrustedIPManager(getPartitionId(), getDomainId()), new UserSessionProducer());

        chatManager = new CCChatSessionsManager(this, getThreadFactory().newThreadFactory("chatSessionManager"));
        // The sweeper calls the chat manager every 60000 ms, one minute, on the shared
        // executorService and starts right away.
        chatManagerSweeper = new Sweeper("chatManager,domainId=" + getDomainId(), chatManager, 60000, executorService);
        chatManagerSweeper.start();
        PerfUtils.startSimple("autoRulesManager");
        autoRulesManager = WorkflowManager.createInstance(this, getThreadFactory().newThreadFactory("workflowManager"));

        leaveMessageForCallMgr = new LeaveMessageForCallMgrImpl(this);

        cpgController = new CCCampaignController(this, domainLocal, domainId,
                getThreadFactory().newThreadFactory("campaignController"));

        PerfUtils.startSimple("auditTable");
        auditTable = new AuditTableImpl("partition", "audit", custInfo, false);

        PerfUtils.startSimple("statsManager");
		statsManager = new StatsManagerImpl(this, mmanager, getThreadFactory().newThreadFactory("statsManager"));
        PerfUtils.startSimple("agentStateManager");
        agentStateManager = new AgentStateManager(this, domainId.longValue(), auditTable, getThreadFactory().newThreadFactory("agentStateManager"));

        promptManager = new PromptManager(this);
        objectOwnershipManager = new ObjectOwnershipManager(this);

        ivrDebugRequestManager = new IvrDebugRequestManager(getObjectOwnershipManager(), log);


        PerfUtils.startSimple("scheduler");
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, getThreadFactory());
        AgentPresenceManager apManager = new AgentPresenceManager(scheduler);
        org.slf4j.Logger slf4jlogger = LoggerFactory.getLogger(this.getClass().getSimpleName());
        // Agent state changes fan out both to agentStateManager and to the graceful listener that
        // feeds the presence manager; the ACD manager is built with this combined listener.
        AgentStateListener asl = new AgentStateListenerFanout(agentStateManager,
                new AgentStateGASTListener(apManager, slf4jlogger)
        );

        PerfUtils.startSimple("acdManager");
        // The router fanout is attached after creation, so it receives agent state events only
        // from this point on.
        acdManager = CCACDManager.create(domainId, partitionId, getThreadFactory(), this, domainLocal, asl,  mmanager );

        routerAgentFanout = new RouterAgentFanout();
        acdManager.addAgentStateListener(routerAgentFanout);
        eventLogger = new EventLoggerImpl(this, getThreadFactory().newThreadFactory("eventLogger"));

        PerfUtils.startSimple("skillManager");
        skillManager = new CCSkillManager(this);

        PerfUtils.startSimple("userProfileManager");
        userProfileManager = new CCUserProfileManager(this);

        PerfUtils.startSimple("userManager");
        userManager = new CCUserManager(this, getThreadFactory().newThreadFactory("userManager"));

        PerfUtils.startSimple("connectorManager");
        connectorManager = ConnectorManagerFactory.construct(this, getThreadFactory().newThreadFactory("connectorManager"));

        PerfUtils.startSimple("certManager");
        certManager = new CCCertificateManager(this);

        PerfUtils.startSimple("sumManager");
        sumManager = new SumManagerImpl(this, domainLocal, getSocketType());

        UserLocalHome userLH = CustomerLocalHomes.getUserHome(partitionId);
        PerfUtils.startSimple("surveyCtrl");
        PDCampaignLocalHome campaignLH = PDCampaignUtil.getLocalHome(partitionId);
        extChecker = new ExtensionChecker(domainId, userLH, campaignLH, domainSettingsLocal, log.getName(), objectsCache.getUsers(), objectsCache.getCampaigns());

        surveyCtrl = new SurveyControllerImpl(cpgController, objectsCache, getThreadFactory().newThreadFactory("surveyController"),
                (cdrSession) -> getCallManager().removeSweepCDRSession(cdrSession));

        aniGroupConfManager = new AniGroupConfManager(this, AniGroupUtil.getLocalHome(partitionId),
                CustomerSettingsUtil.getCustomerSettingsLocalHome(partitionId).findByDomainId(domainId));

        PerfUtils.startSimple("webCustomizationManager");
        webCustomizationManager = new WebCustomizationManagerImpl(partitionId, extentsLocal);
        webCustomizationManager.init();
        PerfUtils.startSimple("instantiateNiceLicenseManager");
        instantiateNiceLicenseManager();

        PerfUtils.startSimple("fileTransferDomainConfig");
        // File transfer configuration is optional: a failure is logged and
        // fileTransferDomainConfig stays null, so code that uses it has to allow for null.
        try {
            fileTransferDomainConfig = new FTDomainConfig(domainId, FTAssistantImpl.getDefaultAssistant());
            log.debug("configure file transfer for domain:" + fileTransferDomainConfig.getSchedule().toString());
        } catch (Exception e) {
            log.warn("failed to initialize domain config", e);
        }

        PerfUtils.startSimple("addSwitchoverListener");
        // The switchover listener and the call manager's maintenance subscription are registered
        // only after the managers they may reach are built, so maintenance events do not arrive at
        // objects that are still half-initialized.
        mmanager.addSwitchoverListener(mswListener);

        PerfUtils.startSimple("subscribeToMaintenanceEvents");
        callManager.subscribeToMaintenanceEvents();

        PerfUtils.startSimple("customResourcesManager");
        customResourcesManager = new CCCustomResourcesMgr(this);

        PerfUtils.startSimple("ivrBackupManager");
        ivrBackupManager = new BackupManagerImpl(this);
        ivrRestoreManager = new RestoreManagerImpl(this);

        ivrResourceManager = new IvrResourceManagerImpl(this);

        domainScheduleManager = new DomainScheduleManagerImpl(this, DomainScheduleDaoImpl.create(partitionId));

        // Replaces the empty mutable map from the field initializer with an immutable one holding
        // exactly VIVR and UNIVERSAL_WORKFLOW; code that later tries to add to this map will get
        // an exception.
        interactionSessionManagers = ImmutableMap.of(InteractionFeature.VIVR, new InteractionSessionManagerImpl(domainId, InteractionFeature.VIVR.toString()),
                  InteractionFeature.UNIVERSAL_WORKFLOW,  new InteractionSessionManagerImpl(domainId, InteractionFeature.UNIVERSAL_WORKFLOW.toString()));

        PerfUtils.startSimple("gmManager");
        GracefulModeManager gmManager = new GracefulModeManager();

        // The presence manager gets its ACD listener only here, after acdManager, gmManager,
        // cpgController and routerAgentFanout exist, because the adapter needs all of them.
        // apManager was already handed to the agent state listener fanout earlier, so state events
        // reaching it before this point have no listener set.
        apManager.setListener(new AgentPresenceAcdAdapter(acdManager, gmManager,
                agentStateManager, routerAgentFanout, publishingService, cpgController,
                slf4jlogger));
        agentPresenceManager = apManager;

        gmManager.setListener(new AgentGracefulModeAdapter(agentPresenceManager, slf4jlogger));
        gracefulModeManager = gmManager;

        PerfUtils.startSimple("configurationManagerInit");
        // The settings listener is added before the current settings are read, so a change made
        // between the two steps is still delivered to the graceful mode and presence managers.
        configurationManager.addGastSettingsChangedListener(new GastSettingsAdapter(gmManager, apManager,
        		slf4jlogger));
        GracefulAgentStateTransitionSettings gastSettings = configurationManager.getGracefulAgentStateTransitionSettings();
        // The transition time setting is multiplied by 1000 to give milliseconds, so it is taken
        // to be in seconds: a setting of 30 gives a delay of 30000 ms.
        apManager.setGracefulDelayMs(gastSettings.getTransitionTime() * 1000);
        gmManager.setGracefulModeOn(gastSettings.isEnabled());

        cpgController.getCampaignsStateNotificationController().addAsyncCampaignsStateListener(
                new CampaignsStateAdapter(gmManager, slf4jlogger));

        PerfUtils.startSimple("objectsCacheCampaigns");
        objectsCache.getCampaigns().addChangeListener(new CampaignsCacheAdapter(gmManager, slf4jlogger));

        PerfUtils.startSimple("objectsCacheUsers");
        objectsCache.getUsers().addChangeListener(new UsersCacheAdapter(slf4jlogger));

        PerfUtils.startSimple("eventBus");
        eventBus = new CCEventBus(log.getName());
        // The objects manager's subscriber is registered before the config events publisher is
        // created, so events published on this bus reach the cache.
        eventBus.register(objectsManager.getEventBusSubscriber());

        PerfUtils.startSimple("configEventsPublisherService");
        configEventsPublisherService = new ConfigEventsPublisherService(eventBus, DataservicesUtils.createEventHeaderInfo(partLocal), log.getName());


        passwordBlacklistManager = new DomainPasswordBlacklist(LocalHomes.getBlacklistedPasswordHome(false), domainId, CustomerLocalHomes.getDomainBlacklistedPasswordHome(partitionId),
                ()->TransactionUtils.beginJoinableTransaction(partitionId));
	}

}
