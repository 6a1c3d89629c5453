/*
 * Creates and finds CAVs of a domain through the Hibernate session, and lists either their full
 * values or the ids returned by two domain-scoped queries. Lookups by ID, or by name within a
 * group, return a handle keyed by primary key and partition id and built by the private helper at
 * the end. They throw ObjectNotFoundException when nothing matches.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVLocal;
import com.syratec.cc.interfaces.CAVLocalHome;
import com.syratec.datamodel.entities.customer.CAV;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.ObjectNotFoundException;

public class CAVLocalHomeImpl extends
        EntityHomeObject<CAV, CAVLocal, CAVLocalImpl, Long> implements
        CAVLocalHome {

	@Override
	public CAVLocal create(Long domainId, CAVFullValue value) {
		CAV entity = new CAV();
        // The entity is filled only from the value, with a null session, before persist. The
        // handle is keyed by the id read after persist.
        entity.setCAVFullValue(null, value);
        getCurrentSession().persist(entity);
        return createLocalObject(entity.getId());
	}

	@Override
	public Collection<Long> findIdByDomainIdAndApplyToAllDisp(Long domainId)
	        throws ObjectNotFoundException {
		// Copies the ids the query yields for the domain into a new list in query order; an empty
		// result gives an empty list.
		List<?> results =  getNamedQuery("CAV.findIdByDomainIdAndApplyToAllDisp").
				setParameter("domainId", domainId).
				list();
		List<Long> values = new ArrayList<Long>(results.size());
		for (Object result: results) {
			Long e = (Long)result;
			values.add(e);
		}
		return values;
	}
	
	@Override
	public Collection<Long> findIdByDomainIdAndUsedCAV(Long domainId, Long cavId){
		// Copies ids the same way as above, with the query scoped by both the domain and the given
		// CAV id.
		List<?> results =  getNamedQuery("CAV.findIdByDomainIdAndUsedCAV").
				setParameter("domainId", domainId).
				setParameter("cavId", cavId).
				list();
		List<Long> values = new ArrayList<Long>(results.size());
		for (Object result: results) {
			Long e = (Long)result;
			values.add(e);
		}
		return values;
	}

	@Override
	public Collection<CAVFullValue> findValuesByDomainId(Long domainId) {
		List<?> results =  getNamedQuery("CAV.findByDomainId").
				setParameter("domainId", domainId).
				list();
		List<CAVFullValue> values = new ArrayList<CAVFullValue>(results.size());
		for (Object result: results) {
			CAV e = (CAV)result;
			values.add(e.getCAVFullValue());
		}
		return values;
	}
	
	@Override
	public CAVLocal findByIdDomainId(Long cavId, Long domainId) throws ObjectNotFoundException {
		// A match requires both the id and the domain, so an id from another domain throws.
		Long id = (Long) getNamedQuery("CAV.findIdByIdDomainId").
			setParameter("domainId", domainId).
			setParameter("id", cavId).uniqueResult();
		if (id == null){
			throw new ObjectNotFoundException("Unable to find CAV by domainId " +
					domainId + " and ID " + cavId);
		}
		return createLocalObject(id);
	}
	
	@Override
	public CAVLocal findByNameGroupIdDomainId(String name, Long cavGroupId, Long domainId) throws ObjectNotFoundException {
		// The name is matched within one CAV group of one domain, so the same name in another
		// group does not match.
		Long id = (Long) getNamedQuery("CAV.findIdByDomainIdGroupIdName").
			setParameter("domainId", domainId).
			setParameter("cavGroupId", cavGroupId).
			setParameter("name", name).uniqueResult();
		
		if (id == null){
			throw new ObjectNotFoundException("Unable to find CAV by domainId " +
					domainId + "and cavGroupId " + cavGroupId + " and name '" + name+"'");
		}
		return createLocalObject(id);
	}
	
    /**
     * Wraps only the primary key and partition id, so the handle refers to the stored row rather
     * than to an entity loaded here.
     */
    private CAVLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(CAVLocalImpl.class,
        		getPartitionId(), primaryKey);
    }

	
}
