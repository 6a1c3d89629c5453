/*
 * Local home for billing-group entities: COMP_NAME is the component-environment lookup name and
 * JNDI_NAME is the global binding. Entities are created from their domain host, name and
 * reservation, and can be found by primary key or by domain host id plus group name.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DomainHostBillingGroupLocalHome extends EJBLocalHome, QLExecutor {
	public static final String COMP_NAME = "java:comp/env/ejb/DomainHostBillingGroupLocal";
	public static final String JNDI_NAME = "ejb/five9/DomainHostBillingGroupLocal";
	public DomainHostBillingGroupLocal create ( DomainHostLocal domainHost, String billingGroupName, float inboundReservation ) throws CreateException ;
	public DomainHostBillingGroupLocal findByDomainHostBillGroup ( java.lang.Long domainHostId, java.lang.String billingGroupName ) throws FinderException;
	public DomainHostBillingGroupLocal findByPrimaryKey(java.lang.Long id) throws FinderException;
}
