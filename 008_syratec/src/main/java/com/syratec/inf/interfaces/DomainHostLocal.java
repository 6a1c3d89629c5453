/*
 * EJB local component interface for a domain host entity. It exposes scalar properties with
 * setters, a DBInfo and a HostLocal, and raw Collection relationships to software, domains,
 * billing groups, register groups, telephony domains, and ranked media, audio-encoder and sum
 * hosts. It also declares read-only methods for host-name lists, billing groups, a
 * DomainHostValue, and user and channel totals. DomainHostBeanFields reads it through its getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.DBInfo;

import java.util.Collection;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

public interface DomainHostLocal extends EJBLocalObject {
    /**
     * Id, entity version and name have no setters on this interface.
     */
    public Long getId();
    public String getEntityVersion();
    public String getName();
    public DBInfo getDbInfo();
    public void setDbInfo(DBInfo val);
    public String getHoldMusic();
    public void setHoldMusic(String val);
    public String getBackupMsg();
    public void setBackupMsg(String val);
    public String getJmsHost();
    public void setJmsHost(String val);
    /**
     * Flags are a primitive long, so they are never null; FLAGS_VALUE_GETTER boxes them to Long.
     */
    public long getFlags();
    public void setFlags(long val);

    public String getHostName();

    public HostLocal getHost();
    public void setHost(HostLocal val);
    public String getJnlpCodebase();
    public void setJnlpCodebase(String val);
    public String getJnlpJarPath();
    public void setJnlpJarPath(String val);
    public String getJnlpUrl();
    public void setJnlpUrl(String val);
    public String getActiveStandbyStorageHosts();
    public void setActiveStandbyStorageHosts(String val);

    /**
     * These relationship getters return raw Collection, so element types are unchecked and callers
     * cast each element.
     */
    public Collection getDomainHostSoftware();
    public Collection getDomains();
    public Collection getDomainsBackup();
    public Collection getDomainHostBillingGroups();

    public Collection getRegisterGroups() ;
    public void setRegisterGroups(Collection val) ;
    public Collection getRegisterGroupsUsed() ;

    public Collection getTelephonyDomains();
    public Collection getTelephonyDomainsBackup();
    public Collection getMyCoreHostNames();
    public Collection getMyTelephonyHosts();
    public Collection getMyTelephonyHostNames();
    public boolean haveOrphanChannels();

    public Collection getDomainMediaHostRanks();
    public Collection getMediaHosts();

    public Collection getDomainAudioEncoderHostRanks();
    public void setDomainAudioEncoderHostRanks(Collection val);
    public Collection getAudioEncoderHosts();

    public Collection getDomainSumHostRanks();
    public void setDomainSumHostRanks(Collection val);
    public Collection getSumHosts();

    public Collection findBillingGroups();
    public DomainHostValue getDomainHostValue() ;

    /**
     * Gets the total number of users on this DH.
     *
     * @return Total number of users with domain host.
     */
    public Integer getTotalUsers( ) throws FinderException;

    /**
     * Gets the total number of AC channels on this DH.
     *
     * @return Total number of AC channels with domain host.
     */
    public Integer getTotalACChannels( ) throws FinderException;
}
