/*
 * Local entity view of one domain's settings record, keyed by a Long, with get/set pairs for ANI
 * strings, voicemail-to-email limits, password and lockout policy, SSL handling, recording upload
 * and path pattern, agent and ACD behavior, extension numbering and several integration settings.
 * Password policy counts are boxed Integers, while extension lengths and voicemail size are
 * primitive ints. Several accessors work through XML: getDomainConfig and the recording path
 * pattern methods declare XMLConfig exceptions that callers must handle.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.fileTransfer.core.pathPattern.RecordingPathPattern;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.util.XMLConfig;

public interface DomainSettingsLocal extends EntityLocal<Long> {
    public String getAni();
    public void setAni(String val);

    public String getDidAni();
    public void setDidAni(String didAni);

    /**
     * Raw settings text; the parsed form is obtained through getDomainConfig, which can fail with
     * XMLConfigException.
     */
    public String getSettings();
    public void setSettings(String val);

    public String getVm2EmailReplyToAddr();
    public void setVm2EmailReplyToAddr(String vm2EmailReplyToAddr);

    public int getVm2EmailMaxVmSize();
    public void setVm2EmailMaxVmSize(int vm2EmailMaxVmSize);

    /**
     * These policy values are boxed Integers, so null can be stored, and callers that unbox them
     * must check for it first.
     */
    public Integer getMinPasswordLength();
    public void setMinPasswordLength(Integer minPassLength);

    public Integer getMinCapitalCharsCount();
    public void setMinCapitalCharsCount(Integer minCapitalCharsCount);

    public Integer getMinDigitalCharsCount();
    public void setMinDigitalCharsCount(Integer minDigitalCharsCount);

    public Integer getMinSpecialCharsCount();
    public void setMinSpecialCharsCount(Integer minSpecialCharsCount);

    public Integer getAdminLockoutLimit();
    public void setAdminLockoutLimit(Integer adminLockoutLimit);

    public Integer getUserLockoutLimit();
    public void setUserLockoutLimit(Integer userLockoutLimit);

    public Integer getPasswordExpiration();
    public void setPasswordExpiration(Integer passwordExpiration);

    public Integer getPasswordHistorySize();
    public void setPasswordHistorySize(Integer passwordHistorySize);

    public boolean getCanResetPassword();
    public void setCanResetPassword(boolean canResetPassword);

    public boolean getQuestionCannotContainPassword();
    public void setQuestionCannotContainPassword(boolean questionCannotContainPassword);

    boolean getSslAcceptAllCertificates();
    void setSslAcceptAllCertificates(boolean sslAcceptAllCertificates);

    DomainConfig getDomainConfig() throws XMLConfig.XMLConfigException;

    /**
     * The spelling Patten is part of the method name, so implementations and callers must use it
     * as written.
     */
    RecordingPathPattern getRecordingPathPatten()
            throws XMLConfig.XMLConfigException,
            CustomizablePathXMLConfig.UnknownXMLElementException;


    void setRecordingPathPatten(RecordingPathPattern recordingPathPattern)
            throws XMLConfig.XMLConfigException,
            CustomizablePathXMLConfig.UnknownXMLElementException;

    boolean getDeleteRecordingOnFTPUpload();
    void setDeleteRecordingOnFTPUpload(boolean val);

    long getSoftphoneDefaultFlags();
    void setSoftphoneDefaultFlags(long softphoneDefaultFlags);

    GracefulAgentStateTransitionSettings getGracefulAgentStateTransitionSettings();
    void setGracefulAgentStateTransitionSettings(GracefulAgentStateTransitionSettings gracefulAgentStateTransitionSettings);

    ACDTaskSelectionMode getACDTaskSelectionMode();
    void setACDTaskSelectionMode(ACDTaskSelectionMode acdTaskSelectionMode);

    OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritization();
    void setOutboundCampaignPrioritization(OutboundCampaignPrioritizationSettings outboundCampaignPrioritizationSettings);

    Long getLocaleId();
    void setLocaleId(Long localeId);

    UnifiedCommunicationSettings getUnifiedCommunicationSettings();
    void setUnifiedCommunicationSettings(UnifiedCommunicationSettings unifiedCommunicationSettings);

    WebAnalyticsSettings getWebAnalyticsSettings();
    void setWebAnalyticsSettings(WebAnalyticsSettings webAnalyticsSettings);

    int getMinExtLen();
    void setMinExtLen(int minExtLen);

    int getMaxExtLen();
    void setMaxExtLen(int maxExtLen);

    String getMinGenExt();
    void setMinGenExt(String minGenExt);

    DomainExtensionsSettings getExtensionsRange();
    void setExtensionsRange(DomainExtensionsSettings extensionsRange);

    DomainColdTransferSettings getColdTransferSettings();
    void setColdTransferSettings(DomainColdTransferSettings coldTransferSettings);

    Integer getAllowedSpecialSymbols();
    void setAllowedSpecialSymbols(Integer allowedSpecialSymbols);

    String getVisualizationUrl();
    void setVisualizationUrl(String visualizationUrl);

    SalesforceGatewaySettings getSalesforceGatewaySettings();
    void setSalesforceGatewaySettings(SalesforceGatewaySettings salesforceGatewaySettings);

    Five9AccessSettings getFive9AccessSettings();

    /**
     * Unlike the other setters, this one declares a checked exception, so it can refuse the
     * settings it is given.
     */
    void setFive9AccessSettings(Five9AccessSettings five9AccessSettings)
            throws Five9AccessIncorrectSettingsException;

    Integer getLockoutDuration();
    void setLockoutDuration(Integer lockoutDuration);

    /**
     * Boxed Long, so the update time can be null.
     */
    Long getPasswordPolicyUpdateTime();
    void setPasswordPolicyUpdateTime(Long passwordPolicyUpdateTime);

    /**
     * Read-only here: this interface declares no setter for the combined policy.
     */
    PwdPolicy getPasswordPolicy();
}
