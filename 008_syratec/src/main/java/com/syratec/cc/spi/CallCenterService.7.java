package com.syratec.cc.spi;
import com.syratec.cc.acd.AgentStateManager;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.audit.ListUpdatedEventListener;
import com.syratec.cc.auth.AuthMediatorApp;
import com.syratec.cc.auth.AuthMediatorFactory;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.common.ScheduledThreadPoolImpl;
import com.syratec.cc.cloudsvc.CloudServiceSupplierFactory;
import com.syratec.cc.cloudsvc.conf.CloudServicesConfiguration;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.ConferenceController;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.conf.interfaces.GlobalVccFeature;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.custresources.CCCustomResourcesMgr;
import com.syratec.cc.geo.search.interfaces.GeoInfoLookupManager;
import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interfaces.ConnectorUtil;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.InvalidANIException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.ownership.ObjectOwnershipManager;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.ssl.CCCertificateManager;
import com.syratec.cc.userprofile.CCUserProfileManager;
import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.cc.workflow.WorkflowManager;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.concurrent.locks.ReentrantReadWritePriorityLock;
import com.syratec.connectors.conf.Connectors;
import com.syratec.cti.CTIService;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.dataservices.DataservicesUtils;
import com.syratec.dataservices.publisher.AgentStatePublisherService;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.gast.RouterAgentFanout;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.cdr.audit.AuditTableImpl;
import com.syratec.inf.dc.DCClient;
import com.syratec.inf.dc.DCListener;
import com.syratec.inf.dc.DataControllerService;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.inf.stats.StatsManagerImpl;
import com.syratec.ivr.common.HttpClientFeatureToggleLoaner;
import com.syratec.ivr.modules.httpclient.ApacheAsyncHttpClientLoaner;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.syratec.ivr.modules.httpclient.api.factory.ProvidedAsyncHttpClientOptions;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.CastUtils;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.ListenersProxy;
import com.syratec.util.PerfUtils;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.inject.Inject;
import javax.net.ssl.SSLContext;
import org.jboss.logging.Logger;

