/*
 * Home interface for custom resource entities: creates one under a domain from a value, finds one
 * by key, by domain and name, or by domain, name and type, lists values or ids per domain or per
 * type, updates by id and removes all of a domain's resources. The name lookups throw
 * ObjectNotFoundException.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public interface CustomResourceLocalHome extends EntityHome<Long> {

	CustomResourceLocal create( Long domainId, CustomResourceValue customResourceValue )
			throws CreateException;

	CustomResourceLocal findByPrimaryKey( Long customResourceId ) throws FinderException;

	CustomResourceLocal findByName( Long domainId, String name ) throws ObjectNotFoundException;

	Collection<CustomResourceValue> findValuesByDomainId( Long domainId );

	Collection<Long> findIdsByDomainId( Long domainId );

	Collection<Long> findIdsByType( Long domainId, CustomResourceValue.Type type );

	CustomResourceLocal findByDomainIdNameType( Long domainId, String name, CustomResourceValue.Type type ) throws ObjectNotFoundException;

	void update( Long id, CustomResourceValue value ) throws ObjectNotFoundException;

	void removeByDomainId( Long domainId );
}
