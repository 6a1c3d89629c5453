package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.util.XMLConfig;

import java.util.Collection;
import java.util.Map;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * Local interface for DomainBean.
 */
public interface DomainLocal
    extends EJBLocalObject, NamedObject
{

    /**
     * Get accessor for persistent attribute 'id'.
     */
    public Long getId();
    
    /**
     * Interface of the domain entity. Most of it consists of persistent-attribute accessors; the
     * methods after the NAS and OTG sections build derived views such as connection and
     * configuration info.
     */
    public String getEntityVersion();
    
    public void setEntityVersion(String entityVersion);


    /**
     * There is no matching setter, so callers cannot change this value through this interface.
     */
    public String getSoftwareVersion();

    /**
     * Get accessor for persistent attribute 'name'.
     */
    public String getName();

    /**
     * Set accessor for persistent attribute 'name'.
     */
    public void setName(String newName);

    /**
     * Get accessor for persistent attribute 'cnam'.
     */
    public String getCnam();

    /**
     * Set accessor for persistent attribute 'cnam'.
     */
    public void setCnam(String newCnam);

    /**
     * Get accessor for persistent attribute 'flags'.
     */
    public long getFlags();

    /**
     * Set accessor for persistent attribute 'flags'.
     */
    public void setFlags(long newFlags);

    /**
     * Get accessor for persistent attribute 'domainType'.
     */
    public DomainTypeLocal getDomainType();

    /**
     * Set accessor for persistent attribute 'domainType'.
     */
    public void setDomainType(DomainTypeLocal newDomainType);

    /**
     * Get accessor for persistent attribute 'partition'.
     */
    public PartitionLocal getPartition();

    /**
     * Get accessor for persistent attribute 'loggingProject'.
     */
    public LoggingProjectLocal getLoggingProject();

    /**
     * Set accessor for persistent attribute 'loggingProject'.
     */
    public void setLoggingProject(LoggingProjectLocal newLoggingProject);
    
    
    /**
     * Returns only the key of the logging project, so a caller that needs nothing more can skip
     * loading the related entity.
     */
    public Long getLoggingProjectId();

    /**
     * Get accessor for persistent attribute 'farm'.
     */
    public FarmLocal getFarm();

    /**
     * Set accessor for persistent attribute 'farm'.
     */
    public void setFarm(FarmLocal newFarm);
    
    /**
     * Returns only the farm key, with no need to fetch the farm entity.
     */
    public Long getFarmId();

    /**
     * Get accessor for persistent attribute 'pdcNvoipFarm'.
     */
    public FarmLocal getPdcNvoipFarm();

    /**
     * Set accessor for persistent attribute 'pdcNvoipFarm'.
     */
    public void setPdcNvoipFarm(FarmLocal newPdcNvoipFarm);

    /**
     * Get accessor for persistent attribute 'bdcNvoipFarm'.
     */
    public FarmLocal getBdcNvoipFarm();

    /**
     * Set accessor for persistent attribute 'bdcNvoipFarm'.
     */
    public void setBdcNvoipFarm(FarmLocal newBdcNvoipFarm);

    /**
     * Get accessor for persistent attribute 'pdcTextFarm'.
     */
    public FarmLocal getPdcTextFarm();

    /**
     * Set accessor for persistent attribute 'pdcTextFarm'.
     */
    public void setPdcTextFarm(FarmLocal newPdcTextFarm);

    /**
     * Get accessor for persistent attribute 'bdcTextFarm'.
     */
    public FarmLocal getBdcTextFarm();

    /**
     * Set accessor for persistent attribute 'bdcTextFarm'.
     */
    public void setBdcTextFarm(FarmLocal newBdcTextFarm);

    /**
     * Get accessor for persistent attribute 'pdcWsDedicatedServer'.
     */
    public HostLocal getPdcWsDedicatedServer();

    /**
     * Set accessor for persistent attribute 'pdcWsDedicatedServer'.
     */
    public void setPdcWsDedicatedServer(HostLocal newPdcWsDedicatedServer);

    /**
     * Get accessor for persistent attribute 'bdcWsDedicatedServer'.
     */
    public HostLocal getBdcWsDedicatedServer();

    /**
     * Set accessor for persistent attribute 'bdcWsDedicatedServer'.
     */
    public void setBdcWsDedicatedServer(HostLocal newBdcWsDedicatedServer);

    /**
     * Get related entity ejb using foreign key on target entity ejb.
     */
    public UserMainLocal getUser();




    /**
     * Get accessor for persistent attribute 'domainHost'.
     */
    public DomainHostLocal getDomainHost();

    /**
     * Set accessor for persistent attribute 'domainHost'.
     */
    public void setDomainHost(DomainHostLocal newDomainHost);

    /**
     * Get accessor for persistent attribute 'domainHostId'.
     */
    public Long getDomainHostId();
    

    /**
     * Get accessor for persistent attribute 'backupDataCenterDomainHost'.
     */
    public DomainHostLocal getBackupDCDomainHost();

    /**
     * Set accessor for persistent attribute 'backupDataCenterDomainHost'.
     */
    public void setBackupDCDomainHost(DomainHostLocal newBackupDCDomainHost);

    /**
     * Get accessor for the id of persistent attribute 'backupDataCenterDomainHost'.
     */
    public Long getBackupDCDomainHostId();



    /**
     * Get accessor for persistent attribute 'telephonyHost'.
     */
    public DomainHostLocal getTelephonyHost();

    /**
     * Set accessor for persistent attribute 'telephonyHost'.
     */
    public void setTelephonyHost(DomainHostLocal newTelephonyHost);


    /**
     * Get accessor for persistent attribute 'backupDataCenterTelephonyHost'.
     */
    public DomainHostLocal getBackupDCTelephonyHost();

    /**
     * Set accessor for persistent attribute 'backupDataCenterTelephonyHost'.
     */
    public void setBackupDCTelephonyHost(DomainHostLocal newBackupDCTelephonyHost);





    /**
     * Get accessor for persistent attribute 'holdMusic'.
     */
    public String getHoldMusic();

    /**
     * Set accessor for persistent attribute 'holdMusic'.
     */
    public void setHoldMusic(String newHoldMusic);

    /**
     * Get accessor for persistent attribute 'backupMsg'.
     */
    public String getBackupMsg();

    /**
     * Set accessor for persistent attribute 'backupMsg'.
     */
    public void setBackupMsg(String newBackupMsg);

    /**
     * Get accessor for persistent attribute 'WFMAddress'.
     */
    public String getWFMAddress();

    /**
     * Set accessor for persistent attribute 'WFMAddress'.
     */
    public void setWFMAddress(String newWFMAddress);

    /**
     * Get accessor for persistent attribute 'wfmPrimaryRisAddress'.
     */
    public String getWfmPrimaryRisAddress();

    /**
     * Set accessor for persistent attribute 'wfmPrimaryRisAddress'.
     */
    public void setWfmPrimaryRisAddress(String newWfmPrimaryRisAddress);

    /**
     * Get accessor for persistent attribute 'wfmSecondaryRisAddress'.
     */
    public String getWfmSecondaryRisAddress();

    /**
     * Set accessor for persistent attribute 'wfmSecondaryRisAddress'.
     */
    public void setWfmSecondaryRisAddress(String newWfmSecondaryRisAddress);

    /**
     * Get accessor for persistent attribute 'wfmEmAddress'.
     */
    public String getWfmEmAddress();

    /**
     * Set accessor for persistent attribute 'wfmEmAddress'.
     */
    public void setWfmEmAddress(String newWfmEmAddress);

    /**
     * Get accessor for persistent attribute 'wfmVerintCode'.
     */
    public String getWfmVerintCode();

    /**
     * Set accessor for persistent attribute 'wfmVerintCode'.
     */
    public void setWfmVerintCode(String newWfmVerintCode);

    /**
     * Get accessor for persistent attribute 'wfmVerintFlags'.
     */
    public long getWfmVerintFlags();

    /**
     * Set accessor for persistent attribute 'wfmVerintFlags'.
     */
    public void setWfmVerintFlags(long newWfmVerintFlags);

    /**
     * Get accessor for persistent attribute 'wfmQueueType'.
     */
    public Integer getWfmQueueType();

    /**
     * Set accessor for persistent attribute 'wfmQueueType'.
     */
    public void setWfmQueueType(Integer newWfmQueueType);

    /**
     * Get accessor for persistent attribute 'wfmOutboundStatsPeriod'.
     */
    public int getWfmOutboundStatsPeriod();

    /**
     * Set accessor for persistent attribute 'wfmOutboundStatsPeriod'.
     */
    public void setWfmOutboundStatsPeriod(int newWfmOutboundStatsPeriod);

    /**
     * Get accessor for persistent attribute 'wfmInboundStatsPeriod'.
     */
    public int getWfmInboundStatsPeriod();

    /**
     * Set accessor for persistent attribute 'wfmInboundStatsPeriod'.
     */
    public void setWfmInboundStatsPeriod(int newWfmInboundStatsPeriod);

    /**
     * Get accessor for persistent attribute 'wfmAgentStatePeriod'.
     */
    public int getWfmAgentStatePeriod();

    /**
     * Set accessor for persistent attribute 'wfmAgentStatePeriod'.
     */
    public void setWfmAgentStatePeriod(int newWfmAgentStatePeriod);

    /**
     * Get accessor for persistent attribute 'wfmListStatsPeriod'.
     */
    public int getWfmListStatsPeriod();

    /**
     * Set accessor for persistent attribute 'wfmListStatsPeriod'.
     */
    public void setWfmListStatsPeriod(int newWfmListStatsPeriod);

    /**
     * Get accessor for persistent attribute 'supervisorStatsFullUpdateIntervalMinutes'.
     */
    public int getSupervisorStatsFullUpdateIntervalMinutes();

    /**
     * Set accessor for persistent attribute 'supervisorStatsFullUpdateIntervalMinutes'.
     */
    public void setSupervisorStatsFullUpdateIntervalMinutes(int newSupervisorStatsFullUpdateIntervalMinutes);
    
    /**
     * Get accessor for persistent attribute 'domainWSLimits'.
     */
    public Collection getDomainWSLimits();

    /**
     * Get accessor for persistent attribute 'wfmVerintReportUserId'.
     */
    public Long getWfmVerintReportUserId();

    /**
     * Set accessor for persistent attribute 'wfmVerintReportUserId'.
     */
    public void setWfmVerintReportUserId(Long newWfmVerintReportUserId);

    /**
     * Get accessor for persistent attribute 'wfmVerintTimezone'.
     */
    public String getWfmVerintTimezone();

    /**
     * Set accessor for persistent attribute 'wfmVerintTimezone'.
     */
    public void setWfmVerintTimezone(String newWfmVerintTimezone);

    /**
     * Get accessor for persistent attribute 'wfmVerintShiftStartTime'.
     */
    public int getWfmVerintShiftStartTime();

    /**
     * Set accessor for persistent attribute 'wfmVerintShiftStartTime'.
     */
    public void setWfmVerintShiftStartTime(int newWfmVerintShiftStartTime);

    /**
     * Get accessor for persistent attribute 'wfmMultichannelEmailBySkillInboundStats'.
     */
    public Integer getWfmMultichannelEmailBySkillInboundStats();

    /**
     * Set accessor for persistent attribute 'wfmMultichannelEmailBySkillInboundStats'.
     */
    public void setWfmMultichannelEmailBySkillInboundStats(Integer newWfmMultichannelEmailBySkillInboundStats);

    /**
     * Get accessor for persistent attribute 'wfmMultichannelEmailByCampaignInboundStats'.
     */
    public Integer getWfmMultichannelEmailByCampaignInboundStats();

    /**
     * Set accessor for persistent attribute 'wfmMultichannelEmailByCampaignInboundStats'.
     */
    public void setWfmMultichannelEmailByCampaignInboundStats(Integer newWfmMultichannelEmailByCampaignInboundStats);

    /**
     * Get accessor for persistent attribute 'wfmMultichannelChatBySkillInboundStats'.
     */
    public Integer getWfmMultichannelChatBySkillInboundStats();

    /**
     * Set accessor for persistent attribute 'wfmMultichannelChatBySkillInboundStats'.
     */
    public void setWfmMultichannelChatBySkillInboundStats(Integer newWfmMultichannelChatBySkillInboundStats);

    /**
     * Get accessor for persistent attribute 'wfmMultichannelChatByCampaignInboundStats'.
     */
    public Integer getWfmMultichannelChatByCampaignInboundStats();

    /**
     * Set accessor for persistent attribute 'wfmMultichannelChatByCampaignInboundStats'.
     */
    public void setWfmMultichannelChatByCampaignInboundStats(Integer newWfmMultichannelChatByCampaignInboundStats);

    /**
     * Get accessor for persistent attribute 'billingURL'.
     */
    public String getBillingURL();

    /**
     * Set accessor for persistent attribute 'billingURL'.
     */
    public void setBillingURL(String newBillingURL);

    /**
     * Get accessor for persistent attribute 'soCoCareURL'.
     */
    public String getSoCoCareURL();

    /**
     * Set accessor for persistent attribute 'soCoCareURL'.
     */
    public void setSoCoCareURL(String newSoCoCareURL);

    /**
     * Get accessor for persistent attribute 'backupDataCenterSoCoCareURL'.
     */
    public String getBackupDataCenterSoCoCareURL();

    /**
     * Set accessor for persistent attribute 'backupDataCenterSoCoCareURL'.
     */
    public void setBackupDataCenterSoCoCareURL(String newBackupDataCenterSoCoCareURL);

    /**
     * Get accessor for persistent attribute 'soCoCareReportsURL'.
     */
    public String getSoCoCareReportsURL();

    /**
     * Set accessor for persistent attribute 'soCoCareReportsURL'.
     */
    public void setSoCoCareReportsURL(String newSoCoCareReportsURL);
    

    /**
     * This is the only pair of this kind that has no attribute comment; it is a plain get and set
     * of a string.
     */
    public String getSocketType();

    public void setSocketType(String newSocketType);

    
    /**
     * Get accessor for persistent attribute 'ftpMaster'.
     */
    public FtpLocal getFtpMaster();

    /**
     * Set accessor for persistent attribute 'ftpMaster'.
     */
    public void setFtpMaster(FtpLocal newFtpMaster);

    /**
     * Get accessor for persistent attribute 'ftpMasterId'.
     */
    public Long getFtpMasterId();

    /**
     * Get accessor for persistent attribute 'ftpBackup'.
     */
    public FtpLocal getFtpBackup();

    /**
     * Set accessor for persistent attribute 'ftpBackup'.
     */
    public void setFtpBackup(FtpLocal newFtpBackup);

    /**
     * Get accessor for persistent attribute 'ftpBackupId'.
     */
    public Long getFtpBackupId();

    /**
     * Get accessor for persistent attribute 'onlyNightRecordingsUpload'.
     */
    public boolean isOnlyNightRecordingsUpload();

    /**
     * Set accessor for persistent attribute 'onlyNightRecordingsUpload'.
     */
    public void setOnlyNightRecordingsUpload(boolean newOnlyNightRecordingsUpload);

    /**
     * Gets the value of mainFtpSchedule
     *
     * @return the value of mainFtpSchedule
     */
    public String getMainFtpSchedule();

    /**
     * Sets the value of mainFtpSchedule
     *
     * @param mainFtpSchedule Value to assign to mainFtpSchedule
     */
    public void setMainFtpSchedule(String mainFtpSchedule);

    /**
     * Get accessor for persistent attribute 'agentFromId'.
     */
    public String getAgentFromId();

    /**
     * Set accessor for persistent attribute 'agentFromId'.
     */
    public void setAgentFromId(String newAgentFromId);

    /**
     * Get accessor for persistent attribute 'reportFtpHostname'.
     */
    public String getReportFtpHostname();

    /**
     * Set accessor for persistent attribute 'reportFtpHostname'.
     */
    public void setReportFtpHostname(String newReportFtpHostname);

    /**
     * Get accessor for persistent attribute 'reportFtpUsername'.
     */
    public String getReportFtpUsername();

    /**
     * Set accessor for persistent attribute 'reportFtpUsername'.
     */
    public void setReportFtpUsername(String newReportFtpUsername);

    /**
     * Get accessor for persistent attribute 'reportFtpPassword'.
     */
    public String getReportFtpPassword();

    /**
     * Set accessor for persistent attribute 'reportFtpPassword'.
     */
    public void setReportFtpPassword(String newReportFtpPassword);

    /**
     * Get accessor for persistent attribute 'retentionPeriod'.
     */
    public Integer getRetentionPeriod();

    /**
     * Set accessor for persistent attribute 'retentionPeriod'.
     */
    public void setRetentionPeriod(Integer newRetentionPeriod);

    /**
     * Get accessor for persistent attribute 'trashRetentionPeriod'.
     */
    public Integer getTrashRetentionPeriod();

    /**
     * Set accessor for persistent attribute 'trashRetentionPeriod'.
     */
    public void setTrashRetentionPeriod(Integer newTrashRetentionPeriod);

    /**
     * Get accessor for persistent attribute 'legalHoldEffectiveDate'.
     */
    public Long getLegalHoldEffectiveDate();

    /**
     * Set accessor for persistent attribute 'legalHoldEffectiveDate'.
     */
    public void setLegalHoldEffectiveDate(Long newLegalHoldEffectiveDate);

    /**
     * Get accessor for persistent attribute 'legalHoldExpirationDate'.
     */
    public Long getLegalHoldExpirationDate();

    /**
     * Set accessor for persistent attribute 'legalHoldExpirationDate'.
     */
    public void setLegalHoldExpirationDate(Long newLegalHoldExpirationDate);

    /**
     * Get accessor for persistent attribute 'textChannelDataRetention'.
     */
    public long getTextChannelDataRetention();

    /**
     * Set accessor for persistent attribute 'textChannelDataRetention'.
     */
    public void setTextChannelDataRetention(long newTextChannelDataRetention);

    /**
     * Get accessor for persistent attribute 'routeSets'.
     */
    public Collection getRouteSets();

    /**
     * Get related entity ejb using foreign key on target entity ejb.
     */
    public Collection getDomainNases();

    /**
     * Get accessor for persistent attribute 'DomainNasAddl'.
     */
    public Collection getDomainNasAddls();

    /**
     * Get related entity ejb using foreign key on target entity ejb.
     */
    public NASLocal getRecordingsNas();

    /**
     * Set accessor for persistent attribute 'recordingsNas'.
     */
    public void setRecordingsNas(NASLocal newRecordingsNas);

    /**
     * Get related entity ejb using foreign key on target entity ejb.
     */
    public NASLocal getBackupDataCenterRecordingsNas();

    /**
     * Set accessor for persistent attribute 'backupDataCenterRecordingsNas'.
     */
    public void setBackupDataCenterRecordingsNas(NASLocal newBackupDataCenterRecordingsNas);

    /**
     * Get related entity ejb using foreign key on target entity ejb.
     */
    public NASLocal getPromptsNas();

    /**
     * Set accessor for persistent attribute 'promptsNas'.
     */
    public void setPromptsNas(NASLocal newPromptsNas);

    /**
     * Get related entity ejb using foreign key on target entity ejb.
     */
    public NASLocal getBackupDataCenterPromptsNas();

    /**
     * Set accessor for persistent attribute 'backupDataCenterPromptsNas'.
     */
    public void setBackupDataCenterPromptsNas(NASLocal newBackupDataCenterPromptsNas);

    /**
     * Get related entity ejb using foreign key on target entity ejb.
     */
    public NASLocal getResourcesNas();

    /**
     * Set accessor for persistent attribute 'resourcesNas'.
     */
    public void setResourcesNas(NASLocal newResourcesNas);

    /**
     * Get related entity ejb using foreign key on target entity ejb.
     */
    public NASLocal getBackupDataCenterResourcesNas();

    /**
     * Set accessor for persistent attribute 'backupDataCenterResourcesNas'.
     */
    public void setBackupDataCenterResourcesNas(NASLocal newBackupDataCenterResourcesNas);

    /**
     * Get related entity ejb using foreign key on target entity ejb.
     */
    public NASLocal getBackupDataCenterAttachmentsNas();

    /**
     * Set accessor for persistent attribute 'backupDataCenterAttachmentsNas'.
     */
    public void setBackupDataCenterAttachmentsNas(NASLocal newBackupDataCenterAttachmentsNas);

    /**
     * Get related entity ejb using foreign key on target entity ejb.
     */
    public NASLocal getAttachmentsNas();

    /**
     * Set accessor for persistent attribute 'attachmentsNas'.
     */
    public void setAttachmentsNas(NASLocal newAttachmentsNas);

    /**
     * Get accessor for persistent attribute 'attachmentsRetentionPeriod'.
     */
    public Integer getAttachmentsRetentionPeriod();

    /**
     * Set accessor for persistent attribute 'attachmentsRetentionPeriod'.
     */
    public void setAttachmentsRetentionPeriod(Integer newAttachmentsRetentionPeriod);

    /**
     * Get accessor for persistent attribute 'attachmentsTrashRetentionPeriod'.
     */
    public Integer getAttachmentsTrashRetentionPeriod();

    /**
     * Set accessor for persistent attribute 'attachmentsTrashRetentionPeriod'.
     */
    public void setAttachmentsTrashRetentionPeriod(Integer newAttachmentsTrashRetentionPeriod);

    /**
     * Get accessor for persistent attribute 'geoDataset'.
     */
    public GeoDatasetLocal getGeoDataset();

    /**
     * Set accessor for persistent attribute 'geoDataset'.
     */
    public void setGeoDataset(GeoDatasetLocal newGeoDataset);

    /**
     * Get accessor for the id of persistent attribute 'geoDataset'.
     */
    public Long getGeoDatasetId();

    /**
     * Get accessor for persistent attribute 'niceCtiHost'.
     */
    public String getNiceCtiHost();

    /**
     * Set accessor for persistent attribute 'niceCtiHost'.
     */
    public void setNiceCtiHost(String newNiceCtiHost);

    /**
     * Get accessor for persistent attribute 'backupNiceCtiHost'.
     */
    public String getBackupNiceCtiHost();

    /**
     * Set accessor for persistent attribute 'backupNiceCtiHost'.
     */
    public void setBackupNiceCtiHost(String newBackupNiceCtiHost);

    /**
     * Get accessor for persistent attribute 'questCantContainPwd'.
     */
    public boolean getQuestCantContainPwd();

    /**
     * Set accessor for persistent attribute 'questCantContainPwd'.
     */
    public void setQuestCantContainPwd(boolean newQuestCantContainPwd);

    /**
     * Get accessor for persistent attribute 'canResetPassword'.
     */
    public boolean getCanResetPassword();

    /**
     * Set accessor for persistent attribute 'canResetPassword'.
     */
    public void setCanResetPassword(boolean newCanResetPassword);

    /**
     * Get accessor for persistent attribute 'useDefaultOtg'.
     */
    public boolean getUseDefaultOtg();

    /**
     * Set accessor for persistent attribute 'useDefaultOtg'.
     */
    public void setUseDefaultOtg(boolean newUseDefaultOtg);

    /**
     * Get accessor for persistent attribute 'voiceStreamOtg'.
     */
    public String getVoiceStreamOtg();

    /**
     * Set accessor for persistent attribute 'voiceStreamOtg'.
     */
    public void setVoiceStreamOtg(String newVoiceStreamOtg);

    /**
     * Get accessor for persistent attribute 'thirdPartyOtg'.
     */
    public String getThirdPartyOtg();

    /**
     * Set accessor for persistent attribute 'thirdPartyOtg'.
     */
    public void setThirdPartyOtg(String newThirdPartyOtg);

    /**
     * Get accessor for persistent attribute 'sipRecOtgName'.
     */
    public String getSipRecOtgName();

    /**
     * Set accessor for persistent attribute 'sipRecOtgName'.
     */
    public void setSipRecOtgName(String newSipRecOtgName);

    /**
     * Calculates the default OTG name.
     */
    public String calcDefaultOtg();

    /**
     * Get accessor for persistent attribute 'clientLoggingLevel'.
     */
    public Integer getClientLoggingLevel();

    /**
     * Set accessor for persistent attribute 'clientLoggingLevel'.
     */
    public void setClientLoggingLevel(Integer newClientLoggingLevel);


    /**
     * Builds a DomainKeyValue holding just the id and name, which makes it a light handle that is
     * easy to serialize.
     */
    public DomainKeyValue getDomainKeyValue();

    /**
     * Throws FinderException when a related entity needed for the connection info cannot be found.
     */
    public DBInfo getDBInfo()
        throws FinderException;
    
    /**
     * Can fail with FinderException in the same way as getDBInfo.
     */
    public DSInfo getDSInfo()
        throws FinderException;
    
    /**
     * Can fail with FinderException while it looks up related records.
     */
    public CustomerInfo getCustomerInfo() throws FinderException;

    /**
     * Answers whether a backup data center is configured for this domain; callers check it before
     * using the backup (bdc and backup-data-center) accessors.
     */
    public boolean isBdcConfigured();
    
    /**
     * Returns the settings entity of this domain.
     */
    public DomainSettingsLocal getDomainSettings();
    
    /**
     * Throws XMLConfig.XMLConfigException when the stored configuration cannot be parsed.
     */
    public DomainConfig getDomainConfig() throws XMLConfig.XMLConfigException;
    
    public CloudEnvLocal getCloudEnv();

    /**
     * Returns the key of the cloud environment without loading the entity.
     */
    public Long getCloudEnvId();

    public void setCloudEnv(CloudEnvLocal newCloudEnv);
    
    public boolean isPCODomain();
    
    public boolean canUseDifferentSoftphones();
    
    /**
     * Returns a short text form of the domain for log lines.
     */
    public String str4Log();

    public Collection getFileReplications();

    /**
     * Replaces the whole collection of related domains rather than adding to it.
     */
    public void setFileReplications(Collection domains);

    /**
     * Returns data built from the file replications, distinct from the entity collection that
     * getFileReplications returns.
     */
    public Collection getFileReplicationsData();

    /**
     * Gets the value of enabled
     *
     * @return the value of enabled
     */
    public boolean isEnabled();

    /**
     * Gets the value of notes
     *
     * @return the value of notes
     */
    public String getNotes();

    /**
     * Sets the value of notes
     *
     * @param notes Value to assign to notes
     */
    public void setNotes(String notes);

    /**
     * Gets the value of retentionComments
     *
     * @return the value of retentionComments
     */
    public String getRetentionComments();

    /**
     * Sets the value of retentionComments
     *
     * @param retentionComments Value to assign to retentionComments
     */
    public void setRetentionComments(String retentionComments);

    /**
     * There are three separate heartbeat configurations, one each for admin, agent and supervisor
     * clients; each is read and set on its own.
     */
    public HeartbeatConfigLocal getAdminHeartbeatConfig();
    public void setAdminHeartbeatConfig(HeartbeatConfigLocal adminHeartbeatConfig);
    public HeartbeatConfigLocal getAgentHeartbeatConfig();
    public void setAgentHeartbeatConfig(HeartbeatConfigLocal agentHeartbeatConfig);
    public HeartbeatConfigLocal getSupervisorHeartbeatConfig();
    public void setSupervisorHeartbeatConfig(HeartbeatConfigLocal supervisorHeartbeatConfig);

    /**
     * The setter replaces the whole NAS collection.
     */
    public Collection getNases();

    public void setNases(Collection nases);

    public String getVerintURL();

    public void setVerintURL(String newVerintURL);

    public VerintEnvLocal getVerintEnv();

    public void setVerintEnv(VerintEnvLocal newVerintEnv);

    /**
     * Returns the key of the Verint environment without loading the entity.
     */
    public Long getVerintEnvId();

    /**
     * Get accessor for persistent attribute 'risPair'.
     */
    public RisPairLocal getRisPair();


    /**
     * Set accessor for persistent attribute 'risPair'.
     */
    public void setRisPair(RisPairLocal newRisPair);

    /**
     * Get accessor for persistent attribute 'risPairId'.
     */
    public Long getRisPairId();

    /**
     * Transcript API endpoints exist for the primary and backup data centers, each reachable as an
     * entity or as a key.
     */
    public TranscriptApiLocal getPdcTranscriptApi();
    public void setPdcTranscriptApi(TranscriptApiLocal newPdcTranscriptApi);
    public Long getPdcTranscriptApiId();
    public TranscriptApiLocal getBdcTranscriptApi();
    public void setBdcTranscriptApi(TranscriptApiLocal newBdcTranscriptApi);
    public Long getBdcTranscriptApiId();

    /**
     * Gets the value of verintFirstDayOfWeek
     *
     * @return the value of verintFirstDayOfWeek
     */
    public Byte getVerintFirstDayOfWeek();

    /**
     * Sets the value of verintFirstDayOfWeek
     *
     * @param verintFirstDayOfWeek Value to assign to verintFirstDayOfWeek
     */
    public void setVerintFirstDayOfWeek(Byte verintFirstDayOfWeek);

    /**
     * Gets the value of asiSpool
     *
     * @return the value of asiSpool
     */
    public String getAsiSpool();

    /**
     * Sets the value of asiSpool
     *
     * @param asiSpool Value to assign to asiSpool
     */
    public void setAsiSpool(String asiSpool);


    /**
     * Gets the value of risChoice
     *
     * @return the value of risChoice
     */
    public Byte getRisChoice();

    /**
     * Sets the value of risChoice
     *
     * @param risChoice Value to assign to risChoice
     */
    public void setRisChoice(Byte risChoice);
    
    /**
     * Returns raw collections; the map forms below return the same data keyed for lookup.
     */
    public Collection getRetentionPeriods();
    
    public Collection getPurgeSchedules();

    /**
     * Map form of the retention periods; the spelling of the name has to stay as it is, because
     * callers bind to it.
     */
    public Map getDomainRetantionPeriods();
    
    /**
     * Map form of the purge schedules.
     */
    public Map getDomainPurgeSchedules();
    
    /**
     * Returns the migration batch entries that refer to this domain.
     */
    public Collection getMigrationBatchDomains();

    /**
     * Resolves which domain host is in effect now, which may differ from the stored domainHost
     * attribute.
     */
    public  DomainHostLocal getCurrentDomainHost();

    /**
     * Gets the value of lastActiveMigrationBatch
     *
     * @return the value of lastActiveMigrationBatch
     */
    public MigrationBatchLocal getLastActiveMigrationBatch();


    /**
     * Sets the value of lastActiveMigrationBatch
     *
     * @param lastActiveMigrationBatch Value to assign to lastActiveMigrationBatch
     */
    public void setLastActiveMigrationBatch(MigrationBatchLocal lastActiveMigrationBatch);

     /**
     * Gets the value of phoenixMigrationState
     *
     * @return the value of phoenixMigrationState
     */
    public byte getPhoenixMigrationState();

    /**
     * Sets the value of phoenixMigrationState
     *
     * @param phoenixMigrationState Value to assign to phoenixMigrationState
     */
    public void setPhoenixMigrationState(byte phoenixMigrationState);
}
