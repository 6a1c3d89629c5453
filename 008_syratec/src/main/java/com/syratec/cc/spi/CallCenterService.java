package com.syratec.cc.spi;
import com.syratec.binding.BindingProvider;
import com.syratec.cc.Version;
import com.syratec.cc.acd.AgentStateManager;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.auth.AuthMediatorApp;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.common.ScheduledThreadPoolImpl;
import com.syratec.cc.campaign.interfaces.LeaveMessageForCallMgr;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.cc.chat.CCChatSessionsManager;
import com.syratec.cc.cloudsvc.CloudServiceSupplierFactory;
import com.syratec.cc.cloudsvc.conf.CloudServicesConfiguration;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.ConferenceController;
import com.syratec.cc.cm.monitoring.MonitorManager;
import com.syratec.cc.cm.monitoring.RandomMonitorManager;
import com.syratec.cc.conf.AniGroupConfManager;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.conf.ExtensionChecker;
import com.syratec.cc.conf.MrcpHeaders;
import com.syratec.cc.connectors.manager.ConnectorManager;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.custresources.CCCustomResourcesMgr;
import com.syratec.cc.di.DependManagerImpl;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.geo.search.interfaces.GeoInfoLookupManager;
import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interaction.InteractionFeature;
import com.syratec.cc.interaction.InteractionSessionManager;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.RecordOnHoldType;
import com.syratec.cc.interfaces.SumManager;
import com.syratec.cc.lu.LiveUpdateManager;
import com.syratec.cc.ownership.ObjectOwnershipManager;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.skill.CCSkillManager;
import com.syratec.cc.ssl.CCCertificateManager;
import com.syratec.cc.userprofile.CCUserProfileManager;
import com.syratec.cc.users.CCUserManager;
import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.cc.utils.ChatMessageSender;
import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.cc.vm.impl.ComplexVmNotifier;
import com.syratec.cc.workflow.WorkflowManager;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.locks.ReentrantReadWritePriorityLock;
import com.syratec.connectors.conf.Connectors;
import com.syratec.cti.CTIService;
import com.syratec.cti.calabrio.Calabrio;
import com.syratec.cti.verint.Verint;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.dataservices.publisher.AgentStatePublisherService;
import com.syratec.dataservices.vccconfig.ConfigEventsPublisherService;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.filerepl.jmx.FileReplicationService;
import com.syratec.gast.AgentPresenceManager;
import com.syratec.gast.GracefulModeManager;
import com.syratec.gast.RouterAgentFanout;
import com.syratec.ha.batchprocessing.BatchService;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.i18n.LocalizationManager;
import com.syratec.inf.DSInfo;
import com.syratec.inf.PasswordBlacklist;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.cdr.audit.AuditTableImpl;
import com.syratec.inf.dc.DCListener;
import com.syratec.inf.dc.DataControllerService;
import com.syratec.inf.dialreg.DialRegistry;
import com.syratec.inf.dialreg.DialRegistryService;
import com.syratec.inf.domain.DomainHostService;
import com.syratec.inf.fileTransfer.core.FTDomainConfig;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.notification.NotificationService;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.PublishingServiceWrapper;
import com.syratec.inf.stats.StatsManagerImpl;
import com.syratec.ivr.assets.IvrResourceManager;
import com.syratec.ivr.backup.IvrBackupManager;
import com.syratec.ivr.backup.IvrRestoreManager;
import com.syratec.ivr.common.HttpClientFeatureToggleLoaner;
import com.syratec.ivr.debug.IvrDebugRequestManager;
import com.syratec.ivr.modules.httpclient.api.factory.ProvidedAsyncHttpClientOptions;
import com.syratec.ivr.scheduler.domain.DomainScheduleManager;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.messenger.admin.AdminBroadcastMessenger;
import com.syratec.messenger.admin.AdminBroadcastNotification;
import com.syratec.messenger.agent.AgentBroadcastMessenger;
import com.syratec.messenger.agent.AgentBroadcastNotification;
import com.syratec.messenger.agent.AgentMessageProducer;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;
import com.syratec.messenger.freedom.agent.FreedomAgentNotification;
import com.syratec.messenger.freedom.supervisor.FreedomStatsMessenger;
import com.syratec.messenger.freedom.supervisor.FreedomStatsNotification;
import com.syratec.messenger.freedom.supervisor.FreedomSupervisorMessenger;
import com.syratec.messenger.freedom.supervisor.FreedomSupervisorNotification;
import com.syratec.messenger.supervisor.SuperMessageProducer;
import com.syratec.messenger.user.UserMessageProducer;
import com.syratec.messenger.user.UserMessenger;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.nice.cti.CtiHarness;
import com.syratec.sbcmonitor.SBCMonitorService;
import com.syratec.service.VccServiceCallback;
import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.annotations.VccService;
import com.syratec.service.annotations.VccServiceName;
import com.syratec.sonus.SonusSBCService;
import com.syratec.sweeper.Sweeper;
import com.syratec.telecom.media.MediaFileInfoCache;
import com.syratec.telecom.sipproviders.SipProviderStorage;
import com.syratec.toolkit.interfaces.WebCustomizationManager;
import com.syratec.tts.interfaces.TtsClientService;
import com.syratec.util.ListenersProxy;
import com.syratec.util.ResourceLoaderUtil;
import com.syratec.util.Uptime;
import com.syratec.verint.ris.OTGService;
import com.google.common.collect.Maps;
import java.security.AccessControlException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import javax.inject.Inject;
import javax.management.ObjectName;
import org.jboss.logging.Logger;

