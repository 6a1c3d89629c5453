package com.syratec.cc.conf;
import com.syratec.cc.campaign.impl.conf.DefaultIvrSchedulerFactory;
import com.syratec.cc.campaign.impl.conf.IvrSchedulerFactory;
import com.syratec.cc.conf.auth.AuthProfileManager;
import com.syratec.cc.conf.auth.AuthProfileManagerFactory;
import com.syratec.cc.conf.disposition.EmailUploadedFileManager;
import com.syratec.cc.conf.dr.DialingRulesManagerExt;
import com.syratec.cc.conf.dr.TimeZoneFreeNumbers;
import com.syratec.cc.conf.dr.TzFreeNumberChecker;
import com.syratec.cc.conf.interfaces.ACDTaskSelectionModeListener;
import com.syratec.cc.conf.interfaces.CampaignDialingConfig;
import com.syratec.cc.conf.interfaces.GlobalVccFeature;
import com.syratec.cc.conf.interfaces.GracefulAgentStateTransitionSettingsChangedListener;
import com.syratec.cc.conf.interfaces.IVRChannelConfig;
import com.syratec.cc.conf.interfaces.OutboundCallsConfig;
import com.syratec.cc.conf.prvsn.CCProvisioningMgr;
import com.syratec.cc.conf.util.DomainLocationType;
import com.syratec.cc.dnc.DNCManagerImpl;
import com.syratec.cc.interfaces.ACDTaskSelectionMode;
import com.syratec.cc.interfaces.CAVLocalHome;
import com.syratec.cc.interfaces.CAVUtil;
import com.syratec.cc.interfaces.CustomerSettingsLocal;
import com.syratec.cc.interfaces.CustomerSettingsUtil;
import com.syratec.cc.interfaces.DNCManager;
import com.syratec.cc.interfaces.DomainColdTransferSettings;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.WebAnalyticsAppType;
import com.syratec.cc.interfaces.WebAnalyticsSettings;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.dbtablewasher.DBTableWasherService;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.CountryCodeLocal;
import com.syratec.inf.interfaces.CountryCodeValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PartitionLocalHome;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.inf.ivr.IvrExecutorMgr;
import com.syratec.ivr.modules.httpclient.api.factory.ProvidedAsyncHttpClientOptions;
import com.syratec.messenger.user.UserMessageProducer;
import com.syratec.messenger.user.UserMessenger;
import com.syratec.service.VccServiceUtils;
import com.syratec.tts.elements.TtsVoices;
import com.syratec.util.CastUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.PerfUtils;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.jcip.annotations.GuardedBy;
import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {
  private static final int REASON_CODES_COUNT_LIMIT = 255;

  public static final int MAX_CHECKING_DEPTH = 10;

  private static final long CACHE_EXPIRATION_TIMEOUT_MSEC = TimeUnit.MINUTES.toMillis(5);

  public static final long HEARTBEAT_CONFIG_CACHE_TTL_MSEC = TimeUnit.MINUTES.toMillis(5);

  private final CallCenterService ccs;
  private final UserMessenger userMessenger;
  private final Logger log;

  private DNCManager dncManager = null;

  private PartitionLocal partLocal = null;
  private final PartitionLocalHome partLocalHome;
  private final CAVLocalHome cavLH;
  private Long partitionId;
  private final Long domainId;
  private final DomainLocal domainLocal;
  private CustomerSettingsLocal customerSettingsLocal;
  private final DispositionManagerImpl dispositionManager;
  private final DialingRulesManagerExt dialingRulesManager;
  private final TzFreeNumberChecker tzFreeNumberChecker;
  private final AgentGroupManager agentGroupManager;
  private final CAVGroupManager cavGroupManager;
  private final CAVManager cavManager;
  private final CallbackManager callbackManager;

  private volatile AuthProfileManager authProfileManager;
  private volatile String domainSettings = "";
  private DomainConfig domainConfig;
  private int internalCallQueueTo = 20;
  private boolean internalCallTransferSkillVm = true;
  private int vmRingTimeout = 20;
  private final EmailUploadedFileManager emailUploadedFileManager;
  private boolean canCampaignIgnoreDNCList;
  private boolean isPredictiveAlgorithmV2;
  private final IvrExecutorMgr ivrExecutorMgr;
  private volatile TimeZone defaultTimeZone;
  private boolean isDomainWithExtendedListsRange;

  private final Object outboundCallsConfigSync = new Object();
  private OutboundCallsConfig outboundCallsConfig;
  private volatile CampaignDialingConfig campaignDialingConfig;

  private final DomainSettingsLocal domainSettingsLocal;
  private PhoneUtils.NumberFormat numberFormat;
  private TreeMap<Integer, String> phonePrefixMap;
  private TreeMap<String, String> enabledPhonePrefixMap;
  private TreeMap<String, PhoneUtils.NumberFormat> shortCountryNameNfMap;
  private Map<String, PhoneUtils.NumberFormat> numberFormats;

  private volatile IVRChannelConfig ivrChannelConfig;
  private boolean ivrRecognitionEnabled;
  private CachedValue<Boolean> videoAgentsAllowed;
  private CachedValue<Boolean> clearViewDashboardAllowed;
  private volatile boolean isExtendedConferenceAllowed;
  private ExtentsLocal extents = null;

  private final Object gastSettingsSyncObj = new Object();

  @GuardedBy("gastSettingsSyncObj")
  private final Collection<GracefulAgentStateTransitionSettingsChangedListener> gastSettingsChangedListeners;

  @GuardedBy("gastSettingsSyncObj")
  private GracefulAgentStateTransitionSettings cachedGASTSettings;

  private final Object acdTaskSelectionModeSyncObj = new Object();

  @GuardedBy("acdTaskSelectionModeSyncObj")
  private final Collection<ACDTaskSelectionModeListener> acdTaskSelectionModeListeners;

  @GuardedBy("acdTaskSelectionModeSyncObj")
  private ACDTaskSelectionMode cachedACDTaskSelectionMode;

  private DomainLocationType domainLocationType;
  private boolean isUtf8Allowed;
  private TtsVoices ttsVoices;
  private volatile WebAnalyticsSettings webAnalyticsSettings;
  private volatile boolean webAnalytics;
  private final CCProvisioningMgr prvsnMgr;
  private final UnifiedCommunicationsManager unifiedCommunicationsManager;

  private final CachedValue<HeartbeatConfigHolder> providerLevelHeartbeatConfig = new CachedValue<>(HEARTBEAT_CONFIG_CACHE_TTL_MSEC, this::loadProviderLevelHeartbeatConfig);
  private final CachedValue<HeartbeatConfigHolder> domainLevelHeartbeatConfig = new CachedValue<>(HEARTBEAT_CONFIG_CACHE_TTL_MSEC, this::loadDomainLevelHeartbeatConfig);
  private final ConcurrentMap<Long, CachedValue<HeartbeatConfigHolder>> userLevelHeartbeatConfigs = new ConcurrentHashMap<>();

  private final CachedValue<String> f9NlpServiceUrl;
  private final CachedValue<String> f9RuleEngineServiceUrl;

  private final IvrSchedulerFactory ivrSchedulerFactory;
  private volatile DomainColdTransferSettings coldTransferSettings;

  private static final CrossDomainFeatureSupplier
          CROSS_DOMAIN_ASYNC_HTTP_QUERY_FEATURE_SUPPLIER =
          CrossDomainFeatureSupplier.forFeature(GlobalVccFeature.ASYNC_HTTP_QUERY);

  private final EnumFeatureStore<GlobalVccFeature, GlobalVccFeature.Config> globalFeatureStore;
  private final EnumFeatureStore<TenantFeature, Boolean> tenantFeatureStore;

  private static final String CONFIGURATION_ROOT_PATH = "com.syratec.cc.conf";
  private static final VccConfig VCC_GLOBAL_CONFIG = new VccConfig(false, CONFIGURATION_ROOT_PATH);
  private final ExecutorService globalVccFeatureReadExecutor;

  private final EnumFeatureStore<ProvidedAsyncHttpClientOptions.Option, String> httpClientOptionStore;
  private final VccConfig asyncHttpClientConfig = new VccConfig(false, "com.syratec.ivr.httpclient");

  private int startHourDncUpdate = 23;
  private int endHourDncUpdate = 5;

  private static final String DNC_UPDATE_INTERVAL_PROPERTY_NAME = "com.syratec.cc.conf.DNCUpdateInterval";
  private static final int START_HOUR_DNC_UPDATE_DEFAULT = 23;
  private static final int END_HOUR_DNC_UPDATE_DEFAULT = 5;
  private static final int SAFE_BUNDLE_SIZE = 5;

  public CCConfigurationManager(CallCenterService ccs, DomainLocal domainLocal, F9ThreadFactory threadFactory) {
    this.ccs = ccs;
    this.userMessenger = new UserMessageProducer(ccs.getPublishingService());
    this.log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
    this.domainLocal = domainLocal;
    this.domainId = ccs.getDomainId();
    this.partLocalHome = LocalHomes.getPartitionHome(false);
    this.cavLH = CAVUtil.getLocalHome(ccs.getPartitionId());
    this.dispositionManager = new DispositionManagerImpl(ccs);
    this.emailUploadedFileManager = new EmailUploadedFileManager(ccs);
    this.dialingRulesManager = new DialingRulesManagerExt(ccs.getPartitionId(), ccs.getDomainId(), log, threadFactory);
    this.agentGroupManager = new AgentGroupManager(ccs);
    this.cavGroupManager = new CAVGroupManager(ccs);
    this.cavManager = new CAVManager(ccs);
    this.callbackManager = new CallbackManager(ccs);
    this.ivrExecutorMgr = new IvrExecutorMgr(ccs, Executors.newScheduledThreadPool(1, threadFactory.newThreadFactory("ivrExecutorMgr")));
    this.outboundCallsConfig = new OutboundCallsConfig(0, 0, false);
    this.domainSettingsLocal = ccs.getDomainSettingsLocal();
    this.gastSettingsChangedListeners = new LinkedList<>();
    this.acdTaskSelectionModeListeners = new LinkedList<>();
    this.ttsVoices = null;
    this.webAnalyticsSettings = null;
    this.webAnalytics = false;
    // The extents field is assigned only in init; evaluating these cached values earlier would
    // dereference null.
    this.videoAgentsAllowed = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, () -> extents.getNumVideoAgents() > 0);
    this.clearViewDashboardAllowed = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, () -> extents.getNumClearViewDashboardAgents() > 0);
    this.prvsnMgr = new CCProvisioningMgr(ccs, log);
    this.unifiedCommunicationsManager = new UnifiedCommunicationsManager(ccs.getDomainId().longValue(), ccs.getPartitionId(), ccs.getDependManager());
    this.f9NlpServiceUrl = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, () -> readF9ServiceUrl(ClusterRole.SCC_NLP_SERVICE));
    this.f9RuleEngineServiceUrl = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, () -> readF9ServiceUrl(ClusterRole.SCC_RULEENGINE_SERVICE));
    this.ivrSchedulerFactory = new DefaultIvrSchedulerFactory(ccs);

    globalVccFeatureReadExecutor = Executors.newCachedThreadPool(threadFactory);

    // Global features are read on a separate cached pool and refreshed hourly by default; CRM
    // caching and async HTTP query refresh every 30 minutes.
    globalFeatureStore = EnumFeatureStore.builderFor(GlobalVccFeature.class)
            .setDefaultFeatureSupplier(
                    this::tryReadFromDomainThenGlobalConfig,
                    globalVccFeatureReadExecutor, 1L, TimeUnit.HOURS)
            .useSystemTimeSupplier()
            .setFeatureSupplier(GlobalVccFeature.IVR_OPTIMIZATION_ENABLED,
                    this::tryReadFromDomainThenGlobalConfig, 1L, TimeUnit.HOURS)
            .setFeatureSupplier(GlobalVccFeature.CRM_CACHING, this::tryReadFromDomainThenGlobalConfig, 30L, TimeUnit.MINUTES)
            .setFeatureSupplier(GlobalVccFeature.ASYNC_HTTP_QUERY,
                feature -> CROSS_DOMAIN_ASYNC_HTTP_QUERY_FEATURE_SUPPLIER.supplyIfTotalEnabledLessThanOrEqualTo(getMaxNumberOfDomainsWithAsyncHttpQueryFeature(), domainId,
                    this::tryReadFromDomainThenGlobalConfig), 30L, TimeUnit.MINUTES
            )
            .build();

    // The supplier dereferences partLocal, which is set only in init, so tenant features must not
    // be read before init runs.
    tenantFeatureStore = EnumFeatureStore.builderFor(TenantFeature.class)
            .setDefaultFeatureSupplier(feature -> partLocal.hasTenantFeature(feature), 5L, TimeUnit.MINUTES)
            .useSystemTimeSupplier()
            .build();

    httpClientOptionStore = EnumFeatureStore.builderFor(ProvidedAsyncHttpClientOptions.Option.class)
            .setDefaultFeatureSupplier(option -> tryReadFromDomainThenGlobalConfig(option, asyncHttpClientConfig),
                    1L, TimeUnit.HOURS)
            .useSystemTimeSupplier()
            .build();

    // Passes a method reference rather than a value, so number formats are looked up at call time,
    // after init has filled them.
    tzFreeNumberChecker = new TimeZoneFreeNumbers(this::getNumberFormat);
  }

  /**
   * Read through the feature store, so the cap follows the same cached refresh as any other global
   * feature. The cast assumes this feature always parses to an integer config.
   */
  private int getMaxNumberOfDomainsWithAsyncHttpQueryFeature() {
    final GlobalVccFeature.IntegerConfig feature = (GlobalVccFeature.IntegerConfig) CastUtils.cast(globalFeatureStore.getFeature(GlobalVccFeature.MAX_NUMBER_OF_ASYNC_HTTP_QUERY_FEATURES));
    return feature.getValue();
  }

  private String tryReadFromDomainThenGlobalConfig(ProvidedAsyncHttpClientOptions.Option option, VccConfig httpClientConfig) {
    // A per-domain property wins over the shared one; the shared lookup already falls back to the
    // option default.
    String configValue = httpClientConfig.getStringProperty(option.getPerDomainName(domainId), null);

    if (configValue == null) {
      configValue = httpClientConfig.getStringProperty(option.getName(), option.getDefaultValue());
    }

    // Guards against a config store that returns null even when given a default, so callers never
    // see null.
    return MoreObjects.firstNonNull(configValue, option.getDefaultValue());
  }

  @VisibleForTesting
  GlobalVccFeature.Config tryReadFromDomainThenGlobalConfig(GlobalVccFeature feature) {
    String configValue = null;

    // Only features declared per-domain get the domain-specific lookup; others go straight to the
    // shared property name.
    if (feature.isSupportedPerDomain()) {
      configValue = VCC_GLOBAL_CONFIG.getStringProperty(feature.getPerDomainPropertyName(domainId), null);
    }

    // A missing per-domain value falls through to the shared property, whose own default is the
    // feature default.
    if (configValue == null) {
      configValue = VCC_GLOBAL_CONFIG.getStringProperty(feature.getPropertyName(), feature.getDefaultValue());
    }

    return feature.parseConfigValue(configValue);
  }


  public Logger getLogger() {
    return log;
  }

  /**
   * Must run once before the manager is used; it fills the fields that several lambdas built in
   * the constructor rely on.
   */
  public void init(PartitionLocal partLocal) throws Exception {
    this.partLocal = partLocal;
    partitionId = partLocal.getId();
    numberFormat = this.partLocal.getAccount().getExtents().getNumberFormat();
    PerfUtils.startSimple("dncManager");
    // Built after numberFormat is read because the DNC manager is given that format.
    dncManager = new DNCManagerImpl(ccs, numberFormat);


    initImportDncInterval();

    // updates internal domainSettings cache for new domainSettingsLocal before other manager's inits.
    cacheDomainSettings(domainSettingsLocal.getSettings());
    // Dialing rules start only after the domain settings cache is populated just above.
    PerfUtils.startSimple("dialingRulesManager");
    dialingRulesManager.init();

    PerfUtils.startSimple("dbTableWasherService");
    // A failure to subscribe is logged and init continues, so cleanup callbacks from the table
    // washer may never arrive.
    try {
      DBTableWasherService dbTableWasherService =
          (DBTableWasherService) VccServiceUtils.getService("DBTableWasher");
      dbTableWasherService.addListener(ccs.getDomainId(), this);
    } catch (Exception e) {
      this.log.error("Cannot subscribe to DBTableWasherService", e);
    }

    PerfUtils.start("ensureListTablesExist");
    // The finally block keeps the timing start and stop paired even when the table check throws.
    try {
      ensureListTablesExist();
    } finally {
      PerfUtils.stop();
    }

    long extentsFlags = this.partLocal.getAccount().getExtents().getFlags();
    this.canCampaignIgnoreDNCList = FlagsUtil.isSet(extentsFlags, 24);
    this.setAutoCallsAllowed(FlagsUtil.isSet(extentsFlags, 18) || FlagsUtil
        .isSet(extentsFlags, 20));
    this.isExtendedConferenceAllowed = FlagsUtil.isSet(extentsFlags, 3);
    // The supplier captures the extents flags read here, so the channel config keeps these flags
    // and does not see later changes to the account.
    this.ivrChannelConfig = IVRChannelConfig.createDynamic(() -> extentsFlags, this::getTenantFeatures);
    this.ivrRecognitionEnabled = FlagsUtil.isSet(extentsFlags, 25);
    // Assigned after the flags are read but before the cached values and web analytics lookups
    // below that dereference it.
    this.extents = partLocal.getAccount().getExtents();

    PerfUtils.startSimple("ivrExecutorMgr");
    this.ivrExecutorMgr.init();
    PerfUtils.startSimple("customerSettingsLocal");
    // A lookup failure is only logged; customerSettingsLocal then stays null.
    try {
      customerSettingsLocal = CustomerSettingsUtil.getCustomerSettingsLocalHome(partitionId).findByDomainId(domainId);
    } catch (Exception ex) {
      log.error("Failed to get an instance of CustomerSettings", ex);
    }
    isDomainWithExtendedListsRange = FlagsUtil.isSet(domainLocal.getFlags(), 30);
    isPredictiveAlgorithmV2 = FlagsUtil.isSet(domainLocal.getFlags(), 42);
    log.info("isPredictiveAlgorithmV2 set to " + isPredictiveAlgorithmV2);
    // Dialing config is rebuilt from the same flag snapshot as the other settings above.
    campaignDialingConfig = new CampaignDialingConfig(extentsFlags);
    domainLocationType = FlagsUtil.isSet(extentsFlags, 62) ? DomainLocationType.EUROPE : DomainLocationType.NORTH_AMERICA;
    isUtf8Allowed = FlagsUtil.isSet(extentsFlags, 50);

    Collection<CountryCodeLocal> countryCodes = LocalHomes.getCountryCodeHome(false).findAll();

    // Fresh maps on each init call, so a repeated init replaces rather than merges earlier country
    // data.
    this.numberFormats = new TreeMap<>();
    this.phonePrefixMap = new TreeMap<>();
    this.enabledPhonePrefixMap = new TreeMap<>();
    this.shortCountryNameNfMap = new TreeMap<>();

    PerfUtils.startSimple("countryCodes");
    for (CountryCodeLocal countryCode : countryCodes) {
      CountryCodeValue ccv = countryCode.getCountryCodeValue();

      // Country codes that are blank or not numeric are left out of the numeric prefix map; a
      // non-numeric one is skipped silently while the rest of its row is still processed.
      if (!StringUtils.isBlank(ccv.getCountryCode())) {
        try {
          phonePrefixMap.put(Integer.valueOf(ccv.getCountryCode()), ccv.getCountryName());
        } catch (NumberFormatException e) {}
      }

      // Every country inherits E.164 mode and strict validation from the account format, with its
      // own country code and prefixes.
      PhoneUtils.NumberFormat nf =
          new PhoneUtils.NumberFormat(numberFormat.isE164(), ccv.getCountryCode(), ccv.getInternationalPrefix(),
              ccv.getNationalPrefix(), numberFormat.isStrictValidation());

      // Keyed by country code id; a duplicate id replaces the earlier entry.
      numberFormats.put(ccv.getId(), nf);

      String shortCuontryName = ccv.getAlpha2Code();

      // Rows without a two-letter code are missing from the short name map but stay in
      // numberFormats.
      if (!StrUtils.isBlank(shortCuontryName)) {
        shortCountryNameNfMap.put(shortCuontryName, nf);
      }

      // Only rows with flag bit 0 set are offered as enabled prefixes, keyed by the code string.
      if (FlagsUtil.isSet(ccv.getFlags(), 0)) {
        enabledPhonePrefixMap.put(ccv.getCountryCode(), ccv.getCountryName());
      }
    }

    PerfUtils.startSimple("ttsVoices");
    ttsVoices = new TtsVoices(loadTTSVoices());

    webAnalyticsSettings = domainSettingsLocal.getWebAnalyticsSettings();
    webAnalytics = extents.getNumWebAnalyticsAgents() > 0;

    boolean sfAgentsPresence = extents.getNumSFAgents() > 0;

    boolean extRouting = hasTenantFeature(TenantFeature.EXTERNAL_ROUTING);
    // Chat without external routing requires flag bit 41 and the absence of the EXTERNAL_ROUTING
    // tenant feature.
    boolean chatWoExtRouting =
        FlagsUtil.isSet(extentsFlags, 41) && !extRouting;

    PerfUtils.startSimple("prvsnMgr");
    // Provisioning runs after web analytics settings, channel config and tenant features are
    // known, since all feed its inputs. The Altocloud check dereferences webAnalyticsSettings only
    // when web analytics agents exist.
    prvsnMgr
        .createProvisioningAction(extentsFlags,
            webAnalytics && webAnalyticsSettings.getAppType() == WebAnalyticsAppType.ALTOCLOUD,
            ivrChannelConfig.isAnyTextChannelEnabled(), sfAgentsPresence, chatWoExtRouting,
            extRouting)
        .checkAndMakeProvisioning();

    PerfUtils.startSimple("authProfileManager");

    authProfileManager = AuthProfileManagerFactory.create(ccs);

    // Cold transfer settings are read once here and are not refreshed by the rest of init.
    coldTransferSettings = domainSettingsLocal.getColdTransferSettings();
  }
}
