/*
 * Manages stored agent groups of a domain through the Hibernate session. It creates groups from a
 * full value, looks up single groups by name or ID within a domain, lists them as full or key
 * values by domain or by supervising user, and deletes every group of a domain. Single lookups
 * return an AgentGroupLocalImpl handle built from the primary key and this home's partition id.
 * List methods turn each loaded entity into a value object.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AgentGroupKeyValue;
import com.syratec.cc.interfaces.AgentGroupLocal;
import com.syratec.cc.interfaces.AgentGroupLocalHome;
import com.syratec.datamodel.entities.customer.AgentGroup;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class AgentGroupLocalHomeImpl extends
		EntityHomeObject<AgentGroup, AgentGroupLocal, AgentGroupLocalImpl, Long>
		implements AgentGroupLocalHome {
	/**
	 * Wraps only the primary key and partition id, so the handle refers to the stored row rather
	 * than to an entity instance loaded here.
	 */
	private AgentGroupLocal createLocalObject(Long primaryKey) {
		return EntityLocalObject.createLocalObject(
				AgentGroupLocalImpl.class,
				getPartitionId(), primaryKey);
	}

	@Override
	public AgentGroupLocal create(Long domainId, AgentGroupFullValue value)
			throws CreateException {
		AgentGroup entity = new AgentGroup();
		// A null session is passed while filling the new entity. The domain id is set afterwards,
		// so the domainId argument is the one persisted even if the value setter touched that
		// field.
		entity.setAgentGroupFullValue(null, value);
		entity.setDomainId(domainId);
		getCurrentSession().persist(entity);
		// The handle is keyed by the id read back after persist.
		return createLocalObject(entity.getId());
	}

	@Override
	public AgentGroupLocal findByNameDomainId(String name, Long domainId) throws FinderException {
		// The query returns only the matching id. uniqueResult yields null on no match, which
		// becomes ObjectNotFoundException below, and Hibernate throws if more than one row
		// matches.
		Long id = (Long)getNamedQuery("AgentGroup.findIdByNameDomainId").
			setParameter("name", name).
			setParameter("domainId", domainId).
			uniqueResult();
		if (id == null) {
			throw new ObjectNotFoundException(
				"Unable to find AgentGroup by name '" + name +
					"' and domainId " + domainId);
		}
		return createLocalObject(id);
	}		
	@Override
	public AgentGroupLocal findByIdDomainId(Long agentGroupId, Long domainId) throws FinderException {
		Long id = (Long)getNamedQuery("AgentGroup.findIdByIdDomainId").
			setParameter("id", agentGroupId).
			setParameter("domainId", domainId).
			uniqueResult();
		if (id == null) {
			throw new ObjectNotFoundException(
				"Unable to find AgentGroup by ID "+agentGroupId+" and domainId " + domainId);
		}
		return createLocalObject(id);
	}
	@Override
	public Collection<AgentGroupFullValue> findValuesByDomainId(Long domainId) {
		// Each loaded entity is converted to a full value in query order, and an empty result
		// gives an empty list.
		List<?> results =  getNamedQuery("AgentGroup.findByDomainId").
			setParameter("domainId", domainId).
			list();;
		List<AgentGroupFullValue> values = new ArrayList<AgentGroupFullValue>(results.size());
		for (Object result: results) {
			AgentGroup e = (AgentGroup)result;
			values.add(e.getAgentGroupFullValue());
		}
		return values;
	}

	@Override
	public void removeByDomainId(Long domainId) {
		List<?> results =  getNamedQuery("AgentGroup.findByDomainId").
			setParameter("domainId", domainId).
			list();;
		// Entities are loaded first and then deleted one at a time through the session, so a
		// domain with no groups leaves nothing to do.
		Session session = getCurrentSession();
		for (Object result: results) {
			AgentGroup e = (AgentGroup)result;
			session.delete(e);
		}		
	}

	@Override
	public Collection<AgentGroupKeyValue> findKeyValuesByUserId(Long userId) {
		// Uses the same supervisor query as findFullValuesByUserId; only the per-entity conversion
		// differs, here to the key value.
		List<?> results =  getNamedQuery("AgentGroup.findBySupervisorId").
			setParameter("userId", userId).
			list();;
		List<AgentGroupKeyValue> values = new ArrayList<AgentGroupKeyValue>(results.size());
		for (Object result: results) {
			AgentGroup e = (AgentGroup)result;
			values.add(e.getAgentGroupKeyValue());
		}
		return values;
	}
	
	@Override
	public Collection<AgentGroupFullValue> findFullValuesByUserId(Long userId) {
		List<?> results =  getNamedQuery("AgentGroup.findBySupervisorId").
			setParameter("userId", userId).
			list();;
		List<AgentGroupFullValue> values = new ArrayList<AgentGroupFullValue>(results.size());
		for (Object result: results) {
			AgentGroup e = (AgentGroup)result;
			values.add(e.getAgentGroupFullValue());
		}
		return values;
	}
}
