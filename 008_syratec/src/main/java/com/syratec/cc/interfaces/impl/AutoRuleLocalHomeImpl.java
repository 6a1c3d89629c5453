/*
 * Creates, finds, updates, lists and deletes auto rules of a domain through the Hibernate session.
 * Single lookups require the rule to belong to the given domain and throw ObjectNotFoundException
 * otherwise. create and findById return an AutoRuleLocalImpl handle keyed by primary key and
 * partition id, while update writes straight into the loaded entity.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.AutoRuleLocal;
import com.syratec.cc.interfaces.AutoRuleLocalHome;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.datamodel.entities.customer.AutoRule;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class AutoRuleLocalHomeImpl extends
		EntityHomeObject<AutoRule, AutoRuleLocal, AutoRuleLocalImpl, Long>
		implements AutoRuleLocalHome {
	private AutoRuleLocal createLocalObject(Long primaryKey) {
		return EntityLocalObject.createLocalObject(
				AutoRuleLocalImpl.class, getPartitionId(), primaryKey);
	}

	@Override
	public AutoRuleLocal create(Long domainId, AutoRuleValue value) {
		AutoRule entity = new AutoRule();
		// The value is applied with a null session, and then the domainId argument is set, so the
		// stored rule ends up with that domain.
		entity.setAutoRuleValue(null, value);
		entity.setDomainId(domainId);
		getCurrentSession().persist(entity);
		return createLocalObject(entity.getId());
	}

	@Override
	public Collection<AutoRuleValue> findValuesByDomainId(Long domainId) {
		List<?> results = getNamedQuery("AutoRule.findByDomainId").
				setParameter("domainId", domainId).list();
		List<AutoRuleValue> values = new ArrayList<AutoRuleValue>(results.size());
		for (Object result: results) {
			AutoRule e = (AutoRule)result;
			values.add(e.getAutoRuleValue());
		}
		
		return values;
	}

	@Override
	public AutoRuleLocal findById(Long domainId, Long autoRuleId) throws FinderException {
		// Scopes the lookup to the domain, so a rule id that exists only in another domain is
		// reported as not found.
		Long id = (Long) getNamedQuery("AutoRule.findIdByIdDomainId").
				setParameter("id", autoRuleId).
				setParameter("domainId", domainId).uniqueResult();
		if (id == null) {
			throw new ObjectNotFoundException("Unable to find AutoRule by ID " +
					autoRuleId + " and domainId " + domainId);
		}
		return createLocalObject(id);
	}

	@Override
	public void update(Long domainId, AutoRuleValue value) throws FinderException {
		// The rule id comes from the value itself. The full entity is loaded, not just its id,
		// because the value is then written into it with the current session.
		AutoRule entity = (AutoRule) getNamedQuery("AutoRule.findByIdDomainId").
				setParameter("id", value.getId()).
				setParameter("domainId", domainId).uniqueResult();
		if (entity == null) {
			throw new ObjectNotFoundException("Unable to find AutoRule by ID " +
					value.getId() + " and domainId " + domainId);
		}
		
		entity.setAutoRuleValue(getCurrentSession(), value);
	}

	@Override
	public void removeByDomainId(Long domainId) {
		List<?> results = getNamedQuery("AutoRule.findByDomainId").
				setParameter("domainId", domainId).list();
		Session session = getCurrentSession();
		// Deletes each loaded rule through the session; a domain with no rules leaves nothing to
		// do.
		for (Iterator<?> it = results.iterator(); it.hasNext();) {
			AutoRule e = (AutoRule)it.next();
			session.delete(e);
		}
	}

}
