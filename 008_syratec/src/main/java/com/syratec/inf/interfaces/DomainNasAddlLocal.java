package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for DomainNasAddlBean.
 */
public interface DomainNasAddlLocal
    extends EJBLocalObject
{

    /**
     * Get accessor for persistent attribute 'id'.
     */
    public Long getId();

    /**
     * Get accessor for persistent attribute 'domain'.
     */
    public DomainLocal getDomain();

    /**
     * Set accessor for persistent attribute 'domain'.
     */
    public void setDomain(DomainLocal newDomain);

    /**
     * Get accessor for persistent attribute 'nas'.
     */
    public NASLocal getNAS();

    /**
     * Set accessor for persistent attribute 'nas'.
     */
    public void setNAS(NASLocal newNAS);

    /**
     * Get accessor for persistent attribute 'flags'.
     */
    public long getFlags();

    /**
     * Set accessor for persistent attribute 'flags'.
     */
    public void setFlags(long newFlags);

    /**
     * Get accessor for persistent attribute 'prefer'.
     */
    public Integer getPrefer();

    /**
     * Set accessor for persistent attribute 'prefer'.
     */
    public void setPrefer(Integer newPrefer);

    /**
     * Get accessor for persistent attribute 'retention'.
     */
    public Integer getRetention();

    /**
     * Set accessor for persistent attribute 'retention'.
     */
    public void setRetention(Integer newRetention);
}
