package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 *	AudioEncoderHostRankLocal is a local interface on AudioEncoderHostRankEJB. Use AudioEncoderHostRankLocal to touch one of AudioEncoderHostRank in a database.
 */
public interface AudioEncoderHostRankLocal
    extends EJBLocalObject
{
    /**
     * The id is read-only. Rank, domain host and encoder host can be changed.
     */
    public Long getId();
    public Long getRank();
    public void setRank(Long rank);

    /**
     * The DomainHostLocal and HostLocal references are relations to other local entities.
     */
    public DomainHostLocal getDomainHost();
    public void setDomainHost(DomainHostLocal domainHost);

    public HostLocal getAudioEncoderHost();
    public void setAudioEncoderHost(HostLocal audioEncoderHost);

}
