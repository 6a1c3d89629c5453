/*
 * Holds one domain's call-center configuration and the operations that change it. The constructor
 * builds helper managers and feature stores. init(PartitionLocal) must run next, because it sets
 * partLocal, partitionId, numberFormat, dncManager, extents and customerSettingsLocal, and it
 * parses the domain settings that most other methods read. Most create, save and remove operations
 * follow one pattern: take a lock of the object's kind from ccs.getDependManager(), find or
 * validate the entity through its local home, write it, push the new value into
 * ccs.getObjectsManager() so the cache matches, and release the lock in finally. Removals first go
 * through checkIsObjectInUse, which asks campaigns, IVR scripts, dispositions, workflows,
 * connectors and domain schedules in turn. Settings setters write domainSettingsLocal, refresh the
 * cached fields and then tell agents, supervisors or admins through the messengers or the
 * publishing service.
 */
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
import com.syratec.cc.CCSessionId;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.AnsMachineTimeoutIsInvalidException;
import com.syratec.cc.interfaces.BothIVRAndPromptAreSpecifiedInDispoException;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.DispositionAlreadyExistsException;
import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.DispositionTypeChangeException;
import com.syratec.cc.interfaces.DncUpdateIsDisabledException;
import com.syratec.cc.interfaces.DncUpdateIsRestrictedException;
import com.syratec.cc.interfaces.HeartbeatConfig;
import com.syratec.cc.interfaces.IVRScriptNotFoundException;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionLocal;
import com.syratec.cc.interfaces.PDDispositionLocalHome;
import com.syratec.cc.interfaces.PDDispositionUtil;
import com.syratec.cc.interfaces.PromptNotFoundException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.datamodel.SessionTransaction;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.entities.customer.User;
import com.syratec.datamodel.entities.customer.UserHeartbeatConfig;
import com.syratec.inf.interfaces.HeartbeatConfigLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.ivr.common.ScriptException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import org.hibernate.Session;
import com.syratec.cc.PDListTableImpl;
import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.DialProfileLocal;
import com.syratec.cc.interfaces.DialProfileLocalHome;
import com.syratec.cc.interfaces.DialProfileUtil;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.MaxStorageSizeException;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.ObjectAlreadyExistException;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.ObjectInUseException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileAttributes;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.PDListCRMData;
import com.syratec.cc.interfaces.PDListLocal;
import com.syratec.cc.interfaces.PDListLocalHome;
import com.syratec.cc.interfaces.PDListUtil;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.ScheduleIsProcessingException;
import com.syratec.cc.utils.LocalFinder;
import com.syratec.inf.DBInfo;
import com.syratec.inf.dbtablewasher.ResourceType;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;
import com.syratec.cc.conf.util.DialProfileValidationUtils;
import com.syratec.cc.interfaces.ANIGroupDoesntExistException;
import com.syratec.cc.interfaces.ANIMappingDoesntExistException;
import com.syratec.cc.interfaces.AniGroupLocalHome;
import com.syratec.cc.interfaces.AniGroupUtil;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.DialProfileAttributes;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileLightValue;
import com.syratec.cc.interfaces.DispositionCriteria;
import com.syratec.cc.interfaces.InvalidANIException;
import com.syratec.cc.interfaces.ReasonCodeCountLimitException;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ReasonCodeLocal;
import com.syratec.cc.interfaces.ReasonCodeLocalHome;
import com.syratec.cc.interfaces.ReasonCodeNameUniquenessException;
import com.syratec.cc.interfaces.ReasonCodeShortcutUniquenessException;
import com.syratec.cc.interfaces.ReasonCodeUtil;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialCodeAlreadyExistException;
import com.syratec.cc.interfaces.SpeedDialLocal;
import com.syratec.cc.interfaces.SpeedDialLocalHome;
import com.syratec.cc.interfaces.SpeedDialNumberAlreadyExistException;
import com.syratec.cc.interfaces.SpeedDialUtil;
import com.syratec.cc.interfaces.SpeedDialValue;
import com.syratec.inf.interfaces.DisabledCRMFieldValueUsedException;
import com.syratec.inf.interfaces.NamedIdObject;
import java.util.HashSet;
import java.util.Set;
import javax.xml.bind.JAXBException;
import com.syratec.cc.conf.util.CampaignConfigUtils;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.agent.CampaignDispositionsInfo;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import java.security.AccessControlException;
import java.text.MessageFormat;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptLocal;
import com.syratec.cc.interfaces.IvrScriptLocalHome;
import com.syratec.cc.interfaces.IvrScriptUtil;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.ownership.ObjectOwnershipManager;
import com.syratec.datamodel.dao.interfaces.customer.IvrScriptIconDao;
import com.syratec.datamodel.entities.customer.IvrScript;
import com.syratec.datamodel.entities.customer.IvrScriptIcon;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrScriptUtils;
import com.syratec.ivr.version.IvrUpdatesHolder;
import java.util.stream.Collectors;
import org.hibernate.exception.ConstraintViolationException;
import com.syratec.cc.campaign.CampaignDialSettingsValidationUtils;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException;
import com.syratec.cc.interfaces.CannotRemoveAgentRoleUsedInIvrException;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.ArgumentMismatchException;
import com.syratec.ivr.common.VariableInUseException;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.scheduler.domain.DomainScheduleException;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.ivr.variables.VariableException;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.conf.util.IvrScheduleUtils;
import com.syratec.cc.interfaces.CallLoggingSettings;
import com.syratec.cc.interfaces.IvrScheduleValidationResult;
import com.syratec.cc.interfaces.L360Settings;
import com.syratec.cc.interfaces.PDCampaignIvrScheduleValue;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.TrustedOriginDuplicateException;
import com.syratec.cc.interfaces.TrustedOriginNotFoundException;
import com.syratec.cc.interfaces.agent.AgentMiscConfig;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.jms.AdministratorTopic;
import com.syratec.inf.NamedIdObjectFactory;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.TrustedOriginBeanLoggerFactory;
import com.syratec.inf.interfaces.TrustedOriginLocal;
import com.syratec.inf.interfaces.TrustedOriginLocalHome;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.ivr.engine.IvrChannelStatusProvider;
import com.syratec.ivr.scheduler.IvrSchedule;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.scheduler.ScheduleSerializer;
import com.syratec.logging.Action;
import com.syratec.logging.Application;
import com.syratec.logging.TransactionChangesCollector;
import com.syratec.logging.objectlogger.ObjectCreationLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLogger;
import com.syratec.ui.UIUtils;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.NetUtils;
import com.google.common.base.Preconditions;
import javax.naming.NamingException;
import org.apache.commons.lang.ObjectUtils;
import org.jboss.logging.BasicLogger;
import com.syratec.audit.event.logger.AccessMode;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Five9AccessSettingsChange;
import com.syratec.audit.event.logger.FtpChange;
import com.syratec.audit.event.logger.FtpCredentials;
import com.syratec.audit.event.logger.FtpParams;
import com.syratec.audit.event.logger.RecordingFileNamePattern;
import com.syratec.audit.event.logger.RecordingFileNamePatterns;
import com.syratec.audit.event.logger.RecordingsFtpParams;
import com.syratec.audit.event.logger.ScheduledReportsFtpParams;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.TranscriptsFileNamePattern;
import com.syratec.audit.event.logger.TranscriptsFileNamePatterns;
import com.syratec.audit.event.logger.TranscriptsFtpParams;
import com.syratec.cc.interfaces.DispositionParamValue;
import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.cc.interfaces.DomainVM2EmailValue;
import com.syratec.cc.interfaces.Five9AccessSettings;
import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.SalesforceSettings;
import com.syratec.cc.interfaces.TranscriptFileNameItem;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.core.FTDataPart;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.fileTransfer.core.pathPattern.RecordingPathPattern;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptsExportXMLConfig;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.RoleLocalHome;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.util.XMLConfig;
import java.util.EnumSet;
import com.syratec.audit.event.logger.PasswordPolicies;
import com.syratec.audit.event.logger.SpecialCharactersSet;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.InboundCampaignMgr;
import com.syratec.cc.campaign.interfaces.TimeZoneProvider;
import com.syratec.cc.campaign.utils.AsyncStateNotificationController;
import com.syratec.cc.conf.dr.DialingRuleChangedEvent;
import com.syratec.cc.conf.dr.DialingRuleRestrictionResult;
import com.syratec.cc.conf.dr.DialingRulesManager;
import com.syratec.cc.conf.dr.DialingRulesParamsCalculator;
import com.syratec.cc.interfaces.ANIvalidationResult;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.syratec.inf.interfaces.PwdVerificator;
import com.syratec.audit.event.logger.SsoParams;
import com.syratec.cc.conf.util.GracefulAgentStateTransitionSettingsUtils;
import com.syratec.cc.interfaces.CampaignIsUsedAsDefaultForManualExternalCallsRemovingException;
import com.syratec.cc.interfaces.CampaignStrategyUtil;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionTimeoutOutOfRangeException;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocal;
import com.syratec.cc.interfaces.PDEmailUploadedFileUtil;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.cc.interfaces.PhoneUtils.NumberFormat;
import com.syratec.cc.interfaces.SsoIdentityProviderLocalHome;
import com.syratec.cc.interfaces.SsoIdentityProviderUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainSAMLLocal;
import com.syratec.inf.interfaces.DomainSAMLLocalHome;
import com.syratec.inf.interfaces.SAMLConfig;
import com.syratec.inf.interfaces.SAMLConfigIncorrectException;
import com.syratec.inf.interfaces.SAMLConfigUtils;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFile;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.DomainExtensionsSettings;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionIncorrectRangeException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.ExtensionsOutOfRangeException;
import com.syratec.cc.interfaces.Five9AccessIncorrectSettingsException;
import com.syratec.cc.interfaces.InvalidSalesforceGatewaySettings;
import com.syratec.cc.interfaces.LocaleUtil;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.SalesforceGatewaySettings;
import com.syratec.cc.interfaces.TransferTimeoutOutOfRangeException;
import com.syratec.cc.interfaces.UnifiedCommunicationSettings;
import com.syratec.freedom.FreedomState;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterLocalHome;
import com.syratec.inf.notification.messages.SupervisorInfoMessage;

/**
 * CleanupListener lets the table-washer service call syncObject for this domain once init has
 * subscribed; IvrConfigurationEnv is the view the IVR layer uses for DNC, number format, script
 * variables and feature queries.
 */
