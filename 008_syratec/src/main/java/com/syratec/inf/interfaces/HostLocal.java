/*
 * Local EJB view of a host. Its simple fields are id, name, entity version, flags, comments, VCC
 * version and deployment time. It also links to related beans: domain host, FTP host, provider,
 * NASes, boards configurations and roles. The host audit loggers read entity version, name, flags,
 * comments, domain host, provider, VCC version and deployment time through these getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.HostRole;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Represents a host computer in the Five9 topology
 *
 */
public interface HostLocal extends EJBLocalObject, NamedObject
{
    Long getId();

    void setId(Long id);

    public String getEntityVersion();

    /**
     * @returns name
     */
    String getName();

    /**
     * @param name
     */
    void setName(String name);

    /**
     *
     * @return long flags
     */
    public long getFlags();

    /**
     * The flags word is logged bit by bit through the flag meta fields in HostBeanMetaObject.
     */
    public void setFlags(long value);

    public String getComments();

    public void setComments(String value);

    public DomainHostLocal getDomainHost();

    void setDomainHost(DomainHostLocal domainHostLocal);

    public FtpLocal getFtpHost();

    public void setFtpHost(FtpLocal ftpLocal);

    public Collection getRoles();

    public void setRoles(Collection collection);

    public Collection getRoleEnums();

    public boolean hasRole(HostRole role);

    public ProviderLocal getProvider();

    void setProvider(ProviderLocal provider);

    public Collection getNases();

    public void setNases(Collection nases);

    public NASLocal getMainNas();

    /**
     * The returned value holds the host's id and name; see HostKeyValue for how it is compared.
     */
    public HostKeyValue getHostKeyValue();

    public Collection getBoardsCfgs();

    public void setVccVersion(String vccVersion);

    public String getVccVersion();

    public void setDeploymentTime(Long deploymentTime);

    public Long getDeploymentTime();
}
