/*
 * Manages the campaigns of one domain. It builds a CampaignMgr per campaign id from the stored
 * record on first use, keeps it in campaignsHash, and routes configuration changes, start, stop,
 * reset, preview and disposition events to it. Each configuration write takes a dependency-manager
 * lock, tests maintenance restrictions, validates, updates the PDCampaignLocal entity, notifies
 * any live manager, then publishes supervisor messages and event-bus events. The call order
 * matters: construct, then initCampaignData (which queues a CampaignsDeploy task to start
 * campaigns), then shutdown, then destroy. State changes reported by managers return through the
 * onCampaign callbacks and are written asynchronously by saveCampaignState.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.campaign.common.AbstractIvrScheduler;
import com.syratec.cc.campaign.common.AutoDialCampaignMgr;
import com.syratec.cc.campaign.common.BaseOutboundCampaignMgr;
import com.syratec.cc.campaign.common.CampaignEventListener;
import com.syratec.cc.campaign.common.CampaignInfoVisitor;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.CampaignPersistenceMgr;
import com.syratec.cc.campaign.common.CampaignSettings;
import com.syratec.cc.campaign.common.CampaignState;
import com.syratec.cc.campaign.common.CampaignTask;
import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.campaign.common.InboundCampaignMgr;
import com.syratec.cc.campaign.common.OutboundCampaignMgr;
import com.syratec.cc.campaign.common.OutboundPreviewTask;
import com.syratec.cc.campaign.common.ScheduledThreadPoolImpl;
import com.syratec.cc.campaign.common.UpdateNotificationListenerFactory;
import com.syratec.cc.campaign.dispatcher.CampaignDispatcherImpl;
import com.syratec.cc.campaign.disposition.notifications.NotificationsManagerImpl;
import com.syratec.cc.campaign.impl.cc.DialingRestrictionAdapter;
import com.syratec.cc.campaign.impl.cc.HostDiscoveryListenerImpl;
import com.syratec.cc.campaign.impl.cc.RestrictionsControllersImpl;
import com.syratec.cc.campaign.impl.cc.VccEnvironmentImpl;
import com.syratec.cc.campaign.impl.cc.eventlogger.LoggingCampaignEventListener;
import com.syratec.cc.campaign.impl.cc.interfaces.CampaignControllerListener;
import com.syratec.cc.campaign.impl.cc.interfaces.RestrictionsControllers;
import com.syratec.cc.campaign.impl.cc.interfaces.VccEnvironment;
import com.syratec.cc.campaign.impl.conf.CampaignFactory;
import com.syratec.cc.campaign.impl.conf.DefaultCampaignSettings;
import com.syratec.cc.campaign.impl.conf.DefaultCampaignSettingsFactory;
import com.syratec.cc.campaign.impl.conf.validator.CampaignSettingsValidator;
import com.syratec.cc.campaign.impl.conf.validator.ValidationContext;
import com.syratec.cc.campaign.impl.conf.validator.dialpriority.CampaignDialingPriorityValidatorFactory;
import com.syratec.cc.campaign.impl.conf.validator.dialpriority.CampaignDialingRatioValidatorFactory;
import com.syratec.cc.campaign.impl.switchover.SwitchoverControllerFactoryImpl;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverController;
import com.syratec.cc.campaign.impl.util.SystemProperty;
import com.syratec.cc.campaign.interfaces.AsapQueryOrder;
import com.syratec.cc.campaign.interfaces.CampaignHasProhibitedDialingModeException;
import com.syratec.cc.campaign.interfaces.CampaignStoppedException;
import com.syratec.cc.campaign.interfaces.CampaignsDispatcher;
import com.syratec.cc.campaign.interfaces.DbConnectionProvider;
import com.syratec.cc.campaign.interfaces.DefaultTimeFactory;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.interfaces.ScheduledThreadPool;
import com.syratec.cc.campaign.interfaces.TaskDispositionedListener;
import com.syratec.cc.campaign.lf.ListFilteringService;
import com.syratec.cc.campaign.lf.impl.LFServiceContext;
import com.syratec.cc.campaign.lf.impl.ListFiltering;
import com.syratec.cc.campaign.nlm.NlmController;
import com.syratec.cc.campaign.nlm.interfaces.CachedDataProvider;
import com.syratec.cc.campaign.pa.PAController;
import com.syratec.cc.campaign.services.RestrictiveTimeIntervalsManager;
import com.syratec.cc.campaign.statistics.CampaignStatisticController;
import com.syratec.cc.conf.DispositionManagerImpl;
import com.syratec.cc.conf.interfaces.CampaignDialingConfig;
import com.syratec.cc.conf.interfaces.OutboundCallsConfig;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignCreatedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignRemovedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignUpdatedEvent;
import com.syratec.cc.conf.util.CampaignConfigUtils;
import com.syratec.cc.conf.util.DialProfileUtils;
import com.syratec.cc.conf.util.DialProfileValidationUtils;
import com.syratec.cc.conf.util.DomainConfigUtils;
import com.syratec.cc.conf.util.DomainLocationType;
import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.interfaces.AlreadySurveyAnotherCampaignException;
import com.syratec.cc.interfaces.AnsMachineTimeoutIsInvalidException;
import com.syratec.cc.interfaces.AutodialCampaignSuppressedException;
import com.syratec.cc.interfaces.BothIVRAndPromptAreSpecifiedInDispoException;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.CampaignAutoLinesNumberIsExceededException;
import com.syratec.cc.interfaces.CampaignConfigurationException;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CampaignDomainScheduleAndScriptSelectedException;
import com.syratec.cc.interfaces.CampaignDomainScheduleUsedMoreThanOnceException;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignInUseException;
import com.syratec.cc.interfaces.CampaignInvalidNumOfLinesException;
import com.syratec.cc.interfaces.CampaignIsUsedAsDefaultForManualExternalCallsRemovingException;
import com.syratec.cc.interfaces.CampaignListDialingMode;
import com.syratec.cc.interfaces.CampaignMaxLinesNumberIsExceededException;
import com.syratec.cc.interfaces.CampaignNotRunningException;
import com.syratec.cc.interfaces.CampaignOutboundLinesNumberIsExceededException;
import com.syratec.cc.interfaces.CampaignPerformanceStatsProps;
import com.syratec.cc.interfaces.CampaignPerformanceStatsPropsListener;
import com.syratec.cc.interfaces.CampaignScheduleDoesNotExistException;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CampaignTypeIsNotAllowed;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.CanNotSurveyItselfException;
import com.syratec.cc.interfaces.DialProfileAttributes;
import com.syratec.cc.interfaces.DialProfileDoesNotExistException;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileLocal;
import com.syratec.cc.interfaces.DialProfileUtil;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.DispositionCriteria;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.DispositionManager;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.cc.interfaces.DuplicateCampaignNameException;
import com.syratec.cc.interfaces.EmptyCampaignNameException;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.IVRScriptNotFoundException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.IllegalCampaignTypeException;
import com.syratec.cc.interfaces.IncompleteCampaignData;
import com.syratec.cc.interfaces.IncorrectTypeOfSurveyCampaignException;
import com.syratec.cc.interfaces.IncorrectTypeOfSurveyCavException;
import com.syratec.cc.interfaces.InvalidCampaignNameException;
import com.syratec.cc.interfaces.InvalidIVRScriptInCampaignDisposition;
import com.syratec.cc.interfaces.InvalidSurveyDescriptionException;
import com.syratec.cc.interfaces.InvalidSurveyNameException;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptLocal;
import com.syratec.cc.interfaces.IvrScriptUtil;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.MaxRunningCampaignsException;
import com.syratec.cc.interfaces.NotificationsManager;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributes;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.ProhibitedDialingModeException;
import com.syratec.cc.interfaces.PromptNotFoundException;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReconfigOperations;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ScheduleIsProcessingException;
import com.syratec.cc.interfaces.SurveyCampaignDoesNotExistsException;
import com.syratec.cc.interfaces.SurveyCampaignIsNotSelectedException;
import com.syratec.cc.interfaces.SurveyCavDoesNotExistsException;
import com.syratec.cc.interfaces.SurveyEnabledForSurveyCampaignException;
import com.syratec.cc.interfaces.WrapupDispositionIsNotRelatedWithCampaignException;
import com.syratec.cc.jms.AdministratorTopic;
import com.syratec.cc.jms.UserTopic;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.cc.workflow.events.CmpStartedEvent;
import com.syratec.cc.workflow.events.CmpStoppedEvent;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.DBInfo;
import com.syratec.inf.NumberTableImpl;
import com.syratec.inf.UserSessionImpl;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.core.FTDataPart;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.CallbacksChangedEventValue;
import com.syratec.inf.interfaces.CampaignFlagsUtil;
import com.syratec.inf.interfaces.CampaignsAreRunningException;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DNISLocalHome;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.inf.notification.messages.AgentInfoMessage;
import com.syratec.inf.notification.messages.SupervisorInfoMessage;
import com.syratec.inf.statutils.CampaignListStateManager;
import com.syratec.inf.statutils.CampaignListStateManagerImpl;
import com.syratec.ivr.common.CampaignExtension;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.scheduler.IvrSchedule;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.scheduler.ScheduleSerializer;
import com.syratec.util.BasicLogger;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.DeepToStringHelper;
import com.syratec.util.EmailUtils;
import com.syratec.util.StrUtils;
import com.syratec.util.TicketsBox;
import com.syratec.util.XDocletGeneratedValueDeepToStringHelper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.jms.TopicSubscriber;

import org.jboss.logging.Logger;

/**
 * Holds the per-domain registry of campaign managers plus every helper they need: dispatcher,
 * restriction controllers, switchover controller, thread pool and list filtering. Each public
 * operation looks campaigns up by id within the domainId given at construction. Several fields are
 * filled only by initCampaignData, so most operations assume it has already run.
 */
public class CCCampaignController
{
    /**
     * Prefix that getInt puts in front of a property suffix to form the full system property name,
     * for example the prefix followed by "outbound.maxcps".
     */
    private static final String PREFIX_FOR_FIVE9_CMP_PROPERTY_NAME = "com.syratec.campaigns.";

    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/cc/campaign/CCCampaignController.java#2 $";

    /**
     * Overall budget for shutdownCampaigns, 600000 ms. Elapsed time is tested only after each
     * per-campaign wait returns. The total can therefore overrun by up to one
     * MAX_WAIT_FOR_CAMPAIGN_SHUTDOWN: with eleven slow campaigns, the check after the eleventh
     * wait sees 660000 > 600000 and stops.
     */
    private static final long MAX_TOTAL_WAIT_FOR_CAMPAIGNS_SHUTDOWN = 10 * 60 * 1000; /* 10 minutes */
    /**
     * Longest time, 60000 ms, that shutdownCampaigns passes to each manager's
     * waitForShutdownCompleted before logging a timeout and moving on to the next manager.
     */
    private static final long MAX_WAIT_FOR_CAMPAIGN_SHUTDOWN = 60 * 1000; /* 1 minute */

    /**
     * Upper bound used by validateCampaignName and by the survey name and survey description
     * checks in saveCampaign. A 250-character name passes; a 251-character name is rejected.
     */
    private static final int MAX_ALLOWED_NAME_LENGTH = 250;

    /**
     * Outgoing call rate cap for the tickets box, read from "com.syratec.campaigns.outbound.maxcps"
     * and kept within 1..10000; unset or out of range falls back to 40.
     */
    private static final int MAX_OUTGOING_CALL_RATE = getInt(1, 10000, 40, "outbound.maxcps");

    /**
     * Reads the bounded integer property formed from the prefix and suffix through
     * IntegerSystemProperty, which falls back to def. The only caller is a static field
     * initializer, so the value is fixed at class load and later property changes do not affect
     * it.
     */
    private static int getInt(int min, int max, int def, String suffixForPropertyName)
    {
        return new SystemProperty.IntegerSystemProperty(
            PREFIX_FOR_FIVE9_CMP_PROPERTY_NAME + suffixForPropertyName,
            min,
            max,
            def).get();
    }

    /**
     * Call-center service that supplies nearly every collaborator: config manager, object cache,
     * publishing service, event bus, dependency manager and loggers. It is package-visible and
     * final, so helper classes in this package can reach it.
     */
    final CallCenterService ccs;
    final Logger log;
    /**
     * Assigned only in initCampaignData. Until then it is null, and shutdown,
     * printActiveCampaigns, suspend/unsuspend and updateCampaignsPrioritizationSettings would
     * fail; getOrCreateCampaign also hands it to outbound managers.
     */
    private CampaignsDispatcher campaignDispatcher;

    private final SwitchoverController switchoverController;
    private final RestrictionsControllers restrictionsControllers;
    @SuppressWarnings("unused")
    private final HostDiscoveryListenerImpl hostDiscoveryListener;
    /**
     * Listener obtained from the switchover adapter. It is told onBeforeStart before deployment,
     * onStarted once deployment ends, and onForceToStoppedCampaign after a user-requested forced
     * stop.
     */
    private final CampaignControllerListener campaignControllerListener;

    /**
     * Ticket box sized by MAX_OUTGOING_CALL_RATE with a wall-clock time source. The controller
     * only builds it and hands it out through getOutbCallsTicketBox.
     */
    private final TicketsBox outbCallsTicketBox;

    /**
     * Receives web2campaign topic messages and errors. createSubscribers registers it,
     * unsubscribeFromTopics removes it, and shutdown and stopWeb2CampaignListener stop it.
     */
    private Web2CampaignListener web2CampaignListener = null;
    /**
     * Current JMS subscription or null. It is read and written only while topicSubscriberLock is
     * held, so create and unsubscribe cannot interleave.
     */
    private TopicSubscriber topicSubscriber = null;
    private final Lock topicSubscriberLock = new ReentrantLock();

    /**
     * Registry of live managers keyed by campaign id. Every read and write synchronizes on the map
     * itself. Entries are added only by getOrCreateCampaign and removed only by removeCampaign, so
     * stopped campaigns keep their manager.
     */
    private final Map<Long, CampaignMgr> campaignsHash = new HashMap<Long, CampaignMgr>();
    /**
     * Lazily built persistence helpers keyed by campaign id, guarded by their own monitor. They
     * are used by saveCampaignState and dropped by removeCampaign.
     */
    private final Map<Long, CampaignPersistenceMgr> campaignPersistencesMap = new HashMap<Long,
                                                                                             CampaignPersistenceMgr>();
    /**
     * Preview tasks keyed by OutboundPreviewTask.getId(). Callers look them up with preview
     * session or task ids taken from CDR sessions and calls, so those ids must equal the task id
     * string.
     */
    private final Map<String, OutboundPreviewTask> previewTasks = new HashMap<String, OutboundPreviewTask>();

    private final DomainLocal domainLocal;
    private final Long domainId;

    /**
     * Created in initCampaignData and shut down in destroy. getNotificationsManager returns null
     * before initialization.
     */
    private NotificationsManager notificationsManager = null;

    private final ScheduledThreadPool scheduledThreadPool;
    private final PDCampaignLocalHome campaignLH;

    private final CampaignListStateManager clsManager;
    /**
     * Practical-statistics controller created in initCampaignData. It is passed to outbound
     * managers through setEnvironment and shut down in shutdown.
     */
    private PAController paController;
    /**
     * Bridges router agent events to paController. It is registered under a random key in
     * initCampaignData and removed by instance in shutdown.
     */
    private AgentListenerAdaptor agentListenerAdaptor;
    /**
     * Campaign statistic controller created in initCampaignData with the scheduled pool. It is
     * passed to outbound managers and shut down in shutdown.
     */
    private CampaignStatisticController csController;
    private final VccEnvironment vccEnvironment;
    private final RestrictiveTimeIntervalsManager restrictiveTimeIntervalsManager;

    private final DispositionSurveyController dispositionSurveyController;

    /**
     * Set once, under lazyStartCampaignsLock, by shutdown. CampaignsDeploy reads it under the same
     * lock before each start. Once shutdown has set it, no deployment start can begin, and a start
     * already under way finishes before shutdown proceeds.
     */
    private volatile boolean isShutdownInProgress = false;

    /**
     * Fair lock shared by shutdown and CampaignsDeploy. With fairness, shutdown waiting for the
     * lock is served before the deploy loop reacquires it for the next campaign.
     */
    private final Lock lazyStartCampaignsLock = new ReentrantLock(true);

    private final NlmController nlmController;
    private final DBInfoProviderImpl dbInfoProvider;

    private final CampaignPerformanceStatsPropsListener performanceStatsPropsListener;

    /**
     * Default settings chosen in initCampaignData from whether the domain location type is EUROPE.
     * The field is package-visible for helpers in this package.
     */
    DefaultCampaignSettings defaultCampaignSettings;

    /**
     * Context handed to CampaignSettingsValidator and the dialing priority and ratio validators.
     * It is built from this controller.
     */
    private final ValidationContext validationContext;

    private final CampaignsStateNotificationControllerImpl campaignsStateNotificationCntrl;

    /**
     * Factory handed to outbound and autodial managers. It is activated in initCampaignData and
     * shut down in shutdown.
     */
    private final UpdateNotificationListenerFactory updateListenerFactory;

    private final ListFilteringService listFilteringService;

    /**
     * Public entry point. It delegates with a new ScheduledThreadPoolImpl built from the same
     * thread factory, so the pool's threads come from that factory.
     */
    public CCCampaignController(
        CallCenterService ccs,
        DomainLocal domainLocal,
        Long domainId,
        F9ThreadFactory threadFactory)
    {
        this(ccs, domainLocal, domainId, threadFactory, new ScheduledThreadPoolImpl(threadFactory));
    }

    /**
     * Wires collaborators in dependency order. The logger comes first because most helpers take
     * it. The restriction controllers precede the host listener and switchover controller. The
     * switchover controller precedes vccEnvironment, which needs its state and proxy. The NLM
     * controller precedes the list-filtering context, which needs its executor wiper. The pool is
     * a parameter so package code can supply its own instance.
     */
    CCCampaignController(
            CallCenterService ccs,
            DomainLocal domainLocal,
            Long domainId,
            F9ThreadFactory threadFactory,
            ScheduledThreadPoolImpl scheduledThreadPool)
    {
        // Fails with a NullPointerException carrying this message before any field is assigned.
        // The factory is needed for several named child thread factories below.
        Objects.requireNonNull(threadFactory, "thread factory should not be null");

        this.ccs = ccs;
        this.domainLocal = domainLocal;
        this.domainId = domainId;
        this.scheduledThreadPool = scheduledThreadPool;
        // Logger named after the service logger's name, with this class's simple name as second
        // argument. It is shared with the DB info provider, restriction manager and other helpers.
        this.log = Logger.getLogger(ccs.getLogger().getName(), this.getClass().getSimpleName());

        // Built now but initialized only in initCampaignData with ccs.getDBInfo(). The
        // list-filtering context below takes it as its connection provider, so connections are
        // usable only after initialization.
        dbInfoProvider = new DBInfoProviderImpl(ccs.getPartitionId(), scheduledThreadPool, log);

        this.clsManager = new CampaignListStateManagerImpl(ccs, threadFactory);

        // The listener gets its own child thread factory named "web2campaign", the same base name
        // createSubscribers uses for the topic.
        this.web2CampaignListener = new Web2CampaignListener(ccs, threadFactory.newThreadFactory("web2campaign"));

        this.restrictionsControllers = new RestrictionsControllersImpl(domainId);
        // The host discovery listener is given the telephony host name and the dialing restriction
        // controller, so it works on the same restriction set that DialingRestrictionAdapter wraps
        // below.
        this.hostDiscoveryListener = new HostDiscoveryListenerImpl(
            log,
            ccs.getTelephonyHostName(),
            restrictionsControllers.getDialingControllerRC());

        // The adapter wraps this controller and serves two roles: it supplies
        // campaignControllerListener and is passed to the switchover factory as its callback.
        CampaignSwitchoverControllersAdapter adapter = new CampaignSwitchoverControllersAdapter(CCCampaignController.this);
        this.campaignControllerListener = adapter.getCampaignControllerListener();

        // The switchover controller gets partition and domain ids, the adapter, restriction
        // controllers, the workflow manager, its own "switchover" thread factory, DB and DS info,
        // and the maintenance manager.
        switchoverController = SwitchoverControllerFactoryImpl.get().construct(
            ccs.getPartitionId(), ccs.getDomainId(), adapter,
            restrictionsControllers, ccs.getWorkflowManager(), threadFactory.newThreadFactory("switchover"),
                ccs.getDBInfo(), ccs.getDSInfo(), ccs.getMaintenanceManager());

        // Local home for campaign entities in this partition. All finders here use it, mostly
        // scoped by domainId.
        campaignLH = PDCampaignUtil.getLocalHome(ccs.getPartitionId());

        // Environment handed to outbound and autodial managers. It bundles the service, the
        // switchover state, the P2M proxy and a dialing restriction adapter.
        vccEnvironment = new VccEnvironmentImpl(
            ccs,
            switchoverController.getSwitchoverState(),
            switchoverController.getP2MProxy(),
            new DialingRestrictionAdapter(restrictionsControllers.getDialingControllerRC()));

        outbCallsTicketBox = new TicketsBox(MAX_OUTGOING_CALL_RATE, System::currentTimeMillis);

        // Manager for restrictive time intervals, with its own thread factory and a connection
        // provider that opens customer-database connections.
        this.restrictiveTimeIntervalsManager =
            new RestrictiveTimeIntervalsManager(
                ccs.getPartitionId(),
                domainId,
                threadFactory.newThreadFactory("restrTimeIntervalsMngr"),
                new DbConnectionProvider()
                {
                    // DB info is captured once when the provider object is created, so later
                    // connections use that snapshot.
                    private final DBInfo dbInfo = ccs.getDBInfo();

                    @Override
                    public Connection getConnection()
                    {
                        Connection conn = null;
                        try
                        {
                            conn = DBCon.getCustomerConnection(dbInfo);
                        }
                        catch (Exception e)
                        {
                            log.error("Error when trying to obtain connection to " + dbInfo + ": " + e);
                        }
                        return conn;
                    }
                });

        // The disposition survey controller receives a TaskDispositionedListenerImpl. That inner
        // class is where dispositions are routed to preview tasks or campaign managers.
        this.dispositionSurveyController = new DispositionSurveyController(
            log, ccs, scheduledThreadPool, new TaskDispositionedListenerImpl());

        // Created here, initialized in initCampaignData and destroyed at the end of shutdown.
        this.nlmController = NlmController.create(domainId, threadFactory);

        // Context for list filtering. It draws connections from dbInfoProvider, uses the NLM
        // executor wiper, runs on the scheduled pool and uses wall-clock time.
        LFServiceContext lfCntxt = LFServiceContext.builder()
                .fromCCS(ccs)
                .dbConnectionProviderFrom(dbInfoProvider)
                .dbExecutorsWiper(this.nlmController.getDbExecutorsWiper())
                .executor(this.scheduledThreadPool)
                .timeProvider(System::currentTimeMillis)
                .build();

        this.listFilteringService = ListFiltering.create(lfCntxt, ccs.getLogger().getName() );

        // Listener for campaign performance statistics properties, built with this controller.
        // initCampaignData registers it with the stats manager.
        this.performanceStatsPropsListener = new CampaignPerformanceStatsPropsListenerImpl(this, log);

        this.campaignsStateNotificationCntrl = CampaignsStateNotificationControllerImpl.buildFrom(this);
        
        this.validationContext = new ValidationContextImpl(this);

        // The factory is built with this controller, its logger, the partition id and the domain
        // id. It stays inactive until initCampaignData calls activate.
        this.updateListenerFactory = new UpdateNotificationListenerFactory(
                this,
                this.getLogger(),
                ccs.getPartitionId(),
                domainId);
    }

