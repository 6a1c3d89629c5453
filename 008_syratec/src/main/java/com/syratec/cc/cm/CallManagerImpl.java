/*
 * Manages one domain's live calls. It keeps a map of active call legs keyed by call session id,
 * owns the inbound, outbound and conference counters, and creates inbound, outbound, manual and
 * test calls. It also drives transfer, hold, park, forward and voicemail operations on calls
 * looked up by id. Creation paths reserve a line, build a CDR session and PSTN participant, wrap
 * the channel in a network address, and ask an application session to create and initialize a leg;
 * if a step fails, they stop sweeping the CDR session and release what was reserved. A periodic
 * sweep ends calls whose owning user session is gone, whose far end ended long ago, or that ran
 * past the maximum duration, and also sweeps undispositioned CDR sessions. The active map is
 * guarded by a read-write lock, and maintenance switchover callbacks release the domain's CALLS
 * resource once the map empties.
 */
package com.syratec.cc.cm;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.CallProcessingException;
import com.syratec.cc.acd.AcdRouteBuilder;
import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.app.AppSessionFactoryImpl;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.addr.AppACDAddr;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.addr.AppAgentAddr;
import com.syratec.cc.app.addr.AppCampaignAddr;
import com.syratec.cc.app.addr.AppNetworkAddr;
import com.syratec.cc.app.addr.AppSkillAddr;
import com.syratec.cc.app.addr.AppVMAddr;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.interfaces.AppSession;
import com.syratec.cc.app.interfaces.AppSessionFactory;
import com.syratec.cc.app.legs.ACDQueueCallException;
import com.syratec.cc.app.legs.AppACDLeg;
import com.syratec.cc.app.legs.AppCampaignLeg;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.InboundCampaignMgr;
import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.conf.dr.DialingRuleRestrictionResult;
import com.syratec.cc.conf.interfaces.OutboundCallsConfig;
import com.syratec.cc.conf.util.CampaignConfigUtils;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.AgentPermissionException;
import com.syratec.cc.interfaces.AllChannelsInGroupIsUsedException;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallListener;
import com.syratec.cc.interfaces.CallManager;
import com.syratec.cc.interfaces.CallNotInTimeException;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.DialProfileAttributes;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.InsufficientCallResourcesException;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.LegTransferListener;
import com.syratec.cc.interfaces.MakeCallException;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.NumberAlreadyDialedException;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.ParkedCall;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.StationConnectException;
import com.syratec.cc.interfaces.UndialableNumberException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.prompt.PromptSupport;
import com.syratec.cc.spi.CCAgentSessionImpl;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.spi.CallUtils;
import com.syratec.cc.spi.TestTask;
import com.syratec.cc.spi.tts.TtsAsrLicenseManager;
import com.syratec.cc.spi.tts.TtsAsrLicenseManagerImpl;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.SyncResultListener;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.SecureValue;
import com.syratec.inf.StationUserSessionImpl;
import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.acct.interfaces.InsufficientFundsException;
import com.syratec.inf.acct.interfaces.PSTNBillRateNotFoundException;
import com.syratec.inf.cdr.interfaces.CDRAccountException;
import com.syratec.inf.cdr.interfaces.CDRFactory;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.dialreg.DialRegistryService;
import com.syratec.inf.interfaces.CRMAmbiguityException;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CallExpiredException;
import com.syratec.inf.interfaces.CallNotFoundException;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.inf.interfaces.ConsultCallNotFound;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.SessionCrmId;
import com.syratec.inf.interfaces.SessionCrmIdFactory;
import com.syratec.inf.interfaces.TransferedCallNotFound;
import com.syratec.inf.interfaces.UserLightValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.maintenance.ResourceListener;
import com.syratec.inf.maintenance.ResourceListenerHelper;
import com.syratec.inf.maintenance.ResourcesInfo;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationListener;
import com.syratec.inf.station.StationType;
import com.syratec.mcl.ACTelecomFactoryImpl;
import com.syratec.mcl.MclTelecomFactoryImpl;
import com.syratec.mcl.TelecomFactory;
import com.syratec.sweeper.Sweepable;
import com.syratec.sweeper.Sweeper;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.PstnChannelAllocationResult;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.tx.TxMgr;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.MultiIndexMap;
import com.syratec.util.Pair;
import com.syratec.util.ResourceCounter;
import com.syratec.util.StrUtils;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import gnu.trove.map.hash.TObjectLongHashMap;
import gnu.trove.procedure.TObjectLongProcedure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CallManagerImpl
 */
public class CallManagerImpl implements CallManager, Sweepable
{
  private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/cc/cm/CallManagerImpl.java#13 $";

  final static String EXCEPTION_IN_MAKECALL = "Exception in MakeCall";

  final static String EXCEPTION_IN_MAKECALL_CLN = "Exception in MakeCall:"; // with colon for msg

  /**
   * Log template for failures while building an inbound call object; the placeholder receives the
   * leg, which is still null when the failure happens before the leg is created.
   */
  private static final String ERROR_WHILE_CREATING_CALL_OBJECT_FOR_INCOMING_CALL = "Error while creating call object for incoming call={}";

  /**
   * Service container for the domain: caches, user sessions, campaign, ACD, CRM and configuration
   * managers, and the domain ANI are all fetched through it, and most helper objects built in the
   * constructor get it too.
   */
  private final CallCenterService ccs;
  /**
   * Set to true only in the constructor, when no factory is injected and the domain has flag bit
   * 43; an injected factory always leaves it false.
   */
  private boolean isMclTelecom;

  /**
   * Named from the caller's logger name plus this class's simple name, so each domain's call
   * manager logs under its own prefix.
   */
  private Logger log;

  private TxMgr txMgr = null;

  /**
   * Thread safe map of active calls
   */
  private ReadWriteLock activeCallMapLock = new ReentrantReadWriteLock();
  /**
   * A plain HashMap, so every access must hold activeCallMapLock: lookups, size and copies under
   * the read lock; put, remove and clear under the write lock. Readers copy it before doing
   * per-call work, so ending or transferring a call never runs while the lock is held.
   */
  private Map<String,Call> activeCallMap = new HashMap<String,Call>();

  /**
   * Inbound domain lines - shared counter between all inbound campaigns
   */
  private ResourceCounter inboundLines = null;

  /**
   * Outbound domain lines - shared counter between all outbound campaigns
   */
  private final OutboundLinesResourceCounter outboundLines;

  /**
   * Conferences counter of the domain
   */
  private ResourceCounter conferences = null;

  /**
   * The call log to use in this domain
   */
  private volatile CallLog callLog = null;

  /**
   * Allows fast agent bridge for outbound answering-machine campaign calls
   */
  private boolean useFastAgentBridge = false;

  /**
   * Supplies the call session ids for test calls and the resource ids under which outbound lines
   * and dialed numbers are reserved.
   */
  private GUIDGenerator guidGenerator = null;

  /**
   * Registry of numbers being dialed, each tied to a resource id; outbound address creation
   * registers the number and removes it again if anything later in that method fails.
   */
  private DialRegistryService dialRegistry = null;

  /**
   * System-property value in minutes, default 480; a non-voicemail call whose duration exceeds it
   * in milliseconds (480 * 60 * 1000 = 28,800,000 ms) is treated as a zombie by the sweeper.
   */
  public static final long MAX_MINUTES_CALL_DURATION = Long.getLong("five9.call.maxMinutesDuration", 480L);

  /**
   * Default is the maximum duration in milliseconds, 28,800,000 ms; a sweepable call with no
   * owning user session and no connected far end is suspicious once its end time is older than
   * this.
   */
  public static final long SUSPICIOUS_END_TIME = Long.getLong("five9.call.suspiciousEndDelay", MAX_MINUTES_CALL_DURATION * 60 * 1000);

  /**
   * Upper bound that shutdown waits for the recording manager to finish, default 10,000 ms; after
   * it, shutdown goes on regardless.
   */
  public static final long RECORDING_COMPLETION_TIMEOUT_MS = Long.getLong("five9.call.recordingCompletionTimeoutMs", 10000L);

  /**
   * Boolean.getBoolean yields true only when the system property is present and equal to "true"
   * ignoring case; otherwise the value is false.
   */
  public static final boolean QCB_RECORDING_FOR_OLD_APP = Boolean.getBoolean("five9.call.qcbRecordingForOldApp");

  /**
   * Holds the ANI group, contact-to-ANI and conference/transfer ANI rules that the getAniToCreate
   * methods consult in their fixed priority order.
   */
  private final AniRulesManager aniRulesManager;

  /**
   * Executor for general purpose tasks
   */
  private final ExecutorService executorService;

  /**
   * Volatile so that the call-creation entry points on other threads see it at once; shutdown sets
   * it before ending calls, and those entry points then refuse new calls with an exception.
   */
  private volatile boolean isShutingDown = false;

  /**
   * Consulted last by callLooksSuspicious; a non-null code it returns becomes the disposition used
   * to end the call. It is stopped in unsubscribeFromMaintenance.
   */
  private MGRCallSweeper mgrCallSweeper;

  /**
   * Record in G711
   */
  private volatile boolean recordInG711 = false;

  /**
   * Record in stereo format
   */
  private boolean stereoRecording = false;

  /**
   * Built over the shared executor; every real call leg in this class is created through an
   * application session that this factory makes.
   */
  private final AppSessionFactory sessionFactory;

  /**
   * Telecom factory - either MCL based or default
   */
  private final TelecomFactory telecomFactory;
  /**
   * Created from the chosen telecom factory; it allocates PSTN channels for outbound legs and
   * holds the hold-music requestors.
   */
  private final ChannelService channelService;
  
  /**
   * Calls sweep() on the shared executor every SWEEPING_PERIOD; started as the last step of
   * construction, its period is changed when a switchover starts, and it is stopped in shutdown.
   */
  private final Sweeper callManagerSweeper;

  private final CNAMController cnamController;

  /**
   * Package-visible; supplies agent DIDs used in ANI selection, registers with maintenance in
   * subscribeToMaintenanceEvents and is shut down with the manager.
   */
  final AgentDIDManager didMgr;

  final SecurePaymentController securePaymentCtl;


  //holdRequestors - map used to manage transitions when hold music was swapped
  private final Map<Object, HoldPromptListener> holdRequestors = new ConcurrentHashMap<>();
  /**
   * Write lock for adding, swapping and removing hold requestors; read lock for prompt-upload
   * callbacks, so a callback never swaps music for a requestor that is being removed or
   * re-registered at the same moment.
   */
  private final ReadWriteLock holdRequestorsLock = new ReentrantReadWriteLock();

  private TtsAsrLicenseManager ttsAsrLicenseManager;
  
  public TelecomFactory getTelecomFactory ()
  {
      return telecomFactory;
  }

  public boolean isMclTelecom ()
  {
    return isMclTelecom;
  }
  
  /**
   * Builds the manager's state in dependency order: licence manager, telecom factory and its
   * channel service, logger, counters and helpers, and finally starts the sweeper, so the first
   * sweep sees every field set. Any exception from a factory or helper aborts construction.
   */
  public CallManagerImpl(
          String loggerName, CallCenterService   ccs,
          Long domainId, DomainLocal domainLocal,
          ExecutorService executorService,
          DialRegistryService   dialRegistrySrv,
          TelecomFactory telFactory
          )
      throws Exception
  {
    this.ccs = ccs;
    setTtsAsrLicenseManager(new TtsAsrLicenseManagerImpl(
            ccs.getExtentsLocal().getPaidTtsLicences(),
            ccs.getExtentsLocal().getFreeTtsLicences(),
            ccs.getExtentsLocal().getPaidRecognizerLicences(),
            ccs.getExtentsLocal().getFreeRecognizerLicences()
            ));

    // An injected factory wins; otherwise flag bit 43 on the domain selects the MCL factory, and
    // every other case, including a null domainLocal, gets the default factory.
    if (telFactory != null)
    {
      this.telecomFactory = telFactory;
    }
    else if (domainLocal != null && FlagsUtil.isSet(domainLocal.getFlags(), 43))
    {
      isMclTelecom = true;
      this.telecomFactory = new MclTelecomFactoryImpl(domainLocal.getId(), ccs);
    }
    else telecomFactory = new ACTelecomFactoryImpl();

    // Must follow the factory choice above, because the channel service comes from whichever
    // factory was picked.
    channelService = telecomFactory.createChannelService(domainLocal);

    // The logger is assigned only here, after the factory choice, so nothing above this line may
    // log.
    log = LoggerFactory.getLogger(loggerName + "." + getClass().getSimpleName());

    this.executorService = executorService;
    
    this.dialRegistry = dialRegistrySrv;

    // Each name embeds the domain id, so for domain 7 the inbound counter is named
    // "Domain7InboundLines" and the transaction manager "Domain7TxMgr".
    txMgr = new TxMgr("Domain" + domainId + "TxMgr");
    inboundLines = new ResourceCounter("Domain" + domainId + "InboundLines");
    outboundLines = new OutboundLinesResourceCounter("Domain" + domainId + "OutboundLines");
    conferences = new ResourceCounter("Domain" + domainId + "Conferences");
    sessionFactory = new AppSessionFactoryImpl(executorService);
    guidGenerator = GUIDGenerator.getSingleton();
    aniRulesManager = new AniRulesManager (ccs, log.getName());
    acceptanceTonePlayer = new AcceptanceTonePlayer();

    // Only builds the switchover listener object; it is registered with the maintenance manager
    // later, in subscribeToMaintenanceEvents.
    initMSWListener();

    mgrCallSweeper = new MGRCallSweeper(
            domainId, MGRCallSweeper.DEFAULT_MGR_CALL_DURATION, ccs.getMaintenanceManager(), ccs.getApplicationId(), log);
 
    didMgr = new AgentDIDManager(ccs.getObjectsManager().getCache().getUsers(),
                                 channelService, domainId, this);

    securePaymentCtl=new SecurePaymentController(domainId,ccs.getObjectsManager().getCache());

    // This object is passed as the Sweepable, so sweep() runs every SWEEPING_PERIOD (default
    // 1,800,000 ms, 30 minutes) on the shared executor.
    callManagerSweeper = new Sweeper("callManager,domainId=" + domainId, this, SWEEPING_PERIOD, executorService);
    cnamController = new CNAMController(ccs.getPartitionId(), ccs.getDomainId());
    // Started after cnamController is assigned, the last field, so no sweep can run against a
    // half-built manager.
    callManagerSweeper.start();
  }
  
  public void updateDNISes ()
  {
    didMgr.updateDNISes();
  }

  public SecurePaymentController getSecurePaymentCtl()
  {
      return securePaymentCtl;
  }


  /**
   * Delegates station creation to the telecom factory, passing the service container and the
   * domain's current number format.
   */
  public Station createStation ( Long userID, StationListener listener, StationType type, String stationName, String label )
                                throws InvalidAccountException, ServerUnavailableException
  {
    ccs.getConfigManager().getNumberFormat();

    return telecomFactory.createStation(userID, listener, ccs, type, stationName, label, ccs.getConfigManager().getNumberFormat());
  }

  @Override
  public Executor getExecutor ()
  {
    return executorService;
  }

  public CNAMController getCnamController() {
      return cnamController;
  }
  
  /**
   * Variant that builds its own executor: one core thread, no thread limit, a 300-second idle
   * timeout and a fair SynchronousQueue, so each task either takes an idle thread or starts a new
   * one instead of waiting in a queue. It passes no telecom factory, so the flag-based factory
   * choice applies.
   */
  public CallManagerImpl(
          String loggerName,
          CallCenterService ccs,
          Long domainId,
          DomainLocal domainLocal,
          F9ThreadFactory threadFactory,
          DialRegistryService dialRegistrySrv
          )
      throws Exception
  {
    this(loggerName, ccs, domainId, domainLocal,
        new ThreadPoolExecutor(1, Integer.MAX_VALUE, 300, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(true), threadFactory),
        dialRegistrySrv, null);
  }

  public void setFastBridge(boolean b) {
    // Domain-wide switch read by canUseFastAgentBridge; it is one of four conditions that must all
    // hold there.
    useFastAgentBridge = b;
  }

  public boolean getFastBridge() {
    return useFastAgentBridge;
  }

  /**
   * Set the call log to use in this domain
   * @param cl
   */
  public void setCallLog(CallLog cl)
  {
    // Volatile field; test-call creation calls this log directly, so it must be set before any
    // test call is made, while the live call paths take the log from the service container
    // instead.
    callLog = cl;
  }

  /**
   * Get the call log
   * @return the call log
   */
  public CallLog getCallLog()
  {
    return callLog;
  }

  public void setRecordInG711(boolean recordInG711) {
    this.recordInG711 = recordInG711;
  }

  public void setStereoRecording(boolean stereoRecording) {
    this.stereoRecording = stereoRecording;
  }

  public boolean isRecordInG711() {
    return recordInG711;
  }

  public boolean isStereoRecording() {
    return stereoRecording;
  }

  public TxMgr getTxMgr() {
    return txMgr;
  }

  /**
   * Returns a new id from the singleton generator; the value serves both as a call session id and
   * as the resource id under which lines and dialed numbers are reserved.
   */
  public String generateGUID()
  {
    return guidGenerator.createGUID();
  }

  /**
   * Taken only in onReadyToSwitchover, so the flag updates there happen as one step with respect
   * to each other.
   */
  private final ReadWriteLock mswLock = new ReentrantReadWriteLock();
  /**
   * Set when this host is primary during a switchover; while it is set, removing the last call
   * from the active map releases the CALLS resource. This class never sets it back to false.
   */
  private final AtomicBoolean mswMigrationInProgress = new AtomicBoolean(false);
  /**
   * Guards releaseMSWApplication so the CALLS resource is released at most once per switchover;
   * onReadyToSwitchover resets it to false when a new switchover begins.
   */
  private final AtomicBoolean mswReleased = new AtomicBoolean(false);

  /**
   * Listener for migrated resources: when this domain is migrated and no calls remain, it releases
   * the CALLS resource at once. The read lock keeps writers out while the map is checked for
   * emptiness and the release is made.
   */
  private final ResourceListener mswResListener = new ResourceListenerHelper()
  {
    @Override
    public void onResourceMigrated(ResourceType type, Object id)
    {
      log.debug("migrated: {}, {}", type, id);
      // Only DOMAIN migrations whose id equals this domain's id matter; migrations of other
      // domains are ignored.
      if (type.equals(ResourceType.DOMAIN) && id.equals(ccs.getDomainId()))
      {
        activeCallMapLock.readLock().lock();
        try
        {
          if (activeCallMap.isEmpty())
          {
            releaseMSWApplication();
          }
        }
        finally {
          activeCallMapLock.readLock().unlock();
        }
      }
    }
  };

  private SwitchoverListenerHelper mswListener;

  private void initMSWListener()
  {
    mswListener = new SwitchoverListenerHelper(toString())
    {

      // On the primary host, reports this domain's calls as a resource that must be released
      // before switchover completes, and arms the migration flag; PCO domains report nothing.
      @Override
      public void onReadyToSwitchover(SwitchoverContext ctx, ResourcesInfo rsp)
      {
        mswLock.writeLock().lock();
        try
        {
          if (ccs.isPCODomain())
          {
            // Returning inside the try still runs the finally block, so the write lock is released
            // on this path too.
            return;
          }
          if (ctx.isPrimaryHost())
          {
            rsp.add(ResourceType.CALLS, "Calls on domain" + ccs.getDomainName());
            // Reset before arming the migration, so the coming release can happen exactly once for
            // this switchover.
            mswReleased.set(false);
            mswMigrationInProgress.compareAndSet(false, true);
          }
        }
        finally {
          mswLock.writeLock().unlock();
        }
      }

      @Override
      public boolean onMaintenanceHostConnected(SwitchoverContext ctx)
      {
        // Always accepts the maintenance host; no checks are made.
        return true;
      }

      @Override
      public void onSwitchoverStarted(SwitchoverContext ctx)
      {
        log.info("onSwitchoverStarted: " + ctx);
        // Switches the sweep period to MGRCallSweeper's default duration while the switchover
        // runs.
        callManagerSweeper.setPeriod(MGRCallSweeper.DEFAULT_MGR_CALL_DURATION);
      }

      @Override
      public void onSwitchoverPreCompleted(SwitchoverContext ctx)
      {
        if (ctx.isPrimaryHost())
        {
          // On the primary host, ends every call; endAllCalls finishes by clearing the map, which
          // releases the CALLS resource.
          endAllCalls();
        }
      }

    };
  }


