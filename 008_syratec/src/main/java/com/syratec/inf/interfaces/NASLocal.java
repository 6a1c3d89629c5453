/*
 * Local EJB view of a NAS entity, offering read access to its settings and to related entities.
 * Several relations appear both as a key (getDataCenterId, getRegionId) and as the loaded local
 * object (getDataCenter, getRegion). The domains and Verint environments linked to it come in Pdc
 * and Bdc pairs per kind of content. getSecretId has setSecretId, the only setter here.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for NASBean: a network storage (NFS export, also reachable over FTP and HTTP)
 * holding recordings, prompts, resources or attachments of domains.
 */
public interface NASLocal extends EJBLocalObject {

    /**
     * The primary key, the same value NASLocalHome.findByPrimaryKey takes.
     */
    public Long getId();

    public String getEntityVersion();

    public String getName();

    public int getNasType();

    /**
     * Bits as given in NASFlags.
     */
    public long getFlags();

    public String getAddress();

    public String getMountPoint();

    public String getDescription();

    public String getRootPath();

    /**
     * Boxed Integer, so the NFS, auth, UID and GID values can be null where int could not.
     */
    public Integer getNFSVersion();

    public Integer getAuthType();

    public Integer getUID();

    public Integer getGID();

    public String getHttpExportPath();

    /**
     * Key of the data center; getDataCenter below returns the entity itself.
     */
    public Long getDataCenterId();

    public DataCenterLocal getDataCenter();

    public Collection<DomainNASLocal> getDomainNases();

    public String getFtpDnsname();

    public String getFtpUsername();

    public String getFtpPassword();

    public Long getSecretId();

    /**
     * The only setter in this interface; every other property is read-only through this view.
     */
    public void setSecretId(Long secretId);

    public Integer getRetentionPeriod();

    public Collection<HostLocal> getDomainHosts();

    public Long getRegionId();

    public RegionLocal getRegion();

    /**
     * The Verint and domain collections come in Pdc and Bdc pairs, one pair per kind of content.
     */
    public Collection<VerintEnvLocal> getPdcAsiVerintEnvs();

    public Collection<VerintEnvLocal> getBdcAsiVerintEnvs();

    public Collection<VerintEnvLocal> getPdcWfmVerintEnvs();

    public Collection<VerintEnvLocal> getBdcWfmVerintEnvs();

    public Collection<DomainLocal> getDomains();

    public Collection<DomainLocal> getPdcRecordingsDomains();

    public Collection<DomainLocal> getBdcRecordingsDomains();

    public Collection<DomainLocal> getPdcPromptsDomains();

    public Collection<DomainLocal> getBdcPromptsDomains();

    public Collection<DomainLocal> getPdcResourcesDomains();

    public Collection<DomainLocal> getBdcResourcesDomains();

    public Collection<DomainLocal> getPdcAttachmentsDomains();

    public Collection<DomainLocal> getBdcAttachmentsDomains();
}
