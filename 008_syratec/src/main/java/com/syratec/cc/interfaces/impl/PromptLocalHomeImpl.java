/*
 * Manages prompts per domain, where a domain sees its own prompts plus shared system prompts.
 * Create, the finders and update work through named queries and the current Hibernate session.
 * Single-result finders return a PromptLocalImpl built from the found id and this home's partition
 * id, or throw ObjectNotFoundException. Removal deletes a domain's own prompts outright, but for
 * system prompts it removes only that domain's DomainSystemPrompt record.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PromptLocal;
import com.syratec.cc.interfaces.PromptLocalHome;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.datamodel.entities.customer.DomainSystemPrompt;
import com.syratec.datamodel.entities.customer.Prompt;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class PromptLocalHomeImpl extends EntityHomeObject<Prompt, PromptLocal,PromptLocalImpl,Long> implements PromptLocalHome {
	private PromptLocal createLocalObject(Long primaryKey){
		return EntityLocalObject.createLocalObject(PromptLocalImpl.class, getPartitionId(), primaryKey);
	}

	@Override
	public PromptLocal create(Long domainId, PromptValue value) {
		Prompt entity = new Prompt();
		// The domain id goes into the value copy, and setDomainId also runs afterwards, so the
		// given domain is what gets persisted.
		entity.setPromptValue(null, value, domainId);
		entity.setDomainId(domainId);
		getCurrentSession().persist(entity);
		return createLocalObject(entity.getId());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<PromptValue> findValuesByDomainIdOrSystemPrompts(Long domainId) {
		List<Prompt> lst = getNamedQuery("Prompt.findByDomainIdOrSystemPrompts")
				.setParameter("domainId", domainId)
				.list();
		
		// One value per prompt in query order; an empty result gives an empty list.
		List<PromptValue> ret = new ArrayList<PromptValue>(lst.size());
		for(Prompt l : lst) {
			ret.add(l.getPromptValue());
		}
		return ret;
	}

	@Override
	public PromptLocal findById(Long domainId, Long promptId) throws FinderException {
		// Matches on id and domain together, so an id from another domain is reported as not
		// found.
		Long id = (Long)getNamedQuery("Prompt.findIdByIdDomainId")
				.setParameter("domainId", domainId)
				.setParameter("id", promptId)
				.uniqueResult();
		if(id == null) throw new ObjectNotFoundException("Unable to find Prompt by domainId " + domainId  + " and ID " + promptId);
		return createLocalObject(id);
	}
	
	@Override
	public PromptLocal findValueByDomainIdOrSystemPromptId(Long domainId, Long promptId) throws FinderException{
		// Returns a local object rather than a value; a null from uniqueResult becomes
		// ObjectNotFoundException.
		Long id = (Long)getNamedQuery("Prompt.findByDomainIdOrSystemPromptId")
				.setParameter("domainId", domainId)
				.setParameter("id", promptId)
				.uniqueResult();
		if(id == null) throw new ObjectNotFoundException("Unable to find Prompt by domainId " + domainId  + " and ID " + promptId);
		return createLocalObject(id);
	}

	@Override
	public PromptLocal findByName(Long domainId, String name) throws FinderException {
		Long id = (Long)getNamedQuery("Prompt.findIdByDomainIdName")
						.setParameter("domainId", domainId)
						.setParameter("name", name)
						.uniqueResult();
		if(id == null) throw new ObjectNotFoundException("Unable to find Prompt by domainId " + domainId + " and name '" + name + "'");
		return createLocalObject(id);
	}

	@Override
	public void update(Long domainId, PromptValue value) throws FinderException {
		Prompt entity;
		// An overridden value is loaded by primary key alone with no domain filter, so it is found
		// even when the row is not owned by this domain. Session.get returns null for a missing
		// id, which reaches the same not-found exception. Other values must match both id and
		// domain.
		if(value.isOverridden()){
			entity = (Prompt)getCurrentSession().get(Prompt.class, value.getId());
		}else{
			entity = (Prompt)getNamedQuery("Prompt.findByIdDomainId")
								.setParameter("id", value.getId())
								.setParameter("domainId", domainId)
								.uniqueResult();
		}
		if(entity == null) throw new ObjectNotFoundException("Unable to find Prompt by domainId " + domainId + " and ID " + value.getId());
		// The domain id is passed to the entity along with the session and the value.
		entity.setPromptValue(getCurrentSession(), value, domainId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void removeByDomainId(Long domainId) {
		// Walks the same domain-plus-system query used for the value listing. For example, a
		// prompt with id 12 is deleted itself, while one with id -3 only loses this domain's
		// DomainSystemPrompt record. If that record is absent, nothing is deleted for it.
		List<Prompt> lst = getNamedQuery("Prompt.findByDomainIdOrSystemPrompts")
								.setParameter("domainId", domainId)
								.list();
		Session cs = getCurrentSession();
		for(Prompt p : lst) {
			// system prompts have negative ids; only the domain's override is removed
			if(p.getId()<0){
				DomainSystemPrompt dsp = p.getDomainSystemPrompt(domainId);
				if(dsp != null) cs.delete(dsp);
			}else{
				cs.delete(p);
			}
		}
	}

	@Override
	public PromptLocal findSystemPromptByName(String name) throws FinderException {
		// Looks up by name alone with no domain parameter; a missing name throws
		// ObjectNotFoundException, and several matches make uniqueResult throw.
		Long id = (Long)getNamedQuery("Prompt.findSystemPromptIdByName")
				.setParameter("name", name)
				.uniqueResult();
		if(id == null) throw new ObjectNotFoundException("Unable to find system Prompt with name '" + name + "'");
		return createLocalObject(id);

	}
}
