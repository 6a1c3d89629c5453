/*
 * Runs checks before the public methods of the admin, user, station and domain session interfaces,
 * so that changes are refused while the host is in read-only (switchover) mode. Three pointcut
 * lists pick the path. A method in the cannot-run list goes to checkSwitchoverReadOnly, which asks
 * the executing session whether it is read-only and throws if it is. A method in the can-run list
 * gets no advice and runs as usual, while a session method in neither list is refused by
 * rejectUnspecifiedSwitchover. isReadOnly itself is left out of all three paths, since the check
 * calls it, and getThisFileName only builds a path for a log message.
 */
package com.syratec.aop;

import com.syratec.cc.spi.CCRuntimeRemoteException;
import com.syratec.cc.spi.CannotPerformOperationDuringSwitchoverException;
import com.syratec.inf.interfaces.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.security.CodeSource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The aspect describes the list of admin operations and methods that can be executed
 * during the switchover and the list of operations that should not be executed during
 * the switchover
 */
@Aspect
@SuppressWarnings("NullableProblems")
public class MgrSwitchoverAdminRestrictions {
    /**
     * Shared by both advice methods and by the static getThisFileName helper. Being static lets
     * the helper log without an aspect instance.
     */
    private static final Logger log = LoggerFactory.getLogger(MgrSwitchoverAdminRestrictions.class);

    // The single instance that the woven session classes reach through aspectOf().
    private static final MgrSwitchoverAdminRestrictions ajc$perSingletonInstance = new MgrSwitchoverAdminRestrictions();

    /**
     * Always returns the same eagerly created instance, so every woven call reaches one aspect
     * object. The aspect holds no mutable fields of its own, so this shared object carries no
     * per-call or per-session state between threads.
     */
    public static MgrSwitchoverAdminRestrictions aspectOf() {
        return ajc$perSingletonInstance;
    }

    // Entry point the woven methods of cannotRunDuringSwitchover() call before their body.
    public void ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(JoinPoint thisJoinPoint) {
        // Delegates straight to checkSwitchoverReadOnly with the same join point. It therefore
        // throws the same exceptions under the same conditions, and when it throws, the woven
        // method body never starts.
        checkSwitchoverReadOnly(thisJoinPoint);
    }

    /**
     * Marks every public method execution on the listed session types; both advice methods require
     * it, so nothing outside these types is checked. The first three patterns carry "+" and so
     * also take in subtypes of those interfaces; the last four name the type alone. A join point
     * here that is neither isReadOnly nor in either list below is refused by
     * rejectUnspecifiedSwitchover, so adding a public method to any of these types means adding
     * its exact signature to one of the two lists.
     */
    @Pointcut("execution(public * com.syratec.cc.interfaces.CCAdminSession+.*(..))" +
            " || execution(public * com.syratec.cc.interfaces.CCExtendedAdminSession+.*(..))" +
            " || execution(public * com.syratec.cc.interfaces.CCOverallAdminSession+.*(..))" +
            " || execution(public * com.syratec.cc.interfaces.CCUserSession.*(..))" +
            " || execution(public * com.syratec.inf.interfaces.StationUserSession.*(..))" +
            " || execution(public * com.syratec.inf.interfaces.DomainUserSession.*(..))" +
            " || execution(public * com.syratec.inf.interfaces.UserSession.*(..))")
    void adminMethod() {
    }

    /**
     * Excludes isReadOnly from both advice methods. checkSwitchoverReadOnly calls isReadOnly on
     * the session, and isReadOnly is in neither list. Without this exclusion that call would
     * itself match rejectUnspecifiedSwitchover and throw, so every guarded check would fail
     * instead of reading the flag.
     */
    @Pointcut("execution(public boolean isReadOnly())")
    void specialMethod() {
    }