  /**
   * Registers both maintenance listeners and the DID manager; PCO domains skip all of it. The
   * resource listener is registered for DOMAIN resources only, which matches the check in
   * onResourceMigrated.
   */
  public void subscribeToMaintenanceEvents()
  {
    if (!ccs.isPCODomain())
    {
      SwitchoverManager mswManager = ccs.getMaintenanceManager();
      mswManager.addSwitchoverListener(mswListener, "com.syratec.cc.cm.CallManager." + ccs.getDomainId(), Sets.newHashSet(
              "_manager"));
      mswManager.addResourceListener(mswResListener, ResourceType.DOMAIN);
      didMgr.subscribeToMSW();
    }
  }

  public void unsubscribeFromMaintenance()
  {
    if (!ccs.isPCODomain())
    {
      SwitchoverManager mswManager = ccs.getMaintenanceManager();
      mswManager.removeSwitchoverListener(mswListener);
      mswManager.removeResourceListener(mswResListener);
    }
    // The MGR sweeper is stopped in every case, including PCO domains that never subscribed to
    // maintenance.
    mgrCallSweeper.stop();
  }

  public DialRegistryService getDialRegistryService()
  {
      return dialRegistry;
  }

  public ChannelService getChannelService()
  {
      return channelService;
  }

  /**
   * Ends a call by id with disposition -1, the same code the zombie sweeper uses for suspicious
   * calls, and returns a status line for the operator. An unknown id changes nothing and only
   * yields the "COULD NOT be found" text.
   */
  public String dropActiveCall(String callSessionId)
  {
    if(log.isDebugEnabled())
    {
      log.debug("Drop active call " + callSessionId);
    }
    Call call = this.getCallByID(callSessionId);
    if (call != null)
    {
      callEndedAbnormally(call, -1);
    }
    return "Call " + callSessionId + (call == null ? " COULD NOT be found" : " has been ENDED with SYSTEM ERROR disposition");
  }

  public void printResourceCounters(StringBuilder to)
  {
    to.append(outboundLines.showRequestors()).append("\n").append(inboundLines.showRequestors());
  }

  /**
   * Builds a text report of active calls, optionally limited to one running campaign, followed by
   * per-state counts. Only AppACDLeg calls are split by state; other legs count only as
   * disconnected or fall into "other".
   */
  public String showActiveCalls(long campaignId)
  {
    if(log.isDebugEnabled())
    {
      log.debug("Attempting showActiveCalls");
    }
    StringBuilder buf = new StringBuilder();
    //copy to avoid locking throughout the entire method
    HashMap<String,Call> entries = null;
    activeCallMapLock.readLock().lock();
    try{
        entries = new HashMap<String,Call>(activeCallMap);
    }
    finally{
        activeCallMapLock.readLock().unlock();
    }

    // A campaignId of 0 or below lists every call; a positive id must belong to a running
    // campaign, or the method returns an error message instead of a report.
    if (campaignId > 0L) {
       if ( !ccs.getCampaignController().isCampaignRunning( campaignId) ) {
           return "Campaign with campaignId=" + campaignId + " doesn't exist or is not running, please provide valid number.";
       }
       buf.append("\n Show active calls for campaignId=" + campaignId + ":");
    }
    else {
       buf.append("\n Show all active calls:");
    }

    int parked = 0;
    int onAgent = 0;
    int onAgentDisconnected = 0;
    int disconnected = 0;
    int inConference = 0;
    int inACD = 0;
    int total = 0;

    for(Map.Entry<String,Call> entry : entries.entrySet())
    {
      String callId = entry.getKey();
      Call call = entry.getValue();
      if ( campaignId > 0L ) {
          // Filter out according to provided campaignID
          if ( call.getCDRSession().getCampaignId() != campaignId ) {
              continue;
          }
      }
      total++;
      buf.append("\n" + callId + " -> " +  call);
      buf.append("\n"+call);
      // The checks run in priority order, so each ACD leg is counted once: a disconnected leg that
      // is also parked counts only as disconnected on agent.
      if(call instanceof AppACDLeg)
      {
        if(call.isDisconnected())
        {
            onAgentDisconnected++;
        }
        else if(call.isParked())
        {
            parked++;
        }
        else if(call.isConference())
        {
            inConference++;
        }
        else if(call.isConnected())
        {
            onAgent++;
        }
        else
        {
            inACD++;
        }
      }
      else
      {
        if (call.isDisconnected())
        {
            disconnected++;
        }
      }
    }

    // Derived by subtraction; for example, a total of 10 with 2 disconnected, 1 parked, 3 on
    // agent, 0 in conference and 2 in ACD gives 10 - 2 - 1 - 3 - 0 - 2 = 2 in other states.
    int other = total - disconnected - parked - onAgent - inConference - inACD;

    buf.append("\n=====================");
    buf.append("\nTotal calls="+total);
    buf.append("\nTotal disconnected="+disconnected);
    buf.append("\nDisconnected on agent="+onAgentDisconnected);
    buf.append("\nOn agent="+onAgent);
    buf.append("\nIn ACD="+inACD);
    buf.append("\nParked="+parked);
    buf.append("\nIn conference="+inConference);
    buf.append("\nIn other states="+other);
    return buf.toString();
  }

  public AniGroupsMgr getAniGroupsMgr()
  {
    return aniRulesManager.aniGroupsMgr();
  }

  public void setMaxInboundLines(int lines)
  {
    inboundLines.setMax(lines);
  }

  public int getMaxInboundLines()
  {
    return inboundLines.getMax();
  }

  /**
   * In-use figures are the maximum minus the available count; for example, a maximum of 20 with 17
   * available reports 3 lines in use. The same formula is used for outbound lines and conferences.
   */
  public int getInboundLinesInUse()
  {
    return inboundLines.getMax() - inboundLines.getAvailable();
  }

  public void setOutboundCallsConfig ( OutboundCallsConfig autoCallsInfo)
  {
    outboundLines.setOutboundCallsConfig(autoCallsInfo);
  }

  public OutboundLinesResourceCounter getOutboundLines()
  {
    return outboundLines;
  }

  public int getMaxOutboundLines()
  {
    return outboundLines.getMax();
  }

  public int getOutboundLinesInUse()
  {
    return outboundLines.getMax() - outboundLines.getAvailable();
  }

  public void setMaxConferences(int lines)
  {
    conferences.setMax(lines);
  }

  public ResourceCounter getConferences()
  {
    return conferences;
  }

  public int getMaxConferences()
  {
    return conferences.getMax();
  }

  public int getConferencesInUse()
  {
    return conferences.getMax() - conferences.getAvailable();
  }

  /**
   * CDR sessions still awaiting disposition, each mapped to the application session that owns it.
   * sweepDispositions asks those sessions to sweep their disposition, and the failure paths of
   * call creation remove their session here; it is a concurrent map, so callers add and remove
   * entries without extra locking.
   */
  private Map<CDRSession,AppSession> sweepCDR = Maps.newConcurrentMap();

  public void addSweepCDRSession(CDRSession cdrSession, AppSession appSession)
  {
    if(log.isDebugEnabled())
    {
      log.debug("Add session " + appSession + " to sweeping disposition");
    }
    // put replaces any application session already mapped to the same CDR session.
    sweepCDR.put(cdrSession, appSession);
  }

  public void removeSweepCDRSession(CDRSession cdrSession)
  {
    if(log.isDebugEnabled())
    {
      log.debug("Remove sweep CDR session " + cdrSession.getId());
    }
    sweepCDR.remove(cdrSession);
  }

  /**
   * Copies the values into a set, so an application session that owns several CDR sessions is
   * swept once per pass, and later changes to the map do not disturb the loop.
   */
  private HashSet<AppSession> getSweepCallSessions()
  {
    return new HashSet<AppSession>(sweepCDR.values());
  }

  public String showNonDispositionedCDRSessions()
  {
    StringBuilder str = new StringBuilder();
    Map<CDRSession,AppSession> cdrs = new HashMap<CDRSession,AppSession>(sweepCDR);
    for (AppSession appSession : cdrs.values())
    {
      str.append("AppSession:").append(appSession).append("\n");
    }
    return str.toString();
  }

  /**
   * No-op listener for voicemail transfers whose outcome needs no handling; leaveVoicemail passes
   * it.
   */
  private static LegTransferListener dummyTransferListener = new LegTransferListener() {
    @Override
    public void onTransferCompleted () {
    }
    @Override
    public void onTransferRejected(DialResult result) {
    }
    @Override
    public void onTransferDisconnected(DialResult result) {
    }
  };

  /**
   * Leave voicemail for agent or skills
   *
   * @param call - Application leg abstraction
   * @param mailBoxId - MailboxId - agent id or skill identifier
   * @param isSkillMailBox - skill or not
   */
  public void leaveVoicemail(Call call, long mailBoxId, boolean isSkillMailBox) throws Exception
  {
    if (log.isDebugEnabled())
    {
      log.debug("Leave voicemail: mainBoxId:" + mailBoxId + ", isSkillMailBox:" + isSkillMailBox);
    }

    // Builds an ACD address for the mailbox, either a single-skill address named from the skill
    // cache or an agent address from the user cache, both with the domain ANI, then
    // blind-transfers the call to that mailbox's voicemail with disposition -20.
    Long mailBoxID = mailBoxId;
    AppACDAddr acdAddr;
    if (isSkillMailBox) {
      List<Pair<Long, String>> listSkills = new ArrayList<Pair<Long, String>> ();
      UserGroupFullValue sk = ccs.getObjectsManager().getCache().getSkills().findById(mailBoxID);
     
      listSkills.add( Pair.make(mailBoxID, sk.getName()));
      acdAddr = new AppSkillAddr(listSkills, ccs.getAni());
    }
    else {
      UserValue userVal = ccs.getObjectsManager().getCache().getUsers().findById(mailBoxID);
      if(userVal == null)
      {
        throw new ObjectNotFoundException("Unable to find user by id " + mailBoxID);
      }

      acdAddr = new AppAgentAddr(mailBoxID, userVal.getName(), ccs.getAni());
    }
    transferToVM(call, acdAddr, -20, dummyTransferListener);
  }

  /**
   * Blind-transfers the call to the voicemail address wrapped around acdAddr, with the given
   * disposition and -1 as the timeout argument. An agent mailbox requires the agent to exist by
   * name and be active; skill mailboxes are not checked. Call-state and processing failures are
   * rethrown as plain Exceptions carrying messages meant for the UI.
   */
  private void transferToVM(Call call, AppACDAddr acdAddr, long disposition, LegTransferListener listener) throws Exception
  {
    TransferSetting transferSetting = new TransferSetting(disposition, null);
    AppVMAddr vmAddr = new AppVMAddr(acdAddr);
    if(acdAddr.isAgent())
    {
      //we don't need to check if skill is active
      UserValue userVal = ccs.getObjectsManager().getCache().getUsers().findByName(acdAddr.getAgentName());
      if(userVal == null)
      {
        throw new ObjectNotFoundException("Unable to find user by name '" + acdAddr.getAgentName() + "'");
      }
      if ( ! CCUtils.isUserActive(userVal) ) {
        throw new IllegalStateException("Agent " +  userVal.getName() + " is inactive");
      }
    }
    try
    {
      call.blindTransfer(vmAddr, transferSetting, -1, listener);
    }
    catch (IncorrectCallStateException ex) {
      throw new Exception("Could not leave voicemail - possibly the call disconnected");
    }
    catch(CallProcessingException ex)
    {
      throw new Exception("Could not leave voicemail - internal error");
    }
  }

  @Deprecated
  public void sweepCalls()
  {
      sweep();
  }

  /**
   * Runs the three sweep phases in order, each inside its own try so that a failure in one never
   * skips the rest: end zombie calls, drop finished sweeping records, then sweep undispositioned
   * CDR sessions. A pass that takes longer than the sweep period is logged as a warning.
   */
  public void sweep()
  {
    log.debug("Hello. I'm Sweeper. Let's sweep.");
    long sweepingBegin = System.currentTimeMillis();
    try {sweepZombieCalls();} catch (Throwable e){log.warn("Aargh.. Zombie calls ate my brain.", e);}
    try {sweepCompletedSweepings();} catch (Throwable e){log.warn("Sweeper has failed to sweep sweepings. Funny, huh.", e);}
    try {sweepDispositions();} catch (Throwable e){log.warn("Error on dispositions sweeping", e);}
    long sweepingDuration = System.currentTimeMillis() - sweepingBegin;
    if (sweepingDuration > SWEEPING_PERIOD)
      log.warn("Sweeping initiation takes too long - {} milliseconds , while the period is {} milliseconds. ", sweepingDuration, SWEEPING_PERIOD);
  }

  /**
   * Sends a disposition to the campaign controller for the call's dispositioned campaign and CDR
   * session, stamped with the current time, -1L as the fifth argument and true as the sixth. setBy
   * may be null, as the sweeper and the abnormal-end paths pass.
   */
  private void setDispositionToCampaign(Call call, final long disposition, final CDRParticipant setBy) {
      ccs.getCampaignController().setDisposition(new DispositionSetterDataImpl(
              call.getDispositionedCampaignID(), call.getCDRSession(), setBy, disposition, -1L, true, System.currentTimeMillis()));
  }

  /**
   * One CallSweeping record per call id, indexed by CallIdKey and holding the future of the task
   * that ends that call; while a record exists, the sweeper does not start a second end task for
   * that call.
   */
  private final MultiIndexMap<CallSweeping> activeSweepings = new MultiIndexMap<CallSweeping>(1, CallSweeping.CallIdKey.class);

  /**
   * Default 1,800,000 ms, which is 30 minutes between sweeps, unless the system property overrides
   * it.
   */
  public static final long SWEEPING_PERIOD = PropUtil.getSystemPropertyLong("com.syratec.cm.sweepingPeriod", 1800000L);

  /**
   * A sweeping task still running this long after its record was made is cancelled with
   * interruption and its future cleared.
   */
  public static final long CALL_SWEEPING_DURATION_LIMIT = 30000L;

  /**
   * For each call, asks callLooksSuspicious for a disposition. A suspicious call without a
   * sweeping record gets an end task submitted to the executor and recorded; one that already has
   * a record is either cleaned up because its task ended, or cancelled when it has run past the
   * limit. Returns a per-call "good" or "bad" trace for the operator report.
   */
  private String sweepCalls(final Collection<Call> calls)
  {
    assert null != calls : "calls should not be null";
    StringBuilder buf = new StringBuilder();
    //now examine each active call in turn
    for(final Call call : calls)
    {
      buf.append("\nchecking " + call.getCallSessionID() + " ... ");
      final CDRSession cdrSession = call.getCDRSession();
      final CallType callType = cdrSession.getType();
      if (log.isDebugEnabled())
      {
        log.debug("checking zombie status of " + (isVoicemailCallType(callType) ? "voicemail call " : "call ")
                  + call.getCallSessionID());
      }

      final Integer dispositionId = callLooksSuspicious(call, callType);
      if(dispositionId != null)
      {
        String callId = call.getCallSessionID();
        // Double-checked lookup: a first check without the lock, then a repeat under the
        // activeSweepings monitor, so two overlapping sweeps cannot both submit an end task for
        // the same call.
        CallSweeping sweeping = activeSweepings.get(CallSweeping.CallIdKey.class, callId);
        if (null == sweeping)
        {//check it again under synchronization
          synchronized (activeSweepings)
          {
            CallSweeping sweepingAgain = activeSweepings.get(CallSweeping.CallIdKey.class, callId);
            if (null == sweepingAgain)
            {
              //ok. we've had a real problem
              buf.append("bad, going to end call");
              log.info("found zombie call " + call + ", going to end");

              // The task tries the disposition first and carries on even if that throws, then
              // disconnects the leg and removes it from the active map; the thread is renamed
              // while it runs so thread dumps show which call is being swept.
              Runnable sweepingTask = new Runnable()
              {
                private final Call callToSweep = call;

                @Override
                public void run()
                {
                  Thread thread = Thread.currentThread();
                  String nameOld = thread.getName();
                  thread.setName("Sweeping callId=" + callId);
                  try
                  {
                    setDispositionToCampaign(callToSweep, dispositionId, null);
                  } catch (Exception e)
                  {
                    log.error("we've had a problem: can't set call disposition. probably already dispositioned", e);
                  }
                  callToSweep.disc3rdParty();
                  removeCallbySessionID(callToSweep.getCallSessionID());
                  thread.setName(nameOld);
                }

              };
              Future<?> future = executorService.submit(sweepingTask);
              // Recorded after submission; sweepCalls later measures the 30-second limit from the
              // timestamp this record holds.
              activeSweepings.add(new CallSweeping(callId, future));
            }
          }
        } else //if sweeping row exists
        {
          Future<?> future = sweeping.getFuture();
          if (null != future)
          {
            // Removing a finished or cancelled task's record means a call that still looks
            // suspicious on the next pass gets a fresh end task.
            if (future.isDone() || future.isCancelled())
            {//remove old sweeping row
              activeSweepings.removeValue(sweeping);
            } else
            {
              long duration = System.currentTimeMillis() - sweeping.getTimestamp();
              if (duration > CALL_SWEEPING_DURATION_LIMIT)
              {
                future.cancel(true);
                // Clearing the future keeps the record, so neither this branch nor
                // sweepCompletedSweepings acts on it again, and no further end task starts for
                // that call while the record remains.
                sweeping.setFuture(null);
                log.error("Call " + callId + " didn't die for " + CALL_SWEEPING_DURATION_LIMIT + " milliseconds and marked as BLOCKED.");
              }

            }
          }
        }
      } // if call looks suspicious
      else
      {
        buf.append("good");
        //call does not look suspicious
      }
    }

    return buf.toString();
  }

  /**
   * Public entry that copies the active calls under the read lock, sweeps the copy outside the
   * lock and returns the per-call trace text.
   */
  public String sweepZombieCalls()
  {
    if(log.isTraceEnabled())
    {
      log.trace("Attempting sweepZombieCalls");
    }
    StringBuilder buf = new StringBuilder();

    Collection<Call> activeCalls = null;

    try{
        activeCallMapLock.readLock().lock();
        activeCalls = new ArrayList<Call>(activeCallMap.values());
    }
    finally{
        activeCallMapLock.readLock().unlock();
    }

    buf.append(sweepCalls(activeCalls));
    return buf.toString();
  }

  /**
   * Drops records whose end task has finished or was cancelled; records whose future was cleared
   * after a timeout are left in place.
   */
  private void sweepCompletedSweepings()
  {
    Collection<String> sweepingCallIds = activeSweepings.getKeys(CallSweeping.CallIdKey.class);
    String callId;
    CallSweeping activeSweeping;
    Future future;
    for(Iterator<String> iter = sweepingCallIds.iterator(); iter.hasNext();)
    {
      callId = iter.next();
      activeSweeping = activeSweepings.get(CallSweeping.CallIdKey.class, callId);
      if(null != activeSweeping)
      {
        future = activeSweeping.getFuture();
        if(null != future)
        {
          if(future.isDone() || future.isCancelled())
          {
            activeSweepings.remove(callId);
          }
        }
      }
    }
  }

  /**
   * Asks every session in the sweep set to sweep its disposition; one session's failure is logged
   * and the loop continues with the next.
   */
  private void sweepDispositions ()
  {
      Set<AppSession> sweepSessions = getSweepCallSessions();

      log.debug("Start sweeping non dispositioned CDR sessions. Total call sessions {}", sweepSessions.size());

      for (AppSession session : sweepSessions)
      {
          log.debug("Checking zombie disposition status of call session: {}", session.getID());

          try
          {
             session.sweepDisposition();
          }
          catch (Exception e)
          {
              log.warn("Can't sweep disposition", e);
          }

      }
  }

