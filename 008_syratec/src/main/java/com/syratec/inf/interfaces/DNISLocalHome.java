/*
 * Local home for the DNIS entity: it creates beans and finds them by name or id. It also runs
 * queries and updates that return collections or change campaign links rather than single beans.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public interface DNISLocalHome extends EJBLocalHome,QLExecutor {
    /**
     * COMP_NAME is the name in the component's own java:comp/env namespace and JNDI_NAME is the
     * global name; both locate this home.
     */
    static final String COMP_NAME    = "java:comp/env/ejb/DNISLocal";
    static final String JNDI_NAME = "ejb/five9/DNISLocal";

    /**
     * A new entity needs its provider and name up front; other fields are set afterwards through
     * DNISLocal.
     */
    public DNISLocal create(
		ProviderLocal ProviderLocal,
		java.lang.String name		
		)
		throws CreateException;

	public java.util.Collection findByName( 
		java.lang.String name
		)
		throws FinderException;

   public DNISLocal findById(Long id) throws FinderException;

   
   public DNISLocal findByIdOptimized(Long id) throws FinderException;

	public DNISLocal findByPrimaryKey(
		java.lang.Long id
		)
		throws FinderException;

    public Collection getMasterDNISsByPartitionId(Long partitionId);
    
    public void setCampaignId(Long dnisId, Long oldCampaignId, Long newCampaignId);

	DNISLocal getNotOverflowDNISByName(String name) throws ObjectNotFoundException;

	public Collection getLinkedDNISes(Long id) throws ObjectNotFoundException;

    public Collection getDNISValuesByIDs(Collection ids);


    public Collection selectForItsp(String ql, Object[] args) throws FinderException;
}
