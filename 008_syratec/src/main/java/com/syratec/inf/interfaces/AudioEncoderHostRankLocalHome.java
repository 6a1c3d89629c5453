/*
 * Declares the local home for host-rank records. create builds a record from a rank plus a
 * domain-host and an encoder-host reference. findByPrimaryKey takes an AudioEncoderHostRankPK that
 * wraps a Long id, and the two Collection finders select by the id of either related entity.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 *	AudioEncoderHostRankLocalHome is an home interface on AudioEncoderHostRankEJB. Use AudioEncoderHostRankLocalHome to create/delete/find one of AudioEncoderHostRank in a database.
 */
public interface AudioEncoderHostRankLocalHome
    extends EJBLocalHome
{
    /**
     * COMP_NAME is the component-environment lookup name and JNDI_NAME the global binding.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/AudioEncoderHostRankLocal";
    public static final String JNDI_NAME = "ejb/five9/AudioEncoderHostRankLocal";

    public AudioEncoderHostRankLocal create(
            Long rank,
            DomainHostLocal domainHost,
            HostLocal audioEncoderHost) throws CreateException;

    public AudioEncoderHostRankLocal findByPrimaryKey(AudioEncoderHostRankPK pk) throws FinderException;
    public Collection findAll() throws FinderException;

    public Collection findByDomainHostId(Long domainHostId) throws FinderException;

    public Collection findByAudioEncoderHostId(Long audioEncoderHostId) throws FinderException;

}