public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {
  /**
   * Per-domain limit on reason codes of one type, checked by testReasonCodeCountLimit: with 255
   * codes of a type already stored, creating another one, or moving a code into that type, throws
   * ReasonCodeCountLimitException.
   */
  private static final int REASON_CODES_COUNT_LIMIT = 255;

  public static final int MAX_CHECKING_DEPTH = 10;

  /**
   * Five-minute lifetime for the lazily reloaded CachedValue fields: the video-agent and dashboard
   * flags and both service URLs.
   */
  private static final long CACHE_EXPIRATION_TIMEOUT_MSEC = TimeUnit.MINUTES.toMillis(5);

  /**
   * Five-minute lifetime for each heartbeat-config cache, at provider, domain and per-user level.
   */
  public static final long HEARTBEAT_CONFIG_CACHE_TTL_MSEC = TimeUnit.MINUTES.toMillis(5);

  /**
   * The domain's service facade; nearly every method reaches sessions, locks, the objects cache
   * and messengers through it.
   */
  private final CallCenterService ccs;
  private final UserMessenger userMessenger;
  private final Logger log;

  /**
   * Stays null until init builds DNCManagerImpl with the domain number format; every DNC method
   * dereferences it.
   */
  private DNCManager dncManager = null;

  /**
   * Null until init; the tenant-feature supplier, getTenantFeatures and updateNumberFormat all
   * dereference it, so they fail before init.
   */
  private PartitionLocal partLocal = null;
  private final PartitionLocalHome partLocalHome;
  private final CAVLocalHome cavLH;
  /**
   * Set in init from partLocal.getId() and used by the partition-scoped homes that take this field
   * rather than ccs.getPartitionId().
   */
  private Long partitionId;
  private final Long domainId;
  private final DomainLocal domainLocal;
  /**
   * Looked up in init. If that lookup fails the field stays null; getDomainFtpValue catches the
   * resulting exception and fills legacy report fields instead.
   */
  private CustomerSettingsLocal customerSettingsLocal;
  private final DispositionManagerImpl dispositionManager;
  private final DialingRulesManagerExt dialingRulesManager;
  private final TzFreeNumberChecker tzFreeNumberChecker;
  private final AgentGroupManager agentGroupManager;
  private final CAVGroupManager cavGroupManager;
  private final CAVManager cavManager;
  private final CallbackManager callbackManager;

  /**
   * Created at the end of init and shut down in shutdown(); volatile so threads that did not run
   * init see the assigned manager.
   */
  private volatile AuthProfileManager authProfileManager;
  /**
   * Raw settings XML last passed to cacheDomainSettings and returned by getDomainSettings; it
   * starts as an empty string until init caches the stored settings.
   */
  private volatile String domainSettings = "";
  /**
   * Parsed form of domainSettings; read and written only through the synchronized getDomainConfig
   * and setDomainConfig.
   */
  private DomainConfig domainConfig;
  /**
   * Defaults of 20, true and 20 used until cacheDomainSettings copies the values from the parsed
   * DomainConfig.
   */
  private int internalCallQueueTo = 20;
  private boolean internalCallTransferSkillVm = true;
  private int vmRingTimeout = 20;
  private final EmailUploadedFileManager emailUploadedFileManager;
  /**
   * Bit 24 of the account extents flags, read once in init.
   */
  private boolean canCampaignIgnoreDNCList;
  private boolean isPredictiveAlgorithmV2;
  private final IvrExecutorMgr ivrExecutorMgr;
  /**
   * Copied from DomainConfig each time the settings are cached; volatile because
   * getDefaultTimeZone reads it without a lock.
   */
  private volatile TimeZone defaultTimeZone;
  private boolean isDomainWithExtendedListsRange;

  /**
   * Monitor for outboundCallsConfig. Each setter builds a new OutboundCallsConfig from the two
   * fields it does not change, so concurrent setters cannot drop each other's field.
   */
  private final Object outboundCallsConfigSync = new Object();
  private OutboundCallsConfig outboundCallsConfig;
  /**
   * Built in init from the extents flags and replaceable through setCampaignDialingConfig;
   * volatile, with no lock.
   */
  private volatile CampaignDialingConfig campaignDialingConfig;

  private final DomainSettingsLocal domainSettingsLocal;
  /**
   * Starts as the extents format from init and is rebuilt by updateNumberFormat, which adds the
   * localized-display flags, the provider loopback numbers and strict validation.
   */
  private PhoneUtils.NumberFormat numberFormat;
  /**
   * Country code parsed as an integer, mapped to the country name; built in init.
   */
  private TreeMap<Integer, String> phonePrefixMap;
  /**
   * Country code string mapped to name, holding only rows whose flag bit 0 is set.
   */
  private TreeMap<String, String> enabledPhonePrefixMap;
  /**
   * Alpha-2 country code mapped to the NumberFormat built for that country.
   */
  private TreeMap<String, PhoneUtils.NumberFormat> shortCountryNameNfMap;
  /**
   * Country-code row id mapped to its NumberFormat; getLocalizedNumberFormat looks the configured
   * localization up here.
   */
  private Map<String, PhoneUtils.NumberFormat> numberFormats;

  /**
   * Created in init with a dynamic view of the extents flags and tenant features; replaceable
   * through setIvrChannelConfig.
   */
  private volatile IVRChannelConfig ivrChannelConfig;
  private boolean ivrRecognitionEnabled;
  /**
   * Whether the extents grant any video agents; recomputed from extents when the five-minute
   * lifetime ends, or on updateVideoAgentsAllowed.
   */
  private CachedValue<Boolean> videoAgentsAllowed;
  private CachedValue<Boolean> clearViewDashboardAllowed;
  private volatile boolean isExtendedConferenceAllowed;
  /**
   * Null until init; the video and dashboard CachedValue suppliers read it when first evaluated.
   */
  private ExtentsLocal extents = null;

  /**
   * Monitor for the graceful agent state transition settings cache and its listener list.
   */
  private final Object gastSettingsSyncObj = new Object();

  /**
   * Listeners called with the new settings while setGracefulAgentStateTransitionSettings holds the
   * monitor.
   */
  @GuardedBy("gastSettingsSyncObj")
  private final Collection<GracefulAgentStateTransitionSettingsChangedListener> gastSettingsChangedListeners;

  /**
   * Lazily loaded from domainSettingsLocal on first read and replaced by the setter.
   */
  @GuardedBy("gastSettingsSyncObj")
  private GracefulAgentStateTransitionSettings cachedGASTSettings;

  /**
   * Monitor for the cached ACD task selection mode and its listeners.
   */
  private final Object acdTaskSelectionModeSyncObj = new Object();

  /**
   * Listeners are copied under the monitor by setACDTaskSelectionMode and called after it is
   * released.
   */
  @GuardedBy("acdTaskSelectionModeSyncObj")
  private final Collection<ACDTaskSelectionModeListener> acdTaskSelectionModeListeners;

  /**
   * Lazily loaded; falls back to ACDTaskSelectionMode.fromInt(0) when the stored value cannot be
   * read.
   */
  @GuardedBy("acdTaskSelectionModeSyncObj")
  private ACDTaskSelectionMode cachedACDTaskSelectionMode;

  /**
   * EUROPE when bit 62 of the extents flags is set, else NORTH_AMERICA; set in init.
   */
  private DomainLocationType domainLocationType;
  private boolean isUtf8Allowed;
  private TtsVoices ttsVoices;
  private volatile WebAnalyticsSettings webAnalyticsSettings;
  private volatile boolean webAnalytics;
  private final CCProvisioningMgr prvsnMgr;
  private final UnifiedCommunicationsManager unifiedCommunicationsManager;

  /**
   * Provider-level heartbeat config, reloaded through loadProviderLevelHeartbeatConfig when the
   * TTL runs out.
   */
  private final CachedValue<HeartbeatConfigHolder> providerLevelHeartbeatConfig = new CachedValue<>(HEARTBEAT_CONFIG_CACHE_TTL_MSEC, this::loadProviderLevelHeartbeatConfig);
  private final CachedValue<HeartbeatConfigHolder> domainLevelHeartbeatConfig = new CachedValue<>(HEARTBEAT_CONFIG_CACHE_TTL_MSEC, this::loadDomainLevelHeartbeatConfig);
  /**
   * One lazily created cache per user id, filled by getHeartbeatConfig.
   */
  private final ConcurrentMap<Long, CachedValue<HeartbeatConfigHolder>> userLevelHeartbeatConfigs = new ConcurrentHashMap<>();

  /**
   * Base URL of the first enabled cluster of each service role, or an empty string when none is
   * found or the lookup fails.
   */
  private final CachedValue<String> f9NlpServiceUrl;
  private final CachedValue<String> f9RuleEngineServiceUrl;

  /**
   * Scheduler factory handed to callers through getIvrSchedulerFactory.
   */
  private final IvrSchedulerFactory ivrSchedulerFactory;
  /**
   * Loaded in init and replaced by setColdTransferSettings after validation.
   */
  private volatile DomainColdTransferSettings coldTransferSettings;

  /**
   * Static, so it is shared by every domain in the JVM; it counts domains with ASYNC_HTTP_QUERY
   * enabled, and each domain's shutdown calls onDomainShutdown with its id.
   */
  private static final CrossDomainFeatureSupplier
          CROSS_DOMAIN_ASYNC_HTTP_QUERY_FEATURE_SUPPLIER =
          CrossDomainFeatureSupplier.forFeature(GlobalVccFeature.ASYNC_HTTP_QUERY);

  /**
   * Global VCC features, each read from domain-then-global configuration and refreshed on its own
   * interval.
   */
  private final EnumFeatureStore<GlobalVccFeature, GlobalVccFeature.Config> globalFeatureStore;
  /**
   * Tenant feature flags from the partition, cached for five minutes per feature.
   */
  private final EnumFeatureStore<TenantFeature, Boolean> tenantFeatureStore;

  private static final String CONFIGURATION_ROOT_PATH = "com.syratec.cc.conf";
  /**
   * Reads properties under the root path also returned by getVccConfigRootPath.
   */
  private static final VccConfig VCC_GLOBAL_CONFIG = new VccConfig(false, CONFIGURATION_ROOT_PATH);
  /**
   * Cached pool that runs the asynchronous default reads of the global feature store; shut down in
   * shutdown().
   */
  private final ExecutorService globalVccFeatureReadExecutor;

  /**
   * Async HTTP client options, read per domain then globally from asyncHttpClientConfig and
   * refreshed hourly.
   */
  private final EnumFeatureStore<ProvidedAsyncHttpClientOptions.Option, String> httpClientOptionStore;
  private final VccConfig asyncHttpClientConfig = new VccConfig(false, "com.syratec.ivr.httpclient");

  /**
   * Hour-of-day window in which bulk DNC imports are accepted. With the defaults 23 and 5 the
   * window wraps past midnight and covers 23:00 through 05:59.
   */
  private int startHourDncUpdate = 23;
  private int endHourDncUpdate = 5;

  /**
   * Same property name that initImportDncInterval reads.
   */
  private static final String DNC_UPDATE_INTERVAL_PROPERTY_NAME = "com.syratec.cc.conf.DNCUpdateInterval";
  private static final int START_HOUR_DNC_UPDATE_DEFAULT = 23;
  private static final int END_HOUR_DNC_UPDATE_DEFAULT = 5;
  /**
   * Matches the batch-size literal 5 in importDnc and the limit reported in its restriction
   * exception.
   */
  private static final int SAFE_BUNDLE_SIZE = 5;

  /**
   * Builds managers and stores only. Everything that needs partLocal or extents is captured in
   * lambdas evaluated later, so init must run before those values are first read.
   */
  public CCConfigurationManager(CallCenterService ccs, DomainLocal domainLocal, F9ThreadFactory threadFactory) {
    this.ccs = ccs;
    // Messages for domain users, such as the reason-code toggle sent by setDomainSettings.
    this.userMessenger = new UserMessageProducer(ccs.getPublishingService());
    // Logger named after the service logger with this class's simple name as a second component.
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
    // IvrExecutorMgr receives a one-thread scheduled pool from the shared thread factory; init and
    // shutdown of the manager happen in init and shutdown here.
    this.ivrExecutorMgr = new IvrExecutorMgr(ccs, Executors.newScheduledThreadPool(1, threadFactory.newThreadFactory("ivrExecutorMgr")));
    // Starts with zero limits and automatic calls off; init sets the allowed flag from the extents
    // and cacheDomainSettings sets the threshold.
    this.outboundCallsConfig = new OutboundCallsConfig(0, 0, false);
    this.domainSettingsLocal = ccs.getDomainSettingsLocal();
    this.gastSettingsChangedListeners = new LinkedList<>();
    this.acdTaskSelectionModeListeners = new LinkedList<>();
    this.ttsVoices = null;
    this.webAnalyticsSettings = null;
    this.webAnalytics = false;
    // The lambdas read extents when first evaluated, so calling isVideoAgentsAllowed or
    // isClearViewDashboardAllowed before init dereferences null.
    this.videoAgentsAllowed = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, () -> extents.getNumVideoAgents() > 0);
    this.clearViewDashboardAllowed = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, () -> extents.getNumClearViewDashboardAgents() > 0);
    this.prvsnMgr = new CCProvisioningMgr(ccs, log);
    this.unifiedCommunicationsManager = new UnifiedCommunicationsManager(ccs.getDomainId().longValue(), ccs.getPartitionId(), ccs.getDependManager());
    // Service URLs are resolved from cluster records on first use and again after five minutes.
    this.f9NlpServiceUrl = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, () -> readF9ServiceUrl(ClusterRole.SCC_NLP_SERVICE));
    this.f9RuleEngineServiceUrl = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, () -> readF9ServiceUrl(ClusterRole.SCC_RULEENGINE_SERVICE));
    this.ivrSchedulerFactory = new DefaultIvrSchedulerFactory(ccs);

    // Threads come from the shared factory; the pool grows as feature reads need it.
    globalVccFeatureReadExecutor = Executors.newCachedThreadPool(threadFactory);

    // Any feature without its own supplier uses the domain-then-global reader asynchronously on
    // globalVccFeatureReadExecutor with an hourly refresh. IVR_OPTIMIZATION_ENABLED refreshes
    // hourly, CRM_CACHING every 30 minutes, and ASYNC_HTTP_QUERY every 30 minutes through the
    // cross-domain supplier.
    globalFeatureStore = EnumFeatureStore.<GlobalVccFeature, GlobalVccFeature.Config>builderFor(GlobalVccFeature.class)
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

    // Each TenantFeature is asked of partLocal and cached for five minutes; partLocal must already
    // be set by init.
    tenantFeatureStore = EnumFeatureStore.<TenantFeature, Boolean>builderFor(TenantFeature.class)
            .setDefaultFeatureSupplier(feature -> partLocal.hasTenantFeature(feature), 5L, TimeUnit.MINUTES)
            .useSystemTimeSupplier()
            .build();

    // Every async HTTP client option is resolved by the two-argument
    // tryReadFromDomainThenGlobalConfig against asyncHttpClientConfig and kept for an hour.
    httpClientOptionStore = EnumFeatureStore.<ProvidedAsyncHttpClientOptions.Option, String>builderFor(ProvidedAsyncHttpClientOptions.Option.class)
            .setDefaultFeatureSupplier(option -> tryReadFromDomainThenGlobalConfig(option, asyncHttpClientConfig),
                    1L, TimeUnit.HOURS)
            .useSystemTimeSupplier()
            .build();

    // Passing the getNumberFormat method rather than its current value lets the checker follow
    // later number-format rebuilds.
    tzFreeNumberChecker = new TimeZoneFreeNumbers(this::getNumberFormat);
  }

  /**
   * Reads the integer limit stored for MAX_NUMBER_OF_ASYNC_HTTP_QUERY_FEATURES; the store is
   * expected to hold a GlobalVccFeature.IntegerConfig for that feature.
   */
  private int getMaxNumberOfDomainsWithAsyncHttpQueryFeature() {
    final GlobalVccFeature.IntegerConfig feature = (GlobalVccFeature.IntegerConfig) CastUtils.cast(globalFeatureStore.getFeature(GlobalVccFeature.MAX_NUMBER_OF_ASYNC_HTTP_QUERY_FEATURES));
    return feature.getValue();
  }

  /**
   * Resolution order: the domain-specific property name first, then the global name with the
   * option default, then the default again if both lookups give null.
   */
  private String tryReadFromDomainThenGlobalConfig(ProvidedAsyncHttpClientOptions.Option option, VccConfig httpClientConfig) {
    String configValue = httpClientConfig.getStringProperty(option.getPerDomainName(domainId), null);

    if (configValue == null) {
      configValue = httpClientConfig.getStringProperty(option.getName(), option.getDefaultValue());
    }

    // For example, when only the global property is set its value is returned, and when neither
    // property exists the option's default is returned.
    return MoreObjects.firstNonNull(configValue, option.getDefaultValue());
  }

  /**
   * Domain-specific lookup happens only for features that support per-domain values; otherwise the
   * global property, or the feature default when it is absent, is parsed into a Config.
   */
  @VisibleForTesting
  GlobalVccFeature.Config tryReadFromDomainThenGlobalConfig(GlobalVccFeature feature) {
    String configValue = null;

    if (feature.isSupportedPerDomain()) {
      configValue = VCC_GLOBAL_CONFIG.getStringProperty(feature.getPerDomainPropertyName(domainId), null);
    }

    if (configValue == null) {
      configValue = VCC_GLOBAL_CONFIG.getStringProperty(feature.getPropertyName(), feature.getDefaultValue());
    }

    return feature.parseConfigValue(configValue);
  }


  public Logger getLogger() {
    return log;
  }

  /**
   * Order matters: numberFormat must exist before the DNC manager and country formats, and domain
   * settings must be cached before the dialing rules manager and later managers initialize.
   */
  public void init(PartitionLocal partLocal) throws Exception {
    this.partLocal = partLocal;
    partitionId = partLocal.getId();
    // Initial format straight from the account extents; cacheDomainSettings below rebuilds it with
    // the localized flags.
    numberFormat = this.partLocal.getAccount().getExtents().getNumberFormat();
    PerfUtils.startSimple("dncManager");
    dncManager = new DNCManagerImpl(ccs, numberFormat);


    // Picks the DNC bulk-import hour window from a system property before any import can run.
    initImportDncInterval();

    // updates internal domainSettings cache for new domainSettingsLocal before other manager's inits.
    cacheDomainSettings(domainSettingsLocal.getSettings());
    PerfUtils.startSimple("dialingRulesManager");
    // Runs after the settings cache so the manager sees the current domain configuration.
    dialingRulesManager.init();

    PerfUtils.startSimple("dbTableWasherService");
    // Subscription failures are logged and init continues, so syncObject callbacks are then
    // missing for this domain.
    try {
      DBTableWasherService dbTableWasherService =
          (DBTableWasherService) VccServiceUtils.getService("DBTableWasher");
      dbTableWasherService.addListener(ccs.getDomainId(), this);
    } catch (Exception e) {
      this.log.error("Cannot subscribe to DBTableWasherService", e);
    }

    PerfUtils.start("ensureListTablesExist");
    try {
      // Brackets list-table creation in its own timing block, closed in finally even when the step
      // throws.
      ensureListTablesExist();
    } finally {
      PerfUtils.stop();
    }

    // Read once; the bits below feed fields that stay fixed until changed by their setters.
    long extentsFlags = this.partLocal.getAccount().getExtents().getFlags();
    this.canCampaignIgnoreDNCList = FlagsUtil.isSet(extentsFlags, 24);
    this.setAutoCallsAllowed(FlagsUtil.isSet(extentsFlags, 18) || FlagsUtil
        .isSet(extentsFlags, 20));
    this.isExtendedConferenceAllowed = FlagsUtil.isSet(extentsFlags, 3);
    // extentsFlags is a local final, so this supplier keeps returning the value read here, while
    // tenant features are asked again on each use.
    this.ivrChannelConfig = IVRChannelConfig.createDynamic(() -> extentsFlags, this::getTenantFeatures);
    this.ivrRecognitionEnabled = FlagsUtil.isSet(extentsFlags, 25);
    // Kept for the CachedValue suppliers and for the agent counts read below.
    this.extents = partLocal.getAccount().getExtents();

    PerfUtils.startSimple("ivrExecutorMgr");
    // Started only after the flags and channel config above are set.
    this.ivrExecutorMgr.init();
    PerfUtils.startSimple("customerSettingsLocal");
    // A failed lookup leaves customerSettingsLocal null; the FTP getter and setter depend on it.
    try {
      customerSettingsLocal = CustomerSettingsUtil.getCustomerSettingsLocalHome(partitionId).findByDomainId(domainId);
    } catch (Exception ex) {
      log.error("Failed to get an instance of CustomerSettings", ex);
    }
    // Domain-level flags: bit 30 selects the extended list range and bit 42 the second predictive
    // algorithm.
    isDomainWithExtendedListsRange = FlagsUtil.isSet(domainLocal.getFlags(), 30);
    isPredictiveAlgorithmV2 = FlagsUtil.isSet(domainLocal.getFlags(), 42);
    log.info("isPredictiveAlgorithmV2 set to " + isPredictiveAlgorithmV2);
    campaignDialingConfig = new CampaignDialingConfig(extentsFlags);
    // Bit 62 picks EUROPE, any other value NORTH_AMERICA; bit 50 allows UTF-8.
    domainLocationType = FlagsUtil.isSet(extentsFlags, 62) ? DomainLocationType.EUROPE : DomainLocationType.NORTH_AMERICA;
    isUtf8Allowed = FlagsUtil.isSet(extentsFlags, 50);

    // Every country-code row feeds the four lookup maps built below; the maps are fresh instances,
    // so a repeated init replaces them.
    Collection<CountryCodeLocal> countryCodes = LocalHomes.getCountryCodeHome(false).findAll();

    this.numberFormats = new TreeMap<>();
    this.phonePrefixMap = new TreeMap<>();
    this.enabledPhonePrefixMap = new TreeMap<>();
    this.shortCountryNameNfMap = new TreeMap<>();

    PerfUtils.startSimple("countryCodes");
    for (CountryCodeLocal countryCode : countryCodes) {
      CountryCodeValue ccv = countryCode.getCountryCodeValue();

      // Blank codes are skipped, and a non-numeric code is dropped by the empty catch; "44" is
      // stored under the integer 44.
      if (!StringUtils.isBlank(ccv.getCountryCode())) {
        try {
          phonePrefixMap.put(Integer.valueOf(ccv.getCountryCode()), ccv.getCountryName());
        } catch (NumberFormatException e) {}
      }

      // Each country format takes E.164 mode and strict validation from the domain format, and its
      // own country code and international and national prefixes.
      PhoneUtils.NumberFormat nf =
          new PhoneUtils.NumberFormat(numberFormat.isE164(), ccv.getCountryCode(), ccv.getInternationalPrefix(),
              ccv.getNationalPrefix(), numberFormat.isStrictValidation());

      // Keyed by the country row id; getNumberFormatById looks up the localization setting here.
      numberFormats.put(ccv.getId(), nf);

      // Rows without an alpha-2 code are left out of the short-name map.
      String shortCuontryName = ccv.getAlpha2Code();

      if (!StrUtils.isBlank(shortCuontryName)) {
        shortCountryNameNfMap.put(shortCuontryName, nf);
      }

      // Only rows with bit 0 of their own flags set appear in the enabled prefix map.
      if (FlagsUtil.isSet(ccv.getFlags(), 0)) {
        enabledPhonePrefixMap.put(ccv.getCountryCode(), ccv.getCountryName());
      }
    }

    PerfUtils.startSimple("ttsVoices");
    // loadTTSVoices wraps naming and finder failures in RuntimeException, so a failed voice lookup
    // aborts init here.
    ttsVoices = new TtsVoices(loadTTSVoices());

    // Web analytics is on when the extents grant at least one web analytics agent.
    webAnalyticsSettings = domainSettingsLocal.getWebAnalyticsSettings();
    webAnalytics = extents.getNumWebAnalyticsAgents() > 0;

    boolean sfAgentsPresence = extents.getNumSFAgents() > 0;

    // Chat without external routing means extents bit 41 is set and the EXTERNAL_ROUTING tenant
    // feature is absent.
    boolean extRouting = hasTenantFeature(TenantFeature.EXTERNAL_ROUTING);
    boolean chatWoExtRouting =
        FlagsUtil.isSet(extentsFlags, 41) && !extRouting;

    PerfUtils.startSimple("prvsnMgr");
    // The provisioning action gets the flags and derived booleans; the web analytics argument is
    // true only for an ALTOCLOUD app type with web analytics enabled.
    prvsnMgr
        .createProvisioningAction(extentsFlags,
            webAnalytics && webAnalyticsSettings.getAppType() == WebAnalyticsAppType.ALTOCLOUD,
            ivrChannelConfig.isAnyTextChannelEnabled(), sfAgentsPresence, chatWoExtRouting,
            extRouting)
        .checkAndMakeProvisioning();

    PerfUtils.startSimple("authProfileManager");

    // Created last, after the services it may query are ready.
    authProfileManager = AuthProfileManagerFactory.create(ccs);

    coldTransferSettings = domainSettingsLocal.getColdTransferSettings();
  }

    /**
     * Reverses init: unsubscribes from the table washer (errors logged), releases this domain from
     * the shared cross-domain feature count, then stops the IVR executors, auth profiles, the
     * feature-read pool and the dialing rules manager.
     */
    public void shutdown() {
        try {
            DBTableWasherService dbTableWasherService =
                    (DBTableWasherService) VccServiceUtils.getService("DBTableWasher");
            dbTableWasherService.removeListener(ccs.getDomainId());
        } catch (Exception e) {
            log.error("Cannot unsubscribe from DBTableWasherService", e);
        }
        CROSS_DOMAIN_ASYNC_HTTP_QUERY_FEATURE_SUPPLIER.onDomainShutdown(domainId);
        ivrExecutorMgr.shutdown();
        authProfileManager.shutdown();
        globalVccFeatureReadExecutor.shutdown();
        dialingRulesManager.shutdown();
    }

    public IvrExecutorMgr getIvrExecutorMgr() {
        return ivrExecutorMgr;
    }

    /**
     * A user cache is created on first request with putIfAbsent, and the map is read again
     * afterwards, so concurrent first calls share whichever instance won.
     */
    public HeartbeatConfig getHeartbeatConfig(long userId, String role) {
        CachedValue<HeartbeatConfigHolder> userHeartbeatConfig = userLevelHeartbeatConfigs.get(userId);
        if (userHeartbeatConfig == null) {
            userLevelHeartbeatConfigs.putIfAbsent(userId,
                    new CachedValue<>(HEARTBEAT_CONFIG_CACHE_TTL_MSEC, () -> loadUserLevelHeartbeatConfig(userId)));
            userHeartbeatConfig = userLevelHeartbeatConfigs.get(userId);
        }
        // user level settings fall back to domain level, then to provider level
        return userHeartbeatConfig.get().getHeartbeatConfig(role)
                .merge(() -> domainLevelHeartbeatConfig.get().getHeartbeatConfig(role))
                .merge(() -> providerLevelHeartbeatConfig.get().getHeartbeatConfig(role));
    }

    /**
     * Reads the user in a partition transaction. A missing user gives three default
     * HeartbeatConfig values, which then defer entirely to domain and provider levels in the
     * merge.
     */
    private HeartbeatConfigHolder loadUserLevelHeartbeatConfig(long userId) {
        try (SessionTransaction t = TransactionUtils.beginJoinableTransaction(ccs.getPartitionId())) {
            Session session = t.getSession();
            User user = (User) session.getNamedQuery("User.findId").setParameter("id", userId).uniqueResult();
            // Holder order is admin, agent, supervisor; getHeartbeatConfig(role) picks one of
            // them.
            return new HeartbeatConfigHolder(
                    convert(user == null ? null : user.getAdminHeartbeatConfig()),
                    convert(user == null ? null : user.getAgentHeartbeatConfig()),
                    convert(user == null ? null : user.getSupervisorHeartbeatConfig())
            );
        }
    }

    /**
     * Domain-level configs read through the service's DomainLocal inside a joinable transaction.
     */
    private HeartbeatConfigHolder loadDomainLevelHeartbeatConfig() {
        try (Transaction t = TransactionUtils.beginJoinableTransaction()) {
            DomainLocal domain = ccs.getDomainLocal();
            return new HeartbeatConfigHolder(
                    convert(domain.getAdminHeartbeatConfig()),
                    convert(domain.getAgentHeartbeatConfig()),
                    convert(domain.getSupervisorHeartbeatConfig())
            );
        }
    }

    /**
     * Provider-level configs come from the partition's provider.
     */
    private HeartbeatConfigHolder loadProviderLevelHeartbeatConfig() {
        try (Transaction t = TransactionUtils.beginJoinableTransaction()) {
            ProviderLocal provider = ccs.getPartitionLocal().getProvider();
            return new HeartbeatConfigHolder(
                    convert(provider.getAdminHeartbeatConfig()),
                    convert(provider.getAgentHeartbeatConfig()),
                    convert(provider.getSupervisorHeartbeatConfig())
            );
        }
    }

    /**
     * A null user-level config becomes an empty HeartbeatConfig so the merge chain can fall back
     * to the next level.
     */
    private static HeartbeatConfig convert(UserHeartbeatConfig config) {
        return config == null
                ? new HeartbeatConfig()
                : new HeartbeatConfig(
                        config.getHeartbeatPongTimeoutMSec(), config.getCheckHeartbeatPong(),
                        config.getVccConfigHasHighPriority()
                );
    }

    /**
     * Same mapping for the domain and provider entity type.
     */
    private static HeartbeatConfig convert(HeartbeatConfigLocal config) {
        return config == null
                ? new HeartbeatConfig()
                : new HeartbeatConfig(
                        config.getHeartbeatPongTimeoutMSec(), config.getCheckHeartbeatPong(),
                        config.getVccConfigHasHighPriority()
                );
    }

    /**
     * Service state and session are checked before the lookup; a null answer from the DNC manager
     * counts as not listed.
     */
    public boolean checkDncForNumber(CCSessionId sessionID, String number) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting checkDncForNumber - sessionID=" + sessionID + ", number=" + number);
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        Boolean result = dncManager.isDNCNumber(number, 0L);
        return result != null && result;
    }

    /**
     * The array goes to the DNC manager unchanged; a null array is only shown as a count of 0 in
     * the debug log.
     */
    public boolean[] checkDncForNumbers(CCSessionId sessionID, String[] numbers) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting checkDncForNumbers - sessionID=" + sessionID +
                    " numbers count=" + (numbers == null ? 0 : numbers.length)
            );
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        return dncManager.areDNCNumbers(numbers);
    }

    /**
     * No session check here: the number is first filtered against the domain number format, and
     * the filtered form is looked up.
     */
    public boolean isNumberInDnc(String number) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting isNumberInDnc - number=" + number);
        }
        String filteredNumber = PhoneUtils.Dnis.filterAndCheck(number, getNumberFormat());
        return dncManager.isDNCNumber(filteredNumber, 0L);
    }

    /**
     * Reads a value such as "22-6" into start 22 and end 6. Without the property, or when it does
     * not split into exactly two parts, the field defaults stay.
     */
    private void initImportDncInterval() {
        String prop = System.getProperty("com.syratec.cc.conf.DNCUpdateInterval");
        int startHour;
        int endHour;

        if (prop != null) {
            String[] hours = prop.split("-");
            if (hours.length == 2) {
                try {
                    startHour = Integer.parseInt(hours[0]);
                    endHour = Integer.parseInt(hours[1]);
                    if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23) {
                        log.debug("DNC update interval is not valid, disabling update feature");
                        endHourDncUpdate = -1;
                        startHourDncUpdate = -1;
                    }
                    startHourDncUpdate = startHour;
                    endHourDncUpdate = endHour;
                } catch (NumberFormatException e) {
                    // A non-numeric part such as "x-5" keeps the defaults.
                    log.info("DNC update interval is not valid, applying defaults" + e.getMessage());
                }
            }
        } else {
            log.debug("DNC update interval is not specified, use defaults");
        }
        log.info(
                "DNC update interval is defined: '" + prop + "', applied interval:[" + startHourDncUpdate + "," +
                        endHourDncUpdate + "]"
        );
    }

    /**
     * Hours outside 0..23 disable imports entirely. Batches larger than 5 numbers are accepted
     * only inside the hour window; smaller batches skip the window check.
     */
    public int importDnc(CCSessionId sessionID, Collection<String> numbers) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting importDnc - sessionID=" + sessionID + ", numbers(size)=" + numbers.size());
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        if (startHourDncUpdate < 0 || startHourDncUpdate > 23 || endHourDncUpdate < 0 || endHourDncUpdate > 23) {
            throw new DncUpdateIsDisabledException();
        }
        // bulk imports are only allowed inside the configured hour interval
        if (numbers.size() > 5) {
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Wrapping window (start greater than end): rejected when the hour is both below start
            // and above end. With 23 and 5, hour 14 is rejected and hours 2 and 23 pass. Plain
            // window: rejected outside start..end, so with 1 and 4 hour 5 is rejected.
            if (startHourDncUpdate > endHourDncUpdate && currentHour < startHourDncUpdate && currentHour > endHourDncUpdate ||
                    startHourDncUpdate <= endHourDncUpdate && (currentHour < startHourDncUpdate || currentHour > endHourDncUpdate)) {
                // The exception carries the window, the server default time-zone id and the batch
                // size of 5 that is still allowed at any hour.
                throw new DncUpdateIsRestrictedException(
                        startHourDncUpdate,
                        endHourDncUpdate,
                        TimeZone.getDefault().getID(),
                        5
                );
            }
        }

        // Returns whatever count the DNC manager reports for the added batch.
        return dncManager.add(numbers);
    }

    /**
     * Session-checked removal of one number; the DNC manager's result is returned unchanged.
     */
    public int removeNumberFromDnc(CCSessionId sessionID, String number) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting removeNumberFromDnc - sessionID=" + sessionID + ", number=" + number);
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        return dncManager.remove(number);
    }

    /**
     * Same as the single-number removal but for an array.
     */
    public int removeNumbersFromDnc(CCSessionId sessionID, String[] numbers) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug(
                    "Attempting removeNumberFromDnc - sessionID=" + sessionID + ", numbers count = " +
                            (numbers == null ? 0 : numbers.length)
            );
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        return dncManager.remove(numbers);
    }

    /**
     * Session-checked wrapper around the interface method below.
     */
    public void addNumberToDnc(CCSessionId sessionID, String number) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting addNumberToDnc - sessionID=" + sessionID + ", number=" + number);
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        addNumberToDnc(number);
    }

    @Override
    public void addNumberToDnc(String number) throws Exception {
        String realNumber = PhoneUtils.Dnis.filterAndCheck(number, getNumberFormat());
        if (realNumber == null) {
            throw new Exception("Not a valid phone number");
        }
        dncManager.add(number);
    }

    /**
     * Bit 38 of the disposition flags is the type compared here; an unchanged bit returns at once.
     */
    private void validateDispositionTypeChanged(PDDispositionFullValue oldValue, PDDispositionFullValue newValue)
            throws DispositionTypeChangeException {
        long newFlags = newValue.getFlags();
        long oldFlags = oldValue.getFlags();
        boolean typeChanged = FlagsUtil.isSet(newFlags, 38) !=
                FlagsUtil.isSet(oldFlags, 38);
        if (!typeChanged) {
            return;
        }
        // Only the change that sets bit 38 is allowed; clearing it throws with the message below.
        if (!FlagsUtil.isSet(newFlags, 38)) {
            throw new DispositionTypeChangeException("Type cannot be changed from Open to Closed");
        }
        // system dispositions keep their type
        if (newValue.isSystem()) {
            throw new DispositionTypeChangeException("Type cannot be changed for system disposition");
        }
        // a disposition assigned to a campaign keeps its type
        try {
            checkIsObjectInUseByCampaign(newValue);
        } catch (RemoveException | RemovingObjectIsInUseException ex) {
            throw new DispositionTypeChangeException(
                    "Type cannot be changed once disposition is assigned to campaign");
        }
    }

    /**
     * Each destination CAV is reloaded in this domain, converted to system ids and pushed to the
     * cache in one batch; a CAV that cannot be found is logged and left out.
     */
    private void updateDispositionCAVs(Collection<DispositionCCFFullValue> ccf) {
        Collection<CAVFullValue> updList = new ArrayList<>(ccf.size());
        for (DispositionCCFFullValue v : ccf) {
            Long cavId = v.getDestinationCavId();
            try {
                CAVFullValue cv = cavLH.findByIdDomainId(cavId, ccs.getDomainId()).getCAVFullValue();
                dispositionManager.dbIdToSystem(cv);
                updList.add(cv);
            } catch (FinderException e) {
                log.error("Cannot find CAV " + cavId, e);
            }
        }
        ccs.getObjectsManager().update(ObjectType.CAV, updList);
    }

    /**
     * Creation, cache update and CAV refresh all run under the disposition lock; the event log
     * entry is written after the lock is released.
     */
    public PDDispositionFullValue createDisposition(String dispositionName, String userName, String userRole)
            throws FinderException, CreateException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to createDisposition " + dispositionName);
        }

        PDDispositionFullValue dispo = null;
        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DISPOSITION, 8);
        try {
            dispo = dispositionManager.createDisposition(dispositionName);
            ccs.getObjectsManager().update(ObjectType.DISPOSITION, dispo);
            // Keeps the cached CAVs that the new disposition's CCF entries point to consistent
            // with it.
            updateDispositionCAVs(dispo.getCCFFulls());
        } finally {
            lock.release();
        }

        writeLogDispositionChanged(dispo, userName, userRole);

        log.info("Created disposition " + dispo);

        return dispo;
    }

    /**
     * Lookup is by name in the partition. Usage is checked first by dial profiles, then by
     * connectors, then by checkIsObjectInUse, before the disposition, its cache entry and the
     * linked CAVs change.
     */
    public void removeDisposition(String dispositionToRemove, RoledId roledId)
            throws FinderException, RemoveException, RemovingObjectIsInUseException {
        PDDispositionLocal dispoLocal = null;

        if (log.isDebugEnabled()) {
            log.debug("Attempting to removeDisposition " + dispositionToRemove);
        }

        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DISPOSITION, 10);
        try {
            try {
                dispoLocal =
                        PDDispositionUtil.getLocalHome(ccs.getPartitionId()).findByName(ccs.getPartitionId(), dispositionToRemove);
            } catch (FinderException fe) {
                log.error("Error during findPDDispositionByName while attempting to removeDisposition " +
                        dispositionToRemove, fe);
                throw fe;
            }

            // Profiles that use the disposition are refused by id, with names resolved from the
            // cached profiles.
            Collection<Long> dp = dispoLocal.getDialProfilesUsedInt();
            if (dp != null && dp.size() > 0) {
                throw new RemovingObjectIsInUseException(
                        ObjectType.PROFILE,
                        dp,
                        ccs.getObjectsManager().getCache().getProfiles()
                );
            }

            dp = dispoLocal.getConnectorsUsedIn();

            if (dp != null && dp.size() > 0) {
                throw new RemovingObjectIsInUseException(
                        ObjectType.CONNECTOR,
                        dp,
                        ccs.getObjectsManager().getCache().getConnectors()
                );
            }

            // Converted to system ids so the in-use checks and cache removal use the same ids as
            // the cache.
            PDDispositionFullValue dispo = dispoLocal.getPDDispositionFullValue();
            dispositionManager.dbIdToSystem(dispo);

            checkIsObjectInUse(dispo);

            // Removal happens only after every usage check has passed.
            dispositionManager.removeDisposition(dispo);
            ccs.getObjectsManager().remove(ObjectType.DISPOSITION, dispo.getId(), roledId);
            updateDispositionCAVs(dispo.getCCFFulls());
        } catch (RemoveException re) {
            log.info("Error while removing disposition " + dispositionToRemove + " " + re);
            throw re;
        } catch (RemovingObjectIsInUseException re) {
            log.info("Error while removing disposition " + dispositionToRemove + " " + re);
            throw re;
        } catch (RuntimeException e) {
            log.error("Error while removing disposition " + dispositionToRemove, e);
            throw e;
        } catch (RemovingObjectIsInUseByCampaignDispositionException e) {
            log.error("Unexpected exception: " + e.getMessage(), e);
            throw new IllegalStateException("Unexpected exception: " + e.getMessage(), e);
        } finally {
            lock.release();
        }

        log.info("Removed disposition " + dispositionToRemove);
    }

    /**
     * Loads the stored value by its database id, compares it with the incoming one, validates a
     * type change only when something differs, then saves, updates the cache, refreshes CAVs and
     * propagates a rename.
     */
    public void saveDisposition(PDDispositionFullValue disposition, String userName, String userRole)
            throws FinderException, IllegalArgumentException, PromptNotFoundException,
            IVRScriptNotFoundException, DispositionTypeChangeException,
            BothIVRAndPromptAreSpecifiedInDispoException, AnsMachineTimeoutIsInvalidException,
            ScriptException, DispositionAlreadyExistsException {
        // Prefix naming the acting user and role for every log line of this save.
        final String LOG_USER = "User " + userName + "@" + userRole;
        if (log.isInfoEnabled()) {
            log.info(LOG_USER + " attempting to saveDisposition " + disposition);
        }

        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DISPOSITION, 14);
        try {
            PDDispositionLocal pddl = null;
            boolean isChanged = false;
            PDDispositionLocalHome dispLH = PDDispositionUtil.getLocalHome(ccs.getPartitionId());

            // The incoming id is a system id, so it is mapped back to the database id before
            // lookup.
            pddl = dispLH.findById(ccs.getPartitionId(), dispositionManager.systemToDBId(disposition.getId()));
            PDDispositionFullValue oldValue = pddl.getPDDispositionFullValue();
            dispositionManager.dbIdToSystem(oldValue);
            // Both sides are in system ids here, so equals compares like with like.
            isChanged = !oldValue.equals(disposition);
            if (isChanged) {
                validateDispositionTypeChanged(oldValue, disposition);
            }

            // Gathered from the incoming value before saveDisposition replaces the reference, so
            // CAVs of added, removed and updated CCF entries are all refreshed.
            Collection<DispositionCCFFullValue> ccf = new ArrayList<>();
            ccf.addAll(disposition.getCCFFulls().getAdded());
            ccf.addAll(disposition.getCCFFulls().getRemoved());
            ccf.addAll(disposition.getCCFFulls().getUpdated());

            disposition = dispositionManager.saveDisposition(disposition);
            ccs.getObjectsManager().update(ObjectType.DISPOSITION, disposition);
            updateDispositionCAVs(ccf);

            // A renamed disposition also changes the name copies held inside cached campaigns.
            if (!Objects.equals(oldValue.getName(), disposition.getName())) {
                // dispo name has been changed, we need change name in all objects in cache
                updateCampaignObjectCacheOnDispositionRename(disposition);
            }
            // An unchanged save writes no event log entry.
            if (isChanged) {
                writeLogDispositionChanged(disposition, userName, userRole);
            }
        } catch (FinderException fe) {
            log.error(LOG_USER +
                    ". Error during updatePDDisposition while attempting to saveDisposition " + disposition, fe);
            throw fe;
        } catch (IllegalArgumentException iae) {
            log.debug(
                    LOG_USER + " can't save disposition " + disposition + ". Cause - " + iae.getMessage(),
                    iae
            );
            throw iae;
        } catch (RuntimeException re) {
            log.error(LOG_USER +
                    ". Error during updatePDDisposition while attempting to saveDisposition " + disposition, re);
            throw re;
        } finally {
            lock.release();
        }

        if (log.isInfoEnabled()) {
            log.info(LOG_USER + " saved disposition " + disposition);
        }
    }

    /**
     * Get disposition attributes
     *
     * @param id Long
     * @return PDDispositionFullValue
     * @throws FinderException
     */
    public PDDispositionFullValue getDispositionAttributes(Long id) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getDispositionAttributes for disposition id=" + id);
        }
        // Under a read lock the missed-data check runs first, which refreshes the cached value's
        // missingFile marker; a disposition absent from the cache makes that check throw
        // FinderException.
        PDDispositionFullValue dispo = null;
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DISPOSITION, 1);
        try {
            if (hasDispositionMissedData(id)) {
                if (log.isDebugEnabled()) {
                    log.debug("Disposition " + id + " has missed data");
                }
            } else if (log.isDebugEnabled()) {
                log.debug("Disposition " + id + " has not missed data");
            }
            // The value returned is the cached one, with any missingFile attribute just set.
            dispo = ccs.getObjectsManager().getCache().getDispositions().findById(id);
            if (dispo == null) {
                throw new FinderException("Disposition id=" + id + " not found");
            }
        } finally {
            lock.release();
        }
        return dispo;
    }

    /**
     * Looks up display details by id; a missing disposition is logged and no entry is written.
     */
    private void writeLogDispositionChanged(PDDispositionFullValue disposition, String userName, String userRole) {
        try {
            final DispositionInfo di = dispositionManager.getDispositionInfo(disposition.getId());
            if (di == null) {
                log.error("Cannot find disposition id=" + disposition.getId());
                return;
            }

            ccs.getEventLogger().log(EventLogger.Source.DISPOSITION, disposition.getId(),
                    disposition.getName() + " disposition has been saved manually",
                    "<b>User:</b> " + userName + "\n"
                            + "<b>Application:</b> " + userRole + di.getDispositionDetails());
        } catch (RuntimeException e) {
            // Failures are logged and swallowed, so a failed event log never undoes the save.
            log.error("Writing 'save disposition' event log failed, dispId=" + disposition.getId(), e);
        }
    }

    /**
     * Matches campaign dispositions by system result, not by id. In each campaign the first match
     * is renamed, along with the wrap-up disposition if it has the same system result, and the
     * campaign is pushed back to the cache.
     */
    private final void updateCampaignObjectCacheOnDispositionRename(PDDispositionFullValue disposition) {
        String newName = disposition.getName();
        long targetSystemResult = disposition.getSystemResult();
        Collection<PDCampaignValue> allCampaigns = ccs.getObjectsManager()
                .getCache().getCampaigns().getValues();
        for (PDCampaignValue campaign : allCampaigns) {
            Collection<PDDispositionFullValue> dispos = campaign
                    .getPDDispositions().getValues();
            for (PDDispositionFullValue dispo : dispos) {
                if (dispo.getSystemResult() == targetSystemResult) {
                    dispo.setName(newName);
                    PDDispositionValue callWrapupDisposition = campaign
                            .getCallWrapupDisposition();
                    if (callWrapupDisposition != null
                            && callWrapupDisposition.getSystemResult() == targetSystemResult) {
                        callWrapupDisposition.setName(newName);
                    }
                    ccs.getObjectsManager()
                            .update(ObjectType.CAMPAIGN,
                                    campaign);
                    // One update per campaign; further dispositions with the same system result in
                    // that campaign keep their old name.
                    break;
                }
            }
        }
    }

    /**
     * Get all the storage files uploaded for Email campaigns attachment
     *
     * @param sessionID CCSessionId
     * @return Collection
     */
    public Collection<PDEmailUploadedFileValue> getEmailUploadedFiles(CCSessionId sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getEmailUploadedFiles");
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        ArrayList<PDEmailUploadedFileValue> list = new ArrayList<>();
        // Files of every attachment type are merged into one list.
        for (PDEmailUploadedFileAttributes.Type type : PDEmailUploadedFileAttributes.Type.values()) {
            list.addAll(emailUploadedFileManager.getEmailUploadedFiles(type));
        }
        return list;
    }

    /**
     * Prepare the file attachment for an email campaign.
     *
     * @param uploadedFileName String
     * @param uploadedFileSize int
     * @param type             PDEmailUploadedFileAttributes.Type
     * @return UploadFile
     * @throws CreateException
     * @throws MaxStorageSizeException
     */
    public UploadFile createEmailUploadedFile(String uploadedFileName, int uploadedFileSize, PDEmailUploadedFileAttributes.Type type)
            throws CreateException, MaxStorageSizeException, ObjectAlreadyExistException, RemoteException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting createEmailUploadedFile - " + uploadedFileName + " size = " + uploadedFileSize);
        }
        // No session check here; the manager validates storage size and name uniqueness.
        return emailUploadedFileManager.createEmailUploadedFile(uploadedFileName, type, uploadedFileSize);

    }

    /**
     * Change the size of an uploaded file
     *
     * @param uploadedFileId Long
     * @param newDataSize    int
     * @return UploadFile
     * @throws MaxStorageSizeException
     */
    public UploadFile updateEmailUploadedFile(Long uploadedFileId, int newDataSize)
            throws MaxStorageSizeException, ObjectDoesNotExistException, RemoteException {

        if (log.isDebugEnabled()) {
            log.debug("Attempting  - updateEmailUploadedFile " + uploadedFileId + uploadedFileId + " new size is " + newDataSize);
        }
        // Resizes an existing upload; storage limits are enforced by the manager.
        return emailUploadedFileManager.updateEmailUploadedFile(uploadedFileId, newDataSize);

    }

    /**
     * Get an input stream for an uploaded file
     *
     * @param sessionID      CCSessionId
     * @param uploadedFileId long
     * @return RemoteBlockFile
     * @throws FinderException
     * @throws RemoteException
     * @throws FileNotFoundException
     */
    public RemoteBlockFile downloadEmailUploadedFile
    (CCSessionId sessionID, long uploadedFileId)
            throws FinderException, RemoteException, FileNotFoundException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting downloadEmailUploadedFile - " + uploadedFileId);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        // Opens the stored file for block-wise reading after the session check.
        return emailUploadedFileManager.downloadEmailUploadedFile(uploadedFileId);
    }

    /**
     * Remove an attached uploaded file
     *
     * @param uploadedFileId long
     * @param roledId        RoledId
     * @throws FinderException
     * @throws RemoveException
     * @throws ObjectInUseException
     */
    public void removeEmailUploadedFile(long uploadedFileId, RoledId roledId) throws
            FinderException,
            RemoveException,
            ObjectInUseException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to removeEmailUploadedFile " + uploadedFileId + ", user=" + roledId);
        }
        // The manager performs the usage check and removal.
        emailUploadedFileManager.removeEmailUploadedFile(uploadedFileId, roledId);
        log.info("Removed email attachment file " + uploadedFileId);
    }

    /**
     * Get the total storage size of all attached uploaded files
     *
     * @param sessionID CCSessionId
     * @return int -- aggregated storage size
     */
    public int getEmailUploadedFileStorageSize(CCSessionId sessionID) {

        if (log.isDebugEnabled()) {
            log.debug("Attempting to get Email Data Storage Size ");
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        // Returns the manager's total across all uploads.
        return emailUploadedFileManager.getEmailUploadedFileStorageSize();
    }

    public EmailUploadedFileManager getEmailUploadedFileManager() {
        return emailUploadedFileManager;
    }

    /**
     * Create List with specified name.
     *
     * @param listName String
     * @return PDListValue
     * @throws NameUniquenessException
     */
    public PDListValue createList(String listName) throws NameUniquenessException, CreateException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to createList " + listName);
        }

        // Rejected before any lock is taken.
        if (listName == null) {
            throw new IllegalArgumentException("list name can't be null");
        }

        PDListValue list = new PDListValue();
        list.setName(listName);

        PDListLocal listLocal = null;

        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DIAL_LIST, 8);
        try {
            PDListLocalHome pdListLH = PDListUtil.getLocalHome(ccs.getPartitionId());

            // A successful lookup means the name is taken; ObjectNotFoundException is the path
            // that creates the list.
            try {
                PDListValue existingList = pdListLH.findByName(ccs.getDomainId(), listName).getPDListValue();
                log.warn("Cannot create " + listName + ", list already exists: " + existingList);
                throw new NameUniquenessException(existingList, "List");
            } catch (ObjectNotFoundException e) {
                // The entity is created first because the list's table is named from its generated
                // id.
                listLocal = pdListLH.create(domainId, list);
                list.setId(listLocal.getPrimaryKey());

                // Creates the per-list table; with ids known only after insert, this must follow
                // the create.
                PDListTableImpl.create("pd_list", null, list.getId(), ccs.getDBInfo());

                ccs.getObjectsManager().update(ObjectType.LIST, listLocal.getPDListValue());
            } catch (FinderException e) {
                // Any lookup failure other than not-found is wrapped as EJBException.
                throw new EJBException(e);
            }
        } finally {
            lock.release();
        }

        // Reloaded after the lock is released, so the returned value carries what the entity
        // stores.
        list = listLocal.getPDListValue();

        log.info("Create list " + list);
        return list;
    }

    /**
     * Get all existing Lists of current domain.
     *
     * @param sessionID CCSessionId
     * @return Collection
     */
    public Collection<PDListValue> getLists(CCSessionId sessionID) {
        Collection<PDListValue> pdLists = null;
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getLists");
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        // Any lookup error is logged and an empty list returned.
        try {
            pdLists = PDListUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(domainId);
        } catch (Exception e) {
            log.error("Error during getLists", e);
            pdLists = Collections.emptyList();
        }
        if (log.isDebugEnabled()) {
            log.debug("Got " + pdLists.size() + " list(s)");
        }
        return pdLists;
    }

    /**
     * @param listId  long
     * @param roledId RoledId
     * @throws ObjectNotFoundException
     * @throws RemoveException
     * @throws ScheduleIsProcessingException
     * @throws RemovingObjectIsInUseException
     */
    public void removeList(long listId, RoledId roledId) throws ObjectNotFoundException, RemoveException, ScheduleIsProcessingException, RemovingObjectIsInUseException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to remove List, id=" + listId);
        }

        // Locks both dial lists and schedules together, because removal also drops the list's
        // upload schedules.
        Releasable lock = ccs.getDependManager()
                .lock(new com.syratec.cc.di.ObjectType[]{com.syratec.cc.di.ObjectType.DIAL_LIST,
                        com.syratec.cc.di.ObjectType.SUM}, new int[]{10, 8});
        try {
            PDListLocal listLocal = PDListUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(listId);

            // A list from another domain is reported as not found rather than revealing that it
            // exists.
            if (!domainLocal.getPrimaryKey().equals(listLocal.getDomainId())) {
                log.warn(
                        "ACCESS DENIED: user tries to remove list from another domain. User Domain id=" + domainLocal.getPrimaryKey()
                                + ", List id="
                                + listId
                );
                throw new ObjectNotFoundException("There is no list with id=" + listId + " in domain with id=" + domainLocal.getPrimaryKey());
            }

            PDListValue listValue = listLocal.getPDListValue();
            checkIsObjectInUseByCampaign(listValue);
            // Campaign and workflow usage are both checked before anything is removed.
            ccs.getWorkflowManager().checkIsObjectInUse(listValue);

            // A list in the modified-objects set is still being loaded by the scheduler and cannot
            // be removed yet.
            if (PDListUtil.getLocalHome(partitionId).findModifiedObjects(domainId).contains(listId)) {
                log.info("Error while removing list with id=" + listId + ". Scheduler upload data into list.");
                throw new ScheduleIsProcessingException(null, "Error while removing list with id=" + listId + ". Scheduler upload data into list.");
            }

            // The entity goes first; failures removing its schedules are then logged but do not
            // stop the removal.
            listLocal.remove();

            log.trace("goint to remove schedules");
            try {
                ccs.getSumManager().removeSchedules(ObjectType.LIST, listId, roledId);
            } catch (Exception e) {
                log.error("Error while removing schedules for list with id=" + listId, e);
            }

            // Drops the list's table once the entity is gone.
            PDListTableImpl.remove("pd_list", null, listId, ccs.getDBInfo());

            ccs.getObjectsManager()
                    .remove(ObjectType.LIST, Long.valueOf(listId), roledId);
        } catch (ObjectNotFoundException e) {
            log.error("Error while removing list with id=" + listId, e);
            throw e;
        } catch (FinderException fe) {
            log.error("Error while removing list with id=" + listId, fe);
            throw new EJBException(fe);
        } catch (RemoveException re) {
            log.info("Error while removing list with id=" + listId + " " + re);
            throw re;
        } catch (RemovingObjectIsInUseException re) {
            log.info("Error while removing list with id=" + listId + " " + re);
            throw re;
        } finally {
            lock.release();
        }
        log.info("Removed list, id= " + listId);
    }

    /**
     * Save list
     *
     * @param list PDListValue
     * @throws FinderException
     */
    public void saveList(PDListValue list) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to saveList " + list);
        }

        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DIAL_LIST, 14);

        try {
            // Updates the entity then the cache; the debug log after the lock runs only on
            // success.
            PDListUtil.getLocalHome(ccs.getPartitionId()).update(domainId, list);
            ccs.getObjectsManager().update(ObjectType.LIST, list);

        } catch (FinderException fe) {
            log.error("Error while saving list " + list);
            throw fe;
        } finally {
            lock.release();
        }

        if (log.isDebugEnabled()) {
            log.debug("Saved list " + list);
        }
    }

    /**
     * Notifications for another domain are logged and ignored. A DIAL_LIST notification reloads
     * that list into the cache; any other resource type is logged as unknown.
     */
    @Override
    public void syncObject(Long domainId, ResourceType resourceType, Long resourceId) {
        if (domainId.longValue() != ccs.getDomainId().longValue()) {
            log.error("Ignore notification wrong domain id " + domainId + " != " + ccs.getDomainId());
            return;
        }
        switch (resourceType) {
            case DIAL_LIST: {
                Releasable lock = ccs.getDependManager()
                    .lock(com.syratec.cc.di.ObjectType.DIAL_LIST, 1);
                try {
                    // Lookup or cache errors are logged, so a bad notification cannot break the
                    // caller.
                    PDListLocal pdList = PDListUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(resourceId);
                    PDListValue list = pdList.getPDListValue();
                    ccs.getObjectsManager().update(ObjectType.LIST, list);
                } catch (Exception e) {
                    log.error("Error while updating list " + resourceId, e);
                } finally {
                    lock.release();
                }
                break;
            }
            default:
                log.error("Unknown resorce type " + resourceType);
                break;
        }
    }

    /**
     * Get all the CRM data of the list  with the specified headers id
     *
     * @param sessionID
     * @param listId
     * @param crmFields
     * @param startFrom
     * @param length
     * @return PDListCRMData
     * @throws FieldDoesNotExistException
     */
    public PDListCRMData getCRMDataForList(CCSessionId sessionID,
                                           long listId,
                                           List<Long> crmFields,
                                           String[] startFrom,
                                           int length) throws Exception, FieldDoesNotExistException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getCRMDataForList for " + listId + ", crmColumns=" + crmFields + ", startFrom=" + Arrays.toString(startFrom) + ", length: " + length);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        // Reads the list table directly in the domain database, without the list lock.
        final DBInfo dbInfo = domainLocal.getDBInfo();
        final PDListTableImpl pdListTable = new PDListTableImpl(listId, dbInfo);
        // Rows are joined to the domain CRM table and paged by startFrom and length.
        final PDListCRMData listCRMData = pdListTable.getCRMDataEx(ccs.getCRMManager().getCRMTable(), crmFields, startFrom, length);

        if (log.isDebugEnabled()) {
            log.debug("Got " + listCRMData.getCRMData().length + " records for list " + listId);
        }
        return listCRMData;
    }


    /**
     * Get count of crm records of the list  with the specified headers id
     *
     * @param sessionID
     * @param listId
     * @param crmCriteria
     * @param startFrom
     * @param bottomPart
     * @return long               count of records for the specific
     * @throws Exception
     */
    public long getListRecordsCount(CCSessionId sessionID,
                                    long listId,
                                    CrmCriteria crmCriteria,
                                    String[] startFrom,
                                    boolean bottomPart) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to get count of records for " + listId + ", crmCriteria: " + crmCriteria + (bottomPart ? ", bottom part" : ", top part."));
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        final DBInfo dbInfo = domainLocal.getDBInfo();

        final PDListTableImpl pdListTable = new PDListTableImpl(listId, dbInfo);
        // Counts rows matching the criteria above or below the startFrom key, depending on
        // bottomPart.
        final long count = pdListTable.getCount(ccs.getCRMManager().getCRMTable(), crmCriteria, startFrom, bottomPart);

        if (log.isDebugEnabled()) {
            log.debug("Got " + count + " records with this settings for the list" + listId);
        }
        return count;
    }


    /**
     * Get list with specified name.
     *
     * @param sessionID CCSessionId
     * @param listName  String
     */
    public PDListValue getList(CCSessionId sessionID, String listName) throws FinderException {
        // Name lookups are limited to this domain.
        return getList(sessionID, h -> h.findByName(domainId, listName), "name " + listName);
    }


    /**
     * Get list with specified id.
     *
     * @param sessionID CCSessionId
     * @param listId    Long
     */
    public PDListValue getList(CCSessionId sessionID, Long listId) throws FinderException {
        // Lookup by primary key only.
        return getList(sessionID, h -> h.findByPrimaryKey(listId), "id " + listId);
    }

    /**
     * Shared body for both lookups: runs the finder, refreshes the cached list with what was read
     * and returns it.
     */
    private PDListValue getList(CCSessionId sessionID, LocalFinder<PDListLocalHome, PDListLocal> finder, String finderDescription) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getList for " + finderDescription);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        try {
            PDListLocal listLocal = finder.find(PDListUtil.getLocalHome(ccs.getPartitionId()));
            final PDListValue list = listLocal.getPDListValue();
            ccs.getObjectsManager().update(ObjectType.LIST, list);
            return list;
        } catch (FinderException fe) {
            log.error("Error while retrieving list by " + finderDescription, fe);
            throw fe;
        }
    }

    /**
     * Refresh lists of the logged-in domain.
     *
     * @param sessionID CCSessionId
     */
    public void refreshLists(CCSessionId sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to refreshLists");
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DIAL_LIST, 1);
        try {
            // Reloads every list of the domain into the cache under a read lock.
            final Collection<PDListValue> lists = PDListUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(ccs.getDomainId());
            ccs.getObjectsManager().update(ObjectType.LIST, lists);
        } finally {
            lock.release();
        }
    }

    /**
     * Create profile with specified name.
     *
     * @param profileName String
     * @return DialProfileValue
     * @throws CreateException
     */
    public DialProfileValue createProfile(String profileName) throws CreateException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to createProfile " + profileName);
        }

        // Name uniqueness and creation run under the dial-profile lock.
        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DIAL_PROFILE, 8);
        try {
            DialProfileLocalHome profileLH = DialProfileUtil.getLocalHome(ccs.getPartitionId());

            try {
                profileLH.findByName(domainId, profileName);
                log.warn("Cannot create " + profileName + ", dial profile already exists");
                throw new CreateException(profileName + " already exists in domain " + ccs.getDomainName());
            } catch (ObjectNotFoundException e) {
                // Starts from the default profile, then sets the name and a maximum dial time of
                // 20000.
                DialProfileValue profile = CampaignUtils.createDefaultDialProfile();
                profile.setName(profileName);
                profile.setMaxDialTime(20000);
                DialProfileLocal dpl = profileLH.create(domainId, profile);
                profile = dpl.getDialProfileValue();
                // The cache gets the full value while the caller gets the light value read back
                // from the entity.
                ccs.getObjectsManager().update(ObjectType.PROFILE, dpl.getDialProfileFullValue());
                log.info("Create profile " + profile);
                return profile;
            } catch (FinderException e) {
                throw new EJBException(e);
            }
        } finally {
            lock.release();
        }
    }

    /**
     * Remove profile with specified name.
     *
     * @param profileName String
     * @param roledId     RoledId
     * @return Long
     * @throws FinderException
     * @throws RemoveException
     * @throws RemovingObjectIsInUseException
     */
    public Long removeProfile(String profileName, RoledId roledId) throws FinderException, RemoveException, RemovingObjectIsInUseException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to removeProfile " + profileName);
        }
        // Name lookup, usage check, removal and cache update under the dial-profile lock; the
        // removed id is returned.
        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DIAL_PROFILE, 10);
        DialProfileValue profileValue;
        try {
            DialProfileLocal profileLocal = DialProfileUtil.getLocalHome(ccs.getPartitionId())
                    .findByName(domainId, profileName);
            profileValue = profileLocal.getDialProfileValue();
            checkIsObjectInUse(profileValue);

            profileLocal.remove();
            ccs.getObjectsManager().remove(ObjectType.PROFILE, profileValue.getId(), roledId);
        } catch (FinderException fe) {
            log.error("Error while removing dial profile " + profileName, fe);
            throw fe;
        } catch (RemoveException re) {
            log.info("Error while removing dial profile " + profileName, re);
            throw re;
        } catch (RemovingObjectIsInUseException re) {
            log.info("Error while removing dial profile " + profileName, re);
            throw re;
        } catch (RemovingObjectIsInUseByCampaignDispositionException e) {
            log.error("Unexpected exception: " + e.getMessage(), e);
            throw new IllegalStateException("Unexpected exception: " + e.getMessage(), e);
        } finally {
            lock.release();
        }
        log.info("Removed dial profile " + profileName);
        return profileValue.getId();
    }
	/**
	 * Names come from three sources in turn: profiles whose views reference the field, the CRM
	 * mapping query, then the CRM criteria of every profile. Collection stops at
	 * DEPENDENCIES_TO_SHOW_LIMIT names.
	 */
	public Collection<String> isCRMFieldUsedInDialProfiles(long crmFieldId)
	{
		// at most 10 profile names are collected
		Set<String> usedInDialProfiles = new HashSet<String>(DEPENDENCIES_TO_SHOW_LIMIT);

		DialProfileLocalHome lh = DialProfileUtil.getLocalHome(ccs.getPartitionId());
		try
		{
			// Duplicate names collapse because the result is a set.
			Collection<NamedIdObject<Long>> dialProfilesWithViews=  lh.findIdNameByDomainIdCRMField(ccs.getDomainId(), crmFieldId);
			for (NamedIdObject<Long> item: dialProfilesWithViews)
			{
				usedInDialProfiles.add(item.getName());
				if (usedInDialProfiles.size() >= DEPENDENCIES_TO_SHOW_LIMIT)
				{
					break;
				}
			}
			// The mapping query is asked only for the remaining slots: with 7 names already found
			// it returns at most 3 more.
			usedInDialProfiles.addAll( lh.findNamesByDomainCRMMapping(domainId, crmFieldId, DEPENDENCIES_TO_SHOW_LIMIT - usedInDialProfiles.size() ));

		}
		catch( FinderException e )
		{
			// empty
		}

		// A full result skips the criteria scan below.
		if( usedInDialProfiles.size() >= DEPENDENCIES_TO_SHOW_LIMIT )
		{
			return usedInDialProfiles;
		}

		// Every profile's criteria are parsed; a profile whose check throws is logged and skipped.
		Collection<DialProfileLightValue> dialProfiles = lh.findLightValuesByDomainId(domainId);
		for( DialProfileLightValue dialProfile : dialProfiles )
		{
			Long profileId = null;
			try
			{
				profileId = dialProfile.getId();
				if( DialProfileValidationUtils.get().isCRMFieldUsedInDialProfile(dialProfile.getCRMCriteria(), crmFieldId) )
				{
					usedInDialProfiles.add(dialProfile.getName());
				}
				if( usedInDialProfiles.size() >= DEPENDENCIES_TO_SHOW_LIMIT )
				{
					break;
				}
			}
			catch( Exception e )
			{
				log.warn("Can't check dial profile with id " + profileId, e);
				continue;
			}
		}
		if( dialProfiles.isEmpty() && log.isDebugEnabled() )
		{
			log.debug("Domain " + domainId +" does not contains dial profiles");
		}
		return usedInDialProfiles;
	}

	/**
	 * Returns up to DEPENDENCIES_TO_SHOW_LIMIT ids of profiles using the CAV; a finder failure
	 * returns the empty list.
	 */
	public Collection<Long> isCAVUsedInDialProfiles( long cavId )
	{
		Collection<Long> usedInDialProfiles = new ArrayList<Long>(DEPENDENCIES_TO_SHOW_LIMIT);

		Collection<NamedIdObject<Long>> dialProfiles = null;
		try{
			dialProfiles = DialProfileUtil.getLocalHome(ccs.getPartitionId()).findIdNameByDomainIdCAV(domainId, cavId);
		}
		catch( FinderException e )
		{
			return usedInDialProfiles;
		}

		for (NamedIdObject<Long> dialProfile : dialProfiles )
		{
			Long profileId = null;
			try
			{
				usedInDialProfiles.add( dialProfile.getId() );
				if( usedInDialProfiles.size() >= DEPENDENCIES_TO_SHOW_LIMIT )
				{
					break;
				}
			}
			catch( Exception e )
			{
				log.warn("Can't check dial profile with id " + profileId, e);
				continue;
			}
		}
		return usedInDialProfiles;
	}

	/**
	 * Validation order: CRM criteria, default ANIs, ANI groups, ANI mapping fields, dedicated
	 * callback ANI, disposition criteria. The first failure aborts the save.
	 */
	public void saveProfile(DialProfileFullValue profile, String userName, String userRole) throws ObjectNotFoundException, InvalidANIException,
		DisabledCRMFieldValueUsedException, ANIGroupDoesntExistException, ANIMappingDoesntExistException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to saveProfile " + profile);

		DialProfileLocal profileLocal = null;
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DIAL_PROFILE, 14);
		try
		{
			// The profile must belong to this domain or ObjectNotFoundException is thrown.
			profileLocal = DialProfileUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, profile.getId());

			if( profile.getCRMCriteria() != null )
			{
				try{

					// A non-null message means the criteria are invalid and is raised as
					// ObjectNotFoundException.
					String errMsg = DialProfileValidationUtils.get().checkIsCRMCriteriaCorrect(profile, ccs);
					if( errMsg != null )
					{
						throw new ObjectNotFoundException(errMsg);
					}

					// Compares stored and new criteria so that only newly added disabled CRM
					// values are refused.
					Map<String, Set<String>> disabledValues = DialProfileValidationUtils.get().checkIfDisabledValuesAddedToCriteria(profileLocal.getCRMCriteria(), profile.getCRMCriteria(), ccs);
					if( !disabledValues.isEmpty() )
					{
						throw new DisabledCRMFieldValueUsedException(disabledValues);
					}
				}
				catch( CampaignException ce )
				{
					// A CampaignException from these checks is only logged and the save continues.
					log.warn("Can not check CRM criteria", ce);
				}
			}

			// Blank default ANIs are allowed; non-blank ones must pass PhoneUtils.Ani.check
			// against the domain number format.
			String defOutbANI = profile.getAnisForOutbound().getDefaultANI();
			if( !StrUtils.isBlank( defOutbANI ) )
			{
				PhoneUtils.Ani.check( defOutbANI, getNumberFormat() );
			}
			String defTransANI = profile.getAnisForTransConf().getDefaultANITransfers();
			if( !StrUtils.isBlank( defTransANI ) )
			{
				PhoneUtils.Ani.check( defTransANI, getNumberFormat() );
			}
			String defConfANI = profile.getAnisForTransConf().getDefaultANITransfers();
			if( !StrUtils.isBlank( defConfANI ) )
			{
				PhoneUtils.Ani.check( defConfANI, getNumberFormat() );
			}

			// checking ANI groups
			{
				// A configured ANI group id must exist in this domain, for outbound and for
				// transfer/conference separately.
				AniGroupLocalHome aniGrLH = AniGroupUtil.getLocalHome(partitionId);
				if( profile.getAnisForOutbound().getAniGroup() != null )
				{
					if( !aniGrLH.checkByIdDomainId(domainId, profile.getAnisForOutbound().getAniGroup()) )
					{
						throw new ANIGroupDoesntExistException( ANIGroupDoesntExistException.Type.OUTBOUND );
					}
				}
				if( profile.getAnisForTransConf().getAniGroup() != null )
				{
					if( !aniGrLH.checkByIdDomainId(domainId, profile.getAnisForTransConf().getAniGroup()) )
					{
						throw new ANIGroupDoesntExistException( ANIGroupDoesntExistException.Type.TRANSCONF );
					}
				}
			}

			// checking ANI mappings
			{
				// A CRM field chosen as the ANI source must still exist in the CRM table.
				Long outbField = profile.getAnisForOutbound().getContactFieldForANI();
				if( outbField != null )
				{
					if( ccs.getCRMTable().getFieldInfoById(outbField) == null )
					{
						throw new ANIMappingDoesntExistException( ANIMappingDoesntExistException.Type.OUTBOUND );
					}
				}
			}
			{
				Long transconfField = profile.getAnisForTransConf().getContactFieldForANI();
				if( transconfField != null )
				{
					if( ccs.getCRMTable().getFieldInfoById(transconfField) == null )
					{
						throw new ANIMappingDoesntExistException( ANIMappingDoesntExistException.Type.TRANSCONF );
					}
				}
			}
			// The dedicated callback ANI is checked only when the option read from the flags is
			// SPECIFIED_ANI.
			if (DialProfileAttributes.QcbAniOption.getOption( profile.getFlags() ) == DialProfileAttributes.QcbAniOption.SPECIFIED_ANI )
			{
				PhoneUtils.Ani.check( profile.getDedicatedQcbAni(), getNumberFormat() );
			}

			final Set<Long> dispIds;
			try
			{
				// Disposition ids are extracted from the criteria XML; a parse failure becomes
				// IllegalArgumentException.
				dispIds = DispositionCriteria.getDispositionIdsUsedInCriteria(profile.getDispositionCriteria());
			}
			catch( final JAXBException e )
			{
				log.error("Cannot parse disposition criteria received", e);
				throw new IllegalArgumentException("Cannot parse disposition criteria received", e);
			}

			if (log.isDebugEnabled())
				log.debug("Dispositions used in this dial profile are: " + dispIds);

			// The entity stores the profile with the set of disposition ids it uses.
			profileLocal.setDialProfileValueWithAttributes(profile, dispIds);
			DialProfileFullValue profileValue = profileLocal.getDialProfileFullValue();
			// The campaign controller learns of the change before the cache is updated.
			ccs.getCampaignController().onDialProfileUpdated(profileValue, userName, userRole);
			ccs.getObjectsManager().update(ObjectType.PROFILE, profileValue);
		}
		catch( ObjectNotFoundException e )
		{
			log.error("Error while saving dial profile " + profile, e);
			throw e;
		}
		catch( FinderException e )
		{
			log.error("Error while saving dial profile " + profile, e);
			throw new EJBException(e);
		}
		finally
		{
			lock.release();
		}
		if (log.isDebugEnabled()) {
			log.debug("Saved dial profile "+profile);
		}
	}

	public DialProfileFullValue getDialProfileFullValue(Long profileId) throws ObjectNotFoundException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to getProfileAttributes for profile with ID="+profileId);
		DialProfileFullValue profileAttributes = null;
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DIAL_PROFILE, 1);
		try
		{
			// Lookup is restricted to this domain; not-found is rethrown, other finder errors wrap
			// as EJBException.
			profileAttributes = DialProfileUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, profileId).getDialProfileFullValue();
		}
		catch( ObjectNotFoundException e )
		{
			log.error("Error while finding profile with ID="+profileId, e);
			throw e;
		}
		catch( FinderException e )
		{
			log.error("Error while finding profile with ID="+profileId, e);
			throw new EJBException(e);
		}
		finally
		{
			lock.release();
		}

		return profileAttributes;
	}

	public SpeedDialAdapter createSpeedDial(String code, String number, String description)
	throws SpeedDialCodeAlreadyExistException, SpeedDialNumberAlreadyExistException, CreateException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to createSpeedDial "+code+"-"+number+"-"+description);

		// The number is reduced to digits before the uniqueness checks, so the stored number is
		// the filtered one.
		SpeedDialValue value = new SpeedDialValue();
		value.setCode(code);
		value.setNumber(number);
		value.setDescription(description);

		value = tuneSpeedDialValue(value);

		SpeedDialAdapter adapter = null;
		SpeedDialLocalHome speedDialLH = SpeedDialUtil.getLocalHome(ccs.getPartitionId());

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.SPEED_DIAL, 8);
		try
		{
			try
			{
				// A found code means it is taken; the empty catch below is the not-found path.
				speedDialLH.findValueByCode(domainId, code);
				//should have thrown ObjectNotFoundException if speeddial CODE does not exist
				log.warn("Cannot create speed dial: code ["+code+"] already exists");
				throw new SpeedDialCodeAlreadyExistException();
			}
			catch(FinderException e)
			{
			}
			try
			{
				// The number check uses the filtered number.
				speedDialLH.findValueByNumber(domainId, value.getNumber());
				log.warn("Cannot create speed dial: number ["+value.getNumber()+"] already exists");
				throw new SpeedDialNumberAlreadyExistException();
			}
			catch(FinderException e)
			{
			}

			SpeedDialLocal speedDialLocal = speedDialLH.create(domainId, value);
			value.setId( speedDialLocal.getPrimaryKey() );
			try
			{
				// Reloaded by code so the adapter holds what the entity stores; a failure here
				// becomes CreateException.
				value = speedDialLH.findValueByCode(domainId, code);
				adapter = new SpeedDialAdapter(value);
				ccs.getObjectsManager().update(ObjectType.SPEEDDIAL, adapter);
			}
			catch(FinderException e)
			{
				log.error("Could not create speed dial " + code, e);
				throw new CreateException("Could not create "+code);
			}
		}
		finally
		{
			lock.release();
		}

		log.info("Created speeddial "+value);

		return adapter;
	}

	public Collection<SpeedDialAdapter> getSpeedDials()
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to getSpeedDials");

		// No lock; reads adapters straight from the home.
		Collection<SpeedDialAdapter> speeds = SpeedDialUtil.getLocalHome(ccs.getPartitionId()).findAdaptersByDomainId(domainId);

		if (log.isDebugEnabled())
			log.debug("Got "+speeds.size()+" speed dial(s)");

		return speeds;
	}

	public void removeSpeedDial(String code, RoledId roledId) throws FinderException, RemoveException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to removeSpeedDial "+code);

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.SPEED_DIAL, 10);
		try
		{
			SpeedDialLocalHome speedDialLH = SpeedDialUtil.getLocalHome(ccs.getPartitionId());
			// Looks up by code then removes by id, entity first and cache second.
			SpeedDialValue value = speedDialLH.findValueByCode(domainId, code);
			speedDialLH.remove(value.getId());

			ccs.getObjectsManager().remove(ObjectType.SPEEDDIAL, value.getId(), roledId);
		}
		catch( FinderException fe )
		{
			log.error("Error while removing speed dial "+code, fe);
			throw fe;
		}
		finally
		{
			lock.release();
		}

		log.info("Removed speed dial "+code);
	}

	/**
	 * Only a different speed dial holding the same number blocks the update; the code itself is
	 * not checked here.
	 */
	public void updateSpeedDial(SpeedDialAdapter adapter) throws FinderException, SpeedDialNumberAlreadyExistException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to saveSpeedDial "+adapter.getValue());

		SpeedDialValue adapterValue = tuneSpeedDialValue(adapter.getValue());

		SpeedDialLocalHome speedDialLH = SpeedDialUtil.getLocalHome(ccs.getPartitionId());

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.SPEED_DIAL, 14);
		try
		{
			try
			{
				String number = adapterValue.getNumber();
				SpeedDialValue value = speedDialLH.findValueByNumber(domainId, number);
				// A match with the same id is this speed dial and is allowed.
				if( !value.getId().equals(adapter.getId()) )
				{
					log.warn("Cannot update speed dial: number ["+number+"] already exists");
					throw new SpeedDialNumberAlreadyExistException();
				}
			}
			catch(FinderException e)
			{
				// empty
			}

			speedDialLH.update(domainId, adapterValue);
			ccs.getObjectsManager().update(ObjectType.SPEEDDIAL, new SpeedDialAdapter(adapterValue));
		}
		catch( FinderException fe )
		{
			log.error("Error while updating speed dial " + adapter.getValue());
			throw fe;
		}
		finally
		{
			lock.release();
		}

		if (log.isDebugEnabled())
			log.debug("Updated dial speed dial "+adapter.getValue());
	}


	/**
	 * Mutates and returns the same value, replacing its number with the digits-only form.
	 */
	private SpeedDialValue tuneSpeedDialValue(SpeedDialValue value)
	{
		value.setNumber( PhoneUtils.Dnis.filterDigitsOnly( value.getNumber(), getNumberFormat() ) );
		return value;
	}

	//
	// Reason codes
	//

	public Collection<ReasonCodeLightValue> getReasonCodes(CCSessionId sessionID)
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to getReasonCodes: "+sessionID);

		ccs.checkServiceState();
		ccs.checkForValidSession(sessionID);

		Collection<ReasonCodeLightValue> reasonCodes = null;

		// Reads the domain's reason codes under a read lock.
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.REASON_CODE, 1);
		try
		{
			reasonCodes = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(domainId);
		}
		finally
		{
			lock.release();
		}

		if (log.isDebugEnabled())
			log.debug("Got "+reasonCodes.size()+" reason code(s)");

		return reasonCodes;
	}

	/**
	 * The name must be unused both among this domain's codes and among system codes of the same
	 * type. A match with the same id is the code itself; on create the id is null, so any match
	 * throws.
	 */
	private void testReasonCodeNameUniqueness(ReasonCodeLightValue reasonCode) throws ReasonCodeNameUniquenessException
	{
		ReasonCodeLocalHome home = ReasonCodeUtil.getLocalHome(ccs.getPartitionId());
		try
		{
			ReasonCodeLocal local = home.getByDomainIdCodeNameCodeType(
				domainLocal.getId(), reasonCode.getName(), reasonCode.getType());
			if (!local.getId().equals(reasonCode.getId()))
				throw new ReasonCodeNameUniquenessException(reasonCode.getName());
		}
		catch(ObjectNotFoundException e)
		{
			//ok
		}
		try
		{
			ReasonCodeLocal local = home.getSystemByCodeNameCodeType(reasonCode.getName(), reasonCode.getType());
			if (!local.getId().equals(reasonCode.getId()))
				throw new ReasonCodeNameUniquenessException(reasonCode.getName());
		}
		catch(ObjectNotFoundException e)
		{
			//ok
		}
	}

	/**
	 * A null shortcut skips the check; otherwise a domain code of the same type holding that
	 * shortcut under another id is refused.
	 */
	private void testReasonCodeShortcutUniqueness(ReasonCodeLightValue reasonCode) throws ReasonCodeShortcutUniquenessException
	{
		if (reasonCode.getShortcut() != null)
		{
			try
			{
				ReasonCodeLocal local = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).getByDomainIdCodeShortcutCodeType(
					domainLocal.getId(), reasonCode.getShortcut(), reasonCode.getType());
				if (!local.getId().equals(reasonCode.getId()))
					throw new ReasonCodeShortcutUniquenessException(reasonCode.getShortcut(), local.getName());
			}
			catch(ObjectNotFoundException e)
			{
				// OK
			}
		}
	}

	/**
	 * Counts codes of the given type already in the domain and refuses at
	 * REASON_CODES_COUNT_LIMIT.
	 */
	private void testReasonCodeCountLimit(ReasonCodeLightValue reasonCode) throws ReasonCodeCountLimitException
	{
		long count = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).
			getCountByDomainIdCodeType(domainLocal.getId(), reasonCode.getType());
		if (count >= REASON_CODES_COUNT_LIMIT)
			throw new ReasonCodeCountLimitException(REASON_CODES_COUNT_LIMIT, reasonCode.getType());
	}

	/**
	 * Name, shortcut and count checks all run under the create lock, then the code is created and
	 * cached, and its new id returned.
	 */
	public long createReasonCode(ReasonCodeLightValue reasonCode)
	throws ReasonCodeNameUniquenessException, ReasonCodeShortcutUniquenessException,
		ReasonCodeCountLimitException, CreateException
	{
		if (log.isDebugEnabled())
			log.debug("Attempting to createReasonCode: "+reasonCode);

		log.trace("reasonCodeLock locking ");

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.REASON_CODE, 8);
		try
		{
			log.trace("reasonCodeLock is locked ");

			testReasonCodeNameUniqueness(reasonCode);

			testReasonCodeShortcutUniqueness(reasonCode);

			testReasonCodeCountLimit(reasonCode);

			ReasonCodeLocal local = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).create(domainId, reasonCode.getName(),
				reasonCode.getType(), reasonCode.getShortcut(), reasonCode.getEnabled(), reasonCode.getPaidTime());
			reasonCode = local.getReasonCodeLightValue();
			ccs.getObjectsManager().update(ObjectType.REASONCODE, reasonCode);

			return reasonCode.getId();
		}
		finally
		{
			lock.release();
		}
	}

  /**
   * Checks domain ownership, then repeats only the checks affected by what changed: name, non-null
   * shortcut or type.
   */
  public void saveReasonCode(ReasonCodeLightValue reasonCode) throws ObjectNotFoundException, ReasonCodeNameUniquenessException, ReasonCodeShortcutUniquenessException, ReasonCodeCountLimitException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to saveReasonCode: " + reasonCode);
    }
    Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.REASON_CODE, 14);
    try {
      ReasonCodeLocal local = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(reasonCode.getId());
      // A code from another domain is refused with AccessControlException.
      if (!domainId.equals(local.getDomainId())) {
        throw new AccessControlException("Yop have no rights to edit reason code: name = \"" + reasonCode.getName() + "\"; id = " + reasonCode.getId());
      }
      if (!StrUtils.equals(local.getName(), reasonCode.getName())) {
        testReasonCodeNameUniqueness(reasonCode);
      }
      if (reasonCode.getShortcut() != null && !reasonCode.getShortcut().equals(local.getShortcut())) {
        testReasonCodeShortcutUniqueness(reasonCode);
      }
      if (reasonCode.getType() != local.getType()) {
        testReasonCodeCountLimit(reasonCode); // check reason code count after type change
      }
      // The stored value is read back so the cache and the ACD manager get what was written.
      local.setReasonCodeLightValue(reasonCode);
      reasonCode = local.getReasonCodeLightValue();
      ccs.getObjectsManager().update(ObjectType.REASONCODE, reasonCode);
    } catch (ObjectNotFoundException e) {
      throw e;
    } catch (FinderException e) {
      throw new EJBException(e);
    } finally {
      lock.release();
    }
    // ACD manager notification runs after the lock is released and only on success.
    ccs.getACDManager().onReasonCodeUpdated(reasonCode);
    if (log.isDebugEnabled()) {
      log.debug("Saved reason code " + reasonCode);
    }

  }

  /**
   * Usage check before removal, then cache removal; the ACD manager is told after the lock is
   * released.
   */
  public void removeReasonCode(Long reasonCodeId, RoledId roledId) throws ObjectNotFoundException, RemoveException, RemovingObjectIsInUseException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to removeReasonCode: " + reasonCodeId);
    }

    Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.REASON_CODE, 8);
    try {
      try {
        ReasonCodeLocal rcl = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, reasonCodeId);
        checkIsObjectInUse(rcl.getReasonCodeLightValue());
        rcl.remove();
      } catch (ObjectNotFoundException e) {
        throw e;
      } catch (FinderException e) {
        throw new EJBException(e);
      } catch (RemovingObjectIsInUseByCampaignDispositionException e) {
        log.error("Unexpected exception: " + e.getMessage(), e);
        throw new IllegalStateException("Unexpected exception: " + e.getMessage(), e);
      }
      ccs.getObjectsManager().remove(ObjectType.REASONCODE, reasonCodeId, roledId);
    } finally {
      lock.release();
    }
    ccs.getACDManager().onReasonCodeRemoved(reasonCodeId);
  }

  /**
   * Returns the raw script bytes stored on the campaign, read under a campaign read lock.
   */
  public byte[] getScriptForCampaign(CCSessionId sessionID, Long campaignId) throws FinderException {
    PDCampaignLocal campaignLocal = null;
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getScriptForCampaign " + campaignId);
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);
    byte[] data = null;
    Releasable lock = ccs
        .getDependManager().lock(com.syratec.cc.di.ObjectType.CAMPAIGN, 1);
    try {
      try {
        campaignLocal = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, campaignId);
      } catch (FinderException fe) {
        log.error("Error while looking up campaign " + campaignId);
        throw fe;
      }
      data = campaignLocal.getScript();
    } finally {
      lock.release();
    }
    if (log.isDebugEnabled()) {
      log.debug("Got script for campaign " + campaignId + " [" + ccs.getObjectsManager().getCache().getCampaigns().getName(campaignId) + "]");
    }
    return data;
  }

  public CampaignDispositionsInfo getDispositionsForCampaign(CCSessionId sessionID, Long campaignId, int campaignDispositionFlag) throws FinderException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getDispositionsForCampaign " + campaignId + " campaignDispositionFlag " + campaignDispositionFlag);
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);
    // Served from the cache; an unknown campaign raises FinderException.
    PDCampaignValue campaign = ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
    if (campaign == null) {
      String msg = "Can't find dispositions for campaign " + campaignId;
      if (log.isDebugEnabled()) {
        log.debug(msg);
      }
      throw new FinderException(msg);
    }

    // The flag argument is passed through to CampaignConfigUtils to choose which dispositions are
    // returned.
    CampaignDispositionsInfo dispositionsInfo = CampaignConfigUtils.getCampaignDispositionsInfo(campaign, campaignDispositionFlag);
    if (log.isDebugEnabled()) {
      log.debug("Got " + dispositionsInfo + " disposition(s) for campaign " + campaignId + " [" + campaign.getName() + "]");
    }
    return dispositionsInfo;
  }

  public List<PDQuestionValue> getWorksheetForCampaign(CCSessionId sessionID, Long campaignId) throws FinderException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getWorksheetForCampaign " + campaignId);
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);
    return getWorksheetForCampaign(campaignId);
  }

  /**
   * No session or lock; finds the campaign in this domain and returns its worksheet questions.
   */
  public List<PDQuestionValue> getWorksheetForCampaign(Long campaignId) throws FinderException {
    List<PDQuestionValue> questions = null;
    PDCampaignLocal campaignLocal = null;
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getWorksheetForCampaign " + campaignId);
    }

    try {
      campaignLocal = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, campaignId);
    } catch (FinderException fe) {
      log.error("Error while looking up campaign " + campaignId);
      throw fe;
    }
    questions = campaignLocal.findPDQuestions();

    if (log.isDebugEnabled()) {
      log.debug("Got " + questions.size() + " questions in worksheet for campaign " + campaignId + " [" + ccs.getObjectsManager().getCache().getCampaigns().getName(campaignId) + "]");
    }
    return questions;
  }

  /**
   * A connector is returned when bit 19 of its flags is set and bit 47 is clear.
   */
  public Collection<Long> getClassicConnectorsForCampaign(CCSessionId sessionID, Long campaignId) throws FinderException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting getClassicConnectorsForCampaign - campaignId=" + campaignId);
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);

    PDCampaignLocal campaignLocal = null;

    try {
      campaignLocal = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, campaignId);
    } catch (FinderException fe) {
      log.error("Error while looking up campaign " + campaignId);
      throw fe;
    }
    List<ConnectorLightValue> cmpConnectors = campaignLocal.findConnectors();
    Collection<Long> result = new ArrayList<Long>(cmpConnectors.size());
    for (ConnectorLightValue connector : cmpConnectors) {
      if (FlagsUtil.isSet(connector.getFlags(), 19) &&
          FlagsUtil.isNotSet(connector.getFlags(), 47)) {
        result.add(connector.getId());
      }
    }
    if (log.isDebugEnabled()) {
      log.debug("Got " + result.size() + " connector(s) out of " + cmpConnectors.size() + " for campaign " + campaignId + " [" + ccs.getObjectsManager().getCache().getCampaigns().getName(campaignId) + "]");
    }
    return result;
  }

  /**
   * Only non-empty added or removed collections are validated.
   */
  public void validateDnis(PDCampaignValue campaignValue) throws ObjectNotFoundException, CampaignException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to validate DNIS for campaign " + campaignValue);
    }
    if (campaignValue.getAddedDNISs() != null && !campaignValue.getAddedDNISs().isEmpty()) {
      validateAddedDNISs(campaignValue.getAddedDNISs());
    }
    if (campaignValue.getRemovedDNISs() != null && !campaignValue.getRemovedDNISs().isEmpty()) {
      validateRemovedDNISs(campaignValue.getRemovedDNISs());
    }
  }

  /**
   * The DNIS must exist and belong to this partition; otherwise AccessControlException is thrown.
   */
  public DNISLocal findDNIS(DNISValue dnisValue) throws ObjectNotFoundException, AccessControlException {
    if (log.isTraceEnabled()) {
      log.trace("Attempting to find DNIS " + dnisValue);
    }
    DNISLocal dnisLocal;
    try {
      dnisLocal = LocalHomes.getDNISHome(false).findById(dnisValue.getId());
    } catch (ObjectNotFoundException e) {
      throw new ObjectNotFoundException("There is no DNIS " + dnisValue.getName());
    } catch (FinderException e) {
      throw new EJBException(e);
    }

    if (!partLocal.isIdentical(dnisLocal.getPartition())) {
      final String ERR_ACCESS_DENIED = "ACCESS DENIED: user tries to use DNIS, but DNIS doesn't belong to user's Partition. User's Partition id={0}; DNIS={1};";
      log.warn(MessageFormat.format(ERR_ACCESS_DENIED, partitionId, dnisValue));
      throw new AccessControlException(MessageFormat.format("You have no rights to use DNIS {0}!", dnisValue.getName()));
    }

    return dnisLocal;
  }

  /**
   * Each added DNIS must be free of every campaign, and its linked backup, primary, BDC and PDC
   * DNIS must be in the same batch. Adding primary A without its backup B fails, while adding A
   * and B together passes.
   */
  private void validateAddedDNISs(Collection<DNISValue> addedDNISs) throws ObjectNotFoundException, CampaignException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to validate added DNISs: " + addedDNISs);
    }
    // All ids of the batch are gathered first so partner checks can look across it.
    Set<Long> ids = new HashSet<Long>();
    for (DNISValue dnis : addedDNISs) {
      ids.add(dnis.getId());
    }

    String ERR_DNIS_IS_USED_IN_CAMPAIGN = "DNIS \"{0}\" is already assigned to the campaign \"{1}\" on the domain \"{2}\"";
    for (DNISValue dnisValue : addedDNISs) {
      DNISLocal dnisLocal = findDNIS(dnisValue);
      // The campaign lookup is by DNIS id; the domain name in the error is null when the domain
      // row cannot be found.
      PDCampaignLocal campaign = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).getByDNISID(dnisValue.getId());
      if (campaign != null) {
        DomainLocal domain;
        try {
          domain = LocalHomes.getDomainHome(false).findByPrimaryKey(campaign.getDomainId());
        } catch (FinderException e) {
          domain = null;
        }
        throw new CampaignException(MessageFormat.format(ERR_DNIS_IS_USED_IN_CAMPAIGN, dnisValue.getName(), campaign.getName(), domain != null ? domain.getName() : null));
      }

      // In MessageFormat the doubled apostrophe prints as a single one.
      String ERR_ONLY_MASTER_DNIS_ASSIGNMENT = "Can''t assign only primary DNIS to campaign. DNIS {0} is a primary DNIS for backup DNIS {1}. Primary and backup DNISes should be assigned to campaign together.";
      DNISLocal backupDNIS = dnisLocal.getBackupDNIS();
      if (backupDNIS != null && !ids.contains(backupDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_ONLY_MASTER_DNIS_ASSIGNMENT, dnisValue.getName(), backupDNIS.getName()));
      }

      String ERR_ONLY_BACKUP_DNIS_ASSIGNMENT = "Can''t assign only backup DNIS to campaign. DNIS {0} is a backup DNIS for primary DNIS {1}. Primary and backup DNISes should be assigned to campaign together.";
      DNISLocal masterDNIS = dnisLocal.getMasterDNIS();
      if (masterDNIS != null && !ids.contains(masterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_ONLY_BACKUP_DNIS_ASSIGNMENT, dnisValue.getName(), masterDNIS.getName()));
      }
      String ERR_BDC_MASTER_DNIS_IS_MISSED = "Can''t assign only Primary Data Center DNIS to campaign. Primary Data Center DNIS {0} is linked to Backup Data Center DNIS {1}, which is missed in assignment.";
      DNISLocal bdcMasterDNIS = dnisLocal.getBDCDNIS();
      if (bdcMasterDNIS != null && !ids.contains(bdcMasterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_BDC_MASTER_DNIS_IS_MISSED, dnisValue.getName(), bdcMasterDNIS.getName()));
      }
      String ERR_PDC_MASTER_DNIS_IS_MISSED = "Can''t assign only Backup Data Center DNIS {0} to campaign. Backup Data Center DNIS {0} is linked to Primary Data Center DNIS {1}, which is missed in assignment.";
      DNISLocal pdcMasterDNIS = dnisLocal.getPDCDNIS();
      if (pdcMasterDNIS != null && !ids.contains(pdcMasterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_PDC_MASTER_DNIS_IS_MISSED, dnisValue.getName(), pdcMasterDNIS.getName()));
      }
    }
  }

  /**
   * Same partner rules as for added DNISes, without the campaign-assignment check.
   */
  private void validateRemovedDNISs(Collection<DNISValue> removedDNISs) throws ObjectNotFoundException, CampaignException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to validate removed DNISs: " + removedDNISs);
    }
    Set<Long> ids = new HashSet<Long>();
    for (DNISValue dnis : removedDNISs) {
      ids.add(dnis.getId());
    }

    for (DNISValue dnisValue : removedDNISs) {
      DNISLocal dnisLocal = findDNIS(dnisValue);

      String ERR_ONLY_MASTER_DNIS_REMOVE = "Can''t remove only primary DNIS from campaign. DNIS {0} is a primary DNIS for backup DNIS {1}. Primary and backup DNISes should be removed from campaign together.";
      DNISLocal backupDNIS = dnisLocal.getBackupDNIS();
      if (backupDNIS != null && !ids.contains(backupDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_ONLY_MASTER_DNIS_REMOVE, dnisValue.getName(), backupDNIS.getName()));
      }

      String ERR_ONLY_BACKUP_DNIS_REMOVE = "Can''t remove only backup DNIS from campaign. DNIS {0} is a backup DNIS for primary DNIS {1}. Primary and backup DNISes should be removed from campaign together.";
      DNISLocal masterDNIS = dnisLocal.getMasterDNIS();
      if (masterDNIS != null && !ids.contains(masterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_ONLY_BACKUP_DNIS_REMOVE, dnisValue.getName(), masterDNIS.getName()));
      }
      String ERR_BDC_MASTER_DNIS_IS_MISSED = "Can''t remove only Primary Data Center DNIS from campaign. Primary Data Center DNIS {0} is linked to Backup Data Center DNIS {1}, which should be removed as well.";
      DNISLocal bdcMasterDNIS = dnisLocal.getBDCDNIS();
      if (bdcMasterDNIS != null && !ids.contains(bdcMasterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_BDC_MASTER_DNIS_IS_MISSED, dnisValue.getName(), bdcMasterDNIS.getName()));
      }
      String ERR_PDC_MASTER_DNIS_IS_MISSED = "Can''t remove only Backup Data Center DNIS from campaign. Backup Data Center DNIS {0} is linked to Primary Data Center DNIS {1}, which should be removed as well.";
      DNISLocal pdcMasterDNIS = dnisLocal.getPDCDNIS();
      if (pdcMasterDNIS != null && !ids.contains(pdcMasterDNIS.getPrimaryKey())) {
        throw new CampaignException(MessageFormat.format(ERR_PDC_MASTER_DNIS_IS_MISSED, dnisValue.getName(), pdcMasterDNIS.getName()));
      }
    }

  }

  public Collection<MasterBackupDNISValue> getMasterDNISs(CCSessionId sessionID) {
    log.debug("getMasterDNISs(): " + sessionID);
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);

    // Master and backup DNIS pairs of the partition, logged in full only at trace level.
    Collection<MasterBackupDNISValue> result = LocalHomes.getDNISHome(false).getMasterDNISsByPartitionId(partitionId);
    if (log.isDebugEnabled()) {
      log.debug("got " + result.size() + " dnises.");
    }
    if (log.isTraceEnabled()) {
      log.trace("dnises: " + result);
    }
    return result;
  }

  /**
   * Returns all campaigns in the domain.
   *
   * @return All found campaigns
   */
  public Collection<PDCampaignValue> getCampaigns(CCSessionId sessionID) {
    Collection<PDCampaignValue> campaigns = Collections.emptyList();
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getCampaigns");
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);

    // Reads campaign values for this domain from the home; no lock.
    campaigns = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(domainId);
    if (log.isDebugEnabled()) {
      log.debug("Got " + campaigns.size() + " campaign(s)");
    }
    return campaigns;
  }

  /**
   * Returns a campaign with specified name.
   */
  public PDCampaignValue getCampaign(CCSessionId sessionID, String campaignName) throws FinderException {
    if (log.isDebugEnabled()) {
      log.debug("Attempting to getCampaign for name " + campaignName);
    }
    ccs.checkServiceState();
    ccs.checkForValidSession(sessionID);

    PDCampaignValue campaign = null;
    try {
      // Lookup is by name among the campaigns of this domain only.
      campaign = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findByName(domainId, campaignName).getPDCampaignValue();
    } catch (FinderException fe) {
      log.error("Error while retrieving campaign " + campaignName, fe);
      throw fe;
    }
    return campaign;
  }

    /**
     * Adds the script bytes and, for inbound and autodial campaigns, a greetingType attribute,
     * then copies the entity flags onto the value.
     */
    public PDCampaignValue getCampaignAttributes(CCSessionId sessionID, Long id) throws FinderException {
        PDCampaignLocal cpgLocal = null;
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getCampaignAttributes for campaign id=" + id);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        PDCampaignValue campaign = null;

        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.CAMPAIGN, 1);
        try {
            try {

                cpgLocal = PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findById(domainId, id);
            } catch (FinderException fe) {
                log.error("Error while finding campaign id=" + id, fe);
                throw fe;
            }

            campaign = cpgLocal.getPDCampaignValue();

            byte[] data = cpgLocal.getScript();
            if (data != null) {
                campaign.setAttribute("Script", data);
            }

            if (CampaignUtils.isInbound(campaign)) {
                // greeting
                String greeting = cpgLocal.getGreeting();
                if (greeting != null) {
                    // The greeting type is the text after the last dot: "welcome.wav" gives "wav";
                    // without a dot the whole string is used.
                    campaign.setAttribute("greetingType", greeting.substring(greeting.lastIndexOf(".") + 1));
                }
            } else if (CampaignUtils.isAutodial(campaign)) {
                String greeting = cpgLocal.getGreeting();
                if (greeting != null) {
                    campaign.setAttribute("greetingType", greeting.substring(greeting.lastIndexOf(".") + 1));
                }
            }

            campaign.setFlags(cpgLocal.getFlags());
        } finally {
            lock.release();
        }

        if (log.isDebugEnabled()) {
            log.debug("Got attributes for campaign " + campaign);
        }

        return campaign;
    }

    public void updateIvrScriptIcon(IvrScriptIconValue iconValue) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to updateIvrScriptIcon " + iconValue);
        }

        // The icon id must be the script id; a null id is refused before locking.
        if (iconValue.getId() == null) {
            log.error("Error while updating IVR script icon " + iconValue);
            throw new IllegalArgumentException("Script Id is not set for icon " + iconValue);
        }

        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 14);
        try {
            IvrScriptIconDao iconDao = IvrScriptUtil.getIvrIconDao(ccs.getPartitionId());
            IvrScriptIcon icon = new IvrScriptIcon();
            icon.setId(iconValue.getId());
            // The icon shares its id with the script it belongs to.
            icon.setIvrScript(new IvrScript(iconValue.getId()));
            icon.setSmallIcon(iconValue.getSmallIcon());
            icon.setMediumIcon(iconValue.getMediumIcon());
            icon.setLargeIcon(iconValue.getLargeIcon());

            // Inserts or replaces the icon row, then updates the cache.
            iconDao.saveOrUpdate(icon);

            ccs.getObjectsManager().update(ObjectType.IVR_SCRIPT_ICON, iconValue);
        } catch (Exception e) {
            log.error("Error while updating IVR script icon " + iconValue, e);
            throw e;
        } finally {
            lock.release();
        }
    }

    /**
     * Removes the row and the cache entry under the IVR lock; errors are logged and rethrown.
     */
    public void removeIvrScriptIcon(Long scriptId, RoledId userRoleId) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to removeIvrScriptIcon " + scriptId);
        }
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 10);
        try {
            doRemoveIvrScriptIcon(scriptId);
            ccs.getObjectsManager().remove(ObjectType.IVR_SCRIPT_ICON, scriptId, userRoleId);
        } catch (Exception e) {
            log.error("Error while removing IVR script icon " + scriptId, e);
            throw e;
        } finally {
            lock.release();
        }
    }

    /**
     * Null ids are refused; otherwise the icon row keyed by the script id is deleted.
     */
    private void doRemoveIvrScriptIcon(Long scriptId) {
        if (scriptId == null) {
            log.error("Error while removing IVR script icon. Script Id is not set");
            throw new IllegalArgumentException("Script Id is not set");
        }
        IvrScriptIconDao iconDao = IvrScriptUtil.getIvrIconDao(ccs.getPartitionId());

        iconDao.deleteById(scriptId);
    }

    /**
     * Stores the data as both current and backup, creates under the IVR lock if the name is free,
     * sets the latest version and caches both the full and light values.
     */
    public IvrScriptValue createIvrScript(String name, String data) throws FinderException, CreateException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to createIvrScript " + name);
        }

        IvrScriptValue scriptValue = new IvrScriptValue();

        // save IVR script
        IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());

        scriptValue.setData1(data);
        scriptValue.setBackup(data);
        scriptValue.markAsUpdatedByUser();

        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 8);
        try {
            try {
                // A found script means the name is taken; ObjectNotFoundException lets creation go
                // on.
                scriptLH.findByName(domainId, name);
                log.warn("Cannot create " + name + ", ivr script already exists");
                throw new CreateException(name + " already exists in domain " + ccs.getDomainName());
            } catch (ObjectNotFoundException e) {
                // create script
            }
            scriptValue.setName(name);

            // create ivr script
            IvrScriptLocal scriptLocal = scriptLH.create(domainId, scriptValue);
            scriptLocal.setVersion(IvrUpdatesHolder.LATEST_VERSION);
            scriptValue.setId(scriptLocal.getPrimaryKey());
            // reload
            try {
                // Reloaded by name so the cache gets the stored value; a failure becomes
                // CreateException.
                scriptLocal = scriptLH.findByName(domainId, name);
            } catch (ObjectNotFoundException onfe) {
                log.error("Could not create IVR script " + name, onfe);
                throw new CreateException("Could not create " + name);
            }
            scriptValue = scriptLocal.getIvrScriptValue();
            ccs.getObjectsManager().update(ObjectType.IVRSCRIPT, scriptValue, ObjectType.IVRSCRIPT,
                    scriptValue.toLightValue());

        } finally {
            lock.release();
        }

        log.info("Created IVR script " + scriptValue);

        return scriptValue;
    }

    /**
     * Works on a copy of the value; checks the name, parses the script, binds it to this domain,
     * optionally validates child scripts, records child relations, then creates and caches it.
     */
    public IvrScriptValue createIvrScript(IvrScriptValue value, boolean fullValidation) throws CreateException, ScriptException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to createIvrScript " + value.getName());
        }

        IvrScriptValue scriptValue = new IvrScriptValue(value);

        // save IVR script
        IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());

        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 8);
        try {
            try {
                scriptLH.findByName(domainId, scriptValue.getName());
                log.warn("Cannot create " + scriptValue.getName() + ", ivr script already exists");
                throw new CreateException(scriptValue.getName() + " already exists in domain " + ccs.getDomainName());
            } catch (FinderException e) {
                // create script
            }

            IVRScript script = null;
            try {
                // Parsing failures are logged and rethrown before anything is written.
                script = IVRSerializer.getInstance().unmarshall(scriptValue);
            } catch (ScriptException e) {
                log.error("Cannot check scripts consistency. Error during unmarshalling", e);
                throw e;
            } catch (RuntimeException re) {
                log.error("Cannot check scripts consistency. Error during unmarshalling", re);
                throw re;
            }
            // A script carrying another domain id is rebound to this domain and re-serialized; a
            // marshalling failure only logs and keeps the original data.
            if (!domainId.equals(script.getDomainId())) {
                script.setDomainId(domainId);
                try {
                    scriptValue.setData1(IVRSerializer.marshalScript(script));
                } catch (JAXBException e) {
                    log.warn("Couldn't marshal script: " + e.getMessage());
                }
            }
            // The backup keeps the caller's original data, not the rebound copy.
            scriptValue.setBackup(value.getData1());
            scriptValue.markAsUpdatedByUser();

            if (fullValidation) {

                // Full validation loads the script into a test executor; errors from it or its
                // children are gathered into one ScriptException.
                IvrExecutor exec = ivrExecutorMgr.testLoadIvrScript(scriptValue, fullValidation);

                Collection<ScriptException> errors = exec.getErrorsIncludeChildren();
                if (!errors.isEmpty()) {
                    ScriptException se = new ScriptException("Child scripts contain errors", scriptValue.getName());
                    for (ScriptException e : errors) {
                        se.addProblem(e);
                    }
                    throw se;
                }
            }
            // Child links come from the parsed script's child ids.
            updateChildParentScriptRalations(scriptValue, script);


            // create ivr script
            IvrScriptLocal scriptLocal = scriptLH.create(domainId, scriptValue);
            scriptLocal.setVersion(IvrUpdatesHolder.LATEST_VERSION);
            scriptValue.setId(scriptLocal.getPrimaryKey());
            // reload
            try {
                scriptLocal = scriptLH.findByName(domainId, scriptValue.getName());
            } catch (FinderException onfe) {
                log.error("Could not create IVR script " + scriptValue.getName(), onfe);
                throw new CreateException("Could not create " + scriptValue.getName());
            }
            scriptValue = scriptLocal.getIvrScriptValue();
            // Cached under both the full and the light IVRSCRIPT views.
            ccs.getObjectsManager().update(ObjectType.IVRSCRIPT, scriptValue, ObjectType.IVRSCRIPT,
                    scriptValue.toLightValue());
        } finally {
            lock.release();
        }

        log.info("Created IVR script " + scriptValue);

        return scriptValue;

    }

    /**
     * Ownership removal wraps the whole operation. Inside the IVR lock and a database transaction
     * the script is checked for use, its executor and icon are dropped, it is removed and
     * committed, the cache is updated, and only then is the ownership change committed.
     */
    public void removeIvrScript(Long scriptId, RoledId roledId) throws FinderException,
                                                                       RemoveException, RemovingObjectIsInUseException, RemovingObjectIsInUseByCampaignDispositionException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to removeIvrScript " + scriptId);
        }
        try (ObjectOwnershipManager.OwnershipTransaction ownershipTransaction = ccs.getObjectOwnershipManager().removeOwnershipInOwnTransaction(
                EntityId.EntityType.IVR.withId(scriptId), roledId)) {

            Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 10);
            try {

                try(Transaction tx = TransactionUtils.beginJoinableTransaction()) {

                    // Ownership work joins the same transaction as the script removal.
                    ownershipTransaction.doWork();
                    IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());
                    IvrScriptLocal scriptLocal;
                    scriptLocal = scriptLH.findByPrimaryKey(scriptId);
                    IvrScriptValue scriptValue = scriptLocal.getIvrScriptValue();
                    // check if not in use
                    checkIsObjectInUse(scriptValue);
                    // The executor and icon go before the script row is removed.
                    ivrExecutorMgr.removeIvrExecutor(scriptValue.getId());
                    doRemoveIvrScriptIcon(scriptId);
                    scriptLocal.remove();
                    tx.commit();
                    ccs.getObjectsManager().remove(ObjectType.IVRSCRIPT, scriptId, roledId,
                            ObjectType.IVRSCRIPT, scriptId);
                    ccs.getObjectsManager().remove(ObjectType.IVR_SCRIPT_ICON, scriptId, roledId);
                    ownershipTransaction.commit();
                }

            } catch (FinderException | RemoveException | RemovingObjectIsInUseException | RemovingObjectIsInUseByCampaignDispositionException exception) {
                log.error("Error while removing IVR script " + scriptId, exception);
                throw exception;
            }
            catch (RuntimeException re) {
                // Walks the cause chain to the first Hibernate ConstraintViolationException; the
                // empty loop body only advances t.
                Throwable t;
                for (t = re; t != null && !(t instanceof ConstraintViolationException); t = t.getCause()) {
                }
                // A constraint violation is reported as in-use, listing the scripts that call this
                // one.
                if (t != null) {
                    log.warn("Constraint violation detected when removing IVR script, "
                            + "most probably it's used by another IVR script. Translating to RemovingObjectIsInUseException", t);
                    throw new RemovingObjectIsInUseException(ObjectType.IVRSCRIPT, getScriptUses(scriptId), null);
                }
                log.error("RuntimeException occured when removing IVR script:", re);
                throw re;
            } finally {
                lock.release();
            }
        }
        log.info("Removed IVR script " + scriptId);
    }

    /**
     * Ids of scripts that call this one; a missing script yields an empty list.
     */
    private Collection<Long> getScriptUses(Long scriptId) {
        ArrayList<Long> ids = new ArrayList<Long>();
        IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());
        try {
            IvrScriptLocal scriptLocal = scriptLH.findByPrimaryKey(scriptId);
            ids.addAll(scriptLocal.getParentScripts().stream().map(local->local.getId()).collect(Collectors.toList()));
        } catch (FinderException e) {
            log.warn("Failed to find scriptLocal", e);
        }

        return ids;
    }

    /**
     * Default save: no version correction, full consistency checks.
     */
    public void saveIvrScript(IvrScriptValue scriptValue) throws FinderException, ScriptException {
        saveIvrScript(scriptValue, false, true);
    }

    /**
     * Parses the script, binds it to this domain, checks its timeout, then under the IVR lock
     * (only when ensureConsistency) checks callers and campaign schedules, test-loads it, updates
     * relations and data, stores it, installs the executor and refreshes the cache.
     */
    public void saveIvrScript(IvrScriptValue scriptValue, boolean needVersionCorrect, boolean ensureConsistency)
            throws FinderException, ScriptException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to saveIvrScript " + scriptValue);
        }

        IvrScriptLocal scriptLocal = null;
        IVRScript script = null;
        try {
            script = IVRSerializer.getInstance().unmarshall(scriptValue);
        } catch (ScriptException e) {
            log.error("Cannot check scripts consistency. Error during unmarshalling", e);
            throw e;
        } catch (RuntimeException re) {
            log.error("Cannot check scripts consistency. Error during unmarshalling", re);
            throw re;
        }
        // A script carrying another domain id is rebound and re-serialized; marshalling failure
        // only logs.
        if (!domainId.equals(script.getDomainId())) {
            script.setDomainId(domainId);
            try {
                scriptValue.setData1(IVRSerializer.marshalScript(script));
            } catch (JAXBException e) {
                log.warn("Couldn't marshal script: " + e.getMessage());
            }
        }
        // Allowed timeout range is 60000 to 86340000 ms, that is 1 minute to 23 hours 59 minutes;
        // a value outside it is refused before locking.
        long max_timeout  = 86340000L;
        long min_timeout = 60000L;
        if ((script.getTimeout() < min_timeout) || (script.getTimeout() > max_timeout)) {
            log.warn("Script timeout = " + script.getTimeout() + " is invalid. Value between " + min_timeout + " and " + max_timeout+ " milliseconds");
            throw new ScriptException("IVR timeout is not in allowed interval, please correct before save", scriptValue.getName());
        }

        IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());

        // The lock is taken only for consistent saves, and the finally block releases it only in
        // that case, so the null lock is never touched.
        Releasable lock;
        if (ensureConsistency) {
            lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 14);
        } else {
            lock = null;
        }
        try {
            try {
                scriptLocal = scriptLH.findByName(domainId, scriptValue.getName());
            } catch (FinderException fe) {
                log.error("Error while finding IVR script " + scriptValue);
                throw fe;
            }
            // Forced saves skip the checks against calling scripts and campaign schedules.
            if (ensureConsistency) {
                // Tells which check failed: caller errors are wrapped as "Parent script ... has
                // errors", schedule errors are rethrown unchanged.
                boolean isErrorInCallingScript = true;
                try {

                    checkCallingScriptsConsistency(script, scriptLocal);
                    isErrorInCallingScript = false;
                    // check campaign schedule consistency
                    checkCampaignSchedulesConsistency(script, scriptLocal);
                } catch (ScriptException se) {
                    if (!isErrorInCallingScript) {
                        throw se;
                    }
                    ScriptException rse = new ScriptException("Parent script " + se.getScriptName() + " has errors",
                            scriptValue.getName());
                    rse.addProblem(se);
                    se.addProblem(new Exception(se.getMessage()));
                    throw rse;
                } catch (RuntimeException re) {
                    log.error("Error while saving script:" + scriptValue.getName()
                            + " Could not check scripts and campaigns that use this script. " + re);
                    throw re;
                }
            }

            // reconstruct executor
            IvrExecutor exec = ivrExecutorMgr.testLoadIvrScript(scriptValue, ensureConsistency);

            // On a forced save these errors are ignored and the save proceeds.
            Collection<ScriptException> errors = exec.getErrorsIncludeChildren();
            if (ensureConsistency && !errors.isEmpty()) {
                ScriptException se = new ScriptException("Child scripts contain errors", scriptValue.getName());
                for (ScriptException e : errors) {
                    se.addProblem(e);
                }
                throw se;
            }

            // Relations come from the parsed script, data from the executor's own script.
            updateChildParentScriptRalations(scriptValue, script);
            updateScriptData(scriptValue, exec.getScript());
            try {
                // The version is always set to the latest; the mark records a user edit or a
                // forced rollback.
                scriptValue.setVersion(IvrUpdatesHolder.LATEST_VERSION);
                if (ensureConsistency) {
                    scriptValue.markAsUpdatedByUser();
                } else {
                    scriptValue.markAsRolledBackForcibly();
                }
                // Auth profile ids used by the script are stored with it so auth profile usage can
                // later be found in the database.
                scriptLH.update(domainId, scriptValue, IvrScriptLocalHome.UsedDependencies.builder()
                        .authProfileIds(IvrScriptUtils.getAuthProfileIdsUsedIn(script)).build());
            } catch (FinderException fe) {
                log.error("Error while saving IVR script " + scriptValue);
                throw fe;
            }
            // The executor is installed only after the database update succeeded, then campaigns
            // are notified.
            ivrExecutorMgr.putIvrExecutor(exec);
            ccs.getCampaignController().onIvrScriptSaved(exec);

            // reload IVR script
            IvrScriptValue value = scriptLocal.getIvrScriptValue();
            ccs.getObjectsManager().update(ObjectType.IVRSCRIPT, value, ObjectType.IVRSCRIPT,
                    value.toLightValue());
        } catch (RuntimeException e) {
            log.error("RuntimeException occured while saving IVR script: ", e);
            throw e;
        } catch (ScriptException e) {
            log.error("RuntimeException occured while saving IVR script: ", e);
            throw e;
        } catch (FinderException e) {
            log.error("RuntimeException occured while saving IVR script: ", e);
            throw e;
        } finally {
            if (ensureConsistency) {
                lock.release();
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Saved IVR Script " + scriptValue);
        }
    }

    /**
     * Diffs the stored child list against the parsed script's child ids: children no longer called
     * are removed, new ones added. Unknown ids are logged and skipped, duplicates ignored, and a
     * script is never added as its own child.
     */
    private void updateChildParentScriptRalations(IvrScriptValue value, IVRScript script) {
        Collection<IvrScriptLightValue> oldScriptSet = new ArrayList<IvrScriptLightValue>();
        for (IvrScriptLightValue calledScript : value.getIvrScripts()) {
            oldScriptSet.add(calledScript);
        }

        Collection<IvrScriptLightValue> newScriptSet = new ArrayList<IvrScriptLightValue>();
        for (Long childId : script.getChildScripts()) {
            IvrScriptLocal scriptLocal = null;
            try {
                scriptLocal = IvrScriptUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(childId);

                IvrScriptLightValue lightVal = scriptLocal.getIvrScriptLightValue();
                if (!newScriptSet.contains(lightVal)) {
                    newScriptSet.add(lightVal);
                }
            } catch (FinderException fe) {
                log.warn("Cannot find IVR script with id " + childId);
            }
        }

        for (IvrScriptLightValue lightVal : oldScriptSet) {
            if (!newScriptSet.contains(lightVal)) {
                value.removeIvrScript(lightVal);
            }
        }
        for (IvrScriptLightValue lightVal : newScriptSet) {
            if (!oldScriptSet.contains(lightVal)) {
                if (Objects.equals(value.getId(), lightVal.getId())) {
                    continue; // do not add script as child of itself
                }
                value.addIvrScript(lightVal);
            }
        }
    }

    /**
     * Re-serializes the script into the value; a failure is logged and the old data kept.
     */
    private void updateScriptData(IvrScriptValue scriptValue, IVRScript script) {
        try {
            scriptValue.setData1(IVRSerializer.marshalScript(script));
        } catch (JAXBException e) {
            log.info("Couldn't update scriptValue, cause: " + e.getMessage());
        }
    }

    @Override
    public IvrScriptValue getIvrScriptAttributes(CCSessionId sessionID, Long id) throws FinderException {

        if (log.isDebugEnabled())
            log.debug("Attempting to getIvrScriptAttributes for IVR script id=" + id);

        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        IvrScriptLocal scriptLocal = null;
        IvrScriptValue script = null;

        try {
            // The script is found before the lock is taken; a missing id is logged and rethrown.
            scriptLocal = IvrScriptUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(id);
        } catch (FinderException fe) {
            log.error("Error while finding IVR script id=" + id, fe);
            throw fe;
        }

        Releasable holdObject = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.IVR, 1);
        try {
            // Returns the latest-version form of the script from the executor manager, then adds
            // campaign names, parent script names and any validation errors as attributes.
            script = ivrExecutorMgr.getLatestVersionIvrScript(scriptLocal);

            script.setAttribute("campaigns", scriptLocal.getRelatedCampaignNames());
            script.setAttribute("parentScripts", scriptLocal.getParentScriptNames());
            addScriptErrorsAttribute(script);
        } catch (FinderException fe) {
            log.error("Error while finding IVR script id=" + id, fe);
            throw fe;
        } finally {
            holdObject.release();
        }

        if (log.isDebugEnabled())
            log.debug("Got attributes for IVR script " + script);

        return script;
    }

    /**
     * Validates only scripts with more than one module, using current CRM fields, CAVs and number
     * format. A ScriptException is attached as the scriptErrors attribute; other failures are only
     * logged.
     */
    private void addScriptErrorsAttribute(IvrScriptValue script) {
        try {
            IVRScript ivrScript = IVRSerializer.getInstance().unmarshall(script);
            if(ivrScript.getModulesCount() > 1) {
                ivrScript.updateCRMVariables(ccs.getCRMTable().getCRMStructureExtLight());
                ivrScript.setCavs(ccs.getObjectsManager().getCache().getCavs().getValues());
                ivrScript.setNumberFormat(getNumberFormat());
                ivrScript.validate(IVRScript.buildDisabledFeatures(isIvrRecognitionEnabled(),
                        hasTenantFeature(TenantFeature.CONTACT_CENTER_AI)));
            }
        } catch (ScriptException e) {
            script.setAttribute("scriptErrors", e);
        } catch (Exception t) {
            log.warn("Failed to check ivr script for errors: " + t.getMessage());
        }
    }


    @Override
    public Collection<Variable> getIvrScriptVariables(Long scriptId, int attribute)
            throws FinderException, ScriptException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getIvrScriptVariables for scriptId=" + scriptId + "; attribute=" + attribute);
        }

        IVRScript script = getCachedIvrScript(scriptId);

        // A null variable collection for the attribute becomes an empty list.
        return MoreObjects.firstNonNull(script.getVariables(attribute), Collections.emptyList());
    }

    /**
     * Reads the script from the cache, not the database: null id throws IllegalArgumentException,
     * a missing script FinderException, an unparsable or null result ScriptException.
     */
    private IVRScript getCachedIvrScript(Long scriptId) throws FinderException, ScriptException {
        if (scriptId == null) {
            log.error("Error while retrieving IVR script variables: scriptId is not set");
            throw new IllegalArgumentException("Script Id is not set");
        }

        IvrScriptValue ivrScriptValue = ccs.getObjectsManager().getCache().getIvrScripts().findById(scriptId);
        if (ivrScriptValue == null) {
            log.error("Error while retrieving IVR script variables: IvrScriptValue with id=" + scriptId + " is not found");
            throw new FinderException("IvrScriptValue with id=" + scriptId + " is not found");
        }

        IVRScript script;
        try {
            script = IVRSerializer.getInstance().unmarshall(ivrScriptValue);
        } catch (ScriptException | RuntimeException e) {
            log.error("Error while retrieving IVR script variables: cannot unmarshall IVR script " + ivrScriptValue.getName(), e);
            throw e;
        }

        if (script == null) {
            log.error("Error while retrieving IVR script variables: cannot unmarshall IVR script " + ivrScriptValue.getName());
            throw new ScriptException("Cannot unmarshall IVR script", ivrScriptValue.getName());
        }

        return script;
    }


    @Override
    public Collection<IvrScriptValue> getIvrScripts(CCSessionId sessionID) {
        Collection<IvrScriptValue> scripts = null;

        if (log.isDebugEnabled())
            log.debug("Attempting to getIvrScripts");
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        try {
            scripts = IvrScriptUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(domainId);
        } catch (Exception e) {
            log.error("Error during getIvrScripts", e);
            // Any lookup error is logged and an empty list returned.
            scripts = new ArrayList<>();
        }

        if (log.isDebugEnabled())
            log.debug("Got " + scripts.size() + " campaign(s)");

        return scripts;
    }

    /**
     * For every script that calls this one, its executor checks the calls into this script against
     * the modified version. Each mismatch becomes a VariableInUseException naming the caller, and
     * all are thrown together.
     */
    private void checkCallingScriptsConsistency(IVRScript modifiedScript, IvrScriptLocal scriptLocal) throws ScriptException {
        if (log.isDebugEnabled())
            log.debug("entering checkCallingScriptsConsistency for script " +
                    ccs.getObjectsManager().getCache().getIvrScripts().getName(scriptLocal.getId()));
        Collection<IvrScriptLocal> parentScripts = scriptLocal.getParentScripts();
        List<ArgumentMismatchException> exceptions = new ArrayList<>();
        ScriptException se = new ScriptException("Cannot save script. " +
                "Variables are being used by other scripts.",
                ccs.getObjectsManager().getCache().getIvrScripts().getName(scriptLocal.getId()));
        for (IvrScriptLocal callingScriptlocal : parentScripts) {
            IvrScriptValue callingScriptValue = callingScriptlocal.getIvrScriptValue();
            // The caller's executor is loaded if not cached, so its parsed script is available.
            IvrExecutor exec = ivrExecutorMgr.getOrLoadIvrScript(callingScriptlocal.getId()).getIvrExecutor();
            IVRScript callingScript = exec.getScript();
            try {
                callingScript.checkForeignScriptModulesConsistency(modifiedScript, scriptLocal.getId(), exceptions);
            } catch (VariableException ve) {
                se.addProblem(ve);
            }
            for (ArgumentMismatchException e : exceptions) {
                se.addProblem(new VariableInUseException(VariableInUseException.ObjectType.IVR_SCRIPT,
                        callingScriptValue.getName(), e));
                if (log.isDebugEnabled())
                    log.debug("Script is not consistent due to variable parameters. " + e.getMessage(), e);
            }
            // The list is reused per caller and cleared, so each mismatch is attributed to the
            // right caller.
            exceptions.clear();
        }
        if (se.hasProblems())
            throw se;
    }


    /**
     * Loops though all campaigns from cache and sets the prompts (prompt, promptForWhispering,
     * promptForAnswerMachine and promptForQueueTimeout) to the promptValue
     * where the campaign's prompt id equals to the promptValue's id
     *
     * @param promptValue PromptValue object
     * @return true if at least one campaign prompt was replaced
     */
    public boolean updatePromptsInPDCampignCache(PromptValue promptValue) {
        // Cached campaign values are changed in place; nothing is pushed back to the objects
        // manager.
        Collection<PDCampaignValue> campaigns = ccs.getObjectsManager().getCache().getCampaigns().getValues();
        boolean result = false;
        for (PDCampaignValue campaign : campaigns) {
            PromptValue prompt = campaign.getPrompt();
            if (prompt != null && promptValue.getId().equals(prompt.getId())) {
                campaign.setPrompt(promptValue);
                result = true;
            }
            prompt = campaign.getPromptForWhispering();
            if (prompt != null && promptValue.getId().equals(prompt.getId())) {
                campaign.setPromptForWhispering(promptValue);
                result = true;
            }
            prompt = campaign.getPromptForAnswerMachine();
            if (prompt != null && promptValue.getId().equals(prompt.getId())) {
                campaign.setPromptForAnswerMachine(promptValue);
                result = true;
            }
            prompt = campaign.getPromptForQueueTimeout();
            if (prompt != null && promptValue.getId().equals(prompt.getId())) {
                campaign.setPromptForQueueTimeout(promptValue);
                result = true;
            }

        }
        return result;
    }

    /**
     * Checks in order campaigns, IVR scripts, dispositions, workflows, connectors and domain
     * schedules; the first one that throws stops the rest. For example, a list used by a campaign
     * fails before the IVR check.
     */
    @Override
    public List<Runnable> checkIsObjectInUse(NamedValue object)
            throws RemoveException, RemovingObjectIsInUseException,
            RemovingObjectIsInUseByCampaignDispositionException {
        List<Runnable> postDeleteActions = checkIsObjectInUseByCampaign(object);
        checkIsObjectInUseByIvrScript(object);
        dispositionManager.checkIsObjectInUseByDisposition(object);

        ccs.getWorkflowManager().checkIsObjectInUse(object);
        ccs.getConnectors().checkIsObjectInUse(object);
        ccs.getDomainScheduleManager().checkIsObjectInUse(object);
        // A null list from the campaign check becomes an empty list, so callers always get a list.
        return postDeleteActions == null ? new ArrayList<Runnable>() : postDeleteActions;
    }

    /**
     * A user used by a running IVR cannot go inactive; otherwise all of the user's sessions,
     * selected by "*", are logged out.
     */
    public void onUserGoesInactive(UserValue user) throws CannotChangeAgentActivityStatusUsedInIvrException {
        Collection<String> ivrs = getRunningIvrsUserIsUsedIn(user.getId());
        if (ivrs != null && ivrs.size() > 0) {
            CannotChangeAgentActivityStatusUsedInIvrException ex =
                    new CannotChangeAgentActivityStatusUsedInIvrException(ivrs);
            throw ex;
        }
        ccs.getUserSessionManager().logoutUser(user.getName(),
                "*",
                true,
                -6L,
                1L);
    }

    /**
     * Refuses removal of the agent role while a running IVR uses the user.
     */
    public void onUserAgentRoleRemoving(UserValue user) throws CannotRemoveAgentRoleUsedInIvrException {
        Collection<String> ivrs = getRunningIvrsUserIsUsedIn(user.getId());
        if (ivrs != null && ivrs.size() > 0) {
            CannotRemoveAgentRoleUsedInIvrException ex =
                    new CannotRemoveAgentRoleUsedInIvrException(ivrs);
            throw ex;
        }
    }

    /**
     * Returns null, not an empty set, when no cached executor uses the user; the caller methods
     * above check for null.
     */
    public Collection<String> getRunningIvrsUserIsUsedIn(Long id) {
        Collection<String> result = null;
        for (IvrExecutor ie : ivrExecutorMgr.getAllCachedIvrExecutors()) {
            if (ie.getModuleNamesUserIsUsedIn(id) != null) {
                (result == null ? (result = new HashSet<String>()) : result).add(ie.getScriptName());
            }
        }
        return result;
    }

    /**
     * Auth profiles are looked up in the database for every script of the domain; other objects
     * are checked only against cached executors.
     */
    public List<Long> getScriptsObjectUsedIn(NamedObject object) {
        List<Long> res = new ArrayList<Long>();
        if (object instanceof AuthProfileValue) {
            IdObject<Long> authProfileValue = (AuthProfileValue) object;
            IvrScriptLocalHome scriptLH = IvrScriptUtil.getLocalHome(ccs.getPartitionId());
            res.addAll(scriptLH.findScriptIdsUsingAuthProfile(authProfileValue.getId(), domainId));
        } else
            for (IvrExecutor e : ivrExecutorMgr.getAllCachedIvrExecutors()) {
                if (e.checkIsObjectInUse(object)) {
                    res.add(e.getId());
                }
            }
        return res;
    }

    /**
     * Checks only executors currently cached, returning their script names.
     */
    public Collection<String> getScriptsCRMFieldUsedIn(String fieldName) {
        ArrayList<String> res = new ArrayList<String>();
        for (IvrExecutor e : ivrExecutorMgr.getAllCachedIvrExecutors()) {
            if (e.getScript().checkIsCRMFieldInUse(fieldName)) {
                res.add(e.getScriptName());
            }
        }
        return res;
    }

    /**
     * Any script using the object blocks removal, listing the script ids.
     */
    public void checkIsObjectInUseByIvrScript(NamedObject object) throws RemovingObjectIsInUseException {
        if (log.isTraceEnabled()) {
            log.trace("Entering checkIsObjectInUseByIvrScript, DomainLocal: " + domainLocal +
                    ", object: " + object);
        }
        List<Long> scriptIds = getScriptsObjectUsedIn(object);
        if (scriptIds != null && !scriptIds.isEmpty()) {
            throw new RemovingObjectIsInUseException(ObjectType.IVRSCRIPT, scriptIds, ccs.getObjectsManager().getCache().getIvrScripts());
        }
    }

    /**
     * Types outside the listed set return null. Each supported type is looked up against campaigns
     * and throws when one uses it; otherwise an empty list of post-delete actions is returned.
     */
    private List<Runnable> checkIsObjectInUseByCampaign(NamedObject object) throws RemoveException, RemovingObjectIsInUseException {
        if (log.isTraceEnabled()) {
            log.trace("Entering checkIsObjectInUseByCampaign, DomainLocal: " + domainLocal +
                    ", object: " + object);
        }

        if (!(object instanceof UserGroupValue) && !(object instanceof PromptValue) &&
                !(object instanceof ConnectorLightValue) && !(object instanceof PDDispositionValue) &&
                !(object instanceof PDListValue) && !(object instanceof DialProfileValue) &&
                !(object instanceof IvrScriptValue) && !(object instanceof ReasonCodeLightValue) &&
                !(object instanceof PDCampaignValue) && !(object instanceof CAVFullValue)) {
            return null;
        }

        PDCampaignLocalHome campaignLH = PDCampaignUtil.getLocalHome(ccs.getPartitionId());
        if (object instanceof PDListValue) {
            PDListValue list = (PDListValue) object;
            Collection<String> campaignNames = null;
            try {
                // A finder failure for a list is logged and the list treated as unused.
                campaignNames = campaignLH.searchOutgoingCampaignsWithList(domainId, list.getId(), 1);
                if (campaignNames.size() > 0)
                    throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                            CCUtils.getObjectIdsFromNames(campaignNames, ccs.getObjectsManager().getCache().getCampaigns()),
                            ccs.getObjectsManager().getCache().getCampaigns());
                return null;//PDListLocalObject is not used in campaigns. it's ok to delete
            } catch (FinderException fe) {
                log.info("Can not find campaigns associated with list " + list.getName() +
                        " (id=" + list.getId() + ")", fe);
                return null;
            }
        }
        if (object instanceof ReasonCodeLightValue) {
            try {
                // A reason code missing from the database becomes RemoveException; otherwise its
                // linked campaigns block removal.
                ReasonCodeLocal rcl = ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(((ReasonCodeLightValue) object).getId());
                Set<PDCampaignLocal> campaigns = rcl.getPDCampaigns();

                // fill in campaigns IDs
                Collection<Long> campaignIds = new ArrayList<Long>(campaigns.size());
                for (PDCampaignLocal rdcl : campaigns) {
                    campaignIds.add(rdcl.getId());
                }

                if (campaigns.size() > 0) {
                    throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                            campaignIds, ccs.getObjectsManager().getCache().getCampaigns());
                }
            } catch (FinderException fe) {
                throw new RemoveException("Cannot find reason code object in DB! " + object);
            }
        }

        // Skill usage is checked against campaign dial settings in this partition and domain.
        if (object instanceof UserGroupValue) {
            Set<Long> campaignIds = CampaignDialSettingsValidationUtils.get().checkIsSkillInUse(partitionId, domainId, ((UserGroupValue) object).getId());
            if (!campaignIds.isEmpty()) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN, campaignIds,
                        ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof PDCampaignValue) {
            PDCampaignValue checkedCampaign = (PDCampaignValue) object;
            // An inbound campaign surveyed by another campaign cannot be removed.
            if (CampaignUtils.isInbound(checkedCampaign)) {
                Long surveyedCampaignId = campaignLH.findSurveyedCampaignId(checkedCampaign.getId());
                if  (surveyedCampaignId != null) {
                    throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                            Arrays.asList(surveyedCampaignId), ccs.getObjectsManager().getCache().getCampaigns());
                }
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        // A CAV used as the survey field of a campaign cannot be removed.
        if (object instanceof CAVFullValue) {
            CAVFullValue checkedSurveyCav = (CAVFullValue) object;
            Long surveyedCampaignId = campaignLH.findSurveyedCampaignIdByCavId(checkedSurveyCav.getId());
            if  (surveyedCampaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(surveyedCampaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        // The remaining branches each ask the campaign home for one campaign id using the object
        // and refuse removal when one is found.
        if (object instanceof PromptValue) {
            PromptValue prompt = (PromptValue) object;
            Long campaignId = campaignLH.findCampaignIdByPromptId(prompt.getId());
            if (campaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(campaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof PDDispositionValue) {
            PDDispositionValue disposition = (PDDispositionValue) object;
            Long campaignId = campaignLH.findCampaignIdByDispositionId(disposition.getId());
            if (campaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(campaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof ConnectorLightValue) {
            ConnectorLightValue connector = (ConnectorLightValue) object;
            Long campaignId = campaignLH.findCampaignIdByConnectorId(connector.getId());
            if (campaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(campaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof DialProfileValue) {
            DialProfileValue profile = (DialProfileValue) object;
            Long campaignId = campaignLH.findCampaignIdByProfileId(profile.getId());
            if (campaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(campaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        if (object instanceof IvrScriptValue) {
            IvrScriptValue script = (IvrScriptValue) object;
            Long campaignId = campaignLH.findCampaignIdByScriptId(script.getId());
            if (campaignId != null) {
                throw new RemovingObjectIsInUseException(ObjectType.CAMPAIGN,
                        Arrays.asList(campaignId), ccs.getObjectsManager().getCache().getCampaigns());
            }
            return Collections.emptyList(); // we do not need to do anything after delete
        }

        return Collections.emptyList(); // we do not need to do anything after delete
    }


    /**
     * Validates entries against the cached scripts and a channel status provider built once per
     * call from the current channel config.
     */
    public IvrScheduleValidationResult validateIvrScheduleEntries(Collection<ScheduleEntry> entries) {
        return IvrScheduleUtils.validateScheduleEntries(entries, new IvrScheduleUtils.ValidationContext() {
            private final IvrChannelStatusProvider channelStatusProvider = IvrChannelStatusProvider.create(ivrChannelConfig);

            @Override
            public IVRScript getIvrScriptById(Long scriptId) throws FinderException, ScriptException {
                return getCachedIvrScript(scriptId);
            }

            @Override
            public IvrChannelStatusProvider getChannelStatusProvider() {
                return channelStatusProvider;
            }

            @Override
            public BasicLogger getLogger() {
                return log;
            }
        });
    }

    public Collection<AuthProfileValue> getAuthProfiles() throws ServerUnavailableException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getAuthProfiles");
        }
        Collection<AuthProfileValue> authProfiles = authProfileManager.getAuthProfiles();
        if (log.isDebugEnabled()) {
            log.debug("Got " + authProfiles.size() + " auth profile(s)");
        }
        // A null result from the manager becomes an empty list.
        return MoreObjects.firstNonNull(authProfiles, Collections.<AuthProfileValue>emptyList());
    }

    public AuthProfileManager getAuthProfileManager() {
        return authProfileManager;
    }

    public void updateAuthProfiles(Collection<AuthProfileValue> authProfiles, RoledId roledId)
            throws AuthProfileValidationException, ObjectDoesNotExistException, ServerUnavailableException {

        // A null collection is refused before anything is logged or sent.
        Preconditions.checkNotNull(authProfiles, "authProfiles");
        if (log.isDebugEnabled()) {
            log.debug("Attempting to updateAuthProfiles size=" + authProfiles.size() + "; roledId=" + roledId);
        }
        authProfileManager.updateAuthProfiles(authProfiles, roledId);
    }

    public void setIvrChannelConfig(IVRChannelConfig ivrChannelConfig) {
        this.ivrChannelConfig = ivrChannelConfig;
    }

    /**
     * Reads the partition's current tenant features, bypassing tenantFeatureStore.
     */
    public Set<TenantFeature> getTenantFeatures() {
        return (Set<TenantFeature>) CastUtils.cast(partLocal.getTenantFeaturesSet());
    }

    public IvrSchedulerFactory getIvrSchedulerFactory() {
        return this.ivrSchedulerFactory;
    }

    /**
     * A stored config decides; without one, the feature's default config decides.
     */
    public boolean hasGlobalFeature(GlobalVccFeature feature) {
        GlobalVccFeature.Config storedCfg = globalFeatureStore.getFeature(feature);
        return (storedCfg != null)
               ? storedCfg.isEnabled()
               : feature.getDefaultConfig().isEnabled();
    }

    public void refreshGlobalFeature(GlobalVccFeature feature) {
        if (log.isDebugEnabled()) {
            log.debug("Refresh feature=" + feature);
        }
        globalFeatureStore.refreshFeature(feature);
    }

    /**
     * Null features count as disabled; others come from the five-minute cache.
     */
    @Override
    public boolean hasTenantFeature(TenantFeature tenantFeature) {
        return (tenantFeature != null)
               ? tenantFeatureStore.getFeature(tenantFeature).booleanValue()
               : false;
    }

    /**
     * Forces the next read of this feature to come from the partition again.
     */
    public void refreshTenantFeature(TenantFeature tenantFeature) {
        if (log.isDebugEnabled()) {
            log.debug("Refresh feature=" + tenantFeature);
        }
        tenantFeatureStore.refreshFeature(tenantFeature);
    }

    /**
     * Same literal as CONFIGURATION_ROOT_PATH.
     */
    public String getVccConfigRootPath() {
        return "com.syratec.cc.conf";
    }

    /**
     * For every campaign whose IVR schedule runs this script, checks the schedule's arguments
     * against the modified script. Mismatches become VariableInUseException naming the campaign,
     * thrown together.
     */
    private void checkCampaignSchedulesConsistency(final IVRScript modifiedScript, IvrScriptLocal scriptLocal)
            throws ScriptException {
        final ScriptException se = new ScriptException(
                "Cannot save script. Variables are being used by campaign schedule(s).",
                ccs.getObjectsManager().getCache().getIvrScripts().getName(scriptLocal.getId()));
        ArrayList<ArgumentMismatchException> exceptions = new ArrayList<>();
        Collection<PDCampaignIvrScheduleValue> campaignValues = scriptLocal.getRelatedCampaignsIvrScheduleValues();
        for (PDCampaignIvrScheduleValue campaignValue : campaignValues) {
            final String scheduleStr = campaignValue.getIvrSchedule();
            final IvrSchedule schedule;
            try {
                // A schedule that cannot be parsed aborts the save with RuntimeException.
                schedule = ScheduleSerializer.getInstance().unmarshall(scheduleStr);
            } catch (Exception e) {
                log.error("Cannot unmarshall schedule for campaign " + campaignValue.getName() + " . The schedule:" + scheduleStr);
                throw new RuntimeException("Cannot read IVR schedule for campaign " + campaignValue.getName(), e);
            }
            // Domain schedules referenced by entries are resolved through the helper below.
            schedule.checkArgumentsMatch(modifiedScript, scriptLocal.getId(), scriptLocal.getName(), exceptions,
               id -> _lambda$checkCampaignSchedulesConsistency$16(id));

            if (!exceptions.isEmpty()) {
                for (ArgumentMismatchException e : exceptions) {
                    se.addProblem(new VariableInUseException(VariableInUseException.ObjectType.SCHEDULE,
                                           campaignValue.getName(), e));
                    if (log.isDebugEnabled()) {
                        log.debug("Cannot delete/modify variable which is in use: " + e.getMessage(), e);
                    }
                }
                // Cleared per campaign so each mismatch is attributed to its own campaign.
                exceptions.clear();
            }
        }
        if (se.hasProblems()) {
            throw se;
        }
    }

    /**
     * The domain schedule a campaign schedule entry refers to; null when it is not found, so the
     * entry counts as running no script.
     */
    private DomainScheduleValue _lambda$checkCampaignSchedulesConsistency$16(Long id) {
        try {
            return ccs.getDomainScheduleManager().getScheduleById(id);
        } catch (DomainScheduleException e) {
            log.warn("Couldn't find domain schedule: " + id);
            return null;
        }
    }

    /**
     * Voices come from this host's provider; naming and finder failures are wrapped in
     * RuntimeException.
     */
    private Collection<TtsVoiceValue> loadTTSVoices() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to loadTTSVoices");
        }

        Collection<TtsVoiceValue> voices;
        try {
            voices = CollectionDecorator.genericsCast(EJBUtils.getThisHost(false).getProvider().getTtsVoiceValues());
        } catch (NamingException e) {
            throw new RuntimeException(e);
        } catch (FinderException e) {
            throw new RuntimeException(e);
        }
        if (log.isDebugEnabled()) {
            log.debug("Got " + voices.size() + " voice(s)");
        }
        return voices;
    }


    
    public TtsVoices getTtsVoices() {
        return ttsVoices;
    }

    // //////////////////////// Agent Settings ////////////////////////

    public void setAgentSettings(CCSessionId sessionID, String userName, String settings)
        throws FinderException {
    
        if (log.isDebugEnabled()) {
            log.debug("Attempting to setAgentSettings for user " + userName);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        // Joinable transaction: commit on success, end in finally, so a failed lookup ends it
        // without commit.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            UserLocal user = CustomerLocalHomes.getUserHome(
                    ccs.getPartitionId())
                    .findByName(userName, domainId, true);
            user.setAgentSettings(settings);
            tx.commit();
        } finally {
            tx.end();
        }
    }

    public String getAgentSettings(CCSessionId sessionID, String userName)
        throws FinderException {

        if (log.isDebugEnabled()) {
            log.debug("Attempting to getAgentSettings for user " + userName);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        // The transaction is committed before the settings string is returned.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            UserLocal user = CustomerLocalHomes.getUserHome(
                    ccs.getPartitionId())
                    .findByName(userName, domainId, true);
            String settings = user.getAgentSettings();
            tx.commit();
            return settings;
        } finally {
            tx.end();
        }
    }

    // //////////////////////// Supervisor Settings ////////////////////////

    public void setSupervisorSettings(CCSessionId sessionID, UserLocal user, String settings) {

        if (log.isDebugEnabled()) {
            log.debug("Attempting to setSupervisorSettings for user " + user.getName());
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        // The caller supplies the user entity; no transaction or lock is opened here.
        user.setSupervisorSettings(settings);
    }

    public String getSupervisorSettings(CCSessionId sessionID, UserLocal user) {

        if (log.isDebugEnabled()) {
            log.debug("Attempting to getAgentSettings for user " + user.getName());
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        return user.getSupervisorSettings();
    }

    // //////////////////////// Trusted Origins /////////////////////////////////////////////////

    public Collection<NamedIdObject<Long>> getTrustedOrigins() {
        log.debug("getTrustedOrigins()");
        // Maps each origin to an id and URL pair; a finder failure returns an empty set.
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            Collection<TrustedOriginLocal> origins = LocalHomes.getTrustedOriginHome(false).findByDomainId(domainId);
            return NamedIdObjectFactory.create(origins, o -> o.getId(), o -> o.getOrigin()) ;
        } catch (FinderException e) {
            log.error("can't load trsuted origins for domain " + domainId, e);
            return new HashSet<NamedIdObject<Long>>();
        }
    }

    /**
     * Removes, updates, creates trusted origins passed as parameters
     *
     * @param author user that made the change
     * @param removed origins to remove
     * @param created new origins to create
     * @param updated existing origins with new URLs
     * @throws TrustedOriginNotFoundException if in updated set, ids are not found in DB
     * @throws TrustedOriginDuplicateException if trusted origin duplication happened
     * @throws NetUtils.InvalidURLException if URL is of wrong format
     */
    public void updateTrustedOrigins(UserMainLocal author,
                                     Set<Long> removed,
                                     Set<String> created,
                                     Collection<? extends NamedIdObject<Long>> updated)
            throws TrustedOriginNotFoundException, TrustedOriginDuplicateException, NetUtils.InvalidURLException {
        log.debug("updateTrustedOrigins()");
        // try to modify DB
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            // All removals, updates and creations are collected for one audit entry, logged just
            // before commit.
            TransactionChangesCollector changesCollector =
                    new TransactionChangesCollector(author, Application.VCC_ADMIN, Action.TRUSTEDORIGIN_MODIFY, null);
            // removed origins
            TrustedOriginLocalHome home = LocalHomes.getTrustedOriginHome(true);
            // Removed ids not found in this domain are skipped.
            for(Long originId : removed) {
                TrustedOriginLocal local;
                try {
                    local = home.findByIdDomainId(originId, ccs.getDomainId());
                } catch (FinderException e) {
                    // record do not exist - possible situation
                    continue;
                }
                ObjectRemovalLogger<TrustedOriginLocal> logger =
                        TrustedOriginBeanLoggerFactory.TRUSTEDORIGIN_REMOVAL_LOGGER_FACTORY.createLogger();
                logger.doSnapshot(local);
                logger.fixChanges(null, changesCollector);
                try {
                    local.remove();
                } catch (RemoveException e) {
                    throw new RuntimeException("Unepxected error while Trusted Origin removal", e);
                }
            }

            // updated origins
            for(NamedIdObject<Long> item : updated) {
                // check before modification of bean to have minimal DB operations
                //check that it's valid URL
                NetUtils.checkURL(item.getName());

                // Updates: the URL is checked first, a missing id throws, and uniqueness is
                // checked only when the URL changed.
                ObjectUpdateLogger<TrustedOriginLocal> logger =
                        TrustedOriginBeanLoggerFactory.TRUSTEDORIGIN_UPDATE_LOGGER_FACTORY.createLogger();

                TrustedOriginLocal local;
                try {
                    local = home.findByIdDomainId(item.getId(), ccs.getDomainId());
                } catch (FinderException e) {
                    throw new TrustedOriginNotFoundException(item.getId(), e);
                }
                if (!Objects.equals(local.getOrigin(), item.getName())) { //URL has been changed - check that it unique
                    checkTrustedOriginUniqueness(item.getName());
                }
                logger.doSnapshot(local);
                local.setOrigin(item.getName());
                logger.fixChanges(local, changesCollector);
            }

            // new origins
            for(String origin : created) {
                // check before creation of bean to have minimal DB operations
                // check that it's valid URL
                NetUtils.checkURL(origin);
                    // check that there are no duplicates
                checkTrustedOriginUniqueness(origin);
                TrustedOriginLocal local;
                try {
                    // New origins are checked for format and uniqueness before creation.
                    local = home.create(origin, ccs.getDomainLocal());
                } catch (CreateException e) {
                    throw new RuntimeException("Unepxected error while Trusted Origin creation", e);
                }
                ObjectCreationLogger<TrustedOriginLocal> logger =
                        TrustedOriginBeanLoggerFactory.TRUSTEDORIGIN_CREATION_LOGGER_FACTORY.createLogger();
                logger.doSnapshot(null);
                logger.fixChanges(local, changesCollector);
            }

            //DB modifications finished. Log the result.
            changesCollector.logChanges();
            // An exception before this line leaves the transaction uncommitted when it is closed.
            tx.commit();
        }
    }

    /**
     * @param origin trusted origin URL
     * @throws TrustedOriginDuplicateException if this URL already persisted in DB
     */
    private void checkTrustedOriginUniqueness(String origin) throws TrustedOriginDuplicateException {
        // A found origin means a duplicate; not-found is the unique case.
        try {
            LocalHomes.getTrustedOriginHome(true).findByOriginDomainId(origin, ccs.getDomainId());
            throw new TrustedOriginDuplicateException(origin);
        } catch (FinderException e) {
            // not found - the origin is unique
        }
    }

    // //////////////////////// Domain Settings /////////////////////////////////////////////////

    public synchronized DomainConfig getDomainConfig() {
        // Synchronized with setDomainConfig, so the reference is read consistently.
        return domainConfig;
    }

    public synchronized void setDomainConfig(DomainConfig domainConfig) {
        this.domainConfig = domainConfig;
    }

    /**
     * Returns the raw XML last cached, without a lock.
     */
    public String getDomainSettings() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getDomainSettings");
        }
        return domainSettings;
    }

    /**
     * The migration check runs before the lock. Old values are captured, the settings stored and
     * re-cached, then each changed group is broadcast to its listeners.
     */
    public void setDomainSettings(String settings, Long userID) throws PhoenixDomainConfigException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to setDomainSettings to " + settings);
        }

        validateForPhoenixCompatibility(settings);

        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
        try {
            // Old values are taken before the cache is replaced, so each comparison below sees
            // both versions.
            boolean oldReasonCodesEnabled = getDomainConfig().getReasonCodesEnabled();
            AgentMiscConfig oldAgentMiscConfig = getDomainConfig().getAgentMiscConfig();
            TimeZone oldTZ = getDomainConfig().getDefaultTimeZone();
            L360Settings oldL360Settings = getL360Settings();
            CallLoggingSettings oldCallLoggingSettings = getCallLoggingSettings();
            long oldDefCampaignForManualCalls = getDomainConfig().getDefCampaignForManualCalls();
            DomainConfig.AssociatingManualCallMode oldAssociatingManualCallMode = getDomainConfig().getAssociatingManualCallMode();
            boolean oldMaySelectNone = getDomainConfig().getMaySelectNone();

            domainSettingsLocal.setSettings(settings);
            cacheDomainSettings(settings);

            boolean newReasonCodesEnabled = getDomainConfig().getReasonCodesEnabled();
            TimeZone newTZ = getDomainConfig().getDefaultTimeZone();

            // Each group is sent only when its value changed.
            if (oldReasonCodesEnabled != newReasonCodesEnabled) {
                this.userMessenger.reasonCodesEnabled(newReasonCodesEnabled);
            }

            AgentMiscConfig newAgentMiscConfig = getDomainConfig().getAgentMiscConfig();
            if (!oldAgentMiscConfig.equals(newAgentMiscConfig)) {
                this.ccs.getAgentBroadcastMessenger().miscConfigChanged(newAgentMiscConfig);
            }

            if (!oldTZ.equals(newTZ)) {
                PublishingService publisher = this.ccs.getPublishingService();
                publisher.publishMessage(new AdminMessage(
                        6,
                        "Default domain time-zone has been changed to " + '"'
                        + UIUtils.getTimeZoneString(newTZ)
                        + "\". To apply changes, please log out and log "
                        + "back into the application.",
                        AdministratorTopic.NotificationSource.TZ_CHANGE, userID));
            }

            L360Settings newl360Settings = getL360Settings();
            if (!oldL360Settings.equals(newl360Settings)) {
                ccs.getAgentBroadcastMessenger().l360SettingsChanged(newl360Settings);
            }

            CallLoggingSettings newCallLoggingSettings = getCallLoggingSettings();
            if (!oldCallLoggingSettings.equals(newCallLoggingSettings)) {
                ccs.getAgentBroadcastMessenger().callLoggingSettingsChanged(newCallLoggingSettings);
            }

            // notify agent sessions that manual call settings have been changed
            long newDefCampaignForManualCalls = getDomainConfig().getDefCampaignForManualCalls();
            DomainConfig.AssociatingManualCallMode newAssociatingManualCallMode =
                    getDomainConfig().getAssociatingManualCallMode();
            boolean newMaySelectNone = getDomainConfig().getMaySelectNone();

            // Notifies on a changed default campaign or mode, or on a changed maySelectNone while
            // the mode is SELECT_MANUALLY; toggling maySelectNone under another mode sends
            // nothing.
            if ((oldDefCampaignForManualCalls != newDefCampaignForManualCalls)
                    || !ObjectUtils.equals(oldAssociatingManualCallMode, newAssociatingManualCallMode)
                    || ((newAssociatingManualCallMode == DomainConfig.AssociatingManualCallMode.SELECT_MANUALLY)
                            && (oldMaySelectNone != newMaySelectNone))) {
                ccs.getAgentBroadcastMessenger()
                        .manualCallSettingsChanged(newDefCampaignForManualCalls, newAssociatingManualCallMode, newMaySelectNone);
            }

            // Pushed on every save because caching the settings may have changed the auto-calls
            // threshold.
            ccs.getCallManager().setOutboundCallsConfig(outboundCallsConfig);
            ccs.getCampaignController().onDomainConfigChanged(getDomainConfig());
        } finally {
            lock.release();
        }
        if (log.isDebugEnabled()) {
            log.debug("Done setDomainSettings");
        }
    }

    /**
     * True only when the agent app type is overloaded and includes Java.
     */
    private static boolean hasJavaAgent(DomainConfig domainConfig) {
        return domainConfig.getClientAppTypeOverload() && domainConfig.getClientAppType().containsJava();
    }

    private static boolean hasJavaSupervisor(DomainConfig domainConfig) {
        return domainConfig.getSupervisorAppTypeOverload() && domainConfig.getSupervisorAppType()
                .containsJava();
    }

    /**
     * Runs only during authentication migration, and refuses settings that turn on a Java agent or
     * Java supervisor app that the current config does not have.
     */
    private void validateForPhoenixCompatibility(String settings) throws PhoenixDomainConfigException {
        if (!ccs.getPhoenixDomainInfo().isMigrating()) {
            return;
        }
        try {
            final DomainConfig newDomainConfig = new DomainConfig(settings);
            final DomainConfig currentDomainConfig = getDomainConfig();
            if (!hasJavaAgent(currentDomainConfig) && hasJavaAgent(newDomainConfig) ||
                    !hasJavaSupervisor(currentDomainConfig) && hasJavaSupervisor(newDomainConfig)) {
                throw new PhoenixDomainConfigException("Domain is under authentication migration");
            }
        } catch (XMLConfig.XMLConfigException e) {
            // invalid settings are only logged here
            log.error("Invalid domain settings: " + settings, e);
        }
    }

    /**
     * Builds a fresh value from the four fields of the current DomainConfig.
     */
    public L360Settings getL360Settings() {
        final DomainConfig domainConfig = getDomainConfig();
        final String userName = domainConfig.getL360Username();
        final byte[] password = domainConfig.getL360Password();
        final boolean assignOnScreenPop = domainConfig.getL360AssignOnScreenPop();
        final boolean reassignOnScreenPop = domainConfig.getL360ReassignOnScreenPop();
        return new L360Settings(userName, password, assignOnScreenPop, reassignOnScreenPop);
    }

    public CallLoggingSettings getCallLoggingSettings() {
        final DomainConfig domainConfig = getDomainConfig();
        return new CallLoggingSettings(domainConfig.getIsEnhancedCallLoggingEnabled());
    }

    /**
     * Copies the credential fields and the email-enabled flag from the current DomainConfig into a
     * new settings value.
     */
    public SalesforceSettings getSalesforceSettings() {
        final DomainConfig domainConfig = getDomainConfig();
        final String userName = domainConfig.getSalesforceUsername();
        final byte[] password = domainConfig.getSalesforcePassword();
        final byte[] securityToken = domainConfig.getSalesforceSecurityToken();
        final byte[] consumerKey = domainConfig.getSalesforceConsumerKey();
        final byte[] consumerSecret = domainConfig.getSalesforceConsumerSecret();
        final boolean enabled = domainConfig.getSalesforceEmailEnabled();
        return new SalesforceSettings(enabled, userName, password, securityToken, consumerKey, consumerSecret);
    }

    /**
     * getAvailableRoles
     *
     * @param sessionID <code>CCSessionId</code>
     * @return Collection of <RoleValue> objects
     * @throws FinderException
     */
    public Collection<RoleValue> getAvailablePDRoles(CCSessionId sessionID) throws FinderException {
        Collection<RoleValue> roles = null;

        if (log.isDebugEnabled()) {
            log.debug("Attempting to getAvailableRoles");
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        // The session flags decide whether DomainAdmin is offered.
        boolean[] flags = ccs.getUserSessionManager().getUserSession(sessionID).getFlags();

        roles = new ArrayList<>(5);

        try {
            RoleLocalHome roleHome = LocalHomes.getRoleHome(false);
            // Roles are added in a fixed order: Agent, DomainAdmin when allowed, DomainSupervisor,
            // Reporting, CrmManager.
            roles.add(roleHome.findByName("Agent").getRoleValue());
            // domain admin is offered only when the session user has flag 64 set
            if (FlagsUtil.isSet(flags, 64)) {
                roles.add(roleHome.findByName("DomainAdmin").getRoleValue());
            }

            roles.add(roleHome.findByName("DomainSupervisor").getRoleValue());

            roles.add(roleHome.findByName("Reporting").getRoleValue());
            roles.add(roleHome.findByName("CrmManager").getRoleValue());
        }
        catch (FinderException fe) {
            log.error("Error during getAvailablePDRoles", fe);
            throw fe;
        }

        if (log.isDebugEnabled()) {
            log.debug("Got " + roles.size() + " role(s)");
        }

        return roles;
    }

    /**
     * getStationGroups
     *
     * @param sessionID <code>CCSessionId</code>
     * @return Collection of <StationGroupValue> objects
     * @throws FinderException
     */
    public Collection<StationGroupValue> getStationGroups(CCSessionId sessionID) throws FinderException {
        Collection<StationGroupValue> stationGroups = null;

        if (log.isDebugEnabled()) {
            log.debug("Attempting getStationGroups");
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        try {
            // Station groups of this partition from the partition home.
            stationGroups = CollectionDecorator.genericsCast(partLocalHome.getStationGroups(partitionId));
        }
        catch (FinderException fe) {
            log.error("Error while getting station groups", fe);
            throw fe;
        }

        if (log.isDebugEnabled()) {
            log.debug("Got " + stationGroups.size() + " station group(s)");
        }

        return stationGroups;
    }

    /**
     * getUserDefaultFlags
     *
     * @return boolean[]
     */
    public boolean[] getUserDefaultFlags() {
        // Read live from the account extents.
        return partLocal.getAccount().getExtents().getUserDefaultFlags();
    }

    public DomainFtpValue getDomainValue(CCSessionId sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getDomainValue ");
        }

        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);

        return getDomainFtpValue();
    }

    /**
     * Three independent try blocks, so a failure in one part leaves the others filled.
     */
    private DomainFtpValue getDomainFtpValue() {
        DomainFtpValue domainFtpValue = new DomainFtpValue();
        try {
            domainFtpValue.setFtRecordingCredentials(customerSettingsLocal.getRecordingsCredentials());
            domainFtpValue.setDeleteRecordingsOnFTPUpload(domainSettingsLocal.getDeleteRecordingOnFTPUpload());
            domainFtpValue.setFtReportCredentials(customerSettingsLocal.getReportsCredentials());

            // FTP customization comes from bit 46 of the domain flags.
            domainFtpValue.setFtpCustomization(FlagsUtil.isSet(domainLocal.getFlags(), 46));
            domainFtpValue.setFtTranscriptsCredentials(customerSettingsLocal.getTranscriptsCredentials());
        }
        catch (Exception e) {
            // Fallback fills the legacy report FTP fields from the domain entity.
            log.error("failed to load the recording export config for the domain", e);

            domainFtpValue.setReportFtpHostName(domainLocal.getReportFtpHostname());
            domainFtpValue.setReportFtpUserName(domainLocal.getReportFtpUsername());
            domainFtpValue.setReportFtpPassword(domainLocal.getReportFtpPassword());
        }
        try {
            domainFtpValue.setFileNameParts(domainSettingsLocal.getRecordingPathPatten().getPatternAsList());
        }
        catch (Exception e) {
            log.warn("failed to load the recording export config for domain#" + domainId, e);
        }
        // Transcript export settings are parsed from the current settings XML.
        try {
            TranscriptsExportXMLConfig xmlConfig = new TranscriptsExportXMLConfig(domainSettingsLocal.getSettings());
            xmlConfig.fillDomainFtpValue(domainFtpValue);
        }
        catch (Exception e) {
            log.warn("Failed to load transcript export config for domain#" + domainId, e);
        }
        return domainFtpValue;
    }

    public void setDomainData(CCSessionId sessionID, DomainFtpValue dValue, Source source) {
        ccs.checkServiceState();

        ccs.checkForValidSession(sessionID);
        boolean isRecordingPathPattenChanged = false;
        boolean isTranscriptsPattenChanged = false;

        DomainFtpValue oldValue = null;
        // The domain-settings lock is taken before the transaction and released in the finally
        // block, so it is held across commit and the settings-cache refresh; every exit, including
        // the throw on failure, releases it.
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            // The old value is read inside the transaction for the audit entry written later.
            oldValue = getDomainFtpValue();
            CustomizablePathXMLConfig xmlConfigOld = new CustomizablePathXMLConfig(null);
            xmlConfigOld.setPattern("domain_customizable_path_pattern",
                    domainSettingsLocal.getRecordingPathPatten());
            RecordingPathPattern newRecordingPathPattern = new RecordingPathPattern(dValue.getFileNameParts());
            CustomizablePathXMLConfig xmlConfigNew = new CustomizablePathXMLConfig(null);
            xmlConfigNew.setPattern("domain_customizable_path_pattern", newRecordingPathPattern);
            // The patterns are compared through their XML form, so only a real change counts.
            isRecordingPathPattenChanged = !xmlConfigOld.getXML().equals(xmlConfigNew.getXML());
            log.debug("setDomainData(..) isRecordingPathPattenChanged=" + isRecordingPathPattenChanged);

            domainSettingsLocal.setRecordingPathPatten(newRecordingPathPattern);
            // Transcript settings change only when a transcript pattern is given and the resulting
            // XML differs.
            if (dValue.getTranscriptPattern() != null) {
                TranscriptsExportXMLConfig xmlConfig = new TranscriptsExportXMLConfig(domainSettingsLocal.getSettings());
                String xmlTranscriptsConfigOld = xmlConfig.getXML();
                xmlConfig.setDomainFtpValue(dValue);
                String xmlTranscriptsConfigNew = xmlConfig.getXML();
                if (xmlTranscriptsConfigNew != null && !xmlTranscriptsConfigNew.equals(xmlTranscriptsConfigOld)) {
                    isTranscriptsPattenChanged = true;
                    domainSettingsLocal.setSettings(xmlTranscriptsConfigNew);
                }
            }
            // Recording and report credentials are always written; transcript credentials only
            // when given.
            customerSettingsLocal.setRecordingsCredentials(dValue.getFtRecordingCredentials());
            domainSettingsLocal.setDeleteRecordingOnFTPUpload(dValue.isDeleteRecordingsOnFTPUpload());
            customerSettingsLocal.setReportsCredentials(dValue.getFtReportCredentials());

            if (dValue.getFtTranscriptsCredentials() != null) {
                customerSettingsLocal.setTranscriptsCredentials(dValue.getFtTranscriptsCredentials());
            }

            // Settings are read before commit and cached after it.
            String settings = domainSettingsLocal.getSettings();
            tx.commit();
            cacheDomainSettings(settings);

        }
        catch (Exception e) {
            log.error("failed to save the recording export config for the domain " + dValue.toString(), e);
            // Any failure is rethrown as RuntimeException, so the steps below run only after a
            // successful save.
            throw new RuntimeException("This feature is temporary unavailable", e);
        }
        finally {
            lock.release();
        }
        // The audit entry, credentials, pattern sync and delete rule are applied after the lock is
        // released.
        final FtpChange construct = construct(oldValue, dValue);
        EventLoggerHolder.log(logger -> logger.onFtpParamsChanged(ccs.getDomainId(), source, construct));
        FTCredentials recCred = dValue.getFtRecordingCredentials();
        ccs.setDomainCredentials(recCred);

        syncRecordingPathPattern(isRecordingPathPattenChanged);
        if (oldValue.isDeleteRecordingsOnFTPUpload() != dValue.isDeleteRecordingsOnFTPUpload()) {
            ccs.getRecordingManager()
                    .getFileExportRuleManager()
                    .setDeleteRecordingsOnFTPUpload(dValue.isDeleteRecordingsOnFTPUpload());
        }
        // The Pattern part is included only when the recording or transcript pattern changed.
        FTNotification.onDomainSettingsChanged(ccs.getDomainId(), null,
                (isRecordingPathPattenChanged || isTranscriptsPattenChanged)
                        ? EnumSet.of(FTDataPart.Part.Credentials, FTDataPart.Part.Pattern)
                        : EnumSet.of(FTDataPart.Part.Credentials));
    }

    /**
     * Calls the recording manager only when the pattern changed.
     */
    protected void syncRecordingPathPattern(boolean isRecordingPathPattenChanged) {
        if (isRecordingPathPattenChanged) {
            ccs.getRecordingManager().syncRecordingPathPattern();
        }
    }

    private static Five9AccessSettingsChange construct(
            final Five9AccessSettings oldValue, final Five9AccessSettings newValue) {
        return new Five9AccessSettingsChange(convert(oldValue), convert(newValue));
    }

    /**
     * A null value gives an empty audit object; the access mode is mapped by enum name.
     */
    private static com.syratec.audit.event.logger.Five9AccessSettings convert(final Five9AccessSettings value) {
        final com.syratec.audit.event.logger.Five9AccessSettings result = new com.syratec.audit.event.logger
                .Five9AccessSettings();
        if (value != null) {
            if (value.getAccessMode() != null) {
                result.setAccessMode(AccessMode.valueOf(value.getAccessMode()
                        .name()));
            }
            result.setFromMillis(value.getFromMillis());
            result.setToMillis(value.getToMillis());
            result.setNotifyByEmail(value.isNotifyByEmail());
            result.setEmail(value.getEmail());
        }
        return result;
    }

    private static FtpChange construct(final DomainFtpValue oldValue, final DomainFtpValue newValue) {
        return new FtpChange(convert(oldValue), convert(newValue));
    }

    /**
     * A null value gives empty parameters; each credential and pattern list is converted
     * separately.
     */
    private static FtpParams convert(final DomainFtpValue value) {
        final FtpParams result = new FtpParams();
        if (value != null) {
            result.setRecordings(new RecordingsFtpParams(
                    convert(value.getFtRecordingCredentials()),
                    value.isDeleteRecordingsOnFTPUpload(),
                    convert(value.getFileNameParts())));
            result.setScheduledReports(new ScheduledReportsFtpParams(
                    convert(value.getFtReportCredentials())));
            result.setTranscripts(new TranscriptsFtpParams(
                    convert(value.getFtTranscriptsCredentials()),
                    value.isExportChatTranscripts(),
                    value.isExportEmailTranscripts(),
                    value.isExportSocialTranscripts(),
                    convert(value.getTranscriptPattern(), value.getTranscriptsTimeZone())));
        }
        return result;
    }

    /**
     * Null items become empty patterns so the list keeps its size; the time zone uses its display
     * name.
     */
    private static TranscriptsFileNamePatterns
    convert(final List<TranscriptFileNameItem> patterns, final TimeZone tz) {
        final TranscriptsFileNamePatterns result = new TranscriptsFileNamePatterns();
        if (patterns != null) {
            List<TranscriptsFileNamePattern> list = new ArrayList<>(patterns.size());
            for (final TranscriptFileNameItem item : patterns) {
                TranscriptsFileNamePattern pattern = new TranscriptsFileNamePattern();
                if (item != null) {
                    if (item.getType() != null) {
                        pattern.setType(item.getType().getName());
                    }
                    if (item.getValue() != null) {
                        pattern.setValue(item.getValue());
                    }
                }
                list.add(pattern);
            }
            result.setPatterns(list);
            if (tz != null) {
                result.setTimeZone(tz.getDisplayName());
            }
        }
        return result;
    }

    /**
     * The time zone is taken from the items, so the last item with one wins.
     */
    private static RecordingFileNamePatterns convert(final List<RecordingFileNameItem> patterns) {
        final RecordingFileNamePatterns result = new RecordingFileNamePatterns();
        if (patterns != null) {
            List<RecordingFileNamePattern> list = new ArrayList<>(patterns.size());
            for (final RecordingFileNameItem item : patterns) {
                RecordingFileNamePattern pattern = new RecordingFileNamePattern();
                if (item != null) {
                    if (item.getType() != null) {
                        pattern.setType(item.getType().getName());
                    }
                    if (item.getConstantValue() != null) {
                        pattern.setValue(item.getConstantValue());
                    }
                    if (item.getTimeZone() != null) {
                        result.setTimeZone(item.getTimeZone().getID());
                    }
                }
                list.add(pattern);
            }
            result.setPatterns(list);
        }
        return result;
    }

    /**
     * SFTP marks the credentials secure, any other protocol not; a host with port 22 becomes
     * "host:22". Keys are recorded only as present or absent.
     */
    private static FtpCredentials convert(final FTCredentials value) {
        final FtpCredentials result = new FtpCredentials();
        if (value != null) {
            if (value.getProtocol() != null) {
                if (value.getProtocol().equals(FTCredentials.Protocol.SFTP)) {
                    result.setIsSecure(true);
                } else {
                    result.setIsSecure(false);
                }
            }

            if (value.getHost() != null && !value.getHost().isEmpty()) {
                if (value.getPort() != null) {
                    result.setHostname(value.getHost() + ":" + value.getPort());
                } else {
                    result.setHostname(value.getHost());
                }
            }

            result.setUsername(value.getUser());
            result.setUserKey(!value.getUserKeys().isEmpty());
        }
        return result;
    }

    /**
     * Uses the write-mode domain home; a failure becomes RuntimeException and the transaction
     * always ends.
     */
    public void setDispositionParamValue(DispositionParamValue val) {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            DomainLocal domainLocal = LocalHomes.getDomainHome(true)
                    .findByPrimaryKey(domainId);
            long flags = domainLocal.getFlags();
            // disposition flags are stored inverted: a set bit disables the option
            flags = FlagsUtil.set(flags, 19, !val.isCallDetailsEnabled());
            flags = FlagsUtil.set(flags, 18, !val.isCustomerDetailsEnabled());
            flags = FlagsUtil.set(flags, 20, !val.isCommentsEnabled());
            flags = FlagsUtil.set(flags, 21, !val.isWorksheetEnabled());
            domainLocal.setFlags(flags);
            tx.commit();
        }
        catch (Exception e) {
            log.error("Unable to set flags on domain with ID " + domainId, e);
            throw new RuntimeException("This feature is temporary unavailable");
        }
        finally {
            tx.end();
        }
    }

    /**
     * Reads the cached domain entity's flags and inverts each bit back into an enabled flag.
     */
    public DispositionParamValue getDispositionParamValue() {
        long flags = domainLocal.getFlags();
        DispositionParamValue val = new DispositionParamValue();
        val.setCallDetailsFlag(FlagsUtil.isNotSet(flags, 19));
        val.setCustomerDetailsFlag(FlagsUtil.isNotSet(flags, 18));
        val.setCommentsFlag(FlagsUtil.isNotSet(flags, 20));
        val.setWorksheetFlag(FlagsUtil.isNotSet(flags, 21));
        return val;
    }

    /**
     * Writes reply-to address and maximum voicemail size directly, without a lock.
     */
    public void setVM2EmailValue(DomainVM2EmailValue value) {
        domainSettingsLocal.setVm2EmailReplyToAddr(value.getReplyTo());
        domainSettingsLocal.setVm2EmailMaxVmSize(value.getMaxVMSize());
    }

    public PwdPolicy getPasswordPolicy() {
        log.debug("ENTRY getPasswordPolicy()");
        return domainSettingsLocal.getPasswordPolicy();
    }

    /**
     * After the migration has finished only a system user may change the policy. Each entry's old
     * and new values go into the audit objects, which are logged after commit.
     */
    public void setPasswordPolicy(PwdPolicy policy, boolean isSystemUser, Source source)
            throws PhoenixDomainConfigException {
        PasswordPolicies oldPolicies = new PasswordPolicies();
        PasswordPolicies newPolicies = new PasswordPolicies();
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            if (!isSystemUser && ccs.getPhoenixDomainInfo().isMigrated()) {
                throw new PhoenixDomainConfigException("Domain has finished authentication migration");
            }

            Integer oldAdminLockoutLimit = domainSettingsLocal.getAdminLockoutLimit();
            oldPolicies.setMaxAdminInvalidLoginAttempts(oldAdminLockoutLimit);
            Integer newAdminLockoutLimit = policy.getPolicyEntryValue(PwdPolicyEntry.ADMINLOCKOUT);
            newPolicies.setMaxAdminInvalidLoginAttempts(newAdminLockoutLimit);
            domainSettingsLocal.setAdminLockoutLimit(newAdminLockoutLimit);

            Integer oldUserLockoutLimit = domainSettingsLocal.getUserLockoutLimit();
            oldPolicies.setMaxInvalidLoginAttempts(oldUserLockoutLimit);
            Integer newUserLockoutLimit = policy.getPolicyEntryValue(PwdPolicyEntry.LOCKOUT);
            newPolicies.setMaxInvalidLoginAttempts(newUserLockoutLimit);
            domainSettingsLocal.setUserLockoutLimit(newUserLockoutLimit);

            // lockout is being switched on: start counting failed logins from scratch
            if (oldAdminLockoutLimit == null && oldUserLockoutLimit == null
                    && (newAdminLockoutLimit != null || newUserLockoutLimit != null)) {
                dropUsersLockout();
            }

            Integer oldMinCapitalCharsCount = domainSettingsLocal.getMinCapitalCharsCount();
            oldPolicies.setMinCapitalCharacters(oldMinCapitalCharsCount);
            Integer newMinCapitalCharsCount = policy.getPolicyEntryValue(PwdPolicyEntry.CAPITAL_SMBL);
            newPolicies.setMinCapitalCharacters(newMinCapitalCharsCount);
            domainSettingsLocal.setMinCapitalCharsCount(newMinCapitalCharsCount);

            Integer oldMinDigitalCharsCount = domainSettingsLocal.getMinDigitalCharsCount();
            oldPolicies.setMinNumberCharacters(oldMinDigitalCharsCount);
            Integer newMinDigitalCharsCount = policy.getPolicyEntryValue(PwdPolicyEntry.DIGIT);
            newPolicies.setMinNumberCharacters(newMinDigitalCharsCount);
            domainSettingsLocal.setMinDigitalCharsCount(newMinDigitalCharsCount);

            Integer oldMinPasswordLength = domainSettingsLocal.getMinPasswordLength();
            oldPolicies.setMinLength(oldMinPasswordLength);
            Integer newMinPasswordLength = policy.getPolicyEntryValue(PwdPolicyEntry.MIN_LENGTH);
            newPolicies.setMinLength(newMinPasswordLength);
            domainSettingsLocal.setMinPasswordLength(newMinPasswordLength);

            Integer oldMinSpecialCharsCount = domainSettingsLocal.getMinSpecialCharsCount();
            oldPolicies.setMinSpecialCharacters(oldMinSpecialCharsCount);
            Integer newMinSpecialCharsCount = policy.getPolicyEntryValue(PwdPolicyEntry.SPECIAL_SMBL);
            newPolicies.setMinSpecialCharacters(newMinSpecialCharsCount);
            domainSettingsLocal.setMinSpecialCharsCount(newMinSpecialCharsCount);

            boolean oldCanResetPassword = domainSettingsLocal.getCanResetPassword();
            oldPolicies.setCanRequestPassword(oldCanResetPassword);
            // Boolean entries are on when the policy contains the entry at all.
            boolean newCanResetPassword = policy.getPolicyEntryValue(PwdPolicyEntry.CANRESETPASSWORD) != null;
            newPolicies.setCanRequestPassword(newCanResetPassword);
            domainSettingsLocal.setCanResetPassword(newCanResetPassword);

            boolean oldQuestionCannotContainPassword = domainSettingsLocal.getQuestionCannotContainPassword();
            oldPolicies.setAnswerCannotContainPassword(oldQuestionCannotContainPassword);
            boolean newQuestionCannotContainPassword = policy.getPolicyEntryValue(PwdPolicyEntry.QUESTCANTCONTAINPWD)
                    != null;
            newPolicies.setAnswerCannotContainPassword(newQuestionCannotContainPassword);
            domainSettingsLocal.setQuestionCannotContainPassword(newQuestionCannotContainPassword);

            // Allowed special symbols are recorded in the audit through convertSCS.
            Integer oldAllowedSpecialSymbols = domainSettingsLocal.getAllowedSpecialSymbols();
            oldPolicies.setSpecialCharactersSet(convertSCS(oldAllowedSpecialSymbols));
            Integer newAllowedSpecialSymbols = policy.getPolicyEntryValue(PwdPolicyEntry.ALLOWEDSPECIALSMBLS);
            newPolicies.setSpecialCharactersSet(convertSCS(newAllowedSpecialSymbols));
            domainSettingsLocal.setAllowedSpecialSymbols(newAllowedSpecialSymbols);

            Integer originalLifeTime = domainSettingsLocal.getPasswordExpiration();
            oldPolicies.setUserPasswordExpires(originalLifeTime);
            Integer newLifeTime = policy.getPolicyEntryValue(PwdPolicyEntry.TIMELIFE);
            newPolicies.setUserPasswordExpires(newLifeTime);
            domainSettingsLocal.setPasswordExpiration(newLifeTime);

            Integer oldPasswordHistorySize = domainSettingsLocal.getPasswordHistorySize();
            oldPolicies.setEnforcePasswordHistory(oldPasswordHistorySize);
            Integer newPasswordHistorySize = policy.getPolicyEntryValue(PwdPolicyEntry.REUSELIFE);
            newPolicies.setEnforcePasswordHistory(newPasswordHistorySize);
            domainSettingsLocal.setPasswordHistorySize(newPasswordHistorySize);

            // passwords start expiring only now, so count their age from the current moment
            boolean startPwdExpirationFromNow = PwdVerificator.isEndlessTimeLife(originalLifeTime)
                    && !PwdVerificator.isEndlessTimeLife(newLifeTime);
            if (startPwdExpirationFromNow) {
                forceUsersChangePasswords();
            }

            Integer oldLockoutDuration = domainSettingsLocal.getLockoutDuration();
            oldPolicies.setLockoutDuration(oldLockoutDuration);
            Integer newLockoutDuration = policy.getPolicyEntryValue(PwdPolicyEntry.LOCKOUT_DURATION);
            newPolicies.setLockoutDuration(newLockoutDuration);
            domainSettingsLocal.setLockoutDuration(newLockoutDuration);

            tx.commit();
        }
        // Logged only after a successful commit.
        EventLoggerHolder.log(logger -> logger.onPasswordPoliciesChanged(domainId, source, oldPolicies, newPolicies));
    }

    /**
     * Maps 13 and 32 to their enum values; anything else, or null, gives null.
     */
    private static SpecialCharactersSet convertSCS(Integer scs) {
        if (scs != null) {
            switch (scs) {
                case 13:
                    return SpecialCharactersSet.S13;
                case 32:
                    return SpecialCharactersSet.S32;
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Clears failed login counts for every user of the domain in one transaction.
     */
    private void dropUsersLockout() {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            for (UserLocal user : CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findByDomainId(domainId, true)) {
                user.resetFailedLoginCount();
            }
            tx.commit();
        } finally {
            tx.end();
        }
    }

    /**
     * Sets every domain user's last password time to now, so password age counts from this moment.
     */
    public void forceUsersChangePasswords() {
        long currentTime = System.currentTimeMillis();
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            for (UserLocal user : CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findByDomainId(domainId, true)) {
                user.setLastPasswordTime(currentTime);
            }
            tx.commit();
        } finally {
            tx.end();
        }
    }

    public DispositionManagerImpl getDispositionManager() {
        return dispositionManager;
    }

	public AgentGroupManager getAgentGroupManager() {
        return agentGroupManager;
    }

    public CAVGroupManager getCavGroupManager() {
        return cavGroupManager;
    }

    public CAVManager getCavManager() {
        return cavManager;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

	public UnifiedCommunicationsManager getUnifiedCommunicationsManager() {
		return unifiedCommunicationsManager;
	}
	public TimeZone getDefaultTimeZone() {
		return defaultTimeZone;
	}
	
	
	/**
	 * Parses the settings and copies the derived values into fields and services, then rebuilds
	 * the number format. XML errors are logged and the rest of the steps skipped.
	 */
	private void cacheDomainSettings(String settings) {
        try {
		    domainSettings = settings;
			setDomainConfig(new DomainConfig(domainSettings));
            internalCallQueueTo = domainConfig.getInternalCallQueueTimeOut();
            internalCallTransferSkillVm = domainConfig.getInternalCallTransferSkillVm();
            vmRingTimeout = domainConfig.getVmRingTimeout();
			defaultTimeZone = domainConfig.getDefaultTimeZone();
			setAutoCallsThreshold(domainConfig.getAutoCallsThreshold());
            setStatsSettings(domainConfig);
            ccs.setRecordOnHoldType(domainConfig.getOnHoldRecordingType());
            // Needs partLocal, so this can run only after init has set it.
            updateNumberFormat();
            checkXMLErrorsInLivePersonConfiguration();
        } catch (XMLConfig.XMLConfigException ex) {
            log.error("Invalid domain settings: " + settings, ex);
        }

    }
    
    /**
     * Keeps E.164 mode and local prefixes from the current format, takes the localized flags from
     * the config, loopback numbers from the provider and strict validation from the extents.
     */
    private void updateNumberFormat() {
        boolean isLocalizedNumberDisplayFormat = domainConfig.getLocalizedNumberDisplayFormat();
        boolean isLocalizedCRMAndConnectorsFormat = domainConfig.getLocalizedCRMAndConnectorsFormat();
        PhoneUtils.NumberFormat numberFormatFromDB = partLocal.getAccount().getExtents().getNumberFormat();
        
        numberFormat = new PhoneUtils.NumberFormat(numberFormat.isE164(), numberFormat.localCountryCode(), numberFormat.localInternationalPrefix(),
                numberFormat.localNationalPrefix(), isLocalizedNumberDisplayFormat, isLocalizedCRMAndConnectorsFormat, EJBUtils.getThisProviderDidLoopbackNumbers(),
                numberFormatFromDB.isStrictValidation());
    }

	private void checkXMLErrorsInLivePersonConfiguration() {
		//Get LivePerson Account config in order to log XML parsing errors on domain settings update.
		// intentionally method does not use result of calling
		domainConfig.getLivePersonAccountConfig();
	}

	/**
	 * Pushes minimum time, speed of answer and the callback option to the stats manager.
	 */
	private void setStatsSettings(DomainConfig domainConfig) throws XMLConfig.XMLConfigException {
		int minTime = domainConfig.getMinimumTime();
		int speed = domainConfig.getSpeedOfAnswer();
		boolean useQCBTotalQueueTime = domainConfig.getQCBOption();
		ccs.getStatsManager().setStatsSettings(minTime, speed, useQCBTotalQueueTime);
	}
	
    // Internal call queue timeout
    public int  internalCallTo() {
        // Queue timeout copied from the last cached settings.
        return internalCallQueueTo;
    }    
    
    public boolean internalCallTrasferSkillVm() {
        return internalCallTransferSkillVm;
    }

    // DNC managers
	public DNCManager getDNCManager() {
		return dncManager;
	}

    public int getVmRingTimeout() {
        return vmRingTimeout;
    }

	public DialingRulesManager getDialingRulesManager() {
        return dialingRulesManager;
    }

    public AsyncStateNotificationController<DialingRuleChangedEvent> getDialingRulesNotificationController() {
        return dialingRulesManager.getNotificationController();
    }

    public long getCallsAllowedTime(boolean forceCheck) {
        // Serializes restriction evaluation on the manager itself.
        synchronized (dialingRulesManager) {
            return dialingRulesManager.getRestrictionResult(System.currentTimeMillis(), forceCheck, ccs.getTimeZoneProvider());
        }
    }
    
    /**
     * Numbers free of time-zone rules get an empty result. Otherwise the number's time zone is
     * calculated without a contact record and every manual-call restriction for it returned.
     */
    public Collection<DialingRuleRestrictionResult> getAllCallsAllowedTimes(String number, CallType callType, Long campaignId) {
        boolean isManualCall = true;
        if (tzFreeNumberChecker.isFree(number)) {
            log.debug("DialingRules are ineffective to TZ free number=" + number);
            return Collections.emptyList();
        }
        
        Long contactRecordId = null;
        StringBuilder sb = new StringBuilder()
                .append("Number: ").append(number)
                .append(", contactRecordId: ").append(contactRecordId)
                .append(", callType: ").append(callType)
                .append(", campaignId: ").append(campaignId);

        boolean followStateDialingRules = true;
        DialingRulesParamsCalculator drParamsCalc = new DialingRulesParamsCalculator(ccs, number, contactRecordId, campaignId,
                followStateDialingRules, false);
        drParamsCalc.calc();
        
        Collection allRestrictionResultsForManualCalls;
        synchronized (dialingRulesManager) {
            long currTime = System.currentTimeMillis();
            TimeZoneProvider tzProvider = ccs.getTimeZoneProvider();
            String tzId = drParamsCalc.getTimeZoneId();
            sb.append(", TimeZone ID: ").append(tzId);
            log.info("Calc all dialing restrictions based on number TimeZone");
            log.debug(sb.toString());
            // Computed under the manager's monitor with the current time.
            allRestrictionResultsForManualCalls = dialingRulesManager.getAllRestrictionResultsForManualCalls(tzProvider, tzId, currTime);
        }
        return allRestrictionResultsForManualCalls;
    }

    /**
     * This method method does the following:
     * 1. decides if dialing rule by state should apply;
     * 2. calculates number state and region fields based on input parameters;
     * 3. if dialing rule by state would not apply - only time zone will be used.;
     * 4. calls dialing rules manager do find the most relevant restriction for
     *  specified time;
     * @param number    The number to call
     * @param contactRecordId   Id of contact record have been involved into
     *                          creation of number to call.
     * @param callType  Outbound or manual call
     * @param campaignId id of the campaign from which the call is generated.
     * @return The most relevant dialing restriction for specified parameters.
     */
    public DialingRuleRestrictionResult getCallsAllowedTimes(String number, Long contactRecordId, CallType callType, Long campaignId) 
    {
        // A call type that does not belong to a campaign is treated as manual, and only manual
        // calls get the time-zone-free exemption.
        boolean isManualCall = !callType.belongToCampaign();
        if (isManualCall && tzFreeNumberChecker.isFree(number)) {
            log.debug("DialingRules are ineffective to TZ free number=" + number);
            // return noRestriction result
            return DialingRuleRestrictionResult.noRestriction();
        }
        
        StringBuilder sb = new StringBuilder()
                .append("Number: ").append(number)
                .append(", contactRecordId: ").append(contactRecordId)
                .append(", callType: ").append(callType)
                .append(", campaignId: ").append(campaignId);

        // determine if Dialing rules should apply
        boolean followStateDialingRules = true;
        // A campaign call follows state rules unless its cached campaign has the flag clear.
        if (!isManualCall) {
            PDCampaignValue campaign = ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
            // flag 33: dialing by state rules enabled for the campaign
            if (campaign != null && !FlagsUtil.isSet(campaign.getFlags(), 33)) {
                log.debug(sb.toString());
                log.debug("Dialing by state rules is disabled for campaign");
                followStateDialingRules = false;
            }
                
        }
        
        // Works out the number's time zone and region from the inputs.
        DialingRulesParamsCalculator drParamsCalc = new DialingRulesParamsCalculator(ccs, number, contactRecordId, campaignId,
                followStateDialingRules, !isManualCall);
        drParamsCalc.calc();
        
        // Three outcomes: without a contact record or with state rules off, only any-region rules
        // apply; with no known region the same; otherwise region-specific rules apply.
        synchronized (dialingRulesManager) {
            long currTime = System.currentTimeMillis();
            TimeZoneProvider tzProvider = ccs.getTimeZoneProvider();
            String tzId = drParamsCalc.getTimeZoneId(); 
            String region = drParamsCalc.getRegion();
            sb.append(", TimeZone ID: ").append(tzId);
            
            // we didn't receive contact record info we can operate only on number time zone:
            if (contactRecordId == null || !followStateDialingRules) {
                log.info("Check dialing restrictions based on number TimeZone");
                log.debug(sb.toString());
                return dialingRulesManager.getRestrictionResultOfRulesWithAnyRegion(tzProvider, tzId, isManualCall, currTime);
            }
            
            // no region known for the number: only rules with any region apply
            if (region == null) {
                log.info("Check dialing restrictions based on number TimeZone");
                log.debug(sb.toString());
                return dialingRulesManager.getRestrictionResultOfRulesWithAnyRegion(tzProvider, tzId, isManualCall, currTime);
            }
            
            log.info("Check dialing restrictions based on number TimeZone and CRM record info");
            log.debug(sb.append(", Region: ").append(region).toString());
            return dialingRulesManager.getRestrictionResult(tzProvider, tzId, region, isManualCall, currTime);
        }
    }

    /**
     * The ANI must be a master or backup DNIS of the partition, then a DNIS of a running inbound
     * campaign. A leading 0 may be dropped, so "0123" matches "123".
     */
    public ANIvalidationResult validateANI(String ani) {
         /*
         * Check domain master/backup DNISes
         */
        if (!isInternationalNumberFormat()) {
            // Without the international format a leading plus is converted first.
            ani = PhoneUtils.transformPlusToFixed(ani);
        }

        Collection<MasterBackupDNISValue> DNISs = CollectionDecorator.genericsCast(LocalHomes.getDNISHome(false).
                getMasterDNISsByPartitionId(ccs.getPartitionId()));
        boolean found = false;

        for (MasterBackupDNISValue dnis : DNISs) {
            if (ani.equals(dnis.getMasterDNIS().getName()) ||
                    ani.equals(dnis.getBackupDNIS()) ||
                    (ani.length() > 1 && ani.charAt(0) == '0' && (ani.substring(1).equals(dnis.getMasterDNIS().getName()) || ani.substring(1).equals(
                            dnis.getBackupDNIS()))))
            {
                found = true;
                break;
            }
        }
        // Not one of the partition's DNISes.
        if (!found)
            return ANIvalidationResult.NO_SUCH_NUMBER_IN_DOMAIN;

        /*
         * Check campaigns.
         */
        found = false;

        for (CampaignMgr campaign : ccs.getCampaignController().getRunningCampaigns()) {
            if (campaign instanceof InboundCampaignMgr) {
                for (DNISValue dnis : ((InboundCampaignMgr) campaign).getDNISs()) {
                    if (dnis.getName() != null &&
                            (dnis.getName().equals(ani) || (ani.length() > 1 && ani.charAt(0) == '0' && dnis.getName().equals(ani.substring(1)))))
                    {
                        found = true;
                        break;
                    }
                }
            }
        }
        // Known DNIS but no running inbound campaign uses it.
        if (!found)
            return ANIvalidationResult.DOESNT_BELONG_RUNNING_INBOUND_CAMPAIGN;

        return ANIvalidationResult.VALID;
    }

    /**
     * @return  {@code true} if at least one email uploaded file associated with
     * the disposition cannot be found, otherwise {@code false}
     */
    @Override
    public boolean hasDispositionMissedData(Long id) throws FinderException {
        // Uses |= so every template and attachment is checked, and each file's marker updated.
        boolean missedDataFound = false;
        PDDispositionFullValue disposition = ccs.getObjectsManager().getCache().getDispositions().findById(id);
        if (disposition != null) {
            PDEmailValue[] emails = disposition.getPDEmails();
            for (PDEmailValue email : emails) {
                PDEmailUploadedFileValue template = email.getTemplate();
                if (template != null) {
                    missedDataFound |= checkEmailUploadedFile(template);
                }
                PDEmailUploadedFileValue[] eufs = email.getPDEmailAttachments();
                if (eufs != null) {
                    for (PDEmailUploadedFileValue euf : eufs) {
                        missedDataFound |= checkEmailUploadedFile(euf);
                    }
                }
            }
            // Sets or clears the disposition's own marker to match.
            doMarkDispositionMissedData(disposition, missedDataFound);
        } else {
            throw new FinderException("Disposition with id=" + id + " is not found");
        }
        return missedDataFound;
    }

    /**
     * A blank stored file name counts as not missing. Otherwise the file is looked up on the NAS
     * and the value's missingFile attribute set or cleared.
     */
    public boolean checkEmailUploadedFile(PDEmailUploadedFileValue euf) throws FinderException {
        PDEmailUploadedFileLocal local = PDEmailUploadedFileUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(euf.getId());
        String filename = local.getFilename();
        if (StrUtils.isBlank(filename)) {
            log.error("Email uploaded file contains null or empty file name" + euf);
            return false;
        }
        NASFile nasFile = new NASFile(ccs.getPromptManager().getNasId(), FileUtils.getNasFileUtil().getRelativePath(new File(filename)));
        boolean missingFile = !nasFile.exists();
        if (missingFile) {
            euf.setAttribute("missingFile", true);
        } else if (euf.getAttribute("missingFile") != null) {
            euf.removeAttribute("missingFile");
        }
        return missingFile;
    }

    /**
     * Sets the marker on the cached disposition under a read lock; unknown ids are ignored.
     */
    public void markDispositionMissedData(Long dispId, boolean hasMissed) {
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DISPOSITION, 1);
        try {
            PDDispositionFullValue disposition = ccs.getObjectsManager().getCache().getDispositions().findById(dispId);
            if (disposition != null) {
                doMarkDispositionMissedData(disposition, hasMissed);
            }
        } finally {
            lock.release();
        }
    }

    /**
     * The cache is updated only when the marker actually changes.
     */
    private void doMarkDispositionMissedData(PDDispositionFullValue disposition, boolean hasMissed) {
        boolean changed = false;
        if (!hasMissed) {
            Object old = disposition.removeAttribute("missingFile");
            changed = old != null;
            if (changed) {
                log.info("Disposition id=" + disposition.dumpId() + " name='" + disposition.getName() + "' has found file early missed file data");
            }
        } else {
            Object old = disposition.setAttribute("missingFile", true);
            changed = old == null;
            if (changed) {
                log.info("Disposition id=" + disposition.dumpId() + " name='" + disposition.getName() + "' has missed file data");
            }
        }
        if (changed) {
            ccs.getObjectsManager().getCache().getDispositions().update(disposition);
        }
    }

    /**
     * Checks every cached disposition; finder failures are logged and skipped.
     */
    public Collection<Long> getAllDispositionsMissedData() {
        Collection<Long> result = new ArrayList<>();
        for (PDDispositionFullValue v : ccs.getObjectsManager().getCache().getDispositions().getValues()) {
            try {
                if (hasDispositionMissedData(v.getId())) {
                    result.add(v.getId());
                }
            } catch (FinderException e) {
                log.warn("Unexpected exception occured when checking disposition for missed data", e);
            }
        }
        return result;
    }


    /**
     * Creates the tables of all lists of the domain if they do not exist yet.
     */
    public void ensureListTablesExist() {
        log.debug("Entering ensureListTablesExist");
        try {
            // One connection and statement serve all lists; a per-list error is logged and the
            // next list tried.
            Collection<PDListValue> lists = PDListUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(domainId);
            DBInfo dbInfo = domainLocal.getDBInfo();
            Connection conn = DBCon.getCustomerConnection(dbInfo);
            try {
                Statement stmt = conn.createStatement();
                try {
                    for (PDListValue list : lists) {
                        try {
                            // Creates missing tables without altering columns of existing ones.
                            PDListTableImpl.create("pd_list", null, list.getId(), stmt, /*alterColumns*/ false);
                        } catch (Exception e) {
                            log.error("Error occured while checking lists: ", e);
                        }
                    }
                } finally {
                    stmt.close();
                }
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            log.error("Exception occured, ensureListTablesExist failed: ", e);
        }
    }

    /**
     * @return Is it allowed for a campaign to ignore the DNC list.
     */
    public boolean canCampaignIgnoreDNCList() {
        return canCampaignIgnoreDNCList;
    }

    /**
     * @return whether the domain uses the extended range for pd lists
     */
    public boolean isExtendedListsRange() {
        return isDomainWithExtendedListsRange;
    }

    /**
     * @return true if "Predictive algorithm version" setting value is 2
     */
    public boolean isPredictiveAlgorithmV2() {
        return isPredictiveAlgorithmV2;
    }

    /**
     * Return the configuration of the outbound calls for this domain
     */
    public OutboundCallsConfig getOutboundCallsConfig() {
        synchronized (outboundCallsConfigSync) {
            return outboundCallsConfig;
        }
    }

    /**
     * Set Auto Calls Threshold for this domain
     */
    public void setAutoCallsThreshold(int autoCallsThreshold) {
        // Each setter builds a new config from the current one, changing one field.
        synchronized (outboundCallsConfigSync) {
            outboundCallsConfig = new OutboundCallsConfig(outboundCallsConfig.getMaxOutboundCalls(), autoCallsThreshold,
                    outboundCallsConfig.getAutoCallsAllowed());
        }
    }

    /**
     * Sets the number of maximum allowed outbound calls for domain
     *
     * @param maxOutboundCalls a new value
     */
    public void setMaxOutboundCalls(int maxOutboundCalls) {
        synchronized (outboundCallsConfigSync) {
            outboundCallsConfig = new OutboundCallsConfig(maxOutboundCalls, outboundCallsConfig.getAutoCallsThreshold(),
                    outboundCallsConfig.getAutoCallsAllowed());
        }
    }

    /**
     * Set the "Automatically place outbound attempts" flag for this domain
     */
    public void setAutoCallsAllowed(boolean autoCallsAllowed) {
        synchronized (outboundCallsConfigSync) {
            outboundCallsConfig = new OutboundCallsConfig(outboundCallsConfig.getMaxOutboundCalls(),
                    outboundCallsConfig.getAutoCallsThreshold(), autoCallsAllowed);
        }
    }

    public void setCampaignDialingConfig(CampaignDialingConfig dialingConfig) {
        campaignDialingConfig = dialingConfig;
    }

    public CampaignDialingConfig getCampaignDialingConfig() {
        return campaignDialingConfig;
    }

    public IVRChannelConfig getIvrChannelConfig() {
        return ivrChannelConfig;
    }

    /**
     * Some objects may be used by domain config and may be deleted.
     * This method makes a chance to prevent from deleting objects and check involved objects of domain config.
     * @param  object to remove
     * @throws CampaignIsUsedAsDefaultForManualExternalCallsRemovingException if object is used in domain config as default campaign for manual calls.
     */
    public void checkIsObjectInUseByDomainConfig(Object object) throws CampaignIsUsedAsDefaultForManualExternalCallsRemovingException {
        // A campaign set as the default for manual calls cannot be removed; 0 means no default is
        // configured.
        if (object instanceof PDCampaignValue) {
            PDCampaignValue campaignValue = ((PDCampaignValue)object);
            long defaultCampaignId = getDomainConfig().getDefCampaignForManualCalls();
            Long campaignId = campaignValue.getId();
            if (defaultCampaignId != 0 && campaignId != null && campaignId.longValue() == defaultCampaignId) {
                throw new CampaignIsUsedAsDefaultForManualExternalCallsRemovingException();
            }
        }
    }

    /**
     * @return if the phone number format is international
     */
    public boolean isInternationalNumberFormat() {
        return numberFormat.isE164();
    }

    @Override
    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    /**
     * Phone number format for localized license
     */
    public NumberFormat getLocalizedNumberFormat() {
        DomainConfig config = getDomainConfig();
        if (!config.getLocalizedNumberDisplayFormat()) {
            return numberFormat;
        }
        // The localization id from the config selects a country format built in init.
        NumberFormat nf = getNumberFormatById(config.getLocalization(numberFormat.localCountryCode()));
        // country code and prefixes come from the localized country, flags and loopback prefixes from the domain format
        return new NumberFormat(nf.isE164(), nf.localCountryCode(), nf.localInternationalPrefix(),
                nf.localNationalPrefix(), numberFormat.isLocalizedNumberDisplayFormatFlag(),
                numberFormat.isLocalizedCRMAndConnectorsFormatFlag(), numberFormat.getDidLoopbackPrefixes(),
                numberFormat.isStrictValidation());
    }

    public TreeMap<Integer, String> getPhonePrefixMap() {
        return phonePrefixMap;
    }

    /**
     * Issuers come from the main database; their configs from the partition. A not-found lookup is
     * logged and gives an empty result; other finder errors are rethrown.
     */
    public Collection<SAMLConfig> getDomainSAMLConfiguration() throws FinderException {

        Collection<DomainSAMLLocal> ssoIssuersMain = null;
        try (Transaction t = TransactionUtils.beginJoinableTransaction()) {
            try {
                ssoIssuersMain = LocalHomes.getDomainSAMLHome(false).findByDomain(domainId);
            } catch (FinderException e) {
                if (e instanceof ObjectNotFoundException) {
                    log.error("Error retrieving SSO issuers from MainDB", e);
                } else {
                    throw new FinderException(e.getMessage());
                }
            }
            SsoIdentityProviderLocalHome ssoIPlh = SsoIdentityProviderUtil.getLocalHome(partitionId);
            Collection<SAMLConfig> result = new ArrayList<>();
            if (ssoIssuersMain != null) {
                for (DomainSAMLLocal local : ssoIssuersMain) {
                    // Issuers without a partition config are skipped.
                    SAMLConfig rc = ssoIPlh.findValueByDomainIdSsoIssuer(domainId, local.getSsoIssuer());
                    if (rc != null) {
                        result.add(rc);
                    }
                }
            }
            return result;
        }
    }

    /**
    * Sets SAML attributes for one domain
    * @param configsList
    * @throws FinderException
    * @throws RemoveException
    * @throws CreateException
    */
    public void setDomainSAMLConfiguration(Collection<SAMLConfig> configsList, Source source) throws FinderException,
            SAMLConfigIncorrectException, RemoveException, CreateException
    {
        // Null means no change; otherwise the configs are validated first and the old ones read
        // for the audit entry.
        if (configsList == null) {
            return;
        }
        SAMLConfigUtils.checkSAMLConfiguration(configsList);
        Collection<SAMLConfig> oldConfig = getDomainSAMLConfiguration();
        String processingConfigIssuer = "";
        DomainSAMLLocalHome dslhWrite = null;
        try {
            dslhWrite = LocalHomes.getDomainSAMLHome(true);
            // replace the stored values
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            try {
                // Replaces everything: main rows are removed, then partition identity providers,
                // then the new ones created.
                Collection<DomainSAMLLocal> mainDBLocals = dslhWrite.findByDomain(domainId);
                // first remove old
                for (DomainSAMLLocal local : mainDBLocals) {
                    dslhWrite.remove(local.getPrimaryKey());
                }
                // remove dependencies
                SsoIdentityProviderLocalHome idpLocalHome = SsoIdentityProviderUtil.getLocalHome(partitionId);
                idpLocalHome.removeByDomainId(domainId);
                // Pending deletions are flushed before the inserts below.
                idpLocalHome.flush();
                for (SAMLConfig config : configsList) {
                    // Remembers the issuer being created so a constraint violation can name it.
                    processingConfigIssuer = config.getSsoIssuer();
                    idpLocalHome.create(domainId, config);
                    dslhWrite.create(domainLocal, config.getSsoIssuer());
                }
                processingConfigIssuer = "";
                tx.commit();
            } finally {
                tx.end();
            }
        } catch (RemoveException e) {
            log.error("Cannot update SAML attributes for domain " + domainId + " (removing old data operation)", e);
            throw e;
        } catch (CreateException e) {
            log.error("Cannot update SAML attributes for domain " + domainId + " (creating new data operation)", e);
            throw e;
        } catch (RuntimeException e) { // MainDB constraint violation for a different domain arrives here
            log.error("Cannot update SAML attributes for domain " + domainId + ", runtime exception", e);
            // drill down to SQLIntegrityConstraintViolationException
            Throwable cause = null, deepestCause = null;
            // The cause chain is walked all the way down. A constraint violation anywhere in it is
            // turned into a duplicate-issuer error, and it names the issuer that was being created
            // when it failed. If no violation is found, deepestCause ends as the last cause in the
            // chain and its message is reported. If e has no cause, the message says "unknown".
            cause=e.getCause();
            while (cause!=null) {
                if (cause instanceof SQLIntegrityConstraintViolationException) {
                    log.error("Constraint violation " + domainId, e);
                    throw new SAMLConfigIncorrectException(processingConfigIssuer, EnumSet.of(SAMLConfigIncorrectException.Cause.DUPLICATE_ISSUER_URL_ANOTHER_DOMAIN));
                } else {
                    deepestCause=cause;
                }
                cause=cause.getCause();
            }
            // can't handle exception, report the deepest cause
            log.error("Cannot find " + " " + domainId, e);
            throw new FinderException("This feature is temporary unavailable :" +
                    (deepestCause==null ? "unknown" : deepestCause.getMessage()));
        }

        // Audited only after a successful replacement.
        EventLoggerHolder.log(logger -> logger.onSsoParamsChanged(domainId, source, convert(oldConfig), convert(configsList)));
    }

    /**
     * Null configs become empty entries so the list keeps its size.
     */
    static List<SsoParams> convert(Collection<SAMLConfig> configsList) {
        List<SsoParams> result = new ArrayList<>();
        for (SAMLConfig config : configsList) {
            SsoParams resultInstance = new SsoParams();
            if (config != null) {
                resultInstance.setAliasName(config.getAliasName());
                resultInstance.setIssuer(config.getSsoIssuer());
                resultInstance.setPostUrl(config.getSsoPostUrl());
                resultInstance.setRedirectUrl(config.getSsoRedirectUrl());
                resultInstance.setValidUntil(config.getSsoValidUntil());
                resultInstance.setNameIdFormat(config.getSsoNameIDFormat());
            }
            result.add(resultInstance);
        }
        return result;
    }

    public TreeMap<String, String> getEnabledPhonePrefixMap() {
        return enabledPhonePrefixMap;
    }

    public NumberFormat getNumberFormatById(String id) {
        return numberFormats.get(id);
    }

    public NumberFormat getNumberFormatByShortCountryName(String shortCountryName) {
        return shortCountryNameNfMap.get(shortCountryName);
    }

    public Collection<String> getShortCountryNames() {
        return shortCountryNameNfMap.keySet();
    }

    /**
     * Cap on names or ids reported by the dependency checks.
     */
    private static final int DEPENDENCIES_TO_SHOW_LIMIT = 10;

    /**
     * Check that provided CRM field is used in any campaign strategy in current domain.
     *
     * @param crmFieldId the ID of the field to check
     * @return a collection of campaign names in which the field is used.
     * At most DEPENDENCIES_TO_SHOW_LIMIT dependencies are listed, an empty collection means that it is not used anywhere.
     */
    public Collection<String> isCRMFieldUsedInCampaignStrategies(long crmFieldId) {
        // Stops once DEPENDENCIES_TO_SHOW_LIMIT names are found.
        Set<String> usedInCampaigns = new HashSet<>(DEPENDENCIES_TO_SHOW_LIMIT);
        PDCampaignLocalHome lh = PDCampaignUtil.getLocalHome(partitionId);
        Collection<PDCampaignValue> campaigns = lh.findCampaignsWithStrategy(domainId);
        for (PDCampaignValue campaign : campaigns) {
            if (CampaignStrategyUtil.isCRMFieldUsedInCampaignStrategy(campaign.getStrategies(),crmFieldId, log)) {
                usedInCampaigns.add(campaign.getName());
            }
            if (usedInCampaigns.size() >= DEPENDENCIES_TO_SHOW_LIMIT) {
                break;
            }
        }
        return usedInCampaigns;
    }

    /**
     * @return softphoneDefaultFlags
     */
    public long getSoftphoneDefaultFlags() {
        return domainSettingsLocal.getSoftphoneDefaultFlags();
    }

    /**
     * Sets softphoneDefaultFlags
     *
     * @param flags the value of softphoneDefaultFlags
     */
    public void setSoftphoneDefaultFlags(long flags) {
        // Stored under the settings lock, then broadcast to agents.
        log.debug("setSoftphoneDefaultFlags(): " + flags);
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
        try {
            domainSettingsLocal.setSoftphoneDefaultFlags(flags);
            ccs.getAgentBroadcastMessenger().softphoneDefaultFlagsChanged(flags);
        } finally {
            lock.release();
        }
    }

    /**
     * Return the current settings of delayed agent states transition feature.
     */
    public GracefulAgentStateTransitionSettings getGracefulAgentStateTransitionSettings() {
        // Loaded from storage on first read, then served from the cache.
        synchronized (gastSettingsSyncObj) {
            if (cachedGASTSettings == null) {
                cachedGASTSettings = domainSettingsLocal.getGracefulAgentStateTransitionSettings();
            }
            return cachedGASTSettings;
        }
    }

    /**
     * Sets the current settings of delayed agent states transition feature.
     *
     * @throws GracefulAgentStateTransitionTimeoutOutOfRangeException
     *          one of timeouts is out of the valid range.
     */
    public void setGracefulAgentStateTransitionSettings(GracefulAgentStateTransitionSettings settings)
            throws GracefulAgentStateTransitionTimeoutOutOfRangeException {
        // Validation runs first, so invalid timeouts leave storage, cache and listeners unchanged.
        log.debug("setGracefulAgentStateTransitionSettings(): " + settings);
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
        try {
            GracefulAgentStateTransitionSettingsUtils.validate(settings);
            // Listeners are called under the monitor, so add and remove cannot interleave with a
            // change.
            synchronized (gastSettingsSyncObj) {
                domainSettingsLocal.setGracefulAgentStateTransitionSettings(settings);
                cachedGASTSettings = settings;
                for (GracefulAgentStateTransitionSettingsChangedListener listener : gastSettingsChangedListeners) {
                    listener.onSettingsChanged(settings);
                }
            }
            // Agents get only the enabled flag.
            ccs.getAgentBroadcastMessenger().gracefulAgentStateTransitionSettingsChanged(settings.isEnabled());
        } finally {
            lock.release();
        }
    }

    /**
     * Add a listener of Graceful Agent State Transition feature settings and get the latest settings values.
     *
     * @return the current settings
     */
    public GracefulAgentStateTransitionSettings addGastSettingsChangedListener(GracefulAgentStateTransitionSettingsChangedListener listener) {
        // Registration and the returned value use the same monitor, so no change falls between
        // them.
        synchronized (gastSettingsSyncObj) {
            gastSettingsChangedListeners.add(listener);
            return getGracefulAgentStateTransitionSettings();
        }
    }

    public void removeGastSettingsChangedListener(GracefulAgentStateTransitionSettingsChangedListener listener) {
        synchronized (gastSettingsSyncObj) {
            gastSettingsChangedListeners.remove(listener);
        }
    }

	/**
	 * A read failure caches fromInt(0) as the mode.
	 */
	public ACDTaskSelectionMode getACDTaskSelectionMode() {
		synchronized (acdTaskSelectionModeSyncObj) {
			if (cachedACDTaskSelectionMode == null) {
				try {
					cachedACDTaskSelectionMode = domainSettingsLocal.getACDTaskSelectionMode();
				} catch (Exception e) {
					cachedACDTaskSelectionMode = ACDTaskSelectionMode.fromInt(0);
				}
			}

			return cachedACDTaskSelectionMode;
		}
	}

	public void setACDTaskSelectionMode(ACDTaskSelectionMode acdTaskSelectionMode) {
		log.debug("setACDTaskSelectionMode(): " + acdTaskSelectionMode);
		// Listeners are copied under the monitor and called after both the lock and monitor are
		// released.
		Collection<ACDTaskSelectionModeListener> listeners = new ArrayList<>();
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			synchronized (acdTaskSelectionModeSyncObj) {
				domainSettingsLocal.setACDTaskSelectionMode(acdTaskSelectionMode);
				cachedACDTaskSelectionMode = acdTaskSelectionMode;
				listeners.addAll(acdTaskSelectionModeListeners);
			}
		} finally {
			lock.release();
		}

		for (ACDTaskSelectionModeListener listener : listeners) {
			listener.onModeChanged(acdTaskSelectionMode);
		}
	}

	/**
	 * Returns the current mode under the same monitor used for registration.
	 */
	public ACDTaskSelectionMode addACDTaskSelectionModeListener(ACDTaskSelectionModeListener listener) {
		synchronized (acdTaskSelectionModeSyncObj) {
			acdTaskSelectionModeListeners.add(listener);
			// Synchronous call to return current mode.
			return getACDTaskSelectionMode();
		}
	}

	public void removeACDTaskSelectionModeListener(ACDTaskSelectionModeListener listener) {
		synchronized (acdTaskSelectionModeSyncObj) {
			acdTaskSelectionModeListeners.remove(listener);
		}
	}

	public OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings() {
		OutboundCampaignPrioritizationSettings settings = domainSettingsLocal.getOutboundCampaignPrioritization();
		log.debug("getOutboundCampaignPrioritizationSettings:" + settings);
		return settings;
	}

	/**
	 * Stores the settings, updates campaigns, then publishes an admin message marked as coming
	 * from a workflow rule or a remote call, and a supervisor message.
	 */
	public void setOutboundCampaignPrioritizationSettings(OutboundCampaignPrioritizationSettings settings,
	                                                      boolean changedByWorkflowRule) {
		log.debug("setOutboundCampaignPrioritizationSettings(): " + settings + "changedByWorkflowRule=" + changedByWorkflowRule);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setOutboundCampaignPrioritization(settings);
			log.debug("Notifying CampaignController");
			ccs.getCampaignController().updateCampaignsPrioritizationSettings(settings);
			log.debug("Notifying UI");
			ccs.getPublishingService().publishMessage(new AdminMessage(settings.getPriorityEnabled(), settings.getRatioEnabled(),
					changedByWorkflowRule ? AdministratorTopic.NotificationSource.WORKFLOW_RULE : AdministratorTopic.NotificationSource.RMI_CALL));
			ccs.getPublishingService().publishMessage(new SupervisorInfoMessage(settings.getPriorityEnabled(), settings.getRatioEnabled()));
			log.debug("Notified UI");
		} finally {
			lock.release();
		}
	}

	@Override
	public Long getLocaleId() {
		return domainSettingsLocal.getLocaleId();
	}

	/**
	 * Stored under the settings lock and broadcast to agents.
	 */
	public void setLocaleId(Long localeId) {
		log.debug("setLocaleId(): " + localeId);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setLocaleId(localeId);
			ccs.getAgentBroadcastMessenger().defaultDomainLangChanged(localeId);
		} finally {
			lock.release();
		}
	}

	@Override
	public Set<LocaleValue> getDomainLocales() {
		// Copied into a new set.
		return new HashSet<>(LocaleUtil.getLocalHome(partitionId).findByDomainId(domainId));
	}

	public UnifiedCommunicationSettings getUnifiedCommunicationSettings() {
		return domainSettingsLocal.getUnifiedCommunicationSettings();
	}

	public void setUnifiedCommunicationSettings(UnifiedCommunicationSettings settings) {
		log.debug("setUnifiedCommunicationSettings(): " + settings);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setUnifiedCommunicationSettings(settings);
		} finally {
			lock.release();
		}
	}

	public DomainLocationType getDomainLocationType() {
		return domainLocationType;
	}

	@Override
	public boolean isWebAnalytics() {
		return webAnalytics;
	}

	public void setWebAnalytics(boolean webAnalytics) {
		this.webAnalytics = webAnalytics;
	}

	@Override
	public WebAnalyticsSettings getWebAnalyticsSettings() {
		return webAnalyticsSettings;
	}

	/**
	 * Stored and cached under the settings lock.
	 */
	public void setWebAnalyticsSettings(WebAnalyticsSettings settings) {
		log.debug("setWebAnalyticsSettings(): " + settings);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setWebAnalyticsSettings(settings);
			webAnalyticsSettings = settings;
		} finally {
			lock.release();
		}
	}

	@Override
	public boolean isIvrRecognitionEnabled() {
		return ivrRecognitionEnabled;
	}

	public boolean isVideoAgentsAllowed() {
		return videoAgentsAllowed.get();
	}

	/**
	 * Forces the next read to recompute from the extents.
	 */
	public void updateVideoAgentsAllowed() {
		videoAgentsAllowed.refresh();
	}

	public boolean isUnicodeAllowed() {
		return isUtf8Allowed;
	}

	@Override
	public int getMaxExtensionLen() {
		return domainSettingsLocal.getMaxExtLen();
	}

	public DomainExtensionsSettings getExtensionsRange() {
		return domainSettingsLocal.getExtensionsRange();
	}

	public void setExtensionsRange(DomainExtensionsSettings newExtensionsRangeSettings)
			throws ExtensionLengthTooSmallException,
			ExtensionLengthTooLargeException,
			ExtensionIncorrectFormatException,
			ExtensionsOutOfRangeException,
			ExtensionIncorrectRangeException {
		log.debug("setExtensionsRange(): " + newExtensionsRangeSettings);
		// Validation and storage are handled by the service.
		ccs.updateExtensionsRange(newExtensionsRangeSettings);
	}

	public DomainColdTransferSettings getColdTransferSettings() {
		return coldTransferSettings;
	}

	/**
	 * Null is ignored; validation runs before the lock, and agents are told after it.
	 */
	public void setColdTransferSettings(DomainColdTransferSettings settings) throws TransferTimeoutOutOfRangeException {
		log.debug("setColdTransferSettings(): " + settings);

		if (settings == null) {
			return;
		}
		settings.validate();

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setColdTransferSettings(settings);
			coldTransferSettings = settings;
		} finally {
			lock.release();
		}

		ccs.getFreedomAgentMessenger().coldTransferSettingsUpdated();
	}

	private String readF9ServiceUrl(ClusterRole clusterRole) {
		String url = "";
		ClusterLocalHome clusterLH = LocalHomes.getClusterHome(false);
		try {
			final long farmId = getFarmId();
			log.debug("Start reading URL of " + clusterRole);
			Collection<ClusterLocal> col = clusterLH.findByFarmClusterRoleClusterState(farmId, clusterRole.getId(),
					FreedomState.ENABLED.getDbValue());
			// Only the first enabled cluster is used
			for (ClusterLocal cluster : col) {
				String schema = "http";
				url = schema + "://" + cluster.getVirtualHost() + ":" + cluster.getPort();
				break;
			}
		} catch (Exception e) {
			log.error("Exception occured, readF9ServiceUrl: ", e);
		}
		log.debug("URL of " + clusterRole + " : " + url);
		return url;
	}

	/**
	 * A host that is backup for the domain uses the BDC text farm, otherwise the PDC one.
	 */
	private long getFarmId() throws CreateException, FinderException, NamingException {
		boolean primary = !ccs.getHAStatusBean().isHostBackupForDomain(domainLocal, EJBUtils.getThisDomainHost(false));
		return primary ? domainLocal.getPdcTextFarm().getId() : domainLocal.getBdcTextFarm().getId();
	}

	@Override
	public String getF9NlpServiceUrl() {
		return f9NlpServiceUrl.get();
	}

	@Override
	public String getF9RuleEngineServiceUrl() {
		return f9RuleEngineServiceUrl.get();
	}

	public boolean isClearViewDashboardAllowed() {
		return clearViewDashboardAllowed.get();
	}

	public String getVisualizationUrl() {
		return domainSettingsLocal.getVisualizationUrl();
	}

	public void setVisualizationUrl(String visualizationUrl) {
		log.debug("setVisualizationUrl(): " + visualizationUrl);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setVisualizationUrl(visualizationUrl);
		} finally {
			lock.release();
		}
	}

	/**
	 * When the gateway settings use this profile: with EXTERNAL_ROUTING removal is refused;
	 * without it the settings are cleared, and a failed clear is only logged.
	 */
	public void checkIsAuthProfileInUseByDomainConfig(AuthProfileValue authProfile) throws ObjectInUseException {
		if (Objects.equals(getSalesforceGatewaySettings().getAuthProfileId(), authProfile.getId())) {
			if (hasTenantFeature(TenantFeature.EXTERNAL_ROUTING)) {
				throw new ObjectInUseException("Auth Profile is used by domain settings.", Collections.emptyList());
			} else {
				try {
					persistSalesforceGatewaySettings(SalesforceGatewaySettings.NULL_INSTANCE);
					log.info("checkIsAuthProfileInUseByDomainConfig: SfGw settings cleaned");
				} catch (InvalidSalesforceGatewaySettings e) {
					log.info("checkIsAuthProfileInUseByDomainConfig: unable to clean SfGw settings");
				}
			}
		}
	}

	public SalesforceGatewaySettings getSalesforceGatewaySettings() {
		return domainSettingsLocal.getSalesforceGatewaySettings();
	}

	/**
	 * Settings that are not correct are refused before storage.
	 */
	private void persistSalesforceGatewaySettings(SalesforceGatewaySettings settings) throws InvalidSalesforceGatewaySettings {
		if (!settings.isCorrect()) {
			throw new InvalidSalesforceGatewaySettings("Invalid Salesforce Gateway settings specified.");
		}
		domainSettingsLocal.setSalesforceGatewaySettings(settings);
	}

	public void setSalesforceGatewaySettings(SalesforceGatewaySettings settings) throws InvalidSalesforceGatewaySettings {
		log.debug("setSalesforceGatewaySettings(): " + settings);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			persistSalesforceGatewaySettings(settings);
		} finally {
			lock.release();
		}
		// Agents are told routing is external only when the tenant feature is on and the stored
		// gateway settings are enabled.
		ccs.getFreedomAgentMessenger().externalRoutingOptionChanged(
				hasTenantFeature(TenantFeature.EXTERNAL_ROUTING) && ccs.getDomainSettingsLocal().getSalesforceGatewaySettings().isEnabled());
	}

	public Set<CRMFieldInfo> getAmpCrmFields() {
		return ccs.getCRMManager().getAmpCrmFieldsCfg().getAmpCrmFields();
	}

	/**
	 * Short.MAX_VALUE when extended conference is allowed, otherwise 3.
	 */
	public int getMaxConfParticipantsToLeave() {
		return isExtendedConferenceAllowed ? Short.MAX_VALUE : 3;
	}

	public void setExtendedConferenceAllowed(boolean allow) {
		isExtendedConferenceAllowed = allow;
	}

	public Five9AccessSettings getFive9AccessSettings() {
		return domainSettingsLocal.getFive9AccessSettings();
	}

	/**
	 * Old and new access settings are read and written in one transaction; the audit entry is
	 * logged after commit.
	 */
	public void setFive9AccessSettings(Five9AccessSettings five9AccessSettings, Source source) throws Five9AccessIncorrectSettingsException {
		Five9AccessSettings oldValue = null;
		try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
			oldValue = domainSettingsLocal.getFive9AccessSettings();
			domainSettingsLocal.setFive9AccessSettings(five9AccessSettings);
			tx.commit();
		}
		Five9AccessSettingsChange construct = construct(oldValue, five9AccessSettings);
		EventLoggerHolder.log(logger -> logger.onFive9AccessSettingsChanged(ccs.getDomainId(), source, construct));
	}

	/**
	 * Null for an unknown campaign or one without a wrap-up disposition; flag bit 49 is passed as
	 * the last argument.
	 */
	public CallInfo.CallWrapupData getCallWrapupData(Long campaignId) {
		PDCampaignValue campaignValue = ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
		if (campaignValue == null) {
			log.warn("CallWrapupData for unknown campaign is requested. Campaign id=" + campaignId);
			return null;
		}
		if (campaignValue.getCallWrapupDisposition() == null) {
			return null;
		}
		return new CallInfo.CallWrapupData(campaignValue.getCallWrapupDisposition().getId(),
				campaignValue.getCallWrapupTimeout(),
				campaignValue.getCallWrapupReasonCode() == null ? null : campaignValue.getCallWrapupReasonCode().getId(),
				FlagsUtil.isSet(campaignValue.getFlags(), 49)
		);
	}

	public CampaignAttributes.ConferenceDispositioning getConferenceDispositioning(Long campaignId) {
		PDCampaignValue campaignValue = ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
		if (campaignValue == null) {
			log.warn("ConferenceDispositioning for unknown campaign is requested. Campaign id=" + campaignId);
			return null;
		}
		// Derived from the cached campaign's flags; null for an unknown campaign.
		return CampaignAttributes.ConferenceDispositioning.getConferenceDispositioning(campaignValue.getFlags());
	}

	/**
	 * Rebuilds the number format from the current domain config and extents.
	 */
	public void sync() {
		updateNumberFormat();
	}

	public EnumFeatureStore<ProvidedAsyncHttpClientOptions.Option, String> getHttpClientOptionStore() {
		return httpClientOptionStore;
	}

	public VccConfig getAsyncHttpClientConfig() {
		return asyncHttpClientConfig;
	}
}
