/*
 * Declares how reason codes are created, counted and looked up by domain, name, shortcut or type,
 * and removed per domain.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.inf.interfaces.ReasonCodeType;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public interface ReasonCodeLocalHome extends EntityHome<Long> {

	public ReasonCodeLocal create(Long domainId, String name, ReasonCodeType type, Character shortcut, boolean enabled, boolean paidTime) throws CreateException;

	public ReasonCodeLocal findByPrimaryKey(Long id) throws FinderException;

	/**
	 * Returns a primitive count, so no match gives a number rather than an exception.
	 */
	public long getCountByDomainIdCodeType(Long domainId, ReasonCodeType type);
	
	/**
	 * The lookups by name and shortcut throw ObjectNotFoundException when nothing matches, where
	 * findById and findByPrimaryKey throw FinderException.
	 */
	public ReasonCodeLocal getByDomainIdCodeNameCodeType(Long domainId, String name, ReasonCodeType type) throws ObjectNotFoundException;

	public ReasonCodeLocal getSystemByCodeNameCodeType(String name, ReasonCodeType type) throws ObjectNotFoundException;
	
	/**
	 * Takes a primitive char, so a shortcut must be supplied for this lookup.
	 */
	public ReasonCodeLocal getByDomainIdCodeShortcutCodeType(Long domainId, char shortcut, ReasonCodeType type) throws ObjectNotFoundException;
	
	public Collection<ReasonCodeLightValue> findValuesByDomainId(Long id);

	public ReasonCodeLocal findById(Long domainId, Long id) throws FinderException;	

	public void removeByDomainId(Long domainId);
	
}
