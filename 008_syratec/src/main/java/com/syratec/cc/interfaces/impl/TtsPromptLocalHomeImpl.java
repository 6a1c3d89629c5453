/*
 * Manages TtsPrompt rows scoped by domain id through the current Hibernate session, handing
 * callers local objects keyed by primary key. Finders by domain, id and name query only ids and
 * wrap them. Update and bulk removal load full entities, because they change or delete them. The
 * single-item finders and update throw ObjectNotFoundException when nothing matches within the
 * given domain, so a row from another domain is treated as absent.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.TtsPromptLocal;
import com.syratec.cc.interfaces.TtsPromptLocalHome;
import com.syratec.cc.interfaces.TtsPromptValue;
import com.syratec.datamodel.entities.customer.TtsPrompt;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class TtsPromptLocalHomeImpl
extends EntityHomeObject<TtsPrompt, TtsPromptLocal, TtsPromptLocalImpl, Long>
implements TtsPromptLocalHome {

	public TtsPromptLocalHomeImpl() {
		super();
	}

	private TtsPromptLocal createLocalObject(Long primaryKey) {
		return EntityLocalObject.createLocalObject(TtsPromptLocalImpl.class, getPartitionId(), primaryKey);
	}

	// TtsPromptLocalHome implementation
	public TtsPromptLocal create(Long domainId, TtsPromptValue value) {
		TtsPrompt entity = new TtsPrompt();
		// The value is copied in with a null session, unlike update and TtsPromptLocalImpl, which
		// pass the current one; at this point the entity is not yet persisted.
		entity.setTtsPromptValue(null, value);
		// Setting the domain after the value means the row is stored under this argument, whatever
		// the value carries.
		entity.setDomainId(domainId);
		Session session = getCurrentSession();
		session.persist(entity);

		return createLocalObject(entity.getId());
	}

	public Collection<TtsPromptLocal> findByDomainId(Long domainId) {
		// The query returns ids, not entities, and each id is wrapped as a local object without
		// loading the entity here.
		List ids = getNamedQuery("TtsPrompt.findIdsByDomainId").setParameter("domainId", domainId).list();
		List<TtsPromptLocal> result = new ArrayList<TtsPromptLocal>(ids.size());
		for(Iterator i = ids.iterator(); i.hasNext(); ) {
			Long id = (Long)i.next();
			result.add(createLocalObject(id));
		}
		// The collection is read-only; a domain with no prompts yields an empty collection rather
		// than null.
		return Collections.unmodifiableCollection(result);
	}

	public TtsPromptLocal findById(Long domainId, Long id) throws FinderException {
		// Both domain and id constrain the query, so an id that exists only under another domain
		// throws ObjectNotFoundException instead of returning a prompt.
		Long ttsPromptId = (Long)getNamedQuery("TtsPrompt.findIdByIdDomainId")
			.setParameter("domainId", domainId)
			.setParameter("id", id)
			.uniqueResult();
		if (ttsPromptId == null) {
			throw new ObjectNotFoundException("Unable to find TtsPrompt by domainId " + domainId + " and ID " + id);
		}
		return createLocalObject(ttsPromptId);
	}

	public TtsPromptLocal findByName(Long domainId, String name) throws FinderException {
		Long id = (Long)getNamedQuery("TtsPrompt.findIdByDomainIdName")
			.setParameter("domainId", domainId)
			.setParameter("name", name)
			.uniqueResult();
		if (id == null) {
			throw new ObjectNotFoundException("Unable to find TtsPrompt by domainId " + domainId + " and name '" + name + '\'');
		}
		return createLocalObject(id);
	}

	public void update(Long domainId, TtsPromptValue value) throws FinderException {
		// The target row is chosen by the id carried inside the value, restricted to domainId; a
		// null value fails with NullPointerException before any query runs.
		TtsPrompt entity = (TtsPrompt)getNamedQuery("TtsPrompt.findByIdDomainId")
			.setParameter("id", value.getId())
			.setParameter("domainId", domainId)
			.uniqueResult();
		if (entity == null) {
			throw new ObjectNotFoundException("Unable to find TtsPrompt by domainId " + domainId + " and ID " + value.getId());
		}
		// The entity is managed by the current session, so these changes are written when the
		// session flushes, with no explicit save call.
		entity.setTtsPromptValue(getCurrentSession(), value);
	}

	public void removeByDomainId(Long domainId) {
		// Full entities are loaded because session.delete takes the object, not its id.
		List entities = getNamedQuery("TtsPrompt.findByDomainId").setParameter("domainId", domainId).list();
		Session session = getCurrentSession();
		for(Iterator i = entities.iterator(); i.hasNext(); ) {
			TtsPrompt entity = (TtsPrompt)i.next();
			session.delete(entity);
		}
	}
}