    /**
     * Forwards the completion only to a manager that already exists. An id with no manager is
     * ignored rather than causing one to be created.
     */
    public void onSpawnedTasksCompleted(Long campaignId, int lifeCircleIndex)
    {
        log.debug("onSpawnedTasksCompleted: campaignId=" + campaignId);
        CampaignMgr campaignMgr = getCampaign(campaignId);
        if (campaignMgr != null)
        {
            campaignMgr.onSpawnedTasksCompleted(lifeCircleIndex);
        }
    }

    // renaming campaign -- implementation more lightweight than creating whole campaign config
    // just to put new name inside
    public void renameCampaign(final Long campaignId, String newName)
    throws MaintenanceModeStartedException,
           EmptyCampaignNameException,
           InvalidCampaignNameException,
           DuplicateCampaignNameException,
           CampaignDoesNotExistException
    {
        // The name is validated before the lock is taken, so an empty name or one over 250
        // characters fails without blocking other campaign writers.
        log.debug("renameCampaign campaignId=" + campaignId + "; newName=" + newName);

        validateCampaignName(newName);

        // Campaign lock at level 14, the same level saveCampaign and the list and dialing setters
        // use. The finally block releases it on every path.
        Releasable lock = ccs.getDependManager().lock(ObjectType.CAMPAIGN, 14);
        try {
            // Maintenance is tested after locking, so a restriction added while waiting for the
            // lock is still honoured.
            if (restrictionsControllers.getConfigurationRC().contains(
                    
                        restrictionsControllers.getConfigurationRC().getRestrictionFactory().
                            constructUpdateRestriction())) {
                throw new MaintenanceModeStartedException();
            }

            // A campaign that already has this name is treated as a no-op. The early return still
            // releases the lock but skips the notifications and the FTP settings update at the
            // end.
            Optional<PDCampaignLocal> existingCampaignWithSameName = findCampaignByName(newName);
            if (existingCampaignWithSameName.isPresent())
            {
                if (Objects.equals(campaignId, existingCampaignWithSameName.get().getPrimaryKey()))
                {
                    log.debug("renameCampaign to the same name. Skip rename.");
                    return;
                }

                // Any other campaign with this name makes the rename fail with
                // DuplicateCampaignNameException.
                String message = "Cannot rename campaign with " + newName + ", name already exists";
                log.debug(message);
                throw new DuplicateCampaignNameException(message);
            }

            // setName on the entity is the whole database change. The value read back afterwards
            // carries the new name into the notifications.
            PDCampaignLocal localDbCampaign = campaignLH.findById(domainId, campaignId);
            localDbCampaign.setName(newName);

            PDCampaignValue campaignValue = localDbCampaign.getPDCampaignValue();

            // Only a loaded manager is told about the rename; an unloaded campaign picks up the
            // name when its manager is next built from the record.
            CampaignMgr campaign = getCampaign(campaignId);
            if (campaign != null)
            {
                campaign.onRenamed(campaignValue);
            }
            else
            {
                log.debug("renameCampaign: Naught campaign");
            }

            log.debug("Notify about AgentTopic.CAMPAIGN_UPDATE");
            // Agent clients are told the campaign changed, then supervisors and event-bus
            // listeners through updateCacheAndNotifyOfCampaignState.
            ccs.getPublishingService().publishMessage(
                    new AgentInfoMessage(100, campaignValue.getId()));

            updateCacheAndNotifyOfCampaignState(campaignValue);
        }
        catch (FinderException e)
        {
            // A missing campaign surfaces to callers as CampaignDoesNotExistException.
            log.warn("Can't rename campaign with id=" + campaignId, e);
            throw new CampaignDoesNotExistException(campaignId);
        }
        catch (RuntimeException re)
        {
            log.error("Exception occurred on campaign renaming ", re);
            throw re;
        }
        catch (MaintenanceModeStartedException e)
        {
            log.warn(e);
            throw e;
        }
        finally
        {
            log.debug("renameCampaign: complete");
            lock.release();
        }

        // Runs only when the try block completed without an exception or early return. It queues
        // the FTP settings notification on the thread pool after the lock is released.
        updateFtpUploadSettings(campaignId, domainId, scheduledThreadPool);
    }

    /**
     * Any FinderException, not only "not found", is reported as an absent Optional. Callers
     * therefore treat lookup failures as "no such name".
     */
    private Optional<PDCampaignLocal> findCampaignByName(String name)
    {
        try
        {
            PDCampaignLocal foundByName = campaignLH.findByName(domainId, name);
            return Optional.of(foundByName);
        }
        catch (FinderException e)
        {
            return Optional.absent();
        }
    }

    /**
     * Null and "" both give EmptyCampaignNameException; names over 250 characters give
     * InvalidCampaignNameException. A 250-character name passes.
     */
    private void validateCampaignName(String newName)
    throws EmptyCampaignNameException, InvalidCampaignNameException
    {
        if (Strings.isNullOrEmpty(newName))
        {
            EmptyCampaignNameException t = new EmptyCampaignNameException();
            log.debug("Name cannot be empty", t);
            throw t;
        }

        if (newName.length() > MAX_ALLOWED_NAME_LENGTH)
        {
            InvalidCampaignNameException t = new InvalidCampaignNameException(MAX_ALLOWED_NAME_LENGTH);
            log.debug("Name exceeds maximum length", t);
            throw t;
        }
    }

    /**
     * Every manager gets a new logging listener bound to it; nothing here keeps or shares these
     * listeners.
     */
    public CampaignEventListener createCampaignEventListener(CampaignMgr campaign)
    {
        return new LoggingCampaignEventListener(campaign);
    }

    /**
     * CCS loads campaign data at the end of initialization.
     */
    public void initCampaignData()
    {
        // The rate logged is the value resolved when the class was loaded.
        log.info("Init with max outgoing dialing rate: " + MAX_OUTGOING_CALL_RATE);

        // The DB info provider is initialized before any campaign work, because list filtering and
        // outbound managers draw connections from it.
        dbInfoProvider.init(ccs.getDBInfo());

        // The dispatcher, paController and csController must exist before deployCampaigns, because
        // getOrCreateCampaign passes them to each outbound manager through setEnvironment.
        this.campaignDispatcher = new CampaignDispatcherImpl(ccs);
        // Priority and ratio prioritization flags come from domain config now;
        // updateCampaignsPrioritizationSettings changes them later.
        OutboundCampaignPrioritizationSettings settings =
            ccs.getConfigManager().getOutboundCampaignPrioritizationSettings();
        campaignDispatcher.enablePrioritization(
            settings.getPriorityEnabled(),
            settings.getRatioEnabled());

        // Create campaign controller\listener to aggregate pratical statistics on agent ready\not ready
        paController = new PAController(
            DefaultTimeFactory.getCurrentTimeProvider(),
            new BasicLogger(Logger.getLogger(PAController.class.getSimpleName(), Long.toString(domainId))));
        agentListenerAdaptor = new AgentListenerAdaptor(paController);
        // The adaptor is registered under a fresh random key; shutdown removes it by instance
        // rather than by that key.
        ccs.getRouterAgentFanout().addListener(UUID.randomUUID().toString(), agentListenerAdaptor);
        // Create statistic controller
        csController = new CampaignStatisticController(
            scheduledThreadPool,
            new BasicLogger(
                Logger.getLogger(
                        CampaignStatisticController.class.getSimpleName(),
                        Long.toString(domainId))));

        notificationsManager = new NotificationsManagerImpl(ccs);

        // Activation happens before any manager exists, so outbound managers created during
        // deployment get an active factory.
        updateListenerFactory.activate();

        log.info("Loading initial data for all campaigns");

        // The switchover controller is initialized only when ccs.isPCODomain() returns false.
        if (!ccs.isPCODomain())
        {
            switchoverController.init();
        }

        // The manager is initialized, given the dialing rules manager as a source of intervals,
        // and only then activated. Activating first would run it without that source.
        restrictiveTimeIntervalsManager.init();
        restrictiveTimeIntervalsManager.registryRestrictiveTimeIntervalsSource(
            ccs.getConfigManager().getDialingRulesManager());
        restrictiveTimeIntervalsManager.activate();

        // Campaign records for deployment come from the object cache, not from a fresh database
        // query.
        Collection<PDCampaignValue> campaignsVals = ccs.getObjectsManager().getCache().getCampaigns().getValues();

        ccs.getStatsManager().setCampaignPerformanceStatsPropsListener(performanceStatsPropsListener);

        boolean isEuDomain = ccs.getConfigManager().getDomainLocationType() == DomainLocationType.EUROPE;
        // Default settings are fixed here, once per initialization, from the domain location type.
        this.defaultCampaignSettings = DefaultCampaignSettingsFactory.create(isEuDomain);
        this.nlmController.init();

        // The listener hears onBeforeStart before any campaign is queued; onStarted follows either
        // at once below or at the end of CampaignsDeploy.run.
        this.campaignControllerListener.onBeforeStart();

        // With no campaigns no deploy task runs, so readiness is reported here and the CAMPAIGNS
        // maintenance resource is accepted immediately.
        if ( (campaignsVals == null) || (campaignsVals.size() == 0) )
        {
            log.info("No campaigns for the domain");
            this.campaignControllerListener.onStarted();
            this.ccs.getMaintenanceManager().acceptResource(ResourceType.CAMPAIGNS, domainId);
        }
        else
        {
            deployCampaigns(campaignsVals);
        }

        log.info("initCampaignData(): completed");
    }

    /**
     * For every cached campaign, tells the agent state manager, publishes a UI notification and
     * writes a state. Records in state 1 or 3 get state 3 and are queued by direction; every other
     * record gets state 0. getOrCreateCampaign later turns a cached state of 3 into the isStarting
     * argument, and startCampaign skips managers that are not starting. A record in state 1
     * therefore becomes 3 and is started, while one in state 2 becomes 0 and is not.
     */
    private void deployCampaigns(Collection<PDCampaignValue> campaignsVals)
    {
        final Set<Long> inboundCampaigns = new HashSet<>();
        final Set<Long> outgoingCampaigns = new HashSet<>();

        log.info("Analyze campaigns state of the domain");

        for (PDCampaignValue cv : campaignsVals)
        {
            ccs.getAgentStateManager().onCampaignInit(cv);

            addCampaignUINotification(cv);
            if (log.isDebugEnabled())
            {
                log.debug("Considering " + cv + " for starting");
            }

            int newCampaignState = 0;
            if ((cv.getState() == 1)
                || (cv.getState() == 3))
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Put " + cv + " to deploying list");
                }
                newCampaignState = 3;
                // Direction is decided by CampaignUtils.isInbound; everything else, autodial
                // included, lands in the outgoing set, which CampaignsDeploy starts after all
                // inbound ones.
                if (CampaignUtils.isInbound(cv))
                {
                    inboundCampaigns.add(cv.getId());
                }
                else
                {
                    outgoingCampaigns.add(cv.getId());
                }
            }