    /**
     * Exact signatures, matched on return type, name and parameter types, that
     * checkSwitchoverReadOnly guards. Membership, not the method's name, decides the treatment: a
     * few reads such as getReportRepository, getVivrDebugURL and getListFilteringNextRecords are
     * listed here and are refused in read-only mode too. Overloads count separately. For example,
     * removeUser(String) and removeUser(String, String) each need their own entry, and an overload
     * with a different parameter list would fall through to rejectUnspecifiedSwitchover. A
     * signature listed here is guarded on every type that adminMethod matches, not just one
     * interface.
     */
    @Pointcut("execution(public void setAni(java.lang.String))" +
            " || execution(public void setAnis(com.syratec.util.Pair<java.lang.String,java.lang.String>))" +
            " || execution(public int importDnc(java.util.Collection<java.lang.String>))" +
            " || execution(public int removeNumberFromDnc(java.lang.String))" +
            " || execution(public int removeNumbersFromDnc(java.lang.String[]))" +
            " || execution(public long addCRMField(com.syratec.inf.interfaces.CRMFieldInfoLight))" +
            " || execution(public void removeCRMField(com.syratec.inf.interfaces.CRMFieldInfoLight))" +
            " || execution(public void updateCRMField(com.syratec.inf.interfaces.CRMFieldInfoLight))" +
            " || execution(public com.syratec.inf.interfaces.CRMRecordValue addCRMRecord(com.syratec.inf.interfaces.CRMRecordValue))" +
            " || execution(public com.syratec.inf.interfaces.CRMRecordValue updateCRMRecord(com.syratec.inf.interfaces.CRMRecordValue))" +
            " || execution(public void removeCRMrecords(java.lang.Long[]))" +
            " || execution(public com.syratec.inf.interfaces.UploadFile updateEmailUploadedFile(java.lang.Long, int))" +
            " || execution(public com.syratec.inf.interfaces.UploadFile createEmailUploadedFile(java.lang.String, int, com.syratec.cc.interfaces.PDEmailUploadedFileAttributes.Type))" +
            " || execution(public void removeEmailUploadedFile(long))" +
            " || execution(public com.syratec.scheduler.sum.SumAppClasses.SumSchedule addFtpSchedule(com.syratec.scheduler.sum.SumAppClasses.SumSchedule))" +
            " || execution(public void updateSchedule(com.syratec.scheduler.sum.SumAppClasses.SumSchedule))" +
            " || execution(public void removeSchedule(java.lang.Long))" +
            " || execution(public void cancelUpdate(java.lang.Long))" +
            " || execution(public void cancelUpdates(com.syratec.cc.objects.ObjectType, java.lang.Long))" +
            " || execution(public com.syratec.inf.interfaces.UploadFile addRealTimeSchedule(com.syratec.scheduler.sum.SumAppClasses.SumSchedule))" +
            " || execution(public void addRealtimeListUpdate(long, java.util.Collection<java.lang.Long>, java.lang.String))" +
            " || execution(public void moveCallback(com.syratec.cc.interfaces.CallbackValue, java.lang.Long, java.lang.Long))" +
            " || execution(public void removeCallback(com.syratec.cc.interfaces.CallbackValue, java.lang.Long))" +
            " || execution(public void removeCallRecording(long))" +
            " || execution(public boolean changeSkillVoicemailState(long, java.util.Map<java.lang.Long,com.syratec.cc.vm.common.VMStatus>, com.syratec.cc.vm.common.VMStatus))" +
            " || execution(public void transferVoicemail(long, java.lang.Long, java.lang.Long, com.syratec.cc.interfaces.Address))" +
            " || execution(public void removePersonalVoicemail(long, long))" +
            " || execution(public com.syratec.inf.interfaces.UserValue createUser(java.lang.String))" +
            " || execution(public com.syratec.inf.interfaces.UserValue createUser(java.lang.String, java.lang.String))" +
            " || execution(public void removeUser(java.lang.String))" +
            " || execution(public void removeUser(java.lang.String, java.lang.String))" +
            " || execution(public void resetPin(java.lang.Long, java.lang.String))" +
            " || execution(public void resetPin(java.lang.Long))" +
            " || execution(public void saveUser(com.syratec.inf.interfaces.UserValue))" +
            " || execution(public void saveUser(com.syratec.inf.interfaces.UserValue, java.lang.String))" +
            " || execution(public com.syratec.inf.interfaces.UploadFile uploadGreeting(java.lang.String, java.lang.String))" +
            " || execution(public void resetUserGreeting(long))" +
            " || execution(public long deprecatedCreateCAVGroup(com.syratec.cc.interfaces.CAVGroupFullValue))" +
            " || execution(public long createCAVGroup(com.syratec.cc.interfaces.CAVGroupValue))" +
            " || execution(public void removeCAVGroup(long))" +
            " || execution(public void deprecatedSaveCAVGroup(com.syratec.cc.interfaces.CAVGroupFullValue))" +
            " || execution(public void saveCAVGroup(com.syratec.cc.interfaces.CAVGroupValue))" +
            " || execution(public long createCAV(com.syratec.cc.interfaces.CAVFullValue))" +
            " || execution(public void removeCAV(long))" +
            " || execution(public void saveCAV(com.syratec.cc.interfaces.CAVFullValue))" +
            " || execution(public long createUserProfile(com.syratec.cc.interfaces.UserProfileFullValue))" +
            " || execution(public long createUserProfile(com.syratec.cc.interfaces.UserProfileFullValue, java.lang.String))" +
            " || execution(public void saveUserProfile(com.syratec.cc.interfaces.UserProfileFullValue))" +
            " || execution(public void saveUserProfile(com.syratec.cc.interfaces.UserProfileFullValue, java.lang.String))" +
            " || execution(public void removeUserProfile(long))" +
            " || execution(public void removeUserProfile(long, java.lang.String))" +
            " || execution(public long createAgentGroup(com.syratec.cc.interfaces.AgentGroupFullValue))" +
            " || execution(public void saveAgentGroup(com.syratec.cc.interfaces.AgentGroupFullValue))" +
            " || execution(public void removeAgentGroup(long))" +
            " || execution(public com.syratec.cc.interfaces.UserGroupFullValue createSkill(java.lang.String))" +
            " || execution(public void removeSkill(java.lang.String))" +
            " || execution(public void saveSkill(com.syratec.cc.interfaces.UserGroupFullValue))" +
            " || execution(public com.syratec.inf.interfaces.UploadFile uploadSkillGreeting(java.lang.String))" +
            " || execution(public void resetSkillGreeting(java.lang.String))" +
            " || execution(public void copySkillGreeting(java.lang.String, java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.PDDispositionFullValue createDisposition(java.lang.String))" +
            " || execution(public void removeDisposition(java.lang.String))" +
            " || execution(public void saveDisposition(com.syratec.cc.interfaces.PDDispositionFullValue))" +
            " || execution(public com.syratec.cc.interfaces.PDListValue createList(java.lang.String))" +
            " || execution(public void refreshLists())" +
            " || execution(public void removeList(long))" +
            " || execution(public void saveList(com.syratec.cc.interfaces.PDListValue))" +
            " || execution(public com.syratec.cc.interfaces.PDCampaignValue createCampaign(java.lang.String, int))" +
            " || execution(public void removeCampaign(long, com.syratec.cc.interfaces.ReconfigOperations))" +
            " || execution(public void saveCampaign(com.syratec.cc.interfaces.PDCampaignValue))" +
            " || execution(public void startCampaign(java.lang.Long))" +
            " || execution(public void stopCampaign(java.lang.Long))" +
            " || execution(public void resetCampaign(java.lang.Long))" +
            " || execution(public void resetCampaignDispositions(java.lang.Long, java.util.Collection<java.lang.Long>, java.lang.Long, java.lang.Long, java.lang.String, java.lang.String))" +
            " || execution(public void resetDialingListsPosition(java.lang.Long))" +
            " || execution(public void resetCampaignDropCallStats(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.DialProfileValue createProfile(java.lang.String))" +
            " || execution(public void removeProfile(java.lang.String))" +
            " || execution(public void saveProfile(com.syratec.cc.interfaces.DialProfileFullValue))" +
            " || execution(public long createConnector(com.syratec.cc.interfaces.ConnectorValue))" +
            " || execution(public long createAdvancedConnector(com.syratec.cc.interfaces.AdvancedConnectorValue))" +
            " || execution(public void removeAdvancedConnector(java.lang.String))" +
            " || execution(public void saveAdvancedConnector(com.syratec.cc.interfaces.AdvancedConnectorValue))" +
            " || execution(public void renameConnector(long, java.lang.String))" +
            " || execution(public void removeConnector(java.lang.String))" +
            " || execution(public void saveConnector(com.syratec.cc.interfaces.ConnectorValue))" +
            " || execution(public com.syratec.cc.interfaces.PromptValue createPrompt(java.lang.String))" +
            " || execution(public com.syratec.inf.interfaces.UploadFile uploadPrompt(com.syratec.cc.interfaces.PromptValue, boolean, java.lang.String))" +
            " || execution(public void removePrompt(java.lang.String))" +
            " || execution(public void removeOverriddenPrompt(java.lang.String))" +
            " || execution(public void removePrompt(com.syratec.cc.interfaces.PromptValue, java.lang.String))" +
            " || execution(public void savePrompt(com.syratec.cc.interfaces.PromptValue))" +
            " || execution(public long createReasonCode(com.syratec.cc.interfaces.ReasonCodeLightValue))" +
            " || execution(public void saveReasonCode(com.syratec.cc.interfaces.ReasonCodeLightValue))" +
            " || execution(public void removeReasonCode(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.SpeedDialAdapter createSpeedDial(java.lang.String, java.lang.String, java.lang.String))" +
            " || execution(public void removeSpeedDial(java.lang.String))" +
            " || execution(public void updateSpeedDial(com.syratec.cc.interfaces.SpeedDialAdapter))" +
            " || execution(public com.syratec.cc.interfaces.IvrScriptValue createIvrScript(java.lang.String, java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.IvrScriptValue createIvrScript(com.syratec.cc.interfaces.IvrScriptValue))" +
            " || execution(public void removeIvrScript(java.lang.Long))" +
            " || execution(public void saveIvrScript(com.syratec.cc.interfaces.IvrScriptValue))" +
            " || execution(public void updateIvrScriptIcon(com.syratec.cc.interfaces.IvrScriptIconValue))" +
            " || execution(public void removeIvrScriptIcon(java.lang.Long))" +
            " || execution(public void updateAuthProfiles(java.util.Collection<com.syratec.cc.conf.auth.AuthProfileValue>))" +
            " || execution(public long createAuthProfile(com.syratec.cc.conf.auth.AuthProfileValue))" +
            " || execution(public void updateAuthProfile(com.syratec.cc.conf.auth.AuthProfileValue))" +
            " || execution(public void removeAuthProfile(java.lang.Long))" +
            " || execution(public void createOwnership(com.syratec.cc.interfaces.ObjectOwnershipValue))" +
            " || execution(public void updatePermission(com.syratec.cc.interfaces.EntityId, int))" +
            " || execution(public void removeOwnership(com.syratec.cc.interfaces.EntityId))" +
            " || execution(public com.syratec.inf.interfaces.IvrRestoreCallback importIvrScriptFromArchive(java.lang.String, java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.AutoRuleValue createAutoRule(com.syratec.cc.interfaces.AutoRuleValue))" +
            " || execution(public void saveAutoRule(com.syratec.cc.interfaces.AutoRuleValue))" +
            " || execution(public void removeAutoRule(java.lang.Long))" +
            " || execution(public void setDomainConfigurationData(com.syratec.cc.interfaces.DomainFtpValue))" +
            " || execution(public void setDomainConfigurationData(com.syratec.cc.interfaces.DomainFtpValue, java.lang.String))" +
            " || execution(public void setVM2EmailValue(com.syratec.cc.interfaces.DomainVM2EmailValue))" +
            " || execution(public void setInternalCallValue(com.syratec.cc.interfaces.DomainInternalCallValue))" +
            " || execution(public void setDispositionParamValue(com.syratec.cc.interfaces.DispositionParamValue))" +
            " || execution(public void setDomainSettings(java.lang.String))" +
            " || execution(public void setDomainPasswordPolicy(com.syratec.inf.interfaces.PwdPolicy))" +
            " || execution(public void setDomainPasswordPolicy(com.syratec.inf.interfaces.PwdPolicy, java.lang.String))" +
            " || execution(public void saveDialingRules(java.util.List<com.syratec.cc.conf.dr.DialingRule>))" +
            " || execution(public void setTrustedIPs(com.syratec.cc.interfaces.TrustedIPInfo))" +
            " || execution(public void setTrustedIPs(com.syratec.cc.interfaces.TrustedIPInfo, java.lang.String))" +
            " || execution(public void setCannedReportsForUser(long, java.util.Collection<com.syratec.inf.report.interfaces.ReportValue>))" +
            " || execution(public void setCannedReportsForUser(java.lang.Long, java.util.Collection<java.lang.Long>))" +
            " || execution(public void removeCannedReport(java.lang.Long, java.lang.Long))" +
            " || execution(public void setDomainSAMLConfiguration(java.util.Collection<com.syratec.inf.interfaces.SAMLConfig>))" +
            " || execution(public boolean setUserSAMLFederationId(java.lang.Long, java.lang.String))" +
            " || execution(public void setSoftphoneDefaultFlags(long))" +
            " || execution(public void setCustomCertificates(java.util.Collection<java.security.cert.Certificate>))" +
            " || execution(public void setAcceptAllCerts(boolean))" +
            " || execution(public com.syratec.cc.interfaces.ANIGroupValue createANIGroup(com.syratec.cc.interfaces.ANIGroupValue))" +
            " || execution(public void setANIGroup(com.syratec.cc.interfaces.ANIGroupValue))" +
            " || execution(public void removeANIGroup(java.lang.Long))" +
            " || execution(public void setDomainAniGroupSettings(com.syratec.cc.interfaces.DomainAniGroupSettings))" +
            " || execution(public com.syratec.cc.interfaces.CustomResourceValue createCustomResource(com.syratec.cc.interfaces.CustomResourceValue))" +
            " || execution(public com.syratec.inf.interfaces.UploadFile uploadCustomResource(com.syratec.cc.interfaces.CustomResourceValue, boolean))" +
            " || execution(public void removeCustomResource(java.lang.String))" +
            " || execution(public void removeCustomResourceById(java.lang.Long, boolean))" +
            " || execution(public void updateCustomResourceName(java.lang.Long, java.lang.String))" +
            " || execution(public void setGracefulAgentStateTransitionSettings(com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings))" +
            " || execution(public void setOutboundCampaignPrioritizationSettings(com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings))" +
            " || execution(public void saveUnifiedCommunicationsFieldsValues(java.util.Collection<com.syratec.cc.interfaces.UnifiedCommunicationFieldValue>))" +
            " || execution(public void enableUnifiedCommunications(java.util.Map<java.lang.Long,java.lang.Boolean>))" +
            " || execution(public void setLocaleId(java.lang.Long))" +
            " || execution(public void setUnifiedCommunicationSettings(com.syratec.cc.interfaces.UnifiedCommunicationSettings))" +
            " || execution(public void updateConfigurationTranslations(long, java.util.Collection<com.syratec.cc.interfaces.AdminConfigTranslationValue>))" +
            " || execution(public void changeStationPassword(java.lang.String))" +
            " || execution(public void changePassword(com.syratec.inf.SecureValue))" +
            " || execution(public void setFullName(java.lang.String))" +
            " || execution(public void resetCampaignDispositions(java.lang.String, java.util.Collection<java.lang.String>, java.util.Date, java.util.Date))" +
            " || execution(public com.syratec.scheduler.sum.ImportResult executeImmediateTask(com.syratec.scheduler.sum.SumAppClasses.SumTask, java.lang.String[][]))" +
            " || execution(public java.lang.String executeAsyncImmediateTask(com.syratec.scheduler.sum.SumAppClasses.SumTask, java.lang.String[][]))" +
            " || execution(public com.syratec.inf.report.interfaces.ReportRepository getReportRepository())" +
            " || execution(public void removeCallVariableGroup(java.lang.String))" +
            " || execution(public void removeCallVariableGroup(java.lang.Long))" +
            " || execution(public void setWebAnalyticsSettings(com.syratec.cc.interfaces.WebAnalyticsSettings))" +
            " || execution(public void renameCampaign(java.lang.Long, java.lang.String))" +
            " || execution(public void setACDTaskSelectionMode(com.syratec.cc.interfaces.ACDTaskSelectionMode))" +
            " || execution(public void setExtensionRange(com.syratec.cc.interfaces.DomainExtensionsSettings))" +
            " || execution(public void removeIvrGeneratedTTSPrompts())" +
            " || execution(public void updateTrustedOrigins(java.util.Collection<com.syratec.cc.interfaces.admin.TrustedOriginValue>, java.util.Set<java.lang.String>, java.util.Set<java.lang.Long>))" +
            " || execution(public void setVerintScreenRecordingIdent(java.lang.Long, java.lang.String))" +
            " || execution(public java.lang.String registerIvrDebugRequest(com.syratec.cc.interfaces.IvrDebugRequestParams))" +
            " || execution(public java.lang.String getVivrDebugURL())" +
            " || execution(public void setVisualizationUrl(java.lang.String))" +
            " || execution(public void setSalesforceGatewaySettings(com.syratec.cc.interfaces.SalesforceGatewaySettings))" +
            " || execution(public void setFileExportConfiguration(com.syratec.inf.interfaces.FileExportConfigurationValue))" +
            " || execution(public void setFtpUploadPaused(boolean))" +
            " || execution(public void setFive9AccessSettings(com.syratec.cc.interfaces.Five9AccessSettings))" +
            " || execution(public void setWebCustomizationSettings(java.util.Set<com.syratec.cc.interfaces.WebCustomizationValue>))" +
            " || execution(public long createIvrResource(com.syratec.cc.interfaces.IvrResourceFullValue))" +
            " || execution(public void updateIvrResource(com.syratec.cc.interfaces.IvrResourceFullValue, java.util.Set<com.syratec.cc.interfaces.IvrResourceFullValue.Field>))" +
            " || execution(public void removeIvrResource(long))" +
            " || execution(public java.util.List<com.syratec.inf.interfaces.BlacklistedPasswordValue> updatePasswordBlacklist(com.syratec.util.DiffCollection<com.syratec.inf.interfaces.BlacklistedPasswordValue>))" +
            " || execution(public void setColdTransferSettings(com.syratec.cc.interfaces.DomainColdTransferSettings))" +
            " || execution(public java.util.Map<java.lang.String,java.lang.String> getOverridenTranslations(java.lang.String, java.util.Locale))" +
            " || execution(public com.syratec.ivr.scheduler.domain.DomainScheduleValue removeDomainSchedule(long))" +
            " || execution(public com.syratec.ivr.scheduler.domain.DomainScheduleValue updateDomainSchedule(com.syratec.ivr.scheduler.domain.DomainScheduleValue))" +
            " || execution(public com.syratec.ivr.scheduler.domain.DomainScheduleValue createDomainSchedule(com.syratec.ivr.scheduler.domain.DomainScheduleValue))" +
            " || execution(public java.util.List<com.syratec.ivr.scheduler.domain.DomainScheduleException> updateDomainSchedules(com.syratec.util.DiffCollection<com.syratec.ivr.scheduler.domain.DomainScheduleValue>))" +
            " || execution(public java.lang.String requestListFilteringStatisticAsync(com.syratec.cc.campaign.lf.ListFilteringConfig))" +
            " || execution(public void cancelListFilteringStatistic(java.lang.String))" +
            " || execution(public java.lang.String requestListFilteringRecordsExportAsync(com.syratec.cc.campaign.lf.ListFilteringConfig))" +
            " || execution(public com.syratec.cc.campaign.lf.LFRecordsExportResponse getListFilteringNextRecords(java.lang.String, int))" +
            " || execution(public void cancelListFilteringRecordsExport(java.lang.String))" +
            " || execution(public java.lang.String requestListFilteringRecordsPreviewAsync(com.syratec.cc.campaign.lf.ListFilteringConfig))" +
            " || execution(public com.syratec.cc.campaign.lf.LFRecordsPreviewResponse getListFilteringPreviewRecords(java.lang.String))" +
            " || execution(public void cancelListFilteringRecordsPreview(java.lang.String))"
    )
    void cannotRunDuringSwitchover() {
    }

