/*
 * Creates, looks up, updates and deletes speed-dial entities through the current Hibernate
 * session, with each call scoped to a domain id. The create methods persist a new entity and
 * return a local handle built from this home's partition and the entity id. The finders run named
 * queries and return value objects or adapters rather than handles. Lookups by code or number, and
 * updates by id, throw ObjectNotFoundException when no row matches.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialLocal;
import com.syratec.cc.interfaces.SpeedDialLocalHome;
import com.syratec.cc.interfaces.SpeedDialValue;
import com.syratec.datamodel.entities.customer.SpeedDial;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class SpeedDialLocalHomeImpl extends EntityHomeObject<SpeedDial, SpeedDialLocal, SpeedDialLocalImpl, Long> implements SpeedDialLocalHome {
	
	/**
	 * Pairs the partition of this home with the key; both create methods pass the id the entity
	 * holds after persist.
	 */
	private SpeedDialLocal createLocalObject(Long primaryKey){
		return EntityLocalObject.createLocalObject(SpeedDialLocalImpl.class, getPartitionId(), primaryKey);
	}

	public SpeedDialLocal create() {
		SpeedDial entity = new SpeedDial();
        getCurrentSession().persist(entity);
        return createLocalObject(entity.getId());
	}

	/**
	 * The value is copied onto the entity with a null session, where update passes the current
	 * one. Setting the domain afterwards means the parameter, not the value, decides the stored
	 * domain.
	 */
	public SpeedDialLocal create(Long domainId, SpeedDialValue value) {
		SpeedDial entity = new SpeedDial();
        entity.setSpeedDialValue(null, value);
        entity.setDomainId(domainId);
        getCurrentSession().persist(entity);
        return createLocalObject(entity.getId());
	}

	/**
	 * A domain with no speed dials gives an empty list, not an error. Each entity is turned into
	 * its value and wrapped in an adapter, keeping query order.
	 */
	public Collection<SpeedDialAdapter> findAdaptersByDomainId(Long domainId) {
		List<?> result = getNamedQuery("SpeedDial.findByDomainId")
				.setParameter("domainId", domainId)
				.list();
		List<SpeedDialAdapter> values = new ArrayList<SpeedDialAdapter>(result.size());
		Iterator<?> it = result.iterator();
		while (it.hasNext()){
			SpeedDial e = (SpeedDial) it.next();
			values.add(new SpeedDialAdapter(e.getSpeedDialValue()));
		}
        return values;
	}

	/**
	 * Domain and code must both match. A null from uniqueResult becomes ObjectNotFoundException,
	 * so callers never get null here.
	 */
	public SpeedDialValue findValueByCode(Long domainId, String code) throws FinderException {
		SpeedDial entity = (SpeedDial) getNamedQuery("SpeedDial.findByDomainIdCode")
				.setParameter("domainId", domainId)
				.setParameter("code", code)
				.uniqueResult();
		if (entity == null){
			throw new ObjectNotFoundException ("Unable to find SpeedDial by domainId "+domainId+"and code '"+code+"'");
		}
		return entity.getSpeedDialValue();
	}

	public SpeedDialValue findValueByNumber(Long domainId, String number) throws FinderException {		
		SpeedDial entity = (SpeedDial) getNamedQuery("SpeedDial.findByDomainIdNumber")
				.setParameter("domainId", domainId)
				.setParameter("number", number)
				.uniqueResult();
		if (entity == null){
			throw new ObjectNotFoundException ("Unable to find SpeedDial by domainId "+domainId+"and number '"+number+"'");
		}
		return entity.getSpeedDialValue();
	}

	/**
	 * Matching on id and domain together means a value whose id belongs to another domain is
	 * reported as not found instead of being overwritten. The queried entity is changed in place
	 * and no persist call follows.
	 */
	public void update(Long domainId, SpeedDialValue value) throws FinderException {
		SpeedDial entity = (SpeedDial) getNamedQuery("SpeedDial.findByIdDomainId")
				.setParameter("id", value.getId())
				.setParameter("domainId", domainId)
				.uniqueResult();
		if (entity == null){
			throw new ObjectNotFoundException ("Unable to find SpeedDial by domainId "+domainId+" and ID "+value.getId());
		}
		entity.setSpeedDialValue(getCurrentSession(), value);	
	}

	/**
	 * Entities are loaded and deleted one at a time through the session, not by a bulk statement;
	 * a domain with no rows does nothing.
	 */
	public void removeByDomainId(Long domainId) {
		 List<?> result = getNamedQuery("SpeedDial.findByDomainId")
		 							.setParameter("domainId", domainId)
		 							.list();
		 Session session = getCurrentSession();
		 Iterator<?> it = result.iterator();
		 while (it.hasNext()){
			 SpeedDial e = (SpeedDial) it.next();
			 session.delete(e);
		 }
	}

}
