/*
 * Local home for domain host entities. It provides JNDI names for lookup, a create method taking a
 * HostLocal, and finders by name, host, provider, data center, role and data source. Finders
 * returning DomainHostLocal yield one entity, and those returning Collection yield several.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DomainHostLocalHome extends EJBLocalHome, QLExecutor {
	public static final String 	COMP_NAME		= "java:comp/env/ejb/DomainHostLocal";
	public static final String 	JNDI_NAME		= "ejb/five9/DomainHostLocal";
	public DomainHostLocal create(HostLocal host)throws CreateException;
	public Collection findAll()throws FinderException;
	public DomainHostLocal findByHostName( java.lang.String hostName )throws FinderException;
    public DomainHostLocal findByName( java.lang.String name )throws FinderException;
    /**
     * The provider-scoped finders pair either a domain host id or a name with a provider id.
     */
    public DomainHostLocal findByIdProviderId( java.lang.Long domainHostId, Long providerId )throws FinderException;
    public DomainHostLocal findByNameProviderId( java.lang.String name, Long providerId )throws FinderException;
    public Collection findByDataCenterId( java.lang.Long dataCenterId )throws FinderException;
    public Collection findByExceptDataCenterIdRoleId( java.lang.Long dataCenterId, java.lang.Long roleId )throws FinderException;
    public DomainHostLocal findByHostId( java.lang.Long hostId )throws FinderException;
    /**
     * findById and findByPrimaryKey both take the Long id.
     */
    public DomainHostLocal findById( java.lang.Long id )throws FinderException;
    public Collection findByRoleId( java.lang.Long roleId )throws FinderException;
    public Collection findByHostDataSource( java.lang.String hostDataSource )throws FinderException;
    public Collection findByNullDataSource( )throws FinderException;
    public Collection findAllForItsp( ) throws FinderException;
    public Collection findAllOrderedByName() throws FinderException ;
    public Collection findByNameLikeOrderedByName(String nameMask) throws FinderException ;
	public DomainHostLocal findByPrimaryKey(java.lang.Long id)throws FinderException;
    /**
     * getTelephonyDomainHosts is a home method rather than a finder and declares no
     * FinderException.
     */
    public Collection getTelephonyDomainHosts();
}