    /**
     * Exact signatures allowed during a switchover. This pointcut is bound to no advice of its own
     * and appears only negated in rejectUnspecifiedSwitchover, so a listed method simply runs
     * without any read-only check. That includes state-changing calls listed here, such as
     * setLogLevel, setCustomerIp, logout, updateObjectLock and forceStopCampaign. A signature that
     * also appears in the cannot-run list is still guarded, because checkSwitchoverReadOnly does
     * not test this pointcut.
     */
    @Pointcut("execution(public void acceptNotice(long))" +
            " || execution(public java.util.Set<com.syratec.cc.interfaces.RoledId> sendHelpRequest(com.syratec.cc.interfaces.CCUserSessionMatch))" +
            " || execution(public java.lang.String getSipProxy())" +
            " || execution(public java.lang.String getBackupSipProxy())" +
            " || execution(public java.util.Map<java.lang.Long,java.util.List<java.lang.String>> getClustersByRole(java.lang.Long...))" +
            " || execution(public java.lang.String getAni())" +
            " || execution(public java.lang.String getDidAni())" +
            " || execution(public java.lang.String getLogId())" +
            " || execution(public java.lang.String getUptime())" +
            " || execution(public java.lang.String getLogLevel())" +
            " || execution(public void setLogLevel(java.lang.String))" +
            " || execution(public com.syratec.util.Pair<java.lang.String,java.lang.String> getAnis())" +
            " || execution(public com.syratec.cc.interfaces.ANIvalidationResult validateANI(java.lang.String))" +
            " || execution(public boolean checkDncForNumber(java.lang.String))" +
            " || execution(public boolean[] checkDncForNumbers(java.lang.String[]))" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.RoleValue> getRoles())" +
            " || execution(public int getMaxCCFFields())" +
            " || execution(public boolean isUserLoggedIn(long))" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.MasterBackupDNISValue> getMasterBackupDNISs())" +
            " || execution(public java.lang.String[] getNumberNames())" +
            " || execution(public com.syratec.inf.interfaces.CRMRecordValue lookupCRM(java.lang.Long))" +
            " || execution(public com.syratec.inf.interfaces.CRMLookupResult lookupCRMByCriteria(java.util.Map<java.lang.Object,java.util.Map<java.lang.String,java.lang.String>>, com.syratec.inf.interfaces.CrmLookupDncOption, com.syratec.inf.interfaces.CRMCursor, int))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.PDEmailUploadedFileValue> getEmailUploadedFiles())" +
            " || execution(public com.syratec.inf.interfaces.RemoteBlockFile downloadEmailUploadedFile(long))" +
            " || execution(public int getEmailUploadedFileStorageSize())" +
            " || execution(public java.util.Collection<com.syratec.scheduler.sum.SumAppClasses.SumSchedule> getSumSchedules())" +
            " || execution(public void updateObjectLock(com.syratec.cc.objects.ObjectType, java.lang.String, boolean))" +
            " || execution(public java.util.Map<com.syratec.cc.interfaces.LockedObject,com.syratec.cc.interfaces.RoledId> getExistingObjectLocks())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.CallbackValue> getCallbacks(java.lang.Long))" +
            " || execution(public long getCallbacksCount(java.lang.Long))" +
            " || execution(public java.util.List<com.syratec.cc.interfaces.RecordingValue> getCallRecordings(com.syratec.cc.interfaces.Address, com.syratec.cc.vm.common.Selector<com.syratec.cc.rec.RecordingField>, boolean))" +
            " || execution(public long getCallRecordingCount(com.syratec.cc.interfaces.Address, boolean))" +
            " || execution(public com.syratec.inf.interfaces.RemoteBlockFile getRecording(java.lang.Long))" +
            " || execution(public java.util.List<com.syratec.cc.interfaces.VoicemailValue> getVoicemails(com.syratec.cc.interfaces.Address, java.util.EnumSet<com.syratec.cc.vm.common.VMStatus>, com.syratec.cc.vm.common.Selector<com.syratec.cc.vm.common.VoicemailField>))" +
            " || execution(public com.syratec.util.Pair<java.lang.Integer,java.lang.Integer> getVoicemailCount(com.syratec.cc.interfaces.Address, java.util.EnumSet<com.syratec.cc.vm.common.VMStatus>))" +
            " || execution(public com.syratec.inf.interfaces.UserValue getLoggedInUserValue())" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.UserValue> getUsers())" +
            " || execution(public com.syratec.inf.interfaces.UserValue getUserAttributes(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.UserExpirationInfo> getSoonExpireUsers())" +
            " || execution(public com.syratec.inf.interfaces.RemoteBlockFile getUserGreeting(java.lang.String))" +
            " || execution(public com.syratec.inf.interfaces.RemoteBlockFile getUserGreeting(java.lang.Long))" +
            " || execution(public boolean userHasGreeting(long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.CAVGroupFullValue> deprecatedGetCAVGroups())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.CAVFullValue> getCAVs())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.UserProfileFullValue> getUserProfiles())" +
            " || execution(public com.syratec.cc.interfaces.UserProfileFullValue getUserProfileAttributes(long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.AgentGroupFullValue> getAgentGroups())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.UserGroupFullValue> getSkills())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.UserGroupFullValue> getSkills(java.util.Collection<java.lang.Long>))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.UserGroupFullValue> getSkillsForUser(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.UserGroupFullValue getSkillAttributes(java.lang.Long))" +
            " || execution(public com.syratec.inf.interfaces.RemoteBlockFile getSkillGreeting(java.lang.String))" +
            " || execution(public boolean skillHasGreeting(java.lang.String))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.PDDispositionFullValue> getDispositions())" +
            " || execution(public void testEmailNotification(java.lang.String, com.syratec.cc.interfaces.PDEmailValue))" +
            " || execution(public java.lang.String testIMNotification(java.lang.String, java.util.Collection<java.lang.Long>))" +
            " || execution(public com.syratec.cc.interfaces.PDDispositionFullValue getDispositionAttributes(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.PDListValue> getLists())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.PDListValue> retrieveCallLists())" +
            " || execution(public com.syratec.cc.interfaces.PDListCRMData getCRMDataForList(long, java.util.List<java.lang.Long>, java.lang.String[], int))" +
            " || execution(public com.syratec.cc.interfaces.PDListValue getList(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.PDListValue getList(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.PDCampaignValue> getCampaigns())" +
            " || execution(public com.syratec.cc.interfaces.PDCampaignValue getCampaignAttributes(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.CampaignListStatsValue> getCampaignListStats(java.util.Collection<java.lang.Long>))" +
            " || execution(public void forceStopCampaign(java.lang.Long))" +
            " || execution(public java.util.Map<java.lang.String,java.util.Collection<java.lang.String>> checkCampaignQueueTime(java.lang.Long, int))" +
            " || execution(public java.util.Map<java.lang.Long,com.syratec.cc.interfaces.CampaignDropCallStatsValue> getCampaignDropCallStats(java.util.Collection<java.lang.Long>))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.DialProfileValue> getProfiles())" +
            " || execution(public com.syratec.cc.interfaces.DialProfileFullValue getDialProfileFullValue(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.ConnectorValue> getClassicConnectors())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.AdvancedConnectorValue> getAdvancedConnectors())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.ConnectorLightValue> getConnectors())" +
            " || execution(public com.syratec.cc.interfaces.AdvancedConnectorValue convertClassicToAdvancedConnector(com.syratec.cc.interfaces.ConnectorValue))" +
            " || execution(public com.syratec.cc.interfaces.ConnectorValue convertAdvancedToClassicConnector(com.syratec.cc.interfaces.AdvancedConnectorValue, java.lang.String))" +
            " || execution(public void checkWellFormOfAdvancedConnectorSettings(java.lang.String))" +
            " || execution(public boolean getAdvancedConnectorsFeatureStatus())" +
            " || execution(public com.syratec.cc.interfaces.ConnectorValue getClassicConnector(long))" +
            " || execution(public com.syratec.cc.interfaces.AdvancedConnectorValue getAdvancedConnector(long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.PromptValue> getPrompts())" +
            " || execution(public com.syratec.inf.interfaces.RemoteBlockFile getPrompt(java.lang.String, java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.PromptValue getPromptAttributes(java.lang.Long))" +
            " || execution(public com.syratec.inf.interfaces.NamedIdObject<java.lang.Long> getObjectById(com.syratec.cc.objects.ObjectType, java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.NamedIdObject<java.lang.Long>> getObjectsByIds(com.syratec.cc.objects.ObjectType, java.util.Collection<java.lang.Long>))" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.NamedIdObject<java.lang.Long>> getObjectsByNamePattern(com.syratec.cc.objects.ObjectType, java.lang.String))" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.NamedIdObject<java.lang.Long>> getObjects(com.syratec.cc.objects.ObjectType, long, int))" +
            " || execution(public java.lang.Object queryDataSource(com.syratec.helper.SerializableFunction))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.ReasonCodeLightValue> getReasonCodes())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.SpeedDialAdapter> getSpeedDials())" +
            " || execution(public long createSpeech(java.lang.String))" +
            " || execution(public void cancelSpeechCreation(long))" +
            " || execution(public com.syratec.inf.interfaces.RemoteBlockFile getSpeech(long))" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.TtsVoiceValue> getTTSVoices())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.IvrScriptValue> getIvrScripts())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.IvrScriptIconValue> getIvrScriptIcons())" +
            " || execution(public com.syratec.cc.interfaces.IvrScriptValue getIvrScriptAttributes(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.ivr.variables.Variable> getIvrScriptVariables(java.lang.Long, int))" +
            " || execution(public com.syratec.cc.interfaces.IvrScheduleValidationResult validateIvrScheduleEntries(java.util.List<com.syratec.ivr.scheduler.ScheduleEntry>))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.IvrScriptLightValue> getLightIvrScripts())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.IvrScriptLightValue> getLightIvrScripts(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.IvrScriptLightValue getLightIvrScript(java.lang.Long))" +
            " || execution(public java.util.Map<java.lang.Long,com.syratec.cc.interfaces.ObjectOwnershipValue> getIvrScriptOwnerships(java.util.Collection<java.lang.Long>))" +
            " || execution(public java.util.Map<java.lang.Long,com.syratec.cc.interfaces.IvrScriptIconValue> getIvrScriptIconsMap(java.util.Collection<java.lang.Long>))" +
            " || execution(public java.util.Collection<com.syratec.cc.conf.auth.AuthProfileValue> getAuthProfiles())" +
            " || execution(public java.lang.String getAuthHeader(java.lang.Long, int))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.ObjectOwnershipValue> getOwnerships())" +
            " || execution(public com.syratec.inf.interfaces.RemoteBlockFile exportIvrScriptToArchive(java.lang.String))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.AutoRuleValue> getAutoRules())" +
            " || execution(public com.syratec.cc.interfaces.DomainFtpValue getDomainValue())" +
            " || execution(public java.util.List<com.syratec.cc.interfaces.RecordingFileNameItem> getDefaultFilePattern())" +
            " || execution(public java.lang.String validateFTConnection(com.syratec.inf.fileTransfer.common.FTCredentials))" +
            " || execution(public boolean testFTConnection(com.syratec.inf.fileTransfer.common.FTCredentials, java.lang.String, java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.DomainVM2EmailValue getVM2EmailValue())" +
            " || execution(public com.syratec.cc.interfaces.DomainInternalCallValue getInternalCallValue())" +
            " || execution(public com.syratec.cc.interfaces.DispositionParamValue getDispositionParamValue())" +
            " || execution(public long getExtentsFlags())" +
            " || execution(public long getDomainFlags())" +
            " || execution(public java.util.Set<com.syratec.inf.acct.interfaces.TenantFeature> getTenantFeatures())" +
            " || execution(public int getMaxInboundLines())" +
            " || execution(public int getMaxOutboundLines())" +
            " || execution(public int getMaxPlayFilesPerSkill())" +
            " || execution(public java.util.Collection<com.syratec.cc.conf.dr.DialingRule> getDialingRules())" +
            " || execution(public com.syratec.cc.conf.dr.DialingRule createDialingRule())" +
            " || execution(public com.syratec.cc.eventLog.ResultHolder getLogMessages(com.syratec.cc.eventLog.EventLogger.Source, int, long, long, java.util.UUID, int))" +
            " || execution(public int getLogMessagesCount(com.syratec.cc.eventLog.EventLogger.Source, int))" +
            " || execution(public com.syratec.cc.interfaces.TrustedIPInfo getTrustedIPs())" +
            " || execution(public java.util.Map<com.syratec.inf.report.interfaces.ReportFolderValue,java.util.Collection<com.syratec.inf.report.interfaces.ReportValue>> getAvailableCannedReports())" +
            " || execution(public java.util.Collection<com.syratec.inf.report.interfaces.ReportValue> getCannedReportsByUserId(java.lang.Long))" +
            " || execution(public com.syratec.cc.conf.interfaces.OutboundCallsConfig getOutboundCallsConfig())" +
            " || execution(public java.lang.String getVivrURL(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.SAMLConfig> getDomainSAMLConfiguration())" +
            " || execution(public java.lang.String getUserSAMLFederationId(java.lang.Long))" +
            " || execution(public long getSoftphoneDefaultFlags())" +
            " || execution(public java.util.Collection<java.security.cert.Certificate> getCustomCertificates())" +
            " || execution(public boolean isAcceptAllCerts())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.ANIGroupValue> getANIGroups())" +
            " || execution(public com.syratec.cc.interfaces.ANIGroupValue getAniGroup(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.LocalANIValue> getANIAssociations(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.DomainAniGroupSettings getDomainAniGroupSettings())" +
            " || execution(public com.syratec.inf.interfaces.RemoteBlockFile getCustomResource(com.syratec.cc.interfaces.CustomResourceValue))" +
            " || execution(public com.syratec.cc.interfaces.CustomResourceValue getCustomResourceValue(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.CustomResourceValue getCustomResourceValueById(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings getGracefulAgentStateTransitionSettings())" +
            " || execution(public com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings())" +
            " || execution(public java.lang.Long getLocaleId())" +
            " || execution(public java.util.Set<com.syratec.cc.interfaces.LocaleValue> getDomainLocales())" +
            " || execution(public com.syratec.cc.interfaces.UnifiedCommunicationSettings getUnifiedCommunicationSettings())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.UnifiedCommunication> getUnifiedCommunications())" +
            " || execution(public com.syratec.cc.interfaces.UnifiedCommunication getUnifiedCommunication(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.UnifiedCommunicationFieldValue> getUnifiedCommunicationsFieldsValues())" +
            " || execution(public com.syratec.util.Pair<com.syratec.cc.interfaces.UnifiedCommunicationField,com.syratec.cc.interfaces.UnifiedCommunicationFieldValue> getUnifiedCommunicationsFieldValue(java.lang.Long, java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.AdminConfigTranslationValue> getConfigurationTranslations(long))" +
            " || execution(public javax.jms.TopicConnectionFactory getConnectionFactory())" +
            " || execution(public javax.jms.Topic getTopic(java.lang.String))" +
            " || execution(public java.lang.String getDomainHostName())" +
            " || execution(public java.util.TimeZone getTimeZone())" +
            " || execution(public java.lang.String getTopicName(java.lang.String))" +
            " || execution(public java.lang.String getDomainSettings())" +
            " || execution(public java.lang.String getSoCoCareURL())" +
            " || execution(public com.syratec.cc.interfaces.PhoneUtils.NumberFormat getNumberFormat())" +
            " || execution(public java.util.TreeMap<java.lang.Integer,java.lang.String> getPhonePrefixMap())" +
            " || execution(public java.util.TreeMap<java.lang.String,java.lang.String> getEnabledPhonePrefixMap())" +
            " || execution(public com.syratec.cc.interfaces.PhoneUtils.NumberFormat getNumberFormatById(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.PhoneUtils.NumberFormat getNumberFormatByShortCountryName(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.PhoneUtils.NumberFormat getLocalizedNumberFormat())" +
            " || execution(public void chatCreated(java.lang.String, javax.jms.Topic))" +
            " || execution(public void chatDestroyed(java.lang.String))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.RoledId> getUsersLoggedIn())" +
            " || execution(public com.syratec.inf.interfaces.PwdPolicy getPasswordPolicy())" +
            " || execution(public long getTimeToPasswordExpiration())" +
            " || execution(public com.syratec.cc.interfaces.Notice getNotice())" +
            " || execution(public java.util.List<com.syratec.inf.interfaces.CRMFieldInfoLight> getCRMFieldInfos())" +
            " || execution(public boolean ready())" +
            " || execution(public void outputToServerLog(com.syratec.cc.interfaces.CCUserSession.ServerLogLevel, java.lang.String, java.lang.Exception))" +
            " || execution(public java.lang.String getStationName())" +
            " || execution(public int restartStation())" +
            " || execution(public int forceRestartStation(long))" +
            " || execution(public int makeEchoCall())" +
            " || execution(public int cancelEchoCall())" +
            " || execution(public int reconnectStation())" +
            " || execution(public boolean stationAllowsPasswordChange())" +
            " || execution(public com.syratec.inf.station.StationInfo getStationInfo())" +
            " || execution(public java.lang.String getStationType())" +
            " || execution(public java.lang.String getDomainName())" +
            " || execution(public java.lang.Long getDomainId())" +
            " || execution(public java.lang.Long getPartitionId())" +
            " || execution(public void logout(long))" +
            " || execution(public void sendHeartbeat())" +
            " || execution(public com.syratec.cc.interfaces.HeartbeatConfig sendHeartbeat(java.lang.String))" +
            " || execution(public java.lang.Long getUserId())" +
            " || execution(public boolean isSystemUser())" +
            " || execution(public java.lang.String getUsername())" +
            " || execution(public java.lang.String getExtension())" +
            " || execution(public java.lang.String getFullName())" +
            " || execution(public boolean[] getFlags())" +
            " || execution(public long getServerUtcTimeMillis())" +
            " || execution(public java.lang.String getSupportURL())" +
            " || execution(public com.syratec.inf.SecureValue getSecureTopicTicket())" +
            " || execution(public com.syratec.inf.SecureValue getSecureReconnectTicket())" +
            " || execution(public void logoutUnchecked(long))" +
            " || execution(public java.lang.String getSessionId())" +
            " || execution(public java.lang.Boolean checkObjectExists(com.syratec.cc.objects.ObjectType, java.lang.String))" +
            " || execution(public void checkObjectExists(com.syratec.cc.objects.ObjectType, java.util.Collection<java.lang.Long>))" +
            " || execution(public java.util.Collection<java.lang.Long> getObjectsIds(com.syratec.cc.objects.ObjectType, java.util.Collection<java.lang.String>))" +
            " || execution(public java.util.Map<java.lang.String,java.lang.Long> getIdsByNames(com.syratec.cc.objects.ObjectType, java.util.Collection<java.lang.String>))" +
            " || execution(public java.util.Map<java.lang.Long,java.lang.String> getNamesByIds(com.syratec.cc.objects.ObjectType, java.util.Collection<java.lang.Long>))" +
            " || execution(public com.syratec.inf.interfaces.UserValue getUser(java.lang.String))" +
            " || execution(public com.syratec.inf.interfaces.UserValue getUser(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.UserValue> getUsers(java.lang.String))" +
            " || execution(public java.util.Map<java.lang.String,com.syratec.inf.interfaces.UserValue> getUsersByNames(java.util.Collection<java.lang.String>))" +
            " || execution(public com.syratec.cc.interfaces.UserGroupFullValue getSkill(java.lang.String))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.UserGroupFullValue> getSkills(java.lang.String))" +
            " || execution(public java.util.Map<java.lang.String,com.syratec.cc.interfaces.UserGroupFullValue> getSkillsByNames(java.util.Collection<java.lang.String>))" +
            " || execution(public java.lang.Long getCampaignId(java.lang.String))" +
            " || execution(public java.lang.String getCampaignName(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.PDCampaignValue getCampaign(java.lang.String))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.PDCampaignValue> getCampaigns(java.lang.String, java.lang.Integer))" +
            " || execution(public java.util.Collection<com.syratec.util.Pair<com.syratec.cc.interfaces.PDListValue,com.syratec.cc.interfaces.PDListStateValue>> getCampaignLists(java.lang.String))" +
            " || execution(public int getCampaignState(java.lang.String))" +
            " || execution(public com.syratec.scheduler.sum.SumAppClasses.SumSchedule getSumSchedule(java.lang.String))" +
            " || execution(public java.lang.Boolean wsIsScheduleRunning(java.lang.String))" +
            " || execution(public com.syratec.scheduler.sum.ImportResult wsGetScheduleResult(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.PDDispositionFullValue getDisposition(java.lang.String))" +
            " || execution(public java.lang.Long getDispositionId(java.lang.String))" +
            " || execution(public java.lang.Long getListId(java.lang.String))" +
            " || execution(public java.lang.String getListName(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.LocaleValue getLocale(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.LocaleValue getLocale(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.LocaleValue getDomainLocale())" +
            " || execution(public com.syratec.cc.interfaces.DialProfileFullValue getDialProfile(java.lang.String))" +
            " || execution(public java.lang.Long getDialProfileId(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.DialProfileValue getDialProfile(java.lang.Long))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.DialProfileFullValue> getDialProfiles())" +
            " || execution(public com.syratec.cc.interfaces.IvrScriptValue getIvrScript(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.IvrScriptValue getIvrScript(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.PromptValue getPromptValue(java.lang.String))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.LanguagePromptLightValue> getPromptsByNamePattern(java.lang.String))" +
            " || execution(public com.syratec.inf.interfaces.RemoteBlockFile getPromptFile(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.ReasonCodeLightValue getReasonCode(java.lang.String, com.syratec.inf.interfaces.ReasonCodeType))" +
            " || execution(public com.syratec.inf.interfaces.CRMLookupResult getCRMRecordsByCriteria(com.syratec.cc.interfaces.CrmCriteriaExt, com.syratec.inf.interfaces.CRMCursor, int))" +
            " || execution(public java.lang.String lockObject(java.lang.String, com.syratec.cc.objects.ObjectType))" +
            " || execution(public java.lang.String lockObject(java.lang.Long, com.syratec.cc.objects.ObjectType))" +
            " || execution(public void unlockObject(java.lang.String, com.syratec.cc.objects.ObjectType))" +
            " || execution(public void lockObjects(com.syratec.cc.objects.ObjectType, java.util.Collection<java.lang.Long>))" +
            " || execution(public void unlockObjects(com.syratec.cc.objects.ObjectType, java.util.Collection<java.lang.Long>))" +
            " || execution(public com.syratec.cc.interfaces.AgentGroupFullValue getAgentGroup(java.lang.String))" +
            " || execution(public java.lang.Long getAgentGroupId(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.AgentGroupFullValue getAgentGroup(java.lang.Long))" +
            " || execution(public java.lang.Long getUserProfileId(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.UserProfileFullValue getUserProfile(java.lang.String))" +
            " || execution(public com.syratec.cc.interfaces.CAVGroupValue getCallVariableGroup(java.lang.String))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.CAVFullValue> getCallVariablesFromGroup(java.lang.String))" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.CAVFullValue> getCallVariablesFromGroup(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.CAVFullValue getCallVariable(java.lang.String, java.lang.String))" +
            " || execution(public com.syratec.inf.interfaces.CRMFieldInfoLight getContactField(java.lang.String))" +
            " || execution(public com.syratec.inf.interfaces.CRMFieldInfoLight getContactField(java.lang.Long))" +
            " || execution(public com.syratec.cc.interfaces.ConnectorValue getClassicConnector(java.lang.String))" +
            " || execution(public java.util.Set<java.lang.String> getValidConnetorFieldNames())" +
            " || execution(public boolean getWebAnalyticsAgents())" +
            " || execution(public com.syratec.cc.interfaces.WebAnalyticsSettings getWebAnalyticsSettings())" +
            " || execution(public boolean canProcessVideo())" +
            " || execution(public com.syratec.cc.interfaces.ACDTaskSelectionMode getACDTaskSelectionMode())" +
            " || execution(public com.syratec.cc.interfaces.DomainExtensionsSettings getExtensionRange())" +
            " || execution(public boolean canUseSalesForceAgents())" +
            " || execution(public boolean canUseOraclePlusAgents())" +
            " || execution(public java.util.Map<com.syratec.inf.interfaces.AgentApplicationType,java.lang.String> getServiceProviderLoginURL())" +
            " || execution(public boolean canUsePlusSupervisors())" +
            " || execution(public com.syratec.cc.interfaces.supervisor.SupervisorMiscConfig getMiscConfig())" +
            " || execution(public java.lang.String getWebSupervisorURL())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.admin.TrustedOriginValue> getTrustedOrigins())" +
            " || execution(public java.lang.String getVerintScreenRecordingIdent(java.lang.Long))" +
            " || execution(public boolean isVerintAgentLevelPackages())" +
            " || execution(public java.util.Map<java.lang.Integer,java.lang.Boolean> getVerintPackages(java.lang.Long))" +
            " || execution(public java.util.Map<java.lang.Integer,java.lang.Boolean> getUserProfileVerintPackages(java.lang.Long))" +
            " || execution(public boolean canUseClearViewDashboard())" +
            " || execution(public java.lang.String getVisualizationUrl())" +
            " || execution(public com.syratec.cc.interfaces.SalesforceGatewaySettings getSalesforceGatewaySettings())" +
            " || execution(public java.lang.String getLoginURL())" +
            " || execution(public com.syratec.inf.interfaces.FileExportConfigurationValue getFileExportConfiguration())" +
            " || execution(public boolean isFtpUploadPaused())" +
            " || execution(public com.syratec.cc.interfaces.Five9AccessSettings getFive9AccessSettings())" +
            " || execution(public com.syratec.scheduler.sum.SumUiProperties getSumUiProperties())" +
            " || execution(public java.lang.String getCustomerIp())" +
            " || execution(public void setCustomerIp(java.lang.String))" +
            " || execution(public boolean isPartitionAdmin())" +
            " || execution(public java.util.Set<com.syratec.cc.interfaces.WebCustomizationValue> getWebCustomizationSettings())" +
            " || execution(public java.util.Collection<com.syratec.cc.interfaces.IvrResourceLightValue> getIvrResources())" +
            " || execution(public com.syratec.cc.interfaces.IvrResourceFullValue getIvrResource(long))" +
            " || execution(public long startFileExportRuleRun(long, long, long))" +
            " || execution(public void cancelFileExportRuleRun(long, long))" +
            " || execution(public boolean isSmsRoutingEnabled())" +
            " || execution(public java.util.Collection<com.syratec.inf.interfaces.StationGroupValue> getStationGroups())" +
            " || execution(public java.util.List<com.syratec.inf.interfaces.BlacklistedPasswordValue> getPasswordBlacklist())" +
            " || execution(public java.util.List<com.syratec.inf.interfaces.BlacklistedPasswordValue> getGlobalPasswordBlacklist())" +
            " || execution(public boolean isPasswordBlacklisted(com.syratec.inf.SecureValue))" +
            " || execution(public com.syratec.cc.interfaces.DomainColdTransferSettings getColdTransferSettings())" +
            " || execution(public com.syratec.cc.interfaces.UserLockoutStateValue getUserLockoutState(long))" +
            " || execution(public com.syratec.ivr.scheduler.domain.DomainScheduleValue getDomainSchedule(long))" +
            " || execution(public java.util.Collection<com.syratec.ivr.scheduler.domain.DomainScheduleValue> getDomainSchedules())" +
            " || execution(public com.syratec.inf.interfaces.SessionDetailsDto getSessionDetails())" +
            " || execution(public com.syratec.inf.interfaces.UserDetailsDto getUserDetails())" +
            " || execution(public com.syratec.inf.interfaces.DomainDetailsDto getDomainDetails())" +
            " || execution(public com.syratec.cc.interfaces.phoenix.PhoenixDomainInfo getPhoenixDomainInfo())"
    )
    void canRunDuringSwitchover() {
    }

    /**
     * Runs before a guarded method body. If the session reports read-only mode, the call is
     * refused with an exception; otherwise it returns and the method proceeds unchanged. Its
     * pointcut requires cannotRunDuringSwitchover, while rejectUnspecifiedSwitchover requires the
     * negation of it, so at most one of the two advices fires for any join point.
     */
    @Before("adminMethod() && !specialMethod() && cannotRunDuringSwitchover()")
    public void checkSwitchoverReadOnly(JoinPoint thisJoinPoint) {
        // For an execution join point this is the object whose method is running, that is, the
        // session implementation itself. For a static method it is null.
        Object o = thisJoinPoint.getThis();
        // The read-only flag is asked of the running session object, so each session answers for
        // itself. A null this, as for a static method, fails this test and goes to the else
        // branch.
        if (o instanceof UserSession) {
            boolean isReadOnly;

            // isReadOnly may throw the checked RemoteException, which this advice cannot declare.
            // The catch below turns it into an exception the woven method can propagate.
            try {
                // This call does not re-enter the advice, because specialMethod excludes
                // isReadOnly from both advice pointcuts.
                isReadOnly = ((UserSession) o).isReadOnly();
            } catch (RemoteException e) {
                // Thrown without a throws clause, so this type is unchecked. The original
                // RemoteException is kept as the cause, so callers see the transport failure
                // instead of a silent pass or block.
                CCRuntimeRemoteException roRemoteException = new CCRuntimeRemoteException(
                        "RemoteException happened while trying to find if the object is in read-only mode", e);
                // Logged at error level with the full stack before throwing, so the failure is
                // recorded on the server even if the caller swallows the exception.
                log.error(roRemoteException.getMessage(), roRemoteException);
                // When the flag cannot be read, the method is refused rather than allowed, so an
                // unreachable flag never lets a guarded change through.
                throw roRemoteException;
            }

            // Only the true case blocks. When the flag is false the advice returns normally and
            // the method body runs with its original arguments.
            if (isReadOnly) {
                // An unchecked exception, as the method has no throws clause. Callers of any
                // guarded method can receive it in read-only mode even though their interface
                // signatures do not list it.
                CannotPerformOperationDuringSwitchoverException switchoverException = new CannotPerformOperationDuringSwitchoverException(
                        "Cannot perform operation on quiescing host: the application is in read-only mode");
                // Logged at warn rather than error level, unlike the other failures here. A
                // refusal during a switchover is an expected outcome of this check, not a defect
                // in the call.
                log.warn(switchoverException.getMessage(), switchoverException);
                // Throwing from before-advice stops the join point, so the guarded method makes
                // none of its changes.
                throw switchoverException;
            }
        } else {
            // Reached when the running object is not a UserSession, or when it is null. The call
            // is refused here because, without a session, the read-only flag cannot be read.
            UnsupportedOperationException unsOpException = new UnsupportedOperationException(
                    "Object of incorrect type specified to perform the switchover check");
            // Logged at error level, since this means a signature in the cannot-run list matched
            // on an object that has no isReadOnly to ask.
            log.error(unsOpException.getMessage(), unsOpException);
            // Like the other branches, this blocks the method body rather than letting it run
            // unchecked.
            throw unsOpException;
        }
    }

    /**
     * Catches any method on the session types that is in neither list; without it, an unlisted
     * method would run with no switchover check at all. For example, a new public void foo() added
     * to CCAdminSession matches adminMethod, is not isReadOnly, and is in neither list, so every
     * call to it throws here until its signature is added to one of the lists.
     */
    @Before("adminMethod() && !specialMethod() && !canRunDuringSwitchover() && !cannotRunDuringSwitchover()")
    public void rejectUnspecifiedSwitchover(JoinPoint.StaticPart thisJoinPointStaticPart) {
        // The signature names the unlisted method, and the path from getThisFileName points at
        // this aspect's source, so the warning says which list needs a new entry. Only the static
        // part of the join point is needed, as the signature does not depend on the running
        // instance.
        log.warn("Definition of \"{}\" method is probably missing in \"{}\"",
                thisJoinPointStaticPart.getSignature(), getThisFileName());
        // Thrown whether or not the session is in read-only mode. An unlisted method is refused
        // even in normal operation, not only during a switchover.
        UnsupportedOperationException unsOpException = new UnsupportedOperationException(
                "It is not specified if the operation can be performed during switchover or not");
        // This is the second log for the same call: the warning above names the method, and this
        // entry carries the stack of the refused call.
        log.error(unsOpException.getMessage(), unsOpException);
        // Stops the join point, so an unlisted method never reaches its body.
        throw unsOpException;
    }

    /**
     * Builds an approximate source path for the log message by joining the directory or archive
     * this class was loaded from, the package directories and the source file name. It is used
     * only for logging and does not touch the file system.
     */
    private static String getThisFileName() {
        // Stays as it is when the protection domain has no code source, so the result then holds
        // only the package path and file name after the leading "/".
        String projectPathEncoded = "";
        // The code source location is a URL, so its path part may hold percent-escapes, which are
        // decoded below.
        CodeSource cs = MgrSwitchoverAdminRestrictions.class.getProtectionDomain().getCodeSource();
        // A class can be loaded without a code source, so this guards the getLocation call.
        if (cs != null) {
            // Only the path part of the location is kept, so for a file URL the scheme is dropped.
            projectPathEncoded = cs.getLocation().getPath();
        }

        // Collects the pieces in order: location, "/", package directories, file name.
        StringBuilder fullFileName = new StringBuilder();
        // URLDecoder also turns "+" into a space, so a literal plus in the directory name would
        // appear as a space in the logged path.
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            fullFileName.append(URLDecoder.decode(projectPathEncoded, "UTF-8"));
            // Separates the location from the package path. It sits inside the try, so it is
            // skipped together with the location if decoding fails.
            fullFileName.append("/");
        } catch (UnsupportedEncodingException e) {
            // Decoding failure only degrades the log text. The method still returns the package
            // path and file name instead of throwing.
            log.warn("Unable to decode path \"{}\"", projectPathEncoded, e);
        }
        // Index 1 is taken because index 0 is normally the getStackTrace frame itself, leaving
        // this method's own frame at 1. The class named is therefore this aspect class, not the
        // caller of the advice.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[1];
        // The fully qualified class name is split on dots into package parts and the simple name.
        // For com.syratec.aop.MgrSwitchoverAdminRestrictions that gives 4 parts, and the loop
        // appends the first 3 as "com/syratec/aop/".
        String[] pathParts = stackTraceElement.getClassName().split("\\.");
        // Stops one short of the end, so the last part, the simple class name, is not added as a
        // directory. The file name from the frame stands in its place.
        for (int i = 0; i < pathParts.length - 1; i++) {
            // Appends one package level, for example "syratec" on the second pass.
            fullFileName.append(pathParts[i]);
            // Each package level ends with a separator, so the file name appended below lands
            // directly inside the last package directory.
            fullFileName.append("/");
        }

        // The file name comes from debug information in the class file. Without it the frame
        // reports null and the text "null" is appended. The result looks like "/my
        // dir/classes/com/syratec/aop/MgrSwitchoverAdminRestrictions.java".
        fullFileName.append(stackTraceElement.getFileName());
        // Always returns a string, never null, even when the code source or the debug file name is
        // absent.
        return fullFileName.toString();
    }
}
