package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for DomainNASBean.
 */
public interface DomainNASLocal
    extends EJBLocalObject
{

    /**
     * Get accessor for cmr attribute 'domainId'.
     */
    public Long getDomainId();

    /**
     * Get accessor for cmr attribute 'nasId'.
     */
    public Long getNasId();

    /**
     * Get accessor for persistent attribute 'retention'.
     */
    public Integer getRetention();

    /**
     * Get accessor for persistent attribute 'domain'.
     */
    public DomainLocal getDomain();

    /**
     * Get accessor for persistent attribute 'nas'.
     */
    public NASLocal getNas();

    /**
     * Set accessor for persistent attribute 'retention'.
     */
    public void setRetention(Integer newRetention);

    /**
     * The composite key is made from the domain and NAS ids shown above; a domain can have at most
     * one row per NAS.
     */
    public DomainNasPK getId();
}