/**
 *         Represents CallCenterService.[domainId] MBean. This service is used to control one particular Customer's
 *         call center.
 */
@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener {
    public static final String NOT_STARTED = "not started";
    private static final ResourceLoaderUtil resourceLoader = new ResourceLoaderUtil(CallCenterService.class);

    private final String version = Version.VERSION_ID;
    private final String buildID = "09122021-dh01_nn-13.0.6";
    @Inject
    @VccServiceName
    private String serviceName;

    @Inject
    private ObjectName objectName;

    @Inject
    private VccServiceManager vccServiceManager;

    @Inject
    private DomainHostService domainHostService;

    @Inject
    private FileReplicationService fileReplicationService;

    @Inject
    private DCComProvider dccomProvider;

    @Inject
    private HostDiscoveryService discoveryService;

    @Inject
    private DataControllerService dataControllerService;

    @Inject
    private NotificationService notificationService;

    @Inject
    private DialRegistryService dialRegistryService;

    @Inject
    private BindingProvider bindingProvider;

    @Inject
    private SipProviderStorage sipProviderStorage;

    @Inject
    private SonusSBCService sonusSBCService;

    @Inject
    private SBCMonitorService sbcMonitorService;

    @Inject
    private BatchService batchService;

    @Inject
    private OTGService otgService;

    @Inject
    private MediaFileInfoCache mediaFileInfoCache;


    private Logger log = null;

    private DomainLocal domainLocal = null;
    private ProviderLocal providerLocal = null;
    private String jmsHost = null;

    // thread factory setup
    private F9ThreadFactory threadFactory = null;
    private ExecutorService executorService = null;
    private ScheduledExecutorService scheduler = null;
    private ScheduledThreadPoolImpl taskScheduler = null;

    private PartitionLocal partLocal = null;
    private ExtentsLocal extentsLocal = null;

    //
    // Service members
    //
    private volatile String partitionName = "Unknown";
    private volatile String domainName = "Unknown";

    private volatile CCUserSessionManager sessionManager = null;
    private volatile CCChatSessionsManager chatManager = null;
    private volatile CallManagerImpl callManager = null;

    /**
     * Logins start disabled and stay blocked until startup turns this flag off.
     */
    private volatile boolean disableLogins = true;

    private Uptime uptime = null;

    private TtsClientService ttsClientService;

    private ChatMessageSender chatMessageSender = null;

    private volatile SwitchoverManager mmanager;

    /**
     * The JMX invocation timeout defaults to 90; the shown code does not state its unit.
     */
    private int jmxInvocationTimeout = 90;

    private WebCustomizationManager webCustomizationManager;

    //
    // cached values
    //
    private long partitionId;
    private String domain;
    private Long domainId;
    private Long coreHostId;
    private Long providerId;
    private CustomerInfo custInfo;
    private DSInfo dsInfo;
    private DomainSettingsLocal domainSettingsLocal;

    /**
     * Holds one read/write priority lock per user id. It stays null until it is created during
     * setup.
     */
    private ConcurrentHashMap<Long, ReentrantReadWritePriorityLock> userLock = null;

    private volatile CallLog callLog = null;
    private volatile StatsManagerImpl statsManager = null;

    private volatile String ani = null;
    private volatile String didAni = null;
    /**
     * Counts third-party transfers. Atomic increments keep the count correct when many threads
     * update it at once.
     */
    private final AtomicInteger thirdPartyTransfers = new AtomicInteger(0);

    private boolean canConference = false;

    private volatile CCObjectLock objectLock = null;

    private volatile DataControllerToObjectsCache dataControllerToObjectsCache;
    private volatile LocalizationManager localizationManager;
    private volatile ConfigEventsPublisherService configEventsPublisherService;

    private volatile CCEventBus eventBus;

    private volatile CCObjectsCacheManager objectsManager;

    private volatile DCListener listUpdatedEventListener;

    private final PublishingService publishingService;
    private final UserMessenger userMessenger;
    private final AgentMessageProducer agentMessenger;
    private final SuperMessageProducer superMessenger;
    private AuditTableImpl auditTable;
    private final AdminBroadcastMessenger adminBroadcastMessenger;
    private final AgentBroadcastMessenger agentBroadcastMessenger;
    private final FreedomAgentMessenger freedomAgentMessenger;
    private final FreedomSupervisorMessenger freedomSupervisorMessenger;
    private final FreedomStatsMessenger freedomStatsMessenger;

    //
    // Various service features
    //
    // Call monitoring manager
    private MonitorManager monitorManager = null;
    // Manager for random monitor events of calls
    private RandomMonitorManager randomMonitorManager = null;
    // Live update manager
    private LiveUpdateManager liveUpdateManager = null;
    // Presence agents manager
    private volatile AgentStateManager agentStateManager;
    private volatile CCACDManager acdManager;
    private RouterAgentFanout routerAgentFanout;
    private volatile AgentStatePublisherService agentStatePublisherService;

    // Campaign controller
    private volatile CCCampaignController cpgController = null;
    // Manager for leaving messages for calls
    private volatile LeaveMessageForCallMgr leaveMessageForCallMgr = null;
    // Controller managing call conference sessions
    private ConferenceController conferenceCtrl = null;
    // Configuration manager
    private volatile CCConfigurationManager configurationManager = null;
    // Skill manager
    private CCSkillManager skillManager = null;
    //User Profile Manager
    private volatile CCUserProfileManager userProfileManager = null;
    // CRM manager
    private volatile CCCrmManager crmManager = null;
    // VM Manager
    private volatile CCVoicemailManager vmManager = null;
    private volatile ComplexVmNotifier vmNotifier;
    // Recording manager
    private volatile CCRecordingManager recManager = null;
    // CTI integration
    private volatile CTIService ctiService = null;
    private volatile CtiHarness ctiHarness = null;
    /**
     * Lock used to synchronize processing of NICE related messages.
     */
    private final Lock niceSynchronizationLock = new ReentrantLock();

    // Verint integration
    private volatile Verint verint = null;
    /**
     * lock object for verint initialization
     */
    private final Object verintLock = new Object();

    // Calabrio integration
    private volatile Calabrio calabrio = null;
    /** Lock for the Calabrio manager */
    private final Lock calabrioLock = new ReentrantLock();
    // User manager
    private volatile CCUserManager userManager = null;
    // Certificate manager
    private volatile CCCertificateManager certManager = null;

    // Authentication mediator
    private volatile AuthMediatorApp authMediator = null;

    private volatile ListenersProxy<Consumer<ProvidedAsyncHttpClientOptions.Option>> asyncHttpClientOptionsChanged;
    private volatile HttpClientFeatureToggleLoaner ivrHttpClientLoaner;

    // Connector Manager
    private volatile ConnectorManager connectorManager = null;

    // Greeting Manager
    private volatile GreetingManager greetingManager = null;

    private SurveyController surveyCtrl;

    // SUM Manager
    private SumManager sumManager = null;
    // Prompt Manager
    private PromptManager promptManager = null;

    private ObjectOwnershipManager objectOwnershipManager = null;

    // Debug request Manager
    private IvrDebugRequestManager ivrDebugRequestManager = null;

    // Auto Rules Manager
    private volatile WorkflowManager autoRulesManager = null;

    // Event Logger
    private EventLogger eventLogger = null;

    // Dependency manager
    private volatile DependManagerImpl dependManager = null;

    // File Transfer
    private FTDomainConfig fileTransferDomainConfig = null;
    // Extension Checker
    private ExtensionChecker extChecker = null;
    // Cached hold music
    private String holdMusic = null;

    private final DomainStateHolder domainStateHolder;

    // How the caller experiences Recorded on Hold.
    private volatile RecordOnHoldType recordOnHoldType = RecordOnHoldType.NONE;

    private AniGroupConfManager aniGroupConfManager;

    // Graceful deployment service
    private GracefulModeManager gracefulModeManager = null;

    private AgentPresenceManager agentPresenceManager = null;

    private boolean useAudioEncoder = true;

    private boolean useBandwidthShaper = true;

    // Nice license manager
    private volatile NiceLicenseManager niceLicenseManager = null;

    private volatile CCCustomResourcesMgr  customResourcesManager = null;

    /**
     * Records call analysis results.
     */
    private final RecordCallAnalysis recordCallAnalisys = new RecordCallAnalysis();

    /**
     * Flag to identify that we are having an active MSW switchover
     */
    private final AtomicBoolean isMSWActive = new AtomicBoolean(false);

    /**
     * toString() runs while the instance fields are still being initialized, so the listener name
     * reflects the object's state at that moment.
     */
    private final SwitchoverListener mswListener = new SwitchoverListenerHelper(toString()) {

        @Override
        public void onSwitchoverStarted(final SwitchoverContext context) {
            // log is assigned after construction, so a switchover event that arrives before log is
            // set would fail at this call.
            CallCenterService.this.log.info("onSwoStarted");
            // The MSW flag is raised only on the primary host and only for domains that are not
            // PCO. The flag is never cleared here.
            if (context.isPrimaryHost() && !CallCenterService.this.isPcoDomain) {
                CallCenterService.this.isMSWActive.set(true);
            }
        }
    };

    /**
     * Read by the switchover listener on the switchover thread, so it is volatile.
     */
    private volatile boolean isPcoDomain = false;

    /** Backup Manager used for Export/Import backup. */
    private IvrBackupManager ivrBackupManager = null;
    /** Restore Manager used for Restoring a backup. */
    private IvrRestoreManager ivrRestoreManager = null;

    /**
     * The field is volatile, but the map itself is an ordinary HashMap. Publishing a whole new map
     * is visible to other threads, but changing this map in place is not made thread-safe by
     * volatile.
     */
    private volatile Map<InteractionFeature, InteractionSessionManager> interactionSessionManagers = Maps.newHashMap();

    private volatile GeoInfoLookupManager getGeoInfoLookupManager;

    private volatile CloudServicesConfiguration cloudServicesConfiguration;
    private volatile CloudServiceSupplierFactory cloudServiceSupplierFactory;

    private volatile Connectors connectors;

    private IvrResourceManager ivrResourceManager = null;
    /** Schedule Manager used for Specific Domain. */
    private DomainScheduleManager domainScheduleManager = null;

    private volatile PasswordBlacklist passwordBlacklistManager = null;

    // Chat session manager sweeper
    private Sweeper chatManagerSweeper;

    // HA status manager
    private HAStatusLocal haStatusBean = null;

    /** Password for Call Analysis debug messages */
    private static final int CALL_ANALYSIS_PASSWD = 603600;
    /**
     * Limits call analysis debug output to this many lines.
     */
    private static final int CALL_ANALYSIS_MAX_LINES = 10;

    private FileUpdatesRegistry fupReg;

    /**
     * Default MRCP header values for the domain.
     */
    private final MrcpHeaders domainDefaultMrcptHeaders = new MrcpHeaders();

    /**
     * Builds the per-domain service name. For example, domain 42 gives "CallCenterService.42".
     */
    public static String getServiceName(long domainId) {
        return "CallCenterService." + domainId;
    }

    public static VccServiceCallback<CallCenterService> getServiceCallback(String loggerName, DomainLocal domain,
            ProviderLocal provider, String jmsHost, F9ThreadFactory threadFactory,
            Map<Long, CallCenterService> deployingDomainApps)
    {
        // The callback casts the service it receives to CallCenterService; any other service type
        // causes a ClassCastException.
        return service -> _lambda$getServiceCallback$0(loggerName, domain, provider, jmsHost, threadFactory,
                deployingDomainApps, (CallCenterService) service);
    }

    @MBeanAttribute(description = "VCC service name")
    public String getServiceName() {
        return serviceName;
    }

    @MBeanAttribute(description = "Object name")
    public String getObjectName() {
        return objectName.toString();
    }

    public CCUserSessionManager getUserSessionManager() {
        return sessionManager;
    }

    public CallManagerImpl getCallManager() {
        return callManager;
    }

    public F9ThreadFactory getThreadFactory() {
        return threadFactory;
    }

    /**
     * The assert only runs when assertions are enabled. Otherwise, calling this before the
     * executor is set fails with a NullPointerException.
     */
    public void executeTask(final Runnable task) {
        assert null != executorService: "executorService cannot be null";
        executorService.execute(task);
    }

    /**
     * The delay is in milliseconds. scheduler must already be set when this is called.
     */
    public ScheduledFuture<?> scheduleTask(final Runnable task, final long delay) {
        return scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    public boolean isLoginDisabled() {
        return disableLogins;
    }

    /**
     * Uses the cached id when it is set, then the primary key of domainLocal, and -1 when neither
     * is available yet. Callers must treat -1 as meaning that no domain is bound.
     */
    public Long getDomainId() {
        return domainId != null //
                ? domainId //
                : domainLocal != null //
                ? (Long) domainLocal.getPrimaryKey() //
                : Long.valueOf(-1);
    }

    public String getPartitionName() {
        return partitionName;
    }

    void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public String getDomainName() {
        return domainName;
    }

    public Long getCoreHostId() {
        return coreHostId;
    }

    public Long getProviderId() {
        return providerId;
    }

    /**
     * Returns true when the service's thread group still holds a non-daemon thread, or when
     * enumeration may have missed threads. Daemon threads alone do not count as active.
     */
    public boolean activeThreadsExist() {
        ThreadGroup tg = getThreadFactory().getThreadGroup();
        int appThreadNum = tg.activeCount();
        // The array is sized about 10% above the current estimate because activeCount is only an
        // approximation and threads can start between the two calls; for example, 20 active
        // threads gives an array of 22.
        int threadListSize = (int) Math.ceil(tg.activeCount() * 1.1);
        int enumerated = 0;

        if (appThreadNum > 0) {
            // The estimate is reset here so that only non-daemon threads are counted in the loop
            // below.
            appThreadNum = 0;

            Thread[] threadList = new Thread[threadListSize];
            enumerated = tg.enumerate(threadList);

            // The loop stops at the first non-daemon thread, so appThreadNum is at most 1 and only
            // says whether any such thread exists. Empty slots past the enumerated count are null
            // and are skipped.
            for (Thread t : threadList) {
                if (t != null && !t.isDaemon()) {
                    appThreadNum++;
                    break;
                }
            }
        }

        // enumerate never returns more than the array length, so the second condition cannot be
        // true. The result rests on the non-daemon check alone.
        return appThreadNum > 0 || enumerated > threadListSize;
    }

    /**
     * Throws AccessControlException unless the service manager reports this service as STARTED;
     * any other status is rejected.
     */
    public void checkServiceState() {
        if (!isStarted()) {
            throw new AccessControlException(getServiceName() + " is not running");
        }
    }

    /**
     * Before uptime is set, a fixed text is returned instead of a duration.
     */
    public String getUptime() {
        if(uptime != null){
            return uptime.getUptime();
        }
        return "Not Running";
    }

    public FileReplicationService getFileReplicationService() {
        return fileReplicationService;
    }

    public DCComProvider getDCComProvider() {
        return dccomProvider;
    }

    public DialRegistry getDialRegistry() {
        return dialRegistryService;
    }

    public HostDiscoveryService getDiscoveryService() {
        return discoveryService;
    }

    public BindingProvider getBindingProvider() {
        return bindingProvider;
    }

    public SipProviderStorage getSipProviderStorage() {
        return sipProviderStorage;
    }

    public CallCenterService() {
        // Every messenger below shares this one publishing service, so it must be created first.
        publishingService = new PublishingServiceWrapper();
        userMessenger = new UserMessageProducer(publishingService);
        // This producer takes the service itself rather than publishingService, unlike the other
        // messengers. It receives a partly built object, because the fields below are assigned
        // after this line.
        agentMessenger = new AgentMessageProducer(this);
        superMessenger = new SuperMessageProducer(publishingService);
        adminBroadcastMessenger = AdminBroadcastNotification.createMessageProducer(publishingService);
        agentBroadcastMessenger = AgentBroadcastNotification.createMessageProducer(publishingService);

        freedomAgentMessenger = FreedomAgentNotification.createMessageProducer(publishingService);
        freedomSupervisorMessenger = FreedomSupervisorNotification.createMessageProducer(publishingService);
        freedomStatsMessenger = FreedomStatsNotification.createMessageProducer(publishingService);

        // setup initial domain state and notify other domain hosts about its changes
        DomainStateInfo initialState = new DomainStateInfo(0L, DomainState.UNDEPLOYED, 0L);
        // The key supplier stays null until domainLocal is assigned, so the holder can be built in
        // the constructor before any domain is bound. Each state change calls
        // notifySatHostsAboutStateChange, which uses log and domainHostService; both must be set
        // before the first change after UNDEPLOYED.
        domainStateHolder = new DomainStateHolder(initialState, //
                obj -> domainLocal == null ? null : (Long) domainLocal.getPrimaryKey(), //
                state -> notifySatHostsAboutStateChange());

        this.chatMessageSender = new ChatMessageSender();
    }

    private void notifySatHostsAboutStateChange() {
        DomainStateInfo state = getDomainStateInfo();

        log.info("DomainState: " + state);
        domainHostService.notifySatHostsAboutStateChange(state);
    }

    public DomainStateInfo getDomainStateInfo() {
        return domainStateHolder.getDomainStateInfo();
    }

    @MBeanAttribute(description = "VCC service status")
    public String getServiceStatus() {
        // String.valueOf prints "null" when the manager has no status for this name.
        return String.valueOf(getVccServiceStatus());
    }

    private VccServiceStatus getVccServiceStatus() {
        // Status comes from the service manager, looked up by this service's injected name, and is
        // not stored locally.
        return vccServiceManager.getStatus(getServiceName());
    }

    public boolean isStarted() {
        return getVccServiceStatus() == VccServiceStatus.STARTED;
    }

    /**
     * domainLocal must be bound before this is called, otherwise it throws a NullPointerException.
     */
    public String getSocketType() {
        return domainLocal.getSocketType();
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public CCChatSessionsManager getChatSessionsManager() {
        return chatManager;
    }

}