  /**
   * Voicemail call types are exempt from the maximum-duration check in callLooksSuspicious.
   */
  private static boolean isVoicemailCallType(CallType callType)
  {
    return (callType == CallType.INBOUND_VM || callType == CallType.OUTBOUND_VM || callType == CallType.INTERNAL_VM);
  }

  /**
   * This method checks whether call object looks to be in unstable state and
   * requires administrator attention or not.
   *
   * @param call call object
   * @param callType call type
   * @return disposition to end the call with if the call looks suspicious, null otherwise
   */
  private Integer callLooksSuspicious(Call call, CallType callType)
  {
    boolean result = false;
    CCSessionId ccSessionId = null;
    // Only sweepable calls are judged on ownership. A call owned by a user session is suspicious
    // when that session no longer exists; an unowned call is fine while its far end is connected,
    // and is suspicious once its end time is older than SUSPICIOUS_END_TIME.
    if (call.isSweepable())
    {
      ccSessionId = call.getCCSessionId();
      if(ccSessionId != null)
      {
        result = !ccs.getUserSessionManager().containsSession(ccSessionId);
        // ACD legs get a second look: the agent's session may still be under construction, and the
        // owner is re-read from the call, so a move to a new session since the first read clears
        // the suspicion.
        if (result && call instanceof AppACDLeg)
        {
          String agent = ((AppACDLeg)call).getAddr().getAgentName();
          result = !ccs.getUserSessionManager().isUnderConstruction(agent, "Agent") &&
                  ccSessionId.equals(call.getCCSessionId()) &&
                  !ccs.getUserSessionManager().containsSession(call.getCCSessionId());
        }
      }
      else if (call.isFarEndConnected())
      {
        result = false;
      }
      else
      {
        // For example, with the default 28,800,000 ms, a call whose end time lies 8 hours and 1
        // second in the past is suspicious, while one ended 7 hours ago is not.
        result = System.currentTimeMillis() - call.getEndTime() > SUSPICIOUS_END_TIME;
      }
    }

    if(result )
    {
      if(ccSessionId != null)
        log.info("Call looks suspicious, because it is owned by " + ccSessionId + " non-existent session " + call);
      else
        log.info("Call looks suspicious, because far end is disconnected, but call is not dispositioned yet for a long time " + call);
    }
    else if(!isVoicemailCallType(callType) && call.getDurationTime() > (MAX_MINUTES_CALL_DURATION * 60L * 1000L))
    {
      result = true;
      log.warn("Call looks suspicious, because maximum call duration (" + MAX_MINUTES_CALL_DURATION + " minitues) has been reached");
    }
    else
    {
      // The final check asks the MGR sweeper, whose disposition code is returned as is instead of
      // the generic -1.
      final Integer dispCode = mgrCallSweeper.sweep(call);
      if(dispCode != null)
      {
        log.debug("Call duration is too big for MGR");
        return dispCode;
      }
      if(log.isTraceEnabled())
      {
        log.trace("Attempting callLooksSuspicious: call looks alive." + call);
      }
    }
    
    // Suspicious calls get disposition -1; null tells sweepCalls to leave the call alone.
    return result ? -1 : null;
  }

  public void addActiveCall(String callSessionID, Call call)
  {
    // Registers the call under the write lock; a second put with the same session id replaces the
    // earlier call.
    activeCallMapLock.writeLock().lock();
    try{
      activeCallMap.put(callSessionID,call);
      if(log.isDebugEnabled())
      {
        log.debug("call " + call + " added to active call map with ID " + callSessionID);
      }
    }
    finally{
        activeCallMapLock.writeLock().unlock();
    }
  }


  private void releaseMSWApplication()
  {
    log.debug("releaseMSWApplication");
    // compareAndSet makes the release happen once, even when map clearing, the last removal and
    // the migration callback race each other.
    if (mswReleased.compareAndSet(false, true))
    {
      ccs.getMaintenanceManager().releaseResource(ResourceType.CALLS, "Calls on domain" + ccs.getDomainName());
    }
  }


  /**
   * removes all calls from the active call map
   */
  public void clearActiveCallMap()
  {
    try {
      activeCallMapLock.writeLock().lock();
      activeCallMap.clear();
      // Releases the CALLS resource whether or not a migration is in progress, still at most once
      // per switchover because of the mswReleased guard.
      releaseMSWApplication();
    }
    finally {
      activeCallMapLock.writeLock().unlock();
    }
  }

