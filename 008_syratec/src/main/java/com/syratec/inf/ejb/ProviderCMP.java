/*
 * Adds the entity lifecycle callbacks and the primary-key value builder to ProviderBean. It
 * re-declares the plain and id-column accessors so the container can implement them. The callbacks
 * are empty except ejbPassivate, which drops the cached ProviderKeyValue. getProviderKeyValue
 * builds a new key from the current id on each call and stores it in that field. Relationship
 * accessors and the select methods stay declared only in ProviderBean.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ProviderKeyValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Still abstract; the container generates the concrete subclass that implements the accessors.
 */
public abstract class ProviderCMP extends ProviderBean implements EntityBean {

    /**
     * Nothing to reload, because persistent fields are read through the container's accessors and
     * getProviderKeyValue rebuilds the key on each call.
     */
    public void ejbLoad() {
    }

    /**
     * Nothing to flush, because every persistent value is written through the
     * container-implemented setters.
     */
    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    /**
     * Clears the last built key, so a pooled instance holds nothing tied to the entity it just
     * served.
     */
    public void ejbPassivate() {
        ProviderKeyValue = null;
    }

    /**
     * The context is not kept, and no method in this class reads it.
     */
    public void setEntityContext(EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    /**
     * No cleanup is needed before removal; the container deletes the persistent state.
     */
    public void ejbRemove() throws RemoveException {
    }

    /**
     * The field has the same name as its type. Inside this class, ProviderKeyValue as an
     * expression means this field, while `new ProviderKeyValue()` still names the class.
     */
    private ProviderKeyValue ProviderKeyValue = null;

    @Override
    public ProviderKeyValue getProviderKeyValue() {
        // A new key on each call, so changes a caller makes to a returned key do not reach later
        // callers.
        ProviderKeyValue = new ProviderKeyValue();
        try {
            // Only the id is copied into the key; no other property takes part in it.
            ProviderKeyValue.setId(getId());
        } catch (Exception e) {
            // Any failure is rethrown as the unchecked EJBException, which the container treats as
            // a system exception.
            throw new EJBException(e);
        }
        return ProviderKeyValue;
    }

    @Override
    public abstract Long getId();
    @Override
    public abstract void setId(Long id);
    @Override
    public abstract String getEntityVersion();
    @Override
    public abstract void setEntityVersion(String entityVersion);
    @Override
    public abstract String getName();
    @Override
    public abstract void setName(String name);
    @Override
    public abstract String getSoftwareVersion();
    @Override
    public abstract void setSoftwareVersion(String softwareVersion);
    @Override
    public abstract String getHost();
    @Override
    public abstract void setHost(String host);
    @Override
    public abstract String getComments();
    @Override
    public abstract void setComments(String comments);
    @Override
    public abstract String getSipRealm();
    @Override
    public abstract void setSipRealm(String sipRealm);
    @Override
    public abstract String getBackupSipProxy();
    @Override
    public abstract void setBackupSipProxy(String backupSipProxy);
    @Override
    public abstract String getTftpServer();
    @Override
    public abstract void setTftpServer(String tftpServer);
    @Override
    public abstract String getRecordingURL();
    @Override
    public abstract void setRecordingURL(String recordingURL);
    @Override
    public abstract String getAnalyticsURL();
    @Override
    public abstract void setAnalyticsURL(String analyticsURL);
    @Override
    public abstract String getAnalyticsSpaceID();
    @Override
    public abstract void setAnalyticsSpaceID(String analyticsSpaceID);
    @Override
    public abstract String getAnalyticsSSOPassword();
    @Override
    public abstract void setAnalyticsSSOPassword(String password);
    @Override
    public abstract String getAcceptURL();
    @Override
    public abstract void setAcceptURL(String acceptURL);
    @Override
    public abstract String getBillingURL();
    @Override
    public abstract void setBillingURL(String billingURL);
    @Override
    public abstract String getSoCoCareURL();
    @Override
    public abstract void setSoCoCareURL(String SoCoCareURL);
    @Override
    public abstract String getClientLogsFtpServer();
    @Override
    public abstract void setClientLogsFtpServer(String clientLogsFtpServer);
    @Override
    public abstract String getSoCoCareReportsURL();
    @Override
    public abstract void setSoCoCareReportsURL(String SoCoCareReportsURL);
    @Override
    public abstract String getSCCRestApiURL();
    @Override
    public abstract void setSCCRestApiURL(String SccRestApiURL);
    @Override
    public abstract String getSCCRestApiURLint();
    @Override
    public abstract void setSCCRestApiURLint(String SccRestApiURLint);
    @Override
    public abstract String getSCCDashboardURL();
    @Override
    public abstract void setSCCDashboardURL(String SccDashboardURL);
    @Override
    public abstract String getVCCDashboardURL();
    @Override
    public abstract void setVCCDashboardURL(String VccDashboardURL);
    @Override
    public abstract String getWebReportingURL();
    @Override
    public abstract void setWebReportingURL(String webReportingURL);
    @Override
    public abstract String getActiveStandbyStorageHosts();
    @Override
    public abstract void setActiveStandbyStorageHosts(String hosts);
    @Override
    public abstract String getDidLoopbackNumbers();
    @Override
    public abstract void setDidLoopbackNumbers(String numbers);
    @Override
    public abstract String getMessagingHosts();
    @Override
    public abstract void setMessagingHosts(String messagingHosts);
    @Override
    public abstract Long getMinRegExpirationTimeout();
    @Override
    public abstract void setMinRegExpirationTimeout(
                    Long minRegExpirationTimeout);
    @Override
    public abstract Long getMaxRegExpirationTimeout();
    @Override
    public abstract void setMaxRegExpirationTimeout(
                    Long maxRegExpirationTimeout);
    /**
     * The license counts keep the primitive int type. Changing one to Integer here would break the
     * override, because the return types would differ.
     */
    @Override
    public abstract int getMaxTtsLicenses();
    @Override
    public abstract void setMaxTtsLicenses(int maxTtsLicenses);
    @Override
    public abstract int getMaxTTSFileLicenses();
    @Override
    public abstract void setMaxTTSFileLicenses(int maxTTSFileLicenses);
    @Override
    public abstract int getMaxRecgLicenses();
    @Override
    public abstract void setMaxRecgLicenses(int maxRecgLicenses);
    @Override
    public abstract String getTtsDatabaseNamespace();
    @Override
    public abstract void setTtsDatabaseNamespace(String ttsDatabaseNamespace);
    @Override
    public abstract String getTtsService();
    @Override
    public abstract void setTtsService(String ttsService);
    @Override
    public abstract String getTtsServiceBackup();
    @Override
    public abstract void setTtsServiceBackup(String ttsServiceBackup);
    @Override
    public abstract boolean getTtsLoadBalancingMode();
    @Override
    public abstract void setTtsLoadBalancingMode(boolean ttsLoadBalancingMode);
    @Override
    public abstract String getVerintWfmPath();
    @Override
    public abstract void setVerintWfmPath(String verintWfmPath);
    /**
     * Only the id forms of relationships are re-declared. getGeoDataset, getDataCenter and the
     * collections stay as declared in ProviderBean.
     */
    @Override
    public abstract Long getGeoDatasetId();
    @Override
    public abstract void setGeoDatasetId(Long geoDatasetId);
    @Override
    public abstract Long getCodecProfileId();
    @Override
    public abstract void setCodecProfileId(Long codecProfileId);
    @Override
    public abstract Long getSoftphoneTypeId();
    @Override
    public abstract void setSoftphoneTypeId(Long softphoneTypeId);
    @Override
    public abstract Long getLoggingProjectId();
    @Override
    public abstract void setLoggingProjectId(Long loggingProjectId);
    @Override
    public abstract Long getDataCenterId();
    @Override
    public abstract void setDataCenterId(Long dataCenterId);
    @Override
    public abstract Long getVccMessagingClusterId();
    @Override
    public abstract void setVccMessagingClusterId(Long vccMessagingClusterId);
    @Override
    public abstract String getVccMessagingNamespace();
    @Override
    public abstract void setVccMessagingNamespace(String vccMessagingNamespace);
    @Override
    public abstract String getSBCRouteEndpoints();
    @Override
    public abstract void setSBCRouteEndpoints(String sbcRouteEndpoints);
    @Override
    public abstract String getSipRecOtgName();
    @Override
    public abstract void setSipRecOtgName(String otgName);
    @Override
    public abstract String getNiceCtiHost();
    @Override
    public abstract void setNiceCtiHost(String newkctiUri);
    @Override
    public abstract String getVerintURL();
    @Override
    public abstract void setVerintURL(String verintURL);
    @Override
    public abstract String getRecordingsServiceURL();
    @Override
    public abstract void setRecordingsServiceURL(String recordingsServiceURL);
    /**
     * ProviderBean.ejbCreate sets this to RTCPXRConfig.INHERITED's id.
     */
    @Override
    public abstract Long getRTCPXRConfig();
    @Override
    public abstract void setRTCPXRConfig(Long rtcpxrConfig);
    @Override
    public abstract Integer getRTCPXRPeriod();
    @Override
    public abstract void setRTCPXRPeriod(Integer rtcpxrPeriod);
}
