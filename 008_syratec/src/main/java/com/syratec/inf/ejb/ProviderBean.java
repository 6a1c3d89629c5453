/*
 * Declares a provider record as an EJB 2.x container-managed entity bean. The container implements
 * the abstract getters and setters, both plain columns and relationships to data centers,
 * partitions, hosts, clusters, TTS voices and related configuration. ejbCreate draws a new id and
 * fills defaults; ejbPostCreate then links the data center, because relationship fields may only
 * be set once the entity exists. A few concrete methods build on the accessors: two lookups scope
 * container select methods to this provider's id, getTtsVoiceValues turns the voice relationship
 * into value objects, and ejbHomeExecuteQL forwards any query to the generic select.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.CodecProfileLocal;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.GeoDatasetLocal;
import com.syratec.inf.interfaces.HeartbeatConfigLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.LoggingProjectLocal;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ProviderKeyValue;
import com.syratec.inf.interfaces.PrunerProfileLocal;
import com.syratec.inf.interfaces.RTCPXRConfig;
import com.syratec.inf.interfaces.ResellerLocal;
import com.syratec.inf.interfaces.StationGroupLocal;
import com.syratec.inf.interfaces.TtsServerLocal;
import com.syratec.inf.interfaces.TtsVoiceLocal;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.sat.AdvancedSearch;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Left abstract because the entity container implements the abstract accessors and select methods.
 * ProviderCMP extends it with the lifecycle callbacks and the key builder.
 */