            // updateDb is true, so the state is written through the persistence manager, falling
            // back to the cached value if the write is refused or fails.
            saveCampaignState(cv.getId(), newCampaignState, true);
        }

        log.info("Schedule campaigns deployment, inbound="
                        + inboundCampaigns.size()
                        + ", outbound=" + outgoingCampaigns.size());

        // Starting runs on the pool, so initCampaignData returns before campaigns are running.
        getScheduledThreadPool().execute(new CampaignsDeploy(inboundCampaigns, outgoingCampaigns));
    }

    public void stopWeb2CampaignListener() {
        this.web2CampaignListener.stop();
    }

    /**
     * Stops the controller's helpers, then every created campaign. The thread pool is not stopped
     * here but in destroy, so tasks queued during shutdown, such as state updates from
     * onCampaignEnded, can still run.
     */
    public void shutdown()
    {
        log.info("Attempting to shutdown");
        // The flag is set under the deploy lock, so a CampaignsDeploy start in progress completes
        // first and no further deploy start begins.
        lazyStartCampaignsLock.lock();
        try {
            this.isShutdownInProgress = true;
        } finally {
            lazyStartCampaignsLock.unlock();
        }

        dbInfoProvider.shutdown();

        switchoverController.shutdown();

        web2CampaignListener.shutdown();

        updateListenerFactory.shutdown();
        
        // Campaigns are shut down before the dispatcher and the PA and statistics controllers,
        // which running managers still use while stopping.
        shutdownCampaigns();

        campaignDispatcher.shutdown();

        ccs.getRouterAgentFanout().delListener(agentListenerAdaptor);
        paController.shutdown();
        csController.shutdown();
        
        this.listFilteringService.onShutdown();

        // All three restriction controllers are emptied, so any maintenance restrictions held at
        // shutdown do not carry over.
        restrictionsControllers.getConfigurationRC().removeAll();
        restrictionsControllers.getControllerRC().removeAll();
        restrictionsControllers.getDialingControllerRC().removeAll();

        restrictiveTimeIntervalsManager.shutdownNow();

        this.nlmController.destroy();

        log.info("Shutdown completed");
    }

    /**
     * Call after shutdown. shutdownNow discards queued pool tasks, including pending async state
     * saves. The list state manager is shut down with the argument 1000.
     */
    public void destroy()
    {
        log.info("Attempting to destroy");
        scheduledThreadPool.shutdownNow();
        notificationsManager.shutdown();
        clsManager.shutdown(1000L);
        log.info("Destroy completed");
    }

    /**
     * Creates the web2campaign subscription while holding topicSubscriberLock. A second call logs
     * an error and drops the stored reference before continuing.
     */
    public void createSubscribers()
    {
        this.topicSubscriberLock.lock();
        try
        {
            log.debug("Attempting to createSubscribers");
            if (Objects.nonNull(topicSubscriber))
            {
                log.error("Subscriber already exists. Attempt to call createSubscribers twice");
                topicSubscriber = null;
            }

            // When the switchover state reports both primary and started, no subscription is
            // created and the field stays null.
            if (   this.switchoverController.getSwitchoverState().isPrimary()
                && this.switchoverController.getSwitchoverState().isStarted())
            {
                log.info("Switchover is started. Do not create subscriber.");
                return;
            }

            String topicName = ccs.getPublishingService().createRealTopicName("web2campaign");
            log.info("Attempting to subscribe to topic " + topicName);
            // The same listener object serves as the message listener and the error listener. The
            // selector limits delivery to this domain's messages.
            this.topicSubscriber =
                ccs.getPublishingService().createSubscriber(
                    topicName,
                    createWeb2CampaignSelector(),
                    web2CampaignListener,
                    web2CampaignListener);
            // The publishing service may return null; that is logged as ignored and the field
            // stays null.
            if (Objects.nonNull(topicSubscriber))
            {
                log.info("Created subscriber for topic " + topicName);
            }
            else
            {
                log.warn("Subscriber creation for topic " + topicName + " was Ignored");
            }
        }
        finally
        {
            this.topicSubscriberLock.unlock();
        }
    }

    private String createWeb2CampaignSelector()
    {
        // For domain 42 this yields "msgtype=16 AND domain_id=42".
        return "msgtype=16 AND domain_id=" + domainId;
    }

    /**
     * Tears down the subscription under topicSubscriberLock. The listener is detached first, then
     * the subscriber is closed, then the error listener is removed.
     */
    void unsubscribeFromTopics()
    {
        this.topicSubscriberLock.lock();
        try
        {
            if (topicSubscriber != null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("going to destroy subscriber " + topicSubscriber);
                }
                try
                {
                    topicSubscriber.setMessageListener(null);

                    // close subscriber during cleanup
                    topicSubscriber.close();

                    ccs.getPublishingService().removeErrorListener(web2CampaignListener);
                }
                catch (Throwable e)
                {
                    // A failure while switchover is completed on primary is expected and logged at
                    // info; any other failure is logged as an error. In both cases the field is
                    // cleared below.
                    if (switchoverController.getSwitchoverState().isCompletedOnPrimary())
                    {
                        log.info("Switchover is completed. Do nothing with JMS topics.");
                    }
                    else
                    {
                        log.error("error while destroying subscriber " + topicSubscriber, e);
                    }
                }
                topicSubscriber = null;
            }
        }
        finally
        {
            this.topicSubscriberLock.unlock();
        }
    }

    /**
     * Returns the cached manager or builds one from the stored record. Lookup, DB read and
     * construction all happen inside the campaignsHash monitor, so two callers never build two
     * managers for one id, but other map readers wait while a record loads.
     */
    CampaignMgr getOrCreateCampaign(Long campaignId)
        throws CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException
    {
        // A null id is rejected as CampaignDoesNotExistException with id 0.
        if (campaignId == null)
        {
            log.info("Can not create campaign with id=null");
            throw new CampaignDoesNotExistException(0L);
        }
        CampaignMgr mgr = null;
        synchronized (campaignsHash)
        {
            CampaignMgr cm = campaignsHash.get(campaignId);
            if (cm == null)
            {
                try
                {
                    PDCampaignLocal cpgLocal = campaignLH.findById(domainId, campaignId);

                    long flags = cpgLocal.getFlags();
                    // The starting flag comes from the cached state, not from the entity just
                    // read; a cached state of 3 means the manager is built as starting.
                    int state = ccs.getObjectsManager().getCache().getCampaigns()
                        .findById(campaignId).getState();
                    boolean isStarting = (state == 3);
                    // Type tests run in order autodial, inbound, outbound. Flags that pass the
                    // autodial test always give an AutoDialCampaignMgr, whatever the other tests
                    // would say.
                    if (CampaignUtils.isAutodial(flags))
                    {
                        cm = new AutoDialCampaignMgr(
                            vccEnvironment,
                            updateListenerFactory,
                            dbInfoProvider,
                            campaignsStateNotificationCntrl,
                            campaignId, isStarting);
                    }
                    else if (CampaignUtils.isInbound(flags))
                    {
                        cm = new InboundCampaignMgr(ccs, campaignsStateNotificationCntrl, campaignId, isStarting);
                    }
                    else if (CampaignUtils.isOutbound(flags))
                    {
                        cm = new OutboundCampaignMgr(
                            vccEnvironment,
                            updateListenerFactory,
                            dbInfoProvider,
                            campaignsStateNotificationCntrl,
                            campaignId, isStarting);
                    }
                    else
                    {
                        // Flags matching none of the three types are rejected and reported to the
                        // caller as CanNotCreateCampaignMgrInstanceException.
                        throw new IllegalCampaignTypeException(campaignId);
                    }

                    // The manager is stored only after construction succeeds; any exception leaves
                    // the map unchanged.
                    campaignsHash.put(campaignId, cm);
                    if (cm instanceof BaseOutboundCampaignMgr)
                    {
                        BaseOutboundCampaignMgr bcm = (BaseOutboundCampaignMgr) cm;
                        // The environment is attached while the monitor is still held, so no other
                        // thread sees an outbound manager without its dispatcher and controllers.
                        bcm.setEnvironment(
                            this.campaignDispatcher, this.paController, this.csController);
                    }
                }
                catch (IllegalCampaignTypeException e)
                {
                    log.error("Unknown campaign type id=" + campaignId);
                    throw new CanNotCreateCampaignMgrInstanceException(campaignId);
                }
                catch (CampaignException ce)
                {
                    log.error("Could not create campaign instance ", ce);
                    throw new CanNotCreateCampaignMgrInstanceException(campaignId);
                }
                catch (FinderException fe)
                {
                    log.info("Domain " + domainId
                        + " cannot create campaign instance with id=" + campaignId, fe);
                    throw new CampaignDoesNotExistException(campaignId);
                }
            }
            mgr = cm;
        }
        return mgr;
    }

    /**
     * Pure lookup: it returns null for campaigns whose manager has not been built and never
     * touches the database.
     */
    CampaignMgr getCampaign(Long campaignId)
    {
        CampaignMgr mgr = null;
        synchronized (campaignsHash)
        {
            mgr = campaignsHash.get(campaignId);
        }
        return mgr;
    }

    public boolean getCampaignFlag(Long campaignId, int flag)
    {
        // A null or zero id returns false without a cache lookup, so id 0 never matches a
        // campaign.
        if (campaignId == null || campaignId == 0)
        {
            return false;
        }

        // Flags come from the cached campaign value; a missing entry is logged as an error and
        // returns false.
        PDCampaignValue cv = ccs.getObjectsManager().getCache().getCampaigns()
            .findById(campaignId);
        if (cv == null)
        {
            log.error("Requested flag " + flag + " for campaign " + campaignId
                + " cannot be obtained: campaign is not found!");
            return false;
        }
        return CampaignFlagsUtil.isSet(cv, flag);
    }

    /**
     * Use getCampaignFlag() instead.
     */
    @Deprecated
    public Long getCampaignFlags(Long campaignId)
    {
        // Reads the raw flag word from the cache.
        PDCampaignValue cv = ccs.getObjectsManager().getCache().getCampaigns()
            .findById(campaignId);
        if (cv != null)
        {
            return cv.getFlags();
        }
        // unknown campaigns have no flags set
        return 0L;
    }

    /**
     * Returns null when the campaign is unknown or flag bit 23 is clear. When the bit is set but
     * no credentials are stored, an FTCredentials with three null fields is returned, so null
     * means the feature is off, not merely empty.
     */
    public FTCredentials getCampaignCredentials(Long campaignId)
    {
        PDCampaignValue cv = ccs.getObjectsManager().getCache().getCampaigns()
            .findById(campaignId);

        FTCredentials result = null;

        if (cv != null && FlagsUtil.isSet(cv.getFlags(), 23))
        {
            result = cv.getFtCredentials();

            if (result == null)
            {
                result = new FTCredentials(null, null, null);
            }
        }

        return result;
    }

    public CampaignMgr getRunningCampaign(Long id)
    {
        // Only a loaded manager whose state reports running counts; an unloaded campaign returns
        // null even if its stored state says otherwise.
        CampaignMgr cm = getCampaign(id);
        if ((cm != null) && (cm.getCampaignState().isRunning()))
        {
            return cm;
        }
        return null;
    }

    /**
     * Counts running managers in memory under the map monitor. getActiveCampaignNum counts from
     * the cache and may differ from this.
     */
    public int getRunningCampaignsNum()
    {
        int runningCampaignNum = 0;
        synchronized (campaignsHash)
        {
            for (CampaignMgr cm : campaignsHash.values())
            {
                if (cm != null && cm.getCampaignState().isRunning())
                {
                    runningCampaignNum++;
                }
            }
        }
        return runningCampaignNum;
    }

    public boolean isCampaignRunning(Long id)
    {
        return getRunningCampaign(id) != null;
    }

    /**
     * Counts cached campaigns that CampaignUtils.isCampaignActive accepts, whether or not a
     * manager exists. startCampaign checks it against the account limit and checkCampaignsRunning
     * tests it for zero.
     */
    private int getActiveCampaignNum()
    {
        int activeCampaignNum = 0;
        Collection<PDCampaignValue> campaigns = ccs.getObjectsManager().getCache().getCampaigns().getValues();
        for (PDCampaignValue campaign : campaigns)
        {
            if (CampaignUtils.isCampaignActive(campaign))
            {
                activeCampaignNum++;
            }
        }
        return activeCampaignNum;
    }

    /**
     * Answered from the cached value; setListPriority and saveCampaign use it to add checks for
     * running outgoing campaigns.
     */
    private boolean isCampaignActiveOrStopping(Long id)
    {
        PDCampaignValue cv = ccs.getObjectsManager().getCache().getCampaigns()
            .findById(id);
        return CampaignUtils.isCampaignActiveOrStopping(cv);
    }

    public boolean isCampaignActive(Long id)
    {
        PDCampaignValue cv = ccs.getObjectsManager().getCache().getCampaigns().findById(id);
        return CampaignUtils.isCampaignActive(cv);
    }

    /**
     * Builds the manager if needed, but turns creation failures into a logged warning and null.
     * Every caller must null-check the result.
     */
    CampaignMgr getCampaignMgr(Long id)
    {
        CampaignMgr cm = null;
        try
        {
            cm = getOrCreateCampaign(id);
        }
        catch (CanNotCreateCampaignMgrInstanceException | CampaignDoesNotExistException e)
        {
            log.warn("Can't create campaign with id=" + id);
        }
        return cm;
    }

    /**
     * Returns the list completion for outbound-family managers and null for any other type or a
     * campaign that cannot be loaded.
     */
    public Integer getListCompletion(long campaignId, long listId)
    {
        CampaignMgr cm = getCampaignMgr(campaignId);
        if (cm != null && cm instanceof BaseOutboundCampaignMgr)
        {
            return ((BaseOutboundCampaignMgr) cm).getListCompletion(listId);
        }
        return null;
    }

    /**
     * False both for non-outbound campaigns and for ids whose manager cannot be built.
     */
    public boolean isOutOfNumbers(long campaignId)
    {
        CampaignMgr cm = getCampaignMgr(campaignId);
        if (cm != null && cm instanceof BaseOutboundCampaignMgr)
        {
            return ((BaseOutboundCampaignMgr) cm).isOutOfNumbers();
        }
        return false;
    }

    /**
     * The in-memory map is checked first; only when the campaign has no manager is the entity
     * finder queried, with any FinderException meaning false.
     */
    public boolean doesCampaignExist(long campaignId)
    {
        if (null != getCampaign(campaignId))
        {
            return true;
        }
        try
        {
            campaignLH.findById(domainId, campaignId);
            return true;
        }
        catch (FinderException e)
        {
            return false;
        }
    }

    /**
     * Lists running managers in extended form, then the dispatcher's and the disposition survey
     * controller's own dumps, logs the text at debug and returns it.
     */
    public String printActiveCampaigns()
    {
        StringBuilder buf = new StringBuilder();

        buf.append("Active Campaigns:");

        Collection<CampaignMgr> activeCampaigns = getRunningCampaigns();

        for (Iterator<CampaignMgr> i = activeCampaigns.iterator(); i.hasNext(); )
        {
            CampaignMgr cmpManager = i.next();
            buf.append("\n").append(cmpManager.toStringExtended());
        }

        buf.append("\n\n").append(campaignDispatcher);
        buf.append("\n\n").append(dispositionSurveyController.delayedDispositionsDataToString());

        String result = buf.toString();
        log.debug(result);
        return result;
    }

    /**
     * Suspends all running campaigns.
     * 'Suspend' means that campaign does not dispatch new calls.
     */
    public void suspendAllCampaigns()
    {
        campaignDispatcher.suspendAll();
    }

    /**
     * Unsuspends all running campaigns (see suspendAllCampaigns()).
     */
    public void unSuspendAllCampaigns()
    {
        campaignDispatcher.unSuspendAll();
    }

    /**
     * Counts active campaigns from the cache under the read lock (level 1). Any positive count
     * throws CampaignsAreRunningException carrying that count.
     */
    public void checkCampaignsRunning() throws CampaignsAreRunningException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Checking for running campaigns");
        }
        Releasable lock = lockForRead();
        try
        {
            int count = getActiveCampaignNum();
            if (count > 0)
            {
                throw new CampaignsAreRunningException(count);
            }
        }
        finally
        {
            lock.release();
        }
    }

    /**
     * Returns a fresh list built under the monitor, so callers can iterate it without holding the
     * map lock.
     */
    public Collection<CampaignMgr> getRunningCampaigns()
    {
        ArrayList<CampaignMgr> runningCampaignsList = null;
        synchronized (campaignsHash)
        {
            runningCampaignsList = new ArrayList<CampaignMgr>();
            for (CampaignMgr cm : campaignsHash.values())
            {
                if (cm != null && cm.getCampaignState().isRunning())
                {
                    runningCampaignsList.add(cm);
                }
            }
        }
        return runningCampaignsList;
    }

    /** Returns all CMs created for all created campaigns (regardless of campaign state). */
    Set<CampaignMgr> getAllCreatedCampaigns()
    {
        // The copy lets callers notify managers outside the monitor; managers added later are not
        // included.
        Set<CampaignMgr> createdCampaigns = new HashSet<CampaignMgr>();
        synchronized (campaignsHash)
        {
            createdCampaigns.addAll(campaignsHash.values());
        }
        return createdCampaigns;
    }

    /**
     * Creates the entity, confirms it by name and announces it. Outgoing types then get a manager
     * at once so their DB tables are checked.
     */
    public PDCampaignValue createCampaign(String campaignName, int typeFlag)
        throws FinderException, CreateException, CampaignTypeIsNotAllowed
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to createCampaign " + campaignName);
        }

        // Creation is refused with CreateException while a create restriction is present.
        if (restrictionsControllers.getConfigurationRC().contains(
            restrictionsControllers.getConfigurationRC()
                .getRestrictionFactory().constructCreateRestriction()))
        {
            throw new CreateException("Operation restricted.");
        }

        // Invalid type flags fail with IllegalArgumentException before any locking or DB work.
        if (!CampaignUtils.isValidCampaignTypeFlag(typeFlag))
        {
            throw new IllegalArgumentException("Unknown campaign type! (" + typeFlag + ")");
        }

        CampaignDialingConfig dialingConfig = ccs.getConfigManager().getCampaignDialingConfig();
        boolean isEuDomain = ccs.getConfigManager().getDomainLocationType() == DomainLocationType.EUROPE;
        // The new value is built outside the lock from the domain's location type and dialing
        // config.
        PDCampaignValue cpg = CampaignFactory.create(isEuDomain, campaignName, typeFlag, dialingConfig);

        // Campaign lock at level 8, the same level lockCampaignsForWrite uses, held across the
        // uniqueness check and the insert.
        Releasable lock = ccs.getDependManager().lock(ObjectType.CAMPAIGN, 8);
        try
        {
            if (findCampaignByName(campaignName).isPresent())
            {
                log.warn("Cannot create " + campaignName + ", campaign already exists");
                throw new CreateException(campaignName + " already exists in domain " + domainId);
            }
            PDCampaignLocal cpgLocal = campaignLH.create(domainId, cpg);
            cpg.setId(cpgLocal.getPrimaryKey());
            // The name lookup is repeated after the insert; if the new row cannot be found by
            // name, creation fails with CreateException.
            if (!findCampaignByName(campaignName).isPresent())
            {
                log.error("Could not create campaign " + campaignName);
                throw new CreateException("Could not create " + campaignName);
            }
            // The value is reloaded from the entity, so the event and later notifications carry
            // what was stored.
            cpg = cpgLocal.getPDCampaignValue();

            log.debug("Notify ObjectsManager");
            ccs.getEventBus().post(new CampaignCreatedEvent(cpg));
            log.debug("Notification processed");
        }
        finally
        {
            lock.release();
        }

        // UI notification, statistics caching and manager creation run after the lock is released.
        addCampaignUINotification(cpg);

        log.debug("Notifying StatsManager.");
        ccs.getStatsManager().cacheCampaignStatistics(cpg.getId());
        log.debug("StatsManager notified.");
        // For outgoing campaigns getCampaignMgr builds the manager, and its campaign state
        // controller checks the per-campaign DB tables.
        if (CampaignUtils.isOutgoing(cpg))
        {
            CampaignMgr cm = getCampaignMgr(cpg.getId());
            ((BaseOutboundCampaignMgr) cm).getNumberListManager().getCampaignStateController()
                    .checkCampaignDbTables();
        }

        log.info("Created campaign " + cpg);
        return cpg;
    }

    /**
     * Offers the changed profile to every created manager and logs one event naming those that
     * report being affected. Any exception, including one from a manager, ends the loop and only
     * logs a warning, so later managers are not offered the profile.
     */
    public void onDialProfileUpdated(DialProfileFullValue dialProfile, String userName, String userRole)
    {
        try
        {
            List<String> affectedCampaigns = new ArrayList<String>();
            // Collect all campaigns (CM objects) and notify them
            for (CampaignMgr cm : getAllCreatedCampaigns())
            {
                if (cm.onDialProfileUpdated(dialProfile))
                {
                    affectedCampaigns.add(cm.getCampaignName());
                }
            }
            if (affectedCampaigns.size() > 0)
            {
                ccs.getEventLogger().log(EventLogger.Source.PROFILE, dialProfile.getId(),
                    dialProfile.getName() + " profile has been changed and affects run campaigns",
                    "<b>User:</b> " + userName + "\n" + "<b>Application:</b> " + userRole
                        + getDetailsProfileInfo(dialProfile.getId())
                        + "\n\t" + "Affected campaigns: " + getAffectedCampaigns(affectedCampaigns));
            }
        }
        catch (Exception e)
        {
            log.warn("Error while save log in database.");
        }
    }

    public void onDomainAniUpdated()
    {
        // The new ANI is read before locking. The campaign (8) and dial profile (1) locks are held
        // while only running managers are told.
        String newAni = ccs.getAni();
        Releasable lock = ccs.getDependManager().lock(
                new ObjectType[] { ObjectType.CAMPAIGN, ObjectType.DIAL_PROFILE }, new int[] { 8, 1 });
        try
        {
            // Collect all campaigns (CM objects) and notify them
            for (CampaignMgr cm : getRunningCampaigns())
            {
                cm.onDomainAniUpdated(newAni);
            }
        }
        finally
        {
            lock.release();
        }
    }

    /**
     * Joins names one per line, each indented by two tabs: ["A","B"] gives "\n\t\tA\n\t\tB". The
     * buffer is trimmed before conversion.
     */
    private static String getAffectedCampaigns(List<String> affectedCampaigns)
    {
        final StringBuilder strBuff = new StringBuilder(512);
        for (String campaign : affectedCampaigns)
        {
            strBuff.append("\n").append("\t\t").append(campaign);
        }
        strBuff.trimToSize();
        return strBuff.toString();
    }

    /**
     * Switches a campaign to mode 1 with the given profile, as a workflow rule does. Outgoing
     * campaigns must first pass the profile's CRM criteria check. A missing campaign or profile
     * throws FinderException, which is logged and rethrown.
     */
    public void setDialProfileByWorkflowRule(long campaignId, Long profileId)
        throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to setCampaignProfile. CampaignId=" + campaignId
                + " , profileId=" + profileId);
        }

        Releasable lock = ccs.getDependManager().lock(ObjectType.CAMPAIGN, 14);
        try
        {
            PDCampaignLocal cpgLocal = campaignLH.findById(domainId, campaignId);
            PDCampaignValue campaign = cpgLocal.getPDCampaignValue();

            DialProfileLocal dialProfile = DialProfileUtil.getLocalHome(ccs.getPartitionId()).findById(domainId,
                profileId);

            if (CampaignUtils.isOutgoing(campaign))
            {
                // check CRM criteria before allow correct advanced mode for outgoing
                String errMsg = DialProfileValidationUtils.get().checkIsCRMCriteriaCorrect(
                    dialProfile.getCRMCriteria(), ccs);

                // A non-null message from the CRM criteria check means the profile cannot be used;
                // it becomes the CampaignException text and nothing is saved.
                if (errMsg != null)
                {
                    throw new CampaignException(errMsg);
                }
            }

            campaign.setMode(1);
            campaign.setProfileId(profileId);
            cpgLocal.update(campaign);

            // The manager notice and the event log entry happen only for a loaded manager.
            // Supervisors and the ObjectsManager are updated in every case.
            CampaignMgr cm = getCampaign(campaignId);
            if (cm != null)
            {
                cm.onCampaignUpdated(campaign);

                String message = dialProfile.getName() + " profile has been assigned to " + campaign.getName()
                    + " automatically";
                ccs.getEventLogger().log(EventLogger.Source.CAMPAIGN, campaign.getId(), message, getDetailedCampaignInfo(cm));
            }

            // Update campaign state of all opened supervisor sessions
            CampaignStateValue csv = getCampaignState(campaign);
            log.debug("Notifying PublishingService");
            ccs.getPublishingService().publishMessage(new SupervisorInfoMessage(4, 2, csv));

            log.debug("Notifying ObjectsManager.");
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAMPAIGN, campaign);
            log.debug("Notified ObjectsManager");
        }
        catch (FinderException fe)
        {
            log.error("Error while finding campaign, id=" + campaignId, fe);
            throw fe;
        }
        finally
        {
            lock.release();
        }
        log.debug("Dial profile set");
    }

    /**
     * Changes one list's dialing priority inside the campaign value, validates the whole set and
     * persists it. The checks throw before cpgLocal.update runs, so a rejected priority leaves the
     * stored campaign unchanged.
     */
    public void setListPriority(long campaignId, long listId, int priority)
        throws FinderException, CampaignException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to setListPriority. campaignId=" + campaignId + ", listId=" + listId
                + ", priority=" + priority);
        }

        Releasable lock = ccs.getDependManager().lock(new ObjectType[] { ObjectType.CAMPAIGN },
            new int[] { 14 });
        try
        {
            PDCampaignLocal cpgLocal = campaignLH.findById(domainId, campaignId);
            PDCampaignValue campaign = cpgLocal.getPDCampaignValue();

            PDListStateValue[] pdListStates = campaign.getPDListStates();

            // A campaign with a null or empty list-state array cannot have a priority set.
            if (pdListStates == null || pdListStates.length == 0)
            {
                throw new CampaignException("No lists are assigned to the campaign");
            }

            boolean found = false;
            // Only the first list state with a matching id is changed; an id not assigned to the
            // campaign fails with CampaignException.
            for (PDListStateValue pdlsv : pdListStates)
            {
                if (listId == pdlsv.getPDListId())
                {
                    found = true;
                    pdlsv.setDialingPriority(priority);
                    break;
                }
            }

            if (!found)
            {
                throw new CampaignException("Given list is not assigned to the campaign");
            }

            // Outgoing campaigns must satisfy the list priority rules, using the extended range
            // when the config enables it. Active or stopping ones must also have every priority
            // above zero.
            if (CampaignUtils.isOutgoing(campaign))
            { // extra validation for outgoing campaign
                BaseOutboundCampaignMgr.checkListsPriorities(
                    campaign, ccs.getConfigManager().isExtendedListsRange());

                if (isCampaignActiveOrStopping(campaign.getId()))
                { // extra validation for running campaign
                    BaseOutboundCampaignMgr.checkDoesListsPriorityMoreThanZero(campaign);
                }
            }

            // The whole array is passed to CCUtils.updateListPriorities, then each entry is
            // written back into the campaign value before the entity update.
            CCUtils.updateListPriorities(Arrays.asList(pdListStates));

            for (PDListStateValue pdlsv : pdListStates)
            {
                campaign.updatePDListState(pdlsv);
            }

            cpgLocal.update(campaign);
            CampaignMgr cm = getCampaign(campaignId);
            if (cm != null)
            {
                cm.onCampaignUpdated(campaign);
            }

            log.debug("Notifying ObjectsManager");
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAMPAIGN, campaign);
            log.debug("Notified ObjectsManager");
        }
        catch (FinderException fe)
        {
            log.error("Error while finding campaign, id=" + campaignId, fe);
            throw fe;
        }
        finally
        {
            lock.release();
        }
    }

    /**
     * Changes one list's dialing ratio. This requires campaign flag bit 44, and only existence
     * checks apply to the ratio itself before it is persisted and announced.
     */
    public void setListRatio(long campaignId, long listId, int ratio) throws FinderException, CampaignException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to setListRatio. campaignId=" + campaignId + ", listId=" + listId
                + ", ratio=" + ratio);
        }

        Releasable lock = ccs.getDependManager().lock(new ObjectType[] { ObjectType.CAMPAIGN },
            new int[] { 14 });
        try
        {
            PDCampaignLocal cpgLocal = campaignLH.findById(domainId, campaignId);
            PDCampaignValue campaign = cpgLocal.getPDCampaignValue();

            // With bit 44 clear the call fails before the list array is examined.
            if (FlagsUtil.isNotSet(campaign.getFlags(), 44))
            {
                throw new CampaignException("Dialing list ratios are disabled for this campaign");
            }

            PDListStateValue[] pdListStates = campaign.getPDListStates();

            if (pdListStates == null || pdListStates.length == 0)
            {
                throw new CampaignException("No lists are assigned to the campaign");
            }

            boolean found = false;
            for (PDListStateValue pdlsv : pdListStates)
            {
                if (pdlsv.getPDListId() == listId)
                {
                    found = true;
                    pdlsv.setDialingRatio(ratio);
                    break;
                }
            }

            if (!found)
            {
                throw new CampaignException("Given list is not assigned to the campaign");
            }

            for (PDListStateValue pdlsv : pdListStates)
            {
                campaign.updatePDListState(pdlsv);
            }

            cpgLocal.update(campaign);
            CampaignMgr cm = getCampaign(campaignId);
            if (cm != null)
            {
                cm.onCampaignUpdated(campaign);
            }

            log.debug("Notifying ObjectsManager");
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAMPAIGN, campaign);
            log.debug("Notified ObjectsManager");
        }
        catch (FinderException fe)
        {
            log.error("Error while finding campaign, id=" + campaignId, fe);
            throw fe;
        }
        finally
        {
            lock.release();
        }
    }
    
    /**
     * Sets the campaign's own dialing priority, outbound campaigns only. The value is set on the
     * copy and validated before the single field is written to the entity.
     */
    public void setCampaignDialingPriority(long campaignId, int dialingPriority)
        throws FinderException, CampaignException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to setCampaignDialingPriority. campaignId=" + campaignId + ", dialingPriority="
                + dialingPriority);
        }

        Releasable lock = ccs.getDependManager().lock(new ObjectType[]{ObjectType.CAMPAIGN},
                new int[]{14});
        try
        {
            PDCampaignLocal cpgLocal = campaignLH.findById(domainId, campaignId);
            PDCampaignValue campaign = cpgLocal.getPDCampaignValue();

            if (!CampaignUtils.isOutbound(campaign))
            {
                throw new CampaignException("Campaign " + campaign.getName() + " is not outbound");
            }

            campaign.setDialingPriority(dialingPriority);
            // Validation runs against the modified value; a failure throws before the entity is
            // touched.
            CampaignDialingPriorityValidatorFactory.create(campaign, validationContext).validate();

            cpgLocal.setDialingPriority(dialingPriority);

            log.debug("Notifying CampaignManager: cmpId=" + campaignId);
            CampaignMgr cm = getCampaign(campaignId);
            // Only managers that are OutboundCampaignMgr instances get onDialingPriorityChanged;
            // other loaded managers are not told.
            if ((cm != null) && (cm instanceof OutboundCampaignMgr))
            {
                ((OutboundCampaignMgr) cm).onDialingPriorityChanged(campaign);
            }

            log.debug("Notifying ObjectsManager: cmpId=" + campaignId);
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAMPAIGN, campaign);
            log.debug("Notified ObjectsManager: cmpId=" + campaignId);
        }
        catch (FinderException fe)
        {
            log.error("Error while finding campaign, id=" + campaignId, fe);
            throw fe;
        }
        finally
        {
            lock.release();
        }
    }

    /**
     * Same flow as setCampaignDialingPriority, for the campaign dialing ratio and its own
     * validator.
     */
    public void setCampaignDialingRatio(long campaignId, int dialingRatio) throws FinderException, CampaignException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to setCampaignDialingRatio. campaignId=" + campaignId + ", dialingRatio="
                + dialingRatio);
        }

        Releasable lock = ccs.getDependManager().lock(new ObjectType[]{ObjectType.CAMPAIGN},
                new int[]{14});
        try
        {
            PDCampaignLocal cpgLocal = campaignLH.findById(domainId, campaignId);
            PDCampaignValue campaign = cpgLocal.getPDCampaignValue();

            if (!CampaignUtils.isOutbound(campaign))
            {
                throw new CampaignException("Campaign " + campaign.getName() + " is not outbound");
            }

            campaign.setDialingRatio(dialingRatio);
            CampaignDialingRatioValidatorFactory.create(campaign, validationContext).validate();

            cpgLocal.setDialingRatio(dialingRatio);

            log.debug("Notifying CampaignManager: cmpId=" + campaignId);
            CampaignMgr cm = getCampaign(campaignId);
            if ((cm != null) && (cm instanceof OutboundCampaignMgr))
            {
                ((OutboundCampaignMgr) cm).onDialingRatioChanged(campaign);
            }

            log.debug("Notifying ObjectsManager: cmpId=" + campaignId);
            ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.CAMPAIGN, campaign);
            log.debug("Notified ObjectsManager: cmpId=" + campaignId);
        }
        catch (FinderException fe)
        {
            log.error("Error while finding campaign, id=" + campaignId, fe);
            throw fe;
        }
        finally
        {
            lock.release();
        }
    }

    /**
     * Validates a full campaign value, cleans attributes that its settings make unusable, persists
     * it and notifies the manager, agents and supervisors. Checks that need no lock run first. The
     * rest run under campaign (14), IVR (5) and user (1) locks, and the FTP update is queued after
     * release. Any check that throws stops the save before cpgLocal.update.
     */
    public void saveCampaign(PDCampaignValue campaign, String userName, String userRole)
        throws CampaignException,
            CampaignConfigurationException, MaintenanceModeStartedException, FinderException,
            CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException,
            ExtensionLengthTooSmallException, ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException, BothIVRAndPromptAreSpecifiedInDispoException,
            PromptNotFoundException, IVRScriptNotFoundException, AnsMachineTimeoutIsInvalidException,
            WrapupDispositionIsNotRelatedWithCampaignException, ProhibitedDialingModeException,
            CampaignTypeIsNotAllowed
    {
        PDCampaignValue newCampaignValue = null;

        log.info("Attempting to saveCampaign " + campaign);

        // The deep dump and the Base64 preview of the "Script" attribute are built only when debug
        // logging is on.
        if (XDocletGeneratedValueDeepToStringHelper.getLogger().isDebugEnabled())
        {
            XDocletGeneratedValueDeepToStringHelper.getLogger().debug("Campaign attributes:\n"
                + XDocletGeneratedValueDeepToStringHelper.suppressedDeepToString(campaign));
            log.debug(String.format("saveCampaign: CampaignId=%d, Script=%s", campaign.getId(),
                DeepToStringHelper.encodeBase64WithEllipsis((byte[]) campaign.getAttribute("Script"))));
        }

        validateCampaignName(campaign.getName());

        // Verify that the name is a valid length
        if (campaign.getSurveyName() != null && campaign.getSurveyName().length() > MAX_ALLOWED_NAME_LENGTH)
        {
            CampaignConfigurationException t = new InvalidSurveyNameException();
            log.error("Error save campaign", t);
            throw t;
        }

        // Verify that the description is a valid length
        if (campaign.getSurveyDescription() != null
            && campaign.getSurveyDescription().length() > MAX_ALLOWED_NAME_LENGTH)
        {
            CampaignConfigurationException t = new InvalidSurveyDescriptionException();
            log.error("Error save campaign", t);
            throw t;
        }
        // Notice emails are reformatted with "," and ";" as separators; a formatting failure
        // becomes a CampaignException carrying its message.
        if ((campaign.getNoticeEmails() != null))
        {
            try
            {
                campaign.setNoticeEmails(EmailUtils.formatEmailsString(campaign.getNoticeEmails(), ",;"));
            }
            catch (Exception e)
            {
                log.error("Exception when formatting notice email string", e);
                CampaignException t = new CampaignException(e.getMessage());
                log.error("Error save campaign", t);
                throw t;
            }
        }

        // Settings validation runs before locking, so invalid settings fail without blocking other
        // writers.
        CampaignSettingsValidator.validate(campaign, validationContext);

        Releasable lock = ccs.getDependManager().lock(
            new ObjectType[] { ObjectType.CAMPAIGN, ObjectType.IVR, ObjectType.USER },
            new int[] { 14, 5, 1 });
        try
        {
            // Maintenance is checked after locking, so a restriction added while waiting for the
            // lock still blocks the save.
            if (restrictionsControllers.getConfigurationRC().contains(
                restrictionsControllers.getConfigurationRC()
                    .getRestrictionFactory().constructUpdateRestriction()))
            {
                throw new MaintenanceModeStartedException();
            }

            // check name uniqueness before update
            Optional<PDCampaignLocal> existingCampaignWithSameName = findCampaignByName(campaign.getName());
            // Finding the same name on a different id is a duplicate; finding it on this
            // campaign's own id is allowed.
            if (existingCampaignWithSameName.isPresent())
            {
                if (!Objects.equals(campaign.getId(), existingCampaignWithSameName.get().getPrimaryKey()))
                {
                    DuplicateCampaignNameException t = new DuplicateCampaignNameException(campaign.getName());
                    log.debug("Error save campaign", t);
                    throw t;
                }
            }

            // With survey enabled, the survey target must be set, differ from this campaign, exist
            // in the cache, be inbound and not have its own survey enabled. This campaign must not
            // already be another campaign's survey target.
            if (CampaignUtils.isSurveyEnabled(campaign))
            {
                Long surveyCampaignId = campaign.getSurveyCampaignId();
                if (surveyCampaignId == null)
                {
                    throw new SurveyCampaignIsNotSelectedException();
                }
                if (surveyCampaignId.equals(campaign.getId()))
                {
                    throw new CanNotSurveyItselfException();
                }
                PDCampaignValue surveyCampaign = ccs.getObjectsManager().getCache()
                    .getCampaigns().findById(surveyCampaignId);
                if (surveyCampaign == null)
                {
                    throw new SurveyCampaignDoesNotExistsException();
                }
                if (!CampaignUtils.isInbound(surveyCampaign))
                {
                    throw new IncorrectTypeOfSurveyCampaignException();
                }
                if (CampaignUtils.isSurveyEnabled(surveyCampaign))
                {
                    throw new SurveyEnabledForSurveyCampaignException(surveyCampaignId);
                }
                // The survey variable is optional; when given it must exist and be of BOOLEAN
                // type.
                Long surveyCavId = campaign.getSurveyCavId();
                if (surveyCavId != null)
                {
                    CAVFullValue cav = ccs.getObjectsManager().getCache().getCavs()
                        .findById(surveyCavId);
                    if (cav == null)
                    {
                        throw new SurveyCavDoesNotExistsException();
                    }
                    if (!CRMFieldDataType.BOOLEAN.equals(cav.getType()))
                    {
                        throw new IncorrectTypeOfSurveyCavException();
                    }
                }

                // A non-null result means another campaign already uses this one as its survey
                // target; the exception carries that campaign's id.
                Long surveyedCampaignId = campaignLH.findSurveyedCampaignId(campaign.getId());
                if (surveyedCampaignId != null)
                {
                    throw new AlreadySurveyAnotherCampaignException(surveyedCampaignId);
                }
            }

            // A non-null extension must pass the phone extension format and length checks, which
            // throw their specific exceptions.
            String extension = campaign.getExtension();
            if (extension != null)
            {
                PhoneUtils.checkExtension(extension);
            }

            // The variable holds the disposition being validated, so a ScriptException can name it
            // in InvalidIVRScriptInCampaignDisposition.
            PDDispositionFullValue tmpDisposition = null;
            try
            {
                for (PDDispositionFullValue currentDisposition : campaign.getPDDispositions().getAdded())
                {
                    tmpDisposition = currentDisposition;
                    ccs.getConfigManager().getDispositionManager().validateDisposition(currentDisposition);
                }
                for (PDDispositionFullValue currentDisposition : campaign.getPDDispositions().getUpdated())
                {
                    tmpDisposition = currentDisposition;
                    ccs.getConfigManager().getDispositionManager().validateDisposition(currentDisposition);
                }
            }
            catch (ScriptException se)
            {
                throw new InvalidIVRScriptInCampaignDisposition(
                    "Disposition " + tmpDisposition.getName() + " has invalid IVR script " + se.getScriptName()
                        + "\n" + se.getMessage(), se.getScriptName(), tmpDisposition.getName());
            }

            // if editing campaign, verify extension unused before
            PDCampaignValue oldValue = ccs.getObjectsManager().getCache().getCampaigns()
                .findById(campaign.getId());
            // When an existing campaign's non-blank extension changes, the old extension must not
            // be referenced by any IVR script; otherwise the save fails with CampaignException.
            if (oldValue != null && !StrUtils.isBlank(oldValue.getExtension())
                && !oldValue.getExtension().equals(campaign.getExtension()))
            {
                try
                {
                    ccs.getConfigManager().checkIsObjectInUseByIvrScript(new CampaignExtension(oldValue));
                }
                catch (RemovingObjectIsInUseException e)
                {
                    log.warn("Cannot modify extension of campaign due to old extension used: " + e.getMessage());
                    throw new CampaignException(
                        "Cannot modify extension of campaign due to old extension used: " + e.getMessage());
                }
            }

            CampaignDialSettingsValidationUtils.get().checkCallWrapupSettings(campaign);

            // A wrapup disposition with a non-zero id must appear among the campaign's disposition
            // attributes; id 0 skips the check.
            if (campaign.getCallWrapupDisposition() != null)
            {
                Long wrapupDispositionId = campaign.getCallWrapupDisposition().getId();
                if (!wrapupDispositionId.equals(0L))
                {
                    PDCampaignDispositionAttributeValue[] dispos = campaign.getPDCampaignDispositionAttributes();
                    boolean wasFound = false;
                    for (PDCampaignDispositionAttributeValue dispo : dispos)
                    {
                        if (wrapupDispositionId.equals(dispo.getId()))
                        {
                            wasFound = true;
                            break;
                        }
                    }

                    if (!wasFound)
                    {
                        throw new WrapupDispositionIsNotRelatedWithCampaignException(wrapupDispositionId);
                    }
                }
            }

            // Added and updated disposition attributes must each carry non-zero flags within
            // DISPOSITION_FLAGS_MASK.
            for (PDCampaignDispositionAttributeValue dispo : campaign.getAddedPDCampaignDispositionAttributes())
            {
                validateDispositionAttributes(campaign, dispo);
            }
            for (PDCampaignDispositionAttributeValue dispo : campaign.getUpdatedPDCampaignDispositionAttributes())
            {
                validateDispositionAttributes(campaign, dispo);
            }

            // The dialing-config check's exception is turned into ProhibitedDialingModeException,
            // keeping the mode and the autodial indicator.
            try
            {
                CampaignConfigUtils.checkDialingConfigAllowed(campaign, this.ccs.getConfigManager().getCampaignDialingConfig());
            }
            catch (CampaignHasProhibitedDialingModeException e)
            {
                throw new ProhibitedDialingModeException(e.getProhibitedDialingMode(), e.isAutoDialConfiguration());
            }

            //extra validation for outgoing campaign
            if (CampaignUtils.isOutgoing(campaign))
            {
                BaseOutboundCampaignMgr.checkListsPriorities(
                    campaign, ccs.getConfigManager().isExtendedListsRange());
            }

            // An outgoing campaign that is active or stopping must keep at least one list, and
            // every list priority must be above zero.
            if (CampaignUtils.isOutgoing(campaign) && isCampaignActiveOrStopping(campaign.getId()))
            {
                // extra validation for running campaign
                if (campaign.getPDListStates().length == 0)
                {
                    throw new CampaignException("Cannot save running campaign without lists");
                }
                BaseOutboundCampaignMgr.checkDoesListsPriorityMoreThanZero(campaign);
            }

            // Inbound campaigns reject negative counts for lines, VIVR sessions and universal
            // workflow sessions.
            if (CampaignUtils.isInbound(campaign))
            {
                if (campaign.getNumLines() < 0)
                {
                    log.warn("Customer tried to save a campaign with numLines < 0");
                    throw CampaignInvalidNumOfLinesException.negativeNumberOfInboundLines();
                }

                if (campaign.getMaxNumVivrSessions() < 0)
                {
                    log.warn("Customer tried to save a campaign with MaxNumVivrSessions < 0");
                    throw CampaignInvalidNumOfLinesException.negativeNumberOfVivrSessions();
                }

                if (campaign.getMaxNumUniversalWfSessions() < 0)
                {
                    log.warn("Customer tried to save a campaign with MaxNumUniversalWfSessions < 0");
                    throw CampaignInvalidNumOfLinesException.negativeNumberOfUniversalWfSessions();
                }

                // Only enabled channels count. With visual and text channels disabled, numLines 0
                // alone fails. With both enabled, all three counts must be zero to fail, so
                // numLines 0 with one VIVR session passes.
                boolean allLinesAreZero = (campaign.getNumLines() == 0);
                if (ccs.getConfigManager().getIvrChannelConfig().isVisualChannelEnabled()) {
                    allLinesAreZero &= (campaign.getMaxNumVivrSessions() == 0);
                }
                if (ccs.getConfigManager().getIvrChannelConfig().isAnyTextChannelEnabled()) {
                    allLinesAreZero &= (campaign.getMaxNumUniversalWfSessions() == 0);
                }
                if (allLinesAreZero)
                {
                    log.warn("Customer tried to save a campaign with numLines == 0"
                                + " and MaxNumVivrSessions == 0 and MaxNumUniversalWfSessions == 0");
                    throw CampaignInvalidNumOfLinesException.zeroInboundLinesAndTextSessionsConfigured();
                }
            }

            // Inbound limits come from the service: lines always, VIVR sessions only when the
            // visual channel is enabled, universal sessions only when a text channel is enabled.
            if (CampaignUtils.isInbound(campaign) && (campaign.getNumLines() > ccs.getMaxInboundLines()))
            {
                log.warn("Customer tried to save a campaign with numLines > " + ccs.getMaxInboundLines());
                throw CampaignMaxLinesNumberIsExceededException.maxInboundLinesNumberIsExceeded(
                    ccs.getMaxInboundLines());
            }

            if (CampaignUtils.isInbound(campaign) &&
                ccs.getConfigManager().getIvrChannelConfig().isVisualChannelEnabled() &&
                (campaign.getMaxNumVivrSessions() > ccs.getMaxVivrSessions()))
            {
                log.warn("Customer tried to save a campaign with MaxNumVivrSessions > " + ccs.getMaxVivrSessions());
                throw CampaignMaxLinesNumberIsExceededException.maxNumVivrSessionsExceeded(ccs.getMaxVivrSessions());
            }

            if (CampaignUtils.isInbound(campaign) &&
                ccs.getConfigManager().getIvrChannelConfig().isAnyTextChannelEnabled() &&
                (campaign.getMaxNumUniversalWfSessions() > ccs.getMaxUniversalWfSessions()))
            {
                log.warn("Customer tried to save a campaign with MaxNumUniversalWfSessions > " + ccs.getMaxUniversalWfSessions());
                throw CampaignMaxLinesNumberIsExceededException.maxNumUniversalWfSessionsExceeded(ccs.getMaxUniversalWfSessions());
            }

            // Autodial campaigns need at least one line.
            if (CampaignUtils.isAutodial(campaign) && (campaign.getNumLines() < 1))
            {
                log.warn("Customer tried to save a campaign with numLines < 1");
                throw CampaignInvalidNumOfLinesException.zeroInboundLinesForAutodialConfigured();
            }

            if (CampaignUtils.isAutodial(campaign))
            {
                OutboundCallsConfig outboundCallsConfig = ccs.getConfigManager().getOutboundCallsConfig();

                // The autodial ceiling comes from the outbound calls config. When it is below the
                // domain's max outbound calls, exceeding it throws
                // CampaignAutoLinesNumberIsExceededException; otherwise the max outbound calls
                // figure is reported.
                int autoCallsNumber = DomainConfigUtils.calcOutboundLinesThreshold(outboundCallsConfig);

                if (campaign.getNumLines() > autoCallsNumber)
                {
                    if (autoCallsNumber < outboundCallsConfig.getMaxOutboundCalls())
                    {
                        log.warn("Customer tried to save a campaign with numLines > " + autoCallsNumber + " (max auto lines)");
                        throw new CampaignAutoLinesNumberIsExceededException(autoCallsNumber);
                    }
                    else
                    {
                        log.warn("Customer tried to save a campaign with numLines > " + outboundCallsConfig.getMaxOutboundCalls() + " (max outbound lines)");
                        throw new CampaignOutboundLinesNumberIsExceededException(outboundCallsConfig.getMaxOutboundCalls());
                    }
                }
            }

            // DNISes linked to each removed or added master DNIS are removed or added too, before
            // the whole set is validated.
            for (DNISValue dnisValue : getLinkedDNISes(campaign.getRemovedDNISs()))
            {
                campaign.removeDNIS(dnisValue);
            }
            for (DNISValue dnisValue : getLinkedDNISes(campaign.getAddedDNISs()))
            {
                campaign.addDNIS(dnisValue);
            }
            ccs.getConfigManager().validateDnis(campaign);

            // The extension checker rejects an extension that clashes, keyed by this campaign's
            // id.
            ccs.getExtensionChecker().checkCampaignExtension(campaign.getId(), campaign.getExtension());

            // IVR schedule processing
            IvrSchedule schedule = null;
            // An outgoing campaign in advanced mode must reference an existing profile whose CRM
            // criteria pass. A missing profile becomes DialProfileDoesNotExistException.
            if (CampaignUtils.isOutgoing(campaign))
            {
                try
                {
                    if (CampaignUtils.isAdvancedMode(campaign))
                    {
                        DialProfileLocal dialProfile = DialProfileUtil.getLocalHome(ccs.getPartitionId()).
                            findById(domainId, campaign.getProfileId());
                        // check CRM criteria before allow correct advanced mode for outgoing
                        String errMsg = DialProfileValidationUtils.get().checkIsCRMCriteriaCorrect(
                                            dialProfile.getCRMCriteria(), ccs);
                        if (errMsg != null)
                        {
                            throw new CampaignException(errMsg);
                        }
                    }
                }
                catch (FinderException fe)
                {
                    String errMsg = "Domain " + domainId + " - Error when attempting to save campaign " + campaign.getId()
                                        + (CampaignUtils.isAdvancedMode(campaign)?" with profile " + campaign.getProfileId():"");
                    log.error(errMsg, fe);
                    throw new DialProfileDoesNotExistException();
                }

                // An outbound campaign in PREVIEW dialing mode has its list dialing mode set to
                // LIST_PENESTRATION in the flags before saving.
                if (CampaignUtils.isOutbound(campaign))
                {
                    if (CampaignAttributes.DialingMode.getDialingMode(campaign.getFlags())
                        == CampaignAttributes.DialingMode.PREVIEW)
                    {
                        campaign.setFlags(CampaignListDialingMode.setFlags(
                            campaign.getFlags(), CampaignListDialingMode.LIST_PENESTRATION));
                    }
                }
            }

            AbstractIvrScheduler ivrSchedulerRef = null;
            CampaignMgr cm;
            try
            {
                // The IVR schedule is processed only for non-outbound campaigns. If unmarshalling
                // fails, the error is logged and reported as a CampaignException.
                if ((campaign.getIvrSchedule() != null) && (!CampaignUtils.isOutbound(campaign)))
                {
                    try
                    {
                        // Unmarshalling failures surface as CampaignException with the parser's
                        // message.
                        schedule = ScheduleSerializer.getInstance().unmarshall(campaign.getIvrSchedule());
                    }
                    catch (Exception e)
                    {
                        log.error("Error during unmarshalling of IVR schedule from String", e);
                        throw new CampaignException("Invalid IVR schedule: " + e.getMessage(), e);
                    }

                    // The campaign's IVR script set is rebuilt from the schedule. The old and new
                    // lists are compared so only the differences are removed and added.
                    ArrayList<IvrScriptLightValue> oldScriptSet = new ArrayList<IvrScriptLightValue>();
                    oldScriptSet.addAll(Arrays.asList(campaign.getIvrScripts()));
                    ArrayList<IvrScriptLightValue> newScriptSet = new ArrayList<IvrScriptLightValue>();
                    Set<Long> domainSchedules = new HashSet<>();
                    for (ScheduleEntry entry : schedule.getEntries())
                    {
                        // Each domain schedule entry must exist in the cache, appear only once and
                        // carry no script of its own.
                        if (entry.isDomainSchedule())
                        {
                            if (ccs.getObjectsManager().getCache().getSchedules().findById(entry.getDomainScheduleId())
                                == null)
                            {
                                throw new CampaignScheduleDoesNotExistException(
                                    "IVR schedule contains invalid entries", Sets.newHashSet(entry.getName()));
                            }
                            if (domainSchedules.contains(entry.getDomainScheduleId()))
                            {
                                throw new CampaignDomainScheduleUsedMoreThanOnceException(
                                    "Domain schedule is used more than once", entry.getDomainScheduleId());
                            }
                            if (entry.getScriptId() != null)
                            {
                                throw new CampaignDomainScheduleAndScriptSelectedException(
                                    "IVR script and domain schedule can't be selected both", entry.getName());
                            }
                            domainSchedules.add(entry.getDomainScheduleId());
                        }

                        // The script id used by an entry is resolved through the schedule cache
                        // for domain schedule entries. addScript fails with CampaignException for
                        // ids it cannot find.
                        Long scriptId = entry
                                .getUsedIvrScriptId(id -> ccs.getObjectsManager().getCache()
                                    .getSchedules().findById(id));
                        addScript(newScriptSet, scriptId);
                    }
                    // The collected domain schedule ids replace the campaign's set.
                    campaign.setDomainSchedules(domainSchedules);

                    for (IvrScriptLightValue script : oldScriptSet)
                    {
                        if (!newScriptSet.contains(script))
                        {
                            campaign.removeIvrScript(script);
                        }
                    }
                    for (IvrScriptLightValue script : newScriptSet)
                    {
                        if (!oldScriptSet.contains(script))
                        {
                            campaign.addIvrScript(script);
                        }
                    }
                }
                // Outgoing campaigns get a manager built if needed; for others only an already
                // loaded manager is used, so an unloaded inbound campaign gets no manager notice.
                if (CampaignUtils.isOutgoing(campaign))
                {
                    cm = getOrCreateCampaign(campaign.getId());
                }
                else
                {
                    cm = getCampaign(campaign.getId());
                }

                // now we need to create schedulers to validate them first before starting saving

                ivrSchedulerRef = validateIvrScheduler(campaign, new BasicLogger(log));

                // Prompt and IVR script for queue timeout are cleared unless the queue timeout
                // action actually uses them.
                CampaignAttributes.OnQueueTimeoutAction oqta
                    = CampaignAttributes.OnQueueTimeoutAction.getAction(campaign.getFlags());

                // Clean up unusable attributes.

                if (oqta != CampaignAttributes.OnQueueTimeoutAction.PLAY_PROMPT)
                {
                    campaign.setPromptForQueueTimeout(null);
                }
                if (oqta != CampaignAttributes.OnQueueTimeoutAction.START_IVR)
                {
                    campaign.setIvrScriptForQueueTimeout(null);
                }

                // When bit 16 is clear or the analyze level is 1, the answer machine action is
                // forced to HANGUP. The two clean-ups below then clear both the prompt and the IVR
                // script.
                if (FlagsUtil.isNotSet(campaign.getFlags(), 16)
                    || (campaign.getAnalyzeLevel() == 1))
                {
                    // We are not analyse answer machines. The selected answer machine action is unusable attribute.
                    campaign.setFlags(CampaignAttributes.OnAnswerMachineAction.HANGUP.applyAction(campaign
                        .getFlags()));
                }

                CampaignAttributes.OnAnswerMachineAction oama
                    = CampaignAttributes.OnAnswerMachineAction.getAction(campaign.getFlags());
                
                if (oama != CampaignAttributes.OnAnswerMachineAction.PLAY_PROMPT)
                {
                    // Answer machine action is not "PLAY PROMPT". The selected prompt is unusable attribute.
                    campaign.setPromptForAnswerMachine(null);
                }

                if (oama != CampaignAttributes.OnAnswerMachineAction.START_IVR)
                {
                    // Answer machine action is not "START IVR". The selected IVR script is unusable attribute.
                    campaign.setIvrScriptForAnswerMachine(null);
                }

                // The wrapup reason code is kept only when a wrapup disposition exists and flag
                // bit 49 is set.
                if ((campaign.getCallWrapupDisposition() == null)
                    || (FlagsUtil.isNotSet(campaign.getFlags(), 49)))
                {
                    campaign.setCallWrapupReasonCode(null);
                }

                // Additional cleanups:

                // If the advanced mode is not used the profile ID is unusable attribute. This value should be null.
                if (!CampaignUtils.isAdvancedMode(campaign))
                {
                    campaign.setProfileId(null);
                }

                // If the campaign has the survey not enabled the surveyCampaignId and the surveyCavId is unusable
                if (!CampaignUtils.isSurveyEnabled(campaign))
                {
                    campaign.setSurveyCampaignId(null);
                    campaign.setSurveyCavId(null);
                }

                // The entity update happens only after every validation and clean-up above; the
                // stored value is reloaded for notifications.
                PDCampaignLocal cpgLocal = campaignLH.findById(domainId, campaign.getId());
                cpgLocal.update(campaign);
                newCampaignValue = cpgLocal.getPDCampaignValue();

                // A null "Script" attribute leaves the stored script untouched. A new script is
                // always written, but agents are told only when its bytes differ from the old one,
                // for which a null old script counts as different.
                byte[] newScript = (byte[]) campaign.getAttribute("Script");
                if (newScript != null)
                {
                    byte[] oldScript = cpgLocal.getScript();
                    cpgLocal.setScript(newScript);
                    if (!Arrays.equals(newScript, oldScript))
                    {
                        ccs.getFreedomAgentMessenger().campaignScriptUpdated(newCampaignValue.getId());
                    }
                }
            }
            catch (FinderException fe)
            {
                log.error("Error while saving campaign " + campaign, fe);
                throw fe;
            }
            catch (CampaignException ce)
            {
                log.info("CampaignException occurred while saving campaign: ", ce);
                throw ce;
            }

            // Notification failures from the manager propagate as CampaignException after the
            // entity is already updated.
            if (cm != null)
            {
                try
                {
                    Long oldProfileId = (cm.getDialProfile() == null ? null : cm.getDialProfile().getId());
                    Long newProfileId = newCampaignValue.getProfileId();

                    // Equivalent to the ids being unequal, nulls included: old null and new 5
                    // gives true, 5 and 5 gives false, 5 and null gives true.
                    boolean profileChanged = (oldProfileId == null && newProfileId != null)
                        || (oldProfileId != null && newProfileId == null)
                        || (oldProfileId != null && newProfileId != null && !oldProfileId.equals(newProfileId));

                    // notify campaign about the updated campaign settings
                    cm.onCampaignUpdated(newCampaignValue);

                    ivrSchedulerRef = null;

                    // For an active campaign, a changed profile makes the manager re-check the
                    // profile criteria and stop if they fail; a manual-change event is logged
                    // either way.
                    if (cm.getCampaignState().isActive())
                    {
                        if (profileChanged)
                        {
                            // if profile has changed then we need to additionally validate it
                            // if restrictions were broken then stop campaign
                            cm.checkProfileCriteriaAndStop();
                        }

                        String message = "Settings have been changed manually for campaign " + campaign.getName();
                        ccs.getEventLogger().log(EventLogger.Source.CAMPAIGN, campaign.getId(), message,
                            "<b>User:</b> " + userName + "\n"
                                + "<b>Application:</b> " + userRole + getDetailedCampaignInfo(cm));
                    }
                }
                catch (CampaignException e)
                {
                    log.error("Error while notifying campaign manager " + cm + " that campaign has been updated", e);
                    throw e;
                }
            }

            log.debug("Notifying AgentStateManager");
            // Agent state manager, agent clients, supervisors and event-bus listeners are told
            // about the saved value while the lock is still held.
            ccs.getAgentStateManager().onCampaignUpdated(campaign);

            log.debug("Notifying PublishingService");
            ccs.getPublishingService().publishMessage(
                new AgentInfoMessage(100, newCampaignValue.getId()));
            log.debug("Notified PublishingService");

            // The reloaded value, not the caller's argument, is what supervisors and event
            // listeners receive.
            updateCacheAndNotifyOfCampaignState(newCampaignValue);
        }
        catch (RuntimeException re)
        {
            log.error("Exception occurred on campaign saving ", re);
            throw re;
        }
        catch (MaintenanceModeStartedException e)
        {
            log.warn(e);
            throw e;
        }
        finally
        {
            lock.release();
        }

        // Queued only when the whole locked section succeeded, since every exception path
        // rethrows.
        updateFtpUploadSettings(campaign.getId(), domainId, scheduledThreadPool);

        if (log.isDebugEnabled())
        {
            log.debug("Saved campaign " + newCampaignValue.getId());
        }
    }

    /**
     * Resolves the id through the IVR script local home and appends its light value; a missing
     * script becomes a CampaignException naming the id.
     */
    private void addScript(ArrayList<IvrScriptLightValue> scripts, Long scriptId)
        throws CampaignException
    {
        try
        {
            IvrScriptLocal scriptLocal = IvrScriptUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(scriptId);
            scripts.add(scriptLocal.getIvrScriptLightValue());
        }
        catch (FinderException fe)
        {
            String errMsg = "Cannot find IVR script " + scriptId;
            log.warn(errMsg, fe);
            throw new CampaignException(errMsg);
        }
    }

    /**
     * Creates the IVR scheduler for the campaign configuration and validates it.
     *
     * @param campaign
     *            Campaign configuration.
     * @param logger
     *            Logger for the scheduler.
     * @return the validated scheduler
     * @throws CampaignException
     *             Generic exception wrapper. IVRSchedulerException encapsulates specific causes.
     */
    private AbstractIvrScheduler validateIvrScheduler(PDCampaignValue campaign, com.syratec.util.interfaces.Logger logger)
        throws CampaignException
    {
        AbstractIvrScheduler ivrScheduler;
        // The scheduler type follows the campaign type in the order autodial, outbound, inbound.
        // Outbound campaigns build theirs from campaign and domain settings rather than the
        // schedule string. Any other type throws RuntimeException.
        if (CampaignUtils.isAutodial(campaign))
        {
            ivrScheduler = this.ccs.getConfigManager().getIvrSchedulerFactory().createAutodialScheduler(
                campaign.getIvrSchedule(), logger);
        }
        else if (CampaignUtils.isOutbound(campaign))
        {
            CampaignSettings newCampaignSettings = CampaignSettings.builder()
                .apply(campaign).apply(this.ccs.getConfigManager().getDomainConfig()).build();
            ivrScheduler =
                this.ccs.getConfigManager().getIvrSchedulerFactory().createOutboundScheduler(newCampaignSettings, logger);
        }
        else if (CampaignUtils.isInbound(campaign))
        {
            ivrScheduler = this.ccs.getConfigManager().getIvrSchedulerFactory().createInboundScheduler(
                campaign.getIvrSchedule(), logger);
        }
        else
        {
            throw new RuntimeException("Unknown campaign type");
        }

        // The caller only keeps the validated scheduler as a check; validation failures throw
        // CampaignException before anything is saved.
        ivrScheduler.validate();
        return ivrScheduler;
    }

    private void validateDispositionAttributes(PDCampaignValue campaign, PDCampaignDispositionAttributeValue dispo)
        throws CampaignException
    {
        // Flags of 0 fail, as does any bit outside DISPOSITION_FLAGS_MASK, which makes flags &
        // ~mask non-zero. The message resolves the disposition name from the cache.
        if (dispo.getFlags() == 0 || (dispo.getFlags() & ~PDCampaignDispositionAttributes.DISPOSITION_FLAGS_MASK) != 0)
        {
            // error condition
            log.debug("Cannot save campaign id=" + campaign.getId() + ": incorrect attributes for disposition id="
                + dispo.getId() + ", flags=" + dispo.getFlags());
            throw new CampaignException("Incorrect attributes for disposition "
                + ccs.getObjectsManager().getCache().getDispositions().getName(dispo.getId()) + " id="
                + dispo.getId());
        }
    }

    /**
     * Static and asynchronous: the executor runs the FTP notification for this domain and
     * campaign, asking to refresh the Credentials and Flags parts, with null as the third
     * argument.
     */
    private static void updateFtpUploadSettings(Long campaignId, Long domainId, Executor executor)
    {
        executor.execute(
                () -> FTNotification.onCampaignSettingsChanged(
                        domainId, campaignId, null,
                        EnumSet.of(FTDataPart.Part.Credentials, FTDataPart.Part.Flags)));
    }

    /**
     * Returns the DNISes linked to each given master, not the masters themselves, in input order.
     * A master the DNIS home cannot find fails the whole call with a CampaignException naming it.
     */
    private Collection<DNISValue> getLinkedDNISes(Collection<DNISValue> pdcMasterDNISes) throws CampaignException
    {
        DNISLocalHome home = LocalHomes.getDNISHome(false);
        Collection<DNISValue> linkedDNISes = new ArrayList<DNISValue>();
        for (DNISValue dnis : pdcMasterDNISes)
        {
            try
            {
                Collection<DNISValue> dnises = CollectionDecorator.genericsCast(home.getLinkedDNISes(dnis
                    .getId()));
                linkedDNISes.addAll(dnises);
            }
            catch (ObjectNotFoundException e)
            {
                log.warn("DNIS doesn't exist: " + dnis);
                throw new CampaignException(String.format("DNIS \"%1$s\" doesn't exist", dnis.getName()), e);
            }
        }
        return linkedDNISes;
    }

    /**
     * Check does callbacks exist for defined campaign.
     */
    private boolean doesCallbacksExistForCampaign(long campaignId) throws EJBException
    {
        return ccs.getCustomerInfo().getCallbackTable().existForCampaign(campaignId);
    }

    /**
     * Remove all callbacks for defined campaign.
     */
    private void removeCallbacksForCampaign(long campaignId) throws EJBException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to removeCallbacksForCampaign campaignId=" + campaignId);
        }

        ccs.getCustomerInfo().getCallbackTable().removeByCampaignId(campaignId);
    }

    /**
     * Move all callbacks from one campaign to another.
     *
     * @param fromCampaignId
     *            The callbacks with this campaign id would be moved.
     * @param toCampaignId
     *            Move callbacks to the specified campaign.
     */
    private void moveCallbacksFromCampaign(long fromCampaignId, long toCampaignId) throws EJBException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to moveCallbacksFromCampaign fromCampaignId=" + fromCampaignId
                + " toCampaignId=" + toCampaignId);
        }
        ccs.getCustomerInfo().getCallbackTable().moveToCampaign(fromCampaignId, toCampaignId);
    }

    /**
     * Deletes an ended or new campaign and its dependent state under campaign (10), callback (8)
     * and schedule (8) locks. Checks that can refuse run before cpgLocal.remove. Callback,
     * schedule and number table clean-up follows; broadcasts and statistics removal run after the
     * lock is released.
     */
    public void removeCampaign(long campaignId, ReconfigOperations reconfOps, RoledId roledId)
        throws IllegalCampaignStateException,
            CampaignDoesNotExistException, CampaignInUseException, ScheduleIsProcessingException,
            RemoveException, RemovingObjectIsInUseException, MaintenanceModeStartedException,
            CanNotCreateCampaignMgrInstanceException, CampaignIsUsedAsDefaultForManualExternalCallsRemovingException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to removeCampaign with id=" + campaignId);
        }

        PDCampaignValue campaign;
        // Stays 0 unless callbacks are moved. The value is broadcast afterwards, so receivers get
        // 0 when no move happened.
        long moveCallbacksToCampaignId = 0L;

        Releasable lock = ccs.getDependManager().lock(
            new ObjectType[] { ObjectType.CAMPAIGN, ObjectType.CALLBACK, ObjectType.SUM },
            new int[] { 10, 8, 8 });
        try
        {
            // Removal is refused while a remove restriction is present.
            if (restrictionsControllers.getConfigurationRC().contains(
                restrictionsControllers.getConfigurationRC()
                    .getRestrictionFactory().constructRemoveRestriction()))
            {
                throw new MaintenanceModeStartedException();
            }

            // A manager is built if needed, so an unloaded campaign can be checked for state.
            CampaignMgr cm = getOrCreateCampaign(campaignId);

            CampaignState campaignState = cm.getCampaignState();

            // Only campaigns whose state is ended or new may be removed; any other state throws
            // with its UI state.
            if (campaignState.isEnded() == false && campaignState.isNew() == false)
            {
                throw new IllegalCampaignStateException(campaignId, campaignState.getUIState());
            }

            // With a CHECK operation for callbacks, existing callbacks block removal.
            if (ReconfigOperations.isCheckOperation(reconfOps, ReconfigOperations.ObjectType.CALLBACK)
                && doesCallbacksExistForCampaign(campaignId))
            {
                throw new CampaignInUseException("Can't remove campaign. Callbacks are exist.",
                    ReconfigOperations.ObjectType.CALLBACK);
            }

            // With a MOVE operation, the target campaign's existence is confirmed before anything
            // is deleted, so a bad target leaves the campaign intact.
            if (ReconfigOperations.isMoveOperation(reconfOps, ReconfigOperations.ObjectType.CALLBACK)
                && doesCallbacksExistForCampaign(campaignId))
            {
                // We should check campaign existing before remove this campaign.
                moveCallbacksToCampaignId = ReconfigOperations.getOperation(reconfOps,
                    ReconfigOperations.ObjectType.CALLBACK).getNewOwnerId();
                if (!doesCampaignExist(moveCallbacksToCampaignId))
                {
                    throw new RemoveException("Can't move callbacks to campaign "
                        + moveCallbacksToCampaignId + ". Campaign does not exist.");
                }
            }

            PDCampaignLocal cpgLocal = campaignLH.findById(campaignId);
            campaign = cpgLocal.getPDCampaignValue();

            try
            {
                ccs.getConfigManager().checkIsObjectInUse(campaign);
            }
            catch (RemovingObjectIsInUseByCampaignDispositionException e)
            {
                // this should never happen
                throw new IllegalStateException("Unexpected exception: " + e.getMessage(), e);
            }

            // Both the general in-use check and the domain-config in-use check must pass; they
            // throw RemovingObjectIsInUseException subtypes.
            ccs.getConfigManager().checkIsObjectInUseByDomainConfig(campaign);

            // Outbound managers refuse removal while their scheduler is uploading dispositions,
            // reported as ScheduleIsProcessingException.
            if (cm instanceof BaseOutboundCampaignMgr)
            {
                if (! ((BaseOutboundCampaignMgr) cm).canBeRemoved())
                {
                    log.info("Cannot remove campaign with id=" + campaignId + ". Scheduler upload dispositions into campaign.");
                    throw new ScheduleIsProcessingException(null,
                            "Cannot remove campaign with id=" + campaignId + ". Scheduler upload dispositions into campaign.");
                }
            }

            /* remove campaign from config DB */
            cpgLocal.remove();

            // The removal event is posted right after the entity is deleted, while the lock is
            // still held.
            ccs.getEventBus().post(new CampaignRemovedEvent(campaign));

            // The manager leaves the map and outbound managers run onRemove under the map monitor,
            // so no lookup sees a removed manager.
            synchronized (campaignsHash)
            {
                campaignsHash.remove(campaign.getId());
                if (cm instanceof BaseOutboundCampaignMgr)
                {
                    BaseOutboundCampaignMgr boc = (BaseOutboundCampaignMgr) cm;
                    boc.onRemove();
                }
            }
            removeCampaignPersistenceMgr(campaign.getId());

            /* remove related schedules */
            try
            {
                log.debug("Notifying SumManager");
                // Failures removing schedules are logged and do not undo or stop the removal.
                ccs.getSumManager().removeSchedules(com.syratec.cc.objects.ObjectType.CAMPAIGN, campaignId, roledId);
                log.debug("Notified SumManager");
            }
            catch (Exception e)
            {
                log.error("Error while removing schedules for campaign with id=" + campaignId, e);
            }

            /* resolve callbacks */
            if (ReconfigOperations.isRemoveOperation(reconfOps, ReconfigOperations.ObjectType.CALLBACK))
            {
                removeCallbacksForCampaign(campaignId);
            }
            else if (ReconfigOperations.isMoveOperation(reconfOps, ReconfigOperations.ObjectType.CALLBACK))
            {
                moveCallbacksFromCampaign(campaignId, moveCallbacksToCampaignId);
            }

            // number table state is registered in customer database
            NumberTableImpl.remove( "pd_campaign", "state", campaign.getId(), ccs.getCustomerInfo().getDBInfo());

            if( CampaignUtils.isOutgoing( campaign.getFlags())) {
                // number state is kept for outgoing campaigns only
                NumberTableImpl.remove( "pd_campaign", "number_state", campaign.getId(), ccs.getCustomerInfo().getDBInfo());
            }
        }
        catch (FinderException e)
        {
            log.warn("Can't remove campaign with id=" + campaignId, e);
            throw new CampaignDoesNotExistException(campaignId);
        }
        catch (RemovingObjectIsInUseException | ScheduleIsProcessingException
                            | IllegalCampaignStateException e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Can't remove campaign with id=" + campaignId, e);
            }
            throw e;
        }
        catch (RuntimeException e)
        {
            log.error("Error while removing campaign with id=" + campaignId, e);
            throw e;
        }
        catch (CampaignDoesNotExistException e)
        {
            log.warn("Can't remove campaign with id=" + campaignId, e);
            throw e;
        }
        catch (CampaignInUseException e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Can't remove campaign with id=" + campaignId, e);
            }
            throw e;
        }
        catch (RemoveException e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Can't remove campaign with id=" + campaignId, e);
            }
            throw e;
        }
        catch (MaintenanceModeStartedException e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Can't remove campaign with id=" + campaignId, e);
            }
            throw e;
        }
        finally
        {
            lock.release();
        }
        log.debug("Notifying PublishingService");
        // Agents are told callbacks changed, carrying the move target or 0.
        ccs.getAgentBroadcastMessenger().callbacksChanged(
            new CallbacksChangedEventValue(campaignId, moveCallbacksToCampaignId));

        log.debug("Notifying CampaignUINotification");
        removeCampaignUINotification(campaign);

        log.debug("Notifying StatsManager");
        ccs.getStatsManager().removeCampaignStatistics(campaign.getId());

        log.debug("Notifying AgentStateManager");
        ccs.getAgentStateManager().onCampaignRemoved(campaign);
        log.info("Removed campaign with id=" + campaignId);
    }

    /**
     * Finds IVR modules whose queue time is below the limit under campaign (1) and IVR (5) locks.
     * Only autodial and inbound managers are asked; other types return null. Incomplete campaign
     * data becomes CampaignException.
     */
    public Map<String, Collection<String>> checkCampaignQueueTime(Long campaignId, int lessThanTimeMs)
        throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException
    {
        log.info("Checking campaign queue time, campaign id=" + campaignId + " time limit=" + lessThanTimeMs);
        Releasable lock = ccs.getDependManager().lock(new ObjectType[]{ObjectType.CAMPAIGN, ObjectType.IVR},
                new int[]{1, 5});
        try
        {
            CampaignMgr cm = getOrCreateCampaign(campaignId);
            if (!(cm instanceof AutoDialCampaignMgr || cm instanceof InboundCampaignMgr))
            {
                log.info("checkCampaignQueueTime is requested for campaign that does not have an IVR."
                        + " Returning null");
                return null;
            }
            return cm.findIvrModulesQueueTimeLessThan(lessThanTimeMs);
        }
        catch (IncompleteCampaignData e)
        {
            log.info("Exception detected while checking queue time: ", e);
            throw new CampaignException("Error occurred while checking campaign queue time: " + e.getMessage(), e);
        }
        finally
        {
            lock.release();
        }
    }

    /**
     * Writes a new state and publishes it. With updateDb the persistence manager applies the
     * change, and a non-null stateSinceTime marks success. Otherwise, or on any Throwable, the
     * cached value gets only its state set and is published, keeping its old since time. If
     * neither source has the campaign, the change is only logged as an error.
     */
    private void saveCampaignState(Long campaignId, int newCampaignState, boolean updateDb)
    {
        PDCampaignValue updatedValue = null;
        if (updateDb)
        {
            try
            {
                CampaignPersistenceMgr campaignPersistence = getOrCreateCampaignPersistenceMgr(campaignId);
                PDCampaignValue origValue  = campaignPersistence.readPDCampaignValue();
                Long stateSinceTime = campaignPersistence.updateState(newCampaignState);
                if (stateSinceTime != null)
                {
                    origValue.setState(newCampaignState);
                    origValue.setStateSinceTime(stateSinceTime);
                    updatedValue = origValue;
                }
                else
                {
                    log.debug("Update state is not allowed: cmpId=" + campaignId);
                }
            }
            catch (Throwable t)
            {
                log.error(String.valueOf(this) + " cannot save state " + newCampaignState + " to DB.", t);
            }
        }

        if (updatedValue == null)
        {
            updatedValue = ccs.getObjectsManager()
                .getCache()
                .getCampaigns()
                .findById(campaignId);
            if (updatedValue != null)
            {
                updatedValue.setState(newCampaignState);
            }
        }

        if (updatedValue != null)
        {
            updateCacheAndNotifyOfCampaignState(updatedValue);
        }
        else
        {
            log.error("Cannot save state=" + newCampaignState + " for campaign id=" + campaignId);
        }
    }

    private void shutdownCampaigns()
    {
        log.info("Attempting to shutdownCampaigns");
        Collection<CampaignMgr> campaigns = getAllCreatedCampaigns();
        for (CampaignMgr cm : campaigns)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Going to stop campaign " + cm);
            }
            try
            {
                shutdownCampaign(cm);
            }
            catch (Throwable e)
            {
                log.error("Campaign " + cm + " could not be shut down normally " + e);
            }
        }
        // Every manager was told to shut down first; waiting comes second, so managers stop in
        // parallel while each is waited on in turn.
        long startTime = System.currentTimeMillis();
        for (CampaignMgr cm : campaigns)
        {
            try
            {
                // A false or null result counts as a timeout for that campaign.
                if (!Boolean.TRUE.equals(cm.waitForShutdownCompleted(MAX_WAIT_FOR_CAMPAIGN_SHUTDOWN)))
                {
                    log.warn("Shutdown timeout was happened"
                        + " for campaign with id = " + cm.getCampaignId());
                }
            }
            catch (InterruptedException e)
            {
                // do not wait more
                log.debug("Shutdown terminated", e);
                // An interrupt ends waiting at once, without the completion log.
                return;
            }
            if (System.currentTimeMillis() - startTime > MAX_TOTAL_WAIT_FOR_CAMPAIGNS_SHUTDOWN)
            {
                // do not wait more
                log.warn("Shutdown timeout was happened");
                return;
            }
        }
        log.info("Done with shutting down of the domain campaigns");
    }

    private void shutdownCampaign(CampaignMgr cm)
    {
        // Each manager's shutdown runs under the campaign write lock (level 8), so it does not
        // overlap with reset or state saves.
        Releasable lock = lockCampaignsForWrite();
        try
        {
            cm.shutdown();
        }
        finally
        {
            lock.release();
        }
        if (log.isDebugEnabled())
        {
            log.debug("Domain " + domainId + " - Campaign " + cm.getCampaignId() + " has been shutdown");
        }
    }

    /**
     * Shared start logic. initCampaignData true marks the boot path from CampaignsDeploy: the
     * service state check is skipped, managers not in starting state are skipped silently and no
     * CmpStartedEvent is posted. Locks campaign (14) and IVR (5).
     */
    private void startCampaign(Long campaignId, boolean canRunWithErrors, boolean initCampaignData)
        throws CampaignException, IllegalCampaignStateException,
               CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException,
               MaintenanceModeStartedException, MaxRunningCampaignsException,
               ProhibitedDialingModeException, AutodialCampaignSuppressedException
    {
        log.info("Trying to start campaign with id=" + campaignId);

        if (!initCampaignData)
        {
            ccs.checkServiceState();
        }

        Releasable lock = ccs.getDependManager().lock(
            new ObjectType[] { ObjectType.CAMPAIGN, ObjectType.IVR },
            new int[] { 14, 5 });

        try
        {
            // A start restriction in the controller restriction set refuses the start as
            // maintenance.
            if (restrictionsControllers.getControllerRC().contains(
                restrictionsControllers.getControllerRC()
                    .getRestrictionFactory().constructStartRestriction()))
            {
                throw new MaintenanceModeStartedException();
            }

            CampaignMgr cm = getOrCreateCampaign(campaignId);

            if (initCampaignData && !cm.getCampaignState().isStarting())
            {
                log.info("Do not start campaign with id=" + campaignId + " because it is not in starting state. ");
                return;
            }

            // Running or resetting managers cannot be started again; the exception carries the UI
            // state.
            if (cm.getCampaignState().isRunning() || cm.getCampaignState().isResetting())
            {
                throw new IllegalCampaignStateException(cm.getCampaignId(), cm.getCampaignState().getUIState());
            }

            PDCampaignValue campaignValue = null;
            try
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Domain " + domainId + " trying to obtain campaign value " + campaignId);
                }
                // An advanced-mode campaign must reference an existing profile. Any
                // FinderException, including a missing campaign record, is reported as
                // DialProfileDoesNotExistException.
                campaignValue = campaignLH.findById(domainId, campaignId).getPDCampaignValue();

                // if in advanced mode, check if profile exists
                if (CampaignUtils.isAdvancedMode(campaignValue))
                {
                    DialProfileUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, campaignValue.getProfileId());
                }
            }
            catch (FinderException fe)
            {
                // campaignValue is null when the campaign finder failed, so the message then omits
                // the profile part.
                String errMsg = "Domain " + domainId + " - Error when attempting to start campaign " + campaignId
                    + (campaignValue != null && CampaignUtils.isAdvancedMode(campaignValue)
                                ? " with profile " + campaignValue.getProfileId()
                                : "");
                log.error(errMsg, fe);
                throw new DialProfileDoesNotExistException();
            }

            final int maxRunningCampaigns = domainLocal.getPartition().getAccount().getExtents()
                .getMaxRunningCampaigns();
            final int activeCampaignNum = getActiveCampaignNum();
            // The active count comes from the cache, and a campaign already active does not count
            // against itself. With a limit of 5 and 5 active, starting an inactive campaign fails,
            // but restarting one of those 5 passes.
            if ((activeCampaignNum >= maxRunningCampaigns) && (!isCampaignActive(campaignId)))
            {
                log.warn("Domain " + domainId + " - Cannot start campaign " + campaignValue.getId()
                    + ", maximum running campaigns limit has been met.");
                throw new MaxRunningCampaignsException();
            }

            if (log.isDebugEnabled())
            {
                log.debug("Domain " + domainId + " - starting campaign " + campaignId);
            }
            // canRunWithErrors and the boot flag are passed through to the manager.
            cm.start(campaignValue, canRunWithErrors, initCampaignData);
            if (!initCampaignData)
            {
                ccs.getWorkflowManager().postEvent(new CmpStartedEvent(campaignId));
            }
            if (log.isDebugEnabled())
            {
                log.debug("Domain " + domainId + " - Campaign " + campaignValue + " has started");
            }
        }
        catch (CampaignHasProhibitedDialingModeException e)
        {
            // A prohibited dialing mode is reported as AutodialCampaignSuppressedException when
            // the autodial campaign is suppressed, otherwise as ProhibitedDialingModeException.
            log.info(e.getMessage());
            if (e.isAutodialCampaignSuppressed())
            {
                throw new AutodialCampaignSuppressedException();
            }
            else
            {
                throw new ProhibitedDialingModeException(e.getProhibitedDialingMode(), e.isAutoDialConfiguration());
            }
        }
        catch (DialProfileDoesNotExistException
               | IllegalCampaignStateException
               | MaintenanceModeStartedException
               | CampaignDoesNotExistException e)
        {
            log.info(e.getMessage());
            throw e;
        }
        catch (CampaignException e)
        {
            log.info("Error while starting campaign " + campaignId, e);
            throw e;
        }
        finally
        {
            lock.release();
        }
    }

    /**
     * The manager looked up after starting always exists, because the shared start built it; the
     * event log records who started it and how.
     */
    public void startCampaign(Long campaignId, String agentName, String agentRole, boolean canRunWithErrors)
        throws CampaignException, IllegalCampaignStateException, CanNotCreateCampaignMgrInstanceException,
        CampaignDoesNotExistException, MaintenanceModeStartedException, MaxRunningCampaignsException,
        DialProfileDoesNotExistException, ProhibitedDialingModeException, AutodialCampaignSuppressedException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to startCampaign " + campaignId);
        }

        startCampaign(campaignId, canRunWithErrors, false);

        CampaignMgr cm = getCampaign(campaignId);
        String message = cm.getCampaignName() + " campaign has been started " + describeOperation(agentName);

        ccs.getEventLogger().log(EventLogger.Source.CAMPAIGN, campaignId, message,
            "<b>User:</b> " + agentName + "\n<b>Application:</b> " + agentRole + getDetailedCampaignInfo(cm));
    }

    /**
     * The visitor collects the manager's details for event log entries; a null manager fails with
     * NullPointerException.
     */
    private static String getDetailedCampaignInfo(CampaignMgr campaign)
    {
        Preconditions.checkNotNull(campaign);
        CampaignInfoVisitor campaignInfoVisitor = new CampaignInfoVisitor();
        campaign.accept(campaignInfoVisitor);
        return campaignInfoVisitor.getResult();
    }

    /* called internally by CCS */
    void stopCampaign(Long campaignId, boolean force, boolean ccsShutdown)
            throws IllegalCampaignStateException, CampaignDoesNotExistException,
            CanNotCreateCampaignMgrInstanceException
    {
        // Uses -34 as the forced-stop disposition.
        stopCampaign(campaignId, force, ccsShutdown, -34);
    }

    /**
     * Stops a manager under the read lock (level 1), building the manager if needed. The
     * forced-stop listener is notified after the lock is released, only for forced stops that are
     * not part of service shutdown.
     */
    private void stopCampaign(Long campaignId, boolean force, boolean ccsShutdown, int forceStopDisposition)
        throws IllegalCampaignStateException,
            CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException
    {
        Releasable lock = lockForRead();
        try
        {
            CampaignMgr cm = getOrCreateCampaign(campaignId);
            cm.stop(force, ccsShutdown, forceStopDisposition);
        }
        catch (CampaignDoesNotExistException | IllegalCampaignStateException e)
        {
            log.warn("Can not " + (force ? "force " : "") + "stop campaign " + campaignId, e);
            throw e;
        }
        finally
        {
            lock.release();
        }

        if (force && !ccsShutdown)
        {
            this.campaignControllerListener.onForceToStoppedCampaign(campaignId);
        }

        if (log.isDebugEnabled())
        {
            log.debug("Domain " + domainId + " - Campaign " + campaignId + " has been shutdown");
        }
    }

    public void stopCampaign(Long campaignId, String agentName, String agentRole)
        throws IllegalCampaignStateException,
            CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException
    {
        // The event text uses describeOperation, and the manager is fetched after the stop, so it
        // exists.
        stopCampaign(campaignId, false, false);

        ccs.getEventLogger().log(
            EventLogger.Source.CAMPAIGN,
            campaignId,
            getCampaign(campaignId).getCampaignName() + " campaign has been stopped "
                + describeOperation(agentName),
            "<b>User:</b> " + agentName + "\n<b>Application:</b> " + agentRole);
    }

    /**
     * "Workflow Rules" yields "automatically"; any other name, null included, yields "manually".
     */
    private static String describeOperation(String agentName) {
        return Objects.equals(agentName, "Workflow Rules") ? "automatically" : "manually";
    }

    /**
     * Checks service state and the session, then the stop restriction, and delegates with the
     * session user's name and role.
     */
    public void stopCampaign(CCSessionId sessionID, Long campaignId)
        throws CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException,
        IllegalCampaignStateException, MaintenanceModeStartedException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to stopCampaign " + campaignId);
        }

        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        try
        {
            if (restrictionsControllers.getControllerRC().contains(
                restrictionsControllers.getControllerRC()
                    .getRestrictionFactory().constructStopRestriction()))
            {
                throw new MaintenanceModeStartedException();
            }

            UserSessionImpl user = ccs.getUserSessionManager().getUserSession(sessionID);
            stopCampaign(campaignId, user.getUsername(), user.getRoledUserId().getRole());
        }
        catch (MaintenanceModeStartedException e)
        {
            log.debug("Can not stop campaign " + campaignId, e);
            throw e;
        }
    }

    public void forceStopCampaign(Long campaignId, String agentName, String agentRole)
        throws IllegalCampaignStateException,
            CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException
    {
        stopCampaign(campaignId, true, false);

        CampaignMgr cm = getCampaign(campaignId);
        // Here the name "AR" yields "automatically"; any other name yields "manually".
        ccs.getEventLogger().log(EventLogger.Source.CAMPAIGN,
            campaignId,
            cm.getCampaignName() + " campaign has been forcedly stopped "
                + (agentName.equals("AR") ? "automatically" : "manually"),
            "<b>User:</b> " + agentName + "\n<b>Application:</b> " + agentRole);
    }

    /**
     * Checks service state and the session, then force-stops with the session user's name and
     * role.
     */
    public void forceStopCampaign(CCSessionId sessionID, Long campaignId)
        throws IllegalCampaignStateException,
            CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to forceStopCampaign " + campaignId);
        }

        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        UserSessionImpl user = ccs.getUserSessionManager().getUserSession(sessionID);
        forceStopCampaign(campaignId, user.getUsername(), user.getRoledUserId().getRole());
    }

    /**
     * Builds the manager if needed; only OutboundCampaignMgr instances reset their drop-call
     * statistics, others are ignored.
     */
    public void resetCampaignDropCallStats(Long campaignId)
        throws CampaignException, CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to resetCampaignDropCallStats " + campaignId);
        }
        CampaignMgr cm = getOrCreateCampaign(campaignId);
        if (cm instanceof OutboundCampaignMgr)
        {
            ((OutboundCampaignMgr)cm).resetCampaignDropCallStats();
        }
    }

    public void resetCampaign(Long campaignId)
        throws CanNotCreateCampaignMgrInstanceException,
            CampaignDoesNotExistException, IllegalCampaignStateException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to resetCampaign " + campaignId);
        }

        // Reset runs under the campaign write lock (level 8), which also serializes it with
        // manager shutdown and async state saves.
        Releasable lock = lockCampaignsForWrite();
        try
        {
            CampaignMgr cm = getOrCreateCampaign(campaignId);
            cm.reset();
        }
        finally
        {
            lock.release();
        }
    }

    public void resetCampaignDispositions(Long campaignId,
                                          Collection<? extends Number> dispositions, long after,
                                          long before, String userName, String role)
        throws CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException,
        IllegalCampaignStateException
    {
        // Delegates with a null transaction id.
        resetCampaignDispositions(null, campaignId, dispositions, after, before, userName, role);
    }

    public void resetCampaignDispositions(String txId, Long campaignId,
                                          Collection<? extends Number> dispositions, long after,
                                          long before, String userName, String role)
        throws CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException,
        IllegalCampaignStateException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to resetCampaignDispositions - campaignId="
                + campaignId + ", dispositions=" + dispositions + ", after=" + after
                + ", before=" + before + ", txId=" + txId);
        }

        Releasable lock = lockCampaignsForWrite();
        try {
            CampaignMgr<?> cm = getOrCreateCampaign(campaignId);
            // The completion callback looks up the requesting user's session when it runs. With no
            // matching session no messages are sent; otherwise the user topic and supervisor
            // messenger get the success flag and the transaction id.
            cm.resetCampaignDispositions(dispositions, after, before, success -> {
                UserSessionImpl session = findSession(userName, role);
                if (session != null) {
                    String to = UserTopic.createSelectorId(session.getUsername(), session.getSessionType());
                    ccs.getUserMessenger().resetDispositionTaskCompleted(to, success);
                    ccs.getFreedomSupervisorMessenger().resetDispositionTaskCompleted(
                        txId, session.getUserId(), campaignId, success);
                    }
            });
        } finally {
            lock.release();
        }
    }

    /**
     * Returns any session whose user name and role both match, comparing nulls as equal, or null
     * when none does.
     */
    private UserSessionImpl findSession(String userName, String role) {
        return (UserSessionImpl) ccs.getUserSessionManager().getSessions().stream()
            .filter(s -> Objects.equals(s.getUsername(), userName) && Objects.equals(s.getRoledUserId().getRole(), role))
            .findAny()
            .orElse(null);
    }

    /**
     * Refresh some runtime statistics like: list positions, ANI rotations, penetration status.
     * @param campaignId - id of the campaign
     */
    public void refreshRuntimeStatistic(Long campaignId)
        throws CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException,
            IllegalCampaignStateException, IllegalCampaignTypeException
    {
        // Refreshes outbound statistics under the write lock. Non-outbound managers throw
        // IllegalCampaignTypeException and resetting ones throw IllegalCampaignStateException;
        // refreshStatistic is called with false.
        Releasable lock = lockCampaignsForWrite();
        try
        {
            CampaignMgr cm = getOrCreateCampaign(campaignId);
            if (!(cm instanceof BaseOutboundCampaignMgr))
            {
                throw new IllegalCampaignTypeException(campaignId);
            }
            CampaignState campaignState = cm.getCampaignState();
            if (campaignState.isResetting())
            {
                throw new IllegalCampaignStateException(campaignId, campaignState.getUIState());
            }
            ((BaseOutboundCampaignMgr) cm).refreshStatistic(false);
        }
        catch (CampaignDoesNotExistException | IllegalCampaignStateException e)
        {
            log.debug("Can't refresh runtime statistic for campaign " + campaignId, e);
            throw e;
        }
        catch (IllegalCampaignTypeException e)
        {
            log.debug("Can't refresh runtime statistic for campaign " + campaignId, e);
            throw e;
        }
        finally
        {
            lock.release();
        }
    }

    public void resetDialingListsPosition(Long campaignId)
        throws CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to resetDialingListsPosition campaignId=" + campaignId);
        }

        // The service state is checked, but no campaign lock is taken; only outbound managers
        // reset their list position.
        ccs.checkServiceState();
        CampaignMgr cm = getOrCreateCampaign(campaignId);

        if (cm instanceof BaseOutboundCampaignMgr)
        {
            ((BaseOutboundCampaignMgr) cm).resetDialingListsPosition();
        }
    }

    /**
     * Applies a disposition to a preview task's record. It returns quietly after logging when the
     * id is null, the CDR session cannot be fetched, the main participant is not PSTN, the task is
     * missing or its campaign id is 0.
     */
    public void updateRecordState(String previewTaskId, long disposition, long timeout, Long userId)
    {
        if (previewTaskId != null)
        {
            CDRSession session;
            try
            {
                session = ccs.getACDManager().getCDRSession(previewTaskId);
            }
            catch (Exception e)
            {
                log.error("failed to get CDRSession for preview task");
                return;
            }

            if (!(session.getMainParticipant() instanceof PSTNParticipant))
            {
                log.error("invalid main participant type, expected PSTN here");
                return;
            }

            OutboundPreviewTask pt = getPreviewTask(previewTaskId);
            if (pt != null)
            {
                long campaignId = pt.getCampaign().getCampaignId();
                if (campaignId != 0)
                {
                    // The disposition info is resolved for the task's campaign. The timeout, user
                    // id and CDR session id go into the setting passed to the task.
                    DispositionSetting ds = new DispositionSetting(
                        ccs.getConfigManager().getDispositionManager().getDispositionInfo(
                            Long.valueOf(campaignId), Long.valueOf(disposition)),
                        timeout, userId, Long.valueOf(session.getId()));
                    pt.updateRecordState(session, ds);
                }
                else
                {
                    log.error("updateRecordState(): no campaign");
                }
            }
            else
            {
                log.error("updateRecordState(): no preview task found by id:"
                    + previewTaskId);
            }
        }
        else
        {
            log.error("preview session id is NULL!");
        }

    }

    public void setDisposition(DispositionSetterData data)
    {
        // The survey controller handles the data and may call back into
        // TaskDispositionedListenerImpl.
        dispositionSurveyController.setDisposition(data);
    }

    public CRMRecordDialingRestriction getRecordRestrictionForPreview(String callSessionId, long campaignId, long crmId, long crmModificationTime)
    throws IllegalArgumentException, CampaignNotRunningException
    {
        // Only OutboundCampaignMgr managers answer; anything else, including a campaign that
        // cannot be loaded, throws an IllegalArgumentException without a message.
        CampaignMgr cm = getCampaignMgr(campaignId);
        if (cm != null && cm instanceof OutboundCampaignMgr)
        {
            BaseOutboundCampaignMgr ocm = (BaseOutboundCampaignMgr) cm;
            return ocm.getRecordRestrictionForPreview(callSessionId, crmId, crmModificationTime);
        }
        throw new IllegalArgumentException();
    }

    public void endOfPreviewing(String previewSessionId, CDRSession cdrSession, boolean rescheduleTask)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting endOfPreviewing previewSessionId: " + previewSessionId + " rescheduleTask:" + rescheduleTask);
        }
        // A missing task is ignored silently.
        OutboundPreviewTask pt = getPreviewTask(previewSessionId);
        if (pt != null)
        {
            pt.endPreview(cdrSession, rescheduleTask);
        }
    }

    public void addPreviewTask(OutboundPreviewTask pt)
    {
        synchronized (previewTasks)
        {
            previewTasks.put(pt.getId(), pt);
        }
    }

    public void removePreviewTask(OutboundPreviewTask pt)
    {
        synchronized (previewTasks)
        {
            previewTasks.remove(pt.getId());
        }
    }

    private OutboundPreviewTask getPreviewTask(String sessionId)
    {
        OutboundPreviewTask task;
        synchronized (previewTasks)
        {
            task = previewTasks.get(sessionId);
        }
        return task;
    }

    public void validatePreview(CallInfo callInfo)
        throws CampaignStoppedException, ObjectDoesNotExistException
    {
        validatePreviewCall(callInfo);
    }

    /**
     * The manager is built if needed; a campaign that cannot be loaded throws
     * ObjectDoesNotExistException, a loaded one that is not running throws
     * CampaignStoppedException.
     */
    public void validatePreviewCall(CallInfo callInfo) throws CampaignStoppedException, ObjectDoesNotExistException
    {
        Long campaignId = callInfo.getCampaignId();
        String previewSessionId = callInfo.getCallSessionId();

        if (log.isDebugEnabled())
        {
            log.debug("Attempting validatePreviewCall for campaignId; " + campaignId + ", previewSessionId: "
                + previewSessionId);
        }

        CampaignMgr cm = getCampaignMgr(campaignId);
        if (cm == null)
        {
            String errMsg = "Campaign: " + campaignId + " does not exist.";
            log.warn(errMsg);
            throw new ObjectDoesNotExistException(errMsg);
        }
        if (cm.getCampaignState().isRunning() == false)
        {
            String msg = "Campaign: " + campaignId + " is not running.";
            log.info(msg);
            throw new CampaignStoppedException(msg);
        }

        if (log.isDebugEnabled())
        {
            log.debug("ValidatePreviewCall for campaignId; " + campaignId + ", previewSessionId: "
                + previewSessionId + " completed");
        }
    }

    public String getPreviewCallId(String previewSessionId)
    {
        OutboundPreviewTask pt = getPreviewTask(previewSessionId);
        // Returns "" rather than null when no task matches.
        return pt != null ? pt.getPreviewCallId() : "";
    }

    /**
     * Marks a task as accepted by an agent. A known call is routed by CDR type: manual, test
     * manual and queue callback calls are ignored; preview types go to the preview task named in
     * the CDR; all others go to the manager's task for the CDR UUID. An unknown call id is taken
     * as a preview task id. Every missing lookup throws CampaignException.
     */
    public void onAcceptCampaignTask(Long userId, String callSessionId) throws CampaignException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting onAcceptCampaignTask for sessionId: " + callSessionId);
        }

        Call call = ccs.getCallManager().getCallByID(callSessionId);

        if (call != null)
        {
            CDRSession cdrSession = call.getCDRSession();

            if ((cdrSession.getType() == CallType.MANUAL)
                || (cdrSession.getType() == CallType.TEST_MANUAL)
                || (cdrSession.getType() == CallType.QUEUE_CALLBACK))
            {
                if (log.isDebugEnabled())
                {
                    log.debug("The call looks like simple manual call or queue callback, do nothing with this");
                }
            }
            else
            {
                //check in standard tasks map
                CampaignMgr<?> cm = getCampaignMgr(cdrSession.getCampaignId());

                String sessionId = cdrSession.getUUID();

                if ((cdrSession.getType() == CallType.PREVIEW)
                    || (cdrSession.getType() == CallType.TEST_PREVIEW))
                {
                    String previewSessionId = cdrSession.getPreviewTaskId();
                    if (previewSessionId != null)
                    {
                        OutboundPreviewTask pt = getPreviewTask(previewSessionId);
                        if (pt != null)
                        {
                            pt.onAcceptRealCall(userId, call);
                            if (Objects.equals(pt.getCampaign().getCampaignId(), cm.getCampaignId()))
                            { // for autopreview task without campaign info we need to emulate this accept behaviour
                                pt.onAssignedToAgent(userId);
                            }
                        }
                        else
                        {
                            throw new CampaignException("Expected to get preview task for call" + call);
                        }
                    }
                    else
                    {
                        throw new CampaignException(
                            "Expected to get preview session id from call" + call);
                    }
                }
                else
                {
                    CampaignTask<?> ct = cm.getTask(sessionId);
                    if (ct != null)
                    {
                        ct.onAssignedToAgent(userId);
                    }
                    else
                    {
                        throw new CampaignException("Expected to find task for call:" + call);
                    }
                }
            }
        }
        else
        {
            // Without a call, the preview task gets both onAcceptPreview and onAssignedToAgent.
            OutboundPreviewTask pt = getPreviewTask(callSessionId);
            if (pt != null)
            {
                pt.onAcceptPreview(userId);
                pt.onAssignedToAgent(userId);
            }
            else
            {
                throw new CampaignException("expected to find preview task by id:" + callSessionId);
            }
        }
    }

    public void onAgentWithPreviewRemovedFromACD(Long agentId, String previewSessionId,
                                                 CDRSession callCdrSession)
    {
        if (log.isDebugEnabled())
        {
            log.debug("onAgentWithPreviewRemovedFromACD agentId=" + agentId + ", previewSessionId="
                + previewSessionId);
        }
        OutboundPreviewTask pt = getPreviewTask(previewSessionId);
        if (pt != null)
        {
            // The preview ends without rescheduling; a missing task is only logged.
            pt.endPreview(callCdrSession, false);
        }
        else
        {
            log.debug("Preview task with previewSessionId=" + previewSessionId + " is absent");
        }
    }

    /**
     * Tracking Practical Calculations.
     *
     * @param callReady - How the agent is ready after the call
     */
    public void changeAgentReadyStateAtEndOfCall(Long userId, boolean callReady)
    {
        // The controller receives the negated flag: callReady true is passed as false.
        this.paController.changeReadyStateAtEndOfCall(userId, !callReady);
    }

    public void extendCall(Long userId) throws Exception
    {
    }

    @Deprecated
    public void cancelExtendCall(Long userId, String callSessionId, Long campaignId, long remainingTime)
        throws Exception
    {
    }

    public void onCampaignStarting(CampaignMgr cm)
    {
        // Starting, started, stopping, reset and resetting all share the async save; only ended
        // and stopping differ.
        updateCampaignStateAsync(cm, null);
    }

    public void onCampaignStarted(CampaignMgr cm)
    {
        updateCampaignStateAsync(cm, null);
    }

    /**
     * While login is disabled, stopping transitions are not saved or published.
     */
    public void onCampaignStopping(CampaignMgr cm)
    {
        // do nothing if login is disabled
        if (ccs.isLoginDisabled())
        {
            return;
        }
        updateCampaignStateAsync(cm, null);
    }

    /**
     * Queues the state save. Unless switchover started on primary or the manager is shut down, a
     * CmpStoppedEvent for the workflow manager runs right after the save, under the same lock.
     */
    public void onCampaignEnded(CampaignMgr cm)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting onCampaignEnded " + cm.getCampaignId());
        }

        Runnable postNotifyAction;
        if (cm.isSwitchoverStartedOnPrimary() || cm.isShutdown())
        {   // No worry about raising events.
            postNotifyAction = null;
        }
        else
        {
            postNotifyAction = () -> this.ccs.getWorkflowManager().postEvent(new CmpStoppedEvent((long) cm.getCampaignId()));
        }
        updateCampaignStateAsync(cm, postNotifyAction);
    }

    public void onCampaignResetCompleted(CampaignMgr cm)
    {
        updateCampaignStateAsync(cm, null);
    }

    public void onCampaignResetting(CampaignMgr cm)
    {
        updateCampaignStateAsync(cm, null);
    }

    /**
     * Queues a save of the manager's current UI state on the pool under the write lock. The state
     * is read when the task runs, so quick transitions can publish the later state twice. A normal
     * manager gets a DB write; after switchover on primary only memory is updated; a shut-down
     * manager without switchover is skipped. postNotifyAction runs in every case.
     */
    private void updateCampaignStateAsync(CampaignMgr mgr, Runnable postNotifyAction)
    {
        if (mgr == null)
        {
            return;
        }

        getScheduledThreadPool().execute(() ->
        {
            // we do not need to make DB updates if campaign is being destroyed
            Releasable lock = lockCampaignsForWrite();
            try
            {
                int state = mgr.getCampaignState().getUIState();
                if (!mgr.isShutdown() || mgr.isSwitchoverStartedOnPrimary())
                {
                    // on VCC switchover we update only in memory state without DB updates for autostopped campaigns.
                    saveCampaignState(mgr.getCampaignId(), state, !mgr.isSwitchoverStartedOnPrimary() && !mgr.isShutdown());
                }
                if (postNotifyAction != null)
                {
                    postNotifyAction.run();
                }
            }
            finally
            {
                lock.release();
            }
        });


    }

    /**
     * Builds the supervisor view of a campaign. A null since time becomes -1. hasNonEmptyLists
     * turns true when any assigned list has a non-zero size in the list cache.
     */
    private CampaignStateValue getCampaignState(PDCampaignValue campaign)
    {
        CampaignStateValue csv = new CampaignStateValue(campaign.getId(), campaign.getName());
        csv.setMode(campaign.getMode());
        csv.setProfileId(campaign.getProfileId());
        csv.setState(campaign.getState(), campaign.getStateSinceTime() == null ? -1L
            : campaign.getStateSinceTime());
        csv.setSysMsg(campaign.getSysMsg(), campaign.getSysMsgTime());
        csv.setFlags(campaign.getFlags());
        csv.setHasNonEmptyLists(false);

        PDListStateValue[] pdListStates = campaign.getPDListStates();
        if (pdListStates != null && pdListStates.length != 0)
        {
            ObjectStorage<PDListValue> storage = ccs.getObjectsManager().getCache().getLists();
            for (PDListStateValue pdlsv : pdListStates)
            {
                if (storage.findById(pdlsv.getPDListId()).getSize() != 0)
                {
                    csv.setHasNonEmptyLists(true);
                }
            }
        }

        return csv;
    }

    /**
     * Checks service state and session, then builds one state value per cached campaign under the
     * read lock.
     */
    public Collection<CampaignStateValue> getCampaignStateValues(CCSessionId sessionID)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to getCampaignStateValues");
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        List<CampaignStateValue> al = new ArrayList<CampaignStateValue>();

        Releasable lock = lockForRead();
        try
        {
            Collection<PDCampaignValue> campaigns = ccs.getObjectsManager().getCache().getCampaigns().getValues();
            for (PDCampaignValue cv : campaigns)
            {
                al.add(getCampaignState(cv));
            }
        }
        finally
        {
            lock.release();
        }
        if (log.isDebugEnabled())
        {
            log.debug("Got " + al.size() + " CampaignStateValue(s)");
        }
        return al;
    }

    /**
     * Publishes the campaign's state value to supervisors as a SupervisorInfoMessage with codes 4
     * and 0.
     */
    private void addCampaignUINotification(PDCampaignValue campaign)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to notify topic about campaign state.");
        }
        CampaignStateValue csv = getCampaignState(campaign);
        ccs.getPublishingService().publishMessage(new SupervisorInfoMessage(4, 0, getCampaignState(campaign)));
        if (log.isDebugEnabled())
        {
            log.debug("Topic notified about campaign state " + csv);
        }
    }

    /**
     * Shows the popup to admins and supervisors, then tells the supervisor messenger the campaign
     * ran out of numbers.
     */
    public void onCampaignOutOfNumbers(String text, long campaignId)
    {
        showPopUpMessageOnUI(text, campaignId);
        ccs.getFreedomSupervisorMessenger().campaignOutOfNumbers(campaignId);
    }

    /* popup message about the campaign */
    public void showPopUpMessageOnUI(String text, Long campaignId)
    {
        log.debug("showPopUpMessageOnUI(): campaignId = " + campaignId + "; text = " + text);
        PublishingService publisher = ccs.getPublishingService();

        // Admin clients get the text marked as coming from campaigns; supervisors get a popup
        // message carrying the campaign id.
        publisher.publishMessage(new AdminMessage(6, text,
            AdministratorTopic.NotificationSource.CAMPAIGN, null));

        // Popup notification sent to all supervisor sessions
        publisher.publishMessage(SupervisorInfoMessage.createPopupNotificationMessage(
            text, campaignId));
        log.debug("showPopUpMessageOnUI(): notified");
    }

    /**
     * Publishes the state value to supervisors with codes 4 and 2 and posts CampaignUpdatedEvent
     * on the event bus. The method itself writes nothing to the object cache.
     */
    private void updateCacheAndNotifyOfCampaignState(PDCampaignValue campaign)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to updateCampaignState for " + campaign);
        }
        CampaignStateValue csv = getCampaignState(campaign);

        ccs.getPublishingService().publishMessage(new SupervisorInfoMessage(4, 2, csv));
        if (log.isDebugEnabled())
        {
            log.debug("Sent updated campaign state to supervisors");
        }

        // generate event that campaign has changed
        ccs.getEventBus().post(new CampaignUpdatedEvent(campaign));

        if (log.isDebugEnabled())
        {
            log.debug("Sent updated campaign state to administrator, state: " + campaign.getState());
        }
    }

    private void removeCampaignUINotification(PDCampaignValue campaign)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to notify topic about removing campaign");
        }
        // Only the campaign id is published, with codes 4 and 5.
        ccs.getPublishingService().publishMessage(new SupervisorInfoMessage(4, 5, campaign.getId()));
        if (log.isDebugEnabled())
        {
            log.debug("Notified supervisor topic of campaign removed");
        }
    }

    /**
     * Offers the saved script to every created manager. Each manager that reports it affected has
     * its campaign reloaded from the entity and republished; a finder failure is logged and the
     * loop continues.
     */
    public void onIvrScriptSaved(IvrExecutor script)
    {
        for (CampaignMgr cm : getAllCreatedCampaigns())
        {
            boolean affected = cm.onIvrScriptChanged(script);
            if (affected)
            {
                try
                {
                    PDCampaignLocal cpgLocal = campaignLH.findById(domainId, cm.getCampaignId());
                    updateCacheAndNotifyOfCampaignState(cpgLocal.getPDCampaignValue());
                }
                catch (FinderException fe)
                {
                    log.error("Unexpected exception in onIvrScriptSaved", fe);
                }
            }
        }
    }

    public NotificationsManager getNotificationsManager()
    {
        return notificationsManager;
    }

    /**
     * Appends a tab-indented filter description and sorting description built by
     * CampaignDialSettingsUtils in the domain time zone and number format. Any exception returns
     * "".
     */
    private String getCRMCriteriaInfo(CrmCriteriaImpl crmCriteria, CRMTable table, DispositionManager dispositionMgr)
    {
        try
        {
            String leftMargin = "\t\t";
            TimeZone defaultTimeZone = ccs.getConfigManager().getDefaultTimeZone();
            PhoneUtils.NumberFormat numberFormat = ccs.getConfigManager().getNumberFormat();

            final StringBuilder strCrmCriteria = new StringBuilder(512);
            strCrmCriteria.append("\n").append("\t").append("Filter: ");
            strCrmCriteria.append(CampaignDialSettingsUtils.buildCrmFilterInfo(crmCriteria, table, dispositionMgr,
                defaultTimeZone, numberFormat, leftMargin, log));
            strCrmCriteria.append(CampaignDialSettingsUtils.buildCrmSortingInfo(crmCriteria, table, leftMargin));

            return strCrmCriteria.toString();
        }
        catch (Exception e)
        {
            log.error("Error while attempting to get log in getCRMCriteria()", e);
            return "";
        }
    }

    /**
     * Formats disposition criteria; null or empty gives "Disposition criteria: N/A". Each entry
     * lists the names it can resolve, then its count: for ids [unknown, A, B] with count 3 it
     * writes "Disposition(s): A, B" and "count: 3". isFirstDisposition places commas only between
     * resolved names.
     */
    private String getDispositionCriteriaInfo(DispositionCriteria dispositionCriteria)
    {
        try
        {
            final StringBuilder strDispositionCriteria = new StringBuilder(512);
            strDispositionCriteria.append("\n").append("\t").append("Disposition criteria: ");
            if ((dispositionCriteria == null) || (dispositionCriteria.getEntries() == null)
                || (dispositionCriteria.getEntries().size() == 0))
            {
                strDispositionCriteria.append("N/A");
            }
            else
            {
                DispositionManagerImpl dispManager = ccs.getConfigManager().getDispositionManager();
                for (DispositionCriteria.Entry condition : dispositionCriteria.getEntries())
                {
                    strDispositionCriteria.append("\n").append("\t").append("\t").append("Disposition(s): ");
                    boolean isFirstDisposition = true;
                    for (Long dispId : condition.dispositions)
                    {
                        DispositionInfo di = dispManager.getDispositionInfo(dispId);
                        if (di == null)
                        {
                            log.error("Can't handle disposition - no disposition with this ID=" + dispId);
                            continue;
                        }
                        else
                        {
                            if (!isFirstDisposition)
                            {
                                strDispositionCriteria.append(", ");
                            }
                            else
                            {
                                // For first iteration.
                                isFirstDisposition = false;
                            }
                            strDispositionCriteria.append(di.getName());
                        }
                    }
                    strDispositionCriteria.append("\n").append("\t").append("\t").append("\t")
                        .append("count: ");
                    strDispositionCriteria.append(condition.count);
                }
            }
            return strDispositionCriteria.toString();
        }
        catch (Throwable e)
        {
            log.error("Error while attempting to get log in getDispositionCriteria()", e);
            return "";
        }
    }

    /**
     * Formats a profile for event logs. A null name is shown as "Basic mode", and the dial timeout
     * is shown in whole seconds (30500 ms shows 30). Any failure returns "".
     */
    private String getProfileInfo(DialProfileValue dialProfile)
    {
        try
        {
            final StringBuilder strProfileSettings = new StringBuilder(512);
            strProfileSettings.append("\n").append("<b>Profile:</b> ");
            if (dialProfile.getName() != null)
            {
                strProfileSettings.append(dialProfile.getName());
            }
            else
            {
                strProfileSettings.append("Basic mode");
            }
            strProfileSettings.append("\n").append("\t").append("General settings:");
            strProfileSettings.append("\n").append("\t").append("\t").append("Default Outbound ANI: ");
            if (dialProfile.getAnisForOutbound().getDefaultANI() != null)
            {
                strProfileSettings.append(dialProfile.getAnisForOutbound().getDefaultANI().trim());
            }
            strProfileSettings.append("\n").append("\t").append("\t").append("Initial call priority: ");
            strProfileSettings.append(dialProfile.getCallPriority());
            strProfileSettings.append("\n").append("\t").append("\t").append("Max charges: ");
            strProfileSettings.append(dialProfile.getMaxCharges());
            strProfileSettings.append("\n").append("\t").append("\t").append("Dial timeout: ");
            strProfileSettings.append(dialProfile.getMaxDialTime() / 1000);
            strProfileSettings.append("\n").append("\t").append("\t").append("Number of attempts: ");
            strProfileSettings.append(dialProfile.getMaxRedials());

            strProfileSettings.append("\n").append("\t").append("Dialing Schedule: ");
            // Time windows are printed as 12-hour clock values in GMT; flag bits 23, 24 and 25
            // decide whether the Number 1, 2 and 3 windows appear.
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mmaa", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            if (FlagsUtil.isSet(dialProfile.getFlags(), 23))
            {
                strProfileSettings.append("\n").append("\t").append("\t").append("Number 1 (");
                strProfileSettings.append(dateFormat.format(new Date(dialProfile.getStartTime1())));
                strProfileSettings.append(" - ");
                strProfileSettings.append(dateFormat.format(new Date(dialProfile.getStopTime1())));
                strProfileSettings.append(")");
            }
            if (FlagsUtil.isSet(dialProfile.getFlags(), 24))
            {
                strProfileSettings.append("\n").append("\t").append("\t").append("Number 2 (");
                strProfileSettings.append(dateFormat.format(new Date(dialProfile.getStartTime2())));
                strProfileSettings.append(" - ");
                strProfileSettings.append(dateFormat.format(new Date(dialProfile.getStopTime2())));
                strProfileSettings.append(")");
            }
            if (FlagsUtil.isSet(dialProfile.getFlags(), 25))
            {
                strProfileSettings.append("\n").append("\t").append("\t").append("Number 3 (");
                strProfileSettings.append(dateFormat.format(new Date(dialProfile.getStartTime3())));
                strProfileSettings.append(" - ");
                strProfileSettings.append(dateFormat.format(new Date(dialProfile.getStopTime3())));
                strProfileSettings.append(")");
            }
            strProfileSettings.append("\n").append("\t").append("\t").append("Dialing Order: ");
            DialProfileAttributes.DialingOrder dialOrder = DialProfileAttributes.DialingOrder.getDialingOrder(dialProfile.getFlags());
            switch (dialOrder)
            {
            case PRIMARY_ALT1_ALT2:
                strProfileSettings.append("Number1, Number2, Number3");
                break;
            case PRIMARY_ALT2_ALT1:
                strProfileSettings.append("Number1, Number3, Number2");
                break;
            case ALT1_PRIMARY_ALT2:
                strProfileSettings.append("Number2, Number1, Number3");
                break;
            case ALT1_ALT2_PRIMARY:
                strProfileSettings.append("Number2, Number3, Number1");
                break;
            case ALT2_PRIMARY_ALT1:
                strProfileSettings.append("Number3, Number1, Number2");
                break;
            case ALT2_ALT1_PRIMARY:
                strProfileSettings.append("Number3, Number2, Number1");
                break;
            default:
                break;
            }

            strProfileSettings.append("\n").append("\t").append("Dial ASAP List Record Queue for Web APIs:");
            strProfileSettings.append("\n").append("\t").append("\t").append("Timeout: ");

            // The ASAP timeout is shown in the largest unit that represents it exactly: 7200000 ms
            // shows "2 hour(s)", 90000 ms shows "90 second(s)", 1500 ms truncates to "1
            // second(s)", and 0 shows "0 day(s)".
            final long maxAsapTime = dialProfile.getMaxAsapTime();
            final long days = TimeUnit.MILLISECONDS.toDays(maxAsapTime);
            final long hours = TimeUnit.MILLISECONDS.toHours(maxAsapTime);
            final long minutes = TimeUnit.MILLISECONDS.toMinutes(maxAsapTime);
            final long seconds = TimeUnit.MILLISECONDS.toSeconds(maxAsapTime);

            if (TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS) == maxAsapTime)
            {
                strProfileSettings.append(days);
                strProfileSettings.append(" day(s)");
            }
            else if (TimeUnit.MILLISECONDS.convert(hours, TimeUnit.HOURS) == maxAsapTime)
            {
                strProfileSettings.append(hours);
                strProfileSettings.append(" hour(s)");
            }
            else if (TimeUnit.MILLISECONDS.convert(minutes, TimeUnit.MINUTES) == maxAsapTime)
            {
                strProfileSettings.append(minutes);
                strProfileSettings.append(" minute(s)");
            }
            else
            {
                strProfileSettings.append(seconds);
                strProfileSettings.append(" second(s)");
            }

            strProfileSettings.append("\n").append("\t").append("\t").append("Sort Order: ");
            AsapQueryOrder asapQueryOrder = DialProfileAttributes.AsapQueryOrderHelper.getFromFlags(dialProfile.getFlags());
            switch (asapQueryOrder)
            {
            case FIFO:
                strProfileSettings.append("FIFO(first in, first out)");
                break;
            case LIFO:
                strProfileSettings.append("LIFO(last in, first out)");
                break;
            case PROFILE:
                strProfileSettings.append("Contact Record Field(s)");
                break;
            default:
                break;
            }
            strProfileSettings.append("\n").append("\t").append("\t").append("Number of Dial Attempts for ASAP Record: ").append(dialProfile.getAsapMaxDialAttemps());

            return strProfileSettings.toString();
        }
        catch (Throwable e)
        {
            log.error("Error while attempting to get log in getProfileSettings()", e);
            return "";
        }
    }

    /**
     * Uses the default profile and null criteria, so the disposition part always reads "N/A".
     */
    public String getDefaultDetailsProfileInfo()
    {
        // Get default DefaultProfile
        final DialProfileValue defaultProfileInfo = CampaignUtils.createDefaultDialProfile();
        final String profileInfo = getProfileInfo(defaultProfileInfo);
        return profileInfo
            + getCRMCriteriaInfo(null, ccs.getCRMTable(), ccs.getConfigManager().getDispositionManager())
            + getDispositionCriteriaInfo(null);
    }

    /**
     * Loads the profile and unmarshals its CRM and disposition criteria. A missing profile returns
     * ""; an unmarshalling CampaignException returns only the profile part.
     */
    public String getDetailsProfileInfo(long profileId)
    {
        DialProfileFullValue dialProfile = null;
        try
        {
            DialProfileLocal profileLocal = DialProfileUtil.getLocalHome(ccs.getPartitionId()).findById(domainId,
                profileId);
            dialProfile = profileLocal.getDialProfileFullValue();

            CrmCriteriaImpl crmCriteria = DialProfileUtils.get().unmarshallCrmCriteria(dialProfile, log);
            DispositionCriteria dispositionCriteria = DialProfileUtils.get().unmarshallDispositionCriteria(dialProfile,
                log);

            return getProfileInfo(dialProfile)
                + getCRMCriteriaInfo(crmCriteria, ccs.getCRMTable(), ccs.getConfigManager().getDispositionManager())
                + getDispositionCriteriaInfo(dispositionCriteria);
        }
        catch (FinderException e)
        {
            log.error("Error while finding profile, id=" + profileId, e);
            return "";
        }
        catch (CampaignException ex)
        {
            log.error("Error while getDetailsProfile: ", ex);
            return getProfileInfo(dialProfile);
        }
    }

    public String getDialProfileANI(Long campaignId)
    {
        // Get profile ANI info according to running campaign data if possible
        if (campaignId != null)
        {
            // A running manager answers from its own profile. Otherwise the entity is read, and
            // null is returned unless mode is 1 and a profile id is set.
            synchronized (campaignsHash)
            {
                CampaignMgr cm = campaignsHash.get(campaignId);
                if ((cm != null) && (cm.getCampaignState().isRunning()))
                {
                    return cm.getDialProfileANI();
                }
            }
            // Otherwise campaign isn't running. Obtain info from DB
            try
            {
                PDCampaignLocal cpgLocal = campaignLH.findById(domainId, campaignId);
                if (cpgLocal.getMode() != 1)
                {
                    return null;
                }
                Long profileId = cpgLocal.getProfileId();
                if (profileId == null)
                {
                    return null;
                }
                return DialProfileUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, profileId).getANI();
            }
            catch (FinderException e)
            {
                // A missing campaign or profile gives null with a warning.
                log.warn("Cannot obtain ANI for campaign (campaign or profile not found): " + campaignId);
                return null;
            }
        }
        return null;
    }

    /**
     * Processing of account exception on dialing.
     * Only preview calls are handled: the running campaign is notified asynchronously.
     */
    public void onAccountException(final String msg, final long campaignId, CallType callType)
    {
        // Only PREVIEW calls are handled. The running check happens later on the pool thread, so a
        // campaign that stops in between is skipped.
        if (CallType.PREVIEW.equals(callType))
        {
            getScheduledThreadPool().execute(() ->
            {
                CampaignMgr mgr = getRunningCampaign(campaignId);
                if (mgr != null)
                {
                    mgr.onAccountException(msg, callType);
                }
            });
        }
    }

    public PromptValue getPromptForWhispering(long campaignId)
    {
        PDCampaignValue value = ccs.getObjectsManager()
            .getCache()
            .getCampaigns()
            .findById(campaignId);
        if (value == null)
        {
            log.warn("Prompt for whispering for unknown campaign"
                + " is requested. Campaign id = " + campaignId);
            return null;
        }
        return value.getPromptForWhispering();
    }

    /**
     * Campaign lock at level 1, the same level checkCampaignQueueTime passes explicitly.
     */
    Releasable lockForRead()
    {
        return ccs.getDependManager().lock(ObjectType.CAMPAIGN, 1);
    }

    /**
     * Campaign lock at level 8, the same level createCampaign passes explicitly.
     */
    Releasable lockCampaignsForWrite()
    {
        return ccs.getDependManager().lock(ObjectType.CAMPAIGN, 8);
    }

    public ScheduledThreadPool getScheduledThreadPool()
    {
        return scheduledThreadPool;
    }

    public CampaignListStateManager getCampaignListStateManager()
    {
        return clsManager;
    }

    public TicketsBox getOutbCallsTicketBox()
    {
        return outbCallsTicketBox;
    }

    public boolean isShutdownInProgress()
    {
        return isShutdownInProgress;
    }

    public NlmController getNlmController()
    {
        return nlmController;
    }

    public void onDomainConfigChanged(DomainConfig domainConfig)
    {
        log.debug("Handle onDomainConfigChanged");
        // Iterates a snapshot of created managers, so managers added during the loop miss this
        // change.
        for (CampaignMgr cm : getAllCreatedCampaigns())
        {
            cm.onDomainConfigChanged(domainConfig);
        }
    }

    void onCampaignPerformanceStatsPropsChange(CampaignPerformanceStatsProps statsProps)
    {
        // Each outbound manager's handler runs while the map monitor is held, so it blocks other
        // map lookups until every manager is done.
        synchronized (campaignsHash)
        {
            for (CampaignMgr cm : campaignsHash.values())
            {
                if (cm != null && cm instanceof BaseOutboundCampaignMgr)
                {
                    BaseOutboundCampaignMgr baseOutboundCmpMgr = (BaseOutboundCampaignMgr) cm;
                    baseOutboundCmpMgr.onStatsPropsChanged(statsProps);
                }
            }
        }
    }

    Logger getLogger()
    {
        return log;
    }

    public CampaignsStateNotificationController getCampaignsStateNotificationController()
    {
        return campaignsStateNotificationCntrl;
    }

    public void updateCampaignsPrioritizationSettings(OutboundCampaignPrioritizationSettings settings)
    {
        // Requires initCampaignData to have created the dispatcher.
        campaignDispatcher.enablePrioritization(settings.getPriorityEnabled(), settings.getRatioEnabled());
    }

    /**
     * Builds and caches the persistence manager under its own monitor. A FinderException
     * propagates and caches nothing, so the next call tries again.
     */
    public CampaignPersistenceMgr getOrCreateCampaignPersistenceMgr(Long campaignId) throws FinderException
    {
        CampaignPersistenceMgr mgr;
        synchronized (campaignPersistencesMap)
        {
            CampaignPersistenceMgr perMgr = campaignPersistencesMap.get(campaignId);
            if (perMgr == null)
            {
                perMgr = new CampaignPersistenceMgr(campaignLH.findById(domainId, campaignId));
                campaignPersistencesMap.put(campaignId, perMgr);
            }
            mgr = perMgr;
        }
        return mgr;
    }

    private void removeCampaignPersistenceMgr(Long campaignId)
    {
        synchronized (campaignPersistencesMap)
        {
            campaignPersistencesMap.remove(campaignId);
        }
    }

    public CachedDataProvider getCampaignCachedData(long campaignId)
    {
        // Only an already loaded outbound manager returns its number list cache; otherwise the
        // result is null.
        CampaignMgr cm = getCampaign(campaignId);
        if (cm != null && cm instanceof BaseOutboundCampaignMgr)
        {
            BaseOutboundCampaignMgr baseOutboundCmpMgr = (BaseOutboundCampaignMgr) cm;
            return baseOutboundCmpMgr.getNumberListManager().getCache();
        }
        return null;
    }

    public ListFilteringService getListFilteringService()
    {
        return listFilteringService;
    }

    /**
     * Boot task that starts the campaign ids queued by deployCampaigns. Inbound ids are drained
     * before outgoing ones.
     */
    final class CampaignsDeploy implements Runnable
    {
        private final Set<Long> inboundCampaigns;
        private final Set<Long> outgoingCampaigns;
        private boolean logAboutInboundCampaigns;

        CampaignsDeploy(Set<Long> inboundCampaigns, Set<Long> outgoingCampaigns)
        {
            this.inboundCampaigns = inboundCampaigns;
            logAboutInboundCampaigns = true;
            this.outgoingCampaigns = outgoingCampaigns;
        }

        /**
         * Removes and returns one id, taking inbound first and then outgoing, and returns null
         * when both are empty. With inbound {1,2} and outgoing {5}, it gives 1 and 2 in HashSet
         * order, then 5, then null; the "All Inbound" log line appears once.
         */
        private synchronized Long getAndRemoveCampaignId()
        {
            Long campaignId = null;
            Iterator<Long> campaignIterator = null;

            if (!inboundCampaigns.isEmpty())
            {
                campaignIterator = inboundCampaigns.iterator();
            }
            else
            {
                if (logAboutInboundCampaigns)
                {
                    log.info("All Inbound campaigns handled");
                    logAboutInboundCampaigns = false;
                }
                if (!outgoingCampaigns.isEmpty())
                {
                    campaignIterator = outgoingCampaigns.iterator();
                }
            }

            if (campaignIterator != null)
            {
                campaignId = campaignIterator.next();
                campaignIterator.remove();
            }
            return campaignId;
        }

        /**
         * Each start is done under lazyStartCampaignsLock with the boot flag, so shutdown cannot
         * interleave. Failures of one campaign are logged and the loop continues. After the loop,
         * including a break for shutdown, readiness is still reported and the CAMPAIGNS resource
         * accepted.
         */
        public void run()
        {
            log.info("Starting campaigns of the domain");
            Long campaignId = null;
            try
            {
                for (campaignId = getAndRemoveCampaignId(); campaignId != null;
                     campaignId = getAndRemoveCampaignId())
                {
                    // We must lock here to protect against initialization campaigns race with shutdown.
                    lazyStartCampaignsLock.lock();
                    try
                    {
                        if (isShutdownInProgress)
                        {
                            log.info("CampaignController is shutdown"
                                + " so do not start campaigns.");
                            break;
                        }

                        try
                        {
                            // canRunWithErrors is true and initCampaignData is true, so managers
                            // not in starting state return without error.
                            startCampaign(campaignId, true, true);
                        }
                        catch (IllegalCampaignStateException e)
                        {
                            log.info("Campaign " + campaignId + " did not start: " + e.getMessage());
                        }
                        catch (ProhibitedDialingModeException
                               | AutodialCampaignSuppressedException e)
                        {
                            log.info("Campaign " + campaignId + " did not start: " + e.getMessage());
                            // Prohibited or suppressed dialing modes also write an automatic-stop
                            // event for the campaign.
                            onCampaignDeployFailed(campaignId);
                        }
                        catch (Throwable startError)
                        {
                            log.error("Can't start campaign " + campaignId, startError);
                        }
                    }
                    finally
                    {
                        lazyStartCampaignsLock.unlock();
                    }
                }
            }
            catch (Throwable startError)
            {
                log.error("Can't start campaign " + campaignId, startError);
            }

            campaignControllerListener.onStarted();
            ccs.getMaintenanceManager().acceptResource(ResourceType.CAMPAIGNS, domainId);
            log.info("All campaigns handled");
        }

        /**
         * The campaign name comes from the loaded manager, or else from the entity. Any failure,
         * including a missing record, is only logged.
         */
        private void onCampaignDeployFailed(Long campaignId)
        {
            try
            {
                CampaignMgr cm = getCampaign(campaignId);
                String campaignName;

                if (cm != null)
                {
                    campaignName = cm.getCampaignName();
                }
                else
                {
                    campaignName = campaignLH.findById(domainId, campaignId).getPDCampaignValue().getName();
                }

                ccs.getEventLogger().log(EventLogger.Source.CAMPAIGN, campaignId,
                    campaignName + " campaign has been stopped automatically",
                    "Campaign was stopped because of disabled dialing mode");
            }
            catch (Throwable error)
            {
                log.error("Problem on event log sending: automatic stop of campaign [id="
                    + campaignId + "] because of disabled dialing mode", error);
            }
        }
    }

    /**
     * Routes a finished disposition to the preview task named by the CDR session, or else to the
     * campaign manager.
     */
    private class TaskDispositionedListenerImpl implements TaskDispositionedListener
    {
        public DispositionResult onTaskDispositioned(DispositionSetterData data, DispositionInfo dispInfo)
        {
            log.info("Handle onTaskDispositioned with params: " + data);

            final CDRSession cdrSession = data.getCDRSession();
            final long campaignId = cdrSession.getCampaignId();
            final long dispositionTimeout = data.getDispositionTimeout();

            // A disposition user id of 0 is passed as null; the CDR session id identifies the
            // call.
            DispositionSetting ds = new DispositionSetting(
                dispInfo,
                dispositionTimeout,
                cdrSession.getDispositionUserId() == 0 ? null : cdrSession.getDispositionUserId(),
                cdrSession.getId());

            // The default result is returned unchanged when the campaign id is not positive, the
            // manager cannot be built or an exception occurs.
            DispositionResult dr = new DispositionResult();

            try
            {
                if (campaignId > 0)
                {
                    CampaignMgr cm = getCampaignMgr(campaignId);

                    if (cm == null)
                    {
                        log.info("Can not create campaign with id " + campaignId + " Skip notification.");
                    }
                    else
                    {
                        String previewSessionId = cdrSession.getPreviewTaskId();

                        OutboundPreviewTask pt = null;
                        if (previewSessionId != null)
                        {
                            pt = getPreviewTask(previewSessionId);
                        }

                        // A preview task found by the CDR's preview id takes the disposition along
                        // with the preview-call-dispositioned flag; otherwise the manager handles
                        // it. A preview id with no task is logged as an error before that
                        // fallback.
                        if (pt != null)
                        {
                            dr = pt.setDisposition(cdrSession, ds, data.isPreviewCallDispositioned());
                        }
                        else
                        {
                            String sessionId = cdrSession.getUUID();

                            if (previewSessionId != null)
                            {
                                // it's absolutely an error situation cdr->...->pt mapping is broken in some way
                                log.error("no preview task for session:" + sessionId
                                    + ", falling back to setting disposition via campaign");
                            }

                            dr = cm.setDisposition(cdrSession, ds);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                log.error("Error while updating campaign state for ", e);
            }
            log.info("Handle onTaskDispositioned Complete");

            return dr;
        }
    }
}
