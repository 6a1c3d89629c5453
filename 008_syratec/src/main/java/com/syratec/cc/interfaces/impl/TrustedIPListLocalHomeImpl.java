/*
 * Creates, looks up and deletes the per-domain trusted IP list through the current Hibernate
 * session. Each method works on the TrustedIPList entity, then hands callers a local object built
 * from only the partition id and the row's primary key. All lookups and deletes go through the
 * same "TrustedIPList.findByDomainId" named query.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.TrustedIPListLocal;
import com.syratec.cc.interfaces.TrustedIPListLocalHome;
import com.syratec.datamodel.entities.customer.TrustedIPList;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.Iterator;
import java.util.List;

import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class TrustedIPListLocalHomeImpl
extends EntityHomeObject<TrustedIPList, TrustedIPListLocal, TrustedIPListLocalImpl, Long>
implements TrustedIPListLocalHome {

	public TrustedIPListLocalHomeImpl() {
		super();
	}

	private TrustedIPListLocal createLocalObject(Long primaryKey) {
		return EntityLocalObject.createLocalObject(TrustedIPListLocalImpl.class, getPartitionId(), primaryKey);
	}

	// TrustedIPListLocalHome implementation
	public TrustedIPListLocal create(Long domainId) {
		TrustedIPList entity = new TrustedIPList();
		// A new list is stored disabled, whatever the domain.
		entity.setEnabled(false);
		entity.setDomainId(domainId);
		Session session = getCurrentSession();
		session.persist(entity);

		// The id is read only after persist, so the local object is keyed by the identifier of the
		// stored row.
		return createLocalObject(entity.getId());
	}

	public TrustedIPListLocal findByDomainId(Long domainId) throws ObjectNotFoundException {
		// uniqueResult expects at most one list per domain; Hibernate throws if the query matches
		// more than one row.
		TrustedIPList entity = (TrustedIPList)getNamedQuery("TrustedIPList.findByDomainId").setParameter("domainId", domainId).uniqueResult();
		if (entity == null) {
			throw new ObjectNotFoundException("Unable to find TrustedIPList by domainId " + domainId);
		}
		return createLocalObject(entity.getId());
	}

	public void removeByDomainId(Long domainId) {
		// Uses list() rather than uniqueResult, so any number of matches is deleted, and a domain
		// with no list is simply a no-op.
		List entities = getNamedQuery("TrustedIPList.findByDomainId").setParameter("domainId", domainId).list();
		Session session = getCurrentSession();
		for(Iterator i = entities.iterator(); i.hasNext(); ) {
			TrustedIPList entity = (TrustedIPList)i.next();
			session.delete(entity);
		}
	}
}
