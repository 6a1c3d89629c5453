/*
 * Creates, finds, updates and removes list entities scoped by domain id, working directly on the
 * current Hibernate session and named queries. Each create or finder that yields a single list
 * returns a local object built from the entity's id and this home's partition id. The value finder
 * copies each entity into a value object. Lookups that need exactly one row throw
 * ObjectNotFoundException when nothing matches.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDListLocal;
import com.syratec.cc.interfaces.PDListLocalHome;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.datamodel.entities.customer.PDList;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class PDListLocalHomeImpl extends EntityHomeObject<PDList, PDListLocal,PDListLocalImpl,Long> implements PDListLocalHome {
	/**
	 * Wraps a primary key and this home's partition id into a PDListLocalImpl.
	 */
	private PDListLocal createLocalObject(Long primaryKey){
		return EntityLocalObject.createLocalObject(PDListLocalImpl.class, getPartitionId(), primaryKey);
	}
	

	@Override
	public PDListLocal create(Long domainId, String name) throws CreateException {
		PDList entity = new PDList();
		entity.setDomainId(domainId);
		entity.setName(name);
		// A new list starts with size 0 and the current time as its creation stamp.
		entity.setSize(0); 
		entity.setCreated(new Date(Calendar.getInstance().getTimeInMillis()));
		getCurrentSession().persist(entity);
		// The id is read after persist, so the returned local object is keyed by the stored
		// entity's id.
		return createLocalObject(entity.getId());
	}

	@Override
	public PDListLocal create(Long domainId, PDListValue value) {
		PDList entity = new PDList();
		entity.setPDListValue(null, value);
		// Domain id and creation time are assigned after the value is applied, so these two
		// assignments win over anything the value copy wrote to the same fields.
		entity.setDomainId(domainId);
		entity.setCreated(new Date(Calendar.getInstance().getTimeInMillis()));
		getCurrentSession().persist(entity);
		return createLocalObject(entity.getId());
	}


	@SuppressWarnings("unchecked")
	@Override
	public Collection<Long> findModifiedObjects(Long domainId) throws FinderException {
		return getNamedQuery("PDList.findModifiedObjects")
				.setParameter("domainId", domainId)
				.list();
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public Collection<PDListValue> findValuesByDomainId(Long domainId) {
		List<PDList> lst = getNamedQuery("PDList.findByDomainId")
				.setParameter("domainId", domainId)
				.list();
		
		// The list is presized to the result count and keeps query order; an empty result gives an
		// empty list.
		List<PDListValue> ret = new ArrayList<PDListValue>(lst.size());
		for(PDList l : lst) {
			ret.add(l.getPDListValue());
		}
		return ret;
	}


	@Override
	public PDListLocal findByName(Long domainId, String name) throws FinderException {
		Long id = (Long)getNamedQuery("PDList.findIdByDomainIdName")
						.setParameter("domainId", domainId)
						.setParameter("name", name)
						.uniqueResult();
		// uniqueResult yields null on no match, which becomes ObjectNotFoundException naming both
		// keys; more than one match makes Hibernate throw instead.
		if(id == null) throw new ObjectNotFoundException("Unable to find PDList by domainId " + domainId + " and name '" + name + "'");
		return createLocalObject(id);
	}


	@Override
	public void update(Long domainId, PDListValue value) throws FinderException {
		// Matching on id and domain together means a value whose id belongs to another domain is
		// reported as not found rather than updated.
		PDList entity = (PDList)getNamedQuery("PDList.findByIdDomainId")
							.setParameter("id", value.getId())
							.setParameter("domainId", domainId)
							.uniqueResult();
		if(entity == null) throw new ObjectNotFoundException("Unable to find PDList by domainId " + domainId + " and ID " + value.getId());
		entity.setPDListValue(getCurrentSession(),value);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void removeByDomainId(Long domainId) {
		// Each matching list is deleted one by one through the session; if the domain has no
		// lists, nothing happens.
		List<PDList> lst = getNamedQuery("PDList.findByDomainId")
								.setParameter("domainId", domainId)
								.list();
		Session cs = getCurrentSession();
		for(PDList list : lst) {
			cs.delete(list);
		}
	}
}
