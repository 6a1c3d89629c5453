package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SipProviderLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Entity for a host alias of a SIP provider; the name accessors map to the host field.
 */
abstract public class SipProviderAliasesBean implements EntityBean {
	
	private static final String RCSID = "$Id$";

    public SipProviderAliasesBean() {}

    abstract public Long getId();
    abstract public void setId(Long id);

    abstract public String getEntityVersion();
    abstract public void setEntityVersion(String entityVersion);

    abstract public String getHost();
    abstract public void setHost(String host);
    
    /**
	 * Returns name of this object, which is its host.
	 */
	public String getName() {
		return getHost();
	}

	/**
	 * Sets name of this object, which is its host.
	 */
	public void setName(String name) {
		setHost(name);
	}
    
    abstract public SipProviderLocal getSipProvider();
    abstract public void setSipProvider(SipProviderLocal sipProvider);

    abstract public Long getSipProviderId();
    abstract public void setSipProviderId(Long sipProviderId);
    
    /**
     * Only the id and host are set here; the provider link is set in post-create once the key
     * exists.
     */
    public Long ejbCreate(String host, SipProviderLocal sipProvider) 
    		throws CreateException {
        setId(IdFactory.getIdFor("SipProviderAliases"));
        setHost(host);
        return getId();
    }

    public void ejbPostCreate(String host, SipProviderLocal sipProvider)
    		throws CreateException {
    	setSipProvider(sipProvider);
    }
    
    public abstract Collection<?> ejbSelectSATSearch(String search, Object[] params)
    throws FinderException;
    
   /**
    * Perform a query selecting from all this home manages.
    * @param queryString The ejb-ql query string.
    * @return The resulting entity beans.
    */
   public Collection<?> ejbHomeExecuteQL(String queryString, Object[] params)
           throws FinderException {
       return ejbSelectSATSearch(queryString, params);
   }

}
