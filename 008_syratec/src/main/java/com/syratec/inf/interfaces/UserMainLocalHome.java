/*
 * Local home for user entities. It creates regular and SAT users, finds users by name, id, domain
 * and role, checks a user's role, and fills role data into collections of user values.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface UserMainLocalHome extends EJBLocalHome, QLExecutor {
	/**
	 * The java:comp/env name is looked up from inside a component's environment; JNDI_NAME is the
	 * global name for the same home.
	 */
	static final String COMP_NAME="java:comp/env/ejb/UserMainLocal";
	static final String JNDI_NAME="ejb/five9/UserMainLocal";

	public UserMainLocal createSatUser(String userName) throws CreateException ;
	public UserMainLocal create(String name, String passwordHash, Long roleId, Long partitionId) throws CreateException ;
	public UserMainLocal findByName(java.lang.String name) throws FinderException;
	public UserMainLocal findByIdDomainId(long id, long domainId) throws FinderException;
	public UserMainLocal findByNameDomainId(java.lang.String name, long domainId) throws FinderException;
	public Collection findByDomainAndIndividualRole(java.lang.Long roleId, java.lang.String userName) throws FinderException;	
	public UserMainLocal findByPrimaryKey(Long key) throws FinderException;
	public boolean checkUserRole(Long UserMainId, String roleId) throws FinderException;
	public void fillUserValuesWithIndividualRoles(Collection userValues);
}
