package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * @ejb.bean type="CMP" name="MediaHostRank"
 *      local-jndi-name="ejb/MediaHostRankHome"
 *      view-type="local"
 *      primkey-field="id"
 *
 * @jboss.container-configuration name="CMP Optimized LRU Enterprie Bean"
 * @jboss.entity-command name="confluent-optimistic-lock-cmd"
 * @ejb.persistence table-name="media_host_rank"
 *
 * @ejb.finder signature="java.util.Collection findByDomainHost(com.syratec.inf.interfaces.DomainHost dh)"
 *      query="select object(s) from MediaHostRank s where s.domainHost = ?1 order by s.rank"
 *      result-type-mapping="Local"
 *      cache-result="true"
 *
 * @ejb.finder signature="java.util.Long findMaxRankForDomain(com.syratec.inf.interfaces.Domain d)"
 *      query="select max(s.rank) from MediaHostRank s where s.mediaHost.domainHosts.domain.id = ?1"
 *      result-type-mapping="Local"
 *      cache-result="true"
 *
 * @ejb.finder signature="java.util.Collection findByMediaHostAndActive(com.syratec.inf.interfaces.Host h,boolean active)"
 *      query="select object(s) from MediaHostRank s where s.mediaHost = ?1 and s.domainHost.active = ?2"
 *      result-type-mapping="Local"
 *      cache-result="true"
 *
 * @ejb.finder signature="java.util.Collection findByMediaHostAndState(com.syratec.inf.interfaces.Host h,int state)"
 *      query="select object(s) from MediaHostRank s where s.mediaHost = ?1 and s.domainHost.active = true and s.domainHost.state = ?2"
 *      result-type-mapping="Local"
 *      cache-result="true"
 *
 * @ejb.finder signature="java.util.Collection findByMediaHostAndNotState(com.syratec.inf.interfaces.Host h,int state)"
 *      query="select object(s) from MediaHostRank s where s.mediaHost = ?1 and s.domainHost.active = true and s.domainHost.state != ?2"
 *      result-type-mapping="Local"
 *      cache-result="true"
 *
 */

public abstract class MediaHostRankBean implements EntityBean {

    /**
     * Not read anywhere in this class.
     */
    private static final String RCSID = "$Id: //mainstream/vcc/zion/source/java/com/syratec/inf/ejb/MediaHostRankBean.java#2 $";

    public abstract Long getId();
    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="entity_version"
     */
    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String version);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="rank"
     */
    public abstract Long getRank();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="rank"
     */
    public abstract void setRank(Long rank);

    /**
     * @ejb.interface-method
     * @ejb.relation name="mediaHostRankDomainHost" role-name="domainHostHasMediaHostRank" cascade-delete="yes"
     *      target-ejb="DomainHost" target-role-name="mediaHostRankInDomainHost"
     *      target-multiple="yes"
     */
    public abstract com.syratec.inf.interfaces.DomainHostLocal getDomainHost();

    /**
     * @ejb.interface-method
     */
    public abstract void setDomainHost(com.syratec.inf.interfaces.DomainHostLocal dh);

    /**
     * @ejb.interface-method
     * @ejb.relation name="mediaHostRankMediaHost" role-name="mediaHostRankInHost" cascade-delete="yes"
     *      target-ejb="Host" target-role-name="mediaHostHasRank"
     *      target-multiple="yes"
     */
    public abstract com.syratec.inf.interfaces.HostLocal getMediaHost();

    /**
     * @ejb.interface-method
     */
    public abstract void setMediaHost(com.syratec.inf.interfaces.HostLocal host);

    /**
     * @ejb.create-method
     */
    public Long ejbCreate(long rank, DomainHostLocal dh, HostLocal host) throws CreateException {
        // The key comes from IdFactory, not the database, so it is set before the container
        // inserts the row and ejbCreate returns it as the primary key.
        Long id = IdFactory.getIdFor("MediaHostRank");
        setId(id);
        // The primitive long rank is autoboxed into the Long field, so a created rank is never
        // null.
        setRank(rank);
        return getId();
    }

    /**
     * Relationship fields may only be set after the row exists, which is why the domain host and
     * host are assigned here and not in ejbCreate.
     */
    public void ejbPostCreate(long rank, DomainHostLocal dh, HostLocal host) {
        setDomainHost(dh);
        setMediaHost(host);
    }


    public abstract Collection ejbSelectSATSearch(String whereClause, Object[] params) throws FinderException;
    /**
     * Passes the query text and parameters through unchanged; the query is defined by the caller
     * and this bean adds no where clause, ordering or checks.
     */
    public Collection ejbHomeExecuteQL(String ql, Object[] params) throws FinderException {
        return ejbSelectSATSearch(ql, params);
    }
}
