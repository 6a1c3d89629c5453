/*
 * Entity for a named group of partitions that belongs to a provider, exposed to search under the
 * label "Account Group". Creation runs in two steps. ejbCreate takes an id from IdFactory, sets
 * the name and returns the id as the key. ejbPostCreate then links the provider, because relations
 * can only be set once the entity exists. The partitions collection is maintained through the
 * container relation and is never filled here. A home method passes arbitrary search clauses to a
 * container select.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

@AdvancedSearch.Name("Account Group")
public abstract class PartitionGroupBean implements EntityBean
    {
    private static final String RCSID = "$Id";
    private static final Logger LOG = Logger.getLogger(PartitionGroupBean.class);

    // entity fields
    public abstract Long getId();
    public abstract void setId(Long v);

    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String v);

    public abstract String getName();
    public abstract void setName(String v);

    // entity relations
    public abstract Collection<PartitionLocal> getPartitions();
    public abstract void setPartitions(Collection<PartitionLocal> v);

    public abstract ProviderLocal getProvider();
    public abstract void setProvider(ProviderLocal v);



    //----------------------------------------------------------------------
    // entity callbacks
    //----------------------------------------------------------------------
    
    

    public Long ejbCreate(ProviderLocal provider, String name) throws CreateException
        {
        // The guard avoids building the FieldAppender and its string when debug logging is off.
        if (LOG.isDebugEnabled())
            {
            FieldAppender fa = new FieldAppender();
            fa.append("provider", provider);
            fa.append("name", name);

            LOG.debug("ejbCreate(): " +  fa);
            }

        // The id must be set before ejbCreate returns, because the returned getId() is the primary
        // key the container registers for the new row.
        setId(IdFactory.getIdFor("PartitionGroup"));
        setName(name);
        return getId();
        }
    /**
     * Receives the same arguments as ejbCreate; only the provider is used here, since the name was
     * already stored.
     */
    public void ejbPostCreate(ProviderLocal provider, String name) throws CreateException
        {
        // Container-managed relations can't be assigned in ejbCreate under EJB 2.x rules, so the
        // provider link is made here.
        setProvider(provider);
        }

    //----------------------------------------------------------------------



	
    public abstract Collection<?> ejbSelectSATSearch(String whereClause, Object[] params) throws FinderException;

    
    /**
     * Home method with no instance state: it passes the caller's where clause and positional
     * parameters unchanged to the container select and returns whatever rows it yields.
     */
    public Collection<?> ejbHomeExecuteQL(
            String whereClause, 
            Object[] params) throws FinderException
        {
        return ejbSelectSATSearch(whereClause, params);
        }
		
	



    }
