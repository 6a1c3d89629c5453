/*
 * Local EJB view of a user entity. It offers scalar properties with setters, permission and role
 * relations returned as raw collections, partition and domain links, password handling, and
 * conversions to key and value objects.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.DBInfo;

import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

public  interface UserMainLocal extends EJBLocalObject, NamedObject {
	public Long getId();
	
	public String getName();
	public void setName(String name);
	
	public String getPasswordHash();
	public void setPasswordHash(String v);
	
	public Integer getClientLoggingLevel();
	public void setClientLoggingLevel(Integer v);
	
	/**
	 * Raw Collection types carry no element type, so callers must cast the elements they read.
	 */
	public Collection getSatPermissions();
	
	public Collection getSatSpecialPermissions();
	public Set getSatSpecialPermissionsSet();
	
	public Collection getIndividualRoles();
	public void setIndividualRoles(Collection v);
	public void setIndividualRolesValues(Collection roleValues);
	public Collection getIndividualRoleValues();
	public Set getUserRoles();
	
	public Collection getRoleValues();
	
	/**
	 * Takes a role value rather than a local object and declares FinderException, which callers
	 * must handle.
	 */
	public void addIndividualRole(RoleValue roleValue) throws FinderException;
	public void removeIndividualRole(RoleValue roleValue);
	
	public PartitionLocal getPartition();
	public void setPartition(PartitionLocal partition);
	
	public DomainLocal getDomain();
	
	/**
	 * The extractor decides which value object each domain element becomes.
	 */
	public Collection getDomainValues(ValueObjectExtractor extractor);

	UserLocal getUser();
		
	void setPassword(String password);

	void hashAndSetPassword(String password) throws PwdMatchPreviousException;

	UserMainKeyValue getUserMainKeyValue();

	UserValue getSystemUserValue();
	UserLightValue getSystemUserLightValue();
	
	DBInfo getDBInfo();

}
