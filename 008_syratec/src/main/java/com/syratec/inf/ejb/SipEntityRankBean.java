/*
 * Entity bean that ranks SIP entities for a provider and role. It stores the provider as a bare id
 * and the role as an int code mapped to and from SipEntityRole, while the SIP entity is a
 * container relationship. Home methods read ranks by provider, group them by rank in ascending
 * order while skipping entities whose flag 0 is set, and pick the first two names as primary and
 * backup. The entity context is kept so that a home method can reach its own local home.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.SipEntityLocal;
import com.syratec.inf.interfaces.SipEntityRankLocal;
import com.syratec.inf.interfaces.SipEntityRankLocalHome;
import com.syratec.inf.interfaces.SipEntityRankValue;
import com.syratec.telecom.jsip.SipEntityRole;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

abstract public class SipEntityRankBean implements EntityBean {


    public SipEntityRankBean() {
    }


    abstract public Long getId();
    abstract public void setId(Long id);

    abstract public String getEntityVersion();
    abstract public void setEntityVersion(String entityVersion);


    // provider

    abstract public Long getProviderId();
    abstract public void setProviderId(Long providerId);

    /**
     * The provider is looked up by id on each call rather than held as a relationship. A null id
     * gives null, and a lookup failure is rethrown as EJBException.
     */
    public ProviderLocal getProvider() {
        try {
            return getProviderId() != null
                   ? LocalHomes.getProviderHome(false).findByPrimaryKey(getProviderId())
                   : null;
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Only the provider id is stored; passing null clears it.
     */
    public void setProvider(ProviderLocal provider) {
        setProviderId((provider != null) ? provider.getId() : null);
    }

    // role

    abstract public int getRoleInternal();
    abstract public void setRoleInternal(int role);

    /**
     * The stored int goes through SipEntityRole.fromDBRole, and setRole writes role.getDBRole(),
     * so the two mappings must agree on every code.
     */
    public SipEntityRole getRole() {
        return SipEntityRole.fromDBRole(getRoleInternal());
    }

    public void setRole(SipEntityRole role) {
        setRoleInternal(role.getDBRole());
    }

    // sip entity

    abstract public SipEntityLocal getSipEntity();
    abstract public void setSipEntity(SipEntityLocal entity);

    abstract public Long getSipEntityId();
    abstract public void setSipEntityId(Long entityId);

    // rank

    abstract public int getRank();
    abstract public void setRank(int rank);

    // value holder
    
    abstract public SipEntityRankValue getSipEntityRankValue();
    abstract public void setSipEntityRankValue(SipEntityRankValue rank);
    

    // homes

    public Collection<SipEntityRankValue> ejbHomeGetValuesByProviderId(Long providerId) {
        // Runs the finder on this bean's own local home, reached through the saved entity context,
        // and converts each result to a value object; finder failures become EJBException.
        try {
            Collection<SipEntityRankValue> values = new ArrayList<SipEntityRankValue>();
            for (Iterator i = ((SipEntityRankLocalHome)context.getEJBLocalHome())
                    .findByProviderId(providerId).iterator(); i.hasNext();) {
                SipEntityRankLocal local = (SipEntityRankLocal)i.next();
                values.add(local.getSipEntityRankValue());
            }
            return values;
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    public abstract Collection<SipEntityRankLocal>
        ejbSelectRanksByProviderIdAndRole(long providerId, int role) throws FinderException;

    public SortedMap<Integer, Collection<SipEntityRankValue>>
        ejbHomeGetEntities(long providerId, SipEntityRole role) {
        try {
            Collection<SipEntityRankLocal> ranks =
                ejbSelectRanksByProviderIdAndRole(providerId, role.getDBRole());
            // A TreeMap keeps rank keys in ascending numeric order, which
            // ejbHomeGetFirstTwoEntities relies on to meet the lowest ranks first.
            SortedMap<Integer, Collection<SipEntityRankValue>> map =
                new TreeMap<Integer, Collection<SipEntityRankValue>>();

            for (Iterator ri = ranks.iterator(); ri.hasNext();) {
                SipEntityRankLocal rank = (SipEntityRankLocal)ri.next();
                // A rank whose value has no SIP entity is left out as well, so every collection in
                // the map holds values with a non-null entity.
                SipEntityRankValue value = rank.getSipEntityRankValue();

                // Skip entities that have flag 0 set
                if (value.getSipEntity() != null
                        && FlagsUtil.isNotSet(value.getSipEntity().getFlags(), 0)) {
                    // Values sharing a rank number go into one list in select order. For example,
                    // ranks 2, 1, 2 give keys 1 and 2, with two values under key 2.
                    Collection<SipEntityRankValue> entities =
                        map.get(Integer.valueOf(value.getRank()));
                    if (entities == null) {
                        entities = new ArrayList<SipEntityRankValue>();
                        map.put(Integer.valueOf(value.getRank()), entities);
                    }
                    entities.add(value);

                }

            }
            return map;

        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    // used to retrieve the primary and backup entities (first two in rank order) for a given provider and sip role.
    // any other entities are ignored. if only one entity is defined then backup will be null.
    public Pair<String,String> ejbHomeGetFirstTwoEntities(long providerId, SipEntityRole role) {

        // Example: A at rank 1, then B and C at rank 2 with B listed first, gives primary A and
        // backup B, because the loop stops at the second name. With only A, backup stays null;
        // with no ranks, both are null.
        SortedMap<Integer, Collection<SipEntityRankValue>> map = ejbHomeGetEntities(providerId, role);

        String primary = null;
        String backup = null;

        outer:
        for(Map.Entry<Integer, Collection<SipEntityRankValue>> e : map.entrySet()) {
            Collection<SipEntityRankValue> collection = e.getValue();
            for(SipEntityRankValue val : collection) {
                if( primary == null ) {
                    primary = val.getSipEntity().getName();
                } else {
                    backup = val.getSipEntity().getName();
                    break outer;
                }
            }
        }

        return new Pair(primary, backup);

    }


    // create

    public Long ejbCreate(ProviderLocal provider, SipEntityLocal entity, int rank, SipEntityRole role)
        throws CreateException {
        // The id key is SipProxyRank. Rank and role are plain fields set here, while the provider
        // and SIP entity are linked only in ejbPostCreate, after the entity exists.
        setId(IdFactory.getIdFor("SipProxyRank"));
        setRank(rank);
        setRole(role);
        return getId();
    }

    public void ejbPostCreate(ProviderLocal provider, SipEntityLocal entity, int rank, SipEntityRole role)
        throws CreateException {
        setProvider(provider);
        setSipEntity(entity);
    }

    // context

    public void setEntityContext(EntityContext context) {
        // ejbHomeGetValuesByProviderId reads the local home from this context, so it depends on
        // the context being set.
        this.context = context;
    }

    public void unsetEntityContext() {
        this.context = null;
    }
    private EntityContext context;


    // SAT Search

    public abstract Collection<?> ejbSelectSATSearch(String search, Object[] params)
            throws FinderException;


    /**
     * Perform a query selecting from all this home manages.
     * @param queryString The ejb-ql query string.
     * @return The resulting entity beans.
     */
    public Collection<?> ejbHomeExecuteQL(String queryString, Object[] params)
            throws FinderException {
        // The query and parameters go straight to the container's select; nothing is filtered or
        // converted.
        return ejbSelectSATSearch(queryString, params);
    }


}