  public void shutdown()
  {
    // Order matters: stop the sweeper and the DID manager so nothing new starts, set the flag so
    // new calls are refused, end the existing calls, wait a bounded time for recordings, then shut
    // down the executor and the telecom factory.
    callManagerSweeper.stop();
    didMgr.shutdown();
    isShutingDown = true;
    endAllCalls();
    try {
      // The wait runs as an executor task so that Future.get can bound it by
      // RECORDING_COMPLETION_TIMEOUT_MS; a timeout, interruption or failure is only logged and
      // shutdown continues.
      Future<?> recordingCompletion = executorService.submit(() -> {
        ccs
          .getRecordingManager()
          .awaitCompletion();
      });
      recordingCompletion.get(RECORDING_COMPLETION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    } catch (InterruptedException | ExecutionException | TimeoutException e) {
      log.warn("Timeout on waiting recording completion" + e.getMessage());
    }
    executorService.shutdown();
    telecomFactory.shutdown();
  }

  public void endAllCalls()
  {
   // Snapshots the ids under the read lock, then ends each call that is still present with
   // disposition -15 outside the lock, since ending a call can remove it from the map. The whole
   // map is cleared afterwards, including the calls skipped by type.
   log.info("Attempting endAllCalls");
    ArrayList<String> possibleCalls = new ArrayList<String>(getActiveCallsNumber());
    activeCallMapLock.readLock().lock();
    try{
        possibleCalls.addAll(activeCallMap.keySet());
    }
    finally{
        activeCallMapLock.readLock().unlock();
    }
    for(String callSessionId : possibleCalls)
    {
      Call call = getCallByID(callSessionId);
      if (call != null) {
          // skip calls whose type group is 0x100
          if(((call.getCallType()) & 0XFFFF00) == 256) continue;
          if(log.isDebugEnabled())
          {
            log.debug("Attempting to end call " + callSessionId + " during a shutdown");
          }
          try
          {
            callEndedAbnormally(call, -15L);
          }
          catch (Throwable e) {
            log.warn("Something's wrong with ending call " + callSessionId, e);
          }
      }
    }

    clearActiveCallMap();
  }

  public Call findCallForAgent(Long agentID) {
    // Returns the active call leg of the user's "Agent" session when that session is an agent
    // session; any other session type gives null.
    CCUserSessionImpl agentSession = (CCUserSessionImpl)ccs.getUserSessionManager().getUserSessionForUser(agentID, "Agent");
    if (agentSession instanceof CCAgentSessionImpl) {
      return ((CCAgentSessionImpl)agentSession).getActiveCallLeg();
    } else {
        return null;
    }
  }
  
  public void onAgentLoggedOut(CCSessionId sessionId,
                                      Set<Call> callsForEnding, 
                                      long disposition) 
  {
    // Adds every active call owned by the logged-out session to the caller's set, which is
    // modified in place, and ends each call in the set abnormally with the given disposition; a
    // failure on one call is logged and does not stop the others.
    log.debug("Attempting to endCallsForSession ccSessionId={}, disposition={}", sessionId, disposition);  
    
    Set<Call> activeCalls = getActiveCalls(sessionId);
    callsForEnding.addAll(activeCalls);
    for (Call call : callsForEnding)
    {
      try
      {
        callEndedAbnormally(call, disposition);
      }
      catch (Throwable ex)
      {
        log.error("Exception on drop calls on endCallsForSession for session " + sessionId, ex);
      }
    }
  }

  public void createTestCall(Long userId) throws Exception
  {
   // Creates a TEST_MANUAL session from callLog, then a test call to the user with a generated
   // number and no preview.
   CDRSession cdrSession = callLog.createSession(SessionParams.builder(CallType.TEST_MANUAL).build());
   createTestCall(cdrSession, userId, null, null);
  }

  private TransferParams createTransferParamsForTestTask(CDRSession cdrSession, Long userID, Collection<Long> skills, CallInfo callInfo, int priority, int timeout)
  {
      // Builds ACD routing for a test task: the queue timeout with filtering off, then either one
      // target agent (presence ignored, dial timeout equal to the queue timeout) or a skill target
      // with the skill algorithm; with neither, only the timeout route is used. The preview
      // session id in callInfo becomes the connected task id.
      AcdRouteBuilder routeBuilder = AcdRouteConfig.builder().setQueueTimeout(timeout).setIgnoreFiltering(true);
      if (userID != null)
      {
          routeBuilder
                  .setTargetAgent(userID)
                  .setIgnorePresence(true)
                  .setDialTimeout(timeout);
      }
      else if (skills != null && !skills.isEmpty())
      {
          routeBuilder.setTargetSkill(skills, new SkillTransferAlgorithm());
      }

      TransferParams params = new TransferParams(routeBuilder.build(), priority, callInfo);
      params.setConnectedTaskId(callInfo.getPreviewSessionId());
      params.setCDRSession(cdrSession);
      return params;
  }

  private TestTask.TaskTransferListener createTestTaskTransferListener(final TestTask callTask)
  {
      return new TestTask.TaskTransferListener()
        {
            @Override
            public void onTaskTransferResult(TransferResult result)
            {
                // Timeout, caller disconnect, non-acceptance and interruption end the test task
                // and disposition it with -12; any other result code leaves the task running.
                switch(result.getResultCode()) {
                    case TIMEOUT_EXPIRED:
                    case CALLER_DISCONNECTED:
                    case NOT_ACCEPTED:
                    case TRANSFER_INTERRUPTED:
                        callTask.end();
                        setDispositionToCampaign(callTask, -12L, null);
                        break;
                }
            };
        };
  }

  private void createTestCall(CDRSession cdrSession, Long userID, String numberToCall, String preview) throws Exception
  {
    log.debug("Attempting to createTestCall - cdrSession={}, userId={}, number={}", cdrSession.getUUID(), userID, numberToCall);

    createTestCallEx(cdrSession, userID, numberToCall, preview);
  }

   private void createTestCallEx(CDRSession cdrSession, Long userID, String numberToCall, String preview) throws Exception
   {
     // Creates a test task registered in the active map and routes it to one agent with priority
     // 60 and a 15,000 ms timeout. Without a number, one is generated for the domain; a non-null
     // preview id marks the call as agent initiated.
     if (isShutingDown)
     {
       throw new MakeCallException("Call Manager is shutting down " + this, MakeCallException.MakeCallFailReason.SERVICE_UNAVAILABLE);
     }
     UserValue uv = ccs.getObjectsManager().getCache().getUsers().findById(userID);
     if(uv == null)
     {
       throw new ObjectNotFoundException("Unable to find user by id " + userID);
     }

     String callSessionId = generateGUID();
     String dnis = numberToCall == null ? createTestCallNumberForDomain() : numberToCall;

     PSTNParticipant pstnParticipant = cdrSession.createPSTNParticipant(
         PSTNParticipantParams.builder(CallType.TEST_MANUAL).setANI(ccs.getAni()).setDNIS(dnis).build());
     TestTask testCallTask = createTestTask(callSessionId, cdrSession, pstnParticipant);
     CallInfo callInfo = testCallTask.getCallInfo();
     callInfo.setPreviewSessionId(preview);
     callInfo.setAgentInitiated(preview != null);
     TransferParams params = createTransferParamsForTestTask(cdrSession, uv.getId(), null, callInfo, 60, 15000);
     testCallTask.transferTask(params, createTestTaskTransferListener(testCallTask));

     log.info("Create test call for {}", uv);
   }

   public void createTestCall(Long userID, String numberToCall, String campaignName) throws Exception
   {
     log.debug("Attempting to createTestCall - userId={}, number={}, campaignName={}", userID, numberToCall, campaignName);
     // A null campaign name gives campaign id 0 on the session; otherwise the campaign is looked
     // up by name in this domain and its id is used.
     PDCampaignValue campaign = campaignName == null? null
             : PDCampaignUtil.getLocalHome(ccs.getPartitionId())
                   .findByName(ccs.getDomainId(), campaignName).getPDCampaignValue();
     CDRSession cdrSession = callLog.createSession(SessionParams.builder(CallType.TEST_MANUAL).setCampaignId(campaign != null ? campaign.getId() : 0).build());
     createTestCallEx(cdrSession, userID, numberToCall, null);
   }

   /**
   * Simulate many test calls with specified skills
   */
  public void createTestCalls(Collection skills, Long campaignId, int howMany, int priority, int timeout) throws Exception
  {
    // Creates howMany independent test tasks, each with its own GUID, CDR session and generated
    // number, and queues them on the given skills; howMany of 0 or less creates nothing, and a
    // null campaignId maps to 0.
    log.debug("Attempting to createTestCalls");
    if (isShutingDown)
    {
      throw new Exception("Call Manager is shutting down " + this);
    }
    for (int i = 0; i < howMany; i++)
    {
      log.debug("Create test call " + (i+1) + " of " + howMany);
      String callSessionId = generateGUID();
      long campID  = campaignId == null? 0 : campaignId.longValue();
      String number = createTestCallNumberForDomain();
      CDRSession cdrSession = callLog.createSession(SessionParams.builder(CallType.TEST_MANUAL).setCampaignId(campID).build());
      PSTNParticipant pstnParticipant = cdrSession.createPSTNParticipant(
          PSTNParticipantParams.builder(CallType.TEST_MANUAL).setANI(ccs.getAni()).setDNIS(number).build());
      TestTask testCallTask = createTestTask(callSessionId, cdrSession, pstnParticipant);
      TransferParams params = createTransferParamsForTestTask(cdrSession, null, skills, testCallTask.getCallInfo(), priority, timeout);
      testCallTask.transferTask(params, createTestTaskTransferListener(testCallTask));
    }

    log.info("Created " + howMany + " test call(s)");
  }

  /**
   *  Return for call session a valid number for the domain's country code if the domain uses E164, or random number for other cases.
   */
   private String createTestCallNumberForDomain  ()
   {
       // For an E.164 domain with a local country code, asks PhoneUtils for a valid number;
       // otherwise, or when that call returns null, falls back to a random 10-digit number.
       PhoneUtils.NumberFormat nf = ccs.getConfigManager().getNumberFormat();
       String countryCode = nf != null && nf.isE164 () ? nf.localCountryCode() : null;
       String number = null;
       
       if ( countryCode != null )
       {
           number  = PhoneUtils.generateValidNumber ( countryCode );
       }

       return number == null ? createTestCallNumber () : number;
   }
  
  /**
   *  return random number for call session..
   */
  private static String createTestCallNumber()
  {
    // Builds 10 random digits, redrawing 0 and 1 in the first and third positions. For example,
    // draws 1, 5, 0, 0, 3 give "5" (1 redrawn), "50", then the 0 for the third position is
    // redrawn, and 3 makes "503".
    Random random = new Random();
    StringBuffer number =  new StringBuffer();

    // construct random number
    while (number.length() < 10)
    {
      int randomInt = random.nextInt( 10 );
      // guarantee (XXX) prefix conformity and a valid area code
      if (number.length() == 0 || number.length() == 2)
      {
        if (randomInt < 2) continue;
      }

      number.append( randomInt);
    }
    return number.toString();
  }

  public boolean canUseFastAgentBridge(CallInfo callInfo)
  {
    // True only when the domain switch is on, the call type is 1 or 7, the call was not agent
    // initiated, and the call's running campaign has flag bit 16 set; a null or zero campaign id,
    // or a campaign that is not running, leaves isAnswMachine false.
    boolean isOutbound        = (callInfo.getCallType() == 1 || callInfo.getCallType() == 7);
    boolean isAnswMachine     = false;
    boolean isAgentInitiated  = callInfo.getAgentInitiated();
    Long campaignId = callInfo.getCampaignId();
    if ( campaignId != null && campaignId != 0L && ccs.getCampaignController().isCampaignRunning(campaignId)) {
      Long vFlag = ccs.getCampaignController().getCampaignFlags(campaignId);
      if ( vFlag != null )
        isAnswMachine = FlagsUtil.isSet(vFlag, 16);
    }
    return useFastAgentBridge && isOutbound && !isAgentInitiated && isAnswMachine;
  }


  /**
   * Returns if the call is a Manual Call for agent
   *
   * @param call to check
   */
  public static boolean isManualCall(Call call)
  {
    // A call without a CDR session is not a manual call.
    CDRSession cdrSession = call.getCDRSession();
    return cdrSession != null && cdrSession.getType() == CallType.MANUAL;
  }

  public void callDisconnected(Long userId, Call call)
  {
     call.hangUp();
    log.info("{} - Call has been disconnected by user {}", call, userId);
  }

  /**
   * disconnect (drops) the call.
   *
   * @param callSessionId call session id
   */
  public void callDisconnected(Long userId, String callSessionId)
  {
    // Looks the call up by id and hangs it up; an unknown id is only logged.
    log.debug("Attempting callDisconnected - {}", callSessionId);

    Call call = getCallByID(callSessionId);
    if (call != null)
    {
      callDisconnected(userId, call);
    }
    else
    {
      log.warn("Call " + callSessionId + " cannot be located to endCall");
    }
  }

  @Override
  public void callEndedAbnormally(Call call, long disposition)
  {
    log.debug("{} - Attempting callEndedAbnormally: disposition={}", call, disposition);

    // The disposition is sent in finally, so it goes out even when disconnecting or unsweeping
    // throws; the exception still propagates, and in that case the ACD task below is not
    // cancelled.
    try{
      // end the call
      call.disc3rdParty();
      // stop sweeping the session
      CDRSession cdrSession = call.getCDRSession();
      removeSweepCDRSession(cdrSession);
    }finally{
      setDispositionToCampaign(call, disposition, null);
    }

    // Cancel task
    ccs.getACDManager().cancelTask(call.getCallSessionID(), null, null);

    log.info("Call {} ended abnormally - {} ", call, disposition);
  }

  /**
   * Creates a call object for an inbound call to an agent's DID.
   *
   * @param agentId target agent id
   * @param agentName target agent name
   * @param callSessionId call session ID
   * @param event network event of the incoming call
   *
   * @return the created call leg
   * @throws Exception
   */
  public Call didAgentCall(Long agentId, String agentName, String callSessionId, NetworkEvent event) throws Exception
  {
    if (isShutingDown)
    {
      throw new Exception("Call Manager is shutting down " + this);
    }

    // ok becomes true only after the leg is initialized; the finally block uses it to undo partial
    // work: stop sweeping the CDR session, hang up a leg that was created, and release the inbound
    // line reserved under the call session id.
    boolean          ok       = false;
    AppLeg           callLeg  = null;
    PstnChannel      pstnChannel = (PstnChannel) event.getChannel();
    CDRSession       cdrSession  = null;
    try
    {
      // A negative result means no inbound line is free; the reservation is keyed by the call
      // session id, which the later release uses.
      if (inboundLines.get(callSessionId,1) < 0)
      {
        throw new InsufficientCallResourcesException("Rejecting incoming call due to maximum inbound domain lines in use");
      }
      String ani = getAniFromNetworkEvent(event);
      // An agent DID call carries only the domain inbound counter, while campaign calls also carry
      // the campaign's counter.
      List<ResourceCounter> resourceCounters = Arrays.asList(inboundLines);

      CDRFactory cdrFactory = ccs.getCallLog();
      cdrSession = cdrFactory.createSession(SessionParams.builder(CallType.INBOUND).build());
      PSTNParticipant pstnParticipant = cdrSession.createPSTNParticipant(PSTNParticipantParams.builder(CallType.INBOUND).setANI(ani).setDNIS(event.getDNIS()).build());
      pstnParticipant.setCarrierName(event.getGroup());
      log.debug("CDRSession {} has been created to process inbound call from {} to {}", cdrSession.getUUID(), event.getANI(), event.getDNIS());
      AppNetworkAddr netAddr = new AppNetworkAddr(pstnChannel, pstnParticipant, ani, resourceCounters, callSessionId);
      AppSession appSession = sessionFactory.createAgantDID(ccs, cdrSession, ani, event.getDNIS());
      callLeg = appSession.createLeg(netAddr, callSessionId);

      AppAgentAddr agentAddr = new AppAgentAddr(agentId, agentName, ccs.getAni());
      callLeg.initialize(agentAddr);
      ok      = true;
    }
    catch(InsufficientFundsException e)
    {
      log.warn("Insufficiend funds", e);
      throw e;
    }
    catch (CDRAccountException ex)
    {
      // A CDRAccountException that wraps an Exception is unwrapped and its cause is rethrown, so
      // callers see the underlying failure; otherwise the wrapper itself is rethrown.
      if(ex.getCause() != null)
      {
        if (ex.getCause() instanceof Exception)
        {
          log.warn(ERROR_WHILE_CREATING_CALL_OBJECT_FOR_INCOMING_CALL, callLeg, ex);
          throw (Exception) ex.getCause();
        }
      }
      log.error(ERROR_WHILE_CREATING_CALL_OBJECT_FOR_INCOMING_CALL, callLeg, ex);
      throw ex;
    }
    catch (Exception ex)
    {
      log.error(ERROR_WHILE_CREATING_CALL_OBJECT_FOR_INCOMING_CALL, callLeg, ex);
      throw ex;
    }
    finally
    {
      if (!ok)
      {
        if(cdrSession != null)
        {
          removeSweepCDRSession(cdrSession);
        }

        // release resources
        if (callLeg != null)
        {
          callLeg.hangUp();
        }

        inboundLines.release(callSessionId);
      }
    }
    return callLeg;
  }

  String getAniFromNetworkEvent(NetworkEvent ne)
  {
      // Normalizes the caller's number: an empty one becomes "Unavailable"; in E.164 domains the
      // PhoneUtils filter applies; otherwise a leading "+" is converted, a 1-prefixed NANP number
      // loses its 1, and an all-digit number longer than 10 digits gets "011" in front, so
      // "442071234567" becomes "011442071234567".
      PhoneUtils.NumberFormat numberFormat = ccs.getConfigManager().getNumberFormat();

      String ani = ne.getANI();
      if (StrUtils.isEmpty(ani))
      {
          ani = "Unavailable";
      }
      else if (numberFormat.isE164())
      {
          ani = PhoneUtils.Ani.filter(ani, numberFormat);
      }
      else if (ani.startsWith("+"))
      {
          ani = PhoneUtils.transformPlusToFixed(ani);
      }
      else if (PhoneUtils.Dnis.isNANNumberPrefixedBy1(ani))
      {
          ani = PhoneUtils.Dnis.remove1FromNANumber(ani);
      }
      else if (!ani.startsWith("011") && !ani.startsWith("+") && ani.length() > 10 && NumberUtils.isDigits(ani))
      {
          ani = "011" + ani;
      }

      // The E.164 filter can yield an empty result, which is mapped to "Unavailable" as well.
      if (numberFormat.isE164() && StrUtils.isEmpty(ani))
      {
          ani = "Unavailable";
      }

      return ani;
  }

  @Override
  public Call createInboundCallObject(String callSessionId, InboundCampaignMgr cm, NetworkEvent event,
                                      Object dnisValue, ResourceCounter counter) throws Exception {
      // Same reserve, build and undo pattern as didAgentCall, but for a campaign: the CDR session
      // carries the campaign id, the leg gets both the campaign counter and the domain inbound
      // counter, and call-attached variables from the network event are copied onto the CDR
      // session.
      if (isShutingDown)
      {
          throw new Exception("Call Manager is shutting down " + this);
      }

      boolean ok = false;
      AppLeg callLeg = null;
      PstnChannel pstnChannel = (PstnChannel) event.getChannel();
      CDRSession cdrSession = null;
      try {
          if (this.inboundLines.get(callSessionId, 1) < 0) {
              throw new InsufficientCallResourcesException("Rejecting incoming call due to maximum inbound domain lines in use");
          }

          String ani = getAniFromNetworkEvent(event);

          List<ResourceCounter> resourceCounters = Arrays.asList(counter, this.inboundLines);

          CDRFactory cdrFactory = ccs.getCallLog();
          cdrSession = cdrFactory.createSession(
                  SessionParams.builder(CallType.INBOUND).setCampaignId(cm.getCampaignId()).build());
          PSTNParticipant pstnParticipant = cdrSession.createPSTNParticipant(
                  PSTNParticipantParams.builder(CallType.INBOUND).setANI(ani).setDNIS(event.getDNIS()).build());
          pstnParticipant.setCarrierName(event.getGroup());
          log.debug("CDRSession {} has been created to process inbound call from {} to {}, campaignId {}",
                  cdrSession.getUUID(), event.getANI(), event.getDNIS(), cm.getCampaignId());

          // Only event variables whose names match a configured call-attached variable's full name
          // are attached, each wrapped as secure or not according to that variable.
          final Map<String, String> vars = event.getVars();
          if (vars != null && !vars.isEmpty()) {
              List<CAVFullValue> cavs = ccs.getObjectsManager().getCache().getCavs().select(
                      new Predicate<CAVFullValue>() {
                @Override
                public boolean evaluate(CAVFullValue cav) {
                  return vars.containsKey(cav.getFullName());
                }
              });
              for (CAVFullValue cav : cavs) {
                cdrSession.setCallAttachedVariable(cav.getCavId(), SecureValue.create(cav.isSecure(), vars.get(cav.getFullName())));
              }
          }

          AppNetworkAddr netAddr = new AppNetworkAddr(pstnChannel, pstnParticipant, ani, resourceCounters, callSessionId);
          AppSession appSession = this.sessionFactory.create(ccs, cdrSession, ani, event.getDNIS(), cm.getCampaignId());
          callLeg = appSession.createLeg(netAddr, callSessionId);

          AppCampaignAddr campaignAddr = new AppCampaignAddr(cm.getCampaignId(), cm, event.getDNIS());
          callLeg.initialize(campaignAddr);
          ok = true;
      }
      catch(InsufficientFundsException e)
      {
          log.warn("Insufficiend funds", e);
          throw e;
      }
      catch (Exception ex) {
          if(ex instanceof CDRAccountException)
          {
              if(ex.getCause() != null)
              {
                  if (ex.getCause() instanceof Exception)
                  {
                      log.warn("Exception while creating call object for incoming call=" + callLeg, ex);
                      throw (Exception)ex.getCause();
                  }
              }
          }
          log.error("Exception while creating call object for incoming call=" + callLeg, ex);
          throw ex;
      }
      catch (Error err) {
          // Errors are logged and rethrown as well; the finally block still releases the line and
          // hangs up the leg.
          log.error("Error while creating call object for incoming call=" + callLeg, err);
          throw err;
      }
      finally
      {
          if (!ok) {
              if (cdrSession != null) {
                  removeSweepCDRSession(cdrSession);
              }

              if (callLeg != null) {
                  callLeg.hangUp();
              }

              this.inboundLines.release(callSessionId);
          }
      }
      return callLeg;
  }

  @Override
  public Call createInboundCallObject(String callSessionId,
                                      CampaignMgr cm,
                                      NetworkEvent event,
                                      Object dnisValue) throws Exception
  {
    // Delegates with the campaign's own line counter; the CampaignMgr is cast to
    // InboundCampaignMgr.
    return createInboundCallObject(callSessionId, (InboundCampaignMgr) cm, event, dnisValue, cm.getCampaignLines());
  }

  private Call createTestCallAndDial( DialOperationListener listener, DialParams params, CallType callType, CampaignMgr cm, long listId) throws Exception
  {
      // Training-mode campaigns dial a TestTask instead of a real leg; no outbound line,
      // dial-registry entry or network address is reserved on this path.
      String ani    = params.getAni();
      String number = params.getNumber();

      CDRSession cdrSession = callLog.createSession(
              SessionParams.builder(callType)
                      .setCampaignId(cm.getCampaignId())
                      .setListId(listId)
                      .build());
      PSTNParticipant pstnParticipant = cdrSession.createPSTNParticipant(
              PSTNParticipantParams.builder(callType).setANI(ani).setDNIS(number).build());
      log.debug("CDRSession {} has been created to process outbound test call: campaignId={}, listId={}, dial parameters=({})",
              cdrSession.getUUID(),
              cm.getCampaignId(),
              listId,
              params);
      Call testTask = new TestTask(ccs, cdrSession, pstnParticipant, params.getCallId());
      testTask.dial(listener, params);
      return testTask;
  }

  @Override
  public Call createCallAndDial(DialOperationListener  listener,
                                DialParams             params,
                                CallType               callType,
                                CampaignMgr            cm,
                                long                   listId,
                                ResourceCounter        counter,
                                boolean                needAnalyze,
                                String aniByContact,
                                Map<String, String> ampCrmFieldValues) throws Exception
  {

    // Creates the CDR session, attaches AMP field values when present, picks the ANI under the
    // campaign rule, reserves an outbound address and dials through a campaign leg initialized
    // with that address. Any failure stops sweeping the session and releases the address if one
    // was made.
    if (isShutingDown)
    {
      throw new Exception("Call Manager is shutting down " + this);
    }

    if ( cm.isTrainingMode() )
      return createTestCallAndDial(listener, params, callType, cm, listId);

    List<ResourceCounter> counters = (counter != null) ? Arrays.asList(counter) : new ArrayList<ResourceCounter>();


    String ani    = params.getAni();
    String number = params.getNumber();

    CDRFactory cdrFactory = ccs.getCallLog();
    CDRSession cdrSession = cdrFactory.createSession(
        SessionParams.builder().setType(callType).setListId(listId).setCampaignId(cm.getCampaignId()).build());
    // ampCrmFieldValues must not be null; an empty map attaches nothing.
    if(!ampCrmFieldValues.isEmpty()) {
        log.debug("Submit AMP fields: "+Iterables.toString(ampCrmFieldValues.entrySet()));
        cdrSession.setCallAttachedData(CallAttachedData.AMP_FIELDS, ampCrmFieldValues);
    }
    log.debug("CDR Session {} has been created to process outbound call from {} to {} by campaignId {}",
        cdrSession.getUUID(), ani, number, cm.getCampaignId());
    AppNetworkAddr netAddr = null;
    try {
      String actualAni = getAniToCreateNetworkAddr(number, ani, cm.getCampaignId(), AniGroupsMgr.AniByDnisRule.CAMPAIGN, aniByContact, null);

      // checkUsedNumber is true here, so a number already registered under another resource id
      // fails with NumberAlreadyDialedException before any channel is taken.
      netAddr = createNetworkAddrForOutgoingLeg(params.getCallId(), cdrSession, callType, actualAni, number, needAnalyze, true,
          counters, cm.getCampaignId(), null);

      AppCampaignAddr campaignAddr = new AppCampaignAddr(cm.getCampaignId(), actualAni);
      AppSession appSession = sessionFactory.create(ccs, cdrSession, actualAni, number, cm.getCampaignId());
      AppLeg appLeg = appSession.createLeg(campaignAddr, params.getCallId());
      appLeg.initialize(netAddr);
      appLeg.dial(listener, params);
      return appLeg;
    }
    catch (InsufficientCallResourcesException ex)
    {
      // Resource failures are rethrown with a message naming the campaign; other exceptions are
      // rethrown unchanged, and Errors become InsufficientCallResourcesException.
      removeSweepCDRSession(cdrSession);
      if(netAddr != null)
      {
          netAddr.release(this);
      }
      throw new InsufficientCallResourcesException("All outbound lines available to this domain are in use, cannot make outbound call " + cm);
    }
    catch(Exception ex)
    {
      removeSweepCDRSession(cdrSession);
      if(netAddr != null)
      {
          netAddr.release(this);
      }
      throw ex;
    }
    catch(Throwable ex)
    {
      removeSweepCDRSession(cdrSession);
      if(netAddr != null)
      {
          netAddr.release(this);
      }
      throw new InsufficientCallResourcesException("Could not create outbound Call object");
    }
  }

  @Override
  public int getActiveCallsNumber()
  {
    try{
        activeCallMapLock.readLock().lock();
        return activeCallMap.size();
    }
    finally{
        activeCallMapLock.readLock().unlock();
    }
  }

  @Override
  public Call getCallByID(String callSessionID)
  {
    // Returns null when the id is not in the active map.
    Call call = null;
    try  {
      activeCallMapLock.readLock().lock();
      call = activeCallMap.get(callSessionID);
    } finally  {
      activeCallMapLock.readLock().unlock();
    }
    return call;
  }

  public TestTask createTestTask(String callSessionID, CDRSession cdrSession, PSTNParticipant pstnParticipant)
  {
    // Creates the task and registers it under one hold of the write lock, so it can be found by id
    // as soon as it exists; if construction throws, the failure is logged and null is returned.
    activeCallMapLock.writeLock().lock();
    TestTask callTask = null;
    try  {
       callTask = new TestTask(ccs, cdrSession, pstnParticipant, callSessionID);
       activeCallMap.put(callSessionID, callTask);
    } catch (Exception e)
    {
      log.error("It's impossible to test call task for "+callSessionID,e);
      return callTask;
    } finally
    {
      activeCallMapLock.writeLock().unlock();
    }
    return callTask;
  }


  @Override
  public Call removeCallbySessionID(String callSessionID)
  {
    Call call = null;
    // When a migration is in progress and this removal empties the map, releases the CALLS
    // resource; removing an id that was not present never triggers the release.
    activeCallMapLock.writeLock().lock();
    try  {
      log.info("removing a call  " + callSessionID+" msw="+mswMigrationInProgress);
      call = activeCallMap.remove(callSessionID);
      if(activeCallMap.isEmpty() && mswMigrationInProgress.get() && call != null)
      {
        releaseMSWApplication();
      }
    } finally{
        activeCallMapLock.writeLock().unlock();
    }
    return call;
  }

  /**
   * Parks the call.
   */
  public void parkCall(CCSessionId sessionID, String callSessionId) throws Exception
  {
    log.debug("Attempting to parkCall {}", callSessionId );

    // sessionID is not used; the call is found by id alone, and call-state or processing failures
    // become plain Exceptions with UI messages.
    Call call = getCallByID(callSessionId);
    if(call == null)
    {
      log.warn("Could not locate logged call for " + callSessionId + ", cannot park call");
      throw new Exception("Could not locate call to park");
    }
    log.debug("{} - parkCall", call);
    try
    {
        call.parkCall();
    }
    catch (IncorrectCallStateException ex)
    {
        log.warn("Incorrect call state exception on park call - possibly call already disconnected. UI should get disconnected message");
        throw new Exception("Could not park the call");
    }
    catch(CallProcessingException ex)
    {
        throw new Exception("Could not park the call - internal error");
    }
  }

  /**
   * Retrieve parked call from agent
   *
   * @param session
   * @param callSessionId
   * @param userId
   * @throws Exception
   */
  public void retrieveCall(CCUserSessionImpl session, String callSessionId, Long userId) throws Exception
  {
    log.debug("Attempting to retreiveCall {}", callSessionId);

    Call call = getCallByID(callSessionId);
    if(call == null)
    {
      log.warn("Could not transfer call " + callSessionId + ", call is not found");
      throw new Exception("Call is not found");
    }
    log.debug("{} - retrieveCall: userId={}", call, userId);
    // Only the call's own agent may retrieve it. Retrieval reuses a blind transfer back to that
    // agent with caller ID kept, a 10,000 ms timeout and an agent listener that parks or hangs up
    // on rejection.
    if (! call.isAgent (userId))
    {
      throw new Exception("Call is not belong to user. Cann't retrieve");
    }

    // we will reuse technique of blind transfer here
    TransferSetting transferSetting = new TransferSetting();
    transferSetting.setUseCallerID(true);
    UserValue userVal = ccs.getObjectsManager().getCache().getUsers().findById(userId);
    if(userVal == null)
    {
      throw new ObjectNotFoundException("Unable to find user by id " + userId);
    }
    AppACDAddr acdAddr = new AppAgentAddr(userId, userVal.getName(), call.getSelfNumber());
    try
    {
        call.blindTransfer(acdAddr, transferSetting, 10000, new AgentTransferListener(userId, call));
    }
    catch (IncorrectCallStateException ex)
    {
        // A call-state failure is only logged, so the method returns normally when the call
        // disconnected in the meantime.
        log.warn("Incorrect call state on retrieve call - possibly call has been already disconnected. UI should get disconnected message");
    }
    catch(CallProcessingException ex)
    {
        throw new Exception("Could not retrieve the call - internal error");
    }
  }

  /**
   * Place call on hold.
   *
   * @param sessionID the user session id.
   * @param callSessionId call session id.
   * @throws Exception
   */
  public void placeCallOnHold(CCSessionId sessionID, String callSessionId) throws Exception
  {
    Call call = getCallByID(callSessionId);
    if(call == null)
    {
      log.warn("Could not locate logged call for " + callSessionId + ", cannot place call on hold");
      // A missing call throws CallProcessingException, while the state failures below throw plain
      // Exceptions.
      throw new CallProcessingException("Could not locate call to place on hold");
    }
    log.debug("{} - placeCallOnHold", call);

    try
    {
        call.placeOnHold(null);
    }
    catch (IncorrectCallStateException ex)
    {
        throw new Exception("Could not place call on hold - call was disconnected");
    }
    catch(CallProcessingException ex)
    {
        throw new Exception("Could not place call on hold - internal error");
    }
  }

  /**
   *
   * @param sessionID user session id
   * @param callSessionId call session id
   * @param userId userId for logging error.
   * @throws com.syratec.inf.interfaces.CallNotFoundException if call with session
   * ID callSessionId not found
   * @throws Exception when no agent session related to session id
   */
  public void takeCallOffHold(CCSessionId sessionID, String callSessionId, Long userId) throws CallNotFoundException, Exception
  {
    log.debug("Attempting to takeCallOffHold - callSessionId={}", callSessionId);

    Call call = getCallByID(callSessionId);
    if(call == null)
    {
      log.warn("Could not locate logged call for " + callSessionId + ", cannot take call off hold");
      throw new CallNotFoundException("Could not locate call to take off hold");
    }
    log.debug("{} - takeCallOffHold: userId={}", call, userId);

    // get the user session to check the station
    StationUserSessionImpl userSession = (StationUserSessionImpl)ccs.getUserSessionManager().getUserSession(sessionID);
    if(userSession == null)
    {
      throw new Exception("Could not find agent session to take call off hold");
    }

    if(!userSession.isStationConnected())
    {
      log.info("Station is not connected for session " + sessionID + ". Reconnect");
      if(userSession.reconnectStation()<0)
      {
        throw new Exception("Could not reconnect station for take call off hold");
      }
    }
    try
    {
        call.retrieveFromHold();
    }
    catch (IncorrectCallStateException ex)
    {
        log.warn("Exception on take call off hold - possibly call has been already disconnected. UI should get disconnect message");
    }
    catch(CallProcessingException ex)
    {
        throw new Exception("Could not take call off hold - internal error");
    }
  }

  public static boolean isParked(Call call)
  {
     return call.isParked();
  }


  public void assignCallsToNewSession(CCSessionId sessionID, CCSessionId newSessionID)
  {
    // Moves ownership of every active call from one user session to another; both ids must be
    // non-null, and a failure on one call is logged so the remaining calls still move.
    log.debug("Attempting to assignCallsToNewSession from {} to {}", sessionID, newSessionID);

    if((newSessionID == null) || (sessionID == null))
    {
      throw new IllegalArgumentException("null passed");
    }

    for (Call call : getActiveCalls())
    {
      CCSessionId oldSessId = call.getCCSessionId();
      if (sessionID.equals(oldSessId))
      {
        try
        {
          call.updateCCSessionId(newSessionID);
        }
        catch(Throwable ex)
        {
          log.warn("Exception on update sessionID " + oldSessId + " by " + newSessionID, ex);
        }
      }
    }
  }

  private boolean isActiveOnPrimaryUser(Call call, Long userId)
  {
    // userId is not used; the call counts as active when it is not parked, not on hold, not
    // disconnected and not of a voicemail type.
    if (!isParked(call) &&
        !call.isOnHold() &&
        !call.isDisconnected() &&
        !CallInfo.isVoicemail(call.getCallType()))
    {
      return true;
    }

    return false;
  }

  protected void checkCallIsInTime(Address address, CallType callType, Long campaignId)
          throws CallNotInTimeException, CRMAmbiguityException {
    // Dialing-rule gate for manual external calls; non-external addresses pass at once. When
    // multi-CRM checking or auto-resolve is on, no CRM record is given and the call type is not
    // campaign-owned, all matching restrictions are checked, and an ambiguity either propagates
    // or, with auto-resolve, is resolved per CRM record. Otherwise the single restriction for the
    // number and record decides.
    if (address.getType() != Address.Type.EXTERNAL) return;
    if (address.getExternal() == null) {
      throw new IllegalArgumentException("Malformed address is provided");
    }
    final boolean isCheckMultipleCRM = address.getExternal().isCheckMultipleCRM();
    final boolean isAutoResolveDialingRules = address.getExternal().isAutoResolveDialingRules();
    final boolean checkAllRestrictions = (isCheckMultipleCRM || isAutoResolveDialingRules)
            && Objects.isNull(address.getExternal().getCRMRecordId())
            && !callType.belongToCampaign();

    if (checkAllRestrictions) {
      try {
        checkAllRestrictions(address, callType, campaignId);
      } catch (CRMAmbiguityException e) {
        if (!isAutoResolveDialingRules) throw e;
        resolveMultipleRestrictions(address, callType, campaignId);
      }
    }
    else {
      checkSingleRestriction(address.getExternal().getNumber(), address.getExternal().getCRMRecordId(), callType, campaignId);
    }
  }

  protected void checkAllRestrictions(Address address, CallType callType, Long campaignId)
          throws CallNotInTimeException, CRMAmbiguityException {
    // Groups the restriction results by rule value; all remaining groups must agree on whether the
    // call is allowed now and, if not, on the same time until it is allowed, or
    // CRMAmbiguityException is thrown. When they agree that it is not allowed,
    // CallNotInTimeException carries that time, flagged when it is Long.MAX_VALUE.
    Collection<DialingRuleRestrictionResult> restrictionResults = ccs.getConfigManager().getAllCallsAllowedTimes(
            address.getExternal().getNumber(), callType, campaignId);

    if (restrictionResults.isEmpty()) return;

    TObjectLongHashMap<String> restrictions = groupByState(restrictionResults);
    Iterator<String> it = restrictions.keySet().iterator();
    // groupByState always keeps its seeded empty-string key, so the map has at least one entry and
    // next() cannot fail.
    String contactText = it.next();
    long whenToCall = restrictions.get(contactText);
    boolean isCallInTime = isCallInTime(whenToCall);
    for (; it.hasNext();) {
      contactText = it.next();
      long result = restrictions.get(contactText);
      boolean temp_isCallInTime = isCallInTime(result);
      if (isCallInTime != temp_isCallInTime)
        throw new CRMAmbiguityException();
      if (!isCallInTime) {
        if (whenToCall != result)
          throw new CRMAmbiguityException();
      }
    }

    if (! isCallInTime) {
      throw new CallNotInTimeException(whenToCall, whenToCall == Long.MAX_VALUE);
    }
  }

  protected void checkSingleRestriction(String number, Long crmRecordId, CallType callType, Long campaignId)
          throws CallNotInTimeException {
    // Asks configuration for the one restriction matching the number, CRM record, call type and
    // campaign, and throws CallNotInTimeException unless its available time allows the call now.
    final DialingRuleRestrictionResult restriction = ccs.getConfigManager().getCallsAllowedTimes(
            number, crmRecordId, callType, campaignId);
    final long whenToCall = restriction.getAvailableTime();

    if(log.isInfoEnabled())
    {
      log.info("checkCallIsInTime: " + whenToCall + " ms left to stay");
    }

    if (!isCallInTime(whenToCall))
    {
      throw new CallNotInTimeException(whenToCall, whenToCall == Long.MAX_VALUE);
    }
  }

  protected void resolveMultipleRestrictions(Address address, CallType callType, Long campaignId)
          throws CallNotInTimeException {
    // Looks up CRM records for the number and checks each record's restriction; the first record
    // that is not in time throws. Lookup failures are only logged, and the call is then allowed.
    final String number = address.getExternal().getNumber();
    try {
      final CRMLookupResult crmLookup = ccs.getCRMManager().lookupCustomers(number, null, 5);
      final Collection<? extends CRMRecordValue> records = crmLookup.getRecords();
      for (final CRMRecordValue record: records) {
        checkSingleRestriction(address.getExternal().getNumber(), record.getRecordID(), callType, campaignId);
      }
    } catch (FieldDoesNotExistException e) {
      log.info("lookupCustomers fail: " + e.getMessage());
    } catch (InfException e) {
      log.info("lookupCustomers fail: " + e.getMessage());
    }
  }

  public TObjectLongHashMap<String> groupByState(Collection<DialingRuleRestrictionResult> restrictions) {
    // Maps each rule value to the largest available time among the restricting results. A value
    // not yet in the map reads as the map's no-entry value (0 by default), so a time is stored
    // only when it exceeds that. For example, A restricting {CA} with 5000 and B restricting {CA,
    // NY} with 9000 give CA = 9000 and NY = 9000.
    final TObjectLongHashMap<String> contactTextToResult = new TObjectLongHashMap<String>();
    
    contactTextToResult.put("", -1);
    for (DialingRuleRestrictionResult restriction : restrictions) {
      if (restriction.doesRestrict()) {
        long ndt = restriction.getAvailableTime();
        final Collection<String> ruleValues = restriction.getDialingRuleInfo().getValues();
        if (ruleValues != null && !ruleValues.isEmpty()) {
          for (String ruleValue : ruleValues) {
            final long result = contactTextToResult.get(ruleValue);
            if (ndt > result) {
              contactTextToResult.put(ruleValue, ndt);
            }
          }
        }
      }
    }

    // Keeps the seeded key plus every entry whose time exceeds that key's final value; with the
    // seed still at -1, each stored entry survives the filter.
    final long anyResult = contactTextToResult.get("");
    contactTextToResult.retainEntries(new TObjectLongProcedure<String>() {
      @Override
      public boolean execute(String contactText, long ndt) {
        if ("".equals(contactText) || anyResult < ndt)
          return true;
        return false;
      }
    });

    return contactTextToResult;
  }

  private static boolean isCallInTime(long whenToCall) {
    // A call is allowed only when its time does not restrict and is not Long.MAX_VALUE; both
    // callers also report Long.MAX_VALUE as a separate flag on the exception.
    return !DialingRuleRestrictionResult.doesRestrict(whenToCall) && whenToCall != Long.MAX_VALUE;
  }

  private Collection<Call> getActiveCalls()
  {
    try
    {
      activeCallMapLock.readLock().lock();
      return new ArrayList<Call>(activeCallMap.values());
    }
    finally
    {
      activeCallMapLock.readLock().unlock();
    }
  }

  public Set<Call> getActiveCalls(CCSessionId sessionId) {
    // Filters the snapshot of active calls by owning session; sessionId must not be null, since
    // equals is called on it.
    return getActiveCalls().stream()
            .filter(call -> sessionId.equals(call.getCCSessionId()))
            .collect(Collectors.toSet());
  }

  public boolean haveActiveCallOnUser(Long userId)
  {
    if(log.isDebugEnabled()) {
      log.debug("Attempting to haveActiveCallOnUser for user " + userId);
    }
    // Scans a snapshot copy, so the check runs without holding the map lock; the first call of the
    // user that is active on them returns true.
    Collection<Call> activeCalls = getActiveCalls();
    for (Call call : activeCalls)
    {
      if (call.isAgent(userId) && isActiveOnPrimaryUser(call, userId))
        return true;
    }
    return false;
  }

  /**
   * Suspends all calls of the selected user.
   *
   * @param userId the user ID of the agent
   * @return always false
   */
  @Override
  public boolean suspendActiveCallsForUser(Long userId) throws CallProcessingException
  {
    if(log.isDebugEnabled()) {
      log.debug("Attempting to suspendActiveCallsForUser for user " + userId);
    }
    Collection<Call> activeCalls = getActiveCalls();
    for (Call call : activeCalls)
    {
      if (call.isAgent(userId))
      {
        if(log.isDebugEnabled()) {
            log.debug("suspending call : " + call);
        }
        // Each task is built and run at once on this thread: building already dispositions test
        // calls and cancels their ACD task synchronously, and running suspends real calls.
        Runnable suspendTask = suspendCall(call, userId);
        suspendTask.run();
      }
    }
    return false;
  }

  private static Runnable emptyRunnable = new Runnable() {
      @Override
      public void run() {
      }
  };

  /**
   * Plays tones and prompts to agents when calls are accepted; its tone parameters are set and
   * read through setCallAcceptanceToneParams and getCallAcceptanceToneParams.
   */
  private final AcceptanceTonePlayer acceptanceTonePlayer;

  private Runnable suspendCall(Call rawCall, final Long userId) throws CallProcessingException {
    // Test calls get disposition -12 and a synchronous ACD cancel right away, then a no-op task;
    // other calls get a task that suspends them when run.
    if (CallUtils.isTest(rawCall)) {
      Call call = rawCall;
      try {
        setDispositionToCampaign(rawCall, -12, null);
      } catch (Exception ex) {
        log.error("Exception on disposition of test call", ex);
      }
      ccs.getACDManager().cancelTaskSync(call.getCallSessionID());
      return emptyRunnable;
    } else {
      final Call call = rawCall;
      return new Runnable() {
        @Override
        public void run() {
          call.suspendCall();
        }
      };
    }
  }

  private CallInfo getCallInfoWithCRM(Call call) {
    // Returns the call's CallInfo; addParkedCall then sets the parked time on whatever object this
    // returns.
    return call.getCallInfo();
  }


  /**
   * Collects, for one agent, the parked calls as CallInfo and the one call that the ACD manager
   * reports as current, from a copy of the active calls; the snapshot is then sent through a
   * messenger.
   */
  private class CallsSnapshot {

      private final ArrayList<CallInfo> parkedCalls = new ArrayList<CallInfo>();
      private Call activeCall = null;
      private final Long agentId;

      public CallsSnapshot(Collection<Call> activeCalls, Long agentId) {
          this.agentId = agentId;
          filterCalls(activeCalls);
          log.info("Call snapshot: active: {}, parked: {}", activeCall, parkedCalls.size());
      }

      public void sendParkedCallsToAgent(CallSnapshotMessenger messenger) {
          if (parkedCalls.isEmpty()) {
              return;
          }
          messenger.sendParkedCalls(parkedCalls);
      }

      /**
       * Returns false and sends nothing when no active call was found.
       */
      public boolean sendActiveCallToAgent(CallSnapshotMessenger messenger) {
          if (activeCall == null) {
              return false;
          }
          messenger.sendActiveCall(activeCall);
          return true;
      }


      private void addParkedCall(Call call) {
          log.info("Parked call " + call.getCallSessionID() + " for user " + agentId);
          Long time = call.getParkedTime();
          CallInfo info = getCallInfoWithCRM(call);
          info.setParkedSince(time);
          parkedCalls.add(info);
      }

      private boolean isActiveForSnapshot(Call call) {
          // A call is active for the snapshot only when it has not ended and its id equals the ACD
          // manager's current call id for the agent.
          if (call.isEnded())
              return false;
          String activeACDCallId = ccs.getACDManager().getCurrentCallIdOnAgent(agentId);
          log.info("active: {}, acd: {}", call.getCallSessionID(), activeACDCallId);
          return call.getCallSessionID().equals(activeACDCallId);
      }

      private void addActiveCall(Call call) {
          if (log.isDebugEnabled()) {
              log.debug("Active call detected: " + call + " for user " + agentId);
          }
          // A later match replaces an earlier one, with a warning in the log.
          if (activeCall != null) {
              log.warn("Already have an active call: " + activeCall + ". Will be replaced.");
          }
          activeCall = call;
      }

      private void checkCall(Call call) {
        
          // Parked takes precedence over active, so a parked call is never sent as the active
          // call.
          if (call.isAgent(agentId)) {
              if (log.isDebugEnabled()) {
                  log.debug("Have user's call: " + call.getCallSessionID() + " for user " + agentId);
              }
              if (isParked(call)) {
                  addParkedCall(call);
              }
              else if (isActiveForSnapshot(call)) {
                  addActiveCall(call);
              }
          }
      }

      private void filterCalls(Collection<Call> activeCalls) {
          for (Call call : activeCalls) {
              checkCall(call);
          }
      }

      public Collection<CallInfo> getParkedCalls() {
          return parkedCalls;
      }
  }

  public Collection<ParkedCall> getParkedCallsForSupervisor(Long agentId) {
      return ccs.getLiveUpdateManager().getParkedCallsForAgent(agentId);
  }

  public void getCallsSnaphotForUser(CallSnapshotMessenger messenger, long userId) {
      // Parked calls are sent before the active call.
      CallsSnapshot callsSnapshot = new CallsSnapshot(getActiveCalls(), userId);
      callsSnapshot.sendParkedCallsToAgent(messenger);
      callsSnapshot.sendActiveCallToAgent(messenger);
  }

  /**
   * Transfer call to a skill
   *
   * @param session    - the users session
   * @param callSessionId - the call session id
   * @param userId        - the user id for logging errors
   * @param skills        - the skill ids
   * @param timeout       - the agent ring timeout
   * @param recordVoicemail - should we allow for recording of voicemail
   * @throws FinderException if call is not found
   * @throws Exception on general failure
   *
   */
  @Override
  public void transferToSkills(CCUserSessionImpl  session,
                               String callSessionId,
                               Long userId,
                               Collection<Long> skills,
                               int timeout,
                               boolean    recordVoicemail,
                               boolean    warm,
                               boolean dontWaitIfBusy
        ) throws AgentPermissionException, FinderException, Exception
  {
    log.debug("Attempting to transferToSkills - callSessionId={}", callSessionId);
    Call initialCall = getCallByID(callSessionId);
    if (initialCall == null)
    {
      throw new FinderException("Have no call with id " + callSessionId);
    }
    log.debug("{} - transferToSkill: userId={}, skills={}, recordVoicemail={}, timeout={}, warm={}", new Object[] {initialCall, userId, skills, recordVoicemail, timeout, warm});
    // Caller ID is always kept, voicemail forwarding is enabled only on request, and
    // dontWaitIfBusy is passed through to the transfer.
    TransferSetting transferSetting = new TransferSetting();
    transferSetting.setUseCallerID(true);
    if(recordVoicemail)
    {
        transferSetting.enableVMForward();
    }
    transferSetting.setDontWaitIfBusy(dontWaitIfBusy);
    
    List<Pair<Long, String>> listSkills = new ArrayList<Pair<Long, String>> ();
    for ( Long skID: skills ) {
      UserGroupFullValue sk = ccs.getObjectsManager().getCache().getSkills().findById(skID);
      listSkills.add( Pair.make(skID, sk.getName()));
    }
    AppACDAddr acdAddr = new AppSkillAddr(listSkills, initialCall.getSelfNumber());
    // Warm transfer uses a consult transfer of type INTERNAL_SKILL; blind transfer attaches an
    // agent listener that uses disposition -17 on rejection or disconnect. On any failure the
    // skill address is released and a generic Exception is thrown.
    try
    {
      if(warm)
      {
          initialCall.consultTransfer(acdAddr, CallType.INTERNAL_SKILL, transferSetting, timeout);
       }
       else
       {
          initialCall.blindTransfer(acdAddr, transferSetting, timeout, new AgentTransferListener(userId, initialCall));
       }
    }
    catch (Exception ex) {
      acdAddr.release(this);
      throw new Exception("Could not transfer to skill");
    }
  }

  /**
   * Transfer call to an agent
   *
   * @param session          - user session
   * @param initialCallId    - call session id
   * @param transferingUserId- id of transfering user
   * @param newUserId        - id of target user
   * @param timeout          - ring timeout
   * @param recordVoicemail  - allow recording of voicemail
   * @throws com.syratec.inf.interfaces.AgentPermissionException when target user is not allowed to receive transfers
   * @throws javax.ejb.FinderException when call is not found
   * @throws Exception on general failure
   */
    @Override
    public void transferToAgent(final CCUserSessionImpl session,
                              String initialCallId,
                              Long transferingUserId,
                              Long newUserId,
                              int timeout,
                              boolean recordVoicemail,
                              boolean    warm,
                              boolean dontWaitIfBusy) throws AgentPermissionException, FinderException, Exception
  {
    log.debug("Attempting to transferToAgent - callSessionId={}", initialCallId);

    UserValue newUser = ccs.getObjectsManager().getCache().getUsers().findById(newUserId);
    if(newUser == null)
    {
      throw new ObjectNotFoundException("Unable to find user by id " + newUserId);
    }

    // The target user must have flag bit 19 set, checked before the call is even looked up.
    if ( !FlagsUtil.isSet(newUser.getFlags(), 19) ) {
        log.info("user#" + transferingUserId + " does not have permission to receive call transfer");
        throw new AgentPermissionException("You are transferring the call to an agent who does not have permission to receive transfer.");
    }

    Call initialCall = getCallByID(initialCallId);
    if (initialCall == null)
      throw new FinderException("Have no call with id " + initialCallId);


    log.debug("{} - transferToAgent: transferingUserId={}, newUserId={}, timeout={}, recordVoicemail={}, warm={}", new Object[] {initialCall, transferingUserId, newUserId, timeout, recordVoicemail, warm});
    TransferSetting transferSetting = new TransferSetting();
    transferSetting.setUseCallerID(true);
    transferSetting.setDontWaitIfBusy(dontWaitIfBusy);
    // Unlike skill transfers, external forwarding is always enabled for agent targets.
    transferSetting.enableExtForward();
    if(recordVoicemail)
    {
        transferSetting.enableVMForward();
    }
    
    AppACDAddr acdAddr = new AppAgentAddr(newUserId, newUser.getName(), initialCall.getSelfNumber());
    try
    {
        if (warm)
        {
            initialCall.consultTransfer(acdAddr, CallType.INTERNAL, transferSetting, timeout);
        }
        else
        {
            initialCall.blindTransfer(acdAddr, transferSetting, timeout, new AgentTransferListener(transferingUserId, initialCall));
        }
    }
    catch (Exception ex) {
      acdAddr.release(this);
      throw new Exception("Could not transfer to agent " + acdAddr.getAgentName());
    }
  }

  public void transferToCall(String callSessionId,
                             String secondCallSessionID,
                             Long userID,
                             long disp,
                             long dispTimeout) throws Exception  {

    log.debug("Attempting transferToCall {} to {}", callSessionId, secondCallSessionID);

    // Both ids must be in the active map; the disposition and its timeout are passed to the first
    // call's transferToCall.
    Call firstCall = getCallByID(callSessionId);
    if (firstCall == null)
    {
      String str = "Call for " + callSessionId + " is not found";
      log.warn(str);
      throw new Exception(str);
    }

    Call secondCall = getCallByID(secondCallSessionID);
    if (secondCall == null)
    {
      String str = "Call for " + secondCallSessionID + " is not found";
      log.warn(str);
      throw new Exception(str);
    }

    log.debug("{} - transferToCall {}, disposition={}, dispTimeout={}", new Object[] {firstCall, secondCall, disp, dispTimeout});
      
    try
    {
        firstCall.transferToCall(secondCall, disp, dispTimeout);
    }
    catch (IncorrectCallStateException ex)
    {
        throw new Exception("Could not transfer to the parked call - possibly the call is disconnected");
    }
    catch(CallProcessingException ex)
    {
        throw new Exception("Could not transfer to the parked call - internal error");
    }
  }

  public void transferToCampaign(Long userID,
                                 String legID,
                                 Long campaignID,
                                 boolean warm) throws Exception
  {
      Call callLeg = getCallByID(legID);
      if (callLeg == null) {
          log.warn("Could not find call leg by ID {} on transfer to campaign", legID);
          throw new Exception("Could not transfer to campaign");
      }
      transferToCampaign(userID, callLeg, campaignID, warm);
  }

  private void transferToCampaign(Long userID, final Call callLeg, Long campaignID, boolean warm) throws Exception {
      log.debug("{} - transferToCampaign: userId={}, campaignId={}, warm {}", new Object[] {callLeg, userID, campaignID, warm});

      // Blind transfers started from here get a listener with disposition -5 for the agent leg.
      transferToCampaign(callLeg, new BlindTransferListener(userID, -5l, callLeg), campaignID, warm);
  }

  public void transferToCampaign(Call callLeg, LegTransferListener listener, Long campaignID, boolean warm) throws Exception {
        // Only running inbound campaigns can receive transfers, and a survey-mode session cannot
        // be sent back to its own campaign. Warm uses a consult transfer with timeout 0 and blind
        // uses the given listener; a failure of either is logged, and the method then throws the
        // generic exception after the if.
        CampaignMgr cmpMgr = ccs.getCampaignController().getRunningCampaign(campaignID);
        if (cmpMgr == null) {
            log.warn("Could not find running campaign {} for transfer to", campaignID);
            throw new Exception("Could not transfer to the campaign. The campaign is not running");
        }
        CDRSession cdrSession = callLeg.getCDRSession();
        long origCampaignID = cdrSession.getCampaignId();
        long surveyCampaignID = cdrSession.getSurveyCampaignId();
        // For example, original campaign 12 with target 12 and survey campaign 30 is refused,
        // while target 13 is allowed.
        if (origCampaignID != 0 && origCampaignID == campaignID && surveyCampaignID != 0) {
            log.warn("Could not transfer to the initial campaign in survey mode");
            throw new Exception("Could not transfer to initial campaign in survey mode");
        }
        if (cmpMgr instanceof InboundCampaignMgr) {
            AppCampaignAddr    dstAddr = new AppCampaignAddr(campaignID,
                    (InboundCampaignMgr)cmpMgr, getAniToCreateLocalAddr(cmpMgr.getCampaignId(), null));
            
            TransferSetting transferSetting = new TransferSetting();
            transferSetting.setUseCallerID ( true );
          
            try {
                if (warm) {
                    callLeg.consultTransfer(dstAddr, CallType.INTERNAL_CAMPAIGN, transferSetting, 0);
                } else {
                    callLeg.blindTransfer(dstAddr, transferSetting, 0, listener);
                }
                return;
            }
            catch (Exception ex) {
                log.error("Exception on consult or blind transfer to campaign " + campaignID, ex);
            }
        }
        else {
            log.warn("Could not transfer to non inbound campaign");
            throw new Exception("Could not transfer to non inbound campaign");
        }

        throw new Exception("Could not transfer the call to campaign");
  }

  /**
   * Handles the outcome of a blind transfer for the leg that started it. On rejection, a
   * still-logged-in agent gets the call parked, with hang-up plus disposition as the fallback, and
   * a logged-out agent gets hang-up plus disposition; on disconnect only the disposition is set,
   * with the leg's own CDR participant as the setter.
   */
  private class BlindTransferListener implements LegTransferListener {
      private final Long userID;
      private final Long disposition;
      private final Call agentLeg;

      BlindTransferListener(Long userID, Long disposition, Call agentLeg) {
          this.userID = userID;
          this.disposition = disposition;
          this.agentLeg = agentLeg;
      }

      private void hangUpAndSetDisposition() {
          agentLeg.hangUp();
          setDispositionToCampaign(agentLeg, disposition, agentLeg.getCDRParticipant());
      }

      @Override
      public void onTransferCompleted() {
      }

      @Override
      public void onTransferRejected(DialResult result) {
          if (ccs.getUserSessionManager().isUserLoggedWithRole(userID, "Agent")) {
              try {
                  agentLeg.parkCall();
              }
              catch (Exception ex) {
                  hangUpAndSetDisposition();
              }
          }
          else {
              hangUpAndSetDisposition();
          }
      }

      @Override
      public void onTransferDisconnected(DialResult result) {
          setDispositionToCampaign(agentLeg, disposition, agentLeg.getCDRParticipant());
      }
  }

  /**
   * Fixes the disposition at -17 for transfers started by agents to agents or skills and for
   * retrievals.
   */
  private class AgentTransferListener extends BlindTransferListener {
      AgentTransferListener(Long userID, Call agentLeg) {
          super(userID, new Long(-17L), agentLeg);
      }
  }

  private static Channel getPairedChannel(Call call, boolean isAgent) {
      // Returns null for calls that are not AppLegs or have no telephony call; isAgent selects
      // which side's preferred paired channel is returned.
      Channel channel = null;
      if(call instanceof AppLeg)
      {
          AppTCall tCall = ((AppLeg)call).getAppTCall();
          if ( tCall != null)
              channel = tCall.getPreferedPairedChannel(isAgent);
      }
      return channel;
  }

   /**
    *  Call transfer to external party
    */
  public void transferTo3rdParty(CCSessionId sessionID, String callSessionId, Long userId, String number, boolean warm, Long disp, int timeout, long dispTimeout, String ucSipTrunk) throws Exception
    {
        log.debug( "Attempting to transferTo3rdParty {}" );

        Call firstCall = getCallByID( callSessionId );
        if ( firstCall == null ) {
            String str = new String( "Call for " + callSessionId + " is not found" );
            log.warn( str );
            throw new Exception( str );
        }

        log.debug( "{} - transferTo3rdParty: userId={}, to={}, warm={}, timeout={}, disposition={}, dispTimeout={}}, ucSipTrunk={}", new Object[]{firstCall, userId, number, warm, timeout, disp, dispTimeout, ucSipTrunk} );

        // Without an explicit disposition the transfer uses -23.
        Long disposition = disp != null ? disp : new Long( -23 );

        CDRSession cdrSession = firstCall.getCDRSession();
        CallType cdrCallType = CallType.THIRDPARTY_TRANSFER;

        long campaignID = cdrSession.getCampaignId();
        Long campaignFlags = null;
        if ( campaignID != 0 ) {
            campaignFlags = ccs.getCampaignController().getCampaignFlags( campaignID );
        }

        // Caller ID reuse comes from campaign flag bit 46; campaign id 0 means no flags and so
        // false. For inbound sessions the caller's number is always requested, and the transfer
        // info records the original DNIS with an agent-transfer reason.
        boolean useCallerID = campaignFlags == null ? false : FlagsUtil.isSet( campaignFlags.longValue(), 46 );
        CDRParticipant cdrParticipant = firstCall.getCDRParticipant();
        DialParams.TransferInfo transferInfo = cdrSession.getType() != CallType.INBOUND ? null
            : new DialParams.TransferInfo(firstCall.getCallInfo().getDnis(), DialParams.TransferInfo.TransferReason.AGENT_TRANSFER);
        TransferSetting transferSetting = new TransferSetting(new DispositionData(cdrParticipant, disposition, dispTimeout), transferInfo);

        String ani = getAniToCreateNetworkAddr(number, SessionCrmIdFactory.fromCDR(cdrSession), campaignID, false, firstCall.getNumber(), cdrSession.getType() == CallType.INBOUND ? true : useCallerID);
        // Caller ID is marked as used only when the chosen ANI equals the caller's number, since a
        // contact ANI rule can override the request.
        transferSetting.setUseCallerID(ani != null && ani.equals( firstCall.getNumber()));

        log.debug("On 3rd party transfer use caller id is {}, ani={}", useCallerID, ani);

        // warm decides which side's paired channel is preferred for the new outbound leg.
        AppNetworkAddr addr = createNetwokrAddrForOutgoingLeg(cdrSession, cdrCallType, ani, number, getPairedChannel( firstCall, warm ) );
        //set uc sip trunk
        addr.setUcSipTrunk(ucSipTrunk);
        try {
            if ( warm ) {
                firstCall.consultTransfer(addr, CallType.OUTBOUND, transferSetting, timeout);
            }
            else {
                firstCall.blindTransfer(addr, transferSetting, timeout, new BlindTransferListener(userId, disposition, firstCall));
            }
            return;
        }
        catch ( Exception ex ) {
            // The network address is released before the generic failure is thrown.
            addr.release( this );
        throw new Exception("Could not transfer call to 3rd party");
        }
    }

  @Override
  public void transferTo3rdParty(final Call callLeg, String number, final long disposition, int timeout, boolean useCallerID) throws Exception {
      // Campaign-driven variant: the leg must be an AppCampaignLeg, since its campaign id is read
      // from its address. Rejection hangs up and dispositions the leg, disconnection only
      // dispositions it, both with no setter; any failure releases the address and throws.
      log.debug("{} - transferTo3rdParty by campaign: to={}, disposition={}, timeout={}, useCallerID={}", new Object[] {callLeg, number, disposition, timeout, useCallerID});

      CDRSession cdrSession = callLeg.getCDRSession();
      Long campaignId = ((AppCampaignLeg)callLeg).getAddr().getCampaignID();
      String ani = getAniToCreateNetworkAddr(number, SessionCrmIdFactory.fromCDR(cdrSession), campaignId, false, callLeg.getNumber(), cdrSession.getType() == CallType.INBOUND ? true : useCallerID);
      log.debug("On 3rd party transfer from campaign use caller id is {}, ani={}", useCallerID, ani);
      AppNetworkAddr addr = createNetwokrAddrForOutgoingLeg(cdrSession, CallType.THIRDPARTY_TRANSFER, ani, number, getPairedChannel(callLeg, false));
      try {
          DialParams.TransferInfo transferInfo = cdrSession.getType() != CallType.INBOUND ? null
                  : new DialParams.TransferInfo(callLeg.getCallInfo().getDnis(), DialParams.TransferInfo.TransferReason.CAMPAIGN_TRANSFER);
          TransferSetting transferSetting = new TransferSetting(disposition, transferInfo);
          transferSetting.setUseCallerID(ani != null && ani.equals(callLeg.getNumber()));
          LegTransferListener listener = new LegTransferListener() {
              @Override
              public void onTransferCompleted() {
              }

              @Override
              public void onTransferRejected(DialResult result) {
                  callLeg.hangUp();
                  setDispositionToCampaign(callLeg, disposition, null);
              }

              @Override
              public void onTransferDisconnected(DialResult result) {
                  setDispositionToCampaign(callLeg, disposition, null);
              }
          };
          callLeg.blindTransfer(addr, transferSetting, timeout, listener);
          return;
      }
      catch (Exception ex) {
          addr.release(this);
      }
      throw new Exception("Could not transfer to 3rd party");
  }

  /**
   * Completes an transfer of call to agent or 3rd party with bridging agent and third party audio
   */
  @Override
  public void completeWarmTransfer(String callSessionId)
                            throws TransferedCallNotFound, ConsultCallNotFound
  {
    Call origCall = getCallByID(callSessionId);
    if (origCall == null) {
      String message = "Call for " + callSessionId + " is not found or " +
              "is not being warmly transferred";
      throw new TransferedCallNotFound(message);
    }
    log.debug("{} - completeWarmTransfer", origCall);

    // Any failure of transferComplete is reported as a lost consult call.
    try {
      origCall.transferComplete();
    }
    catch (Exception ex) {
      throw new ConsultCallNotFound("Consult call is disconnected on complete warm transfer");
    }
  }

  /**
   * Cancels the consult of a warm transfer
   */
  @Override
  public void cancelWarmTransfer(Call agentCallLeg) throws Exception
  {
    if (agentCallLeg == null)
    {
      throw new Exception("Could not find call for cancel consult");
    }
    log.debug("{} - cancel warm transfer", agentCallLeg);
      
    // Failures are only logged, so the caller sees success once the leg is non-null.
    try {
        agentCallLeg.consultCancel();
    }
    catch ( IncorrectCallStateException ex )
    {
        log.warn("IncorrectCallStateException on consult cancel - possibly race between disconnect and ui request");
    }
    catch(CallProcessingException ex)
    {
        log.error("Exception on cancel warm transfer", ex);
    }
  }


  public static boolean isForwardEnabled( UserLightValue forwardULV ) {
    // Forwarding requires the user's forward switch, a target number and flag bit 39 all together.
    return (forwardULV != null &&
            forwardULV.getForwardCalls()&&
            (forwardULV.getForwardCallTo() != null)&&
            FlagsUtil.isSet(forwardULV.getFlags(), 39));
  }


  public UserLightValue getForwardULV( Long userID )
  {
    // Reads the user's light value in a joinable transaction and returns it only when forwarding
    // is enabled and flag bit 15 is also set; a lookup failure is logged and gives null, and the
    // transaction is ended in the outer finally on every path.
    Transaction tx = TransactionUtils.beginJoinableTransaction();
    try
    {
      try
      {
        UserLocal user = CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(userID, ccs.getDomainId(), true);
        UserLightValue forwardULV = user.getUserLightValue();

        tx.commit();
        if (!isForwardEnabled( forwardULV ) || !FlagsUtil.isSet(forwardULV.getFlags(), 15) )
          return null;
        else
          return forwardULV;
      }
      catch(Exception e)
      {
        log.error("Can not find user with id="+userID, e);
      }
      return null;
    }
    finally
    {
      tx.end();
    }
  }

  public AppNetworkAddr createNetwokrAddrForOutgoingLeg(CDRSession cdrSession, CallType callType, String ani, String number, Call call) throws Exception {
      // Convenience overloads: no campaign id (the session's campaign is then used), no analysis,
      // no used-number check, no extra counters and a fresh GUID as resource id; channel and
      // number failures are remapped to InsufficientCallResourcesException.
      return createNetwokrAddrForOutgoingLeg(cdrSession, callType, ani, number, null, getPairedChannel(call, true));
  }

  public AppNetworkAddr createNetwokrAddrForOutgoingLeg(CDRSession cdrSession, CallType callType, String ani, String number, Channel pairedChannel) throws Exception {
      return createNetwokrAddrForOutgoingLeg(cdrSession, callType, ani, number, null, pairedChannel);
  }

  public AppNetworkAddr createNetwokrAddrForOutgoingLeg(CDRSession cdrSession, CallType callType, String ani, String number, Long campaignId, Channel pairedChannel) throws Exception
  {
    try
    {
      return createNetworkAddrForOutgoingLeg( generateGUID(), cdrSession, callType, ani,
          number, false, false, Collections.<ResourceCounter>emptyList(), campaignId, pairedChannel);
    }
    catch(AllChannelsInGroupIsUsedException ex)
    {
      throw new InsufficientCallResourcesException(ex.getMessage());
    }
    catch(UndialableNumberException ex)
    {
      throw new InsufficientCallResourcesException(ex.getMessage());
    }
    catch(NumberAlreadyDialedException ex) //we cannot get this exception here
    {
      throw new InsufficientCallResourcesException("Could not get pstn channel");
    }
  }

  /**
   * Return app network addr for an outgoing leg.
   *
   * @param ani  ani to call with
   * @param number  to dial
   * @return network addr  for Leg
   * @throws InsufficientCallResourcesException when no more outbound lines available
   */
  AppNetworkAddr createNetworkAddrForOutgoingLeg(final String           resID ,
                                                 CDRSession             cdrSession,
                                                 CallType               callType,
                                                 String                 ani,
                                                 String                 number,
                                                 boolean                needAnalyze,
                                                 boolean                checkUsedNumber,
                                                 List<ResourceCounter>  counters,
                                                 final Long             campaignId,
                                                 Channel pairedChannel)
    throws Exception
  {
    log.debug("Create network address. CDRSession={}, CallType={}, ani={}, number={}", cdrSession.getUUID(), callType, ani, number);
    // Reserves one outbound line for this call type under resID first; every later failure
    // releases it and removes the number from the dial registry in the catch below.
    if (outboundLines.get(resID,1, callType) < 0)
    {
      throw new InsufficientCallResourcesException("All outbound lines available to this domain are in use. Please try your call later. Please contact your administrator to make more lines available to you.");
    }

    // An explicit campaign id wins; null falls back to the CDR session's campaign.
    Long campaignIdForAddr = campaignId == null ? cdrSession.getCampaignId() : campaignId;

    try
    {
      // Add number to dialregistry
      if (checkUsedNumber)
      {
        // With checkUsedNumber, registration is refused when the number is already registered;
        // without it, the number is added unconditionally.
        if (!getDialRegistryService().addNumberIfNotUsed (number, resID))
          throw new NumberAlreadyDialedException("Number" + number + " already dialed");
      }
      else
      {
        getDialRegistryService().addNumber (number, resID);
      }

      PSTNParticipant participant = cdrSession.createPSTNParticipant(PSTNParticipantParams.builder(callType).setANI(ani).setDNIS(number).build());
      
      // Check that we have the rate, else throw exception
      CallBillRate rate = participant.getBillRate();
      if (rate == null)
          throw new AccountException("Could not find bill rate for number " + number);

      // The allocator yields alternative channel results; only the first is used now, and the
      // iterator is stored on the address.
      final Iterable<PstnChannelAllocationResult> results = getChannelService().getPstnChannels(pairedChannel, rate.getGroup(), needAnalyze);
      final Iterator<PstnChannelAllocationResult> allocator = results.iterator();
      final PstnChannelAllocationResult allocResult = allocator.next();

      // With no channel, busy channels in the group give AllChannelsInGroupIsUsedException, and a
      // number with no channel group gives UndialableNumberException.
      if (allocResult.channel() == null) {
        log.warn("Could not get pstn channel on create outbound network address for call type - " + callType);
        if (allocResult.hasInUse())
          throw new AllChannelsInGroupIsUsedException("Could not get a pstnChannel to dial " + number + " on");
        else
          throw new UndialableNumberException("Could not get a pstnChannel for dialing to " + number + " because there is no channel group for the number.");
      }

      // The domain outbound counter comes first, followed by any caller counters, such as a
      // campaign's lines.
      List<ResourceCounter> resList = new ArrayList<ResourceCounter>();
      resList.add(outboundLines);
      if (counters != null)
      {
          resList.addAll(counters);
      }

      participant.setCarrierName(allocResult.group());
      participant.setCampaignId(campaignIdForAddr);

      AppNetworkAddr addr = new AppNetworkAddr(allocResult.channel(), participant, number, resList, resID, needAnalyze);
      addr.setGrp(allocResult.group());
      addr.setChannelAllocator(allocator);
      log.debug("Network address has been created. CDRSessionId:{}, Addr:{}", cdrSession.getUUID(), addr);
      return addr;
    }
    catch(Exception ex)
    {
      outboundLines.release(resID);
      getDialRegistryService().removeNumber (number, resID);
      if(ex instanceof CDRAccountException)
      {
        if(ex.getCause() != null)
        {
          if (ex.getCause() instanceof Exception)
          {
            throw (Exception)ex.getCause();
          }
        }
      }
      throw ex;
    }
  }

  String getAniForQcb(final CDRSession cdrSession, final String origAni, final Long campaignId) {
      // Picks the ANI for a queue-callback call: a call-attached QCB ANI that passes the domain's
      // number filter wins; otherwise the campaign's dial profile option selects its dedicated QCB
      // ANI, the domain ANI or the original ANI, and with no profile the original ANI is used.
      return Optional
              .ofNullable(cdrSession.getCallAttachedVariable(SystemCAVGroup.IVR_QCB_ANI.getCavId()))
              .map(SecureValue::getValue)
              .filter(qcbAni ->  PhoneUtils.Ani.filterAndCheck(qcbAni,
                      ccs.getConfigManager().getNumberFormat()) != null)
              .orElseGet(() -> Optional.ofNullable(
                      CampaignConfigUtils.getProfile(campaignId, ccs.getObjectsManager().getCache()))
                      .map(dialProfile -> {
                          final DialProfileAttributes.QcbAniOption option =
                                  DialProfileAttributes.QcbAniOption.getOption(dialProfile.getFlags());
                          log.debug("getAniForQcb " + option);
                          switch (option) {
                              case SPECIFIED_ANI: return dialProfile.getDedicatedQcbAni();
                              case DEFAULT_DOMAIN_ANI: return ccs.getAni();
                              default: return origAni;
                          }})
                      .orElse(origAni)
              );
  }

  private String getAniToCreateNetworkAddr(String number, String originalAni, Long campaignId, MakeCallReason.Type reasonType, SessionCrmId crmId, Long agentId)
  {
    // Maps the make-call reason to an ANI-by-DNIS rule and the CRM contact to a contact ANI, then
    // applies the general selection below.
    AniGroupsMgr.AniByDnisRule rule = AniGroupsMgr.AniByDnisRule.getAniByDnisRuleByMakeCallReason(reasonType);
    String aniByContact = aniRulesManager.contactToAniMap().mapCall(crmId, campaignId);
    return getAniToCreateNetworkAddr ( number, originalAni, campaignId, rule, aniByContact, agentId );
  }

    private String getAniToCreateNetworkAddr(String number, String originalAni, Long campaignId, AniGroupsMgr.AniByDnisRule rule, String aniByContact, Long agentId)
  {
    log.debug("Get ANI to create network addr: number={}, original ani={}, campaignId={}, rule={}, aniByContact={}", number, originalAni, campaignId, rule, aniByContact);

    // Priority: a valid contact ANI, unless it is toll-free and the domain has no DID ANI; then
    // the local-touch ANI group for the number and agent DID; then the original ANI; and last the
    // domain ANI.
    aniByContact = PhoneUtils.Ani.filterAndCheck(aniByContact,  ccs.getConfigManager().getNumberFormat());
    if (aniByContact != null &&
            ( ! PhoneUtils.Ani.isTollFree(aniByContact, ccs.getConfigManager().getNumberFormat()) || ! StrUtils.isBlank(ccs.getDidAni())))
    {
      return aniByContact;
    }

    String localTouchAni = aniRulesManager.aniGroupsMgr().getAniForNumber(number, campaignId, rule, didMgr.getAgentDID(agentId));
    if ( localTouchAni != null ) {
        return localTouchAni;
    }
    
    if ( !StrUtils.isBlank(originalAni) ) {
        return originalAni;
    }

    return ccs.getAni();
  }

  public String getAniToCreateNetworkAddr(String originalAni) {
      log.debug("Get ANI to create network addr: original ani={}", originalAni);
      // Used for forwards: the given number, or the domain ANI when it is null.
      return originalAni != null ? originalAni : ccs.getAni();
  }

  public String getAniToCreateNetworkAddr(String number, SessionCrmId crmId, Long campaignId, boolean isConference, String callerNumber, boolean useCallerID) {
      log.debug("Get ANI for network addr - number:{}, callerNumber:{}, useCallerID:{}, crmId:{}, campaignId:{}",
              number, callerNumber, useCallerID, crmId, campaignId);

      // Transfer and conference priority: contact mapping, caller number when useCallerID is set,
      // local-touch group, campaign conference/transfer ANI, campaign default outbound ANI, then
      // domain ANI. For example, with no contact mapping and useCallerID true, the caller's number
      // is returned before any group rule is consulted.
      String contactAni = aniRulesManager.contactToAniMap().mapConfTrans(crmId, campaignId);
      if (contactAni != null) return contactAni;
      if (useCallerID) return callerNumber;
      String localTouchAni = aniRulesManager.aniGroupsMgr().getAniForNumber(
              number, campaignId, AniGroupsMgr.AniByDnisRule.TRANSFERS_OR_CONFERENCES, null);
      if (localTouchAni != null) return localTouchAni;

      String defaultAni = aniRulesManager.aniConfTrans().getAniConfTrans(campaignId, isConference);
      if (defaultAni != null) return defaultAni;

      String defaultOutboundAni = aniRulesManager.aniConfTrans().getDefaultOutboundAni(campaignId);
      if (defaultOutboundAni != null) return defaultOutboundAni;

      return ccs.getAni();

  }

  public String getAniToCreateLocalAddr (Long campaignId, Long agentId) {
      // A blank dial-profile ANI for the campaign and agent DID falls back to the domain ANI.
      final String profileAni = aniRulesManager.aniConfTrans().getDialProfileANI(campaignId, didMgr.getAgentDID(agentId));
      return StrUtils.isBlank(profileAni) ? ccs.getAni() : profileAni;
  }

  public String getSubstitutionAni(String ani, String billGroup, PSTNParticipant pstnParticipant, boolean usedCallerID)
  {
    log.debug("Get substitution ani: original ani={}, billGroup={}, usedCallerID={}, pstn participant={}", ani, billGroup, usedCallerID, pstnParticipant);
    final String substAni;
    substAni = ani;

    // Returns the DID ANI, or else the channel service's substitute ANI, when the channel service
    // says this ANI must be substituted for the bill group and rate; otherwise the ANI is returned
    // unchanged, and a null channel service means no substitution.
    if(getCS() != null)
    {
      if(getCS().isAniShouldBeSubst(substAni, billGroup, pstnParticipant.getBillRate().getName(), ccs.getCallLog()))
      {
          String didAni = ccs.getDidAni();
          if(didAni == null)
          {
              didAni = getCS().getSubstAni();
          }
          if(didAni != null)
          {
              return didAni;
          }
      }
    }
    return substAni;
  }

  private ChannelService getCS()
  {
      return ccs.getChannelService();
  }

  /**
   * Base forward listener: completion and failures are passed to notifyResult, which does nothing
   * here. On rejection with leaveVM set it tries voicemail once, clearing the flag before the
   * attempt, and reports the rejection only if that attempt fails; disconnection dispositions the
   * leg.
   */
  private class ForwardListener implements LegTransferListener {
      final Call                      callLeg;
      final AppAgentAddr              agentAddr;
      final Long                      disposition;
      boolean                         leaveVM = false;

      ForwardListener (Call callLeg, AppAgentAddr addr, Long disposition) {
        this.callLeg = callLeg;
        this.agentAddr = addr;
        this.disposition = disposition;
      }

      public void setLeaveVoicemail(boolean moveToVM){
        leaveVM = moveToVM;
      }

      @Override
      public void onTransferCompleted() {
        log.debug("Got forward result completed: {}", DialResult.CONNECT);
        notifyResult(DialResult.CONNECT);
      }

      @Override
      public void onTransferRejected(DialResult result) {
        log.debug("Got forward rejected result: {}", result);
        if (!leaveVM || !transferToVM()) {
          notifyResult(result);
        }
      }

      @Override
      public void onTransferDisconnected(DialResult result) {
        log.debug("Got forward disconnected result: {}", result);
        setDispositionToCampaign(callLeg, disposition, null);
        notifyResult(result);
      }

      private boolean transferToVM () {
        leaveVM = false;
        return forwardToVM(callLeg, agentAddr, disposition, this);
      }

      public boolean getTransferResult(int timeout) {
        // The asynchronous form reports success at once without waiting for any result.
        return true;
      }

    protected void notifyResult(DialResult result) {
    }
  }

  /**
   * Lets tryCallForward block until a result arrives; success means a connected result within the
   * timeout, and interruption counts as failure.
   */
  private class SyncForwardListener extends ForwardListener {

    private final SyncResultListener<DialResult> sync = new SyncResultListener<DialResult>();

    SyncForwardListener(Call callLeg, AppAgentAddr agentAddr, Long disposition) {
      super(callLeg, agentAddr, disposition);
    }

    @Override
    protected void notifyResult(DialResult result) {
      sync.notifyResult(result);
    }

    @Override
    public boolean getTransferResult(int timeout) {
      try {
        DialResult dialResult = sync.getResult(timeout);
        if (dialResult != null && dialResult.isConnected()) {
          return true;
        }
      }
      catch (InterruptedException ignore) {
      }
      return false;
    }

  }

  private boolean forwardToVM(Call                    callLeg,
                              AppAgentAddr            addr,
                              Long                    disposition,
                              ForwardListener listener)
  {
    log.debug("{} - Forward to voicemail", callLeg);
    try {
      // A null disposition becomes -20; any failure is logged and reported as false rather than
      // thrown.
      long realDisposition = disposition == null ? -20 : disposition.longValue();
      transferToVM(callLeg, addr, realDisposition, listener);
      return true;
    } catch (Exception ex) {
      log.info("Exception on try forward to VM", ex);
    }
    return false;
  }

  public Boolean tryCallForward( Call callLeg,
                                Long userID,
                                Long disposition,
                                boolean sync,
                                boolean leaveVoicemail )
  {
    // Forwards an agent's call to the user's forward number, or to voicemail when there is no
    // number and leaveVoicemail is set. With sync it waits for the transfer result; otherwise it
    // returns true once the transfer has started. An unknown user, or nothing forwarded, gives
    // FALSE.
    log.debug("{} - TryCallForward by campaign: userID:{}, disposition:{}, sync:{}, leaveVM:{}", new Object[] {callLeg, userID, disposition, sync, leaveVoicemail});
    UserValue userVal = ccs.getObjectsManager().getCache().getUsers().findById( userID );
    if( userVal == null ) {
        log.error("Can not find user with id=" + userID);
        return Boolean.FALSE;
    }
    
    boolean callActuallyForwarded = false;

    int timeForResult = 100000;   //time to wait for result - just big value... correct value calculated below


    AppAgentAddr      agentAddr = new AppAgentAddr(userID,userVal.getName(),callLeg.getSelfNumber());
    ForwardListener   listener = sync ?
      new SyncForwardListener(callLeg, agentAddr, disposition)
      :
      new ForwardListener(callLeg, agentAddr, disposition);

    UserLightValue ulv = getForwardULV( userID );

    String number = null;
    if (ulv != null)
    {
      number = PhoneUtils.Dnis.filterAndCheck(ulv.getForwardCallTo(), ccs.getConfigManager().getNumberFormat());
    }

    if (number != null) {
      CDRSession cdrSession = callLeg.getCDRSession();
      listener.setLeaveVoicemail(leaveVoicemail);
      DialParams.TransferInfo transferInfo = cdrSession.getType() != CallType.INBOUND ? null
              : new DialParams.TransferInfo(callLeg.getCallInfo().getDnis(), DialParams.TransferInfo.TransferReason.FORWARD);
      // Forwards carry disposition -32 and, for inbound calls, the original DNIS with a forward
      // reason.
      TransferSetting transferSetting = new TransferSetting(-32L, transferInfo);
      AppNetworkAddr netAddr = null;
      try {
        // Inbound calls keep the caller's number as ANI, and other calls use the leg's own number.
        String ani = getAniToCreateNetworkAddr(
                cdrSession.getType() == CallType.INBOUND ? callLeg.getNumber() : callLeg.getSelfNumber());
        netAddr = createNetwokrAddrForOutgoingLeg(cdrSession, CallType.FORWARD, ani , number, getPairedChannel(callLeg, false));
        // The configured ring timeout is multiplied by 1000 for the transfer, so a setting of 20
        // gives 20,000.
        callLeg.blindTransfer(netAddr, transferSetting, ulv.getForwardRingTimeout()*1000, listener);
        callActuallyForwarded = true;
        // wait long enough for the transfer to complete
        timeForResult   = ulv.getForwardRingTimeout()*1000*100;
      }
      catch (Exception ex)
      {
        log.info("Exception on try external forward", ex);
        if (netAddr != null) netAddr.release(this);
      }

    } else if (leaveVoicemail) {
        //forward to Voicemail...
      listener.setLeaveVoicemail(false);
      if (forwardToVM(callLeg, agentAddr, disposition, listener))
        callActuallyForwarded = true;
    }

    if (callActuallyForwarded)
    {
        return listener.getTransferResult(timeForResult);
    }
    else
        return Boolean.FALSE;
  }

  /**
   * Runs the base forward handling first, then passes each event to the caller's listener.
   */
  private class ForwardListenerProxy extends ForwardListener {

      private final LegTransferListener external;

      private ForwardListenerProxy(Call callLeg, AppAgentAddr addr, Long disposition, LegTransferListener external) {
          super(callLeg, addr, disposition);
          this.external = external;
      }

      @Override public void onTransferCompleted() {
          super.onTransferCompleted();
          external.onTransferCompleted();
      }

      @Override public void onTransferRejected(DialResult result) {
          super.onTransferRejected(result);
          external.onTransferRejected(result);
      }

      @Override public void onTransferDisconnected(DialResult result) {
          super.onTransferDisconnected(result);
          external.onTransferDisconnected(result);
      }
  }

    public boolean tryCallForward(Call callLeg, Long userID, Long disposition, LegTransferListener listener) {
        // Asynchronous, external-only variant: no voicemail fallback is armed, and true only means
        // the blind transfer was started.
        log.debug("{} - TryCallForward by campaign: userID:{}, disposition:{}", new Object[] {callLeg, userID, disposition});
        UserValue userVal = ccs.getObjectsManager().getCache().getUsers().findById(userID);
        if (userVal == null) {
            log.error("Can not find user with id=" + userID);
            return false;
        }

        UserLightValue ulv = getForwardULV(userID);

        String number = null;
        if (ulv != null)
        {
            number = PhoneUtils.Dnis.filterAndCheck(ulv.getForwardCallTo(), ccs.getConfigManager().getNumberFormat());
        }
        if (number != null) {
            CDRSession cdrSession = callLeg.getCDRSession();
            DialParams.TransferInfo transferInfo = cdrSession.getType() != CallType.INBOUND ? null
                    : new DialParams.TransferInfo(callLeg.getCallInfo().getDnis(), DialParams.TransferInfo.TransferReason.FORWARD);
            TransferSetting transferSetting = new TransferSetting(-32L, transferInfo);
            AppNetworkAddr netAddr = null;
            try {
                String ani = getAniToCreateNetworkAddr(
                        cdrSession.getType() == CallType.INBOUND ? callLeg.getNumber() : callLeg.getSelfNumber());
                netAddr = createNetwokrAddrForOutgoingLeg(cdrSession, CallType.FORWARD, ani, number, getPairedChannel(callLeg, false));
                AppAgentAddr agentAddr = new AppAgentAddr(userID, userVal.getName(), callLeg.getSelfNumber());
                LegTransferListener forwardListener = new ForwardListenerProxy(callLeg, agentAddr, disposition, listener);
                callLeg.blindTransfer(netAddr, transferSetting, ulv.getForwardRingTimeout() * 1000, forwardListener);
                return true;
            } catch (Exception ex) {
                log.info("Exception on try external forward", ex);
                if (netAddr != null)
                {
                    netAddr.release(this);
                }
                return false;
            }
        }
        return false;
    }
    private Hashtable<String, Object> callPropsForManualCall(String callSessionId, int callType, Long agentId,
            Long campaignId, String ani,
            CallbackValue callback) {
        // Builds the property table for a manual, agent-initiated call; ani and callbackId are
        // added only when present, because Hashtable rejects null values.
        Hashtable<String, Object> callProps = new Hashtable<String, Object>();

        callProps.put("sessionId", callSessionId);
        callProps.put("userId", agentId);
        callProps.put("type", callType);

        if (ani != null) {
            callProps.put("ani", ani);
        }

        callProps.put("agentInitiated", Boolean.TRUE);
        callProps.put("manualCall", Boolean.TRUE);
        callProps.put("manualCallState", 1);
        if (callback != null) {
            callProps.put("callbackId", callback.getId());
        }
        callProps.put("campaignId", campaignId);
        callProps.put("domainId", ccs.getDomainId());

        return callProps;
    }

    private CallType callTypeByAddressType(Address.Type addrType) {
        // Maps the address type to the CDR call type; any type not listed gives UNKNOWN.
        switch (addrType) {
            case AGENT:
                return CallType.INTERNAL;
            case SKILLS:
                return CallType.INTERNAL_SKILL;
            case EXTERNAL:
                return CallType.MANUAL;
            case CAMPAIGN:
                return CallType.INTERNAL_CAMPAIGN;
            default:
                return CallType.UNKNOWN;
        }
    }

    private AppAddr manualCallToAgent(AppAgentAddr srcAddr, Address.Agent agentAddr) throws Exception {
        // Rejects calls to oneself and to unknown agents; the destination address carries the
        // domain ANI.
        final Long agentId = agentAddr.getAgentId();
        if (agentId.equals(srcAddr.getAgentID())) {
            log.warn("Can not make call to yourself");
            throw new Exception("Cannot make call to yourself");
        }

        UserValue user = ccs.getObjectsManager().getCache().getUsers().findById(agentId);
        if (user == null) {
            throw new ObjectNotFoundException("Unable to find user by id " + agentId);
        }
        String dstUserName = user.getName();

        if (log.isDebugEnabled()) {
            log.debug("Making internal call to agentId=" + agentId);
        }

        AppAddr addr = new AppAgentAddr(agentId, dstUserName, ccs.getAni());

        return addr;
    }

    private AppAddr manualCallToSkill(AppAgentAddr srcAddr, Address.Skills skillsAddr) throws Exception {
        // Internal skill calls accept exactly one skill, so a list of two skills is refused.
        Collection<Long> skills = skillsAddr.getSkills();
        if (skills.size() != 1) {
            log.error("Can not make internal call, incorrect skill list size: " + skills.size());
            throw new Exception("Cannot make internal call, incorrect skill list size");
        }

        Iterator<Long> it = skills.iterator();
        Long skillId = it.next();
        UserGroupFullValue skill = ccs.getObjectsManager().getCache().getSkills().findById(skillId);
        if (skill == null) {
            throw new Exception("Cannot make internal call, incorrect skill");
        }

        if (log.isDebugEnabled()) {
            log.debug("Making internal call to skills=" + skills);
        }

        List<Pair<Long, String>> listSkills = new ArrayList<Pair<Long, String>> ();
        for ( Long skID: skills ) {
          UserGroupFullValue sk = ccs.getObjectsManager().getCache().getSkills().findById(skID);
          listSkills.add( Pair.make(skID, sk.getName()));
        }
        AppAddr addr = new AppSkillAddr(listSkills, ccs.getAni());

        return addr;
    }

    private AppAddr manualCallToCampaign(AppAgentAddr srcAddr, Address.Campaign campaignAddr) throws Exception {
        Long campaignID = campaignAddr.getCampaignID();
        // Only running inbound campaigns can be called; any other campaign type, or one that is
        // not running, is refused.
        CampaignMgr campaignMgr = ccs.getCampaignController().getRunningCampaign(campaignID);
        if (campaignMgr == null) {
            throw new Exception("Could not find campaign by id " + campaignID);
        }

        if (campaignMgr instanceof InboundCampaignMgr) {
            return new AppCampaignAddr(campaignID, (InboundCampaignMgr)campaignMgr, ccs.getAni());
        }
        else { // different types of campaign can't be reached from call manager
            throw new Exception("Invalid type of campaign " + campaignID);
        }
    }

    private AppNetworkAddr manualCallToExternal(String ani, String number, CDRSession cdrSession, Long campaignId, Channel pairedChannel) throws Exception {
        try {
            // Queue-callback sessions keep that type on the outbound leg, and all others use
            // MANUAL; insufficient funds on a campaign call also notify the campaign controller
            // before the exception is rethrown.
            return createNetwokrAddrForOutgoingLeg( cdrSession,
              cdrSession.getType() == CallType.QUEUE_CALLBACK ? CallType.QUEUE_CALLBACK : CallType.MANUAL,
              ani,
              number, campaignId, pairedChannel);
        } catch (InsufficientFundsException ex) {
            if (campaignId != null && campaignId > 0) {
                ccs.getCampaignController().onAccountException(ex.getMessage(), campaignId, cdrSession.getType());
            }
            throw ex;
        }
    }

    /**
     * Attaches AMP field values of the CRM record to the CDR session.
     *
     * @param crmRecordId
     * @param cdrSession
     * @throws com.syratec.inf.interfaces.CRMRecordDoesNotExistException
     * @throws InfException
     */
    private void fillAmpContactFields(SessionCrmId crmRecordId, CDRSession cdrSession) throws CRMRecordDoesNotExistException, InfException {
        final Set<CRMFieldInfo> ampFields = ccs.getConfigManager().getAmpCrmFields();
        // Only non-blank field values are attached, and nothing is attached when none remain.
        if(!ampFields.isEmpty()) {
            final CRMRecordValue crmRecord = ccs.getCRMManager().getSessionCrmRecord(crmRecordId);
            final Map<String, String> ampFieldValues = new HashMap<>();
            for (CRMFieldInfo ampField : ampFields) {
                final String fieldName = ampField.getName();
                final String dbValue = crmRecord.getField(fieldName);
                if (StringUtils.isNotBlank(dbValue)) {
                    ampFieldValues.put(fieldName, dbValue);
                }
            }
            if(!ampFieldValues.isEmpty()) {
                log.debug("Submit AMP fields: "+Iterables.toString(ampFieldValues.entrySet()));
                cdrSession.setCallAttachedData(CallAttachedData.AMP_FIELDS, ampFieldValues);
            }
        }
    }

    /**
     * make an outbound call
     *
     * @param sessionID
     * @param address
     * @param campaignId
     * @throws MakeCallException - requires specific error code handling
     */

    public void makeCall(CCSessionId sessionID, Address address, Long campaignId, MakeCallReason reason, Long callerUserId, String username) throws MakeCallException,
                StationConnectException,
                InsufficientFundsException,
                CallNotInTimeException,
                CRMAmbiguityException,
                PSTNBillRateNotFoundException {
        log.debug("Attempting to makeCall, reason: {}, username: {}", reason, username);

        if (isShutingDown) {
            throw new MakeCallException("Call Manager is shutting down " + this, MakeCallException.MakeCallFailReason.SERVICE_UNAVAILABLE);
        }

        // A null or zero campaign id skips the existence check.
        if (campaignId != null && campaignId != 0 // campaignId == 0 is allowed for manual call
                && ! ccs.getCampaignController().doesCampaignExist(campaignId)) {
            log.info("Can't make a call to " + address + " associated with campaign " + campaignId + ". Campaign isn't active");
            throw new MakeCallException("A campaign you're trying to use was deleted.", MakeCallException.MakeCallFailReason.CAMPAIGN_NOT_FOUND);
        }

        CDRSession cdrSession = null;
        final Long userId = callerUserId;
        // Queue callbacks present the callback's DNIS as ANI; other calls use the dial-profile ANI
        // for the campaign and agent.
        final String realANI = reason.isQueueCallback() ? reason.getQueueCallback().getDnis() : getAniToCreateLocalAddr ( campaignId, userId);
        final String previewSessionId = reason.getType() == MakeCallReason.Type.PREVIEW ? reason.getPreview().getID() : null;
        final String parentTaskId = reason.getParentTaskId();
        // Stops other ACD calls from reaching the agent while this call is placed; the finally
        // block at the end always lifts the filter, on success and on failure alike.
        if (!ccs.getACDManager().filterCallsOnAgent(userId, parentTaskId, true)) {
            log.info("Failed to start filtering calls for: userId={}", userId);
            throw new MakeCallException("Cannot make call. There is another call or preview.",
                    MakeCallException.MakeCallFailReason.AGENT_HAS_ACTIVE_TASK);
        }
        try {
            final CDRSession cdrSessionParent = parentTaskId != null ? ccs.getACDManager().getCDRSession(parentTaskId) : null;
            // Preview and voicemail-return calls reuse the parent task's CDR session; when there
            // is none, and for every other reason, a new session is created.
            if (reason.isPreview() || reason.isVMReturn()) {
                cdrSession = cdrSessionParent;
            }
            if (cdrSession == null) {
                CallType cdrCallType;
                if (reason.isQueueCallback())
                {
                    cdrCallType = CallType.QUEUE_CALLBACK;
                    ccs.getSurveyController().surveyClear(cdrSessionParent);
                }
                else
                    cdrCallType = callTypeByAddressType(address.getType());

                CDRFactory cdrFactory = ccs.getCallLog();
                SessionParams.Builder builder = SessionParams.builder(cdrCallType).setCampaignId(campaignId);
                if (reason.isMissedCallReturn())
                {
                    long parentId = reason.getMissedCallReturn().getCDRSessionId();
                    builder.setParentSession(parentId, CDRSession.Relation.MISSED_CALL);
                }
                builder.setParentSessionForCallTypeProxy (cdrSessionParent);
                cdrSession = cdrFactory.createSession(builder.build());
            }
            log.debug("CDR Session {} has been created to process manual call from agent {} to address ({}). Make call reason: {}",
                            cdrSession.getUUID(), username, address, reason);
            // --- Test call ---
            if (cdrSession.getType().isTest()) {
                createTestCall(cdrSession, userId, address.getExternal().getNumber(), previewSessionId);
                return;
            }

            // Requires the agent's station to be connected and returns its preferred paired
            // channel for the outbound leg.
            Channel pairedChannel = assureSessionIsConnected(sessionID);

            final Address.Type addrType = address.getType();
            switch (addrType) {
                case AGENT:
                case SKILLS:
                case CAMPAIGN: {
                    final AppAgentAddr srcAddr = new AppAgentAddr(userId, username, realANI);
                    srcAddr.setPreviewSessionID ( previewSessionId );
                    final AppAddr dstAddr;
                    final String callAni;
                    final String callDnis;
                    switch (addrType) {
                        case SKILLS: {
                            dstAddr = manualCallToSkill(srcAddr, address.getSkills());
                            break;
                        }
                        case CAMPAIGN: {
                            dstAddr = manualCallToCampaign(srcAddr, address.getCampaign());
                            break;
                        }
                        default: { // AGENT
                            dstAddr = manualCallToAgent(srcAddr, address.getAgent());
                            break;
                        }
                    }

                    // The displays of the source and destination become the application session's
                    // ANI and DNIS.
                    callAni = srcAddr.getDisplay();
                    callDnis = dstAddr.getDisplay();


                    try {
                        Long callbackID = reason.getType() == MakeCallReason.Type.CALLBACK ? reason.getCallback().getID() : null;
                        // A callback reason adds its callback id to the application session.
                        AppSession appSession = sessionFactory.create(ccs, cdrSession, callAni, callDnis, campaignId, cdrSession.getCampaignId(), callbackID);
                        final AppLeg appLeg = appSession.createLeg(srcAddr);
                        appLeg.start3rdPartyCall(dstAddr, reason);
                    }
                    catch (Exception ex) {
                        // On failure the session stops being swept and the destination address is
                        // released.
                        removeSweepCDRSession(cdrSession);
                        dstAddr.release(this);
                        throw ex;
                    }
                    break;
                }

                //call to an external number
                case EXTERNAL: {
                    // The dialing-rule time check runs before the ANI check and before any
                    // resource is reserved.
                    checkCallIsInTime(address, cdrSession.getType(), campaignId);

                    if (! PhoneUtils.Ani.isValid(ccs.getAni(), ccs.getConfigManager().getNumberFormat()) ) {
                        log.warn("Cannot make a call until ANI is set for this domain");
                        throw new MakeCallException(
                            "Cannot make a call until ANI is set for this domain."
                                + "Please ask your Five9 Administrator to set this value.",
                            MakeCallException.MakeCallFailReason.INTERNAL_ERROR);
                    }

                    Address.External externalAddr = address.getExternal();

                    Long crmRecordId = externalAddr.getCRMRecordId();
                    if (crmRecordId != null)
                        cdrSession.setCrmId(crmRecordId);

                    final SessionCrmId sessionCrmId = new SessionCrmId(crmRecordId, cdrSession.getUUID());
                    final String number = externalAddr.getNumber();
                    log.debug ( "Making external call to number={}", number );
                    // Queue callbacks use the QCB ANI rules; other reasons use the contact,
                    // local-touch, original and domain ANI in turn.
                    final String ani = reason.isQueueCallback() ? getAniForQcb(cdrSession, realANI, campaignId) : getAniToCreateNetworkAddr ( number, realANI, campaignId, reason.getType(), sessionCrmId, userId);

                    // AMP CRM fields are attached only for non-preview calls that carry a CRM
                    // record.
                    if (reason.getType() != MakeCallReason.Type.PREVIEW && crmRecordId != null) {
                        fillAmpContactFields(sessionCrmId, cdrSession);
                    }
                    final AppNetworkAddr addr = manualCallToExternal(ani, number, cdrSession, campaignId, pairedChannel);
                    addr.setCrmId(crmRecordId);
                    addr.setUcSipTrunk(externalAddr.getUcSipTrunk());
                    final AppAgentAddr srcAddr = new AppAgentAddr(userId, username, ani);
                    srcAddr.setPreviewSessionID ( previewSessionId );
                    final String callAni = srcAddr.getNumber();
                    final String callDnis = addr.getNumber();

                    try {
                        Long callbackID = reason.getType() == MakeCallReason.Type.CALLBACK ? reason.getCallback().getID() : null;
                        AppSession appSession = sessionFactory.create(ccs, cdrSession, callAni, callDnis, campaignId, cdrSession.getCampaignId(), callbackID);
                        final AppLeg appLeg = appSession.createLeg(srcAddr);
                        appLeg.start3rdPartyCall(addr, reason);
                    }
                    catch (Exception ex) {
                        removeSweepCDRSession(cdrSession);
                        addr.release(this);
                        throw ex;
                    }
                    break;
                }

                default: {
                    throw new MakeCallException("Unsupported address type", MakeCallException.MakeCallFailReason.INTERNAL_ERROR);
                }
            }
        } catch (StationConnectException e) {
            if (log.isInfoEnabled()) {
                log.info("details:", e);
            }
            if (log.isDebugEnabled()) {
                log.debug("MakeCall: station connect exception " + sessionID, e);
            }
            throw e;
        } catch (OutOfLineResources e) {
            log.warn("details:", e.getMessage());
            throw new MakeCallException(e.getMessage(), MakeCallException.MakeCallFailReason.SERVICE_UNAVAILABLE);
        } catch (InsufficientFundsException e) {
            log.warn("details:", e);
            if (log.isDebugEnabled()) {
                log.debug("details:", e);
            }
            throw e;
        } catch (final CallNotInTimeException e) {
            if (log.isDebugEnabled()) {
                log.debug("details: " + e);
            }
            throw e;
        } catch (final ACDQueueCallException e) {
            log.debug("Exception in MakeCall:" + e.getMessage(), e);
        } catch (final CRMAmbiguityException e) {
            log.debug("Exception in MakeCall: CRMAmbiguityException");
            throw e;
        } catch (PSTNBillRateNotFoundException e) {
            log.debug("Exception in MakeCall", e);
            throw e;
        } catch (MakeCallException e) {
            log.error("Exception in MakeCall:" + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            log.error("Exception in MakeCall:" + e.getMessage(), e);
            throw new MakeCallException(MakeCallException.MakeCallFailReason.INTERNAL_ERROR, e);
        } finally {
            ccs.getACDManager().filterCallsOnAgent(userId, null, false);
        }
    }

    private Channel assureSessionIsConnected(CCSessionId sessionID) throws StationConnectException {
        // Tries one reconnect when the station is allocated but not connected; the reconnect's own
        // error is ignored, and only the connection state afterwards decides.
        final StationUserSessionImpl userSession = (StationUserSessionImpl) ccs.getUserSessionManager().getUserSession(sessionID);
        if (userSession == null || !userSession.isStationAllocated()) {
            throw new StationConnectException("User not at a station");
        } else {
            if (!userSession.isStationConnected()) {
                if (log.isDebugEnabled()) {
                    log.debug("agent does not appear to have station connected, going to reconnect before accepting call");
                }
                try {
                    userSession.reconnectStation();
                } catch (Throwable e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Error while reconnecting station", e);
                    }
                }
        
                if (!userSession.isStationConnected()) {
                    if (log.isDebugEnabled()) {
                        log.debug("User did not pick up station during makeCall");
                    }
                    throw new StationConnectException("Error while reconnecting your station before making call");
                }
            }
            return userSession.getStation().getTCall().getPreferedPairedChannel ( true );
        }
    }

    public boolean subscribeForActiveSessionCall(Long userId, CallListener listener) {
        // Attaches the listener to the first unparked call of the user whose far end has not
        // dropped, scanning under the read lock so the map cannot change meanwhile; returns false
        // when no call matches, and null arguments throw NullPointerException.
        if (userId == null || listener == null) throw new NullPointerException("bad args");

        final Lock lock = activeCallMapLock.readLock();
        lock.lock();
        try {
            for (Call call: activeCallMap.values()) {
                if (call.isAgent(userId)) {
                    if (log.isDebugEnabled()) {
                        log.debug("found a call " + call + " of user " + userId);
                    }
                    if (!isParked(call)) {
                        if (!call.isDroppedByFarEnd()) {
                            if (log.isDebugEnabled()) {
                                log.debug("ok. the call is good. let's listen it");
                            }
                            call.addCallListener(listener);
                            return true;
                        }
                    }
                }
            }
        }
        finally {
            lock.unlock();
        }
        
        return false;
    }
    
    @Override
    public String toString() {
        return "Call manager. Domain=" + ccs.getDomainName();
    }

    public Call processCallAccepted(CCUserSessionImpl userSession,
                                    String callSessionId,
                                    boolean playTone,
                                    boolean placeOnHold)
            throws CallerDisconnectedException, CallExpiredException
    {
        // Records the tone and hold choices on the call for the connect; an id missing from the
        // map, meaning the call ended or expired, throws CallExpiredException.
        Call call = getCallByID(callSessionId);

        if (call == null) {
            log.warn("Agent attempted to accept call that was not in the active call hash: " +
                    "callSessionId: " + callSessionId + ", user: " + userSession);

            throw new CallExpiredException();
        }
        call.saveConnectInfo(playTone, placeOnHold);

        return call;
    }

    public void playAcceptedCallTone(final AppTCall playTo, CallType callType) {
        try {
            acceptanceTonePlayer.play(callType, playTo);
        } catch(Exception ex) {
            log.error("Can't play acceptance tone to agent.", ex);
        }
    }

    public void playAcceptedPreviewTone(final AppTCall playTo, Long userId) {
        // Holds the telephony call's lock while playing, so other operations on that call wait;
        // failures are only logged.
        final AppTCall.TCLock lock = playTo.lock();
        try {
            acceptanceTonePlayer.playPreview(playTo, userId);
        } catch(Exception e) {
            log.error("Can't play acceptance tone to agent.", e);
        } finally {
            lock.unlock();
        }
    }

    public void playAcceptedPrompt(final AppTCall playTo, final String filename) {
        try {
            acceptanceTonePlayer.play(filename, playTo);
        } catch(Exception ex) {
            log.error("Can't play acceptance prompt to an agent", ex);
        }
    }

    public void setCallAcceptanceToneParams(DTMFParams dtmfData){
        acceptanceTonePlayer.setCallToneParams(dtmfData);
    }

    public DTMFParams getCallAcceptanceToneParams(){
        return acceptanceTonePlayer.getCallToneParams();
    }

    @Override
    public int getCallSessionsNumber() {
        // Counts the CDR sessions currently in the sweep set.
        return sweepCDR.size();
    }

    public int getNonPreviewCallSessionsNumber() {
        int counter = 0;
        // Copies the keys before iterating; preview sessions and sessions already dispositioned
        // are not counted.
        for (CDRSession sess: new CopyOnWriteArrayList<CDRSession>(sweepCDR.keySet())) {
            if (! (sess.getType() == CallType.PREVIEW || sess.isDispositioned())) {
                counter++;
            }
        }
        return counter;
    }

    public AppTCall newAppTCall() {
        return telecomFactory.createAppTCall(ccs);
    }

    public Lock createCallLock() {
        return new ReentrantLock();
    }

    @Override
    public void removeHoldRequestor(Object requestor) {
        // Cancels the requestor's prompt subscription and removes it from the channel service
        // under the write lock, so a concurrent upload callback cannot swap music for it.
        holdRequestorsLock.writeLock().lock();
        try {
            unregisterPromptListener(requestor);
            channelService.removeHoldRequestor(requestor);
        } finally{
            holdRequestorsLock.writeLock().unlock();
        }
    }

    @Override
    public void addOrSwapHoldRequestor(Object requestor, Long newPromptId) throws TelecomException {
        // Order: drop any old subscription, swap the music to the new prompt file (domain hold
        // music when the id is null), then subscribe to uploads of that prompt. If the swap
        // throws, the old subscription is already gone and no new one is registered.
        holdRequestorsLock.writeLock().lock();
        try {
            unregisterPromptListener(requestor);
            channelService.swapHoldRequestor(requestor, resolvePromptFileName(newPromptId));
            registerPromptListener(requestor, newPromptId);
        } finally{
            holdRequestorsLock.writeLock().unlock();
        }
    }

    private void unregisterPromptListener(Object requestor) {
        Optional
          .ofNullable(holdRequestors.remove(requestor))
          .map(HoldPromptListener::getSubscription)
          .ifPresent(PromptSupport.PromptListenerSubscription::cancel);
    }

    private void registerPromptListener(Object requestor, Long promptId) {
        // A null prompt id registers nothing, so domain hold music is never replaced by prompt
        // uploads.
        if (promptId != null) {
            HoldPromptListener holdPromptListener = new HoldPromptListener(requestor);
            PromptSupport.PromptListenerSubscription promptListenerSubscription = ccs.getPromptManager().registerPromptListener(holdPromptListener, promptId);
            holdPromptListener.setSubscription(promptListenerSubscription);
            holdRequestors.put(requestor, holdPromptListener);
        }
    }

    private String resolvePromptFileName(Long promptId){
        if (promptId != null) {
            return ccs.getPromptManager().getPromptAttributesNoLock(promptId).getFilename();
        } else {
            return ccs.getDomainHoldMusic(); //default music
        }
    }

    /**
     * Swaps in an uploaded prompt file only while its requestor is still registered; telecom
     * errors are logged and not rethrown.
     */
    private class HoldPromptListener implements PromptSupport.PromptListener{
        private final Object holdReq;
        private PromptSupport.PromptListenerSubscription subscription;

        private HoldPromptListener(Object holdReq) {
            this.holdReq = holdReq;
        }

        @Override
        public void onPromptUploaded(PromptValue promptValue) {
            CallManagerImpl.this.holdRequestorsLock.readLock().lock();
            try {
                if (holdRequestors.containsKey(holdReq)) {
                    channelService.swapHoldRequestor(holdReq, promptValue.getFilename());
                }
            } catch (TelecomException e) {
                log.error("Error updating hold requestor: {} for prompt: {}", holdReq, promptValue, e);
            } finally {
                holdRequestorsLock.readLock().unlock();
            }
        }

        public void setSubscription(PromptSupport.PromptListenerSubscription subscription) {
            this.subscription = subscription;
        }

        public PromptSupport.PromptListenerSubscription getSubscription() {
            return subscription;
        }
    }


  public void setTtsAsrLicenseManager(TtsAsrLicenseManager ttsAsrLicenseManager) {
        this.ttsAsrLicenseManager = ttsAsrLicenseManager;
    }

    public TtsAsrLicenseManager getTtsAsrLicenseManager() {
        return ttsAsrLicenseManager;
    }

    public void updateTtsAsrLicenses() {
        // Reloads the paid and free TTS and recognizer licence limits from the domain's extents.
        ttsAsrLicenseManager.updateMaxValues(ccs.getExtentsLocal().getPaidTtsLicences(),
                ccs.getExtentsLocal().getFreeTtsLicences(),
                ccs.getExtentsLocal().getPaidRecognizerLicences(),
                ccs.getExtentsLocal().getFreeRecognizerLicences());
    }

    public void resetTtsAsrLicenses() {
        ttsAsrLicenseManager.resetLicenses();
    }
}
