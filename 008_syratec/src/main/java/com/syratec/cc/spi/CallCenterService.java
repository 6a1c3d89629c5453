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
import com.syratec.cc.CCSessionId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.AreaCodeLocal;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.FtpLocal;
import com.syratec.inf.interfaces.FtpLocalHome;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.ZipCodeLocal;
import com.syratec.inf.media.BandwidthShaperServiceMBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.util.FlagsUtil;
import com.syratec.cc.interfaces.ForceLogoutException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.ha.batchprocessing.HaNotificationMsg;
import com.syratec.inf.domain.DomainHostServiceMBean;
import com.syratec.jmx.MBeanUtils;
import com.syratec.util.DurationChecker;
import com.syratec.util.PerfUtils;
import java.util.Collections;
import javax.annotation.PostConstruct;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import com.syratec.cc.acd.AgentStateListener;
import com.syratec.cc.acd.AgentStateListenerFanout;
import com.syratec.cc.campaign.LeaveMessageForCallMgrImpl;
import com.syratec.cc.connectors.manager.ConnectorManagerFactory;
import com.syratec.cc.eventLog.EventLoggerImpl;
import com.syratec.cc.interaction.impl.InteractionSessionManagerImpl;
import com.syratec.cc.interfaces.AniGroupUtil;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CustomerSettingsUtil;
import com.syratec.cc.interfaces.DialProfileLocalHome;
import com.syratec.cc.interfaces.DialProfileUtil;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.users.TrustedIPManager;
import com.syratec.cc.users.UserSessionProducer;
import com.syratec.datamodel.dao.impl.customer.DomainScheduleDaoImpl;
import com.syratec.datamodel.impl.VoicemailTableImpl;
import com.syratec.dataservices.DataservicesUtils;
import com.syratec.gast.AgentGracefulModeAdapter;
import com.syratec.gast.AgentPresenceAcdAdapter;
import com.syratec.gast.AgentStateGASTListener;
import com.syratec.gast.CampaignsCacheAdapter;
import com.syratec.gast.CampaignsStateAdapter;
import com.syratec.gast.GastSettingsAdapter;
import com.syratec.gast.UsersCacheAdapter;
import com.syratec.inf.DomainPasswordBlacklist;
import com.syratec.inf.fileTransfer.core.FTAssistantImpl;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.MailUtil;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.ivr.assets.impl.IvrResourceManagerImpl;
import com.syratec.ivr.backup.impl.BackupManagerImpl;
import com.syratec.ivr.backup.impl.RestoreManagerImpl;
import com.syratec.ivr.scheduler.domain.impl.DomainScheduleManagerImpl;
import com.syratec.scheduler.sum.SumManagerImpl;
import com.syratec.toolkit.WebCustomizationManagerImpl;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.CustomerLocalHomes;
import com.google.common.collect.ImmutableMap;
import java.util.concurrent.Executors;
import org.slf4j.LoggerFactory;
import com.syratec.cc.email.EmailSender;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectMessenger;
import com.syratec.cc.spi.objectscache.freedom.agent.FreedomAgentObjects;
import com.syratec.cc.spi.objectscache.freedom.supervisor.FreedomStatsObjects;
import com.syratec.cc.spi.objectscache.freedom.supervisor.FreedomSupervisorObjects;
import com.syratec.helper.CheckedRunnable;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.nice.NiceException;
import com.syratec.nice.cti.CtiSessionFactory;
import com.syratec.nice.cti.NiceFactory;
import com.syratec.nice.impl.NiceLicenseManagerImpl;
import com.syratec.nice.impl.UserProfileObjectsCacheNiceFeaturesGetter;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import javax.annotation.PreDestroy;
import org.apache.commons.io.IOUtils;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.jms.UserTopic;
import com.syratec.dataservices.publisher.IVccDataservicesProtobufPublisher;
import com.syratec.dataservices.publisher.IVccDataservicesPublisher;
import com.syratec.dataservices.publisher.VccDataservicesProtobufPublisher;
import com.syratec.dataservices.publisher.VccDataservicesPublisher;
import com.syratec.event.envelope.Five9Event;
import com.syratec.ha.interfaces.HAStatusLocalHome;
import com.syratec.inf.DomainUserSessionImpl;
import com.syratec.inf.UserSessionImpl;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.ClusterPropertiesUtils;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainHostSoftwareLocal;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.notification.messages.SupervisorInfoMessage;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.google.protobuf.Message;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import javax.ejb.CreateException;
import javax.ejb.ObjectNotFoundException;
import org.apache.avro.specific.SpecificRecordBase;
import com.syratec.cc.audit.ListUpdatedEventListener;
import com.syratec.cc.auth.AuthMediatorFactory;
import com.syratec.cc.conf.interfaces.GlobalVccFeature;
import com.syratec.cc.interfaces.ConnectorUtil;
import com.syratec.cc.interfaces.InvalidANIException;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.inf.dc.DCClient;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.ivr.modules.httpclient.ApacheAsyncHttpClientLoaner;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.CastUtils;
import java.util.function.Supplier;
import javax.ejb.FinderException;
import javax.net.ssl.SSLContext;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.di.DependManager;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.DomainVM2EmailValue;
import com.syratec.cc.interfaces.IvrResourceFullValue;
import com.syratec.cc.interfaces.IvrResourceType;
import com.syratec.inf.notification.messages.HeartbeatMessage;
import java.util.EnumSet;
import java.util.concurrent.locks.ReadWriteLock;
import com.syratec.cc.cm.DTMFParams;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainInfo;
import com.syratec.cc.interfaces.phoenix.PhoenixMigrationState;
import com.syratec.db.DatabaseException;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.audioEncoder.AudioEncoderServiceMBean;
import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentialException;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.media.MediaFileServiceMBean;
import com.syratec.service.VccServiceUtils;
import com.syratec.telecom.ChannelService;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;
import java.rmi.RemoteException;
import java.sql.Connection;
import com.syratec.cc.interfaces.IPRange;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleDeletionException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.cc.interfaces.ScheduleIsProcessingException;
import com.syratec.cc.interfaces.ScheduleNotFoundException;
import com.syratec.cc.interfaces.TrustedIPInfo;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.inf.AccountUpdatedNotification;
import com.syratec.inf.DomainFileReplicationsUpdateMessage;
import com.syratec.inf.DomainUpdateMessage;
import com.syratec.inf.SystemUserUpdatedMessageHandler;
import com.syratec.inf.UserUpdatedNotification;
import com.syratec.inf.VccConfigChangedMessage;
import com.syratec.inf.VccConfigUpdateNotificator;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.interfaces.FileExportMessage;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.media.interfaces.RemoteFileException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.media.StaticTtsCleaner;
import com.syratec.nice.NiceLicense;
import com.syratec.scheduler.sum.SumScheduleHolder;
import com.thoughtworks.xstream.XStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import com.syratec.cti.verint.SuffixAgentMapper;
import com.syratec.cti.verint.VerintException;
import com.syratec.cti.verint.datasources.ApiKey;
import com.syratec.inf.interfaces.RisPairLocal;
import com.syratec.inf.interfaces.VerintEnvLocal;
import com.syratec.nice.cti.CtiConnectionState;
import com.syratec.nice.cti.CtiConnector;
import com.syratec.nice.cti.CtiStatistic;
import com.syratec.scc.sync.SoCoCareTriggers;
import com.syratec.cc.auth.AuthMediator;
import com.syratec.cc.campaign.interfaces.ExtendedTimeZoneProvider;
import com.syratec.cc.campaign.services.DcTimeZoneProvider;
import com.syratec.cc.interfaces.DomainExtensionsSettings;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionIncorrectRangeException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.ExtensionsOutOfRangeException;
import com.syratec.cc.users.event.UserChangedEvent;
import com.syratec.inf.StationUserSessionImpl;
import com.syratec.inf.UserUpdatedMessenger;
import com.syratec.inf.interfaces.BlacklistedPasswordLocal;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;
import com.syratec.inf.interfaces.PasswordBlacklistException;
import com.syratec.inf.station.NetworkStationStateListener;
import com.syratec.scc.solr.SCCSolrTriggers;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringEscapeUtils;
import com.syratec.cc.conf.interfaces.CampaignDialingConfig;
import com.syratec.cc.conf.interfaces.IVRChannelConfig;
import com.syratec.cc.users.event.AccountChangedEvent;
import com.syratec.inf.AccountUpdatedMessenger;

/**
 *         Represents CallCenterService.[domainId] MBean. This service is used to control one particular Customer's
 *         call center.
 */
