package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * This is the local EJB view of a Provider. The raw Collection getters return the entity types
 * named in their docs.
 */
public interface ProviderLocal
        extends EJBLocalObject, NamedObject, NamedIdObjectGetter<Long> {
    /**
     * Getter for Id
     *
     * @return getId
     */
    public Long getId();

    /**
     * Getter for entityVersion
     *
     * @return getEntityVersion
     */
    public String getEntityVersion();

    /**
     * Getter for name
     *
     * @return getName
     */
    @Override
    public String getName();

    /**
     * Setter for name
     *
     * @param name
     */
    public void setName(String name);

    /**
     * Getter for softwareVersion
     *
     * @return getSoftwareVersion
     */
    public String getSoftwareVersion();

    /**
     * Setter for softwareVersion
     *
     * @param softwareVersion
     */
    public void setSoftwareVersion(String softwareVersion);

    /**
     * Getter for host
     *
     * @return getHost
     */
    public String getHost();

    /**
     * Setter for host
     *
     * @param host
     */
    public void setHost(String host);

    /**
     * Getter for comments
     *
     * @return getComments
     */
    public String getComments();

    /**
     * Setter for comments
     *
     * @param comments
     */
    public void setComments(String comments);

    /**
     * Getter for sipRealm
     *
     * @return getSipRealm
     */
    public String getSipRealm();

    /**
     * Setter for sipRealm
     *
     * @param sipRealm
     */
    public void setSipRealm(String sipRealm);
    
    /**
     * Getter for backupSipProxy
     *
     * @return getBackupSipProxy
     */
    public String getBackupSipProxy();

    /**
     * Setter for backupSipProxy
     *
     * @param backupSipProxy
     */
    public void setBackupSipProxy(String backupSipProxy);    

    /**
     * Getter for tftpServer
     *
     * @return getTftpServer
     */
    public String getTftpServer();

    /**
     * Setter for tftpServer
     *
     * @param tftpServer
     */
    public void setTftpServer(String tftpServer);

    /**
     * Getter for recordingURL
     *
     * @return String
     */
    public String getRecordingURL();

    /**
     * Setter for recordingURL
     *
     * @param recordingURL
     */
    public void setRecordingURL(String recordingURL);

    /**
     * Getter for analyticsURL
     *
     * @return getAnalyticsURL
     */
    public String getAnalyticsURL();

    /**
     * Setter for analyticsURL
     *
     * @param analyticsURL
     */
    public void setAnalyticsURL(String analyticsURL);

    /**
     * Getter for analyticsSpaceID
     *
     * @return getAnalyticsSpaceID
     */
    public String getAnalyticsSpaceID();

    /**
     * Setter for analyticsSpaceID
     *
     * @param analyticsSpaceID
     */
    public void setAnalyticsSpaceID(String analyticsSpaceID);

    /**
     * Getter for analyticsSSOPassword
     *
     * @return getAnalyticsSSOPassword
     */
    public String getAnalyticsSSOPassword();

    /**
     * Setter for analyticsSSOPassword
     *
     * @param analyticsSSOPassword
     */
    public void setAnalyticsSSOPassword(String analyticsSSOPassword);


    /**
     * Getter for acceptURL
     *
     * @return String
     */
    public String getAcceptURL();

    /**
     * Setter for acceptURL
     *
     * @param acceptURL
     */
    public void setAcceptURL(String acceptURL);
    
    /**
     * Getter for billingURL
     * 
     * @return String
     */
    public String getBillingURL();

    /**
     * Setter for billingURL
     *
     * @param billingURL
     */
    public void setBillingURL(String billingURL);

    /**
     * Getter for SoCoCareURL
     *
     * @return getSoCoCareURL
     */
    public String getSoCoCareURL();

    /**
     * Setter for SoCoCareURL
     *
     * @param soCoCareURL
     */
    public void setSoCoCareURL(String soCoCareURL);
    
    /**
     * Getter for clientLogsFTPServer
     *
     * @return getClientLogsFtpServer
     */
    public String getClientLogsFtpServer();

    /**
     * Setter for clientLogsFTPServer
     *
     * @param clientLogsFtpServer
     */
    public void setClientLogsFtpServer(String clientLogsFtpServer);

    /**
     * Getter for soCoCareReportsURL
     *
     * @return getSoCoCareReportsURL
     */
    public String getSoCoCareReportsURL();

    /**
     * Setter for SoCoCareReportsURL
     *
     * @param soCoCareReportsURL
     */
    public void setSoCoCareReportsURL(String soCoCareReportsURL);

    /**
     * Getter for sccRestApiURL
     *
     * @return getSCCRestApiURL
     */
    public String getSCCRestApiURL();

    /**
     * Setter for SCCRestApiURL
     *
     * @param sccRestApiURL
     */
    public void setSCCRestApiURL(String sccRestApiURL);

    /**
     * Getter for sccRestApiURLint
     *
     * @return getSCCRestApiURLint
     */
    public String getSCCRestApiURLint();

    /**
     * Setter for SCCRestApiURLint
     *
     * @param sccRestApiURLint
     */
    public void setSCCRestApiURLint(String sccRestApiURLint);

    /**
     * Getter for SCCDashboardURL
     *
     * @return getSCCDashboardURL
     */
    public String getSCCDashboardURL();

    /**
     * Setter for SCCDashboardURL
     *
     * @param sccDashboardURL
     */
    public void setSCCDashboardURL(String sccDashboardURL);

    /**
     * These are the accessors for the VCC dashboard URL, matching the "VCCDashboardURL" meta
     * field.
     */
    public String getVCCDashboardURL();
    public void setVCCDashboardURL(String vccDashboardURL);

    /**
     * Getter for webReportingURL
     *
     * @return getWebReportingURL
     */
    public String getWebReportingURL();

    /**
     * Setter for WebReportingURL
     *
     * @param webReportingURL
     */
    public void setWebReportingURL(String webReportingURL);

    /**
     * Getter for activeStandbyStorageHosts
     *
     * @return getActiveStandbyStorageHosts
     */
    public String getActiveStandbyStorageHosts();

    /**
     * Setter for activeStandbyStorageHosts
     *
     * @param activeStandbyStorageHosts
     */
    public void setActiveStandbyStorageHosts(String activeStandbyStorageHosts);

    /**
     * Getter for didLoopbackNumbers
     *
     * @return getDidLoopbackNumbers
     */
    public String getDidLoopbackNumbers();

    /**
     * Setter for didLoopbackNumbers
     *
     * @param didLoopbackNumbers
     */
    public void setDidLoopbackNumbers(String didLoopbackNumbers);

    /**
     * Getter for messagingHosts
     *
     * @return getMessagingHosts
     */
    public String getMessagingHosts();

    /**
     * Setter for messagingHosts
     *
     * @param messagingHosts
     */
    public void setMessagingHosts(String messagingHosts);

    /**
     * Getter for minRegExpirationTimeout
     *
     * @return getMinRegExpirationTimeout
     */
    public Long getMinRegExpirationTimeout();

    /**
     * Setter for minRegExpirationTimeout
     *
     * @param minRegExpirationTimeout
     */
    public void setMinRegExpirationTimeout(Long minRegExpirationTimeout);

    /**
     * Getter for maxRegExpirationTimeout
     *
     * @return getMaxRegExpirationTimeout
     */
    public Long getMaxRegExpirationTimeout();

    /**
     * Setter for maxRegExpirationTimeout
     *
     * @param maxRegExpirationTimeout
     */
    public void setMaxRegExpirationTimeout(Long maxRegExpirationTimeout);

    /**
     * Getter for maxTtsLicenses
     *
     * @return int
     */
    public int getMaxTtsLicenses();

    /**
     * Setter for maxTtsLicenses
     *
     * @param maxTtsLicenses
     */
    public void setMaxTtsLicenses(int maxTtsLicenses);

    /**
     * Getter for maxTTSFileLicenses
     *
     * @return int
     */
    public int getMaxTTSFileLicenses();

    /**
     * Setter for maxTTSFileLicenses
     *
     * @param maxTtsFileLicenses
     */
    public void setMaxTTSFileLicenses(int maxTtsFileLicenses);
    
    /**
     * Getter for maxRecgLicenses
     *
     * @return maxRecgLicenses
     */
    public int getMaxRecgLicenses();

    /**
     * Setter for maxRecgLicenses
     *
     * @param maxRecgLicenses
     */
    public void setMaxRecgLicenses(int maxRecgLicenses);    

    /**
     * Getter for ttsDatabaseNamespace
     *
     * @return String
     */
    public String getTtsDatabaseNamespace();

    /**
     * Setter for ttsDatabaseNamespace
     *
     * @param ttsDatabaseNamespace
     */
    public void setTtsDatabaseNamespace(String ttsDatabaseNamespace);

    /**
     * Getter for ttsService
     *
     * @return String
     */
    public String getTtsService();

    /**
     * Setter for ttsService
     *
     * @param ttsService
     */
    public void setTtsService(String ttsService);

    /**
     * Getter for ttsServiceBackup
     *
     * @return String
     */
    public String getTtsServiceBackup();

    /**
     * Setter for ttsServiceBackup
     *
     * @param ttsServiceBackup
     */
    public void setTtsServiceBackup(String ttsServiceBackup);

    /**
     * Getter for ttsLoadBalancingMode
     *
     * @return boolean
     */
    public boolean getTtsLoadBalancingMode();

    /**
     * Setter for ttsLoadBalancingMode
     *
     * @param ttsLoadBalancingMode
     */
    public void setTtsLoadBalancingMode(boolean ttsLoadBalancingMode);

    /**
     * Getter for verintWfmPath
     *
     * @return String
     */
    public String getVerintWfmPath();

    /**
     * Setter for verintWfmPath
     *
     * @param verintWfmPath
     */
    public void setVerintWfmPath(String verintWfmPath);

    /**
     * Getter for GeoDataset
     *
     * @return GeoDataset
     */
    public GeoDatasetLocal getGeoDataset();

    /**
     * Setter for geoDataset
     *
     * @param geoDataset
     */
    public void setGeoDataset(GeoDatasetLocal geoDataset);

    /**
     * Getter for ID of GeoDataset
     *
     * @return ID of GeoDataset
     */
    public Long getGeoDatasetId();
    
    /**
     * Getter for codecProfile
     *
     * @return CodecProfile
     */
    public CodecProfileLocal getCodecProfile();

    /**
     * Setter for codecProfile
     *
     * @param codecProfile
     */
    public void setCodecProfile(CodecProfileLocal codecProfile);

    /**
     * Getter for ID of CodecProfile
     *
     * @return ID of CodecProfile
     */
    public Long getCodecProfileId();
    
    /**
     * Getter for soft phone type id
     *
     * @return software phone type id
     */
    public Long getSoftphoneTypeId();

    /**
     * Setter for softphoneTypeId
     *
     * @param softphoneTypeId
     */
    public void setSoftphoneTypeId(Long softphoneTypeId);

    /**
     * Getter for LoggingProject
     *
     * @return LoggingProject
     */
    public LoggingProjectLocal getLoggingProject();

    /**
     * Setter for loggingProject
     *
     * @param loggingProject
     */
    public void setLoggingProject(LoggingProjectLocal loggingProject);

    /**
     * Getter for ID of LoggingProject
     *
     * @return ID of LoggingProject
     */
    public Long getLoggingProjectId();

    /**
     * find a partition by name
     *
     * @param name
     * @return ejb.PartitionLocal
     */
    public PartitionLocal findPartitionByName(String name) throws FinderException;

    /**
     * Get a Collection of associated Provider Hosts
     *
     * @return ejb.ProviderHostLocal
     */
    public Collection getHosts();

    /**
     * get hosts by role id
     *
     * @param roleId find providerhosts by role id
     * @return ejb.ProviderHostsLocal
     */
    public Collection getHostsByRoleId(Long roleId) throws FinderException;

    /**
     * get the admin heartbeat
     *
     * @return ejb.HeartbeatConfigLocal
     */
    public HeartbeatConfigLocal getAdminHeartbeatConfig();

    /**
     * set the admin heartbeat
     *
     * @param adminHeartbeatConfig
     */
    public void setAdminHeartbeatConfig(HeartbeatConfigLocal adminHeartbeatConfig);

    /**
     * get the agent heartbeat
     *
     * @return ejb.HeartbeatConfigLocal
     */
    public HeartbeatConfigLocal getAgentHeartbeatConfig();

    /**
     * set the agent heartbeat
     *
     * @param agentHeartbeatConfig
     */
    public void setAgentHeartbeatConfig(HeartbeatConfigLocal agentHeartbeatConfig);

    /**
     * get the supervisor heartbeat
     *
     * @return ejb.HeartbeatConfigLocal
     */
    public HeartbeatConfigLocal getSupervisorHeartbeatConfig();

    /**
     * set the supervisor heartbeat
     *
     * @param supervisorHeartbeatConfig
     */
    public void setSupervisorHeartbeatConfig(HeartbeatConfigLocal supervisorHeartbeatConfig);

    /**
     * get a collection of TtsVoiceValues
     *
     * @return ejb.TtsVoiceValueLocal
     */
    public Collection getTtsVoiceValues();
    
    /**
     * Getter for dataCenter
     *
     * @return DataCenter
     */
    public DataCenterLocal getDataCenter();

    /**
     * Setter for dataCenter
     *
     * @param dataCenter
     */
    public void setDataCenter(DataCenterLocal dataCenter);

    /**
     * Getter for ID of DataCenter
     *
     * @return ID of DataCenter
     */
    public Long getDataCenterId();
    
    /**
     * Getter for VCC messaging cluster
     *
     * @return VccMessagingCluster
     */
    public ClusterLocal getVccMessagingCluster();

    /**
     * Setter for vccMessagingCluster
     *
     * @param vccMessagingCluster
     */
    public void setVccMessagingCluster(ClusterLocal vccMessagingCluster);

    /**
     * Getter for ID of VccMessagingCluster
     *
     * @return ID of VccMessagingCluster
     */
    public Long getVccMessagingClusterId();

    /**
     * Getter for vccMessagingNamespace
     *
     * @return String
     */
    public String getVccMessagingNamespace();

    /**
     * Setter for vccMessagingNamespace
     *
     * @param vccMessagingNamespace
     */
    public void setVccMessagingNamespace(String vccMessagingNamespace);
    
    /**
     * Getter for clusters
     *
     * @return Collection
     */
    public Collection getClusters();

    /**
     * Setter for clusters
     *
     * @param clusters
     */
    public void setClusters(Collection clusters);

    /**
     * Get a Collection of associated tts server
     *
     * @return ejb.TtsServerLocal
     */
    public Collection getTtsServers();

    /**
     * get the provider key values
     *
     * @return ProviderKeyValue with the providers attributes
     */
    public ProviderKeyValue getProviderKeyValue();

    /**
     * Setter for SBCRouteEndpoints
     *
     * @param s
     */
    public void setSBCRouteEndpoints(String s);

    /**
     * Getter for SBCRouteEndpoints
     *
     * @return String
     */
    public String getSBCRouteEndpoints();
    
    /**
     * Setter for sipRecOtgName
     *
     * @param s
     */
    public void setSipRecOtgName(String s);

    /**
     * Getter for sipRecOtgName
     *
     * @return String
     */
    public String getSipRecOtgName();
    
    /**
     * Setter for niceCtiHost
     *
     * @param niceCtiHost
     */
    public void setNiceCtiHost(String niceCtiHost);

    /**
     * Getter for niceCtiHost
     *
     * @return String
     */
    public String getNiceCtiHost();
    
    /**
     * Setter for verintURL
     *
     * @param verintURL
     */
    public void setVerintURL(String verintURL);

    /**
     * Getter for verintURL
     *
     * @return String
     */
    public String getVerintURL();
    
    /**
     * Setter for recordingsServiceURL
     *
     * @param recordingsServiceURL
     */
    public void setRecordingsServiceURL(String recordingsServiceURL);

    /**
     * Getter for recordingsServiceURL
     *
     * @return String
     */
    public String getRecordingsServiceURL();
    
    /**
     * Getter for RTCPXR config value
     * 
     * @return config value
     */
    public Long getRTCPXRConfig();

    /**
     * Setter for RTCPXR config value
     * 
     * @param rtcpXrConfig
     */
    public void setRTCPXRConfig(Long rtcpXrConfig);
    
    /**
     * Getter for RTCPXR period value
     * 
     * @return period value
     */
    public Integer getRTCPXRPeriod();

    /**
     * Setter for RTCPXR period value
     * 
     * @param rtcpXrPeriod
     */
    public void setRTCPXRPeriod(Integer rtcpXrPeriod);
}
