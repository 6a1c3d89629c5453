/*
 * Container-managed entity tying a rank to a domain host and an audio encoder host. Creation runs
 * in two steps: ejbCreate draws a Long key from IdFactory and returns it as the primary key, then
 * ejbPostCreate stores the rank and both relations.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.AudioEncoderHostRankPK;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

abstract public class AudioEncoderHostRankBean implements EntityBean {
    private static final String RCSID = "$Id$";

    public abstract Long getId();
    public abstract void setId(Long id);
    public abstract Long getRank();
    public abstract void setRank(Long rank);
    public abstract DomainHostLocal getDomainHost();
    public abstract void setDomainHost(DomainHostLocal domainHost);
    public abstract HostLocal getAudioEncoderHost();
    public abstract void setAudioEncoderHost(HostLocal audioEncoderHost);

    public AudioEncoderHostRankPK ejbCreate(Long rank, DomainHostLocal domainHost,
           HostLocal audioEncoderHost)
        throws CreateException
     {
         Long id = IdFactory.getIdFor("AudioEncoderHostRank");
         setId(id);
         return new AudioEncoderHostRankPK(id);
     }

     /**
      * Under EJB 2.x CMP, relationship fields may not be set in ejbCreate, so this is the first
      * point where the two host links can be assigned.
      */
     public void ejbPostCreate(Long rank, DomainHostLocal domainHost,
             HostLocal audioEncoderHost) {
         setRank(rank);
         setDomainHost(domainHost);
         setAudioEncoderHost(audioEncoderHost);
     }

     public void ejbRemove() throws RemoveException {
     }

}
