package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.ANIvalidationResult;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.InvalidANIException;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.LockedObject;
import com.syratec.cc.interfaces.MaxStorageSizeException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.CRMRecordAlreadyExistsException;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionsRemoveException;
import com.syratec.inf.interfaces.CampaignsAreRunningException;
import com.syratec.inf.interfaces.CanNotDisableFieldValueException;
import com.syratec.inf.interfaces.CrmLookupDncOption;
import com.syratec.inf.interfaces.FieldAlreadyExistException;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MappingAlreadyExistException;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NoPermissionException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.CantCancelScheduledUpdateException;
import com.syratec.cc.interfaces.ObjectAlreadyExistException;
import com.syratec.cc.interfaces.ObjectInUseException;
import com.syratec.cc.interfaces.PDEmailUploadedFileAttributes;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleDeletionException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.cc.interfaces.ScheduleIsProcessingException;
import com.syratec.cc.interfaces.ScheduleNotFoundException;
import com.syratec.cc.interfaces.ScheduleNotQueuedException;
import com.syratec.cc.interfaces.ScheduleUpdationException;
import com.syratec.cc.interfaces.ScheduleValidationException;
import com.syratec.cc.interfaces.UserCountLimitException;
import com.syratec.cc.interfaces.UserExtensionLimitException;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.rec.RecordingNotFoundException;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.scheduler.sum.SumAppClasses;
import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.List;
import javax.ejb.CreateException;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException;
import com.syratec.cc.interfaces.CannotRemoveAgentRoleUsedInIvrException;
import com.syratec.cc.interfaces.CannotRemoveUserRoleUsedInAgentGroupException;
import com.syratec.cc.interfaces.DNISAlreadyAssignedException;
import com.syratec.cc.interfaces.DNISNotFoundException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByCampaignException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByUserException;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.FieldIsNotDefinedException;
import com.syratec.cc.interfaces.IncorrectFlagsException;
import com.syratec.cc.interfaces.MaxCCFCountException;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.ProfileWasChangedException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.UserHasNoRequiredRoleException;
import com.syratec.cc.interfaces.UserNameAlreadyExistsException;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.VerintUserProfileException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.userprofile.CanNotAddUsersToUserProfileException;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.UserExpirationInfo;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import java.io.IOException;
import javax.ejb.ObjectNotFoundException;
import com.syratec.cc.interfaces.AnsMachineTimeoutIsInvalidException;
import com.syratec.cc.interfaces.BothIVRAndPromptAreSpecifiedInDispoException;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CampaignInUseException;
import com.syratec.cc.interfaces.CampaignIsUsedAsDefaultForManualExternalCallsRemovingException;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.CopyException;
import com.syratec.cc.interfaces.DispositionAlreadyExistsException;
import com.syratec.cc.interfaces.DispositionTypeChangeException;
import com.syratec.cc.interfaces.IVRScriptNotFoundException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.MaxPlayFileCountExceededException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.cc.interfaces.PDListCRMData;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.PromptNotFoundException;
import com.syratec.cc.interfaces.ReconfigOperations;
import com.syratec.cc.interfaces.SkillAlreadyHasGreetingException;
import com.syratec.cc.interfaces.SkillCountLimitException;
import com.syratec.cc.interfaces.SkillPromptNotFoundException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.ivr.common.ScriptException;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.interfaces.ANIGroupDoesntExistException;
import com.syratec.cc.interfaces.ANIMappingDoesntExistException;
import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.AutodialCampaignSuppressedException;
import com.syratec.cc.interfaces.CampaignDropCallStatsValue;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignExtensionAlreadyInUseByCampaignException;
import com.syratec.cc.interfaces.CampaignExtensionAlreadyInUseByUserException;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.ConnectorConfigurationException;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.MaxRunningCampaignsException;
import com.syratec.cc.interfaces.ProhibitedDialingModeException;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialCodeAlreadyExistException;
import com.syratec.cc.interfaces.SpeedDialNumberAlreadyExistException;
import com.syratec.cc.interfaces.WrapupDispositionIsNotRelatedWithCampaignException;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DisabledCRMFieldValueUsedException;
import com.google.common.annotations.VisibleForTesting;
import java.util.Objects;
import com.syratec.cc.interfaces.AccessDeniedException;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.NonFilePromptTypeException;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReasonCodeCountLimitException;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ReasonCodeNameUniquenessException;
import com.syratec.cc.interfaces.ReasonCodeShortcutUniquenessException;
import com.syratec.cc.interfaces.UploadPromptException;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.cc.interfaces.DomainVM2EmailValue;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.HttpResponseException;
import com.syratec.cc.interfaces.InvalidIconException;
import com.syratec.cc.interfaces.IvrDebugRequestParams;
import com.syratec.cc.interfaces.IvrScheduleValidationResult;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.ObjectOwnershipValue;
import com.syratec.cc.interfaces.OwnershipException;
import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.ssl.CertificateManagerException;
import com.syratec.cc.ssl.UnsupportedCertificateException;
import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentialException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.interfaces.IvrRestoreCallback;
import com.syratec.ivr.backup.IvrBackupException;
import com.syratec.ivr.backup.IvrRestoreException;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.variables.Variable;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Set;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.TrustedIpList;
import com.syratec.cc.conf.dr.DialingRule;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.eventLog.ResultHolder;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.interfaces.DispositionParamValue;
import com.syratec.cc.interfaces.DomainInternalCallValue;
import com.syratec.cc.interfaces.EventLoggerException;
import com.syratec.cc.interfaces.IllegalClientAddressException;
import com.syratec.cc.interfaces.IllegalIPRangeException;
import com.syratec.cc.interfaces.TrustedIPInfo;
import com.syratec.cc.users.TrustedIPManager;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.AutomationRuleAlreadyExistException;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.report.interfaces.ReportFolderValue;
import com.syratec.inf.report.interfaces.ReportValue;
import com.google.common.collect.Collections2;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;
import com.syratec.cc.conf.interfaces.OutboundCallsConfig;
import com.syratec.cc.interfaces.ANIGroupExistException;
import com.syratec.cc.interfaces.ANIGroupValue;
import com.syratec.cc.interfaces.CantCreateANIGroupException;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.cc.interfaces.DomainAniGroupSettings;
import com.syratec.cc.interfaces.FederationIdAlreadyExistsException;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;
import com.syratec.cc.interfaces.GracefulAgentStateTransitionTimeoutOutOfRangeException;
import com.syratec.cc.interfaces.InvalidANIGroupException;
import com.syratec.cc.interfaces.InvalidAreaCodeException;
import com.syratec.cc.interfaces.LocalANIValue;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.TooManyAniGroupsException;
import com.syratec.cc.interfaces.TooManyAnisInAGroupException;
import com.syratec.cc.interfaces.UnifiedCommunicationSettings;
import com.syratec.cc.interfaces.UnknownResourceTypeException;
import com.syratec.inf.interfaces.RemovingAniGroupIsInCustomerSettingsException;
import com.syratec.inf.interfaces.SAMLConfig;
import com.syratec.inf.interfaces.SAMLConfigIncorrectException;
import java.io.ObjectStreamException;
import com.syratec.cc.conf.ownership.Permission;
import com.syratec.cc.interfaces.ACDTaskSelectionMode;
import com.syratec.cc.interfaces.AdminConfigTranslationValue;
import com.syratec.cc.interfaces.DomainColdTransferSettings;
import com.syratec.cc.interfaces.DomainExtensionsSettings;
import com.syratec.cc.interfaces.DuplicateCampaignNameException;
import com.syratec.cc.interfaces.EmptyCampaignNameException;
import com.syratec.cc.interfaces.ExtensionIncorrectRangeException;
import com.syratec.cc.interfaces.ExtensionsOutOfRangeException;
import com.syratec.cc.interfaces.InvalidCampaignNameException;
import com.syratec.cc.interfaces.TransferTimeoutOutOfRangeException;
import com.syratec.cc.interfaces.TrustedOriginDuplicateException;
import com.syratec.cc.interfaces.TrustedOriginNotFoundException;
import com.syratec.cc.interfaces.UnifiedCommunication;
import com.syratec.cc.interfaces.UnifiedCommunicationFieldValue;
import com.syratec.cc.interfaces.VerintPackagesException;
import com.syratec.cc.interfaces.WebAnalyticsSettings;
import com.syratec.cc.interfaces.admin.TrustedOriginValue;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.util.NetUtils;
import com.syratec.verint.VerintDuplicateIdentifierException;
import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.lf.RequestOperationException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.FileExportException;
import com.syratec.cc.interfaces.Five9AccessIncorrectSettingsException;
import com.syratec.cc.interfaces.Five9AccessSettings;
import com.syratec.cc.interfaces.InvalidSalesforceGatewaySettings;
import com.syratec.cc.interfaces.IvrResourceException;
import com.syratec.cc.interfaces.IvrResourceFullValue;
import com.syratec.cc.interfaces.IvrResourceLightValue;
import com.syratec.cc.interfaces.SalesforceGatewaySettings;
import com.syratec.cc.interfaces.UserLockoutStateValue;
import com.syratec.cc.interfaces.WebCustomizationValue;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;
import com.syratec.inf.interfaces.FileExportConfigurationValue;
import com.syratec.inf.interfaces.FileExportPatternValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.PasswordBlacklistException;
import com.syratec.ivr.scheduler.domain.DomainScheduleException;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.scheduler.sum.SumUiProperties;
import com.syratec.util.DiffCollection;
import java.util.Locale;
import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.audit.event.logger.IpRange;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.campaign.lf.LFRecordsExportResponse;
import com.syratec.cc.campaign.lf.LFRecordsPreviewResponse;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.IPRange;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainInfo;
import com.syratec.inf.interfaces.CRMFieldInfo;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.CrmCriteriaLegacyConverter;
import com.syratec.inf.UserSessionContext;
import com.syratec.inf.interfaces.CRMTable;
import java.util.ArrayList;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFile;
import java.io.File;
import com.syratec.cc.interfaces.CampaignTypeIsNotAllowed;
import com.syratec.datamodel.impl.CampaignDnisSccTrackingTableImpl;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.validators.exceptions.EmptyValueException;
import com.syratec.validators.exceptions.InvalidCharactersException;
import com.syratec.validators.exceptions.InvalidValueLengthException;
import com.syratec.validators.exceptions.ValidationException;
import java.util.stream.Collectors;
import com.syratec.cc.ownership.ObjectWritePermissionChecker;
import org.apache.http.Header;
import org.apache.http.auth.AuthenticationException;
import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.NamedIdObjectFactory;
import com.syratec.inf.interfaces.WebApplication;
import java.text.MessageFormat;
import java.util.EnumMap;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.interfaces.BlacklistedPasswordLocal;
import java.util.HashMap;
import com.syratec.inf.media.RemoteBlockFileImpl;
import com.syratec.inf.fileTransfer.core.pathPattern.RecordingPathPattern;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.cc.interfaces.ConfigTranslationValue;
import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.cc.CCSessionId;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.cc.interfaces.ServerLoginException;
import java.util.concurrent.ConcurrentHashMap;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;

public class CCAdminSessionImpl
        extends CCUserSessionImpl
        implements CCAdminSession {
    // AspectJ join point static parts for the methods woven with UIClientLogger
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;

    @Override
    public boolean isPartitionAdmin() {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        try {
            return Conversions.booleanValue(isPartitionAdmin_aroundBody1$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getUptime() {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        try {
            return (String) getUptime_aroundBody3$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getLogLevel() {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
        try {
            return (String) getLogLevel_aroundBody5$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setLogLevel(String newLevel) {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, newLevel);
        try {
            setLogLevel_aroundBody7$advice(this, newLevel, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Pair<String, String> getAnis() {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this);
        try {
            return (Pair) getAnis_aroundBody9$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setAnis(Pair<String, String> anis) throws InvalidANIException, NoPermissionException {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, anis);
        try {
            setAnis_aroundBody11$advice(this, anis, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    protected <E extends Exception> void checkPermission(int flag, boolean[] permArray, Supplier<E> exceptionSupplier) throws E {
        // flag 64 grants every permission
        final boolean nofullPermission = FlagsUtil.isNotSet(permArray, 64);
        final boolean noflagPermission = FlagsUtil.isNotSet(permArray, flag);
        if (nofullPermission && noflagPermission) {
            if (log.isInfoEnabled()) {
                log.infov("checkPermission failed: nofullPermission && noflagPermission(flag={0}).", Integer.valueOf(flag));
            }
            throw exceptionSupplier.get();
        }
    }

    public String getAni() {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this);
        try {
            return (String) getAni_aroundBody13$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    public String getDidAni() {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
        try {
            return (String) getDidAni_aroundBody15$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public ANIvalidationResult validateANI(String ani) {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, ani);
        try {
            return (ANIvalidationResult) validateANI_aroundBody17$advice(this, ani, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean checkDncForNumber(String number) throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this, number);
        try {
            return Conversions.booleanValue(checkDncForNumber_aroundBody19$advice(this, number, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean[] checkDncForNumbers(String[] numbers) {
        // the array is passed as a single argument, not as the argument list
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, (Object) numbers);
        try {
            return (boolean[]) checkDncForNumbers_aroundBody21$advice(this, numbers, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int importDnc(Collection<String> numbers) throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this, numbers);
        try {
            return Conversions.intValue(importDnc_aroundBody23$advice(this, numbers, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int removeNumberFromDnc(String number) throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, number);
        try {
            return Conversions.intValue(removeNumberFromDnc_aroundBody25$advice(this, number, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int removeNumbersFromDnc(String[] numbers) throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this, (Object) numbers);
        try {
            return Conversions.intValue(removeNumbersFromDnc_aroundBody27$advice(this, numbers, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean isUserLoggedIn(long userId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, Conversions.longObject(userId));
        try {
            return Conversions.booleanValue(isUserLoggedIn_aroundBody29$advice(this, userId, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<RoleValue> getRoles() throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this);
        try {
            return (Collection) getRoles_aroundBody31$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int getMaxCCFFields() {
        JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this);
        try {
            return Conversions.intValue(getMaxCCFFields_aroundBody33$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateObjectLock(ObjectType objectType, String objectName, boolean lock) throws ObjectAlreadyLockedException, IsNotLockOwnerException {
        Object[] args = new Object[3];
        args[0] = objectType;
        args[1] = objectName;
        args[2] = Conversions.booleanObject(lock);
        JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, args);
        try {
            updateObjectLock_aroundBody35$advice(this, objectType, objectName, lock, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<LockedObject, RoledId> getExistingObjectLocks() {
        JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this);
        try {
            return (Map) getExistingObjectLocks_aroundBody37$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long addCRMField(CRMFieldInfoLight fieldInfo) throws FieldAlreadyExistException, CRMMaxCustomFieldsException, MappingAlreadyExistException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this, fieldInfo);
        try {
            return Conversions.longValue(addCRMField_aroundBody39$advice(this, fieldInfo, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeCRMField(CRMFieldInfoLight fieldInfo) throws RemoveException, FieldDoesNotExistException, InfException, CampaignsAreRunningException, RemovingObjectIsInUseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, fieldInfo);
        try {
            removeCRMField_aroundBody41$advice(this, fieldInfo, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateCRMField(CRMFieldInfoLight fieldInfo) throws FieldDoesNotExistException, FieldAlreadyExistException, MappingAlreadyExistException, CanNotDisableFieldValueException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this, fieldInfo);
        try {
            updateCRMField_aroundBody43$advice(this, fieldInfo, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String[] getNumberNames() {
        JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this);
        try {
            return (String[]) getNumberNames_aroundBody45$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordValue lookupCRM(Long crmRecordId) throws InfException, CRMRecordDoesNotExistException {
        JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this, crmRecordId);
        try {
            return (CRMRecordValue) lookupCRM_aroundBody47$advice(this, crmRecordId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    @Deprecated
    public CRMLookupResult lookupCRMByCriteria(Map<Object, Map<String, String>> criteriaMap, CrmLookupDncOption dncOption, CRMCursor crmCursor, int limit) throws InfException, FieldDoesNotExistException {
        Object[] args = new Object[4];
        args[0] = criteriaMap;
        args[1] = dncOption;
        args[2] = crmCursor;
        args[3] = Conversions.intObject(limit);
        JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, args);
        try {
            return (CRMLookupResult) lookupCRMByCriteria_aroundBody49$advice(this, criteriaMap, dncOption, crmCursor,
                    limit, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordValue addCRMRecord(CRMRecordValue crmRecord) throws CRMFieldValueIncorrectException, CRMRecordAlreadyExistsException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, crmRecord);
        try {
            return (CRMRecordValue) addCRMRecord_aroundBody51$advice(this, crmRecord, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordValue updateCRMRecord(CRMRecordValue crmRecord) throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, CRMRecordAlreadyExistsException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_26, this, this, crmRecord);
        try {
            return (CRMRecordValue) updateCRMRecord_aroundBody53$advice(this, crmRecord, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeCRMrecords(Long[] crmRecordIds) throws InfException, CRMSessionsRemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_27, this, this, (Object) crmRecordIds);
        try {
            removeCRMrecords_aroundBody55$advice(this, crmRecordIds, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<PDEmailUploadedFileValue> getEmailUploadedFiles() {
        JoinPoint point = Factory.makeJP(ajc$tjp_28, this, this);
        try {
            return (Collection) getEmailUploadedFiles_aroundBody57$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UploadFile updateEmailUploadedFile(Long uploadedFileId, int newDataSize) throws MaxStorageSizeException, ObjectDoesNotExistException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_29, this, this, uploadedFileId, Conversions.intObject(newDataSize));
        try {
            return (UploadFile) updateEmailUploadedFile_aroundBody59$advice(this, uploadedFileId, newDataSize, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
   private static JoinPoint.StaticPart ajc$tjp_30;
   private static JoinPoint.StaticPart ajc$tjp_31;
   private static JoinPoint.StaticPart ajc$tjp_32;
   private static JoinPoint.StaticPart ajc$tjp_33;
   private static JoinPoint.StaticPart ajc$tjp_34;
   private static JoinPoint.StaticPart ajc$tjp_35;
   private static JoinPoint.StaticPart ajc$tjp_36;
   private static JoinPoint.StaticPart ajc$tjp_37;
   private static JoinPoint.StaticPart ajc$tjp_38;
   private static JoinPoint.StaticPart ajc$tjp_39;
   private static JoinPoint.StaticPart ajc$tjp_40;
   private static JoinPoint.StaticPart ajc$tjp_41;
   private static JoinPoint.StaticPart ajc$tjp_42;
   private static JoinPoint.StaticPart ajc$tjp_43;
   private static JoinPoint.StaticPart ajc$tjp_44;
   private static JoinPoint.StaticPart ajc$tjp_45;
   private static JoinPoint.StaticPart ajc$tjp_46;
   private static JoinPoint.StaticPart ajc$tjp_47;
   private static JoinPoint.StaticPart ajc$tjp_48;
   private static JoinPoint.StaticPart ajc$tjp_49;
   private static JoinPoint.StaticPart ajc$tjp_50;
   private static JoinPoint.StaticPart ajc$tjp_51;
   private static JoinPoint.StaticPart ajc$tjp_52;
   private static JoinPoint.StaticPart ajc$tjp_53;
   private static JoinPoint.StaticPart ajc$tjp_54;
   private static JoinPoint.StaticPart ajc$tjp_55;
   private static JoinPoint.StaticPart ajc$tjp_56;

   @Override
   public UploadFile createEmailUploadedFile(String attachmentName, int attachmentSize, PDEmailUploadedFileAttributes.Type type) throws CreateException, MaxStorageSizeException, ObjectAlreadyExistException, RemoteException {
      JoinPoint.StaticPart part = ajc$tjp_30;
      Object[] args = new Object[3];
      args[0] = attachmentName;
      args[1] = Conversions.intObject(attachmentSize);
      args[2] = type;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         return (UploadFile) createEmailUploadedFile_aroundBody61$advice(this, attachmentName, attachmentSize, type, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public RemoteBlockFile downloadEmailUploadedFile(long uploadedFileId) throws FinderException, RemoteException, FileNotFoundException {
      JoinPoint point = Factory.makeJP(ajc$tjp_31, this, this, Conversions.longObject(uploadedFileId));
      try {
         return (RemoteBlockFile) downloadEmailUploadedFile_aroundBody63$advice(this, uploadedFileId, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void removeEmailUploadedFile(long uploadedFileId) throws FinderException, RemoveException, ObjectInUseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_32, this, this, Conversions.longObject(uploadedFileId));
      try {
         removeEmailUploadedFile_aroundBody65$advice(this, uploadedFileId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public int getEmailUploadedFileStorageSize() {
      JoinPoint point = Factory.makeJP(ajc$tjp_33, this, this);
      try {
         return Conversions.intValue(getEmailUploadedFileStorageSize_aroundBody67$advice(this, point, UIClientLogger.aspectOf(), null, point));
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public UploadFile addRealTimeSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleValidationException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
      JoinPoint point = Factory.makeJP(ajc$tjp_34, this, this, schedule);
      try {
         return (UploadFile) addRealTimeSchedule_aroundBody69$advice(this, schedule, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void addRealtimeListUpdate(long listId, Collection<Long> crmIds, String sendReportTo) throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
      JoinPoint.StaticPart part = ajc$tjp_35;
      Object[] args = new Object[3];
      args[0] = Conversions.longObject(listId);
      args[1] = crmIds;
      args[2] = sendReportTo;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         addRealtimeListUpdate_aroundBody71$advice(this, listId, crmIds, sendReportTo, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public SumAppClasses.SumSchedule addFtpSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
      JoinPoint point = Factory.makeJP(ajc$tjp_36, this, this, schedule);
      try {
         return (SumAppClasses.SumSchedule) addFtpSchedule_aroundBody73$advice(this, schedule, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void cancelUpdate(Long scheduleId) throws RemoteException, ScheduleNotFoundException, ScheduleNotQueuedException, CantCancelScheduledUpdateException {
      JoinPoint point = Factory.makeJP(ajc$tjp_37, this, this, scheduleId);
      try {
         cancelUpdate_aroundBody75$advice(this, scheduleId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void cancelUpdates(ObjectType objectType, Long objectId) throws RemoteException, CantCancelScheduledUpdateException {
      JoinPoint point = Factory.makeJP(ajc$tjp_38, this, this, objectType, objectId);
      try {
         cancelUpdates_aroundBody77$advice(this, objectType, objectId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void removeSchedule(Long scheduleId) throws RemoteException, ScheduleNotFoundException, ScheduleIsProcessingException, ScheduleDeletionException {
      JoinPoint point = Factory.makeJP(ajc$tjp_39, this, this, scheduleId);
      try {
         removeSchedule_aroundBody79$advice(this, scheduleId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void updateSchedule(SumAppClasses.SumSchedule schedule) throws RemoteException, ScheduleNotFoundException, ScheduleIsProcessingException, ScheduleUpdationException, ScheduleInvalidCrmFieldException {
      JoinPoint point = Factory.makeJP(ajc$tjp_40, this, this, schedule);
      try {
         updateSchedule_aroundBody81$advice(this, schedule, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public Collection<SumAppClasses.SumSchedule> getSumSchedules() {
      JoinPoint point = Factory.makeJP(ajc$tjp_41, this, this);
      try {
         return (Collection) getSumSchedules_aroundBody83$advice(this, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public Collection<CallbackValue> getCallbacks(Long userId) throws FinderException {
      JoinPoint point = Factory.makeJP(ajc$tjp_42, this, this, userId);
      try {
         return (Collection) getCallbacks_aroundBody85$advice(this, userId, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public long getCallbacksCount(Long userId) {
      JoinPoint point = Factory.makeJP(ajc$tjp_43, this, this, userId);
      try {
         return Conversions.longValue(getCallbacksCount_aroundBody87$advice(this, userId, point, UIClientLogger.aspectOf(), null, point));
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void moveCallback(CallbackValue callback, Long userIdFrom, Long userIdTo) throws FinderException, RemoveException, CreateException {
      JoinPoint.StaticPart part = ajc$tjp_44;
      Object[] args = new Object[3];
      args[0] = callback;
      args[1] = userIdFrom;
      args[2] = userIdTo;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         moveCallback_aroundBody89$advice(this, callback, userIdFrom, userIdTo, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void removeCallback(CallbackValue callback, Long userId) throws RemoveException {
      JoinPoint point = Factory.makeJP(ajc$tjp_45, this, this, callback, userId);
      try {
         removeCallback_aroundBody91$advice(this, callback, userId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public List<RecordingValue> getCallRecordings(Address address, Selector<RecordingField> selector, boolean showUploaded) throws DatabaseException {
      JoinPoint.StaticPart part = ajc$tjp_46;
      Object[] args = new Object[3];
      args[0] = address;
      args[1] = selector;
      args[2] = Conversions.booleanObject(showUploaded);
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         return (List) getCallRecordings_aroundBody93$advice(this, address, selector, showUploaded, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public long getCallRecordingCount(Address address, boolean showUploaded) throws DatabaseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_47, this, this, address, Conversions.booleanObject(showUploaded));
      try {
         return Conversions.longValue(getCallRecordingCount_aroundBody95$advice(this, address, showUploaded, point, UIClientLogger.aspectOf(), null, point));
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public RemoteBlockFile getRecording(Long recId) throws RemoteException, FinderException, FileNotFoundException, DatabaseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_48, this, this, recId);
      try {
         return (RemoteBlockFile) getRecording_aroundBody97$advice(this, recId, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void removeCallRecording(long recordingId) throws RecordingNotFoundException, DatabaseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_49, this, this, Conversions.longObject(recordingId));
      try {
         removeCallRecording_aroundBody99$advice(this, recordingId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public List<VoicemailValue> getVoicemails(Address recipient, EnumSet<VMStatus> states, Selector<VoicemailField> selector) throws DatabaseException {
      JoinPoint.StaticPart part = ajc$tjp_50;
      Object[] args = new Object[3];
      args[0] = recipient;
      args[1] = states;
      args[2] = selector;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         return (List) getVoicemails_aroundBody101$advice(this, recipient, states, selector, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public Pair<Integer, Integer> getVoicemailCount(Address recipient, EnumSet<VMStatus> states) throws DatabaseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_51, this, this, recipient, states);
      try {
         return (Pair) getVoicemailCount_aroundBody103$advice(this, recipient, states, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public boolean changeSkillVoicemailState(long skillId, Map<Long, VMStatus> skillVoicemailIds, VMStatus newState) throws VoicemailException, DatabaseException {
      JoinPoint.StaticPart part = ajc$tjp_52;
      Object[] args = new Object[3];
      args[0] = Conversions.longObject(skillId);
      args[1] = skillVoicemailIds;
      args[2] = newState;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         return Conversions.booleanValue(changeSkillVoicemailState_aroundBody105$advice(this, skillId, skillVoicemailIds, newState, point, UIClientLogger.aspectOf(), null, point));
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void transferVoicemail(long voicemailId, Long fromSkillId, Long fromUserId, Address recipient) throws VoicemailNotFoundException, DatabaseException, VoicemailException {
      JoinPoint.StaticPart part = ajc$tjp_53;
      Object[] args = new Object[4];
      args[0] = Conversions.longObject(voicemailId);
      args[1] = fromSkillId;
      args[2] = fromUserId;
      args[3] = recipient;
      JoinPoint point = Factory.makeJP(part, this, this, args);
      try {
         transferVoicemail_aroundBody107$advice(this, voicemailId, fromSkillId, fromUserId, recipient, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public void removePersonalVoicemail(long voicemailId, long originatorId) throws VoicemailNotFoundException, DatabaseException {
      JoinPoint point = Factory.makeJP(ajc$tjp_54, this, this, Conversions.longObject(voicemailId), Conversions.longObject(originatorId));
      try {
         removePersonalVoicemail_aroundBody109$advice(this, voicemailId, originatorId, point, UIClientLogger.aspectOf(), null, point);
         return;
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public UserValue getLoggedInUserValue() {
      JoinPoint point = Factory.makeJP(ajc$tjp_55, this, this);
      try {
         return (UserValue) getLoggedInUserValue_aroundBody111$advice(this, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }

   @Override
   public UserValue createUser(String username) throws FinderException, CreateException, UserCountLimitException, UserExtensionLimitException, RemoteException {
      JoinPoint point = Factory.makeJP(ajc$tjp_56, this, this, username);
      try {
         return (UserValue) createUser_aroundBody113$advice(this, username, point, UIClientLogger.aspectOf(), null, point);
      } catch (Throwable e) {
         UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
         throw e;
      }
   }
    // Join point descriptors; each public method below runs its body through the UIClientLogger advice.
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_81;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static JoinPoint.StaticPart ajc$tjp_85;

    /** 
     * Get users.
     */
    @Override
    public Collection<UserValue> getUsers() {
        JoinPoint point = Factory.makeJP(ajc$tjp_57, this, this);
        try {
            return (Collection) getUsers_aroundBody115$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Remove user.
     */
    @Override
    public void removeUser(String userNameToRemove) 
    throws FinderException
            , RemovingObjectIsInUseException, RemoveException
            , RemovingObjectIsInUseByCampaignDispositionException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_58, this, this, userNameToRemove);
        try {
            removeUser_aroundBody117$advice(this, userNameToRemove, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Resets Pin for the user. 
     * @throws javax.ejb.FinderException 
     */
    @Override
    public void resetPin(Long id, String pin) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_59, this, this, id, pin);
        try {
            resetPin_aroundBody119$advice(this, id, pin, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
    
    @Override
    public void resetPin(Long id) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_60, this, this, id);
        try {
            resetPin_aroundBody121$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveUser(UserValue user) throws FinderException, CannotRemoveAgentRoleUsedInIvrException, CannotChangeAgentActivityStatusUsedInIvrException
            , CannotRemoveUserRoleUsedInAgentGroupException, ExtensionAlreadyInUseByCampaignException, ExtensionAlreadyInUseByUserException
            , ExtensionLengthTooSmallException, ExtensionLengthTooLargeException
            , ExtensionIncorrectFormatException, UserNameAlreadyExistsException    
            , NiceLicenseException, NiceScreenWrongConfigException
            , ProfileWasChangedException, PwdPolicyViolationException,
            DNISAlreadyAssignedException, DNISNotFoundException, IncorrectFlagsException, PhoenixDomainConfigException
            , RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_61, this, this, user);
        try {
            saveUser_aroundBody123$advice(this, user, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @throws javax.ejb.FinderException 
     */
    @Override
    public UserValue getUserAttributes(Long userId) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_62, this, this, userId);
        try {
            return (UserValue) getUserAttributes_aroundBody125$advice(this, userId, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Check if user has greeting.
     * @throws javax.ejb.FinderException 
     */
    @Override
    public boolean userHasGreeting(long userId) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_63, this, this, Conversions.longObject(userId));
        try {
            return Conversions.booleanValue(userHasGreeting_aroundBody127$advice(this, userId, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Reset user greeting.
     * @throws javax.ejb.FinderException  
     */
    @Override
    public void resetUserGreeting(long userId) throws IOException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_64, this, this, Conversions.longObject(userId));
        try {
            resetUserGreeting_aroundBody129$advice(this, userId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @param userName String - unique user name
     * @throws com.syratec.cc.interfaces.FieldIsNotDefinedException 
     * @throws javax.ejb.FinderException 
     * @throws java.rmi.RemoteException 
     */
    @Override
    public RemoteBlockFile getUserGreeting(String userName) throws FinderException, RemoteException, FieldIsNotDefinedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_65, this, this, userName);
        try {
            return (RemoteBlockFile) getUserGreeting_aroundBody131$advice(this, userName, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Get the list of users which password or account is to expire
     * @return Collection of UserExpirationInfo
     */
    @Override
    public Collection<UserExpirationInfo> getSoonExpireUsers() {
        JoinPoint point = Factory.makeJP(ajc$tjp_66, this, this);
        try {
            return (Collection) getSoonExpireUsers_aroundBody133$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    @Deprecated
    public Collection<CAVGroupFullValue> deprecatedGetCAVGroups() {
        JoinPoint point = Factory.makeJP(ajc$tjp_67, this, this);
        try {
            return (Collection) deprecatedGetCAVGroups_aroundBody135$advice(this, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Create cav group.
     */
    @Override
    public long createCAVGroup(CAVGroupValue cavGroup) throws NameUniquenessException {
        JoinPoint point = Factory.makeJP(ajc$tjp_68, this, this, cavGroup);
        try {
            return Conversions.longValue(createCAVGroup_aroundBody137$advice(this, cavGroup, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Create cav group.
     */
    @Override
    public long deprecatedCreateCAVGroup(CAVGroupFullValue cavGroup) throws NameUniquenessException {
        JoinPoint point = Factory.makeJP(ajc$tjp_69, this, this, cavGroup);
        try {
            return Conversions.longValue(deprecatedCreateCAVGroup_aroundBody139$advice(this, cavGroup, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Remove cav group.
     * @param cavGroupId long - the key value of the TCCavGroup row to be deleted.
     * @throws javax.ejb.ObjectNotFoundException 
     */
    @Override
    public void removeCAVGroup(long cavGroupId) throws ObjectNotFoundException, RemovingObjectIsInUseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_70, this, this, Conversions.longObject(cavGroupId));
        try {
            removeCAVGroup_aroundBody141$advice(this, cavGroupId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Save cav group.
     * @throws javax.ejb.ObjectNotFoundException 
     */
    @Override
    public void saveCAVGroup(CAVGroupValue cavGroup) throws ObjectNotFoundException, NameUniquenessException {
        JoinPoint point = Factory.makeJP(ajc$tjp_71, this, this, cavGroup);
        try {
            saveCAVGroup_aroundBody143$advice(this, cavGroup, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Save cav group.
     * @throws javax.ejb.ObjectNotFoundException 
     */
    @Override
    public void deprecatedSaveCAVGroup(CAVGroupFullValue cavGroup) throws ObjectNotFoundException, NameUniquenessException {
        JoinPoint point = Factory.makeJP(ajc$tjp_72, this, this, cavGroup);
        try {
            deprecatedSaveCAVGroup_aroundBody145$advice(this, cavGroup, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @return Collection of CAV
     * @throws java.rmi.RemoteException 
     */
    @Override
    public Collection<CAVFullValue> getCAVs() throws RemoteException{
        JoinPoint point = Factory.makeJP(ajc$tjp_73, this, this);
        try {
            return (Collection) getCAVs_aroundBody147$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @param cav CAV to create
     * @throws java.rmi.RemoteException 
     */
    @Override
    public long createCAV(CAVFullValue cav) throws RemoteException, NameUniquenessException, MaxCCFCountException {
        JoinPoint point = Factory.makeJP(ajc$tjp_74, this, this, cav);
        try {
            return Conversions.longValue(createCAV_aroundBody149$advice(this, cav, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @param cavId long - the key value of the TCCav row to be deleted.
     * @throws javax.ejb.RemoveException 
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void removeCAV(long cavId) throws RemoteException, ObjectNotFoundException, RemovingObjectIsInUseException, RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_75, this, this, Conversions.longObject(cavId));
        try {
            removeCAV_aroundBody151$advice(this, cavId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * @param cav CAV to save
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void saveCAV(CAVFullValue cav) throws RemoteException, ObjectNotFoundException, NameUniquenessException, MaxCCFCountException {
        JoinPoint point = Factory.makeJP(ajc$tjp_76, this, this, cav);
        try {
            saveCAV_aroundBody153$advice(this, cav, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<UserProfileFullValue> getUserProfiles() {
        JoinPoint point = Factory.makeJP(ajc$tjp_77, this, this);
        try {
            return (Collection) getUserProfiles_aroundBody155$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserProfileFullValue getUserProfileAttributes(long userProfileId) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_78, this, this, Conversions.longObject(userProfileId));
        try {
            return (UserProfileFullValue) getUserProfileAttributes_aroundBody157$advice(this, userProfileId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Create user profile.
     * @throws java.rmi.RemoteException 
     */
    @Override
    public long createUserProfile(UserProfileFullValue userProfile) throws NameUniquenessException, CanNotAddUsersToUserProfileException,
            NiceLicenseException, NiceScreenWrongConfigException, VerintUserProfileException, RemoteException{
        JoinPoint point = Factory.makeJP(ajc$tjp_79, this, this, userProfile);
        try {
            return Conversions.longValue(createUserProfile_aroundBody159$advice(this, userProfile, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * @throws javax.ejb.ObjectNotFoundException
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void removeUserProfile(long userProfileId) throws ObjectNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_80, this, this, Conversions.longObject(userProfileId));
        try {
            removeUserProfile_aroundBody161$advice(this, userProfileId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Save user profile.
     * @throws javax.ejb.ObjectNotFoundException
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void saveUserProfile(UserProfileFullValue userProfile) throws ObjectNotFoundException, NameUniquenessException, CanNotAddUsersToUserProfileException,
            NiceLicenseException, NiceScreenWrongConfigException, VerintUserProfileException, RemoteException{
        JoinPoint point = Factory.makeJP(ajc$tjp_81, this, this, userProfile);
        try {
            saveUserProfile_aroundBody163$advice(this, userProfile, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Get agent groups.
     */
    @Override
    public Collection<AgentGroupFullValue> getAgentGroups(){
        JoinPoint point = Factory.makeJP(ajc$tjp_82, this, this);
        try {
            return (Collection) getAgentGroups_aroundBody165$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Create an AgentGroup.
     *
     * @throws javax.ejb.ObjectNotFoundException 
     * @throws java.rmi.RemoteException 
     */
    @Override
    public long createAgentGroup(AgentGroupFullValue agentGroup)    
    throws NameUniquenessException
            , ObjectNotFoundException, UserHasNoRequiredRoleException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_83, this, this, agentGroup);
        try {
            return Conversions.longValue(createAgentGroup_aroundBody167$advice(this, agentGroup, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Remove agent group.
     * @param agentGroupId long - the key value of the TCAgentGroup row to be deleted.
     * @throws javax.ejb.ObjectNotFoundException 
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void removeAgentGroup(long agentGroupId) throws ObjectNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_84, this, this, Conversions.longObject(agentGroupId));
        try {
            removeAgentGroup_aroundBody169$advice(this, agentGroupId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /** 
     * Save agent group.
     * @throws javax.ejb.ObjectNotFoundException 
     * @throws java.rmi.RemoteException 
     */
    @Override
    public void saveAgentGroup(AgentGroupFullValue agentGroup)
    throws ObjectNotFoundException
            , NameUniquenessException, UserHasNoRequiredRoleException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_85, this, this, agentGroup);
        try {
            saveAgentGroup_aroundBody171$advice(this, agentGroup, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private com.syratec.audit.event.AgentGroupFullValue.Builder fulfillAgentGroupFullValue(AgentGroupFullValue agentGroup) {
    	return fulfillAgentGroupFullValue(agentGroup.getId().longValue(), agentGroup);
    }
    
    private com.syratec.audit.event.AgentGroupFullValue.Builder fulfillAgentGroupFullValue(long id, AgentGroupFullValue agentGroup) {
    	com.syratec.audit.event.AgentGroupFullValue.Builder builder = com.syratec.audit.event.AgentGroupFullValue.newBuilder()
        		.setId(id).setName(agentGroup.getName());
        if (agentGroup.getDescription() != null) {
        	builder.setDescription(agentGroup.getDescription());
        }
        
    	return builder;
    }
    private static JoinPoint.StaticPart ajc$tjp_86;
    private static JoinPoint.StaticPart ajc$tjp_87;
    private static JoinPoint.StaticPart ajc$tjp_88;
    private static JoinPoint.StaticPart ajc$tjp_89;
    private static JoinPoint.StaticPart ajc$tjp_90;
    private static JoinPoint.StaticPart ajc$tjp_91;
    private static JoinPoint.StaticPart ajc$tjp_92;
    private static JoinPoint.StaticPart ajc$tjp_93;
    private static JoinPoint.StaticPart ajc$tjp_94;
    private static JoinPoint.StaticPart ajc$tjp_95;
    private static JoinPoint.StaticPart ajc$tjp_96;
    private static JoinPoint.StaticPart ajc$tjp_97;
    private static JoinPoint.StaticPart ajc$tjp_98;
    private static JoinPoint.StaticPart ajc$tjp_99;
    private static JoinPoint.StaticPart ajc$tjp_100;
    private static JoinPoint.StaticPart ajc$tjp_101;
    private static JoinPoint.StaticPart ajc$tjp_102;
    private static JoinPoint.StaticPart ajc$tjp_103;
    private static JoinPoint.StaticPart ajc$tjp_104;
    private static JoinPoint.StaticPart ajc$tjp_105;
    private static JoinPoint.StaticPart ajc$tjp_106;
    private static JoinPoint.StaticPart ajc$tjp_107;
    private static JoinPoint.StaticPart ajc$tjp_108;
    private static JoinPoint.StaticPart ajc$tjp_109;
    private static JoinPoint.StaticPart ajc$tjp_110;
    private static JoinPoint.StaticPart ajc$tjp_111;
    private static JoinPoint.StaticPart ajc$tjp_112;
    private static JoinPoint.StaticPart ajc$tjp_113;

    // ---- Skills ----

    @Override
    public UserGroupFullValue createSkill(String skillName) 
            throws FinderException, CreateException, SkillCountLimitException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_86, this, this, skillName);
        try
        {
            return (UserGroupFullValue) createSkill_aroundBody173$advice(this, skillName, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<UserGroupFullValue> getSkills()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_87, this, this);
        try
        {
            return (Collection) getSkills_aroundBody175$advice(this, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeSkill(final String skillNameToRemove) throws FinderException, RemovingObjectIsInUseException, RemoveException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_88, this, this, skillNameToRemove);
        try
        {
            removeSkill_aroundBody177$advice(this, skillNameToRemove, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveSkill(final UserGroupFullValue skill) throws FinderException, MaxPlayFileCountExceededException, SkillPromptNotFoundException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_89, this, this, skill);
        try
        {
            saveSkill_aroundBody179$advice(this, skill, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserGroupFullValue getSkillAttributes(final Long id) throws FinderException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_90, this, this, id);
        try
        {
            return (UserGroupFullValue) getSkillAttributes_aroundBody181$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private UserGroupLocal checkAccessAndGetSkill(final String skillName) throws FinderException
    {
        checkAccessSession();

        try
        {
            Long partition = ccs.getPartitionId();
            return CustomerLocalHomes.getUserGroupHome(partition).findByName(ccs.getDomainId(), skillName);
        }
        catch (javax.ejb.FinderException ex)
        {
            log.warn("failed to find UserGroup (skill) by name '" + skillName + "'", ex);
            throw ex;
        }
        catch (Throwable th)
        {
            javax.ejb.FinderException ex =
                    new javax.ejb.FinderException("failed to find UserGroup (skill) by name '" + skillName + "'");
            ex.initCause(th);
            log.warn("CCAdminSessionImpl.checkAccessAndGetSkill failed", ex);
            throw ex;
        }
    }

    @Override
    public UploadFile uploadSkillGreeting(final String skillName) throws RemoteException, FinderException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_91, this, this, skillName);
        try
        {
            return (UploadFile) uploadSkillGreeting_aroundBody183$advice(this, skillName, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile getSkillGreeting(final String skillName) throws RemoteException, FinderException, FileNotFoundException, FieldIsNotDefinedException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_92, this, this, skillName);
        try
        {
            return (RemoteBlockFile) getSkillGreeting_aroundBody185$advice(this, skillName, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean skillHasGreeting(final String skillName) throws FinderException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_93, this, this, skillName);
        try
        {
            return Conversions.booleanValue(skillHasGreeting_aroundBody187$advice(this, skillName, point,
                    UIClientLogger.aspectOf(), null, point));
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetSkillGreeting(final String skillName) throws FileNotFoundException, FinderException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_94, this, this, skillName);
        try
        {
            resetSkillGreeting_aroundBody189$advice(this, skillName, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void copySkillGreeting(final String skillFrom, final String skillTo)
            throws FinderException, FileNotFoundException, CopyException,
            SkillAlreadyHasGreetingException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_95, this, this, skillFrom, skillTo);
        try
        {
            copySkillGreeting_aroundBody191$advice(this, skillFrom, skillTo, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // ---- Dispositions ----

    @Override
    public PDDispositionFullValue createDisposition(String dispositionName) 
            throws FinderException, CreateException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_96, this, this, dispositionName);
        try
        {
            return (PDDispositionFullValue) createDisposition_aroundBody193$advice(this, dispositionName, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<PDDispositionFullValue> getDispositions()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_97, this, this);
        try
        {
            return (Collection) getDispositions_aroundBody195$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeDisposition(String dispositionToRemove)
            throws FinderException, RemovingObjectIsInUseException, RemoveException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_98, this, this, dispositionToRemove);
        try
        {
            removeDisposition_aroundBody197$advice(this, dispositionToRemove, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveDisposition(PDDispositionFullValue disposition)
            throws FinderException, PromptNotFoundException, IVRScriptNotFoundException,
            BothIVRAndPromptAreSpecifiedInDispoException, DispositionTypeChangeException,
            AnsMachineTimeoutIsInvalidException, ScriptException, DispositionAlreadyExistsException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_99, this, this, disposition);
        try
        {
            saveDisposition_aroundBody199$advice(this, disposition, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public PDDispositionFullValue getDispositionAttributes(Long id)
            throws FinderException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_100, this, this, id);
        try
        {
            return (PDDispositionFullValue) getDispositionAttributes_aroundBody201$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void testEmailNotification(String dispositionName, PDEmailValue email)
            throws Exception
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_101, this, this, dispositionName, email);
        try
        {
            testEmailNotification_aroundBody203$advice(this, dispositionName, email, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String testIMNotification(String dispositionName, Collection<Long> users) throws Exception
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_102, this, this, dispositionName, users);
        try
        {
            return (String) testIMNotification_aroundBody205$advice(this, dispositionName, users, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // ---- Lists ----

    @Override
    public PDListValue createList(String listName)
            throws NameUniquenessException, CreateException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_103, this, this, listName);
        try
        {
            return (PDListValue) createList_aroundBody207$advice(this, listName, point, UIClientLogger.aspectOf(),
                    null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<PDListValue> getLists()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_104, this, this);
        try
        {
            return (Collection) getLists_aroundBody209$advice(this, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<PDListValue> retrieveCallLists()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_105, this, this);
        try
        {
            return (Collection) retrieveCallLists_aroundBody211$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void refreshLists()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_106, this, this);
        try
        {
            refreshLists_aroundBody213$advice(this, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeList(final long listId)
            throws ObjectNotFoundException, RemovingObjectIsInUseException, RemoveException,
            ScheduleIsProcessingException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_107, this, this, Conversions.longObject(listId));
        try
        {
            removeList_aroundBody215$advice(this, listId, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveList(final PDListValue list) throws FinderException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_108, this, this, list);
        try
        {
            saveList_aroundBody217$advice(this, list, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public PDListCRMData getCRMDataForList(final long listId, final List<Long> crmFields, final String[] startFrom, final int length)
            throws Exception
    {
        Object[] args = new Object[4];
        args[0] = Conversions.longObject(listId);
        args[1] = crmFields;
        args[2] = startFrom;
        args[3] = Conversions.intObject(length);
        JoinPoint point = Factory.makeJP(ajc$tjp_109, this, this, args);
        try
        {
            return (PDListCRMData) getCRMDataForList_aroundBody219$advice(this, listId, crmFields, startFrom, length,
                    point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public PDListValue getList(final String listName) throws FinderException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_110, this, this, listName);
        try
        {
            return (PDListValue) getList_aroundBody221$advice(this, listName, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // ---- Campaigns ----

    @Override
    public PDCampaignValue createCampaign(String campaignName, int type) 
            throws FinderException, CreateException, RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_111, this, this, campaignName, Conversions.intObject(type));
        try
        {
            return (PDCampaignValue) createCampaign_aroundBody223$advice(this, campaignName, type, point,
                    UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<PDCampaignValue> getCampaigns()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_112, this, this);
        try
        {
            return (Collection) getCampaigns_aroundBody225$advice(this, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeCampaign(long campaignId, final ReconfigOperations reconfOps)
            throws RemovingObjectIsInUseException, RemoveException, ScheduleIsProcessingException,
            CampaignInUseException, IllegalCampaignStateException, CampaignDoesNotExistException,
            MaintenanceModeStartedException, CanNotCreateCampaignMgrInstanceException,
            CampaignIsUsedAsDefaultForManualExternalCallsRemovingException,
            RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_113, this, this, Conversions.longObject(campaignId), reconfOps);
        try
        {
            removeCampaign_aroundBody227$advice(this, campaignId, reconfOps, point, UIClientLogger.aspectOf(), null,
                    point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
    private static JoinPoint.StaticPart ajc$tjp_114;
    private static JoinPoint.StaticPart ajc$tjp_115;
    private static JoinPoint.StaticPart ajc$tjp_116;
    private static JoinPoint.StaticPart ajc$tjp_117;
    private static JoinPoint.StaticPart ajc$tjp_118;
    private static JoinPoint.StaticPart ajc$tjp_119;
    private static JoinPoint.StaticPart ajc$tjp_120;
    private static JoinPoint.StaticPart ajc$tjp_121;
    private static JoinPoint.StaticPart ajc$tjp_122;
    private static JoinPoint.StaticPart ajc$tjp_123;
    private static JoinPoint.StaticPart ajc$tjp_124;
    private static JoinPoint.StaticPart ajc$tjp_125;
    private static JoinPoint.StaticPart ajc$tjp_126;
    private static JoinPoint.StaticPart ajc$tjp_127;
    private static JoinPoint.StaticPart ajc$tjp_128;
    private static JoinPoint.StaticPart ajc$tjp_129;
    private static JoinPoint.StaticPart ajc$tjp_130;
    private static JoinPoint.StaticPart ajc$tjp_131;
    private static JoinPoint.StaticPart ajc$tjp_132;
    private static JoinPoint.StaticPart ajc$tjp_133;
    private static JoinPoint.StaticPart ajc$tjp_134;
    private static JoinPoint.StaticPart ajc$tjp_135;
    private static JoinPoint.StaticPart ajc$tjp_136;
    private static JoinPoint.StaticPart ajc$tjp_137;
    private static JoinPoint.StaticPart ajc$tjp_138;

    @VisibleForTesting
    void validateFtpSettings(PDCampaignValue campaign, PDCampaignValue oldValue, boolean[] flags) throws CampaignException {
        //check if campaignFtpSettings was changed by user
        if (FlagsUtil.isSet(oldValue.getFlags(), 23) != FlagsUtil.isSet(campaign.getFlags(), 23) ||
                !Objects.equals(campaign.getFtCredentials(), oldValue.getFtCredentials()) ||
                !Objects.equals(campaign.getTranscriptsCredentials(), oldValue.getTranscriptsCredentials())) {
            checkPermission(196, flags, () -> new CampaignException("The user cannot change campaign's FTP settings"));
        }
    }

    // Each public operation below hands its arguments to the woven logging advice and reports failures to it.
    @Override
    public void saveCampaign(PDCampaignValue campaign) throws FinderException, CampaignException, CanNotCreateCampaignMgrInstanceException, ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException, WrapupDispositionIsNotRelatedWithCampaignException, ExtensionLengthTooSmallException,
            CampaignExtensionAlreadyInUseByCampaignException, CampaignExtensionAlreadyInUseByUserException, BothIVRAndPromptAreSpecifiedInDispoException,
            PromptNotFoundException, MaintenanceModeStartedException, CampaignDoesNotExistException, IVRScriptNotFoundException,
            AnsMachineTimeoutIsInvalidException, ProhibitedDialingModeException, RemoteException {
        PDCampaignValue value = campaign;
        JoinPoint point = Factory.makeJP(ajc$tjp_114, this, this, value);
        try {
            saveCampaign_aroundBody229$advice(this, value, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private static void validateOutboundSmsDNISasANI(PDCampaignValue campaign) throws CampaignException, FinderException {
        if (campaign.getSmsDnisId() != null) {
            if (!(CampaignUtils.isOutbound(campaign))) {
                throw new CampaignException("DNIS as ANI for outbound SMS is valid only for outbound campaigns");
            }
            DNISLocal dnis = LocalHomes.getDNISHome(false).findById(campaign.getSmsDnisId());
            if (!Boolean.TRUE.equals(dnis.getSMSEnabled())) {
                throw new CampaignException("DNIS should be SMS-enabled to be used as ANI for outbound SMS");
            }
        }
    }

    @Override
    public PDCampaignValue getCampaignAttributes(Long id) throws FinderException {
        Long campaignIdValue = id;
        JoinPoint point = Factory.makeJP(ajc$tjp_115, this, this, campaignIdValue);
        try {
            return (PDCampaignValue) getCampaignAttributes_aroundBody231$advice(this, campaignIdValue, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<CampaignListStatsValue> getCampaignListStats(Collection<Long> campaignIds) {
        Collection collection = campaignIds;
        JoinPoint point = Factory.makeJP(ajc$tjp_116, this, this, collection);
        try {
            return (Collection) getCampaignListStats_aroundBody233$advice(this, collection, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void startCampaign(Long campaignId) throws CampaignException, IllegalCampaignStateException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, MaintenanceModeStartedException, MaxRunningCampaignsException, ProhibitedDialingModeException,
            AutodialCampaignSuppressedException, RemoteException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_117, this, this, campaignIdValue);
        try {
            startCampaign_aroundBody235$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void stopCampaign(Long campaignId) throws CampaignException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, MaintenanceModeStartedException, RemoteException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_118, this, this, campaignIdValue);
        try {
            stopCampaign_aroundBody237$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void forceStopCampaign(Long campaignId) throws CampaignException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, RemoteException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_119, this, this, campaignIdValue);
        try {
            forceStopCampaign_aroundBody239$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetCampaign(Long campaignId) throws CampaignException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, RemoteException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_120, this, this, campaignIdValue);
        try {
            resetCampaign_aroundBody241$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetCampaignDispositions(Long campaignId, Collection<Long> dispositions, Long after, Long before, String userName, String role)
            throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException {
        Long campaignIdValue = campaignId;
        Collection collection = dispositions;
        Long afterValue = after;
        Long beforeValue = before;
        String userNameValue = userName;
        String roleValue = role;
        JoinPoint.StaticPart staticPart = ajc$tjp_121;
        Object[] args = new Object[6];
        args[0] = campaignIdValue;
        args[1] = collection;
        args[2] = afterValue;
        args[3] = beforeValue;
        args[4] = userNameValue;
        args[5] = roleValue;
        JoinPoint point = Factory.makeJP(staticPart, this, this, args);
        try {
            resetCampaignDispositions_aroundBody243$advice(this, campaignIdValue, collection, afterValue, beforeValue,
                    userNameValue, roleValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetDialingListsPosition(Long campaignId) throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_122, this, this, campaignIdValue);
        try {
            resetDialingListsPosition_aroundBody245$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UploadFile uploadGreeting(String extension, String userName) throws RemoteException, FinderException {
        String extensionValue = extension;
        String userNameValue = userName;
        JoinPoint point = Factory.makeJP(ajc$tjp_123, this, this, extensionValue, userNameValue);
        try {
            return (UploadFile) uploadGreeting_aroundBody247$advice(this, extensionValue, userNameValue, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<String, Collection<String>> checkCampaignQueueTime(Long campaignId, int lessThanTimeMs) throws CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException {
        Long campaignIdValue = campaignId;
        int lessThanTime = lessThanTimeMs;
        JoinPoint point = Factory.makeJP(ajc$tjp_124, this, this, campaignIdValue, Conversions.intObject(lessThanTime));
        try {
            return (Map) checkCampaignQueueTime_aroundBody249$advice(this, campaignIdValue, lessThanTime, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetCampaignDropCallStats(Long campaignId) throws RemoteException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException {
        Long campaignIdValue = campaignId;
        JoinPoint point = Factory.makeJP(ajc$tjp_125, this, this, campaignIdValue);
        try {
            resetCampaignDropCallStats_aroundBody251$advice(this, campaignIdValue, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<Long, CampaignDropCallStatsValue> getCampaignDropCallStats(Collection<Long> campaignIds) throws RemoteException, CampaignException {
        Collection collection = campaignIds;
        JoinPoint point = Factory.makeJP(ajc$tjp_126, this, this, collection);
        try {
            return (Map) getCampaignDropCallStats_aroundBody253$advice(this, collection, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    //dialProfile
    @Override
    public DialProfileValue createProfile(String name) throws CreateException, RemoteException {
        String profileName = name;
        JoinPoint point = Factory.makeJP(ajc$tjp_127, this, this, profileName);
        try {
            return (DialProfileValue) createProfile_aroundBody255$advice(this, profileName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<DialProfileValue> getProfiles() {
        JoinPoint point = Factory.makeJP(ajc$tjp_128, this, this);
        try {
            return (Collection) getProfiles_aroundBody257$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeProfile(String profileName) throws FinderException, RemovingObjectIsInUseException, RemoveException, RemoteException {
        String name = profileName;
        JoinPoint point = Factory.makeJP(ajc$tjp_129, this, this, name);
        try {
            removeProfile_aroundBody259$advice(this, name, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveProfile(DialProfileFullValue fullValue) throws ObjectNotFoundException, InvalidANIException, DisabledCRMFieldValueUsedException, ANIGroupDoesntExistException, ANIMappingDoesntExistException, RemoteException {
        DialProfileFullValue value = fullValue;
        JoinPoint point = Factory.makeJP(ajc$tjp_130, this, this, value);
        try {
            saveProfile_aroundBody261$advice(this, value, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DialProfileFullValue getDialProfileFullValue(Long profileId) throws ObjectNotFoundException {
        Long profileIdValue = profileId;
        JoinPoint point = Factory.makeJP(ajc$tjp_131, this, this, profileIdValue);
        try {
            return (DialProfileFullValue) getDialProfileFullValue_aroundBody263$advice(this, profileIdValue, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    //SpeedDial
    @Override
    public SpeedDialAdapter createSpeedDial(String code, String number, String description) throws SpeedDialCodeAlreadyExistException, SpeedDialNumberAlreadyExistException, CreateException {
        String codeValue = code;
        String numberValue = number;
        String descriptionValue = description;
        JoinPoint.StaticPart staticPart = ajc$tjp_132;
        Object[] args = new Object[3];
        args[0] = codeValue;
        args[1] = numberValue;
        args[2] = descriptionValue;
        JoinPoint point = Factory.makeJP(staticPart, this, this, args);
        try {
            return (SpeedDialAdapter) createSpeedDial_aroundBody265$advice(this, codeValue, numberValue,
                    descriptionValue, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<SpeedDialAdapter> getSpeedDials() {
        JoinPoint point = Factory.makeJP(ajc$tjp_133, this, this);
        try {
            return (Collection) getSpeedDials_aroundBody267$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeSpeedDial(String code) throws FinderException, RemoveException {
        String codeValue = code;
        JoinPoint point = Factory.makeJP(ajc$tjp_134, this, this, codeValue);
        try {
            removeSpeedDial_aroundBody269$advice(this, codeValue, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateSpeedDial(SpeedDialAdapter speedDialAdapter) throws FinderException, SpeedDialNumberAlreadyExistException {
        SpeedDialAdapter speedDial = speedDialAdapter;
        JoinPoint point = Factory.makeJP(ajc$tjp_135, this, this, speedDial);
        try {
            updateSpeedDial_aroundBody271$advice(this, speedDial, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    //Connector
    @Override
    public long createConnector(ConnectorValue connector) throws FinderException, CreateException, ConnectorConfigurationException {
        ConnectorValue value = connector;
        JoinPoint point = Factory.makeJP(ajc$tjp_136, this, this, value);
        try {
            return Conversions.longValue(createConnector_aroundBody273$advice(this, value, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long createAdvancedConnector(AdvancedConnectorValue connector) throws FinderException, CreateException, ConnectorConfigurationException {
        AdvancedConnectorValue value = connector;
        JoinPoint point = Factory.makeJP(ajc$tjp_137, this, this, value);
        try {
            return Conversions.longValue(createAdvancedConnector_aroundBody275$advice(this, value, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<ConnectorValue> getClassicConnectors() {
        JoinPoint point = Factory.makeJP(ajc$tjp_138, this, this);
        try {
            return (Collection) getClassicConnectors_aroundBody277$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
    private static JoinPoint.StaticPart ajc$tjp_139;
    private static JoinPoint.StaticPart ajc$tjp_140;
    private static JoinPoint.StaticPart ajc$tjp_141;
    private static JoinPoint.StaticPart ajc$tjp_142;
    private static JoinPoint.StaticPart ajc$tjp_143;
    private static JoinPoint.StaticPart ajc$tjp_144;
    private static JoinPoint.StaticPart ajc$tjp_145;
    private static JoinPoint.StaticPart ajc$tjp_146;
    private static JoinPoint.StaticPart ajc$tjp_147;
    private static JoinPoint.StaticPart ajc$tjp_148;
    private static JoinPoint.StaticPart ajc$tjp_149;
    private static JoinPoint.StaticPart ajc$tjp_150;
    private static JoinPoint.StaticPart ajc$tjp_151;
    private static JoinPoint.StaticPart ajc$tjp_152;
    private static JoinPoint.StaticPart ajc$tjp_153;
    private static JoinPoint.StaticPart ajc$tjp_154;
    private static JoinPoint.StaticPart ajc$tjp_155;
    private static JoinPoint.StaticPart ajc$tjp_156;
    private static JoinPoint.StaticPart ajc$tjp_157;
    private static JoinPoint.StaticPart ajc$tjp_158;
    private static JoinPoint.StaticPart ajc$tjp_159;
    private static JoinPoint.StaticPart ajc$tjp_160;
    private static JoinPoint.StaticPart ajc$tjp_161;
    private static JoinPoint.StaticPart ajc$tjp_162;
    private static JoinPoint.StaticPart ajc$tjp_163;
    private static JoinPoint.StaticPart ajc$tjp_164;
    private static JoinPoint.StaticPart ajc$tjp_165;
    private static JoinPoint.StaticPart ajc$tjp_166;
    private static JoinPoint.StaticPart ajc$tjp_167;
    private static JoinPoint.StaticPart ajc$tjp_168;
    private static JoinPoint.StaticPart ajc$tjp_169;
    private static JoinPoint.StaticPart ajc$tjp_170;

    /* Connector administrator */

    @Override
    public Collection<AdvancedConnectorValue> getAdvancedConnectors() {
        JoinPoint point = Factory.makeJP(ajc$tjp_139, this, this);
        try {
            return (Collection) getAdvancedConnectors_aroundBody279$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<ConnectorLightValue> getConnectors() {
        JoinPoint point = Factory.makeJP(ajc$tjp_140, this, this);
        try {
            return (Collection) getConnectors_aroundBody281$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private static <T> T returnIfNotNull(T object,String msg) throws FinderException {
        if (object == null) {
            throw new FinderException(msg);
        }
        return object;
    }

    @Override
    public ConnectorValue getClassicConnector(long id) throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_141, this, this, Conversions.longObject(id));
        try {
            return (ConnectorValue) getClassicConnector_aroundBody283$advice(this, id, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AdvancedConnectorValue getAdvancedConnector(long id) throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_142, this, this, Conversions.longObject(id));
        try {
            return (AdvancedConnectorValue) getAdvancedConnector_aroundBody285$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void renameConnector(long id, String name) throws RemoteException, FinderException,
            ConnectorConfigurationException {
        JoinPoint point = Factory.makeJP(ajc$tjp_143, this, this, Conversions.longObject(id), name);
        try {
            renameConnector_aroundBody287$advice(this, id, name, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeConnector(String connectorName) throws FinderException,
       RemovingObjectIsInUseException, RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_144, this, this, connectorName);
        try {
            removeConnector_aroundBody289$advice(this, connectorName, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeAdvancedConnector(String connectorName) throws FinderException,
        RemovingObjectIsInUseException, RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_145, this, this, connectorName);
        try {
            removeAdvancedConnector_aroundBody291$advice(this, connectorName, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveConnector(ConnectorValue connector) throws
            FinderException,ConnectorConfigurationException  {
        JoinPoint point = Factory.makeJP(ajc$tjp_146, this, this, connector);
        try {
            saveConnector_aroundBody293$advice(this, connector, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveAdvancedConnector(AdvancedConnectorValue connector) throws
        FinderException,ConnectorConfigurationException  {
        JoinPoint point = Factory.makeJP(ajc$tjp_147, this, this, connector);
        try {
            saveAdvancedConnector_aroundBody295$advice(this, connector, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AdvancedConnectorValue convertClassicToAdvancedConnector(ConnectorValue connector)throws RemoteException , ConnectorConfigurationException{
        JoinPoint point = Factory.makeJP(ajc$tjp_148, this, this, connector);
        try {
            return (AdvancedConnectorValue) convertClassicToAdvancedConnector_aroundBody297$advice(this, connector,
                    point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public ConnectorValue convertAdvancedToClassicConnector(AdvancedConnectorValue connector,String startingMessage)throws RemoteException , ConnectorConfigurationException{
        JoinPoint point = Factory.makeJP(ajc$tjp_149, this, this, connector, startingMessage);
        try {
            return (ConnectorValue) convertAdvancedToClassicConnector_aroundBody299$advice(this, connector,
                    startingMessage, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void checkWellFormOfAdvancedConnectorSettings(String settings)throws RemoteException , ConnectorConfigurationException{
        JoinPoint point = Factory.makeJP(ajc$tjp_150, this, this, settings);
        try {
            checkWellFormOfAdvancedConnectorSettings_aroundBody301$advice(this, settings, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean getAdvancedConnectorsFeatureStatus()throws RemoteException{
        JoinPoint point = Factory.makeJP(ajc$tjp_151, this, this);
        try {
            return Conversions.booleanValue(getAdvancedConnectorsFeatureStatus_aroundBody303$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /* Prompt administrator */

    @Override
    public Collection<PromptValue> getPrompts() {
        JoinPoint point = Factory.makeJP(ajc$tjp_152, this, this);
        try {
            return (Collection) getPrompts_aroundBody305$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removePrompt(String promptName) throws FinderException,
        RemovingObjectIsInUseException, RemoveException,
        RemovingObjectIsInUseByCampaignDispositionException {
        JoinPoint point = Factory.makeJP(ajc$tjp_153, this, this, promptName);
        try {
            removePrompt_aroundBody307$advice(this, promptName, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeOverriddenPrompt(String promptName) throws RemoteException,
        FinderException, RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_154, this, this, promptName);
        try {
            removeOverriddenPrompt_aroundBody309$advice(this, promptName, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removePrompt(PromptValue value, String language) throws RemoteException,FinderException,
            RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_155, this, this, value, language);
        try {
            removePrompt_aroundBody311$advice(this, value, language, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UploadFile uploadPrompt(PromptValue prompt, boolean create, String language) 
        throws RemoteException, UploadPromptException {
        Object[] args = new Object[3];
        args[0] = prompt;
        args[1] = Conversions.booleanObject(create);
        args[2] = language;
        JoinPoint point = Factory.makeJP(ajc$tjp_156, this, this, args);
        try {
            return (UploadFile) uploadPrompt_aroundBody313$advice(this, prompt, create, language, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile getPrompt(String promptName, String language) throws FinderException,
        RemoteException, FileNotFoundException, NonFilePromptTypeException {
        JoinPoint point = Factory.makeJP(ajc$tjp_157, this, this, promptName, language);
        try {
            return (RemoteBlockFile) getPrompt_aroundBody315$advice(this, promptName, language, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void savePrompt(PromptValue prompt) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_158, this, this, prompt);
        try {
            savePrompt_aroundBody317$advice(this, prompt, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public PromptValue getPromptAttributes(Long id)
        throws FinderException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_159, this, this, id);
        try {
            return (PromptValue) getPromptAttributes_aroundBody319$advice(this, id, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /* PstnReasonCode administrator */

    @Override
    public Collection<ReasonCodeLightValue> getReasonCodes() {
        JoinPoint point = Factory.makeJP(ajc$tjp_160, this, this);
        try {
            return (Collection) getReasonCodes_aroundBody321$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long createReasonCode(ReasonCodeLightValue reasonCode) throws
                     ReasonCodeNameUniquenessException,
                     ReasonCodeShortcutUniquenessException,
                     ReasonCodeCountLimitException,
                     CreateException {
        JoinPoint point = Factory.makeJP(ajc$tjp_161, this, this, reasonCode);
        try {
            return Conversions.longValue(createReasonCode_aroundBody323$advice(this, reasonCode, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveReasonCode(ReasonCodeLightValue reasonCode) throws
            ObjectNotFoundException,
            ReasonCodeNameUniquenessException,
            ReasonCodeShortcutUniquenessException,
            ReasonCodeCountLimitException {
        JoinPoint point = Factory.makeJP(ajc$tjp_162, this, this, reasonCode);
        try {
            saveReasonCode_aroundBody325$advice(this, reasonCode, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeReasonCode(Long reasonCodeId)     throws
            ObjectNotFoundException,
            RemovingObjectIsInUseException,
            RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_163, this, this, reasonCodeId);
        try {
            removeReasonCode_aroundBody327$advice(this, reasonCodeId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /* SpeechFile administrator */

    @Override
    public void cancelSpeechCreation(long fileId) throws TtsException {
        JoinPoint point = Factory.makeJP(ajc$tjp_164, this, this, Conversions.longObject(fileId));
        try {
            cancelSpeechCreation_aroundBody329$advice(this, fileId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long createSpeech(String ssml) throws RemoteException, TtsException {
        JoinPoint point = Factory.makeJP(ajc$tjp_165, this, this, ssml);
        try {
            return Conversions.longValue(createSpeech_aroundBody331$advice(this, ssml, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile getSpeech(long fileId) throws TtsException {
        JoinPoint point = Factory.makeJP(ajc$tjp_166, this, this, Conversions.longObject(fileId));
        try {
            return (RemoteBlockFile) getSpeech_aroundBody333$advice(this, fileId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /* Tts administrator */

    @Override
    public Collection<TtsVoiceValue> getTTSVoices() {
        JoinPoint point = Factory.makeJP(ajc$tjp_167, this, this);
        try {
            return (Collection) getTTSVoices_aroundBody335$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /* Ivr Scripts administrator */

    @Override
    public IvrScriptValue createIvrScript(String name,String data)
                                           throws FinderException,CreateException{
        JoinPoint point = Factory.makeJP(ajc$tjp_168, this, this, name, data);
        try {
            return (IvrScriptValue) createIvrScript_aroundBody337$advice(this, name, data, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeIvrScript(Long scriptId) throws FinderException,
        RemovingObjectIsInUseException, RemoveException,
        RemovingObjectIsInUseByCampaignDispositionException, AccessDeniedException{
        JoinPoint point = Factory.makeJP(ajc$tjp_169, this, this, scriptId);
        try {
            removeIvrScript_aroundBody339$advice(this, scriptId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<IvrScriptValue> getIvrScripts(){
        JoinPoint point = Factory.makeJP(ajc$tjp_170, this, this);
        try {
            return (Collection) getIvrScripts_aroundBody341$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
    private static final int ICON_WIDTH = 32;
    private static final int ICON_HEIGHT = 32;
    private static final int ICON_SMALL_WIDTH = 24;
    private static final int ICON_SMALL_HEIGHT = 24;
    private static final int ICON_LARGE_WIDTH = 48;
    private static final int ICON_LARGE_HEIGHT = 48;
    private static final String SMALL_ICON_DESC = "small Icon";
    private static final String MEDIUM_ICON_DESC = "medium Icon";
    private static final String LARGE_ICON_DESC = "large Icon";

    // Join point descriptors used by the UIClientLogger aspect
    private static JoinPoint.StaticPart ajc$tjp_171;
    private static JoinPoint.StaticPart ajc$tjp_172;
    private static JoinPoint.StaticPart ajc$tjp_173;
    private static JoinPoint.StaticPart ajc$tjp_174;
    private static JoinPoint.StaticPart ajc$tjp_175;
    private static JoinPoint.StaticPart ajc$tjp_176;
    private static JoinPoint.StaticPart ajc$tjp_177;
    private static JoinPoint.StaticPart ajc$tjp_178;
    private static JoinPoint.StaticPart ajc$tjp_179;
    private static JoinPoint.StaticPart ajc$tjp_180;
    private static JoinPoint.StaticPart ajc$tjp_181;
    private static JoinPoint.StaticPart ajc$tjp_182;
    private static JoinPoint.StaticPart ajc$tjp_183;
    private static JoinPoint.StaticPart ajc$tjp_184;
    private static JoinPoint.StaticPart ajc$tjp_185;
    private static JoinPoint.StaticPart ajc$tjp_186;
    private static JoinPoint.StaticPart ajc$tjp_187;
    private static JoinPoint.StaticPart ajc$tjp_188;
    private static JoinPoint.StaticPart ajc$tjp_189;
    private static JoinPoint.StaticPart ajc$tjp_190;
    private static JoinPoint.StaticPart ajc$tjp_191;
    private static JoinPoint.StaticPart ajc$tjp_192;
    private static JoinPoint.StaticPart ajc$tjp_193;
    private static JoinPoint.StaticPart ajc$tjp_194;
    private static JoinPoint.StaticPart ajc$tjp_195;
    private static JoinPoint.StaticPart ajc$tjp_196;
    private static JoinPoint.StaticPart ajc$tjp_197;
    private static JoinPoint.StaticPart ajc$tjp_198;
    private static JoinPoint.StaticPart ajc$tjp_199;

    @Override
    public Collection<IvrScriptLightValue> getLightIvrScripts() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_171, this, this);
        try {
            return (Collection) getLightIvrScripts_aroundBody343$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveIvrScript(IvrScriptValue ivrScriptValue)
            throws FinderException, ScriptException, AccessDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_172, this, this, ivrScriptValue);
        try {
            saveIvrScript_aroundBody345$advice(this, ivrScriptValue, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<IvrScriptIconValue> getIvrScriptIcons() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_173, this, this);
        try {
            return (Collection) getIvrScriptIcons_aroundBody347$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateIvrScriptIcon(IvrScriptIconValue iconValue)
            throws FinderException, AccessDeniedException, InvalidIconException {
        JoinPoint point = Factory.makeJP(ajc$tjp_174, this, this, iconValue);
        try {
            updateIvrScriptIcon_aroundBody349$advice(this, iconValue, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private static void checkIcons(IvrScriptIconValue iconValue) throws InvalidIconException {
        CCUtils.checkIcons(iconValue.getSmallIcon(),
                ICON_SMALL_WIDTH, ICON_SMALL_HEIGHT, SMALL_ICON_DESC);
        CCUtils.checkIcons(iconValue.getMediumIcon(),
                ICON_WIDTH, ICON_HEIGHT, MEDIUM_ICON_DESC);
        CCUtils.checkIcons(iconValue.getLargeIcon(),
                ICON_LARGE_WIDTH, ICON_LARGE_HEIGHT, LARGE_ICON_DESC);
    }

    @Override
    public void removeIvrScriptIcon(Long scriptId)
            throws FinderException, AccessDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_175, this, this, scriptId);
        try {
            removeIvrScriptIcon_aroundBody351$advice(this, scriptId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public IvrScriptValue getIvrScriptAttributes(Long id) throws FinderException, AccessDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_176, this, this, id);
        try {
            return (IvrScriptValue) getIvrScriptAttributes_aroundBody353$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<Variable> getIvrScriptVariables(final Long scriptId, final int attribute)
            throws ScriptException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_177, this, this, scriptId, Conversions.intObject(attribute));
        try {
            return (Collection) getIvrScriptVariables_aroundBody355$advice(this, scriptId, attribute, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile exportIvrScriptToArchive(final String ivrScriptName) throws RemoteException, IvrBackupException,
            AccessDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_178, this, this, ivrScriptName);
        try {
            return (RemoteBlockFile) exportIvrScriptToArchive_aroundBody357$advice(this, ivrScriptName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private void checkExportPermission(final String ivrScriptName)
            throws IvrBackupException, AccessDeniedException {
        IvrScriptValue ivrScript = ccs.getObjectsManager().getCache().getIvrScripts()
                .findByName(ivrScriptName);
        checkExportPermission(ivrScript, new HashSet<String>());

    }

    // Walks nested scripts; checkedScripts keeps each script from being checked twice
    private void checkExportPermission(final IvrScriptValue ivrScript, final Set<String> checkedScripts)
            throws IvrBackupException, AccessDeniedException {
        checkUserCanReadFullIvrScript(ivrScript.getId());
        checkedScripts.add(ivrScript.getName());
        for (IvrScriptLightValue child : ivrScript.getIvrScripts()) {
            if (!checkedScripts.contains(child.getName())) {
                IvrScriptValue childValue = ccs.getObjectsManager().getCache().getIvrScripts()
                        .findByName(child.getName());
                if (childValue != null) {
                    checkExportPermission(childValue, checkedScripts);
                }
            }
        }
    }

    @Override
    public IvrRestoreCallback importIvrScriptFromArchive(final String fileNamePrefix, final String archiveFilepath)
            throws RemoteException, IvrRestoreException {
        JoinPoint point = Factory.makeJP(ajc$tjp_179, this, this, fileNamePrefix, archiveFilepath);
        try {
            return (IvrRestoreCallback) importIvrScriptFromArchive_aroundBody359$advice(this, fileNamePrefix,
                    archiveFilepath, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public IvrScheduleValidationResult validateIvrScheduleEntries(List<ScheduleEntry> entries)
            throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_180, this, this, entries);
        try {
            return (IvrScheduleValidationResult) validateIvrScheduleEntries_aroundBody361$advice(this, entries, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<ObjectOwnershipValue> getOwnerships() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_181, this, this);
        try {
            return (Collection) getOwnerships_aroundBody363$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void createOwnership(ObjectOwnershipValue objectOwnershipValue) throws RemoteException, OwnershipException,
            ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_182, this, this, objectOwnershipValue);
        try {
            createOwnership_aroundBody365$advice(this, objectOwnershipValue, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updatePermission(EntityId entityId, int permission)
            throws RemoteException, OwnershipException {
        JoinPoint point = Factory.makeJP(ajc$tjp_183, this, this, entityId, Conversions.intObject(permission));
        try {
            updatePermission_aroundBody367$advice(this, entityId, permission, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeOwnership(EntityId entityId) throws RemoteException, OwnershipException {
        JoinPoint point = Factory.makeJP(ajc$tjp_184, this, this, entityId);
        try {
            removeOwnership_aroundBody369$advice(this, entityId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String registerIvrDebugRequest(IvrDebugRequestParams params) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_185, this, this, params);
        try {
            return (String) registerIvrDebugRequest_aroundBody371$advice(this, params, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<AuthProfileValue> getAuthProfiles() throws RemoteException, ServerUnavailableException {
        JoinPoint point = Factory.makeJP(ajc$tjp_186, this, this);
        try {
            return (Collection) getAuthProfiles_aroundBody373$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateAuthProfiles(Collection<AuthProfileValue> authProfiles)
            throws RemoteException, AuthProfileValidationException, ObjectDoesNotExistException,
            ServerUnavailableException {
        JoinPoint point = Factory.makeJP(ajc$tjp_187, this, this, authProfiles);
        try {
            updateAuthProfiles_aroundBody375$advice(this, authProfiles, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getAuthHeader(Long profileId, int waitTimeoutMillis)
            throws IOException, ObjectDoesNotExistException, ServerUnavailableException,
            GeneralSecurityException, HttpResponseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_188, this, this, profileId, Conversions.intObject(waitTimeoutMillis));
        try {
            return (String) getAuthHeader_aroundBody377$advice(this, profileId, waitTimeoutMillis, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<Certificate> getCustomCertificates() throws CertificateManagerException {
        JoinPoint point = Factory.makeJP(ajc$tjp_189, this, this);
        try {
            return (Collection) getCustomCertificates_aroundBody379$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setCustomCertificates(Collection<Certificate> certs)
            throws CertificateManagerException, UnsupportedCertificateException {
        JoinPoint point = Factory.makeJP(ajc$tjp_190, this, this, certs);
        try {
            setCustomCertificates_aroundBody381$advice(this, certs, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setAcceptAllCerts(boolean accept) throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_191, this, this, Conversions.booleanObject(accept));
        try {
            setAcceptAllCerts_aroundBody383$advice(this, accept, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean isAcceptAllCerts() {
        JoinPoint point = Factory.makeJP(ajc$tjp_192, this, this);
        try {
            return Conversions.booleanValue(isAcceptAllCerts_aroundBody385$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DomainFtpValue getDomainValue() {
        JoinPoint point = Factory.makeJP(ajc$tjp_193, this, this);
        try {
            return (DomainFtpValue) getDomainValue_aroundBody387$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setDomainConfigurationData(final DomainFtpValue dValue) throws RemoteException, NoPermissionException {
        JoinPoint point = Factory.makeJP(ajc$tjp_194, this, this, dValue);
        try {
            setDomainConfigurationData_aroundBody389$advice(this, dValue, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public List<RecordingFileNameItem> getDefaultFilePattern() {
        JoinPoint point = Factory.makeJP(ajc$tjp_195, this, this);
        try {
            return (List) getDefaultFilePattern_aroundBody391$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean testFTConnection(final FTCredentials credential, final String prefix, final String testFilename)
            throws FTCreateConnectionException, FTException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_196, this, this, new Object[] {credential, prefix, testFilename});
        try {
            return Conversions.booleanValue(testFTConnection_aroundBody393$advice(this, credential, prefix,
                    testFilename, point, UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    @Deprecated
    public String validateFTConnection(final FTCredentials credential)
            throws RemoteException, FTCreateConnectionException, FTException, FTCredentialException {
        JoinPoint point = Factory.makeJP(ajc$tjp_197, this, this, credential);
        try {
            return (String) validateFTConnection_aroundBody395$advice(this, credential, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setVM2EmailValue(final DomainVM2EmailValue value) {
        JoinPoint point = Factory.makeJP(ajc$tjp_198, this, this, value);
        try {
            setVM2EmailValue_aroundBody397$advice(this, value, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DomainVM2EmailValue getVM2EmailValue() {
        JoinPoint point = Factory.makeJP(ajc$tjp_199, this, this);
        try {
            return (DomainVM2EmailValue) getVM2EmailValue_aroundBody399$advice(this, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
    private static JoinPoint.StaticPart ajc$tjp_200;
    private static JoinPoint.StaticPart ajc$tjp_201;
    private static JoinPoint.StaticPart ajc$tjp_202;
    private static JoinPoint.StaticPart ajc$tjp_203;
    private static JoinPoint.StaticPart ajc$tjp_204;
    private static JoinPoint.StaticPart ajc$tjp_205;
    private static JoinPoint.StaticPart ajc$tjp_206;
    private static JoinPoint.StaticPart ajc$tjp_207;
    private static JoinPoint.StaticPart ajc$tjp_208;
    private static JoinPoint.StaticPart ajc$tjp_209;
    private static JoinPoint.StaticPart ajc$tjp_210;
    private static JoinPoint.StaticPart ajc$tjp_211;
    private static JoinPoint.StaticPart ajc$tjp_212;
    private static JoinPoint.StaticPart ajc$tjp_213;
    private static JoinPoint.StaticPart ajc$tjp_214;
    private static JoinPoint.StaticPart ajc$tjp_215;
    private static JoinPoint.StaticPart ajc$tjp_216;
    private static JoinPoint.StaticPart ajc$tjp_217;
    private static JoinPoint.StaticPart ajc$tjp_218;
    private static JoinPoint.StaticPart ajc$tjp_219;
    private static JoinPoint.StaticPart ajc$tjp_220;
    private static JoinPoint.StaticPart ajc$tjp_221;
    private static JoinPoint.StaticPart ajc$tjp_222;
    private static JoinPoint.StaticPart ajc$tjp_223;
    private static JoinPoint.StaticPart ajc$tjp_224;
    private static JoinPoint.StaticPart ajc$tjp_225;
    private static JoinPoint.StaticPart ajc$tjp_226;
    private static JoinPoint.StaticPart ajc$tjp_227;
    private static JoinPoint.StaticPart ajc$tjp_228;
    private static JoinPoint.StaticPart ajc$tjp_229;
    private static JoinPoint.StaticPart ajc$tjp_230;

    @Override
    public void setInternalCallValue(DomainInternalCallValue value) {
        JoinPoint point = Factory.makeJP(ajc$tjp_200, this, this, value);
        try {
            setInternalCallValue_aroundBody401$advice(this, value, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DomainInternalCallValue getInternalCallValue() {
        JoinPoint point = Factory.makeJP(ajc$tjp_201, this, this);
        try {
            return (DomainInternalCallValue) getInternalCallValue_aroundBody403$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setDispositionParamValue(DispositionParamValue val) {
        JoinPoint point = Factory.makeJP(ajc$tjp_202, this, this, val);
        try {
            setDispositionParamValue_aroundBody405$advice(this, val, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DispositionParamValue getDispositionParamValue() {
        JoinPoint point = Factory.makeJP(ajc$tjp_203, this, this);
        try {
            return (DispositionParamValue) getDispositionParamValue_aroundBody407$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<MasterBackupDNISValue> getMasterBackupDNISs() {
        JoinPoint point = Factory.makeJP(ajc$tjp_204, this, this);
        try {
            return (Collection) getMasterBackupDNISs_aroundBody409$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long getExtentsFlags() {
        JoinPoint point = Factory.makeJP(ajc$tjp_205, this, this);
        try {
            return Conversions.longValue(getExtentsFlags_aroundBody411$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long getDomainFlags() {
        JoinPoint point = Factory.makeJP(ajc$tjp_206, this, this);
        try {
            return Conversions.longValue(getDomainFlags_aroundBody413$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Set<TenantFeature> getTenantFeatures() {
        JoinPoint point = Factory.makeJP(ajc$tjp_207, this, this);
        try {
            return (Set) getTenantFeatures_aroundBody415$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean getWebAnalyticsAgents() {
        JoinPoint point = Factory.makeJP(ajc$tjp_208, this, this);
        try {
            return Conversions.booleanValue(getWebAnalyticsAgents_aroundBody417$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean canProcessVideo() {
        JoinPoint point = Factory.makeJP(ajc$tjp_209, this, this);
        try {
            return Conversions.booleanValue(canProcessVideo_aroundBody419$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int getMaxInboundLines() {
        JoinPoint point = Factory.makeJP(ajc$tjp_210, this, this);
        try {
            return Conversions.intValue(getMaxInboundLines_aroundBody421$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int getMaxOutboundLines() {
        JoinPoint point = Factory.makeJP(ajc$tjp_211, this, this);
        try {
            return Conversions.intValue(getMaxOutboundLines_aroundBody423$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int getMaxPlayFilesPerSkill() {
        JoinPoint point = Factory.makeJP(ajc$tjp_212, this, this);
        try {
            return Conversions.intValue(getMaxPlayFilesPerSkill_aroundBody425$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setDomainSettings(final String jsonAsString) throws PhoenixDomainConfigException {
        JoinPoint point = Factory.makeJP(ajc$tjp_213, this, this, jsonAsString);
        try {
            setDomainSettings_aroundBody427$advice(this, jsonAsString, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getDomainSettings() {
        JoinPoint point = Factory.makeJP(ajc$tjp_214, this, this);
        try {
            return (String) getDomainSettings_aroundBody429$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setDomainPasswordPolicy(PwdPolicy pwdPolicy) throws RemoteException, PhoenixDomainConfigException {
        JoinPoint point = Factory.makeJP(ajc$tjp_215, this, this, pwdPolicy);
        try {
            setDomainPasswordPolicy_aroundBody431$advice(this, pwdPolicy, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<DialingRule> getDialingRules() {
        JoinPoint point = Factory.makeJP(ajc$tjp_216, this, this);
        try {
            return (Collection) getDialingRules_aroundBody433$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DialingRule createDialingRule() throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_217, this, this);
        try {
            return (DialingRule) createDialingRule_aroundBody435$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveDialingRules(List<DialingRule> dialingRules) throws RemoteException, Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_218, this, this, dialingRules);
        try {
            saveDialingRules_aroundBody437$advice(this, dialingRules, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    protected String getRoleName() {
        checkAccessSession();
        return "DomainAdmin";
    }

    @Override
    public AutoRuleValue createAutoRule(AutoRuleValue autoRuleValue) throws AutomationRuleAlreadyExistException, InfException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_219, this, this, autoRuleValue);
        try {
            return (AutoRuleValue) createAutoRule_aroundBody439$advice(this, autoRuleValue, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<AutoRuleValue> getAutoRules() {
        JoinPoint point = Factory.makeJP(ajc$tjp_220, this, this);
        try {
            return (Collection) getAutoRules_aroundBody441$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeAutoRule(Long id) throws FinderException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_221, this, this, id);
        try {
            removeAutoRule_aroundBody443$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveAutoRule(AutoRuleValue autoRuleValue) throws AutomationRuleAlreadyExistException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_222, this, this, autoRuleValue);
        try {
            saveAutoRule_aroundBody445$advice(this, autoRuleValue, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public ResultHolder getLogMessages(EventLogger.Source source, int sourceId, long specifiedId, long specifiedTimestamp, UUID specifiedUuid, int countEntries) throws EventLoggerException {
        Object[] args = new Object[6];
        args[0] = source;
        args[1] = Conversions.intObject(sourceId);
        args[2] = Conversions.longObject(specifiedId);
        args[3] = Conversions.longObject(specifiedTimestamp);
        args[4] = specifiedUuid;
        args[5] = Conversions.intObject(countEntries);
        JoinPoint point = Factory.makeJP(ajc$tjp_223, this, this, args);
        try {
            return (ResultHolder) getLogMessages_aroundBody447$advice(this, source, sourceId, specifiedId,
                    specifiedTimestamp, specifiedUuid, countEntries, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int getLogMessagesCount(EventLogger.Source source, int sourceId) throws EventLoggerException {
        JoinPoint point = Factory.makeJP(ajc$tjp_224, this, this, source, Conversions.intObject(sourceId));
        try {
            return Conversions.intValue(getLogMessagesCount_aroundBody449$advice(this, source, sourceId, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    void setTrustedIPsImpl(TrustedIPInfo info, Source source) throws IllegalClientAddressException {
        if (source != null && source.getInetAddresses() != null) {
            try {
                String addr = source.getInetAddresses().trim();
                if (addr.contains(",")) {
                    // At the moment, we are interested in the first address only
                    addr = addr.split("\\s*,\\s*")[0];
                }
                final InetAddress clientAddr = InetAddress.getByName(addr);
                //check if access control is on and
                //the user is excluded from the list
                if (info.isAccessControlEnabled() && !TrustedIPManager.includes(info, clientAddr)) {
                    throw new IllegalClientAddressException("Can't prohibit your current address.", clientAddr);
                }
            } catch (UnknownHostException e) {
                log.error("Unexpected exception while updating trusted IP list", e);
            }
        }
        TrustedIPInfo oldInfo = ccs.getUserSessionManager().getTrustedIPs();
        ccs.getUserSessionManager().setTrustedIPs(info);

        EventLoggerHolder.log(logger -> {
            if (oldInfo.isAccessControlEnabled() != info.isAccessControlEnabled() ||
                    oldInfo.getItems().size() != info.getItems().size() ||
                    !oldInfo.getItems().containsAll(info.getItems())) {
                TrustedIpList oldList = new TrustedIpList(oldInfo.isAccessControlEnabled(), Collections2.transform(oldInfo.getItems(), range -> toAuditIpRange(range)));
                TrustedIpList newList = new TrustedIpList(info.isAccessControlEnabled(), Collections2.transform(info.getItems(), range -> toAuditIpRangeAlt(range)));

                logger.onTrustedIpListChanged(domainId, source, oldList, newList);
            }
        });
    }

    @Override
    public void setTrustedIPs(TrustedIPInfo info) throws IllegalClientAddressException, IllegalIPRangeException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_225, this, this, info);
        try {
            setTrustedIPs_aroundBody451$advice(this, info, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public TrustedIPInfo getTrustedIPs() {
        JoinPoint point = Factory.makeJP(ajc$tjp_226, this, this);
        try {
            return (TrustedIPInfo) getTrustedIPs_aroundBody453$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<ReportFolderValue, Collection<ReportValue>> getAvailableCannedReports() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_227, this, this);
        try {
            return (Map) getAvailableCannedReports_aroundBody455$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<ReportValue> getCannedReportsByUserId(Long userId) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_228, this, this, userId);
        try {
            return (Collection) getCannedReportsByUserId_aroundBody457$advice(this, userId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setCannedReportsForUser(long userId, Collection<ReportValue> newReports) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_229, this, this, Conversions.longObject(userId), newReports);
        try {
            setCannedReportsForUser_aroundBody459$advice(this, userId, newReports, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getLogId() {
        return "Administrator: " + super.getLogId();
    }

    @Override
    public boolean ready() {
        JoinPoint point = Factory.makeJP(ajc$tjp_230, this, this);
        try {
            return Conversions.booleanValue(ready_aroundBody461$advice(this, point, UIClientLogger.aspectOf(), null,
                    point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

	// Join point descriptors for the logged methods below
	private static JoinPoint.StaticPart ajc$tjp_231;
	private static JoinPoint.StaticPart ajc$tjp_232;
	private static JoinPoint.StaticPart ajc$tjp_233;
	private static JoinPoint.StaticPart ajc$tjp_234;
	private static JoinPoint.StaticPart ajc$tjp_235;
	private static JoinPoint.StaticPart ajc$tjp_236;
	private static JoinPoint.StaticPart ajc$tjp_237;
	private static JoinPoint.StaticPart ajc$tjp_238;
	private static JoinPoint.StaticPart ajc$tjp_239;
	private static JoinPoint.StaticPart ajc$tjp_240;
	private static JoinPoint.StaticPart ajc$tjp_241;
	private static JoinPoint.StaticPart ajc$tjp_242;
	private static JoinPoint.StaticPart ajc$tjp_243;
	private static JoinPoint.StaticPart ajc$tjp_244;
	private static JoinPoint.StaticPart ajc$tjp_245;
	private static JoinPoint.StaticPart ajc$tjp_246;
	private static JoinPoint.StaticPart ajc$tjp_247;
	private static JoinPoint.StaticPart ajc$tjp_248;
	private static JoinPoint.StaticPart ajc$tjp_249;
	private static JoinPoint.StaticPart ajc$tjp_250;
	private static JoinPoint.StaticPart ajc$tjp_251;
	private static JoinPoint.StaticPart ajc$tjp_252;
	private static JoinPoint.StaticPart ajc$tjp_253;
	private static JoinPoint.StaticPart ajc$tjp_254;
	private static JoinPoint.StaticPart ajc$tjp_255;
	private static JoinPoint.StaticPart ajc$tjp_256;
	private static JoinPoint.StaticPart ajc$tjp_257;
	private static JoinPoint.StaticPart ajc$tjp_258;
	private static JoinPoint.StaticPart ajc$tjp_259;
	private static JoinPoint.StaticPart ajc$tjp_260;
	private static JoinPoint.StaticPart ajc$tjp_261;

	/** Get all ANI groups for domain.
	 * @return Collection<ANIGroupValue>
	 * @throws RemoteException
	 */
	@Override
	public Collection<ANIGroupValue> getANIGroups() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_231, this, this);
		try {
			return (Collection) getANIGroups_aroundBody463$advice(this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getANIGroups

	/** Get associations for given group.
	 * @param aniGroupId identifier of group
	 * @return Collection<LocalANIValue>
	 * @throws RemoteException
	 */
	@Override
	public Collection<LocalANIValue> getANIAssociations(Long aniGroupId) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_232, this, this, aniGroupId);
		try {
			return (Collection) getANIAssociations_aroundBody465$advice(this, aniGroupId, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getANIAssociations

	/** Create new ANI group.
	 * @param aniGroupIn group parameters
	 * @return ANIGroupValue for newly created group
	 * @throws RemoteException
	 * @throws ANIGroupExistException
	 * @throws CantCreateANIGroupException
	 * @throws InvalidANIException
	 * @throws InvalidANIGroupException
	 * @throws TooManyAniGroupsException
	 * @throws TooManyAnisInAGroupException
	 * @throws InvalidAreaCodeException
	 */
	@Override
	public ANIGroupValue createANIGroup(ANIGroupValue aniGroupIn) throws
			RemoteException,
			ANIGroupExistException,
			CantCreateANIGroupException,
			InvalidANIException,
			InvalidANIGroupException,
			TooManyAniGroupsException,
			TooManyAnisInAGroupException,
			InvalidAreaCodeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_233, this, this, aniGroupIn);
		try {
			return (ANIGroupValue) createANIGroup_aroundBody467$advice(this, aniGroupIn, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // createANIGroup

	/** Set ANI group parameters.
	 * @param aniGroupIn group parameters to be set
	 * @throws RemoteException
	 * @throws ANIGroupDoesntExistException
	 * @throws InvalidANIException
	 * @throws InvalidANIGroupException
	 * @throws TooManyAnisInAGroupException
	 * @throws InvalidAreaCodeException
	 */
	@Override
	public void setANIGroup(ANIGroupValue aniGroupIn) throws
			RemoteException,
			ANIGroupDoesntExistException,
			InvalidANIException,
			InvalidANIGroupException,
			TooManyAnisInAGroupException,
			InvalidAreaCodeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_234, this, this, aniGroupIn);
		try {
			setANIGroup_aroundBody469$advice(this, aniGroupIn, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // setANIGroup

	/** Remove ANI group data.
	 * @param aniGroupId to be removed
	 * @throws RemoteException
	 * @throws RemovingObjectIsInUseException
	 * @throws RemovingAniGroupIsInCustomerSettingsException
	 */
	@Override
	public void removeANIGroup(Long aniGroupId) throws RemoteException, RemovingObjectIsInUseException, RemovingAniGroupIsInCustomerSettingsException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_235, this, this, aniGroupId);
		try {
			removeANIGroup_aroundBody471$advice(this, aniGroupId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // removeANIGroup

	/** Get domain ANI group settings.
	 * @return current DomainAniGroupSettings
	 * @throws RemoteException
	 */
	@Override
	public DomainAniGroupSettings getDomainAniGroupSettings() throws RemoteException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_236, this, this);
		try {
			return (DomainAniGroupSettings) getDomainAniGroupSettings_aroundBody473$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getDomainAniGroupSettings

	/** Set domain ANI group settings.
	 * @param domainAniGroupSettings to be set
	 * @throws RemoteException
	 */
	@Override
	public void setDomainAniGroupSettings( DomainAniGroupSettings domainAniGroupSettings ) throws RemoteException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_237, this, this, domainAniGroupSettings);
		try {
			setDomainAniGroupSettings_aroundBody475$advice(this, domainAniGroupSettings, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // setDomainAniGroupSettings

	/** Get domain specific parameters related to outbound calls.
	 * @return OutboundCallsConfig
	 * @throws RemoteException
	 */
	@Override
	public OutboundCallsConfig getOutboundCallsConfig() throws RemoteException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_238, this, this);
		try {
			return (OutboundCallsConfig) getOutboundCallsConfig_aroundBody477$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getOutboundCallsConfig

	/** Create a new resource
	 * @param streamInfo resource to be created
	 * @return CustomResourceValue of the created resource
	 * @throws RemoteException
	 * @throws CreateException
	 */
	@Override
	public CustomResourceValue createCustomResource(CustomResourceValue streamInfo) throws RemoteException, CreateException {
		JoinPoint point = Factory.makeJP(ajc$tjp_239, this, this, streamInfo);
		try {
			return (CustomResourceValue) createCustomResource_aroundBody479$advice(this, streamInfo, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // createCustomResource

	/**
	 * Upload resource file.
	 *
	 * @param  customResourceValue Custom Resource Value
	 * @param  create create flag
	 * @return UploadFile associated with the uploaded file
	 * @throws UnknownResourceTypeException
	 */
	@Override
	public UploadFile uploadCustomResource(CustomResourceValue customResourceValue, boolean create)
			throws UnknownResourceTypeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_240, this, this, customResourceValue, Conversions.booleanObject(create));
		try {
			return (UploadFile) uploadCustomResource_aroundBody481$advice(this, customResourceValue, create, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // uploadCustomResource

	/** Remove resource
	 * @param resourceName name of the resource to be removed
	 * @throws RemoveException
	 */
	@Override
	public void removeCustomResource(String resourceName) throws RemoveException {
		JoinPoint point = Factory.makeJP(ajc$tjp_241, this, this, resourceName);
		try {
			removeCustomResource_aroundBody483$advice(this, resourceName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // removeCustomResource

	/** Remove resource
	 * @param resourceId id of the resource to be removed
	 * @throws RemoveException
	 * @throws FinderException
	 */
	@Override
	public void removeCustomResourceById(Long resourceId, boolean isIgnoreNotFoundException)
			throws FinderException, RemoveException {
		JoinPoint point = Factory.makeJP(ajc$tjp_242, this, this, resourceId, Conversions.booleanObject(isIgnoreNotFoundException));
		try {
			removeCustomResourceById_aroundBody485$advice(this, resourceId, isIgnoreNotFoundException, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // removeCustomResourceById

	/** Get resource.
	 * @param customResourceValue - information about resource
	 * @return RemoteBlockFile associated with requested resource
	 * @throws FinderException
	 * @throws RemoteException
	 * @throws java.io.FileNotFoundException
	 * @throws UnknownResourceTypeException
	 */
	@Override
	public RemoteBlockFile getCustomResource(CustomResourceValue customResourceValue)
			throws FinderException, FileNotFoundException, RemoteException, UnknownResourceTypeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_243, this, this, customResourceValue);
		try {
			return (RemoteBlockFile) getCustomResource_aroundBody487$advice(this, customResourceValue, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getCustomResource

	/** Get information about resource
	 * @param resourceName - name of resource
	 * @return CustomResourceValue object associated with requested resource
	 * @throws FinderException
	 * @throws RemoteException
	 */
	@Override
	public CustomResourceValue getCustomResourceValue(String resourceName) throws FinderException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_244, this, this, resourceName);
		try {
			return (CustomResourceValue) getCustomResourceValue_aroundBody489$advice(this, resourceName, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getCustomResourceValue

	/** Get information about resource
	 * @param resourceId - id of the resource
	 * @return CustomResourceValue object associated with requested resource
	 * @throws FinderException
	 * @throws RemoteException
	 */
	@Override
	public CustomResourceValue getCustomResourceValueById(Long resourceId) throws FinderException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_245, this, this, resourceId);
		try {
			return (CustomResourceValue) getCustomResourceValueById_aroundBody491$advice(this, resourceId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getCustomResourceValueById

	/** Rename resource
	 * @param resourceId - id of the resource
	 * @param name - new name of the resource
	 * @throws FinderException
	 * @throws RemoteException
	 */
	@Override
	public void updateCustomResourceName(Long resourceId, String name) throws FinderException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_246, this, this, resourceId, name);
		try {
			updateCustomResourceName_aroundBody493$advice(this, resourceId, name, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // updateCustomResourceName

	@Override
	public String getVivrURL(Long campaignId) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_247, this, this, campaignId);
		try {
			return (String) getVivrURL_aroundBody495$advice(this, campaignId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // getVivrURL

	/**
	 * Method to get SAML Configuration
	 * @return collection of SAMLConfig
	 * @throws RemoteException
	 * @throws FinderException
	 */
	@Override
	public Collection<SAMLConfig> getDomainSAMLConfiguration() throws FinderException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_248, this, this);
		try {
			return (Collection) getDomainSAMLConfiguration_aroundBody497$advice(this, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Method to set SAML configuration
	 * @param collection
	 * @throws FinderException
	 * @throws RemoteException
	 * @throws SAMLConfigIncorrectException
	 * @throws RemoveException
	 * @throws CreateException
	 */
	@Override
	public void setDomainSAMLConfiguration(Collection<SAMLConfig> collection)
			throws FinderException, RemoteException, SAMLConfigIncorrectException, RemoveException, CreateException {
		JoinPoint point = Factory.makeJP(ajc$tjp_249, this, this, collection);
		try {
			setDomainSAMLConfiguration_aroundBody499$advice(this, collection, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Method to get the SAML federation ID of a user
	 * @param userId
	 * @return Federation ID for SAML
	 * @throws RemoteException
	 * @throws FinderException
	 */
	@Override
	public String getUserSAMLFederationId(Long userId) throws RemoteException, FinderException {
		JoinPoint point = Factory.makeJP(ajc$tjp_250, this, this, userId);
		try {
			return (String) getUserSAMLFederationId_aroundBody501$advice(this, userId, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * @param userId
	 * @param strSAMLFederationId
	 * @return boolean
	 * @throws RemoteException
	 * @throws FinderException
	 * @throws PhoenixDomainConfigException
	 * @throws FederationIdAlreadyExistsException
	 */
	@Override
	public boolean setUserSAMLFederationId(Long userId, String strSAMLFederationId)
			throws RemoteException, FinderException, FederationIdAlreadyExistsException, PhoenixDomainConfigException {
		JoinPoint point = Factory.makeJP(ajc$tjp_251, this, this, userId, strSAMLFederationId);
		try {
			return Conversions.booleanValue(setUserSAMLFederationId_aroundBody503$advice(this, userId, strSAMLFederationId, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public long getSoftphoneDefaultFlags() {
		JoinPoint point = Factory.makeJP(ajc$tjp_252, this, this);
		try {
			return Conversions.longValue(getSoftphoneDefaultFlags_aroundBody505$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setSoftphoneDefaultFlags(long flags) {
		JoinPoint point = Factory.makeJP(ajc$tjp_253, this, this, Conversions.longObject(flags));
		try {
			setSoftphoneDefaultFlags_aroundBody507$advice(this, flags, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	} // setSoftphoneDefaultFlags

	@Override
	public GracefulAgentStateTransitionSettings getGracefulAgentStateTransitionSettings() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_254, this, this);
		try {
			return (GracefulAgentStateTransitionSettings) getGracefulAgentStateTransitionSettings_aroundBody509$advice(this,
					point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setGracefulAgentStateTransitionSettings(GracefulAgentStateTransitionSettings config)
			throws GracefulAgentStateTransitionTimeoutOutOfRangeException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_255, this, this, config);
		try {
			setGracefulAgentStateTransitionSettings_aroundBody511$advice(this, config, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_256, this, this);
		try {
			return (OutboundCampaignPrioritizationSettings) getOutboundCampaignPrioritizationSettings_aroundBody513$advice(this,
					point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setOutboundCampaignPrioritizationSettings(OutboundCampaignPrioritizationSettings prioritizationSettings)
			throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_257, this, this, prioritizationSettings);
		try {
			setOutboundCampaignPrioritizationSettings_aroundBody515$advice(this, prioritizationSettings, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the remote stub as the serialization replacement.
	 * @exception ObjectStreamException
	 * @return Object
	 */
	private Object writeReplace() throws ObjectStreamException {
		return getRemoteStub();
	} // writeReplace

	@Override
	public Long getLocaleId() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_258, this, this);
		try {
			return (Long) getLocaleId_aroundBody517$advice(this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setLocaleId( final Long localeId ) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_259, this, this, localeId);
		try {
			setLocaleId_aroundBody519$advice(this, localeId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Set<LocaleValue> getDomainLocales() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_260, this, this);
		try {
			return (Set) getDomainLocales_aroundBody521$advice(this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public UnifiedCommunicationSettings getUnifiedCommunicationSettings() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_261, this, this);
		try {
			return (UnifiedCommunicationSettings) getUnifiedCommunicationSettings_aroundBody523$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}
	@Override
	public void setUnifiedCommunicationSettings(UnifiedCommunicationSettings unifiedCommunicationsSettings) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_262, this, this, unifiedCommunicationsSettings);
		try {
			setUnifiedCommunicationSettings_aroundBody525$advice(this, unifiedCommunicationsSettings, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<UnifiedCommunication> getUnifiedCommunications() {
		JoinPoint point = Factory.makeJP(ajc$tjp_263, this, this);
		try {
			return (Collection<UnifiedCommunication>) getUnifiedCommunications_aroundBody527$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<UnifiedCommunicationFieldValue> getUnifiedCommunicationsFieldsValues() {
		JoinPoint point = Factory.makeJP(ajc$tjp_264, this, this);
		try {
			return (Collection<UnifiedCommunicationFieldValue>) getUnifiedCommunicationsFieldsValues_aroundBody529$advice(
					this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void saveUnifiedCommunicationsFieldsValues(Collection<UnifiedCommunicationFieldValue> fields) {
		JoinPoint point = Factory.makeJP(ajc$tjp_265, this, this, fields);
		try {
			saveUnifiedCommunicationsFieldsValues_aroundBody531$advice(this, fields, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void enableUnifiedCommunications(Map<Long, Boolean> unifiedCommunications) {
		JoinPoint point = Factory.makeJP(ajc$tjp_266, this, this, unifiedCommunications);
		try {
			enableUnifiedCommunications_aroundBody533$advice(this, unifiedCommunications, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<AdminConfigTranslationValue> getConfigurationTranslations(long localeId)
			throws RemoteException, ObjectNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_267, this, this,
				Conversions.longObject(localeId));
		try {
			return (Collection<AdminConfigTranslationValue>) getConfigurationTranslations_aroundBody535$advice(this,
					localeId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void updateConfigurationTranslations(long localeId, Collection<AdminConfigTranslationValue> diff) throws ObjectNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_268, this, this, Conversions.longObject(localeId), diff);
		try {
			updateConfigurationTranslations_aroundBody537$advice(this, localeId, diff, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public WebAnalyticsSettings getWebAnalyticsSettings() {
		JoinPoint point = Factory.makeJP(ajc$tjp_269, this, this);
		try {
			return (WebAnalyticsSettings) getWebAnalyticsSettings_aroundBody539$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setWebAnalyticsSettings(WebAnalyticsSettings webAnalyticsSettings) {
		JoinPoint point = Factory.makeJP(ajc$tjp_270, this, this, webAnalyticsSettings);
		try {
			setWebAnalyticsSettings_aroundBody541$advice(this, webAnalyticsSettings, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void renameCampaign(Long campaignId, String newCampaignName) throws EmptyCampaignNameException,
			InvalidCampaignNameException, DuplicateCampaignNameException, MaintenanceModeStartedException,
			CampaignDoesNotExistException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_271, this, this, campaignId, newCampaignName);
		try {
			renameCampaign_aroundBody543$advice(this, campaignId, newCampaignName, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public ACDTaskSelectionMode getACDTaskSelectionMode() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_272, this, this);
		try {
			return (ACDTaskSelectionMode) getACDTaskSelectionMode_aroundBody545$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setACDTaskSelectionMode(ACDTaskSelectionMode acdTaskSelectionMode) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_273, this, this, acdTaskSelectionMode);
		try {
			setACDTaskSelectionMode_aroundBody547$advice(this, acdTaskSelectionMode, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public DomainExtensionsSettings getExtensionRange() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_274, this, this);
		try {
			return (DomainExtensionsSettings) getExtensionRange_aroundBody549$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setExtensionRange(DomainExtensionsSettings des) throws RemoteException, ExtensionsOutOfRangeException, 
			ExtensionLengthTooSmallException, ExtensionLengthTooLargeException, ExtensionIncorrectFormatException,
			ExtensionIncorrectRangeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_275, this, this, des);
		try {
			setExtensionRange_aroundBody551$advice(this, des, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public DomainColdTransferSettings getColdTransferSettings() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_276, this, this);
		try {
			return (DomainColdTransferSettings) getColdTransferSettings_aroundBody553$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setColdTransferSettings(DomainColdTransferSettings coldTransferSettings) throws RemoteException,
			TransferTimeoutOutOfRangeException {
		JoinPoint point = Factory.makeJP(ajc$tjp_277, this, this, coldTransferSettings);
		try {
			setColdTransferSettings_aroundBody555$advice(this, coldTransferSettings, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public boolean canUseSalesForceAgents() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_278, this, this);
		try {
			return Conversions.booleanValue(canUseSalesForceAgents_aroundBody557$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public boolean canUseOraclePlusAgents() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_279, this, this);
		try {
			return Conversions.booleanValue(canUseOraclePlusAgents_aroundBody559$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Map<AgentApplicationType, String> getServiceProviderLoginURL() {
		JoinPoint point = Factory.makeJP(ajc$tjp_280, this, this);
		try {
			return (Map<AgentApplicationType, String>) getServiceProviderLoginURL_aroundBody561$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public boolean canUsePlusSupervisors() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_281, this, this);
		try {
			return Conversions.booleanValue(canUsePlusSupervisors_aroundBody563$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Collection<TrustedOriginValue> getTrustedOrigins() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_282, this, this);
		try {
			return (Collection<TrustedOriginValue>) getTrustedOrigins_aroundBody565$advice(this, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void updateTrustedOrigins(Collection<TrustedOriginValue> updatedList, Set<String> added,
			Set<Long> removed) throws RemoteException, TrustedOriginNotFoundException,
				TrustedOriginDuplicateException, NetUtils.InvalidURLException {
		JoinPoint point = Factory.makeJP(ajc$tjp_283, this, this, new Object[] { updatedList, added, removed });
		try {
			updateTrustedOrigins_aroundBody567$advice(this, updatedList, added, removed, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public String getVerintScreenRecordingIdent(Long userId) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_284, this, this, userId);
		try {
			return (String) getVerintScreenRecordingIdent_aroundBody569$advice(this, userId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setVerintScreenRecordingIdent(Long userId, String screenRecordingIdent) throws RemoteException, VerintDuplicateIdentifierException {
		JoinPoint point = Factory.makeJP(ajc$tjp_285, this, this, userId, screenRecordingIdent);
		try {
			setVerintScreenRecordingIdent_aroundBody571$advice(this, userId, screenRecordingIdent, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public boolean isVerintAgentLevelPackages() {
		JoinPoint point = Factory.makeJP(ajc$tjp_286, this, this);
		try {
			return Conversions.booleanValue(isVerintAgentLevelPackages_aroundBody573$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Map<Integer, Boolean> getVerintPackages(Long userId) throws RemoteException, VerintPackagesException {
		JoinPoint point = Factory.makeJP(ajc$tjp_287, this, this, userId);
		try {
			return (Map<Integer, Boolean>) getVerintPackages_aroundBody575$advice(this, userId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public Map<Integer, Boolean> getUserProfileVerintPackages(Long userProfileId) throws RemoteException, VerintPackagesException {
		JoinPoint point = Factory.makeJP(ajc$tjp_288, this, this, userProfileId);
		try {
			return (Map<Integer, Boolean>) getUserProfileVerintPackages_aroundBody577$advice(this, userProfileId,
					point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	protected void checkUserCanWriteIvrScript(Long scriptId) throws AccessDeniedException {
		checkUserCanWrite(EntityId.EntityType.IVR.withId(scriptId));
	}

	protected void checkUserCanReadFullIvrScript(Long scriptId) throws AccessDeniedException {
		checkUserCanRead(EntityId.EntityType.IVR.withId(scriptId));
	}

	protected void checkUserCanWrite(EntityId entityId) throws AccessDeniedException {
		checkUserHasPermission(Permission.WRITE, entityId);
	}

	protected void checkUserCanRead(EntityId entityId) throws AccessDeniedException {
		checkUserHasPermission(Permission.READ, entityId);
	}

	protected void checkUserHasPermission(Permission p, EntityId entityId) throws AccessDeniedException {
		ccs.getObjectOwnershipManager().checkPermission(p, userId, entityId);
	}

	protected void checkUserCanChangeOwnership(EntityId entityId) throws OwnershipException {
		try {
			checkUserCanWrite(entityId);
		} catch (AccessDeniedException ade) {
			log.debug("User '" + username + "'(" + userId + ") has not WRITE permission " +
					"to change ownership for " + entityId.getType().name() + " " + entityId.getId(), ade);
			throw OwnershipException.userDoesNotHavePermissionToChangeOwnership();
		}
	}

	protected boolean canUserReadFullIvrScript(Long scriptId) {
		return ccs.getObjectOwnershipManager().isPermissionGranted(Permission.READ, userId,
				EntityId.EntityType.IVR.withId(scriptId));
	}
	
	@Override
	public boolean canUseClearViewDashboard() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_289, this, this);
		try {
			return Conversions.booleanValue(canUseClearViewDashboard_aroundBody579$advice(this, point,
					UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}
	
	@Override
	public String getVisualizationUrl() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_290, this, this);
		try {
			return (String) getVisualizationUrl_aroundBody581$advice(this, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	// Join point descriptors used by the woven logging advice
	private static JoinPoint.StaticPart ajc$tjp_262;
	private static JoinPoint.StaticPart ajc$tjp_263;
	private static JoinPoint.StaticPart ajc$tjp_264;
	private static JoinPoint.StaticPart ajc$tjp_265;
	private static JoinPoint.StaticPart ajc$tjp_266;
	private static JoinPoint.StaticPart ajc$tjp_267;
	private static JoinPoint.StaticPart ajc$tjp_268;
	private static JoinPoint.StaticPart ajc$tjp_269;
	private static JoinPoint.StaticPart ajc$tjp_270;
	private static JoinPoint.StaticPart ajc$tjp_271;
	private static JoinPoint.StaticPart ajc$tjp_272;
	private static JoinPoint.StaticPart ajc$tjp_273;
	private static JoinPoint.StaticPart ajc$tjp_274;
	private static JoinPoint.StaticPart ajc$tjp_275;
	private static JoinPoint.StaticPart ajc$tjp_276;
	private static JoinPoint.StaticPart ajc$tjp_277;
	private static JoinPoint.StaticPart ajc$tjp_278;
	private static JoinPoint.StaticPart ajc$tjp_279;
	private static JoinPoint.StaticPart ajc$tjp_280;
	private static JoinPoint.StaticPart ajc$tjp_281;
	private static JoinPoint.StaticPart ajc$tjp_282;
	private static JoinPoint.StaticPart ajc$tjp_283;
	private static JoinPoint.StaticPart ajc$tjp_284;
	private static JoinPoint.StaticPart ajc$tjp_285;
	private static JoinPoint.StaticPart ajc$tjp_286;
	private static JoinPoint.StaticPart ajc$tjp_287;
	private static JoinPoint.StaticPart ajc$tjp_288;
	private static JoinPoint.StaticPart ajc$tjp_289;
	private static JoinPoint.StaticPart ajc$tjp_290;
    private static JoinPoint.StaticPart ajc$tjp_291;
    private static JoinPoint.StaticPart ajc$tjp_292;
    private static JoinPoint.StaticPart ajc$tjp_293;
    private static JoinPoint.StaticPart ajc$tjp_294;
    private static JoinPoint.StaticPart ajc$tjp_295;
    private static JoinPoint.StaticPart ajc$tjp_296;
    private static JoinPoint.StaticPart ajc$tjp_297;
    private static JoinPoint.StaticPart ajc$tjp_298;
    private static JoinPoint.StaticPart ajc$tjp_299;
    private static JoinPoint.StaticPart ajc$tjp_300;
    private static JoinPoint.StaticPart ajc$tjp_301;
    private static JoinPoint.StaticPart ajc$tjp_302;
    private static JoinPoint.StaticPart ajc$tjp_303;
    private static JoinPoint.StaticPart ajc$tjp_304;
    private static JoinPoint.StaticPart ajc$tjp_305;
    private static JoinPoint.StaticPart ajc$tjp_306;
    private static JoinPoint.StaticPart ajc$tjp_307;
    private static JoinPoint.StaticPart ajc$tjp_308;
    private static JoinPoint.StaticPart ajc$tjp_309;
    private static JoinPoint.StaticPart ajc$tjp_310;
    private static JoinPoint.StaticPart ajc$tjp_311;
    private static JoinPoint.StaticPart ajc$tjp_312;
    private static JoinPoint.StaticPart ajc$tjp_313;
    private static JoinPoint.StaticPart ajc$tjp_314;
    private static JoinPoint.StaticPart ajc$tjp_315;
    private static JoinPoint.StaticPart ajc$tjp_316;
    private static JoinPoint.StaticPart ajc$tjp_317;
    private static JoinPoint.StaticPart ajc$tjp_318;
    private static JoinPoint.StaticPart ajc$tjp_319;
    private static JoinPoint.StaticPart ajc$tjp_320;

    // Each public operation runs its body through the UIClientLogger around advice,
    // which is also notified of any thrown exception.

    @Override
    public void setVisualizationUrl(String visualizationUrl) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_291, this, this, visualizationUrl);
        try {
            setVisualizationUrl_aroundBody583$advice(this, visualizationUrl, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public SalesforceGatewaySettings getSalesforceGatewaySettings()
            throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_292, this, this);
        try {
            return (SalesforceGatewaySettings) getSalesforceGatewaySettings_aroundBody585$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setSalesforceGatewaySettings(SalesforceGatewaySettings settings)
            throws RemoteException, InvalidSalesforceGatewaySettings {
        JoinPoint point = Factory.makeJP(ajc$tjp_293, this, this, settings);
        try {
            setSalesforceGatewaySettings_aroundBody587$advice(this, settings, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public FileExportConfigurationValue getFileExportConfiguration()
            throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_294, this, this);
        try {
            return (FileExportConfigurationValue) getFileExportConfiguration_aroundBody589$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setFileExportConfiguration(FileExportConfigurationValue cfg)
            throws RemoteException, RemoveException, CreateException, FinderException, NoPermissionException {
        JoinPoint point = Factory.makeJP(ajc$tjp_295, this, this, cfg);
        try {
            setFileExportConfiguration_aroundBody591$advice(this, cfg, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // Replaces temporary (negative) FTP destination ids in the patterns with the ids of the newly created destinations.
    private void updateFileExportPatterns(Collection<FileExportPatternValue> patterns,
            Map<Long, NamedIdObject<Long>> newFtpDestinationsByAuxId) {
        if (patterns == null) {
            return;
        }
        for (FileExportPatternValue pattern : patterns) {
            Long auxId = pattern.getFtpDestinationId();
            if (auxId != null && auxId < 0) {
                NamedIdObject<Long> dst = newFtpDestinationsByAuxId.get(auxId);
                if (dst != null) {
                    pattern.setFtpDestinationId(dst.getId());
                } else {
                    log.warn("unknown new FTP destination id is referenced in upload rule: id=" + auxId);
                }
            }
        }
    }

    @Override
    public boolean isFtpUploadPaused() throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_296, this, this);
        try {
            return Conversions.booleanValue(isFtpUploadPaused_aroundBody593$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setFtpUploadPaused(boolean ftpUploadPaused)
            throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_297, this, this,
                Conversions.booleanObject(ftpUploadPaused));
        try {
            setFtpUploadPaused_aroundBody595$advice(this, ftpUploadPaused, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Five9AccessSettings getFive9AccessSettings() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_298, this, this);
        try {
            return (Five9AccessSettings) getFive9AccessSettings_aroundBody597$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setFive9AccessSettings(Five9AccessSettings settings)
            throws RemoteException, Five9AccessIncorrectSettingsException {
        JoinPoint point = Factory.makeJP(ajc$tjp_299, this, this, settings);
        try {
            setFive9AccessSettings_aroundBody599$advice(this, settings, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public SumUiProperties getSumUiProperties() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_300, this, this);
        try {
            return (SumUiProperties) getSumUiProperties_aroundBody601$advice(this, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Set<WebCustomizationValue> getWebCustomizationSettings() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_301, this, this);
        try {
            return (Set) getWebCustomizationSettings_aroundBody603$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setWebCustomizationSettings(Set<WebCustomizationValue> values)
            throws RemoteException, ValidateException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_302, this, this, values);
        try {
            setWebCustomizationSettings_aroundBody605$advice(this, values, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<IvrResourceLightValue> getIvrResources() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_303, this, this);
        try {
            return (Collection) getIvrResources_aroundBody607$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long createIvrResource(IvrResourceFullValue value)
            throws RemoteException, IvrResourceException {
        JoinPoint point = Factory.makeJP(ajc$tjp_304, this, this, value);
        try {
            return Conversions.longValue(createIvrResource_aroundBody609$advice(this, value, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateIvrResource(IvrResourceFullValue value, Set<IvrResourceFullValue.Field> updatedFields)
            throws RemoteException, IvrResourceException{
        JoinPoint point = Factory.makeJP(ajc$tjp_305, this, this, value, updatedFields);
        try {
            updateIvrResource_aroundBody611$advice(this, value, updatedFields, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public IvrResourceFullValue getIvrResource(long id)
            throws RemoteException, IvrResourceException {
        JoinPoint point = Factory.makeJP(ajc$tjp_306, this, this,
                Conversions.longObject(id));
        try {
            return (IvrResourceFullValue) getIvrResource_aroundBody613$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeIvrResource(long id) throws RemoteException, IvrResourceException {
        JoinPoint point = Factory.makeJP(ajc$tjp_307, this, this,
                Conversions.longObject(id));
        try {
            removeIvrResource_aroundBody615$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long startFileExportRuleRun(long ruleId, long fromTimestamp, long toTimestamp)
            throws FileExportException, RemoteException {
        Object[] args = new Object[3];
        args[0] = Conversions.longObject(ruleId);
        args[1] = Conversions.longObject(fromTimestamp);
        args[2] = Conversions.longObject(toTimestamp);
        JoinPoint point = Factory.makeJP(ajc$tjp_308, this, this, args);
        try {
            return Conversions.longValue(startFileExportRuleRun_aroundBody617$advice(this, ruleId, fromTimestamp,
                    toTimestamp, point, UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void cancelFileExportRuleRun(long ruleId, long runId)
            throws FileExportException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_309, this, this, Conversions.longObject(ruleId),
                Conversions.longObject(runId));
        try {
            cancelFileExportRuleRun_aroundBody619$advice(this, ruleId, runId, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean isSmsRoutingEnabled() {
        JoinPoint point = Factory.makeJP(ajc$tjp_310, this, this);
        try {
            return Conversions.booleanValue(isSmsRoutingEnabled_aroundBody621$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public List<BlacklistedPasswordValue> updatePasswordBlacklist(DiffCollection<BlacklistedPasswordValue> diff)
            throws RemoteException,PasswordBlacklistException, PhoenixDomainConfigException {
        JoinPoint point = Factory.makeJP(ajc$tjp_311, this, this, diff);
        try {
            return (List) updatePasswordBlacklist_aroundBody623$advice(this, diff, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public List<BlacklistedPasswordValue> getPasswordBlacklist() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_312, this, this);
        try {
            return (List) getPasswordBlacklist_aroundBody625$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public List<BlacklistedPasswordValue> getGlobalPasswordBlacklist() throws RemoteException,PasswordBlacklistException {
        JoinPoint point = Factory.makeJP(ajc$tjp_313, this, this);
        try {
            return (List) getGlobalPasswordBlacklist_aroundBody627$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
    
    @VisibleForTesting
    FilesExchange getFilesExchange(long domainId, String callingFunction) {
        return FTNotification.getFilesExchange(domainId, callingFunction);        
    }
    
    @Override
    public UserLockoutStateValue getUserLockoutState(long userId) throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_314, this, this,
                Conversions.longObject(userId));
        try {
            return (UserLockoutStateValue) getUserLockoutState_aroundBody629$advice(this, userId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<String, String> getOverridenTranslations(String resourceType, Locale locale) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_315, this, this, resourceType, locale);
        try {
            return (Map) getOverridenTranslations_aroundBody631$advice(this, resourceType, locale, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<DomainScheduleValue> getDomainSchedules() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_316, this, this);
        try {
            return (Collection) getDomainSchedules_aroundBody633$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public List<DomainScheduleException> updateDomainSchedules(DiffCollection<DomainScheduleValue> values) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_317, this, this, values);
        try {
            return (List) updateDomainSchedules_aroundBody635$advice(this, values, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String requestListFilteringStatisticAsync(ListFilteringConfig config) throws RequestOperationException {
        JoinPoint point = Factory.makeJP(ajc$tjp_318, this, this, config);
        try {
            return (String) requestListFilteringStatisticAsync_aroundBody637$advice(this, config, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void cancelListFilteringStatistic(String requestId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_319, this, this, requestId);
        try {
            cancelListFilteringStatistic_aroundBody639$advice(this, requestId, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String requestListFilteringRecordsExportAsync(ListFilteringConfig config) throws RequestOperationException {
        JoinPoint point = Factory.makeJP(ajc$tjp_320, this, this, config);
        try {
            return (String) requestListFilteringRecordsExportAsync_aroundBody641$advice(this, config, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

	private static JoinPoint.StaticPart ajc$tjp_321;
	private static JoinPoint.StaticPart ajc$tjp_322;
	private static JoinPoint.StaticPart ajc$tjp_323;
	private static JoinPoint.StaticPart ajc$tjp_324;
	private static JoinPoint.StaticPart ajc$tjp_325;
	private static JoinPoint.StaticPart ajc$tjp_326;

    static {
        ajc$preClinit();
    }

    public CCAdminSessionImpl(CCSessionId sessionID, LoginProperties props, CallCenterService ccs) throws RemoteException, ServerLoginException {
        super(sessionID, props, ccs);
        campaignDnisSccTrackingTable = new CampaignDnisSccTrackingTableImpl(ccs.getDBInfo());
        // filled by SpeechFileListener on the TTS engine's thread, read by getSpeech
        speeches = new ConcurrentHashMap<>();
    }

	@Override
	public LFRecordsExportResponse getListFilteringNextRecords(String requestId, int batchSize) throws RequestOperationException {
		JoinPoint point = Factory.makeJP(ajc$tjp_321, this, this, requestId, Conversions.intObject(batchSize));
		try {
			return (LFRecordsExportResponse) getListFilteringNextRecords_aroundBody643$advice(this, requestId, batchSize, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void cancelListFilteringRecordsExport(String requestId) {
		JoinPoint point = Factory.makeJP(ajc$tjp_322, this, this, requestId);
		try {
			cancelListFilteringRecordsExport_aroundBody645$advice(this, requestId, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public String requestListFilteringRecordsPreviewAsync(ListFilteringConfig config) throws RequestOperationException {
		JoinPoint point = Factory.makeJP(ajc$tjp_323, this, this, config);
		try {
			return (String) requestListFilteringRecordsPreviewAsync_aroundBody647$advice(this, config, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public LFRecordsPreviewResponse getListFilteringPreviewRecords(String requestId) throws RequestOperationException {
		JoinPoint point = Factory.makeJP(ajc$tjp_324, this, this, requestId);
		try {
			return (LFRecordsPreviewResponse) getListFilteringPreviewRecords_aroundBody649$advice(this, requestId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void cancelListFilteringRecordsPreview(String requestId) {
		JoinPoint point = Factory.makeJP(ajc$tjp_325, this, this, requestId);
		try {
			cancelListFilteringRecordsPreview_aroundBody651$advice(this, requestId, point, UIClientLogger.aspectOf(), null,
					point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public PhoenixDomainInfo getPhoenixDomainInfo() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_326, this, this);
		try {
			return (PhoenixDomainInfo) getPhoenixDomainInfo_aroundBody653$advice(this, point, UIClientLogger.aspectOf(),
					null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	private static IpRange toAuditIpRange(IPRange ipRange) {
		return new IpRange(ipRange.getFromAddress(), ipRange.getToAddress());
	}

	private static IpRange toAuditIpRangeAlt(IPRange ipRange) {
		return new IpRange(ipRange.getFromAddress(), ipRange.getToAddress());
	}

	private void logAutoRuleAdded(AutoRuleValue autoRuleValue, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onWorkflowRuleAdded(ccs.getDomainId(), autoRuleValue.getId(), autoRuleValue.getName(), autoRuleValue.getDescription(), autoRuleValue.getConditions(), autoRuleValue.getActions(), User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private boolean isIvrScriptWritable(EntityId scriptEntity) {
		return ccs.getObjectOwnershipManager().isPermissionGranted(Permission.WRITE, userId, scriptEntity);
	}

	private boolean canReadIvrScript(IvrScriptValue scriptValue) {
		return canUserReadFullIvrScript(scriptValue.getId());
	}

	private void logDialProfileUpdated(DialProfileFullValue dialProfileFullValue, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignProfileUpdated(ccs.getDomainId(),
											 dialProfileFullValue.getId(),
											 dialProfileFullValue.getName(),
											 dialProfileFullValue.getDescription(),
											 User.create(getUserId(), getUsername_NR()),
											 customerIP);
	}

	private void logDialProfileRemoved(Long id, String dpname, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignProfileRemoved(ccs.getDomainId(),
											 id,
											 dpname,
											 User.create(getUserId(), getUsername_NR()),
											 customerIP);
	}

	private void logDialProfileAdded(DialProfileValue dialProfileValue, String dpname, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignProfileAdded(ccs.getDomainId(), dialProfileValue.getId(), dpname, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignReset(Long campaignId, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignReset(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername()), customerIP);
	}

	private void logCampaignForceStop(Long campaignId, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignStop(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignStop(Long campaignId, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignStop(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignStart(Long campaignId, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignStart(ccs.getDomainId(), campaignId, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignUpdated(PDCampaignValue pdCampaignValue, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignUpdated(ccs.getDomainId(), pdCampaignValue.getId(), pdCampaignValue.getName(), User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignRemoved(long campaignId, String campaignName, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignRemoved(ccs.getDomainId(), campaignId, campaignName, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logCampaignAdded(PDCampaignValue pdCampaignValue, String name, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onCampaignAdded(ccs.getDomainId(), pdCampaignValue.getId(), name, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logListUpdated(PDListValue pdListValue, User user, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onListUpdated(ccs.getDomainId(), pdListValue.getId(), pdListValue.getName(), user, customerIP);
	}

	private void logListRemoved(long listId, String listName, User user, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onListRemoved(ccs.getDomainId(), listId, listName, user, customerIP);
	}

	private void logListAdded(PDListValue pdListValue, String name, User user, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onListAdded(ccs.getDomainId(), pdListValue.getId(), name, user, customerIP);
	}

	private void logSkillUpdated(UserGroupFullValue userGroupFullValue, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onSkillUpdated(ccs.getDomainId(),
								   userGroupFullValue.getId(),
								   userGroupFullValue.getName(),
								   userGroupFullValue.getDescription(),
								   userGroupFullValue.getFlags(),
								   userGroupFullValue.getKeepVMailsDaysInterval(),
								   userGroupFullValue.getKeepVMailsWeeksInterval(),
								   userGroupFullValue.getKeepVMailsIntervalType(),
								   User.create(getUserId(), getUsername_NR()),
								   customerIP);
	}

	private void logSkillRemoved(Long userGroupId, String skillNameToRemove, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onSkillRemoved(ccs.getDomainId(), userGroupId, skillNameToRemove, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logSkillAdded(UserGroupFullValue userGroupValue, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onSkillAdded(ccs.getDomainId(), userGroupValue.getId(), userGroupValue.getName(), User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logUserGroupUpdated(User user, String customerIP, com.syratec.audit.event.AgentGroupFullValue userGroupFullValue,
			com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserGroupUpdated(ccs.getDomainId(), user, customerIP, userGroupFullValue);
	}

	private void logUserGroupRemoved(User user, String customerIP, com.syratec.audit.event.AgentGroupFullValue userGroupFullValue,
			com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserGroupRemoved(ccs.getDomainId(), user, customerIP, userGroupFullValue);
	}

	private void logUserGroupCreated(User user, String customerIP, long userGroupId, AgentGroupFullValue userGroupFullValue,
			com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserGroupCreated(ccs.getDomainId(), user, customerIP, fulfillAgentGroupFullValue(userGroupId, userGroupFullValue).build());
	}

	private void logUserProfileUpdated(UserProfileFullValue userProfile, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserProfileUpdated(ccs.getDomainId(), userProfile.getId(), userProfile.getName(), userProfile.getDescription(), User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logUserProfileRemoved(long userProfileId, String name, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserProfileRemoved(ccs.getDomainId(), userProfileId, name, User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logUserProfileAdded(long userProfileId, UserProfileFullValue userProfile, String customerIP, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserProfileAdded(ccs.getDomainId(), userProfileId, userProfile.getName(), userProfile.getDescription(), User.create(getUserId(), getUsername_NR()), customerIP);
	}

	private void logVoicemailPinReset(Long id, Source source, com.syratec.audit.event.logger.EventLogger eventLogger) {
		UserValue userVal = ccs.getObjectsManager().getCache().getUsers().findById(
			id);
		eventLogger.onResetVoicemailPin(ccs.getDomainId(), source, User.create(userId, userVal != null ? userVal.getName() : null));

	}

	private void logUserRemoved(Source source, User user, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserRemoved(ccs.getDomainId(), source, user);
	}

	private void logUserCreated(Source source, UserValue userValue, String username, com.syratec.audit.event.logger.EventLogger eventLogger) {
		eventLogger.onUserCreated(ccs.getDomainId(), source, User.create(userValue.getId(), username));
	}

	private long lookupCrmFieldId(String crmFieldName) throws FieldDoesNotExistException {
		CRMFieldInfo fieldInfo = ccs.getCRMManager().getCRMTable().getFieldInfo(crmFieldName);
		if (fieldInfo == null) {
			throw new FieldDoesNotExistException("CRM field '" + crmFieldName + "' does not exist.");
		}
		return fieldInfo.getId();
	}

	// A user missing from the cache is not treated as a partition admin.
	private static final boolean isPartitionAdmin_aroundBody0(CCAdminSessionImpl session, JoinPoint joinPoint) {
		UserValue user = session.ccs.getObjectsManager().getCache().getUsers().findById(session.userId);
		return user != null && CCUtilsLight.userHasAnyRole(user, "PartitionAdmin");
	}

	// Around advice of UIClientLogger: logs the call and its return, wraps runtime failures.
	private static final Object isPartitionAdmin_aroundBody1$advice(CCAdminSessionImpl session,
			JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint loggedJoinPoint) {
		try {
			UIClientLogger.logInvocation(loggedJoinPoint);
			Object result = Conversions.booleanObject(isPartitionAdmin_aroundBody0(session, joinPoint));
			UIClientLogger.logReturn(loggedJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggedJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final String getUptime_aroundBody2(CCAdminSessionImpl session, JoinPoint joinPoint) {
		session.checkAccessSession();
		return session.ccs.getUptime(session.sessionID);
	}

	private static final Object getUptime_aroundBody3$advice(CCAdminSessionImpl session, JoinPoint joinPoint,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint loggedJoinPoint) {
		try {
			UIClientLogger.logInvocation(loggedJoinPoint);
			Object result = getUptime_aroundBody2(session, joinPoint);
			UIClientLogger.logReturn(loggedJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggedJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final String getLogLevel_aroundBody4(CCAdminSessionImpl session, JoinPoint joinPoint) {
		session.checkAccessSession();
		return null;
	}

	private static final Object getLogLevel_aroundBody5$advice(CCAdminSessionImpl session, JoinPoint joinPoint,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint loggedJoinPoint) {
		try {
			UIClientLogger.logInvocation(loggedJoinPoint);
			Object result = getLogLevel_aroundBody4(session, joinPoint);
			UIClientLogger.logReturn(loggedJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggedJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void setLogLevel_aroundBody6(CCAdminSessionImpl session, String newLevel, JoinPoint joinPoint) {
		session.checkAccessSession();
	}

	private static final Object setLogLevel_aroundBody7$advice(CCAdminSessionImpl session, String newLevel,
			JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint loggedJoinPoint) {
		try {
			UIClientLogger.logInvocation(loggedJoinPoint);
			setLogLevel_aroundBody6(session, newLevel, joinPoint);
			UIClientLogger.logReturn(loggedJoinPoint);
			return null;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggedJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Pair getAnis_aroundBody8(CCAdminSessionImpl session, JoinPoint joinPoint) {
		session.checkAccessSession();
		return new Pair(session.ccs.getAni(), session.ccs.getDidAni());
	}

	private static final Object getAnis_aroundBody9$advice(CCAdminSessionImpl session, JoinPoint joinPoint,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint loggedJoinPoint) {
		try {
			UIClientLogger.logInvocation(loggedJoinPoint);
			Object result = getAnis_aroundBody8(session, joinPoint);
			UIClientLogger.logReturn(loggedJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggedJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void setAnis_aroundBody10(CCAdminSessionImpl session, Pair anis, JoinPoint joinPoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
			session.checkAccessSession();
			session.checkPermission(84, session.getFlags(),
					() -> new NoPermissionException("The user has no permissions to process the action"));
			session.ccs.setAni(anis);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final long addCRMField_aroundBody38(CCAdminSessionImpl self, CRMFieldInfoLight fieldInfo,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			UserSessionContext.Guard guard = self.setUpSessionContext();
			Throwable e = null;
			try {
				return self.ccs.getCRMManager().addCRMField(fieldInfo).getId();
			} catch (Throwable e1) {
				e = e1;
				throw e1;
			} finally {
				// close the session context, keeping the original failure as primary
				if (guard != null) {
					if (e != null) {
						try {
							guard.close();
						} catch (Throwable e1) {
							e.addSuppressed(e1);
						}
					} else {
						guard.close();
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object addCRMField_aroundBody39$advice(CCAdminSessionImpl self,
			CRMFieldInfoLight fieldInfo, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = Conversions.longObject(addCRMField_aroundBody38(self, fieldInfo, thisJoinPoint));
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void removeCRMField_aroundBody40(CCAdminSessionImpl self, CRMFieldInfoLight fieldInfo,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			UserSessionContext.Guard guard = self.setUpSessionContext();
			Throwable e = null;
			try {
				self.ccs.getCRMManager().removeCRMField(self.getRoledUserId(), fieldInfo);
			} catch (Throwable e1) {
				e = e1;
				throw e1;
			} finally {
				if (guard != null) {
					if (e != null) {
						try {
							guard.close();
						} catch (Throwable e1) {
							e.addSuppressed(e1);
						}
					} else {
						guard.close();
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object removeCRMField_aroundBody41$advice(CCAdminSessionImpl self,
			CRMFieldInfoLight fieldInfo, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			removeCRMField_aroundBody40(self, fieldInfo, thisJoinPoint);
			o = null;
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void updateCRMField_aroundBody42(CCAdminSessionImpl self, CRMFieldInfoLight fieldInfo,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			UserSessionContext.Guard guard = self.setUpSessionContext();
			Throwable e = null;
			try {
				self.ccs.getCRMManager().updateCRMField(fieldInfo);
			} catch (Throwable e1) {
				e = e1;
				throw e1;
			} finally {
				if (guard != null) {
					if (e != null) {
						try {
							guard.close();
						} catch (Throwable e1) {
							e.addSuppressed(e1);
						}
					} else {
						guard.close();
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object updateCRMField_aroundBody43$advice(CCAdminSessionImpl self,
			CRMFieldInfoLight fieldInfo, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			updateCRMField_aroundBody42(self, fieldInfo, thisJoinPoint);
			o = null;
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final String[] getNumberNames_aroundBody44(CCAdminSessionImpl self, JoinPoint point) {
		self.checkAccessSession();
		return self.ccs.getCRMManager().getNumberNames();
	}

	private static final Object getNumberNames_aroundBody45$advice(CCAdminSessionImpl self, JoinPoint thisJoinPoint,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = getNumberNames_aroundBody44(self, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CRMRecordValue lookupCRM_aroundBody46(CCAdminSessionImpl self, Long crmRecordId,
			JoinPoint point) {
		try {
			self.checkAccessSession();
			return self.ccs.getCRMManager().readCrmRecord(crmRecordId);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object lookupCRM_aroundBody47$advice(CCAdminSessionImpl self, Long crmRecordId,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = lookupCRM_aroundBody46(self, crmRecordId, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CRMLookupResult lookupCRMByCriteria_aroundBody48(CCAdminSessionImpl self, Map criteriaMap,
			CrmLookupDncOption dncOption, CRMCursor crmCursor, int limit, JoinPoint point) {
		try {
			self.checkAccessSession();
			// field names in the legacy criteria are resolved to field ids
			CrmCriteriaExt criteria = CrmCriteriaLegacyConverter.convert(criteriaMap,
					fieldName -> self.lookupCrmFieldId(fieldName));
			criteria.setDncOption(dncOption);
			return self.ccs.getCRMManager().lookupRecordsOptimized(criteria, crmCursor, limit, true);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object lookupCRMByCriteria_aroundBody49$advice(CCAdminSessionImpl self, Map criteriaMap,
			CrmLookupDncOption dncOption, CRMCursor crmCursor, int limit, JoinPoint thisJoinPoint,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = lookupCRMByCriteria_aroundBody48(self, criteriaMap, dncOption, crmCursor, limit, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CRMRecordValue addCRMRecord_aroundBody50(CCAdminSessionImpl self, CRMRecordValue crmRecord,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			return self.ccs.getCRMManager().addCRMRecord(crmRecord,
					EnumSet.of(CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
							CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS,
							CRMTable.UpdateOptions.RETRIEVE_DNC_STATUS));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object addCRMRecord_aroundBody51$advice(CCAdminSessionImpl self, CRMRecordValue crmRecord,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = addCRMRecord_aroundBody50(self, crmRecord, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CRMRecordValue updateCRMRecord_aroundBody52(CCAdminSessionImpl self,
			CRMRecordValue crmRecord, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			return self.ccs.getCRMManager().updateCRMRecord(crmRecord,
					EnumSet.of(CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
							CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS,
							CRMTable.UpdateOptions.RETRIEVE_DNC_STATUS));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object updateCRMRecord_aroundBody53$advice(CCAdminSessionImpl self,
			CRMRecordValue crmRecord, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = updateCRMRecord_aroundBody52(self, crmRecord, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void removeCRMrecords_aroundBody54(CCAdminSessionImpl self, Long[] crmRecordIds,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();

			self.ccs.getCRMManager().removeCustomers(crmRecordIds);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object removeCRMrecords_aroundBody55$advice(CCAdminSessionImpl self, Long[] crmRecordIds,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			removeCRMrecords_aroundBody54(self, crmRecordIds, thisJoinPoint);
			o = null;
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getEmailUploadedFiles_aroundBody56(CCAdminSessionImpl self, JoinPoint point) {
		self.checkAccessSession();
		return self.ccs.getConfigManager().getEmailUploadedFiles(self.sessionID);
	}

	private static final Object getEmailUploadedFiles_aroundBody57$advice(CCAdminSessionImpl self,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = getEmailUploadedFiles_aroundBody56(self, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final UploadFile updateEmailUploadedFile_aroundBody58(CCAdminSessionImpl self,
			Long uploadedFileId, int newDataSize, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			return self.ccs.getConfigManager().updateEmailUploadedFile(uploadedFileId, newDataSize);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object updateEmailUploadedFile_aroundBody59$advice(CCAdminSessionImpl self,
			Long uploadedFileId, int newDataSize, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = updateEmailUploadedFile_aroundBody58(self, uploadedFileId, newDataSize, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

    private static final Object getCallbacks_aroundBody85$advice(CCAdminSessionImpl session, Long userId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = getCallbacks_aroundBody84(session, userId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final long getCallbacksCount_aroundBody86(CCAdminSessionImpl session, Long userId, JoinPoint point) {
        session.checkAccessSession();
        try {
            return session.ccs.getConfigManager().getCallbackManager().getCallbacksCount(session.sessionID, userId);
        } catch (FinderException e) {
            throw new RuntimeException(e);
        }
    }

    private static final Object getCallbacksCount_aroundBody87$advice(CCAdminSessionImpl session, Long userId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = Conversions.longObject(getCallbacksCount_aroundBody86(session, userId, outerJoinPoint));
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final void moveCallback_aroundBody88(CCAdminSessionImpl session, CallbackValue callback, Long userIdFrom, Long userIdTo, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            session.ccs.getConfigManager().getCallbackManager().moveCallback(session.sessionID, callback, userIdFrom,
                    userIdTo);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object moveCallback_aroundBody89$advice(CCAdminSessionImpl session, CallbackValue callback, Long userIdFrom, Long userIdTo, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            moveCallback_aroundBody88(session, callback, userIdFrom, userIdTo, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final void removeCallback_aroundBody90(CCAdminSessionImpl session, CallbackValue callback, Long userId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            session.ccs.getConfigManager().getCallbackManager().removeCallback(session.sessionID, callback, userId);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object removeCallback_aroundBody91$advice(CCAdminSessionImpl session, CallbackValue callback, Long userId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            removeCallback_aroundBody90(session, callback, userId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final List getCallRecordings_aroundBody92(CCAdminSessionImpl session, Address address, Selector selector, boolean showUploaded, JoinPoint point) {
        try {
            session.checkAccessSession();
            return session.ccs.getRecordingManager().getCallRecordings(address, selector, !showUploaded, null);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getCallRecordings_aroundBody93$advice(CCAdminSessionImpl session, Address address, Selector selector, boolean showUploaded, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = getCallRecordings_aroundBody92(session, address, selector, showUploaded, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final long getCallRecordingCount_aroundBody94(CCAdminSessionImpl session, Address address, boolean showUploaded, JoinPoint point) {
        try {
            session.checkAccessSession();
            return session.ccs.getRecordingManager().getCallRecordingCount(address, !showUploaded, null);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getCallRecordingCount_aroundBody95$advice(CCAdminSessionImpl session, Address address, boolean showUploaded, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = Conversions.longObject(getCallRecordingCount_aroundBody94(session, address, showUploaded, outerJoinPoint));
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final RemoteBlockFile getRecording_aroundBody96(CCAdminSessionImpl session, Long recId, JoinPoint point) {
        try {
            session.checkAccessSession();
            return session.ccs.getMediaFileService().getRecordingFile(recId, session.ccs.getPartitionId(),
                    session.ccs.getSocketType());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getRecording_aroundBody97$advice(CCAdminSessionImpl session, Long recId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = getRecording_aroundBody96(session, recId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final void removeCallRecording_aroundBody98(CCAdminSessionImpl session, long recordingId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            session.ccs.getRecordingManager().removeCallRecording(recordingId);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object removeCallRecording_aroundBody99$advice(CCAdminSessionImpl session, long recordingId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            removeCallRecording_aroundBody98(session, recordingId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final List getVoicemails_aroundBody100(CCAdminSessionImpl session, Address recipient, EnumSet states, Selector selector, JoinPoint point) {
        try {
            session.checkAccessSession();
            return session.ccs.getVoicemailManager().getVoicemails(recipient, states, selector);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getVoicemails_aroundBody101$advice(CCAdminSessionImpl session, Address recipient, EnumSet states, Selector selector, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = getVoicemails_aroundBody100(session, recipient, states, selector, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final Pair getVoicemailCount_aroundBody102(CCAdminSessionImpl session, Address recipient, EnumSet states, JoinPoint point) {
        try {
            session.checkAccessSession();
            return session.ccs.getVoicemailManager().getVoicemailCount(recipient, states);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getVoicemailCount_aroundBody103$advice(CCAdminSessionImpl session, Address recipient, EnumSet states, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = getVoicemailCount_aroundBody102(session, recipient, states, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final boolean changeSkillVoicemailState_aroundBody104(CCAdminSessionImpl session, long skillId, Map skillVoicemailIds, VMStatus newState, JoinPoint point) {
        MgrSwitchoverAdminRestrictions.aspectOf()
                .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
        session.checkAccessSession();
        return session.ccs.getVoicemailManager().bulkStateChange(skillId, skillVoicemailIds, newState,
                session.userId);
    }

    private static final Object changeSkillVoicemailState_aroundBody105$advice(CCAdminSessionImpl session, long skillId, Map skillVoicemailIds, VMStatus newState, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = Conversions.booleanObject(changeSkillVoicemailState_aroundBody104(session, skillId, skillVoicemailIds, newState, outerJoinPoint));
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final void transferVoicemail_aroundBody106(CCAdminSessionImpl session, long voicemailId, Long fromSkillId, Long fromUserId, Address recipient, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            session.ccs.getVoicemailManager().transfer(voicemailId, fromSkillId, fromUserId, recipient, null,
                    session.userId, false);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object transferVoicemail_aroundBody107$advice(CCAdminSessionImpl session, long voicemailId, Long fromSkillId, Long fromUserId, Address recipient, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            transferVoicemail_aroundBody106(session, voicemailId, fromSkillId, fromUserId, recipient, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final void removePersonalVoicemail_aroundBody108(CCAdminSessionImpl session, long voicemailId, long originatorId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            session.ccs.getVoicemailManager().removePersonalVoicemail(voicemailId, false);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object removePersonalVoicemail_aroundBody109$advice(CCAdminSessionImpl session, long voicemailId, long originatorId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            removePersonalVoicemail_aroundBody108(session, voicemailId, originatorId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

	/**
	 * Body of getLoggedInUserValue: the logged in user's value, or the system user's value
	 * when no user is logged in.
	 */
	private static final UserValue getLoggedInUserValue_aroundBody110(CCAdminSessionImpl ajc$this, JoinPoint point)
	{
		ajc$this.checkAccessSession();
		return ajc$this.getUser() != null ? ajc$this.getUser().getUserValue(false)
				: ajc$this.getUserMain().getSystemUserValue();
	}

	/**
	 * UI client logging around getLoggedInUserValue; runtime failures are logged and
	 * rethrown as VCCServerRuntimeException.
	 */
	private static final Object getLoggedInUserValue_aroundBody111$advice(CCAdminSessionImpl ajc$this,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			result = getLoggedInUserValue_aroundBody110(ajc$this, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of createUser: creates a new user with the given name and writes an audit event.
	 */
	private static final UserValue createUser_aroundBody112(CCAdminSessionImpl ajc$this, String username,
			JoinPoint point)
	{
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			ajc$this.checkAccessSession();

			if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Attempting to createUser - username: " + username);

			try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
				Source source = Source.create(
						ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());

				UserValue user = ajc$this.ccs.getUserManager().createUser(username);
				EventLoggerHolder.log(eventLogger -> ajc$this.logUserCreated(source, user, username, eventLogger));

				if (ajc$this.log.isInfoEnabled())
					ajc$this.log.info("Created user - username: " + user.getName() + ", extension: " + user.getExtension()
							+ ", id: " + user.getId());

				return user;
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object createUser_aroundBody113$advice(CCAdminSessionImpl ajc$this, String username,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			result = createUser_aroundBody112(ajc$this, username, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of getUsers: a copy of all users held in the objects cache.
	 */
	private static final Collection<UserValue> getUsers_aroundBody114(CCAdminSessionImpl ajc$this, JoinPoint point)
	{
		ajc$this.checkAccessSession();

		if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Attempting to getUsers");
		Collection<UserValue> users = new ArrayList<>(ajc$this.ccs.getObjectsManager().getCache().getUsers().getValues());
		if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Got " + users.size() + " user(s)");
		return users;
	}

	private static final Object getUsers_aroundBody115$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
			UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			result = getUsers_aroundBody114(ajc$this, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of removeUser: removes the user having the given name and writes an audit event.
	 */
	private static final void removeUser_aroundBody116(CCAdminSessionImpl ajc$this, String userNameToRemove,
			JoinPoint point)
	{
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			ajc$this.checkAccessSession();

			if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Attempting to removeUser - username: " + userNameToRemove);

			try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
				Source source = Source.create(
						ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getClientIp());
				Long userId = ajc$this.ccs.getUserManager().removeUser(userNameToRemove, ajc$this.getRoledUserId(), source);
				User user = User.create(userId, userNameToRemove);
				EventLoggerHolder.log(eventLogger -> ajc$this.logUserRemoved(source, user, eventLogger));
			}

			if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Removed user - username: " + userNameToRemove);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object removeUser_aroundBody117$advice(CCAdminSessionImpl ajc$this, String userNameToRemove,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			removeUser_aroundBody116(ajc$this, userNameToRemove, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of resetPin(Long, String): resets the user's PIN to the given one
	 * (<code>null</code> to generate a new pin); the PIN itself is never logged.
	 */
	private static final void resetPin_aroundBody118(CCAdminSessionImpl ajc$this, Long id, String pin, JoinPoint point)
	{
        try {
    		MgrSwitchoverAdminRestrictions.aspectOf()
    				.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
    		ajc$this.checkAccess();

    		if (ajc$this.log.isInfoEnabled()) {
    			ajc$this.log.info("Attempting to reset PIN - userId: " + id + " to " +
    					((null == pin) ? "null" : "*"));
    		}

    		Source source = Source.create(
    				ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getClientIp());
    		ajc$this.ccs.getUserManager().resetUserPin(id, pin);
    		if (id != null) {
    			EventLoggerHolder.log(eventLogger -> ajc$this.logVoicemailPinReset(id, source, eventLogger));
    		}

    		if (ajc$this.log.isInfoEnabled()) {
    			ajc$this.log.info("PIN successfully reset to " + ((null == pin) ? "null" : "*"));
    		}
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

	private static final Object resetPin_aroundBody119$advice(CCAdminSessionImpl ajc$this, Long id, String pin,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			resetPin_aroundBody118(ajc$this, id, pin, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of resetPin(Long): resets the user's PIN to a newly generated one.
	 */
	private static final void resetPin_aroundBody120(CCAdminSessionImpl ajc$this, Long id, JoinPoint point)
	{
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			ajc$this.resetPin(id, null);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object resetPin_aroundBody121$advice(CCAdminSessionImpl ajc$this, Long id,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			resetPin_aroundBody120(ajc$this, id, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of saveUser: persists the given user.
	 */
	private static final void saveUser_aroundBody122(CCAdminSessionImpl ajc$this, UserValue user, JoinPoint point)
	{
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			ajc$this.checkAccessSession();
			ajc$this.log.infov("Attempting to saveUser - username: {0}", user.getName());
			try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
				Source source = Source.create(
						ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
				ajc$this.ccs.getUserManager().saveUser(user, ajc$this.userId, ajc$this.sessionType, ajc$this.isSystemUser(), source);
			}
			ajc$this.log.infov("Saved user: {0}", user);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object saveUser_aroundBody123$advice(CCAdminSessionImpl ajc$this, UserValue user,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			saveUser_aroundBody122(ajc$this, user, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of getUserAttributes: the attributes of the given user, with the Verint packages
	 * filled in when neither they nor a user profile are set.
	 */
	private static final UserValue getUserAttributes_aroundBody124(CCAdminSessionImpl ajc$this, Long userId,
			JoinPoint point)
	{
        try {
    		ajc$this.checkAccessSession();

    		if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Attemping to getUserAttributes for user with id " + userId);

    		UserValue attr = ajc$this.ccs.getUserManager().getUserAttributes(userId);
    		if(attr.getVerintPackages() == null && attr.getUserProfileKey() == null) {
    			try {
    				attr.setVerintPackages(ajc$this.getVerintPackages(userId));
    			}catch(RemoteException | VerintPackagesException e) {
    				ajc$this.log.error("Unable to update VerintPackages for user", e);
    			}
    		}

    		if (ajc$this.log.isInfoEnabled()) ajc$this.log.info("Got attributes for user with id " + userId);
    		return attr;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

	private static final Object getUserAttributes_aroundBody125$advice(CCAdminSessionImpl ajc$this, Long userId,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			result = getUserAttributes_aroundBody124(ajc$this, userId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final boolean userHasGreeting_aroundBody126(CCAdminSessionImpl ajc$this, long userId,
			JoinPoint point)
	{
		ajc$this.checkAccessSession();

		if (ajc$this.log.isDebugEnabled()) {
			ajc$this.log.debug("Attemping to check greeting for user " + userId);
		}

		return ajc$this.ccs.getGreetingManager().userHasGreeting(userId);
	}

	private static final Object userHasGreeting_aroundBody127$advice(CCAdminSessionImpl ajc$this, long userId,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			result = Conversions.booleanObject(userHasGreeting_aroundBody126(ajc$this, userId, thisJoinPoint));
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void resetUserGreeting_aroundBody128(CCAdminSessionImpl ajc$this, long userId, JoinPoint point)
	{
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			ajc$this.checkAccessSession();

			if (ajc$this.log.isDebugEnabled()) {
				ajc$this.log.debug("Attemping to reset greeting for user " + userId);
			}

			ajc$this.ccs.getGreetingManager().resetUserGreeting(userId);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object resetUserGreeting_aroundBody129$advice(CCAdminSessionImpl ajc$this, long userId,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint adviceJoinPoint)
	{
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = ajc$aroundClosure;
			resetUserGreeting_aroundBody128(ajc$this, userId, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Body of getUserGreeting: the user's greeting file; a missing greeting is reported
	 * as FieldIsNotDefinedException.
	 */
	private static final RemoteBlockFile getUserGreeting_aroundBody130(CCAdminSessionImpl ajc$this, String userName,
			JoinPoint point)
	{
		try {
			ajc$this.checkAccessSession();

			if (ajc$this.log.isDebugEnabled()) {
				ajc$this.log.debug("Attemping to getUserGreeting for user " + userName);
			}

			try {
				return ajc$this.ccs.getGreetingManager().getUserGreetingFile(userName);
			}catch (NullPointerException e){
				FieldIsNotDefinedException ex = new FieldIsNotDefinedException(e.getMessage());
				ex.initCause(e);
				ajc$this.log.debug(userName + " doesn't have greeting");
				throw ex;
			}catch (FileNotFoundException e){
				FieldIsNotDefinedException ex = new FieldIsNotDefinedException(e.getMessage());
				ex.initCause(e);
				ajc$this.log.debug(userName + " doesn't have greeting");
				throw ex;
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	private static final Object getUserGreeting_aroundBody131$advice(CCAdminSessionImpl ajc$this, String userName, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = getUserGreeting_aroundBody130(ajc$this, userName, joinpoint);
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final Collection getSoonExpireUsers_aroundBody132(CCAdminSessionImpl ajc$this, JoinPoint joinpoint) {
		ajc$this.checkAccessSession();
		return ajc$this.ccs.getUserManager().getSoonExpireUsers();
	}

	private static final Object getSoonExpireUsers_aroundBody133$advice(CCAdminSessionImpl ajc$this, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = getSoonExpireUsers_aroundBody132(ajc$this, joinpoint);
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final Collection deprecatedGetCAVGroups_aroundBody134(CCAdminSessionImpl ajc$this, JoinPoint joinpoint) {
		ajc$this.checkAccessSession();
		return new ArrayList(ajc$this.ccs.getObjectsManager().getCache().getCavGroups().getValues());
	}

	private static final Object deprecatedGetCAVGroups_aroundBody135$advice(CCAdminSessionImpl ajc$this, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = deprecatedGetCAVGroups_aroundBody134(ajc$this, joinpoint);
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
							.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final long createCAVGroup_aroundBody136(CCAdminSessionImpl ajc$this, CAVGroupValue newCAVGroupValue, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			return ajc$this.ccs.getConfigManager().getCavGroupManager().create(newCAVGroupValue);
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object createCAVGroup_aroundBody137$advice(CCAdminSessionImpl ajc$this, CAVGroupValue newCAVGroupValue, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = Conversions.longObject(createCAVGroup_aroundBody136(ajc$this, newCAVGroupValue, joinpoint));
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final long deprecatedCreateCAVGroup_aroundBody138(CCAdminSessionImpl ajc$this, CAVGroupFullValue newCAVGroupValue, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			return ajc$this.ccs.getConfigManager().getCavGroupManager().create(newCAVGroupValue);
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object deprecatedCreateCAVGroup_aroundBody139$advice(CCAdminSessionImpl ajc$this, CAVGroupFullValue newCAVGroupValue, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance,
			AroundClosure ajc$aroundClosure, JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = Conversions.longObject(deprecatedCreateCAVGroup_aroundBody138(ajc$this, newCAVGroupValue, joinpoint));
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
							.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final void removeCAVGroup_aroundBody140(CCAdminSessionImpl ajc$this, long cavGroupTag, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			ajc$this.ccs.getConfigManager().getCavGroupManager().remove(cavGroupTag, ajc$this.getRoledUserId());
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object removeCAVGroup_aroundBody141$advice(CCAdminSessionImpl ajc$this, long cavGroupTag, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			removeCAVGroup_aroundBody140(ajc$this, cavGroupTag, joinpoint);
			obj = null;
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final void saveCAVGroup_aroundBody142(CCAdminSessionImpl ajc$this, CAVGroupValue cavGroup, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			ajc$this.ccs.getConfigManager().getCavGroupManager().update(cavGroup, ajc$this.getRoledUserId());
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object saveCAVGroup_aroundBody143$advice(CCAdminSessionImpl ajc$this, CAVGroupValue cavGroup, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			saveCAVGroup_aroundBody142(ajc$this, cavGroup, joinpoint);
			obj = null;
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final void deprecatedSaveCAVGroup_aroundBody144(CCAdminSessionImpl ajc$this, CAVGroupFullValue cavGroup, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			ajc$this.ccs.getConfigManager().getCavGroupManager().update(cavGroup, ajc$this.getRoledUserId());
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object deprecatedSaveCAVGroup_aroundBody145$advice(CCAdminSessionImpl ajc$this, CAVGroupFullValue cavGroup, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance,
			AroundClosure ajc$aroundClosure, JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			deprecatedSaveCAVGroup_aroundBody144(ajc$this, cavGroup, joinpoint);
			obj = null;
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final Collection getCAVs_aroundBody146(CCAdminSessionImpl ajc$this, JoinPoint joinpoint) {
		ajc$this.checkAccessSession();
		return new ArrayList(ajc$this.ccs.getObjectsManager().getCache().getCavs().getValues());
	}

	private static final Object getCAVs_aroundBody147$advice(CCAdminSessionImpl ajc$this, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = getCAVs_aroundBody146(ajc$this, joinpoint);
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final long createCAV_aroundBody148(CCAdminSessionImpl ajc$this, CAVFullValue newCAV, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable throwable = null;
			try {
				return ajc$this.ccs.getConfigManager().getCavManager().create(newCAV);
			} catch (Throwable throwable1) {
				throwable = throwable1;
				throw throwable1;
			} finally {
				if (guard != null)
					if (throwable != null)
						try {
							guard.close();
						} catch (Throwable throwable2) {
							throwable.addSuppressed(throwable2);
						}
					else
						guard.close();
			}
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object createCAV_aroundBody149$advice(CCAdminSessionImpl ajc$this, CAVFullValue newCAV, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = Conversions.longObject(createCAV_aroundBody148(ajc$this, newCAV, joinpoint));
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final void removeCAV_aroundBody150(CCAdminSessionImpl ajc$this, long cavTag, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable throwable = null;
			try {
				ajc$this.ccs.getConfigManager().getCavManager().remove(Long.valueOf(cavTag), ajc$this.getRoledUserId());
			} catch (Throwable throwable1) {
				throwable = throwable1;
				throw throwable1;
			} finally {
				if (guard != null)
					if (throwable != null)
						try {
							guard.close();
						} catch (Throwable throwable2) {
							throwable.addSuppressed(throwable2);
						}
					else
						guard.close();
			}
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object removeCAV_aroundBody151$advice(CCAdminSessionImpl ajc$this, long cavTag, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			removeCAV_aroundBody150(ajc$this, cavTag, joinpoint);
			obj = null;
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final void saveCAV_aroundBody152(CCAdminSessionImpl ajc$this, CAVFullValue cavValue, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable throwable = null;
			try {
				ajc$this.ccs.getConfigManager().getCavManager().update(cavValue);
			} catch (Throwable throwable1) {
				throwable = throwable1;
				throw throwable1;
			} finally {
				if (guard != null)
					if (throwable != null)
						try {
							guard.close();
						} catch (Throwable throwable2) {
							throwable.addSuppressed(throwable2);
						}
					else
						guard.close();
			}
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object saveCAV_aroundBody153$advice(CCAdminSessionImpl ajc$this, CAVFullValue cavValue, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			saveCAV_aroundBody152(ajc$this, cavValue, joinpoint);
			obj = null;
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final Collection getUserProfiles_aroundBody154(CCAdminSessionImpl ajc$this, JoinPoint joinpoint) {
		ajc$this.checkAccessSession();
		return new ArrayList(ajc$this.ccs.getObjectsManager().getCache().getUserProfiles().getValues());
	}

    // Logs the call and its return; runtime failures are logged and rethrown as VCCServerRuntimeException.
    private static final Object getUserProfiles_aroundBody155$advice(CCAdminSessionImpl self,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getUserProfiles_aroundBody154(self, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UserProfileFullValue getUserProfileAttributes_aroundBody156(CCAdminSessionImpl self,
            long userProfileId, JoinPoint point) {
        try {
            self.checkAccessSession();
            UserProfileFullValue attr = self.ccs.getUserProfileManager().getUserProfileAttributes(userProfileId);

            if (attr.getVerintPackages() == null) {
                try {
                    attr.setVerintPackages(self.getUserProfileVerintPackages(userProfileId));
                } catch (RemoteException | VerintPackagesException e) {
                    self.log.error("Unable to update VerintPackages for user profile", e);
                }
            }
            return attr;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getUserProfileAttributes_aroundBody157$advice(CCAdminSessionImpl self,
            long userProfileId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getUserProfileAttributes_aroundBody156(self, userProfileId, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long createUserProfile_aroundBody158(CCAdminSessionImpl self,
            UserProfileFullValue userProfile, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            try (UserSessionContext.Guard guard = self.setUpSessionContext()) {
                String customerIp = self.getCustomerIp();
                Source source = Source.create(self.getUserId(), self.getUsername_NR(),
                        self.getAuditApplicationType(), customerIp);
                long profileId = self.ccs.getUserProfileManager().create(userProfile, source);
                EventLoggerHolder.log(logger -> self.logUserProfileAdded(profileId, userProfile, customerIp,
                        logger));
                return profileId;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object createUserProfile_aroundBody159$advice(CCAdminSessionImpl self,
            UserProfileFullValue userProfile, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = Conversions.longObject(createUserProfile_aroundBody158(self, userProfile, thisJoinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeUserProfile_aroundBody160(CCAdminSessionImpl self, long userProfileId,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            try (UserSessionContext.Guard guard = self.setUpSessionContext()) {
                String customerIp = self.getCustomerIp();
                Source source = Source.create(self.getUserId(), self.getUsername_NR(),
                        self.getAuditApplicationType(), customerIp);
                // name is read before removal so it can still be audited
                UserProfileFullValue userProfile = self.ccs.getObjectsManager().getCache()
                        .getUserProfiles().findById(userProfileId);
                String userProfileName = userProfile.getName();
                self.ccs.getUserProfileManager().remove(userProfileId, self.getRoledUserId(), source);
                EventLoggerHolder.log(logger -> self.logUserProfileRemoved(userProfileId, userProfileName,
                        customerIp, logger));
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object removeUserProfile_aroundBody161$advice(CCAdminSessionImpl self, long userProfileId,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeUserProfile_aroundBody160(self, userProfileId, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void saveUserProfile_aroundBody162(CCAdminSessionImpl self,
            UserProfileFullValue userProfile, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            try (UserSessionContext.Guard guard = self.setUpSessionContext()) {
                String customerIp = self.getCustomerIp();
                Source source = Source.create(self.getUserId(), self.getUsername_NR(),
                        self.getAuditApplicationType(), customerIp);
                self.ccs.getUserProfileManager().update(userProfile, source);
                EventLoggerHolder.log(logger -> self.logUserProfileUpdated(userProfile, customerIp, logger));
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object saveUserProfile_aroundBody163$advice(CCAdminSessionImpl self,
            UserProfileFullValue userProfile, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            saveUserProfile_aroundBody162(self, userProfile, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getAgentGroups_aroundBody164(CCAdminSessionImpl self, JoinPoint point) {
        self.checkAccessSession();
        return new ArrayList<>(self.ccs.getObjectsManager().getCache().getAgentGroups().getValues());
    }

    private static final Object getAgentGroups_aroundBody165$advice(CCAdminSessionImpl self,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getAgentGroups_aroundBody164(self, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long createAgentGroup_aroundBody166(CCAdminSessionImpl self,
            AgentGroupFullValue agentGroup, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            String customerIp = self.getCustomerIp();
            User user = User.create(self.getUserId(), self.getUsername_NR());
            long agentGroupId = self.ccs.getConfigManager().getAgentGroupManager().create(agentGroup);
            EventLoggerHolder.log(logger -> self.logUserGroupCreated(user, customerIp, agentGroupId,
                    agentGroup, logger));
            return agentGroupId;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object createAgentGroup_aroundBody167$advice(CCAdminSessionImpl self,
            AgentGroupFullValue agentGroup, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = Conversions.longObject(createAgentGroup_aroundBody166(self, agentGroup, thisJoinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeAgentGroup_aroundBody168(CCAdminSessionImpl self, long agentGroupId,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            String customerIp = self.getCustomerIp();
            User user = User.create(self.getUserId(), self.getUsername_NR());
            // full value before
            AgentGroupFullValue oldValueFull = self.ccs.getConfigManager().getAgentGroupManager()
                    .remove(agentGroupId, self.getRoledUserId());
            com.syratec.audit.event.AgentGroupFullValue oldValue = self.fulfillAgentGroupFullValue(oldValueFull)
                    .build();
            EventLoggerHolder.log(logger -> self.logUserGroupRemoved(user, customerIp, oldValue, logger));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object removeAgentGroup_aroundBody169$advice(CCAdminSessionImpl self, long agentGroupId,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeAgentGroup_aroundBody168(self, agentGroupId, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void saveAgentGroup_aroundBody170(CCAdminSessionImpl self, AgentGroupFullValue agentGroup,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            String clientIp = self.getCustomerIp();
            User user = User.create(self.getUserId(), self.getUsername_NR());

            self.ccs.getConfigManager().getAgentGroupManager().update(agentGroup);

            com.syratec.audit.event.AgentGroupFullValue newValue = self.fulfillAgentGroupFullValue(agentGroup)
                    .build();
            EventLoggerHolder.log(logger -> self.logUserGroupUpdated(user, clientIp, newValue, logger));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object saveAgentGroup_aroundBody171$advice(CCAdminSessionImpl self,
            AgentGroupFullValue agentGroup, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            saveAgentGroup_aroundBody170(self, agentGroup, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UserGroupFullValue createSkill_aroundBody172(CCAdminSessionImpl self, String skillName,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();

            String customerIp = self.getCustomerIp();

            try (UserSessionContext.Guard ucGuard = self.setUpSessionContext()) {

                UserGroupFullValue skill = self.ccs.getSkillManager().createSkill(skillName);

                EventLoggerHolder.log(logger -> self.logSkillAdded(skill, customerIp, logger));

                return skill;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object createSkill_aroundBody173$advice(CCAdminSessionImpl self, String skillName,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = createSkill_aroundBody172(self, skillName, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getSkills_aroundBody174(CCAdminSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        return new ArrayList<>(session.ccs.getObjectsManager().getCache().getSkills().getValues());
    }

    // Logs the call and its return; runtime failures are logged and wrapped for the client.
    private static final Object getSkills_aroundBody175$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint,
            UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getSkills_aroundBody174(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeSkill_aroundBody176(CCAdminSessionImpl session, String skillNameToRemove,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            String customerIp = session.getCustomerIp();
            UserSessionContext.Guard guard = session.setUpSessionContext();
            Throwable e = null;
            try {
                Long userGroupId = session.ccs.getSkillManager()
                        .removeSkill(skillNameToRemove, session.getRoledUserId());
                EventLoggerHolder.log(eventLogger -> session.logSkillRemoved(userGroupId, skillNameToRemove,
                        customerIp, eventLogger));
            } catch (Throwable failure) {
                e = failure;
                throw failure;
            } finally {
                if (guard != null) {
                    if (e != null) {
                        try {
                            guard.close();
                        } catch (Throwable closeFailure) {
                            e.addSuppressed(closeFailure);
                        }
                    } else {
                        guard.close();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object removeSkill_aroundBody177$advice(CCAdminSessionImpl session, String skillNameToRemove,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeSkill_aroundBody176(session, skillNameToRemove, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void saveSkill_aroundBody178(CCAdminSessionImpl session, UserGroupFullValue skill,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            String customerIp = session.getCustomerIp();
            UserSessionContext.Guard guard = session.setUpSessionContext();
            Throwable e = null;
            try {
                session.ccs.getSkillManager().saveSkill(skill);
                EventLoggerHolder.log(eventLogger -> session.logSkillUpdated(skill, customerIp,
                        eventLogger));
            } catch (Throwable failure) {
                e = failure;
                throw failure;
            } finally {
                if (guard != null) {
                    if (e != null) {
                        try {
                            guard.close();
                        } catch (Throwable closeFailure) {
                            e.addSuppressed(closeFailure);
                        }
                    } else {
                        guard.close();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object saveSkill_aroundBody179$advice(CCAdminSessionImpl session, UserGroupFullValue skill,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            saveSkill_aroundBody178(session, skill, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UserGroupFullValue getSkillAttributes_aroundBody180(CCAdminSessionImpl session, Long id,
            JoinPoint point) {
        try {
            session.checkAccessSession();
            return session.ccs.getSkillManager().getSkillAttributes(session.sessionID, id);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getSkillAttributes_aroundBody181$advice(CCAdminSessionImpl session, Long id,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getSkillAttributes_aroundBody180(session, id, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UploadFile uploadSkillGreeting_aroundBody182(CCAdminSessionImpl session, String skillName,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            UserGroupLocal ugl = session.checkAccessAndGetSkill(skillName);
            return session.ccs.getGreetingManager().getSkillGreetingUploadInterface(ugl);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object uploadSkillGreeting_aroundBody183$advice(CCAdminSessionImpl session, String skillName,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = uploadSkillGreeting_aroundBody182(session, skillName, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final RemoteBlockFile getSkillGreeting_aroundBody184(CCAdminSessionImpl session, String skillName,
            JoinPoint point) {
        try {
            UserGroupLocal ugl = session.checkAccessAndGetSkill(skillName);
            String greetingPath = ugl.getGreeting();
            if (greetingPath != null && greetingPath.length() != 0) {
                return session.ccs.getMediaFileService()
                        .getFile(new NASFile(session.ccs.getGreetingManager().getNasId(), greetingPath), (byte) 0,
                        session.ccs.getPartitionId(), session.ccs.getSocketType());
            }
            session.log.warn("greeting file for skill '" + skillName + "' is absent. But it has been requested");
            throw new FieldIsNotDefinedException("greeting isn't set");
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getSkillGreeting_aroundBody185$advice(CCAdminSessionImpl session, String skillName,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getSkillGreeting_aroundBody184(session, skillName, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean skillHasGreeting_aroundBody186(CCAdminSessionImpl session, String skillName,
            JoinPoint point) {
        try {
            UserGroupLocal ugl = session.checkAccessAndGetSkill(skillName);
            String greetingPath = ugl.getGreeting();
            if (greetingPath != null && greetingPath.length() != 0) {
                File greetingFile = FileUtils.getNasFileUtil()
                        .getFullPath(session.ccs.getGreetingManager().getNasId(), greetingPath);
                return greetingFile.length() > 0L;
            }
            return false;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object skillHasGreeting_aroundBody187$advice(CCAdminSessionImpl session, String skillName,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = Conversions.booleanObject(skillHasGreeting_aroundBody186(session, skillName, thisJoinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void resetSkillGreeting_aroundBody188(CCAdminSessionImpl session, String skillName,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            UserGroupLocal ugl = session.checkAccessAndGetSkill(skillName);
            String greetingPath = ugl.getGreeting();
            if (greetingPath != null && greetingPath.length() > 0) {
                ugl.setGreeting(null);
                String reason = "admin '" + session.getUsername() + "' invoke reset greeting for skill '" + skillName
                        + "'";
                try {
                    session.ccs.getMediaFileService()
                            .removeFile(FileUtils.getNasFileUtil()
                            .getFullPath(session.ccs.getGreetingManager().getNasId(), greetingPath).toString(), reason);
                } catch (FileNotFoundException e) {
                    session.log.warn("failed to delete greeting file for skill '" + skillName + "'", e);
                }
                return;
            }
            String message = "admin '" + session.getUsername() + "' tried to reset absent skill greeting for skill '"
                    + skillName + "'";
            session.log.warn(message);
            throw new FileNotFoundException(message);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object resetSkillGreeting_aroundBody189$advice(CCAdminSessionImpl session, String skillName,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            resetSkillGreeting_aroundBody188(session, skillName, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void copySkillGreeting_aroundBody190(CCAdminSessionImpl session, String skillFrom,
            String skillTo, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            String srcGreetingName;
            UserGroupLocal dstUserGroupLocal;
            String dstGreetingName;
            try {
                srcGreetingName = session.checkAccessAndGetSkill(skillFrom).getGreeting();
                dstUserGroupLocal = session.checkAccessAndGetSkill(skillTo);
                dstGreetingName = dstUserGroupLocal.getGreeting();
                tx.commit();
            } finally {
                tx.end();
            }
            if (dstGreetingName != null && dstGreetingName.length() > 0) {
                session.log.error("unable to copy greeting: destination skill " + skillTo + " already has greeting "
                        + dstGreetingName);
                throw new SkillAlreadyHasGreetingException(skillTo);
            }
            if (srcGreetingName != null && srcGreetingName.length() != 0) {
                try {
                    session.ccs.getGreetingManager().copySkillGreeting(srcGreetingName, dstUserGroupLocal);
                    return;
                } catch (FileNotFoundException e) {
                    throw e;
                } catch (IOException e) {
                    throw new CopyException("An IO error when copying greeting from skill \"" + skillFrom + "\" to \""
                            + skillTo + "\"");
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object copySkillGreeting_aroundBody191$advice(CCAdminSessionImpl session, String skillFrom,
            String skillTo, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            copySkillGreeting_aroundBody190(session, skillFrom, skillTo, thisJoinPoint);
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final PDDispositionFullValue createDisposition_aroundBody192(CCAdminSessionImpl session,
            String dispositionName, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            return session.ccs.getConfigManager()
                    .createDisposition(dispositionName, session.getUsername(), session.getRoledUserId().getRole());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object createDisposition_aroundBody193$advice(CCAdminSessionImpl session,
            String dispositionName, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = createDisposition_aroundBody192(session, dispositionName, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getDispositions_aroundBody194(CCAdminSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        return new ArrayList<>(session.ccs.getObjectsManager().getCache().getDispositions().getValues());
    }

    private final transient CampaignDnisSccTrackingTableImpl campaignDnisSccTrackingTable;

    private static final PDListValue getList_aroundBody220(CCAdminSessionImpl sess, String listName, JoinPoint point) {
        try {
            sess.checkAccessSession();
            return sess.ccs.getConfigManager().getList(sess.sessionID, listName);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getList_aroundBody221$advice(CCAdminSessionImpl sess, String listName, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            _res = getList_aroundBody220(sess, listName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final PDCampaignValue createCampaign_aroundBody222(CCAdminSessionImpl sess, String name, int type, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            try {
                UserSessionContext.Guard _guard = sess.setUpSessionContext();
                Throwable primary = null;
                try {
                    PDCampaignValue campaign = sess.ccs.getCampaignController().createCampaign(name, type);
                    String custIP = sess.getCustomerIp();
                    EventLoggerHolder.log(campaignLogger -> sess.logCampaignAdded(campaign, name, custIP, campaignLogger));
                    return campaign;
                } catch (Throwable _x) {
                    primary = _x;
                    throw _x;
                } finally {
                    // closes the session context, keeping the original failure as primary
                    if (_guard != null) {
                        if (primary != null) {
                            try {
                                _guard.close();
                            } catch (Throwable _x2) {
                                primary.addSuppressed(_x2);
                            }
                        } else {
                            _guard.close();
                        }
                    }
                }
            } catch (CampaignTypeIsNotAllowed ctnae) {
                throw new CreateException(ctnae.getMessage());
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object createCampaign_aroundBody223$advice(CCAdminSessionImpl sess, String name, int type, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            _res = createCampaign_aroundBody222(sess, name, type, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final Collection getCampaigns_aroundBody224(CCAdminSessionImpl sess, JoinPoint point) {
        sess.checkAccessSession();
        return new ArrayList<>(sess.ccs.getObjectsManager().getCache().getCampaigns().getValues());
    }

    private static final Object getCampaigns_aroundBody225$advice(CCAdminSessionImpl sess, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            _res = getCampaigns_aroundBody224(sess, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void removeCampaign_aroundBody226(CCAdminSessionImpl sess, long campaignId, ReconfigOperations operation, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            UserSessionContext.Guard _guard = sess.setUpSessionContext();
            Throwable primary = null;
            try {
                PDCampaignValue campaign = sess.ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
                String name = campaign.getName();
                sess.ccs.getCampaignController().removeCampaign(campaignId, operation, sess.getRoledUserId());
                sess.campaignDnisSccTrackingTable.onCampaignRemoved(campaign);
                String custIP = sess.getCustomerIp();
                EventLoggerHolder.log(campaignLogger -> sess.logCampaignRemoved(campaignId, name, custIP, campaignLogger));
            } catch (Throwable _x) {
                primary = _x;
                throw _x;
            } finally {
                if (_guard != null) {
                    if (primary != null) {
                        try {
                            _guard.close();
                        } catch (Throwable _x2) {
                            primary.addSuppressed(_x2);
                        }
                    } else {
                        _guard.close();
                    }
                }
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object removeCampaign_aroundBody227$advice(CCAdminSessionImpl sess, long campaignId, ReconfigOperations operation, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            removeCampaign_aroundBody226(sess, campaignId, operation, thisJoinPoint);
            _res = null;
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void saveCampaign_aroundBody228(CCAdminSessionImpl sess, PDCampaignValue campaign, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            UserSessionContext.Guard userSessionContextGuard = sess.setUpSessionContext();
            Throwable throwable = null;
            try {
                validateOutboundSmsDNISasANI(campaign);
                PDCampaignValue prevCampaign = sess.ccs.getObjectsManager().getCache().getCampaigns().findById(campaign.getId());
                sess.validateFtpSettings(campaign, prevCampaign, sess.getFlags());
                sess.ccs.getCampaignController().saveCampaign(campaign, sess.getUsername(), sess.getRoledUserId().getRole());
                sess.campaignDnisSccTrackingTable.onCampaignUpdated(prevCampaign, campaign);
                String custIP = sess.getCustomerIp();
                EventLoggerHolder.log(campaignLogger -> sess.logCampaignUpdated(campaign, custIP, campaignLogger));
            } catch (Throwable throwable1) {
                throwable = throwable1;
                throw throwable1;
            } finally {
                if (userSessionContextGuard != null) {
                    if (throwable != null) {
                        try {
                            userSessionContextGuard.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                    } else {
                        userSessionContextGuard.close();
                    }
                }
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object saveCampaign_aroundBody229$advice(CCAdminSessionImpl sess, PDCampaignValue campaign, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            saveCampaign_aroundBody228(sess, campaign, thisJoinPoint);
            _res = null;
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final PDCampaignValue getCampaignAttributes_aroundBody230(CCAdminSessionImpl sess, Long id, JoinPoint point) {
        try {
            sess.checkAccessSession();
            return sess.ccs.getConfigManager().getCampaignAttributes(sess.sessionID, id);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getCampaignAttributes_aroundBody231$advice(CCAdminSessionImpl sess, Long id, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            _res = getCampaignAttributes_aroundBody230(sess, id, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final Collection getCampaignListStats_aroundBody232(CCAdminSessionImpl sess, Collection campaignIdList, JoinPoint point) {
        sess.checkAccessSession();
        if (sess.log.isDebugEnabled()) {
            sess.log.debug("Attempting to getCampaignRuntimeStats for " + campaignIdList);
        }
        ArrayList campaignList = new ArrayList(campaignIdList.size());
        StatsManager sm = sess.ccs.getStatsManager();
        campaignIdList.forEach(id -> campaignList.addAll(sm.getCampaignListStats((Long) id, 300000, 1, true, false)));
        if (sess.log.isDebugEnabled()) {
            sess.log.debug("Got CampaignRuntimeStats for " + campaignList.size() + " campaign(s)");
        }
        return campaignList;
    }

    private static final Object getCampaignListStats_aroundBody233$advice(CCAdminSessionImpl sess, Collection campaignIdList, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            _res = getCampaignListStats_aroundBody232(sess, campaignIdList, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void startCampaign_aroundBody234(CCAdminSessionImpl sess, Long campaignId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            String custIP = sess.getCustomerIp();
            sess.ccs.getCampaignController().startCampaign(campaignId, sess.getUsername(), sess.getRoledUserId().getRole(), false);
            EventLoggerHolder.log(campaignLogger -> sess.logCampaignStart(campaignId, custIP, campaignLogger));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object startCampaign_aroundBody235$advice(CCAdminSessionImpl sess, Long campaignId, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            startCampaign_aroundBody234(sess, campaignId, thisJoinPoint);
            _res = null;
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void stopCampaign_aroundBody236(CCAdminSessionImpl sess, Long campaignId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            String custIP = sess.getCustomerIp();
            sess.ccs.getCampaignController().stopCampaign(sess.sessionID, campaignId);
            EventLoggerHolder.log(campaignLogger -> sess.logCampaignStop(campaignId, custIP, campaignLogger));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object stopCampaign_aroundBody237$advice(CCAdminSessionImpl sess, Long campaignId, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            stopCampaign_aroundBody236(sess, campaignId, thisJoinPoint);
            _res = null;
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void forceStopCampaign_aroundBody238(CCAdminSessionImpl sess, Long campaignId, JoinPoint point) {
        try {
            sess.checkAccessSession();
            String custIP = sess.getCustomerIp();
            sess.ccs.getCampaignController().forceStopCampaign(sess.sessionID, campaignId);
            EventLoggerHolder.log(campaignLogger -> sess.logCampaignForceStop(campaignId, custIP, campaignLogger));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    private static final Object forceStopCampaign_aroundBody239$advice(CCAdminSessionImpl sess, Long campaignId, JoinPoint thisJoinPoint, UIClientLogger aspectOf, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint0) {
        Object _res = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint0);
            AroundClosure ajc$aroundClosure1 = ajc$aroundClosure;
            forceStopCampaign_aroundBody238(sess, campaignId, thisJoinPoint);
            _res = null;
            UIClientLogger.logReturn(thisJoinPoint0);
            return _res;
        } catch (RuntimeException _ex) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint0.getThis()) + "RuntimeException occured", _ex);
            throw new VCCServerRuntimeException(_ex.getMessage(), _ex);
        }
    }

    private static final void resetCampaign_aroundBody240(CCAdminSessionImpl sess, Long campaignId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            sess.checkAccessSession();
            String custIP = sess.getCustomerIp();
            sess.ccs.getCampaignController().resetCampaign(campaignId);
            EventLoggerHolder.log(campaignLogger -> sess.logCampaignReset(campaignId, custIP, campaignLogger));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
    private static final Object getDialProfileFullValue_aroundBody263$advice(CCAdminSessionImpl ajc$this, Long profileId, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getDialProfileFullValue_aroundBody262(ajc$this, profileId, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final SpeedDialAdapter createSpeedDial_aroundBody264(CCAdminSessionImpl ajc$this, String code, String number, String description, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().createSpeedDial(code, number, description);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object createSpeedDial_aroundBody265$advice(CCAdminSessionImpl ajc$this, String code, String number, String description, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = createSpeedDial_aroundBody264(ajc$this, code, number, description, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getSpeedDials_aroundBody266(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConfigManager().getSpeedDials();
    }

    private static final Object getSpeedDials_aroundBody267$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getSpeedDials_aroundBody266(ajc$this, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeSpeedDial_aroundBody268(CCAdminSessionImpl ajc$this, String code, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().removeSpeedDial(code, ajc$this.getRoledUserId());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object removeSpeedDial_aroundBody269$advice(CCAdminSessionImpl ajc$this, String code, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            removeSpeedDial_aroundBody268(ajc$this, code, ajc$thisJoinPoint);
            ajc$ret = null;
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateSpeedDial_aroundBody270(CCAdminSessionImpl ajc$this, SpeedDialAdapter speedDial, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().updateSpeedDial(speedDial);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object updateSpeedDial_aroundBody271$advice(CCAdminSessionImpl ajc$this, SpeedDialAdapter speedDial, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            updateSpeedDial_aroundBody270(ajc$this, speedDial, ajc$thisJoinPoint);
            ajc$ret = null;
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long createConnector_aroundBody272(CCAdminSessionImpl ajc$this, ConnectorValue connectorValue, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();

            UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
            Throwable primary = null;

            long connectorId;
            try {
                connectorId = ajc$this.ccs.getConnectors().createClassicConnector(connectorValue);
            } catch (Throwable t) {
                primary = t;
                throw t;
            } finally {
                if (guard != null) {
                    if (primary != null) {
                        try {
                            guard.close();
                        } catch (Throwable closeError) {
                            primary.addSuppressed(closeError);
                        }
                    } else {
                        guard.close();
                    }
                }

            }

            return connectorId;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object createConnector_aroundBody273$advice(CCAdminSessionImpl ajc$this, ConnectorValue connectorValue, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = Conversions.longObject(createConnector_aroundBody272(ajc$this, connectorValue, ajc$thisJoinPoint));
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long createAdvancedConnector_aroundBody274(CCAdminSessionImpl ajc$this, AdvancedConnectorValue connector, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();

            try {
                UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
                Throwable primary = null;

                long connectorId;
                try {
                    connectorId = ajc$this.ccs.getConnectors().createAdvancedConnector(connector);
                } catch (Throwable t) {
                    primary = t;
                    throw t;
                } finally {
                    if (guard != null) {
                        if (primary != null) {
                            try {
                                guard.close();
                            } catch (Throwable closeError) {
                                primary.addSuppressed(closeError);
                            }
                        } else {
                            guard.close();
                        }
                    }

                }

                return connectorId;
            } catch (EmptyValueException | InvalidValueLengthException | InvalidCharactersException e) {
                ValidationException ve = e;
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_DESCRIPTION, ve.getMessage(), ve);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object createAdvancedConnector_aroundBody275$advice(CCAdminSessionImpl ajc$this, AdvancedConnectorValue connector, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = Conversions.longObject(createAdvancedConnector_aroundBody274(ajc$this, connector, ajc$thisJoinPoint));
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getClassicConnectors_aroundBody276(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConnectors().getClassicConnectors();
    }

    private static final Object getClassicConnectors_aroundBody277$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getClassicConnectors_aroundBody276(ajc$this, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getAdvancedConnectors_aroundBody278(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConnectors().getAdvancedConnectors();
    }

    private static final Object getAdvancedConnectors_aroundBody279$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getAdvancedConnectors_aroundBody278(ajc$this, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getConnectors_aroundBody280(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {
        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConnectors().getLightConnectors();
    }

    private static final Object getConnectors_aroundBody281$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getConnectors_aroundBody280(ajc$this, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final ConnectorValue getClassicConnector_aroundBody282(CCAdminSessionImpl ajc$this, long id, JoinPoint ajc$thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return returnIfNotNull(ajc$this.ccs.getConnectors().getClassicConnectorById(id), "ClassicConnector id=" + id + " was not found");
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getClassicConnector_aroundBody283$advice(CCAdminSessionImpl ajc$this, long id, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getClassicConnector_aroundBody282(ajc$this, id, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final AdvancedConnectorValue getAdvancedConnector_aroundBody284(CCAdminSessionImpl ajc$this, long id, JoinPoint ajc$thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return returnIfNotNull(ajc$this.ccs.getConnectors().getAdvancedConnectorById(id), "AdvancedConnector id=" + id + " was not found");
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getAdvancedConnector_aroundBody285$advice(CCAdminSessionImpl ajc$this, long id, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint jp) {
        Object ajc$ret = null;

        try {
            UIClientLogger.logInvocation(jp);
            AroundClosure closure = ajc$aroundClosure;
            ajc$ret = getAdvancedConnector_aroundBody284(ajc$this, id, ajc$thisJoinPoint);
            UIClientLogger.logReturn(jp);
            return ajc$ret;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String logIDPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(jp.getThis());
            log.info(logIDPrefix + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void renameConnector_aroundBody286(CCAdminSessionImpl ajc$this, long id, String name, JoinPoint ajc$thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();

            try {
                UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
                Throwable primary = null;

                try {
                    ajc$this.ccs.getConnectors().renameConnector(id, name);
                } catch (Throwable t) {
                    primary = t;
                    throw t;
                } finally {
                    if (guard != null) {
                        if (primary != null) {
                            try {
                                guard.close();
                            } catch (Throwable closeError) {
                                primary.addSuppressed(closeError);
                            }
                        } else {
                            guard.close();
                        }
                    }

                }

            } catch (EmptyValueException | InvalidValueLengthException | InvalidCharactersException e) {
                ValidationException ve = e;
                throw new ConnectorConfigurationException(ConnectorConfigurationException.Type.INVALID_DESCRIPTION, ve.getMessage(), ve);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

	final Map<Long, RemoteBlockFile> speeches;

	private static final Object createSpeech_aroundBody331$advice(CCAdminSessionImpl session, String ssml,
			JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = Conversions.longObject(createSpeech_aroundBody330(session, ssml, point));
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final RemoteBlockFile getSpeech_aroundBody332(CCAdminSessionImpl session, long fileId,
			JoinPoint point) {
		try {
			session.checkAccessSession();
			if (session.log.isDebugEnabled()) {
				session.log.debug("Attempt to read generated speech file [" + fileId + "]");
			}
			// a generated speech file can be read only once
			RemoteBlockFile bf = session.speeches.remove(fileId);
			if (bf == null) {
				throw new TtsException("can't find file with id " + fileId);
			}
			return bf;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object getSpeech_aroundBody333$advice(CCAdminSessionImpl session, long fileId,
			JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getSpeech_aroundBody332(session, fileId, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getTTSVoices_aroundBody334(CCAdminSessionImpl session, JoinPoint point) {
		session.checkAccessSession();
		return session.ccs.getConfigManager().getTtsVoices().getVoices();
	}

	private static final Object getTTSVoices_aroundBody335$advice(CCAdminSessionImpl session, JoinPoint point,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getTTSVoices_aroundBody334(session, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final IvrScriptValue createIvrScript_aroundBody336(CCAdminSessionImpl session, String name,
			String data, JoinPoint point) {
        try {
    		MgrSwitchoverAdminRestrictions.aspectOf()
    				.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
    		session.checkAccessSession();
    		return session.ccs.getConfigManager().createIvrScript(name, data);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

	private static final Object createIvrScript_aroundBody337$advice(CCAdminSessionImpl session, String name,
			String data, JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = createIvrScript_aroundBody336(session, name, data, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void removeIvrScript_aroundBody338(CCAdminSessionImpl session, Long idIvrScript,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			session.checkAccessSession();
			if (idIvrScript != null) {
				UserValue user = session.ccs.getObjectsManager().getCache().getUsers().findById(session.userId);

				// partition admins may remove any IVR script
				if (!CCUtilsLight.userHasAnyRole(user, "PartitionAdmin")) {

					session.checkUserCanWriteIvrScript(idIvrScript);
				}
				session.ccs.getConfigManager().removeIvrScript(idIvrScript, session.getRoledUserId());
			} else {
				session.log.debug("Cannot remove IVR script with id null");
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object removeIvrScript_aroundBody339$advice(CCAdminSessionImpl session, Long idIvrScript,
			JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			removeIvrScript_aroundBody338(session, idIvrScript, point);
			o = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getIvrScripts_aroundBody340(CCAdminSessionImpl session, JoinPoint point) {
		session.checkAccessSession();
		return session.ccs.getObjectsManager().getCache().getIvrScripts().getValues().stream()
				.filter((i_s) -> session.canReadIvrScript(i_s)).collect(Collectors.toList());
	}

	private static final Object getIvrScripts_aroundBody341$advice(CCAdminSessionImpl session, JoinPoint point,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getIvrScripts_aroundBody340(session, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getLightIvrScripts_aroundBody342(CCAdminSessionImpl session, JoinPoint point) {
		session.checkAccessSession();
		return session.ccs.getObjectsManager().getCache().getIvrScripts().getValues().stream()
				.map(IvrScriptValue::toLightValue).collect(Collectors.toList());
	}

	private static final Object getLightIvrScripts_aroundBody343$advice(CCAdminSessionImpl session, JoinPoint point,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getLightIvrScripts_aroundBody342(session, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void saveIvrScript_aroundBody344(CCAdminSessionImpl session, IvrScriptValue ivrScript,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			session.checkAccessSession();
			session.checkUserCanWriteIvrScript(ivrScript.getId());
			session.ccs.getConfigManager().saveIvrScript(ivrScript);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object saveIvrScript_aroundBody345$advice(CCAdminSessionImpl session,
			IvrScriptValue ivrScript, JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			saveIvrScript_aroundBody344(session, ivrScript, point);
			o = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getIvrScriptIcons_aroundBody346(CCAdminSessionImpl session, JoinPoint point) {
		session.checkAccessSession();
		return new ArrayList<>(
				session.ccs.getObjectsManager().getCache().getIvrScriptIcons().getValues());
	}

	private static final Object getIvrScriptIcons_aroundBody347$advice(CCAdminSessionImpl session, JoinPoint point,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getIvrScriptIcons_aroundBody346(session, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void updateIvrScriptIcon_aroundBody348(CCAdminSessionImpl session,
			IvrScriptIconValue iconValue, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			session.checkAccessSession();
			if (session.ccs.getObjectsManager().getCache().getIvrScripts().findById(iconValue.getId()) == null) {
				throw new ObjectNotFoundException("Object of type " + ObjectType.IVRSCRIPT + " with id = " + iconValue.getId() + " doesn't exist");
			}
			session.checkUserCanWriteIvrScript(iconValue.getId());
			checkIcons(iconValue);

			session.ccs.getConfigManager().updateIvrScriptIcon(iconValue);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object updateIvrScriptIcon_aroundBody349$advice(CCAdminSessionImpl session,
			IvrScriptIconValue iconValue, JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			updateIvrScriptIcon_aroundBody348(session, iconValue, point);
			o = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void removeIvrScriptIcon_aroundBody350(CCAdminSessionImpl session, Long idIvrScript,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			session.checkAccessSession();
			session.checkUserCanWriteIvrScript(idIvrScript);
			session.ccs.getConfigManager().removeIvrScriptIcon(idIvrScript, session.getRoledUserId());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object removeIvrScriptIcon_aroundBody351$advice(CCAdminSessionImpl session,
			Long idIvrScript, JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			removeIvrScriptIcon_aroundBody350(session, idIvrScript, point);
			o = null;
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final IvrScriptValue getIvrScriptAttributes_aroundBody352(CCAdminSessionImpl session,
			Long idIvrScript, JoinPoint point) {
		try {
			session.checkAccessSession();
			session.checkUserCanReadFullIvrScript(idIvrScript);
			return session.ccs.getConfigManager().getIvrScriptAttributes(session.sessionID, idIvrScript);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object getIvrScriptAttributes_aroundBody353$advice(CCAdminSessionImpl session,
			Long idIvrScript, JoinPoint point, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getIvrScriptAttributes_aroundBody352(session, idIvrScript, point);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getIvrScriptVariables_aroundBody354(CCAdminSessionImpl session, Long scriptId,
			int type, JoinPoint point) {
		try {
			session.checkAccessSession();
			return new ArrayList<>(session.ccs.getConfigManager().getIvrScriptVariables(scriptId, type));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

  private static final Object getIvrScriptVariables_aroundBody355$advice(CCAdminSessionImpl ajc$this, Long scriptId,
      int attribute, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
      JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = getIvrScriptVariables_aroundBody354(ajc$this, scriptId, attribute, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final RemoteBlockFile exportIvrScriptToArchive_aroundBody356(CCAdminSessionImpl ajc$this,
      String ivrScriptName, JoinPoint point) {
    try {
      ajc$this.checkAccessSession();
      ajc$this.checkExportPermission(ivrScriptName);
      if (ajc$this.log.isDebugEnabled()) {
        ajc$this.log.debug("Attempt to export IVR script: " + ivrScriptName + ", to archive ");
      }
      return ajc$this.ccs.getIvrBackupManager().backup(ivrScriptName);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object exportIvrScriptToArchive_aroundBody357$advice(CCAdminSessionImpl ajc$this,
      String ivrScriptName, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
      AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = exportIvrScriptToArchive_aroundBody356(ajc$this, ivrScriptName, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final IvrRestoreCallback importIvrScriptFromArchive_aroundBody358(CCAdminSessionImpl ajc$this,
      String fileNamePrefix, String archiveFilepath, JoinPoint point) {
    try {
      MgrSwitchoverAdminRestrictions.aspectOf()
          .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
      ajc$this.checkAccessSession();
      if (ajc$this.log.isDebugEnabled()) {
        ajc$this.log.debug("Attempt to import IVR script: " + fileNamePrefix + ", from archive: " + archiveFilepath);
      }
      // decides, per restored object, whether this session may overwrite it
      ObjectWritePermissionChecker checker = entityId -> ajc$this.isIvrScriptWritable(entityId);
      return ajc$this.ccs.getIvrRestoreManager().restore(fileNamePrefix, archiveFilepath, checker);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object importIvrScriptFromArchive_aroundBody359$advice(CCAdminSessionImpl ajc$this,
      String fileNamePrefix, String archiveFilepath, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
      AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = importIvrScriptFromArchive_aroundBody358(ajc$this, fileNamePrefix, archiveFilepath, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final IvrScheduleValidationResult validateIvrScheduleEntries_aroundBody360(CCAdminSessionImpl ajc$this,
      List entries, JoinPoint point) {
    ajc$this.checkAccessSession();
    return ajc$this.ccs.getConfigManager().validateIvrScheduleEntries(entries);
  }

  private static final Object validateIvrScheduleEntries_aroundBody361$advice(CCAdminSessionImpl ajc$this,
      List entries, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
      JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = validateIvrScheduleEntries_aroundBody360(ajc$this, entries, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final Collection getOwnerships_aroundBody362(CCAdminSessionImpl ajc$this, JoinPoint point) {
    ajc$this.checkAccessSession();
    if (ajc$this.log.isDebugEnabled()) {
      ajc$this.log.debug("Attempt to get all Ownerships");
    }
    return ajc$this.ccs.getObjectOwnershipManager().getOwnerships();
  }

  private static final Object getOwnerships_aroundBody363$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
      UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = getOwnerships_aroundBody362(ajc$this, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final void createOwnership_aroundBody364(CCAdminSessionImpl ajc$this,
      ObjectOwnershipValue objectOwnershipValue, JoinPoint point) {
    try {
      MgrSwitchoverAdminRestrictions.aspectOf()
          .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
      ajc$this.checkAccessSession();
      ajc$this.checkUserCanChangeOwnership(objectOwnershipValue.getEntityId());
      ajc$this.ccs.getObjectOwnershipManager().createOwnership(objectOwnershipValue);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object createOwnership_aroundBody365$advice(CCAdminSessionImpl ajc$this,
      ObjectOwnershipValue objectOwnershipValue, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
      AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      createOwnership_aroundBody364(ajc$this, objectOwnershipValue, thisJoinPoint);
      o = null;
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final void updatePermission_aroundBody366(CCAdminSessionImpl ajc$this, EntityId entityId,
      int permission, JoinPoint point) {
    try {
      MgrSwitchoverAdminRestrictions.aspectOf()
          .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
      ajc$this.checkAccessSession();
      ajc$this.checkUserCanChangeOwnership(entityId);
      try {
        ajc$this.ccs.getObjectOwnershipManager().updatePermission(entityId, permission);
      } catch (FinderException e) {
        ajc$this.log.debug("Failed to update ownership with entityId " + entityId + " and permission " + permission, e);
        throw OwnershipException.ownershipNotFoundException();
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object updatePermission_aroundBody367$advice(CCAdminSessionImpl ajc$this, EntityId entityId,
      int permission, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
      JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      updatePermission_aroundBody366(ajc$this, entityId, permission, thisJoinPoint);
      o = null;
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final void removeOwnership_aroundBody368(CCAdminSessionImpl ajc$this, EntityId entityId,
      JoinPoint point) {
    try {
      MgrSwitchoverAdminRestrictions.aspectOf()
          .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
      ajc$this.checkAccessSession();
      ajc$this.checkUserCanChangeOwnership(entityId);
      ajc$this.ccs.getObjectOwnershipManager().removeOwnership(entityId, ajc$this.getRoledUserId());
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object removeOwnership_aroundBody369$advice(CCAdminSessionImpl ajc$this, EntityId entityId,
      JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
      JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      removeOwnership_aroundBody368(ajc$this, entityId, thisJoinPoint);
      o = null;
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final String registerIvrDebugRequest_aroundBody370(CCAdminSessionImpl ajc$this,
      IvrDebugRequestParams params, JoinPoint point) {
    MgrSwitchoverAdminRestrictions.aspectOf()
        .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
    ajc$this.checkAccessSession();
    return ajc$this.ccs.getIvrDebugRequestManager().registerRequest(params.getType(), params.getVariable(),
        params.getValue(), params.getCampaignId(), ajc$this.ccs.getDomainId(), ajc$this.getUserId());
  }

  private static final Object registerIvrDebugRequest_aroundBody371$advice(CCAdminSessionImpl ajc$this,
      IvrDebugRequestParams params, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
      AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = registerIvrDebugRequest_aroundBody370(ajc$this, params, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final Collection getAuthProfiles_aroundBody372(CCAdminSessionImpl ajc$this, JoinPoint point) {
    try {
      ajc$this.checkAccessSession();
      return ajc$this.ccs.getConfigManager().getAuthProfiles();
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object getAuthProfiles_aroundBody373$advice(CCAdminSessionImpl ajc$this,
      JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
      JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      o = getAuthProfiles_aroundBody372(ajc$this, thisJoinPoint);
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final void updateAuthProfiles_aroundBody374(CCAdminSessionImpl ajc$this, Collection authProfiles,
      JoinPoint point) {
    try {
      MgrSwitchoverAdminRestrictions.aspectOf()
          .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
      ajc$this.checkAccessSession();
      try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
        ajc$this.ccs.getConfigManager().updateAuthProfiles(authProfiles, ajc$this.getRoledUserId());
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  private static final Object updateAuthProfiles_aroundBody375$advice(CCAdminSessionImpl ajc$this,
      Collection authProfiles, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
      AroundClosure ajc$aroundClosure, JoinPoint adviceJoinPoint) {
    Object o = null;
    try {
      UIClientLogger.logInvocation(adviceJoinPoint);
      AroundClosure closure = ajc$aroundClosure;
      updateAuthProfiles_aroundBody374(ajc$this, authProfiles, thisJoinPoint);
      o = null;
      UIClientLogger.logReturn(adviceJoinPoint);
      return o;
    } catch (RuntimeException e) {
      Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
      String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
      log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
      throw new VCCServerRuntimeException(e.getMessage(), e);
    }
  }

  private static final String getAuthHeader_aroundBody376(CCAdminSessionImpl ajc$this, Long profileId,
      int waitTimeoutMillis, JoinPoint point) {
    try {
      ajc$this.checkAccessSession();
      Header authHeader;
      try {
        authHeader = ajc$this.ccs.getAuthMediator().getAuthHeader(profileId, 0, waitTimeoutMillis);
      } catch (org.apache.http.client.HttpResponseException he) {
        throw new HttpResponseException(he.getStatusCode(), he.getMessage());
      } catch (AuthenticationException ae) {
        throw new IOException("Authentication error", ae);
      }
      return authHeader.toString();
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

    private static final Object getInternalCallValue_aroundBody403$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = getInternalCallValue_aroundBody402(session, thisJoinPoint);
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object setDispositionParamValue_aroundBody405$advice(CCAdminSessionImpl session, DispositionParamValue param, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            setDispositionParamValue_aroundBody404(session, param, thisJoinPoint);
            ret = null;
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setDispositionParamValue_aroundBody404(CCAdminSessionImpl session, DispositionParamValue param, JoinPoint thisJoinPoint) {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        session.checkAccessSession();
        session.ccs.getConfigManager().setDispositionParamValue(param);
    }

    private static final Object getDispositionParamValue_aroundBody407$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = getDispositionParamValue_aroundBody406(session, thisJoinPoint);
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DispositionParamValue getDispositionParamValue_aroundBody406(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getConfigManager().getDispositionParamValue();
    }

    private static final Object getMasterBackupDNISs_aroundBody409$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = getMasterBackupDNISs_aroundBody408(session, thisJoinPoint);
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getMasterBackupDNISs_aroundBody408(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        Collection ret;
        session.checkAccessSession();
        ret = session.ccs.getConfigManager().getMasterDNISs(session.sessionID);
        return ret;
    }

    private static final Object getExtentsFlags_aroundBody411$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.longObject(getExtentsFlags_aroundBody410(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long getExtentsFlags_aroundBody410(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getExtentsFlags();
    }

    private static final Object getDomainFlags_aroundBody413$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.longObject(getDomainFlags_aroundBody412(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long getDomainFlags_aroundBody412(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getDomainLocal().getFlags();
    }

    private static final Object getTenantFeatures_aroundBody415$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = getTenantFeatures_aroundBody414(session, thisJoinPoint);
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Set getTenantFeatures_aroundBody414(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        Set ret;
        session.checkAccessSession();
        ret = session.ccs.getConfigManager().getTenantFeatures();
        return ret;
    }

    private static final Object getWebAnalyticsAgents_aroundBody417$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.booleanObject(getWebAnalyticsAgents_aroundBody416(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean getWebAnalyticsAgents_aroundBody416(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getPartitionLocal().getAccount().getExtents().getNumWebAnalyticsAgents() > 0;
    }

    private static final Object canProcessVideo_aroundBody419$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.booleanObject(canProcessVideo_aroundBody418(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean canProcessVideo_aroundBody418(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getPartitionLocal().getAccount().getExtents().getNumVideoAgents() > 0;
    }

    private static final Object getMaxInboundLines_aroundBody421$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.intObject(getMaxInboundLines_aroundBody420(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int getMaxInboundLines_aroundBody420(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getMaxInboundLines();
    }

    private static final Object getMaxOutboundLines_aroundBody423$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.intObject(getMaxOutboundLines_aroundBody422(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int getMaxOutboundLines_aroundBody422(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getMaxOutboundLines();
    }

    private static final Object getMaxPlayFilesPerSkill_aroundBody425$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = Conversions.intObject(getMaxPlayFilesPerSkill_aroundBody424(session, thisJoinPoint));
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int getMaxPlayFilesPerSkill_aroundBody424(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getMaxPlayFilesPerSkill();
    }

    private static final Object setDomainSettings_aroundBody427$advice(CCAdminSessionImpl session, String settings, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            setDomainSettings_aroundBody426(session, settings, thisJoinPoint);
            ret = null;
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setDomainSettings_aroundBody426(CCAdminSessionImpl session, String settings, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            session.checkAccessSession();
            session.ccs.getConfigManager().setDomainSettings(settings, session.getUserId());
        } catch (Throwable undeclared) {
            // checked exceptions pass through unchanged
            throw rethrow$(undeclared);
        }
    }

    private static final Object getDomainSettings_aroundBody429$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectElement, AroundClosure thisAroundClosure, JoinPoint declaredJoinPoint) {
        Object ret = null;
        try {
            UIClientLogger.logInvocation(declaredJoinPoint);
            ret = getDomainSettings_aroundBody428(session, thisJoinPoint);
            UIClientLogger.logReturn(declaredJoinPoint);
            return ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(declaredJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getDomainSettings_aroundBody428(CCAdminSessionImpl session, JoinPoint thisJoinPoint) {
        session.checkAccessSession();
        return session.ccs.getConfigManager().getDomainSettings();
    }

    private static final void setDomainPasswordPolicy_aroundBody430(CCAdminSessionImpl session, PwdPolicy policy, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            session.checkAccessSession();
            Source source = Source.create(session.getUserId(), session.getUsername_NR(), session.getAuditApplicationType(), session.getCustomerIp());
            session.ccs.getConfigManager().setPasswordPolicy(policy, session.isSystemUser(), source);
        } catch (Throwable undeclared) {
            // checked exceptions pass through unchanged
            throw rethrow$(undeclared);
        }
    }
    // Logs the call and its return; runtime failures are logged and wrapped for the client.
    private static final Object setDomainPasswordPolicy_aroundBody431$advice(CCAdminSessionImpl inst, PwdPolicy domainPwdPolicy, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        setDomainPasswordPolicy_aroundBody430(inst, domainPwdPolicy, thisJoinPoint);
        o = null;
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final Collection getDialingRules_aroundBody432(CCAdminSessionImpl inst, JoinPoint thisJoinPoint){
    inst.checkAccessSession();
    return inst.ccs.getConfigManager().getDialingRulesManager().getDialingRules();
}

    private static final Object getDialingRules_aroundBody433$advice(CCAdminSessionImpl inst, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = getDialingRules_aroundBody432(inst, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final DialingRule createDialingRule_aroundBody434(CCAdminSessionImpl inst, JoinPoint thisJoinPoint){
    try {
        inst.checkAccessSession();
        return inst.ccs.getConfigManager().getDialingRulesManager().createDialingRule();
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object createDialingRule_aroundBody435$advice(CCAdminSessionImpl inst, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = createDialingRule_aroundBody434(inst, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final void saveDialingRules_aroundBody436(CCAdminSessionImpl inst, List dialingRules, JoinPoint thisJoinPoint){
    try {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        inst.checkAccessSession();
        inst.ccs.getConfigManager().getDialingRulesManager().saveDialingRules(dialingRules);
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object saveDialingRules_aroundBody437$advice(CCAdminSessionImpl inst, List dialingRules, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        saveDialingRules_aroundBody436(inst, dialingRules, thisJoinPoint);
        o = null;
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final AutoRuleValue createAutoRule_aroundBody438(CCAdminSessionImpl inst, AutoRuleValue autoRuleValue, JoinPoint thisJoinPoint){
    try {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        inst.checkAccessSession();
        final String customerIp = inst.getCustomerIp();
        final AutoRuleValue newRule = inst.ccs.getWorkflowManager().createRule(autoRuleValue);
        // audit the creation of the rule
        EventLoggerHolder.log(logger -> inst.logAutoRuleAdded(newRule, customerIp, logger));
        return newRule;
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object createAutoRule_aroundBody439$advice(CCAdminSessionImpl inst, AutoRuleValue autoRuleValue, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = createAutoRule_aroundBody438(inst, autoRuleValue, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final Collection getAutoRules_aroundBody440(CCAdminSessionImpl inst, JoinPoint thisJoinPoint){
    inst.checkAccessSession();
    return new ArrayList<>(inst.ccs.getObjectsManager().getCache().getAutoRules().getValues());
}

    private static final Object getAutoRules_aroundBody441$advice(CCAdminSessionImpl inst, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = getAutoRules_aroundBody440(inst, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final void removeAutoRule_aroundBody442(CCAdminSessionImpl inst, Long ruleId, JoinPoint thisJoinPoint){
    try {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        inst.checkAccessSession();
        inst.ccs.getWorkflowManager().removeRule(ruleId, inst.getRoledUserId());
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object removeAutoRule_aroundBody443$advice(CCAdminSessionImpl inst, Long ruleId, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        removeAutoRule_aroundBody442(inst, ruleId, thisJoinPoint);
        o = null;
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final void saveAutoRule_aroundBody444(CCAdminSessionImpl inst, AutoRuleValue autoRuleValue, JoinPoint thisJoinPoint){
    try {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        inst.checkAccessSession();
        inst.ccs.getWorkflowManager().saveRule(autoRuleValue);
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object saveAutoRule_aroundBody445$advice(CCAdminSessionImpl inst, AutoRuleValue autoRuleValue, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        saveAutoRule_aroundBody444(inst, autoRuleValue, thisJoinPoint);
        o = null;
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final ResultHolder getLogMessages_aroundBody446(CCAdminSessionImpl inst, EventLogger.Source source, int sourceId, long specifiedId, long specifiedTimestamp, UUID specifiedUuid, int countEntries, JoinPoint thisJoinPoint){
    try {
        inst.checkAccessSession();
        return inst.ccs.getEventLogger().getLogMessages(source,sourceId,specifiedId,specifiedTimestamp,specifiedUuid,countEntries);
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object getLogMessages_aroundBody447$advice(CCAdminSessionImpl inst, EventLogger.Source source, int sourceId, long specifiedId, long specifiedTimestamp, UUID specifiedUuid, int countEntries, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = getLogMessages_aroundBody446(inst, source, sourceId, specifiedId, specifiedTimestamp, specifiedUuid, countEntries, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final int getLogMessagesCount_aroundBody448(CCAdminSessionImpl inst, EventLogger.Source source, int sourceId, JoinPoint thisJoinPoint){
    try {
        inst.checkAccessSession();
        return inst.ccs.getEventLogger().getRecordsCount(source,sourceId);
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object getLogMessagesCount_aroundBody449$advice(CCAdminSessionImpl inst, EventLogger.Source source, int sourceId, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = Conversions.intObject(getLogMessagesCount_aroundBody448(inst, source, sourceId, thisJoinPoint));
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final void setTrustedIPs_aroundBody450(CCAdminSessionImpl inst, TrustedIPInfo trustedIPInfo, JoinPoint thisJoinPoint){
    try {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
        try {
            trustedIPInfo.validate();
            Source source = Source.create(inst.getUserId(), inst.getUsername_NR(), inst.getAuditApplicationType(), inst.getCustomerIp());

            inst.setTrustedIPsImpl(trustedIPInfo, source);
        } catch (RuntimeException ex) {
            inst.log.error("Can't save trusted IPs list", ex);
        }
    } catch (Throwable undeclared) {
        throw rethrow$(undeclared);
    }
}

    private static final Object setTrustedIPs_aroundBody451$advice(CCAdminSessionImpl inst, TrustedIPInfo trustedIPInfo, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        setTrustedIPs_aroundBody450(inst, trustedIPInfo, thisJoinPoint);
        o = null;
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final TrustedIPInfo getTrustedIPs_aroundBody452(CCAdminSessionImpl inst, JoinPoint thisJoinPoint){
    try {
        return inst.ccs.getUserSessionManager().getTrustedIPs();
    } catch (RuntimeException ex) {
        inst.log.error("Can't get trusted IPs list.", ex);
        return new TrustedIPInfo(false, new ArrayList<>());
    }
}

    private static final Object getTrustedIPs_aroundBody453$advice(CCAdminSessionImpl inst, JoinPoint thisJoinPoint, UIClientLogger aspectObject, AroundClosure ac, JoinPoint tjp){
    Object o = null;
    try {
        UIClientLogger.logInvocation(tjp);
        AroundClosure closure = ac;
        o = getTrustedIPs_aroundBody452(inst, thisJoinPoint);
        UIClientLogger.logReturn(tjp);
        return o;
    } catch (RuntimeException e) {
        Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
        String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(tjp.getThis());
        log.info(sessionId + "RuntimeException occured", e);
        throw new VCCServerRuntimeException(e.getMessage(), e);
    }
}

    private static final Map getAvailableCannedReports_aroundBody454(CCAdminSessionImpl inst, JoinPoint thisJoinPoint){
    inst.checkAccessSession();
    return ReportDBUtil.getAvailableCannedReportsForDomain(inst.ccs.getDBInfo(), inst.ccs.getDomainId());
}

    // Logging advice: logs the call and its return, and wraps runtime failures for the UI client.
    private static final Object uploadCustomResource_aroundBody481$advice(CCAdminSessionImpl ajc$this, CustomResourceValue resource, boolean create, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = uploadCustomResource_aroundBody480(ajc$this, resource, create, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeCustomResource_aroundBody482(CCAdminSessionImpl ajc$this, String resourceName, JoinPoint ajc$thisJoinPoint) {
        try {

            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCustomResourcesManager().removeCustomResource(resourceName, false);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object removeCustomResource_aroundBody483$advice(CCAdminSessionImpl ajc$this, String resourceName, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            removeCustomResource_aroundBody482(ajc$this, resourceName, ajc$thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeCustomResourceById_aroundBody484(CCAdminSessionImpl ajc$this, Long resourceId, boolean ignoreAbsence, JoinPoint ajc$thisJoinPoint) {
        try {

            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCustomResourcesManager().removeCustomResource(resourceId, ignoreAbsence);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object removeCustomResourceById_aroundBody485$advice(CCAdminSessionImpl ajc$this, Long resourceId, boolean ignoreAbsence, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            removeCustomResourceById_aroundBody484(ajc$this, resourceId, ignoreAbsence, ajc$thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final RemoteBlockFile getCustomResource_aroundBody486(CCAdminSessionImpl ajc$this, CustomResourceValue resourceValue, JoinPoint ajc$thisJoinPoint) {

        try {
            ajc$this.checkAccessSession();
            if(ajc$this.log.isDebugEnabled()) {
                ajc$this.log.debug("Attemping to getCustomResource " + resourceValue);
            }
            try {
                return ajc$this.ccs.getCustomResourcesManager().getCustomResource(ajc$this.sessionID, resourceValue);
            } catch(FileNotFoundException e) {
                ajc$this.log.error("not found file for resource " + resourceValue, e);
                throw e;
            }
        } catch(Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getCustomResource_aroundBody487$advice(CCAdminSessionImpl ajc$this, CustomResourceValue resourceValue, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getCustomResource_aroundBody486(ajc$this, resourceValue, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CustomResourceValue getCustomResourceValue_aroundBody488(CCAdminSessionImpl ajc$this, String resourceName, JoinPoint ajc$thisJoinPoint) {
        try {

            return ajc$this.ccs.getCustomResourcesManager().getCustomResourceValue(resourceName);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getCustomResourceValue_aroundBody489$advice(CCAdminSessionImpl ajc$this, String resourceName, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getCustomResourceValue_aroundBody488(ajc$this, resourceName, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CustomResourceValue getCustomResourceValueById_aroundBody490(CCAdminSessionImpl ajc$this, Long resourceId, JoinPoint ajc$thisJoinPoint) {
        try {

            return ajc$this.ccs.getCustomResourcesManager().getCustomResourceValue(resourceId);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getCustomResourceValueById_aroundBody491$advice(CCAdminSessionImpl ajc$this, Long resourceId, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getCustomResourceValueById_aroundBody490(ajc$this, resourceId, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateCustomResourceName_aroundBody492(CCAdminSessionImpl ajc$this, Long resourceId, String newName, JoinPoint ajc$thisJoinPoint) {
        try {

            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.ccs.getCustomResourcesManager().updateCustomResourceName(resourceId, newName);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object updateCustomResourceName_aroundBody493$advice(CCAdminSessionImpl ajc$this, Long resourceId, String newName, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            updateCustomResourceName_aroundBody492(ajc$this, resourceId, newName, ajc$thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getVivrURL_aroundBody494(CCAdminSessionImpl ajc$this, Long campaignId, JoinPoint ajc$thisJoinPoint) {

        ajc$this.checkAccessSession();
        return ajc$this.ccs.getVivrURL(campaignId);
    }

    private static final Object getVivrURL_aroundBody495$advice(CCAdminSessionImpl ajc$this, Long campaignId, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getVivrURL_aroundBody494(ajc$this, campaignId, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getDomainSAMLConfiguration_aroundBody496(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {
        try {

            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getDomainSAMLConfiguration();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getDomainSAMLConfiguration_aroundBody497$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getDomainSAMLConfiguration_aroundBody496(ajc$this, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setDomainSAMLConfiguration_aroundBody498(CCAdminSessionImpl ajc$this, Collection config, JoinPoint ajc$thisJoinPoint) {

        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
            ajc$this.ccs.getConfigManager().setDomainSAMLConfiguration(config, source);
        } catch(Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object setDomainSAMLConfiguration_aroundBody499$advice(CCAdminSessionImpl ajc$this, Collection config, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            setDomainSAMLConfiguration_aroundBody498(ajc$this, config, ajc$thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getUserSAMLFederationId_aroundBody500(CCAdminSessionImpl ajc$this, Long userId, JoinPoint ajc$thisJoinPoint) {
        try {

            ajc$this.checkAccessSession();
            return ajc$this.ccs.getUserManager().getUserFederationId(userId);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getUserSAMLFederationId_aroundBody501$advice(CCAdminSessionImpl ajc$this, Long userId, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = getUserSAMLFederationId_aroundBody500(ajc$this, userId, ajc$thisJoinPoint);
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean setUserSAMLFederationId_aroundBody502(CCAdminSessionImpl ajc$this, Long userId, String strSAMLFederationId, JoinPoint ajc$thisJoinPoint) {

        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
            ajc$this.checkAccessSession();
            if(ajc$this.log.isInfoEnabled()) {
                ajc$this.log.info("Attempting to store Federation ID- userId: " + userId + " to " + (null == strSAMLFederationId ? "null" : strSAMLFederationId));
            }
            UserSessionContext.Guard ignore = ajc$this.setUpSessionContext();
            Throwable err = null;
            try {
                Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
                ajc$this.ccs.getUserManager().setUserFederationId(userId, strSAMLFederationId, ajc$this.isSystemUser(), source);
            } catch(Throwable throwable) {
                err = throwable;
                throw throwable;
            } finally {
                if(ignore != null) {
                    if(err != null) {
                        try {
                            ignore.close();
                        } catch(Throwable throwable) {
                            err.addSuppressed(throwable);
                        }
                    } else {
                        ignore.close();
                    }
                }
            }
            return true;
        } catch(Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object setUserSAMLFederationId_aroundBody503$advice(CCAdminSessionImpl ajc$this, Long userId, String strSAMLFederationId, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = Conversions.booleanObject(setUserSAMLFederationId_aroundBody502(ajc$this, userId, strSAMLFederationId, ajc$thisJoinPoint));
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long getSoftphoneDefaultFlags_aroundBody504(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint) {

        ajc$this.checkAccessSession();
        return ajc$this.ccs.getConfigManager().getSoftphoneDefaultFlags();
    }

    private static final Object getSoftphoneDefaultFlags_aroundBody505$advice(CCAdminSessionImpl ajc$this, JoinPoint ajc$thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint loggerJoinPoint) {

        Object result = null;
        try {
            UIClientLogger.logInvocation(loggerJoinPoint);
            AroundClosure closure = ajc$aroundClosure;
            result = Conversions.longObject(getSoftphoneDefaultFlags_aroundBody504(ajc$this, ajc$thisJoinPoint));
            UIClientLogger.logReturn(loggerJoinPoint);
            return result;
        } catch(RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(loggerJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setSoftphoneDefaultFlags_aroundBody506(CCAdminSessionImpl ajc$this, long defaultFlags, JoinPoint ajc$thisJoinPoint) {

        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(ajc$thisJoinPoint);
        ajc$this.checkAccessSession();
        ajc$this.ccs.getConfigManager().setSoftphoneDefaultFlags(defaultFlags);
    }

    private static final Object canUseOraclePlusAgents_aroundBody559$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = Conversions.booleanObject(canUseOraclePlusAgents_aroundBody558(_this, joinPoint));
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map getServiceProviderLoginURL_aroundBody560(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        Map loginURLs = new EnumMap(AgentApplicationType.class);
        String urlTemplate = _this.ccs.getServiceProviderLoginURLTemplate();
        loginURLs.put(AgentApplicationType.SALESFORCE_PLUS, MessageFormat.format(urlTemplate, new Object[]{"{0}", "sf"}));
        loginURLs.put(AgentApplicationType.ORACLESC_PLUS, MessageFormat.format(urlTemplate, new Object[]{"{0}", "ora"}));
        loginURLs.put(AgentApplicationType.AGENT_3PARTY_PLUS, MessageFormat.format(urlTemplate, new Object[]{"{0}", "3party"}));
        return loginURLs;
    }

    private static final Object getServiceProviderLoginURL_aroundBody561$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getServiceProviderLoginURL_aroundBody560(_this, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean canUsePlusSupervisors_aroundBody562(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return _this.ccs.getWebCustomizationManager().isApplicationAllowed(WebApplication.PLUS_SUPERVISOR);
    }

    private static final Object canUsePlusSupervisors_aroundBody563$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = Conversions.booleanObject(canUsePlusSupervisors_aroundBody562(_this, joinPoint));
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getTrustedOrigins_aroundBody564(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return _this.ccs.getConfigManager().getTrustedOrigins().stream().map(origin -> new TrustedOriginValue(origin.getId(), origin.getName())).collect(Collectors.toList());
    }

    private static final Object getTrustedOrigins_aroundBody565$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getTrustedOrigins_aroundBody564(_this, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateTrustedOrigins_aroundBody566(CCAdminSessionImpl _this, Collection<TrustedOriginValue> origins, Set<String> toCreate, Set<Long> toDelete, JoinPoint joinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            _this.checkAccessSession();
            Collection namedOrigins = NamedIdObjectFactory.create(origins, o -> o.getId(), o -> o.getOrigin());
            _this.ccs.getConfigManager().updateTrustedOrigins(_this.getUserMain(), toDelete, toCreate, namedOrigins);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object updateTrustedOrigins_aroundBody567$advice(CCAdminSessionImpl _this, Collection<TrustedOriginValue> origins, Set<String> toCreate, Set<Long> toDelete, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            updateTrustedOrigins_aroundBody566(_this, origins, toCreate, toDelete, joinPoint);
            obj = null;
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getVerintScreenRecordingIdent_aroundBody568(CCAdminSessionImpl _this, Long userId, JoinPoint joinPoint) {
        try {
            _this.checkAccessSession();
            return _this.ccs.getUserManager().getVerintScreenRecordingIdent(userId);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object getVerintScreenRecordingIdent_aroundBody569$advice(CCAdminSessionImpl _this, Long userId, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getVerintScreenRecordingIdent_aroundBody568(_this, userId, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setVerintScreenRecordingIdent_aroundBody570(CCAdminSessionImpl _this, Long userId, String screenRecordingIdent, JoinPoint joinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            _this.checkAccessSession();
            _this.ccs.getUserManager().setVerintScreenRecordingIdent(userId, screenRecordingIdent);
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object setVerintScreenRecordingIdent_aroundBody571$advice(CCAdminSessionImpl _this, Long userId, String screenRecordingIdent, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            setVerintScreenRecordingIdent_aroundBody570(_this, userId, screenRecordingIdent, joinPoint);
            obj = null;
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean isVerintAgentLevelPackages_aroundBody572(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return FlagsUtil.isSet(_this.ccs.getDomainLocal().getWfmVerintFlags(), 5);
    }

    private static final Object isVerintAgentLevelPackages_aroundBody573$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = Conversions.booleanObject(isVerintAgentLevelPackages_aroundBody572(_this, joinPoint));
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map getVerintPackages_aroundBody574(CCAdminSessionImpl _this, Long userId, JoinPoint joinPoint) {
        try {
            _this.checkAccessSession();
            try {
                return _this.ccs.getUserManager().getVerintPackages(userId);
            } catch (DatabaseException e) {
                _this.log.error("DatabaseException in getVerintPackages(" + userId + ")", e);
                throw new VerintPackagesException(e.getMessage());
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object getVerintPackages_aroundBody575$advice(CCAdminSessionImpl _this, Long userId, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getVerintPackages_aroundBody574(_this, userId, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map getUserProfileVerintPackages_aroundBody576(CCAdminSessionImpl _this, Long userProfileId, JoinPoint joinPoint) {
        try {
            _this.checkAccessSession();
            try {
                return _this.ccs.getUserProfileManager().getVerintPackages(userProfileId);
            } catch (DatabaseException e) {
                _this.log.error("DatabaseException in getUserProfileVerintPackages(" + userProfileId + ")", e);
                throw new VerintPackagesException(e.getMessage());
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static final Object getUserProfileVerintPackages_aroundBody577$advice(CCAdminSessionImpl _this, Long userProfileId, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getUserProfileVerintPackages_aroundBody576(_this, userProfileId, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean canUseClearViewDashboard_aroundBody578(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return _this.ccs.getConfigManager().isClearViewDashboardAllowed();
    }

    private static final Object canUseClearViewDashboard_aroundBody579$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = Conversions.booleanObject(canUseClearViewDashboard_aroundBody578(_this, joinPoint));
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getVisualizationUrl_aroundBody580(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return _this.ccs.getConfigManager().getVisualizationUrl();
    }

    private static final Object getVisualizationUrl_aroundBody581$advice(CCAdminSessionImpl _this, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            obj = getVisualizationUrl_aroundBody580(_this, joinPoint);
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setVisualizationUrl_aroundBody582(CCAdminSessionImpl _this, String visualizationUrl, JoinPoint joinPoint) {
        MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
        _this.checkAccessSession();
        _this.ccs.getConfigManager().setVisualizationUrl(visualizationUrl);
    }

    private static final Object setVisualizationUrl_aroundBody583$advice(CCAdminSessionImpl _this, String visualizationUrl, JoinPoint joinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$thisJoinPoint) {
        Object obj = null;
        try {
            UIClientLogger.logInvocation(ajc$thisJoinPoint);
            AroundClosure aroundClosure = ajc$aroundClosure;
            setVisualizationUrl_aroundBody582(_this, visualizationUrl, joinPoint);
            obj = null;
            UIClientLogger.logReturn(ajc$thisJoinPoint);
            return obj;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$thisJoinPoint.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final SalesforceGatewaySettings getSalesforceGatewaySettings_aroundBody584(CCAdminSessionImpl _this, JoinPoint joinPoint) {
        _this.checkAccessSession();
        return _this.ccs.getConfigManager().getSalesforceGatewaySettings();
    }
    private static final Object setWebCustomizationSettings_aroundBody605$advice(CCAdminSessionImpl self, Set values, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            setWebCustomizationSettings_aroundBody604(self, values, joinPoint);
            obj = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final Collection getIvrResources_aroundBody606(CCAdminSessionImpl self, JoinPoint joinPoint)
    {
        self.checkAccessSession();
        Collection collection = new ArrayList();
        collection.addAll(self.ccs.getObjectsManager().getCache().getIvrResources().getValues());
        return collection;
    }

    private static final Object getIvrResources_aroundBody607$advice(CCAdminSessionImpl self, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = getIvrResources_aroundBody606(self, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final long createIvrResource_aroundBody608(CCAdminSessionImpl self, IvrResourceFullValue pIvrResource, JoinPoint joinPoint)
    {
        try
        {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            self.checkAccessSession();

            return self.ccs.getIvrResourceManager().createIvrResource(pIvrResource);
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object createIvrResource_aroundBody609$advice(CCAdminSessionImpl self, IvrResourceFullValue pIvrResource, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = Conversions.longObject(createIvrResource_aroundBody608(self, pIvrResource, joinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final void updateIvrResource_aroundBody610(CCAdminSessionImpl self, IvrResourceFullValue pIvrResource, Set pUpdatedFields, JoinPoint joinPoint)
    {
        try
        {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            self.checkAccessSession();

            self.ccs.getIvrResourceManager().updateIvrResource(pIvrResource, pUpdatedFields);
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object updateIvrResource_aroundBody611$advice(CCAdminSessionImpl self, IvrResourceFullValue pIvrResource, Set pUpdatedFields, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            updateIvrResource_aroundBody610(self, pIvrResource, pUpdatedFields, joinPoint);
            obj = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final IvrResourceFullValue getIvrResource_aroundBody612(CCAdminSessionImpl self, long pIvrResourceId, JoinPoint joinPoint)
    {
        try
        {
            self.checkAccessSession();

            return self.ccs.getIvrResourceManager().getIvrResource(pIvrResourceId);
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getIvrResource_aroundBody613$advice(CCAdminSessionImpl self, long pIvrResourceId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = getIvrResource_aroundBody612(self, pIvrResourceId, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final void removeIvrResource_aroundBody614(CCAdminSessionImpl self, long pIvrResourceId, JoinPoint joinPoint)
    {
        try
        {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            self.checkAccessSession();

            self.ccs.getIvrResourceManager().removeIvrResource(pIvrResourceId, self.getRoledUserId());
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object removeIvrResource_aroundBody615$advice(CCAdminSessionImpl self, long pIvrResourceId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeIvrResource_aroundBody614(self, pIvrResourceId, joinPoint);
            obj = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final long startFileExportRuleRun_aroundBody616(CCAdminSessionImpl self, long pRuleKey, long pStartDate, long pEndDate, JoinPoint joinPoint)
    {
        try
        {
            FilesExchange filesExch = self.getFilesExchange(self.domainId, "com.syratec.cc.spi.CCAdminSessionImpl::startFileExportRuleRun");

            if (filesExch != null) {
                return filesExch.startFileExportRuleRun(self.domainId, self.getPartitionId(), pRuleKey, pStartDate, pEndDate);
            } else {
                throw new FileExportException("Couldn't find Server Instance with FTP role", FileExportException.FileExportExceptionCause.FTP_ROLE_SERVER_NOT_FOUND);
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object startFileExportRuleRun_aroundBody617$advice(CCAdminSessionImpl self, long pRuleKey, long pStartDate, long pEndDate, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = Conversions.longObject(startFileExportRuleRun_aroundBody616(self, pRuleKey, pStartDate, pEndDate, joinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final void cancelFileExportRuleRun_aroundBody618(CCAdminSessionImpl self, long pRuleKey, long pRuleRunId, JoinPoint joinPoint)
    {
        try
        {
            FilesExchange filesExch = self.getFilesExchange(self.domainId, "com.syratec.cc.spi.CCAdminSessionImpl::cancelFileExportRuleRun");
            if (filesExch != null) {
                filesExch.cancelFileExportRuleRun(self.domainId, self.getPartitionId(), pRuleKey, pRuleRunId);
            } else {
                throw new FileExportException("Couldn't find Server Instance with FTP role", FileExportException.FileExportExceptionCause.FTP_ROLE_SERVER_NOT_FOUND);
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object cancelFileExportRuleRun_aroundBody619$advice(CCAdminSessionImpl self, long pRuleKey, long pRuleRunId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            cancelFileExportRuleRun_aroundBody618(self, pRuleKey, pRuleRunId, joinPoint);
            obj = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final boolean isSmsRoutingEnabled_aroundBody620(CCAdminSessionImpl self, JoinPoint joinPoint)
    {
        self.checkAccessSession();

        // SMS routing needs licensed SMS agents and extents flag 41
        ExtentsLocal extents = self.ccs.getExtentsLocal();
        return extents.getNumSMSAgents() > 0 && FlagsUtil.isSet(extents.getFlags(), 41);
    }

    private static final Object isSmsRoutingEnabled_aroundBody621$advice(CCAdminSessionImpl self, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = Conversions.booleanObject(isSmsRoutingEnabled_aroundBody620(self, joinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final List updatePasswordBlacklist_aroundBody622(CCAdminSessionImpl self, DiffCollection pDiff, JoinPoint joinPoint)
    {
        try
        {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinPoint);
            self.checkAccessSession();

            if (self.ccs.getPhoenixDomainInfo().isMigrated() && !self.isSystemUser()) {
                throw new PhoenixDomainConfigException("Domain has finished authentication migration");
            } else {
                try {
                    return new ArrayList(self.ccs.getPasswordBlacklist().update(pDiff));
                } catch (PasswordBlacklistException pbe) {
                    self.log.error("Failed to update domain password blacklist", pbe);
                    throw pbe;
                }
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object updatePasswordBlacklist_aroundBody623$advice(CCAdminSessionImpl self, DiffCollection pDiff, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = updatePasswordBlacklist_aroundBody622(self, pDiff, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final List getPasswordBlacklist_aroundBody624(CCAdminSessionImpl self, JoinPoint joinPoint)
    {
        self.checkAccessSession();

        return new ArrayList(self.ccs.getPasswordBlacklist().list());
    }

    private static final Object getPasswordBlacklist_aroundBody625$advice(CCAdminSessionImpl self, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = getPasswordBlacklist_aroundBody624(self, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final List getGlobalPasswordBlacklist_aroundBody626(CCAdminSessionImpl self, JoinPoint joinPoint)
    {
        try
        {
            self.checkAccessSession();
            try {
                return (List) ((Collection<BlacklistedPasswordLocal>) LocalHomes.getBlacklistedPasswordHome(false).findAll()).stream()
                        .map(BlacklistedPasswordLocal::getValue)
                        .collect(Collectors.toCollection(ArrayList::new));
            } catch (FinderException e) {
                self.log.error("", e);
            }
            throw new PasswordBlacklistException("Failed to retrieve global password blacklist");
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getGlobalPasswordBlacklist_aroundBody627$advice(CCAdminSessionImpl self, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint)
    {
        Object obj = null;
        try
        {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            obj = getGlobalPasswordBlacklist_aroundBody626(self, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return obj;
        }
        catch (RuntimeException runtimeexception)
        {
            Logger logger = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String s = com.syratec.aop.UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info((new StringBuilder(String.valueOf(s))).append("RuntimeException occured").toString(), runtimeexception);
            throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
        }
    }

    private static final UserLockoutStateValue getUserLockoutState_aroundBody628(CCAdminSessionImpl self, long pUserId, JoinPoint joinPoint)
    {
        try {
            self.checkAccessSession();

            return self.ccs.getUserManager().getUserLockoutState(pUserId, self.ccs.getConfigManager().getPasswordPolicy());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Builds the static join point descriptors for the aspect-woven methods.
    private static void ajc$preClinit() {
        Factory factory = new Factory("CCAdminSessionImpl.java", CCAdminSessionImpl.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isPartitionAdmin", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "boolean"), 238);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUptime", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.lang.String"), 246);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLogLevel", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.lang.String"), 253);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setLogLevel", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "newLevel", "", "void"), 261);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAnis", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "com.syratec.util.Pair"), 270);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setAnis", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.util.Pair", "anis", "com.syratec.cc.interfaces.InvalidANIException:javax.naming.NoPermissionException", "void"), 277);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAni", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.lang.String"), 298);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDidAni", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.lang.String"), 304);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "validateANI", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "ani", "", "com.syratec.cc.interfaces.ANIvalidationResult"), 311);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkDncForNumber", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "number", "java.lang.Exception", "boolean"), 318);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkDncForNumbers", "com.syratec.cc.spi.CCAdminSessionImpl", "[Ljava.lang.String;", "numbers", "", "[Z"), 325);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "importDnc", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Collection", "numbers", "java.lang.Exception", "int"), 332);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeNumberFromDnc", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "number", "java.lang.Exception", "int"), 339);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeNumbersFromDnc", "com.syratec.cc.spi.CCAdminSessionImpl", "[Ljava.lang.String;", "numbers", "java.lang.Exception", "int"), 346);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isUserLoggedIn", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "userId", "", "boolean"), 353);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRoles", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "javax.ejb.FinderException", "java.util.Collection"), 360);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMaxCCFFields", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "int"), 367);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateObjectLock", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.objects.ObjectType:java.lang.String:boolean", "objectType:objectName:lock", "com.syratec.cc.interfaces.ObjectAlreadyLockedException:com.syratec.cc.interfaces.IsNotLockOwnerException", "void"), 375);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExistingObjectLocks", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Map"), 382);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addCRMField", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.inf.interfaces.CRMFieldInfoLight", "fieldInfo", "com.syratec.inf.interfaces.FieldAlreadyExistException:com.syratec.inf.interfaces.CRMMaxCustomFieldsException:com.syratec.inf.interfaces.MappingAlreadyExistException:com.syratec.inf.interfaces.InfException", "long"), 391);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCRMField", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.inf.interfaces.CRMFieldInfoLight", "fieldInfo", "javax.ejb.RemoveException:com.syratec.inf.interfaces.FieldDoesNotExistException:com.syratec.inf.interfaces.InfException:com.syratec.inf.interfaces.CampaignsAreRunningException:com.syratec.cc.interfaces.RemovingObjectIsInUseException", "void"), 401);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCRMField", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.inf.interfaces.CRMFieldInfoLight", "fieldInfo", "com.syratec.inf.interfaces.FieldDoesNotExistException:com.syratec.inf.interfaces.FieldAlreadyExistException:com.syratec.inf.interfaces.MappingAlreadyExistException:com.syratec.inf.interfaces.CanNotDisableFieldValueException:com.syratec.inf.interfaces.InfException", "void"), 411);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNumberNames", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "[Ljava.lang.String;"), 420);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lookupCRM", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "crmRecordId", "com.syratec.inf.interfaces.InfException:com.syratec.inf.interfaces.CRMRecordDoesNotExistException", "com.syratec.inf.interfaces.CRMRecordValue"), 427);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lookupCRMByCriteria", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Map:com.syratec.inf.interfaces.CrmLookupDncOption:com.syratec.inf.interfaces.CRMCursor:int", "criteriaMap:dncOption:crmCursor:limit", "com.syratec.inf.interfaces.InfException:com.syratec.inf.interfaces.FieldDoesNotExistException", "com.syratec.inf.interfaces.CRMLookupResult"), 440);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addCRMRecord", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.inf.interfaces.CRMRecordValue", "crmRecord", "com.syratec.inf.interfaces.CRMFieldValueIncorrectException:com.syratec.inf.interfaces.CRMRecordAlreadyExistsException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMRecordValue"), 456);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCRMRecord", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.inf.interfaces.CRMRecordValue", "crmRecord", "com.syratec.inf.interfaces.CRMFieldValueIncorrectException:com.syratec.inf.interfaces.CRMRecordObsoleteException:com.syratec.inf.interfaces.CRMRecordDoesNotExistException:com.syratec.inf.interfaces.CRMRecordAlreadyExistsException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMRecordValue"), 467);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCRMrecords", "com.syratec.cc.spi.CCAdminSessionImpl", "[Ljava.lang.Long;", "crmRecordIds", "com.syratec.inf.interfaces.InfException:com.syratec.inf.interfaces.CRMSessionsRemoveException", "void"), 477);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getEmailUploadedFiles", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 484);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateEmailUploadedFile", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:int", "uploadedFileId:newDataSize", "com.syratec.cc.interfaces.MaxStorageSizeException:com.syratec.cc.interfaces.ObjectDoesNotExistException:java.rmi.RemoteException", "com.syratec.inf.interfaces.UploadFile"), 492);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createEmailUploadedFile", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:int:com.syratec.cc.interfaces.PDEmailUploadedFileAttributes$Type", "attachmentName:attachmentSize:type", "javax.ejb.CreateException:com.syratec.cc.interfaces.MaxStorageSizeException:com.syratec.cc.interfaces.ObjectAlreadyExistException:java.rmi.RemoteException", "com.syratec.inf.interfaces.UploadFile"), 500);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "downloadEmailUploadedFile", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "uploadedFileId", "javax.ejb.FinderException:java.rmi.RemoteException:java.io.FileNotFoundException", "com.syratec.inf.interfaces.RemoteBlockFile"), 508);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeEmailUploadedFile", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "uploadedFileId", "javax.ejb.FinderException:javax.ejb.RemoveException:com.syratec.cc.interfaces.ObjectInUseException", "void"), 516);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getEmailUploadedFileStorageSize", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "int"), 523);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addRealTimeSchedule", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.scheduler.sum.SumAppClasses$SumSchedule", "schedule", "java.rmi.RemoteException:com.syratec.cc.interfaces.ScheduleValidationException:com.syratec.cc.interfaces.ScheduleCreationException:com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException", "com.syratec.inf.interfaces.UploadFile"), 536);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addRealtimeListUpdate", "com.syratec.cc.spi.CCAdminSessionImpl", "long:java.util.Collection:java.lang.String", "listId:crmIds:sendReportTo", "java.rmi.RemoteException:com.syratec.cc.interfaces.ScheduleCreationException:com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException", "void"), 546);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addFtpSchedule", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.scheduler.sum.SumAppClasses$SumSchedule", "schedule", "java.rmi.RemoteException:com.syratec.cc.interfaces.ScheduleCreationException:com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException", "com.syratec.scheduler.sum.SumAppClasses$SumSchedule"), 554);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelUpdate", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "scheduleId", "java.rmi.RemoteException:com.syratec.cc.interfaces.ScheduleNotFoundException:com.syratec.cc.interfaces.ScheduleNotQueuedException:com.syratec.cc.interfaces.CantCancelScheduledUpdateException", "void"), 563);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelUpdates", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.objects.ObjectType:java.lang.Long", "objectType:objectId", "java.rmi.RemoteException:com.syratec.cc.interfaces.CantCancelScheduledUpdateException", "void"), 571);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeSchedule", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "scheduleId", "java.rmi.RemoteException:com.syratec.cc.interfaces.ScheduleNotFoundException:com.syratec.cc.interfaces.ScheduleIsProcessingException:com.syratec.cc.interfaces.ScheduleDeletionException", "void"), 579);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateSchedule", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.scheduler.sum.SumAppClasses$SumSchedule", "schedule", "java.rmi.RemoteException:com.syratec.cc.interfaces.ScheduleNotFoundException:com.syratec.cc.interfaces.ScheduleIsProcessingException:com.syratec.cc.interfaces.ScheduleUpdationException:com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException", "void"), 587);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSumSchedules", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 594);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallbacks", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "userId", "javax.ejb.FinderException", "java.util.Collection"), 604);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallbacksCount", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "userId", "", "long"), 611);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "moveCallback", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CallbackValue:java.lang.Long:java.lang.Long", "callback:userIdFrom:userIdTo", "javax.ejb.FinderException:javax.ejb.RemoveException:javax.ejb.CreateException", "void"), 624);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCallback", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CallbackValue:java.lang.Long", "callback:userId", "javax.ejb.RemoveException", "void"), 631);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallRecordings", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.Address:com.syratec.cc.vm.common.Selector:boolean", "address:selector:showUploaded", "com.syratec.db.DatabaseException", "java.util.List"), 644);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallRecordingCount", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.Address:boolean", "address:showUploaded", "com.syratec.db.DatabaseException", "long"), 654);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRecording", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "recId", "java.rmi.RemoteException:javax.ejb.FinderException:java.io.FileNotFoundException:com.syratec.db.DatabaseException", "com.syratec.inf.interfaces.RemoteBlockFile"), 662);
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCallRecording", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "recordingId", "com.syratec.cc.rec.RecordingNotFoundException:com.syratec.db.DatabaseException", "void"), 679);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVoicemails", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.Address:java.util.EnumSet:com.syratec.cc.vm.common.Selector", "recipient:states:selector", "com.syratec.db.DatabaseException", "java.util.List"), 700);
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVoicemailCount", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.Address:java.util.EnumSet", "recipient:states", "com.syratec.db.DatabaseException", "com.syratec.util.Pair"), 723);
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "changeSkillVoicemailState", "com.syratec.cc.spi.CCAdminSessionImpl", "long:java.util.Map:com.syratec.cc.vm.common.VMStatus", "skillId:skillVoicemailIds:newState", "com.syratec.cc.vm.common.VoicemailException:com.syratec.db.DatabaseException", "boolean"), 757);
        ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transferVoicemail", "com.syratec.cc.spi.CCAdminSessionImpl", "long:java.lang.Long:java.lang.Long:com.syratec.cc.interfaces.Address", "voicemailId:fromSkillId:fromUserId:recipient", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException:com.syratec.cc.vm.common.VoicemailException", "void"), 783);
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removePersonalVoicemail", "com.syratec.cc.spi.CCAdminSessionImpl", "long:long", "voicemailId:originatorId", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException", "void"), 801);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLoggedInUserValue", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "com.syratec.inf.interfaces.UserValue"), 812);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createUser", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "username", "javax.ejb.FinderException:javax.ejb.CreateException:com.syratec.cc.interfaces.UserCountLimitException:com.syratec.cc.interfaces.UserExtensionLimitException:java.rmi.RemoteException", "com.syratec.inf.interfaces.UserValue"), 820);
        ajc$tjp_57 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUsers", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 840);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeUser", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "userNameToRemove", "javax.ejb.FinderException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException:com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException:java.rmi.RemoteException", "void"), 857);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetPin", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:java.lang.String", "id:pin", "javax.ejb.FinderException", "void"), 874);
        ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetPin", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.FinderException", "void"), 898);
        ajc$tjp_61 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveUser", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.inf.interfaces.UserValue", "user", "javax.ejb.FinderException:com.syratec.cc.interfaces.CannotRemoveAgentRoleUsedInIvrException:com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException:com.syratec.cc.interfaces.CannotRemoveUserRoleUsedInAgentGroupException:com.syratec.cc.interfaces.ExtensionAlreadyInUseByCampaignException:com.syratec.cc.interfaces.ExtensionAlreadyInUseByUserException:com.syratec.cc.interfaces.ExtensionLengthTooSmallException:com.syratec.cc.interfaces.ExtensionLengthTooLargeException:com.syratec.cc.interfaces.ExtensionIncorrectFormatException:com.syratec.cc.interfaces.UserNameAlreadyExistsException:com.syratec.nice.NiceLicenseException:com.syratec.nice.NiceScreenWrongConfigException:com.syratec.cc.interfaces.ProfileWasChangedException:com.syratec.inf.interfaces.PwdPolicyViolationException:com.syratec.cc.interfaces.DNISAlreadyAssignedException:com.syratec.cc.interfaces.DNISNotFoundException:com.syratec.cc.interfaces.IncorrectFlagsException:com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException:java.rmi.RemoteException", "void"), 910);
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserAttributes", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "userId", "javax.ejb.FinderException", "com.syratec.inf.interfaces.UserValue"), 925);
        ajc$tjp_63 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "userHasGreeting", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "userId", "javax.ejb.FinderException", "boolean"), 948);
        ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetUserGreeting", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "userId", "java.io.IOException:javax.ejb.FinderException", "void"), 959);
        ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserGreeting", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "userName", "javax.ejb.FinderException:java.rmi.RemoteException:com.syratec.cc.interfaces.FieldIsNotDefinedException", "com.syratec.inf.interfaces.RemoteBlockFile"), 971);
        ajc$tjp_66 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSoonExpireUsers", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1001);
        ajc$tjp_67 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deprecatedGetCAVGroups", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1011);
        ajc$tjp_68 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createCAVGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CAVGroupValue", "cavGroup", "com.syratec.cc.interfaces.NameUniquenessException", "long"), 1018);
        ajc$tjp_69 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deprecatedCreateCAVGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CAVGroupFullValue", "cavGroup", "com.syratec.cc.interfaces.NameUniquenessException", "long"), 1025);
        ajc$tjp_70 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCAVGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "cavGroupId", "javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.RemovingObjectIsInUseException", "void"), 1032);
        ajc$tjp_71 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveCAVGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CAVGroupValue", "cavGroup", "javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.NameUniquenessException", "void"), 1039);
        ajc$tjp_72 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deprecatedSaveCAVGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CAVGroupFullValue", "cavGroup", "javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.NameUniquenessException", "void"), 1047);
        ajc$tjp_73 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCAVs", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Collection"), 1056);
        ajc$tjp_74 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createCAV", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CAVFullValue", "cav", "java.rmi.RemoteException:com.syratec.cc.interfaces.NameUniquenessException:com.syratec.cc.interfaces.MaxCCFCountException", "long"), 1063);
        ajc$tjp_75 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCAV", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "cavId", "java.rmi.RemoteException:javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException", "void"), 1073);
        ajc$tjp_76 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveCAV", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CAVFullValue", "cav", "java.rmi.RemoteException:javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.NameUniquenessException:com.syratec.cc.interfaces.MaxCCFCountException", "void"), 1083);
        ajc$tjp_77 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserProfiles", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1094);
        ajc$tjp_78 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserProfileAttributes", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "userProfileId", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.UserProfileFullValue"), 1101);
        ajc$tjp_79 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createUserProfile", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.UserProfileFullValue", "userProfile", "com.syratec.cc.interfaces.NameUniquenessException:com.syratec.cc.userprofile.CanNotAddUsersToUserProfileException:com.syratec.nice.NiceLicenseException:com.syratec.nice.NiceScreenWrongConfigException:com.syratec.cc.interfaces.VerintUserProfileException:java.rmi.RemoteException", "long"), 1117);
        ajc$tjp_80 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeUserProfile", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "userProfileId", "javax.ejb.ObjectNotFoundException:java.rmi.RemoteException", "void"), 1131);
        ajc$tjp_81 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveUserProfile", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.UserProfileFullValue", "userProfile", "javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.NameUniquenessException:com.syratec.cc.userprofile.CanNotAddUsersToUserProfileException:com.syratec.nice.NiceLicenseException:com.syratec.nice.NiceScreenWrongConfigException:com.syratec.cc.interfaces.VerintUserProfileException:java.rmi.RemoteException", "void"), 1148);
        ajc$tjp_82 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAgentGroups", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1165);
        ajc$tjp_83 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createAgentGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.AgentGroupFullValue", "agentGroup", "com.syratec.cc.interfaces.NameUniquenessException:javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.UserHasNoRequiredRoleException:java.rmi.RemoteException", "long"), 1173);
        ajc$tjp_84 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeAgentGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "agentGroupId", "javax.ejb.ObjectNotFoundException:java.rmi.RemoteException", "void"), 1185);
        ajc$tjp_85 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveAgentGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.AgentGroupFullValue", "agentGroup", "javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.NameUniquenessException:com.syratec.cc.interfaces.UserHasNoRequiredRoleException:java.rmi.RemoteException", "void"), 1197);
        ajc$tjp_86 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSkill", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "skillName", "javax.ejb.FinderException:javax.ejb.CreateException:com.syratec.cc.interfaces.SkillCountLimitException:java.rmi.RemoteException", "com.syratec.cc.interfaces.UserGroupFullValue"), 1225);
        ajc$tjp_87 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSkills", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1239);
        ajc$tjp_88 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeSkill", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "skillNameToRemove", "javax.ejb.FinderException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException:java.rmi.RemoteException", "void"), 1247);
        ajc$tjp_89 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveSkill", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.UserGroupFullValue", "skill", "javax.ejb.FinderException:com.syratec.cc.interfaces.MaxPlayFileCountExceededException:com.syratec.cc.interfaces.SkillPromptNotFoundException:java.rmi.RemoteException", "void"), 1260);
        ajc$tjp_90 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSkillAttributes", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.FinderException", "com.syratec.cc.interfaces.UserGroupFullValue"), 1274);
        ajc$tjp_91 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "uploadSkillGreeting", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "skillName", "java.rmi.RemoteException:javax.ejb.FinderException", "com.syratec.inf.interfaces.UploadFile"), 1307);
        ajc$tjp_92 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSkillGreeting", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "skillName", "java.rmi.RemoteException:javax.ejb.FinderException:java.io.FileNotFoundException:com.syratec.cc.interfaces.FieldIsNotDefinedException", "com.syratec.inf.interfaces.RemoteBlockFile"), 1316);
        ajc$tjp_93 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "skillHasGreeting", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "skillName", "javax.ejb.FinderException", "boolean"), 1331);
        ajc$tjp_94 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetSkillGreeting", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "skillName", "java.io.FileNotFoundException:javax.ejb.FinderException:java.rmi.RemoteException", "void"), 1345);
        ajc$tjp_95 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "copySkillGreeting", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:java.lang.String", "skillFrom:skillTo", "javax.ejb.FinderException:java.io.FileNotFoundException:com.syratec.cc.interfaces.CopyException:com.syratec.cc.interfaces.SkillAlreadyHasGreetingException:java.rmi.RemoteException", "void"), 1375);
        ajc$tjp_96 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createDisposition", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "dispositionName", "javax.ejb.FinderException:javax.ejb.CreateException", "com.syratec.cc.interfaces.PDDispositionFullValue"), 1414);
        ajc$tjp_97 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDispositions", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1421);
        ajc$tjp_98 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeDisposition", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "dispositionToRemove", "javax.ejb.FinderException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException", "void"), 1429);
        ajc$tjp_99 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveDisposition", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.PDDispositionFullValue", "disposition", "javax.ejb.FinderException:com.syratec.cc.interfaces.PromptNotFoundException:com.syratec.cc.interfaces.IVRScriptNotFoundException:com.syratec.cc.interfaces.BothIVRAndPromptAreSpecifiedInDispoException:com.syratec.cc.interfaces.DispositionTypeChangeException:com.syratec.cc.interfaces.AnsMachineTimeoutIsInvalidException:com.syratec.ivr.common.ScriptException:com.syratec.cc.interfaces.DispositionAlreadyExistsException", "void"), 1438);
        ajc$tjp_100 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDispositionAttributes", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.FinderException:java.rmi.RemoteException", "com.syratec.cc.interfaces.PDDispositionFullValue"), 1445);
        ajc$tjp_101 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "testEmailNotification", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:com.syratec.cc.interfaces.PDEmailValue", "dispositionName:email", "java.lang.Exception", "void"), 1452);
        ajc$tjp_102 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "testIMNotification", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:java.util.Collection", "dispositionName:users", "java.lang.Exception", "java.lang.String"), 1459);
        ajc$tjp_103 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createList", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "listName", "com.syratec.cc.interfaces.NameUniquenessException:javax.ejb.CreateException:java.rmi.RemoteException", "com.syratec.cc.interfaces.PDListValue"), 1469);
        ajc$tjp_104 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLists", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1481);
        ajc$tjp_105 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "retrieveCallLists", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1488);
        ajc$tjp_106 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "refreshLists", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "void"), 1495);
        ajc$tjp_107 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeList", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "listId", "javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException:com.syratec.cc.interfaces.ScheduleIsProcessingException:java.rmi.RemoteException", "void"), 1503);
        ajc$tjp_108 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveList", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.PDListValue", "list", "javax.ejb.FinderException:java.rmi.RemoteException", "void"), 1516);
        ajc$tjp_109 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCRMDataForList", "com.syratec.cc.spi.CCAdminSessionImpl", "long:java.util.List:[Ljava.lang.String;:int", "listId:crmFields:startFrom:length", "java.lang.Exception", "com.syratec.cc.interfaces.PDListCRMData"), 1528);
        ajc$tjp_110 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getList", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "listName", "javax.ejb.FinderException", "com.syratec.cc.interfaces.PDListValue"), 1535);
        ajc$tjp_111 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createCampaign", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:int", "campaignName:type", "javax.ejb.FinderException:javax.ejb.CreateException:java.rmi.RemoteException", "com.syratec.cc.interfaces.PDCampaignValue"), 1546);
        ajc$tjp_112 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaigns", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1563);
        ajc$tjp_113 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCampaign", "com.syratec.cc.spi.CCAdminSessionImpl", "long:com.syratec.cc.interfaces.ReconfigOperations", "campaignId:reconfOps", "com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException:com.syratec.cc.interfaces.ScheduleIsProcessingException:com.syratec.cc.interfaces.CampaignInUseException:com.syratec.cc.interfaces.IllegalCampaignStateException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.cc.interfaces.MaintenanceModeStartedException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.CampaignIsUsedAsDefaultForManualExternalCallsRemovingException:java.rmi.RemoteException", "void"), 1573);
        ajc$tjp_114 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveCampaign", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.PDCampaignValue", "campaign", "javax.ejb.FinderException:com.syratec.cc.interfaces.CampaignException:com.syratec.cc.interfaces.ExtensionLengthTooSmallException:com.syratec.cc.interfaces.ExtensionLengthTooLargeException:com.syratec.cc.interfaces.ExtensionIncorrectFormatException:com.syratec.cc.interfaces.CampaignExtensionAlreadyInUseByCampaignException:com.syratec.cc.interfaces.CampaignExtensionAlreadyInUseByUserException:com.syratec.cc.interfaces.BothIVRAndPromptAreSpecifiedInDispoException:com.syratec.cc.interfaces.PromptNotFoundException:com.syratec.cc.interfaces.IVRScriptNotFoundException:com.syratec.cc.interfaces.AnsMachineTimeoutIsInvalidException:com.syratec.cc.interfaces.MaintenanceModeStartedException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.WrapupDispositionIsNotRelatedWithCampaignException:com.syratec.cc.interfaces.ProhibitedDialingModeException:java.rmi.RemoteException", "void"), 1596);
        ajc$tjp_115 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaignAttributes", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.FinderException", "com.syratec.cc.interfaces.PDCampaignValue"), 1643);
        ajc$tjp_116 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaignListStats", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Collection", "campaignIds", "", "java.util.Collection"), 1650);
        ajc$tjp_117 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "startCampaign", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "campaignId", "com.syratec.cc.interfaces.CampaignException:com.syratec.cc.interfaces.IllegalCampaignStateException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.cc.interfaces.MaintenanceModeStartedException:com.syratec.cc.interfaces.MaxRunningCampaignsException:com.syratec.cc.interfaces.ProhibitedDialingModeException:com.syratec.cc.interfaces.AutodialCampaignSuppressedException:java.rmi.RemoteException", "void"), 1670);
        ajc$tjp_118 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "stopCampaign", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "campaignId", "com.syratec.cc.interfaces.CampaignException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.IllegalCampaignStateException:com.syratec.cc.interfaces.MaintenanceModeStartedException:java.rmi.RemoteException", "void"), 1682);
        ajc$tjp_119 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "forceStopCampaign", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "campaignId", "com.syratec.cc.interfaces.CampaignException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.IllegalCampaignStateException:java.rmi.RemoteException", "void"), 1693);
        ajc$tjp_120 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetCampaign", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "campaignId", "com.syratec.cc.interfaces.CampaignException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.IllegalCampaignStateException:java.rmi.RemoteException", "void"), 1704);
        ajc$tjp_121 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetCampaignDispositions", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:java.util.Collection:java.lang.Long:java.lang.Long:java.lang.String:java.lang.String", "campaignId:dispositions:after:before:userName:role", "com.syratec.cc.interfaces.CampaignException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.cc.interfaces.IllegalCampaignStateException", "void"), 1716);
        ajc$tjp_122 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetDialingListsPosition", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "campaignId", "com.syratec.cc.interfaces.CampaignException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.CampaignDoesNotExistException", "void"), 1725);
        ajc$tjp_123 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "uploadGreeting", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:java.lang.String", "extension:userName", "java.rmi.RemoteException:javax.ejb.FinderException", "com.syratec.inf.interfaces.UploadFile"), 1732);
        ajc$tjp_124 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkCampaignQueueTime", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:int", "campaignId:lessThanTimeMs", "com.syratec.cc.interfaces.CampaignException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.CampaignDoesNotExistException", "java.util.Map"), 1740);
        ajc$tjp_125 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetCampaignDropCallStats", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "campaignId", "java.rmi.RemoteException:com.syratec.cc.interfaces.CampaignException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.CampaignDoesNotExistException", "void"), 1748);
        ajc$tjp_126 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaignDropCallStats", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Collection", "campaignIds", "java.rmi.RemoteException:com.syratec.cc.interfaces.CampaignException", "java.util.Map"), 1762);
        ajc$tjp_127 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createProfile", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "profileName", "javax.ejb.CreateException:java.rmi.RemoteException", "com.syratec.cc.interfaces.DialProfileValue"), 1792);
        ajc$tjp_128 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProfiles", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1803);
        ajc$tjp_129 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeProfile", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "profileName", "javax.ejb.FinderException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException:java.rmi.RemoteException", "void"), 1812);
        ajc$tjp_130 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveProfile", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.DialProfileFullValue", "profile", "javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.InvalidANIException:com.syratec.inf.interfaces.DisabledCRMFieldValueUsedException:com.syratec.cc.interfaces.ANIGroupDoesntExistException:com.syratec.cc.interfaces.ANIMappingDoesntExistException:java.rmi.RemoteException", "void"), 1824);
        ajc$tjp_131 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDialProfileFullValue", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "profileId", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.DialProfileFullValue"), 1834);
        ajc$tjp_132 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSpeedDial", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:java.lang.String:java.lang.String", "code:number:description", "com.syratec.cc.interfaces.SpeedDialCodeAlreadyExistException:com.syratec.cc.interfaces.SpeedDialNumberAlreadyExistException:javax.ejb.CreateException", "com.syratec.cc.interfaces.SpeedDialAdapter"), 1846);
        ajc$tjp_133 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSpeedDials", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1853);
        ajc$tjp_134 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeSpeedDial", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "code", "javax.ejb.FinderException:javax.ejb.RemoveException", "void"), 1860);
        ajc$tjp_135 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateSpeedDial", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.SpeedDialAdapter", "adapter", "javax.ejb.FinderException:com.syratec.cc.interfaces.SpeedDialNumberAlreadyExistException", "void"), 1868);
        ajc$tjp_136 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.ConnectorValue", "connector", "javax.ejb.FinderException:javax.ejb.CreateException:com.syratec.cc.interfaces.ConnectorConfigurationException", "long"), 1879);
        ajc$tjp_137 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createAdvancedConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.AdvancedConnectorValue", "connector", "javax.ejb.FinderException:javax.ejb.CreateException:com.syratec.cc.interfaces.ConnectorConfigurationException", "long"), 1889);
        ajc$tjp_138 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getClassicConnectors", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1902);
        ajc$tjp_139 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAdvancedConnectors", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1909);
        ajc$tjp_140 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectors", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 1916);
        ajc$tjp_141 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getClassicConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "id", "java.rmi.RemoteException:javax.ejb.FinderException", "com.syratec.cc.interfaces.ConnectorValue"), 1932);
        ajc$tjp_142 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAdvancedConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "id", "java.rmi.RemoteException:javax.ejb.FinderException", "com.syratec.cc.interfaces.AdvancedConnectorValue"), 1940);
        ajc$tjp_143 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "renameConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "long:java.lang.String", "id:name", "java.rmi.RemoteException:javax.ejb.FinderException:com.syratec.cc.interfaces.ConnectorConfigurationException", "void"), 1948);
        ajc$tjp_144 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "connectorName", "javax.ejb.FinderException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException", "void"), 1962);
        ajc$tjp_145 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeAdvancedConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "connectorName", "javax.ejb.FinderException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException", "void"), 1972);
        ajc$tjp_146 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.ConnectorValue", "connector", "javax.ejb.FinderException:com.syratec.cc.interfaces.ConnectorConfigurationException", "void"), 1981);
        ajc$tjp_147 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveAdvancedConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.AdvancedConnectorValue", "connector", "javax.ejb.FinderException:com.syratec.cc.interfaces.ConnectorConfigurationException", "void"), 1990);
        ajc$tjp_148 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "convertClassicToAdvancedConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.ConnectorValue", "connector", "java.rmi.RemoteException:com.syratec.cc.interfaces.ConnectorConfigurationException", "com.syratec.cc.interfaces.AdvancedConnectorValue"), 2003);
        ajc$tjp_149 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "convertAdvancedToClassicConnector", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.AdvancedConnectorValue:java.lang.String", "connector:startingMessage", "java.rmi.RemoteException:com.syratec.cc.interfaces.ConnectorConfigurationException", "com.syratec.cc.interfaces.ConnectorValue"), 2010);
        ajc$tjp_150 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkWellFormOfAdvancedConnectorSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "settings", "java.rmi.RemoteException:com.syratec.cc.interfaces.ConnectorConfigurationException", "void"), 2023);
        ajc$tjp_151 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAdvancedConnectorsFeatureStatus", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "boolean"), 2030);
        ajc$tjp_152 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPrompts", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 2040);
        ajc$tjp_153 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removePrompt", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "promptName", "javax.ejb.FinderException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException:com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException", "void"), 2048);
        ajc$tjp_154 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeOverriddenPrompt", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "promptName", "java.rmi.RemoteException:javax.ejb.FinderException:javax.ejb.RemoveException", "void"), 2055);
        ajc$tjp_155 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removePrompt", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.PromptValue:java.lang.String", "value:language", "java.rmi.RemoteException:javax.ejb.FinderException:javax.ejb.RemoveException", "void"), 2063);
        ajc$tjp_156 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "uploadPrompt", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.PromptValue:boolean:java.lang.String", "prompt:create:language", "java.rmi.RemoteException:com.syratec.cc.interfaces.UploadPromptException", "com.syratec.inf.interfaces.UploadFile"), 2071);
        ajc$tjp_157 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPrompt", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:java.lang.String", "promptName:language", "javax.ejb.FinderException:java.rmi.RemoteException:java.io.FileNotFoundException:com.syratec.cc.interfaces.NonFilePromptTypeException", "com.syratec.inf.interfaces.RemoteBlockFile"), 2086);
        ajc$tjp_158 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "savePrompt", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.PromptValue", "prompt", "javax.ejb.FinderException", "void"), 2105);
        ajc$tjp_159 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPromptAttributes", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.FinderException:java.rmi.RemoteException", "com.syratec.cc.interfaces.PromptValue"), 2112);
        ajc$tjp_160 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getReasonCodes", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 2122);
        ajc$tjp_161 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createReasonCode", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.ReasonCodeLightValue", "reasonCode", "com.syratec.cc.interfaces.ReasonCodeNameUniquenessException:com.syratec.cc.interfaces.ReasonCodeShortcutUniquenessException:com.syratec.cc.interfaces.ReasonCodeCountLimitException:javax.ejb.CreateException", "long"), 2130);
        ajc$tjp_162 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveReasonCode", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.ReasonCodeLightValue", "reasonCode", "javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.ReasonCodeNameUniquenessException:com.syratec.cc.interfaces.ReasonCodeShortcutUniquenessException:com.syratec.cc.interfaces.ReasonCodeCountLimitException", "void"), 2138);
        ajc$tjp_163 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeReasonCode", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "reasonCodeId", "javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException", "void"), 2146);
        ajc$tjp_164 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelSpeechCreation", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "fileId", "com.syratec.tts.interfaces.TtsException", "void"), 2157);
        ajc$tjp_165 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSpeech", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "ssml", "java.rmi.RemoteException:com.syratec.tts.interfaces.TtsException", "long"), 2169);
        ajc$tjp_166 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSpeech", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "fileId", "com.syratec.tts.interfaces.TtsException", "com.syratec.inf.interfaces.RemoteBlockFile"), 2269);
        ajc$tjp_167 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTTSVoices", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 2285);
        ajc$tjp_168 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createIvrScript", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:java.lang.String", "name:data", "javax.ejb.FinderException:javax.ejb.CreateException", "com.syratec.cc.interfaces.IvrScriptValue"), 2296);
        ajc$tjp_169 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeIvrScript", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "scriptId", "javax.ejb.FinderException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException:com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException:com.syratec.cc.interfaces.AccessDeniedException", "void"), 2304);
        ajc$tjp_170 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIvrScripts", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 2320);
        ajc$tjp_171 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLightIvrScripts", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Collection"), 2330);
        ajc$tjp_172 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveIvrScript", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.IvrScriptValue", "ivrScriptValue", "javax.ejb.FinderException:com.syratec.ivr.common.ScriptException:com.syratec.cc.interfaces.AccessDeniedException", "void"), 2339);
        ajc$tjp_173 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIvrScriptIcons", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Collection"), 2347);
        ajc$tjp_174 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateIvrScriptIcon", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.IvrScriptIconValue", "iconValue", "javax.ejb.FinderException:com.syratec.cc.interfaces.AccessDeniedException:com.syratec.cc.interfaces.InvalidIconException", "void"), 2355);
        ajc$tjp_175 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeIvrScriptIcon", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "scriptId", "javax.ejb.FinderException:com.syratec.cc.interfaces.AccessDeniedException", "void"), 2376);
        ajc$tjp_176 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIvrScriptAttributes", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.FinderException:com.syratec.cc.interfaces.AccessDeniedException", "com.syratec.cc.interfaces.IvrScriptValue"), 2384);
        ajc$tjp_177 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIvrScriptVariables", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:int", "scriptId:attribute", "com.syratec.ivr.common.ScriptException:javax.ejb.FinderException", "java.util.Collection"), 2393);
        ajc$tjp_178 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "exportIvrScriptToArchive", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "ivrScriptName", "java.rmi.RemoteException:com.syratec.ivr.backup.IvrBackupException:com.syratec.cc.interfaces.AccessDeniedException", "com.syratec.inf.interfaces.RemoteBlockFile"), 2401);
        ajc$tjp_179 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "importIvrScriptFromArchive", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:java.lang.String", "fileNamePrefix:archiveFilepath", "java.rmi.RemoteException:com.syratec.ivr.backup.IvrRestoreException", "com.syratec.inf.interfaces.IvrRestoreCallback"), 2431);
        ajc$tjp_180 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "validateIvrScheduleEntries", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.List", "entries", "java.rmi.RemoteException", "com.syratec.cc.interfaces.IvrScheduleValidationResult"), 2442);
        ajc$tjp_181 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOwnerships", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Collection"), 2453);
        ajc$tjp_182 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createOwnership", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.ObjectOwnershipValue", "objectOwnershipValue", "java.rmi.RemoteException:com.syratec.cc.interfaces.OwnershipException:javax.ejb.ObjectNotFoundException", "void"), 2464);
        ajc$tjp_183 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updatePermission", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.EntityId:int", "entityId:permission", "java.rmi.RemoteException:com.syratec.cc.interfaces.OwnershipException", "void"), 2473);
        ajc$tjp_184 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeOwnership", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.EntityId", "entityId", "java.rmi.RemoteException:com.syratec.cc.interfaces.OwnershipException", "void"), 2488);
        ajc$tjp_185 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "registerIvrDebugRequest", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.IvrDebugRequestParams", "params", "java.rmi.RemoteException", "java.lang.String"), 2500);
        ajc$tjp_186 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAuthProfiles", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException:com.syratec.cc.interfaces.ServerUnavailableException", "java.util.Collection"), 2513);
        ajc$tjp_187 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateAuthProfiles", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Collection", "authProfiles", "java.rmi.RemoteException:com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException:com.syratec.cc.interfaces.ObjectDoesNotExistException:com.syratec.cc.interfaces.ServerUnavailableException", "void"), 2523);
        ajc$tjp_188 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAuthHeader", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:int", "profileId:waitTimeoutMillis", "java.io.IOException:com.syratec.cc.interfaces.ObjectDoesNotExistException:com.syratec.cc.interfaces.ServerUnavailableException:java.security.GeneralSecurityException:com.syratec.cc.interfaces.HttpResponseException", "java.lang.String"), 2535);
        ajc$tjp_189 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCustomCertificates", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "com.syratec.cc.ssl.CertificateManagerException", "java.util.Collection"), 2555);
        ajc$tjp_190 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setCustomCertificates", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Collection", "certs", "com.syratec.cc.ssl.CertificateManagerException:com.syratec.cc.ssl.UnsupportedCertificateException", "void"), 2563);
        ajc$tjp_191 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setAcceptAllCerts", "com.syratec.cc.spi.CCAdminSessionImpl", "boolean", "accept", "java.lang.Exception", "void"), 2572);
        ajc$tjp_192 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isAcceptAllCerts", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "boolean"), 2581);
        ajc$tjp_193 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainValue", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "com.syratec.cc.interfaces.DomainFtpValue"), 2590);
        ajc$tjp_194 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDomainConfigurationData", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.DomainFtpValue", "dValue", "java.rmi.RemoteException:javax.naming.NoPermissionException", "void"), 2597);
        ajc$tjp_195 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDefaultFilePattern", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.List"), 2607);
        ajc$tjp_196 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "testFTConnection", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.inf.fileTransfer.common.FTCredentials:java.lang.String:java.lang.String", "credential:prefix:testFilename", "com.syratec.inf.fileTransfer.common.FTCreateConnectionException:com.syratec.inf.fileTransfer.common.FTException:java.rmi.RemoteException", "boolean"), 2614);
        ajc$tjp_197 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "validateFTConnection", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.inf.fileTransfer.common.FTCredentials", "credential", "java.rmi.RemoteException:com.syratec.inf.fileTransfer.common.FTCreateConnectionException:com.syratec.inf.fileTransfer.common.FTException:com.syratec.inf.fileTransfer.common.FTCredentialException", "java.lang.String"), 2626);
        ajc$tjp_198 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setVM2EmailValue", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.DomainVM2EmailValue", "value", "", "void"), 2633);
        ajc$tjp_199 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVM2EmailValue", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "com.syratec.cc.interfaces.DomainVM2EmailValue"), 2640);
        ajc$tjp_200 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setInternalCallValue", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.DomainInternalCallValue", "value", "", "void"), 2647);
        ajc$tjp_201 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getInternalCallValue", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "com.syratec.cc.interfaces.DomainInternalCallValue"), 2654);
        ajc$tjp_202 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDispositionParamValue", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.DispositionParamValue", "val", "", "void"), 2662);
        ajc$tjp_203 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDispositionParamValue", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "com.syratec.cc.interfaces.DispositionParamValue"), 2669);
        ajc$tjp_204 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMasterBackupDNISs", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 2676);
        ajc$tjp_205 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtentsFlags", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "long"), 2683);
        ajc$tjp_206 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainFlags", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "long"), 2690);
        ajc$tjp_207 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTenantFeatures", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Set"), 2697);
        ajc$tjp_208 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWebAnalyticsAgents", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "boolean"), 2704);
        ajc$tjp_209 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "canProcessVideo", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "boolean"), 2711);
        ajc$tjp_210 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMaxInboundLines", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "int"), 2718);
        ajc$tjp_211 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMaxOutboundLines", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "int"), 2725);
        ajc$tjp_212 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMaxPlayFilesPerSkill", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "int"), 2732);
        ajc$tjp_213 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDomainSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "settings", "com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException", "void"), 2742);
        ajc$tjp_214 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.lang.String"), 2749);
        ajc$tjp_215 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDomainPasswordPolicy", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.inf.interfaces.PwdPolicy", "pwdPolicy", "java.rmi.RemoteException:com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException", "void"), 2756);
        ajc$tjp_216 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDialingRules", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 2764);
        ajc$tjp_217 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createDialingRule", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.lang.Exception", "com.syratec.cc.conf.dr.DialingRule"), 2771);
        ajc$tjp_218 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveDialingRules", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.List", "dialingRules", "java.rmi.RemoteException:java.lang.Exception", "void"), 2778);
        ajc$tjp_219 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createAutoRule", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.AutoRuleValue", "autoRuleValue", "com.syratec.inf.interfaces.AutomationRuleAlreadyExistException:com.syratec.inf.interfaces.InfException:java.rmi.RemoteException", "com.syratec.cc.interfaces.AutoRuleValue"), 2795);
        ajc$tjp_220 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAutoRules", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 2807);
        ajc$tjp_221 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeAutoRule", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.FinderException:com.syratec.inf.interfaces.InfException", "void"), 2814);
        ajc$tjp_222 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveAutoRule", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.AutoRuleValue", "autoRuleValue", "com.syratec.inf.interfaces.AutomationRuleAlreadyExistException:com.syratec.inf.interfaces.InfException", "void"), 2821);
        ajc$tjp_223 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLogMessages", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.eventLog.EventLogger$Source:int:long:long:java.util.UUID:int", "source:sourceId:specifiedId:specifiedTimestamp:specifiedUuid:countEntries", "com.syratec.cc.interfaces.EventLoggerException", "com.syratec.cc.eventLog.ResultHolder"), 2832);
        ajc$tjp_224 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLogMessagesCount", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.eventLog.EventLogger$Source:int", "source:sourceId", "com.syratec.cc.interfaces.EventLoggerException", "int"), 2840);
        ajc$tjp_225 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setTrustedIPs", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.TrustedIPInfo", "info", "com.syratec.cc.interfaces.IllegalClientAddressException:com.syratec.cc.interfaces.IllegalIPRangeException:java.rmi.RemoteException", "void"), 2880);
        ajc$tjp_226 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTrustedIPs", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "com.syratec.cc.interfaces.TrustedIPInfo"), 2892);
        ajc$tjp_227 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAvailableCannedReports", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Map"), 2902);
        ajc$tjp_228 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCannedReportsByUserId", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "userId", "java.rmi.RemoteException", "java.util.Collection"), 2909);
        ajc$tjp_229 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setCannedReportsForUser", "com.syratec.cc.spi.CCAdminSessionImpl", "long:java.util.Collection", "userId:newReports", "java.rmi.RemoteException", "void"), 2916);
        ajc$tjp_230 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "ready", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "boolean"), 2945);
        ajc$tjp_231 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getANIGroups", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Collection"), 2953);
        ajc$tjp_232 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getANIAssociations", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "aniGroupId", "java.rmi.RemoteException", "java.util.Collection"), 2960);
        ajc$tjp_233 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createANIGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.ANIGroupValue", "group", "java.rmi.RemoteException:com.syratec.cc.interfaces.ANIGroupExistException:com.syratec.cc.interfaces.CantCreateANIGroupException:com.syratec.cc.interfaces.InvalidANIException:com.syratec.cc.interfaces.InvalidANIGroupException:com.syratec.cc.interfaces.TooManyAniGroupsException:com.syratec.cc.interfaces.TooManyAnisInAGroupException:com.syratec.cc.interfaces.InvalidAreaCodeException", "com.syratec.cc.interfaces.ANIGroupValue"), 2969);
        ajc$tjp_234 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setANIGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.ANIGroupValue", "group", "java.rmi.RemoteException:com.syratec.cc.interfaces.ANIGroupDoesntExistException:com.syratec.cc.interfaces.InvalidANIException:com.syratec.cc.interfaces.InvalidANIGroupException:com.syratec.cc.interfaces.TooManyAnisInAGroupException:com.syratec.cc.interfaces.InvalidAreaCodeException", "void"), 2977);
        ajc$tjp_235 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeANIGroup", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "group", "java.rmi.RemoteException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:com.syratec.inf.interfaces.RemovingAniGroupIsInCustomerSettingsException", "void"), 2985);
        ajc$tjp_236 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainAniGroupSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.DomainAniGroupSettings"), 2992);
        ajc$tjp_237 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDomainAniGroupSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.DomainAniGroupSettings", "settings", "java.rmi.RemoteException", "void"), 2999);
        ajc$tjp_238 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOutboundCallsConfig", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.conf.interfaces.OutboundCallsConfig"), 3006);
        ajc$tjp_239 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createCustomResource", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CustomResourceValue", "resource", "java.rmi.RemoteException:javax.ejb.CreateException", "com.syratec.cc.interfaces.CustomResourceValue"), 3014);
        ajc$tjp_240 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "uploadCustomResource", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CustomResourceValue:boolean", "resource:create", "com.syratec.cc.interfaces.UnknownResourceTypeException", "com.syratec.inf.interfaces.UploadFile"), 3022);
        ajc$tjp_241 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCustomResource", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "name", "javax.ejb.RemoveException", "void"), 3029);
        ajc$tjp_242 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCustomResourceById", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:boolean", "id:ignoreAbsence", "javax.ejb.FinderException:javax.ejb.RemoveException", "void"), 3036);
        ajc$tjp_243 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCustomResource", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.CustomResourceValue", "resource", "javax.ejb.FinderException:java.io.FileNotFoundException:java.rmi.RemoteException:com.syratec.cc.interfaces.UnknownResourceTypeException", "com.syratec.inf.interfaces.RemoteBlockFile"), 3044);
        ajc$tjp_244 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCustomResourceValue", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "name", "javax.ejb.FinderException:java.rmi.RemoteException", "com.syratec.cc.interfaces.CustomResourceValue"), 3060);
        ajc$tjp_245 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCustomResourceValueById", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.FinderException:java.rmi.RemoteException", "com.syratec.cc.interfaces.CustomResourceValue"), 3066);
        ajc$tjp_246 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCustomResourceName", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:java.lang.String", "id:newName", "javax.ejb.FinderException:java.rmi.RemoteException", "void"), 3072);
        ajc$tjp_247 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVivrURL", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "campaignId", "java.rmi.RemoteException", "java.lang.String"), 3078);
        ajc$tjp_248 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainSAMLConfiguration", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "javax.ejb.FinderException:java.rmi.RemoteException", "java.util.Collection"), 3085);
        ajc$tjp_249 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDomainSAMLConfiguration", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Collection", "config", "javax.ejb.FinderException:java.rmi.RemoteException:com.syratec.inf.interfaces.SAMLConfigIncorrectException:javax.ejb.RemoveException:javax.ejb.CreateException", "void"), 3093);
        ajc$tjp_250 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserSAMLFederationId", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "userId", "java.rmi.RemoteException:javax.ejb.FinderException", "java.lang.String"), 3101);
        ajc$tjp_251 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUserSAMLFederationId", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:java.lang.String", "userId:strSAMLFederationId", "java.rmi.RemoteException:javax.ejb.FinderException:com.syratec.cc.interfaces.FederationIdAlreadyExistsException:com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException", "boolean"), 3109);
        ajc$tjp_252 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSoftphoneDefaultFlags", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "long"), 3125);
        ajc$tjp_253 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSoftphoneDefaultFlags", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "flags", "", "void"), 3132);
        ajc$tjp_254 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getGracefulAgentStateTransitionSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings"), 3139);
        ajc$tjp_255 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setGracefulAgentStateTransitionSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings", "settings", "com.syratec.cc.interfaces.GracefulAgentStateTransitionTimeoutOutOfRangeException:java.rmi.RemoteException", "void"), 3147);
        ajc$tjp_256 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOutboundCampaignPrioritizationSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings"), 3154);
        ajc$tjp_257 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setOutboundCampaignPrioritizationSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings", "settings", "java.rmi.RemoteException", "void"), 3162);
        ajc$tjp_258 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLocaleId", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.lang.Long"), 3180);
        ajc$tjp_259 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setLocaleId", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "localeId", "java.rmi.RemoteException", "void"), 3187);
        ajc$tjp_260 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainLocales", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Set"), 3194);
        ajc$tjp_261 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUnifiedCommunicationSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.UnifiedCommunicationSettings"), 3201);
        ajc$tjp_262 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUnifiedCommunicationSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.UnifiedCommunicationSettings", "settings", "java.rmi.RemoteException", "void"), 3208);
        ajc$tjp_263 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUnifiedCommunications", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 3215);
        ajc$tjp_264 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUnifiedCommunicationsFieldsValues", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Collection"), 3222);
        ajc$tjp_265 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveUnifiedCommunicationsFieldsValues", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Collection", "fields", "", "void"), 3230);
        ajc$tjp_266 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "enableUnifiedCommunications", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Map", "unifiedCommunications", "", "void"), 3237);
        ajc$tjp_267 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConfigurationTranslations", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "localeId", "java.rmi.RemoteException:javax.ejb.ObjectNotFoundException", "java.util.Collection"), 3245);
        ajc$tjp_268 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateConfigurationTranslations", "com.syratec.cc.spi.CCAdminSessionImpl", "long:java.util.Collection", "localeId:diff", "javax.ejb.ObjectNotFoundException", "void"), 3254);
        ajc$tjp_269 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWebAnalyticsSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "com.syratec.cc.interfaces.WebAnalyticsSettings"), 3261);
        ajc$tjp_270 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setWebAnalyticsSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.WebAnalyticsSettings", "settings", "", "void"), 3268);
        ajc$tjp_271 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "renameCampaign", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:java.lang.String", "campaignId:newName", "java.rmi.RemoteException:com.syratec.cc.interfaces.EmptyCampaignNameException:com.syratec.cc.interfaces.InvalidCampaignNameException:com.syratec.cc.interfaces.DuplicateCampaignNameException:com.syratec.cc.interfaces.MaintenanceModeStartedException:com.syratec.cc.interfaces.CampaignDoesNotExistException", "void"), 3278);
        ajc$tjp_272 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getACDTaskSelectionMode", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.ACDTaskSelectionMode"), 3284);
        ajc$tjp_273 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setACDTaskSelectionMode", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.ACDTaskSelectionMode", "mode", "java.rmi.RemoteException", "void"), 3291);
        ajc$tjp_274 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtensionRange", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.DomainExtensionsSettings"), 3298);
        ajc$tjp_275 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setExtensionRange", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.DomainExtensionsSettings", "settings", "java.rmi.RemoteException:com.syratec.cc.interfaces.ExtensionsOutOfRangeException:com.syratec.cc.interfaces.ExtensionLengthTooSmallException:com.syratec.cc.interfaces.ExtensionLengthTooLargeException:com.syratec.cc.interfaces.ExtensionIncorrectFormatException:com.syratec.cc.interfaces.ExtensionIncorrectRangeException", "void"), 3307);
        ajc$tjp_276 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getColdTransferSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.DomainColdTransferSettings"), 3314);
        ajc$tjp_277 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setColdTransferSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.DomainColdTransferSettings", "settings", "java.rmi.RemoteException:com.syratec.cc.interfaces.TransferTimeoutOutOfRangeException", "void"), 3322);
        ajc$tjp_278 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "canUseSalesForceAgents", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "boolean"), 3328);
        ajc$tjp_279 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "canUseOraclePlusAgents", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "boolean"), 3334);
        ajc$tjp_280 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getServiceProviderLoginURL", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "java.util.Map"), 3340);
        ajc$tjp_281 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "canUsePlusSupervisors", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "boolean"), 3350);
        ajc$tjp_282 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTrustedOrigins", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Collection"), 3357);
        ajc$tjp_283 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateTrustedOrigins", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Collection:java.util.Set:java.util.Set", "updatedList:added:removed", "java.rmi.RemoteException:com.syratec.cc.interfaces.TrustedOriginNotFoundException:com.syratec.cc.interfaces.TrustedOriginDuplicateException:com.syratec.util.NetUtils$InvalidURLException", "void"), 3366);
        ajc$tjp_284 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVerintScreenRecordingIdent", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "userId", "java.rmi.RemoteException", "java.lang.String"), 3384);
        ajc$tjp_285 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setVerintScreenRecordingIdent", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long:java.lang.String", "userId:screenRecordingIdent", "java.rmi.RemoteException:com.syratec.verint.VerintDuplicateIdentifierException", "void"), 3415);
        ajc$tjp_286 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isVerintAgentLevelPackages", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "boolean"), 3426);
        ajc$tjp_287 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVerintPackages", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "userId", "java.rmi.RemoteException:com.syratec.cc.interfaces.VerintPackagesException", "java.util.Map"), 3454);
        ajc$tjp_288 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserProfileVerintPackages", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.Long", "userProfileId", "java.rmi.RemoteException:com.syratec.cc.interfaces.VerintPackagesException", "java.util.Map"), 3485);
        ajc$tjp_289 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "canUseClearViewDashboard", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "boolean"), 3543);
        ajc$tjp_290 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVisualizationUrl", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.lang.String"), 3550);
        ajc$tjp_291 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setVisualizationUrl", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "visualizationUrl", "java.rmi.RemoteException", "void"), 3557);
        ajc$tjp_292 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSalesforceGatewaySettings", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.SalesforceGatewaySettings"), 3564);
        ajc$tjp_293 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSalesforceGatewaySettings", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.SalesforceGatewaySettings", "settings", "java.rmi.RemoteException:com.syratec.cc.interfaces.InvalidSalesforceGatewaySettings", "void"), 3572);
        ajc$tjp_294 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFileExportConfiguration", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.inf.interfaces.FileExportConfigurationValue"), 3579);
        ajc$tjp_295 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setFileExportConfiguration", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.inf.interfaces.FileExportConfigurationValue", "cfg", "java.rmi.RemoteException:javax.ejb.RemoveException:javax.ejb.CreateException:javax.ejb.FinderException:javax.naming.NoPermissionException", "void"), 3594);
        ajc$tjp_296 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isFtpUploadPaused", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException:javax.ejb.FinderException", "boolean"), 3694);
        ajc$tjp_297 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setFtpUploadPaused", "com.syratec.cc.spi.CCAdminSessionImpl", "boolean", "ftpUploadPaused", "java.rmi.RemoteException:javax.ejb.FinderException", "void"), 3706);
        ajc$tjp_298 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFive9AccessSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.Five9AccessSettings"), 3718);
        ajc$tjp_299 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setFive9AccessSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.Five9AccessSettings", "settings", "java.rmi.RemoteException:com.syratec.cc.interfaces.Five9AccessIncorrectSettingsException", "void"), 3725);
        ajc$tjp_300 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSumUiProperties", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.scheduler.sum.SumUiProperties"), 3733);
        ajc$tjp_301 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWebCustomizationSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Set"), 3739);
        ajc$tjp_302 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setWebCustomizationSettings", "com.syratec.cc.spi.CCAdminSessionImpl", "java.util.Set", "values", "java.rmi.RemoteException:com.syratec.cc.datatype.common.validator.exceptions.ValidateException", "void"), 3746);
        ajc$tjp_303 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIvrResources", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Collection"), 3760);
        ajc$tjp_304 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createIvrResource", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.IvrResourceFullValue", "value", "java.rmi.RemoteException:com.syratec.cc.interfaces.IvrResourceException", "long"), 3767);
        ajc$tjp_305 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateIvrResource", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.interfaces.IvrResourceFullValue:java.util.Set", "value:updatedFields", "java.rmi.RemoteException:com.syratec.cc.interfaces.IvrResourceException", "void"), 3775);
        ajc$tjp_306 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIvrResource", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "id", "java.rmi.RemoteException:com.syratec.cc.interfaces.IvrResourceException", "com.syratec.cc.interfaces.IvrResourceFullValue"), 3782);
        ajc$tjp_307 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeIvrResource", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "id", "java.rmi.RemoteException:com.syratec.cc.interfaces.IvrResourceException", "void"), 3789);
        ajc$tjp_308 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "startFileExportRuleRun", "com.syratec.cc.spi.CCAdminSessionImpl", "long:long:long", "ruleId:fromTimestamp:toTimestamp", "com.syratec.cc.interfaces.FileExportException:java.rmi.RemoteException", "long"), 3797);
        ajc$tjp_309 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelFileExportRuleRun", "com.syratec.cc.spi.CCAdminSessionImpl", "long:long", "ruleId:runId", "com.syratec.cc.interfaces.FileExportException:java.rmi.RemoteException", "void"), 3809);
        ajc$tjp_310 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isSmsRoutingEnabled", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "", "boolean"), 3822);
        ajc$tjp_311 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updatePasswordBlacklist", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.util.DiffCollection", "diff", "java.rmi.RemoteException:com.syratec.inf.interfaces.PasswordBlacklistException:com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException", "java.util.List"), 3832);
        ajc$tjp_312 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPasswordBlacklist", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.List"), 3847);
        ajc$tjp_313 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getGlobalPasswordBlacklist", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException:com.syratec.inf.interfaces.PasswordBlacklistException", "java.util.List"), 3855);
        ajc$tjp_314 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserLockoutState", "com.syratec.cc.spi.CCAdminSessionImpl", "long", "userId", "java.rmi.RemoteException:javax.ejb.FinderException", "com.syratec.cc.interfaces.UserLockoutStateValue"), 3874);
        ajc$tjp_315 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOverridenTranslations", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:java.util.Locale", "resourceType:locale", "java.rmi.RemoteException", "java.util.Map"), 3882);
        ajc$tjp_316 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainSchedules", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Collection"), 3888);
        ajc$tjp_317 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateDomainSchedules", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.util.DiffCollection", "values", "java.rmi.RemoteException", "java.util.List"), 3895);
        ajc$tjp_318 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "requestListFilteringStatisticAsync", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.campaign.lf.ListFilteringConfig", "cfg", "com.syratec.cc.campaign.lf.RequestOperationException", "java.lang.String"), 3903);
        ajc$tjp_319 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelListFilteringStatistic", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "requestId", "", "void"), 3910);
        ajc$tjp_320 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "requestListFilteringRecordsExportAsync", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.campaign.lf.ListFilteringConfig", "cfg", "com.syratec.cc.campaign.lf.RequestOperationException", "java.lang.String"), 3917);
        ajc$tjp_321 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getListFilteringNextRecords", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String:int", "requestId:batchSize", "com.syratec.cc.campaign.lf.RequestOperationException", "com.syratec.cc.campaign.lf.LFRecordsExportResponse"), 3924);
        ajc$tjp_322 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelListFilteringRecordsExport", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "requestId", "", "void"), 3932);
        ajc$tjp_323 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "requestListFilteringRecordsPreviewAsync", "com.syratec.cc.spi.CCAdminSessionImpl", "com.syratec.cc.campaign.lf.ListFilteringConfig", "cfg", "com.syratec.cc.campaign.lf.RequestOperationException", "java.lang.String"), 3939);
        ajc$tjp_324 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getListFilteringPreviewRecords", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "requestId", "com.syratec.cc.campaign.lf.RequestOperationException", "com.syratec.cc.campaign.lf.LFRecordsPreviewResponse"), 3946);
        ajc$tjp_325 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelListFilteringRecordsPreview", "com.syratec.cc.spi.CCAdminSessionImpl", "java.lang.String", "requestId", "", "void"), 3953);
        ajc$tjp_326 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPhoenixDomainInfo", "com.syratec.cc.spi.CCAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.phoenix.PhoenixDomainInfo"), 3961);
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private boolean super$ready() {
        return super.ready();
    }

    // ---- Woven helpers: the method bodies and their UIClientLogger around-advice ----

    private static final Object setAnis_aroundBody11$advice(CCAdminSessionImpl ajc$this, Pair<String, String> anis, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setAnis_aroundBody10(ajc$this, anis, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getAni_aroundBody12(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getAni();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getAni_aroundBody13$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getAni_aroundBody12(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String getDidAni_aroundBody14(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getDidAni();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getDidAni_aroundBody15$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDidAni_aroundBody14(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final ANIvalidationResult validateANI_aroundBody16(CCAdminSessionImpl ajc$this, String ani, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().validateANI(ani);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object validateANI_aroundBody17$advice(CCAdminSessionImpl ajc$this, String ani, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = validateANI_aroundBody16(ajc$this, ani, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean checkDncForNumber_aroundBody18(CCAdminSessionImpl ajc$this, String number, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().checkDncForNumber(ajc$this.sessionID, number);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object checkDncForNumber_aroundBody19$advice(CCAdminSessionImpl ajc$this, String number, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.booleanObject(checkDncForNumber_aroundBody18(ajc$this, number, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean[] checkDncForNumbers_aroundBody20(CCAdminSessionImpl ajc$this, String[] numbers, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().checkDncForNumbers(ajc$this.sessionID, numbers);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object checkDncForNumbers_aroundBody21$advice(CCAdminSessionImpl ajc$this, String[] numbers, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = checkDncForNumbers_aroundBody20(ajc$this, numbers, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int importDnc_aroundBody22(CCAdminSessionImpl ajc$this, Collection<String> numbers, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().importDnc(ajc$this.sessionID, numbers);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object importDnc_aroundBody23$advice(CCAdminSessionImpl ajc$this, Collection<String> numbers, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.intObject(importDnc_aroundBody22(ajc$this, numbers, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int removeNumberFromDnc_aroundBody24(CCAdminSessionImpl ajc$this, String number, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().removeNumberFromDnc(ajc$this.sessionID, number);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeNumberFromDnc_aroundBody25$advice(CCAdminSessionImpl ajc$this, String number, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.intObject(removeNumberFromDnc_aroundBody24(ajc$this, number, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int removeNumbersFromDnc_aroundBody26(CCAdminSessionImpl ajc$this, String[] numbers, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().removeNumbersFromDnc(ajc$this.sessionID, numbers);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeNumbersFromDnc_aroundBody27$advice(CCAdminSessionImpl ajc$this, String[] numbers, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.intObject(removeNumbersFromDnc_aroundBody26(ajc$this, numbers, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean isUserLoggedIn_aroundBody28(CCAdminSessionImpl ajc$this, long userId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getUserSessionManager().isUserLoggedIn(userId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object isUserLoggedIn_aroundBody29$advice(CCAdminSessionImpl ajc$this, long userId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.booleanObject(isUserLoggedIn_aroundBody28(ajc$this, userId, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<RoleValue> getRoles_aroundBody30(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getAvailablePDRoles(ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getRoles_aroundBody31$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getRoles_aroundBody30(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int getMaxCCFFields_aroundBody32(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getPartitionLocal().getAccount().getExtents().getMaxCCFFields();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getMaxCCFFields_aroundBody33$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.intObject(getMaxCCFFields_aroundBody32(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateObjectLock_aroundBody34(CCAdminSessionImpl ajc$this, ObjectType objectType, String objectName, boolean lock, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getObjectLock().updateObjectLock(ajc$this.getRoledUserId(), objectType, objectName, lock);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object updateObjectLock_aroundBody35$advice(CCAdminSessionImpl ajc$this, ObjectType objectType, String objectName, boolean lock, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            updateObjectLock_aroundBody34(ajc$this, objectType, objectName, lock, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map<LockedObject, RoledId> getExistingObjectLocks_aroundBody36(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // a copy: the lock table itself stays inside CCObjectLock
            return new HashMap<>(ajc$this.ccs.getObjectLock().getExistingObjectLocks());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getExistingObjectLocks_aroundBody37$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getExistingObjectLocks_aroundBody36(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UploadFile createEmailUploadedFile_aroundBody60(CCAdminSessionImpl ajc$this, String attachmentName, int attachmentSize, PDEmailUploadedFileAttributes.Type type, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().createEmailUploadedFile(attachmentName, attachmentSize, type);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object createEmailUploadedFile_aroundBody61$advice(CCAdminSessionImpl ajc$this, String attachmentName, int attachmentSize, PDEmailUploadedFileAttributes.Type type, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = createEmailUploadedFile_aroundBody60(ajc$this, attachmentName, attachmentSize, type, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final RemoteBlockFile downloadEmailUploadedFile_aroundBody62(CCAdminSessionImpl ajc$this, long uploadedFileId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().downloadEmailUploadedFile(ajc$this.sessionID, uploadedFileId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object downloadEmailUploadedFile_aroundBody63$advice(CCAdminSessionImpl ajc$this, long uploadedFileId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = downloadEmailUploadedFile_aroundBody62(ajc$this, uploadedFileId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeEmailUploadedFile_aroundBody64(CCAdminSessionImpl ajc$this, long uploadedFileId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().removeEmailUploadedFile(uploadedFileId, ajc$this.getRoledUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeEmailUploadedFile_aroundBody65$advice(CCAdminSessionImpl ajc$this, long uploadedFileId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeEmailUploadedFile_aroundBody64(ajc$this, uploadedFileId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final int getEmailUploadedFileStorageSize_aroundBody66(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getEmailUploadedFileStorageSize(ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getEmailUploadedFileStorageSize_aroundBody67$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.intObject(getEmailUploadedFileStorageSize_aroundBody66(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UploadFile addRealTimeSchedule_aroundBody68(CCAdminSessionImpl ajc$this, SumAppClasses.SumSchedule schedule, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getSumManager().addRealTimeSchedule(schedule);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object addRealTimeSchedule_aroundBody69$advice(CCAdminSessionImpl ajc$this, SumAppClasses.SumSchedule schedule, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = addRealTimeSchedule_aroundBody68(ajc$this, schedule, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void addRealtimeListUpdate_aroundBody70(CCAdminSessionImpl ajc$this, long listId, Collection<Long> crmIds, String sendReportTo, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getSumManager().executeRealtimeListUpdate(ajc$this.getUserId(), listId, crmIds, sendReportTo);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object addRealtimeListUpdate_aroundBody71$advice(CCAdminSessionImpl ajc$this, long listId, Collection<Long> crmIds, String sendReportTo, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            addRealtimeListUpdate_aroundBody70(ajc$this, listId, crmIds, sendReportTo, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final SumAppClasses.SumSchedule addFtpSchedule_aroundBody72(CCAdminSessionImpl ajc$this, SumAppClasses.SumSchedule schedule, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getSumManager().addFtpSchedule(schedule);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object addFtpSchedule_aroundBody73$advice(CCAdminSessionImpl ajc$this, SumAppClasses.SumSchedule schedule, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = addFtpSchedule_aroundBody72(ajc$this, schedule, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void cancelUpdate_aroundBody74(CCAdminSessionImpl ajc$this, Long scheduleId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getSumManager().cancelUpdate(scheduleId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object cancelUpdate_aroundBody75$advice(CCAdminSessionImpl ajc$this, Long scheduleId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            cancelUpdate_aroundBody74(ajc$this, scheduleId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void cancelUpdates_aroundBody76(CCAdminSessionImpl ajc$this, ObjectType objectType, Long objectId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getSumManager().cancelUpdates(objectType, objectId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object cancelUpdates_aroundBody77$advice(CCAdminSessionImpl ajc$this, ObjectType objectType, Long objectId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            cancelUpdates_aroundBody76(ajc$this, objectType, objectId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeSchedule_aroundBody78(CCAdminSessionImpl ajc$this, Long scheduleId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getSumManager().removeSchedule(scheduleId, ajc$this.getRoledUserId(), false);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeSchedule_aroundBody79$advice(CCAdminSessionImpl ajc$this, Long scheduleId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeSchedule_aroundBody78(ajc$this, scheduleId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateSchedule_aroundBody80(CCAdminSessionImpl ajc$this, SumAppClasses.SumSchedule schedule, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getSumManager().updateSchedule(schedule);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object updateSchedule_aroundBody81$advice(CCAdminSessionImpl ajc$this, SumAppClasses.SumSchedule schedule, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            updateSchedule_aroundBody80(ajc$this, schedule, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<SumAppClasses.SumSchedule> getSumSchedules_aroundBody82(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return new ArrayList<>(ajc$this.ccs.getObjectsManager().getCache().getSumSchedules().getValues());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getSumSchedules_aroundBody83$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getSumSchedules_aroundBody82(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<CallbackValue> getCallbacks_aroundBody84(CCAdminSessionImpl ajc$this, Long userId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getCallbackManager().getCallbacks(ajc$this.sessionID, userId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getDispositions_aroundBody195$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDispositions_aroundBody194(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeDisposition_aroundBody196(CCAdminSessionImpl ajc$this, String dispositionToRemove, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().removeDisposition(dispositionToRemove, ajc$this.getRoledUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeDisposition_aroundBody197$advice(CCAdminSessionImpl ajc$this, String dispositionToRemove, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeDisposition_aroundBody196(ajc$this, dispositionToRemove, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void saveDisposition_aroundBody198(CCAdminSessionImpl ajc$this, PDDispositionFullValue disposition, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().saveDisposition(disposition, ajc$this.getUsername(), ajc$this.getRoledUserId().getRole());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object saveDisposition_aroundBody199$advice(CCAdminSessionImpl ajc$this, PDDispositionFullValue disposition, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            saveDisposition_aroundBody198(ajc$this, disposition, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final PDDispositionFullValue getDispositionAttributes_aroundBody200(CCAdminSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getDispositionAttributes(id);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getDispositionAttributes_aroundBody201$advice(CCAdminSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDispositionAttributes_aroundBody200(ajc$this, id, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void testEmailNotification_aroundBody202(CCAdminSessionImpl ajc$this, String dispositionName, PDEmailValue email, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCampaignController().getNotificationsManager().sendTestEmailNotification(dispositionName, email);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object testEmailNotification_aroundBody203$advice(CCAdminSessionImpl ajc$this, String dispositionName, PDEmailValue email, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            testEmailNotification_aroundBody202(ajc$this, dispositionName, email, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String testIMNotification_aroundBody204(CCAdminSessionImpl ajc$this, String dispositionName, Collection<Long> users, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.testIMNotification(ajc$this.sessionID, dispositionName, users);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object testIMNotification_aroundBody205$advice(CCAdminSessionImpl ajc$this, String dispositionName, Collection<Long> users, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = testIMNotification_aroundBody204(ajc$this, dispositionName, users, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final PDListValue createList_aroundBody206(CCAdminSessionImpl ajc$this, String listName, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().createList(listName);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object createList_aroundBody207$advice(CCAdminSessionImpl ajc$this, String listName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = createList_aroundBody206(ajc$this, listName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<PDListValue> getLists_aroundBody208(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getLists(ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getLists_aroundBody209$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getLists_aroundBody208(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<PDListValue> retrieveCallLists_aroundBody210(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // the lists as stored, read again instead of from the objects cache
            ajc$this.ccs.getConfigManager().refreshLists(ajc$this.sessionID);
            return ajc$this.ccs.getConfigManager().getLists(ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object retrieveCallLists_aroundBody211$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = retrieveCallLists_aroundBody210(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void refreshLists_aroundBody212(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().refreshLists(ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object refreshLists_aroundBody213$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            refreshLists_aroundBody212(ajc$this, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeList_aroundBody214(CCAdminSessionImpl ajc$this, long listId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().removeList(listId, ajc$this.getRoledUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeList_aroundBody215$advice(CCAdminSessionImpl ajc$this, long listId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeList_aroundBody214(ajc$this, listId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void saveList_aroundBody216(CCAdminSessionImpl ajc$this, PDListValue list, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().saveList(list);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object saveList_aroundBody217$advice(CCAdminSessionImpl ajc$this, PDListValue list, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            saveList_aroundBody216(ajc$this, list, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final PDListCRMData getCRMDataForList_aroundBody218(CCAdminSessionImpl ajc$this, long listId, List<Long> crmFields, String[] startFrom, int length, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getCRMDataForList(ajc$this.sessionID, listId, crmFields, startFrom, length);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getCRMDataForList_aroundBody219$advice(CCAdminSessionImpl ajc$this, long listId, List<Long> crmFields, String[] startFrom, int length, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCRMDataForList_aroundBody218(ajc$this, listId, crmFields, startFrom, length, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Object resetCampaign_aroundBody241$advice(CCAdminSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            resetCampaign_aroundBody240(ajc$this, campaignId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void resetCampaignDispositions_aroundBody242(CCAdminSessionImpl ajc$this, Long campaignId, Collection<Long> dispositions, Long after, Long before, String userName, String role, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCampaignController().resetCampaignDispositions(campaignId, dispositions, after, before, userName, role);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object resetCampaignDispositions_aroundBody243$advice(CCAdminSessionImpl ajc$this, Long campaignId, Collection<Long> dispositions, Long after, Long before, String userName, String role, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            resetCampaignDispositions_aroundBody242(ajc$this, campaignId, dispositions, after, before, userName, role, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void resetDialingListsPosition_aroundBody244(CCAdminSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCampaignController().resetDialingListsPosition(campaignId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object resetDialingListsPosition_aroundBody245$advice(CCAdminSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            resetDialingListsPosition_aroundBody244(ajc$this, campaignId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UploadFile uploadGreeting_aroundBody246(CCAdminSessionImpl ajc$this, String extension, String userName, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getGreetingManager().getUserGreetingUploadInterface(extension, userName, ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object uploadGreeting_aroundBody247$advice(CCAdminSessionImpl ajc$this, String extension, String userName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = uploadGreeting_aroundBody246(ajc$this, extension, userName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map<String, Collection<String>> checkCampaignQueueTime_aroundBody248(CCAdminSessionImpl ajc$this, Long campaignId, int lessThanTimeMs, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCampaignController().checkCampaignQueueTime(campaignId, lessThanTimeMs);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object checkCampaignQueueTime_aroundBody249$advice(CCAdminSessionImpl ajc$this, Long campaignId, int lessThanTimeMs, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = checkCampaignQueueTime_aroundBody248(ajc$this, campaignId, lessThanTimeMs, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void resetCampaignDropCallStats_aroundBody250(CCAdminSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCampaignController().resetCampaignDropCallStats(campaignId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object resetCampaignDropCallStats_aroundBody251$advice(CCAdminSessionImpl ajc$this, Long campaignId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            resetCampaignDropCallStats_aroundBody250(ajc$this, campaignId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map<Long, CampaignDropCallStatsValue> getCampaignDropCallStats_aroundBody252(CCAdminSessionImpl ajc$this, Collection<Long> campaignIds, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Map<Long, CampaignDropCallStatsValue> result = new HashMap<>();
            for (Long campaignId : campaignIds) {
                // the drop-call figures are the campaign's performance statistics (reset by resetCampaignDropCallStats)
                CampaignPerformanceStatsValue stats = ajc$this.ccs.getStatsManager().getCampaignPerformanceStats(campaignId);
                if (stats != null) {
                    result.put(campaignId, new CampaignDropCallStatsValue(stats));
                }
            }
            return result;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getCampaignDropCallStats_aroundBody253$advice(CCAdminSessionImpl ajc$this, Collection<Long> campaignIds, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCampaignDropCallStats_aroundBody252(ajc$this, campaignIds, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DialProfileValue createProfile_aroundBody254(CCAdminSessionImpl ajc$this, String name, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().createProfile(name);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object createProfile_aroundBody255$advice(CCAdminSessionImpl ajc$this, String name, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = createProfile_aroundBody254(ajc$this, name, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<DialProfileValue> getProfiles_aroundBody256(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return new ArrayList<DialProfileValue>(ajc$this.ccs.getObjectsManager().getCache().getProfiles().getValues());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getProfiles_aroundBody257$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getProfiles_aroundBody256(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeProfile_aroundBody258(CCAdminSessionImpl ajc$this, String profileName, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().removeProfile(profileName, ajc$this.getRoledUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeProfile_aroundBody259$advice(CCAdminSessionImpl ajc$this, String profileName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeProfile_aroundBody258(ajc$this, profileName, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void saveProfile_aroundBody260(CCAdminSessionImpl ajc$this, DialProfileFullValue fullValue, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().saveProfile(fullValue, ajc$this.getUsername(), ajc$this.getRoledUserId().getRole());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object saveProfile_aroundBody261$advice(CCAdminSessionImpl ajc$this, DialProfileFullValue fullValue, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            saveProfile_aroundBody260(ajc$this, fullValue, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DialProfileFullValue getDialProfileFullValue_aroundBody262(CCAdminSessionImpl ajc$this, Long profileId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getDialProfileFullValue(profileId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object renameConnector_aroundBody287$advice(CCAdminSessionImpl ajc$this, long id, String name, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            renameConnector_aroundBody286(ajc$this, id, name, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeConnector_aroundBody288(CCAdminSessionImpl ajc$this, String connectorName, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
                ajc$this.ccs.getConnectors().removeClassicConnector(connectorName, ajc$this.getRoledUserId());
            }
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeConnector_aroundBody289$advice(CCAdminSessionImpl ajc$this, String connectorName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeConnector_aroundBody288(ajc$this, connectorName, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeAdvancedConnector_aroundBody290(CCAdminSessionImpl ajc$this, String connectorName, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
                ajc$this.ccs.getConnectors().removeAdvancedConnector(connectorName, ajc$this.getRoledUserId());
            }
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeAdvancedConnector_aroundBody291$advice(CCAdminSessionImpl ajc$this, String connectorName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeAdvancedConnector_aroundBody290(ajc$this, connectorName, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void saveConnector_aroundBody292(CCAdminSessionImpl ajc$this, ConnectorValue connector, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
                ajc$this.ccs.getConnectors().saveClassicConnector(connector);
            }
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object saveConnector_aroundBody293$advice(CCAdminSessionImpl ajc$this, ConnectorValue connector, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            saveConnector_aroundBody292(ajc$this, connector, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void saveAdvancedConnector_aroundBody294(CCAdminSessionImpl ajc$this, AdvancedConnectorValue connector, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
                ajc$this.ccs.getConnectors().saveAdvancedConnector(connector);
            }
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object saveAdvancedConnector_aroundBody295$advice(CCAdminSessionImpl ajc$this, AdvancedConnectorValue connector, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            saveAdvancedConnector_aroundBody294(ajc$this, connector, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final AdvancedConnectorValue convertClassicToAdvancedConnector_aroundBody296(CCAdminSessionImpl ajc$this, ConnectorValue connector, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConnectors().convertClassicToAdvancedConnector(connector);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object convertClassicToAdvancedConnector_aroundBody297$advice(CCAdminSessionImpl ajc$this, ConnectorValue connector, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = convertClassicToAdvancedConnector_aroundBody296(ajc$this, connector, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final ConnectorValue convertAdvancedToClassicConnector_aroundBody298(CCAdminSessionImpl ajc$this, AdvancedConnectorValue connector, String startingMessage, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConnectors().convertAdvancedToClassicConnector(connector, startingMessage);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object convertAdvancedToClassicConnector_aroundBody299$advice(CCAdminSessionImpl ajc$this, AdvancedConnectorValue connector, String startingMessage, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = convertAdvancedToClassicConnector_aroundBody298(ajc$this, connector, startingMessage, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void checkWellFormOfAdvancedConnectorSettings_aroundBody300(CCAdminSessionImpl ajc$this, String settings, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConnectors().checkWellFormOfAdvancedConnectorSettings(settings);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object checkWellFormOfAdvancedConnectorSettings_aroundBody301$advice(CCAdminSessionImpl ajc$this, String settings, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            checkWellFormOfAdvancedConnectorSettings_aroundBody300(ajc$this, settings, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean getAdvancedConnectorsFeatureStatus_aroundBody302(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConnectors().getAdvancedConnectorsFeatureStatus();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getAdvancedConnectorsFeatureStatus_aroundBody303$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.booleanObject(getAdvancedConnectorsFeatureStatus_aroundBody302(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<PromptValue> getPrompts_aroundBody304(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return new ArrayList<>(ajc$this.ccs.getObjectsManager().getCache().getPrompts().getValues());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getPrompts_aroundBody305$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getPrompts_aroundBody304(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removePrompt_aroundBody306(CCAdminSessionImpl ajc$this, String promptName, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getPromptManager().removePrompt(promptName, ajc$this.getRoledUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removePrompt_aroundBody307$advice(CCAdminSessionImpl ajc$this, String promptName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removePrompt_aroundBody306(ajc$this, promptName, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeOverriddenPrompt_aroundBody308(CCAdminSessionImpl ajc$this, String promptName, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getPromptManager().removeOverriddenPrompt(promptName, ajc$this.getRoledUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeOverriddenPrompt_aroundBody309$advice(CCAdminSessionImpl ajc$this, String promptName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeOverriddenPrompt_aroundBody308(ajc$this, promptName, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removePrompt_aroundBody310(CCAdminSessionImpl ajc$this, PromptValue value, String language, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getPromptManager().removeLanguagePrompt(value, ajc$this.getRoledUserId(), language);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removePrompt_aroundBody311$advice(CCAdminSessionImpl ajc$this, PromptValue value, String language, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removePrompt_aroundBody310(ajc$this, value, language, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UploadFile uploadPrompt_aroundBody312(CCAdminSessionImpl ajc$this, PromptValue prompt, boolean create, String language, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getPromptManager().uploadPrompt(prompt, create, language);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object uploadPrompt_aroundBody313$advice(CCAdminSessionImpl ajc$this, PromptValue prompt, boolean create, String language, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = uploadPrompt_aroundBody312(ajc$this, prompt, create, language, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final RemoteBlockFile getPrompt_aroundBody314(CCAdminSessionImpl ajc$this, String promptName, String language, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getPromptManager().getPromptFile(ajc$this.sessionID, promptName, language);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getPrompt_aroundBody315$advice(CCAdminSessionImpl ajc$this, String promptName, String language, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getPrompt_aroundBody314(ajc$this, promptName, language, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void savePrompt_aroundBody316(CCAdminSessionImpl ajc$this, PromptValue prompt, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getPromptManager().savePrompt(prompt);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object savePrompt_aroundBody317$advice(CCAdminSessionImpl ajc$this, PromptValue prompt, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            savePrompt_aroundBody316(ajc$this, prompt, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final PromptValue getPromptAttributes_aroundBody318(CCAdminSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getPromptManager().getPromptAttributes(id);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getPromptAttributes_aroundBody319$advice(CCAdminSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getPromptAttributes_aroundBody318(ajc$this, id, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<ReasonCodeLightValue> getReasonCodes_aroundBody320(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getReasonCodes(ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getReasonCodes_aroundBody321$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getReasonCodes_aroundBody320(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long createReasonCode_aroundBody322(CCAdminSessionImpl ajc$this, ReasonCodeLightValue reasonCode, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().createReasonCode(reasonCode);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object createReasonCode_aroundBody323$advice(CCAdminSessionImpl ajc$this, ReasonCodeLightValue reasonCode, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.longObject(createReasonCode_aroundBody322(ajc$this, reasonCode, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void saveReasonCode_aroundBody324(CCAdminSessionImpl ajc$this, ReasonCodeLightValue reasonCode, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().saveReasonCode(reasonCode);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object saveReasonCode_aroundBody325$advice(CCAdminSessionImpl ajc$this, ReasonCodeLightValue reasonCode, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            saveReasonCode_aroundBody324(ajc$this, reasonCode, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeReasonCode_aroundBody326(CCAdminSessionImpl ajc$this, Long reasonCodeId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().removeReasonCode(reasonCodeId, ajc$this.getRoledUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeReasonCode_aroundBody327$advice(CCAdminSessionImpl ajc$this, Long reasonCodeId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeReasonCode_aroundBody326(ajc$this, reasonCodeId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void cancelSpeechCreation_aroundBody328(CCAdminSessionImpl ajc$this, long fileId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            ajc$this.ccs.getTtsClientService().CancelFile(fileId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object cancelSpeechCreation_aroundBody329$advice(CCAdminSessionImpl ajc$this, long fileId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            cancelSpeechCreation_aroundBody328(ajc$this, fileId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long createSpeech_aroundBody330(CCAdminSessionImpl ajc$this, String ssml, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            // The speech is generated into a local file: the TTS engine writes it through one handle, and
            // SpeechFileListener hands the other (read) handle to getSpeech once the file is created.
            File localFile = File.createTempFile("speech", ".wav");
            RemoteBlockFile forWriting = RemoteBlockFileImpl.create(localFile, RemoteBlockFileImpl.WRITE_ONLY,
                    ajc$this.ccs.getPartitionId(), ajc$this.ccs.getSocketType());
            RemoteBlockFile forReading = RemoteBlockFileImpl.create(localFile, RemoteBlockFileImpl.READ_ONLY,
                    ajc$this.ccs.getPartitionId(), ajc$this.ccs.getSocketType());
            long fileId = ajc$this.ccs.getTtsClientService().Create(ajc$this.ccs.getDomainId(), forWriting);
            ajc$this.ccs.getTtsClientService().Generate(fileId, ssml,
                    new SpeechFileListener(ajc$this, fileId, forReading, forWriting, localFile));
            return fileId;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getAuthHeader_aroundBody377$advice(CCAdminSessionImpl ajc$this, Long profileId, int waitTimeoutMillis, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getAuthHeader_aroundBody376(ajc$this, profileId, waitTimeoutMillis, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<Certificate> getCustomCertificates_aroundBody378(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCertificateManager().getCustomCertificates();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getCustomCertificates_aroundBody379$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCustomCertificates_aroundBody378(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setCustomCertificates_aroundBody380(CCAdminSessionImpl ajc$this, Collection<Certificate> certs, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCertificateManager().setCustomCertificates(certs);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setCustomCertificates_aroundBody381$advice(CCAdminSessionImpl ajc$this, Collection<Certificate> certs, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setCustomCertificates_aroundBody380(ajc$this, certs, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setAcceptAllCerts_aroundBody382(CCAdminSessionImpl ajc$this, boolean accept, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCertificateManager().setAcceptAllCerts(accept);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setAcceptAllCerts_aroundBody383$advice(CCAdminSessionImpl ajc$this, boolean accept, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setAcceptAllCerts_aroundBody382(ajc$this, accept, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean isAcceptAllCerts_aroundBody384(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCertificateManager().isAcceptAllCerts();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object isAcceptAllCerts_aroundBody385$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.booleanObject(isAcceptAllCerts_aroundBody384(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DomainFtpValue getDomainValue_aroundBody386(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getDomainValue(ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getDomainValue_aroundBody387$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDomainValue_aroundBody386(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setDomainConfigurationData_aroundBody388(CCAdminSessionImpl ajc$this, DomainFtpValue dValue, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(),
                    ajc$this.getCustomerIp());
            ajc$this.ccs.getConfigManager().setDomainData(ajc$this.sessionID, dValue, source);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setDomainConfigurationData_aroundBody389$advice(CCAdminSessionImpl ajc$this, DomainFtpValue dValue, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setDomainConfigurationData_aroundBody388(ajc$this, dValue, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final List<RecordingFileNameItem> getDefaultFilePattern_aroundBody390(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return RecordingPathPattern.defaultPattern.getPatternAsList();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getDefaultFilePattern_aroundBody391$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDefaultFilePattern_aroundBody390(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean testFTConnection_aroundBody392(CCAdminSessionImpl ajc$this, FTCredentials credential, String prefix, String testFilename, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.testFTConnection(credential, ajc$this.getUserId(), prefix, testFilename);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object testFTConnection_aroundBody393$advice(CCAdminSessionImpl ajc$this, FTCredentials credential, String prefix, String testFilename, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.booleanObject(testFTConnection_aroundBody392(ajc$this, credential, prefix, testFilename, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String validateFTConnection_aroundBody394(CCAdminSessionImpl ajc$this, FTCredentials credential, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.validateFTConnection(credential, ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object validateFTConnection_aroundBody395$advice(CCAdminSessionImpl ajc$this, FTCredentials credential, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = validateFTConnection_aroundBody394(ajc$this, credential, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setVM2EmailValue_aroundBody396(CCAdminSessionImpl ajc$this, DomainVM2EmailValue value, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.setVM2EmailValue(value);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setVM2EmailValue_aroundBody397$advice(CCAdminSessionImpl ajc$this, DomainVM2EmailValue value, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setVM2EmailValue_aroundBody396(ajc$this, value, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DomainVM2EmailValue getVM2EmailValue_aroundBody398(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getVM2EmailValue();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getVM2EmailValue_aroundBody399$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getVM2EmailValue_aroundBody398(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setInternalCallValue_aroundBody400(CCAdminSessionImpl ajc$this, DomainInternalCallValue value, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            // the internal call settings live in the domain settings XML
            DomainConfig config = new DomainConfig(ajc$this.ccs.getConfigManager().getDomainSettings());
            config.setInternalCallQueueTimeOut(value.getQueueTimeout());
            config.setInternalCallTransferSkillVm(value.isTransferToSkillVm());
            ajc$this.ccs.getConfigManager().setDomainSettings(config.getXML(), ajc$this.getUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setInternalCallValue_aroundBody401$advice(CCAdminSessionImpl ajc$this, DomainInternalCallValue value, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setInternalCallValue_aroundBody400(ajc$this, value, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DomainInternalCallValue getInternalCallValue_aroundBody402(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return new DomainInternalCallValue(ajc$this.ccs.getConfigManager().internalCallTo(),
                    ajc$this.ccs.getConfigManager().internalCallTrasferSkillVm());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getAvailableCannedReports_aroundBody455$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getAvailableCannedReports_aroundBody454(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<ReportValue> getCannedReportsByUserId_aroundBody456(CCAdminSessionImpl ajc$this, Long userId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ReportDBUtil.getCannedReportsByUserId(ajc$this.ccs.getDBInfo(), userId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getCannedReportsByUserId_aroundBody457$advice(CCAdminSessionImpl ajc$this, Long userId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getCannedReportsByUserId_aroundBody456(ajc$this, userId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setCannedReportsForUser_aroundBody458(CCAdminSessionImpl ajc$this, long userId, Collection<ReportValue> newReports, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ReportDBUtil.setUserCannedReports(ajc$this.ccs.getDBInfo(), userId, newReports);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setCannedReportsForUser_aroundBody459$advice(CCAdminSessionImpl ajc$this, long userId, Collection<ReportValue> newReports, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setCannedReportsForUser_aroundBody458(ajc$this, userId, newReports, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean ready_aroundBody460(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            return ajc$this.super$ready();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object ready_aroundBody461$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.booleanObject(ready_aroundBody460(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<ANIGroupValue> getANIGroups_aroundBody462(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getAniGroupConfManager().getAniGroups();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getANIGroups_aroundBody463$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getANIGroups_aroundBody462(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<LocalANIValue> getANIAssociations_aroundBody464(CCAdminSessionImpl ajc$this, Long aniGroupId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getAniGroupConfManager().getAniAssociations(aniGroupId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getANIAssociations_aroundBody465$advice(CCAdminSessionImpl ajc$this, Long aniGroupId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getANIAssociations_aroundBody464(ajc$this, aniGroupId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final ANIGroupValue createANIGroup_aroundBody466(CCAdminSessionImpl ajc$this, ANIGroupValue aniGroupIn, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getAniGroupConfManager().createAniGroup(aniGroupIn);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object createANIGroup_aroundBody467$advice(CCAdminSessionImpl ajc$this, ANIGroupValue aniGroupIn, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = createANIGroup_aroundBody466(ajc$this, aniGroupIn, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setANIGroup_aroundBody468(CCAdminSessionImpl ajc$this, ANIGroupValue aniGroupIn, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getAniGroupConfManager().updateAniGroup(aniGroupIn);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setANIGroup_aroundBody469$advice(CCAdminSessionImpl ajc$this, ANIGroupValue aniGroupIn, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setANIGroup_aroundBody468(ajc$this, aniGroupIn, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeANIGroup_aroundBody470(CCAdminSessionImpl ajc$this, Long aniGroupId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getAniGroupConfManager().removeAniGroup(aniGroupId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object removeANIGroup_aroundBody471$advice(CCAdminSessionImpl ajc$this, Long aniGroupId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            removeANIGroup_aroundBody470(ajc$this, aniGroupId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DomainAniGroupSettings getDomainAniGroupSettings_aroundBody472(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getAniGroupConfManager().getDomainAniGroupSettings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getDomainAniGroupSettings_aroundBody473$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDomainAniGroupSettings_aroundBody472(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setDomainAniGroupSettings_aroundBody474(CCAdminSessionImpl ajc$this, DomainAniGroupSettings domainAniGroupSettings, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getAniGroupConfManager().setDomainAniGroupSettings(domainAniGroupSettings);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setDomainAniGroupSettings_aroundBody475$advice(CCAdminSessionImpl ajc$this, DomainAniGroupSettings domainAniGroupSettings, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setDomainAniGroupSettings_aroundBody474(ajc$this, domainAniGroupSettings, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final OutboundCallsConfig getOutboundCallsConfig_aroundBody476(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getOutboundCallsConfig();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getOutboundCallsConfig_aroundBody477$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getOutboundCallsConfig_aroundBody476(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CustomResourceValue createCustomResource_aroundBody478(CCAdminSessionImpl ajc$this, CustomResourceValue streamInfo, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCustomResourcesManager().createCustomResource(streamInfo);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object createCustomResource_aroundBody479$advice(CCAdminSessionImpl ajc$this, CustomResourceValue streamInfo, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = createCustomResource_aroundBody478(ajc$this, streamInfo, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UploadFile uploadCustomResource_aroundBody480(CCAdminSessionImpl ajc$this, CustomResourceValue customResourceValue, boolean create, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCustomResourcesManager().uploadCustomResource(customResourceValue, create);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setSoftphoneDefaultFlags_aroundBody507$advice(CCAdminSessionImpl ajc$this, long flags, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setSoftphoneDefaultFlags_aroundBody506(ajc$this, flags, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final GracefulAgentStateTransitionSettings getGracefulAgentStateTransitionSettings_aroundBody508(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getGracefulAgentStateTransitionSettings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getGracefulAgentStateTransitionSettings_aroundBody509$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getGracefulAgentStateTransitionSettings_aroundBody508(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setGracefulAgentStateTransitionSettings_aroundBody510(CCAdminSessionImpl ajc$this, GracefulAgentStateTransitionSettings config, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().setGracefulAgentStateTransitionSettings(config);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setGracefulAgentStateTransitionSettings_aroundBody511$advice(CCAdminSessionImpl ajc$this, GracefulAgentStateTransitionSettings config, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setGracefulAgentStateTransitionSettings_aroundBody510(ajc$this, config, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings_aroundBody512(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getOutboundCampaignPrioritizationSettings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getOutboundCampaignPrioritizationSettings_aroundBody513$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getOutboundCampaignPrioritizationSettings_aroundBody512(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setOutboundCampaignPrioritizationSettings_aroundBody514(CCAdminSessionImpl ajc$this, OutboundCampaignPrioritizationSettings prioritizationSettings, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().setOutboundCampaignPrioritizationSettings(prioritizationSettings, false);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setOutboundCampaignPrioritizationSettings_aroundBody515$advice(CCAdminSessionImpl ajc$this, OutboundCampaignPrioritizationSettings prioritizationSettings, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setOutboundCampaignPrioritizationSettings_aroundBody514(ajc$this, prioritizationSettings, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Long getLocaleId_aroundBody516(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getLocaleId();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getLocaleId_aroundBody517$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getLocaleId_aroundBody516(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setLocaleId_aroundBody518(CCAdminSessionImpl ajc$this, Long localeId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().setLocaleId(localeId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setLocaleId_aroundBody519$advice(CCAdminSessionImpl ajc$this, Long localeId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setLocaleId_aroundBody518(ajc$this, localeId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Set<LocaleValue> getDomainLocales_aroundBody520(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getDomainLocales();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getDomainLocales_aroundBody521$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDomainLocales_aroundBody520(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UnifiedCommunicationSettings getUnifiedCommunicationSettings_aroundBody522(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getUnifiedCommunicationSettings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getUnifiedCommunicationSettings_aroundBody523$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getUnifiedCommunicationSettings_aroundBody522(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setUnifiedCommunicationSettings_aroundBody524(CCAdminSessionImpl ajc$this, UnifiedCommunicationSettings unifiedCommunicationsSettings, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().setUnifiedCommunicationSettings(unifiedCommunicationsSettings);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setUnifiedCommunicationSettings_aroundBody525$advice(CCAdminSessionImpl ajc$this, UnifiedCommunicationSettings unifiedCommunicationsSettings, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setUnifiedCommunicationSettings_aroundBody524(ajc$this, unifiedCommunicationsSettings, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<UnifiedCommunication> getUnifiedCommunications_aroundBody526(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getUnifiedCommunicationsManager().getUnifiedCommunications();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getUnifiedCommunications_aroundBody527$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getUnifiedCommunications_aroundBody526(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<UnifiedCommunicationFieldValue> getUnifiedCommunicationsFieldsValues_aroundBody528(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getUnifiedCommunicationsManager().getUnifiedCommunicationsFieldsValues();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getUnifiedCommunicationsFieldsValues_aroundBody529$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getUnifiedCommunicationsFieldsValues_aroundBody528(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void saveUnifiedCommunicationsFieldsValues_aroundBody530(CCAdminSessionImpl ajc$this, Collection<UnifiedCommunicationFieldValue> fields, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().getUnifiedCommunicationsManager().saveUnifiedCommunicationsFieldsValues(fields);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object saveUnifiedCommunicationsFieldsValues_aroundBody531$advice(CCAdminSessionImpl ajc$this, Collection<UnifiedCommunicationFieldValue> fields, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            saveUnifiedCommunicationsFieldsValues_aroundBody530(ajc$this, fields, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void enableUnifiedCommunications_aroundBody532(CCAdminSessionImpl ajc$this, Map<Long, Boolean> unifiedCommunications, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().getUnifiedCommunicationsManager().enableUnifiedCommunications(unifiedCommunications);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object enableUnifiedCommunications_aroundBody533$advice(CCAdminSessionImpl ajc$this, Map<Long, Boolean> unifiedCommunications, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            enableUnifiedCommunications_aroundBody532(ajc$this, unifiedCommunications, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<AdminConfigTranslationValue> getConfigurationTranslations_aroundBody534(CCAdminSessionImpl ajc$this, long localeId, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            Collection<AdminConfigTranslationValue> translations = new ArrayList<>();
            for (ConfigTranslationValue value : ajc$this.ccs.getLocalizationManager().getConfigurationTranslations(localeId)) {
                translations.add(new AdminConfigTranslationValue(value));
            }
            return translations;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getConfigurationTranslations_aroundBody535$advice(CCAdminSessionImpl ajc$this, long localeId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getConfigurationTranslations_aroundBody534(ajc$this, localeId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateConfigurationTranslations_aroundBody536(CCAdminSessionImpl ajc$this, long localeId, Collection<AdminConfigTranslationValue> diff, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getLocalizationManager().updateConfigurationTranslations(localeId, diff);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object updateConfigurationTranslations_aroundBody537$advice(CCAdminSessionImpl ajc$this, long localeId, Collection<AdminConfigTranslationValue> diff, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            updateConfigurationTranslations_aroundBody536(ajc$this, localeId, diff, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final WebAnalyticsSettings getWebAnalyticsSettings_aroundBody538(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getWebAnalyticsSettings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getWebAnalyticsSettings_aroundBody539$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getWebAnalyticsSettings_aroundBody538(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setWebAnalyticsSettings_aroundBody540(CCAdminSessionImpl ajc$this, WebAnalyticsSettings webAnalyticsSettings, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().setWebAnalyticsSettings(webAnalyticsSettings);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setWebAnalyticsSettings_aroundBody541$advice(CCAdminSessionImpl ajc$this, WebAnalyticsSettings webAnalyticsSettings, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setWebAnalyticsSettings_aroundBody540(ajc$this, webAnalyticsSettings, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void renameCampaign_aroundBody542(CCAdminSessionImpl ajc$this, Long campaignId, String newCampaignName, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            try (UserSessionContext.Guard guard = ajc$this.setUpSessionContext()) {
                ajc$this.ccs.getCampaignController().renameCampaign(campaignId, newCampaignName);
            }
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object renameCampaign_aroundBody543$advice(CCAdminSessionImpl ajc$this, Long campaignId, String newCampaignName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            renameCampaign_aroundBody542(ajc$this, campaignId, newCampaignName, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final ACDTaskSelectionMode getACDTaskSelectionMode_aroundBody544(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getACDTaskSelectionMode();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getACDTaskSelectionMode_aroundBody545$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getACDTaskSelectionMode_aroundBody544(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setACDTaskSelectionMode_aroundBody546(CCAdminSessionImpl ajc$this, ACDTaskSelectionMode acdTaskSelectionMode, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().setACDTaskSelectionMode(acdTaskSelectionMode);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setACDTaskSelectionMode_aroundBody547$advice(CCAdminSessionImpl ajc$this, ACDTaskSelectionMode acdTaskSelectionMode, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setACDTaskSelectionMode_aroundBody546(ajc$this, acdTaskSelectionMode, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DomainExtensionsSettings getExtensionRange_aroundBody548(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getExtensionsRange();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getExtensionRange_aroundBody549$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getExtensionRange_aroundBody548(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setExtensionRange_aroundBody550(CCAdminSessionImpl ajc$this, DomainExtensionsSettings des, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().setExtensionsRange(des);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setExtensionRange_aroundBody551$advice(CCAdminSessionImpl ajc$this, DomainExtensionsSettings des, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setExtensionRange_aroundBody550(ajc$this, des, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final DomainColdTransferSettings getColdTransferSettings_aroundBody552(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getColdTransferSettings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getColdTransferSettings_aroundBody553$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getColdTransferSettings_aroundBody552(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setColdTransferSettings_aroundBody554(CCAdminSessionImpl ajc$this, DomainColdTransferSettings coldTransferSettings, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().setColdTransferSettings(coldTransferSettings);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setColdTransferSettings_aroundBody555$advice(CCAdminSessionImpl ajc$this, DomainColdTransferSettings coldTransferSettings, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setColdTransferSettings_aroundBody554(ajc$this, coldTransferSettings, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean canUseSalesForceAgents_aroundBody556(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getWebCustomizationManager().isApplicationAllowed(WebApplication.SALESFORCE);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object canUseSalesForceAgents_aroundBody557$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.booleanObject(canUseSalesForceAgents_aroundBody556(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean canUseOraclePlusAgents_aroundBody558(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getWebCustomizationManager().isApplicationAllowed(WebApplication.RIGHTNOW);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getSalesforceGatewaySettings_aroundBody585$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getSalesforceGatewaySettings_aroundBody584(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setSalesforceGatewaySettings_aroundBody586(CCAdminSessionImpl ajc$this, SalesforceGatewaySettings settings, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getConfigManager().setSalesforceGatewaySettings(settings);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setSalesforceGatewaySettings_aroundBody587$advice(CCAdminSessionImpl ajc$this, SalesforceGatewaySettings settings, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setSalesforceGatewaySettings_aroundBody586(ajc$this, settings, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final FileExportConfigurationValue getFileExportConfiguration_aroundBody588(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getRecordingManager().getFileExportRuleManager().getFileExportConfiguration();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getFileExportConfiguration_aroundBody589$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getFileExportConfiguration_aroundBody588(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setFileExportConfiguration_aroundBody590(CCAdminSessionImpl ajc$this, FileExportConfigurationValue cfg, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getRecordingManager().getFileExportRuleManager().setFileExportConfiguration(cfg, ajc$this.getRoledUserId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setFileExportConfiguration_aroundBody591$advice(CCAdminSessionImpl ajc$this, FileExportConfigurationValue cfg, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setFileExportConfiguration_aroundBody590(ajc$this, cfg, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean isFtpUploadPaused_aroundBody592(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getRecordingManager().getFileExportRuleManager().isFtpUploadPaused();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object isFtpUploadPaused_aroundBody593$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = Conversions.booleanObject(isFtpUploadPaused_aroundBody592(ajc$this, thisJoinPoint));
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setFtpUploadPaused_aroundBody594(CCAdminSessionImpl ajc$this, boolean ftpUploadPaused, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getRecordingManager().getFileExportRuleManager().setFtpUploadPaused(ftpUploadPaused);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setFtpUploadPaused_aroundBody595$advice(CCAdminSessionImpl ajc$this, boolean ftpUploadPaused, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setFtpUploadPaused_aroundBody594(ajc$this, ftpUploadPaused, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Five9AccessSettings getFive9AccessSettings_aroundBody596(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getFive9AccessSettings();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getFive9AccessSettings_aroundBody597$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getFive9AccessSettings_aroundBody596(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setFive9AccessSettings_aroundBody598(CCAdminSessionImpl ajc$this, Five9AccessSettings settings, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(), ajc$this.getAuditApplicationType(),
                    ajc$this.getCustomerIp());
            ajc$this.ccs.getConfigManager().setFive9AccessSettings(settings, source);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object setFive9AccessSettings_aroundBody599$advice(CCAdminSessionImpl ajc$this, Five9AccessSettings settings, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            setFive9AccessSettings_aroundBody598(ajc$this, settings, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final SumUiProperties getSumUiProperties_aroundBody600(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getSumManager().getSumUiProperties();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getSumUiProperties_aroundBody601$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getSumUiProperties_aroundBody600(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Set<WebCustomizationValue> getWebCustomizationSettings_aroundBody602(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getWebCustomizationManager().getRecordsForDomain(ajc$this.ccs.getDomainId());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getWebCustomizationSettings_aroundBody603$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getWebCustomizationSettings_aroundBody602(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void setWebCustomizationSettings_aroundBody604(CCAdminSessionImpl ajc$this, Set<WebCustomizationValue> values, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getWebCustomizationManager().updateRecords(ajc$this.ccs.getDomainId(), values);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getUserLockoutState_aroundBody629$advice(CCAdminSessionImpl ajc$this, long userId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getUserLockoutState_aroundBody628(ajc$this, userId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map<String, String> getOverridenTranslations_aroundBody630(CCAdminSessionImpl ajc$this, String resourceType, Locale locale, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getLocalizationManager().getApplicationTranslationsMap(I18nAppName.valueOf(resourceType), locale);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getOverridenTranslations_aroundBody631$advice(CCAdminSessionImpl ajc$this, String resourceType, Locale locale, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getOverridenTranslations_aroundBody630(ajc$this, resourceType, locale, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection<DomainScheduleValue> getDomainSchedules_aroundBody632(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getDomainScheduleManager().getSchedules();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getDomainSchedules_aroundBody633$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDomainSchedules_aroundBody632(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final List<DomainScheduleException> updateDomainSchedules_aroundBody634(CCAdminSessionImpl ajc$this, DiffCollection<DomainScheduleValue> values, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getDomainScheduleManager().updateSchedules(values);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object updateDomainSchedules_aroundBody635$advice(CCAdminSessionImpl ajc$this, DiffCollection<DomainScheduleValue> values, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = updateDomainSchedules_aroundBody634(ajc$this, values, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String requestListFilteringStatisticAsync_aroundBody636(CCAdminSessionImpl ajc$this, ListFilteringConfig config, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            // the session is the requests' owner: its requests are cancelled together when it ends
            return ajc$this.ccs.getCampaignController().getListFilteringService().requestStatisticAsync(config, ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object requestListFilteringStatisticAsync_aroundBody637$advice(CCAdminSessionImpl ajc$this, ListFilteringConfig config, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = requestListFilteringStatisticAsync_aroundBody636(ajc$this, config, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void cancelListFilteringStatistic_aroundBody638(CCAdminSessionImpl ajc$this, String requestId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCampaignController().getListFilteringService().cancelStatistic(requestId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object cancelListFilteringStatistic_aroundBody639$advice(CCAdminSessionImpl ajc$this, String requestId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            cancelListFilteringStatistic_aroundBody638(ajc$this, requestId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String requestListFilteringRecordsExportAsync_aroundBody640(CCAdminSessionImpl ajc$this, ListFilteringConfig config, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCampaignController().getListFilteringService().requestRecordsExportAsync(config, ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object requestListFilteringRecordsExportAsync_aroundBody641$advice(CCAdminSessionImpl ajc$this, ListFilteringConfig config, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = requestListFilteringRecordsExportAsync_aroundBody640(ajc$this, config, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final LFRecordsExportResponse getListFilteringNextRecords_aroundBody642(CCAdminSessionImpl ajc$this, String requestId, int batchSize, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCampaignController().getListFilteringService().getNextRecords(requestId, batchSize);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getListFilteringNextRecords_aroundBody643$advice(CCAdminSessionImpl ajc$this, String requestId, int batchSize, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getListFilteringNextRecords_aroundBody642(ajc$this, requestId, batchSize, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void cancelListFilteringRecordsExport_aroundBody644(CCAdminSessionImpl ajc$this, String requestId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCampaignController().getListFilteringService().cancelRecordsExport(requestId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object cancelListFilteringRecordsExport_aroundBody645$advice(CCAdminSessionImpl ajc$this, String requestId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            cancelListFilteringRecordsExport_aroundBody644(ajc$this, requestId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String requestListFilteringRecordsPreviewAsync_aroundBody646(CCAdminSessionImpl ajc$this, ListFilteringConfig config, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCampaignController().getListFilteringService().requestRecordsPreviewAsync(config, ajc$this.sessionID);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object requestListFilteringRecordsPreviewAsync_aroundBody647$advice(CCAdminSessionImpl ajc$this, ListFilteringConfig config, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = requestListFilteringRecordsPreviewAsync_aroundBody646(ajc$this, config, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final LFRecordsPreviewResponse getListFilteringPreviewRecords_aroundBody648(CCAdminSessionImpl ajc$this, String requestId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getCampaignController().getListFilteringService().getPreviewRecords(requestId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getListFilteringPreviewRecords_aroundBody649$advice(CCAdminSessionImpl ajc$this, String requestId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getListFilteringPreviewRecords_aroundBody648(ajc$this, requestId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void cancelListFilteringRecordsPreview_aroundBody650(CCAdminSessionImpl ajc$this, String requestId, JoinPoint thisJoinPoint) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(thisJoinPoint);
            ajc$this.checkAccessSession();
            ajc$this.ccs.getCampaignController().getListFilteringService().cancelRecordsPreview(requestId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object cancelListFilteringRecordsPreview_aroundBody651$advice(CCAdminSessionImpl ajc$this, String requestId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            cancelListFilteringRecordsPreview_aroundBody650(ajc$this, requestId, thisJoinPoint);
            Object ajc$ret = null;
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final PhoenixDomainInfo getPhoenixDomainInfo_aroundBody652(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getPhoenixDomainInfo();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    private static final Object getPhoenixDomainInfo_aroundBody653$advice(CCAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getPhoenixDomainInfo_aroundBody652(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }
}
