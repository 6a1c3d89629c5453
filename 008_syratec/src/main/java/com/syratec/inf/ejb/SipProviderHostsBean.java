/*
 * Holds a SIP provider host entry: a URI, a rank, a calls-per-second figure, flags and an entity
 * version, plus a link to the owning SIP provider. All of these are abstract accessors that the
 * container implements. Creation takes two steps: ejbCreate draws an id and sets the plain fields,
 * then ejbPostCreate sets the provider link. The value-object accessors stay abstract here;
 * SipProviderHostsCMP fills them in and copies the scalar fields but not the provider.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SipProviderHostsValue;
import com.syratec.inf.interfaces.SipProviderLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import org.jboss.logging.Logger;

@AdvancedSearch.Name("Sip Provider Endpoint")
public abstract class SipProviderHostsBean implements javax.ejb.EntityBean {
	
    private final static String RCSID =
        "$Id$";
    private final static Logger LOG =
        Logger.getLogger(SipProviderHostsBean.class);

    private javax.ejb.EntityContext context;
    
    /**
     * Get accessor for persistent attribute: Id
     */
    public abstract Long getId();
    /**
     * Set accessor for persistent attribute: Id
     */
    public abstract void setId(Long newId);

	@AdvancedSearch.Ignore
    public abstract java.lang.String getEntityVersion();
    public abstract void setEntityVersion(java.lang.String newEntityVersion);
    
    /**
     * Get accessor for persistent attribute: sipProvider
     */
    public abstract SipProviderLocal getSipProvider();
    /**
     * Set accessor for persistent attribute: sipProvider
     */
    public abstract void setSipProvider(SipProviderLocal newSipProvider);

	@AdvancedSearch.Ignore
    public abstract int getFlags();
    public abstract void setFlags(int flags);

	public abstract String getUri();
    public abstract void setUri(String uri);

    @AdvancedSearch.Name("Calls per Second")
	public abstract float getCps();
    public abstract void setCps(float cps);

    public abstract int getRank();
    public abstract void setRank(int rank);

    /**
     * Get accessor for persistent attribute: SipProviderHostsValue
     */
    public abstract SipProviderHostsValue getSipProviderHostsValue();
    /**
     * Set accessor for persistent attribute: SipProviderHostsValue
     */
    public abstract void setSipProviderHostsValue(SipProviderHostsValue newSipProviderHostsValue);
    
    
    //----------------------------------------------------------------------
    // SQL Select Methods
    //----------------------------------------------------------------------
    
    public abstract java.util.Collection<?> ejbSelectSATSearch(java.lang.String query,Object[] params)
       throws javax.ejb.FinderException;
    
    /**
     * This is a home method, so it is not bound to any one entity. It passes the caller's query
     * text and parameters unchanged to ejbSelectSATSearch and returns that select's collection. A
     * FinderException from the select reaches the caller as is.
     */
    public java.util.Collection<?> ejbHomeExecuteQL(java.lang.String query,Object[] params)
        throws javax.ejb.FinderException
    {
        return ejbSelectSATSearch(query, params);
    }
    
    //----------------------------------------------------------------------
    // ejbCreate methods
    //----------------------------------------------------------------------

    public Long ejbCreate(
    		SipProviderLocal sipProvider,
            String uri,
            int rank,
            float cps
            )
        throws javax.ejb.CreateException
    {
        // The FieldAppender text is built only when debug logging is on. sipProvider is logged
        // here even though it is stored only later.
        if (LOG.isDebugEnabled())
        {
            FieldAppender fa = new FieldAppender();
            fa.append("sipProvider", sipProvider);
            fa.append("uri", uri);
            fa.append("rank", rank);
            fa.append("cps", cps);
            LOG.debug("ejbCreate(): " + fa);
        }

        // The id must be set before getId returns it below. flags and entityVersion are not set
        // here. sipProvider is not set either, because container-managed relationships may only be
        // assigned in ejbPostCreate.
        setId(IdFactory.getIdFor("SipProviderHosts"));
        setUri(uri);
        setRank(rank);
        setCps(cps);
        
        return getId();
    }

    public void ejbPostCreate(
    		SipProviderLocal sipProvider,
            String uri,
            int rank,
            float cps
            )
        throws javax.ejb.CreateException
    {
    	// This gets the same arguments as ejbCreate and runs once the entity has its identity.
    	// That is the earliest point at which a relationship such as sipProvider can be set.
    	setSipProvider(sipProvider);
    }

    /**
     * @see javax.ejb.EntityBean#setEntityContext(EntityContext)
     */
    public void setEntityContext(javax.ejb.EntityContext ctx) {
    	this.context = ctx;
    }

    /**
     * @see javax.ejb.EntityBean#unsetEntityContext()
     */
    public void unsetEntityContext() {
    	this.context = null;
    }

}