public abstract class ProviderBean
        implements EntityBean {
    static final private String RCSID = "$Id$";

    /* Properties */

    public abstract Long getId();

    /**
     * The id is the primary key. ejbCreate sets it once from IdFactory, and a CMP primary key may
     * not be changed after creation.
     */
    public abstract void setId(Long id);

    public abstract String getEntityVersion();

    public abstract void setEntityVersion(String entityVersion);

    public abstract String getName();

    public abstract void setName(String name);

    /**
     * Reads id and name at call time and hands both to NamedIdObject.Factory, so the result
     * carries the name as stored at the moment of the call.
     */
    public NamedIdObject<Long> getNamedIdObject() {
        return NamedIdObject.Factory.create(getId(), getName());
    }

    public abstract String getSoftwareVersion();

    public abstract void setSoftwareVersion(String softwareVersion);

    /**
     * A single string property, separate from the getHosts relationship collection further down.
     */
    @AdvancedSearch.Name("Provider Hosts")
    public abstract String getHost();

    public abstract void setHost(String host);

    public abstract String getComments();

    public abstract void setComments(String comments);

    public abstract String getSipRealm();

    public abstract void setSipRealm(String sipRealm);

    @AdvancedSearch.Ignore
    public abstract String getBackupSipProxy();

    public abstract void setBackupSipProxy(String backupSipProxy);

    @AdvancedSearch.Name("TFTP Server")
    public abstract String getTftpServer();

    public abstract void setTftpServer(String tftpServer);

    @AdvancedSearch.Name("Recording Download URL")
    public abstract String getRecordingURL();

    public abstract void setRecordingURL(String recordingURL);

    public abstract String getAnalyticsURL();

    public abstract void setAnalyticsURL(String analyticsURL);

    public abstract String getAnalyticsSpaceID();

    public abstract void setAnalyticsSpaceID(String analyticsSpaceID);

    @AdvancedSearch.Ignore
    public abstract String getAnalyticsSSOPassword();

    public abstract void setAnalyticsSSOPassword(String password);

    @AdvancedSearch.Name("Accept Link URL")
    public abstract String getAcceptURL();

    public abstract void setAcceptURL(String acceptURL);

    public abstract String getBillingURL();

    public abstract void setBillingURL(String billingURL);

    @AdvancedSearch.Name("SoCoCare URL")
    public abstract String getSoCoCareURL();

    public abstract void setSoCoCareURL(String SoCoCareURL);

    @AdvancedSearch.Name("Client Logs FTP Server")
    public abstract String getClientLogsFtpServer();

    public abstract void setClientLogsFtpServer(String clientLogsFtpServer);

    @AdvancedSearch.Name("SoCoCare Reports URL")
    public abstract String getSoCoCareReportsURL();

    public abstract void setSoCoCareReportsURL(String SoCoCareReportsURL);

    @AdvancedSearch.Name("SoCoCare REST API URL")
    public abstract String getSCCRestApiURL();

    public abstract void setSCCRestApiURL(String SccRestApiURL);

    @AdvancedSearch.Name("SoCoCare REST API URL")
    public abstract String getSCCRestApiURLint();

    public abstract void setSCCRestApiURLint(String SccRestApiURLint);

    @AdvancedSearch.Name("SoCoCare Dashboard URL")
    public abstract String getSCCDashboardURL();

    public abstract void setSCCDashboardURL(String SccDashboardURL);

    @AdvancedSearch.Name("VCC Dashboard URL")
    public abstract String getVCCDashboardURL();

    public abstract void setVCCDashboardURL(String VccDashboardURL);

    @AdvancedSearch.Name("Web Reporting URL")
    public abstract String getWebReportingURL();

    public abstract void setWebReportingURL(String webReportingURL);

    @AdvancedSearch.Name("Active/Standby Storage Aerospike Cluster")
    public abstract String getActiveStandbyStorageHosts();

    public abstract void setActiveStandbyStorageHosts(String hosts);

    @AdvancedSearch.Name("DID Loopback number prefixes")
    public abstract String getDidLoopbackNumbers();

    public abstract void setDidLoopbackNumbers(String numbers);

    public abstract String getMessagingHosts();

    public abstract void setMessagingHosts(String messagingHosts);

    /**
     * Boxed Long, so unlike the int license counts this property can be null when no timeout is
     * stored.
     */
    @AdvancedSearch.Name("Min Registration Expiration Timeout")
    public abstract Long getMinRegExpirationTimeout();

    public abstract void setMinRegExpirationTimeout(Long minRegExpirationTimeout);

    @AdvancedSearch.Name("Max Registration Expiration Timeout")
    public abstract Long getMaxRegExpirationTimeout();

    public abstract void setMaxRegExpirationTimeout(Long maxRegExpirationTimeout);

    /**
     * Primitive int, so it cannot hold null. ejbCreate sets it to 0 explicitly.
     */
    @AdvancedSearch.Name("Max TTS Licenses")
    public abstract int getMaxTtsLicenses();

    public abstract void setMaxTtsLicenses(int maxTtsLicenses);

    @AdvancedSearch.Name("Max TTS File Licenses")
    public abstract int getMaxTTSFileLicenses();

    public abstract void setMaxTTSFileLicenses(int maxTTSFileLicenses);

    @AdvancedSearch.Name("Max Recognizer Licenses")
    public abstract int getMaxRecgLicenses();

    public abstract void setMaxRecgLicenses(int maxRecgLicenses);

    @AdvancedSearch.Name("TTS Database Namespace")
    public abstract String getTtsDatabaseNamespace();

    public abstract void setTtsDatabaseNamespace(String ttsDatabaseNamespace);

    @AdvancedSearch.Name("TTS Service")
    public abstract String getTtsService();

    public abstract void setTtsService(String ttsService);

    @AdvancedSearch.Name("TTS Service Backup")
    public abstract String getTtsServiceBackup();

    public abstract void setTtsServiceBackup(String ttsServiceBackup);

    @AdvancedSearch.Name("TTS Load Balancing Mode")
    public abstract boolean getTtsLoadBalancingMode();

    public abstract void setTtsLoadBalancingMode(boolean ttsLoadBalancingMode);

    public abstract String getVerintWfmPath();

    public abstract void setVerintWfmPath(String verintWfmPath);

    /**
     * The geo dataset is exposed both as this relationship and, next, as a Long id property.
     * ProviderCMP re-declares only the id form.
     */
    @AdvancedSearch.Name("Geo Dataset")
    public abstract GeoDatasetLocal getGeoDataset();

    public abstract void setGeoDataset(GeoDatasetLocal geoDataset);

    @AdvancedSearch.Name("Geo Dataset Id")
    public abstract Long getGeoDatasetId();

    public abstract void setGeoDatasetId(Long geoDatasetId);

    public abstract CodecProfileLocal getCodecProfile();

    public abstract void setCodecProfile(CodecProfileLocal codecProfile);

    public abstract Long getCodecProfileId();

    public abstract void setCodecProfileId(Long codecProfileId);

    public abstract Long getSoftphoneTypeId();

    public abstract void setSoftphoneTypeId(Long softphoneTypeId);

    @AdvancedSearch.Name("Logging Project")
    public abstract LoggingProjectLocal getLoggingProject();

    public abstract void setLoggingProject(LoggingProjectLocal loggingProject);

    public abstract Long getLoggingProjectId();

    public abstract void setLoggingProjectId(Long loggingProjectId);

    /**
     * A collection-valued relationship: the container supplies the collection, and the setter
     * replaces the whole set of related resellers. The same holds for the other Collection
     * accessors in this class.
     */
    public abstract Collection<ResellerLocal> getResellers();

    public abstract void setResellers(Collection<ResellerLocal> resellers);

    public abstract Collection<PartitionLocal> getPartitions();

    public abstract void setPartitions(Collection<PartitionLocal> partitions);

    /**
     * Scopes the name lookup to this provider by passing its own id as the first select argument.
     * A single-object select reports no match with ObjectNotFoundException, which is a
     * FinderException subtype.
     */
    public PartitionLocal findPartitionByName(String name)
            throws FinderException {
        return ejbSelectPartitionByName(getId(), name);
    }


    /**
     * Implemented by the container. As an ejbSelect method it cannot be called by clients, which
     * is why findPartitionByName wraps it.
     */
    public abstract PartitionLocal ejbSelectPartitionByName(Long id, String name)
            throws FinderException;

    public abstract Collection<DNISLocal> getDNISs();

    public abstract void setDNISs(Collection<DNISLocal> dnis);


    public abstract Collection<HostLocal> getHosts();

    public abstract void setHosts(Collection<HostLocal> hosts);

    /**
     * Follows the same pattern as findPartitionByName: this provider's id and the role id go to
     * the select. The result holds DomainHostLocal entries, not the HostLocal entities of
     * getHosts, and is empty when nothing matches.
     */
    public Collection<DomainHostLocal> getHostsByRoleId(Long roleId)
            throws FinderException {
        return ejbSelectHostByRoleId(getId(), roleId);
    }

    public abstract Collection<DomainHostLocal> ejbSelectHostByRoleId(Long id, Long roleId)
            throws FinderException;

    public abstract Collection<StationGroupLocal> getStationGroups();

    public abstract void setStationGroups(Collection<StationGroupLocal> stationGroups);

    public abstract Collection<PrunerProfileLocal> getPrunerProfiles();

    public abstract void setPrunerProfiles(
            Collection<PrunerProfileLocal> prunerProfiles);

    /**
     * Takes the query text and its positional arguments. The raw Collection return type means
     * callers get whatever the query selects, unchecked.
     */
    public abstract Collection ejbSelectGeneric(String query, Object[] args)
            throws FinderException;

    /**
     * Runs the given query with its arguments through the generic select.
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] args)
            throws FinderException {
        // As an ejbHome method this runs on a pooled instance that has no entity identity, so it
        // must not rely on getId() and passes only the caller's query and arguments.
        return ejbSelectGeneric(query, args);
    }

    /**
     * The admin, agent and supervisor heartbeat configs are three separate single-valued
     * relationships, each set on its own.
     */
    public abstract HeartbeatConfigLocal getAdminHeartbeatConfig();

    public abstract void setAdminHeartbeatConfig(HeartbeatConfigLocal adminHeartbeatConfig);

    public abstract HeartbeatConfigLocal getAgentHeartbeatConfig();

    public abstract void setAgentHeartbeatConfig(HeartbeatConfigLocal agentHeartbeatConfig);

    public abstract HeartbeatConfigLocal getSupervisorHeartbeatConfig();

    public abstract void setSupervisorHeartbeatConfig(HeartbeatConfigLocal supervisorHeartbeatConfig);

    public abstract Collection<TtsVoiceLocal> getTtsVoices();

    public abstract void setTtsVoices(Collection<TtsVoiceLocal> ttsVoices);

    /**
     * Converts each related voice into its value object in the relationship's iteration order. For
     * example, three related voices give a list of three values, and no voices give an empty list
     * rather than null. The list is new on each call.
     */
    public Collection<TtsVoiceValue> getTtsVoiceValues() {
        ArrayList<TtsVoiceValue> values = new ArrayList<TtsVoiceValue>();
        for (TtsVoiceLocal local : getTtsVoices()) {
            values.add(local.getTtsVoiceValue());
        }
        return values;
    }

    public abstract DataCenterLocal getDataCenter();

    public abstract void setDataCenter(DataCenterLocal dataCenter);

    public abstract Long getDataCenterId();

    public abstract void setDataCenterId(Long dataCenterId);

    /**
     * A single cluster link, kept apart from the getClusters collection declared below.
     */
    public abstract ClusterLocal getVccMessagingCluster();

    public abstract void setVccMessagingCluster(ClusterLocal vccMessagingCluster);

    public abstract Long getVccMessagingClusterId();

    public abstract void setVccMessagingClusterId(Long vccMessagingClusterId);

    public abstract String getVccMessagingNamespace();

    public abstract void setVccMessagingNamespace(String vccMessagingNamespace);

    public abstract Collection<ClusterLocal> getClusters();

    public abstract void setClusters(Collection<ClusterLocal> clusters);

    public abstract Collection<TtsServerLocal> getTtsServers();

    public abstract void setTtsServers(Collection<TtsServerLocal> ttsServers);

    /* pk-value */
    public abstract ProviderKeyValue getProviderKeyValue();

    /**
     * The dataCenter argument is applied in ejbPostCreate rather than here, because the container
     * does not allow relationship fields to be set during ejbCreate.
     */
    public Long ejbCreate(String name, DataCenterLocal dataCenter)
            throws javax.ejb.CreateException {
        // The id is set first: it is the primary key, and the return value is read back from it.
        setId(IdFactory.getIdFor("Provider"));
        setName(name);
        // The primitive license count is given an explicit 0; other properties are left unset at
        // creation.
        setMaxTtsLicenses(0);
        // Stores the id of RTCPXRConfig.INHERITED, so the persistent field holds a Long id rather
        // than the constant itself.
        setRTCPXRConfig(RTCPXRConfig.INHERITED.getId());
        return getId();
    }

    public void ejbPostCreate(String name, DataCenterLocal dataCenter)
            throws CreateException {

        // The entity exists by this point, so the data center relationship can now be set.
        setDataCenter(dataCenter);
    }

    public abstract String getSBCRouteEndpoints();

    public abstract void setSBCRouteEndpoints(String sbcRouteEndpoints);

    public abstract String getSipRecOtgName();

    public abstract void setSipRecOtgName(String otgName);

    @AdvancedSearch.Name("NICE CTI Recorder Host")
    public abstract String getNiceCtiHost();

    public abstract void setNiceCtiHost(String newkctiUri);

    @AdvancedSearch.Name("Verint URL")
    public abstract String getVerintURL();

    public abstract void setVerintURL(String verintURL);

    public abstract String getRecordingsServiceURL();

    public abstract void setRecordingsServiceURL(String recordingsServiceURL);

    /**
     * Holds an RTCPXRConfig id, which starts as INHERITED's id after ejbCreate.
     */
    @AdvancedSearch.Name("RTCP-XR Config")
    public abstract Long getRTCPXRConfig();

    public abstract void setRTCPXRConfig(Long rtcpxrConfig);

    /**
     * A boxed Integer with no default in ejbCreate, so a new provider has no period until one is
     * set.
     */
    @AdvancedSearch.Name("RTCP-XR Period")
    public abstract Integer getRTCPXRPeriod();

    public abstract void setRTCPXRPeriod(Integer rtcpxrPeriod);
}
