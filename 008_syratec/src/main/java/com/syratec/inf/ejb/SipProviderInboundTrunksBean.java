package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SipProviderLocal;
import com.syratec.util.FieldAppender;

import javax.ejb.CreateException;

/**
 * Entity for a named inbound trunk of a SIP provider. Both a provider relation and a sipProviderId
 * field are declared, and creation sets only the relation.
 */
public abstract class SipProviderInboundTrunksBean implements javax.ejb.EntityBean { 

    private static final org.jboss.logging.Logger LOG = org.jboss.logging.Logger
            .getLogger(SipProviderInboundTrunksBean.class);

    /**
     * Get accessor for persistent attribute: Id
     */
    public abstract Long getId();

    /**
     * Set accessor for persistent attribute: Id
     */
    public abstract void setId(Long id);

    public abstract java.lang.String getEntityVersion();

    public abstract void setEntityVersion(java.lang.String entityVersion);

    /**
     * Get accessor for persistent attribute: name
     */
    public abstract String getName();

    /**
     * Set accessor for persistent attribute: name
     */
    public abstract void setName(String name);

    /**
     * Get accessor for persistent attribute: sipProvider
     */
    public abstract SipProviderLocal getSipProvider();
    /**
     * Set accessor for persistent attribute: sipProvider
     */
    public abstract void setSipProvider(SipProviderLocal sipProvider);

    /**
     * Get accessor for persistent attribute: sipProviderId
     */
    public abstract Long getSipProviderId();
    /**
     * Set accessor for persistent attribute: sipProviderId
     */
    public abstract void setSipProviderId(Long sipProviderId);
    
    public Long ejbCreate(SipProviderLocal sipProvider,
            String name)
    throws CreateException 
    {
        // The check skips building the FieldAppender and its string when debug logging is off.
        if (LOG.isDebugEnabled())
        {
            FieldAppender fa = new FieldAppender();
            fa.append("sipProvider", sipProvider);
            fa.append("name", name);
            LOG.debug("ejbCreate(): " + fa);
        }

        // The id is drawn from IdFactory under "SipProviderInboundTrunks". Only the name is set
        // before the entity gets its identity.
        setId(IdFactory.getIdFor("SipProviderInboundTrunks"));
        setName(name);
        return getId();
    }

    public void ejbPostCreate(SipProviderLocal sipProvider,
            String name)
    throws CreateException {
        // The relation is set after creation because container-managed relations cannot be
        // assigned in ejbCreate. sipProviderId is not set on this path.
        setSipProvider(sipProvider);
    }

    //----------------------------------------------------------------------
    // SQL Select Methods
    //----------------------------------------------------------------------

    public abstract java.util.Collection<?> ejbSelectSATSearch(java.lang.String query, Object[] params)
            throws javax.ejb.FinderException;

    /**
     * Home method that lets clients run the ejbSelect query, which they cannot call directly.
     */
    public java.util.Collection<?> ejbHomeExecuteQL(java.lang.String query, Object[] params)
            throws javax.ejb.FinderException
    {
        return ejbSelectSATSearch(query, params);
    }


}
