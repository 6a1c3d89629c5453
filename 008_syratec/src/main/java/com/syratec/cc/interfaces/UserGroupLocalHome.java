/*
 * Declares creation, lookup, counting and bulk removal of user group entities, mostly scoped by a
 * domain id. Several finders return value objects rather than local entities, and single-entity
 * lookups declare FinderException.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * Local Home interface for UserGroup.
 */
public interface UserGroupLocalHome extends EntityHome<Long>
{
	public UserGroupLocal create( Long domainId, UserGroupFullValue userGroupValue )
	    throws CreateException;

	public UserGroupLocal findByPrimaryKey( Long pk )
	    throws FinderException;

	public Collection<UserGroupValue> findValuesByDomainId( Long domainId );

	public Collection<UserGroupFullValue> findFullValuesByDomainId( Long domainId );

	public UserGroupLocal findById( Long domainId, Long id )
	    throws FinderException;

	public UserGroupLocal findByName( Long domainId, String name )
	    throws FinderException;

	public int countByDomainId( Long domainId );

	public void removeByDomainId( Long domainId );

	/**
	 * Unlike findById, this looks up by group id alone without a domain id.
	 */
	public UserGroupFullValue getUserGroupFullValue( Long id )
	    throws ObjectNotFoundException;
}