@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener {
    /**
     * Public marker for a service that has not started; several dump operations below return the
     * same literal text instead of reading this constant.
     */
    public static final String NOT_STARTED = "not started";
    /**
     * Shared by every domain's instance because it is static; getResourceLoader hands it out so
     * callers load resources relative to this class.
     */
    private static final ResourceLoaderUtil resourceLoader = new ResourceLoaderUtil(CallCenterService.class);

    /**
     * Version identifier appended by paramString ahead of the build label.
     */
    private final String version = Version.VERSION_ID;
    /**
     * Build label; paramString appends the same text as a literal rather than reading this field.
     */
    private final String buildID = "09122021-dh01_nn-13.0.6";
    /**
     * Injected with the VCC service name; getStatus and getVccServiceStatus look the status up
     * under it, so it must match the name the service manager registered.
     */
    @Inject
    @VccServiceName
    private String serviceName;

    /**
     * Injected JMX name of this bean; getObjectName and paramString print it.
     */
    @Inject
    private ObjectName objectName;

    /**
     * Source of the lifecycle status: isStarted, checkServiceState and getStatus all ask it, so
     * the JMX guards depend on what it reports and not on any flag kept here.
     */
    @Inject
    private VccServiceManager vccServiceManager;

    /**
     * Used to push deploy state changes to other hosts, to resume SUM updates for the domain in
     * postStart, for file-transfer checks and for redeployDomain.
     */
    @Inject
    private DomainHostService domainHostService;

    /**
     * Gives the replication session kept in fupReg and the per-domain replication updates that
     * handleMessage triggers.
     */
    @Inject
    private FileReplicationService fileReplicationService;

    /**
     * Cluster message channel; postStart registers this service as a listener only after a
     * successful start, and switchOnVerintNotifications adds the verint message listener to it.
     */
    @Inject
    private DCComProvider dccomProvider;

    /**
     * Fallback lookup for media, audio encoder and bandwidth shaper services when the VCC service
     * registry has none.
     */
    @Inject
    private HostDiscoveryService discoveryService;

    /**
     * destroyService removes the voicemail and list listeners from it, and
     * dataControllerToObjectsCache subscribes and unsubscribes through it.
     */
    @Inject
    private DataControllerService dataControllerService;

    /**
     * Handed to publishingService in initVars, so messages go out through it only after that call.
     */
    @Inject
    private NotificationService notificationService;

    /**
     * Passed to the call manager and returned by getDialRegistry.
     */
    @Inject
    private DialRegistryService dialRegistryService;

    /**
     * createCTI looks up the "SipForCti" session factory through it.
     */
    @Inject
    private BindingProvider bindingProvider;

    /**
     * Returned by getSipProviderStorage for other components.
     */
    @Inject
    private SipProviderStorage sipProviderStorage;

    /**
     * checkSonusSBC asks it to check the domain's route during postStart.
     */
    @Inject
    private SonusSBCService sonusSBCService;

    /**
     * Returned by getStationListener as the network station state listener.
     */
    @Inject
    private SBCMonitorService sbcMonitorService;

    /**
     * postStart sends an HA error message through it when deployment fails.
     */
    @Inject
    private BatchService batchService;

    /**
     * Returned as is by getOtgService.
     */
    @Inject
    private OTGService otgService;

    /**
     * Returned as is by getMediaFileInfoCache.
     */
    @Inject
    private MediaFileInfoCache mediaFileInfoCache;


    /**
     * Null until initializeCallCenter assigns it, so it must be set before any state change
     * reaches notifySatHostsAboutStateChange, which logs through it.
     */
    private Logger log = null;

    /**
     * Set by initializeCallCenter; when it is still null, initializeService skips the partition
     * lookup and initVars fails on its first read.
     */
    private DomainLocal domainLocal = null;
    /**
     * Fallback source of the CTI host in getNiceCtiHost and of the URL in getSoCoCareURL when the
     * domain's own value is blank.
     */
    private ProviderLocal providerLocal = null;
    /**
     * Host name handed in by initializeCallCenter and only returned by getJmsHost.
     */
    private String jmsHost = null;

    // thread factory setup
    private F9ThreadFactory threadFactory = null;
    /**
     * Created by initializeCallCenter; executeTask, the session manager and the chat sweeper run
     * work on it, and destroyService shuts it down last.
     */
    private ExecutorService executorService = null;
    /**
     * Single-thread scheduler from initializeCallCenter used by scheduleTask; delays are in
     * milliseconds.
     */
    private ScheduledExecutorService scheduler = null;
    /**
     * Scheduler handed to the HTTP client loaners; destroyService closes it with shutdownNow.
     */
    private ScheduledThreadPoolImpl taskScheduler = null;
    /**
     * Single-thread scheduler for agent presence, created in initVars; destroyService null-checks
     * it because a failed initVars may never create it.
     */
    private ScheduledExecutorService presenceScheduler = null;

    /**
     * Partition of the domain, read in initializeService inside a transaction and used for DB
     * info, flags and tenant features.
     */
    private PartitionLocal partLocal = null;
    /**
     * Account extents of the partition; its flags and line counts seed the call manager and the
     * conference, voicemail and licence settings.
     */
    private ExtentsLocal extentsLocal = null;

    //
    // Service members
    //
    private volatile String partitionName = "Unknown";
    /**
     * Starts as "Unknown"; initializeService sets it and handleMessage refreshes it on the
     * executor when the domain is renamed, hence volatile.
     */
    private volatile String domainName = "Unknown";

    private volatile CCUserSessionManager sessionManager = null;
    private volatile CCChatSessionsManager chatManager = null;
    private volatile CallManagerImpl callManager = null;

    /**
     * Starts true, becomes false in postStart once messaging subscribers exist, and goes back to
     * true at the start of destroyService.
     */
    private volatile boolean disableLogins = true;

    /**
     * Set in initializeService and cleared in destroyService; getUptime reports "Not Running"
     * while it is null.
     */
    private Uptime uptime = null;

    /**
     * Created on the first getTtsClientService call from the call manager's telecom factory and
     * reused afterwards.
     */
    private TtsClientService ttsClientService;

    private ChatMessageSender chatMessageSender = null;

    /**
     * Maintenance manager for the domain, obtained in initVars; the switchover listener, the stats
     * and ACD managers and the peer host calls use it.
     */
    private volatile SwitchoverManager mmanager;

    /**
     * Timeout for JMX calls to the peer domain host; 90 until initVars reads the configured value
     * under the same default.
     */
    private int jmxInvocationTimeout = 90;

    private WebCustomizationManager webCustomizationManager;

    //
    // cached values
    //
    private long partitionId;
    /**
     * Domain name cached in initVars for getLogId and the CTI harness name; unlike domainName it
     * is not refreshed when the domain is renamed.
     */
    private String domain;
    /**
     * Null until initializeService reads it, which is why getDomainId falls back to the domain
     * bean's primary key.
     */
    private Long domainId;
    /**
     * Set in loadInitialData from this host's domain host record.
     */
    private Long coreHostId;
    /**
     * Set in loadInitialData from the provider of this host; the data services publishers are
     * built with it, so they can only start after that point.
     */
    private Long providerId;
    private CustomerInfo custInfo;
    private DSInfo dsInfo;
    /**
     * Domain settings bean read in initVars; holds the ANI values, voicemail-to-email settings and
     * extension settings used below.
     */
    private DomainSettingsLocal domainSettingsLocal;

    /**
     * Per-user read/write locks, created in loadInitialData with the domain's total user count as
     * initial capacity; userAdded replaces an entry, getOrCreateUserLock adds one atomically.
     */
    private ConcurrentHashMap<Long, ReentrantReadWritePriorityLock> userLock = null;

    /**
     * Call log of the partition, obtained in loadInitialData and wired with the stats manager, CTI
     * notifiers, publishers, audit table and CRM manager.
     */
    private volatile CallLog callLog = null;
    private volatile StatsManagerImpl statsManager = null;

    /**
     * Domain ANI as filtered for the configured number format; setAni and updateDomainAni replace
     * it.
     */
    private volatile String ani = null;
    /**
     * Optional DID ANI; stays null when the domain settings hold none or when setAni receives an
     * empty string.
     */
    private volatile String didAni = null;
    /**
     * Counter that paramString prints; no code here increments it.
     */
    private final AtomicInteger thirdPartyTransfers = new AtomicInteger(0);

    /**
     * Seeded from extents flag 16 in loadInitialData and overridable through the JMX setter
     * without persisting.
     */
    private boolean canConference = false;

    /**
     * Object lock registry created in loadInitialData; the session end hooks drop a user's locks
     * through it.
     */
    private volatile CCObjectLock objectLock = null;

    /**
     * Bridges data controller events into the objects cache; subscribed in loadInitialData and
     * unsubscribed in destroyService.
     */
    private volatile DataControllerToObjectsCache dataControllerToObjectsCache;
    private volatile LocalizationManager localizationManager;
    private volatile ConfigEventsPublisherService configEventsPublisherService;

    /**
     * Built in initVars with the objects manager's subscriber registered; account and user change
     * handlers post events to it.
     */
    private volatile CCEventBus eventBus;

    private volatile CCObjectsCacheManager objectsManager;

    /**
     * List update listener added to the data controller in loadInitialData and removed in
     * destroyService.
     */
    private volatile DCListener listUpdatedEventListener;

    /**
     * Created in the constructor and configured with the notification service and domain ID in
     * initVars; every messenger below publishes through this one instance.
     */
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
    /**
     * Fan-out of router agent events; the voicemail manager and the CTI, verint and calabrio
     * integrations register on it under random keys and are removed by listener.
     */
    private RouterAgentFanout routerAgentFanout;
    /**
     * Agent state publisher built in loadInitialData; reloadAgentStateDataServicesPublisher
     * enables or disables it to match data services flag 58.
     */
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
    /**
     * Voicemail notifier shared with vmManager; setVM2EmailValue and getVM2EmailValue read and
     * write its email config under the instance monitor.
     */
    private volatile ComplexVmNotifier vmNotifier;
    // Recording manager
    private volatile CCRecordingManager recManager = null;
    // CTI integration
    private volatile CTIService ctiService = null;
    /**
     * Non-null only while a CTI link object exists; createCTI and destroyCTI set and clear it, and
     * the runtime paths change it under niceSynchronizationLock.
     */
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

    /**
     * Listener proxy whose proxy() receives each changed async HTTP client option from
     * handleMessage and forwards it to the loaners built with it.
     */
    private volatile ListenersProxy<Consumer<ProvidedAsyncHttpClientOptions.Option>> asyncHttpClientOptionsChanged;
    /**
     * IVR HTTP client loaner built in loadInitialData; destroyService closes it quietly.
     */
    private volatile HttpClientFeatureToggleLoaner ivrHttpClientLoaner;

    // Connector Manager
    private volatile ConnectorManager connectorManager = null;

    // Greeting Manager
    private volatile GreetingManager greetingManager = null;

    /**
     * Survey controller built in initVars; showSurveyStatus prints it or "not started".
     */
    private SurveyController surveyCtrl;

    // SUM Manager
    private SumManager sumManager = null;
    // Prompt Manager
    private PromptManager promptManager = null;

    /**
     * Created in initVars and initialised in loadInitialData; the IVR debug request manager is
     * built on top of it.
     */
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

    /**
     * Holds the deploy state; each stateUpdated call triggers notifySatHostsAboutStateChange
     * through the callback given in the constructor.
     */
    private final DomainStateHolder domainStateHolder;

    // How the caller experiences Recorded on Hold.
    private volatile RecordOnHoldType recordOnHoldType = RecordOnHoldType.NONE;

    /**
     * Built in initVars from the partition's ANI group home and this domain's customer settings.
     */
    private AniGroupConfManager aniGroupConfManager;

    // Graceful deployment service
    private GracefulModeManager gracefulModeManager = null;

    /**
     * Presence manager published only after its listener is set in initVars, so readers never see
     * it unwired.
     */
    private AgentPresenceManager agentPresenceManager = null;

    /**
     * Cached copy of partition flag 16, loaded in loadInitialData and persisted by
     * setUseAudioEncoder.
     */
    private boolean useAudioEncoder = true;

    /**
     * Cached shaping state; persisted inverted as partition flag 17, so shaping on means the bit
     * is clear.
     */
    private boolean useBandwidthShaper = true;

    // Nice license manager
    private volatile NiceLicenseManager niceLicenseManager = null;

    /**
     * Custom resources manager; built in initVars, initialised in loadInitialData and shut down in
     * destroyService.
     */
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
     * Built during field initialisation, when toString still sees domainName as "Unknown", so the
     * helper is named "CCS: domain=Unknown"; initVars registers it and destroyService removes it.
     */
    private final SwitchoverListener mswListener = new SwitchoverListenerHelper(toString()) {

        @Override
        public void onSwitchoverStarted(final SwitchoverContext context) {
            CallCenterService.this.log.info("onSwoStarted");
            // isPcoDomain is read when the switchover starts, so the value set by initVars
            // applies; only the primary host of a non-PCO domain marks migration active for
            // isMigrating.
            if (context.isPrimaryHost() && !CallCenterService.this.isPcoDomain) {
                CallCenterService.this.isMSWActive.set(true);
            }
        }
    };

    /**
     * Read from the domain bean in initVars; it also decides whether vmManager gets the
     * maintenance manager.
     */
    private volatile boolean isPcoDomain = false;

    /** Backup Manager used for Export/Import backup. */
    private IvrBackupManager ivrBackupManager = null;
    /** Restore Manager used for Restoring a backup. */
    private IvrRestoreManager ivrRestoreManager = null;

    /**
     * Starts as an empty map, is replaced in initVars by an immutable map with the VIVR and
     * UNIVERSAL_WORKFLOW managers, and is set to null in destroyService so the limit getters
     * return -1.
     */
    private volatile Map<InteractionFeature, InteractionSessionManager> interactionSessionManagers = Maps.newHashMap();

    /**
     * Geo lookup manager built in loadInitialData; despite the getter-like field name it is a
     * plain field returned by getGeoInfoLookupManager.
     */
    private volatile GeoInfoLookupManager getGeoInfoLookupManager;

    /**
     * Cloud services configuration built in loadInitialData; handleMessage passes every cluster
     * message to it before any other handler.
     */
    private volatile CloudServicesConfiguration cloudServicesConfiguration;
    private volatile CloudServiceSupplierFactory cloudServiceSupplierFactory;

    /**
     * Connectors built in loadInitialData; the advanced connectors check is a supplier, so it
     * reads the configuration manager each time it is asked.
     */
    private volatile Connectors connectors;

    private IvrResourceManager ivrResourceManager = null;
    /** Schedule Manager used for Specific Domain. */
    private DomainScheduleManager domainScheduleManager = null;

    /**
     * Domain password blacklist built at the end of initVars; the blacklist JMX operations read
     * through it.
     */
    private volatile PasswordBlacklist passwordBlacklistManager = null;

    // Chat session manager sweeper
    private Sweeper chatManagerSweeper;

    // HA status manager
    private HAStatusLocal haStatusBean = null;

    /** Password for Call Analysis debug messages */
    private static final int CALL_ANALYSIS_PASSWD = 603600;
    /**
     * Line cap for call analysis recording that recordCallAnalysisEnable applies unless the
     * password argument matches CALL_ANALYSIS_PASSWD.
     */
    private static final int CALL_ANALYSIS_MAX_LINES = 10;

    /**
     * Replication session for the domain, obtained in loadInitialData; replicateFileNases checks
     * it for null because it is absent before then.
     */
    private FileUpdatesRegistry fupReg;

    /**
     * Default MRCP header values for the domain.
     */
    private final MrcpHeaders domainDefaultMrcptHeaders = new MrcpHeaders();

    /**
     * Builds the per-domain service name, e.g. domain ID 42 gives "CallCenterService.42".
     */
    public static String getServiceName(long domainId) {
        return "CallCenterService." + domainId;
    }

    /**
     * Returns a callback that, when the service manager hands it the new service, runs
     * initializeCallCenter with the captured arguments and registers the instance in
     * deployingDomainApps under the domain's primary key.
     */
    public static VccServiceCallback<CallCenterService> getServiceCallback(String loggerName, DomainLocal domain,
            ProviderLocal provider, String jmsHost, F9ThreadFactory threadFactory,
            Map<Long, CallCenterService> deployingDomainApps)
    {
        return service -> initializeCallCenter(loggerName, domain, provider, jmsHost, threadFactory,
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
     * The pool uses a SynchronousQueue with an unbounded maximum, so each task is handed straight
     * to a free or new thread rather than queued; the assert catches calls made before
     * initializeCallCenter.
     */
    public void executeTask(final Runnable task) {
        assert null != executorService: "executorService cannot be null";
        executorService.execute(task);
    }

    /**
     * Runs task once after delay milliseconds on the single-thread scheduler.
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
     * Three-way fallback: the cached ID once initializeService has read it, otherwise the domain
     * bean's primary key, otherwise -1 when neither is known, e.g. before initializeCallCenter.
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
     * Checks the thread group of the domain's factory for live non-daemon threads. The array is
     * sized 10% above the active count, e.g. 10 active threads give ceil(11.0) = 11 slots, because
     * threads may start between the count and the enumeration; the loop stops at the first
     * non-daemon thread, so appThreadNum is at most 1.
     */
    public boolean activeThreadsExist() {
        ThreadGroup tg = getThreadFactory().getThreadGroup();
        int appThreadNum = tg.activeCount();
        int threadListSize = (int) Math.ceil(tg.activeCount() * 1.1);
        int enumerated = 0;

        if (appThreadNum > 0) {
            appThreadNum = 0;

            Thread[] threadList = new Thread[threadListSize];
            enumerated = tg.enumerate(threadList);

            for (Thread t : threadList) {
                if (t != null && !t.isDaemon()) {
                    appThreadNum++;
                    break;
                }
            }
        }

        return appThreadNum > 0 || enumerated > threadListSize;
    }

    /**
     * Guard used by the JMX campaign operations and the session checks: any status other than
     * STARTED throws AccessControlException naming the service.
     */
    public void checkServiceState() {
        if (!isStarted()) {
            throw new AccessControlException(getServiceName() + " is not running");
        }
    }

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

    /**
     * Builds only the publishing wrapper, the messengers on top of it and the deploy state holder;
     * everything domain-specific waits for initializeCallCenter and initVars, since no domain is
     * known yet.
     */
    public CallCenterService() {
        publishingService = new PublishingServiceWrapper();
        userMessenger = new UserMessageProducer(publishingService);
        agentMessenger = new AgentMessageProducer(this);
        superMessenger = new SuperMessageProducer(publishingService);
        adminBroadcastMessenger = AdminBroadcastNotification.createMessageProducer(publishingService);
        agentBroadcastMessenger = AgentBroadcastNotification.createMessageProducer(publishingService);

        freedomAgentMessenger = FreedomAgentNotification.createMessageProducer(publishingService);
        freedomSupervisorMessenger = FreedomSupervisorNotification.createMessageProducer(publishingService);
        freedomStatsMessenger = FreedomStatsNotification.createMessageProducer(publishingService);

        // setup initial domain state and notify other domain hosts about its changes
        DomainStateInfo initialState = new DomainStateInfo(0L, DomainState.UNDEPLOYED, 0L);
        // The key function returns null until domainLocal is set, and the callback pushes every
        // state change to other hosts, starting with the DEPLOYING update in initializeService.
        domainStateHolder = new DomainStateHolder(initialState, //
                obj -> domainLocal == null ? null : (Long) domainLocal.getPrimaryKey(), //
                state -> notifySatHostsAboutStateChange());

        this.chatMessageSender = new ChatMessageSender();
    }

    /**
     * Reads the current state info from the holder, logs it and forwards it to the domain host
     * service; it relies on log being set, so it must not run before initializeCallCenter.
     */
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
        return String.valueOf(getVccServiceStatus());
    }

    /**
     * Status comes from the service manager under the injected name, not from any field kept here.
     */
    private VccServiceStatus getVccServiceStatus() {
        return vccServiceManager.getStatus(getServiceName());
    }

    public boolean isStarted() {
        return getVccServiceStatus() == VccServiceStatus.STARTED;
    }

    /**
     * Socket type of the domain bean; initVars passes it to SumManagerImpl.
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


    public AgentMessenger getAgentMessenger() {
        return agentMessenger;
    }

    public UserMessenger getUserMessenger() {
        return userMessenger;
    }

    public AdminBroadcastMessenger getAdminBroadcastMessenger() {
        return adminBroadcastMessenger;
    }

    public AgentBroadcastMessenger getAgentBroadcastMessenger() {
        return agentBroadcastMessenger;
    }

    public FreedomAgentMessenger getFreedomAgentMessenger() {
        return freedomAgentMessenger;
    }

    public FreedomSupervisorMessenger getFreedomSupervisorMessenger() {
        return freedomSupervisorMessenger;
    }

    public FreedomStatsMessenger getFreedomStatsMessenger() {
        return freedomStatsMessenger;
    }

    public AgentBroadcastMessenger getAgentBroadcastMessenger(final long expirationTimeout) {
        return AgentBroadcastNotification.createMessageProducer(publishingService, expirationTimeout);
    }

    /**
     * Goes through the CRM manager, so it is only usable between initVars and destroyService.
     */
    public CRMTable getCRMTable() {
        return getCRMManager().getCRMTable();
    }

    ///// Mgmt interface
    public DBInfo getDBInfo() {
        // Reads from the customer info set in initVars.
        return custInfo.getDBInfo();
    }

    public DSInfo getDSInfo() {
        return dsInfo;
    }

    public CustomerInfo getCustomerInfo() {
        return custInfo;
    }

    public CCObjectsCacheManager getObjectsManager() {
        return objectsManager;
    }
    
    public CCEventBus getEventBus() {
        return eventBus;
    }

    public ConfigEventsPublisherService getConfigEventsPublisherService() {
        return configEventsPublisherService;
    }

    /**
     * Package-private variant for client sessions: it checks the service is running and that
     * sessionID belongs to a live session before returning the uptime text.
     */
    String getUptime(CCSessionId sessionID) {

        checkServiceState();
        checkForValidSession(sessionID);

        return getUptime();
    }

    @MBeanAttribute(description = "Conferencing feature status")
    public boolean getCanConference() {
        return canConference;
    }

    /**
     * Changes the runtime value only; nothing is saved, and loadInitialData resets it from the
     * extents flags on the next deployment.
     */
    @MBeanAttribute
    public void setCanConference(boolean b) {
        this.canConference = b;
    }

    /**
     * Returns -1 until loadInitialData creates the conference controller.
     */
    @MBeanAttribute(description = "Configured conference resources")
    public int getMaxConference() {
        return conferenceCtrl == null ? -1 : conferenceCtrl.getMaxConferences();
    }

    /**
     * Ignored while the conference controller does not exist yet.
     */
    @MBeanAttribute
    public void setMaxConference(int num) {
        if (conferenceCtrl != null)
            conferenceCtrl.setMaxConferences(num);
    }

    @MBeanAttribute(description = "Call recording feature status")
    public boolean getRecordingEnabled() {
        return recManager.isEnabled();
    }

    @MBeanAttribute(description = "Voicemail feature status")
    public boolean getVoicemailEnabled() {
        return vmManager.isEnabled();
    }

    @MBeanAttribute
    public void setVoicemailEnabled(boolean enabled) {
        vmManager.setEnabled(enabled);
    }

    /**
     * -1 means the call manager is absent, before initVars or after destroyService.
     */
    @MBeanAttribute(description = "Inbound lines limit")
    public int getMaxInboundLines() {
        if (callManager != null) {
            return callManager.getMaxInboundLines();
        } else {
            return -1;
        }
    }

    /**
     * Runtime limit only; loadInitialData seeds it with base plus additional inbound lines, and
     * AccountUpdatedMessengerImpl calls it again when those counts change.
     */
    @MBeanAttribute
    public void setMaxInboundLines(int val) {
        if (callManager != null)
            callManager.setMaxInboundLines(val);
    }

    /**
     * Sums the limits of both interaction managers, e.g. a VIVR limit of 5 and a Universal
     * Workflow limit of 3 report 8.
     */
    @MBeanAttribute(description = "Max number of all text IVR sessions")
    public int getMaxNumTextSessions() {
        if (interactionSessionManagers != null) {
            return interactionSessionManagers.values().stream().mapToInt(manager -> manager.getMaxNumTextSessions()).sum();
        } else {
            return -1;
        }
    }

    /**
     * Sets only the VIVR manager's limit, which the map lookup returns.
     */
    @MBeanAttribute
    public void setMaxVivrSessions(int val) {
        if (interactionSessionManagers != null) {
            getVivrSessionManager().setMaxNumTextSessions(val);
        }
    }

    @MBeanAttribute(description = "Max number of concurrent VIVR sessions")
    public int getMaxVivrSessions() {
        if (interactionSessionManagers != null) {
            return getVivrSessionManager().getMaxNumTextSessions();
        } else {
            return -1;
        }
    }

    /**
     * Sets only the Universal Workflow manager's limit.
     */
    @MBeanAttribute
    public void setMaxUniversalWfSessions(int val) {
        if (interactionSessionManagers != null) {
            getUniversalWfSessionManager().setMaxNumTextSessions(val);
        }
    }

    @MBeanAttribute(description = "Max number of concurrent Universal Workflow sessions")
    public int getMaxUniversalWfSessions() {
        if (interactionSessionManagers != null) {
            return getUniversalWfSessionManager().getMaxNumTextSessions();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Current number of used inbound lines")
    public int getInboundLinesInUse() {
        if (callManager != null) {
            return callManager.getInboundLinesInUse();
        } else {
            return -1;
        }
    }

    /**
     * Sums sessions in use across both interaction managers; -1 once destroyService has cleared
     * the map.
     */
    @MBeanAttribute(description = "Current number of used text IVR sessions")
    public int getTextSessionsInUse() {
        if (interactionSessionManagers != null) {
            return interactionSessionManagers.values().stream().mapToInt(manager -> manager.getNumTextSessionsInUse()).sum();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Outbound lines limit")
    public int getMaxOutboundLines() {
        if (callManager != null) {
            return callManager.getMaxOutboundLines();
        } else {
            return -1;
        }
    }

    /**
     * Writes the new maximum into the configuration manager first, then pushes the resulting
     * outbound config to the call manager, so the call manager always gets the updated config; it
     * does nothing before initVars.
     */
    @MBeanAttribute
    public void setMaxOutboundLines(int val) {
        if (configurationManager != null) {
            configurationManager.setMaxOutboundCalls(val);
            if (callManager != null) {
                callManager.setOutboundCallsConfig(configurationManager.getOutboundCallsConfig());
            }
        }
    }

    @MBeanAttribute(description = "Current number of used outbound lines")
    public int getOutboundLinesInUse() {
        if (callManager != null) {
            return callManager.getOutboundLinesInUse();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Current number of used conference resources")
    public int getConferencesInUse() {
        if (conferenceCtrl != null) {
            return conferenceCtrl.getConferencesInUse();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Simultaneous recordings limit")
    public int getMaxRecordings() {
        if (recManager != null) {
            return recManager.getMaxRecordings();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Current number of simultaneous recordings")
    public int getActiveRecordings() {
        return recManager != null ? recManager.getActiveRecordings() : -1;
    }

    @MBeanAttribute(description = "Five9 ftp host name (uploads recordings)")
    public String getFtpHost() {
        return recManager.getFtpHostName();
    }

    /**
     * Finds the host record by name and then the FTP record for that host; any failure, such as an
     * unknown host name, is only logged and the recording manager keeps its current FTP.
     */
    @MBeanAttribute
    public void setFtpHost(String hostname) {
        try {
            HostLocalHome hostLH = LocalHomes.getHostHome(false);
            HostLocal host = hostLH.findByName(hostname);
            FtpLocalHome ftpLH = LocalHomes.getFtpHome(false);
            FtpLocal ftp = ftpLH.findByHostId(host.getId());
            recManager.setFtp(ftp);
        } catch (Exception e) {
            log.error("", e);
        }
    }

    @MBeanAttribute(description = "Fast bridge mode. Setting is saved to DB.")
    public boolean getUseFastAgentBridge() {
        return callManager == null ? false : callManager.getFastBridge();
    }

    /**
     * Persists extents flag 21 inside a joinable transaction and applies it to the call manager
     * only after the commit; on failure it throws RuntimeException before that step, so runtime
     * and database stay the same.
     */
    @MBeanAttribute
    public void setUseFastAgentBridge(boolean b) {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            // Loads a fresh partition bean here instead of the cached field, so the flag is
            // changed on the bean bound to this transaction.
            PartitionLocal partLocal = LocalHomes.getPartitionHome(true).findByPrimaryKey(partitionId);

            long flags = partLocal.getAccount().getExtents().getFlags();
            if (b) {
                flags = FlagsUtil.set(flags, 21);
            } else {
                flags = FlagsUtil.unset(flags, 21);
            }
            partLocal.getAccount().getExtents().setFlags(flags);

            tx.commit();
        } catch (Exception e) {
            log.error("Unable to set useFastAgentBridge flag on partition with ID " + partitionId, e);
            throw new RuntimeException("This feature is temporary unavailable");
        } finally {
            tx.end();
        }

        callManager.setFastBridge(b);
    }

    /**
     * Reads flag 33 from the cached domain bean.
     */
    @MBeanAttribute(description = "3 beeps delay on login (false - 0, true - 2 sec). Setting is saved to DB.")
    public boolean getDelayBeepsOnLogin() {
        return FlagsUtil.isSet(domainLocal.getFlags(), 33);
    }

    /**
     * Persists flag 33 on a domain bean loaded inside the transaction; there is no runtime copy to
     * update, and failures throw RuntimeException after logging.
     */
    @MBeanAttribute
    public void setDelayBeepsOnLogin(boolean b) {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            DomainLocal domainLocal = LocalHomes.getDomainHome(true).findByPrimaryKey(domainId);

            long flags = domainLocal.getFlags();
            if (b) {
                flags = FlagsUtil.set(flags, 33);
            } else {
                flags = FlagsUtil.unset(flags, 33);
            }
            domainLocal.setFlags(flags);

            tx.commit();
        } catch (Exception e) {
            log.error("Unable to set delay beeps on login flag on domain with ID " + domainId, e);
            throw new RuntimeException("This feature is temporary unavailable");
        } finally {
            tx.end();
        }
    }

    @MBeanAttribute(description = "Telephony host used by this domain.")
    public String getTelephonyHostName() {
        return getChannelService().getTelephonyHostName();
    }

    @MBeanAttribute(description = "Status of encoding recordings and voice mails. Setting is saved to DB.")
    public boolean getUseAudioEncoder() {
        return useAudioEncoder;
    }

    /**
     * The field changes before the partition flag is written, so it holds the new value even when
     * setPartitionFlag throws.
     */
    @MBeanAttribute
    public void setUseAudioEncoder(boolean useAudioEncoder) {
        this.useAudioEncoder = useAudioEncoder;
        setPartitionFlag(16, useAudioEncoder);
    }

    @MBeanAttribute(description = "Status of bandwidth shaping of transfers of audio files. Setting is saved to DB.")
    public boolean getUseBandwidthShaper() {
        return useBandwidthShaper;
    }

    /**
     * Saves the inverse of the value as partition flag 17, then tells the live shaper; Throwable
     * is caught, so a failure in either step is only logged and leaves the field already changed.
     */
    @MBeanAttribute
    public void setUseBandwidthShaper(boolean useBandwidthShaper) {
        try {
            this.useBandwidthShaper = useBandwidthShaper;
            setPartitionFlag(17, !useBandwidthShaper);
            // update shaping in actual shaper
            BandwidthShaperServiceMBean shaper = getBandwidthShaperService();
            // getBandwidthShaperService throws FinderException rather than returning null when no
            // shaper exists, and the catch below handles that case.
            if (shaper != null) {
                shaper.setShaping(partitionId, useBandwidthShaper);
            }
        } catch (Throwable th) {
            log.error("error during set shaping", th);
        }
    }

    /**
     * Interval is in seconds; 0 means the stats manager is absent.
     */
    @MBeanAttribute(description = "Interval of sending Delta statistics notifications via JMS in seconds.")
    public long getStatsDeltaNotificationInterval() {
        return statsManager != null ? statsManager.getDeltaNotifyInterval() : 0;
    }

    @MBeanAttribute
    public void setStatsDeltaNotificationInterval(long newNotificationIntervalSeconds) {
        if (this.statsManager != null) {
            this.statsManager.setDeltaNotifyInterval(newNotificationIntervalSeconds);
        }
    }

    /**
     * Like the other stats getters below, this returns 0 (or an empty string for the dump) when
     * the stats manager is absent, before initVars or after destroyService.
     */
    @MBeanAttribute(description = "Stats unique subscribers count")
    public int getStatsSubscribersCount() {
        return statsManager != null ? statsManager.getStatsSubscribersCount() : 0;
    }

    @MBeanAttribute(description = "Stats Main thread queued task count")
    public int getStatsMainQueueSize() {
        return statsManager != null ? statsManager.getStatsMainQueueSize() : 0;
    }

    @MBeanAttribute(description = "Stats Send thread queued task count")
    public int getStatsSendQueueSize() {
        return statsManager != null ? statsManager.getStatsSendQueueSize() : 0;
    }

    @MBeanAttribute(description = "Stats DB flush thread queued task count")
    public int getStatsFlushQueueSize() {
        return statsManager != null ? statsManager.getStatsFlushQueueSize() : 0;
    }

    @MBeanAttribute(description = "Stats main thread utilization for send preparation, percent")
    public double getStatsPrepareUtilizationPercent() {
        return statsManager != null ? statsManager.getStatsPrepareUtilizationPercent() : 0;
    }

    @MBeanAttribute(description = "Stats send thread utilization, percent")
    public double getStatsSendUtilizationPercent() {
        return statsManager != null ? statsManager.getStatsSendUtilizationPercent() : 0;
    }

    @MBeanAttribute(description = "Stats flush thread utilization, percent")
    public double getStatsFlushUtilizationPercent() {
        return statsManager != null ? statsManager.getStatsFlushUtilizationPercent() : 0;
    }

    @MBeanAttribute(description = "Stats main thread delay from realtime, millis")
    public long getStatsPrepareDelayMillis() {
        return statsManager != null ? statsManager.getStatsPrepareDelayMillis() : 0;
    }

    @MBeanAttribute(description = "Stats send thread delay from realtime, millis")
    public long getStatsSendDelayMillis() {
        return statsManager != null ? statsManager.getStatsSendDelayMillis() : 0;
    }

    @MBeanAttribute(description = "Stats send task throttling percent")
    public double getStatsSendThrottlingPercent() {
        return statsManager != null ? statsManager.getStatsSendThrottlingPercent() : 0;
    }

    @MBeanAttribute(description = "Stats performance metrics as key=value lines")
    public String dumpPerformanceMetrics() {
        return statsManager != null ? statsManager.dumpPerformanceMetrics() : "";
    }

    /**
     * Formats the recording manager's domain credentials back into the info text that
     * setDomainFtpInfo parses.
     */
    @MBeanOperation(
            description = "Target FTP host configuration (for recordings upload)",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String getDomainFtpInfo() {
        return FTUtil.getInfoByCredentials(recManager.getDomainCredentials());
    }

    @MBeanOperation(
            description = "Set domain FTP info",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void setDomainFtpInfo(
            @MBeanParameter(description = "N/A", name = "domainFtpInfo") String domainFtpInfo) {
        // The parsed credentials replace the recording manager's domain credentials as a whole.
        recManager.setDomainCredentials(FTUtil.getCredentialsByInfo(domainFtpInfo));
        log.warn("only FTP credentials can be set through this interface; SFTP credentials aren't covered");
    }

    @MBeanOperation(
            description = "Update DNISes in AgentDIDManager",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void updateDNISes() {
        getCallManager().updateDNISes();
    }

    public void setDomainCredentials(FTCredentials domainCredentials) {
        recManager.setDomainCredentials(domainCredentials);
    }

    @MBeanOperation(
            description = "Displays current user logout reason statistics.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String showLogoutStatistic() {
        return getUserSessionManager().getLogoutStatistic();
    }

    /**
     * objType must be an exact ObjectType constant name, else valueOf throws
     * IllegalArgumentException; entries are separated by HTML breaks for display in a console.
     */
    @MBeanOperation(
            description = "Prints obj cache.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String printCache(
            @MBeanParameter(description = "ObjType", name = "objType") String objType) {
        StringBuilder sb = new StringBuilder();

        for (Object o : getObjectsManager().getStorage(ObjectType.valueOf(objType)).getValues()) {
            sb.append(o).append("<br /><br />");
        }

        return sb.toString();
    }


    /**
     * Lookup errors are written into the returned text instead of being thrown, so the JMX caller
     * always receives a string.
     */
    @MBeanOperation(
            description = "Displays GMT time offset for specified ZIP code.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String getGMTOffsetForZipCode(
            @MBeanParameter(name = "zipCode", description = "ZIP code") String zipCode) {
        StringBuffer buf = new StringBuffer();
        try {
            ZipCodeLocal zcl = LocalHomes.getZipCodeHome(false).findByZipCode(zipCode);
            buf.append("id=" + zcl.getId() + " city=" + zcl.getCity() + " state=" + zcl.getState() + " country=" + zcl.getCountry() + " county=" + zcl.getCounty() + " useDST=" + zcl.getUseDST() + " gmtOffset=" + zcl.getGmtOffset());
        } catch (Exception e) {
            buf.append("Error while gettting gmt offset for zip code ");
            buf.append(zipCode);
            buf.append('\n');
            buf.append(e);
        }
        return buf.toString();
    }

    /**
     * Same pattern as the ZIP code lookup: found values or the error text.
     */
    @MBeanOperation(
            description = "Displays GMT offset for zone identified by area code.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String getGMTOffsetForAreaCode(
            @MBeanParameter(name = "areaCode", description = "Area code") String areaCode) {
        StringBuilder buf = new StringBuilder();
        try {
            AreaCodeLocal acl = LocalHomes.getAreaCodeHome(false).findByAreaCode(areaCode);
            buf.append("id=" + acl.getId() + " gmtOffset=" + acl.getGmtOffset() + " timeZone=" + acl.getTimeZone());
        } catch (Exception e) {
            buf.append("Error while gettting gmt offset for area code ");
            buf.append(areaCode);
            buf.append('\n');
            buf.append(e);
        }
        return buf.toString();
    }

    /**
     * A null callType fails on intValue inside the try and yields the error line; a missing rate
     * yields "is not found" rather than an error.
     */
    @MBeanOperation(
            description = "Displays results of bill rate lookup.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String lookupBillRate(
            @MBeanParameter(name = "ani", description = "Calling number") String ani,
            @MBeanParameter(name = "dnis", description = "Called number") String dnis,
            @MBeanParameter(name = "callType", description = "Call type (1=OUTBOUND, 2=INBOUND)") Integer callType) {
        StringBuffer buf = new StringBuffer();
        try {
            CallBillRate billRate = callLog.getBillRateForNumber(ani, dnis, callType.intValue());
            buf.append("Bill rate for ANI=" + ani + " DNIS=" + dnis + " CallType=" + callType);
            if (billRate == null)
                buf.append(" is not found");
            else
                buf.append(" is " + billRate.toString());
        } catch (Exception e) {
            buf.append("Error while getting bill rate for ANI=" + ani + " DNIS=" + dnis + " CallType=" + callType);
        }
        return buf.toString();
    }

	
	/**
	 * Returns PhoneUtils' dump of how dnis passes number validation.
	 */
	@MBeanOperation(description = "Displays results of bill rate lookup.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String validateNumber(
			@MBeanParameter(name = "dnis", description = "Called number") String dnis) {
		return PhoneUtils.dumpNumberValidationResults(dnis);
	}

	/**
	 * Level.toLevel falls back to DEBUG for unrecognised text, so a typo still logs at debug; a
	 * valid level without a case, e.g. "TRACE", lands in default and writes nothing.
	 */
	@MBeanOperation(description = "Writes message to log file.", impactType = MBeanOperation.ImpactType.ACTION)
	public void logMessage(
			@MBeanParameter(name = "message", description = "Text to write") String message,
			@MBeanParameter(name = "messageLevel", description = "Log record severity level: FATAL, ERROR, WARN, INFO, DEBUG (default).") String messageLevel) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting to logMessage");
		}
		switch(Level.toLevel(messageLevel).toInt()) {
			case Priority.DEBUG_INT:
				log.debug(message);
				break;
			case Priority.INFO_INT:
				log.info(message);
				break;
			case Priority.WARN_INT:
				log.warn(message);
				break;
			case Priority.ERROR_INT:
				log.error(message);
				break;
			case Priority.FATAL_INT:
				log.fatal(message);
				break;
			default:
				break;
		}
	}

	
	
	/**
	 * Copies the volatile manager into a local once, so destroyService clearing the field between
	 * the check and the call cannot cause a null dereference; absent manager gives an empty map.
	 */
	public Map<UserSessionType, Integer> getActiveSessionsSummary() {
		CCUserSessionManager mgr = sessionManager;
		return  (mgr != null) ? mgr.getActiveSessionsSummary() : Collections.emptyMap();
	}
	
	/**
	 * Lists every session type even with count 0, e.g. counts 3 and 1 for two types give
	 * {"<title1>": 3,"<title2>": 1,"total": 4}.
	 */
	@MBeanOperation(description = "Show summary about active user sessions.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showActiveSessionsSummary() {
		Map<UserSessionType, Integer> map = getActiveSessionsSummary();
		StringBuilder out = new StringBuilder();
		out.append('{');
		int total = 0;
		for (UserSessionType type : UserSessionType.values()) {
			int num = map.getOrDefault(type, 0);
			out.append('"').append(type.getTitle()).append("\": ").append(num).append(',');
			total += num;
		}
		out.append("\"total\": ").append(total).append('}');
		return out.toString();
	}
	
	/**
	 * Pre-sizes the buffer at 128 characters per session to avoid regrowth for large domains.
	 */
	@MBeanOperation(description = "Lists all active user sessions.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showActiveSessions() {
		CCUserSessionManager mgr = sessionManager;
		if (mgr != null) {
			StringBuilder buf = new StringBuilder(128 * mgr.totalSessions());
			mgr.showActiveSessions(buf);
			log.debug("showActiveSession buf capacity: " + buf.capacity());
			return buf.toString();
		} else {
			return "No active sessions";
		}
	}
	
	/**
	 * Appends into the caller's buffer, so the caller can combine several domains' output.
	 */
	public void showActiveSessions(StringBuilder buf) {
		CCUserSessionManager mgr = sessionManager;
		if (mgr != null) {
			mgr.showActiveSessions(buf);
		} else {
			buf.append("No active sessions");
		}
	}

	/**
	 * The argument 0 asks the call manager for all calls rather than one campaign's.
	 */
	@MBeanOperation(description = "Lists all currently processed calls in this customer domain.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showActiveCalls() {
		return (callManager != null) ? callManager.showActiveCalls(0) : "not started";
	}

	@MBeanOperation(description = "Show survey status of CDR Sessions", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showSurveyStatus() {
		return (surveyCtrl != null) ? surveyCtrl.toString() : "not started";
	}

	
	/**
	 * Unlike the overload without arguments, this one has no null check on the call manager.
	 */
	@MBeanOperation(description = "Lists all currently processed calls associated with the specified campaign.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showActiveCalls(@MBeanParameter(name = "campaignId", description = "Lists all currently processed calls associated with the specified campaign.") final long campaignId) {
		return callManager.showActiveCalls(campaignId);
	}

	@MBeanOperation(description = "Show non dispositioned cdr sessions", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showNonDispositionedCDRSessions() {
		return (callManager != null) ? callManager.showNonDispositionedCDRSessions() : "not started";
	}

	/**
	 * Reports "not started" only when both the call manager and the interaction managers are
	 * missing; otherwise each present source prints its counters followed by a line separator.
	 */
	@MBeanOperation(description = "Show information about outbound and inbound lines",
			impactType = MBeanOperation.ImpactType.INFO)
	public String showResourceCounters() {
		if (callManager == null && interactionSessionManagers == null) {
			return "not started";
		}
		StringBuilder resourceCounters = new StringBuilder();
		if (callManager != null) {
			callManager.printResourceCounters(resourceCounters);
			resourceCounters.append(System.lineSeparator());
		}

		interactionSessionManagers.values().stream().forEach(manager -> {
			manager.printResourceCounters(resourceCounters);
			resourceCounters.append(System.lineSeparator());
		});
		return resourceCounters.toString();
	}

	@MBeanOperation(description = "Drop avtive call by call session Id", 
			impactType = MBeanOperation.ImpactType.ACTION)
	public String dropActiveCall(@MBeanParameter(name = "callSessionId", description = "Call session id") String callSessionId) {
		return callManager.dropActiveCall(callSessionId);
	}

	@MBeanOperation(description = "For each agent prints up-time, ready flag, current agent call and station.", 
			impactType = MBeanOperation.ImpactType.INFO)
	public String showUserStatus() {
		return (sessionManager != null) ? sessionManager.showUserStatus() : "";
	}

	public DomainLocal getDomainLocal() {
		return domainLocal;
	}

	public PartitionLocal getPartitionLocal() {
		return partLocal;
	}

	public ExtentsLocal getExtentsLocal() {
		return extentsLocal;
	}



	public long getPartitionId() {
		return partitionId;
	}
	
	public DomainSettingsLocal getDomainSettingsLocal(){
		return domainSettingsLocal;
	}

	/**
	 * One-line diagnostic summary; missing managers print "null", except chat sessions, which
	 * print 0.
	 */
	private StringBuilder paramString() {
		StringBuilder buf = new StringBuilder(1024);
		buf.append("MBean object name: ").append(getObjectName());
		buf.append(", ").append(version).append('.').append("09122021-dh01_nn-13.0.6");
		buf.append(", up=").append( (uptime == null)? "-": uptime.getUptime());
		buf.append(", userSessions=").append((sessionManager != null)? sessionManager.totalSessions(): "null");
		buf.append(", activeCalls=").append((callManager != null)? callManager.getActiveCallsNumber(): "null");
		buf.append(", thirdPartyTransfers=").append(thirdPartyTransfers.get());
		buf.append(", activeCampaigns=").append((cpgController != null)? cpgController.getRunningCampaignsNum(): "null");
		buf.append(", chatSessions=").append((chatManager != null)? chatManager.totalSessions(): 0);
		return buf;
	}

	@MBeanAttribute
	public int getActiveCallsNumber() {
		if (callManager == null) {
			return 0;
		}
		return callManager.getActiveCallsNumber();
	}


	/**
	 * Adds the call manager's non-preview sessions to the ACD previews, e.g. 7 live sessions and 2
	 * previews give 9; each missing manager contributes nothing.
	 */
	@MBeanAttribute
	public int getCallSessionsNumber() {
		int result = 0;
		if(callManager != null ) {
			result += callManager.getNonPreviewCallSessionsNumber();
			log.debug("Non-preview calls: " + result);
		}
		if(acdManager != null){
			result += acdManager.getPreviewsNumber();
		}

		log.debug("Total calls: " + result);
		return result;
	}

	
	/**
	 * Passes fixed reason and sub-reason codes to forcibleLogout; "*" or empty arguments match all
	 * users or session types as the parameter text describes.
	 */
	@MBeanOperation(description = "Logs out all users matched the parameters. Sends broadcast notification. Lists logged out users and thir sessions." , 
			impactType = MBeanOperation.ImpactType.ACTION_INFO)
	public void logoutUser(
			@MBeanParameter(name = "userNameToLogout", description = "User name to logout a concrete user; \"*\" or empty to logout all matching the session type") String userNameToLogout,
			@MBeanParameter(name = "sessionType", description = "Type of user session (a user can have several sessions of different type):  Agent, DomainAdmin, DomainSupervisor; \"*\" or empty matches all types.") String  sessionType) throws ForceLogoutException {

		sessionManager.forcibleLogout(userNameToLogout, sessionType, -6L, 3);
	}

	/**
	 * Any failure, including a missing workflow manager, is returned as text instead of thrown.
	 */
	@MBeanOperation( impactType = MBeanOperation.ImpactType.INFO)
	public String showAutomationRules() {
		try {
			return this.getWorkflowManager().showRules();
		} catch (Exception e) {
			return e.toString();
		}
	}

	@MBeanOperation( impactType = MBeanOperation.ImpactType.INFO)
	public void syncAutomationRules() {
		this.getWorkflowManager().sync();
	}


	@PostConstruct
	public void initializeService() throws Exception {
		// Marks the domain as DEPLOYING before any work, which also notifies other hosts.
		domainStateHolder.stateUpdated(DomainState.DEPLOYING);
		try {
			// Partition, extents, ID and names are read inside a joinable transaction that is
			// ended in finally even when the partition is missing.
			if(domainLocal!=null){
				Transaction tx = TransactionUtils.beginJoinableTransaction();
				try {
					//
					// Select extents bean
					//
					partLocal = domainLocal.getPartition();
					// A domain without a partition aborts deployment; the outer catch turns this
					// into the FAILED state.
					if(partLocal==null){
						throw new NullPointerException("Domain is not assigned to any partition.");
					}
					extentsLocal = partLocal.getAccount().getExtents();
					domainId = domainLocal.getId();
					domainName = domainLocal.getName();
					partitionName = partLocal.getName();
					tx.commit();
				}
				finally {
					tx.end();
				}
			}

			uptime = new Uptime(System.currentTimeMillis());
			uptime.showZero(true);

			// Times the whole deployment under one top-level performance entry keyed by domain ID,
			// closed in finally.
			PerfUtils.startTop("DeployDomain_" + domainId);
			try {
				postStart();
			}
			finally {
				PerfUtils.stopTop();
			}
			// DEPLOYED is reached only when postStart returns normally.
			domainStateHolder.stateUpdated(DomainState.DEPLOYED);
		}
		catch (Exception e){
			domainStateHolder.stateUpdated(DomainState.FAILED);
		}
	}

	/**
	 * Order matters: initVars builds the managers, loadInitialData wires them to data and
	 * configuration, initMessaging creates subscribers, and only then are logins enabled and the
	 * CTI, trigger and SBC checks run.
	 */
	private void postStart() throws Exception {

		DurationChecker checker = new DurationChecker();

		try {
			log.debug("Attempting to start service");

			PerfUtils.start("initVars");
			try {
				initVars();
			} finally {
				PerfUtils.stop();
			}
			log.info(checker.format("[timecheck] initVars completed. %d ms from service start"));

			PerfUtils.start("loadInitialData");
			try {
				loadInitialData();
			} finally {
				PerfUtils.stop();
			}
			log.info(checker.format("[timecheck] loadInitialData completed. %d ms from service start"));

            PerfUtils.startSimple("initMessaging");
			initMessaging();
			// Logins open once subscribers exist but before the CTI and trigger checks, so those
			// checks run with clients already able to log in.
			disableLogins = false;

			checkNiceCTI();
			checkVerintCTI();
			checkCalabrioCTI();
			checkSoCoCareTriggers();
			checkSolrTriggers();

			// Lets SUM updates resume for the domain on this host; a failure only logs a warning
			// so deployment continues.
			try {
				domainHostService.setSuspendSUMUpdateForDomain(domainId, false);
			}
			catch (Exception e) {
				log.warn("Could not call setSuspendSUMUpdateForDomain(" + domainId + ", false) on primary host", e);
			}
			// Does the same on the peer host when this host is the maintenance host.
			invoceOnPeerDomainHostService(dh -> dh.setSuspendSUMUpdateForDomain(domainId, false));

			checkSonusSBC();
            PerfUtils.startSimple("replicateFileNases");
			replicateFileNases();
		} catch (Exception e) {
			log.error("Error while starting CallCenterService", e);
			batchService.sendErrorMessage(new HaNotificationMsg(domainId, "unable to deploy domain. error=" + e.getMessage()));
			throw e;
		}
		// Registered as a DCCom listener only after a successful start, so a failed deployment
		// never receives cluster messages.
		dccomProvider.addListener(this);
		log.info(checker.format("CallCenterService started. %d ms"));
	}


	/**
	 * Runs the consumer against the peer's DomainHost bean over JMX, only when the maintenance
	 * manager is initiated and this host is the maintenance host; any error, including a timeout,
	 * is logged as a warning.
	 */
	private void invoceOnPeerDomainHostService(Consumer<DomainHostServiceMBean> dhConsumer) {
		try {
			if (mmanager.isInitiated() && mmanager.getCtx().isMaintenanceHost()) {
				DomainHostServiceMBean domainHostService = MBeanUtils.getInterface(mmanager.getCtx().getPeer(), "five9.inf:service=DomainHost", DomainHostServiceMBean.class, jmxInvocationTimeout);
				dhConsumer.accept(domainHostService);
			}
		}
		catch (Exception e) {
			log.warn("Could not call DomainHostServiceMBean(" + domainId + ") on maintenance host", e);
		}
	}


	/**
	 * Creates the campaign and stats subscribers; both managers must already exist from initVars.
	 */
	private void initMessaging() {
		log.debug("Attempting initMessaging");

        getCampaignController().createSubscribers();
        getStatsManager().createSubscribers();
	}

	/**
	 * Builds the domain's managers in dependency order; many take this service and call back into
	 * getters, so a manager must be assigned before a later one reads it.
	 */
	private void initVars() throws Exception{

		domain = domainLocal.getName();

        domainId = domainLocal.getId();
        partitionId = partLocal.getId();
        PerfUtils.startSimple("closeFactoryForPartition");
        try{
            log.debug("Remove IdFactory for partition " + partitionId + " from cache");
            // Drops any IdFactory cached for the partition, so IDs are handed out from a fresh
            // factory; a failure here is only a warning.
            IdFactory.closeFactoryForPartition(partitionId);
        }catch (Exception e){
            log.warn("Exception while trying to remove IdFactory for partition " + partitionId, e);
        }
        custInfo = partLocal.getCustomerInfo();
        dsInfo = partLocal.getDSInfo();
        // Reads the JMX timeout from configuration, keeping 90 when the key is missing.
        jmxInvocationTimeout = LocalHomes.getVccConfigHome(false).getIntValue("com.syratec.cc.spi.ccs.jmsConnectionTimeOut", 90);
        isPcoDomain = getDomainLocal().isPCODomain();
        PerfUtils.startSimple("mmanager");
		mmanager = MaintenanceUtils.getMaintenanceManager(domainId);
        PerfUtils.startSimple("domainSettingsLocal");
        domainSettingsLocal = domainLocal.getDomainSettings();

		// Both managers must exist before createObjectsManager, which passes the localization
		// manager and the random monitor's messenger to the cache manager.
		localizationManager = new LocalizationManager(this);
        randomMonitorManager = new RandomMonitorManager(this);

        objectsManager = createObjectsManager();

        PerfUtils.startSimple("setNotificationParameters");
        // Until this call the publishing wrapper has no notification service or domain ID.
        publishingService.setNotificationParameters(notificationService, domainId, getLogger());

        PerfUtils.startSimple("dependManage");
        dependManager = new DependManagerImpl(this);
        // Default speech-complete timeout, 1000 when the property is absent, stored as a
        // domain-wide MRCP header.
        long speechCompleteTimeout = CCUtils.getLongPropertyValue("DefaultSpeechCompleteTimeout", 1000);
        log.info("Setting SPEECH_COMPLETE_TIMEOUT MRCP header to " + speechCompleteTimeout);
        domainDefaultMrcptHeaders.addMrcpHeader("SPEECH_COMPLETE_TIMEOUT", Long.toString(speechCompleteTimeout));

        PerfUtils.start("configurationManager");
        try {
            configurationManager = new CCConfigurationManager(this, domainLocal,
                    getThreadFactory());
        } finally {
            PerfUtils.stop();
        }
        PerfUtils.startSimple("callManagerImpl");
        // The call manager must be assigned before getChannelService, which reads through it.
        CallManagerImpl callManagerImpl = new CallManagerImpl(getLogger().getName(), this, getDomainId(), domainLocal, getThreadFactory().newThreadFactory("callManager"), dialRegistryService);
        callManager = callManagerImpl;
        // Without a channel service the deployment cannot work, so the exception aborts initVars
        // and, through postStart, the deployment.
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
        // Voicemail notifications use the domain's reply-to address and maximum voicemail size,
        // with a logger prefix derived from this service's logger.
        vmNotifier = new ComplexVmNotifier(domainId, agentMessenger, dialProfileHome, objectsCache,
                MailUtil.getJavamailSession(),
                domainSettingsLocal.getVm2EmailReplyToAddr(),
                domainSettingsLocal.getVm2EmailMaxVmSize(),
                log.getName() + '.');

        // The voicemail manager gets its own cached pool and a single-thread scheduler, both built
        // on the voicemail thread factory.
        vmManager = new CCVoicemailManager(domainLocal,
                configurationManager,
                CustomerLocalHomes.getUserGroupHome(partitionId),
                Executors.newCachedThreadPool(vmThreadFactory),
                Executors.newScheduledThreadPool(1, vmThreadFactory),
                new VoicemailTableImpl(partitionId, custInfo.getDBInfo()),
                vmNotifier,
                log.getName());

        PerfUtils.startSimple("sessionManager");
        // Initial session capacity is three quarters of the licensed agents plus one, truncated,
        // e.g. 100 agents give (int) 76.0 = 76.
        sessionManager = new CCUserSessionManager(this, executorService, (int) ((extentsLocal.getMaxAgents() * 0.75) + 1), getLogger().getName(), new TrustedIPManager(getPartitionId(), getDomainId()), new UserSessionProducer());

        chatManager = new CCChatSessionsManager(this, getThreadFactory().newThreadFactory("chatSessionManager"));
        // Sweeps the chat manager every 60000 ms on the shared executor; destroyService stops it.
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
        // Agent state is audited into the audit table created just above.
        agentStateManager = new AgentStateManager(this, domainId.longValue(), auditTable, getThreadFactory().newThreadFactory("agentStateManager"));

        promptManager = new PromptManager(this);
        objectOwnershipManager = new ObjectOwnershipManager(this);

        ivrDebugRequestManager = new IvrDebugRequestManager(getObjectOwnershipManager(), log);


        PerfUtils.startSimple("scheduler");
        // The presence manager gets its own single-thread scheduler; agent state events fan out to
        // agentStateManager and the GAST listener.
        presenceScheduler = Executors.newScheduledThreadPool(1, getThreadFactory());
        AgentPresenceManager apManager = new AgentPresenceManager(presenceScheduler);
        org.slf4j.Logger slf4jlogger = LoggerFactory.getLogger(this.getClass().getSimpleName());
        AgentStateListener asl = new AgentStateListenerFanout(agentStateManager,
                new AgentStateGASTListener(apManager, slf4jlogger)
        );

        PerfUtils.startSimple("acdManager");
        // The ACD manager receives the combined listener, so every agent state change reaches both
        // consumers.
        acdManager = CCACDManager.create(domainId, partitionId, getThreadFactory(), this, domainLocal, asl,  mmanager );

        routerAgentFanout = new RouterAgentFanout();
        // The router fan-out is attached before any CTI, voicemail or recorder listener registers
        // on it.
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
        // The checker validates extensions against both the user and campaign homes and the cached
        // user and campaign sets.
        extChecker = new ExtensionChecker(domainId, userLH, campaignLH, domainSettingsLocal, log.getName(), objectsCache.getUsers(), objectsCache.getCampaigns());

        // The survey controller removes finished CDR sessions through a callback that calls
        // getCallManager at call time, so it always uses the current manager.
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
        // A failing file-transfer config is only a warning; the field stays null and
        // getFileTransferConfig then reports "default".
        try {
            fileTransferDomainConfig = new FTDomainConfig(domainId, FTAssistantImpl.getDefaultAssistant());
            log.debug("configure file transfer for domain:" + fileTransferDomainConfig.getSchedule().toString());
        } catch (Exception e) {
            log.warn("failed to initialize domain config", e);
        }

        PerfUtils.startSimple("addSwitchoverListener");
        // Registered here and removed at the start of destroyService.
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

        // The immutable map replaces the empty one from the field initialiser; from here on the
        // VIVR and Universal Workflow getters return real managers.
        interactionSessionManagers = ImmutableMap.of(InteractionFeature.VIVR, new InteractionSessionManagerImpl(domainId, InteractionFeature.VIVR.toString()),
                  InteractionFeature.UNIVERSAL_WORKFLOW,  new InteractionSessionManagerImpl(domainId, InteractionFeature.UNIVERSAL_WORKFLOW.toString()));

        PerfUtils.startSimple("gmManager");
        // Presence and graceful mode managers reference each other: the presence listener needs
        // gmManager and the graceful listener needs the presence manager, so both are built before
        // either listener is set.
        GracefulModeManager gmManager = new GracefulModeManager();

        apManager.setListener(new AgentPresenceAcdAdapter(acdManager, gmManager,
                agentStateManager, routerAgentFanout, publishingService, cpgController,
                slf4jlogger));
        agentPresenceManager = apManager;

        gmManager.setListener(new AgentGracefulModeAdapter(agentPresenceManager, slf4jlogger));
        gracefulModeManager = gmManager;

        PerfUtils.startSimple("configurationManagerInit");
        configurationManager.addGastSettingsChangedListener(new GastSettingsAdapter(gmManager, apManager,
        		slf4jlogger));
        GracefulAgentStateTransitionSettings gastSettings = configurationManager.getGracefulAgentStateTransitionSettings();
        // The configured transition time is in seconds and the presence manager takes
        // milliseconds, e.g. 5 becomes 5000.
        apManager.setGracefulDelayMs(gastSettings.getTransitionTime() * 1000);
        gmManager.setGracefulModeOn(gastSettings.isEnabled());

        // Campaign state changes, campaign cache changes and user cache changes all feed the
        // graceful mode wiring through adapters.
        cpgController.getCampaignsStateNotificationController().addAsyncCampaignsStateListener(
                new CampaignsStateAdapter(gmManager, slf4jlogger));

        PerfUtils.startSimple("objectsCacheCampaigns");
        objectsCache.getCampaigns().addChangeListener(new CampaignsCacheAdapter(gmManager, slf4jlogger));

        PerfUtils.startSimple("objectsCacheUsers");
        objectsCache.getUsers().addChangeListener(new UsersCacheAdapter(slf4jlogger));

        PerfUtils.startSimple("eventBus");
        eventBus = new CCEventBus(log.getName());
        // The objects manager's subscriber is registered before any event is posted, so it sees
        // all domain events.
        eventBus.register(objectsManager.getEventBusSubscriber());

        PerfUtils.startSimple("configEventsPublisherService");
        configEventsPublisherService = new ConfigEventsPublisherService(eventBus, DataservicesUtils.createEventHeaderInfo(partLocal), log.getName());


        // The blacklist combines the global home and the partition's domain home, opening
        // transactions on the partition through the supplier.
        passwordBlacklistManager = new DomainPasswordBlacklist(LocalHomes.getBlacklistedPasswordHome(false), domainId, CustomerLocalHomes.getDomainBlacklistedPasswordHome(partitionId),
                ()->TransactionUtils.beginJoinableTransaction(partitionId));
	}

    /**
     * Builds the objects cache manager with one messenger per freedom channel and the agent and
     * supervisor messengers paired with their converters; package-visible so tests can replace it.
     */
    @VisibleForTesting
    CCObjectsCacheManager createObjectsManager() {
        PerfUtils.startSimple("freedomMessengers");
        //Publishing Services per Objects Managers
        Collection<FreedomObjectMessenger<?>> freedomMessengers = new ArrayList<>();
        freedomMessengers.add(new FreedomObjectMessenger<>(freedomAgentMessenger, FreedomAgentObjects::getNotifier));
        freedomMessengers.add(new FreedomObjectMessenger<>(freedomSupervisorMessenger, FreedomSupervisorObjects::getNotifier));
        freedomMessengers.add(new FreedomObjectMessenger<>(freedomStatsMessenger, FreedomStatsObjects::getNotifier));

        PerfUtils.start("objectsManager");

        try {
            return new CCObjectsCacheManager(
                    this,
                    publishingService,
                    localizationManager,
                    freedomMessengers,
                    Pair.make(agentMessenger, AgentMessageProducer.getConvertor()),
                    Pair.make(superMessenger, SuperMessageProducer.getConvertor()),
                    randomMonitorManager.getObjectMessenger());
        } finally {
            PerfUtils.stop();
        }
    }


    /**
     * Replaces the licence manager with a fresh one fed from the objects cache; callers must
     * reload the licence counts afterwards, as the reinit operations do.
     */
    private void instantiateNiceLicenseManager() {
        niceLicenseManager = new NiceLicenseManagerImpl(new UserProfileObjectsCacheNiceFeaturesGetter(getObjectsManager()));
    }

    private void checkNiceCTI() throws NiceException {
        // domain flag enabling the NICE CTI link
        if (FlagsUtil.isSet(domainLocal.getFlags(), 29)) {
            createCTI();
        }
    }

    private void createCTI() throws NiceException {
        // The harness needs the ACD manager and the call log, which exist only after
        // loadInitialData; that is why postStart runs the check afterwards.
        Preconditions.checkNotNull(acdManager, "Cannot create CTI harness due to ");
        Preconditions.checkNotNull(callLog, "Cannot create CTI harness due to ");
        log.debug("Going to create CTI link");
        String niceCtiHost = getNiceCtiHost();
        boolean niceLinkViaSipProxy = FlagsUtil.isSet(domainLocal.getFlags(), 36);
        if (niceCtiHost != null) {
            // The harness is named "<domainId>.<domain>", e.g. "42.sales", and built from the
            // session factory found under "SipForCti".
            CtiSessionFactory ctiSessionFactory = (CtiSessionFactory) bindingProvider.lookup("SipForCti");
            ctiHarness = NiceFactory.createCtiHarness(niceLicenseManager, ctiSessionFactory, domainId + "." + domain,
                    niceCtiHost, niceLinkViaSipProxy, getThreadFactory(), crmManager, getObjectsManager());
            // The connector is started before the harness is registered for agent status and CTI
            // notifications.
            ctiHarness.getCtiConnector().establish();
            routerAgentFanout.addListener(UUID.randomUUID().toString(), ctiHarness.getAgentStatusNotifier());
            ctiService.registerCTINotifierFactory(ctiHarness.getCtiNotifierFactory());
            log.infov("CTI link to {0} is established for the domain", niceCtiHost);
        } else {
            // Without a host the harness is cleared, so the runtime paths see no link.
            ctiHarness = null;
            log.info("CTI link is not configured for the domain");
        }
    }

    /**
     * Undoes createCTI in reverse: unregisters from agent status and CTI notifications, then shuts
     * down connector and notifier.
     */
    private void destroyCTI() {
        if (ctiHarness != null) {
            routerAgentFanout.delListener(ctiHarness.getAgentStatusNotifier());
            ctiService.unregisterCTINotifierFactory(ctiHarness.getCtiNotifierFactory());
            ctiHarness.getCtiConnector().shutdown();
            ctiHarness.getCtiNotifier().shutdown();
            ctiHarness = null;
        }
    }

    // Domain host (primary or backup) first, provider host as fallback
    private String getNiceCtiHost() {
        String niceCtiHost;
        try {
            // The backup host setting applies when HA reports this host as the domain's backup; if
            // the check fails, the primary setting is used.
            boolean primary = !getHAStatusBean().isHostBackupForDomain(domainLocal, EJBUtils.getThisDomainHost(false));
            niceCtiHost = primary ? domainLocal.getNiceCtiHost() : domainLocal.getBackupNiceCtiHost();
        } catch (Exception e) {
            log.error("Failed to get NICE CTI recorder host", e);
            niceCtiHost = domainLocal.getNiceCtiHost();
        }
        // A blank domain value falls back to the provider's host, which may itself be null;
        // callers treat null as not configured.
        return StrUtils.isBlank(niceCtiHost) ? providerLocal.getNiceCtiHost() : niceCtiHost;
    }

    /**
     * EJB 3.0 destructor
     */
    @PreDestroy
    public void destroyService()
    {
        // Tears the domain down in a fixed order, each step in its own try so one failure does not
        // stop the rest, then clears the references, stops the executors and marks the domain
        // UNDEPLOYED.
        log.debug("Attempting to stop service");

        PerfUtils.startTop("UndeployDomain_" + domainId);

        try {
            try {
                domainStateHolder.stateUpdated(DomainState.UNDEPLOYING);
            } catch (Throwable e) {
                log.error("Error updating state", e);
            }

            PerfUtils.startSimple("UserSessionManager");
            try {
                // User sessions stop first so no new client activity starts while managers shut
                // down.
                getUserSessionManager().stop();
            } catch (Throwable e) {
                log.error("Error stopping UserSessionManager", e);
            }

            PerfUtils.startSimple("removeListeners");

            try {
                // Both maintenance hooks are removed together; if the first fails, the switchover
                // listener removal in the same try is skipped.
                callManager.unsubscribeFromMaintenance();
                mmanager.removeSwitchoverListener(mswListener);
            } catch (Throwable e) {
                log.error("Error removing switchover listener", e);
            }

            uptime = null;
            // Logins are disabled right after uptime is cleared, before any manager shuts down.
            disableLogins = true;

            try {
                // The voicemail listener removal comes first; if it throws, the list listener is
                // not removed.
                dataControllerService.removeListener(partitionId, vmManager.getDCListener());
                dataControllerService.removeListener(partitionId, listUpdatedEventListener);
            } catch (Throwable e) {
                log.error("Error removing Data Controller Listener", e);
            }

            try {
                dccomProvider.removeListener(this);
            } catch (Throwable e) {
                log.error("Error removing DCCom Provider Listener", e);
            }

            PerfUtils.startSimple("ivrDebugRequestManager");
            try {
                ivrDebugRequestManager.shutdown();
            } catch (Exception ex) {
                log.error("Error on shutdown IvrDebugRequestManager", ex);
            }

            PerfUtils.startSimple("promptManager");
            try {
                promptManager.shutdown();
            } catch (Throwable logAndignore) {
                log.error("Error stopping PromptManager", logAndignore);
            }

            PerfUtils.startSimple("customResourcesManager");
            try {
                customResourcesManager.shutdown();
            } catch (Throwable logAndIgnore) {
                log.error("Error stopping CustomResourcesManager", logAndIgnore);
            }

            PerfUtils.startSimple("eventLogger");
            try {
                eventLogger.shutdownEventLogger();
            } catch (Throwable e) {
                log.error("Error stopping event logger", e);
            }

            PerfUtils.startSimple("cpgController");
            try {
                // The campaign controller is shut down here and destroyed later, after the ACD and
                // publisher steps.
                cpgController.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Campaign Controller failed ", e);
            }

            PerfUtils.startSimple("callManager");
            try {
                callManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Call Manager failed ", e);
            }

            PerfUtils.startSimple("crmManager");
            try {
                crmManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: CRM Manager failed ", e);
            }

            PerfUtils.startSimple("connectorManager");
            try {
                connectorManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Connectors Manager failed ", e);
            }

            PerfUtils.startSimple("sessionManager");
            try {
                sessionManager.onStopCCService();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Session Manager failed ", e);
            }

            PerfUtils.startSimple("randomMonitorManager");
            try {
                randomMonitorManager.shutdown();
            } catch (Exception e) {
                log.error("Error stopping CCS: Random Monitor Manager failed ", e);
            }

            PerfUtils.startSimple("vmManager");
            try {
                vmManager.shutdown();
                // The voicemail reference is cleared only when shutdown succeeds.
                vmManager = null;
            } catch (Throwable e) {
                log.error("Error stopping Voicemail Manager", e);
            }

            PerfUtils.startSimple("recManager");
            try {
                recManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping Recording Manager", e);
            }

            PerfUtils.startSimple("chatManager");

            try {
                chatManager.onStopCCService();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Chat Manager failed ", e);
            }

            PerfUtils.startSimple("chatManagerSweeper");

            try {
                chatManagerSweeper.stop();
                chatManagerSweeper = null;
            } catch (Throwable t) {
                log.error("Error stopping CCS: Chat Manager Sweeper failed ", t);
            }

            PerfUtils.startSimple("acdManager");
            try {
                // ACD manager and agent state manager share a try, so an ACD failure skips the
                // agent state destroy.
                acdManager.destroy();
                agentStateManager.destroy();
            } catch (Throwable e) {
                log.error("Error stopping CCS: ACD Manager failed ", e);
            }

            PerfUtils.startSimple("agentStatePublisherService");
            try {
                // Disabled only when enabled, matching reloadAgentStateDataServicesPublisher.
                if (agentStatePublisherService.isEnabled()) {
                    agentStatePublisherService.disablePublisher();
                }
            } catch (Throwable t) {
                log.error("Error stopping CCS: Dataservices Publisher failed ", t);
            }

            PerfUtils.startSimple("cpgController");

            try {
                cpgController.destroy();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Campaign Controller failed ", e);
            }

            PerfUtils.startSimple("removeHoldRequestor");
            try {
                // Stops the hold music registration made in loadInitialData.
                getChannelService().removeHoldRequestor(this);
            } catch (Throwable e) {
                log.error("Error stopping CCS: Hold requestor removing failed ", e);
            }

            PerfUtils.startSimple("connectors");

            try {
                connectors.destroy();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Subscriptions failed ", e);
            }

            PerfUtils.startSimple("authMediator");
            try {
                authMediator.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: AuthMediator failed ", e);
            }

            PerfUtils.startSimple("ivrHttpClientLoaner");
            try {
                // closeQuietly suppresses close errors, and the catch covers anything else.
                IOUtils.closeQuietly(ivrHttpClientLoaner);
            } catch (Throwable e) {
                log.error("Error stopping CCS: ivrHttpClientLoaner failed ", e);
            }


            PerfUtils.startSimple("configurationManager");
            try {
                configurationManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Configuration Manager failed ", e);
            }

            PerfUtils.startSimple("dataControllerToObjectsCache");
            try {
                // Undoes the subscription made in loadInitialData.
                dataControllerToObjectsCache.unsubscribe(dataControllerService);
            } catch (Throwable e) {
                log.error("Error stopping CCS: Data Controller failed ", e);
            }

            PerfUtils.startSimple("callLog");

            try {
                callLog.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping Call Log", e);
            }

            PerfUtils.startSimple("auditTable");

            try {
                auditTable.close();
            } catch (Throwable e) {
                log.error("Error stopping Audit Table", e);
            }

            PerfUtils.startSimple("destroyCTI");

            try {
                // The CTI harness, the verint integration and calabrio are each stopped before the
                // CTI service they registered with is shut down.
                destroyCTI();
            } catch (Throwable e) {
                log.error("Error stopping NICE", e);
            }

            PerfUtils.startSimple("switchOffVerintNotifications");
            try {
                switchOffVerintNotifications();
            } catch (Throwable e) {
                log.error("Error stopping Verint", e);
            }

            PerfUtils.startSimple("stopCalabrio");
            try {
                stopCalabrio();
            } catch (Throwable e) {
                log.error("Error stopping Calabrio", e);
            }

            PerfUtils.startSimple("ctiService");
            try {
                ctiService.shutdown();
                ctiService = null;
            } catch (Throwable e) {
                log.error("Error stopping CTI", e);
            }

            PerfUtils.startSimple("statsManager");
            try {
                statsManager.close();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Statistics Manager failed ", e);
            }

            PerfUtils.startSimple("autoRulesManager");
            try {
                autoRulesManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Rules Manager failed ", e);
            }

            PerfUtils.startSimple("configEventsPublisherService");
            try {
                configEventsPublisherService.shutdown();
                configEventsPublisherService = null;
            } catch (Throwable e) {
                log.error("Error stopping CCS: Config Events Publisher failed ", e);
            }

            PerfUtils.startSimple("custInfo");

            try {
                custInfo.onDomainUndeploy();
            } catch (Throwable e) {
                log.error("Error notifying Customer Info", e);
            }

            // Uses the helper so the objects manager's failure is logged like the other steps.
            shutdownQuietly("objectsManager", objectsManager::shutdown, error -> log.error("Failed to shutdown Objects Manager", error));

            //Common
            statsManager = null;
            ani = null;

            objectLock = null;

            callManager = null;
            sessionManager = null;

            recManager = null;
            chatManager = null;
            autoRulesManager = null;
            crmManager = null;
            configurationManager = null;
            dataControllerToObjectsCache = null;
            cpgController = null;
            leaveMessageForCallMgr = null;
            acdManager = null;
            greetingManager = null;
            userManager = null;
            userProfileManager = null;
            dependManager = null;
            certManager = null;
            interactionSessionManagers = null;

            // Executors stop after all components, so components stopping above could still submit
            // work; the task scheduler is stopped with shutdownNow through closeQuietly.
            executorService.shutdown();
            scheduler.shutdown();
            if (presenceScheduler != null) {
                presenceScheduler.shutdown();
            }
            IOUtils.closeQuietly(taskScheduler::shutdownNow);
            log.debug("Service stopped.");

            // UNDEPLOYED is set only when the executor shutdowns above do not throw, since they
            // are outside any per-step try.
            domainStateHolder.stateUpdated(DomainState.UNDEPLOYED);
        }
        finally {
            PerfUtils.stopTop();
        }
    }

    /**
     * Runs a shutdown step under its own performance entry and passes any Throwable to the
     * consumer instead of rethrowing.
     */
    private static void shutdownQuietly(String shutdownTaskName, CheckedRunnable<Exception> runnable, Consumer<Throwable> errorConsumer) {
        PerfUtils.startSimple(shutdownTaskName);
        try {
            runnable.run();
        } catch (Throwable e) {
            errorConsumer.accept(e);
        }
    }


    // -------------------------------------------------------------------------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------------------------------------------------------------------------

    public Logger getLogger() {
        return log;
    }

    public EmailSender getEmailSender() {
        // The default email sender, not one bound to this domain.
        return EmailSender.getDefaultEmailSender();
    }

    public ResourceLoaderUtil getResourceLoader(){
        return resourceLoader;
    }

	
	@MBeanOperation(description = "Sends broadcast chat message to all users", impactType = ImpactType.ACTION)
	public String sendBroadcastMsg(@MBeanParameter(name = "msg", description = "Message text") String msg) {
		return sendBroadcastMsg(msg, null);
	}
	
	/**
	 * A null addressee broadcasts to all users; an unknown user name is reported back in the
	 * returned text instead of thrown.
	 */
	@MBeanOperation(description = "Sends broadcast chat message to specified users", impactType = ImpactType.ACTION)
	public String sendBroadcastMsg(@MBeanParameter(name = "msg", description = "Message text") String msg,
			@MBeanParameter(name = "to", description = "Addressee name") String to) {
		try {
			chatMessageSender.sendBroadcastMessage(getPublishingService(), msg, to);
		} catch (UserFindingException e) {
			return "Wrong username \"" + e.getUserName() + "\".";
		}
		return "Sent broadcast msg \"" + msg + "\"";
	}
	
	
	/**
	 * API variant: the same broadcast to all users, but UserFindingException propagates to the
	 * caller.
	 */
	@MBeanOperation(description = "Sends broadcast chat message to all users", impactType = ImpactType.ACTION)
	public void sendBroadcastMsgAPI(@MBeanParameter(name = "msg", description = "Message text") String msg) throws UserFindingException {
		chatMessageSender.sendBroadcastMessage(getPublishingService(), msg, null);
	}

	
	@MBeanOperation(description = "Drops all user sessions for this customer domain. Lists dropped sessions.", impactType = ImpactType.ACTION_INFO)
	public String resetUserSessions() {
		return sessionManager.resetUserSessions();
	}	
		
	
    /**
    * Set log level on VCC client side (VCC Agent, VCC Admin, VCC Supervisor) for logged in users.
    */ 
    @MBeanOperation(description = "Set log level on VCC client side (VCC Agent, VCC Admin, VCC Supervisor) for logged in users.", impactType = ImpactType.ACTION)
    public String setLogLevelForUser(@MBeanParameter(name = "level", description = "Level (OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL)") String level,
                                   @MBeanParameter(name = "className", description = "Class name to apply level for. Can be empty, in this case logging level is applied to root logger.") String className,
                                   @MBeanParameter(name = "userName", description = "User login to apply level for. Can be empty, in this case all connected users of domain are affected.") String userName) {

        // A blank userName (after trimming) sets the level for every connected user; otherwise the
        // user must exist in the cache and the message goes to each of the three session-type
        // selectors.
        List<String> SESSION_TYPES =Arrays.asList("Agent", "DomainAdmin", "DomainSupervisor");
        final String RESULT_MSG="request to set log level has been sent to client: level = [%1$s]; className = [%2$s]; userName = [%3$s]";

        userName = StrUtils.nullTrimStr(userName);
        className = StrUtils.nullTrimStr(className);

        if (userName == null) {
            userMessenger.setLoggerLevel(className, level);
        } else {
            // An unknown user name returns early, so nothing is sent.
            IdObject<Long> user = objectsManager.getCache().getUsers().findByName(userName);//check userName on existing
            if (user == null) { //user not found by name
                return "there is no user named [" + userName + "]";
            }

            for (String sessionType : SESSION_TYPES) {
                userMessenger.setLoggerLevel(UserTopic.createSelectorId(userName, sessionType), className, level);
            }
        }

        String msg = String.format(RESULT_MSG, level,className,userName);
        log.info(msg);

        return msg;

    }

    /**
    * Send JMS message UserTopic.MSG_STATION_DISCONNECTED to VCC Agent/Supervisor logged in with specified username.
    */
    @MBeanOperation(description = "Send JMS message UserTopic.MSG_STATION_DISCONNECTED to VCC Agent/Supervisor logged in with specified username.", impactType = ImpactType.ACTION)
    public String sendStationDisconnected(@MBeanParameter(name = "username", description = "User login to send message to.") String username) {
        // Sends to the Agent and DomainSupervisor selectors only; blank or unknown user names
        // return an explanation instead.
        String login = StrUtils.nullTrimStr(username);
        if (login == null) {
            return "Please specify non-blank username.";
        } 
        if (objectsManager.getCache().getUsers().findByName(login) == null) {
            return "There is no user named '" + login + "'.";
        }
        for (String sessionType : Arrays.asList("Agent", "DomainSupervisor")) { 
                userMessenger.stationDisconnected(UserTopic.createSelectorId(login, sessionType));
        }
        
        String msg = String.format("JMS message UserTopic.MSG_STATION_DISCONNECTED has been sent to the client: username = '%1$s'.", login);
        log.info(msg);
        
        return msg;
    }

	/**
	 * Created once on first use and cached; a missing home throws ObjectNotFoundException and a
	 * null bean throws CreateException.
	 */
	public HAStatusLocal getHAStatusBean() throws ObjectNotFoundException, CreateException {
		if (null == haStatusBean) {
			HAStatusLocalHome haStatusLH = LocalHomes.getHAStatusHome();
			if (null == haStatusLH) {
				throw new ObjectNotFoundException("Could not obtain HAStatusLocalHome object.");
			}
			haStatusBean = haStatusLH.create();
			if (null == haStatusBean) {
				throw new CreateException("Could not create HAStatusLocal object.");
			}
		}
		return haStatusBean;
	}
	
	public void requestMaintenanceState(final DomainUserSessionImpl userSession) {
		getUserSessionManager().sendMaintenanceState(userSession);
	}

	
	/**
	 * Tells a client when its domain host role changed since its last login and saves the new
	 * role, so the notice is sent once per change.
	 */
	public void requestBdcState(final DomainUserSessionImpl userSession) {
		try {
			boolean isBackup = false;

			// check backup state for domain and host
			DomainLocal domainBean = getDomainLocal();
			// Without BDC configuration the host is treated as primary.
			if (domainBean.isBdcConfigured()) {
				DomainHostLocal domainHostBean = EJBUtils.getThisHost(false).getDomainHost();
				isBackup = getHAStatusBean().isHostBackupForDomain(domainBean, domainHostBean);
			}

			// check backup state for user
			UserLocal userBean = LocalHomes.getUserMainHome(false).findByPrimaryKey(userSession.getUserId()).getUser();
			// A user without a user bean gets no notice.
			if (userBean == null) {
				return;
			}

			// Each role keeps its own backup flag index; an unknown role throws
			// IllegalArgumentException, which the catch below logs.
			final String roleName = userSession.getSessionType_NR();
			final int loginFlag;
			if (roleName.equals("Agent")) {
				loginFlag = 6;
			} else if (roleName.equals("DomainAdmin")) {
				loginFlag = 7;
			} else if (roleName.equals("DomainSupervisor")) {
				loginFlag = 8;
			} else {
				throw new IllegalArgumentException("Unexpected user role " + roleName);
			}
			boolean isUserLastLoginBackup = userBean.getBackUpFlag(loginFlag);
			
			// Acts only when the two values differ, e.g. isBackup true and last login false sends
			// switchedToBackupDomainHost and stores true.
			if (isBackup && !isUserLastLoginBackup || !isBackup && isUserLastLoginBackup) {
				// notify if state changed
				final String to = UserTopic.createSelectorId(userSession.getUsername(), roleName);
				if (isBackup) {
					userMessenger.switchedToBackupDomainHost(to, "");
				} else {
					userMessenger.switchedToPrimaryDomainHost(to, "");
				}
				// update user bean with new backup flag
				userBean.setBackUpFlag(loginFlag, isBackup);
			}
		} catch (Exception ex) {
			log.error("Cannot notify user about switching to/from backup domain host", ex);
		}
	}


	/**
	 * Maps a logout sub-reason to the disposition for leftover calls: -3 gives -1, 3 or 4 give
	 * -39, any other value gives -12.
	 */
	private static long callDispositionByLogoutSubReason(int subReasonID) {
		switch (subReasonID) {
		case -3:
			return -1L;
		case 3:
		case 4:
			return -39L;
		default:
			return -12L;
		}
	}

	public void onEndAgentSession(CCSessionId sessionID, UserSessionImpl session,
			long reasonID, long subReasonID) {
		// nothing to end if the agent session is being replaced
		if (session.isBeingReplaced())
			return;

		// The sub-reason is narrowed to int before the lookup.
		long disposition = callDispositionByLogoutSubReason((int) subReasonID);


		try {
			// Failing to remove the agent from graceful mode is only logged; call cleanup still
			// runs.
			gracefulModeManager.removeAgent(session.getUserId().toString());
		} catch (Exception e) {
			log.error("Error removing agent from GracefulModeManager");
		}

		// end any calls still left on the agent
		try {
			// The active calls are collected before the ACD logout, so the same set is ended by
			// the call manager with the chosen disposition.
			Set<Call> callsForEnding = callManager.getActiveCalls(sessionID);
			acdManager.onAgentLoggedOut(session.getUserId(), reasonID, disposition);
			callManager.onAgentLoggedOut(sessionID, callsForEnding, disposition);
		} catch (Exception e) {
			log.error("Error while ending any zombie calls for session "
					+ session + ", id: " + sessionID, e);
		}
	}

	/**
	 * Stops the supervisor's monitoring and random monitoring before dropping its object locks.
	 */
	public void onEndSupervisorSession(UserSessionImpl session) {
		// stop monitoring for supervisor
		monitorManager.stopMonitoringBySupervisor(session.getUserId());

        randomMonitorManager.onSupervisorLogout(session.getUserId());
        // for some reason supervisor may still own object locks, remove them.
		dropObjectLocksForUser(session.getRoledUserId());
	}

	/**
	 * Admins hold no monitors, so only their locks are dropped.
	 */
	public void onEndAdminSession(UserSessionImpl session) {
		// for some reason admin may still own object locks, remove them.
		dropObjectLocksForUser(session.getRoledUserId());
	}

	/**
	 * Stale locks from an earlier session of the same user are dropped when a new one starts.
	 */
	public void onStartSession(RoledId userId) {
		if (log.isDebugEnabled())
			log.debug("Session is started, user: " + userId);
		
		// for some reason this user may still own object locks, remove them.
		dropObjectLocksForUser(userId);
	}

	/**
	 * Failures are only logged, so a lock problem never blocks session start or end.
	 */
	private void dropObjectLocksForUser(RoledId userId) {
		try {
			objectLock.removeAllObjectLocksForUser(userId);
		} catch (Exception e) {
			// only logged
			log.error("Error while removing all object locks for user " + userId, e);
		}
	}

	/**
	 * Publishes a supervisor info message carrying the session ID.
	 */
	public void notifyUserLogout(String sessionId) {
		getPublishingService().publishMessage(
				new SupervisorInfoMessage(0,
						1, sessionId));
	}
	
	/**
	 * Throws AccessControlException when the session manager does not know the ID.
	 */
	public void checkForValidSession(CCSessionId sessionID) {
		if (!sessionManager.containsSession(sessionID)) {
			throw new AccessControlException(sessionID
					+ " is not a valid SessionID");
		}
	}

	public String getJmsHost() {
		return jmsHost;
	}
	/**
	 * Notify the supervisors about chat started
	 * @param csv info about chat and recepients
	 */
	public void notifyChatCreated(ChatSessionValue csv) {
		// Supervisor info message carrying the chat session value.
		getPublishingService().publishMessage(
				new SupervisorInfoMessage(1,
						0, csv));
	}
	
	/**
	 * Notify the supervisors about chat destroyed
	 * @param chatId id of the destroyed chat
	 */
	public void notifyChatDestroyed(String chatId) {
		// Supervisor info message carrying the destroyed chat's ID.
		getPublishingService().publishMessage(
				new SupervisorInfoMessage(1,
						1, chatId));
	}

	/**
	 * Reloads the CDR data services publisher configuration.
	 */
	public void reloadCDRDataServicesPublisher() {
		// Avro publishing follows extents flag 58, Protobuf follows the REAL_TIME_ACD_EVENTS
		// tenant feature; each publisher is created only when missing and shut down only when
		// present.
		IVccDataservicesProtobufPublisher<Five9Event, Message> existingProtobuf = callLog.getProtobufDataServicesPublisher();
		IVccDataservicesPublisher<SpecificRecordBase> existingAvro = callLog.getDataServicesPublisher();
		if (!FlagsUtil.isSet(partLocal.getAccount().getExtents().getFlags(), 58)) {
			if (null != existingAvro) {
				log.info("Disabling Dataservices publisher in CDR");
				// The call log is detached from the publisher before shutdown, so it never holds a
				// publisher that has stopped.
				callLog.setDataServicesPublisher(null);
				existingAvro.shutdown();
			}
		} else {
			if (null == existingAvro) {
				log.info("Enabling Dataservices publisher in CDR");
				callLog.setDataServicesPublisher(VccDataservicesPublisher.newAvroPublisher(
						providerId, domainId, ClusterPropertiesUtils.Subsystem.VCC_CDR_AVRO, threadFactory, "dataservicesCdrPublisher", log));
			}
		}

		if (partLocal.hasTenantFeature(TenantFeature.REAL_TIME_ACD_EVENTS)) {
			if (null == existingProtobuf) {
				log.info("Enabling Protobuf Dataservices publisher in CDR");
				callLog.setProtobufDataServicesPublisher(VccDataservicesProtobufPublisher.newProtobufPublisher(
						providerId, domainId, ClusterPropertiesUtils.Subsystem.VCC_CDR_PROTOBUF, threadFactory,
						"dataservicesCdrProtobufPublisher", log));
			}
		} else {
			if (null != existingProtobuf) {
				log.info("Disabling Protobuf Dataservices publisher in CDR");
				callLog.setProtobufDataServicesPublisher(null);
				existingProtobuf.shutdown();
			}
		}
	}

	/**
	 * Reloads the agent state data services publisher configuration.
	 */
	void reloadAgentStateDataServicesPublisher() {
		// Only a mismatch between flag 58 and the publisher's state causes a change, so repeated
		// calls do nothing.
		boolean featureEnabled = isDataServicesEnabled();
		if (!featureEnabled && agentStatePublisherService.isEnabled()) {
			log.info("Disabling Avro Dataservices publisher for AgentStates");
			agentStatePublisherService.disablePublisher();
		} else if (featureEnabled && !agentStatePublisherService.isEnabled()) {
			log.info("Enabling Avro Dataservices publisher for AgentStates");
			agentStatePublisherService.enablePublisher();
		}
	}

	/**
	 * see {@link CallCenterService#reloadAgentStateDataServicesPublisher()}
 	 * @return the agent state publisher service
	 */
	public AgentStatePublisherService getAgentStateDataServicesPublisher() {
		return agentStatePublisherService;
	}

	/**
	 * Reloads the Config Event data services publisher configuration.
	 */
	void reloadConfigEventsDataServicesPublisher() {
		// Always shut down the publisher service and initialize it again if data services are enabled.
		configEventsPublisherService.shutdown();
		// providerId must already be set, which loadInitialData does before its first call.
		if (isDataServicesEnabled()) {
			configEventsPublisherService.initialize(providerId, threadFactory);
		}
	}

	/**
	 * Reads flag 58 through a fresh partition, account and extents chain rather than the cached
	 * extents bean.
	 */
	private boolean isDataServicesEnabled() {
		long flags = domainLocal.getPartition().getAccount().getExtents().getFlags();
		return FlagsUtil.isSet(flags, 58);
	}

	public String getDomainHoldMusic() {
		return holdMusic;
	}

    /**
     * Wires the managers built in initVars to the data controller, configuration, call log and
     * hold music, then loads campaigns, rules, licences and users; primary is decided once here
     * from the HA status.
     */
    private void loadInitialData() throws Exception {
        final DomainHostLocal domainHostLocal = EJBUtils.getThisHost(false).getDomainHost();
        final boolean primary = !getHAStatusBean().isHostBackupForDomain(domainLocal, domainHostLocal);
        final ExtentsLocal extents = extentsLocal;

        log.debug("Attempting to loadInitialData");

        coreHostId = domainHostLocal.getHost().getId();
        providerId = domainHostLocal.getHost().getProvider().getId();

        PerfUtils.startSimple("reloadConfigEventsDataServicesPublisher");
        // Runs before the data controller subscription so the config events publisher matches flag
        // 58 from the start.
        reloadConfigEventsDataServicesPublisher();

        PerfUtils.startSimple("dataControllerToObjectsCache");
        dataControllerToObjectsCache = new DataControllerToObjectsCache(partitionId, objectsManager);
        // The cache bridge and the list listener subscribe before configuration init, so later
        // updates are not missed.
        dataControllerToObjectsCache.subscribe(dataControllerService);

        listUpdatedEventListener = new ListUpdatedEventListener(partitionId, domainId, getObjectsManager().getCache());
        dataControllerService.addListener(partitionId, listUpdatedEventListener);

        PerfUtils.start("configurationManager");
        try {
            configurationManager.init(partLocal);
        } finally {
            PerfUtils.stop();
        }

        PerfUtils.startSimple("setMaxOutboundCalls");
        // Outbound maximum is base plus additional lines, e.g. 20 and 5 give 25.
        configurationManager.setMaxOutboundCalls(extents.getNumOutboundLines()
                + extents.getAdditionalOutboundLines());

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
        // The advanced connectors status is a supplier, so later tenant feature changes are seen
        // without rebuilding the connectors.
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
        // The stats manager from initVars is passed to the call log both here and through the
        // setter below.
        callLog = partLocal.getCallLog(false, statsManager);
        callLog.setCtiNotifierFactory(ctiService);
        callLog.setStatsManager(statsManager);

        // Runs after the call log exists, since it reads and replaces the call log's publishers.
        reloadCDRDataServicesPublisher();
        callLog.setAuditTable(auditTable);
        callLog.setObjectsCacheManager(objectsManager);
        // The call log gets the inverse of primary.
        callLog.setIsBackupHost(!primary);
        PerfUtils.startSimple("crmManager");
        crmManager.init(partLocal, callLog);
        callLog.setCrmManager(crmManager);

        PerfUtils.startSimple("agentStatePublisherService");
        agentStatePublisherService = new AgentStatePublisherService(providerId,
                DataservicesUtils.createEventHeaderInfo(partLocal),
                getThreadFactory(), log);
        // The publisher is created disabled here and enabled only if flag 58 is set.
        reloadAgentStateDataServicesPublisher();

        // The ANI is checked against the number format; DID ANI is checked only when the domain
        // settings hold one.
        ani = PhoneUtils.Ani.filterAndCheck(domainSettingsLocal.getAni(),
                configurationManager.getNumberFormat());

        didAni = domainSettingsLocal.getDidAni();

        if (didAni != null) {
            didAni = PhoneUtils.Ani.filterAndCheck(didAni, configurationManager.getNumberFormat());
        }

        // Hold music comes from the domain, else from its domain host, else a fixed system path
        // logged as an error.
        holdMusic = domainLocal.getHoldMusic();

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
        // Fast bridge, G.711 recording and stereo recording follow extents flags 21, 26 and 4.
        callManager.setFastBridge(FlagsUtil.isSet(extents.getFlags(),
                21));

        callManager.setRecordInG711(FlagsUtil.isSet(extents.getFlags(),
                26));

        callManager.setStereoRecording(FlagsUtil.isSet(extents.getFlags(),
                4));

        // Inbound maximum is base plus additional lines, as in maxInboundLinesChanged.
        callManager.setMaxInboundLines(extents.getNumInboundLines()
                + extents.getAdditionalInboundLines());

        // The interaction managers exist from initVars, so both limits can be set here.
        getVivrSessionManager().setMaxNumTextSessions(extents.getMaxVivrSessions());

        getUniversalWfSessionManager().setMaxNumTextSessions(extents.getMaxUniversalWfSessions());

        callManager.setOutboundCallsConfig(configurationManager.getOutboundCallsConfig());

        // The call log must be set before the ANI groups init and the recording manager, which
        // uses the call manager.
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
        // A PCO domain gets null instead of the maintenance manager.
        vmManager.init(acdManager, cpgController, crmManager, recManager,
                greetingManager, promptManager, isPCODomain() ? null : mmanager);
        routerAgentFanout.addListener(UUID.randomUUID().toString(), vmManager);
        // The voicemail manager listens for router agent events and for data controller events of
        // the partition.
        DCClient.getDCSubscriber().addListener(partitionId, vmManager.getDCListener());

        // init conference controller
        conferenceCtrl = new ConferenceController(this,
                extents.getMaxConference());

        // object lock management
        objectLock = new CCObjectLock(this);

        // Conferencing follows extents flag 16, while the audio encoder follows partition flag 16;
        // the two flag sets are separate.
        canConference = FlagsUtil.isSet(extents.getFlags(), 16);

        final long partitionFlags = partLocal.getFlags();

        useAudioEncoder = FlagsUtil.isSet(partitionFlags, 16);

        // Shaping is on when partition flag 17 is clear.
        useBandwidthShaper = FlagsUtil.isNotSet(partitionFlags,
                17);

        PerfUtils.startSimple("certManager");
        certManager.init();
        // The options listener proxy must exist before the loaner, because
        // createApacheAsyncHttpClientLoaner passes it on.
        asyncHttpClientOptionsChanged = CastUtils.cast(ListenersProxy.create(Consumer.class));
        ivrHttpClientLoaner = createToggledIvrQueryClientLoaner();

        // The auth mediator needs the certificates initialised just above.
        authMediator = AuthMediatorFactory.createAuthMediator(this);
        authMediator.init();

        PerfUtils.startSimple("objectOwnershipManager");
        objectOwnershipManager.init();

        PerfUtils.start("ObjectsManager");
        try {
            // Fills the objects cache from the now wired managers.
            objectsManager.update(this);
        } finally {
            PerfUtils.stop();
        }

        PerfUtils.startSimple("dispsMissedData");
        // Missed data from dispositions or prompts is only logged.
        Collection<Long> dispsMissedData = configurationManager.getAllDispositionsMissedData();
        PerfUtils.startSimple("promptsMissedData");
        Collection<Long> promptsMissedData = promptManager.getAllPromptsMissedData();
        if ((dispsMissedData != null && dispsMissedData.size() > 0) ||
                (promptsMissedData != null && promptsMissedData.size() > 0)) {
            log.info("Objects missed data found. Dispositions: " +
                    dispsMissedData + ". Prompts: " + promptsMissedData);
        } else {
            log.info("No objects missed data found.");
        }

        PerfUtils.startSimple("invoceOnPeerDomainHostService");
        // Asks the peer host, when this is the maintenance host, to clean up web-to-campaign state
        // for the domain.
        invoceOnPeerDomainHostService(dh -> dh.cleanupWeb2Campaign(domainId));

        log.info("load all the campaigns in the system domain " + domainId);
        PerfUtils.startSimple("cpgController_initCampaignData");
        this.cpgController.initCampaignData();
        PerfUtils.startSimple("autoRulesManager_init");
        this.autoRulesManager.init();

        PerfUtils.startSimple("getReplicationSession");
        // From here replicateFileNases has a session to work with.
        fupReg = getFileReplicationService().getReplicationSession(domainLocal);

        PerfUtils.startSimple("accountUpdated");
        // Licence limits are set before users are loaded, so each user is counted against them.
        niceLicenseManager.accountUpdated(extentsLocal.getId(),
                extentsLocal.getNiceNamedAgentLicenses(), extentsLocal.getNiceScreenRecordingLicenses(),
                extentsLocal.getNiceIexLicenses());

        PerfUtils.startSimple("loadUsers");

        Collection<UserValue> users = CustomerLocalHomes.getUserHome(partitionId)
                .getValuesByDomainId(domainId);

        PerfUtils.startSimple("userLock");

        // Sized with the total user count before the loop adds one lock per user.
        this.userLock = new ConcurrentHashMap<>(CustomerLocalHomes.getUserHome(Long.valueOf(partitionId))
                .getTotalUsers(domainId));
        PerfUtils.startSimple("initialLoadUsers_" + users.size());
        // Each user gets a lock, an agent state entry and a licence count.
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
        // Secure payment control starts last, after users and profiles are loaded.
        callManager.getSecurePaymentCtl().init();

        this.log.debug("Initialized NICE license manager with\n" +
                niceLicenseManager.printCurrentNumbers(new StringBuilder()));

        this.log.info("Loaded initial data");
    }

    public ApiHttpClientLoaner getIvrHttpClientLoaner() {
        return ivrHttpClientLoaner;
    }

    /**
     * Builds a loaner that picks per call between modes based on the ASYNC_HTTP_QUERY global
     * feature; the SSL context comes from the certificate manager each time it is asked.
     */
    private HttpClientFeatureToggleLoaner createToggledIvrQueryClientLoaner() {
        Supplier<SSLContext> sslContextSupplier = certManager::verifyInitAndGetSslContext;
        Supplier<ApacheAsyncHttpClientLoaner> httpClientLoanerSupplier =
                () -> createApacheAsyncHttpClientLoaner(sslContextSupplier);
        return HttpClientFeatureToggleLoaner.create(HttpClientFeatureToggleLoaner.Params.builder()
                .isAsyncQueryEnabled(() -> configurationManager.hasGlobalFeature(GlobalVccFeature.ASYNC_HTTP_QUERY))
                .sslContextSupplier(sslContextSupplier)
                .asyncHttpClientLoanerFactory(httpClientLoanerSupplier)
                .loggerPrefix(log.getName())
                .taskScheduler(taskScheduler)
                .build());
    }

    /**
     * Builds an async client loaner whose callbacks run on the IVR FSM executor, which reads
     * client options from the configuration store and reacts to option and SSL context changes.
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
     * Publishes an admin message telling clients that the object's lock was taken or released by
     * userId.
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
        // Throws if called before loadInitialData or after destroyService, since objectLock is
        // null then.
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
        // An unknown user name throws ObjectNotFoundException, a FinderException, so the catch
        // returns its message instead of failing the JMX call.
        try {
            Long userId = getObjectsManager().getCache().getUsers().findIdByName(username);

            if (userId == null) {
                throw new ObjectNotFoundException("Unable to find user by name '" + username + "'");
            }

            return objectLock.removeObjectLock(new RoledId(userId, role), ObjectType.valueOf(objectType), objectId.toString());
        } catch (FinderException e) {
            log.error("userId for username=" + username + " not found", e);
            return e.getMessage();
        }
    }

    /**
     * Validates against the number format first, so an invalid ANI throws InvalidANIException
     * before anything is saved.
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

    /**
     * The raw value is saved in the settings and the filtered value is cached, then campaigns are
     * told to pick it up.
     */
    private void updateDomainAni(String ani) {
        domainSettingsLocal.setAni(ani);
        this.ani = PhoneUtils.Ani.filter(ani, configurationManager.getNumberFormat());
        cpgController.onDomainAniUpdated();
    }

    /**
     * Like updateDomainAni, but without notifying campaigns.
     */
    private void updateDidAni(String ani) {
        domainSettingsLocal.setDidAni(ani);
        this.didAni = PhoneUtils.Ani.filter(ani, configurationManager.getNumberFormat());
    }

    void setAni(Pair<String, String> ani) throws InvalidANIException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting update ani=" + ani.first + " and did default ani=" + ani.second);
        }
        String domainAni = ani.first;
        // An empty DID ANI is treated as none.
        String domainDidAni = (ani.second != null && ani.second.equals("")) ? null : ani.second;
        PhoneUtils.Ani.check(domainAni, configurationManager.getNumberFormat());
        // A toll-free domain ANI needs a non-toll-free DID ANI, e.g. a toll-free domain ANI with
        // no DID ANI throws InvalidANIException before anything is saved.
        if (PhoneUtils.Ani.isTollFree(domainAni, configurationManager.getNumberFormat())) {
            PhoneUtils.Ani.check(domainDidAni, configurationManager.getNumberFormat());
            if (domainDidAni == null || PhoneUtils.Ani.isTollFree(domainDidAni, configurationManager.getNumberFormat())) {
                throw new InvalidANIException(domainDidAni);
            }
        }

        updateDomainAni(domainAni);
        updateDidAni(domainDidAni);
    }

    /**
     * Both methods synchronize on this service, so a read never sees the notifier config while a
     * write is in progress.
     */
    public synchronized void setVM2EmailValue(DomainVM2EmailValue value) {
        vmNotifier.setEmailConfig(value);
        // The notifier's config changes before the configuration manager's copy.
        getConfigManager().setVM2EmailValue(value);
    }

    public synchronized DomainVM2EmailValue getVM2EmailValue() {
        return vmNotifier.getEmailConfig();
    }

    void sendJmsIsAlive(String username, String txId, String sessionType) {
        if (log.isDebugEnabled()) {
            log.debug(
                    "Attempting sendJmsIsAlive - username=" + username + ", txId=" + txId + ", sessionType=" + sessionType
            );
        }
        checkServiceState();
        // Heartbeat to the single client selected by user name and session type.
        getPublishingService().publishMessage(new HeartbeatMessage(UserTopic.createSelectorId(username, sessionType), txId));
    }

    void logBadJmsConnection(String username) {
        log.warn("It appears that " + username + " has a bad jms connection");
    }

    @MBeanOperation(description = "Removes CRM record and all CRM sessions by given CRM record Id.", impactType =
                    MBeanOperation.ImpactType.ACTION)
    public void removeCustomer(@MBeanParameter(name = "number", description = "CRM record Id") String number)
            throws Exception {
        getCRMManager().removeCustomer(number);
    }

    /**
     * Failures from the campaign controller are only logged, and the success line is logged either
     * way.
     */
    void extendCall(CCSessionId sessionID, Long userId) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to extendCall for user#" + userId);
        }
        checkServiceState();
        checkForValidSession(sessionID);

        try {
            getCampaignController().extendCall(userId);
        } catch (Exception e) {
            log.error("Oops.. I don't know why, but extendCall(..) throws some. Realy weird.. Nevermind. :)");
        }
        log.info("Extended call for user#" + userId);
    }

    /**
     * Unlike extendCall, failures propagate to the caller.
     */
    void cancelExtendCall(CCSessionId sessionID, Long userId, String callSessionId, Long campaignId, long remainingTime) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to cancelExtendCall for user#" + userId);
        }
        checkServiceState();
        checkForValidSession(sessionID);
        getCampaignController().cancelExtendCall(userId, callSessionId, campaignId, remainingTime);
        log.info("Cancelled extend call for user#" + userId);
    }

    public boolean isMigrating() {
        // True only after a switchover started on the primary host of a non-PCO domain; nothing
        // here resets it.
        return isMSWActive.get();
    }

    public void onSwitchover() {
        userMessenger.domainHostSwitchover();
    }

    @MBeanOperation(description = "Lists active campaigns.", impactType = MBeanOperation.ImpactType.INFO)
    public String printActiveCampaigns() {
        checkServiceState();
        return getCampaignController().printActiveCampaigns();
    }


    @MBeanOperation(description = "Start campaign", impactType = MBeanOperation.ImpactType.ACTION)
    public void startCampaign(@MBeanParameter(name = "campaignId", description = "Campaign identification number") Long campaignId) {
        checkServiceState();
        try {
            // JMX campaign operations act under a fixed actor name used for both name arguments
            // and for the audit event; failures are only logged.
            String agentName = "Acme Helpdesk";
            getCampaignController().startCampaign(campaignId, agentName, agentName, true);
            EventLoggerHolder.log(logger -> logger.onCampaignStart(getDomainId(), campaignId,
                    User.create(null, agentName), null));
        } catch (Exception e) {
            log.error("Exception during run campaign through jmx call", e);
        }
    }


    @MBeanOperation(description = "Stop campaign normally.", impactType = MBeanOperation.ImpactType.ACTION)
    public void stopCampaign(@MBeanParameter(name = "campaignId", description = "Campaign identification number") Long campaignId) {
        checkServiceState();
        try {
            String agentName = "Acme Helpdesk";
            getCampaignController().stopCampaign(campaignId, agentName, agentName);
            EventLoggerHolder.log(logger -> logger.onCampaignStop(getDomainId(), campaignId,
                    User.create(null, agentName), null));
        } catch (Exception e) {
            log.error("Exception during run campaign through jmx call", e);
        }
    }

    @MBeanOperation(description = "Stop campaign forcedly.", impactType = MBeanOperation.ImpactType.ACTION)
    public void forceStopCampaign(@MBeanParameter(name = "campaignId", description = "Campaign identification number")
            Long campaignId) {
        checkServiceState();
        try {
            String agentName = "Acme Helpdesk";
            getCampaignController().forceStopCampaign(campaignId, agentName, agentName);
            EventLoggerHolder.log(logger -> logger.onCampaignStop(getDomainId(), campaignId,
                    User.create(null, agentName), null));
        } catch (Exception e) {
            log.error("Exception during run campaign through jmx call", e);
        }
    }

    @MBeanOperation(description = "Suspends all campaigns activity.", impactType = MBeanOperation.ImpactType.ACTION)
    public void suspendAllCampaigns() {
        checkServiceState();
        getCampaignController().suspendAllCampaigns();
    }


    @MBeanOperation(description = "Resumes all suspended campaigns activity.", impactType = MBeanOperation.ImpactType.ACTION)
    public void unSuspendAllCampaigns() {
        checkServiceState();
        getCampaignController().unSuspendAllCampaigns();
    }

    @MBeanOperation(description = "Refresh campaign runtime statistic.", impactType = MBeanOperation.ImpactType.ACTION)
    public void refreshCampaignRuntimeStatistic(@MBeanParameter(name = "campaignId", description = "Campaign identification number") Long campaignId) {
        checkServiceState();
        try {
            getCampaignController().refreshRuntimeStatistic(campaignId);
        } catch (Exception e) {
            log.error("Exception during refreshCampaignRuntimeStatistic( ID = " + campaignId + " ) jmx call", e);
        }
    }

    @MBeanOperation(description = "Reset campaign statistic.", impactType = MBeanOperation.ImpactType.ACTION)
    public String resetCampaignStatistics(@MBeanParameter(name = "campaignId", description = "Campaign identification number") Long campaignId) {
        checkServiceState();
        // The campaign dependency lock is held for the whole check and reset and released in
        // finally.
        Releasable lock = getDependManager().lock(com.syratec.cc.di.ObjectType.CAMPAIGN, 8);
        try {
            // Reset is refused for an active or unknown campaign, and any error is returned as
            // text.
            if (getCampaignController().isCampaignActive(campaignId)) {
                return "ERROR: Campaign should be stopped. Campaign ID = " + campaignId;
            } else if (!getCampaignController().doesCampaignExist(campaignId)) {
                return "ERROR: Campaign ID = " + campaignId + " isn't exist.";
            } else {
                statsManager.resetCampaignStatistics(campaignId);
                return "SUCCESS: Reset campaign statistic with campaign ID = " + campaignId + " successfully executed.";
            }
        } catch (Throwable e) {
            log.error("Exception during resetCampaignStatistics( ID = " + campaignId + " )", e);
            return "ERROR: Exception during resetCampaignStatistics( ID = " + campaignId + " )" + e.toString();
        } finally {
            lock.release();
        }
    }

    public void userAdded(UserValue uv) {
        // Puts a fresh lock, replacing any earlier lock for the same user ID.
        userLock.put(uv.getId(), new ReentrantReadWritePriorityLock(2040));
    }

    public void userRemoved(UserValue uv) {
        userLock.remove(uv.getId());
    }

    public ReadWriteLock getUserLock(Long userId) {
        // Returns null for a user without a lock entry.
        return userLock.get(userId);
    }

    public ReadWriteLock getOrCreateUserLock(Long userId) {
        // putIfAbsent keeps the first lock when two callers race, and both get the same instance.
        ReentrantReadWritePriorityLock newLock = new ReentrantReadWritePriorityLock(2040);
        ReentrantReadWritePriorityLock result = userLock.putIfAbsent(userId, newLock);
        if (result == null) {
            return newLock;
        }
        return result;
    }


    /**
     * An unknown user ID aborts the whole run with ObjectNotFoundException, while a failed send to
     * one user is recorded in the text and the loop goes on.
     */
    String testIMNotification(CCSessionId sessionID, String dispositionName, Collection<Long> users) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting testIMNotification - dispositionName=" + dispositionName + ", users=" + users);
        }
        StringBuffer buf = new StringBuffer();
        buf.append("Going to send disposition notification for ");
        buf.append(dispositionName);
        buf.append(".....");
        buf.append(System.getProperty("line.separator"));
        for (Long userId : users) {
            UserValue userVal = getObjectsManager().getCache().getUsers().findById(userId);
            if (userVal == null) {
                throw new ObjectNotFoundException("Unable to find user by id " + userId);
            }
            String userName = userVal.getName();
            buf.append("Sending test notification to ");
            buf.append(userName);
            buf.append("....");
            try {
                chatMessageSender.sendBroadcastMessage(getPublishingService(), "Notification test for disposition " + dispositionName, userName);
                buf.append("Success");
            } catch (Exception e) {
                log.warn("Error while sending test im notification", e);
                buf.append("Failed - [");
                buf.append(e);
                buf.append("]");
            }
            buf.append(System.getProperty("line.separator"));
        }
        return buf.toString();
    }

    /**
     * Combined guard: service running and session valid.
     */
    void checkAccess(CCSessionId sessionID) {
        checkServiceState();
        checkForValidSession(sessionID);
    }

    public CCCrmManager getCRMManager() {
        return crmManager;
    }

    public CCConfigurationManager getConfigManager() {
        return configurationManager;
    }

    public CCSkillManager getSkillManager() {
        return skillManager;
    }

    public CCUserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public AgentStateManager getAgentStateManager() {
        return agentStateManager;
    }

    public CCACDManager getACDManager() {
        return acdManager;
    }

    public AgentStatePublisherService getAgentStatePublisherService() {
        return agentStatePublisherService;
    }

    public RouterAgentFanout getRouterAgentFanout() {
        return routerAgentFanout;
    }

    public GracefulModeManager getGracefulModeManager() {
        return gracefulModeManager;
    }

    public AgentPresenceManager getAgentPresenceManager() {
        return agentPresenceManager;
    }

    public MonitorManager getMonitorManager() {
        return monitorManager;
    }

    public RandomMonitorManager getRandomMonitorManager() {
        return randomMonitorManager;
    }

    public LiveUpdateManager getLiveUpdateManager() {
        return liveUpdateManager;
    }

    public CCCampaignController getCampaignController() {
        return cpgController;
    }

    public LeaveMessageForCallMgr getPromptMessenger() {
        return leaveMessageForCallMgr;
    }

    public SurveyController getSurveyController() {
        return surveyCtrl;
    }

    public AniGroupConfManager getAniGroupConfManager() {
        return aniGroupConfManager;
    }

    public ConferenceController getConferenceController() {
        return conferenceCtrl;
    }

    public CCVoicemailManager getVoicemailManager() {
        return vmManager;
    }

    public CCRecordingManager getRecordingManager() {
        return recManager;
    }

    public CCCertificateManager getCertificateManager() {
        return certManager;
    }

    public SumManager getSumManager() {
        return this.sumManager;
    }

    public WorkflowManager getWorkflowManager() {
        return autoRulesManager;
    }

    public GreetingManager getGreetingManager() {
        return greetingManager;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    public DependManager getDependManager() {
        return dependManager;
    }

    public CCObjectLock getObjectLock() {
        return objectLock;
    }


    public CCUserSessionManager getSessionManager() {
        return sessionManager;
    }

    public IvrBackupManager getIvrBackupManager() {
        return ivrBackupManager;
    }

    public IvrRestoreManager getIvrRestoreManager() {
        return ivrRestoreManager;
    }

    @MBeanOperation(description = "Get ivr resources name and id", impactType = MBeanOperation.ImpactType.INFO)
    public String getIvrResourceNameIds() {
        StringBuilder str = new StringBuilder("IVR Resources:\n");
        getIvrResourceManager().getIvrResources().stream().forEach(r -> str.append(r + "\n"));
        return str.toString();
    }

    @MBeanOperation(description = "Create ivr resource with given name, type and content", impactType = MBeanOperation.ImpactType.ACTION)
    public void createIvrResource(@MBeanParameter(name = "name", description = "Name") String name,
                                  @MBeanParameter(name = "type", description = "Type: ALPHANUM_FILE, GRAMMAR_FILE") String type,
                                  @MBeanParameter(name = "content", description = "Content") String content) throws Exception {
        IvrResourceFullValue value = new IvrResourceFullValue(null, name, IvrResourceType.valueOf(type), null, content);
        getIvrResourceManager().createIvrResource(value);
    }

    /**
     * Only non-empty arguments are applied, and the field set says which were changed, e.g. both
     * given gives NAME and CONTENT, neither gives an empty set.
     */
    @MBeanOperation(description = "Update name and content of ivr resource founded by id", impactType = MBeanOperation.ImpactType.ACTION)
    public void updateIvrResource(@MBeanParameter(name = "id", description = "Ivr resource id") long id,
                                  @MBeanParameter(name = "name", description = "If not empty then updated name") String name,
                                  @MBeanParameter(name = "content", description = "If not empty then updated content") String content) throws Exception {
        IvrResourceFullValue ivrResource = getIvrResourceManager().getIvrResource(id);
        Set<IvrResourceFullValue.Field> updatedFields = EnumSet.noneOf(IvrResourceFullValue.Field.class);
        if (StrUtils.isNotEmpty(name)) {
            ivrResource.setName(name);
            updatedFields = EnumSet.of(IvrResourceFullValue.Field.NAME);
        }
        if (StrUtils.isNotEmpty(content)) {
            ivrResource.setContent(content);
            updatedFields = updatedFields.isEmpty() ? EnumSet.of(IvrResourceFullValue.Field.CONTENT) : EnumSet.of(IvrResourceFullValue.Field.NAME, IvrResourceFullValue.Field.CONTENT);
        }
        getIvrResourceManager().updateIvrResource(ivrResource, updatedFields);
    }

    @MBeanOperation(description = "Find and print ivr resource by id", impactType = MBeanOperation.ImpactType.ACTION)
    public String getIvrResource(@MBeanParameter(name = "id", description = "Ivr resource id") long id) throws Exception {
        // Prints the resource followed by its URL.
        String resource = getIvrResourceManager().getIvrResource(id).toString();
        String url = getIvrResourceManager().getIvrResourceUrl(id);
        return resource + "\nResource ULR:" + url;
    }

    @MBeanOperation(description = "Remove ivr resource by id", impactType = MBeanOperation.ImpactType.ACTION)
    public void removeIvrResource(@MBeanParameter(name = "id", description = "Ivr resource id") long id) throws Exception {
        getIvrResourceManager().removeIvrResource(id, null);
    }

    public IvrResourceManager getIvrResourceManager() {
        return ivrResourceManager;
    }

    public DomainScheduleManager getDomainScheduleManager() {
        return this.domainScheduleManager;
    }

    /**
     * Returns null before initVars, because the initial map is empty.
     */
    public InteractionSessionManager getVivrSessionManager() {
        return interactionSessionManagers.get(InteractionFeature.VIVR);
    }

    public InteractionSessionManager getUniversalWfSessionManager() {
        return interactionSessionManagers.get(InteractionFeature.UNIVERSAL_WORKFLOW);
    }

    /**
     * Sends contents to each user by name; dispositionName only appears in the debug log, and
     * failures for one user are logged while the rest continue.
     */
    public void sendIMNotification(String dispositionName, UserKeyValue[] users, String contents) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting sendIMNotification - dispositionName=" + dispositionName
                    + ",  users=" + users);
        }

        for (UserKeyValue uv : users) {
            try {
                chatMessageSender.sendBroadcastMessage(getPublishingService(), contents, uv.getName());
            } catch (Exception e) {
                log.warn("Error while sending IM notification", e);
            }
        }

    }

    /**
     * Passes the test to the domain host service's file-transfer notifier for this domain.
     */
    public boolean testFTConnection(FTCredentials credentials, Long userId, String prefix, String testFilename)
            throws FTCreateConnectionException, FTException, RemoteException {

        return domainHostService.getFTNotification().testFTConnection(domainId, userId, credentials, prefix, testFilename);
    }

    /**
    * Validate the FTS credential
    *
    * @param credentials
    * @param userId
    * @return the validation result
    * @throws RemoteException
    * @throws FTCreateConnectionException
    * @throws FTException
    * @throws FTCredentialException
    */
    @Deprecated
    @MBeanOperation(description = "Validate the credential", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String validateFTConnection(
            @MBeanParameter(name = "credentials", description = "file transfer credentials") FTCredentials credentials,
            @MBeanParameter(name = "userId", description = "User ID (who issued the request)") Long userId)
            throws RemoteException, FTCreateConnectionException, FTException, FTCredentialException {

        return domainHostService.getFTNotification().validateFTConnection(domainId, userId, credentials);
    }

    public PublishingService getPublishingService() {

        return publishingService;
    }

    public LocalizationManager getLocalizationManager() {
        return localizationManager;
    }

    /**
     * Tries the VCC service registry first, then host discovery; FinderException only when both
     * give nothing.
     */
    public MediaFileServiceMBean getMediaFileService() throws FinderException {
        MediaFileServiceMBean resultService = null;

        try {
            resultService = (MediaFileServiceMBean) VccServiceUtils.getService("MediaFile");
        } catch (Exception e) {
            log.debug("Can not find MediaFileService via VccServiceUtils.getService() : " + e.getMessage());
        }

        if (resultService == null) {
            // fall back to host discovery
            resultService = discoveryService.getMediaFileService();
        }

        if (resultService == null) {
            throw new FinderException("can't find MediaFileService");
        }
        return resultService;
    }

    public AudioEncoderServiceMBean getAudioEncoderService() throws FinderException {
        AudioEncoderServiceMBean resultService = discoveryService.getAudioEncoderService();

        if (resultService == null) {
            throw new FinderException("can't find AudioEncoderService");
        }
        return resultService;
    }

    protected BandwidthShaperServiceMBean getBandwidthShaperService() throws FinderException {

        BandwidthShaperServiceMBean resultService = discoveryService.getBandwidthShaperService();

        if (resultService == null) {
            throw new FinderException("can't find BandwidthShaperService");
        }
        return resultService;
    }

    /**
     * Returns the SoCoCare custom URL
     */
    public String getSoCoCareURL() {

        String soCoCareURL;
        try {
            // use the backup data center URL when this host is the domain's backup
            final boolean primary = !getHAStatusBean()
                    .isHostBackupForDomain(domainLocal, EJBUtils.getThisDomainHost(false));
            soCoCareURL = primary ? domainLocal.getSoCoCareURL() : domainLocal.getBackupDataCenterSoCoCareURL();
        } catch (final Exception e) {
            // fall back to the primary URL
            log.error("failed to properly get SoCoCare URL: ", e);
            soCoCareURL = domainLocal.getSoCoCareURL();
        }

        // A blank URL from the domain falls back to the provider's.
        return StrUtils.isBlank(soCoCareURL) ? providerLocal.getSoCoCareURL() : soCoCareURL;
    }

    /**
     * Returns the domain extents flags.
     */
    public long getExtentsFlags() {
        return extentsLocal.getFlags();
    }

    /**
     * The version of a client plugin as the software records of the domain hosts hold it: the
     * record named after the plugin's component ("pluginName_componentName", or "pluginName" alone
     * when no component is given) on a domain host whose provider is one of the given hosts (a
     * comma separated list, as HA lists the providers of the domain; any host when blank).
     *
     * @return the version, or null when no such software is registered
     */
    public String getPluginVersion(String providerHosts, String pluginName, String componentName) throws FinderException {
        // Software name is the plugin name alone or joined to the component with "_", e.g. "rec"
        // and "ui" give "rec_ui". Blank entries in the host list are skipped, e.g. " a, ,b" gives
        // [a, b], and the first matching record in findAll order wins.
        String softwareName = StrUtils.isBlank(componentName) ? pluginName : pluginName + "_" + componentName;
        List<String> hosts = new ArrayList<>();
        if (!StrUtils.isBlank(providerHosts)) {
            for (String host : providerHosts.split(",")) {
                if (!host.trim().isEmpty()) {
                    hosts.add(host.trim());
                }
            }
        }
        Collection<DomainHostSoftwareLocal> records = CollectionDecorator.genericsCast(
                LocalHomes.getDomainHostSoftwareHome(false).findAll());
        for (DomainHostSoftwareLocal record : records) {
            if (softwareName.equals(record.getName())
                    && (hosts.isEmpty() || hosts.contains(record.getDomainHost().getHost().getProvider().getHost()))) {
                return record.getVersion();
            }
        }
        return null;
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public PhoenixDomainInfo getPhoenixDomainInfo() {
        // The transaction closes through try-with-resources; flag 59 of the domain flags feeds the
        // password policy field.
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            PhoenixDomainInfo phxDomainInfo = PhoenixDomainInfo.builder().domainId(domainId)
                    .domainName(domainName)
                    .migrationState(PhoenixMigrationState.getByState(domainLocal.getPhoenixMigrationState()))
                    .pwdPolicyManagementDisabledInClassicAdmin(FlagsUtil.isSet(domainLocal.getFlags(), 59))
                    .build();

            tx.commit();

            return phxDomainInfo;
        }
    }

    public CCUserManager getUserManager() {
        return userManager;
    }

    public SwitchoverManager getMaintenanceManager() {
        return mmanager;
    }

    /**
     * Returns the connector manager.
     *
     * @return the connector manager
     */
    public ConnectorManager getConnectorManager() {

        return connectorManager;
    }

    public int getMaxPlayFilesPerSkill() {

        // -1 when the skill manager is absent.
        return skillManager == null ? -1 : skillManager.getMaxPlayFilesPerSkill();
    }

    /**
     * Set partition flag
     */
    private void setPartitionFlag(int flagIndex, boolean flagValue) {

        // Shared by the partition flag setters: sets or clears one bit on a partition bean loaded
        // in a joinable transaction; any failure is logged and rethrown as RuntimeException, and
        // the transaction ends in finally.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            PartitionLocal partLocal = LocalHomes
                    .getPartitionHome(true).findByPrimaryKey(partitionId);

            long flags = partLocal.getFlags();
            if (flagValue) {
                flags = FlagsUtil.set(flags, flagIndex);
            } else {
                flags = FlagsUtil.unset(flags, flagIndex);
            }

            partLocal.setFlags(flags);
            tx.commit();
        } catch (Exception e) {
            log.error("Unable to set partition flag (index: "  + flagIndex + ", value: " + flagValue +"), partitionId: "+partitionId, e);
            throw new RuntimeException("This feature is temporary unavailable");
        } finally {
            tx.end();
        }
    }

    public ChannelService getChannelService() {
        // Reads through the call manager, so it needs initVars to have run.
        return callManager.getChannelService();
    }

    public NiceLicenseManager getNiceLicenseManager() {
        return niceLicenseManager;
    }

    public CCCustomResourcesMgr getCustomResourcesManager() {
        return customResourcesManager;
    }

    public Verint getVerint() {
        return verint;
    }

    public Multimap<String, String> getVerintSipHeaders() {
        // Under verintLock so the integration is not swapped while its headers are read; when off,
        // an empty immutable multimap is returned.
        synchronized (verintLock) {
            if (verint != null) {
                return verint.getSipHeaders();
            }
        }
        return ImmutableSetMultimap.of();
    }

    public TtsClientService getTtsClientService() {
        // Created lazily through the call manager's telecom factory and reused after the first
        // call.
        if (ttsClientService == null) {
            ttsClientService = getCallManager().getTelecomFactory().createTtsClientService();
        }
        return ttsClientService;
    }

    @MBeanOperation(description = "Returns object name of Channel Service used", impactType = MBeanOperation.ImpactType.INFO)
    public String getChannelServiceName() {
        return getChannelService() == null ? "null" : getChannelService().getObjectName().toString();
    }

    @MBeanOperation(description = "Prints trusted certificates for this domain.", impactType = MBeanOperation.ImpactType.INFO)
    public String printCertificates() {
        return certManager.printCerts();
    }

    @MBeanOperation(description = "Reinitialize Certificate Manager.", impactType = MBeanOperation.ImpactType.ACTION)
    public String reloadCertificates() {
        try {
            certManager.init();
            return "Certification Manager reinitialized";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @MBeanOperation(description = "Set 'Accept all certificates' option of Cert Manager", impactType = MBeanOperation.ImpactType.ACTION)
    public void setAcceptAllCertificates(
            @MBeanParameter(name = "accept", description = "accept") boolean accept)
            throws Exception
    {
        certManager.setAcceptAllCerts(accept);
    }

    /**
     * Returns a custom log id for this domain.
     */
    public String getLogId() {
        // Log ID combines ID and cached name, e.g. 42 and "sales" give "<42.sales>".
        return "<" + domainId + "." + domain + ">";
    }

    @MBeanOperation(description = "Start record of analysis part of call.", impactType = MBeanOperation.ImpactType.ACTION)
    public String recordCallAnalysisEnable(
            @MBeanParameter(name = "campaignId", description = "Campaign ID") long campaignId,
            @MBeanParameter(name = "minutes", description = "Recording duration in minutes. Default: 2 hours") long minutes,
            @MBeanParameter(name = "lines", description = "Recording lines limit") int linesNumber,
            @MBeanParameter(name = "password", description = "Password to overflow default lines limit (10 lines)") int passwd) {

        // Zero or negative minutes fall back to 120.
        if (minutes <= 0) {
            minutes = 120; // default value
        }
        // The campaign must exist in this domain; otherwise an explanation is returned and nothing
        // is recorded.
        try {
            PDCampaignUtil.getLocalHome(partitionId).findById(
                    getDomainId(),
                    Long.valueOf(campaignId));
        } catch (javax.ejb.FinderException e) {
            return "Campaign ID " + campaignId + " is not valid in this domain.";
        }
        int lines = linesNumber;
        // More than CALL_ANALYSIS_MAX_LINES lines need the matching password, else the count is
        // capped, e.g. 25 lines with another password become 10.
        if (passwd != CALL_ANALYSIS_PASSWD && linesNumber > CALL_ANALYSIS_MAX_LINES) {
            lines = CALL_ANALYSIS_MAX_LINES;
        }
        log.info("AMD DR lines number is set to " + lines);
        // Duration is converted to milliseconds, e.g. 120 minutes give 7,200,000; a false result
        // from add gives the "enabled" text and a true one the "prolonged" text.
        if (!recordCallAnalisys.add(campaignId,
                minutes * 60L * 1000L,
                lines)) {
            return "Record call analysis has been enabled on "
                    + lines + " lines for Campaign ID " + campaignId + " for "
                    + minutes + " minutes.";
        } else {
            return "Record call analysys has been prolonged on "
                    + lines + " lines for Campaign ID " + campaignId + ". It will be disabled in "
                    + minutes + " minutes.";
        }
    }

    @MBeanOperation(description = "Cancel recording of analysis part of call.", impactType = MBeanOperation.ImpactType.ACTION)
    public String recordCallAnalysisDisable(
            @MBeanParameter(name = "campaignId", description = "Campaign ID") long campaignId) {
        // The return value of remove picks the message.
        if (recordCallAnalisys.remove(campaignId)) {
            return "Record call analysys has been disabled for Campaign ID " + campaignId;
        } else {
            return "Call analysys for Campaign ID " + campaignId + " has not been activated.";
        }
    }

    @MBeanOperation(description = "Cancel all recording analysis.", impactType = MBeanOperation.ImpactType.ACTION)
    public void recordCallAnalysisDisableAll() {
        recordCallAnalisys.clear();
    }

    @MBeanOperation(description = "List recording analysis Status", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String recordCallAnalysisList() {
        return "Campaign ID and time recording will be stopped:\n" + recordCallAnalisys.toString();
    }

    public DebugRecordingResource getDebugRecordingResource(long campaignId) {
        return recordCallAnalisys.getRecordingCounterForCampaign(campaignId);
    }

    @MBeanOperation( description = "View whole Voicemail-to-skill queue", impactType = MBeanOperation.ImpactType.INFO)
    public String showVoicemailToSkillQueue() {
        return getVoicemailManager().showVoicemailToSkillQueue();
    }

    @MBeanOperation( description = "View voicemail-to-skill queue state for all skills", impactType = MBeanOperation.ImpactType.INFO)
    public String showVoicemailToSkillQueueState() {
       return getVoicemailManager().showVoicemailToSkillQueueState();
    }

    @MBeanOperation( description = "View database information", impactType = MBeanOperation.ImpactType.INFO)
    public String showDBInfo() {
        Connection conn = null;
        StringBuilder sb = new StringBuilder(256);
        // A null data source name means the main DB; otherwise the customer DB and its replica are
        // shown.
        DBInfo dbInfo = partLocal.getDBInfo();
        String dsName = dbInfo.getDsName();
        if (dsName == null) {
            // dsName is null --> its main DB
            sb.append("Type:    Main DB");
            sb.append("\nURL:     ");
            try {
                // Each connection is closed in finally, and conn is reset to null so the replica
                // step starts clean; a failing connection shows its error in place of the URL.
                conn = DBCon.getAppConnection(true);
                sb.append(conn.getMetaData().getURL());
            } catch (Exception e) {
                sb.append("[ERROR: ");
                sb.append(e.getMessage());
                sb.append(']');
            } finally {
                SqlUtil.close(conn);
                conn = null;
            }
            sb.append("\nRep URL: ");
            try {
                conn = DBCon.getRepAppConnection();
                sb.append(conn.getMetaData().getURL());
            } catch (Exception e) {
                sb.append("[ERROR: ");
                sb.append(e.getMessage());
                sb.append(']');
            } finally {
                SqlUtil.close(conn);
            }
        } else {
            // customer DB
            sb.append("Type:        Customer DB");
            sb.append("\nDS Name:     ");
            sb.append(dsName);
            sb.append("\nDB Name:     ");
            sb.append(dbInfo.getDbName());
            sb.append("\nURL:         ");
            try {
                conn = DBCon.getCustomerConnection(dbInfo);
                sb.append(conn.getMetaData().getURL());
            } catch (Exception e) {
                sb.append("[ERROR: ");
                sb.append(e.getMessage());
                sb.append(']');
            } finally {
                SqlUtil.close(conn);
                conn = null;
            }

            sb.append('\n');
            dsName = dbInfo.getRepDsName();
            sb.append("\nRep DS Name: ");
            sb.append(dsName);            
            sb.append("\nRep DB Name: ");
            sb.append(dbInfo.getDbName());
            sb.append("\nRep URL:     ");
            try {
                conn = DBCon.getRepCustomerConnection(dbInfo);
                sb.append(conn.getMetaData().getURL());
            } catch (Exception e) {
                sb.append("[ERROR: ");
                sb.append(e.getMessage());
                sb.append(']');
            } finally {
                SqlUtil.close(conn);
            }
        }
        sb.append('\n');
        return sb.toString();
    }

    @MBeanOperation( description = "Parameters of tone played on incoming/outgoing call to agent.", impactType = MBeanOperation.ImpactType.ACTION)
    public void setPlayToneOnCallParams(
            @MBeanParameter(name = "freq1", description = "Frequency, Hz. Default=500") int freq1,
            @MBeanParameter(name = "freq2", description = "Frequency, Hz. Default=0") int freq2,
            @MBeanParameter(name = "duration", description = "Duration, ms. Default = 400") int duration)
    {
        // Replaces the tone played when a call reaches an agent, using both frequencies and the
        // duration.
        callManager.setCallAcceptanceToneParams(new DTMFParams(freq1, freq2, duration));
    }

    @MBeanOperation( description = "Shows parameters set by setPlayToneOnCall()", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String showPlayToneOnCallParams() {
        return callManager.getCallAcceptanceToneParams().toString();
    }

    @MBeanOperation( description = "Get configuration of domain's file transfer service - time when transfer isn't allowed and is allowed", impactType = MBeanOperation.ImpactType.INFO)
    public String getFileTransferConfig() {
        // Reports "default" when initVars could not build the file transfer config.
        if (fileTransferDomainConfig != null) {
            return fileTransferDomainConfig.getSchedule().getConfigText();
        } else {
            return "default";
        }
    }

    @MBeanOperation( description = "Configure domain's file transfer service - time when transfer isn't allowed and is allowed", impactType = MBeanOperation.ImpactType.ACTION)
    public String setFileTransferConfig(
            @MBeanParameter(name = "config", description = "the configure, for example 'daily*10pm-6am'") String config)
    {
        if (fileTransferDomainConfig != null) {
            try {
                // Saves the schedule through the config; a DatabaseException is returned as text.
                fileTransferDomainConfig.setConfig(config, true);
                return "ok";
            } catch (DatabaseException e) {
                return e.toString();
            }
        } else {
            return "FilesExchange isn't configured";
        }
    }

    public PromptManager getPromptManager() {
        return promptManager;
    }

    public ObjectOwnershipManager getObjectOwnershipManager() {
        return objectOwnershipManager;
    }

    public IvrDebugRequestManager getIvrDebugRequestManager() {
        return ivrDebugRequestManager;
    }

    /**
     * Returns the extension configuration checker.
     */
    public ExtensionChecker getExtensionChecker() {
        return extChecker;
    }

    @MBeanOperation( description = "test only", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String tcallStat() {
        return "No longer supported";
    }

    @MBeanOperation( description = "test monitoring", impactType = MBeanOperation.ImpactType.ACTION)
    public void testMonitoring(
            @MBeanParameter(name = "agentName") String agentName,
            @MBeanParameter(name = "supervisorName") String supervisorName,
            @MBeanParameter(name = "monitorType", description = "1-Silence, 2-Barge-In, 3-Whispiring") int monitorType)
            throws Exception {
        // Codes 1, 2 and 3 select silence, barge-in and whispering; any other value means OFF.
        MonitorType type = MonitorType.OFF;
        if (monitorType == 1) {
            type = MonitorType.SILENCE;
        } else if (monitorType == 2) {
            type = MonitorType.BARGE_IN;
        } else if (monitorType == 3) {
            type = MonitorType.WHISPERING;
        }
        Long agentId = (Long)LocalHomes.getUserMainHome(false).findByName(agentName).getPrimaryKey();
        Long supervisorId = (Long)LocalHomes.getUserMainHome(false).findByName(supervisorName).getPrimaryKey();
        // The supervisor must have a live DomainSupervisor session, whose station becomes the
        // monitoring endpoint.
        CCUserSessionImpl session = (CCUserSessionImpl)getUserSessionManager().getUserSessionForUser(supervisorId, "DomainSupervisor");
        monitorManager.monitorAgent(agentId, session.getStation(), type);
    }

    @MBeanOperation( description = "Show monitoring information", impactType = MBeanOperation.ImpactType.INFO)
    public String showMonitoringInfo() {
        return monitorManager.toString();
    }

    @MBeanOperation(description = "Show prefix-to-ANI mapping", impactType = MBeanOperation.ImpactType.INFO)
    public String showPrefixToAniMap() {
        return callManager.getAniGroupsMgr().aniGroupsToString();
    }

    @Override
    @MBeanOperation(description = "Create SUM schedule", impactType = MBeanOperation.ImpactType.ACTION)
    public SumScheduleHolder createSumSchedule(@MBeanParameter(name = "schedule", description = "SUM schedule to add") SumScheduleHolder schedule)
            throws RemoteException, ScheduleCreationException,
            ScheduleInvalidCrmFieldException {
        return new SumScheduleHolder(getSumManager().createSchedule(schedule.schedule));
    }

    @Override
    @MBeanOperation(description = "Remove SUM schedule", impactType = MBeanOperation.ImpactType.ACTION)
    public void removeSumSchedule(@MBeanParameter(name = "scheduleId", description = "SUM schedule ID to remove") Long scheduleId, @MBeanParameter(name = "ignoreStatus", description = "Should ignore schedule status") boolean ignoreStatus)
            throws RemoteException, ScheduleNotFoundException,
            ScheduleIsProcessingException, ScheduleDeletionException {
        getSumManager().removeSchedule(scheduleId, null, ignoreStatus);
    }

    @Override
    @MBeanOperation(description = "Create list", impactType = MBeanOperation.ImpactType.ACTION)
    public void createList(@MBeanParameter(name = "listName", description = "List name to create") String listName)
            throws NameUniquenessException, CreateException {
        // Lists created through JMX are audited under a fixed actor name.
        String agentName = "Vendor Helpdesk";
        PDListValue list = getConfigManager().createList(listName);
        EventLoggerHolder.log((logger) -> logger.onListAdded(getDomainId(), list.getId(), listName, User.create(null, agentName), null));
    }

    @MBeanOperation(description = "test validate ANI", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String validateANI(String ANI) {
        return configurationManager.validateANI(ANI).toString();
    }

    @MBeanOperation(description = "Delete static IVR in-built TTS promts generated for any IVR script.", impactType = MBeanOperation.ImpactType.ACTION)
    public String cleanupTtsPrompts() {
        // Cleans with the default TTS voices of the configuration and reports how many prompts
        // were deleted.
        int deletedPromptsCount = new StaticTtsCleaner(domainId, partitionId, configurationManager.getTtsVoices().getDefaultVoices()).clean();
        return deletedPromptsCount + " unused TTS prompt deleted";
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION, description = "Checks all the NASes domain can work with via file_nas table")
    public long replicateFileNases() {
        long result = -1;
        if (fupReg != null) {
            result = fupReg.replicateFileNases();
            log.info("replicateFileNases() result " + result);
        } else {
            log.info("replicateFileNases() fupReg is null");
        }
        return result;
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION, description = "Add prompts/greeting/resources into replication queue to prepare NAS into service")
    public long replicateFileNas(@MBeanParameter(name = "nasId", description = "Destination nas.id") long nasId) {
        // Unlike replicateFileNases, this has no null check on fupReg.
        return fupReg.replicateFileNas(nasId);
    }

    @MBeanOperation(description = "Test only. Send MSW message to JMS subsribers", impactType = MBeanOperation.ImpactType.ACTION)
    public void sendMSWMessage(@MBeanParameter(name = "user", description = "User name") String user, @MBeanParameter(name = "role", description = "AGENT/ADMIN/SUPERVISOR") String role, @MBeanParameter(name = "msg", description = "ANNOUNCE/CANCEL/START/RELOGIN/FRELOGIN/COMPLETE") String msg) {
        getUserSessionManager().testMSWJMS(user, role, msg);
    }

    public String getApplicationId() {
        return "DomainApplications#" + getDomainId();
    }

    @MBeanOperation(description = "Manages domains - redeploy domain", impactType = MBeanOperation.ImpactType.ACTION)
    public String redeployDomain(@MBeanParameter(name = "timeoutMs", description = "timeout in milliseconds given to domain to shut down before stopping forcibly") int timeoutMs) {
        try {
            return domainHostService.redeployDomain(domainId, timeoutMs);
        } catch (Exception e) {
            log.warn("Problems.", e);
            return "Exception: " + e.getMessage();
        }
    }

    @MBeanOperation(description = "Shows list of IVR scripts which are currently in IVR scripts cache", impactType = MBeanOperation.ImpactType.INFO)
    public String printIvrScriptCache() {
        StringBuilder sb = new StringBuilder();

        Collection<IvrExecutor> execs = getConfigManager().getIvrExecutorMgr().getAllCachedIvrExecutors();
        sb.append(execs.size()).append(" scripts loaded:\n");

        for (IvrExecutor exec : execs) {
            sb.append(exec.getScriptName());
            sb.append("(id=").append(exec.getId()).append(")");
            sb.append("\n");
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return "CCS: domain=" + getDomainName();
    }

    @MBeanOperation
    public String testSer(Long id) {
        // XStream runs in NO_REFERENCES mode, so repeated objects are written out again instead of
        // as references.
        Object sess = getUserSessionManager().getUserSessionForUser(id, "Agent");
        XStream marshal = new XStream();
        marshal.setMode(XStream.NO_REFERENCES);
        return marshal.toXML(sess);
    }

    @Override
    @MBeanOperation(description = "Synchronize domain with DB", impactType = MBeanOperation.ImpactType.ACTION)
    public void sync() {
        // Replays all account notifications, a replication update and an FTP schedule update
        // through the normal handlers, then syncs the configuration.
        AccountUpdatedNotification.simulateAllNotifications(new AccountUpdatedMessengerImpl(this));
        handleMessage(new DomainFileReplicationsUpdateMessage(this, domainId));
        handleMessage(new DomainUpdateMessage(this, domainId, EnumSet.of(DomainUpdateMessage.DomainAttribute.FTP_SCHEDULE)));
        configurationManager.sync();
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        // Cluster messages go to the same handler that sync uses.
        handleMessage(message);
    }

    private void handleMessage(Serializable message) {
        // Every message reaches the cloud services config first; then the system user, account and
        // user handlers each get it and the first that consumes it ends the dispatch.
        cloudServicesConfiguration.onConfigurationUpdate(message);
        if (SystemUserUpdatedMessageHandler.consume(message,
                () -> SystemUserUpdatedEventConsumerImpl.create(eventBus, sessionManager))) {
            return;
        }
        if (AccountUpdatedNotification.consume(message, partitionId,
                new AccountUpdatedMessengerImpl(this))) {
            return;
        }
        if (UserUpdatedNotification.consume(message, new UserUpdatedMessageHandler(this))) {
            return;
        }
        if (message instanceof DomainFileReplicationsUpdateMessage) {
            updateRepl((DomainFileReplicationsUpdateMessage) message);
        } else if (message instanceof DomainUpdateMessage) {
            DomainUpdateMessage domainUpdateMessage = (DomainUpdateMessage) message;
            // Domain updates for other domains are ignored.
            if (domainUpdateMessage.getDomainId().equals(domainId)) {
                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NAME)) {
                    log.debug("attempt to update domainName");
                    // The name is refreshed on the executor, which is why domainName is volatile.
                    executeTask(() -> {
                        domainName = domainLocal.getName();
                        log.debug("domainName updated to " + domainName);
                    });
                }

                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NASes)) {
                    // New NAS settings reach the recording manager before replication is
                    // rechecked.
                    recManager.onDomainNasUpdated();
                    replicateFileNases();
                }

                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NICE_RECORDING_ENABLED)) {
                    // The lock serialises link changes with toggleCtiLink and the status reads; a
                    // link is created only when none exists.
                    niceSynchronizationLock.lock();
                    try {
                        // bit 29 of the domain flags: NICE recording enabled
                        if (FlagsUtil.isSet(domainLocal.getFlags(), 29)) {
                            if (ctiHarness == null) {
                                try {
                                    createCTI();
                                } catch (NiceException e) {
                                    log.warn("Could not establish CTI link due to: ", e);
                                }
                            }
                        } else {
                            destroyCTI();
                        }
                    } finally {
                        niceSynchronizationLock.unlock();
                    }
                }

                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NICE_CTI_HOST)
                        || domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.BACKUP_NICE_CTI_HOST)
                        || domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NICE_LINK_VIA_SIP_PROXY)) {
                    niceSynchronizationLock.lock();
                    try {
                        // When the flag is set or a harness exists, the link is torn down and
                        // rebuilt with the new host settings.
                        if (FlagsUtil.isSet(domainLocal.getFlags(), 29)
                                || ctiHarness != null) {
                            destroyCTI();

                            try {
                                createCTI();
                            } catch (NiceException e) {
                                log.warn("Could not establish CTI link due to: ", e);
                            }
                        }
                    } finally {
                        niceSynchronizationLock.unlock();
                    }
                }

                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.FTP_HOST)) {
                    FTNotification.getSingleton().onFtpHostChanged(domainId);
                }

                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.GLOBAL)) {
                    // The GLOBAL attribute updates both the channel service and the domain's
                    // replication session.
                    getChannelService().onDomainGlobalStatusUpdated();
                    getFileReplicationService().getReplicationSession(domainId).onDomainAttributeGlobalChanged();
                }
                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NUMBER_FORMAT)) {
                    configurationManager.sync();
                }
            }
        } else if (message instanceof VccConfigChangedMessage) {
            VccConfigChangedMessage configChangedMessage = CastUtils.cast(message);

            // Checks every global feature for changes under the configuration root and the
            // per-domain names, updating the configuration manager.
            VccConfigUpdateNotificator.consume(
                    configChangedMessage,
                    VccConfigUpdateNotificator.Params.<GlobalVccFeature>builder()
                            .propertiesToCheckUpdatesFor(EnumSet.allOf(GlobalVccFeature.class))
                            .configRootPath(configurationManager.getVccConfigRootPath())
                            .propertyNameProvider(f -> f.getPropertyName())
                            .perDomainPropertyNameProvider(f -> f.getPerDomainPropertyName(domainId))
                            .onUpdateListener(GlobalVccFeatureUpdateListener.create(configurationManager))
                            .build()
            );
            // Async HTTP client options go to the option store first, then through the listener
            // proxy to the live loaners.
            VccConfigUpdateNotificator.consume(
                    configChangedMessage,
                    VccConfigUpdateNotificator.Params.<ProvidedAsyncHttpClientOptions.Option>builder()
                            .propertiesToCheckUpdatesFor(EnumSet.allOf(ProvidedAsyncHttpClientOptions.Option.class))
                            .configRootPath(configurationManager.getAsyncHttpClientConfig().getRoot())
                            .propertyNameProvider(f -> f.getName())
                            .perDomainPropertyNameProvider(f -> f.getPerDomainName(domainId))
                            .onUpdateListener(updatedOption -> {
                                configurationManager.getHttpClientOptionStore().refreshFeature(updatedOption);
                                asyncHttpClientOptionsChanged.proxy().accept(updatedOption);
                            })
                            .build()
            );
        } else if (message instanceof FileExportMessage) {
            FileExportMessage fileExportMessage = (FileExportMessage) message;
            // Only file exports of this domain are forwarded to admin clients.
            if (fileExportMessage.getFileExportRuleRunValue().getDomainId().equals(domainId)) {
                getPublishingService().publishMessage(new AdminMessage(101, fileExportMessage));
            }
        }
    }

    public void publishNiceLicenseLimitsChange() {
        // Publishes the total licences for the three licence kinds in one admin message.
        publishingService.publishMessage(new AdminMessage(
                niceLicenseManager.getTotalLicenses(NiceLicense.USER),
                niceLicenseManager.getTotalLicenses(NiceLicense.SCREEN_RECORDED_AGENT),
                niceLicenseManager.getTotalLicenses(NiceLicense.IEX_SCHEDULED_AGENT)
        ));
    }

    private void updateRepl(DomainFileReplicationsUpdateMessage message) {
        getFileReplicationService().updateReplicationsForDomain(message.getDomainId());
    }

    /**
     * Collects the campaigns of every group the user belongs to; the HashSet removes campaigns
     * reached through several groups.
     */
    public Collection<Long> getCampaignsForUser(Long userId) throws FinderException {
        UserLocal userLocal = CustomerLocalHomes.getUserHome(partitionId).findById(userId, domainId, false);

        Collection<UserGroupLocal> userGroups = userLocal.getUserGroups();
        Collection<Long> result = new HashSet<Long>();
        PDCampaignLocalHome campaignHome = PDCampaignUtil.getLocalHome(partitionId);

        for (UserGroupLocal userGroup : userGroups) {
            result.addAll(campaignHome.getIdsByUserGroupId(userGroup.getId()));
        }

        return result;
    }

    @MBeanOperation(description = "set trusted IP list", impactType = MBeanOperation.ImpactType.ACTION)
    public void setAccessList(@MBeanParameter(name = "ipList", description = "ADDR1:ADDR2;ADDR3:ADDR4...") String ipList) throws Exception {
        List<IPRange> list = new ArrayList<IPRange>();
        for (String rng : ipList.split(";")) {
            String[] pair = rng.split(":");
            list.add(new IPRange(pair[0], pair[1]));
        }
        getUserSessionManager().setTrustedIPs(new TrustedIPInfo(true, list));
    }

    @MBeanOperation(description = "set trusted IP list", impactType = MBeanOperation.ImpactType.ACTION)
    public void addToAccessList(String from, String to) throws Exception {
        // Appends to the current list's items and stores the result back.
        TrustedIPInfo info = getUserSessionManager().getTrustedIPs();
        info.getItems().add(new IPRange(from, to));
        getUserSessionManager().setTrustedIPs(info);
    }

    @MBeanOperation(description = "get trusted IP list in HTML format", impactType = MBeanOperation.ImpactType.INFO)
    public String getAccessList() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (IPRange rng : getUserSessionManager().getTrustedIPs().getItems()) {
            sb.append("[").append(rng.getFromAddress().getHostAddress())
                    .append(", ").append(rng.getToAddress().getHostAddress()).append("]<br>");
        }
        return sb.toString();
    }

    public MrcpHeaders getDomainDefaultMrcpHeaders() {
        return domainDefaultMrcptHeaders;
    }

    @MBeanOperation(description = "Get MRCP headers applied to speech recognition requests of curent domain", impactType = MBeanOperation.ImpactType.INFO)
    public String getDefaultMrcptHeaders() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : domainDefaultMrcptHeaders.getDefaultMrcpHeadersAsStrings().entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        return sb.toString();
    }

    @MBeanOperation(description = "Add a MRCP header to speech recognition requests of curent domain", impactType = MBeanOperation.ImpactType.ACTION)
    public String addDefaultMrcpHeader(@MBeanParameter(name = "headerName", description = "Name of header to add, as MrcpHeaderName enum value") String headerName, @MBeanParameter(name = "headerValue", description = "Default header value") String headerValue) {
        String old = domainDefaultMrcptHeaders.addMrcpHeader(headerName, headerValue);
        return "Previous value of " + headerName + "=" + old + ", current state:\n" + getDefaultMrcptHeaders();
    }

    @MBeanOperation(description = "Remove a MRCP header from speech recognition requests of curent domain", impactType = MBeanOperation.ImpactType.ACTION)
    public String removeDefaultMrcpHeader(@MBeanParameter(name = "headerName", description = "Name of header to remove") String headerName) {
        // "all", in any case, clears every header.
        if (headerName.equalsIgnoreCase("all")) {
            domainDefaultMrcptHeaders.removeAll();
            return "Cleanded up";
        }
        String old = domainDefaultMrcptHeaders.removeMrcpHeader(headerName);
        return headerName + " removed, old value " + old + ", current state:\n" + getDefaultMrcptHeaders();
    }

    /**
     * Reads blocks until the offset reaches the file size or an empty block arrives; e.g. size 10
     * with blocks of 4, 4 and 2 ends at offset 10 and reports success.
     */
    private static void checkRemote(RemoteBlockFile rFile, StringBuilder buf) throws IOException, RemoteException, RemoteFileException {
        long len = rFile.getFileSize();
        buf.append("Remote: fileLen=" + len);
        long offset = 0;
        while (offset < len) {
            byte[] block = rFile.getBlock(offset);
            offset += block.length;
            if (block.length < 1)
                break;
        }
        buf.append(", read " + (offset == len ? "successful" : "unsuccessful"));
    }

    @MBeanOperation(description = "check the prompt", impactType = MBeanOperation.ImpactType.INFO)
    public String checkPrompt(@MBeanParameter(name = "promptName", description = "path to check") String promptName) {
        StringBuilder buf = new StringBuilder();
        // Any error, including a missing prompt, is appended as text.
        try {
            checkRemote(getPromptManager().getPromptFile(promptName, null), buf);
        } catch (Throwable e) {
            buf.append(e.toString());
        }
        return buf.toString();
    }

    @MBeanOperation(description = "Establish notifications to Verint", impactType = MBeanOperation.ImpactType.ACTION)
    public String toggleVerint(@MBeanParameter(name = "Connect timeout ms", description = "Connect timeout in milliseconds") Integer connectTimeoutMs,
            @MBeanParameter(name = "Read timeout ms", description = "Read timeout in milliseconds") Integer readTimeoutMs,
            @MBeanParameter(name = "Secure connection", description = "Whether to use secure connection") boolean secure,
            @MBeanParameter(name = "Primary RIS. Required", description = "[[DNS or IP]:[PORT]]") String primaryRisAddress,
            @MBeanParameter(name = "Secondary RIS", description = "[[DNS or IP]:[PORT]]") String secondaryRisAddress,
            @MBeanParameter(name = "EM address. Required", description = "[[DNS or IP]:[PORT]]") String emAddress,
            @MBeanParameter(name = "Datasource", description = "Configured datasource") String datasource,
            @MBeanParameter(name = "Agent suffix", description = "Agent ID+Suffix = Employee ID") String agentSuffix,
            @MBeanParameter(name = "API Key ID", description = "Verint API Key ID") String apiKeyId,
            @MBeanParameter(name = "API Key Value", description = "Verint API Key Value") String apiKeyValue) {

        // Both required addresses are checked first; addresses are "host:port" split at the first
        // ":" and the port parsed as int, so a missing port fails.
        Preconditions.checkArgument(primaryRisAddress != null && !primaryRisAddress.isEmpty(), "Primary RIS is required argument");
        Preconditions.checkArgument(emAddress != null && !emAddress.isEmpty(), "EM address is required argument");
        // With a datasource, a null suffix becomes an empty one, so an agent mapper is still
        // built.
        if (datasource != null) {
            agentSuffix = (agentSuffix == null ? "" : agentSuffix);
        }
        // Null timeouts become -1.
        connectTimeoutMs = (connectTimeoutMs == null ? -1 : connectTimeoutMs);
        readTimeoutMs = (readTimeoutMs == null ? -1 : readTimeoutMs);

        String[] primaryRisHostAddressAndPort = primaryRisAddress.split(":", 2);
        String primaryRisHostAddress = primaryRisHostAddressAndPort[0];
        int primaryRisPort = Integer.parseInt(primaryRisHostAddressAndPort[1]);
        String secondaryRisHostAddress = null;
        int secondaryRisPort = -1;
        if (secondaryRisAddress != null && !secondaryRisAddress.isEmpty()) {
            String[] secondaryRisHostAddressAndPort = secondaryRisAddress.split(":", 2);
            secondaryRisHostAddress = secondaryRisHostAddressAndPort[0];
            secondaryRisPort = Integer.parseInt(secondaryRisHostAddressAndPort[1]);
        }
        String[] emHostAddressAndPort = emAddress.split(":", 2);
        String emHostAddress = emHostAddressAndPort[0];
        int emPort = Integer.parseInt(emHostAddressAndPort[1]);

        // The single secure flag applies to both RIS endpoints and the EM endpoint.
        String result = switchOnVerintNotifications(domainLocal.getWfmVerintCode(), connectTimeoutMs, readTimeoutMs,
                secure, primaryRisHostAddress, primaryRisPort, secure, secondaryRisHostAddress, secondaryRisPort, secure,
                emHostAddress, emPort, datasource, agentSuffix, apiKeyId, apiKeyValue);
        log.infov("JMX console call result: {0}", result);
        return result;
    }

    /**
     * Reads the recorder settings inside a transaction and turns notifications on only when the
     * tenant feature is present and all needed addresses are "host:port".
     */
    private void checkVerintCTI() {
        try (Transaction tr = TransactionUtils.beginJoinableTransaction()) {
            if (partLocal.hasTenantFeature(TenantFeature.VERINT_CALL_RECORDING)) {
                log.debug("Trying to set up Verint notifications for domain " + domainLocal.getId());
                String primaryRisAddress = null;
                boolean securePrimaryRis = false;
                String secondaryRisAddress = null;
                boolean secureSecondaryRis = false;
                String emAddress = null;
                boolean secureEM = false;
                String apiKeyId = null;
                String apiKeyValue = null;
                VerintEnvLocal verintEnv = domainLocal.getVerintEnv();
                // An enabled environment supplies the addresses, secure flags and API key;
                // otherwise the legacy domain fields and flag bits 60, 62 and 61 are used, without
                // a key.
                if (verintEnv != null && verintEnv.getEnabled()) {
                    RisPairLocal risPair = domainLocal.getRisPair();
                    if (risPair != null) {
                        primaryRisAddress = risPair.getPrimaryUrl();
                        securePrimaryRis = risPair.getSecurePrimaryUrl();
                        secondaryRisAddress = risPair.getSecondaryUrl();
                        secureSecondaryRis = risPair.getSecureSecondaryUrl();
                    }
                    emAddress = verintEnv.getEnterpriseManagementUrl();
                    secureEM = verintEnv.getSecureEnterpriseManagementUrl();
                    apiKeyId = verintEnv.getAuthTokenId();
                    apiKeyValue = verintEnv.getAuthTokenValue();
                } else {
                    primaryRisAddress = domainLocal.getWfmPrimaryRisAddress();
                    securePrimaryRis = FlagsUtil.isSet(domainLocal.getWfmVerintFlags(), 60);
                    secondaryRisAddress = domainLocal.getWfmSecondaryRisAddress();
                    secureSecondaryRis = FlagsUtil.isSet(domainLocal.getWfmVerintFlags(), 62);
                    emAddress = domainLocal.getWfmEmAddress();
                    secureEM = FlagsUtil.isSet(domainLocal.getWfmVerintFlags(), 61);
                }
                String[] primaryRisHostAddressAndPort = null;
                String[] secondaryRisHostAddressAndPort = null;
                String[] emHostAddressAndPort = null;
                // The secondary RIS is optional, but when present it must also be "host:port".
                if (primaryRisAddress != null && (primaryRisHostAddressAndPort = primaryRisAddress.split(":", 2)).length == 2
                        && (secondaryRisAddress == null || (secondaryRisHostAddressAndPort = secondaryRisAddress.split(":", 2)).length == 2)
                        && emAddress != null && (emHostAddressAndPort = emAddress.split(":", 2)).length == 2) {
                    try {
                        String secondaryRisHostAddress = null;
                        int secondaryRisPort = -1;
                        if (secondaryRisAddress != null) {
                            secondaryRisHostAddress = secondaryRisHostAddressAndPort[0];
                            secondaryRisPort = Integer.parseInt(secondaryRisHostAddressAndPort[1]);
                        }
                        switchOnVerintNotifications(domainLocal.getWfmVerintCode(), -1, -1, securePrimaryRis,
                                primaryRisHostAddressAndPort[0], Integer.parseInt(primaryRisHostAddressAndPort[1]),
                                secureSecondaryRis, secondaryRisHostAddress, secondaryRisPort,
                                secureEM, emHostAddressAndPort[0], Integer.parseInt(emHostAddressAndPort[1]),
                                null, null, apiKeyId, apiKeyValue);
                        log.infov("Verint notifications: {0}", verint);
                    } catch (Throwable e) {
                        log.warnv(e, "Failed to set up Verint notifications: primary RIS:{0} secondary RIS:{1} em:{2}",
                                primaryRisAddress, secondaryRisAddress, emAddress);
                    }
                } else {
                    log.warnv("Failed to set up Verint notifications: primary RIS:{0} secondary RIS:{1} em:{2}",
                            primaryRisAddress, secondaryRisAddress, emAddress);
                }
            } else {
                log.info("Verint notifications are disabled");
            }

            tr.commit();

        }
    }

    /**
     * Under verintLock: switches off any existing integration, builds a new one with a 10-thread
     * scheduled pool, adds optional parts, then registers it with the router, CTI service and
     * DCCom.
     */
    private String switchOnVerintNotifications(String verintCode,
            int connectTimeoutMs,
            int readTimeoutMs,
            boolean securePrimaryRis,
            String primaryRisHostAddress,
            int primaryRisPort,
            boolean secureSecondaryRis,
            String secondaryRisHostAddress,
            int secondaryRisPort,
            boolean secureEM,
            String emHostAddress,
            int emPort,
            String datasource,
            String agentSuffix,
            String apiKeyId,
            String apiKeyValue) {
        synchronized (verintLock) {
            StringBuilder result = new StringBuilder(256);
            result.append(switchOffVerintNotifications()).append("\n");
            try {
                Verint.VerintBuilder verintBuilder = new Verint.VerintBuilder(verintCode, this,
                        Executors.newScheduledThreadPool(10, getThreadFactory().newThreadFactory("Verint")), crmManager,
                        connectTimeoutMs, readTimeoutMs,
                        securePrimaryRis, primaryRisHostAddress, primaryRisPort,
                        secureEM, emHostAddress, emPort
                );
                // An empty secondary host is skipped, as is an empty datasource.
                if (secondaryRisHostAddress != null && !secondaryRisHostAddress.isEmpty()) {
                    verintBuilder.secondaryRIS(secureSecondaryRis, secondaryRisHostAddress, secondaryRisPort);
                }
                if (datasource != null && !datasource.isEmpty()) {
                    verintBuilder.datasource(datasource);
                }
                if (agentSuffix != null) {
                    verintBuilder.agentMapper(new SuffixAgentMapper(agentSuffix));
                }
                if (apiKeyId != null && apiKeyValue != null) {
                    verintBuilder.apiKey(new ApiKey(apiKeyId, apiKeyValue));
                }
                verint = verintBuilder.build();
            } catch (VerintException e) {
                log.error("Failed to switch on Verint notifications due to:", e);
                return result.append("Failed to switch on Verint notifications due to:").append(e).toString();
            }

            routerAgentFanout.addListener(UUID.randomUUID().toString(), verint.getAgentListener());
            ctiService.registerCTINotifierFactory(verint.getNotifierFactory());
            dccomProvider.addListener(verint.getMessageListener());

            return result.append("Verint notifications are on:\n").append(verint).toString();
        }
    }

    @MBeanOperation(description = "Terminate notifications to Verint", impactType = MBeanOperation.ImpactType.ACTION)
    public String switchOffVerintNotifications() {
        synchronized (verintLock) {
            if (verint == null) {
                return "Verint notifications were already switched off";
            }

            try {
                routerAgentFanout.delListener(verint.getAgentListener());
                ctiService.unregisterCTINotifierFactory(verint.getNotifierFactory());
                dccomProvider.removeListener(verint.getMessageListener());

                verint.shutdown();
                verint = null;
                return "Verint notifications are switched off";
            } catch (VerintException e) {
                log.error("Failed to switch off Verint notifications due to:", e);
                return "Failed to switch off Verint notifications due to:" + e;
            }
        }
    }

    @MBeanOperation(description = "Establish/terminate Calabrio Kafka notifications", impactType = MBeanOperation.ImpactType.ACTION)
    public String toggleCalabrio() {
        calabrioLock.lock();
        try {
            String result;
            if (calabrio == null) {
                result = restartCalabrio();
            } else {
                result = stopCalabrio();
            }
            log.infov("JMX console call result: {0}", result);
            return result;
        } finally {
            calabrioLock.unlock();
        }
    }

    /**
     * Always stops any existing instance before building a new one, so two never stay registered
     * at once.
     */
    private String restartCalabrio() {
        calabrioLock.lock();
        try {
            stopCalabrio();
            calabrio = new Calabrio(getDomainId(), getCRMManager(), getUserManager());
            routerAgentFanout.addListener(UUID.randomUUID().toString(), calabrio.getRouterAgentListener());
            ctiService.registerCTINotifierFactory(calabrio.getCtiNotifierFactory());
            return "Calabrio notifications are switched on";
        } finally {
            calabrioLock.unlock();
        }
    }

    /**
     * Unregisters from the CTI service and router before shutdown; calling it when already off is
     * harmless.
     */
    private String stopCalabrio() {
        calabrioLock.lock();
        try {
            if (calabrio == null) {
                return "Calabrio notifications are switched off";
            }
            ctiService.unregisterCTINotifierFactory(calabrio.getCtiNotifierFactory());
            routerAgentFanout.delListener(calabrio.getRouterAgentListener());
            calabrio.shutdown();
            calabrio = null;
            return "Calabrio notifications are switched off";
        } finally {
            calabrioLock.unlock();
        }
    }

    private void checkCalabrioCTI() {
        // Extents flag 10 turns the integration on during postStart.
        if (FlagsUtil.isSet(extentsLocal.getFlags(), 10)) {
            restartCalabrio();
        }
    }

    @MBeanOperation(description = "Establish/terminate CTI link to a NICE recorder", impactType = MBeanOperation.ImpactType.ACTION)
    public String toggleCtiLink() {
        niceSynchronizationLock.lock();
        try {
            if (ctiHarness == null) {
                // Creating new CTI manager
                String niceCtiHost = getNiceCtiHost();
                if (niceCtiHost != null) {
                    try {
                        createCTI();
                    } catch (NiceException e) {
                        log.warn("Could not establish CTI link", e);
                        String result = "There are some problems when trying to establish CTI link";
                        log.infov("JMX console call result: {0}", result);
                        return result;
                    }
                    String result = "CTI link is being established";
                    log.infov("JMX console call result: {0}", result);
                    return result;
                } else {
                    String result = "CTI link is not configured for this domain";
                    log.infov("JMX console call result: {0}", result);
                    return result;
                }
            } else if (ctiHarness.getCtiConnector().getState() == CtiConnectionState.IDLE) {
                ctiHarness.getCtiConnector().establish();
                String result = "CTI link is being established";
                log.infov("JMX console call result: {0}", result);
                return result;
            } else if (FlagsUtil.isSet(domainLocal.getFlags(), 29)) {
                ctiHarness.getCtiConnector().terminate();
                String result = "CTI link has been terminated";
                log.infov("JMX console call result: {0}", result);
                return result;
            } else {
                destroyCTI();
                String result = "CTI link has been shutted down";
                log.infov("JMX console call result: {0}", result);
                return result;
            }
        } finally {
            niceSynchronizationLock.unlock();
        }

    }

    @MBeanOperation(description = "Get CTI link statistic", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String getCtiStatistic() {
        niceSynchronizationLock.lock();
        try {
            String niceCtiHost = getNiceCtiHost();
            if (niceCtiHost == null) {
                return "CTI link is not configured for this domain";
            } else if (ctiHarness == null) {
                return "CTI link is not established for this domain";
            } else {
                CtiConnector ctiConnector = ctiHarness.getCtiConnector();
                CtiStatistic ctiStatistic = ctiHarness.getCtiStatistic();
                StringBuilder statisticBuilder = new StringBuilder("CTI link: " + ((ctiConnector.getState() == CtiConnectionState.CONNECTED) ? "up" : "down") + "\n");
                statisticBuilder.append(ctiStatistic);
                return statisticBuilder.toString();
            }
        } finally {
            niceSynchronizationLock.unlock();
        }
    }

    @MBeanAttribute(description = "CTI link status")
    public String getCtiLinkStatus() {
        niceSynchronizationLock.lock();
        try {
            String niceCtiHost = getNiceCtiHost();
            if (niceCtiHost == null) {
                return "CTI link is not configured for this domain";
            } else if (ctiHarness == null) {
                return "CTI link is not established for this domain";
            } else {
                return ctiHarness.getCtiConnector().toString();
            }
        } finally {
            niceSynchronizationLock.unlock();
        }
    }

    @MBeanAttribute(description = "Verint status")
    public String getVerintStatus() {
        synchronized (verintLock) {
            if (verint != null) {
                return verint.toString();
            }
        }
        return "Verint notifications are not configured";
    }

    @MBeanAttribute(description = "Calabrio status")
    public String getCalabrioStatus() {
        calabrioLock.lock();
        try {
            if (calabrio != null) {
                return calabrio.toString();
            } else {
                return "Calabrio is off";
            }
        } finally {
            calabrioLock.unlock();
        }
    }

    @MBeanAttribute(description = "Special PCO domain")
    public Boolean isPCODomain() {
        return isPcoDomain;
    }

    @MBeanOperation(description = "Lists current NICE license numbers.", impactType = MBeanOperation.ImpactType.INFO)
    public String showNiceLicenses() {
        return niceLicenseManager.printCurrentNumbers(new StringBuilder()).toString();
    }

    /**
     * Rebuilds licence counts from the cached users, while reinitNiceLicensesFromDB reloads them
     * from the database.
     */
    @MBeanOperation(description = "Reinitializes NICE License Manager with values storied in Objects Cache", impactType = MBeanOperation.ImpactType.ACTION)
    public String reinitNiceLicensesFromObjectsCache() {
        instantiateNiceLicenseManager();
        niceLicenseManager.accountUpdated(extentsLocal.getId(), extentsLocal.getNiceNamedAgentLicenses(),
                extentsLocal.getNiceScreenRecordingLicenses(), extentsLocal.getNiceIexLicenses());
        for (UserValue uv : getObjectsManager().getCache().getUsers().getValues()) {
            niceLicenseManager.initialLoadUser(uv);
        }
        return niceLicenseManager.printCurrentNumbers(new StringBuilder()).toString();
    }

    @MBeanOperation(description = "Reinitializes NICE License Manager with values storied in DB", impactType = MBeanOperation.ImpactType.ACTION)
    public String reinitNiceLicensesFromDB() {
        instantiateNiceLicenseManager();
        niceLicenseManager.accountUpdated(extentsLocal.getId(), extentsLocal.getNiceNamedAgentLicenses(),
                extentsLocal.getNiceScreenRecordingLicenses(), extentsLocal.getNiceIexLicenses());
        Collection<UserValue> users = CustomerLocalHomes.getUserHome(partitionId).getValuesByDomainId(domainId);
        for (UserValue uv : users) {
            niceLicenseManager.initialLoadUser(uv);
        }
        return niceLicenseManager.printCurrentNumbers(new StringBuilder()).toString();
    }

    public void setRecordOnHoldType(RecordOnHoldType type) {
        this.recordOnHoldType = type;
    }

    public RecordOnHoldType getRecordHoldMode() {
        return recordOnHoldType;
    }

    public UserLocalHome getUserHome() {
        return CustomerLocalHomes.getUserHome(partitionId);
    }

    /**
     * Opens a customer DB connection and creates or deletes the triggers depending on the extents
     * flags and the EXTERNAL_ROUTING feature; errors are logged and the connection closed in
     * finally.
     */
    void checkSoCoCareTriggers() {
        long extentsFlags = extentsLocal.getFlags();
        DBInfo dbInfo = partLocal.getDBInfo();
        boolean isExternalRouting = partLocal.hasTenantFeature(TenantFeature.EXTERNAL_ROUTING);
        Connection customerConn = null;
        try {
            customerConn = DBCon.getCustomerConnection(dbInfo);
            // Triggers are needed when SoCoCare or external routing is enabled
            if (!SoCoCareTriggers.isSoCoCareEnabled(extentsFlags) && !isExternalRouting) {
                SoCoCareTriggers.deleteTriggers(customerConn);
            } else {
                SoCoCareTriggers.createTriggers(customerConn);
            }
        } catch (Exception e) {
            log.error("exeption in checkSoCoCareTriggers(): " + e);
        } finally {
            SqlUtil.close(customerConn);
        }
    }

    /**
     * Creates or deletes the partition's triggers per extents flag 46, with the same error
     * handling as checkSoCoCareTriggers.
     */
    void checkSolrTriggers() {
        Connection customerConn = null;

        try {
            customerConn = DBCon.getCustomerConnection(partLocal.getDBInfo());
            // extents flag 46 enables the Solr triggers
            if (FlagsUtil.isSet(extentsLocal.getFlags(), 46)) {
                SCCSolrTriggers.createTriggers(customerConn, partLocal.getId());

            } else {
                SCCSolrTriggers.deleteTriggers(customerConn, partLocal.getId());
            }

        } catch (Exception e) {
            log.error("exeption in checkSolrTriggers(): " + e);
        } finally {
            SqlUtil.close(customerConn);
        }
    }

    @MBeanOperation(
            description = "Clear skill(s) statistics. Cleared skills are determined by skillId parameter.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String clearACDSkillStat(
            @MBeanParameter(
                    name = "skillId",
                    description = "positive value - single skill id, 0 - default skill, negative - all skills"
            ) Long skillId
    ) {
        return getACDManager().clearSkillStat(skillId);
    }

    @MBeanOperation(
            description = "Fill wait time statistics of skillId skill.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String fillACDSkillStat(
            @MBeanParameter(name = "skillId", description = "positive value - single skill id, 0 - default skill") Long skillId,
            @MBeanParameter(name = "nCalls", description = "number of calls to add") int nCalls,
            @MBeanParameter(name = "avgWaitTimeSec", description = "average wait time (in seconds) among nCalls") int avgWaitTimeSec
    ) {
        return getACDManager().fillSkillStat(skillId, nCalls, avgWaitTimeSec);
    }

    @MBeanOperation(
            description = "Dump current performance statistics (for dropped call percent calculation) for all campaigns.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String dumpCampaignPerformanceStats() {
        return getStatsManager().getAllCampaignPerformanceStats().toString();
    }

    @MBeanOperation(
            description = "Dump RandomMonitorManager state.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String dumpRandomMonitorManagerState(
            @MBeanParameter(
                    name = "threadSafe",
                    description = "true - if you need consistent state (may take a time if manager is busy), false - if need state immediately (state may be inconsistent) "
            ) boolean threadSafe
    ) {
        return getRandomMonitorManager().dumpState(threadSafe);
    }

    @MBeanOperation(
            description = "Reload RandomMonitorManager config.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String reloadRandomMonitorManagerConfig() {
        return getRandomMonitorManager().reloadConfig();
    }

    /**
     * Returns the station restart result as text; the user must have an Agent session of the
     * station type.
     */
    @MBeanOperation(description = "force restart station for agent", impactType = MBeanOperation.ImpactType.INFO)
    public String forceRestart(
            Long userId, long timeout
    ) {
        return "" + ((StationUserSessionImpl) getUserSessionManager().getUserSessionForUser(userId, "Agent")).forceRestartStation(timeout);
    }

    @MBeanOperation(description = "send hold command(debug only)", impactType = MBeanOperation.ImpactType.INFO)
    public String agentHold(
            Long userId) throws  Exception {
        // Acts on the agent's active call leg, so the agent must have one.
        CCAgentSessionImpl ses = (CCAgentSessionImpl) getUserSessionManager().getUserSessionForUser(userId, "Agent");
        ses.placeCallOnHold(ses.getActiveCallLeg().getCallSessionID());
        return "done";
    }

    @MBeanOperation(description = "send unhold command(debug only)", impactType = MBeanOperation.ImpactType.INFO)
    public String agentUnHold(
            Long userId) throws  Exception {
        CCAgentSessionImpl ses = (CCAgentSessionImpl) getUserSessionManager().getUserSessionForUser(userId, "Agent");
        ses.takeCallOffHold(ses.getActiveCallLeg().getCallSessionID());
        return "done";
    }

    @MBeanOperation(
            description = "Simulates starting campaign by user for qcb resilience feature.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void onCampaignStarted(
            @MBeanParameter(name = "campaignId", description = "campaign id") long campaignId
    ) {
        // The second argument is fixed at 0.
        getACDManager().onCampaignStarted(campaignId, 0);
    }

    @Override
    @MBeanOperation(description = "Get current status of the service", impactType = MBeanOperation.ImpactType.ACTION)
    public VccServiceStatus getStatus() {
        return vccServiceManager.getStatus(serviceName);
    }

    /**
     * Errors are only logged, so deployment continues.
     */
    private void checkSonusSBC() {
        try {
            log.debug("checkSonusSBC() entering");
            sonusSBCService.checkDomainTarRoute(domainLocal);
        } catch (Exception e) {
            log.error("Exception in checkSonusSBC()", e);
        }

    }
 
    public String getVivrURL(Long campaignId) {
        return buildIvrChannelUrlFor("new_ivr_session", campaignId);
    }

    /**
     * URL is the configured base (a system property with a built-in default), then domain ID,
     * "/campaigns/", campaign ID and the channel, e.g. "<base>42/campaigns/7/new_ivr_session".
     */
    private String buildIvrChannelUrlFor(String channelId,  Long campaignId) {
        StringBuilder builder = new StringBuilder();
        builder.append(System.getProperty("five9.vivr.external.uri", "https://api.vendor.example/ivr/1/")).append(getDomainId()).append("/campaigns/").append(campaignId).append("/").append(channelId);
        if(log.isTraceEnabled()){
          log.debug(channelId +  " url: " + builder.toString());
        }
        return builder.toString();
    }

    public GeoInfoLookupManager getGeoInfoLookupManager() {
        return getGeoInfoLookupManager;
    }

    public ExtendedTimeZoneProvider getTimeZoneProvider() {
        return DcTimeZoneProvider.getInstance();
    }

    /**
     * Each validation exception becomes a message saying the range was not updated.
     */
    @MBeanOperation(description = "update extension range.", impactType = MBeanOperation.ImpactType.ACTION)
    public String updateExtensionsRange(
            @MBeanParameter(name = "minExtLen", description = "Minimal extension length.") Integer minExtLen,
            @MBeanParameter(name = "maxExtLen", description = "Maximal extension length.") Integer maxExtLen,
            @MBeanParameter(name = "minGenExt", description = "Minimal extension generated for new user.") String minGenExt) {
        try {
            updateExtensionsRange(new DomainExtensionsSettings(minExtLen, maxExtLen, minGenExt));
        } catch (ExtensionLengthTooSmallException e) {
            String message = "minGenExt {" + minGenExt + "} too small fot minExtLen {" + e.getMinLength() + "}.\nRange was not updated.";
            log.error(message, e);
            return message;
        } catch (ExtensionLengthTooLargeException e) {
            String message = "minGenExt {" + minGenExt + "} too large fot maxExtLen {" + e.getMaxLength() + "}.\nRange was not updated.";
            log.error(message, e);
            return message;
        } catch (ExtensionIncorrectFormatException e) {
            String message = "minGenExt {" + e.getExtension() + "} has incorrect format.\nRange was not updated.";
            log.error(message, e);
            return message;
        } catch (ExtensionsOutOfRangeException e) {
            String message = "There are users " + Arrays.toString(e.getUsers().toArray()) + " and campaigns " + Arrays.toString(e.getCampaigns().toArray()) + " with extensions out of range.\nRange was not updated.";
            log.error(message, e);
            return message;
        } catch (ExtensionIncorrectRangeException e) {
            String message = "Incorrect extension range {" + e.getMessage() + "}.\nRange was not updated.";
            log.error(message, e);
            return message;
        }
        return "range updated minExtLen = " + minExtLen + "; maxExtLen = " + maxExtLen + "; minGenExt = " + minGenExt;
    }

    public void updateExtensionsRange(DomainExtensionsSettings settings)
            throws ExtensionLengthTooSmallException, ExtensionLengthTooLargeException, ExtensionIncorrectFormatException, ExtensionsOutOfRangeException, ExtensionIncorrectRangeException {

        // The range is validated before any lock is taken, so a bad range fails fast.
        ExtensionChecker.validateRange(settings);

        // Campaign, user and domain settings are locked together, so no extension changes while
        // the checker compares and updates.
        Releasable lock = dependManager.lock(new com.syratec.cc.di.ObjectType[]{com.syratec.cc.di.ObjectType.CAMPAIGN, com.syratec.cc.di.ObjectType.USER, com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS}, new int[]{8, 8, 14});
        try {
            extChecker.checkExtOutOfRangeAndUpdateRange(settings, lock);
        } finally {
            lock.release();
        }
    }

    /**
     * Uses the company's custom base when set, adds a trailing "/" if missing, then
     * "appsvcs/saml/sp/", the partition ID and the "/{0}/alias/{1}" placeholders for the caller to
     * fill.
     */
    public String getServiceProviderLoginURLTemplate() {
        final String FREEDOM_WEB_CLIENT_URL_KEY = "freedom.web.client_URL";
        StringBuilder builder = new StringBuilder();
        Map<String, String> companyPropertyMap = LocalHomes.getCompanyPropertyHome(false).getCompanyProperties(partLocal.getCompany().getId());

        String customURL = null;
        try {
            customURL = companyPropertyMap.get(FREEDOM_WEB_CLIENT_URL_KEY);
        } catch (Exception ex) {
            //do nothing
        }

        builder.append(customURL != null ? customURL : "https://app.vendor.example");
        if (!builder.toString().endsWith("/")) {
            builder.append("/");
        }
        builder.append("appsvcs/saml/sp/");
        builder.append(partLocal.getId().toString());
        builder.append("/{0}/alias/{1}");
        if(log.isTraceEnabled()){
          log.debug("Service Provider initiated login URL template: " + builder.toString());
        }
        return builder.toString();
    }

    public WebCustomizationManager getWebCustomizationManager(){
        return webCustomizationManager;
    }

    @MBeanOperation(description = "Display recording manager internals - variables, configured constants, active recording sessions and so on.",
                    impactType = MBeanOperation.ImpactType.INFO)
    public String showRecordingManagerStatus() {

        if ( recManager == null )
            return null;

        return recManager.showStatus();
    }

    @MBeanOperation(
            description = "Clean expired referenced from recordingSessionsByCDRSessionUUID. " +
                    "See DE22724 for details.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public void sweepRecordingManager() {
        // Does nothing when the recording manager is absent.
        log.debug("showRecordingManagerStatus() recManager = " + recManager);
        if ( recManager == null )
            return;

        // Entries older than the maximum call duration in milliseconds (MAX_MINUTES_CALL_DURATION
        // times 60000) are removed.
        recManager.recordingSessionsByCDRSessionUUIDCleanup(
                System.currentTimeMillis(),
                CallManagerImpl.MAX_MINUTES_CALL_DURATION * 60 * 1000L
        );
    }
    public AuthMediator getAuthMediator() {
        return authMediator;
    }

    @Override
    @MBeanOperation(description = "Update cached value for the specified user.", impactType = MBeanOperation.ImpactType.ACTION)
    public boolean reloadUser(
            @MBeanParameter(name = "userId", description = "User ID") Long userId
    ) {
        // Reloads the user from the database into the cache; an unknown ID returns false instead
        // of throwing.
        try {
            UserValue user = CustomerLocalHomes.getUserHome(getPartitionId())
                    .findById(userId, domainId, true)
                    .getUserValue(false);
            log.debug("reloadUser(userId=" + userId + ", domainId=" + domainId + ") userValue=" + user);
            getObjectsManager().update(ObjectType.USER, user);
            return true;
        } catch (ObjectNotFoundException e) {
            log.warn("User with this id was not found.");
            return false;
        }
    }

    public CloudServiceSupplierFactory getCloudServiceSupplierFactory() {
        return cloudServiceSupplierFactory;
    }

    @MBeanOperation(
            description = "Reload cloud services configuration",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String reloadCloudServicesConfiguration() throws InterruptedException, ExecutionException {
        return cloudServicesConfiguration.reloadConfiguration().toString();
    }

    public Connectors getConnectors() {
        return connectors;
    }

    public PasswordBlacklist getPasswordBlacklist(){
        return passwordBlacklistManager;
    }

    @MBeanOperation(
            description = "Print globally blacklisted password patterns",
            impactType = MBeanOperation.ImpactType.INFO)
    public String printGlobalBlacklistedPasswordPatterns() throws FinderException {
        // Output is capped at 65536 patterns, one per line.
        return ((Collection<BlacklistedPasswordLocal>) LocalHomes.getBlacklistedPasswordHome(false).findAll())
                .stream()
                .map(BlacklistedPasswordLocal::getValue)
                .map(BlacklistedPasswordValue::toString)
                .limit(65536)
                .collect(Collectors.joining("\n"));
    }

    @MBeanOperation(
            description = "Print domain blacklisted password patterns",
            impactType = MBeanOperation.ImpactType.INFO)
    public String printDomainBlacklistedPasswordPatterns() throws PasswordBlacklistException {
        return passwordBlacklistManager.list()
                .stream()
                .map(BlacklistedPasswordValue::toString)
                .limit(65536)
                .collect(Collectors.joining("\n"));
    }

    @MBeanOperation(
            description = "Check if specified password is blacklisted",
            impactType = MBeanOperation.ImpactType.INFO)
    public String isPasswordBlacklisted(
            @MBeanParameter(name = "password", description = "password to check blacklist for") String password
    ) {
        // When blacklisted, the matches are listed as HTML-escaped global and domain sections;
        // otherwise the plain "Not blacklisted" is returned.
        String result = "Not blacklisted";

        if (passwordBlacklistManager.isBlacklisted(password)) {
            result = "<html><pre><b>Global:\n</b>";

            Function<BlacklistedPasswordValue, String> toString = v -> StringEscapeUtils.escapeHtml(v.toString());
            Collector<CharSequence, ?, String> joining = Collectors.joining("    \n");

            result += passwordBlacklistManager.findGlobalMatches(password)
                    .stream()
                    .map(toString)
                    .collect(joining);

            result += "\n\n<b>Domain:\n</b>";

            result += passwordBlacklistManager.findMatches(password)
                    .stream()
                    .map(toString)
                    .collect(joining);

            result += "</pre></html>";
        }

        return result;
    }

    public NetworkStationStateListener getStationListener() {
        return sbcMonitorService;
    }
    
    

    @MBeanOperation(
            description = "Reset TTS and ASR licenses counters",
            impactType = MBeanOperation.ImpactType.ACTION)
    public void resetTtsAsrLicenses(){
        // Ignored when the call manager is absent.
        if(callManager != null){
            callManager.resetTtsAsrLicenses();
        }
    }

    @MBeanOperation(
            description = "Retrieve TTS/ASR licenses usage",
            impactType = MBeanOperation.ImpactType.INFO)
    public String getTtsAsrLicensesUsage(){
        if(callManager != null){
            return callManager.getTtsAsrLicenseManager().getTextReport();
        }

        return "Call Manager is not initialized";
    }

    public int getAgentCount() {
        // Active agent count from the session manager.
        return getUserSessionManager().getActiveAgentCount();
    }

    public OTGService getOtgService() {
        return otgService;
    }
    
    public MediaFileInfoCache getMediaFileInfoCache() {
        return mediaFileInfoCache;
    }

    /**
     * Sets the fields the constructor cannot know and builds the executors, shutting down an
     * earlier executor if the callback runs again. The pool has one core thread, no upper bound, a
     * 300 second keep-alive and a non-fair SynchronousQueue, so tasks are never queued. The
     * instance is then registered under the domain's primary key.
     */
    private static void initializeCallCenter(String loggerName, DomainLocal domain, ProviderLocal prov, String jmsHost, F9ThreadFactory threadFactory, Map deployingDomainApps, CallCenterService ccs) throws Exception {
        ccs.log = Logger.getLogger(loggerName);
        ccs.domainLocal = domain;
        ccs.providerLocal = prov;
        ccs.jmsHost = jmsHost;
        ccs.threadFactory = threadFactory;

        if (ccs.executorService != null) {
            ccs.executorService.shutdown();
        }
        ccs.executorService = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 300L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(false), threadFactory);
        ccs.scheduler = Executors.newScheduledThreadPool(1, threadFactory);
        ccs.taskScheduler = new ScheduledThreadPoolImpl(threadFactory.newThreadFactory("ccs-scheduler"));

        deployingDomainApps.put((Long) domain.getPrimaryKey(), ccs);
    }

    /**
     * Applies user change notifications to this domain: reloads the user, updates the cache and
     * posts a UserChangedEvent with before and after values.
     */
    static class UserUpdatedMessageHandler implements UserUpdatedMessenger {

        private CallCenterService ccs;
        private Function<Long, UserLocalHome> userHomeProvider;

        public UserUpdatedMessageHandler(CallCenterService ccs) {
            this(ccs, CustomerLocalHomes::getUserHome);
        }

        /**
         * Package-private constructor that lets the user home lookup be replaced, e.g. in tests.
         */
        UserUpdatedMessageHandler(CallCenterService ccs, Function<Long, UserLocalHome> userHomeProvider) {
            this.ccs = ccs;
            this.userHomeProvider = userHomeProvider;
        }

        @Override
        public void nameUpdated(long userId, long domainId) {
            // Notifications for other domains are ignored; the Long returned by getDomainId is
            // unboxed for the comparison.
            if (ccs.getDomainId() == domainId) {
                UserValue user = findUser(userId, domainId);
                UserValue beforeUpdate = updateUser(user);

                // A rename logs the user out of all session types before the change event is
                // posted.
                ccs.getUserSessionManager().logoutUser(userId, "*", true, -6L, 3L);
                ccs.getEventBus().post(new UserChangedEvent(beforeUpdate, user));
            }
        }

        @Override
        public void passwordUpdated(long userId, long domainId) {
            // Password, email and migration state changes all share the same reload and event
            // path.
            userUpdated(userId, domainId);
        }

        @Override
        public void emailUpdated(long userId, long domainId) {
            userUpdated(userId, domainId);
        }

        @Override
        public void phoenixMigrationStateUpdated(long userId, long domainId) {
            userUpdated(userId, domainId);
        }


        private void userUpdated(long userId, long domainId) {
            if (ccs.getDomainId() == domainId) {
                UserValue user = findUser(userId, domainId);
                UserValue beforeUpdate = updateUser(user);
                ccs.getEventBus().post(new UserChangedEvent(beforeUpdate, user));
            }
        }

        private UserValue findUser(long userId, long domainId) {
            try {
                // A missing user becomes a RuntimeException, so the notification handling fails
                // loudly.
                UserValue user = userHomeProvider.apply(ccs.getPartitionId()).findById(userId, domainId, true).getUserValue(false);
                ccs.getLogger().debug("userValue=" + user);
                return user;
            } catch (ObjectNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        private UserValue updateUser(UserValue user) {
            // The cached value is read before the update so the event carries both versions.
            UserValue beforeUpdate = ccs.getObjectsManager().getCache().getUsers().findById(user.getId());
            ccs.getObjectsManager().update(ObjectType.USER, user);
            return beforeUpdate;
        }
    }

    /**
     * Account update callbacks for this domain. handleMessage and sync each build a new instance,
     * so the guard flags collapse repeated callbacks within one notification into a single action.
     * References are captured in the constructor, so a manager that is null at that moment stays
     * null here.
     */
    static class AccountUpdatedMessengerImpl implements AccountUpdatedMessenger {
        // Guards so that each kind of update is processed only once per messenger instance.
        private boolean niceLicensesChangeProcessed = false;
        private boolean sccFlagChangeProcessed = false;
        private boolean maxInboundLinesProcessed = false;
        private boolean maxOutboundLinesProcessed = false;
        private boolean tcpaModeOptionsProcessed = false;
        private boolean maxVivrSessionsProcessed = false;
        private boolean maxUwfSessionsProcessed = false;

        private boolean adminNotifiedAboutExtentsFlags = false;
        private boolean adminNotifiedAboutFeatureFlags = false;
        private boolean extentsFlagsUpdateHandled = false;
        private boolean tenantFeaturesUpdateHandled = false;

        private final CallCenterService ccs;
        private final Logger log;
        private final CallManagerImpl callManager;
        private final ExtentsLocal extentsLocal;
        private final CCRecordingManager recManager;
        private final CCConfigurationManager configurationManager;
        private final AdminBroadcastMessenger adminBroadcastMessenger;
        private final FreedomAgentMessenger freedomAgentMessenger;
        private final FreedomSupervisorMessenger freedomSupervisorMessenger;
        private final PartitionLocal partLocal;
        private final NiceLicenseManager niceLicenseManager;
        private final PublishingService publishingService;
        private final DomainLocal domainLocal;

        public AccountUpdatedMessengerImpl(CallCenterService ccs) {
            this.ccs = ccs;
            this.log = ccs.getLogger();
            this.callManager = ccs.getCallManager();
            this.extentsLocal = ccs.getExtentsLocal();
            this.recManager = ccs.getRecordingManager();
            this.configurationManager = ccs.getConfigManager();
            this.adminBroadcastMessenger = ccs.getAdminBroadcastMessenger();
            this.freedomAgentMessenger = ccs.getFreedomAgentMessenger();
            this.freedomSupervisorMessenger = ccs.getFreedomSupervisorMessenger();
            this.partLocal = ccs.getPartitionLocal();
            this.niceLicenseManager = ccs.getNiceLicenseManager();
            this.publishingService = ccs.getPublishingService();
            this.domainLocal = ccs.getDomainLocal();
        }

        /**
         * The package-private helpers below delegate to the service and give the callbacks one
         * place to reach it.
         */
        long getExtentsFlags() {
            return extentsLocal.getFlags();
        }

        CCConfigurationManager getConfigManager() {
            return ccs.getConfigManager();
        }

        void reloadConfigEventsDataServicesPublisher() {
            ccs.reloadConfigEventsDataServicesPublisher();
        }

        void reloadCDRDataServicesPublisher() {
            ccs.reloadCDRDataServicesPublisher();
        }

        void reloadAgentStateDataServicesPublisher() {
            ccs.reloadAgentStateDataServicesPublisher();
        }

        void publishNiceLicenseLimitsChange() {
            ccs.publishNiceLicenseLimitsChange();
        }

        void checkSoCoCareTriggers() {
            ccs.checkSoCoCareTriggers();
        }

        DomainSettingsLocal getDomainSettingsLocal() {
            return ccs.getDomainSettingsLocal();
        }

        FreedomAgentMessenger getFreedomAgentMessenger() {
            return ccs.getFreedomAgentMessenger();
        }

        Connectors getConnectors() {
            return ccs.getConnectors();
        }

        CCRecordingManager getRecordingManager() {
            return ccs.getRecordingManager();
        }

        FileReplicationService getFileReplicationService() {
            return ccs.getFileReplicationService();
        }

        void setMaxUniversalWfSessions(int val) {
            ccs.setMaxUniversalWfSessions(val);
        }

        void setMaxOutboundLines(int val) {
            ccs.setMaxOutboundLines(val);
        }

        void setMaxInboundLines(int val) {
            ccs.setMaxInboundLines(val);
        }

        void setMaxVivrSessions(int val) {
            ccs.setMaxVivrSessions(val);
        }

        void setMaxConference(int num) {
            ccs.setMaxConference(num);
        }

        void checkSolrTriggers() {
            ccs.checkSolrTriggers();
        }

        void executeTask(Runnable task) {
            ccs.executeTask(task);
        }

        @Override
        public void accountChanged() {
            log.debug("AccountUpdatedMessengerImpl.accountChanged()");
            // The recording manager gets the new extents before the call settings change.
            recManager.onDomainUpdated(extentsLocal);
            // Call settings change only when both managers exist.
            if (callManager != null && configurationManager != null) {
                // Update the extended conference allowed setting in
                // configurationManager and then the call settings in callManager.
                configurationManager.setExtendedConferenceAllowed(
                        FlagsUtil.isSet(getExtentsFlags(), 3));

                // The extended conference setting goes into configuration first, because the
                // outbound config pushed next is read from it.
                callManager.setOutboundCallsConfig(configurationManager.getOutboundCallsConfig());
                callManager.setStereoRecording(FlagsUtil.isSet(getExtentsFlags(), 4));
                callManager.updateTtsAsrLicenses();
            }
            // All three data services publishers are reloaded, then an AccountChangedEvent is
            // posted.
            reloadConfigEventsDataServicesPublisher();
            reloadCDRDataServicesPublisher();
            reloadAgentStateDataServicesPublisher();

            ccs.getEventBus().post(new AccountChangedEvent(ccs.getDomainId()));
        }

        @Override
        public void webAnalyticsAgentsChanged() {
            log.debug("AccountUpdatedMessengerImpl.webAnalyticsAgentsChanged()");

            // Admins get a yes/no flag, agents the full count, e.g. 3 agents sends true and 3.
            int count = partLocal.getAccount().getExtents().getNumWebAnalyticsAgents();
            adminBroadcastMessenger.webAnalyticsAgentsChanged(count > 0);
            freedomAgentMessenger.webAnalyticsAgentsChanged(count);
            configurationManager.setWebAnalytics(count > 0);
        }

        @Override
        public void videoAgentsChanged() {
            log.debug("AccountUpdatedMessengerImpl.videoAgentsChanged()");

            // Same split as web analytics, then the configuration recomputes whether video agents
            // are allowed.
            int count = partLocal.getAccount().getExtents().getNumVideoAgents();
            adminBroadcastMessenger.videoAgentsChanged(count > 0);
            freedomAgentMessenger.videoAgentsChanged(count);
            getConfigManager().updateVideoAgentsAllowed();
        }

        @Override
        public void niceNamedAgentLicensesChanged() {
            log.debug("AccountUpdatedMessengerImpl.niceNamedAgentLicensesChanged()");
            niceLicensesChanged();
        }

        @Override
        public void niceScreenRecordingLicensesChanged() {
            log.debug("AccountUpdatedMessengerImpl.niceScreenRecordingLicensesChanged()");
            niceLicensesChanged();
        }

        @Override
        public void niceIexLicensesChanged() {
            log.debug("AccountUpdatedMessengerImpl.niceIexLicensesChanged()");
            niceLicensesChanged();
        }

        /**
         * Any of the three licence callbacks triggers one reload of all three counts and one
         * publish per instance.
         */
        private void niceLicensesChanged() {
            if (!niceLicensesChangeProcessed) {
                niceLicensesChangeProcessed = true;

                niceLicenseManager.accountUpdated(
                        extentsLocal.getId(),
                        extentsLocal.getNiceNamedAgentLicenses(),
                        extentsLocal.getNiceScreenRecordingLicenses(),
                        extentsLocal.getNiceIexLicenses()
                );

                publishNiceLicenseLimitsChange();
            }
        }

        @Override
        public void sentimentFeedbackFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.sentimentFeedbackFlagChanged()");
            onExtentsFlagsUpdate();
        }

        @Override
        public void sccChatFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.sccChatFlagChanged()");
            sccFlagChanged();
        }


        @Override
        public void sccEmailFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.sccEmailFlagChanged()");
            sccFlagChanged();
        }

        @Override
        public void sccEmailDownloadFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.sccEmailDownloadFlagChanged()");
            notifyAdminAboutExtentsFlags(getExtentsFlags());
        }

        @Override
        public void externalRoutingFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.externalRoutingFlagChanged()");
            checkSoCoCareTriggers();

            getConfigManager().refreshTenantFeature(TenantFeature.EXTERNAL_ROUTING);
            getFreedomAgentMessenger().externalRoutingOptionChanged(
                    getConfigManager().hasTenantFeature(TenantFeature.EXTERNAL_ROUTING)
                            && getDomainSettingsLocal().getSalesforceGatewaySettings().isEnabled());

            onTenantFeaturesUpdate();
        }

        @Override
        public void sccSocialFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.sccSocialFlagChanged()");
            sccFlagChanged();
        }

        /**
         * The chat, email and social flags share one guard, so triggers, IVR channel config and
         * the supervisor notice run once.
         */
        private void sccFlagChanged() {
            if (!sccFlagChangeProcessed) {
                sccFlagChangeProcessed = true;
                checkSoCoCareTriggers();
                onExtentsFlagsUpdate();
                freedomSupervisorMessenger.sccFlagChanged();
            }
        }

        /**
         * At most one extents flags admin message per instance, however many callbacks ask for it.
         */
        private void notifyAdminAboutExtentsFlags(long extentsFlags) {
            if (!adminNotifiedAboutExtentsFlags) {
                adminNotifiedAboutExtentsFlags = true;
                publishingService.publishMessage(AdminMessage.createExtentsFlagsUpdated(extentsFlags));
            }
        }

        /**
         * Rebuilds the IVR channel config from the current extents flags while keeping the current
         * tenant features.
         */
        private void onExtentsFlagsUpdate() {
            if (!extentsFlagsUpdateHandled) {
                long newExtentsFlags = getExtentsFlags();
                IVRChannelConfig currConfig = getConfigManager().getIvrChannelConfig();
                IVRChannelConfig newConfig = IVRChannelConfig.create(newExtentsFlags, currConfig.getTenantFeatures());

                getConfigManager().setIvrChannelConfig(newConfig);
                notifyAdminAboutExtentsFlags(newExtentsFlags);

                extentsFlagsUpdateHandled = true;
            }
        }

        /**
         * Rebuilds the IVR channel config from the current tenant features while keeping the
         * current extents flags.
         */
        private void onTenantFeaturesUpdate() {
            if (!tenantFeaturesUpdateHandled) {
                Set<TenantFeature> newTenantFeatures = getConfigManager().getTenantFeatures();
                IVRChannelConfig currConfig = getConfigManager().getIvrChannelConfig();
                IVRChannelConfig newConfig = IVRChannelConfig.create(currConfig.getExtentsFlags(), newTenantFeatures);

                getConfigManager().setIvrChannelConfig(newConfig);
                notifyAdminAboutFeatureFlags(newTenantFeatures);

                tenantFeaturesUpdateHandled = true;
            }
        }

        /**
         * At most one tenant feature admin message per instance.
         */
        private void notifyAdminAboutFeatureFlags(Collection<TenantFeature> tenantFeatures) {
            if (!adminNotifiedAboutFeatureFlags) {
                publishingService.publishMessage(AdminMessage.tenantFeaturesUpdated(tenantFeatures));
                adminNotifiedAboutFeatureFlags = true;
            }
        }

        @Override
        public void freedomFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.freedomFlagChanged()");
            // Re-evaluates the triggers for the current extents flags.
            checkSolrTriggers();
        }

        @Override
        public void nameUpdated() {
            log.debug("AccountUpdatedMessengerImpl.nameUpdated() attempt to change partitionName");
            // The partition name is refreshed on the executor.
            executeTask(() -> {
                ccs.setPartitionName(partLocal.getName());
                log.debug("AccountUpdatedMessengerImpl.nameUpdated() partitionName updated" +
                        " partitionName=" + ccs.getPartitionName());
            });
        }

        @Override
        public void campaignModesChanged() {
            log.debug("AccountUpdatedMessengerImpl.campaignModesChanged()");
            long extentsFlags = getExtentsFlags();
            // Builds a new dialing config from the current extents flags and tells admins once.
            getConfigManager().setCampaignDialingConfig(new CampaignDialingConfig(extentsFlags));
            notifyAdminAboutExtentsFlags(extentsFlags);
        }

        @Override
        public void recordCallsInG711Changed() {
            log.debug("AccountUpdatedMessengerImpl.recordCallsInG711Changed()");
            if (callManager != null) {
                // Reads flag 26 from the current extents.
                boolean recordInG711 = FlagsUtil.isSet(extentsLocal.getFlags(), 26);
                callManager.setRecordInG711(recordInG711);
            }
        }

        @Override
        public void maxConferenceChanged() {
            log.debug("AccountUpdatedMessengerImpl.maxConferenceChanged()");
            setMaxConference(extentsLocal.getMaxConference());
        }

        @Override
        public void inboundLinesChanged() {
            log.debug("AccountUpdatedMessengerImpl.inboundLinesChanged()");
            maxInboundLinesChanged();
        }

        @Override
        public void outboundLinesChanged() {
            log.debug("AccountUpdatedMessengerImpl.outboundLinesChanged()");
            maxOutboundLinesChanged();
        }

        @Override
        public void additionalInboundLinesChanged() {
            log.debug("AccountUpdatedMessengerImpl.additionalInboundLinesChanged()");
            maxInboundLinesChanged();
        }

        /**
         * Base and additional inbound changes share one guard, so the limit is set once to their
         * sum, e.g. 30 and 10 give 40.
         */
        private void maxInboundLinesChanged() {
            if (!maxInboundLinesProcessed) {
                maxInboundLinesProcessed = true;
                int newMaxInboundLines = extentsLocal.getNumInboundLines() + extentsLocal.getAdditionalInboundLines();
                setMaxInboundLines(newMaxInboundLines);
            }
        }

        @Override
        public void additionalOutboundLinesChanged() {
            log.debug("AccountUpdatedMessengerImpl.additionalOutboundLinesChanged()");
            maxOutboundLinesChanged();
        }

        /**
         * Each session limit has its own guard.
         */
        @Override
        public void numMaxVivrSessionsChanged() {
            log.debug("AccountUpdatedMessengerImpl.numMaxVivrSessionsChanged()");
            if (!maxVivrSessionsProcessed) {
                maxVivrSessionsProcessed = true;
                setMaxVivrSessions(extentsLocal.getMaxVivrSessions());
            }
        }

        @Override
        public void numMaxUwfSessionsChanged() {
            log.debug("AccountUpdatedMessengerImpl.numMaxUwfSessionsChanged()");
            if (!maxUwfSessionsProcessed) {
                maxUwfSessionsProcessed = true;
                setMaxUniversalWfSessions(extentsLocal.getMaxUniversalWfSessions());
            }
        }

        @Override
        public void vccVisualFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.vccVisualFlagChanged()");
            onExtentsFlagsUpdate();
        }

        @Override
        public void efwThirdPartyFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.efwThirdPartyFlagChanged()");
            onExtentsFlagsUpdate();
        }

        /**
         * Base and additional outbound changes share one guard; the sum goes through
         * setMaxOutboundLines so configuration and call manager both update.
         */
        private void maxOutboundLinesChanged() {
            if (!maxOutboundLinesProcessed) {
                maxOutboundLinesProcessed = true;
                int newMaxOutboundLines =
                        extentsLocal.getNumOutboundLines() + extentsLocal.getAdditionalOutboundLines();
                setMaxOutboundLines(newMaxOutboundLines);
            }
        }

        @Override
        public void tcpaChanged() {
            log.debug("AccountUpdatedMessengerImpl.tcpaChanged()");
            tcpaModeOptionsChanged();
        }

        @Override
        public void tcpaClickToCallChanged() {
            log.debug("AccountUpdatedMessengerImpl.tcpaClickToCallChanged()");
            tcpaModeOptionsChanged();
        }

        @Override
        public void tcpaCutAndPasteChanged() {
            log.debug("AccountUpdatedMessengerImpl.tcpaCutAndPasteChanged()");
            tcpaModeOptionsChanged();
        }

        /**
         * The three TCPA callbacks send one agent notice per instance.
         */
        private void tcpaModeOptionsChanged() {
            if (!tcpaModeOptionsProcessed) {
                tcpaModeOptionsProcessed = true;
                freedomAgentMessenger.tcpaModeOptionsChanged();
            }
        }

        @Override
        public void verintFlagChanged() {
            notifyAdminAboutExtentsFlags(getExtentsFlags());
            onTenantFeaturesUpdate();
        }

        @Override
        public void contactCenterAIFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.contactCenterAIFlagChanged()");
            // Each feature is refreshed from the source before the channel config is rebuilt, so
            // the rebuild sees the new value.
            getConfigManager().refreshTenantFeature(TenantFeature.CONTACT_CENTER_AI);
            onTenantFeaturesUpdate();
        }

        @Override
        public void enhancedRecordingsExportChanged() {
            log.debug("AccountUpdatedMessengerImpl.enhancedRecordingsExportChanged()");
            getConfigManager().refreshTenantFeature(TenantFeature.ENHANCED_RECORDINGS_EXPORT);
            // The file export rules are synced after the feature refresh.
            getRecordingManager().getFileExportRuleManager().sync();
            onTenantFeaturesUpdate();
        }

        @Override
        public void plusSupervisorsChanged() {
            log.debug("AccountUpdatedMessengerImpl.plusSupervisorsChanged()");
            int count = partLocal.getAccount().getExtents().getNumSupervisorsPlus();
            adminBroadcastMessenger.plusSupervisorsChanged(count > 0);
        }

        @Override
        public void thirdPartyContinueRecordingChanged() {
            log.debug("AccountUpdatedMessengerImpl.thirdPartyContinueRecordingChanged()");
            getConfigManager().refreshTenantFeature(TenantFeature.THIRD_PARTY_CONTINUE_RECORDING);
            onTenantFeaturesUpdate();
        }

        @Override
        public void keepRecordingsInRegionChanged() {
            getConfigManager().refreshTenantFeature(TenantFeature.KEEP_RECORDINGS_IN_REGION);
            // The replication session learns of the change before the channel config is rebuilt.
            getFileReplicationService().getReplicationSession(domainLocal).keepRecordingsInRegionChanged();
            onTenantFeaturesUpdate();
        }

        @Override
        public void advancedConnectorsChanged() {
            log.info("AccountUpdatedMessengerImpl.advancedConnectorsChanged()");
            getConfigManager().refreshTenantFeature(TenantFeature.ADVANCED_CONNECTORS);
            onTenantFeaturesUpdate();
            // Publishes an admin message with 1 or 0 for the new feature status.
            publishingService.publishMessage(new AdminMessage(
                    11,
                    getConnectors().getAdvancedConnectorsFeatureStatus() ? 1 : 0)
            );
        }

        @Override
        public void smsAgentsChanged() {
            log.info("AccountUpdatedMessengerImpl.smsAgentsChanged()");
            // Admins learn only whether any SMS agents exist.
            int count = partLocal.getAccount().getExtents().getNumSMSAgents();
            adminBroadcastMessenger.smsAgentsChanged(count > 0);
        }

    }

}
