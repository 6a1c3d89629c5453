/*
 * Creates, finds, lists and deletes CAV groups of a domain through the Hibernate session. Groups
 * can be created and listed in two shapes, a full value and a plain value; the full-value setter
 * takes a session argument while the plain one takes none. Single lookups return a handle keyed by
 * primary key and partition id, or throw ObjectNotFoundException when no group matches within the
 * domain.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CAVGroupLocal;
import com.syratec.cc.interfaces.CAVGroupLocalHome;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.datamodel.entities.customer.CAVGroup;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class CAVGroupLocalHomeImpl extends
		EntityHomeObject<CAVGroup, CAVGroupLocal, CAVGroupLocalImpl, Long> implements
		CAVGroupLocalHome {
	private CAVGroupLocal createLocalObject(Long primaryKey) {
		return EntityLocalObject.createLocalObject(
				CAVGroupLocalImpl.class,
				getPartitionId(), primaryKey);
	}

	@Override
	public CAVGroupLocal create(Long domainId, CAVGroupFullValue value) {
		CAVGroup entity = new CAVGroup();
		// Uses a null session at creation. The domain id is set afterwards, so the argument is
		// what gets persisted.
		entity.setCAVGroupFullValue(null, value);
		entity.setDomainId(domainId);
		getCurrentSession().persist(entity);
		return createLocalObject(entity.getId());
	}

	@Override
	public CAVGroupLocal create(Long domainId, CAVGroupValue value) {
		CAVGroup entity = new CAVGroup();
		// The plain-value overload fills the entity with setCAVGroupValue, which takes no session;
		// the rest of the path matches the full-value create.
		entity.setCAVGroupValue(value);
		entity.setDomainId(domainId);
		getCurrentSession().persist(entity);
		return createLocalObject(entity.getId());
	}
		
	@Override
	public CAVGroupLocal findByNameDomainId(String name, Long domainId) throws ObjectNotFoundException {
		// Matches the name within one domain only, so the same name in another domain does not
		// match. A match yields just the id.
		Long id = (Long) getNamedQuery("CAVGroup.findIdByDomainIdName").
			setParameter("domainId", domainId).
			setParameter("name", name).uniqueResult();
		if (id == null) {
			throw new ObjectNotFoundException("Unable to find CAVGroup by domainId " +
					domainId + " and name '" + name + "'");
		}
		return createLocalObject(id);
	}
	
	@Override
	public CAVGroupLocal findByIdDomainId(Long cavGroupId, Long domainId) throws ObjectNotFoundException {
		Long id = (Long) getNamedQuery("CAVGroup.findIdByIdDomainId").
			setParameter("domainId", domainId).
			setParameter("id", cavGroupId).uniqueResult();
		if (id == null){
			throw new ObjectNotFoundException("Unable to find CAVGroup by domainId " +
					domainId + " and ID " + cavGroupId);
		}
		return createLocalObject(id);
	}	
	
	@Override
	public Collection<CAVGroupFullValue> findFullValuesByDomainId(Long domainId) {
		// Each row is used as a CAVGroup and converted to a full value; an empty domain gives an
		// empty list.
		List<CAVGroup> results =  getNamedQuery("CAVGroup.findByDomainId").
				setParameter("domainId", domainId).
				list();
		List<CAVGroupFullValue> values = new ArrayList<CAVGroupFullValue>(results.size());
		
		for( CAVGroup cavGroup : results){
			values.add(cavGroup.getCAVGroupFullValue());
		}
		return values;
	}	
	@Override
	public Collection<CAVGroupValue> findValuesByDomainId(Long domainId) {
		// Runs the same query as findFullValuesByDomainId but converts each group with
		// getCAVGroupValue instead.
		List<CAVGroup> results =  getNamedQuery("CAVGroup.findByDomainId").
				setParameter("domainId", domainId).
				list();
		List<CAVGroupValue> values = new ArrayList<CAVGroupValue>(results.size());
		
		for( CAVGroup cavGroup : results){
			values.add(cavGroup.getCAVGroupValue());
		}
		return values;
	}
	
	@Override
	public void removeByDomainId(Long domainId) {
		List<?> results =  getNamedQuery("CAVGroup.findByDomainId").
			setParameter("domainId", domainId).
			list();;
		// Every group of the domain is loaded and then deleted one by one through the session.
		Session session = getCurrentSession();
		for (Object result: results) {
			CAVGroup e = (CAVGroup)result;
			session.delete(e);
		}		
	}	
}