@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener {

    @Inject
    private DataControllerService dataControllerService;

    private Logger log = null;

    private DomainLocal domainLocal = null;
    private F9ThreadFactory threadFactory = null;
    private ScheduledThreadPoolImpl taskScheduler = null;

    private PartitionLocal partLocal = null;
    private ExtentsLocal extentsLocal = null;

    private volatile CallManagerImpl callManager = null;

    private volatile SwitchoverManager mmanager;

    // should be final and immutable
    private long partitionId;
    private Long domainId;
    private Long coreHostId;
    private Long providerId;

    private CustomerInfo custInfo;

    private DomainSettingsLocal domainSettingsLocal;

    private ConcurrentHashMap<Long, ReentrantReadWritePriorityLock> userLock = null;

    private volatile CallLog callLog = null;
    private volatile StatsManagerImpl statsManager = null;
    private volatile String ani = null;
    private volatile String didAni = null;
    private boolean canConference = false;

    private volatile CCObjectLock objectLock = null;

    private volatile DataControllerToObjectsCache dataControllerToObjectsCache;
    private volatile CCObjectsCacheManager objectsManager;

    private volatile DCListener listUpdatedEventListener;

    private AuditTableImpl auditTable;

    private volatile AgentStateManager agentStateManager;

    private volatile CCACDManager acdManager;

    private RouterAgentFanout routerAgentFanout;

    private volatile AgentStatePublisherService agentStatePublisherService;

    private volatile CCCampaignController cpgController = null;

    private ConferenceController conferenceCtrl = null;

    private volatile CCConfigurationManager configurationManager = null;
    private volatile CCUserProfileManager userProfileManager = null;
    private volatile CCCrmManager crmManager = null;
    private volatile CCVoicemailManager vmManager = null;
    private volatile CCRecordingManager recManager = null;
    private volatile CTIService ctiService = null;
    private volatile CCCertificateManager certManager = null;
    private volatile AuthMediatorApp authMediator = null;
    private volatile ListenersProxy<Consumer<ProvidedAsyncHttpClientOptions.Option>> asyncHttpClientOptionsChanged;
    private volatile HttpClientFeatureToggleLoaner ivrHttpClientLoaner;
    private volatile GreetingManager greetingManager = null;
    private PromptManager promptManager = null;

    private ObjectOwnershipManager objectOwnershipManager = null;

    private volatile WorkflowManager autoRulesManager = null;

    private String holdMusic = null;

    private boolean useAudioEncoder = true;
    private boolean useBandwidthShaper = true;

    private volatile NiceLicenseManager niceLicenseManager = null;

    private volatile CCCustomResourcesMgr customResourcesManager = null;

    private volatile GeoInfoLookupManager getGeoInfoLookupManager;
    private volatile CloudServicesConfiguration cloudServicesConfiguration;
    private volatile CloudServiceSupplierFactory cloudServiceSupplierFactory;
    private volatile Connectors connectors;
    private FileUpdatesRegistry fupReg;

    /**
     * Brings one customer domain's call center up. Order matters: the configuration manager is
     * initialized before anything that reads number format, features or outbound config; the call
     * log is wired before the CRM manager and call manager that receive it; recording is built
     * before voicemail, which takes it; the objects cache is updated before users are loaded.
     */
    private void loadInitialData() throws Exception {
        final DomainHostLocal domainHostLocal = EJBUtils.getThisHost(false).getDomainHost();
        // This host is primary unless it is the backup for this domain. The result goes to the
        // call log as its backup flag and to the recording manager.
        final boolean primary = !getHAStatusBean().isHostBackupForDomain(domainLocal, domainHostLocal);
        final ExtentsLocal extents = extentsLocal;

        log.debug("Attempting to loadInitialData");

        // Host and provider ids are set here, before the geo lookup and the agent state publisher
        // read providerId.
        coreHostId = domainHostLocal.getHost().getId();
        providerId = domainHostLocal.getHost().getProvider().getId();

        PerfUtils.startSimple("reloadConfigEventsDataServicesPublisher");
        reloadConfigEventsDataServicesPublisher();

        PerfUtils.startSimple("dataControllerToObjectsCache");
        // Built from partitionId and objectsManager, so both must already be set. The same
        // instance is subscribed to the data controller right away.
        dataControllerToObjectsCache = new DataControllerToObjectsCache(partitionId, objectsManager);
        dataControllerToObjectsCache.subscribe(dataControllerService);

        listUpdatedEventListener = new ListUpdatedEventListener(partitionId, domainId, getObjectsManager().getCache());
        dataControllerService.addListener(partitionId, listUpdatedEventListener);

        PerfUtils.start("configurationManager");
        // The try/finally stops the PerfUtils timer even when init throws. The exception still
        // propagates and ends the load.
        try {
            configurationManager.init(partLocal);
        } finally {
            PerfUtils.stop();
        }

        PerfUtils.startSimple("setMaxOutboundCalls");
        // The outbound cap is the base lines plus the additional lines, e.g. 50 base and 10
        // additional give 60.
        configurationManager.setMaxOutboundCalls(extents.getNumOutboundLines()
                + extents.getAdditionalOutboundLines());

        // Takes the number format and unicode settings at construction, so
        // configurationManager.init must have run already.
        getGeoInfoLookupManager = new GeoInfoLookupManager(partitionId,
                getDBInfo(),
                configurationManager.isInternationalNumberFormat(),
                configurationManager.isUnicodeAllowed(),
                domainId,
                providerId);

        cloudServicesConfiguration = new CloudServicesConfiguration(domainId,
                domainLocal,
                threadFactory.newThreadFactory("CloudServicesConfiguration"));
        cloudServiceSupplierFactory = new CloudServiceSupplierFactory(cloudServicesConfiguration);
        PerfUtils.startSimple("connectors");
        connectors = Connectors.builder()
                .ccs(this)
                .domainId(domainId)
                .log(Logger.getLogger(log.getName(), "Connectors"))
                .connectorLH(ConnectorUtil.getLocalHome(partitionId))
                .advancedSettingsStatusSupplier(
                        () -> configurationManager.hasTenantFeature(TenantFeature.ADVANCED_CONNECTORS))
                .build();

        PerfUtils.startSimple("ctiService");
        ctiService = new CTIService(Executors.newCachedThreadPool(getThreadFactory()
                .newThreadFactory("CTIService")));

        PerfUtils.startSimple("callLog");
        // The call log is configured on the next lines, so CDR publishing, audit table, cache and
        // backup flag are in place before it is handed to the call manager below.
        callLog = partLocal.getCallLog(false, statsManager);
        callLog.setCtiNotifierFactory(ctiService);
        callLog.setStatsManager(statsManager);

        reloadCDRDataServicesPublisher();
        callLog.setAuditTable(auditTable);
        callLog.setObjectsCacheManager(objectsManager);
        callLog.setIsBackupHost(!primary);
        PerfUtils.startSimple("crmManager");
        // The CRM manager is initialized with the call log, and the call log then gets the same
        // manager back. The two hold references to each other.
        crmManager.init(partLocal, callLog);
        callLog.setCrmManager(crmManager);

        PerfUtils.startSimple("agentStatePublisherService");
        agentStatePublisherService = new AgentStatePublisherService(providerId,
                DataservicesUtils.createEventHeaderInfo(partLocal),
                getThreadFactory(), log);
        reloadAgentStateDataServicesPublisher();

        // The domain ANI is filtered and validated against the domain number format. A value that
        // fails the check throws and stops the load.
        ani = PhoneUtils.Ani.filterAndCheck(domainSettingsLocal.getAni(),
                configurationManager.getNumberFormat());

        didAni = domainSettingsLocal.getDidAni();

        // The DID ANI is optional. It is only filtered when present and otherwise stays null.
        if (didAni != null) {
            didAni = PhoneUtils.Ani.filterAndCheck(didAni, configurationManager.getNumberFormat());
        }

        holdMusic = domainLocal.getHoldMusic();

        // Hold music falls back from domain to domain host to the built-in path, so holdMusic is
        // never null after this block.
        if (holdMusic == null) {
            holdMusic = domainLocal.getDomainHost().getHoldMusic();

            if (holdMusic == null) {
                log.error("Default hold music is not configured for host "
                        + getDomainName() + "(" + getDomainId() + "). "
                        + "Use hardcoded hold music "
                        + "/five9inf/audio/sys/holdMusic.wav");

                holdMusic = "/five9inf/audio/sys/holdMusic.wav";
            }
        }

        if (log.isDebugEnabled()) log.debug("requesting hold music "
                + holdMusic);

        PerfUtils.startSimple("MaintenanceUtils");
        try {
            // in maintenance mode the channel service may not be ready yet, so keep retrying
            if (MaintenanceUtils.isCurrentHostInMaintenanceMode()) {
                boolean added = false;
                while (!added) {
                    try {
                        getChannelService().addHoldRequestor(
                                this,
                                holdMusic);
                        added = true;
                    } catch (NullPointerException npe) {
                        log.debug("could not add HoldRequestor for " + getDomainName() + " domain");
                        Thread.sleep(10000L);
                    }
                }
            } else {
                getChannelService().addHoldRequestor(
                        this,
                        holdMusic);
            }
        } catch (TelecomException e) {
            log.warn("could not request hold music: " + e.getMessage());
        }

        PerfUtils.startSimple("callManager");
        // Each call-manager option comes from a single bit of the extents flags, tested with
        // FlagsUtil.
        callManager.setFastBridge(FlagsUtil.isSet(extents.getFlags(),
                21));

        callManager.setRecordInG711(FlagsUtil.isSet(extents.getFlags(),
                26));

        callManager.setStereoRecording(FlagsUtil.isSet(extents.getFlags(),
                4));

        // Like the outbound limit, the inbound limit is base lines plus additional lines.
        callManager.setMaxInboundLines(extents.getNumInboundLines()
                + extents.getAdditionalInboundLines());

        getVivrSessionManager().setMaxNumTextSessions(extents.getMaxVivrSessions());

        getUniversalWfSessionManager().setMaxNumTextSessions(extents.getMaxUniversalWfSessions());

        callManager.setOutboundCallsConfig(configurationManager.getOutboundCallsConfig());

        callManager.setCallLog(callLog);

        callManager.getAniGroupsMgr().init();

        PerfUtils.startSimple("promptManager");
        promptManager.init();
        greetingManager = new GreetingManager(this);

        // init recording manager
        F9ThreadFactory recThreadFactory = getThreadFactory().newThreadFactory("recordingManager");
        recManager =
                new CCRecordingManager(this, domainLocal, primary, custInfo,
                        Executors.newCachedThreadPool(recThreadFactory), new RecordingTableImpl(partitionId,
                        custInfo.getDBInfo()), callManager,
                        cpgController, extents, objectsManager.getCache(), getFileReplicationService(),
                        log.getName());

        // init voicemail manager
        PerfUtils.startSimple("vmManager");
        vmManager.init(acdManager, cpgController, crmManager, recManager,
                greetingManager, promptManager, isPCODomain() ? null : mmanager);
        // Registered under a fresh random key, so each load adds a separate listener entry.
        routerAgentFanout.addListener(UUID.randomUUID().toString(), vmManager);
        DCClient.getDCSubscriber().addListener(partitionId, vmManager.getDCListener());

        // init conference controller
        conferenceCtrl = new ConferenceController(this,
                extents.getMaxConference());

        // object lock management
        objectLock = new CCObjectLock(this);

        // Conferencing is read from the extents flags, while the two options below come from the
        // partition flags.
        canConference = FlagsUtil.isSet(extents.getFlags(), 16);

        final long partitionFlags = partLocal.getFlags();

        useAudioEncoder = FlagsUtil.isSet(partitionFlags, 16);

        // Uses isNotSet, so the bandwidth shaper is on when that partition bit is clear.
        useBandwidthShaper = FlagsUtil.isNotSet(partitionFlags,
                17);

        PerfUtils.startSimple("certManager");
        certManager.init();
        // The options-changed proxy must exist before the IVR loaner is created, because the
        // loaner factory passes it to each async client it builds.
        asyncHttpClientOptionsChanged = CastUtils.cast(ListenersProxy.create(Consumer.class));
        ivrHttpClientLoaner = createToggledIvrQueryClientLoaner();

        authMediator = AuthMediatorFactory.createAuthMediator(this);
        authMediator.init();

        PerfUtils.startSimple("objectOwnershipManager");
        objectOwnershipManager.init();

        PerfUtils.start("ObjectsManager");
        try {
            objectsManager.update(this);
        } finally {
            PerfUtils.stop();
        }

        PerfUtils.startSimple("dispsMissedData");
        Collection<Long> dispsMissedData = configurationManager.getAllDispositionsMissedData();
        PerfUtils.startSimple("promptsMissedData");
        Collection<Long> promptsMissedData = promptManager.getAllPromptsMissedData();
        // This only logs. A null or empty collection counts as no missing data, and the load goes
        // on in either case.
        if ((dispsMissedData != null && dispsMissedData.size() > 0) ||
                (promptsMissedData != null && promptsMissedData.size() > 0)) {
            log.info("Objects missed data found. Dispositions: " +
                    dispsMissedData + ". Prompts: " + promptsMissedData);
        } else {
            log.info("No objects missed data found.");
        }

        PerfUtils.startSimple("invoceOnPeerDomainHostService");
        // Runs the Web2Campaign cleanup for this domain on the peer domain host before campaign
        // data is loaded.
        invoceOnPeerDomainHostService(dh -> dh.cleanupWeb2Campaign(domainId));

        log.info("load all the campaigns in the system domain " + domainId);
        PerfUtils.startSimple("cpgController_initCampaignData");
        this.cpgController.initCampaignData();
        PerfUtils.startSimple("autoRulesManager_init");
        this.autoRulesManager.init();

        PerfUtils.startSimple("getReplicationSession");
        fupReg = getFileReplicationService().getReplicationSession(domainLocal);

        PerfUtils.startSimple("accountUpdated");
        niceLicenseManager.accountUpdated(extentsLocal.getId(),
                extentsLocal.getNiceNamedAgentLicenses(), extentsLocal.getNiceScreenRecordingLicenses(),
                extentsLocal.getNiceIexLicenses());

        PerfUtils.startSimple("loadUsers");

        Collection<UserValue> users = CustomerLocalHomes.getUserHome(partitionId)
                .getValuesByDomainId(domainId);

        PerfUtils.startSimple("userLock");

        // The map is sized from the domain's total user count. The loop below then fills it
        // through userAdded.
        this.userLock = new ConcurrentHashMap<>(CustomerLocalHomes.getUserHome(Long.valueOf(partitionId))
                .getTotalUsers(domainId));
        PerfUtils.startSimple("initialLoadUsers_" + users.size());
        // Each user is registered with the service, the agent state manager and the NICE license
        // manager, in that order.
        for (UserValue uv : users) {
            userAdded(uv);
            agentStateManager.onUserAdded(uv);
            niceLicenseManager.initialLoadUser(uv);
        }
        this.log.info("Loaded initial data for all agents");

        PerfUtils.startSimple("userProfileManager");
        userProfileManager.init();

        PerfUtils.startSimple("customResourcesManager");
        customResourcesManager.init();

        PerfUtils.startSimple("SecurePaymentCtl");
        callManager.getSecurePaymentCtl().init();

        this.log.debug("Initialized NICE license manager with\n" +
                niceLicenseManager.printCurrentNumbers(new StringBuilder()));

        this.log.info("Loaded initial data");
    }

    public ApiHttpClientLoaner getIvrHttpClientLoaner() {
        return ivrHttpClientLoaner;
    }

    private HttpClientFeatureToggleLoaner createToggledIvrQueryClientLoaner() {
        // The SSL context is fetched through the certificate manager each time it is needed, not
        // captured once here.
        Supplier<SSLContext> sslContextSupplier = certManager::verifyInitAndGetSslContext;
        Supplier<ApacheAsyncHttpClientLoaner> httpClientLoanerSupplier =
                () -> createApacheAsyncHttpClientLoaner(sslContextSupplier);
        // The async-query feature is read through a supplier on each check, so toggling the global
        // feature switches the loaner without a reload.
        return HttpClientFeatureToggleLoaner.create(HttpClientFeatureToggleLoaner.Params.builder()
                .isAsyncQueryEnabled(() -> configurationManager.hasGlobalFeature(GlobalVccFeature.ASYNC_HTTP_QUERY))
                .sslContextSupplier(sslContextSupplier)
                .asyncHttpClientLoanerFactory(httpClientLoanerSupplier)
                .loggerPrefix(log.getName())
                .taskScheduler(taskScheduler)
                .build());
    }

    /**
     * Each call builds a new loaner with its own "async-http" thread factory. Callbacks run on the
     * IVR FSM executor, and the loaner follows option changes and SSL context changes from the
     * certificate manager.
     */
    public ApacheAsyncHttpClientLoaner createApacheAsyncHttpClientLoaner(Supplier<SSLContext> sslContextSupplier) {
        return ApacheAsyncHttpClientLoaner.create(ApacheAsyncHttpClientLoaner.Params.builder()
                .loggerPrefix(log.getName())
                .f9ThreadFactory(F9ThreadFactoryFactory.newThreadFactory("async-http"))
                .httpCallBackExecutor(configurationManager.getIvrExecutorMgr().getFsmExecutor())
                .httpClientOptionProvider(configurationManager.getHttpClientOptionStore()::getFeature)
                .onHttpClientOptionsChanged(asyncHttpClientOptionsChanged)
                .onSslContextChanged(certManager)
                .sslContextSupplier(sslContextSupplier)
                .taskScheduler(taskScheduler)
                .build());
    }


    /**
     * Publishes a lock or unlock of one object by one user as an admin message.
     */
    void notifyLockStatusUpdate(RoledId userId,
                                ObjectType objectType, String objectId,
                                boolean lock) {
        if (log.isDebugEnabled()) log.debug("Attempting notifyLockStatusUpdate"
                        + " - userId=" + userId + ", objectType="
                        + objectType + ", objectId=" + objectId
                        + ", lock=" + lock
        );

        getPublishingService().publishMessage(
                new AdminMessage(1,
                        objectType, objectId,
                        userId, Boolean.valueOf(lock))
        );
    }

    //
    // CallCenterServiceMBean interface
    //

    @Override
    @MBeanOperation(
            description = "Lists all object locks and thier owners.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String showObjectLocks() {
        return objectLock.showObjectLocks();
    }

    @Override
    @MBeanOperation(
            description = "Releases specified object lock. Displays operation result.",
            impactType = MBeanOperation.ImpactType.ACTION_INFO
    )
    public String removeObjectLock(
            @MBeanParameter(name = "username", description = "User login name owning the lock.")
            String username,
            @MBeanParameter(name = "role", description = "User role name owning the lock (DomainAdmin/Supervisor).")
            String role,
            @MBeanParameter(name = "objectType", description = "Object type (user, campaign, etc.).")
            String objectType,
            @MBeanParameter(name = "objectId", description = "Object name.")
            Integer objectId
    ) {
        // An unknown user name is turned into an ObjectNotFoundException and caught below as a
        // FinderException, so the caller gets the message text back instead of an exception.
        try {
            Long userId = getObjectsManager().getCache().getUsers().findIdByName(username);

            if (userId == null) {
                throw new ObjectNotFoundException("Unable to find user by name '" + username + "'");
            }

            // An objectType that matches no ObjectType constant throws IllegalArgumentException,
            // which is not caught here. A null objectId throws NullPointerException.
            return objectLock.removeObjectLock(new RoledId(userId, role), ObjectType.valueOf(objectType), objectId.toString());
        } catch (FinderException e) {
            log.error("userId for username=" + username + " not found", e);
            return e.getMessage();
        }
    }

    /**
     * Validates against the domain number format before updating. An invalid ANI throws
     * InvalidANIException and nothing is updated.
     */
    void setAni(String ani) throws InvalidANIException {
        if (log.isDebugEnabled()) log.debug("attempting updateAni - ani=" + ani);

        PhoneUtils.Ani.check(ani, configurationManager.getNumberFormat());

        updateDomainAni(ani);
    }

    public String getAni() {
        return ani;
    }

    public String getDidAni() {
        return didAni;
    }
}
